/*
 * Clears ChangeRealNameActivity's name field, reached through the activity passed in, by setting
 * its text to "".
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.view.View;

/** The clear icon: empties the input. */
class NameClearClickListener implements View.OnClickListener {
    private final ChangeRealNameActivity activity;

    NameClearClickListener(ChangeRealNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.nameInput.setText("");
    }
}
