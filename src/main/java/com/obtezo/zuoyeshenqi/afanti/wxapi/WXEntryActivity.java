package com.obtezo.zuoyeshenqi.afanti.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The screen WeChat returns to after a sign-in request (WeChat starts
 * {@code <package>.wxapi.WXEntryActivity}). It hands the authorisation code of a successful
 * SendAuth request, or null when the user cancelled or it failed, to the callback that the
 * sign-in screen registered, and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /** Receives the WeChat authorisation code (null when there is none). */
    public interface AuthCallback {
        void onAuthResult(String code);
    }

    private static AuthCallback authCallback;

    /** Registers the callback of the next sign-in answer (replacing an earlier one). */
    public static void setAuthCallback(AuthCallback callback) {
        authCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        boolean handled = LeshangxueApplication.wxApi != null && LeshangxueApplication.wxApi.handleIntent(intent, this);
        if (!handled) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        String code = null;
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            code = ((SendAuth.Resp) resp).code;
        }
        AuthCallback callback = authCallback;
        authCallback = null;
        if (callback != null) {
            callback.onAuthResult(code);
        }
        finish();
    }
}
