/*
 * Stand-in for the app's server (test side only): its keys and the envelope and signature formats
 * the app checks. The private halves live in stubs/keys (on the test classpath as /keys/...); the
 * public halves and the envelope keys are the app's raw resources (src/main/res/raw).
 */
package standin.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {
    public static final SecureRandom RANDOM = new SecureRandom();

    private Crypto() {
    }

    /** Reads a file of stubs/keys from the classpath. */
    public static byte[] key(String name) {
        try (InputStream in = Crypto.class.getResourceAsStream("/keys/" + name)) {
            if (in == null) throw new IllegalStateException("missing stand-in key " + name);
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An RSA private key from a PKCS#8 PEM file of stubs/keys. */
    public static PrivateKey rsaPrivateKey(String name) {
        String pem = new String(key(name), StandardCharsets.US_ASCII)
                .replace("-----BEGIN PRIVATE KEY-----", "")
                .replace("-----END PRIVATE KEY-----", "")
                .replaceAll("\\s", "");
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** prefix + unpadded URL-safe Base64 of a 12-byte nonce and the AES-256-GCM ciphertext with its tag, the label as AAD. */
    public static String seal(String prefix, byte[] aesKey, String label, String plaintext) {
        try {
            byte[] nonce = new byte[12];
            RANDOM.nextBytes(nonce);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, nonce));
            cipher.updateAAD(label.getBytes(StandardCharsets.US_ASCII));
            byte[] sealed = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[nonce.length + sealed.length];
            System.arraycopy(nonce, 0, out, 0, nonce.length);
            System.arraycopy(sealed, 0, out, nonce.length, sealed.length);
            return prefix + Base64.getUrlEncoder().withoutPadding().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** SHA256withRSA over the UTF-8 text, standard Base64 with padding. */
    public static String signRsa(PrivateKey key, String text) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Random bytes as unpadded URL-safe Base64 (32 bytes give 43 characters). */
    public static String randomToken(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    /** Random bytes as lowercase hex (16 bytes give 32 characters). */
    public static String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(String.format("%02x", b & 255));
        return sb.toString();
    }
}
