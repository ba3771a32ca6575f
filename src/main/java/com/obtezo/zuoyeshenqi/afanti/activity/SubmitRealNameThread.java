/*
 * Starts the real-name update; the trimmed input is stored as the activity's pendingName while the
 * super call's argument is evaluated, so the handler can commit exactly the value sent.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

/** Sends the typed real name (kept as the screen's pendingName). */
class SubmitRealNameThread extends ProfileUpdateThread {
    SubmitRealNameThread(ChangeRealNameActivity activity) {
        super(ObtezoUtils.API_CHANGE_USER_REAL_NAME, "real_name", pending(activity), activity.handler);
    }

    private static String pending(ChangeRealNameActivity activity) {
        activity.pendingName = activity.nameInput.getText().toString().trim();
        return activity.pendingName;
    }
}
