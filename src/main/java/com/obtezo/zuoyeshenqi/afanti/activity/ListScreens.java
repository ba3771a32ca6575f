package com.obtezo.zuoyeshenqi.afanti.activity;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;

import unnamed.HttpManager;
import unnamed.HttpRequest;
import unnamed.ToastUtil;

/** What the list screens of the home tab's tools (compositions, dictionary, feed columns) share. */
public final class ListScreens {
    private ListScreens() {
    }

    /** Runs search on a tap of the button and on the keyboard's search key in input. */
    public static void onSearch(EditText input, View button, final Runnable search) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.run();
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search.run();
                    return true;
                }
                return false;
            }
        });
    }

    /** GETs url behind the loading dialog; the reply goes to onReply, a failure shows the network error. */
    public static void get(final BackActionBarActivity activity, String url, final Response.Listener<String> onReply) {
        activity.showProgressDialog(activity.getString(R.string.composition_loading));
        HttpRequest.Builder builder = new HttpRequest.Builder().setUrl(url).setMethod(Request.Method.GET);
        builder.setListener(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                activity.dismissProgress();
                onReply.onResponse(response);
            }
        });
        builder.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.dismissProgress();
                ToastUtil.show(activity.getString(R.string.network_error_retry));
            }
        });
        HttpManager.getInstance().addRequest(builder.build());
    }
}
