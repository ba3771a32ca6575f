package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;

/**
 * The account signed in on this device, as its session token. Log out ends the session on the
 * server ({@link #logoutRemote()}) and forgets it here ({@link #clearLocalSession()}).
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    private AccountManager() {
    }

    /** The one instance; the context is not needed (the app's login store is process-wide). */
    public static AccountManager getInstance(Context context) {
        return INSTANCE;
    }

    /** True while a session token is stored. */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(TokenManager.getToken());
    }

    /** Tells the server that this session ends (fire and forget). */
    public void logoutRemote() {
        ApiClient.getInstance().commit(null);
    }

    /** Forgets the account: stored login, token, and the signed-in state. */
    public void clearLocalSession() {
        LeshangxueApplication app = LeshangxueApplication.getGlobalContext();
        app.clearLoginInfo();
        app.onLogout();
    }
}
