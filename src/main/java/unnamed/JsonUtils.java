package unnamed;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtils {

    public static <T> T fromJson(String json, Class<T> tClass) {
        JsonParser2 converter = new JsonParser2();
        return converter.fromJson(json, tClass);
    }

    public static <T> String toJson(T t) {
        JsonParser2 converter = new JsonParser2();
        return converter.toJson(t);
    }

    public static  <T> List<T> fromJsonList(String json, Type tType) {
        JsonParser2 converter = new JsonParser2();
        return converter.fromJson(json, tType);
    }
}
