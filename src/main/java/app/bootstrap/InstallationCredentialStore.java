/*
 * Persists one installation id and token pair in private SharedPreferences as Base64 text of a
 * 12-byte IV followed by AES-GCM ciphertext. save validates the pair, joins it with a newline,
 * encrypts it with a key-store AES key and package-bound additional data, and commits
 * synchronously. load reverses each step and validates again. Both methods synchronize on the
 * instance, and exceptions raised inside them surface as InstallationCredentialException. A
 * missing entry yields null, while a malformed, undecryptable or invalid entry throws.
 */
package app.bootstrap;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import kotlin.text.Regex;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;
import kotlin.text.CharsKt;

/** AndroidKeyStore AES-GCM 保护的 App 安装凭据。 */

public final class InstallationCredentialStore {

    /**
     * Exactly 32 lowercase hex characters; Regex.matches requires the whole string to match.
     */
    public static final Regex ID_PATTERN;

    /**
     * Exactly 43 characters from letters, digits, underscore and hyphen, again matched against the
     * whole string.
     */
    public static final Regex TOKEN_PATTERN;

    public final SharedPreferences prefs;

    /**
     * Additional authenticated data built from the package name. Ciphertext written under one
     * package name fails the GCM tag check under another.
     */
    public final byte[] aad;


    public InstallationCredentialStore (final Context context) {

        super();

        // Uses the application context, so the store does not keep a shorter-lived context alive.
        Context appContext = context.getApplicationContext();

        this.prefs = appContext.getSharedPreferences("kuaibo_secure_installation_v1", Context.MODE_PRIVATE);
        String aadText = appContext.getPackageName() + ":kuaibo-installation-v1";

        Charset charset = StandardCharsets.UTF_8;

        byte[] bytes = aadText.getBytes(charset);

        this.aad = bytes;

    }


    /**
     * Throws any Throwable, checked or not, without declaring it, by an unchecked cast to a type
     * variable. The RuntimeException return type only lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow (final Throwable thrown) throws T {

        throw (T) thrown;

    }


    public static StoredInstallation parseCredential (final byte[] data) {

        Charset charset = StandardCharsets.UTF_8;

        String text = new String(data, charset);

        // Needs exactly one newline with at least one character before it. An empty token after
        // the newline is left to fail TOKEN_PATTERN instead.
        int separator = StringsKt.indexOf(text, '\n', 0, false);

        if (separator > 0 && separator == StringsKt.lastIndexOf(text, '\n', StringsKt.getLastIndex(text), false)) {

            String installationId = text.substring(0, separator);

            String installationToken = text.substring(separator + 1);

            StoredInstallation credential = new StoredInstallation (installationId, installationToken);

            validateCredential(credential);

            return credential;

        } else {

            throw new InstallationCredentialException("安装凭据格式无效", null);

        }

    }


    /**
     * Returns the AES key under the fixed alias, or creates a GCM, no-padding encrypt and decrypt
     * key with randomized encryption, so the provider picks each IV. Key-store exceptions,
     * including checked ones, are rethrown unwrapped.
     */
    public static SecretKey getOrCreateKey () {

        try {

            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");

            keyStore.load(null);

            Key key = keyStore.getKey("org.vellevia.ds.installation.v1", null);

            // An existing entry that is not a secret key raises an error; it is not replaced.
            if (key != null) {

                SecretKey secretKey = key instanceof SecretKey ? (SecretKey)key : null;

                if (secretKey != null) {

                    return secretKey;

                } else {

                    throw new InstallationCredentialException("安装凭据密钥类型无效", null);

                }

            } else {

                KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");

                generator.init(
                    new KeyGenParameterSpec.Builder (
                        "org.vellevia.ds.installation.v1", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
                    ).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setRandomizedEncryptionRequired(true)
                     .setUserAuthenticationRequired(false).build()
                );

                return generator.generateKey();

            }

        } catch (final Throwable error) {

            throw rethrow(error);

        }

    }


    /**
     * Called on the save path and, through parseCredential, on the load path, so these two methods
     * only write or return pairs that fit both patterns.
     */
    public static void validateCredential (final StoredInstallation credential) {

        if (ID_PATTERN.matches(credential.installationId)) {

            String token = credential.installationToken;

            if (TOKEN_PATTERN.matches(token)) {

                return;

            }

        }

        throw new InstallationCredentialException("安装凭据格式无效", null);

    }


    public final synchronized StoredInstallation load () {

        // A missing key is the only case that returns null. An empty or blank stored string counts
        // as corruption.
        String encoded = this.prefs.getString("credential", null);

        if (encoded == null) {

            return null;

        }

        corrupted: {

            // Blank values and values with any embedded whitespace are rejected before decoding.
            if (!StringsKt.isBlank(encoded)) {

                for (int index = 0; index < encoded.length(); index++) {

                    if (CharsKt.isWhitespace(encoded.charAt(index))) {

                        break corrupted;

                    }

                }

                try {

                    // 格式：12 字节 IV + 密文
                    byte[] data = Base64.decode(encoded, Base64.NO_PADDING | Base64.NO_WRAP);

                    // 28 bytes is the 12-byte IV plus the 16-byte GCM tag, the size of an empty
                    // plaintext; anything shorter cannot hold a valid record.
                    if (data.length < 28) {

                        throw new IllegalArgumentException("encrypted credential is too short");

                    }

                    byte[] iv = ArraysKt.copyOfRange(data, 0, 12);
                    byte[] ciphertext = ArraysKt.copyOfRange(data, 12, data.length);

                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

                    // The 128-bit tag length matches the 16 bytes counted above. The same
                    // additional data that save used must be fed in before doFinal, or the tag
                    // check fails.
                    cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(), new GCMParameterSpec(128, iv));
                    cipher.updateAAD(this.aad);

                    byte[] plain = cipher.doFinal(ciphertext);

                    return parseCredential(plain);

                } catch (final InstallationCredentialException error) {

                    // Parse and validation errors pass through unchanged, so the generic read
                    // message does not replace theirs.
                    throw error;

                } catch (final Exception error) {

                    // Base64, key-store, cipher and tag-check failures, such as a different key or
                    // altered bytes, are wrapped with their cause.
                    throw new InstallationCredentialException("无法读取安装凭据", error);

                }

            }

        }

        // Reached for blank values or values that contain whitespace.
        throw new InstallationCredentialException("安装凭据存储已损坏", null);

    }


    public final synchronized void save (final StoredInstallation credential) {

        // Runs before any key-store or cipher work, so a malformed pair is never encrypted or
        // stored.
        validateCredential(credential);

        try {

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

            // No IV is passed because the key requires randomized encryption. The cipher generates
            // a fresh IV, which is read back with getIV after encryption.
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey());
            cipher.updateAAD(this.aad);

            // A newline can serve as the separator because neither pattern allows it, and
            // parseCredential splits at that single newline.
            String text = credential.installationId + "\n" + credential.installationToken;

            Charset charset = StandardCharsets.UTF_8;

            byte[] bytes = text.getBytes(charset);

            byte[] ciphertext = cipher.doFinal(bytes);
            // Matches the layout load expects: IV bytes first, then the ciphertext with the GCM
            // tag at its end.
            byte[] combined = new byte[cipher.getIV().length + ciphertext.length];

            byte[] iv = cipher.getIV();

            ArraysKt.copyInto(iv, combined, 0, 0, iv.length);
            ArraysKt.copyInto(ciphertext, combined, cipher.getIV().length, 0, ciphertext.length);

            // Uses the same NO_PADDING and NO_WRAP flags as load, giving a single line without
            // trailing '=' or line breaks, so load's whitespace check passes.
            String encoded = Base64.encodeToString(combined, Base64.NO_PADDING | Base64.NO_WRAP);

            // commit writes synchronously and reports success, so a failed write becomes an
            // exception here.
            if (!this.prefs.edit().putString("credential", encoded).commit()) {

                throw new InstallationCredentialException("无法保存安装凭据", null);

            }

        } catch (final InstallationCredentialException error) {

            throw error;

        } catch (final Exception error) {

            throw new InstallationCredentialException("无法保存安装凭据", error);

        }

    }


    static {

        ID_PATTERN = new Regex("[a-f0-9]{32}");
        TOKEN_PATTERN = new Regex("[A-Za-z0-9_-]{43}");

    }

}
