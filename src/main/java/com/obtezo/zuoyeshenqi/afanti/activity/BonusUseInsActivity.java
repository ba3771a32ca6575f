/*
 * Shows a fixed web page in a WebView under a back-style action bar. onCreate sets up the
 * WebView's clients and settings first and only then loads redPacketUrl through
 * ObtezoUtils.loadWebUrl. Each link the page follows is handed to UrlRouter.route and is then
 * still loaded by the WebView.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import unnamed.UrlRouter;

public class BonusUseInsActivity extends BackActionBarActivity {
    String redPacketUrl = "http://app.example/redpacketdesc";
    WebView webView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bonus_useins;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack(getString(R.string.bonus_use));

        webView = (WebView) findViewById(R.id.act_bonus_use_wv);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebChromeClient mWebChromeClient = new WebChromeClient();
        webView.setWebChromeClient(mWebChromeClient);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时取消加载
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The default shouldOverrideUrlLoading returns false, so after routing the WebView
                // also loads the link itself.
                UrlRouter.route(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // 0 is fully transparent ARGB, so the layout's background shows through the page.
        webView.setBackgroundColor(0); // 设置背景色
        webView.requestFocusFromTouch();

        WebSettings webSettings = webView.getSettings();
        // Any throwable from enabling JavaScript is swallowed, so the page still loads, only
        // without scripts.
        try {
            webSettings.setJavaScriptEnabled(true);
        } catch (Throwable t) {
        }
        webSettings.setUseWideViewPort(true);//设置适应webView复杂的布局
        // With overview mode, the page is laid out at its wide viewport width and starts zoomed
        // out to fit the screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);

        // The load is issued last, so the clients and settings above already apply to the first
        // request.
        if (redPacketUrl != null && redPacketUrl != "") {
            ObtezoUtils.loadWebUrl(webView, redPacketUrl);
        }
    }
}
