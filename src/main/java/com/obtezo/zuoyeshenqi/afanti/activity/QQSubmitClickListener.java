package com.obtezo.zuoyeshenqi.afanti.activity;

import android.view.View;

/** The submit button: checks and sends the typed value. */
class QQSubmitClickListener implements View.OnClickListener {
    private final ChangeUserQQActivity activity;

    QQSubmitClickListener(ChangeUserQQActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitQQ();
    }
}
