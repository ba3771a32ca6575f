/*
 * Receives payment results from the QQ open pay SDK, reports them and then closes itself. Both
 * onCreate and onNewIntent pass the incoming intent to the SDK, which calls back onOpenResponse.
 * That method hands a successful payment's serial number to PaymentManager, or deletes the consume
 * record on the server for a failed one. Every branch of onOpenResponse finishes the activity.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

import unnamed.OrderRefreshEvent;
import android.annotation.TargetApi;
import unnamed.HttpManager;
import unnamed.HttpRequest;
import unnamed.PaymentManager;
import unnamed.ToastUtil;
import org.greenrobot.eventbus.EventBus;

public class QQCallbackActivity extends Activity implements IOpenApiListener {
    IOpenApi api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qq_callback);
        api = OpenApiFactory.getInstance(this, "YOUR_QQ_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest result before it is handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    @TargetApi(17)
    public void onOpenResponse(BaseResponse response) {
        if (response == null) {
            ToastUtil.showToast("返回数据错误,支付失败.");
            finish();
        } else {
            // Only a PayResponse can count as a success, and any other response type only gets a
            // failure toast.
            if (response instanceof PayResponse) {
                PayResponse payResponse = (PayResponse) response;
                if (payResponse.isSuccess()) {
                    PaymentManager.getInstance().handlePaySuccess(payResponse.serialNumber);
                } else {
                    reportPayFailure(payResponse.serialNumber);
                }
            } else {
                ToastUtil.showToast("非正常的支付,支付失败.");
            }
            finish();
        }
    }

    //支付失败
    private void reportPayFailure(String serialNumber) {
        ToastUtil.showToast("支付失败");
        // With a null or empty serial number, only the toast is shown and nothing is sent to the
        // server.
        if (!TextUtils.isEmpty(serialNumber)) {
            String request_url = ObtezoUtils.sApiHost + "/pay_interface/consume_records/" + serialNumber + "/";
            HttpRequest purchaseRequest = new HttpRequest.PurchaseRequestBuilder().setUrl(request_url).setMethod(Request.Method.DELETE).setNeedLogin().disableCache().build();
            HttpManager.getInstance().addRequest(purchaseRequest);
            // The refresh event is posted as soon as the DELETE request is queued, not when it
            // completes, so listeners may reload before the delete is done.
            EventBus.getDefault().post(new OrderRefreshEvent());
        }
    }

}
