package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.Activity;

import com.obtezo.zuoyeshenqi.afanti.utils.LoginPromptDialog;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

/**
 * Answer to the login prompt of a screen that needs an account: sign in, or leave the screen.
 */
class LoginPromptCallback implements LoginPromptDialog.Callback {
    private final Activity activity;

    LoginPromptCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onLogin() {
        // Opens the sign-in screen; the wallet reloads on its next resume.
        ObtezoUtils.checkLogin(activity);
    }

    @Override
    public void onCancel() {
        activity.finish();
    }
}
