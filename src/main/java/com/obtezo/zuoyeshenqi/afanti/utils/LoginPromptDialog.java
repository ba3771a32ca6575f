/*
 * Shows a sign-in prompt that the user cannot dismiss, and passes the user's choice to an optional
 * callback. Call setCallback before show.
 */
package com.obtezo.zuoyeshenqi.afanti.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Tells an anonymous user that the screen needs an account and offers to sign in.
 */
public class LoginPromptDialog {

    /** What the user chose. */
    public interface Callback {
        /** "Sign in" was tapped. */
        void onLogin();

        /** The dialog was closed without signing in. */
        void onCancel();
    }

    private final Activity activity;
    /**
     * May stay null. It is read when a button is tapped, so a callback set after show still
     * receives the choice.
     */
    private Callback callback;

    public LoginPromptDialog(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void show() {
        // Once the activity is finishing, no dialog appears and neither callback method is ever
        // called.
        if (activity.isFinishing()) {
            return;
        }
        // Because the dialog cannot be cancelled, back presses and outside taps do nothing. It
        // closes only through one of its buttons, and each button calls exactly one callback
        // method.
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("请先登录")
                .setCancelable(false)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no callback set, tapping a button only closes the dialog.
                        if (callback != null) {
                            callback.onLogin();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }
                })
                .show();
    }
}
