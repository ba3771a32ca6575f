package com.obtezo.zuoyeshenqi.afanti.network;

import android.content.Context;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import unnamed.HttpManager;
import unnamed.ResponseParser;
import unnamed.UserAgentManager;

/**
 * Blocking server calls of the old login and help screens; call them off the main thread.
 */
public class ServerApi {
    private static final ServerApi INSTANCE = new ServerApi();

    public static ServerApi getInstance() {
        return INSTANCE;
    }

    private String execute(Request.Builder builder) throws IOException {
        builder.header("User-Agent", UserAgentManager.getEncodedUserAgent());
        Response response = HttpManager.getInstance().getOkHttpClient().newCall(builder.build()).execute();
        ResponseBody body = response.body();
        return response.isSuccessful() && body != null ? body.string() : null;
    }

    /**
     * Signs in with a user name (or phone number) and password, sent hashed like every password of
     * the app. The result is {"status": code, "err_code": code} plus, on success, "user_name",
     * "user_id" and "token" from the reply, which are kept as the signed-in account; status -1
     * when the server could not be reached.
     */
    public JSONObject login(Context context, String userName, String password, String token) {
        JSONObject result = new JSONObject();
        try {
            FormBody.Builder form = new FormBody.Builder().add("user_name", userName)
                    .add("password", ObtezoUtils.md5(password));
            if (token != null) {
                form.add("token", token);
            }
            String reply = execute(new Request.Builder().url(ObtezoUtils.sApiHost + ObtezoUtils.API_DO_LOGIN)
                    .post(form.build()));
            int status = ResponseParser.getStatus(reply);
            result.put("status", status);
            result.put("err_code", status);
            if (status == 0) {
                JSONObject data = new JSONArray(reply).optJSONObject(1);
                if (data != null) {
                    result.put("user_name", data.optString("user_name", userName));
                    result.put("user_id", data.optInt("user_id"));
                    result.put("token", data.optString("token"));
                    LeshangxueApplication.getGlobalContext().saveLoginInfo(
                            String.valueOf(data.optInt("user_id")), data.optString("token"), "aishangxue");
                }
            }
        } catch (IOException | JSONException e) {
            try {
                result.put("status", -1);
                result.put("err_code", -1);
            } catch (JSONException ignored) {
                // keys and numbers only
            }
        }
        return result;
    }

    /** Address of the "how to ask" guide ("help_url" of the global parameters), or null. */
    public String getHelpUrl(Context context) {
        try {
            String reply = execute(new Request.Builder().url(ObtezoUtils.sApiHost + ObtezoUtils.API_GET_GLOBAL_PARAM));
            String data = ResponseParser.parseData(reply);
            return data == null ? null : new JSONObject(data).optString("help_url", null);
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
