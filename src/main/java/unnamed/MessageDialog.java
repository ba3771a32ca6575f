package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A plain message box with one OK button, e.g. for a web page's alert().
 */
public class MessageDialog {
    private final Activity activity;

    public MessageDialog(Activity activity) {
        this.activity = activity;
    }

    /** Shows the message; does nothing once the activity is finishing. */
    public void show(String message) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }
}
