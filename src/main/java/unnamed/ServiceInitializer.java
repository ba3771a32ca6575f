package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Crash and error reporting: uncaught exceptions and reported errors are written to
 * files/crash.log in the app's private storage (newest at the end), so they can be sent with
 * feedback later.
 */
public class ServiceInitializer {
    private static final String TAG = "ServiceInitializer";
    private static final String LOG_FILE = "crash.log";
    /** Keeps the log short: beyond this size it starts over. */
    private static final long MAX_LOG_SIZE = 256 * 1024;
    private static Context appContext;
    private static boolean reporterStarted;

    private ServiceInitializer() {
    }

    /** Remembers the application context for later reports. */
    public static void initialize(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * Installs (once) an uncaught-exception handler that writes the crash to the log and then
     * passes it on to the previous handler.
     */
    public static synchronized void startCrashReporter(Context context) {
        initialize(context);
        if (reporterStarted) {
            return;
        }
        reporterStarted = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                write("crash in " + t.getName(), e);
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    /** Records a caught exception. */
    public static void reportException(Throwable e) {
        Log2.verbose(TAG, "exception: " + e);
        write("exception", e);
    }

    /** Records an error. */
    public static void reportError(Throwable e) {
        Log2.verbose(TAG, "error: " + e);
        write("error", e);
    }

    private static synchronized void write(String what, Throwable e) {
        if (appContext == null || e == null) {
            return;
        }
        File file = new File(appContext.getFilesDir(), LOG_FILE);
        boolean append = file.length() < MAX_LOG_SIZE;
        PrintWriter out = null;
        try {
            out = new PrintWriter(new FileWriter(file, append));
            out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + what);
            e.printStackTrace(out);
        } catch (Exception ignored) {
            // Reporting must never fail the caller.
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
