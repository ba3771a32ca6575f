/*
 * Handles the outcome message of the birthday update. what 0 stores the activity's
 * selectedBirthday in UserInfo, notifies the application, returns RESULT_OK and closes the screen.
 * Any other value shows the text ProfileUpdateThread.failureText builds from the message.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import unnamed.ToastUtil;

/** Result of the birthday change: saves it and closes the screen, or shows why not. */
class BirthdayHandler extends Handler {
    private final ChangeBirthdayActivity activity;

    BirthdayHandler(ChangeBirthdayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Dismissed first on either outcome; the activity's progressDialog must be set before any
        // message arrives.
        activity.progressDialog.dismiss();
        if (msg.what == 0) {
            // Saves the date held when the message is handled, which is the last one
            // BirthdayChangedListener wrote.
            UserInfo.getInstance().setBirthday(activity.selectedBirthday);
            LeshangxueApplication.getInstance().onUserInfoChanged();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            ToastUtil.show(ProfileUpdateThread.failureText(msg));
        }
    }
}
