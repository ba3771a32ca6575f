package com.obtezo.zuoyeshenqi.afanti.activity;

import android.view.View;

/** The submit button: checks and sends the typed value. */
class UserNameSubmitClickListener implements View.OnClickListener {
    private final ChangeUserNameActivity activity;

    UserNameSubmitClickListener(ChangeUserNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitName();
    }
}
