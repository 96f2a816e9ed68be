/*
 * Immutable installation id and token pair, as stored by InstallationCredentialStore. It performs
 * no validation itself; format checks happen in that store's validateCredential.
 */
package app.bootstrap;

import java.util.Objects;

public final class StoredInstallation {

    public final String installationId;
    public final String installationToken;


    public StoredInstallation (final String installationId, final String installationToken) {

        super();

        this.installationId = installationId;
        this.installationToken = installationToken;

    }


    public boolean equals (final Object other) {

        if (this == other) {

            return true;

        } else if (!(other instanceof StoredInstallation)) {

            return false;

        } else {

            StoredInstallation stored = (StoredInstallation)other;

            if (!Objects.equals(this.installationId, stored.installationId)) {

                return false;

            } else if (!Objects.equals(this.installationToken, stored.installationToken)) {

                return false;

            } else {

                return true;

            }

        }

    }


    public int hashCode () {

        // Both fields must be non-null for hashing. If the id hashes to 3 and the token to 4, the
        // result is 3 * 31 + 4 = 97.
        int result = this.installationId.hashCode();

        return result * 31 + this.installationToken.hashCode();

    }


    public String toString () {

        // Prints both fields in full, including the token.
        return "StoredInstallation(installationId=" + this.installationId + ", installationToken=" + this.installationToken + ")";

    }

}
