/*
 * Checks SchemeClassifier's URL rules and FileStore's checks on the pending purchase record, which
 * it refuses, stores and clears by session.
 */
package app.payment

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the payment jobs rest on: where a checkout page may navigate, and the pending purchase record. */
@RunWith(RobolectricTestRunner::class)
class PaymentRulesTest {
    @Test
    fun schemeClassification() {
        // An https checkout page with a 43-character path segment, the allowed base case.
        val page = "https://checkout.example/p/" + "a".repeat(43)
        // Upper-case scheme and the default port 443 are allowed; another port, user info, plain
        // http, script URLs, the empty string and an over-long URL are blocked. The first 60
        // characters name a failing case.
        mapOf(
            page to PaymentScheme.EMBEDDED_HTTPS,
            "HTTPS://pay.example:443/x" to PaymentScheme.EMBEDDED_HTTPS,
            "https://pay.example:8443/x" to PaymentScheme.BLOCKED,
            "https://user@pay.example/x" to PaymentScheme.BLOCKED,
            "http://pay.example/x" to PaymentScheme.BLOCKED,
            "alipays://platformapi/startapp" to PaymentScheme.ALIPAY,
            "alipay://x" to PaymentScheme.ALIPAY,
            "weixin://wap/pay?x=1" to PaymentScheme.WECHAT,
            "intent://pay#Intent;scheme=alipays;package=com.eg.android.AlipayGphone;end" to PaymentScheme.INTENT,
            "javascript:alert(1)" to PaymentScheme.BLOCKED,
            "" to PaymentScheme.BLOCKED,
            page + "?q=" + "x".repeat(8192) to PaymentScheme.BLOCKED,
        ).forEach { (url, scheme) -> assertEquals(url.take(60), scheme, SchemeClassifier.classify(url)) }
    }

    @Test
    fun thePendingRecordIsCheckedStoredAndClearedOnlyForItsSession() {
        val store = FileStore(RuntimeEnvironment.getApplication())
        val now = System.currentTimeMillis() / 1000
        val session = "0123456789abcdef0123456789abcdef"
        // Each record breaks one rule: a short account, a malformed session, a zero third field,
        // and an expiry one second past seven days.
        listOf(
            PaymentRecord("short", session, 7, now + 60),
            PaymentRecord("acct_0123456789abcdef", "not-a-session", 7, now + 60),
            PaymentRecord("acct_0123456789abcdef", session, 0, now + 60),
            PaymentRecord("acct_0123456789abcdef", session, 7, now + 604_801),
        ).forEach { assertThrows(IllegalArgumentException::class.java) { FileStore.savePendingPurchase(store, it) } }
        // No refused record reaches the preferences.
        assertNull(store.preferences.getString("record", null))

        FileStore.savePendingPurchase(store, PaymentRecord("acct_0123456789abcdef", session, 7, now + 1800))
        // A different session leaves the record in place; only its own session clears it.
        store.clearRecordForSession("ffffffffffffffffffffffffffffffff")
        assertNotNull(store.preferences.getString("record", null))
        store.clearRecordForSession(session)
        assertNull(store.preferences.getString("record", null))
    }
}
