package unnamed;

/**
 * A socket frame of type 0 whose body is a JSON message in UTF-8.
 */
public class JsonPacket extends SocketPacket {
    public static final int TYPE_JSON = 0;

    public JsonPacket(String json) {
        super(TYPE_JSON, json.getBytes(UTF8));
    }
}
