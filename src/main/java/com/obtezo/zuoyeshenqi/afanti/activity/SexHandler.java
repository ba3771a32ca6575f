/*
 * Handles the reply message of the gender update on the thread that owns this handler. On what 0
 * it commits pendingSex into UserInfo, notifies the application and finishes with RESULT_OK; any
 * other code restores the list and toasts the failure text.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import unnamed.ToastUtil;

/** Result of the gender change: saves it and closes the screen, or shows why not. */
class SexHandler extends Handler {
    private final ChangeUserSexualActivity activity;

    SexHandler(ChangeUserSexualActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.progressDialog.dismiss();
        if (msg.what == 0) {
            activity.newSex = activity.pendingSex;
            UserInfo.getInstance().setSextual(activity.newSex);
            LeshangxueApplication.getInstance().onUserInfoChanged();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            // Undoes the highlight that SexItemClickListener moved to the tapped item before
            // sending, so the list again matches the stored currentSex.
            activity.sexAdapter.setSelected(activity.currentSex);
            ToastUtil.show(ProfileUpdateThread.failureText(msg));
        }
    }
}
