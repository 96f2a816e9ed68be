package shared

/** What MergedHolder kind 0 holds in n; the library class is unidentified and the tree reads none of it. */
class OpaqueValue
