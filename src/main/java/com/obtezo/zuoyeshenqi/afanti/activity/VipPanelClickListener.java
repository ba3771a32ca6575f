package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.view.View;

/**
 * The month-card (tutoring package) panel of the wallet: opens the user's packages.
 */
class VipPanelClickListener implements View.OnClickListener {
    private final MyWalletActivity activity;

    VipPanelClickListener(MyWalletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, RechargeCardsActivity.class));
    }
}
