/*
 * Displays the web page named by the "web_url" extra in a WebView, with JavaScript enabled and the
 * page scaled to the screen width. Every navigation is first passed to UrlRouter and then left to
 * the WebView's default handling. When no URL is given, nothing is loaded.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import unnamed.UrlRouter;

public class TeachersBanerActivity extends BackActionBarActivity {


    /**
     * Intent extra key that callers use to pass the page URL; onCreate reads it once.
     */
    public static final String EXTRA_WEB_URL = "web_url";

    WebView webView;
    String webUrl = null;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_teachers_baner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack(getString(R.string.app_name));
        webUrl = getIntent().getStringExtra(EXTRA_WEB_URL);
        webView = (WebView) findViewById(R.id.act_teachers_baner_wb);
        webView.requestFocus();
        webView.setScrollBarStyle(0);

        // 设置setWebChromeClient对象
        webView.setWebChromeClient(new WebChromeClient());

        // 设置WebViewClient对象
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
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // the default implementation cancels the load
                super.onReceivedSslError(view, handler, error);
            }

            // UrlRouter sees every link first. The base method returns false, so after routing the
            // WebView still loads the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                UrlRouter.route(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        // 0 is a fully transparent color, so the layout background shows until the page paints.
        webView.setBackgroundColor(0);
        webView.requestFocusFromTouch();
        WebSettings webSettings = webView.getSettings();
        // A Throwable from the WebView settings is swallowed, so the page still loads, only
        // without JavaScript.
        try {
            webSettings.setJavaScriptEnabled(true);
        } catch (Throwable e) {
        }
        // A wide viewport combined with overview mode zooms the page out to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        // Loading goes through ObtezoUtils.loadWebUrl; a null or empty extra leaves the WebView
        // blank.
        if(!TextUtils.isEmpty(webUrl))
            ObtezoUtils.loadWebUrl(webView,webUrl);
    }


}
