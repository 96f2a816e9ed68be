/*
 * Loads and checks a signed endpoint configuration. decryptConfig unwraps an AES-GCM envelope,
 * carried as URL-safe Base64 after a fixed prefix, using a 32-byte key from a raw app resource,
 * and passes the JSON inside to parseConfig. parseConfig can also be called directly on plain
 * JSON. It enforces size, the exact field set, a version floor, the date shape and the API base
 * count, and canonicalizes every URL through normalizeBaseUrl. It then verifies an RSA SHA-256
 * signature over a newline-joined text of the canonical values, using a public key read from
 * another raw resource through parsePublicKey. Every rejection surfaces as an exception, and a
 * RequestConfig is built only after the signature verifies.
 */
package app.endpoints;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;

import android.content.Context;
import android.util.Base64;

import kotlin.io.CloseableKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.TextStreamsKt;

import kotlin.text.CharsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.IDN;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.vellevia.ds.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EndpointConfig {
    /**
     * requiredKeys plus the optional proxyEnabled, filled in the static block below; a config's
     * key set must equal one of the two sets exactly.
     */
    public static final LinkedHashSet allowedKeys;
    /**
     * Checks shape only (four digits, dash, two, dash, two); month and day ranges are not tested.
     */
    public static final Regex datePattern = new Regex("^\\d{4}-\\d{2}-\\d{2}$");
    /**
     * Lower-case host of at most 253 characters with at least one dot: labels of 1 to 63 letters,
     * digits or inner hyphens, ending in an all-letter label of 2 to 63, so bare names and IPv4
     * literals fail.
     */
    public static final Regex hostPattern = new Regex("^(?=.{1,253}$)(?:[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\\.)+[a-z]{2,63}$");
    /**
     * Fields every config must carry; signature is checked but is not itself part of the signed
     * text.
     */
    public static final Set requiredKeys = SetsKt.setOf(new String[]{"version", "updated", "apiBases", "downloadBase", "signature"});
    /**
     * Supplies the two raw resources: the envelope AES key and the PEM public key.
     */
    public final Context context;

    static {
        Set<String> set = requiredKeys;
        LinkedHashSet keys = new LinkedHashSet(MapsKt.mapCapacity(set.size() + 1));
        keys.addAll(set);
        keys.add("proxyEnabled");
        allowedKeys = keys;
    }

    public EndpointConfig(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    public static String normalizeBaseUrl(String rawValue) throws URISyntaxException {
        boolean validPath = false;
        // Surrounding whitespace is rejected, not trimmed.
        if (rawValue.equals(StringsKt.trim(rawValue).toString())) {
            int length = rawValue.length();
            if (12 <= length && length < 513) {
                URI uri = new URI(rawValue);
                // Scheme match ignores case; an opaque URI such as https:x has no authority and is
                // refused.
                if (!StringsKt.equals(uri.getScheme(), "https", true) || uri.isOpaque()) {
                    throw new IllegalArgumentException("入口必须使用 HTTPS");
                }
                if (uri.getRawUserInfo() != null || uri.getRawQuery() != null || uri.getRawFragment() != null) {
                    throw new IllegalArgumentException("入口地址包含多余部分");
                }
                // -1 means no port was written; 443 is the HTTPS default, so leaving it out of the
                // result keeps the same target.
                if (uri.getPort() != -1 && uri.getPort() != 443) {
                    throw new IllegalArgumentException("入口端口错误");
                }
                // An authority that does not parse as a server gives a null host; it becomes
                // empty, which cannot pass hostPattern.
                String host = uri.getHost();
                if (host == null) {
                    host = "";
                }
                // Converts internationalized labels to ASCII under STD3 rules, which allow only
                // letters, digits and hyphen; a label that cannot convert throws
                // IllegalArgumentException.
                String ascii = IDN.toASCII(host, IDN.USE_STD3_ASCII_RULES);
                Intrinsics.checkNotNullExpressionValue(ascii, "toASCII(...)");
                // Locale.ROOT keeps lower-casing independent of the device language.
                String lowerHost = ascii.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerHost, "toLowerCase(...)");
                if (!hostPattern.matches(lowerHost)) {
                    throw new IllegalArgumentException("入口主机错误");
                }
                String rawPath = uri.getRawPath();
                if (rawPath == null) {
                    rawPath = "";
                }
                if (rawPath.length() == 0 || rawPath.equals("/")) {
                    validPath = true;
                }
                if (!validPath) {
                    throw new IllegalArgumentException("入口路径错误");
                }
                // Port and trailing slash are dropped, so entries written differently yield one
                // string; the duplicate check and the signed text both depend on this.
                return "https://".concat(lowerHost);
            }
        }
        // Reached for surrounding whitespace or a length outside 12 to 512.
        throw new IllegalArgumentException("入口地址错误");
    }

    /**
     * Removes the PEM BEGIN/END markers and all whitespace, Base64-decodes the rest and reads it
     * as an X.509 RSA key; bad Base64 throws IllegalArgumentException, a malformed or non-RSA key
     * InvalidKeySpecException.
     */
    public static PublicKey parsePublicKey(String pem) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        String body = StringsKt.replace(StringsKt.replace(pem, "-----BEGIN PUBLIC KEY-----", "", false), "-----END PUBLIC KEY-----", "", false);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (!CharsKt.isWhitespace(c)) {
                stringBuilder.append(c);
            }
        }
        return keyFactory.generatePublic(new X509EncodedKeySpec(Base64.decode(stringBuilder.toString(), Base64.DEFAULT)));
    }

    /**
     * Expects KBP1.<payload> after trimming, where payload is unpadded URL-safe Base64 of a
     * 12-byte nonce followed by AES-256-GCM ciphertext and tag; the decrypted UTF-8 JSON goes to
     * parseConfig with the same minVersion, so it must still pass every field and signature check.
     */
    public final RequestConfig decryptConfig(String rawValue, int minVersion) throws IOException, URISyntaxException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        String trimmed = StringsKt.trim(rawValue).toString();
        if (StringsKt.startsWith(trimmed, "KBP1.", false)) {
            String payload = StringsKt.removePrefix(trimmed, "KBP1.");
            boolean allValid = true;
            if (StringsKt.isBlank(payload))
                throw new IllegalArgumentException("Failed requirement.");
            // Only letters, digits, '-' and '_' pass; padding '=' and standard Base64 '+' or '/'
            // fail here.
            for (int i = 0; i < payload.length(); i++) {
                char c = payload.charAt(i);
                if (Character.isLetterOrDigit(c) || c == '-' || c == '_') {
                } else {
                    allValid = false;
                    break;
                }
            }
            if (allValid) {
                byte[] data = Base64.decode(payload, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                Intrinsics.checkNotNullExpressionValue(data, "decode(...)");
                // 29 = 12-byte nonce + 16-byte tag + at least one ciphertext byte; the upper bound
                // is 65536 bytes.
                if (29 <= data.length && data.length < 65537) {
                    // 12-byte GCM nonce, then ciphertext with tag
                    byte[] iv = ArraysKt.copyOfRange(data, 0, 12);
                    byte[] ciphertext = ArraysKt.copyOfRange(data, 12, data.length);
                    // The key is read on each call; the stream is closed on both the success and
                    // the failure path.
                    InputStream inputStream = this.context.getResources().openRawResource(R.raw.endpoints_envelope_key);
                    byte[] keyBytes;
                    try {
                        Intrinsics.checkNotNull(inputStream);
                        keyBytes = ByteStreamsKt.readBytes(inputStream);
                    } catch (Throwable error) {
                        try {
                            throw error;
                        } catch (Throwable thrown) {
                            CloseableKt.closeFinally(inputStream, error);
                            throw thrown;
                        }
                    }
                    CloseableKt.closeFinally(inputStream, null);
                    // Exactly 32 bytes, so AES-256; any other length is refused before the cipher
                    // is set up.
                    if (keyBytes.length == 32) {
                        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                        // 128-bit tag; doFinal throws AEADBadTagException, a BadPaddingException,
                        // if key, nonce, ciphertext or label do not match.
                        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new GCMParameterSpec(128, iv));
                        byte[] label = "Nimbly-Endpoints-Envelope-v1".getBytes(Charsets.US_ASCII);
                        Intrinsics.checkNotNullExpressionValue(label, "getBytes(...)");
                        // The label is authenticated but not encrypted, so it must be supplied
                        // before doFinal and match the sealing side byte for byte.
                        cipher.updateAAD(label);
                        byte[] plaintext = cipher.doFinal(ciphertext);
                        Intrinsics.checkNotNullExpressionValue(plaintext, "doFinal(...)");
                        Charset charset = Charsets.UTF_8;
                        String json = new String(plaintext, charset);
                        return parseConfig(json, minVersion);
                    } else {
                        throw new IllegalArgumentException("入口配置密钥错误");
                    }
                } else {
                    throw new IllegalArgumentException("入口配置大小错误");
                }
            } else {
                // Same exception as the blank-payload case above.
                throw new IllegalArgumentException("Failed requirement.");
            }
        } else {
            throw new IllegalArgumentException("入口配置格式错误");
        }
    }

    /**
     * minVersion is the lowest accepted version. Checks run in order: byte size, field set, version,
     * date, 1 to 3 distinct API bases, then the signature over the normalized values.
     */
    public final RequestConfig parseConfig(String value, int minVersion) throws IOException, URISyntaxException, InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException, JSONException {
        byte[] valueBytes = value.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(valueBytes, "getBytes(...)");
        // Counts UTF-8 bytes, not characters, so multi-byte text allows fewer characters.
        if (valueBytes.length > 65536) {
            throw new IllegalArgumentException("入口配置过大");
        }
        JSONObject json = new JSONObject(value);
        Iterator keyIterator = json.keys();
        Intrinsics.checkNotNullExpressionValue(keyIterator, "keys(...)");
        // Set comparison ignores key order; any missing or extra key fails.
        Set<String> keys = SequencesKt.toSet(SequencesKt.asSequence(keyIterator));
        if (!keys.equals(requiredKeys) && !keys.equals(allowedKeys))
            throw new IllegalArgumentException("入口配置字段错误");

        // Needed because the key's presence alone adds a line to the signed text below.
        boolean hasProxyFlag = keys.contains("proxyEnabled");
        // With minVersion 0, a version of 0 is still refused by the positivity test.
        int version = json.getInt("version");
        // Version must be positive and at least minVersion. A version equal to minVersion is accepted.
        if (version < minVersion || version <= 0)
            throw new IllegalArgumentException("入口配置版本过低");

        String updateDate = json.getString("updated");
        Intrinsics.checkNotNull(updateDate);
        // The string enters the signed text unchanged.
        if (datePattern.matches(updateDate)) {
            JSONArray apiBaseArray = json.getJSONArray("apiBases");
            Intrinsics.checkNotNullExpressionValue(apiBaseArray, "getJSONArray(...)");
            boolean validCount = true;
            // Between 1 and 3 entries.
            if (1 > apiBaseArray.length() || apiBaseArray.length() >= 4)
                validCount = false;
            if (!validCount)
                throw new IllegalArgumentException("入口数量错误");

            int count = apiBaseArray.length();
            ArrayList apiBases = new ArrayList(count);
            for (int i = 0; i < count; i++) {
                String apiBase = apiBaseArray.getString(i);
                Intrinsics.checkNotNullExpressionValue(apiBase, "getString(...)");
                apiBases.add(normalizeBaseUrl(apiBase));
            }
            if (CollectionsKt.toSet(apiBases).size() != apiBases.size())
                throw new IllegalArgumentException("入口重复");

            // Normalized the same way but not compared against the API bases.
            String downloadBase = normalizeBaseUrl(json.getString("downloadBase"));
            // An absent flag means enabled; when present, its value becomes the last signed line.
            boolean proxyEnabled = hasProxyFlag ? json.getBoolean("proxyEnabled") : true;
            String signatureBase64 = json.getString("signature");
            Intrinsics.checkNotNullExpressionValue(signatureBase64, "getString(...)");
            // Bad Base64 throws IllegalArgumentException before any key is loaded.
            byte[] signature = Base64.decode(signatureBase64, Base64.DEFAULT);
            Intrinsics.checkNotNullExpressionValue(signature, "decode(...)");
            // Text covered by the signature, one field per line
            ArrayList signedLines = new ArrayList(10);
            // For version 3, one API base and no proxyEnabled key, the text is five lines: this
            // header, 3, the updated string, the API base, the download base; API bases keep array
            // order, so reordering them breaks the signature.
            signedLines.add("Nimbly-Endpoints-v1");
            signedLines.add(String.valueOf(version));
            signedLines.add(updateDate);
            signedLines.addAll(apiBases);
            signedLines.add(downloadBase);
            if (hasProxyFlag)
                signedLines.add(proxyEnabled ? "1" : "0");
            // Joined with newlines and no trailing newline; -1 means no length limit, so the "..."
            // marker never appears.
            String signedText = CollectionsKt.joinToString(CollectionsKt.toList(signedLines), "\n", "", "", -1, "...", null);
            // Loaded only after all field checks pass, and read as UTF-8 PEM text.
            InputStream keyStream = this.context.getResources().openRawResource(R.raw.endpoints_public_key);
            PublicKey publicKey;
            try {
                Intrinsics.checkNotNull(keyStream);
                InputStreamReader streamReader = new InputStreamReader(keyStream, Charsets.UTF_8);
                BufferedReader reader = new BufferedReader(streamReader, 8192);
                publicKey = parsePublicKey(TextStreamsKt.readText(reader));
            } catch (Throwable error) {
                try {
                    throw error;
                } finally {
                    CloseableKt.closeFinally(keyStream, error);
                }
            }
            CloseableKt.closeFinally(keyStream, null);
            // Verifies over the UTF-8 bytes of the signed text.
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(publicKey);
            byte[] bytes = signedText.getBytes(Charsets.UTF_8);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            verifier.update(bytes);
            if (verifier.verify(signature)) {
                Intrinsics.checkNotNullParameter(downloadBase, "downloadBase");
                // The raw JSON text is passed along with the parsed values.
                return new RequestConfig(version, apiBases, downloadBase, proxyEnabled, value, true);
            }
            // Reached when verify returns false.
            throw new IllegalArgumentException("入口配置签名错误");
        } else {
            throw new IllegalArgumentException("入口配置日期错误");
        }
    }

}
