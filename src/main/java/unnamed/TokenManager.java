package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the session token of the signed-in account. Web pages get it as a request header
 * (ObtezoUtils.loadWebUrl) or through the JS bridge.
 */
public class TokenManager {
    private static final String PREFS = "login_info";
    private static final String KEY_TOKEN = "token";
    /** Name of the header the token travels in. */
    public static final String HEADER_TOKEN = "token";

    private static SharedPreferences prefs() {
        return LeshangxueApplication.getGlobalContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored token, or "" when nobody is signed in. */
    public static String getToken() {
        return prefs().getString(KEY_TOKEN, "");
    }

    /** Stores the token; null or "" removes it. */
    public static void setToken(String token) {
        if (TextUtils.isEmpty(token)) {
            prefs().edit().remove(KEY_TOKEN).apply();
        } else {
            prefs().edit().putString(KEY_TOKEN, token).apply();
        }
    }

    /** The headers that carry the token; empty when there is none. */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        String token = getToken();
        if (!TextUtils.isEmpty(token)) {
            headers.put(HEADER_TOKEN, token);
        }
        return headers;
    }
}
