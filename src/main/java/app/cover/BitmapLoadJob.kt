/*
 * Builds a coroutine body that awaits a deferred bitmap, caches any result under the key and then
 * updates the view. A failed await yields null and shows a placeholder.
 */
package app.cover

import android.graphics.Bitmap
import android.widget.ImageView
import shared.CoverBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job

/** 协程加载任务：等待 Bitmap 结果，写回缓存并更新视图 */
fun bitmapLoadJob(
    loader: CoverBinding,
    key: String,
    view: ImageView,
    source: Deferred<Bitmap>,
): suspend CoroutineScope.() -> Unit = {
    val bitmap = runCatching<Bitmap?> { source.await() }.getOrNull()
    if (bitmap != null) loader.cache.put(key, bitmap)
    if (view.tag == key) {
        // The tag check skips views rebound to another key, so a late result never overwrites
        // them.
        if (bitmap != null) {
            view.setImageBitmap(bitmap)
        } else {
            loader.showPlaceholder(view, true)
        }
    }
    // 仅当视图仍绑定当前任务时才解除绑定
    val job = this.coroutineContext[Job]
    if (job != null && loader.jobs[view] === job) loader.jobs.remove(view)
}
