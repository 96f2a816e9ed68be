/*
 * Runs ConnectionManager.connect against StandInServer on the direct path and checks the session,
 * the published health, the reported steps and the stored installation credential. A collector on
 * the manager's scope records activation phases while awaitPhase polls the snapshot, and
 * connectOnce gives each extra connect its own manager. The server is stopped after each test, so
 * a test that needs it starts it with its own settings.
 */
package app.bootstrap2

import app.bootstrap.InstallationCredentialStore
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.host.HostPlugin
import standin.server.StandInServer
import java.util.Collections

/** ConnectionManager.connect against the server stand-in, directly, and device activation after it. */
@RunWith(RobolectricTestRunner::class)
class ConnectionManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stopServer() {
        StandInServer.stop()
    }

    /**
     * Polls every 20 ms for up to 15 seconds and returns the last snapshot even on timeout, so the
     * caller's assertion shows the phase actually reached.
     */
    private fun awaitPhase(manager: ConnectionManager, phase: ActivationPhase): DeviceActivationStatus {
        val deadline = System.currentTimeMillis() + 15000
        while (manager.activationSnapshot().phase != phase && System.currentTimeMillis() < deadline) Thread.sleep(20)
        return manager.activationSnapshot()
    }

    /**
     * A fresh manager per call; closing in finally releases it even when connect throws.
     */
    private fun connectOnce(): RuntimeState {
        val manager = ConnectionManager(app)
        try {
            return runBlocking { manager.connect("ad-1") {} }
        } finally {
            manager.close()
        }
    }

    @Test
    fun connectsDirectlyRegistersOnceAndActivatesTheDevice() {
        val server = StandInServer.start()
        // The one-second proof delay keeps the activation wait visible, and the 3 install points
        // come back as the reward audit's net points below.
        server.setProofDelaySeconds(1)
        server.setInstallPoints(3)
        val steps = ArrayList<String>()
        val manager = ConnectionManager(app)
        val phases = Collections.synchronizedList(ArrayList<ActivationPhase>())
        // Launched before connect so the collector sees phases from the start.
        manager.scope.launch { manager.activationStateFlow.collect { phases.add(it.phase) } }
        val session = runBlocking { manager.connect("ad-1", steps::add) }
        assertFalse(session.proxied)
        assertEquals("https://api.example", session.apiBase)
        assertEquals("https://downloads.example", session.downloadBase)
        // The second field holds the proxy port, 0 on this direct session.
        assertEquals(RuntimeHealth(ConnectionState.READY, 0, null, 4), manager.stateFlow.value)
        // Only the entry and registration steps appear; no lease step is reported on this path.
        assertEquals(listOf("正在获取安全入口", "正在注册唯一安装"), steps)
        val installation = server.store.installationOfDevice(HostPlugin.ANDROID_ID)
        assertEquals("ad-1", installation.adHash)
        assertEquals(installation.id, InstallationCredentialStore(app).load()!!.installationId)

        // The challenge's window opens a second later: the wait is published (it lasts that second, so a collector
        // sees it even when the brief request phase before it is conflated away), then the activation.
        val activated = awaitPhase(manager, ActivationPhase.ACTIVATED)
        assertEquals(ActivationPhase.ACTIVATED, activated.phase)
        assertTrue(ActivationPhase.WAITING in phases)
        assertEquals(3, activated.inviterRewardAudit.netPoints)
        assertTrue(installation.activated)

        // A second connect keeps the stored credential: no new registration.
        manager.close()
        connectOnce()
        assertEquals(1, installation.registrations)
    }

    @Test
    fun aRejectedCredentialIsDroppedAndTheInstallationRegisteredAgain() {
        val server = StandInServer.start()
        // Proxy on with no lease to give, so each connect asks for a lease before ending up
        // direct.
        server.setProxyEnabled(true)
        server.setLeaseAvailable(false)
        val store = InstallationCredentialStore(app)
        connectOnce()
        val first = store.load()!!
        // The server forgets the stored token (another registration of this device replaced it).
        server.store.register(HostPlugin.ANDROID_ID, "1.0.28", null)
        // That server-side registration is the second; the refused lease makes the app register a
        // third time, as asserted below.
        val session = connectOnce()
        // The lease call was refused (401), so the app registered again; no lease (404) leads direct.
        assertFalse(session.proxied)
        assertEquals(3, server.store.installationOfDevice(HostPlugin.ANDROID_ID).registrations)
        // Registering the same device again keeps its installation id but issues a new token.
        assertEquals(first.installationId, store.load()!!.installationId)
        assertNotEquals(first.installationToken, store.load()!!.installationToken)
    }

    @Test
    fun unreachableServerFailsTheConnectAndMarksTheRuntimeUnavailable() {
        // No server is started here, so the bootstrap request cannot connect.
        val manager = ConnectionManager(app)
        val error = runCatching { runBlocking { manager.connect("ad-1") {} } }.exceptionOrNull()
        assertTrue(error is PhysicalBootstrapException)
        assertEquals("获取独立线路失败，请检查网络后重试", error!!.message)
        val health = manager.stateFlow.value
        assertEquals(ConnectionState.UNAVAILABLE, health.connection)
        // The failure shows both as the thrown exception and in the manager's health: UNAVAILABLE
        // with a transport error code, the underlying cause kept.
        assertEquals("PHYSICAL_BOOTSTRAP_TRANSPORT", health.errorCode)
        assertNotNull(error.cause)
        manager.close()
    }
}
