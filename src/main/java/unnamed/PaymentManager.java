/*
 * pay() checks login and channel preconditions, records the order and callback as the single
 * pending payment, and posts a prepare request. onOrderPrepared parses the server's reply and
 * passes it to a per-channel method, which launches the payment app. Every outcome after that
 * point goes through finish(), which clears the pending state, calls the callback and, for paid
 * results, posts an OrderRefreshEvent. Failures found before the request call the callback
 * directly and leave the pending state alone. showResult turns a PayResult into either a toast or
 * the success screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bx.pay.BXPay;
import com.obtezo.zuoyeshenqi.afanti.activity.ChargeSuccessfulActivity;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.payment.PayChannel;
import com.obtezo.zuoyeshenqi.afanti.utils.Indent;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.constants.OpenConstants;
import com.tencent.mobileqq.openpay.data.pay.PayApi;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays a ChargeOrder: asks the server to prepare the order for the chosen channel, hands it to
 * the channel's payment app and reports the outcome once through a {@link Callback}. WeChat
 * answers through the WeChat entry activity ({@link PayManager}), QQ wallet through
 * QQCallbackActivity ({@link #handlePaySuccess}), WPay through its SDK callback, the account
 * balance directly. Only one payment is pending at a time.
 */
public class PaymentManager {
    private static final String TAG = "PaymentManager";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /**
     * Passed as the callback scheme of each QQ wallet request.
     */
    private static final String QQ_CALLBACK_SCHEME = "qwallet" + QQ_APP_ID;

    /** Receives the outcome of one payment. */
    public interface Callback {
        void onResult(PayResult result);
    }

    /**
     * One shared instance, so the pending fields below describe the one payment in progress across
     * all screens.
     */
    private static final PaymentManager INSTANCE = new PaymentManager();

    /**
     * pendingOrder and pendingCallback are set together in pay() and cleared together in finish().
     * Starting a new payment replaces both, and after that, results for the earlier order are
     * dropped.
     */
    private ChargeOrder pendingOrder;
    private Callback pendingCallback;
    /** The serial number QQ wallet was given for the pending order. */
    private String pendingSerial;

    private PaymentManager() {
    }

    public static PaymentManager getInstance() {
        return INSTANCE;
    }

    /** Pays the order; the callback hears the result once. Requires a signed-in user. */
    public void pay(final Activity activity, final ChargeOrder order, final Callback callback) {
        // Without a login the caller hears a failure at once and the registration screen opens;
        // nothing becomes pending.
        if (!ObtezoUtils.isAccountLoggedIn()) {
            callback.onResult(new PayResult(order, PayResult.STATUS_FAILED, null, "请先登录"));
            activity.startActivity(new Intent(activity, com.obtezo.zuoyeshenqi.afanti.activity.RegisterActivity.class));
            return;
        }
        final PayChannel channel = order.getPayChannel();
        String path;
        switch (channel) {
            case WECHAT:
                IWXAPI wxApi = LeshangxueApplication.wxApi;
                // WeChat and QQ are checked for an installed, capable app before any order is
                // created on the server.
                if (wxApi == null || !wxApi.isWXAppInstalled()) {
                    callback.onResult(new PayResult(order, PayResult.STATUS_FAILED, null, "请先安装微信"));
                    return;
                }
                path = ObtezoUtils.API_PAY_WX_PREPARE;
                break;
            case QQPAY:
                IOpenApi qqApi = OpenApiFactory.getInstance(activity, QQ_APP_ID);
                if (!qqApi.isMobileQQInstalled() || !qqApi.isMobileQQSupportApi(OpenConstants.API_NAME_PAY)) {
                    callback.onResult(new PayResult(order, PayResult.STATUS_FAILED, null, "请先安装或升级手机QQ"));
                    return;
                }
                path = ObtezoUtils.API_PAY_QQ_PREPARE;
                break;
            case WPAY:
                path = ObtezoUtils.API_PAY_WPAY_PREPARE;
                break;
            case OBTEZO:
                // The balance is in yuan, while the order amount is compared in hundredths. For
                // example, a balance of 1.50 yuan gives 150, which fails for an amount of 200.
                if (UserInfo.getInstance().getCashBalanceYuan() * 100 < order.getAmount()) {
                    callback.onResult(new PayResult(order, PayResult.STATUS_FAILED, null, "余额不足，请先充值"));
                    return;
                }
                path = ObtezoUtils.API_PAY_CONSUME_RECORDS;
                break;
            default:
                // Alipay, bank (CMB) and unknown channels have no payment app in this build
                callback.onResult(new PayResult(order, PayResult.STATUS_FAILED, null,
                        "暂不支持" + channel.getStringValue()));
                return;
        }
        // Pending state is recorded only after every precondition passes, so an early failure
        // leaves an earlier pending payment untouched.
        pendingOrder = order;
        pendingCallback = callback;
        if (activity instanceof com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity) {
            ((com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity) activity).showProgressDialog("正在生成订单...");
        }
        // The prepare request needs a login and bypasses the cache. The amount, the channel code
        // and the training, stage and product fields all come from the order.
        HttpRequest request = new HttpRequest.Builder()
                .setUrl(ObtezoUtils.sApiHost + path)
                .setMethod(Request.Method.POST)
                .setNeedLogin()
                .disableCache()
                .addParam("amount", order.getAmount())
                .addParam("pay_channel", channel.getIntValue())
                .addParam("training_id", order.getTrainingId())
                .addParam("stage_id", order.getStageId())
                .addParam("training_name", order.getTrainingName())
                .addParam("stage_name", order.getStageName())
                .addParam("product_name", order.getProductName())
                .addParam("quantity", order.getQuantity())
                .setListener(new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgress(activity);
                        // The progress dialog is dismissed first on both paths, then the reply is
                        // handled.
                        onOrderPrepared(activity, order, response);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        dismissProgress(activity);
                        // A network error ends the payment as failed, with no order id.
                        finish(order, PayResult.STATUS_FAILED, null, "网络异常，请稍后重试");
                    }
                })
                .build();
        HttpManager.getInstance().addRequest(request);
    }

    private static void dismissProgress(Activity activity) {
        if (activity instanceof com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity) {
            ((com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity) activity).dismissProgress();
        }
    }

    private void onOrderPrepared(Activity activity, ChargeOrder order, String response) {
        ResponseResult result = ResponseParser.parseResult(response);
        // A missing parse result or any non-zero code means failure. The server's message is shown
        // when it has one; otherwise a generic text is shown.
        if (result == null || result.getCode() != 0) {
            finish(order, PayResult.STATUS_FAILED, null,
                    result == null || TextUtils.isEmpty(result.getMessage()) ? "生成订单失败" : result.getMessage());
            return;
        }
        JSONObject data;
        try {
            data = new JSONObject(result.getData());
        } catch (JSONException | NullPointerException e) {
            finish(order, PayResult.STATUS_FAILED, null, "生成订单失败");
            return;
        }
        switch (order.getPayChannel()) {
            case WECHAT:
                payWithWechat(order, data);
                break;
            case QQPAY:
                payWithQq(activity, order, data);
                break;
            case WPAY:
                payWithWpay(activity, order, data);
                break;
            // Only the balance channel reaches this branch, because pay() returned early for every
            // channel except WeChat, QQ, WPay and the balance.
            default:
                // the account balance is charged by the server when it answers status 0
                finish(order, PayResult.STATUS_SUCCESS, data.optString("out_trade_no"), "支付成功");
                break;
        }
    }

    private void payWithWechat(final ChargeOrder order, JSONObject data) {
        final WechatPayInfo info = new WechatPayInfo(data, order);
        PayReq req = new PayReq();
        req.appId = ObtezoUtils.APP_ID;
        req.partnerId = data.optString("partner_id");
        req.prepayId = info.getPrepayId();
        req.nonceStr = info.getNonceStr();
        req.timeStamp = info.getTimestamp();
        req.packageValue = "Sign=WXPay";
        req.sign = info.getSign();
        // The pay info and the callback are registered before sendReq, so they are in place
        // however soon WeChat answers.
        PayManager.getInstance().addPayInfo(info);
        PayManager.getInstance().setCallback(new PayManager.PayCallback() {
            @Override
            public void onPayResult(WechatPayInfo payInfo) {
                // WeChat's error code maps to paid (still awaiting server confirmation), cancelled
                // or failed. Any code other than success or cancel counts as failed.
                switch (payInfo.getErrCode()) {
                    case WechatPayInfo.RESULT_SUCCESS:
                        finish(order, PayResult.STATUS_PAID, payInfo.getOutTradeNo(), "支付成功");
                        break;
                    case WechatPayInfo.RESULT_CANCEL:
                        finish(order, PayResult.STATUS_CANCELLED, payInfo.getOutTradeNo(), "已取消支付");
                        break;
                    default:
                        finish(order, PayResult.STATUS_FAILED, payInfo.getOutTradeNo(), "支付失败");
                        break;
                }
            }
        });
        // If the WeChat API is missing or refuses the request, the payment ends at once as failed,
        // carrying the prepared trade number.
        if (LeshangxueApplication.wxApi == null || !LeshangxueApplication.wxApi.sendReq(req)) {
            finish(order, PayResult.STATUS_FAILED, info.getOutTradeNo(), "无法启动微信支付");
        }
    }

    private void payWithQq(Activity activity, ChargeOrder order, JSONObject data) {
        PayApi api = new PayApi();
        api.appId = QQ_APP_ID;
        api.serialNumber = data.optString("out_trade_no");
        // The serial is saved before QQ is launched, so handlePaySuccess can check that an
        // incoming answer belongs to this order.
        pendingSerial = api.serialNumber;
        api.callbackScheme = QQ_CALLBACK_SCHEME;
        api.tokenId = data.optString("token_id");
        api.pubAcc = "";
        api.pubAccHint = "";
        api.nonce = data.optString("nonce");
        api.timeStamp = data.optLong("timestamp");
        api.bargainorId = data.optString("bargainor_id");
        api.sig = data.optString("sig");
        api.sigType = "HMAC-SHA1";
        // Only a failed launch ends the payment here. A launched QQ payment stays pending until
        // handlePaySuccess runs or a newer payment replaces it.
        if (!OpenApiFactory.getInstance(activity, QQ_APP_ID).execApi(api)) {
            finish(order, PayResult.STATUS_FAILED, api.serialNumber, "无法启动QQ钱包");
        }
        // the answer arrives in QQCallbackActivity, which calls handlePaySuccess on success
    }

    private void payWithWpay(Activity activity, final ChargeOrder order, final JSONObject data) {
        Map<String, String> params = new HashMap<>();
        params.put("out_trade_no", data.optString("out_trade_no"));
        params.put("pay_code", data.optString("pay_code"));
        params.put("amount", String.valueOf(order.getAmount()));
        new BXPay(activity).pay(params, new BXPay.PayCallback() {
            @Override
            public void onComplete(Map<String, String> result) {
                // The SDK reports its outcome under the key "result". A null map, or any value
                // other than success or cancel, counts as a failure.
                String outcome = result == null ? null : result.get("result");
                if ("success".equals(outcome)) {
                    finish(order, PayResult.STATUS_PAID, data.optString("out_trade_no"), "支付成功");
                } else if ("cancel".equals(outcome)) {
                    finish(order, PayResult.STATUS_CANCELLED, data.optString("out_trade_no"), "已取消支付");
                } else {
                    finish(order, PayResult.STATUS_FAILED, data.optString("out_trade_no"), "支付失败");
                }
            }
        });
    }

    /** QQ wallet reported the order with this serial number as paid; an answer for another order is ignored. */
    public void handlePaySuccess(String serialNumber) {
        // The match is on the saved serial, and finish then clears that serial, so a repeated
        // answer for the same serial is ignored.
        if (pendingOrder != null && serialNumber != null && serialNumber.equals(pendingSerial)) {
            finish(pendingOrder, PayResult.STATUS_PAID, serialNumber, "支付成功");
        }
    }

    private void finish(ChargeOrder order, int status, String orderId, String message) {
        // A result for an order that is no longer pending is dropped. When nothing is pending the
        // result still goes through, but there is no callback left to hear it.
        if (order != pendingOrder && pendingOrder != null) {
            return;
        }
        // The callback is taken and every pending field is cleared before it runs, so a callback
        // that starts a new payment does not have its state wiped afterwards.
        Callback callback = pendingCallback;
        pendingOrder = null;
        pendingCallback = null;
        pendingSerial = null;
        PayResult result = new PayResult(order, status, orderId, message);
        if (callback != null) {
            callback.onResult(result);
        }
        // Only paid outcomes (success or paid) post the refresh event that makes order and balance
        // views reload.
        if (result.isPaid()) {
            EventBus.getDefault().post(new OrderRefreshEvent());
        }
    }

    /**
     * Shows a payment's outcome: the success screen for a paid order, otherwise a toast with the
     * reason.
     */
    public static void showResult(Activity activity, PayResult result) {
        if (result == null) {
            return;
        }
        if (!result.isPaid()) {
            ToastUtil.showToast(result.getMessage());
            return;
        }
        ChargeOrder order = result.getOrder();
        // The success screen gets an Indent with charge type 1, the order amount (0 when there is
        // no order), the order number and the current time in seconds.
        Indent indent = new Indent();
        indent.setChargeType(1);
        indent.setAmount(order == null ? 0 : order.getAmount());
        indent.setOrderNumber(result.getOrderId());
        indent.setTime(System.currentTimeMillis() / 1000);
        indent.setPayWay(order == null ? "" : order.getPayChannel().getStringValue());
        activity.startActivity(new Intent(activity, ChargeSuccessfulActivity.class).putExtra("INDENT", indent));
    }
}
