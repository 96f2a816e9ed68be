/*
 * Loads an RSA public key once from a bundled PEM resource, then turns a JSON update manifest into
 * an UpdateInfo only after strict checks. parseManifest first limits the raw size and requires
 * exactly the key set in UpdateManifestRules.REQUIRED_KEYS. It reads every field through typed
 * accessors and checks each value against fixed ranges and the UpdateManifestRules patterns.
 * Finally it passes the built release, the stored key and a decoder bound to decodeBase64 to
 * UpdateManifestRules.verifySignature. Every rejection made in this class throws
 * IllegalArgumentException.
 */
package app.update;

import org.vellevia.ds.R;
import app.bootstrap.BooleanValue;
import app.bootstrap.JsonObject;
import app.bootstrap.JsonElement;
import app.bootstrap.JsonTokens;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.CharsKt;
import kotlin.text.Charsets;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;

public final class UpdateManifestVerifier {
    /**
     * Manifests that name any other package are rejected; the comparison uses equals, so case
     * matters.
     */
    private static final String REQUIRED_PACKAGE_NAME = "org.vellevia.ds";

    /**
     * Set once in the constructor and shared by every parseManifest call.
     */
    public final PublicKey publicKey;

    public UpdateManifestVerifier(Context context) {
        // Raw resource holding the PEM public key that verifies update manifests.
        InputStream stream = context.getResources().openRawResource(R.raw.release_manifest_public_key);
        // The whole resource is read as UTF-8 text before parsing, through an 8192-char buffer.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, Charsets.UTF_8), 8192);
        PublicKey key;
        try {
            key = parsePublicKey(TextStreamsKt.readText(reader));
        } catch (Throwable error) {
            // On failure the reader is closed with the error passed in, so a failure to close is
            // attached to it as suppressed instead of replacing it, and the original error is
            // rethrown.
            try {
                throw error;
            } finally {
                CloseableKt.closeFinally(reader, error);
            }
        }
        // On success the reader is closed only after the key has been parsed from its text.
        CloseableKt.closeFinally(reader, null);
        publicKey = key;
    }

    /**
     * Removes the PEM header and footer, drops every whitespace character, and decodes the
     * rest as an X.509 RSA public key.
     */
    public static PublicKey parsePublicKey(String pem) {
        try {
            String base64 = StringsKt.replace(pem, "-----BEGIN PUBLIC KEY-----", "", false);
            base64 = StringsKt.replace(base64, "-----END PUBLIC KEY-----", "", false);
            StringBuilder clean = new StringBuilder();
            for (int index = 0; index < base64.length(); index++) {
                char value = base64.charAt(index);
                if (!CharsKt.isWhitespace(value)) clean.append(value);
            }
            // X509EncodedKeySpec expects DER SubjectPublicKeyInfo bytes, which is what a BEGIN
            // PUBLIC KEY block holds once decoded.
            KeyFactory factory = KeyFactory.getInstance("RSA");
            return factory.generatePublic(new X509EncodedKeySpec(Base64.decode(clean.toString(), Base64.DEFAULT)));
        } catch (Throwable error) {
            // Checked errors from KeyFactory, such as InvalidKeySpecException, leave this method
            // unchanged and undeclared, as does the IllegalArgumentException that Base64.decode
            // raises on bad input.
            throw sneakyThrow(error);
        }
    }

    public final UpdateInfo parseManifest(String json) {
        // Bound to this instance's decodeBase64 and handed to verifySignature as its decoder.
        Base64DecodeFunction decoder = new Base64DecodeFunction(1, this, UpdateManifestVerifier.class, "decodeBase64",
                "decodeBase64(Ljava/lang/String;)[B", 0, 0);
        PublicKey publicKey = this.publicKey;
        byte[] bytes = json.getBytes(Charsets.UTF_8);
        int length = bytes.length;
        // The limit counts UTF-8 bytes and is checked before any JSON parsing: 1 to 65536 bytes
        // pass, so an empty string or a 65537-byte body is rejected.
        if (1 > length || length >= 65537) {
            throw new IllegalArgumentException("\u66f4\u65b0\u6e05\u5355\u5927\u5c0f\u65e0\u6548");
        }
        JsonObject manifest = release.JsonValues.asObject(JsonTokens.parse(json));
        Set keys = manifest.values.keySet();
        // The key sets must match exactly, so a missing key or any extra key fails here, before
        // any value is looked at.
        if (!CollectionsKt.toSet(keys).equals(UpdateManifestRules.REQUIRED_KEYS)) {
            throw new IllegalArgumentException("\u66f4\u65b0\u6e05\u5355\u5b57\u6bb5\u65e0\u6548");
        }
        // Every field is read, so a type error from any accessor surfaces before the first value
        // check below runs.
        int version = release.JsonValues.asInt(manifest.a("version"));
        String packageName = release.JsonValues.asString(manifest.a("packageName"));
        long versionCode = release.JsonValues.asLong(manifest.a("versionCode"));
        String versionName = release.JsonValues.asString(manifest.a("versionName"));
        String apkPath = release.JsonValues.asString(manifest.a("apkPath"));
        long sizeBytes = release.JsonValues.asLong(manifest.a("sizeBytes"));
        String sha256 = release.JsonValues.asString(manifest.a("sha256"));
        JsonElement mandatoryElement = manifest.a("mandatory");
        BooleanValue mandatory;
        // mandatory is read without an accessor, and any non-boolean element leaves it null, which
        // leads to the exception below.
        if (mandatoryElement instanceof BooleanValue) {
            mandatory = (BooleanValue) mandatoryElement;
        } else {
            mandatory = null;
        }
        if (mandatory == null) {
            throw new IllegalArgumentException("JSON value must be a boolean");
        }
        String publishedAt = release.JsonValues.asString(manifest.a("publishedAt"));
        String releaseNotes = release.JsonValues.asString(manifest.a("releaseNotes"));
        String signature = release.JsonValues.asString(manifest.a("signature"));
        if (version != 1) {
            throw new IllegalArgumentException("\u66f4\u65b0\u6e05\u5355\u7248\u672c\u65e0\u6548");
        }
        if (!packageName.equals(REQUIRED_PACKAGE_NAME)) {
            throw new IllegalArgumentException("\u66f4\u65b0\u5305\u540d\u65e0\u6548");
        }
        // Accepts 1 to 2147483647, the positive int range, even though the value is read as a
        // long.
        if (1L > versionCode || versionCode >= 2147483648L) {
            throw new IllegalArgumentException("\u66f4\u65b0\u7248\u672c\u53f7\u65e0\u6548");
        }
        // The length is checked before the pattern, so input longer than 96 chars never reaches
        // the regex.
        if (versionName.length() > 96 || !UpdateManifestRules.VERSION_NAME_PATTERN.matches(versionName)) {
            throw new IllegalArgumentException("\u66f4\u65b0\u7248\u672c\u540d\u79f0\u65e0\u6548");
        }
        // The path is not free-form: it must equal the fixed download prefix, then versionName,
        // then .apk, so versionName 1.2.3 allows only a path ending in -1.2.3.apk.
        if (!apkPath.equals("/download/kuaibo-" + versionName + ".apk")) {
            throw new IllegalArgumentException("\u66f4\u65b0\u6587\u4ef6\u8def\u5f84\u65e0\u6548");
        }
        // Accepts 1 to 268435456 bytes, which is at most 256 MiB.
        if (1L > sizeBytes || sizeBytes >= 268435457L) {
            throw new IllegalArgumentException("\u66f4\u65b0\u6587\u4ef6\u5927\u5c0f\u65e0\u6548");
        }
        if (!UpdateManifestRules.SHA256_PATTERN.matches(sha256)) {
            throw new IllegalArgumentException("\u66f4\u65b0\u6587\u4ef6\u6458\u8981\u65e0\u6548");
        }
        // matchEntire needs the whole string to match, not just a substring of it.
        MatchResult match = UpdateManifestRules.PUBLISHED_AT_PATTERN.matchEntire(publishedAt);
        if (match == null) {
            throw new IllegalArgumentException("\u66f4\u65b0\u53d1\u5e03\u65f6\u95f4\u65e0\u6548");
        }
        // Groups after the whole match: year, month, day, hour, minute, second.
        List groups = match.getGroupValues();
        ArrayList<String> parts = new ArrayList<>();
        // Index 0 holds the whole match and is skipped.
        for (int index = 1; index < groups.size(); index++) {
            parts.add((String) groups.get(index));
        }
        ArrayList<Integer> fields = new ArrayList<>(parts.size());
        for (String part : parts) {
            // parseInt makes leading zeros harmless, so a group of 07 becomes 7.
            fields.add(Integer.valueOf(Integer.parseInt(part)));
        }
        int year = fields.get(0);
        // The year is bounded to 1 through 9999 before the calendar sees it.
        if (1 > year || year >= 10000) {
            throw new IllegalArgumentException("\u66f4\u65b0\u53d1\u5e03\u65f6\u95f4\u65e0\u6548");
        }
        // UTC and Locale.ROOT keep the check independent of the device's time zone and locale, and
        // clear drops the current time so that no unset field carries over from it.
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"), Locale.ROOT);
        calendar.setLenient(false);
        calendar.clear();
        // Calendar months are zero-based, so a month group of 02 becomes 1, which is February.
        calendar.set(fields.get(0), fields.get(1) - 1, fields.get(2), fields.get(3), fields.get(4), fields.get(5));
        calendar.set(Calendar.MILLISECOND, 0);
        try {
            // A non-lenient calendar rejects out-of-range fields here.
            calendar.getTimeInMillis();
        } catch (Throwable error) {
            // A month of 2 with a day of 30, or an hour of 24, ends up here, with the calendar's
            // error kept as the cause.
            throw new IllegalArgumentException("\u66f4\u65b0\u53d1\u5e03\u65f6\u95f4\u65e0\u6548", error);
        }
        // The 200 limit counts UTF-8 bytes, not chars: 70 CJK characters at three bytes each make
        // 210 bytes and fail.
        byte[] notesBytes = releaseNotes.getBytes(Charsets.UTF_8);
        if (notesBytes.length > 200) {
            throw new IllegalArgumentException("\u66f4\u65b0\u8bf4\u660e\u8fc7\u957f");
        }
        for (int index = 0; index < releaseNotes.length(); index++) {
            char value = releaseNotes.charAt(index);
            // Rejects the C0 controls U+0000 to U+001F, which include tab and newline, and also
            // DEL; chars from U+0080 to U+009F pass.
            if (value <= '\u001f' || value == '\u007f') {
                throw new IllegalArgumentException("\u66f4\u65b0\u8bf4\u660e\u5305\u542b\u63a7\u5236\u5b57\u7b26");
            }
        }
        int signatureLength = signature.length();
        // The length of 4 to 2048 is enforced before the pattern, so an oversized string is never
        // run through the regex.
        if (4 > signatureLength || signatureLength >= 2049 || !UpdateManifestRules.SIGNATURE_PATTERN.matches(signature)) {
            throw new IllegalArgumentException("\u66f4\u65b0\u6e05\u5355\u7b7e\u540d\u683c\u5f0f\u65e0\u6548");
        }
        // mandatory.value unwraps the JSON boolean into the release.
        UpdateInfo release = new UpdateInfo(version, packageName, versionCode, versionName, apkPath, sizeBytes, sha256,
                mandatory.value, publishedAt, releaseNotes, signature);
        // The signature is checked last, only after every field check has passed, and the release
        // is returned only if this call returns normally.
        UpdateManifestRules.verifySignature(release, publicKey, decoder);
        return release;
    }

    /** Standard Base64 (Base64.DEFAULT), as the manifest's signature is written. */
    public final byte[] decodeBase64(String value) {
        return Base64.decode(value, Base64.DEFAULT);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so nothing is checked and the original throwable is thrown as it is;
        // the RuntimeException return type only lets callers write throw sneakyThrow(e) where a
        // throw statement is needed.
        throw (T) thrown;
    }
}
