package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Once-a-day gate of the teachers-tab red-packet prompt. The token is the day it was last asked
 * for (yyyyMMdd), kept in the preference "red_packet"; 0 means never asked.
 */
public class RedPacketUtils {

    /** The token for today, e.g. 20240131. */
    public static int createToken() {
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
    }

    /** True when the red packet was not asked for yet today. */
    public static boolean isAvailable(int token) {
        return token != createToken();
    }
}
