package com.obtezo.zuoyeshenqi.afanti.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/** Result of SubmitRealNameThread: saves the real name and closes the screen, or shows why not. */
class NameHandler extends Handler {
    private final ChangeRealNameActivity activity;

    NameHandler(ChangeRealNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.setBusy(false);
        if (msg.what == 0) {
            activity.realName = activity.pendingName;
            activity.saveRealName();
        } else {
            Toast.makeText(activity, ProfileUpdateThread.failureText(msg), Toast.LENGTH_SHORT).show();
        }
    }
}
