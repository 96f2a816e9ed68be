package exchange

/** An exchange of OkHttp 5 (4.12 has no upgraded socket): codec is its ExchangeCodec. */
class Exchange(@JvmField val codec: Any?)
