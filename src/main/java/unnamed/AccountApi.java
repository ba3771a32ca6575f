package unnamed;

import com.android.volley.Response;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

/**
 * Third-party sign-in: exchanges a WeChat authorisation code or a QQ token for an app session
 * at {@code /third_login/}. The answer is the usual {@code [{"status":0,...}, user]} envelope
 * that LeshangxueApplication.saveLoginResult stores.
 */
public class AccountApi {
    private static AccountApi instance;

    private AccountApi() {
    }

    public static synchronized AccountApi getInstance() {
        if (instance == null) {
            instance = new AccountApi();
        }
        return instance;
    }

    /** Signs in with the code WeChat returned to WXEntryActivity. */
    public void weixinLogin(String code, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        send(new HttpRequest.Builder()
                .addParam("login_type", "weixin")
                .addParam("code", code), listener, errorListener);
    }

    /** Signs in with a QQ Connect access token and open id. */
    public void qqLogin(String accessToken, String openId, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        send(new HttpRequest.Builder()
                .addParam("login_type", "qq")
                .addParam("access_token", accessToken)
                .addParam("openid", openId), listener, errorListener);
    }

    private static void send(HttpRequest.Builder builder, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        builder.setUrl(ObtezoUtils.sApiHost + ObtezoUtils.API_THIRD_LOGIN)
                .setPost()
                .addParam("install_id", UserInfo.getInstance().getInstallId())
                .setListener(listener)
                .setErrorListener(errorListener);
        HttpManager.getInstance().addRequest(builder.build());
    }
}
