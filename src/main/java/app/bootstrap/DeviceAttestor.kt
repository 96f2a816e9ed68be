/*
 * Obtains a device proof for this installation. It sends the device public key to the challenge
 * endpoint and checks the reply. If the server already reports activation, it returns at once.
 * Otherwise it waits for the challenge window, signs the challenge with the device private key and
 * submits the signature. Any malformed field ends the flow with an IllegalArgumentException.
 * Activation errors pass through, except the too-early case, which is retried.
 */
package app.bootstrap

import android.util.Base64
import app.purchase.ActivationWaitListener
import java.security.Signature
import kotlinx.coroutines.delay
import org.json.JSONObject
import shared.MergedHolder as ProofKeyStore

class DeviceAttestor(
    private val api: ApiClient,
    private val keyStore: ProofKeyStore,
    private val onWait: ActivationWaitListener
) {
    @Throws(Exception::class)
    suspend fun attest(): InstallationActivation {
        val publicKey = (keyStore.m as HostOnlyDns).generateDeviceKeyPair().public.encoded
        // The encoded key must be 64 to 512 bytes. Its Base64 text is bounded on its own below: 80
        // to 1024 characters with no whitespace.
        if (publicKey.size !in 64..512) {
            throw IllegalArgumentException("设备证明公钥格式无效")
        }
        val publicKeyBase64 = Base64.encodeToString(publicKey, Base64.NO_WRAP)
        if (publicKeyBase64.length !in 80..1024 || publicKeyBase64.any { it.isWhitespace() }) {
            throw IllegalArgumentException("设备证明公钥无效")
        }

        val body = JSONObject().put("publicKey", publicKeyBase64)
        val response = api.postJson("/v1/installations/proof/challenge", body)

        // A missing activated flag counts as false. algorithm and installReward are read in both
        // cases, and a missing one throws.
        val activated = response.optBoolean("activated", false)
        val algorithm = AppLogger.requireString(response, "algorithm")
        if (algorithm != "SHA256withECDSA") {
            throw IllegalArgumentException("设备证明算法无效")
        }
        val challengeId = AppLogger.optStringOrNull(response, "challengeId")
        val challenge = AppLogger.optStringOrNull(response, "challenge")
        val notBefore = AppLogger.optLongOrNull(response, "notBefore")
        val expiresAt = AppLogger.optLongOrNull(response, "expiresAt")

        // An unactivated reply needs a matching challenge id, a valid challenge and a validity
        // window checked against the current epoch second, with absent numbers passed as 0. An
        // activated reply must carry none of the four challenge fields.
        if (!activated) {
            if (!DeviceProofValidator.CHALLENGE_PATTERN.matches(challengeId ?: "")) {
                throw IllegalArgumentException("设备证明挑战编号无效")
            }
            DeviceProofValidator.validateChallenge(challenge ?: "", algorithm)
            DeviceProofValidator.validateValidityWindow(System.currentTimeMillis() / 1000, notBefore ?: 0L, expiresAt ?: 0L)
        } else {
            if (challengeId != null || challenge != null || notBefore != null || expiresAt != null) {
                throw IllegalArgumentException("设备激活状态响应无效")
            }
        }

        val installReward = ApiClient.parseInstallReward(response.getJSONObject("installReward"))
        
        val proof = ProofChallenge(
            challengeId,
            challenge,
            algorithm,
            notBefore,
            expiresAt,
            activated,
            installReward
        )

        // When already activated, no signing or activation call happens, and the parsed reward is
        // returned directly.
        if (activated) {
            return InstallationActivation(true, true, installReward, null)
        }

        // Each of these throws IllegalArgumentException if the reply left that field out.
        val challengeIdF = requireNotNull(challengeId)
        val challengeF = requireNotNull(challenge)
        val notBeforeF = requireNotNull(notBefore)
        val expiresAtF = requireNotNull(expiresAt)

        // Waiting on the window is delegated before signing. The challenge is then checked again
        // against the reply's algorithm.
        ProofKeyStore.awaitChallengeWindow(keyStore, notBeforeF, expiresAtF, onWait)

        DeviceProofValidator.validateChallenge(challengeF, proof.algorithm)
        // Signs the UTF-8 bytes of the challenge text with the device private key. A DER-encoded
        // ECDSA signature outside 64 to 80 bytes is rejected.
        val signature = Signature.getInstance("SHA256withECDSA").apply {
            initSign((keyStore.m as HostOnlyDns).generateDeviceKeyPair().private)
            update(challengeF.toByteArray(Charsets.UTF_8))
        }.sign()

        if (signature.size !in 64..80) {
            throw IllegalArgumentException("设备证明签名格式无效")
        }
        
        val signatureBase64 = Base64.encodeToString(signature, Base64.NO_WRAP)
        
        // Retry while the server reports the activation as too early, up to two waits
        var attempt = 0
        // Each pass calls activation once, so there are at most three calls. A third 409
        // ACTIVATION_TOO_EARLY, or any other error, is rethrown.
        while (true) {
            try {
                return api.activateInstallation(challengeIdF, signatureBase64)
            } catch (e: DsApiException) {
                if (e.code != 409 || e.errorCode != "ACTIVATION_TOO_EARLY" || attempt >= 2) {
                    throw e
                }
                
                // Without Retry-After the wait is 1 second. For example, now 1000, retryAfter 30
                // and expiresAt 1020 give 1030 > 1020, so it fails instead of waiting past expiry.
                // onWait receives the delay in seconds before the coroutine sleeps.
                val retryDelay = e.retryAfter ?: 1L
                val now = (keyStore.n as time.SecondsClock)().toLong()
                if (now + retryDelay > expiresAtF) {
                    throw IllegalArgumentException("设备证明挑战将过期")
                }
                onWait.dispatch(retryDelay)
                delay(retryDelay * 1000)
                attempt++
            }
        }
    }
}
