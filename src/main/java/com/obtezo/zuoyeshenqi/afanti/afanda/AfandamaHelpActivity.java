/*
 * Explains what a code is and lets the user try example codes. numberOnClick takes a tapped view
 * and, if it is a TextView holding text, opens AfandamaDetailActivity with that text as the "id"
 * extra.
 */
package com.obtezo.zuoyeshenqi.afanti.afanda;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;

/**
 * @description 阿凡题码说明页
 */

public class AfandamaHelpActivity extends com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_afandama_help;
    }

    /**
     * Public, with a single View parameter, which is the signature a click handler needs. A view
     * that is not a TextView, or one with empty text, opens nothing.
     */
    public void numberOnClick(View v) {
        if (v instanceof TextView) {
            TextView textView = (TextView) v;
            Intent i = new Intent(AfandamaHelpActivity.this, AfandamaDetailActivity.class);
            if (!TextUtils.isEmpty(textView.getText().toString())) {
                i.putExtra("id", textView.getText().toString());
                AfandamaHelpActivity.this.startActivity(i);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack("\u4ec0\u4e48\u662f\u963f\u51e1\u9898\u7801?");
    }
}
