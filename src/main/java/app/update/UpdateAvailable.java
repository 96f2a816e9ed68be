/*
 * One update-check result variant, carrying the verified release. Two results are equal when their
 * releases are equal, and hashCode and toString use the release alone. getInfo exposes the same
 * release under a second name.
 */
package app.update;

import java.util.Objects;

public final class UpdateAvailable implements UpdateResult, app.coroutine.ResultValue {
    public final UpdateInfo release;
    public UpdateAvailable(UpdateInfo release) {
        this.release = release;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UpdateAvailable)) {
            return false;
        }
        UpdateAvailable other = (UpdateAvailable) o;
        return Objects.equals(release, other.release);
    }

    @Override
    public final int hashCode() {
        return release.hashCode();
    }

    @Override
    public final String toString() {
        return "Available(release=" + release + ")";
    }

    /** The release, under the name the Kotlin callers read it by. */
    public final UpdateInfo getInfo() {
        return release;
    }
}
