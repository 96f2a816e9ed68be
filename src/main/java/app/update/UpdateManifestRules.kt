package app.update

import java.security.PublicKey
import java.security.Signature

/**
 * The rules of the signed release manifest: its exact key set, the field patterns, and the
 * signature, SHA256withRSA over the fields but the signature, in [REQUIRED_KEYS] order, joined by
 * "\n" in UTF-8 (the field rules leave no line break in any field).
 */
object UpdateManifestRules {
    /**
     * An ordered set, so this order holds. signedText lists the same fields in the same order,
     * with signature left out.
     */
    @JvmField
    val REQUIRED_KEYS: Set<String> = linkedSetOf(
        "version", "packageName", "versionCode", "versionName", "apkPath", "sizeBytes",
        "sha256", "mandatory", "publishedAt", "releaseNotes", "signature",
    )

    /** Dot, dash or underscore separated runs of letters and digits, e.g. 1.2.0 or 2.0-beta1. */
    @JvmField val VERSION_NAME_PATTERN = Regex("^[0-9A-Za-z]+(?:[._-][0-9A-Za-z]+)*$")

    /** Lowercase hex, as the download's digest is written. */
    @JvmField val SHA256_PATTERN = Regex("^[0-9a-f]{64}$")

    /** Standard Base64 with padding. */
    @JvmField val SIGNATURE_PATTERN = Regex("^(?:[A-Za-z0-9+/]{4})*(?:[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?$")

    /** UTC time, yyyy-MM-ddTHH:mm:ssZ; the groups are year, month, day, hour, minute, second. */
    @JvmField val PUBLISHED_AT_PATTERN = Regex("^([0-9]{4})-([0-9]{2})-([0-9]{2})T([0-9]{2}):([0-9]{2}):([0-9]{2})Z$")

    /** The text the signature covers. */
    @JvmStatic
    fun signedText(info: UpdateInfo): String =
        listOf(
            info.version.toString(), info.packageName, info.versionCode.toString(), info.versionName,
            info.apkPath, info.sizeBytes.toString(), info.sha256, info.mandatory.toString(),
            info.publishedAt, info.releaseNotes,
        ).joinToString("\n")

    /**
     * Returns normally on a match and throws IllegalArgumentException otherwise. decodeBase64 lets
     * the caller choose the Base64 decoder.
     */
    @JvmStatic
    fun verifySignature(info: UpdateInfo, publicKey: PublicKey, decodeBase64: (String) -> ByteArray) {
        val verifier = Signature.getInstance("SHA256withRSA")
        verifier.initVerify(publicKey)
        // The bytes must be exactly the signed text in UTF-8. Any change to a field, its order or
        // its separator fails the check.
        verifier.update(signedText(info).toByteArray(Charsets.UTF_8))
        if (!verifier.verify(decodeBase64(info.signature))) {
            throw IllegalArgumentException("更新清单签名校验失败")
        }
    }
}
