package unnamed;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebStorage;

/**
 * Drops what the WebView stored for a page's site, so that a reload after a login or a payment
 * shows fresh data.
 */
public class CacheHelper {

    /** Deletes the web storage (local storage, databases, app cache) of the URL's origin. */
    public static void clear(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getHost() == null) {
            return;
        }
        String origin = uri.getScheme() + "://" + uri.getHost() + (uri.getPort() == -1 ? "" : ":" + uri.getPort());
        WebStorage.getInstance().deleteOrigin(origin);
    }
}
