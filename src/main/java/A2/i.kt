package A2

/** An exchange of OkHttp 5 (4.12 has no upgraded socket): o is its codec, a B2.g_2. */
class i(@JvmField val o: Any?)
