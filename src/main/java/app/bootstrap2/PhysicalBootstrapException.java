/*
 * Reports a failed physical-network bootstrap as an IOException that carries a fixed user message
 * and an error code built from the error type.
 */
package app.bootstrap2;

import java.io.IOException;

public final class PhysicalBootstrapException extends IOException implements ConnectionFailure {
    public final String message;
    public final String errorCode;

    public PhysicalBootstrapException(BootstrapErrorType bootstrapErrorType) {
        super("获取独立线路失败，请检查网络后重试");
        this.message = "获取独立线路失败，请检查网络后重试";
        // For example, TRANSPORT yields PHYSICAL_BOOTSTRAP_TRANSPORT and AUTHENTICATION yields
        // PHYSICAL_BOOTSTRAP_AUTH_REJECTED.
        this.errorCode = "PHYSICAL_BOOTSTRAP_".concat(bootstrapErrorType.code);
    }

    // The runtime health names the failure by its code.
    @Override
    public String getDisplayMessage() {
        return this.errorCode;
    }
}
