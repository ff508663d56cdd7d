package lt.selsalix.vodafonezambia.event;

import lt.selsalix.vodafonezambia.models.ErrorCodes;

/**
 * A failed API call: the server's message (may be null or empty), the matched error code and the
 * HTTP status (-1 when there was no HTTP answer).
 */
public class ErrorEvent {
    private final String message;
    private final ErrorCodes errorCode;
    private final int statusCode;

    public ErrorEvent(String message, ErrorCodes errorCode, int statusCode) {
        this.message = message;
        this.errorCode = errorCode;
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public ErrorCodes getErrorCode() {
        return errorCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
