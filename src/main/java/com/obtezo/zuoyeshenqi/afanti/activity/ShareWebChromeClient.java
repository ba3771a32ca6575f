/*
 * Drives BrowserActivity's progress bar and title text from the WebView's chrome callbacks.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Browser-chrome client of BrowserActivity: page progress and the page's title.
 */
class ShareWebChromeClient extends WebChromeClient {
    private final BrowserActivity activity;

    ShareWebChromeClient(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        activity.progressBar.setProgress(newProgress);
        // At 100 the load is done, so the bar is hidden; ShareWebViewClient makes it visible again
        // when the next page starts.
        if (newProgress >= 100) {
            activity.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // A null or empty title keeps the previous title text instead of blanking it.
        if (!TextUtils.isEmpty(title)) {
            activity.setTitleText(title);
        }
    }
}
