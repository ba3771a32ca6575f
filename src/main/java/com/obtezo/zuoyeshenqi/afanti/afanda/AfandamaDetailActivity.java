/*
 * Shows the result for one code. onCreate takes the code from the "id" extra, fills the search bar
 * and calls loadDetail, which asks ApiClient for the detail and renders the returned HTML in a
 * WebView. A status of 0 in the response's meta object shows the content; any other status, or a
 * network error, hides the WebView and shows the error layout. A progress dialog opens when the
 * views are built and on each new search, and closes when the WebView finishes a page or the
 * request fails. Searching again from this screen reloads in place without starting a new
 * activity.
 */
package com.obtezo.zuoyeshenqi.afanti.afanda;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.view.SearchBar;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.JavascriptBridge;
import unnamed.ResponseListener;

/**
 * @description 阿凡题码详情展示
 */
public class AfandamaDetailActivity extends com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity {
    private SearchBar searchBar;
    private TextView cancelView;
    private WebView contentWebView;
    private LinearLayout errorLayout;

    private String searchKeyword;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_afandama_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        setStatusBarHoldView(findViewById(R.id.statusbar_afandama));

        // Set by AfandamaActivity or AfandamaHelpActivity; it is null when the extra is absent,
        // which skips the first load.
        searchKeyword = getIntent().getStringExtra("id");

        initViews();

        if (!TextUtils.isEmpty(searchKeyword)) {
            searchBar.setSearchStr(searchKeyword);
            loadDetail(searchKeyword);
        }
    }

    @SuppressLint("AddJavascriptInterface")
    private void initViews() {

        searchBar = (SearchBar) findViewById(R.id.search_bar);
        searchBar.setOnSearchListener(new SearchBar.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                // Empty input is ignored silently here, unlike on the entry screen, which shows a
                // toast.
                if (isValidKeyword(keyword)) {
                    showProgressDialog("\u52a0\u8f7d\u4e2d...");
                    loadDetail(keyword);
                }
            }
        });
        searchBar.initDetailStyle();

        cancelView = (TextView) findViewById(R.id.tvCancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        contentWebView = (WebView) findViewById(R.id.wbv);
        contentWebView.getSettings().setDefaultTextEncodingName("utf-8");
        contentWebView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the bridge object under the given name, which only works because
        // JavaScript is enabled on the line above.
        contentWebView.addJavascriptInterface(new JavascriptBridge(this, contentWebView), "obtezo");
        contentWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This is where the progress dialog closes after a response, including after the
                // blank pages loaded on the failure paths.
                dismissProgress();
            }
        });

        errorLayout = (LinearLayout) findViewById(R.id.layout_error);

        // Opened before the first request; onPageFinished or onError closes it.
        showProgressDialog("\u52a0\u8f7d\u4e2d...");
    }

    private void loadDetail(String code) {
        if (!TextUtils.isEmpty(code)) {
            ApiClient.getInstance().requestAfandamaDetail(code, new ResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jResponse = new JSONObject(response);
                        JSONObject jMeta = jResponse.optJSONObject("meta");
                        JSONObject jData = jResponse.optJSONObject("data");
                        // Any value other than 0 counts as failure, including a missing status,
                        // which is read as the default -1.
                        if (jMeta.optInt("status", -1) == 0) {
                            //正常返回
                            String content = jData.optString("content");
                            contentWebView.setVisibility(View.VISIBLE);
                            errorLayout.setVisibility(View.GONE);
                            // Putting the charset in the MIME type makes non-ASCII content decode
                            // as UTF-8; the null encoding means the data is not treated as base64.
                            contentWebView.loadData(content, "text/html; charset=UTF-8", null);
                        } else {
                            // A single-space page wipes any earlier result and still fires
                            // onPageFinished, which closes the progress dialog.
                            contentWebView.loadData(" ", "text/html; charset=UTF-8", null);
                            contentWebView.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON blanks the page but leaves the WebView and error layout
                        // visible or hidden as they already were.
                        contentWebView.loadData(" ", "text/html; charset=UTF-8", null);
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // No page load happens on this path, so the dialog must be closed here
                    // directly.
                    dismissProgress();
                    contentWebView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private boolean isValidKeyword(String keyword) {
        return !TextUtils.isEmpty(keyword);
    }
}
