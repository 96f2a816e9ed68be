package exchange

import channel.Channel

/** An exchange codec of OkHttp 5: socket() is the socket it carries. */
class ExchangeCodec(private val socket: Channel) {
    /**
     * Returns the same channel on every call. No new socket is opened.
     */
    fun socket(): Channel = socket
}
