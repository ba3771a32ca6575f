package unnamed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Status part of a reply, {"code": 0, "msg": "..."} (also read from "status" / "message").
 */
public class FeedbackResponse implements Serializable {
    @SerializedName(value = "code", alternate = {"status"})
    private int code = -1;
    @SerializedName(value = "msg", alternate = {"message"})
    private String message;

    /** 0 means success, -1 that no code was sent. */
    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
