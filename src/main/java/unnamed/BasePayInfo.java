package unnamed;

import org.json.JSONObject;

/**
 * Fields every prepared payment order has: the server's order number and an optional activity
 * page to show after paying, plus the ChargeOrder it pays.
 */
public class BasePayInfo {
    protected String outTradeNo;
    protected String activityUrl;
    protected final ChargeOrder order;

    /** Subclasses read their own fields (and these two) from obj. */
    public BasePayInfo(JSONObject obj, ChargeOrder order) {
        this.order = order;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public ChargeOrder getOrder() {
        return order;
    }
}
