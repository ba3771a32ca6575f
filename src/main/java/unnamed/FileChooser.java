package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.obtezo.zuoyeshenqi.afanti.activity.BaseBrowserActivity;

/**
 * Sets up the WebView of a web screen: settings, page and progress callbacks to the host, the
 * network-error view, full-screen video, JavaScript bridges and the page's
 * {@code <input type="file">} chooser (started with request code {@link #REQUEST_CODE_FILE}; the
 * host passes the result to {@link #handleActivityResult}).
 */
public class FileChooser {
    /** Request code of the file picker; hosts route this code to handleActivityResult. */
    public static final int REQUEST_CODE_FILE = 3;

    /** Page events a web screen receives. */
    public interface ChooserCallback {
        /** The browser screen hosting the page, or null when the host is no browser screen. */
        BaseBrowserActivity getBrowserActivity();

        void onProgressChanged(int newProgress);

        void onPageFinished(WebView view, String url);

        default void onPageStarted(WebView view, String url) {
        }

        default void onReceivedTitle(WebView view, String title) {
        }

        /** The page failed to load; the network-error view is already shown. */
        default void showPageNotFound() {
        }

        /** Container that holds full-screen video (a page's custom view). */
        default FrameLayout getContainer() {
            return getHelpContainer();
        }

        /** Older name of getContainer, kept by the browser screens. */
        default FrameLayout getHelpContainer() {
            return null;
        }
    }

    /** Progress of the file chooser and of the page content. */
    public interface ChooserResultListener {
        /** The file picker was opened for the page. */
        default void onBridgeReady() {
        }

        /** The file picker closed (picked or cancelled). */
        default void onBridgeClosed() {
        }

        /** A picked file was handed to the page. */
        default void onDataLoaded() {
        }

        /** The page finished loading. */
        default void onContentReady() {
        }
    }

    private final Activity activity;
    private final ChooserCallback callback;
    private final ChooserResultListener resultListener;
    private WebFileChooserConfig config;
    private String acceptType = "*/*";
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> legacyFileCallback;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    /** For a host activity that implements the callback interfaces itself. */
    public FileChooser(Activity activity) {
        this(activity, activity instanceof ChooserCallback ? (ChooserCallback) activity : null,
                activity instanceof ChooserResultListener ? (ChooserResultListener) activity : null);
    }

    public FileChooser(Activity activity, ChooserCallback callback, ChooserResultListener resultListener) {
        this.activity = activity;
        this.callback = callback;
        this.resultListener = resultListener;
    }

    /**
     * Sets up the config's WebView.
     *
     * @param acceptType MIME type the page's file inputs may pick, e.g. "image/*"
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void init(WebFileChooserConfig config, String acceptType) {
        this.config = config;
        if (acceptType != null) {
            this.acceptType = acceptType;
        }
        final WebView webView = config.getWebView();
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
        final View netError = config.getNetErrorView();
        if (netError != null) {
            netError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    netError.setVisibility(View.GONE);
                    webView.reload();
                }
            });
        }
    }

    /** Registers a JavaScript bridge object under the given window name. */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptInterface(Object bridge, String name) {
        if (config != null && config.getWebView() != null) {
            config.getWebView().addJavascriptInterface(bridge, name);
        }
    }

    /** True while full-screen video is shown, which the back key closes first. */
    public boolean handleBack() {
        return customView != null;
    }

    /**
     * Back key: closes full-screen video, else goes back one page. Returns whether the key was
     * used.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (customView != null) {
            hideCustomView();
            return true;
        }
        WebView webView = config == null ? null : config.getWebView();
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** Hands the picker's result to the page; other request codes are ignored. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE) {
            return;
        }
        Uri uri = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            filePathCallback = null;
        }
        if (legacyFileCallback != null) {
            legacyFileCallback.onReceiveValue(uri);
            legacyFileCallback = null;
        }
        if (resultListener != null) {
            if (uri != null) {
                resultListener.onDataLoaded();
            }
            resultListener.onBridgeClosed();
        }
    }

    private boolean openPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType);
        try {
            activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_FILE);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        if (resultListener != null) {
            resultListener.onBridgeReady();
        }
        return true;
    }

    private void hideCustomView() {
        FrameLayout container = callback == null ? null : callback.getContainer();
        if (container != null && customView != null) {
            container.removeView(customView);
        }
        customView = null;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }

    class PageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (callback != null) {
                callback.onPageStarted(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (callback != null) {
                callback.onPageFinished(view, url);
            }
            if (resultListener != null) {
                resultListener.onContentReady();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (config.getNetErrorView() != null) {
                config.getNetErrorView().setVisibility(View.VISIBLE);
            }
            if (config.getProgressBar() != null) {
                config.getProgressBar().setVisibility(View.GONE);
            }
            if (callback != null) {
                callback.showPageNotFound();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // app and system schemes (tel:, mqqopensdkapi:, ...) leave the page; web links stay
            return UrlRouter.route(url);
        }
    }

    class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (callback != null) {
                callback.onProgressChanged(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (callback != null) {
                callback.onReceivedTitle(view, title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback,
                                         FileChooserParams params) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = callback;
            if (!openPicker()) {
                filePathCallback = null;
                return false;
            }
            return true;
        }

        /** File inputs on Android 4.1-4.4 (not part of the public API). */
        public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
            legacyFileCallback = callback;
            if (!openPicker()) {
                legacyFileCallback = null;
                callback.onReceiveValue(null);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback viewCallback) {
            FrameLayout container = FileChooser.this.callback == null ? null
                    : FileChooser.this.callback.getContainer();
            if (container == null || customView != null) {
                viewCallback.onCustomViewHidden();
                return;
            }
            customView = view;
            customViewCallback = viewCallback;
            container.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public void onHideCustomView() {
            hideCustomView();
        }
    }
}
