package exchange

import okio.ForwardingSource
import okio.Source

/** The response side of an upgraded exchange (OkHttp 5's ResponseBodySource): the socket's source, length unknown (-1). */
class ResponseBodySource(
    @JvmField val exchange: Exchange,
    delegate: Source,
    @JvmField val contentLength: Long,
    @JvmField val invokeStartEvent: Boolean,
) : ForwardingSource(delegate)
