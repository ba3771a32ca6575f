/*
 * Offers a one-item dialog on a long press of the question photo; picking the item saves the photo
 * through SaveButtonListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.activity.QuestionImageActivity;

/** A long press on a downloaded question photo offers to save it to the gallery. */
public class PhotoLongClickListener implements View.OnLongClickListener {
    private final QuestionImageActivity activity;

    public PhotoLongClickListener(QuestionImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        // An empty url means no photo to save, and a finishing activity should not show a dialog;
        // returning false leaves the press unconsumed.
        if (TextUtils.isEmpty(QuestionImageActivity.getPhotoUrl(activity)) || activity.isFinishing()) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setItems(new CharSequence[]{"保存到相册"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list has one item, so which is not checked.
                        new SaveButtonListener(activity).save();
                    }
                })
                .show();
        return true;
    }
}
