/*
 * Stand-in for the QQ Wallet SDK's BaseApi (com.tencent.mobileqq.openpay): base of a request sent
 * to QQ Wallet.
 */
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseApi {
    public String appId;
}
