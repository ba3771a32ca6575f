package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.view.View;

/**
 * The lucky-money panel of the wallet: opens the user's red packets (coupons).
 */
class LuckmoneyClickListener implements View.OnClickListener {
    private final MyWalletActivity activity;

    LuckmoneyClickListener(MyWalletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, BonusActivity.class));
    }
}
