/*
 * Drives ProxyCoreService through ProxyConnection. startCore with a valid lease brings the service
 * to RUNNING in the foreground, and an HTTP proxy on the reported port reaches the server.
 * stopCore brings the connection and the service to STOPPED and frees that port. A lease the core
 * cannot use ends in ERROR with INVALID_LEASE. LeaseCodec round-trips a valid lease and refuses an
 * expired one, a non-https probe and an empty node list.
 */
package proxy.connect

import app.bootstrap.LeaseCodec
import app.bootstrap.ProxyLease
import app.bootstrap.ProxyNode
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.vellevia.ds.proxy.ProxyCoreService
import standin.server.StandInServer
import testing.onWorker
import java.net.InetSocketAddress
import java.net.Proxy

/** The proxy core service through its binder and ProxyConnection, and the lease codec's rules. */
@RunWith(RobolectricTestRunner::class)
class ProxyCoreServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var service: ProxyCoreService

    @Before
    fun setUp() {
        StandInServer.start()
    }

    @After
    fun tearDown() {
        // service is only set by tests that reach it. onDestroy tears the service down, so no core
        // outlives the test.
        if (::service.isInitialized) service.onDestroy()
        StandInServer.stop()
    }

    @Test
    fun startRunsTheCoreWhoseProxyReachesTheServerThenStopStopsIt() {
        val connection = ProxyConnection(app)
        // onWorker runs the blocking start off the main thread and returns its final status.
        val status = onWorker { connection.startCore(lease(), 5000) }
        assertEquals(ProxyState.RUNNING, status.state)
        // The connected core is a ProxyCoreStub, which exposes the service instance for the checks
        // below.
        service = (connection.connectedCore as ProxyCoreStub).service
        assertEquals("RUNNING", service.status)
        assertTrue(connection.isAlive(status.httpPort))
        assertEquals(9007, shadowOf(service).lastForegroundNotificationId)

        // Routing this client through the core's HTTP port proves the proxy reaches the server.
        val client = OkHttpClient.Builder().proxy(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", status.httpPort))).build()
        client.newCall(Request.Builder().url("https://api.example/health/204").build()).execute().use {
            assertEquals(204, it.code)
        }

        assertEquals(ProxyState.STOPPED, onWorker { connection.stopCore(5000) }.state)
        assertEquals(ProxyState.STOPPED, connection.state.value.state)
        assertEquals("STOPPED", service.status)
        // After the stop, the port no longer answers.
        assertFalse(connection.isAlive(status.httpPort))
    }

    @Test
    fun aLeaseTheCoreCannotUseEndsInError() {
        service = Robolectric.buildService(ProxyCoreService::class.java).create().get()
        // "x" is refused at once, so its status can be read straight after the call.
        service.binder.start("x")
        assertEquals("ERROR:INVALID_LEASE", service.status)
        // This lease parses but lacks its fields, and its failure comes while the core is
        // starting. The loop waits up to 400 × 5 ms = 2 s for the status to leave STARTING.
        service.binder.start("{\"version\":1}")
        repeat(400) { if (service.status == "STARTING") Thread.sleep(5) }
        // readState reads the binder's status into a ProxyState plus an error code.
        val status = ProxyConnection.readState(service.binder)
        assertEquals(ProxyState.ERROR, status.state)
        assertEquals("INVALID_LEASE", status.errorCode)
    }

    @Test
    fun leaseCodecRefusesBadLeasesAndRoundTrips() {
        val lease = lease()
        assertEquals(lease, LeaseCodec.decode(LeaseCodec.encode(lease)))
        val now = System.currentTimeMillis() / 1000
        // This lease ended 100 s ago. Both validate and decode refuse it, so decoding also
        // validates.
        val expired = ProxyLease(1, now - 700, now - 100, lease.probeUrl, lease.nodes, true, emptyList<String>())
        assertThrows(IllegalArgumentException::class.java) { LeaseCodec.validate(expired) }
        assertThrows(IllegalArgumentException::class.java) { LeaseCodec.decode(LeaseCodec.encode(expired)) }
        // The probe URL uses plain http, and validate refuses it.
        val badProbe = ProxyLease(1, now, now + 600, "http://api.example/", lease.nodes, true, emptyList<String>())
        assertThrows(IllegalArgumentException::class.java) { LeaseCodec.validate(badProbe) }
        val noNodes = ProxyLease(1, now, now + 600, lease.probeUrl, arrayListOf<ProxyNode>(), true, emptyList<String>())
        assertThrows(IllegalArgumentException::class.java) { LeaseCodec.validate(noNodes) }
    }

    private fun lease(): ProxyLease {
        val now = System.currentTimeMillis() / 1000
        val node = ProxyNode("node-1", "stand-in", "edge.example", 443, "6f1c2d3e-4b5a-4c6d-8e7f-9a0b1c2d3e4f", "edge.example",
            "q7VxN1hJt0gZkP4sW2yC9mLrA6dFeB3uH8oTnIcXjKs", "a1b2c3d4", "chrome", "xtls-rprx-vision", 100)
        // The lease is valid from now for 600 s, with one node and an https probe.
        return ProxyLease(1, now, now + 600, "https://api.example/health/204", arrayListOf(node), true, emptyList<String>())
    }
}
