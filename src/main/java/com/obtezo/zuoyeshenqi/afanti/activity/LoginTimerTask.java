package com.obtezo.zuoyeshenqi.afanti.activity;

import java.util.TimerTask;

/**
 * Timer task of LoginActivity.scheduleCheck: on the main thread, it returns RESULT_OK and closes
 * the login screen when the typed user name is valid.
 */
class LoginTimerTask extends TimerTask {
    private final LoginActivity activity;

    LoginTimerTask(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    activity.finishIfValid();
                }
            }
        });
    }
}
