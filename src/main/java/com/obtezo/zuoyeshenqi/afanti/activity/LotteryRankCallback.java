package com.obtezo.zuoyeshenqi.afanti.activity;

import android.os.Message;

import com.android.volley.VolleyError;

import unnamed.ResponseListener;

/**
 * Passes the lottery ranking reply to the screen's handler: msg.obj is the reply text, or null
 * when the request failed.
 */
class LotteryRankCallback extends ResponseListener<String> {
    private final LotteryDynamicActivity activity;

    LotteryRankCallback(LotteryDynamicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {
        deliver(response);
    }

    @Override
    public void onError(VolleyError error) {
        deliver(null);
    }

    private void deliver(String reply) {
        Message msg = activity.handler.obtainMessage(0, reply);
        activity.handler.sendMessage(msg);
    }
}
