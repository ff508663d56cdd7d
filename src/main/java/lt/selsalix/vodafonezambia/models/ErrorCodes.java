package lt.selsalix.vodafonezambia.models;

/**
 * Error ids the server sends in BaseModel.error. CustomErrorHandler maps a 400/401 answer to the
 * constant whose id matches the body's error; without a match, 400 gives SERVER_ERROR and 401
 * AUTHORIZATION. UNIQUE (0, also the id of a body without an error) is what network and unknown
 * failures post.
 *
 *   0 UNIQUE, 1 SERVER_ERROR, 2 AUTHORIZATION, 3 INTERNAL_SERVER_ERROR, 4 OFFER_NOT_ENOUGH_BALANCE
 */
public enum ErrorCodes {
    UNIQUE(0),
    SERVER_ERROR(1),
    AUTHORIZATION(2),
    INTERNAL_SERVER_ERROR(3),
    OFFER_NOT_ENOUGH_BALANCE(4);

    private final int errorId;

    ErrorCodes(int errorId) {
        this.errorId = errorId;
    }

    public int getErrorId() {
        return errorId;
    }
}
