/*
 * Stand-in for the QQ Wallet SDK's IOpenApi (com.tencent.mobileqq.openpay): the calls the app
 * makes to pay with QQ Wallet. See OpenApiFactory for what this build does.
 */
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.base.BaseApi;

public interface IOpenApi {
    /** Reads QQ Wallet's answer from the Intent that started the callback screen. */
    boolean handleIntent(Intent intent, IOpenApiListener listener);

    boolean isMobileQQInstalled();

    /** apiName is one of the OpenConstants.API_NAME_* values. */
    boolean isMobileQQSupportApi(String apiName);

    /** Sends a request (e.g. a PayApi) to QQ Wallet; false when it could not be sent. */
    boolean execApi(BaseApi api);
}
