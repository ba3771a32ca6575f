package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory values kept only while a screen lives; a destroyed screen clears them.
 */
public class TempCache {
    private static final Map<String, Object> values = new HashMap<>();

    public static synchronized void clear() {
        values.clear();
    }
}
