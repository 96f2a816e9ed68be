package recycler

/** A full-span item of StaggeredGridLayoutManager's span lookup (package-private there): position is its adapter position. */
class FullSpanItem(@JvmField var position: Int)
