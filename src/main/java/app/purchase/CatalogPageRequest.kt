package app.purchase

/**
 * One page asked of a paged video list: its number (from 1), the list's generation (a new one each time the
 * list starts over), whether the order is shuffled, and the server's cursor for pages after the first.
 */
class CatalogPageRequest(
    @JvmField val page: Int,
    @JvmField val generation: Long,
    @JvmField val random: Boolean,
    @JvmField val cursor: String?,
)
