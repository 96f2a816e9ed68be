/*
 * A snapshot of download progress: the bytes received so far, the expected total, and whether the
 * download was resumed. It has value equality over all three fields.
 */
package app.update;

public final class UpdateProgress {
    public final long downloadedBytes;
    public final long totalBytes;
    public final boolean resumed;

    public UpdateProgress(long downloadedBytes, long totalBytes, boolean resumed) {
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
        this.resumed = resumed;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UpdateProgress)) {
            return false;
        }
        UpdateProgress other = (UpdateProgress) o;
        if (downloadedBytes != other.downloadedBytes) {
            return false;
        }
        if (totalBytes != other.totalBytes) {
            return false;
        }
        return resumed == other.resumed;
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31-multiplier scheme, (h(downloaded) * 31 + h(total)) * 31 + h(resumed),
        // so 0, 0 and false hash to 1237, which is Boolean.hashCode(false).
        int result = Long.hashCode(downloadedBytes) * 31;
        result = (Long.hashCode(totalBytes) + result) * 31;
        return Boolean.hashCode(resumed) + result;
    }

    @Override
    public final String toString() {
        return "UpdateProgress(downloadedBytes=" + downloadedBytes + ", totalBytes=" + totalBytes + ", resumed=" + resumed + ")";
    }
}
