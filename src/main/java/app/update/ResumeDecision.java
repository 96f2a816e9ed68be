/*
 * Value object for a download-resume outcome. ResumeRangeChecker returns true for a matching
 * partial response and false for a full 200 response. Equality and hash depend only on that flag.
 */
package app.update;

public final class ResumeDecision {
    public final boolean append;

    public ResumeDecision(boolean append) {
        this.append = append;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResumeDecision)) {
            return false;
        }
        return this.append == ((ResumeDecision) obj).append;
    }

    public final int hashCode() {
        return Boolean.hashCode(this.append);
    }

    public final String toString() {
        return "DownloadResumeDecision(append=" + this.append + ")";
    }
}
