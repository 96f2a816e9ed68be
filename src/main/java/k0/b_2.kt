package k0

/** The values of A0.f_2 kind 23's store (library class unidentified): a map compared by content; b is the empty one. */
data class b_2(@JvmField val a: Map<*, *>) {
    companion object {
        @JvmField
        val b = b_2(emptyMap<Any?, Any?>())
    }
}
