package lt.selsalix.vodafonezambia.models;

/**
 * The envelope of every API answer: {"data": ..., "error": int, "message": String}. error holds an
 * ErrorCodes id on failures (0 when none is given).
 */
public class BaseModel<T> {
    public T data;
    private int error;
    private String message;

    public T getData() {
        return data;
    }

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
