/*
 * Collects a grade and subject from a filter widget plus optional book and publisher text, saves
 * the book and publisher text, and opens the result screen as a manual search (search type 2). The
 * book and publisher inputs are prefilled from those saved values each time the screen opens. When
 * the keyboard appears, the scroll view slides up by the spacer's top offset, and it slides back
 * 200 ms after the keyboard hides. A show that arrives inside that window cancels the pending
 * restore, and keyboardShown keeps the upward shift from being applied twice.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import unnamed.FilterController;
import unnamed.ConfigManager2;
import unnamed.ToastUtil;
import unnamed.Analytics;

public class HomeworkManualSearchActivity extends BackActionBarActivity {
    /**
     * The handler matches on this code: onKeyboardHide posts it and onKeyboardShow removes it, so
     * both must use this same value.
     */
    private static final int MSG_SCROLL_RESTORE = 19;
    /**
     * Delay before the scroll view is restored, which gives a quick hide-then-show pair time to
     * cancel the restore so the layout does not bounce.
     */
    private static final int HIDE_DELAY_MS = 200;
    @BindView(R.id.sl_manual_search)
    ScrollView manualSearch;
    @BindView(R.id.space_line)
    View spaceLine;
    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * messages run on that thread's looper and may touch views. The restore animates to an
     * absolute translation of 0, so it undoes the shift whatever its size.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCROLL_RESTORE:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        manualSearch.animate().translationY(0);
                    keyboardShown = false;
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * True while the scroll view is shifted up; set by onKeyboardShow and cleared only by the
     * delayed restore message.
     */
    volatile boolean keyboardShown = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_homework_manual_search;
    }

    FilterController filterView;
    private Button searchButton;
    private EditText bookNameInput;
    private EditText publishInput;
    private TextView historyView;
    private String grade;
    private String subject;
    private String bookName;
    private String publishName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setActionBarAsBack("手动搜索");
        // With the empty default, setupListeners leaves the input as the layout gives it.
        publishName = ConfigManager2.getInstance().getString("pre_publish", "");
        bookName = ConfigManager2.getInstance().getString("pre_book_name", "");
        View filterContainer = findViewById(R.id.filter_view);
        filterView = new FilterController(this, filterContainer);
        searchButton = findViewById(R.id.bt_homework_manual_search);
        bookNameInput = findViewById(R.id.et_book_name);
        publishInput = findViewById(R.id.et_publish);
        historyView = findViewById(R.id.tv_manual_history);
        historyView.setText(Html.fromHtml(getResources().getString(R.string.homework_manual_history)));

        // Runs after the saved values are read and the inputs are found, because it writes those
        // values into the inputs.
        setupListeners();
    }

    private void setupListeners() {
        if (!TextUtils.isEmpty(bookName)) {
            bookNameInput.setText(bookName);
        }
        if (!TextUtils.isEmpty(publishName)) {
            publishInput.setText(publishName);
        }
        historyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("history_click", HomeworkManualSearchActivity.this);
                startActivity(new Intent(HomeworkManualSearchActivity.this, HomeworkSearchResultActivity.class).putExtra(HomeworkSearchResultActivity.EXTRA_ACTIVITY_TYPE, HomeworkSearchResultActivity.TYPE_HISTORY));
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Grade is checked before subject, so only one toast appears per tap; book name
                // and publisher may be empty and are still sent.
                if (TextUtils.isEmpty(filterView.getGrade())) {
                    ToastUtil.show("请选择年级");
                } else if (TextUtils.isEmpty(filterView.getSubject())) {
                    ToastUtil.show("请选择学科");
                } else {
                    Analytics.logEvent("search_click", null);
                    grade = filterView.getGrade();
                    subject = filterView.getSubject();
                    bookName = ObtezoUtils.getTrimmedText(bookNameInput);
                    publishName = ObtezoUtils.getTrimmedText(publishInput);

                    // Saved before the result screen starts, so the next visit prefills with this
                    // search even if it finds nothing.
                    ConfigManager2.getInstance()
                            .putString("pre_book_name", bookName)
                            .putString("pre_publish", publishName)
                            .apply();

                    Intent intent = new Intent(HomeworkManualSearchActivity.this, HomeworkSearchResultActivity.class);
                    intent.putExtra(HomeworkSearchResultActivity.EXTRA_ACTIVITY_TYPE, HomeworkSearchResultActivity.TYPE_SEARCH);
                    intent.putExtra("search_type", 2);
                    intent.putExtra("grade", grade);
                    intent.putExtra("subject", subject);
                    intent.putExtra("book_name", bookName);
                    intent.putExtra("publish_name", publishName);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onKeyboardHide() {
        handler.sendEmptyMessageDelayed(MSG_SCROLL_RESTORE, HIDE_DELAY_MS);
    }

    @Override
    public void onKeyboardShow(int height) {
        // Cancelling the pending restore while keyboardShown is still true leaves the view where
        // it is, with no second shift.
        if (handler.hasMessages(MSG_SCROLL_RESTORE)) {
            handler.removeMessages(MSG_SCROLL_RESTORE);
        }

        if (!keyboardShown) {
            //只有在键盘收起的情况下才移动
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // translationYBy is relative, so a spacer top of 300 px moves the view to -300;
                // without the keyboardShown guard a second show event would move it to -600.
                manualSearch.animate().translationYBy(-spaceLine.getTop());
            }
            keyboardShown = true;
        }
    }
}
