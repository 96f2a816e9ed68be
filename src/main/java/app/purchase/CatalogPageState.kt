package app.purchase

import app.bootstrap.DsApiException

/**
 * The page state of one paged video list (MainActivity's homeState, freeState, relatedState, purchasedState): the
 * request in flight, the last page shown and the cursor for the next. Only the current request's answer is
 * taken; a list that starts over makes every earlier request stale.
 */
class CatalogPageState {
    /** 1 while a page is being loaded, else 0. */
    @JvmField var inFlight = 0
    var current: CatalogPageRequest? = null
        private set
    var hasMore = true
        private set
    private var generation = 0L
    private var random = false
    private var lastPage = 0
    private var nextCursor: String? = null

    /** Starts the list over: a request for page 1 of a new generation. */
    fun restart(random: Boolean = false): CatalogPageRequest {
        // Bumping the generation and replacing current makes every answer to an older request fail
        // isCurrent.
        generation++
        this.random = random
        lastPage = 0
        nextCursor = null
        hasMore = true
        return begin(CatalogPageRequest(1, generation, random, null))
    }

    /** The request for the page after the last one shown, or null while one is in flight or when there is no more. */
    fun next(): CatalogPageRequest? {
        // Null while a page loads, so repeated scroll triggers never start a second request.
        if (inFlight > 0 || !hasMore) return null
        // Before any page is shown, next starts the list over with the same shuffle setting.
        if (lastPage == 0) return restart(random)
        return begin(CatalogPageRequest(lastPage + 1, generation, random, nextCursor))
    }

    /**
     * Identity, not equality: after a restart, a request for the same page number is a different
     * object and still stale.
     */
    fun isCurrent(request: CatalogPageRequest): Boolean = request === current

    /**
     * Takes a loaded page if its request is still current: the list goes on while the server has more and the
     * page added something (a page of nothing new ends it).
     */
    fun applyPage(request: CatalogPageRequest, hasMore: Boolean, added: Int, nextCursor: String?): Boolean {
        if (!isCurrent(request)) return false
        finish()
        lastPage = request.page
        this.nextCursor = nextCursor
        // Keeps a server that answers hasMore with zero new items from paging without end.
        this.hasMore = hasMore && added > 0
        return true
    }

    /** A failed page: true (and the request ends) if it was still current. */
    fun acceptIfCurrent(request: CatalogPageRequest): Boolean {
        if (!isCurrent(request)) return false
        finish()
        return true
    }

    /** When the server no longer knows the cursor of the current request, the list starts over; else null. */
    fun retryAfterInvalidCursor(request: CatalogPageRequest, error: Throwable): CatalogPageRequest? {
        // A first page has no cursor, so its failure never restarts the list this way.
        if (!isCurrent(request) || request.cursor == null) return null
        // Any other error, or one that is not a DsApiException, is left to the caller.
        if ((error as? DsApiException)?.errorCode != INVALID_CURSOR) return null
        return restart(request.random)
    }

    /**
     * Same as retryAfterInvalidCursor, under the name the loaders call.
     */
    fun retryRequest(request: CatalogPageRequest, error: Throwable): CatalogPageRequest? = retryAfterInvalidCursor(request, error)

    /**
     * Same as acceptIfCurrent: it also ends the current request.
     */
    fun shouldRetry(request: CatalogPageRequest): Boolean = acceptIfCurrent(request)

    private fun begin(request: CatalogPageRequest): CatalogPageRequest {
        current = request
        inFlight = 1
        return request
    }

    private fun finish() {
        // Clearing current makes a late answer to the finished request fail isCurrent.
        current = null
        inFlight = 0
    }

    companion object {
        /** The server's error code for a cursor it does not know (expired or from another query). */
        const val INVALID_CURSOR = "INVALID_CURSOR"
    }
}
