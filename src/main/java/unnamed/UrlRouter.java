package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;

/**
 * Decides where a link tapped in a web page goes: web links stay in the WebView, links with any
 * other scheme (tel:, sms:, mailto:, mqqopensdkapi:, market:, ...) are handed to the app that
 * handles them.
 */
public class UrlRouter {

    /**
     * @return true when the link was handed to another app (the WebView must not load it),
     * false when the WebView should load it itself
     */
    public static boolean route(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null || isWebScheme(scheme.toLowerCase())) {
            return false;
        }
        Context context = LeshangxueApplication.getGlobalContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLog.warn("UrlRouter", "no app for " + scheme);
        }
        // a link no app handles is still kept out of the WebView, which cannot show it
        return true;
    }

    private static boolean isWebScheme(String scheme) {
        return scheme.equals("http") || scheme.equals("https") || scheme.equals("file")
                || scheme.equals("about") || scheme.equals("javascript") || scheme.equals("data");
    }
}
