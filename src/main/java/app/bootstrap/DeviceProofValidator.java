/*
 * Static checks a device proof must pass. The algorithm name must match exactly. The challenge
 * must fit a UTF-8 byte-length range and contain no NUL character. The issue and expiry times must
 * form a short window that has not yet passed.
 */
package app.bootstrap;

public abstract class DeviceProofValidator {

    /**
     * Anchored at both ends: 16 to 128 characters drawn only from letters, digits, underscore and
     * hyphen.
     */
    public static final kotlin.text.Regex CHALLENGE_PATTERN = new kotlin.text.Regex("^[A-Za-z0-9_-]{16,128}$");


    public static void validateChallenge (final String challenge, final String algorithm) {

        if (!algorithm.equals("SHA256withECDSA")) {

            throw new IllegalArgumentException("设备证明算法无效");

        } else {

            byte[] bytes = challenge.getBytes(kotlin.text.Charsets.UTF_8);

            int length = bytes.length;

            invalid: {

                // Length is counted in UTF-8 bytes, not characters. Sixteen ASCII characters pass,
                // and so do six three-byte characters (18 bytes); the largest accepted size is
                // 4096 bytes.
                if (16 <= length && length < 4_097) {

                    for (int index = 0; index < challenge.length(); index++) {

                        if (challenge.charAt(index) == '\0') {

                            break invalid;

                        }

                    }

                    return;

                }

            }

            throw new IllegalArgumentException("设备证明挑战无效");

        }

    }


    public static void validateValidityWindow (final long now, final long issuedAt, final long expiresAt) {

        // The span may be at most 900 in the callers' time unit. For example, issuedAt 1000 with
        // expiresAt 1900 passes and 1901 fails. A now equal to expiresAt still passes.
        if (issuedAt <= 0L || expiresAt <= issuedAt) {

            throw new IllegalArgumentException("设备证明有效期无效");

        } else if (expiresAt - issuedAt > 900L) {

            throw new IllegalArgumentException("设备证明有效期过长");

        } else if (now > expiresAt) {

            throw new IllegalArgumentException("设备证明挑战已过期");

        }

    }

}
