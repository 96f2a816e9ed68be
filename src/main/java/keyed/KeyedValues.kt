package keyed

/** The values of shared.MergedHolder kind 23's store (library class unidentified): a map compared by content; EMPTY is the empty one. */
data class KeyedValues(@JvmField val values: Map<*, *>) {
    companion object {
        /**
         * Data-class equality compares the map contents, so any KeyedValues over an empty map
         * equals EMPTY.
         */
        @JvmField
        val EMPTY = KeyedValues(emptyMap<Any?, Any?>())
    }
}
