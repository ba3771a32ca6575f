package com.obtezo.zuoyeshenqi.afanti.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obtezo.zuoyeshenqi.afanti.R;

/**
 * The user agreement (service terms) page, opened from the "about" screen. The same page as
 * RegisterActivity's user-agreement link.
 */
public class AgreementActivity extends BackActionBarActivity {
    static final String AGREEMENT_URL = "https://static.example/data/file/user_agreement/user_agreement.html";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_agreement;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack("服务协议");
        WebView webView = (WebView) findViewById(R.id.wv_agreement);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(AGREEMENT_URL);
    }
}
