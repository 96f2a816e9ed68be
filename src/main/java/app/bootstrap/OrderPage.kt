package app.bootstrap

/** One page of the account's orders (GET /v1/orders): the page asked for, its size and whether more follow. */
class OrderPage(val items: List<HistoryOrder>, val page: Int, val size: Int, val hasMore: Boolean)
