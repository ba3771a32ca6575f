/*
 * Payment parameters for a WeChat Pay order, parsed from the server's JSON on top of BasePayInfo.
 * It also holds the error code that PayManager records when the payment result arrives.
 */
package unnamed;

import org.json.JSONObject;

public class WechatPayInfo extends BasePayInfo {
    /**
     * Result codes compared against errCode. errCode starts at 0, equal to RESULT_SUCCESS, until
     * setErrCode is called.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILURE = -1;
    public static final int RESULT_CANCEL = -2;
    private static final String TAG = "WechatPayInfo";
    private String timestamp;
    private int errCode;

    private String nonceStr;
    private String sign;
    private String prepayId;

    public WechatPayInfo(JSONObject obj, ChargeOrder order) {
        super(obj, order);

        try {
            // optString returns an empty string for a missing key, so absent fields become ""
            // rather than null. outTradeNo and activityUrl are inherited fields filled here.
            timestamp = obj.optString("timestamp");
            prepayId = obj.optString("prepay_id");
            nonceStr = obj.optString("nonce_str");
            sign = obj.optString("sign");
            outTradeNo = obj.optString("out_trade_no");
            activityUrl = obj.optString("activity_url");
        } catch (Exception e) {
            Log2.verbose(TAG, "constructor error" + " " + e);
        }
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * PayManager uses this value as the key that matches a payment response to this order.
     */
    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getSign() {
        return sign;
    }

    public int getErrCode() {
        return errCode;
    }
}
