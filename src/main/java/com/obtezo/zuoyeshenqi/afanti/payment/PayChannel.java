/*
 * Maps payment channels to their integer codes and to display labels. mapIntValue2PayChannel turns
 * a code back into a channel.
 */
package com.obtezo.zuoyeshenqi.afanti.payment;

/**
 * pay channel type
 */
public enum PayChannel {
    ALIPAY(1),
    WECHAT(2),
    UNIONPAY(3),
    OBTEZO(4),
    WPAY(5),
    CMB(6),
    QQPAY(7),

    /**
     * Fallback when a code matches no channel. Its code -1 is not used by any other constant.
     */
    UNKOWN(-1);

    private int intValue;

    PayChannel(int i) {
        this.intValue = i;
    }

    public int getIntValue() {
        return this.intValue;
    }

    /**
     * Picks the label through a switch. CMB and UNKOWN have no case, so they keep the empty
     * string. UNIONPAY and WPAY return the same label.
     */
    public String getStringValue() {
        String result = "";
        switch (this) {
            case ALIPAY:
                result = "支付宝支付";
                break;

            case WECHAT:
                result = "微信支付";
                break;

            case UNIONPAY:
                result = "银行卡支付";
                break;

            case OBTEZO:
                result = "充值卡支付";
                break;
            case WPAY:
                result = "银行卡支付";
                break;

            case QQPAY:
                result = "QQ钱包支付";
                break;
        }
        return result;
    }

    /**
     * Scans values() and compares codes. For example, 7 returns QQPAY, while 0 or 8 match nothing
     * and return UNKOWN, so the result is never null.
     */
    public static PayChannel mapIntValue2PayChannel(int intValue) {
        for (PayChannel payChannel : PayChannel.values()) {
            if (payChannel.getIntValue() == intValue) {
                return payChannel;
            }
        }
        return UNKOWN;
    }

}
