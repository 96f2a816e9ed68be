package exchange

import okio.ForwardingSink
import okio.Sink

/** The request side of an upgraded exchange (OkHttp 5's RequestBodySink): the socket's sink, length unknown (-1). */
class RequestBodySink(
    @JvmField val exchange: Exchange,
    delegate: Sink,
    @JvmField val contentLength: Long,
    @JvmField val duplex: Boolean,
) : ForwardingSink(delegate)
