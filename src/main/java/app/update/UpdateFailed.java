/*
 * The failing update-check result, carrying an UpdateException. Equality delegates to the
 * exception's equals, which Throwable leaves as identity, so two failures are equal only when they
 * share one exception instance.
 */
package app.update;

import java.util.Objects;

public final class UpdateFailed implements UpdateResult {
    public final UpdateException cause;
    public UpdateFailed(UpdateException cause) {
        this.cause = cause;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UpdateFailed)) {
            return false;
        }
        UpdateFailed other = (UpdateFailed) o;
        return Objects.equals(cause, other.cause);
    }

    @Override
    public final int hashCode() {
        return cause.hashCode();
    }

    @Override
    public final String toString() {
        return "Failed(cause=" + cause + ")";
    }
}
