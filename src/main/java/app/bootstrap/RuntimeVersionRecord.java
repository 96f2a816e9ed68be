/*
 * Pairs a version number with a payload SHA-256 string as an immutable value. Equality needs both
 * parts to match, and hashing folds the version first, then the hash text.
 */
package app.bootstrap;

import java.util.Objects;

public final class RuntimeVersionRecord {

    public final int version;

    public final String payloadSha256;


    /**
     * Parameters come hash first and version second, the reverse of the field order and of
     * toString.
     */
    public RuntimeVersionRecord (final String payloadSha256, final int version) {

        super();

        this.version = version;
        this.payloadSha256 = payloadSha256;

    }


    @Override

    public boolean equals (final Object other) {

        if (this == other) {

            return true;

        } else if (!(other instanceof RuntimeVersionRecord)) {

            return false;

        } else {

            RuntimeVersionRecord record = (RuntimeVersionRecord)other;

            if (this.version != record.version) {

                return false;

            } else if (!Objects.equals(this.payloadSha256, record.payloadSha256)) {

                return false;

            } else {

                return true;

            }

        }

    }


    @Override

    public int hashCode () {

        int result = Integer.hashCode(this.version);

        // payloadSha256 must be non-null here, while equals accepts null through Objects.equals.
        // For example, version 2 with hash text hashing to 5 gives 2 * 31 + 5 = 67.
        return result * 31 + this.payloadSha256.hashCode();

    }


    @Override

    public String toString () {

        return "RuntimeVersionRecord(version=" + this.version + ", payloadSha256=" + this.payloadSha256 + ")";

    }

}
