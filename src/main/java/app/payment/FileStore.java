/*
 * Keeps at most one pending purchase in private shared preferences under the key "record",
 * encrypted with AES-GCM under a 256-bit key held in the Android keystore. savePendingPurchase
 * validates a PaymentRecord, joins its fields into newline-separated text, encrypts it with a
 * package-derived AAD and stores the IV plus ciphertext as Base64. clearRecordForSession decrypts
 * that value again to decide whether to delete it. Both lock the same FileStore instance, so a
 * save and a clear on one instance never interleave, and both get the key through
 * getOrCreateSecretKey, which creates it on first use.
 */
package app.payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.util.Base64;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import app.collect.CollectionHelpers;
import kotlin.text.Charsets;
import helpers.StringFormatter;
import kotlin.ResultKt;
import kotlin.Result;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class FileStore {
    /**
     * Additional authenticated data built from the package name; it is fed to GCM on both encrypt
     * and decrypt, so a value only authenticates under the same package.
     */
    public final byte[] aad;

    public final SharedPreferences preferences;

    public FileStore(Context context) {
        Context applicationContext = context.getApplicationContext();
        this.preferences = applicationContext.getSharedPreferences("kuaibo_pending_purchase", 0);
        String packageName = applicationContext.getPackageName();
        byte[] bytes = StringFormatter.concat(packageName, ":pending-purchase-v1").getBytes(Charsets.UTF_8);
        this.aad = bytes;
    }

    /**
     * Returns the key under the alias if the Android keystore holds a SecretKey there; otherwise
     * generates an AES-256 key for GCM without padding, usable to encrypt and decrypt (purpose 3)
     * and needing no user authentication. Keystore failures surface as the declared checked
     * exceptions.
     */
    public static SecretKey getOrCreateSecretKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Key key = keyStore.getKey("kuaibo_pending_purchase_v1", null);
        SecretKey secretKey = key instanceof SecretKey ? (SecretKey) key : null;
        if (secretKey != null) {
            return secretKey;
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        keyGenerator.init(new KeyGenParameterSpec.Builder("kuaibo_pending_purchase_v1", 3).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).setUserAuthenticationRequired(false).build());
        SecretKey generatedKey = keyGenerator.generateKey();
        return generatedKey;
    }

    // Stores the record encrypted as the GCM IV followed by the ciphertext
    public static void savePendingPurchase(FileStore fileStore, PaymentRecord paymentRecord) {
        try {
            long now = System.currentTimeMillis() / 1000;
            synchronized (fileStore) {
                // Validation runs under the lock with the current time in seconds; anything it
                // throws leaves through the catch below unchanged.
                OrderTokenParser.validateOrder(paymentRecord, now);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // Mode 1 is ENCRYPT_MODE; no IV is passed, so the cipher chooses one, which getIV
                // reads back after doFinal.
                cipher.init(1, getOrCreateSecretKey());
                cipher.updateAAD(fileStore.aad);
                String[] fields = new String[4];
                String videoId = String.valueOf(paymentRecord.videoId);
                String expiresAt = String.valueOf(paymentRecord.expiresAt);
                fields[0] = paymentRecord.accountId;
                fields[1] = paymentRecord.sessionId;
                fields[2] = videoId;
                fields[3] = expiresAt;
                // Fields are joined with newlines and no limit, e.g. account a1, session s2, video
                // 42 and expiry 900 become the four lines a1, s2, 42 and 900.
                byte[] plaintext = CollectionsKt.joinToString(CollectionHelpers.listOf(fields), "\n", "", "", -1, "...", null).getBytes(Charsets.UTF_8);
                byte[] ciphertext = cipher.doFinal(plaintext);
                byte[] iv = cipher.getIV();
                int ivLength = iv.length;
                int ciphertextLength = ciphertext.length;
                // The payload is the IV followed by the ciphertext with its GCM tag; a 12-byte IV,
                // 20 plaintext bytes and a 16-byte tag give 12 + 36 = 48 bytes.
                byte[] payload = Arrays.copyOf(iv, ivLength + ciphertextLength);
                System.arraycopy(ciphertext, 0, payload, ivLength, ciphertextLength);
                // Flags 3 mean no padding and no line wrapping; the reader decodes with the same
                // flags.
                String encoded = Base64.encodeToString(payload, 3);
                // commit writes synchronously and returns false on failure, which becomes an
                // IllegalStateException so the caller learns the record was not stored.
                if (!fileStore.preferences.edit().putString("record", encoded).commit()) {
                    throw new IllegalStateException("\u65e0\u6cd5\u4fdd\u5b58\u5f85\u786e\u8ba4\u8ba2\u5355");
                }
            }
        } catch (Throwable e) {
            // Every failure, checked or not, reaches the caller as is, without wrapping.
            throw sneakyThrow(e);
        }
    }

    /**
     * A null sessionId deletes the record unconditionally. Otherwise the record is kept only when
     * it decrypts, parses and names a different session; one that cannot be decoded, decrypted or
     * parsed is deleted. With stored session s2, passing s9 keeps it and passing s2 removes it.
     */
    public final synchronized void clearRecordForSession(String sessionId) {
        if (sessionId != null) {
            String string = this.preferences.getString("record", null);
            if (string == null) {
                return;
            }
            Object result;
            try {
                byte[] payload = Base64.decode(string, 3);
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                SecretKey key = getOrCreateSecretKey();
                // The first 12 bytes are the GCM IV, the rest is the ciphertext
                byte[] iv = ArraysKt.copyOfRange(payload, 0, 12);
                // Mode 2 is DECRYPT_MODE; the 128-bit tag and the same AAD must match what
                // encryption used, or doFinal throws and the record counts as unreadable.
                cipher.init(2, key, new GCMParameterSpec(128, iv));
                cipher.updateAAD(this.aad);
                byte[] plaintext = cipher.doFinal(ArraysKt.copyOfRange(payload, 12, payload.length));
                result = OrderTokenParser.parseOrder(new String(plaintext, Charsets.UTF_8));
            } catch (Throwable e) {
                result = ResultKt.createFailure(e);
            }
            // Any failure caught above becomes null, so the code falls through to the delete.
            PaymentRecord paymentRecord = (PaymentRecord) (result instanceof Result.Failure ? null : result);
            if (paymentRecord != null && !Objects.equals(paymentRecord.sessionId, sessionId)) {
                return;
            }
        }
        this.preferences.edit().remove("record").commit();
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
