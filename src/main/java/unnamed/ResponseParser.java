package unnamed;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads the envelope of the server's replies. Two shapes occur:
 * <ul>
 * <li>an array {@code [{"status":0,"msg":"..."}, data]} (element 1 may be an object, an array or
 * a JSON string), and</li>
 * <li>an object {@code {"status"|"code":0,"msg":"...","data":...}}, or {@code {"meta":{..},"data":..}}.</li>
 * </ul>
 * Every status and message method also accepts element 0 alone. A reply that is no JSON gives
 * status -1, a null message and null data.
 */
public class ResponseParser {
    /** Status returned when the reply cannot be read. */
    public static final int INVALID = -1;

    private static String lastMeta;

    private static Object parseJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            Object value = new JSONTokener(text.trim()).nextValue();
            return (value instanceof JSONObject || value instanceof JSONArray) ? value : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Element 0 / the meta object of a reply, or null. */
    private static JSONObject meta(String reply) {
        Object json = parseJson(reply);
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            Object first = array.opt(0);
            if (first instanceof String) {
                first = parseJson((String) first);
            }
            return first instanceof JSONObject ? (JSONObject) first : null;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            JSONObject inner = object.optJSONObject("meta");
            return inner != null ? inner : object;
        }
        return null;
    }

    private static int status(JSONObject meta) {
        if (meta == null) {
            return INVALID;
        }
        for (String key : new String[]{"status", "code", "error_code"}) {
            if (meta.has(key)) {
                return meta.optInt(key, INVALID);
            }
        }
        return INVALID;
    }

    /** The status code of a reply (0 = success), or -1 when it cannot be read. */
    public static int getStatus(String reply) {
        return status(meta(reply));
    }

    public static int parseStatus(String reply) {
        return getStatus(reply);
    }

    public static int parseCode(String reply) {
        return getStatus(reply);
    }

    public static int getResultCode(String reply) {
        return getStatus(reply);
    }

    public static int checkResult(String reply) {
        return getStatus(reply);
    }

    public static int getErrorCode(String reply) {
        return getStatus(reply);
    }

    /** The server's message ("msg" or "message"), or null. */
    public static String getMessage(String reply) {
        JSONObject meta = meta(reply);
        if (meta == null) {
            return null;
        }
        return meta.has("msg") ? meta.optString("msg") : meta.has("message") ? meta.optString("message") : null;
    }

    public static String parseMessage(String reply) {
        return getMessage(reply);
    }

    /** The data part of a reply as text (JSON strings unwrapped), or null when there is none. */
    public static String parseData(String reply) {
        Object json = parseJson(reply);
        Object data = null;
        if (json instanceof JSONArray) {
            data = ((JSONArray) json).opt(1);
        } else if (json instanceof JSONObject) {
            data = ((JSONObject) json).opt("data");
        }
        if (data == null || data == JSONObject.NULL) {
            return null;
        }
        return data.toString();
    }

    public static String extractData(String reply) {
        return parseData(reply);
    }

    public static String getData(String reply) {
        return parseData(reply);
    }

    public static String parseBody(String reply) {
        return parseData(reply);
    }

    /** The answer of a search reply: its data part. */
    public static String parseAnswer(String reply) {
        return parseData(reply);
    }

    /** The connect info of a booking reply: its data part. */
    public static String parseConnectInfo(String reply) {
        return parseData(reply);
    }

    /** The envelope of a reply, or null when the reply is no readable JSON. */
    public static ResponseResult parseResult(String reply) {
        JSONObject meta = meta(reply);
        if (meta == null) {
            return null;
        }
        String message = meta.has("msg") ? meta.optString("msg") : meta.optString("message", null);
        return new ResponseResult(status(meta), message, parseData(reply));
    }

    public static ResponseResult parse(String reply) {
        return parseResult(reply);
    }

    public static ResponseResult parseBaseResult(String reply) {
        return parseResult(reply);
    }

    /**
     * A long field of an array reply: element index (an object or a JSON string of one), key.
     * 0 when missing.
     */
    public static long getLongValue(String reply, int index, String key) {
        Object json = parseJson(reply);
        if (!(json instanceof JSONArray)) {
            return 0;
        }
        Object element = ((JSONArray) json).opt(index);
        if (element instanceof String) {
            element = parseJson((String) element);
        }
        return element instanceof JSONObject ? ((JSONObject) element).optLong(key) : 0;
    }

    /** Keeps the last status element a caller handled. */
    public static void store(String meta) {
        lastMeta = meta;
    }
}
