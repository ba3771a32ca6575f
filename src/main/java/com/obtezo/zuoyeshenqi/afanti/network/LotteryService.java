package com.obtezo.zuoyeshenqi.afanti.network;

import com.android.volley.Request;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import unnamed.HttpManager;
import unnamed.HttpRequest;
import unnamed.ResponseListener;

/**
 * Server calls of the share lottery.
 */
public class LotteryService {
    /** TOP10 of the share lottery: [status, "[record, ...]"] (path inferred, not in the app's API list). */
    public static final String API_LOTTERY_RANKING = "/lottery/get_lottery_ranking/";

    private static final LotteryService INSTANCE = new LotteryService();

    public static LotteryService getInstance() {
        return INSTANCE;
    }

    /** Loads the ranking; the listener gets the raw reply or the error. */
    public void requestRanking(ResponseListener<String> listener) {
        HttpRequest request = new HttpRequest.Builder()
                .setUrl(ObtezoUtils.sApiHost + API_LOTTERY_RANKING)
                .setMethod(Request.Method.GET)
                .disableCache()
                .setListener(listener)
                .setErrorListener(listener)
                .build();
        HttpManager.getInstance().addRequest(request);
    }
}
