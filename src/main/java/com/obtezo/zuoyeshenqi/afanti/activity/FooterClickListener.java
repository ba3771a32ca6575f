package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

/**
 * The wallet footer button: opens the charge screen (the same flow as ChargeRecordActivity's).
 */
class FooterClickListener implements View.OnClickListener {
    private final MyWalletActivity activity;

    FooterClickListener(MyWalletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // ChargeSuccessfulActivity puts it back to 0 when the charge flow ends.
        ObtezoUtils.sStartupCount = 2;
        activity.startActivityForResult(new Intent(activity, ChargeActivity.class), ChargeActivity.REQUEST_CODE_CHARGE);
    }
}
