package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows a message that waited for the main screen (e.g. the result of a question or a
 * payment): its title and text, and a button that opens what the message points to.
 */
public class ResultDialog {
    private final Activity activity;
    private Message2 message;

    public ResultDialog(Activity activity) {
        this.activity = activity;
    }

    public void bindMessage(Message2 message) {
        this.message = message;
    }

    public void show() {
        if (message == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(message.getTitle())
                .setMessage(message.getContent())
                .setNegativeButton("关闭", null);
        if (message.getTargetId() != 0) {
            builder.setPositiveButton("查看", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MessageRouter.openMessage(message, activity);
                }
            });
        }
        builder.show();
    }
}
