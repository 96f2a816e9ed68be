package app.purchase

import android.view.View
import android.widget.TextView
import app.json.ActivityState
import app.bootstrap.Product
import app.sheet.InfoDialog
import org.vellevia.ds.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 支付方式加载任务：读取支付方式列表，异步返回后校验请求未过期再渲染，失败时显示重试入口
internal class PayMethodListLoader(
    private val activity: MainActivity,
    private val requestGuard: Long,
    private val actionSheet: InfoDialog,
    private val state: ActivityState,
    private val orderInfo: Product,
) {
    /** run() as the body of a launch (the pay sheet's retry line, ClickHandler kind 1). */
    fun asCoroutine(): suspend CoroutineScope.() -> Unit = { run() }

    /**
     * Loads the pay methods on Dispatchers.IO. Rendering and the retry line then happen back on
     * the caller's dispatcher, and both only while requestGuard is still current.
     */
    suspend fun run() {
        // runCatching also catches CancellationException, so a cancelled load ends up in
        // onFailure.
        val result = runCatching {
            withContext(Dispatchers.IO) {
                FetchStateSuspend(activity, null).invoke()
            }
        }
        result.onSuccess { payMethods ->
            if (activity.clock.isCurrent(requestGuard)) {
                activity.itemList = payMethods
                // The list is stored for the current request, but it renders only into the sheet that
                // started the load, and not during autoPlay.
                if (activity.actionSheet == actionSheet && !activity.autoPlay) {
                    activity.renderPayMethods(state, actionSheet, orderInfo, payMethods)
                }
            }
        }
        result.onFailure { error ->
            // The retry entry appears only when no list was loaded earlier, so a failed refresh
            // keeps an existing list.
            if (activity.clock.isCurrent(requestGuard) && activity.actionSheet == actionSheet && activity.itemList.isEmpty()) {
                // The cast throws unless the pay sheet's retry view is a TextView.
                with(state.retryView as TextView) {
                    visibility = View.VISIBLE
                    text = "支付方式读取失败，点击重试"
                    // Each failure sets a new listener, which replaces the one from an earlier
                    // failure.
                    setOnClickListener(
                        ClickHandler(
                            activity,
                            state,
                            actionSheet,
                            orderInfo,
                        )
                    )
                }
            }
        }
    }
}
