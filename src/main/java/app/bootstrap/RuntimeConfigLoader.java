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
import kotlin.jvm.functions.Function1;
import kotlin.text.Regex;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlin.sequences.SequencesKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;

/**
 * Decrypts, checks and signature-verifies a runtime config, then records the accepted version so
 * an older config is refused later.
 */
public final class RuntimeConfigLoader {
    public final Context context;
    public final RuntimeIntegrityPrefs store;

    public RuntimeConfigLoader(Context context) {
        this.context = context;
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        this.store = new RuntimeIntegrityPrefs(applicationContext);
    }

    /**
     * Strips the PEM armour and all whitespace, then reads the rest as a base64 X.509
     * SubjectPublicKeyInfo RSA key. Flag 2 is Base64.NO_WRAP.
     */
    public static PublicKey parsePublicKey(String pem) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory instance = KeyFactory.getInstance("RSA");
        String replace = StringsKt.replace(StringsKt.replace(pem, "-----BEGIN PUBLIC KEY-----", "", false), "-----END PUBLIC KEY-----", "", false);
        Pattern compile = Pattern.compile("\\s");
        Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
        String replaceAll = compile.matcher(replace).replaceAll("");
        Intrinsics.checkNotNullExpressionValue(replaceAll, "replaceAll(...)");
        byte[] decode = Base64.decode(replaceAll, 2);
        return instance.generatePublic(new X509EncodedKeySpec(decode));
    }

    /**
     * Checks are ordered from cheap to costly: prefix, size, decryption, field set, version, probe
     * URL, each node, node count, signature, and only then the stored-version update. Any failure
     * throws and leaves the stored version untouched.
     */
    public final ProxyLease parseSignedConfig(String encodedConfig, long issuedAt, LinkedHashSet trustedProbeHosts) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        RuntimeVersionRecord runtimeVersionRecord;
        Intrinsics.checkNotNullParameter(trustedProbeHosts, "trustedProbeHosts");
        String obj = StringsKt.trim((CharSequence) encodedConfig).toString();
        if (StringsKt.startsWith(obj, "KBC1.", false)) {
            // Flag 11 is URL_SAFE | NO_PADDING | NO_WRAP, so the body after the prefix must be
            // unpadded URL-safe base64.
            byte[] decode = Base64.decode(StringsKt.removePrefix(obj, "KBC1."), 11);
            Intrinsics.checkNotNullExpressionValue(decode, "decode(...)");
            int length = decode.length;
            // The minimum of 29 bytes is a 12-byte nonce, a 16-byte tag and at least one
            // ciphertext byte. The upper bound caps the decoded size at 65536 bytes.
            if (29 <= length && length < 65537) {
                // 12-byte GCM nonce followed by ciphertext and tag
                byte[] copyOfRange = ArraysKt.copyOfRange(decode, 0, 12);
                byte[] copyOfRange2 = ArraysKt.copyOfRange(decode, 12, decode.length);
                InputStream openRawResource = this.context.getResources().openRawResource(R.raw.runtime_client_key_v1);
                byte[] readBytes;
                try {
                    Intrinsics.checkNotNull(openRawResource);
                    readBytes = ByteStreamsKt.readBytes(openRawResource);
                } catch (Throwable th) {
                    CloseableKt.closeFinally(openRawResource, th);
                    throw th;
                }
                // The stream is closed on the success path as well as in the catch above.
                CloseableKt.closeFinally(openRawResource, null);
                // The raw key must be exactly 32 bytes, i.e. AES-256. Any other length is reported
                // as a key error before the cipher is built.
                if (readBytes.length == 32) {
                    Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
                    // Mode 2 is DECRYPT_MODE, with a 128-bit tag. The AAD set next must match the
                    // one used at encryption, otherwise doFinal fails authentication.
                    instance.init(2, new SecretKeySpec(readBytes, "AES"), new GCMParameterSpec(128, copyOfRange));
                    byte[] bytes = "Acme-Client-Bootstrap-v1".getBytes(Charsets.US_ASCII);
                    Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                    instance.updateAAD(bytes);
                    byte[] doFinal = instance.doFinal(copyOfRange2);
                    Intrinsics.checkNotNullExpressionValue(doFinal, "doFinal(...)");
                    String str2 = new String(doFinal, Charsets.UTF_8);
                    byte[] bytes2 = str2.getBytes(Charsets.UTF_8);
                    Intrinsics.checkNotNullExpressionValue(bytes2, "getBytes(...)");
                    // Second size cap, applied to the decrypted text re-encoded in the same
                    // charset.
                    if (bytes2.length <= 65536) {
                        JSONObject jSONObject = new JSONObject(str2);
                        Iterator<String> keys = jSONObject.keys();
                        Intrinsics.checkNotNullExpressionValue(keys, "keys(...)");
                        // The set of top-level keys must equal rootKeys exactly. Any extra or
                        // missing key is rejected.
                        if (SequencesKt.toSet(SequencesKt.asSequence(keys)).equals(rootKeys)) {
                            int version = jSONObject.getInt("version");
                            if (version > 0) {
                                String string = jSONObject.getString("probeUrl");
                                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                                // Trusted hosts are normalised to lowercase in Locale.US, so the
                                // caller's casing does not matter. An empty trust set rejects
                                // every config.
                                LinkedHashSet linkedHashSet2 = new LinkedHashSet();
                                Iterator it = trustedProbeHosts.iterator();
                                while (it.hasNext()) {
                                    String obj2 = StringsKt.trim((CharSequence) (String) it.next()).toString();
                                    Locale locale = Locale.US;
                                    Intrinsics.checkNotNullExpressionValue(locale, "US");
                                    String lowerCase = obj2.toLowerCase(locale);
                                    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                                    linkedHashSet2.add(lowerCase);
                                }
                                if (!linkedHashSet2.isEmpty()) {
                                    HttpUrl build = null;
                                    try {
                                        HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
                                        urlBuilder.parse$okhttp(null, string);
                                        build = urlBuilder.build();
                                    } catch (IllegalArgumentException e) {
                                        // an unparsable probe URL leaves build null and is rejected below
                                    }
                                    if (build == null) {
                                        throw new IllegalArgumentException("探测地址无效");
                                    }
                                    // The probe URL must be https on port 443. Its lowercased host
                                    // must be in the trust set, the path must be /health/204, and
                                    // the remaining checked parts must be absent or empty.
                                    if (Intrinsics.areEqual(build.scheme(), "https") && build.port() == 443) {
                                        Locale locale2 = Locale.US;
                                        Intrinsics.checkNotNullExpressionValue(locale2, "US");
                                        String lowerCase2 = build.host().toLowerCase(locale2);
                                        Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
                                        if (linkedHashSet2.contains(lowerCase2) && build.encodedPath().equals("/health/204") && build.query() == null && build.fragment() == null && build.username().length() == 0 && build.password().length() == 0) {
                                            // This normalised URL is what goes into the lease, not
                                            // the raw JSON string.
                                            String probeUrl = build.toString();
                                            JSONArray jSONArray = jSONObject.getJSONArray("nodes");
                                            Intrinsics.checkNotNullExpressionValue(jSONArray, "getJSONArray(...)");
                                            ArrayList arrayList = new ArrayList(jSONArray.length());
                                            int length2 = jSONArray.length();
                                            for (int i2 = 0; i2 < length2; i2++) {
                                                JSONObject jSONObject2 = jSONArray.getJSONObject(i2);
                                                Iterator<String> keys2 = jSONObject2.keys();
                                                Intrinsics.checkNotNullExpressionValue(keys2, "keys(...)");
                                                // Each node must carry exactly the keys in nodeKeys.
                                                if (!SequencesKt.toSet(SequencesKt.asSequence(keys2)).equals(nodeKeys)) {
                                                    throw new IllegalArgumentException("节点字段错误");
                                                }
                                                String string2 = jSONObject2.getString("address");
                                                Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                                                Locale locale3 = Locale.US;
                                                Intrinsics.checkNotNullExpressionValue(locale3, "US");
                                                // address, serverName and shortId are lowercased
                                                // before matching because the patterns only accept
                                                // lowercase letters.
                                                String lowerCase3 = string2.toLowerCase(locale3);
                                                Intrinsics.checkNotNullExpressionValue(lowerCase3, "toLowerCase(...)");
                                                int port = jSONObject2.getInt("port");
                                                String string3 = jSONObject2.getString("serverName");
                                                Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                                                Locale locale4 = Locale.US;
                                                String lowerCase4 = string3.toLowerCase(locale4);
                                                Intrinsics.checkNotNullExpressionValue(lowerCase4, "toLowerCase(...)");
                                                String string4 = jSONObject2.getString("publicKey");
                                                String string5 = jSONObject2.getString("shortId");
                                                Intrinsics.checkNotNullExpressionValue(string5, "getString(...)");
                                                Locale locale5 = Locale.US;
                                                String lowerCase5 = string5.toLowerCase(locale5);
                                                Intrinsics.checkNotNullExpressionValue(lowerCase5, "toLowerCase(...)");
                                                // The address must look like an IPv4 address (each
                                                // octet 0–255, no leading zeros) or a hostname. The
                                                // hostname needs at least one dot and an alphabetic
                                                // top-level label.
                                                if (ipv4Pattern.matches(lowerCase3) || hostnamePattern.matches(lowerCase3)) {
                                                    if (1 <= port && port < 65536) {
                                                        if (hostnamePattern.matches(lowerCase4)) {
                                                            Intrinsics.checkNotNull(string4);
                                                            if (base64KeyPattern.matches(string4)) {
                                                                // shortId is 2–16 hex characters and must have an
                                                                // even length, so it splits into whole bytes. For
                                                                // example, "ab12" is accepted and "abc" is not.
                                                                if (shortIdPattern.matches(lowerCase5) && lowerCase5.length() % 2 == 0) {
                                                                    // flow must be exactly "xtls-rprx-vision". id, name,
                                                                    // uuid, fingerprint and weight are read without
                                                                    // further checks.
                                                                    if (Intrinsics.areEqual(jSONObject2.getString("flow"), "xtls-rprx-vision")) {
                                                                        String string6 = jSONObject2.getString("id");
                                                                        Intrinsics.checkNotNullExpressionValue(string6, "getString(...)");
                                                                        String string7 = jSONObject2.getString("name");
                                                                        Intrinsics.checkNotNullExpressionValue(string7, "getString(...)");
                                                                        String string8 = jSONObject2.getString("uuid");
                                                                        Intrinsics.checkNotNullExpressionValue(string8, "getString(...)");
                                                                        String string9 = jSONObject2.getString("fingerprint");
                                                                        Intrinsics.checkNotNullExpressionValue(string9, "getString(...)");
                                                                        String string10 = jSONObject2.getString("flow");
                                                                        Intrinsics.checkNotNullExpressionValue(string10, "getString(...)");
                                                                        arrayList.add(new ProxyNode(string6, string7, lowerCase3, port, string8, lowerCase4, string4, lowerCase5, string9, string10, jSONObject2.getInt("weight")));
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
                                            // Between 1 and 5 nodes are allowed, so an empty nodes
                                            // array is rejected here.
                                            if (1 > arrayList.size() || arrayList.size() >= 6) {
                                                throw new IllegalArgumentException("运行配置必须包含 1 到 5 个节点");
                                            }
                                            // Signed payload: tag, version, then one "|"-joined line per node
                                            List stringList = CollectionsKt.createListBuilder(10);
                                            stringList.add("Acme-Runtime-v1");
                                            stringList.add(String.valueOf(version));
                                            Iterator it2 = arrayList.iterator();
                                            while (it2.hasNext()) {
                                                ProxyNode proxyNode = (ProxyNode) it2.next();
                                                String str4 = proxyNode.id;
                                                String str5 = proxyNode.address;
                                                String valueOf = String.valueOf(proxyNode.port);
                                                String str6 = proxyNode.uuid;
                                                String str7 = proxyNode.serverName;
                                                String str8 = proxyNode.publicKey;
                                                String str9 = proxyNode.shortId;
                                                String str10 = proxyNode.fingerprint;
                                                String str11 = proxyNode.flow;
                                                String valueOf2 = String.valueOf(proxyNode.weight);
                                                stringList.add(CollectionsKt.joinToString(CollectionsKt.listOf(new String[]{str4, str5, valueOf, str6, str7, str8, str9, str10, str11, valueOf2}), "|", "", "", -1, "...", null));
                                            }
                                            String joinToString = CollectionsKt.joinToString(CollectionsKt.build(stringList), "\n", "", "", -1, "...", null);
                                            String string11 = jSONObject.getString("signature");
                                            Intrinsics.checkNotNullExpressionValue(string11, "getString(...)");
                                            // Flag 2 is Base64.NO_WRAP, the standard alphabet,
                                            // unlike the config body.
                                            byte[] decode2 = Base64.decode(string11, 2);
                                            Intrinsics.checkNotNullExpressionValue(decode2, "decode(...)");
                                            InputStream openRawResource2 = this.context.getResources().openRawResource(R.raw.runtime_signing_public_v1);
                                            PublicKey publicKey;
                                            try {
                                                Intrinsics.checkNotNull(openRawResource2);
                                                InputStreamReader inputStreamReader = new InputStreamReader(openRawResource2, Charsets.UTF_8);
                                                publicKey = parsePublicKey(TextStreamsKt.readText(new BufferedReader(inputStreamReader, 8192)));
                                            } catch (Throwable th) {
                                                CloseableKt.closeFinally(openRawResource2, th);
                                                throw th;
                                            }
                                            CloseableKt.closeFinally(openRawResource2, null);
                                            Signature instance2 = Signature.getInstance("SHA256withRSA");
                                            instance2.initVerify(publicKey);
                                            byte[] bytes3 = joinToString.getBytes(Charsets.UTF_8);
                                            Intrinsics.checkNotNullExpressionValue(bytes3, "getBytes(...)");
                                            instance2.update(bytes3);
                                            if (instance2.verify(decode2)) {
                                                RuntimeIntegrityPrefs runtimeIntegrityPrefs = this.store;
                                                MessageDigest instance3 = MessageDigest.getInstance("SHA-256");
                                                byte[] bytes4 = joinToString.getBytes(Charsets.UTF_8);
                                                Intrinsics.checkNotNullExpressionValue(bytes4, "getBytes(...)");
                                                byte[] digest = instance3.digest(bytes4);
                                                Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
                                                String hexString = ArraysKt.joinToString(digest, "", "", "", -1, "...", (Function1<Byte, CharSequence>) b -> String.format("%02x", b & 255));
                                                RuntimeVersionRecord runtimeVersionRecord2 = new RuntimeVersionRecord(hexString, version);
                                                // Reject rollbacks and persist the accepted version with its digest
                                                synchronized (RuntimeIntegrityPrefs.LOCK) {
                                                    int i4 = runtimeIntegrityPrefs.prefs.getInt("version", 0);
                                                    String string12 = runtimeIntegrityPrefs.prefs.getString("payload_sha256", (String) null);
                                                    // A stored version of 0 or less, or a missing
                                                    // digest, counts as no prior record.
                                                    if (i4 <= 0 || string12 == null) {
                                                        runtimeVersionRecord = null;
                                                    } else {
                                                        runtimeVersionRecord = new RuntimeVersionRecord(string12, i4);
                                                    }
                                                    RuntimeConfigValidator.validateVersion(runtimeVersionRecord, runtimeVersionRecord2);
                                                    // Writes only when the record changed. commit is
                                                    // synchronous, and a failed write throws so the
                                                    // lease is not returned without a stored version.
                                                    if (!Intrinsics.areEqual((Object) runtimeVersionRecord, (Object) runtimeVersionRecord2)) {
                                                        if (!runtimeIntegrityPrefs.prefs.edit().putInt("version", version).putString("payload_sha256", hexString).commit()) {
                                                            throw new IllegalStateException("无法保存运行配置版本");
                                                        }
                                                    }
                                                }
                                                // The lease ends 600 units after issuedAt, in
                                                // whatever unit the caller passes. routeAll is
                                                // always true here.
                                                long j2 = issuedAt + 600;
                                                List list2 = CollectionsKt.emptyList();
                                                return new ProxyLease(version, issuedAt, j2, probeUrl, arrayList, true, list2);
                                            }
                                            throw new IllegalArgumentException("运行配置签名校验失败");
                                        } else {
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
     * Lowercase-only patterns. Values must be lowercased before they are matched.
     */
    public static final Regex hostnamePattern = new Regex("^(?=.{1,253}$)(?:[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\\.)+[a-z]{2,63}$");
    public static final Regex ipv4Pattern = new Regex("^(?:(?:25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])\\.){3}(?:25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])$");
    public static final Regex base64KeyPattern = new Regex("^[A-Za-z0-9_-]{43}$");
    public static final Regex shortIdPattern = new Regex("^[0-9a-f]{2,16}$");
    /**
     * Exact key sets used to reject configs and nodes with missing or extra fields.
     */
    public static final Set nodeKeys = ArraysKt.toSet(new String[]{"id", "name", "address", "port", "uuid", "serverName", "publicKey", "shortId", "fingerprint", "flow", "weight"});
    public static final Set rootKeys = ArraysKt.toSet(new String[]{"version", "probeUrl", "nodes", "signature"});
}
