/*
 * Empties the name input; setting the text fires the input's text watchers just as typing would.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.view.View;

/** The clear icon: empties the input. */
class UserNameClearClickListener implements View.OnClickListener {
    private final ChangeUserNameActivity activity;

    UserNameClearClickListener(ChangeUserNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.nameInput.setText("");
    }
}
