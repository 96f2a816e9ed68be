/*
 * Checks that EndpointConfig.decryptConfig opens a sealed entry config and refuses altered or
 * malformed ones, and that the loader keeps a newer verified copy when the server offers an older
 * version.
 */
package app.endpoints

import app.bootstrap.NetworkSelector
import app.json.ActivityState
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.StandInServer

/** The entry config's rules with the app's own keys, and the loader keeping its verified copy. */
@RunWith(RobolectricTestRunner::class)
class EntryConfigRulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stopServer() {
        StandInServer.stop()
    }

    @Test
    fun refusesBadEnvelopeSignatureFieldsAndRollbackAndKeepsTheCachedCopy() {
        val server = StandInServer.start()
        val routes = server.bootstrap
        val parser = EndpointConfig(app)
        val good = routes.entryConfigJson()
        val sealed = routes.sealEntryConfig(good)
        assertEquals(listOf("https://api.example"), parser.decryptConfig(sealed, 1).apiBases)
        // Each envelope differs from the good one in a single way: a corrupted tail, a changed
        // download base, an unknown extra field, and a missing updated field.
        val refused = listOf(
            sealed.dropLast(4) + "AAAA",
            routes.sealEntryConfig(JSONObject(good).put("downloadBase", "https://other.example").toString()),
            routes.sealEntryConfig(JSONObject(good).put("extra", 1).toString()),
            routes.sealEntryConfig(JSONObject(good).apply { remove("updated") }.toString()),
        )
        for (envelope in refused) assertThrows(Exception::class.java) { parser.decryptConfig(envelope, 1) }
        // The version-1 envelope is also refused when 2 is passed, the rollback case.
        assertThrows(Exception::class.java) { parser.decryptConfig(sealed, 2) }

        // The loader caches version 2; the server going back to version 1 leaves that copy in use.
        val client = NetworkSelector.createBoundClient(NetworkSelector(app).findPhysicalNetworks()[0])
        // Each ActivityState here is new, so the kept version 2 must come from the loader's stored
        // copy, not from memory.
        server.setConfigVersion(2)
        assertEquals(2, ActivityState(app, client).loadEntryConfig().version)
        server.setConfigVersion(1)
        val kept = ActivityState(app, client).loadEntryConfig()
        assertEquals(2, kept.version)
        assertTrue(kept.verified)
    }
}
