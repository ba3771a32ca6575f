package com.obtezo.zuoyeshenqi.afanti.activity;

import android.view.View;

/**
 * The network-error button of BrowserActivity: hides itself and loads the page again.
 */
class NetErrorClickListener implements View.OnClickListener {
    private final BrowserActivity activity;

    NetErrorClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.netErrorButton.setVisibility(View.GONE);
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.webView.reload();
    }
}
