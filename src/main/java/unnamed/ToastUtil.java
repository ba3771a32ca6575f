/*
 * Shows short or long toasts from any thread through one shared Toast. showToast drops empty
 * messages, cancels the previous toast and builds a new one from the application context. It runs
 * that work at once on the main thread, or posts it there from any other thread. Every public
 * method ends in showToast and only chooses short or long; show(msg, durationMs, gravity) is the
 * only one that sets a gravity.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;

/**
 * Toasts from any thread. One Toast is reused, so a new message replaces the one on screen
 * instead of queueing behind it. Empty messages are not shown.
 */
public class ToastUtil {
    /**
     * Bound to the main looper, so a task posted from a background thread runs on the thread where
     * toasts may be created and shown.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside the task, which runs on the main thread in both branches below.
     */
    private static Toast toast;

    private static void showToast(final CharSequence msg, final int duration, final int gravity) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(LeshangxueApplication.getGlobalContext(), msg, duration);
                // Gravity 0 keeps the system's default position; the x and y offsets are always 0.
                if (gravity != 0) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        };
        // On the main thread the toast appears before this call returns; from another thread it
        // appears later, once the posted task runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    public static void showShort(String msg) {
        showToast(msg, Toast.LENGTH_SHORT, 0);
    }

    public static void showLong(String msg) {
        showToast(msg, Toast.LENGTH_LONG, 0);
    }

    public static void show(String msg) {
        showShort(msg);
    }

    /** Shows msg for about durationMs (short up to 2 s, long above); gravity 0 keeps the default place. */
    public static void show(String msg, int durationMs, int gravity) {
        // A durationMs of 2000 gives LENGTH_SHORT and 2001 gives LENGTH_LONG.
        showToast(msg, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, gravity);
    }

    public static void showToast(String msg) {
        showShort(msg);
    }

    public static void showShortToast(String msg) {
        showShort(msg);
    }

    public static void showLongToast(String msg) {
        showLong(msg);
    }

    public static void showMessage(String msg) {
        showShort(msg);
    }

    public static void showText(String msg) {
        showShort(msg);
    }

    public static void showInfoToast(String msg) {
        showShort(msg);
    }

    /**
     * Warnings and errors use the long duration, unlike the other aliases.
     */
    public static void showWarning(String msg) {
        showLong(msg);
    }

    public static void showError(String msg) {
        showLong(msg);
    }
}
