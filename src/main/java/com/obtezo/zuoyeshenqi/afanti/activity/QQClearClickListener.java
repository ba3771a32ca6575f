/*
 * When clicked, sets the QQ input of ChangeUserQQActivity to empty text through that activity's
 * qqInput field.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.view.View;

/** The clear icon: empties the input. */
class QQClearClickListener implements View.OnClickListener {
    private final ChangeUserQQActivity activity;

    QQClearClickListener(ChangeUserQQActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.qqInput.setText("");
    }
}
