/*
 * Offers a logging API with verbose, debug, info, warn and error levels plus a byte-dump call.
 * Every method body is empty, so a call with any tag, message, throwable or byte array does
 * nothing and returns at once.
 */
package unnamed;

public class Log2 {
    public static final boolean DEBUG_ENABLED = false;

    public static void verbose(String tag, String message) {
    }

    public static void verbose(String tag, String message, Throwable e) {
    }

    public static void dumpBytes(String tag, byte[] messasges, int count) {
    }

    public static void info(String tag, String message) {
    }

    public static void info(String tag, String message, Throwable tr) {
    }

    public static void warn(String tag, String message) {
    }

    public static void warn(String tag, String message, Throwable tr) {
    }

    public static void debug(String tag, String message) {
    }

    public static void debug(String tag, String message, Throwable tr) {
    }
    public static void error(String tag, String message) {
    }

    public static void error(String tag, String message, Throwable tr) {
    }
}
