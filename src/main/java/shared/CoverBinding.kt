package shared

import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import app.cover.BitmapLruCache
import app.cover.CoverFetcher
import app.cover.EvictOnCompletion
import app.cover.bitmapLoadJob
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Two things of the cover lists in one class, told apart by [kind]: a video card's views (kind 0: root,
 * cover, duration, hits, title) and the cover loader (kind 1: root = the media client's provider, cover = the
 * coroutine scope, hits = the loads in flight by URL, cache = the decoded covers, jobs = each view's pending
 * bind).
 */
class CoverBinding(@JvmField val kind: Int) {
    @JvmField var root: Any? = null
    @JvmField var cover: Any? = null
    @JvmField var duration: Any? = null
    @JvmField var hits: Any? = null
    @JvmField var title: Any? = null
    lateinit var cache: BitmapLruCache
    lateinit var jobs: MutableMap<ImageView, Job>

    /** The cover loader: covers are fetched with the client [client] gives, in [scope]. */
    constructor(client: () -> Any?, scope: CoroutineScope) : this(1) {
        root = client
        cover = scope
        hits = LinkedHashMap<String, Deferred<Bitmap>>()
        // One eighth of the heap limit, capped at Int.MAX_VALUE. A maxMemory of 268435456 gives a
        // cache size of 33554432.
        cache = BitmapLruCache((Runtime.getRuntime().maxMemory() / 8).coerceAtMost(Int.MAX_VALUE.toLong()).toInt())
        jobs = HashMap()
    }

    /**
     * Shows the cover at [url] in [view]: from the cache, else from the load already in flight for that URL, or
     * a new one; the view shows the loading placeholder meanwhile, and the failure placeholder if it fails. A
     * finished load leaves the in-flight map, so a failed cover is fetched again the next time it is shown.
     */
    fun load(url: String, view: ImageView) {
        // The tag is set before any early return, so it always names the latest URL asked of this
        // view.
        view.tag = url
        // The previous bind of this view is cancelled first, so its job cannot finish later for
        // this view.
        jobs.remove(view)?.cancel()
        val cached = cache.get(url) as Bitmap?
        if (cached != null) {
            view.setImageBitmap(cached)
            return
        }
        // The loading placeholder is shown even for a blank URL, then replaced at once below.
        showPlaceholder(view, false)
        // A blank URL is never fetched; the view goes straight to the failure placeholder.
        if (url.isBlank()) {
            showPlaceholder(view, true)
            return
        }
        val scope = cover as CoroutineScope
        @Suppress("UNCHECKED_CAST")
        val inFlight = hits as LinkedHashMap<String, Deferred<Bitmap>>
        // Views asking for the same URL share one Deferred, so a cover in flight is fetched only
        // once.
        val entry = inFlight[url] ?: run {
            @Suppress("UNCHECKED_CAST")
            val fetch = CoverFetcher(this, url, null) as suspend CoroutineScope.() -> Bitmap
            scope.async(Dispatchers.IO, block = fetch).also {
                inFlight[url] = it
                @Suppress("UNCHECKED_CAST")
                it.invokeOnCompletion(EvictOnCompletion(this, url, it) as (Throwable?) -> Unit)
            }
        }
        // Each view gets its own job waiting on the shared load. Cancelling that job leaves the
        // shared load running for the other views.
        jobs[view] = scope.launch(block = bitmapLoadJob(this, url, view, entry))
    }

    /** A plain colour in place of the cover: grey while it loads, pink when it failed. */
    fun showPlaceholder(view: ImageView, failed: Boolean) {
        view.setImageDrawable(ColorDrawable(if (failed) FAILED_COLOR else LOADING_COLOR))
    }

    companion object {
        private const val LOADING_COLOR = 0xFFDDDDDD.toInt()
        private const val FAILED_COLOR = 0xFFF4C7C7.toInt()

        /**
         * The payload of a cover whose path ends in .txt. Its encoding is not given in this app's code, so no
         * decoder is written: such a cover fails and shows the failure placeholder.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun decode(payload: ByteArray): ByteArray = throw IOException("封面编码不受支持")
    }
}
