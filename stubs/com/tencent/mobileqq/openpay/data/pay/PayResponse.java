/*
 * Stand-in for the QQ Wallet SDK's PayResponse (com.tencent.mobileqq.openpay): QQ Wallet's answer
 * to a payment.
 */
package com.tencent.mobileqq.openpay.data.pay;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
    /** Extras of an answer Intent: int result code (0 = paid), message and the order number. */
    public static final String EXTRA_RET_CODE = "openpay_ret_code";
    public static final String EXTRA_RET_MSG = "openpay_ret_msg";
    public static final String EXTRA_SERIAL_NUMBER = "openpay_serial_number";

    /** The app's order number the answer is about. */
    public String serialNumber;

    /** The answer carried by the Intent, or null when it carries none. */
    public static PayResponse fromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_RET_CODE)) {
            return null;
        }
        PayResponse response = new PayResponse();
        response.retCode = intent.getIntExtra(EXTRA_RET_CODE, -1);
        response.retMsg = intent.getStringExtra(EXTRA_RET_MSG);
        response.serialNumber = intent.getStringExtra(EXTRA_SERIAL_NUMBER);
        return response;
    }
}
