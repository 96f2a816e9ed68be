package keyed

/** The values of A0.f_2 kind 23's store (library class unidentified): a map compared by content; EMPTY is the empty one. */
data class KeyedValues(@JvmField val values: Map<*, *>) {
    companion object {
        @JvmField
        val EMPTY = KeyedValues(emptyMap<Any?, Any?>())
    }
}
