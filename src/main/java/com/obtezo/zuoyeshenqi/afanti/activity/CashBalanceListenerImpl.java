/*
 * Receives balance changes through CashBalanceListener and writes each new balance into
 * MyWalletActivity's header text, doing nothing while that view is null.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import com.obtezo.zuoyeshenqi.afanti.utils.CashBalanceListener;

/**
 * Shows a new cash balance in the wallet header.
 */
class CashBalanceListenerImpl implements CashBalanceListener {
    private final MyWalletActivity activity;

    CashBalanceListenerImpl(MyWalletActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCashBalanceChanged(final String balance) {
        // Views may only be touched on the UI thread, so the update is posted there whatever
        // thread calls this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.headAmountText != null) {
                    activity.headAmountText.setText(balance);
                }
            }
        });
    }
}
