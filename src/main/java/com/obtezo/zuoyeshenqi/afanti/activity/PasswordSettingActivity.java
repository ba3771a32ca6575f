/*
 * Collects a password for one of several phone-account flows chosen by the fromType extra:
 * registration, password reset, login or phone binding. Submitting either logs in directly or
 * first calls register or resetPassword. Those network callbacks only write shared fields
 * (resultCode, sessionToken, responseData) and post a message code to handler. The handler reads
 * the fields back on the main thread and picks the next step. A successful register or reset
 * continues into loginWithPassword, whose reply handling stores the login, starts syncs and posts
 * a LoginEvent, then closes with RESULT_OK or opens the first guide. readIntentExtras must run
 * before initViews, because views are labelled and validated by fromType.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONArray;

import unnamed.LoginEvent;
import unnamed.SyncManager;
import unnamed.ResponseParser;
import unnamed.ResponseListener;
import unnamed.LoginApiClient;
import unnamed.ApiClient;
import unnamed.DatabaseHelper;
import unnamed.RedPointManager;
import unnamed.Log2;
import unnamed.ConfigManager2;
import unnamed.ToastUtil;
import unnamed.AppInfoUtils;
import unnamed.Analytics;
import unnamed.DataSyncManager;

public class PasswordSettingActivity extends BackActionBarActivity {

    /* Message code */
    private static final int MSG_ACCOUNT_DONE = 29047;
    /**
     * Message codes posted by the request callbacks and switched on in handler; their values
     * matter only in being distinct.
     */
    private static final int MSG_LOGIN_DONE = 29048;
    private static final int MSG_RESET_DONE = 464776;
    private TextView titleView = null;
    public EditText passwordInput = null;
    private CheckBox showPasswordCheckBox = null;
    private TextView forgotPasswordView = null;
    private RelativeLayout submitLayout = null;
    private TextView descriptionView = null;
    public ScrollView scrollView = null;
    public String telephone = null;
    /**
     * Stays -1 until a register or reset reply arrives. The callback then sets it from the parser
     * or to 1001 on a network error, and the handler treats anything but 0 as failure.
     */
    public int resultCode = -1;
    /**
     * Holds the server message text from ResponseParser.getMessage, which is shown in toasts.
     */
    private String sessionToken;
    public String responseData = null;
    /**
     * MD5 of password, recomputed before each register, reset or login request and saved with the
     * login result.
     */
    public String encryptedPassword = null;

    /**
     * The trimmed input captured on submit. Login after a register or reset reuses it.
     */
    private String password;
    // 1 register, 2/3 reset password, 4 login, 5 bind phone
    private int fromType = -1;
    private String verificationCodeId = null;
    private String verificationCode = null;

    private TextView titileTipsView = null;
    private ImageView btnBack = null;
    /**
     * Built on the main thread while the activity is constructed, so replies posted from network
     * callbacks are handled there and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ACCOUNT_DONE: {
                    // A successful register logs in with the same password and leaves the progress
                    // dialog up. A failure dismisses it, re-enables submit and shows the server
                    // message.
                    if (resultCode == 0) {
                        loginWithPassword();
                    } else {
                        dismissProgress();
                        submitLayout.setEnabled(true);
                        ToastUtil.showMessage(sessionToken);
                    }
                    break;
                }

                case MSG_RESET_DONE: {
                    if (resultCode == 0) {
                        // Binding records the telephone and returns without logging in; the reset
                        // flows log in with the new password.
                        if (fromType == 5) {
                            UserInfo.getInstance().setTelephone(telephone);
                            finishWithResult();
                        } else {
                            loginWithPassword();
                        }
                    } else {
                        dismissProgress();
                        submitLayout.setEnabled(true);
                        ToastUtil.showText("设置失败,请检测网络");
                    }
                    break;
                }

                case MSG_LOGIN_DONE: {
                    // Dismissed first, so every branch below, including the catch, ends with the
                    // dialog gone.
                    dismissProgress();
                    try {
                        // The reply is a JSON array whose first element is the code string. An
                        // error reply leaves responseData null, and any parse failure lands in the
                        // catch, which re-enables submit.
                        JSONArray dataArray = new JSONArray(responseData);
                        String resCodeString = dataArray.getString(0);
                        int loginReusltCode = ResponseParser.parseCode(resCodeString);
                        sessionToken = ResponseParser.getMessage(responseData);
                        ToastUtil.showMessage(sessionToken);
                        if (loginReusltCode == 0) {

                            if ((responseData != null) && (responseData.length() > 0)) {
                                LeshangxueApplication.getGlobalContext().saveLoginResult(responseData, encryptedPassword, "aishangxue");
                                LeshangxueApplication.getGlobalContext().onLoginSuccess();
                                AppInfoUtils.clearUserData(PasswordSettingActivity.this);

                                // True when this user's "video_storage" database has records. It
                                // is stored negated, so "is_first_log_pull" is true only when none
                                // exist.
                                boolean isFirstLogPull = DatabaseHelper.getInstance(
                                        getApplicationContext(),
                                        "video_storage",
                                        UserInfo.getInstance().userID).hasRecords();
                                ConfigManager2.getInstance().putBoolean("is_first_log_pull", !isFirstLogPull).apply();
                                // delete redpoint for message
                                if (ConfigManager2.getInstance().getBoolean(
                                        UserInfo.getInstance().userID + "_receive_message",
                                        false)) {
                                    RedPointManager.getInstance().getRedPoint("LITTLE_POINT_MESSAGE").setVisible(false);
                                }
                                ConfigManager2.getInstance().putBoolean(UserInfo.getInstance().userID + "_receive_message", false).apply();

                                SyncManager.getInstance().sync();
                                DataSyncManager.getInstance().sync();
                                EventBus.getDefault().post(new LoginEvent());

                                // Only registration opens the first guide; the other flows return
                                // OK to their caller.
                                if (fromType == 1) {
                                    goToFirstGuide();
                                } else {
                                    finishWithResult();
                                }
                            } else {
                                submitLayout.setEnabled(true);
                            }

                        } else {
                            submitLayout.setEnabled(true);
                        }
                    } catch (Exception e) {
                        Log2.verbose("PasswordSettingActivity", "Error " + e);
                        submitLayout.setEnabled(true);
                    }
                    break;
                }
            }
        }
    };
    /**
     * -1 means no layout has yet recorded the unshrunk ScrollView height.
     */
    private int initialScrollHeight = -1;

    /**
     * Posts the scroll to run after delay ms instead of inside the layout callback that requests
     * it.
     */
    private void scrollToPosition(long delay, final int position) {
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, position);
            }
        }, delay);
    }

    public void readIntentExtras() {
        Intent i = getIntent();
        telephone = i.getStringExtra("TEL_NUM");
        // A missing extra defaults to 1, which takes the registration path.
        fromType = i.getIntExtra(
                "com.leshangxue.login.REGISTER_OR_FORGOTPASS",
                1);
        verificationCodeId = i
                .getStringExtra("VERIFICATION_CODE_ID");
        verificationCode = i
                .getStringExtra("VERIFICATION_CODE");
    }

    public void initViews() {
        titleView = (TextView) findViewById(R.id.tvPasswordTitle);
        passwordInput = (EditText) findViewById(R.id.etPasswordSet);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.cbPasswordState);
        forgotPasswordView = (TextView) findViewById(R.id.tvForgotPassword);
        submitLayout = (RelativeLayout) findViewById(R.id.rlPasswordSetting);
        descriptionView = (TextView) findViewById(R.id.tvDescription);
        scrollView = (ScrollView) findViewById(R.id.scPasswordSet);
        titileTipsView = (TextView) findViewById(R.id.tv_password_tips);
        btnBack = (ImageView) findViewById(R.id.ivPasswordBack);

        // Starts disabled; the text watcher enables it once the input is long enough.
        submitLayout.setEnabled(false);

        setStatusBarHoldView(findViewById(R.id.statusbar_password));

        // Case 5 only changes the title, and any unlisted value leaves the layout defaults.
        switch (fromType) {
            case 1:
                titleView.setText("注册");
                break;
            case 2:
            case 3:
                titleView.setText("重置密码");
                break;
            case 4:
                titleView.setText("登录");
                forgotPasswordView.setVisibility(View.VISIBLE);
                titileTipsView.setText("已注册，请输入密码后进入");
                descriptionView.setText("立即进入");
                passwordInput
                        .setHint("请输入密码");
                break;
            case 5:
                titleView.setText("绑定手机号");
        }

        showPasswordCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Checked shows plain text and unchecked masks it. Resetting the selection
                        // afterwards puts the cursor back at the end of the text.
                        if (isChecked) {
                            passwordInput
                                    .setTransformationMethod(HideReturnsTransformationMethod
                                            .getInstance());
                        } else {
                            passwordInput
                                    .setTransformationMethod(PasswordTransformationMethod
                                            .getInstance());
                        }
                        Editable editable = passwordInput.getText();
                        passwordInput.setSelection(editable.length());
                    }
                });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Login accepts any non-empty input, while the other flows need at least 6
                // characters; "abc12" enables submit for login but not for register or reset.
                if (fromType == 4) {
                    if (s.length() > 0) {
                        submitLayout.setEnabled(true);
                        descriptionView.setEnabled(true);
                    } else {
                        submitLayout.setEnabled(false);
                        descriptionView.setEnabled(false);
                    }
                } else if (s.length() >= 6) {
                    submitLayout.setEnabled(true);
                    descriptionView.setEnabled(true);
                } else {
                    submitLayout.setEnabled(false);
                    descriptionView.setEnabled(false);
                }
            }
        });

        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so spaces alone count as empty and show the prompt without disabling
                // submit.
                password = passwordInput.getText().toString().trim();

                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showMessage("请输入密码");
                } else {
                    // Disabled to block repeat submits; a failure branch in handler or
                    // registerAccount turns it back on.
                    submitLayout.setEnabled(false);
                    if (fromType == 4) {
                        loginWithPassword();
                    } else {
                        registerAccount(view);
                    }
                }
            }
        });

        passwordInput.requestFocus();

        // Shows the soft keyboard on the focused field 500 ms after setup.
        passwordInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.showSoftInput(passwordInput, 0);
            }
        }, 500);

        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(PasswordSettingActivity.this,
                        VerificationActivity.class);
                // Opens verification in reset mode (type 2) and passes the phone under PHONE_NUM,
                // a different key from the TEL_NUM read by this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("PHONE_NUM", telephone);
                intent.putExtra(
                        "com.leshangxue.login.REGISTER_OR_FORGOTPASS",
                        2);
                startActivity(intent);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordSettingActivity.this.finish();
            }
        });

        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The first layout records the full height, and later layouts compare
                        // against it. Example: 1600 then 900 is a shrink of 700, which exceeds
                        // 100. If the submit bottom is 850 + 120 = 970, it lies past 900, so the
                        // view scrolls to 80 after 5 ms.
                        if (initialScrollHeight == -1) {
                            initialScrollHeight = scrollView.getMeasuredHeight();
                        } else {
                            int currentScrollHeight = scrollView
                                    .getMeasuredHeight();

                            if (initialScrollHeight - currentScrollHeight > 100) {
                                int layoutBottom = submitLayout.getTop()
                                        + submitLayout.getMeasuredHeight();

                                if (layoutBottom > currentScrollHeight) {
                                    scrollToPosition(5, layoutBottom
                                            - currentScrollHeight + 10);
                                }
                            }
                        }
                    }
                });
    }

    public void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Sets RESULT_OK before leaving, so the caller still sees success while the guide opens.
     */
    public void goToFirstGuide() {
        setResult(Activity.RESULT_OK);

        Intent intent = new Intent();
        intent.setClass(this, FirstGuideActivity.class);
        intent.putExtra("COLLECTION", true);
        startActivity(intent);

        finish();
    }

    public void loginWithPassword() {
        // Both listeners post MSG_LOGIN_DONE. The error path sets responseData to null so the
        // handler does not parse an earlier reply.
        encryptedPassword = ObtezoUtils.md5(password);

        LoginApiClient.getInstance().login(telephone, encryptedPassword,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        responseData = response;
                        handler.sendEmptyMessage(MSG_LOGIN_DONE);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log2.verbose("PasswordSettingActivity", "Error " + error);
                        responseData = null;
                        handler.sendEmptyMessage(MSG_LOGIN_DONE);
                    }
                });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_password;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from a launched screen is forwarded to this screen's caller and closes it;
        // other results leave it open.
        if (resultCode != Activity.RESULT_OK) {
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();

        // Must come before initViews, which reads fromType.
        readIntentExtras();
        initViews();
    }

    public void registerAccount(View v) {
        // Shown for every branch below; the handler dismisses it when a reply arrives.
        showProgressDialog("正在设置..");
        if (fromType == 1) {
            encryptedPassword = ObtezoUtils.md5(password);
            ApiClient.getInstance().register(telephone, encryptedPassword,
                    new PasswordRequestCallback(MSG_ACCOUNT_DONE));
        } else if ((fromType == 2)
                || (fromType == 3) || (fromType == 5)) {
            String installId = ConfigManager2.getInstance().getString("INSTALL_ID", null);
            encryptedPassword = ObtezoUtils.md5(password);
            // reset_type is 2 for phone binding and 1 for reset flows 2 and 3.
            int resetType = 1;
            if (fromType == 5) {
                resetType = 2;
            }

            Map<String, String> params = new HashMap<>();
            params.put("telephone_num", telephone);
            params.put("new_password", encryptedPassword);
            params.put("verification_code_id", verificationCodeId);
            params.put("verification_code", verificationCode);
            params.put("install_id", installId);
            params.put("reset_type", String.valueOf(resetType));

            ApiClient.getInstance().resetPassword(params,
                    new PasswordRequestCallback(MSG_RESET_DONE));
        } else {
            // Any other fromType is reported and submit is re-enabled so the user can try again.
            Analytics.report("In an exception state. fromType " + fromType, this);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    submitLayout.setEnabled(true);
                }
            });
        }
    }

    /**
     * Routes one request's outcome to handler under the message code given at construction.
     */
    class PasswordRequestCallback extends ResponseListener<String> {
        private int messageWhat = 0;

        public PasswordRequestCallback(int messageType) {
            messageWhat = messageType;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Log2.verbose("PasswordSettingActivity", "Error: " + error);
            // 1001 is nonzero, so the handler takes its failure branch; sessionToken is left as it
            // was.
            resultCode = 1001;
            handler.sendEmptyMessage(messageWhat);
        }

        @Override
        public void onResponse(String response) {
            resultCode = ResponseParser.getResultCode(response);
            sessionToken = ResponseParser.getMessage(response);
            handler.sendEmptyMessage(messageWhat);
        }
    }
}
