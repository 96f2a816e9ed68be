package channel

/**
 * A two-ended channel, as okio 3.12's Socket (okio 3.6 has none): input is its source, output its
 * sink. The emoji processor reads the root node of its emoji trie from input.
 */
interface Channel {
    /**
     * Typed Any? here. Callers cast each end to the source or sink type they expect.
     */
    val input: Any?
    val output: Any?
}
