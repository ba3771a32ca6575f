package com.obtezo.zuoyeshenqi.afanti.activity;

import android.os.Handler;
import android.os.Message;

import unnamed.ToastUtil;

/** Result of SubmitQQThread: saves the QQ number and closes the screen, or shows why not. */
class QQHandler extends Handler {
    private final ChangeUserQQActivity activity;

    QQHandler(ChangeUserQQActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.setBusy(false);
        if (msg.what == 0) {
            activity.saveQQ();
        } else {
            ToastUtil.show(ProfileUpdateThread.failureText(msg));
        }
    }
}
