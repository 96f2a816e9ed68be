/*
 * Checks the entry-config loader with keys the test makes: a signed cached copy loads, a sealed
 * envelope of the same text opens to an equal record, and a cache that fails verification falls
 * back to the built-in entry. A second test checks regex group values and two view bindings, all
 * built through ActivityState's overloaded constructors.
 */
package app.json

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.util.Base64
import android.view.LayoutInflater
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.endpoints.EndpointConfig
import java.io.File
import java.io.InputStream
import java.net.UnknownHostException
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.regex.Pattern
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import okhttp3.Dns
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.vellevia.ds.R

@RunWith(RobolectricTestRunner::class)
class ActivityStateTest {
    private val app: Context = RuntimeEnvironment.getApplication()

    /** The app's key resources replaced by keys this test made, so it can sign and seal its own config. */
    private fun contextWithKeys(publicPem: String, envelopeKey: ByteArray) = object : ContextWrapper(app) {
        // Only the two key resource ids are answered from the test's data; every other raw
        // resource comes from the app's own resources.
        private val res = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            override fun openRawResource(id: Int): InputStream = when (id) {
                R.raw.endpoints_public_key -> publicPem.byteInputStream()
                R.raw.endpoints_envelope_key -> envelopeKey.inputStream()
                else -> super.openRawResource(id)
            }
        }

        // The wrapper hands out those resources, so code reading keys through this context gets
        // the test keys.
        override fun getResources(): Resources = res
    }

    @Test
    fun entryConfigLoaderKeepsASignedCacheAndFallsBackWithoutOne() {
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
        val pem = "-----BEGIN PUBLIC KEY-----\n" + Base64.encodeToString(keys.public.encoded, Base64.DEFAULT) + "-----END PUBLIC KEY-----\n"
        // A fixed 32-byte key, so the AES-256 sealing below is repeatable.
        val envelopeKey = ByteArray(32) { it.toByte() }
        // The signed text is newline-joined: a label, the version, the updated value, the api base
        // and the download base, matching the config's fields.
        val signed = "Nimbly-Endpoints-v1\n3\n2025-01-02\nhttps://api.example\nhttps://downloads.example"
        val signature = Signature.getInstance("SHA256withRSA").run { initSign(keys.private); update(signed.toByteArray()); sign() }
        // The api base is stored upper-case with a trailing slash, yet the loaded list holds the
        // lowercase, slashless form, so the loader normalises it before the signature check
        // succeeds.
        val config = """{"version":3,"updated":"2025-01-02","apiBases":["https://API.example/"],""" +
            """"downloadBase":"https://downloads.example","signature":"${Base64.encodeToString(signature, Base64.NO_WRAP)}"}"""
        val context = contextWithKeys(pem, envelopeKey)
        // No network here: the remote copy fails at once, as when storage.example is unreachable.
        val client = OkHttpClient.Builder().dns(object : Dns {
            // Every lookup fails at once, so only the cache can supply the config.
            override fun lookup(hostname: String) = throw UnknownHostException(hostname)
        }).build()
        val cache = File(context.noBackupFilesDir, "verified-endpoints.json")

        cache.writeText(config)
        val loaded = ActivityState(context, client).loadEntryConfig()
        assertEquals(3, loaded.version)
        assertEquals(listOf("https://api.example"), loaded.apiBases)
        // raw keeps the cached text as written, not the normalised form.
        assertEquals(config, loaded.raw)

        // The same config sealed as the server sends it (KBP1 envelope) opens to the same record.
        val nonce = ByteArray(12) { 7 }
        // AES-GCM with a 128-bit tag, a 12-byte nonce and the envelope label as associated data;
        // the envelope is the prefix plus unpadded URL-safe Base64 of nonce followed by
        // ciphertext.
        val sealed = Cipher.getInstance("AES/GCM/NoPadding").run {
            init(Cipher.ENCRYPT_MODE, SecretKeySpec(envelopeKey, "AES"), GCMParameterSpec(128, nonce))
            updateAAD("Nimbly-Endpoints-Envelope-v1".toByteArray())
            doFinal(config.toByteArray())
        }
        val envelope = "KBP1." + Base64.encodeToString(nonce + sealed, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        // The second argument 3 matches the config's version.
        assertEquals(loaded, EndpointConfig(context).decryptConfig(envelope, 3))

        // A cache whose signature does not verify counts as none: the built-in entry is used.
        cache.writeText(config.replace("downloads.example", "other.example"))
        // Changing the download base breaks the signature, so this cache is ignored.
        val fallback = ActivityState(context, client).loadEntryConfig()
        assertEquals(1, fallback.version)
        assertEquals(listOf("https://service.example"), fallback.apiBases)
    }

    @Test
    fun regexMatchGivesGroupValuesAndBindingsFindTheirViews() {
        // Group 4, (x)?, takes no part in the match.
        val matcher = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)(x)?").matcher("bytes 0-99/200")
        matcher.matches()
        // The unmatched group comes back as an empty string, not null.
        assertEquals(listOf("bytes 0-99/200", "0", "99", "200", ""), ActivityState(matcher, "bytes 0-99/200").getGroupValues())

        // The pay sheet and the list footer inflate by the numbers the code uses and bind as kinds 5 and 6.
        val inflater = LayoutInflater.from(app)
        val sheet = inflater.inflate(2131558448, null) as LinearLayout
        val pay = ActivityState(sheet, sheet.findViewById(2131362267), sheet.findViewById<GridLayout>(2131362271),
            sheet.findViewById(2131362272), sheet.findViewById<TextView>(2131362273))
        assertEquals("关闭", (pay.primary as TextView).text)
        val footer = inflater.inflate(2131558468, null) as LinearLayout
        // The final 6 sets the footer binding's kind.
        val footerBinding = ActivityState(footer, footer.findViewById<ProgressBar>(2131362072), footer.findViewById<TextView>(2131362073), 6)
        assertEquals(6, footerBinding.kind)
    }
}
