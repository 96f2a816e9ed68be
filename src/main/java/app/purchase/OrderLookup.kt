package app.purchase

import app.bootstrap.PaymentResult
import app.bootstrap2.ConnectionManager
import org.vellevia.ds.MainActivity

/** The activity's connection manager under the name ManualOrderQuery reads it by (a member can't take its getter's name). */
fun MainActivity.getRepository(): ConnectionManager = repository

/** The manual order query's lookup (blocking): the order's payment session checked again over the current runtime. */
fun fetchOrderResult(repository: ConnectionManager, orderNo: String): PaymentResult {
    // With no active session this throws at once instead of waiting for a connection.
    val session = repository.activeSession.get() ?: throw IllegalStateException("服务尚未连接，请稍后重试")
    // Blocks the calling thread, so the caller must keep it off the main thread.
    return session.api.checkOrder(orderNo)
}

/** An order's status as the orders screen and the order query show it; a paid order is paid whatever its status says. */
fun toStatusLabel(status: String, paid: Boolean): String = if (paid) "已支付" else when (status) {
    "paid" -> "已支付"
    "pending" -> "待支付"
    "failed" -> "支付失败"
    "cancelled" -> "已取消"
    "expired" -> "已过期"
    "closed" -> "已关闭"
    else -> status
}
