package app.purchase

import org.vellevia.ds.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.binding.ShareViews

// 加载并展示套餐列表，失败时显示重试入口
internal class MenuListLoader(
    private val activity: MainActivity,
    private val userId: Long,
    private val menuBinding: ShareViews,
) {
    suspend fun run() {
        val activity = activity
        // runCatching also catches cancellation, so a cancelled load reaches onFailure.
        val result = runCatching {
            withContext(Dispatchers.IO) {
                FetchProductsSuspend(activity, null).invoke()
            }
        }
        result.onSuccess { plans ->
            if (activity.clock.isCurrent(userId)) {
                // Plans are stored while the user is current, even if the menu has closed.
                // Rendering requires that the same shareViews is still open.
                activity.items = plans
                if (activity.shareViews == menuBinding) {
                    activity.renderPackages(menuBinding, plans)
                }
            }
        }
        result.onFailure { error ->
            val binding = menuBinding
            // The error view changes only while the same menu is still open for the current user.
            if (activity.clock.isCurrent(userId) && activity.shareViews == binding) {
                with(binding.errorView) {
                    text = "套餐读取失败，点击重试"
                    setOnClickListener(
                        PointsExchangeClickListener(
                            activity,
                            binding,
                            1,
                        )
                    )
                }
            }
        }
    }
}
