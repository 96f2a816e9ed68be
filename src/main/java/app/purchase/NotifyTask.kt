package app.purchase

import app.preview.PendingPreviewSettlement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.vellevia.ds.MainActivity

/**
 * Keeps the session on failure so the settlement can be retried.
 */
suspend fun MainActivity.notifyTask(settlement: PendingPreviewSettlement) {
    runCatching { withContext(Dispatchers.IO) { loadSettlement(settlement) } }
        .onSuccess { sessionPreferences.clearForSession(settlement.sessionId) }
}
