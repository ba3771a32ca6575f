package com.obtezo.zuoyeshenqi.afanti.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.UrlRouter;

/**
 * Page client of BrowserActivity: shows the progress bar while a page loads and the retry button
 * when it fails; app links go to their screens.
 */
class ShareWebViewClient extends WebViewClient {
    private final BrowserActivity activity;

    ShareWebViewClient(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return UrlRouter.route(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        activity.progressBar.setVisibility(View.GONE);
        activity.netErrorButton.setVisibility(View.VISIBLE);
    }
}
