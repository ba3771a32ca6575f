package unnamed;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

/**
 * Puts the session of the signed-in account into the web view cookies of a page's host, so a
 * server page opened in a web view (mall, Duiba) sees the same user as the app.
 */
public class CookieSyncHelper {

    /** Sets the token and user id cookies for the host of url; does nothing for other schemes. */
    public static void sync(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (uri.getHost() == null || !("http".equals(scheme) || "https".equals(scheme))) {
            return;
        }
        String origin = scheme + "://" + uri.getHost();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String token = TokenManager.getToken();
        if (TextUtils.isEmpty(token)) {
            // Signed out: an old session must not stay in the page.
            cookieManager.setCookie(origin, TokenManager.HEADER_TOKEN + "=; Max-Age=0; path=/");
        } else {
            cookieManager.setCookie(origin, TokenManager.HEADER_TOKEN + "=" + token + "; path=/");
            cookieManager.setCookie(origin, "user_id=" + UserInfo.getInstance().getUserId() + "; path=/");
        }
        cookieManager.flush();
    }
}
