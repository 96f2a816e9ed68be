package app.bootstrap2

import libv2ray.V2RayPoint
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import proxy.connect.ProxyCoreStub
import proxy.connect.ProxyState
import standin.host.HostPlugin
import standin.server.StandInServer
import testing.onWorker
import testing.waitFor

/** ConnectionManager.connect with a lease: the proxy core, its probe, and the fallback to direct. */
@RunWith(RobolectricTestRunner::class)
class ProxyPathTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Created on first use, after a test has started the server.
     */
    private val manager by lazy { ConnectionManager(app) }

    @After
    fun tearDown() {
        // startFailure is static, so it must be reset here or it would fail the core in later
        // tests.
        V2RayPoint.startFailure = null
        manager.close()
        // Stops the core on a worker with a 2000 ms limit, in case a test left it running.
        onWorker { manager.proxyConnection.stopCore(2000L) }
        StandInServer.stop()
    }

    @Test
    fun connectsThroughTheLocalProxyAndItsRequestsPassThroughIt() {
        val server = StandInServer.start()
        server.setProxyEnabled(true)
        val steps = ArrayList<String>()
        val session = onWorker { manager.connect("ad-1", steps::add) }
        assertTrue(session.proxied)
        // A proxied session has a real local HTTP port; a direct one reports 0.
        assertTrue(session.proxyHttpPort > 0)
        assertEquals(listOf("正在获取安全入口", "正在注册唯一安装", "正在获取独立线路", "正在启动 App 专用线路", "正在验证代理出口"), steps)
        assertEquals(RuntimeHealth(ConnectionState.READY, session.proxyHttpPort, null, 4), manager.stateFlow.value)
        assertTrue(manager.isSessionUsable(session))

        // Both clients go through the core: with their pooled connections dropped, each call opens a relayed one.
        session.api.getJson("/v1/runtime/lease")
        // With the pool emptied, the next call must open a new connection, which is what the
        // relayed counter counts.
        session.transportClient.connectionPool.evictAll()
        val before = V2RayPoint.relayed.get()
        session.mediaClient.newCall(Request.Builder().url("https://media.example/health/204").build()).execute().use {
            assertEquals(204, it.code)
        }
        // Exactly one relayed connection, for the media request.
        assertEquals(before + 1, V2RayPoint.relayed.get())

        // A refresh keeps the usable session; once the core has stopped it connects again, and the registration
        // that the server's forgotten credential asks for sends the ad hash the app connected with.
        assertTrue(onWorker { manager.refresh() } === session)
        // Once the core is stopped, the session is no longer usable, so the next refresh
        // reconnects instead of returning it.
        onWorker { manager.proxyConnection.stopCore(2000L) }
        assertFalse(manager.isSessionUsable(session))
        server.store.register(HostPlugin.ANDROID_ID, "1.0.28", null)
        assertTrue(onWorker { manager.refresh() }!!.proxied)
        assertEquals("ad-1", server.store.installationOfDevice(HostPlugin.ANDROID_ID).adHash)

        // Closing the manager stops the core.
        val core = (manager.proxyConnection.connectedCore as ProxyCoreStub).service
        manager.close()
        waitFor { core.status == "STOPPED" }
    }

    @Test
    fun aCoreThatFailsToStartFallsBackToDirectAndCoolsDown() {
        StandInServer.start().setProxyEnabled(true)
        // Every core start throws while this is set.
        V2RayPoint.startFailure = "no core"
        val steps = ArrayList<String>()
        val session = onWorker { manager.connect("ad-1", steps::add) }
        assertFalse(session.proxied)
        assertEquals("线路暂不可用，正在切换直连", steps.last())
        // A failed start leaves a nonzero cooldownUntil.
        assertTrue(manager.cooldownUntil > 0)
        assertTrue(manager.proxyConnection.state.value.state != ProxyState.RUNNING)

        // While cooling down, the next connect goes direct without asking for a lease.
        V2RayPoint.startFailure = null
        steps.clear()
        assertFalse(onWorker { manager.connect("ad-1", steps::add) }.proxied)
        assertFalse(steps.contains("正在获取独立线路"))
    }
}
