/*
 * Stand-in for the QQ Wallet SDK's OpenConstants (com.tencent.mobileqq.openpay): API names.
 */
package com.tencent.mobileqq.openpay.constants;

public final class OpenConstants {
    /** The payment API. */
    public static final String API_NAME_PAY = "pay";

    private OpenConstants() {
    }
}
