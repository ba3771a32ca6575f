/*
 * Stand-in for the QQ Wallet SDK's PayApi (com.tencent.mobileqq.openpay): a payment request, filled
 * from the server's prepared order.
 */
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseApi;

public class PayApi extends BaseApi {
    /** The app's order number. */
    public String serialNumber;
    /** URL scheme QQ Wallet returns to. */
    public String callbackScheme;
    public String tokenId;
    public String pubAcc;
    public String pubAccHint;
    public String nonce;
    public long timeStamp;
    public String bargainorId;
    public String sig;
    public String sigType;
}
