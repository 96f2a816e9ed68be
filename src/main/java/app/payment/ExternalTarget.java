/*
 * Immutable value holding a package name, a URI and an optional fallback URL, compared and hashed
 * by all three fields.
 */
package app.payment;

import helpers.StringFormatter;
import kotlin.jvm.internal.Intrinsics;

public final class ExternalTarget {
    public final String packageName;
    public final String uri;
    public final String fallbackUrl;

    public ExternalTarget(String packageName, String uri, String fallbackUrl) {
        this.packageName = packageName;
        this.uri = uri;
        this.fallbackUrl = fallbackUrl;
    }

    /**
     * Fields are compared with Intrinsics.areEqual, which treats two nulls as equal, so two
     * targets without a fallback URL can still match.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ExternalTarget)) {
            return false;
        }
        ExternalTarget other = (ExternalTarget) obj;
        String otherPackageName = other.packageName;
        if (!Intrinsics.areEqual(this.packageName, otherPackageName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.uri, other.uri)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fallbackUrl, other.fallbackUrl)) {
            return false;
        }
        return true;
    }

    /**
     * The hash passes packageName's hash times 31 and the uri through StringFormatter.mixHash. It
     * then adds the fallback's hash, counting a null fallback as 0, so equal targets get equal
     * hashes.
     */
    @Override
    public final int hashCode() {
        int hash = StringFormatter.mixHash(this.packageName.hashCode() * 31, this.uri, 31);
        String fallbackUrl = this.fallbackUrl;
        return hash + (fallbackUrl == null ? 0 : fallbackUrl.hashCode());
    }

    @Override
    public final String toString() {
        return StringFormatter.appendAndClose(new StringBuilder("SanitizedExternalTarget(packageName=").append(this.packageName).append(", uri=").append(this.uri).append(", fallbackUrl="), this.fallbackUrl, ")");
    }
}
