/*
 * Stand-in for the WPay (com.bx.pay) SDK's BXPay: starts a WPay payment and reports its outcome.
 * There is no WPay service here, so every payment ends unpaid: the callback gets result "fail",
 * unless a test plays WPay's part with {@link #answerNextPayment}.
 */
package com.bx.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class BXPay {
    /** Receives the outcome map: "result" is "success", "cancel" or "fail"; "msg" explains it. */
    public interface PayCallback {
        void onComplete(Map<String, String> result);
    }

    private static String nextResult;

    /** Called only by a test playing WPay: the next payment ends with this result ("success", "cancel"). */
    public static void answerNextPayment(String result) {
        nextResult = result;
    }

    /** context is the screen the payment was started from. */
    public BXPay(Context context) {
    }

    /** Answers on the main thread that the order (out_trade_no, pay_code, amount in params) was not paid (or what a test set). */
    public void pay(Map<String, String> params, final PayCallback callback) {
        if (callback == null) {
            return;
        }
        final Map<String, String> result = new HashMap<>();
        result.put("result", nextResult == null ? "fail" : nextResult);
        nextResult = null;
        result.put("msg", "WPay is not available in this build");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(result);
            }
        });
    }
}
