package app.purchase

import app.preview.PendingPreviewSettlement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.vellevia.ds.MainActivity

/**
 * The stored session is cleared only when the settlement succeeds; close runs either way.
 */
suspend fun MainActivity.dismissTask(settlement: PendingPreviewSettlement, close: (() -> Unit)?) {
    runCatching { withContext(Dispatchers.IO) { loadSettlement(settlement) } }
        .onSuccess { sessionPreferences.clearForSession(settlement.sessionId) }
    close?.invoke()
}
