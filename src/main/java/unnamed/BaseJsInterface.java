package unnamed;

import android.webkit.WebView;

import org.json.JSONArray;

/**
 * Base of the objects a web page reaches through addJavascriptInterface. Holds the page's WebView
 * and answers asynchronous calls through the page's success/fail callbacks.
 */
public class BaseJsInterface {
    protected WebView webView;

    public BaseJsInterface(WebView webView) {
        this.webView = webView;
    }

    /**
     * Calls back the page. params is the array the page passed: [arguments, {"success": fn,
     * "fail": fn}]; the function named for the outcome gets [{status,msg},{result}].
     */
    protected void handleCallBack(JSONArray params, boolean success, String result) {
        if (webView != null && params != null) {
            WebCallbacks.invokeJsCallback(webView, params, success, result);
        }
    }
}
