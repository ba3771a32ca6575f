package com.obtezo.zuoyeshenqi.afanti.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.obtezo.zuoyeshenqi.afanti.payment.PayUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import unnamed.AppLog;
import unnamed.HttpManager;
import unnamed.HttpRequest;
import unnamed.ResponseParser;

/**
 * Loads the signed-in user's balance and membership (/pay_interface/get_remain_balance2/) and
 * stores them in UserInfo; a changed balance reaches the CashBalanceListeners.
 */
public class BalanceFetchTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = "BalanceFetchTask";

    @Override
    protected String doInBackground(Void... params) {
        if (!ObtezoUtils.isAccountLoggedIn()) {
            return null;
        }
        return getSignedIn(ObtezoUtils.API_GET_REMAIN_BALANCE2, null, null);
    }

    /**
     * Asks path (GET, signed in, not cached) with the parameter key=value (none when key is null)
     * and waits for the reply, off the main thread; null when none came.
     */
    public static String getSignedIn(String path, String key, Object value) {
        RequestFuture<String> future = RequestFuture.newFuture();
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .setUrl(ObtezoUtils.sApiHost + path)
                .setMethod(Request.Method.GET)
                .setNeedLogin()
                .disableCache()
                .setListener(future)
                .setErrorListener(future);
        if (key != null) {
            builder.addParam(key, value);
        }
        HttpManager.getInstance().addRequest(builder.build());
        try {
            return future.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            AppLog.w(TAG, path + " not loaded: " + e);
            return null;
        }
    }

    /** Reply: [status, {remain_balance (fen), member_user, member_deadline, member_remain_days}]. */
    @Override
    protected void onPostExecute(String response) {
        if (TextUtils.isEmpty(response) || ResponseParser.getErrorCode(response) != 0) {
            return;
        }
        try {
            JSONObject user = new JSONArray(response).getJSONObject(1);
            UserInfo userInfo = UserInfo.getInstance();
            userInfo.setCashBalance(PayUtils.formatAmount(user.getInt("remain_balance")));
            userInfo.setIsVip(user.optInt("member_user"));
            userInfo.setVipValidity(user.optString("member_deadline"));
            userInfo.setVipDate(user.optInt("member_remain_days"));
        } catch (Exception e) {
            AppLog.w(TAG, "bad balance reply: " + e);
        }
    }
}
