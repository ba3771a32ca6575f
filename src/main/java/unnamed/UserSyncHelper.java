/*
 * syncUser sends a logged-in GET with caching disabled, and store applies the answer. When the
 * error code is 0, store parses the data object and copies only the fields that are present: name,
 * avatar and balance into UserInfo, and user type into ConfigManager2. It then tells the
 * application that user info changed. Failures are only logged and never shown to the user.
 */
package unnamed;

import android.text.TextUtils;

import com.android.volley.Request;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import org.json.JSONObject;

/**
 * Reloads the signed-in user's profile from the server (/get_user_info/) after something on the
 * server changed it, e.g. joining a group with an invite code changes the user type.
 */
public class UserSyncHelper {
    private static final String TAG = "UserSyncHelper";

    /** Fetches the profile in the background and stores name, avatar, coins and user type. */
    public static void syncUser() {
        // Without a signed-in account nothing is requested.
        if (!ObtezoUtils.isAccountLoggedIn()) {
            return;
        }
        // The cache is disabled so that an older stored copy cannot stand in for the just-changed
        // profile.
        HttpRequest request = new HttpRequest.Builder()
                .setUrl(ObtezoUtils.sApiHost + ObtezoUtils.API_GET_USER_INFO)
                .setMethod(Request.Method.GET)
                .setNeedLogin()
                .disableCache()
                .setListener(new ResponseListener<String>() {
                    @Override
                    public void onSuccess(String response) {
                        store(response);
                    }
                })
                .build();
        HttpManager.getInstance().addRequest(request);
    }

    private static void store(String response) {
        // A non-zero error code leaves every stored value as it was.
        if (ResponseParser.getErrorCode(response) != 0) {
            AppLog.w(TAG, "user info not loaded: " + ResponseParser.getMessage(response));
            return;
        }
        String data = ResponseParser.getData(response);
        // Empty data stores nothing and sends no change notice.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject user = new JSONObject(data);
            UserInfo userInfo = UserInfo.getInstance();
            // Each value is copied only when its key is present, so a partial answer keeps the
            // other stored values.
            if (user.has("user_name")) {
                userInfo.setUserName(user.optString("user_name"));
            }
            if (user.has("icon_url")) {
                userInfo.setIconUrl(user.optString("icon_url"));
            }
            if (user.has("account_balance")) {
                userInfo.setAccount_balance(user.optInt("account_balance"));
            }
            if (user.has("user_type")) {
                // The user type goes to ConfigManager2 under USER_TYPE, not to UserInfo.
                ConfigManager2.getInstance().putInt("USER_TYPE", user.optInt("user_type")).apply();
            }
            // Reached only when the data parsed as a JSON object.
            LeshangxueApplication.getGlobalContext().onUserInfoChanged();
        } catch (Exception e) {
            // The JSONObject constructor throws before any value is stored, so malformed data
            // changes nothing.
            AppLog.w(TAG, "bad user info: " + e);
        }
    }
}
