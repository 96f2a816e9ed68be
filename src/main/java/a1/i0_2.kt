package a1

/** A full-span item of StaggeredGridLayoutManager's span lookup (package-private there): l is its adapter position. */
class i0_2(@JvmField var l: Int)
