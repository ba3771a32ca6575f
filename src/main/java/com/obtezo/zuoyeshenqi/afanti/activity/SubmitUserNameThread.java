/*
 * Starts the user-name update; the trimmed input is stored as pendingName while the super call's
 * argument is evaluated, and UserNameHandler copies it into userName on success.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

/** Sends the typed user name (kept as the screen's pendingName). */
class SubmitUserNameThread extends ProfileUpdateThread {
    SubmitUserNameThread(ChangeUserNameActivity activity) {
        super(ObtezoUtils.API_CHANGE_USER_NAME, "user_name", pending(activity), activity.handler);
    }

    private static String pending(ChangeUserNameActivity activity) {
        activity.pendingName = activity.nameInput.getText().toString().trim();
        return activity.pendingName;
    }
}
