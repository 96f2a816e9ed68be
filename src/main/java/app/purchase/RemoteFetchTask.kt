package app.purchase

internal class RemoteFetchTask(
    private val holder: Companion.ResultListener
) {

    /**
     * Calls checkUpdate on the holder's updateManager and returns its result.
     */
    suspend fun run() = holder.updateManager.checkUpdate()
}
