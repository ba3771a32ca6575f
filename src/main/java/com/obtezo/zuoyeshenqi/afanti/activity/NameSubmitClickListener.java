package com.obtezo.zuoyeshenqi.afanti.activity;

import android.view.View;

/** The submit button: checks and sends the typed value. */
class NameSubmitClickListener implements View.OnClickListener {
    private final ChangeRealNameActivity activity;

    NameSubmitClickListener(ChangeRealNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitName();
    }
}
