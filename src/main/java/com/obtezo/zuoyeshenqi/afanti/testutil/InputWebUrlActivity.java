/*
 * Lets a tester type a web address and open it in BrowserNewActivity. clear and gotoActivity take
 * a View, the signature of layout onClick handlers. gotoActivity closes this screen after
 * launching the browser, and shows a warning instead when the field is blank.
 */
package com.obtezo.zuoyeshenqi.afanti.testutil;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity;
import com.obtezo.zuoyeshenqi.afanti.activity.BrowserNewActivity;

import unnamed.ToastUtil;

public class InputWebUrlActivity extends BackActionBarActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_inputurl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack("");
        urlInput = (EditText)findViewById(R.id.edit_input);
    }

    public void clear(View view) {
        urlInput.setText("");
    }

    public void gotoActivity(View view) {
        // Trimmed, so stray spaces neither reach the URL nor make blank input pass the emptiness
        // check.
        String targetUrl = urlInput.getText().toString().trim();
        if (!TextUtils.isEmpty(targetUrl)) {
            Intent intent = new Intent(InputWebUrlActivity.this, BrowserNewActivity.class);
            Bundle bundle = new Bundle();
            // Default to http when no scheme was typed.
            bundle.putString("TARGET_URL", targetUrl.indexOf("://") > 0 ? targetUrl : "http://" + targetUrl);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else {
            ToastUtil.showWarning("");
        }
    }

    EditText urlInput;

}
