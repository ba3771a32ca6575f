package unnamed;

import android.content.DialogInterface;

import com.obtezo.zuoyeshenqi.afanti.activity.QuestionSquareActivity;

/**
 * "Got it" on the first-time direct-post dialog: the dialog is not shown again and the camera
 * opens.
 */
public class DirectSubmitListener implements DialogInterface.OnClickListener {
    private final QuestionSquareActivity activity;

    public DirectSubmitListener(QuestionSquareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ConfigManager2.getInstance().putBoolean("SHOW_DIRECT_SUBMIT_POST_DIALOG", false).commit();
        dialog.dismiss();
        QuestionSquareActivity.triggerSubmit(activity);
    }
}
