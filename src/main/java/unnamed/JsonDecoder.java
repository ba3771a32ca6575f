/*
 * Reads ints from a JSONObject without throwing. A missing key, a non-numeric value or a null
 * object gives the default, and the exception is logged; getInt uses -1 as its default.
 */
package unnamed;

import org.json.JSONObject;

public class JsonDecoder {
    private static final String TAG = "JSONDecoder";

    public static int getInt(JSONObject src, String key) {
        return getIntOrDefault(src, key, -1);
    }

    public static int getIntOrDefault(JSONObject src, String key, int defaultValue) {
        int result = defaultValue;

        try {
            result = src.getInt(key);
        } catch (Exception e) {
            Log2.verbose(TAG, e.toString());
        }

        return result;
    }

}
