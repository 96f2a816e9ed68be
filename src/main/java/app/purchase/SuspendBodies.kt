package app.purchase

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Runs one of the app's coroutine bodies written as a suspend lambda class (`invoke(scope,
 * continuation)`, e.g. ShareVideoContinuation) in the calling coroutine and returns its result.
 */
suspend fun <T> CoroutineScope.runBody(body: Function2<Any?, Any?, Any?>): T =
    suspendCoroutineUninterceptedOrReturn { continuation -> body.invoke(this, continuation) }

/**
 * Base of the app's Kotlin tasks that Java code launches as coroutine blocks
 * (`BuildersKt.launch(scope, context, start, new Task(..., null))`): `invoke(scope, continuation)`
 * runs [run] in that coroutine.
 */
abstract class LaunchedTask : Function2<Any?, Any?, Any?> {
    abstract suspend fun run()

    /**
     * Starts run() at once on the calling thread; if it suspends, the marker it returns is passed
     * to the launching coroutine.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, continuation: Any?): Any? =
        (suspend { run() }).startCoroutineUninterceptedOrReturn(continuation as Continuation<Unit>)
}
