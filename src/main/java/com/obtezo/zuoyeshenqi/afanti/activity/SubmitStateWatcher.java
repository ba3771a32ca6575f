package com.obtezo.zuoyeshenqi.afanti.activity;

import android.text.Editable;
import android.text.TextWatcher;

/** Enables the submit button only while something is typed: runs the screen's update after each change. */
class SubmitStateWatcher implements TextWatcher {
    private final Runnable updateSubmitState;

    SubmitStateWatcher(Runnable updateSubmitState) {
        this.updateSubmitState = updateSubmitState;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateSubmitState.run();
    }
}
