/*
 * Groups low-level networking and key helpers. An OkHttp DNS resolver answers only for loopback
 * names and refuses all others, so a client using it reaches only LocalProxy.loopback. Two
 * size-capped readers turn a response body or a raw stream into a byte array: readBody checks the
 * declared length first and then delegates to readLimited, which enforces the cap on the bytes
 * actually read. A synchronized method returns an EC signing key pair kept in the Android key
 * store, creating it on first use.
 */
package app.bootstrap;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class HostOnlyDns implements okhttp3.Dns {

    /**
     * Shared resolver with no per-instance data.
     */
    public static final HostOnlyDns INSTANCE = new HostOnlyDns();


    @Override

    public List lookup (final String hostname) throws UnknownHostException {

        // 只解析本机回环地址。
        if (hostname.equals("127.0.0.1") || hostname.equalsIgnoreCase("localhost")) {
            return CollectionsKt.listOf(LocalProxy.loopback);
        }

        // Every other hostname fails here, so OkHttp cannot open a connection by name to any other
        // address.
        throw new UnknownHostException("direct DNS is disabled");

    }


    public static byte[] readBody (

        final okhttp3.ResponseBody  body,
        final int  maxBytes,
        final boolean allowEmpty
    )

    throws IOException {

        if (maxBytes <= 0) {

            throw new IllegalArgumentException("响应大小限制无效");

        } else {

            // OkHttp reports -1 when the length is unknown. That value passes both checks below
            // and leaves all enforcement to readLimited.
            var length = body.contentLength();

            if (length > maxBytes) {

                throw new IOException("响应内容过大");

            } else if (!allowEmpty && length == 0L) {

                throw new IOException("响应内容为空");

            } else {

                // The stream is closed on both paths. On failure, closeFinally adds any close
                // error as suppressed to the original error; on success it simply closes.
                InputStream input = body.source().inputStream();

                byte[] bytes;

                try {

                    bytes = readLimited(input, maxBytes, allowEmpty);

                } catch (final Throwable error) {

                    try {

                        throw error;

                    } finally {

                        kotlin.io.CloseableKt.closeFinally(input, error);

                    }

                }

                kotlin.io.CloseableKt.closeFinally(input, null);

                return bytes;

            }

        }

    }


    public static byte[] readLimited (

        final InputStream input,
        final int         maxBytes,
        final boolean     allowEmpty
    )

    throws IOException {

        if (maxBytes <= 0) {

            throw new IllegalArgumentException("响应大小限制无效");

        } else {

            // Initial capacity is capped at 8192, so a large limit does not preallocate a large
            // array.
            var output = new ByteArrayOutputStream (Math.min(maxBytes, 8_192));
            var buffer = new byte[8_192];

            while (true) {

                var count = input.read(buffer);

                // At end of stream, an empty result is returned only when allowEmpty is set.
                if (count < 0) {

                    if (allowEmpty || output.size() != 0) {

                        return output.toByteArray();

                    }

                    throw new IOException("响应内容为空");

                } else if (count != 0) {

                    // Written as size > max - count to avoid int overflow in size + count. For
                    // example, with max 10, size 8 and count 3, the check 8 > 7 fails the read;
                    // count 2 gives 8 > 8, which is false, and fills exactly 10 bytes.
                    if (output.size() > maxBytes - count) {

                        throw new IOException("响应内容过大");

                    }

                    output.write(buffer, 0, count);

                }

            }

        }

    }


    /**
     * Synchronized on this instance, so callers sharing it cannot both see no entry and generate
     * twice. An existing entry under the fixed alias is reused but must be EC. Otherwise a new
     * P-256 signing key is created with SHA-256 digests and no user-authentication requirement.
     */
    public synchronized KeyPair generateDeviceKeyPair ()
            throws InvalidAlgorithmParameterException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableEntryException, CertificateException, IOException {

        var keyStore = KeyStore.getInstance("AndroidKeyStore");

        // The Android key store must be loaded, with null parameters, before entries can be
        // queried.
        keyStore.load(null);

        KeyStore.Entry existing = keyStore.getEntry("kuaibo_installation_proof_v1", null);

        // An entry of any other kind under the alias is treated as absent and falls through to key
        // generation.
        KeyStore.PrivateKeyEntry privateEntry = existing instanceof KeyStore.PrivateKeyEntry ? (KeyStore.PrivateKeyEntry) existing : null;

        if (privateEntry != null) {

            if (!StringsKt.equals(privateEntry.getPrivateKey().getAlgorithm(), "EC", true)) {

                throw new IllegalArgumentException("设备证明密钥类型无效");

            } else {

                // The public key comes from the entry's certificate, because a private-key entry
                // exposes the public half only through it.
                return new KeyPair(privateEntry.getCertificate().getPublicKey(), privateEntry.getPrivateKey());

            }

        } else {

            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
            generator.initialize(
                new KeyGenParameterSpec.Builder (
                    "kuaibo_installation_proof_v1",  KeyProperties.PURPOSE_SIGN
                ).setAlgorithmParameterSpec(new ECGenParameterSpec ("secp256r1")).setDigests("SHA-256").setUserAuthenticationRequired(false).build()
            );

            return generator.generateKeyPair();

        }

    }

}
