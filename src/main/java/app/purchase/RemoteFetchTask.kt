package app.purchase

import app.update.UpdateManager
import kotlinx.coroutines.CoroutineScope

internal class RemoteFetchTask(
    private val holder: UpdateManager
) {

    /**
     * Calls checkUpdate on the holder's updateManager and returns its result.
     */
    suspend fun run() = holder.checkUpdate()

    /** The same, from inside a coroutine scope (RepairVersionCheckTask calls it there). */
    suspend fun run(scope: CoroutineScope) = run()
}
