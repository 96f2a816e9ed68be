package app.purchase

import org.vellevia.ds.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.binding.ShareViews

// 加载并展示套餐列表，失败时显示重试入口
internal class ProductListLoader(
    private val activity: MainActivity,
    private val requestGuard: Long,
    private val menuBinding: ShareViews,
) {
    /**
     * Plans are fetched on IO, and the activity fields and views are then touched back in the
     * caller's context.
     */
    suspend fun run() {
        // runCatching also catches cancellation, so a cancelled load reaches onFailure.
        val result = runCatching {
            withContext(Dispatchers.IO) {
                FetchProductsSuspend(activity, null).invoke()
            }
        }
        result.onSuccess { plans ->
            if (activity.clock.isCurrent(requestGuard)) {
                // Plans are stored while the request is current, even if the menu has closed.
                // Rendering requires that the same shareViews is still open.
                activity.items = plans
                if (activity.shareViews == menuBinding) {
                    activity.renderPackages(menuBinding, plans)
                }
            }
        }
        result.onFailure { error ->
            // The error view changes only while the same menu is still open for the current request.
            if (activity.clock.isCurrent(requestGuard) && activity.shareViews == menuBinding) {
                with(menuBinding.errorView) {
                    text = "套餐读取失败，点击重试"
                    // The retry listener gets kind 1 and the same menuBinding, so a retry is tied
                    // to this menu.
                    setOnClickListener(
                        PointsExchangeClickListener(
                            activity,
                            menuBinding,
                            1,
                        )
                    )
                }
            }
        }
    }
}
