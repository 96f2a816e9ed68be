package app.purchase

import app.bootstrap.Product
import app.json.ActivityState
import app.sheet.InfoDialog
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import org.vellevia.ds.MainActivity

/**
 * The pay-method sheet's first load as the coroutine block that the pay button (ActionClickListener kind 2) launches:
 * the pay methods loaded and rendered into the sheet while it is still the open one, as PayMethodListLoader does (its
 * retry line loads them again the same way). The completion argument is unused; launch hands in its own.
 */
class LoadPayMethodsSuspend(
    private val activity: MainActivity,
    private val guard: Long,
    private val sheet: InfoDialog,
    private val views: ActivityState,
    private val product: Product,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Each launch builds a fresh PayMethodListLoader; the scope argument is not passed on.
     */
    override suspend fun invoke(scope: CoroutineScope) = PayMethodListLoader(activity, guard, sheet, views, product).run()
}
