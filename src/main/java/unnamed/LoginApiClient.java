package unnamed;

import com.android.volley.Response;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

/**
 * Phone + password sign-in at {@code /do_login/}. The answer is the envelope
 * {@code [{"status":0,"msg":...}, user]} that LeshangxueApplication.saveLoginInfo stores.
 */
public class LoginApiClient {
    private static LoginApiClient instance;

    private LoginApiClient() {
    }

    public static synchronized LoginApiClient getInstance() {
        if (instance == null) {
            instance = new LoginApiClient();
        }
        return instance;
    }

    /** Signs in with a phone number and the hashed password. */
    public void login(String telephone, String encryptedPassword, Response.Listener<String> listener,
                      Response.ErrorListener errorListener) {
        HttpManager.getInstance().addRequest(new HttpRequest.Builder()
                .setUrl(ObtezoUtils.sApiHost + ObtezoUtils.API_DO_LOGIN)
                .setPost()
                .addParam("telephone_num", telephone)
                .addParam("password", encryptedPassword)
                .addParam("install_id", UserInfo.getInstance().getInstallId())
                .setListener(listener)
                .setErrorListener(errorListener)
                .build());
    }
}
