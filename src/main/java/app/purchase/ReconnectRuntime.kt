/*
 * Runs ConnectRuntimeAction with the activity's repository on the IO dispatcher and returns
 * whatever that action yields.
 */
package app.purchase

import app.bootstrap2.ConnectRuntimeAction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.vellevia.ds.MainActivity

internal suspend fun MainActivity.reconnectRuntime(): Any {
    val repository = getRepository()
    return withContext(Dispatchers.IO, ConnectRuntimeAction(repository, null) as suspend CoroutineScope.() -> Any)
}
