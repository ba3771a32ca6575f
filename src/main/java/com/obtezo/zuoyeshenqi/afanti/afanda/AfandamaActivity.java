/*
 * Entry screen for looking up a code. The user types it into a SearchBar, then either submits from
 * the keyboard or taps the search button. Both paths run the same check and open
 * AfandamaDetailActivity with the text in the "id" extra, and empty input shows a toast instead. A
 * help link opens AfandamaHelpActivity, and a delayed post raises the soft keyboard once the
 * screen is up.
 */
package com.obtezo.zuoyeshenqi.afanti.afanda;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.view.SearchBar;

import unnamed.ToastUtil;

/**
 * @description 提供阿凡题码搜索功能
 */
public class AfandamaActivity extends com.obtezo.zuoyeshenqi.afanti.activity.BackActionBarActivity {

    private SearchBar searchBar;
    private Button searchButton;
    private TextView helpText;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_afandama;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack("\u963f\u51e1\u9898\u7801");

        searchBar = (SearchBar) findViewById(R.id.search_bar);
        searchBar.setEditeHint("\u8bf7\u8f93\u5165\u963f\u51e1\u9898\u7801");
        /**
         * 自动弹出输入框
         */
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) searchBar
                        .getEditText().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the current keyboard state, so with the keyboard hidden on
                // entry this shows it; the show flags of 0 request no forced display.
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100L);

        searchBar.setBackgroundResource(R.drawable.shape_afandama_ed_bg);
        searchBar.getEditText().setHintTextColor(Color.parseColor("#AEB8C5"));
        searchBar.setOnSearchListener(new SearchBar.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                // This uses the same rule and target as the button handler below; changing only
                // one of them makes keyboard submit and button tap behave differently.
                if (isValidKeyword(keyword)) {
                    Intent i = new Intent(AfandamaActivity.this, AfandamaDetailActivity.class);
                    // The detail screen reads this value back under the key "id", so the key must
                    // stay the same here, in the button handler and in AfandamaHelpActivity.
                    i.putExtra("id", keyword);
                    AfandamaActivity.this.startActivity(i);
                } else {
                    ToastUtil.showToast("\u963f\u51e1\u9898\u7801\u4e0d\u80fd\u4e3a\u7a7a!");
                }
            }
        });

        searchButton = (Button) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button reads the current text itself, because it gets no keyword from the
                // SearchBar callback.
                String keyword = searchBar.getInputText();
                if (isValidKeyword(keyword)) {
                    Intent i = new Intent(AfandamaActivity.this, AfandamaDetailActivity.class);
                    i.putExtra("id", keyword);
                    AfandamaActivity.this.startActivity(i);
                } else {
                    ToastUtil.showToast("\u963f\u51e1\u9898\u7801\u4e0d\u80fd\u4e3a\u7a7a!");
                }
            }
        });

        helpText = (TextView) findViewById(R.id.tv_help);
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AfandamaActivity.this.startActivity(new Intent(AfandamaActivity.this, AfandamaHelpActivity.class));
            }
        });
    }

    /**
     * The field initializer runs at construction, so the handler exists before onCreate posts to
     * it, even though it is declared after onCreate.
     */
    private Handler handler = new Handler();

    /**
     * Only null and empty strings fail; whitespace-only text such as " " passes and is sent on as
     * the code.
     */
    private boolean isValidKeyword(String keyword) {
        return !TextUtils.isEmpty(keyword);
    }
}
