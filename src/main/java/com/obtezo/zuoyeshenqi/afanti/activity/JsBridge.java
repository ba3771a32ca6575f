package com.obtezo.zuoyeshenqi.afanti.activity;

import android.webkit.JavascriptInterface;

/**
 * Script interface of BrowserActivity pages: a page can open the share panel or close itself.
 */
class JsBridge {
    private final BrowserActivity activity;

    JsBridge(BrowserActivity activity) {
        this.activity = activity;
    }

    /** Opens the share panel of the page. */
    @JavascriptInterface
    public void share() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showShareDialog();
            }
        });
    }

    /** Closes the page. */
    @JavascriptInterface
    public void close() {
        activity.finish();
    }
}
