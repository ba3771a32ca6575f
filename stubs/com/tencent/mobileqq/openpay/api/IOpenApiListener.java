/*
 * Stand-in for the QQ Wallet SDK's IOpenApiListener (com.tencent.mobileqq.openpay): receives the
 * answer QQ Wallet sends back to the app.
 */
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public interface IOpenApiListener {
    /** response is null when the Intent carried no answer. */
    void onOpenResponse(BaseResponse response);
}
