package unnamed;

/**
 * The envelope of a server reply: the status code and message of element 0 and the raw text of
 * the data element.
 */
public class ResponseResult {
    private final int code;
    private final String message;
    private final String data;

    public ResponseResult(int code, String message, String data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /** 0 means success. */
    public int getCode() {
        return code;
    }

    public int getStatus() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
