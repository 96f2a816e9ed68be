/*
 * Loads the video list on IO. A failed load leaves itemList untouched, and a result whose guard is
 * no longer current is discarded.
 */
package app.purchase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.vellevia.ds.MainActivity

internal suspend fun MainActivity.fetchListCoroutine(requestGuard: Long) {
    val items = runCatching {
        withContext(Dispatchers.IO) { fetchVideos() }
    }.getOrNull() ?: return
    if (clock.isCurrent(requestGuard)) itemList = items
}
