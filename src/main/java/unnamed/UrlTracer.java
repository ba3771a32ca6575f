package unnamed;

/**
 * Logs every URL the app loads into a web view, so a page's path through the app can be
 * followed in the log.
 */
public class UrlTracer {
    private static final String TAG = "UrlTracer";

    public static void trace(String url) {
        AppLog.debug(TAG, "load " + url);
    }
}
