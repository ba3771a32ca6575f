/*
 * Stand-in for the QQ Wallet SDK's OpenApiFactory (com.tencent.mobileqq.openpay): hands out the
 * IOpenApi. There is no QQ Wallet service here: whether mobile QQ is installed is checked for
 * real, but no API counts as supported and no payment request can be sent, so a QQ Wallet
 * payment never starts and nothing is ever paid. handleIntent reads an answer in the form
 * PayResponse describes, which is how a test can play QQ Wallet's part.
 */
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mobileqq.openpay.data.base.BaseApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public final class OpenApiFactory {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private OpenApiFactory() {
    }

    public static IOpenApi getInstance(Context context, String appId) {
        return new OpenApi(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static final class OpenApi implements IOpenApi {
        private final Context context;

        OpenApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean handleIntent(Intent intent, IOpenApiListener listener) {
            PayResponse response = PayResponse.fromIntent(intent);
            if (listener != null) {
                listener.onOpenResponse(response);
            }
            return response != null;
        }

        @Override
        public boolean isMobileQQInstalled() {
            try {
                context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean isMobileQQSupportApi(String apiName) {
            return false;
        }

        @Override
        public boolean execApi(BaseApi api) {
            return false;
        }
    }
}
