package unnamed;

public class JsonParser {
    private static JsonParser2 converter = new JsonParser2();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return converter.fromJson(json, clazz);
    }
}
