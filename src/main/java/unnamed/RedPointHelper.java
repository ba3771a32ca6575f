package unnamed;

import android.content.Context;

/**
 * Re-reads the red points the main screen shows (messages, friends, charge, skins, mall).
 */
public class RedPointHelper {
    private static final String[] POINTS = {
            RedPointManager.MESSAGE, RedPointManager.FRIEND, RedPointManager.CHARGE,
            RedPointManager.SKIN, RedPointManager.MALL
    };

    public static void refresh(Context context) {
        RedPointManager manager = RedPointManager.getInstance();
        for (String key : POINTS) {
            if (manager.getRedPoint(key) != null) {
                manager.getRedPoint(key).refresh();
            }
        }
    }
}
