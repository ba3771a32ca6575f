package unnamed;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * The views of a web screen that FileChooser drives: the WebView, its progress bar and the
 * "network error, tap to retry" view.
 */
public class WebFileChooserConfig {
    private WebView webView;
    private ProgressBar progressBar;
    private View netErrorView;

    /**
     * Adds one of the screen's views; its role follows from its type: a WebView, a ProgressBar,
     * or any other view, which becomes the network-error view. Null views are ignored.
     */
    public void addView(View view) {
        if (view instanceof WebView) {
            webView = (WebView) view;
        } else if (view instanceof ProgressBar) {
            progressBar = (ProgressBar) view;
        } else if (view != null) {
            netErrorView = view;
        }
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setNetErrorView(View netErrorView) {
        this.netErrorView = netErrorView;
    }

    public WebView getWebView() {
        return webView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public View getNetErrorView() {
        return netErrorView;
    }
}
