package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

/**
 * The tips panel of a wallet without records: opens the charge screen for a first charge.
 */
class PrepaidClickListener implements View.OnClickListener {
    private final MyWalletActivity activity;

    PrepaidClickListener(MyWalletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ObtezoUtils.sStartupCount = 2;
        activity.startActivityForResult(new Intent(activity, ChargeActivity.class), ChargeActivity.REQUEST_CODE_CHARGE);
    }
}
