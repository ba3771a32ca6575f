/*
 * Stand-in for the QQ Wallet SDK's BaseResponse (com.tencent.mobileqq.openpay): base of an answer
 * from QQ Wallet.
 */
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseResponse {
    /** 0 = success. */
    public int retCode = -1;
    public String retMsg;

    public boolean isSuccess() {
        return retCode == 0;
    }
}
