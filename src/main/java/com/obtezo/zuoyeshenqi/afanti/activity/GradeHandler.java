/*
 * Handles the message sent by the ProfileUpdateThread that GradeItemClickListener starts; what 0
 * means success. It reads and writes ChangeGradeActivity's fields directly: pendingGrade becomes
 * newGrade on success, and the list highlight returns to currentGrade on failure.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import unnamed.ToastUtil;

/** Result of the grade change: saves it and closes the screen, or shows why not. */
class GradeHandler extends Handler {
    private final ChangeGradeActivity activity;

    GradeHandler(ChangeGradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // The dialog was shown before the thread started, so it is dismissed on either outcome.
        activity.progressDialog.dismiss();
        if (msg.what == 0) {
            // newGrade changes only here, so it always holds a grade the server accepted.
            activity.newGrade = activity.pendingGrade;
            UserInfo.getInstance().setGrade(activity.newGrade, true);
            LeshangxueApplication.getInstance().onUserInfoChanged();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            // This undoes the highlight the tap moved, so the list again shows the stored grade.
            activity.gradeAdapter.setSelected(activity.currentGrade);
            ToastUtil.show(ProfileUpdateThread.failureText(msg));
        }
    }
}
