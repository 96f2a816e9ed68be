package app.update;

import java.io.File;

/**
 * Pairs a release with a file. Nothing here checks that the file matches the release.
 */
public final class UpdatePackage {
    public final UpdateInfo release;
    public final File file;

    public UpdatePackage(UpdateInfo release, File file) {
        this.release = release;
        this.file = file;
    }

    /** The release, under the name the Kotlin callers read it by. */
    public final UpdateInfo getInfo() {
        return release;
    }
}
