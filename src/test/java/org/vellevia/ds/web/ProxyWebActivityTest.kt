/*
 * Starts a Libv2ray point with an http inbound on a free local port, then opens ProxyWebActivity
 * with the URL, title and port as extras. The test checks that the page loaded and its title is
 * shown, and that the core's relayed count rose, which shows the load went through the local
 * proxy. The server and the core are created as fields when the test instance is built, and After
 * stops both.
 */
package org.vellevia.ds.web

import android.content.Intent
import android.view.View
import libv2ray.Libv2ray
import libv2ray.V2RayPoint
import libv2ray.V2RayVPNServiceSupportsSet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import testing.waitFor
import java.net.ServerSocket

/** The proxy page loads a page of the server stand-in through a running proxy core stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProxyWebActivityTest {
    private val server = StandInServer.start()
    /**
     * Every callback answers a fixed value, and protect always answers true.
     */
    private val core = Libv2ray.newV2RayPoint(object : V2RayVPNServiceSupportsSet {
        override fun setup(conf: String) = 0L
        override fun prepare() = 0L
        override fun shutdown() = 0L
        override fun protect(fd: Long) = true
        override fun onEmitStatus(code: Long, message: String) = 0L
    }, false)

    @After
    fun stop() {
        core.stopLoop()
        StandInServer.stop()
    }

    @Test
    fun loadsAStandInPageThroughTheLocalProxy() {
        // Binding port 0 picks a free port; the socket is closed again, so the core can listen on
        // it.
        val port = ServerSocket(0).use { it.localPort }
        core.configureFileContent = """{"inbounds": [{"protocol": "http", "listen": "127.0.0.1", "port": $port}]}"""
        core.runLoop(false)
        val url = server.payments.open("installation:test", 7, "single", 1).purchaseUrl()
        // The count is read before the page opens, so the final comparison counts only this load.
        val relayed = V2RayPoint.relayed.get()
        val activity = Robolectric.buildActivity(ProxyWebActivity::class.java, Intent()
            .putExtra("proxy_web_url", url).putExtra("proxy_web_title", "线路页面").putExtra("proxy_web_port", port)).setup().get()
        val binding = activity.binding
        waitFor(step = 100) { binding.progressBar.visibility == View.GONE }
        assertEquals(url, shadowOf(binding.webView).lastLoadedUrl)
        assertEquals("线路页面", binding.titleText.text.toString())
        assertEquals(View.VISIBLE, binding.webView.visibility)
        assertTrue(V2RayPoint.relayed.get() > relayed)
    }
}
