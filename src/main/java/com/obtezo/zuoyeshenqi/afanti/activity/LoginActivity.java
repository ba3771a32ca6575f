/*
 * Username and password login screen. loginAccount checks the input, disables the fields behind a
 * spinner and makes up to three server login attempts on a worker thread. The outcome reaches the
 * main-thread handler as a message code: success updates the shared UserInfo and schedules a
 * LoginTimerTask on a daemon Timer, and failures re-enable the fields and show a toast. The
 * methods that take a View can serve as click handlers.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Toast;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.network.Http;
import com.obtezo.zuoyeshenqi.afanti.network.ServerApi;
import com.obtezo.zuoyeshenqi.afanti.utils.InputChecker;
import com.obtezo.zuoyeshenqi.afanti.utils.LocalStorage;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;
import com.obtezo.zuoyeshenqi.afanti.utils.UserKeys;

import org.json.JSONObject;

import unnamed.AppLog;

import java.util.Timer;

public class LoginActivity extends BaseActivity {

    public ScrollView scrollView = null;
    public EditText userNameEdit;
    public EditText passwordEdit;
    ImageButton appIconButton;
    public String savedUserName = null;
    public String savedPassword = null;

    int counter = 0;
    /**
     * Only stored by scheduleCheck for the scheduled task; the timer delay itself is fixed.
     */
    int pendingDelay = 0;
    private Timer timer;
    ProgressDialog progressDialog;
    private LoginTimerTask scheduledTask;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            // hideProgress(true) re-enables the fields after any failure; on success they stay
            // disabled.
            if (msg.what != 1) {
                hideProgress(true);
            }
            // 1 means success: the screen returns RESULT_OK and closes. -2 shows the invalid-username
            // toast. -3 shows the network error toast. 0 shows the failure text in obj.
            switch (msg.what) {
                case 1:
                    // A zero delay is recorded for the task scheduled next.
                    scheduleCheck(0);
                    break;
                case -2: {
                    Toast.makeText(LoginActivity.this, getResources()
                            .getString(R.string.login_info1), Toast.LENGTH_SHORT).show();
                    break;
                }
                case -3: {
                    Toast.makeText(LoginActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
                    break;
                }
                case 0:
                    // A failure message without text shows no toast.
                    if (msg.obj != null) {
                        Toast.makeText(LoginActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * All three checks run and each failure shows its own toast. An empty username with an empty
     * password can raise two or three toasts in a row. The result is false if any check fails.
     */
    private boolean validateInput() {
        String username = userNameEdit.getText().toString();
        String pass = passwordEdit.getText().toString();
        boolean sign = true;
        if (username == null || username.length() <= 0) {
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_LONG).show();
            sign = false;
        }
        if (pass == null || pass.length() <= 0) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
            sign = false;
        }

        // The username format is checked even when the name is empty.
        if (!InputChecker.isValidUserName(username)) {
            Toast.makeText(this, getResources()
                    .getString(R.string.login_info1), Toast.LENGTH_LONG).show();
            sign = false;
        }
        return sign;
    }

    /**
     * 显示登录中状态
     */
    public void showProgress(boolean isLogging, String msg) {
        // With isLogging false only the dialog appears and the fields stay editable.
        progressDialog.setMessage(msg);
        progressDialog.show();
        if (isLogging) {
            userNameEdit.setEnabled(false);
            passwordEdit.setEnabled(false);
        }
    }

    /**
     * Schedules a new LoginTimerTask 100 ms from now whatever delay is passed, cancelling any
     * pending one first so at most one waits. A fresh task is built each time because a TimerTask
     * can't be scheduled twice. Before onCreate creates the timer, this does nothing.
     */
    public void scheduleCheck(int delay) {
        pendingDelay = delay;
        if (timer != null) {
            if (scheduledTask != null) {
                scheduledTask.cancel();
            }
            scheduledTask = new LoginTimerTask(this);
            timer.schedule(scheduledTask, 100);
        }
    }


    /**
     * 隐藏登录中
     */
    public void hideProgress(boolean success) {
        // Only true re-enables the fields; false just closes the dialog.
        progressDialog.dismiss();
        if (success) {
            userNameEdit.setEnabled(true);
            passwordEdit.setEnabled(true);
        }
    }

    public void gotoActivity(View view) {
        // CLEAR_TOP reuses an existing RegisterActivity in the task and clears activities above it
        // rather than stacking a new copy.
        startActivity(new Intent(LoginActivity.this, RegisterActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    public void gotoRegisterActivity(View view) {
        LeshangxueApplication.getInstance().openPage(this,2);
    }

    public void initViews() {
        appIconButton = (ImageButton) findViewById(R.id.ivLoginAppIcon);
        userNameEdit = (EditText) findViewById(R.id.etLoginUserName);
        passwordEdit = (EditText) findViewById(R.id.etLoginPassword);
        scrollView = (ScrollView) findViewById(R.id.scLogin);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Taps outside the spinner don't dismiss it.
        progressDialog.setCanceledOnTouchOutside(false);
        userNameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Clears the other field's selected state so only the focused one looks
                    // selected.
                    passwordEdit.setSelected(false);
                }
            }
        });
        passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    userNameEdit.setSelected(false);
                }
            }
        });

        // The keyboard starts hidden, and the window resizes when it opens so the scroll view can
        // keep the fields reachable.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 登录方法
     *
     * @param view
     */
    public void loginAccount(View view) {
        if (validateInput()) {
            showProgress(true, "登录中...");
            // The stored token is read on the main thread, and storage is closed before the worker
            // starts; the worker only uses the captured string.
            LocalStorage storage = LocalStorage.open(getApplicationContext(), "video_storage", UserInfo.getInstance().userID);
            String token = storage.readValue();
            storage.close();
            new Thread() {
                @Override
                public void run() {
                    String errorMessage = "登录失败";
                    try {
                        // Counts down 3, 2, 1, 0 with one request per pass, so at most three
                        // requests are made before the loop ends.
                        int retryCount = 3;
                        while (true) {
                            //尝试三次登录
                            JSONObject loginResult = ServerApi.getInstance().login(null, userNameEdit.getText().toString(), passwordEdit.getText().toString().trim(), token);
                            AppLog.d("LoginActivity", "create account: " + loginResult.toString());
                            // Status 0 means success: the returned username is stored in UserInfo
                            // and code 1 goes to the handler.
                            if (loginResult != null && loginResult.getInt(Http.STATUS) == 0) {
                                final String userName = loginResult.getString(UserKeys.USERNAME);
                                UserInfo.getInstance().userName = userName;
                                AppLog.d("LoginActivity", "login succeed userName:" + userName + " userId:" + UserInfo.getInstance().userID);
                                loginResult.put(UserKeys.USERNAME, userName);
                                UserInfo.getInstance().login();
                                handler.sendEmptyMessage(1);
                                return;   //登录成功
                            }
                            // If the error code is missing, getInt throws and the catch below
                            // reports a network error instead of retrying.
                            int errCode = loginResult.getInt(UserKeys.ERR_CODE);
                            AppLog.e("LoginActivity", "login failed code is " + errCode);
                            // Codes -2, -3 and -5 get their own text. Any other code keeps the
                            // previous text, starting with the general failure message.
                            if (errCode == -2) {
                                errorMessage = "用户名与密码不能为空";
                            } else if (errCode == -3) {
                                errorMessage = "用户名或密码错误，请重试";
                            } else if(errCode == -5) {
                                //账户不存在
                                errorMessage = "账号不存在";
                            }
                            retryCount--;
                            if (retryCount == 0)
                                break;
                        }
                    } catch (Exception e) {
                        // Any exception from the request or the JSON reads ends all attempts and
                        // sends -3, the network error toast.
                        AppLog.e("LoginActivity", "create account failed:" + e.toString());
                        handler.sendEmptyMessage(-3);
                        return;
                    }
                    // A new Message has what 0, so the handler shows errorMessage from obj after
                    // three failed attempts.
                    Message message = new Message();
                    message.obj = errorMessage;
                    handler.sendMessage(message);
                }
            }.start();
        }
    }

    /**
     * 用户名有效时返回结果并结束
     */
    public void finishIfValid() {
        // Closes with RESULT_OK only for a valid username; otherwise the screen stays open and
        // shows the invalid-username toast.
        if (InputChecker.isValidUserName(userNameEdit.getText().toString())) {
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, getResources().getString(R.string.login_info1), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitleText("登录");
        initViews();
        // A daemon timer, so its thread doesn't keep the process alive; scheduleCheck needs it to
        // exist before it can schedule.
        timer = new Timer(true);

    }

}
