/*
 * Turns JSON text into an instance of a given class, using one shared Gson instance.
 */
package unnamed;

import com.google.gson.Gson;

public class JsonParser {
    private static Gson converter = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return converter.fromJson(json, clazz);
    }
}
