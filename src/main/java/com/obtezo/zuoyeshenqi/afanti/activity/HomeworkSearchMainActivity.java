/*
 * Entry screen for finding homework by a book's ISBN-13 barcode typed into a PasswordView. On
 * creation it prefills the last searched code, or just the 9787 prefix, and enables the search
 * button only when the code passes an EAN-13 check-digit test. Each input change disables the
 * button and re-enables it only for a valid code of at least 13 characters, with toasts for a bad
 * check digit or a wrong prefix. A search saves the code and opens the result screen with search
 * type 1. Other controls open manual search or history, and keyboard callbacks resize a spacer.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.widget.PasswordView;

import java.util.regex.Pattern;

import unnamed.ApiClient;
import unnamed.ConfigManager2;
import unnamed.ToastUtil;
import unnamed.Analytics;

public class HomeworkSearchMainActivity extends BackActionBarActivity {
    private PasswordView passwordView;
    private Button searchButton;
    private TextView manualSearchButton;
    private TextView backButton;
    private ImageView historyButton;
    private Dialog tipsDialog;
    private String barCode;
    @BindView(R.id.tv_code_tips)
    TextView tvCodeTips;
    @BindView(R.id.space_holder)
    TextView spaceHoder;
    private LinearLayout.LayoutParams spaceHolderParams;

    private void findViews() {
        passwordView = (PasswordView) findViewById(R.id.et_bar_code);
        searchButton = (Button) findViewById(R.id.bt_search);
        manualSearchButton = (TextView) findViewById(R.id.tv_manual_search);
        backButton = (TextView) findViewById(R.id.tv_homework_back);
        historyButton = (ImageView) findViewById(R.id.iv_homework_history);
        manualSearchButton.setText(Html.fromHtml(getResources().getString(R.string.homework_manual_search)));
        // spaceHoder is filled by ButterKnife.bind, so findViews must run after binding in
        // onCreate or this line reads a null field.
        spaceHolderParams = (LinearLayout.LayoutParams) spaceHoder.getLayoutParams();
    }

    /**
     * Reads characters 0 through 12 with no length check, so callers pass at least 13 characters;
     * digits after the thirteenth are ignored. The regex requires the whole string to be digits
     * starting with 9787.
     */
    private boolean isValidBarCode(String barCode) {
        boolean result = false;
        if (Pattern.matches("^9787\\d+", barCode)) {
            char[] numCode = barCode.toCharArray();
            int oddSum = 0;
            int evenSum = 0;
            int checkSum = 0;
            // Digits at even indexes weigh 1 and digits at odd indexes weigh 3. For 978711100000
            // the even-index sum is 19 and the odd-index part is 15 × 3 = 45, giving a total of
            // 64.
            for (int i = 0; i < 12; i++) {
                int j = Character.getNumericValue(numCode[i]);
                if (i % 2 == 0)
                    evenSum += j;
                else
                    oddSum += j * 3;
            }
            int sum = evenSum + oddSum;
            checkSum = Character.getNumericValue(numCode[12]);
            // A total ending in 0 needs check digit 0. Otherwise the check digit is 10 minus the
            // total's last digit, so 64 gives 6 and 9787111000006 passes.
            if (sum % 10 == 0) {
                if (checkSum == 0) {
                    result = true;
                }
            } else {
                if (checkSum == (10 - sum % 10)) {
                    result = true;
                }
            }
        }
        return result;
    }

    private void setupListeners() {
        // Same key as the one written on search, so the screen reopens with the last searched
        // code.
        String code = ConfigManager2.getInstance().getString("per_search_code", "");
        if (TextUtils.isEmpty(code)) {
            passwordView.setDefaultText("9787");
        } else {
            passwordView.setDefaultText(code);
            // The button is only ever enabled here; for an invalid saved code it keeps whatever
            // state the layout gives it.
            if (isValidBarCode(code)) {
                searchButton.setEnabled(true);
            }
        }
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent("number_search_click", null);
                barCode = passwordView.getPassword();
                // Saved before navigating, whatever the search later returns.
                ConfigManager2.getInstance()
                        .putString("per_search_code", barCode)
                        .apply();
                Intent intent = new Intent(HomeworkSearchMainActivity.this, HomeworkSearchResultActivity.class);
                intent.putExtra("bar_code", barCode);
                intent.putExtra("search_type", 1);
                intent.putExtra(HomeworkSearchResultActivity.EXTRA_ACTIVITY_TYPE, HomeworkSearchResultActivity.TYPE_SEARCH);
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("history_click", HomeworkSearchMainActivity.this);
                startActivity(new Intent(HomeworkSearchMainActivity.this, HomeworkSearchResultActivity.class).putExtra(HomeworkSearchResultActivity.EXTRA_ACTIVITY_TYPE, HomeworkSearchResultActivity.TYPE_HISTORY));
            }
        });
        manualSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent("try_manual_search_click", null);
                Intent intent = new Intent(HomeworkSearchMainActivity.this, HomeworkManualSearchActivity.class);
                startActivity(intent);
            }
        });

        passwordView.setPasswordListener(new PasswordView.PasswordListener() {
            @Override
            public void onPasswordChanged() {
                barCode = passwordView.getPassword();
            }

            @Override
            public void onInputChanged(String password) {
                String code = passwordView.getPassword();
                // Disabled first so that any edit leaves the button off unless the full code
                // validates below.
                searchButton.setEnabled(false);
                if (code.length() >= 13) {
                    if (isValidBarCode(code)) {
                        searchButton.setEnabled(true);
                    } else {
                        ToastUtil.showText("条形码有误,请检查!");
                    }
                } else if (code.length() >= 4) {
                    // Pattern.matches on the first four characters amounts to an exact comparison
                    // with 9787.
                    if (!Pattern.matches("^9787", code.substring(0, 4))) {
                        ToastUtil.showText("条形码是9787开头的哦~");
                    }
                }
            }

            @Override
            public void onInputFinished(String password, boolean finished) {
            }
        });
    }

    private void showBarCodeTips() {
        tipsDialog = new Dialog(this, R.style.CustomDialog);
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_bar_code_tips, null);
        tipsDialog.setContentView(layout);
        Button okButton = layout.findViewById(R.id.bt_bar_code_tips);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tipsDialog != null && tipsDialog.isShowing()) {
                    tipsDialog.dismiss();
                }
            }
        });
        tipsDialog.show();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_homework_search_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        hideActionBar();
        findViews();
        setupListeners();
        setStatusBarHoldView(findViewById(R.id.statusbar_standard_header));
        // Sent each time onCreate runs.
        ApiClient.getInstance().report("homework");
    }

    @Override
    public void onKeyboardHide() {
        //键盘收起, 文案靠下
        spaceHolderParams.height = ObtezoUtils.dpToPx(40);
        // The params object is changed in place, so a layout pass must be requested for the new
        // height to take effect.
        spaceHoder.requestLayout();
    }

    @Override
    public void onKeyboardShow(int height) {
        //键盘出现, 将文案上移
        spaceHolderParams.height = ObtezoUtils.dpToPx(20);
        spaceHoder.requestLayout();
    }
}
