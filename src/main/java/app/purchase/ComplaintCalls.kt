package app.purchase

import app.bootstrap.ComplaintCreated
import app.bootstrap.ComplaintPage
import app.bootstrap.ComplaintReply
import app.bootstrap.TicketPage
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.coroutineScope

// The complaint API bodies (Java suspend lambdas) run in the forms their Kotlin callers write.

internal suspend fun SubmitComplaintAction.invoke(): ComplaintCreated = runBody(this)

internal suspend fun ComplaintPageLoader.load(): TicketPage = runBody(this)

internal suspend fun ComplaintDetailLoader.load(): ComplaintPage = runBody(this)

internal suspend fun SendComplaintReplyAction.invoke(): ComplaintReply = runBody(this)

/** Runs a suspend lambda in the caller's coroutine with the caller's scope as its receiver. */
@Suppress("UNCHECKED_CAST")
private suspend fun <T> runBody(body: Function2<*, *, *>): T = coroutineScope {
    // The body either returns its value at once or returns COROUTINE_SUSPENDED and later resumes
    // continuation. The unchecked cast holds only if that value is a T.
    suspendCoroutineUninterceptedOrReturn { continuation ->
        (body as Function2<Any?, Any?, Any?>).invoke(this, continuation)
    }
}
