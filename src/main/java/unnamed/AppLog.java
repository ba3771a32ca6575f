/*
 * Wraps android.util.Log with one method per level, each with and without a Throwable. Every call
 * checks the constant DEBUG_ENABLED, so setting it to false silences all output. The one-letter
 * short forms and log only forward to the long-named methods. hexDump formats a byte array as text
 * and logs it at verbose level.
 */
package unnamed;

import android.util.Log;

public class AppLog {
	/**
	 * Because this is a static final boolean constant, setting it to false lets the compiler drop
	 * the guarded Log calls entirely.
	 */
	public static final boolean DEBUG_ENABLED = true;

	public static void error(String tag, String msg) {
		if (DEBUG_ENABLED) {
			Log.e(tag, msg);
		}
	}

	public static void error(String tag, String msg, Throwable e) {
		if (DEBUG_ENABLED) {
			Log.e(tag, msg, e);
		}
	}

	public static void warn(String tag, String msg) {
		if (DEBUG_ENABLED) {
			Log.w(tag, msg);
		}
	}

	public static void warn(String tag, String msg, Throwable e) {
		if (DEBUG_ENABLED) {
			Log.w(tag, msg, e);
		}
	}

	public static void info(String tag, String msg) {
		if (DEBUG_ENABLED) {
			Log.i(tag, msg);
		}
	}

	public static void info(String tag, String msg, Throwable e) {
		if (DEBUG_ENABLED) {
			Log.i(tag, msg, e);
		}
	}

	public static void debug(String tag, String msg) {
		if (DEBUG_ENABLED) {
			Log.d(tag, msg);
		}
	}

	public static void debug(String tag, String msg, Throwable e) {
		if (DEBUG_ENABLED) {
			Log.d(tag, msg, e);
		}
	}

	public static void verbose(String tag, String msg) {
		if (DEBUG_ENABLED) {
			Log.v(tag, msg);
		}
	}

	public static void verbose(String tag, String msg, Throwable e) {
		if (DEBUG_ENABLED) {
			Log.v(tag, msg, e);
		}
	}

    /**
     * Logs the first count bytes, capped at bytes.length, as rows of 16 hex values. Each row
     * starts with its four-digit hex offset and has an extra gap after the eighth byte. A count of
     * zero or less logs an empty message.
     */
    public static void hexDump(String tag, byte[] bytes, int count) {
        int maxCount = bytes.length;
        if(maxCount < count) {
            count = maxCount;
        }
        StringBuilder sb = new StringBuilder();
        // Example: with count 20 there is a full row at offset 0000 and a partial row at offset
        // 0010 holding bytes 16 to 19.
        for(int i = 0; i < count; i+=16) {
            sb.append(String.format("%04x   ", i));
            // A full row is printed only when all 16 indexes stay below count, so the fixed-size
            // format never reads past the data.
            if(i+16 <= count) {
                // Formatting a Byte with %02x prints a negative value as its unsigned 8-bit form,
                // so every byte shows as exactly two digits.
                sb.append(String.format("%02x %02x %02x %02x %02x %02x %02x %02x  "+
                        "%02x %02x %02x %02x %02x %02x %02x %02x\n",
                        bytes[i], bytes[i+1], bytes[i+2], bytes[i+3], bytes[i+4], bytes[i+5], bytes[i+6], bytes[i+7],
                        bytes[i+8], bytes[i+9], bytes[i+10], bytes[i+11], bytes[i+12], bytes[i+13], bytes[i+14], bytes[i+15]));
            }
            else {
                for(int j = i; j < count; ++j) {
                    sb.append(String.format("%02x ", bytes[j]));
                    // Position 7 within a row gets the extra space, which matches the double gap
                    // in the full-row format.
                    if(j%16 == 7) {
                        sb.append(" ");
                    }
                }
                sb.append("\n");
            }
        }
        verbose(tag, sb.toString());
    }

    /** Short forms used by the callers of the former utils.AppLog and Logger. */
    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        error(tag, msg, e);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void v(String tag, String msg) {
        verbose(tag, msg);
    }

    /** Plain log line at debug level. */
    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

}
