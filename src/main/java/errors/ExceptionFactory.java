package errors;

import app.bootstrap.DsApiException;
import app.bootstrap2.BootstrapErrorType;
import app.bootstrap2.PhysicalBootstrapException;

import java.io.IOException;

import org.json.JSONException;

/**
 * Turns the last failure of a physical-network bootstrap into the failure the connect reports,
 * classified by its kind; the original failure is kept as the cause.
 */
public final class ExceptionFactory {
    private ExceptionFactory() {
    }

    public static Throwable create(int attempts, Exception error) {
        BootstrapErrorType type;
        // DsApiException is tested before IOException, so its code decides even if it is also an
        // IOException.
        if (error instanceof DsApiException) {
            int code = ((DsApiException) error).code;
            // 401 and 403 mean authentication. 500 and above mean server unavailable. Any other
            // code, such as 404 or 422, is client rejected.
            type = code == 401 || code == 403 ? BootstrapErrorType.AUTHENTICATION
                    : code >= 500 ? BootstrapErrorType.SERVER_UNAVAILABLE : BootstrapErrorType.CLIENT_REJECTED;
        } else if (error instanceof IOException) {
            type = BootstrapErrorType.TRANSPORT;
        } else if (error instanceof JSONException || error instanceof IllegalArgumentException) {
            type = BootstrapErrorType.INVALID_RESPONSE;
        } else {
            // Anything not matched above, such as a runtime error, is unexpected.
            type = BootstrapErrorType.UNEXPECTED;
        }
        PhysicalBootstrapException failure = new PhysicalBootstrapException(type);
        failure.initCause(error);
        return failure;
    }
}
