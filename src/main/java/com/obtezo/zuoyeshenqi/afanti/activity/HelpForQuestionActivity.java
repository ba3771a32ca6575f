/*
 * Shows the help page on how to ask questions in a WebView. The page URL is fetched from the
 * server on a worker thread and loaded on the main thread. A progress bar tracks loading and is
 * hidden when the page finishes or the URL can't be fetched. Back steps through the WebView's
 * history before leaving the screen.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.network.ServerApi;
import unnamed.AppLog;

/**
 * 提问方法帮助指南页面
 */
public class HelpForQuestionActivity extends BaseActivity {
    ProgressBar progressBar;
    //加载url失败
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            progressBar.setVisibility(View.GONE);
        }
    };
    WebView webView;
    String helpUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpforquestion);
        this.setTitleText("如何使用");
        progressBar = (ProgressBar) this.findViewById(R.id.pbHelpForQuestion);
        webView = (WebView) this.findViewById(R.id.wvHelpForQuestion);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the bar once loading ends, whatever the progress callbacks reported.
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress > 0)
                    progressBar.setProgress(newProgress);
                else if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        new Thread() {
            @Override
            public void run() {
                super.run();
                // A network request, so it runs on this worker thread rather than the main thread.
                helpUrl = ServerApi.getInstance().getHelpUrl(null);
                AppLog.d("HelpForQuestionActivity", "url:" + helpUrl);
                if (helpUrl == null)
                    handler.sendEmptyMessage(1);
                else
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // WebView may only be used on the main thread.
                            webView.loadUrl(helpUrl);
                        }
                    });
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes to the previous web page while there is one; otherwise the screen closes
        // normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
