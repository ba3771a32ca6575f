/*
 * Converts between objects and JSON with Gson, making a new Gson on each call; fromJsonList takes
 * a reflective Type so that generic element types are kept.
 */
package unnamed;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> tClass) {
        Gson converter = new Gson();
        return converter.fromJson(json, tClass);
    }

    public static <T> String toJson(T t) {
        Gson converter = new Gson();
        return converter.toJson(t);
    }

    public static  <T> List<T> fromJsonList(String json, Type tType) {
        Gson converter = new Gson();
        return converter.fromJson(json, tType);
    }
}
