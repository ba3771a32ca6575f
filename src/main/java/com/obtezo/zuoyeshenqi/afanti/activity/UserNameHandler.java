package com.obtezo.zuoyeshenqi.afanti.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/** Result of SubmitUserNameThread: saves the name and closes the screen, or shows why not. */
class UserNameHandler extends Handler {
    private final ChangeUserNameActivity activity;

    UserNameHandler(ChangeUserNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.setBusy(false);
        if (msg.what == 0) {
            activity.userName = activity.pendingName;
            activity.saveUserName();
        } else {
            Toast.makeText(activity, ProfileUpdateThread.failureText(msg), Toast.LENGTH_SHORT).show();
        }
    }
}
