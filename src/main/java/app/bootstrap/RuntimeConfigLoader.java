/*
 * Turns an encoded bootstrap string into a ProxyLease. parseSignedConfig decodes a URL-safe Base64
 * envelope and decrypts it with AES-GCM using a bundled 32-byte key. It then checks the JSON's
 * exact field sets, the probe URL against caller-supplied trusted hosts, and each node's fields.
 * Next it rebuilds a canonical text from the normalized nodes and verifies that text's RSA
 * signature with a bundled public key. The accepted version and a SHA-256 of the text go into
 * RuntimeIntegrityPrefs under its shared lock, so a later older version, or the same version with
 * different content, is refused. Every rule failure throws IllegalArgumentException.
 */
package app.bootstrap;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.HttpUrl;
import org.vellevia.ds.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.Regex;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlin.sequences.SequencesKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;

public final class RuntimeConfigLoader {
    public final Context context;
    /**
     * Persists the last accepted version and payload digest. parseSignedConfig reads and writes
     * its prefs while holding RuntimeIntegrityPrefs.LOCK.
     */
    public final RuntimeIntegrityPrefs store;

    public RuntimeConfigLoader(Context context) {
        this.context = context;
        // The store is built from the application context, while the passed context is kept for
        // reading raw resources.
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        this.store = new RuntimeIntegrityPrefs(applicationContext);
    }

    /**
     * Accepts PEM text or bare Base64. It removes the BEGIN and END PUBLIC KEY lines and all
     * whitespace, decodes standard Base64, and parses the bytes as an X.509 SubjectPublicKeyInfo
     * RSA key. Bad encoding or a non-RSA key throws from Base64.decode or KeyFactory.
     */
    public static PublicKey parsePublicKey(String pem) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        String unarmoured = StringsKt.replace(StringsKt.replace(pem, "-----BEGIN PUBLIC KEY-----", "", false), "-----END PUBLIC KEY-----", "", false);
        Pattern whitespace = Pattern.compile("\\s");
        Intrinsics.checkNotNullExpressionValue(whitespace, "compile(...)");
        String base64 = whitespace.matcher(unarmoured).replaceAll("");
        Intrinsics.checkNotNullExpressionValue(base64, "replaceAll(...)");
        byte[] der = Base64.decode(base64, Base64.NO_WRAP);
        return keyFactory.generatePublic(new X509EncodedKeySpec(der));
    }

    /**
     * Checks run in a fixed order and the first failure ends the call: envelope prefix and size,
     * key size, decryption, plaintext size, root fields, version, probe URL, each node, node
     * count, signature, then the stored version. issuedAt passes straight through as the lease
     * start. JSON errors, such as missing or mistyped fields, and crypto errors, such as a failed
     * GCM tag, propagate as their own exception types.
     */
    public final ProxyLease parseSignedConfig(String encodedConfig, long issuedAt, LinkedHashSet trustedProbeHosts) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        RuntimeVersionRecord storedRecord;
        Intrinsics.checkNotNullParameter(trustedProbeHosts, "trustedProbeHosts");
        // Surrounding whitespace is dropped, so a pasted string with a trailing newline still
        // parses.
        String trimmed = StringsKt.trim(encodedConfig).toString();
        if (StringsKt.startsWith(trimmed, "KBC1.", false)) {
            // The text after the KBC1. prefix is URL-safe Base64 without padding or line breaks.
            // Malformed input makes decode throw.
            byte[] envelope = Base64.decode(StringsKt.removePrefix(trimmed, "KBC1."), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            Intrinsics.checkNotNullExpressionValue(envelope, "decode(...)");
            int envelopeSize = envelope.length;
            // The allowed size is 29 to 65536 bytes. A 12-byte nonce plus a 16-byte GCM tag make
            // 28, so 29 leaves room for at least one ciphertext byte.
            if (29 <= envelopeSize && envelopeSize < 65537) {
                // 12-byte GCM nonce followed by ciphertext and tag
                byte[] nonce = ArraysKt.copyOfRange(envelope, 0, 12);
                byte[] sealed = ArraysKt.copyOfRange(envelope, 12, envelope.length);
                // The symmetric key is read in full from a raw resource. The stream is closed on
                // both the success and the failure path.
                InputStream keyStream = this.context.getResources().openRawResource(R.raw.runtime_client_key_v1);
                byte[] keyBytes;
                try {
                    Intrinsics.checkNotNull(keyStream);
                    keyBytes = ByteStreamsKt.readBytes(keyStream);
                } catch (Throwable th) {
                    CloseableKt.closeFinally(keyStream, th);
                    throw th;
                }
                CloseableKt.closeFinally(keyStream, null);
                // Exactly 32 bytes, that is AES-256. Any other length is rejected before a Cipher
                // is created.
                if (keyBytes.length == 32) {
                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    // Uses a 128-bit tag, with the envelope's first 12 bytes as the nonce.
                    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, nonce));
                    byte[] aad = "Acme-Client-Bootstrap-v1".getBytes(Charsets.US_ASCII);
                    Intrinsics.checkNotNullExpressionValue(aad, "getBytes(...)");
                    // The associated data must equal the bytes used when sealing. Any difference
                    // here, like any change to the nonce or ciphertext, makes doFinal fail tag
                    // verification instead of returning data.
                    cipher.updateAAD(aad);
                    byte[] plaintext = cipher.doFinal(sealed);
                    Intrinsics.checkNotNullExpressionValue(plaintext, "doFinal(...)");
                    String json = new String(plaintext, Charsets.UTF_8);
                    byte[] jsonBytes = json.getBytes(Charsets.UTF_8);
                    Intrinsics.checkNotNullExpressionValue(jsonBytes, "getBytes(...)");
                    // The UTF-8 size of the decoded text is capped at 65536 bytes before any JSON
                    // parsing.
                    if (jsonBytes.length <= 65536) {
                        JSONObject root = new JSONObject(json);
                        Iterator<String> keys = root.keys();
                        Intrinsics.checkNotNullExpressionValue(keys, "keys(...)");
                        // The root must have exactly version, probeUrl, nodes and signature. Whole
                        // sets are compared, so an extra key fails just as a missing one does.
                        if (SequencesKt.toSet(SequencesKt.asSequence(keys)).equals(rootKeys)) {
                            int version = root.getInt("version");
                            // Zero and negative versions are refused here. validateVersion repeats
                            // this check on the record later.
                            if (version > 0) {
                                String rawProbeUrl = root.getString("probeUrl");
                                Intrinsics.checkNotNullExpressionValue(rawProbeUrl, "getString(...)");
                                // Caller hosts are trimmed and lowercased with Locale.US, so
                                // matching does not depend on the device locale. For example, "
                                // API.Example.com " becomes "api.example.com".
                                LinkedHashSet trustedHosts = new LinkedHashSet();
                                Iterator it = trustedProbeHosts.iterator();
                                while (it.hasNext()) {
                                    String host = StringsKt.trim((String) it.next()).toString();
                                    Locale locale = Locale.US;
                                    Intrinsics.checkNotNullExpressionValue(locale, "US");
                                    String lowerHost = host.toLowerCase(locale);
                                    Intrinsics.checkNotNullExpressionValue(lowerHost, "toLowerCase(...)");
                                    trustedHosts.add(lowerHost);
                                }
                                // An empty caller set is rejected outright. A set holding only
                                // blank strings still passes, as one empty string.
                                if (!trustedHosts.isEmpty()) {
                                    HttpUrl url = null;
                                    try {
                                        HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
                                        // Parsed with no base URL. An invalid string makes the
                                        // parse throw IllegalArgumentException.
                                        urlBuilder.parse$okhttp(null, rawProbeUrl);
                                        url = urlBuilder.build();
                                    } catch (IllegalArgumentException e) {
                                        // an unparsable probe URL leaves build null and is rejected below
                                    }
                                    if (url == null) {
                                        throw new IllegalArgumentException("探测地址无效");
                                    }
                                    if (Intrinsics.areEqual(url.scheme(), "https") && url.port() == 443) {
                                        Locale hostLocale = Locale.US;
                                        Intrinsics.checkNotNullExpressionValue(hostLocale, "US");
                                        String probeHost = url.host().toLowerCase(hostLocale);
                                        Intrinsics.checkNotNullExpressionValue(probeHost, "toLowerCase(...)");
                                        if (trustedHosts.contains(probeHost) && url.encodedPath().equals("/health/204") && url.query() == null && url.fragment() == null && url.username().length() == 0 && url.password().length() == 0) {
                                            // The canonical form produced by HttpUrl is kept, not
                                            // the raw string.
                                            String probeUrl = url.toString();
                                            JSONArray nodeArray = root.getJSONArray("nodes");
                                            Intrinsics.checkNotNullExpressionValue(nodeArray, "getJSONArray(...)");
                                            ArrayList nodes = new ArrayList(nodeArray.length());
                                            int nodeCount = nodeArray.length();
                                            for (int i = 0; i < nodeCount; i++) {
                                                JSONObject node = nodeArray.getJSONObject(i);
                                                Iterator<String> nodeKeyNames = node.keys();
                                                Intrinsics.checkNotNullExpressionValue(nodeKeyNames, "keys(...)");
                                                // Each node object must carry exactly the eleven
                                                // keys in nodeKeys, no more and no fewer.
                                                if (!SequencesKt.toSet(SequencesKt.asSequence(nodeKeyNames)).equals(nodeKeys)) {
                                                    throw new IllegalArgumentException("节点字段错误");
                                                }
                                                String rawAddress = node.getString("address");
                                                Intrinsics.checkNotNullExpressionValue(rawAddress, "getString(...)");
                                                Locale addressLocale = Locale.US;
                                                Intrinsics.checkNotNullExpressionValue(addressLocale, "US");
                                                // address, serverName and shortId are lowercased
                                                // before they are checked and before they enter the
                                                // signed text. The signature therefore has to cover
                                                // the lowercase forms.
                                                String address = rawAddress.toLowerCase(addressLocale);
                                                Intrinsics.checkNotNullExpressionValue(address, "toLowerCase(...)");
                                                int port = node.getInt("port");
                                                String rawServerName = node.getString("serverName");
                                                Intrinsics.checkNotNullExpressionValue(rawServerName, "getString(...)");
                                                Locale serverNameLocale = Locale.US;
                                                String serverName = rawServerName.toLowerCase(serverNameLocale);
                                                Intrinsics.checkNotNullExpressionValue(serverName, "toLowerCase(...)");
                                                String nodePublicKey = node.getString("publicKey");
                                                String rawShortId = node.getString("shortId");
                                                Intrinsics.checkNotNullExpressionValue(rawShortId, "getString(...)");
                                                Locale shortIdLocale = Locale.US;
                                                String shortId = rawShortId.toLowerCase(shortIdLocale);
                                                Intrinsics.checkNotNullExpressionValue(shortId, "toLowerCase(...)");
                                                if (ipv4Pattern.matches(address) || hostnamePattern.matches(address)) {
                                                    // The range is 1..65535 inclusive, so 0 and 65536
                                                    // are rejected.
                                                    if (1 <= port && port < 65536) {
                                                        // serverName must be a hostname. An IPv4 literal is
                                                        // not accepted here.
                                                        if (hostnamePattern.matches(serverName)) {
                                                            Intrinsics.checkNotNull(nodePublicKey);
                                                            // The key must be 43 URL-safe Base64 characters
                                                            // without padding, the length that encodes 32 bytes:
                                                            // 32 × 8 = 256 bits, and 256 / 6 rounds up to 43.
                                                            if (base64KeyPattern.matches(nodePublicKey)) {
                                                                // shortId must be 2 to 16 lowercase hex digits in an
                                                                // even count, that is, whole bytes. "ab12" passes as
                                                                // two bytes, while "abc" fails.
                                                                if (shortIdPattern.matches(shortId) && shortId.length() % 2 == 0) {
                                                                    // flow must equal one fixed string exactly. The id,
                                                                    // name, uuid and fingerprint read below may be any
                                                                    // string, and weight may be any int.
                                                                    if (Intrinsics.areEqual(node.getString("flow"), "xtls-rprx-vision")) {
                                                                        String id = node.getString("id");
                                                                        Intrinsics.checkNotNullExpressionValue(id, "getString(...)");
                                                                        String name = node.getString("name");
                                                                        Intrinsics.checkNotNullExpressionValue(name, "getString(...)");
                                                                        String uuid = node.getString("uuid");
                                                                        Intrinsics.checkNotNullExpressionValue(uuid, "getString(...)");
                                                                        String fingerprint = node.getString("fingerprint");
                                                                        Intrinsics.checkNotNullExpressionValue(fingerprint, "getString(...)");
                                                                        String flow = node.getString("flow");
                                                                        Intrinsics.checkNotNullExpressionValue(flow, "getString(...)");
                                                                        // Nodes are kept in JSON array order, which is also
                                                                        // the order of their lines in the signed text.
                                                                        nodes.add(new ProxyNode(id, name, address, port, uuid, serverName, nodePublicKey, shortId, fingerprint, flow, node.getInt("weight")));
                                                                    } else {
                                                                        throw new IllegalArgumentException("节点 flow 无效");
                                                                    }
                                                                } else {
                                                                    throw new IllegalArgumentException("节点 shortId 无效");
                                                                }
                                                            } else {
                                                                throw new IllegalArgumentException("节点公钥无效");
                                                            }
                                                        } else {
                                                            throw new IllegalArgumentException("节点 serverName 无效");
                                                        }
                                                    } else {
                                                        throw new IllegalArgumentException("节点端口无效");
                                                    }
                                                } else {
                                                    throw new IllegalArgumentException("节点地址无效");
                                                }
                                            }
                                            // The count is checked only after every node has
                                            // passed. An empty array fails here, as does one with
                                            // six or more nodes; 1 to 5 are accepted.
                                            if (1 > nodes.size() || nodes.size() >= 6) {
                                                throw new IllegalArgumentException("运行配置必须包含 1 到 5 个节点");
                                            }
                                            // Signed payload: tag, version, then one "|"-joined line per node
                                            List signedLines = CollectionsKt.createListBuilder(10);
                                            signedLines.add("Acme-Runtime-v1");
                                            // The version goes in as decimal text, for example
                                            // "7".
                                            signedLines.add(String.valueOf(version));
                                            Iterator nodeIterator = nodes.iterator();
                                            while (nodeIterator.hasNext()) {
                                                ProxyNode proxyNode = (ProxyNode) nodeIterator.next();
                                                String idField = proxyNode.id;
                                                String addressField = proxyNode.address;
                                                String portField = String.valueOf(proxyNode.port);
                                                String uuidField = proxyNode.uuid;
                                                String serverNameField = proxyNode.serverName;
                                                String publicKeyField = proxyNode.publicKey;
                                                String shortIdField = proxyNode.shortId;
                                                String fingerprintField = proxyNode.fingerprint;
                                                String flowField = proxyNode.flow;
                                                String weightField = String.valueOf(proxyNode.weight);
                                                signedLines.add(CollectionsKt.joinToString(CollectionsKt.listOf(new String[]{idField, addressField, portField, uuidField, serverNameField, publicKeyField, shortIdField, fingerprintField, flowField, weightField}), "|", "", "", -1, "...", null));
                                            }
                                            // Lines are joined with a newline and no trailing
                                            // newline. Two nodes give four lines: tag, version,
                                            // node one, node two.
                                            String signedText = CollectionsKt.joinToString(CollectionsKt.build(signedLines), "\n", "", "", -1, "...", null);
                                            String signatureText = root.getString("signature");
                                            Intrinsics.checkNotNullExpressionValue(signatureText, "getString(...)");
                                            // The signature uses standard Base64, unlike the
                                            // URL-safe envelope.
                                            byte[] signature = Base64.decode(signatureText, Base64.NO_WRAP);
                                            Intrinsics.checkNotNullExpressionValue(signature, "decode(...)");
                                            // The verifying key is PEM text in a raw resource. It
                                            // is read as UTF-8, and the stream is closed on every
                                            // path.
                                            InputStream signingKeyStream = this.context.getResources().openRawResource(R.raw.runtime_signing_public_v1);
                                            PublicKey publicKey;
                                            try {
                                                Intrinsics.checkNotNull(signingKeyStream);
                                                InputStreamReader reader = new InputStreamReader(signingKeyStream, Charsets.UTF_8);
                                                publicKey = parsePublicKey(TextStreamsKt.readText(new BufferedReader(reader, 8192)));
                                            } catch (Throwable th) {
                                                CloseableKt.closeFinally(signingKeyStream, th);
                                                throw th;
                                            }
                                            CloseableKt.closeFinally(signingKeyStream, null);
                                            // Uses RSA with SHA-256 over the UTF-8 bytes of the
                                            // rebuilt text. The signer must produce byte-identical
                                            // text, including order and case.
                                            Signature verifier = Signature.getInstance("SHA256withRSA");
                                            verifier.initVerify(publicKey);
                                            byte[] signedBytes = signedText.getBytes(Charsets.UTF_8);
                                            Intrinsics.checkNotNullExpressionValue(signedBytes, "getBytes(...)");
                                            verifier.update(signedBytes);
                                            if (verifier.verify(signature)) {
                                                RuntimeIntegrityPrefs integrityPrefs = this.store;
                                                MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                                                byte[] digestInput = signedText.getBytes(Charsets.UTF_8);
                                                Intrinsics.checkNotNullExpressionValue(digestInput, "getBytes(...)");
                                                // Hashes the same bytes that were verified, so the
                                                // store can tell apart two payloads that share a
                                                // version.
                                                byte[] digest = sha256.digest(digestInput);
                                                Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
                                                // Each byte is masked with 255, so negative bytes
                                                // print as two hex digits (-1 becomes "ff"). The 32
                                                // bytes give the 64 lowercase characters that
                                                // validateVersion requires.
                                                String hexString = ArraysKt.joinToString(digest, "", "", "", -1, "...", b -> String.format("%02x", b & 255));
                                                RuntimeVersionRecord incomingRecord = new RuntimeVersionRecord(hexString, version);
                                                // Reject rollbacks and persist the accepted version with its digest
                                                synchronized (RuntimeIntegrityPrefs.LOCK) {
                                                    int storedVersion = integrityPrefs.prefs.getInt("version", 0);
                                                    String storedDigest = integrityPrefs.prefs.getString("payload_sha256", null);
                                                    // A non-positive version or a missing digest counts
                                                    // as no record, which lets the first config through.
                                                    if (storedVersion <= 0 || storedDigest == null) {
                                                        storedRecord = null;
                                                    } else {
                                                        storedRecord = new RuntimeVersionRecord(storedDigest, storedVersion);
                                                    }
                                                    RuntimeConfigValidator.validateVersion(storedRecord, incomingRecord);
                                                    // Reapplying the same record skips the write. A new
                                                    // record replaces the version and the digest
                                                    // together.
                                                    if (!Intrinsics.areEqual(storedRecord, incomingRecord)) {
                                                        // commit writes synchronously and reports failure,
                                                        // so a lease is returned only after the record is
                                                        // saved.
                                                        if (!integrityPrefs.prefs.edit().putInt("version", version).putString("payload_sha256", hexString).commit()) {
                                                            throw new IllegalStateException("无法保存运行配置版本");
                                                        }
                                                    }
                                                }
                                                // The lease lasts 600 units of whatever issuedAt
                                                // measures; for example, 1000 gives an expiresAt of
                                                // 1600.
                                                long expiresAt = issuedAt + 600;
                                                List routedDomains = CollectionsKt.emptyList();
                                                // routeAll is always true here, and routedDomains is
                                                // always empty.
                                                return new ProxyLease(version, issuedAt, expiresAt, probeUrl, nodes, true, routedDomains);
                                            }
                                            // Reached only when verify returns false.
                                            throw new IllegalArgumentException("运行配置签名校验失败");
                                        } else {
                                            // The host, path, query, fragment or user info check
                                            // failed. This uses the same message as the
                                            // scheme-or-port failure.
                                            throw new IllegalArgumentException("探测地址不在可信入口");
                                        }
                                    } else {
                                        throw new IllegalArgumentException("探测地址不在可信入口");
                                    }
                                } else {
                                    throw new IllegalArgumentException("探测主机信任集为空");
                                }
                            } else {
                                throw new IllegalArgumentException("运行配置版本无效");
                            }
                        } else {
                            throw new IllegalArgumentException("运行配置字段错误");
                        }
                    } else {
                        throw new IllegalArgumentException("运行配置过大");
                    }
                } else {
                    throw new IllegalArgumentException("运行配置密钥错误");
                }
            } else {
                throw new IllegalArgumentException("运行配置大小错误");
            }
        } else {
            throw new IllegalArgumentException("运行配置格式错误");
        }
    }

    /**
     * Matches lowercase only. Allows 1 to 253 characters in total, labels of 1 to 63 alphanumerics
     * with hyphens only inside, at least one dot, and a final label of 2 to 63 letters.
     */
    public static final Regex hostnamePattern = new Regex("^(?=.{1,253}$)(?:[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\\.)+[a-z]{2,63}$");
    public static final Regex ipv4Pattern = new Regex("^(?:(?:25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])\\.){3}(?:25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])$");
    public static final Regex base64KeyPattern = new Regex("^[A-Za-z0-9_-]{43}$");
    /**
     * Checks only length and characters. The even-length rule is enforced where the pattern is
     * used.
     */
    public static final Regex shortIdPattern = new Regex("^[0-9a-f]{2,16}$");
    /**
     * Compared as a whole set against each node's keys. A new node field must appear here, in the
     * ProxyNode constructor call and, if it is to be signed, in the signed line.
     */
    public static final Set nodeKeys = ArraysKt.toSet(new String[]{"id", "name", "address", "port", "uuid", "serverName", "publicKey", "shortId", "fingerprint", "flow", "weight"});
    /**
     * The exact root key set, which includes the signature key itself.
     */
    public static final Set rootKeys = ArraysKt.toSet(new String[]{"version", "probeUrl", "nodes", "signature"});
}
