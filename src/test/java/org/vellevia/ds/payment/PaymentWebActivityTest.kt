/*
 * Tests PaymentWebActivity, which takes its URL from the payment_url extra. Any URL that breaks an
 * entry rule makes the activity finish with a toast. A real session's page loads, and a page that
 * fails shows a failure panel whose retry returns to the web view. PaymentWebViewClient hands a
 * known pay-app link to its app and blocks other schemes with a toast. Each test starts
 * StandInServer and stops it afterwards.
 */
package org.vellevia.ds.payment

import android.content.Intent
import android.view.View
import app.payment.PaymentWebViewClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer
import testing.waitFor

/** The checkout page screen against the stand-in's checkout.example: entry rules, loading, a failed page and hand-offs. */
@RunWith(RobolectricTestRunner::class)
class PaymentWebActivityTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = StandInServer.start()
    }

    @After
    fun stop() {
        StandInServer.stop()
    }

    /**
     * setup() runs the full create-to-resume lifecycle, so any refusal has already finished the
     * activity when this returns.
     */
    private fun open(url: String) = Robolectric.buildActivity(PaymentWebActivity::class.java,
        Intent().putExtra("payment_url", url)).setup().get()

    @Test
    fun entryUrlsAreRefusedByEachRule() {
        // An accepted path is /p/ followed by 43 characters. The 42-character case shows that the
        // length is checked.
        val path = "/p/" + "a".repeat(43)
        // Each URL breaks one rule: it is empty, uses plain http, names another host, gives an
        // explicit port, carries user info, has a short path, has a type other than day, or has a
        // fragment.
        listOf(
            "", "http://checkout.example$path", "https://pay.example$path", "https://checkout.example:8443$path",
            "https://user@checkout.example$path", "https://checkout.example/p/" + "a".repeat(42),
            "https://checkout.example$path?type=forever", "https://checkout.example$path#top",
        ).forEach { url ->
            val activity = open(url)
            assertTrue(url, activity.isFinishing)
            assertEquals("支付入口无效", ShadowToast.getTextOfLatestToast())
        }
        // The same path with type=day passes every rule, so the activity stays open.
        assertFalse(open("https://checkout.example$path?type=day").isFinishing)
    }

    @Test
    fun theCheckoutPageLoadsAndAFailedPageShowsTheFailurePanelWithRetry() {
        // This opens a real checkout session on the server, so its purchase URL loads.
        val session = server.payments.open("installation:test", 7, "single", 1)
        val activity = open(session.purchaseUrl())
        val binding = activity.binding
        waitFor(step = 100) { binding.progressBar.visibility == View.GONE }
        assertEquals("支付", binding.titleText.text.toString())
        assertEquals(View.VISIBLE, binding.webView.visibility)
        assertEquals(View.GONE, binding.failurePanel.visibility)

        // This URL is well-formed but names no session on the server, so the page load fails.
        val missing = open("https://checkout.example/p/" + "b".repeat(43))
        waitFor(step = 100) { missing.binding.failurePanel.visibility == View.VISIBLE }
        assertEquals("支付服务暂不可用，请稍后重试", missing.binding.messageText.text.toString())
        assertEquals(View.VISIBLE, missing.binding.retryButton.visibility)
        // Retry hides the panel and shows the web view at once, before any reload finishes.
        missing.binding.retryButton.performClick()
        assertEquals(View.GONE, missing.binding.failurePanel.visibility)
        assertEquals(View.VISIBLE, missing.binding.webView.visibility)
    }

    @Test
    fun payAppLinksAreHandedOffAndOthersBlocked() {
        val activity = open(server.payments.open("installation:test", 7, "single", 1).purchaseUrl())
        // The client is built directly, so the test can call shouldOverrideUrlLoading itself.
        val client = PaymentWebViewClient(activity, 0)
        val view = activity.binding.webView
        // true means the client handled the link itself and the web view does not load it.
        assertTrue(client.shouldOverrideUrlLoading(view, "alipays://platformapi/startapp?appId=1"))
        assertEquals("com.eg.android.AlipayGphone", shadowOf(activity).nextStartedActivity.`package`)
        // This intent link names the same package but is still blocked, with the unofficial-app
        // toast.
        assertTrue(client.shouldOverrideUrlLoading(view, "intent://pay#Intent;scheme=weixin;package=com.eg.android.AlipayGphone;end"))
        assertEquals("已拦截非官方支付应用", ShadowToast.getTextOfLatestToast())
        assertTrue(client.shouldOverrideUrlLoading(view, "file:///sdcard/pay.html"))
        assertEquals("已拦截非官方支付跳转", ShadowToast.getTextOfLatestToast())
        // An https link returns false, so the web view loads it as usual.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://pay.example/next"))
    }
}
