package com.obtezo.zuoyeshenqi.afanti.activity;

import android.view.View;

/**
 * The share button of BrowserActivity: opens its share panel.
 */
class ShareButtonClickListener implements View.OnClickListener {
    private final BrowserActivity activity;

    ShareButtonClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showShareDialog();
    }
}
