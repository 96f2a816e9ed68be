package shared

/** What MergedHolder kind 0 holds in n; the library class is unidentified and nothing reads it. */
class OpaqueValue
