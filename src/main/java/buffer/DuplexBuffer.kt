package buffer

import okio.BufferedSink
import okio.BufferedSource

/** A socket with buffered ends, as OkHttp 5's BufferedSocket (OkHttp 4.12 has none). */
interface DuplexBuffer {
    /**
     * The reading side. sink() is the writing side of the same socket.
     */
    fun source(): BufferedSource

    fun sink(): BufferedSink
}
