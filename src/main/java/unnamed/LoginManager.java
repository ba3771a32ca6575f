package unnamed;

import android.text.TextUtils;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the login state consistent over the app's life: checks it at start and tells the open
 * screens when a user signed in.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Called when the main screen starts. A login without a session token cannot be used
     * any more, so the account counts as anonymous again.
     */
    public void init() {
        LeshangxueApplication app = LeshangxueApplication.getGlobalContext();
        if (app.getLoginStatus() == ObtezoUtils.LoginStatus.ACCOUNT_LOGIN_SUCCESS_S
                && TextUtils.isEmpty(TokenManager.getToken())) {
            app.setLoginStatus(ObtezoUtils.LoginStatus.ANONYMOUS_USER_S);
        } else if (app.getLoginStatus() != ObtezoUtils.LoginStatus.ACCOUNT_LOGIN_SUCCESS_S) {
            app.setLoginStatus(ObtezoUtils.LoginStatus.ANONYMOUS_USER_S);
        }
    }

    /** A user signed in: open web pages reload with the new session. */
    public void onLoginSuccess() {
        EventBus.getDefault().post(new ReloadEvent());
    }
}
