package B2

import channel.Channel

/** An exchange codec of OkHttp 5: f() is the socket it carries. */
class g_2(private val socket: Channel) {
    fun f(): Channel = socket
}
