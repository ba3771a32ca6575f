/*
 * Configures a WebView for the app's pages and ties an optional progress bar and reload button to
 * it. Each constructor runs setupWebView, which applies the settings and installs the download
 * listener, the progress client and a JavascriptBridge named "obtezo". The progress client drives
 * updateProgress, which reads progressBar at each callback. The context has to be an Activity,
 * since the bridge and the download handler cast it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

public class WrapWebView {

    private WebView webView;

    private static final String TAG = "WrapWebView";
    private Context context;
    private ProgressBar progressBar;
    private ImageButton reloadButton;

    public WrapWebView(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        setupWebView();
    }

    public WrapWebView(Context context, WebView webView, ProgressBar progressBar) {
        // The chained constructor has already run setupWebView once; it runs again here with
        // progressBar set, registering the clients and the bridge a second time.
        this(context,webView);
        this.progressBar = progressBar;
        setupWebView();
    }

    public WrapWebView(Context context, WebView webView, ProgressBar progressBar, ImageButton reloadButton) {
        this(context,webView,progressBar);
        this.reloadButton = reloadButton;
        // Bound again here because the setupWebView calls inside the chained constructors ran
        // while reloadButton was still null, when binding did nothing.
        bindReloadButton();
    }

    private void updateProgress(int progress) {
        if (progressBar != null) {
            // The bar reappears for each new load: progress 30 makes it visible and sets 30, and
            // 100 hides it again.
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            Log2.debug(TAG, "progress " + progress);
            progressBar.setProgress(progress);
            if (progress >= 100){
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    private void bindReloadButton() {
        if (reloadButton != null) {
            reloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadButton.setVisibility(View.GONE);
                    webView.reload();
                }
            });
        }
    }

    public class WebDownloadListener implements DownloadListener {

        @SuppressLint("NewApi")
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {

            // Downloads are not handled inside the WebView; the URL goes to FileOpener and the
            // page progress bar is hidden.
            FileOpener.open((Activity) context, url);

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    class ProgressChromeClient extends WebChromeClient {

        private ProgressChromeClient() {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            updateProgress(newProgress);
        }

    }

    public void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        // A failure to enable JavaScript is swallowed, so setup goes on with the remaining
        // settings.
        try {
            webSettings.setJavaScriptEnabled(true);
        } catch (Throwable throwable) {
        }
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLightTouchEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDefaultFontSize(16);
        webView.setLongClickable(false);
        // setMixedContentMode exists only from API 21; compatibility mode lets an HTTPS page load
        // some HTTP content.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setDownloadListener(new WebDownloadListener());

        webView.setWebChromeClient(new ProgressChromeClient());

        JavascriptBridge JsBridge = new JavascriptBridge(
                (Activity) context, webView);
        // Pages reach the bridge as the JavaScript object "obtezo"; addJsBridge registers under
        // the same name, replacing it.
        webView.addJavascriptInterface(JsBridge, "obtezo");
        bindReloadButton();
    }

    public void addJsBridge(JavascriptBridge jsBridge) {
        webView.addJavascriptInterface(jsBridge, "obtezo");
    }

    public void setClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public void loadUrl(String url) {
        ObtezoUtils.loadWebUrl(webView, url);
    }
}
