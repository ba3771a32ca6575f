/*
 * Shows the phone-verification screen: it requests an SMS or voice code, runs a 30-second resend
 * countdown, and submits the code once the PasswordView reports every cell filled.
 * SendCodeCallback and VerifyCodeCallback wrap each reply, or null on a Volley error, into a
 * Message for the handler, so onSendCodeResult and onVerifyResult run on the looper of the thread
 * that created the activity. The mode read from the intent picks the title, the code type sent to
 * the server and the request code used when a correct code opens PasswordSettingActivity. onCreate
 * must bind views before reading extras, because the title setup and mode 2's immediate resend
 * both write to those views.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.widget.PasswordView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ResponseListener;
import unnamed.Analytics;
import unnamed.AppLog;
import unnamed.NetworkUtils;
import unnamed.PostManager;
import unnamed.ResponseParser;
import unnamed.ToastUtil;

public class VerificationActivity extends BackActionBarActivity {


    private static final String TAG = "VerificationActivity";

    /**
     * handler 中的消息类型
     */
    private static final int MSG_SEND_CODE = 17;
    private static final int MSG_VERIFY_CODE = 18;
    private static final int MSG_RESERVED = 19;

    /*ActionBar*/
    private ImageView backView;
    private TextView titleView;

    private TextView targetPhoneView;

    private ScrollView scrollView;
    private PasswordView passwordView;
    private TextView resendView;

    private TextView voiceButton;

    private String phoneNum;
    /**
     * Server-issued id paired with the typed code; it starts as the intent's long extra turned
     * into text (a missing extra gives "0") and is replaced by each successful send reply.
     */
    private String verificationCodeId;
    private String verificationCode; //验证码

    private InputMethodManager inputMethodManager;

    /**
     * 1 表示此activity打开来自于注册；
     * 2 表示此activity打开来自于找回密码；
     * 3 表示重置密码；
     * 5 表示绑定手机号
     */
    private int registerOrForgotPassMode = 1;
    private RotateAnimation rotateAnimation;
    /**
     * Scroll view height from the first global layout pass, -1 until that pass has run.
     */
    private int scrollBaseHeight = -1;
    /**
     * The live resend timer, or null; startCountDown cancels any previous one so only one timer
     * writes the resend label.
     */
    private ResendCountDownTimer countDownTimer;

    private static final int RESERVED_ZERO = 0;
    private static final int RESERVED_ONE = 1;
    /**
     * Resend wait: 30 s becomes a 30000 ms timer that ticks every 1000 ms.
     */
    private static final long COUNTDOWN_SECONDS = 30;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_verification;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is the mode, but every result ends this screen; only an OK result from
        // the password step is passed on to whoever started this activity.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        // Must run before readIntentExtras, which writes titleView and targetPhoneView and, in
        // mode 2, starts the countdown on resendView and voiceButton.
        bindViews();
        readIntentExtras();
        setupListeners();
        // Fetched last; it is only read in onVerifyResult, which runs after a network reply.
        inputMethodManager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    /**
     * 启动验证码倒计时。逻辑：开始倒计时，启动后移除启动语音接收验证码按钮，不可以点击重发验证码按钮，倒计时完毕后，开放语音按钮，调整重发按钮文字。
     *
     * @param countDownSeconds 倒计时时长(秒数)
     */
    private void startCountDown(long countDownSeconds) {
        // Cancelling first stops two timers from writing the label together, e.g. when mode 2 has
        // already started one in readIntentExtras and setupListeners starts another.
        cancelCountDown();
        countDownTimer = new ResendCountDownTimer(countDownSeconds * 1000, 1000);
        countDownTimer.start();
        // Sets the label right away, before the timer's own ticks take over.
        resendView.setText(countDownSeconds + " 秒后可重新发送验证码");
        voiceButton.setVisibility(View.GONE);
        resendView.setEnabled(false);
    }

    /**
     * 延迟滚动
     *
     * @param delay   延迟
     * @param offsetY 要到达的高度
     */
    private void scrollToDelayed(long delay, final int offsetY) {
        // Posting defers the scroll to the view's message queue, so it runs after the current
        // layout pass.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, offsetY);
            }
        }, delay);
    }

    /**
     * 处理验证结果
     */
    private void onVerifyResult(Object object) {
        // Re-enabled before any branch so a failed or rejected attempt can be typed again.
        enablePasswordInput();
        dismissProgress();
        // null comes from VerifyCodeCallback.onError, a request failure rather than a wrong code.
        if (object == null) {
            ToastUtil.showToast("验证失败");
        } else {
            String response = object.toString();
            // Status 0 from ResponseParser means the code was accepted; any other status clears
            // the cells and forces the keyboard back up for a retry.
            if (ResponseParser.parseStatus(response) == 0) {
                goToPasswordSetting();
            } else {
                ToastUtil.showToast("验证码输入错误");
                passwordView.clear();
                inputMethodManager.showSoftInput(passwordView, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    /**
     * 提取六位验证码
     */
    private String extractSixDigitCode(String string) {
        // Matches runs of digits and dots; the last run exactly six characters long wins, e.g.
        // "code 123456, valid 10 min" gives "123456", and the result is null when no run fits.
        String regex = "[0-9\\.]+";
        String result = null;
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(string);
        while (m.find()) {
            if (m.group().length() == 6) {
                result = m.group();
            }
        }
        return result;
    }

    private void bindViews() {
        scrollView = (ScrollView) findViewById(R.id.scVerification);
        titleView = (TextView) findViewById(R.id.tvVerificationTitle);
        passwordView = (PasswordView) findViewById(R.id.etInputVerification);
        resendView = (TextView) findViewById(R.id.tvVerificationShow);
        voiceButton = (TextView) findViewById(R.id.tvUseAudio);
        targetPhoneView = (TextView) findViewById(R.id.target_phonenum);
        backView = (ImageView) findViewById(R.id.ivVerificationBack);
        setStatusBarHoldView(findViewById(R.id.statusbar_verification));
    }

    private void readIntentExtras() {
        phoneNum = getIntent().getStringExtra("PHONE_NUM");
        // Read as a long and stored as text because verifyCode and the next screen take it as a
        // String.
        verificationCodeId = String.valueOf(getIntent().getLongExtra("VERIFICATION_CODE_ID", 0L));
        registerOrForgotPassMode = getIntent().getIntExtra("com.leshangxue.login.REGISTER_OR_FORGOTPASS", 1);
        if (registerOrForgotPassMode == 1) {
            titleView.setText("注册");
        } else if (registerOrForgotPassMode == 3) {
            titleView.setText("重置密码");
        } else if (registerOrForgotPassMode == 2) {
            titleView.setText("找回密码");
            // Only mode 2 requests a code on arrival; the other modes start from the id passed in
            // the intent.
            requestVerificationCode(0);
        } else if (registerOrForgotPassMode == 5) {
            titleView.setText("绑定手机号");
        }
        // One full turn every 500 ms, repeating forever, pivoting on the centre of the view.
        rotateAnimation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        targetPhoneView.setText("验证码已经发送到 " + phoneNum);
    }

    private void setupListeners() {
        // The voice button stays hidden until the first countdown finishes.
        voiceButton.setOnClickListener(new VoiceCodeClickListener());
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked here because requestVerificationCode would otherwise restart the
                // countdown even with no connection.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtil.showToast("当前网络不可用");
                    return;
                }
                requestVerificationCode(0);
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Focus is taken now and the keyboard requested 500 ms later, giving the window time to
        // lay out first.
        passwordView.requestFocus();
        // 延迟弹出软键盘
        passwordView.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(passwordView, 0);
            }
        }, 500);

        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The first pass records the baseline height; later passes are compared
                        // against it.
                        if (scrollBaseHeight == -1) {
                            scrollBaseHeight = scrollView.getMeasuredHeight();
                        } else {
                            int current = scrollView.getMeasuredHeight();
                            // 高度减少超过100（键盘弹起）时延迟滚动
                            int offsetY = 0 - current;
                            if (scrollBaseHeight - current > 100 && 0 > current) {
                                scrollToDelayed(5, offsetY + 10);
                            }
                        }
                    }
                }
        );
        passwordView.setPasswordListener(new PasswordView.PasswordListener() {
            @Override
            public void onInputComplete() {
                // Called once all cells are filled; submitVerificationCode disables the view so no
                // second submit happens before the reply.
                submitVerificationCode();
            }

            @Override
            public void onInputChanged(String password) {
            }

            @Override
            public void onInputStateChanged(String password, boolean isComplete) {
            }
        });
        // Starts the first resend wait; in mode 2 this replaces the timer started by the send in
        // readIntentExtras.
        startCountDown(COUNTDOWN_SECONDS);
    }

    /**
     * 提交验证码进行验证动作
     */
    private void submitVerificationCode() {
        // Stays disabled until onVerifyResult re-enables it.
        disablePasswordInput();
        showProgressDialog("验证中...");
        // Kept in a field because goToPasswordSetting forwards it to the next screen.
        verificationCode = passwordView.getPassword();
        PostManager.getInstance().verifyCode(phoneNum, verificationCodeId, verificationCode, new VerifyCodeCallback());
    }

    private void disablePasswordInput() {
        passwordView.setEnabled(false);
    }

    private void enablePasswordInput() {
        passwordView.setEnabled(true);
    }

    /**
     * 取消定时器
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Passes phone, mode, code id and typed code to PasswordSettingActivity; CLEAR_TOP removes
     * activities above an existing instance of it in the task.
     */
    public void goToPasswordSetting() {
        Intent intent = new Intent();
        intent.setClass(VerificationActivity.this, PasswordSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TEL_NUM", phoneNum);
        intent.putExtra("com.leshangxue.login.REGISTER_OR_FORGOTPASS", registerOrForgotPassMode);
        intent.putExtra("VERIFICATION_CODE_ID", verificationCodeId);
        intent.putExtra("VERIFICATION_CODE", verificationCode);
        // The mode doubles as request code; onActivityResult does not check it and finishes either
        // way.
        startActivityForResult(intent, registerOrForgotPassMode);
    }

    /**
     * 重新请求验证码
     *
     * @param useAudio 是否使用语音
     */
    public void requestVerificationCode(int useAudio) {
        // The countdown restarts before the phone check, so a number rejected by
        // ObtezoUtils.isPhoneNumber still locks resend for 30 s without sending anything.
        startCountDown(COUNTDOWN_SECONDS);
        Analytics.recordEvent(R.string.umeng1_get_verify_code, this);
        if (!ObtezoUtils.isPhoneNumber(phoneNum)) return;

        // Mode 1 sends code type 1, modes 2 and 3 share type 2, and mode 5 sends no request here.
        if (registerOrForgotPassMode == 1) {
            PostManager.getInstance().sendCode(phoneNum, 1, useAudio, new SendCodeCallback());
        } else if (registerOrForgotPassMode == 2 || registerOrForgotPassMode == 3) {
            PostManager.getInstance().sendCode(phoneNum, 2, useAudio, new SendCodeCallback());
        }
    }

    public void onSendCodeResult(String result) {
        if (result == null) {
            ToastUtil.showMessage(getResources().getString(R.string.network_unavailable));
        } else {
            // On success the reply is a JSON array whose element 1 is an object string holding
            // verification_code_id; it replaces the current id so the next verifyCode call pairs
            // with the newest code.
            if (ResponseParser.parseStatus(result) == 0) {
                try {
                    JSONArray contentArray = new JSONArray(result);
                    String content = contentArray.getString(1);
                    JSONObject jsonObject = new JSONObject(content);
                    verificationCodeId = jsonObject.getString("verification_code_id");
                } catch (Exception e) {
                    ToastUtil.showMessage("数据解析错误");
                    AppLog.verbose(TAG, "Error: " + e);
                }
            } else {
                // On failure element 0 is parsed instead; only status 4 shows the server's msg,
                // while other statuses and parse errors only reach the log.
                try {
                    JSONArray contentArray = new JSONArray(result);
                    String content = contentArray.getString(RESERVED_ZERO);
                    JSONObject jsonObject = new JSONObject(content);
                    int status = jsonObject.getInt("status");
                    if (status == 4) {
                        if (registerOrForgotPassMode == 1) {
                        } else if (registerOrForgotPassMode == 2) {
                        } else if (registerOrForgotPassMode == 3) {
                        }
                        ToastUtil.showToast(jsonObject.getString("msg"));
                    }
                } catch (Exception e) {
                    AppLog.debug(TAG, "Error: " + e);
                }
            }
        }
    }

    /**
     * 语音接收验证码点击监听器
     */
    class VoiceCodeClickListener implements View.OnClickListener {

        /**
         * Rebuilt on every click, so dismissDialog only closes the latest dialog.
         */
        private AlertDialog dialog;

        private void dismissDialog() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(VerificationActivity.this);
            View view = getLayoutInflater().inflate(R.layout.dialog_voice_register, null);
            builder.setView(view);
            dialog = builder.create();

            TextView tvCancle = (TextView) view.findViewById(R.id.tvCancle);
            tvCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });

            TextView tvOk = (TextView) view.findViewById(R.id.tvOk);
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // useAudio 1 asks for a voice code; the call also restarts the countdown and
                    // hides the voice button.
                    requestVerificationCode(1);
                    dismissDialog();
                }
            });

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });

            // Outside touches are ignored; the back key can still cancel the dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * 验证码请求倒计时器 .
     */
    class ResendCountDownTimer extends CountDownTimer {

        /**
         * Holds whole seconds left after each tick; it starts at 30 whatever duration the
         * constructor receives.
         */
        long remainingSeconds = 30;

        public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        private void setRemainingSeconds(long remainingSeconds) {
            this.remainingSeconds = remainingSeconds;
        }

        @Override
        public void onFinish() {
            // After the wait the voice option appears and resend becomes clickable again.
            voiceButton.setText(Html.fromHtml("收不到短信?<u>接收语音验证码</u>"));
            voiceButton.setVisibility(View.VISIBLE);
            resendView.setText(Html.fromHtml("<font color='#0099dd'>重新发送验证码</font>"));
            resendView.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: 29400 ms left shows 29.
            resendView.setText(millisUntilFinished / 1000 + " 秒后可重新发送验证码");
            setRemainingSeconds(millisUntilFinished / 1000);
        }
    }

    class SendCodeCallback extends ResponseListener<String> {
        @Override
        public void onError(VolleyError err) {
            // A null obj marks the failure; onSendCodeResult turns it into the network-unavailable
            // message.
            Message message = new Message();
            message.obj = null;
            message.what = MSG_SEND_CODE;
            handler.sendMessage(message);
        }

        @Override
        public void onSuccess(String obj) {
            Message message = new Message();
            message.obj = obj;
            message.what = MSG_SEND_CODE;
            handler.sendMessage(message);
        }
    }

    class VerifyCodeCallback extends ResponseListener<String> {
        @Override
        public void onError(VolleyError err) {
            Message message = new Message();
            message.what = MSG_VERIFY_CODE;
            message.obj = null;
            handler.sendMessage(message);
        }

        @Override
        public void onSuccess(String obj) {
            Message message = new Message();
            message.what = MSG_VERIFY_CODE;
            message.obj = obj;
            handler.sendMessage(message);
        }
    }

    /**
     * Bound to the looper of the thread that creates the activity, so both result methods run
     * there and can touch the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND_CODE:
                    // Converted to a String here; null stays null so onSendCodeResult can tell a
                    // failure apart.
                    onSendCodeResult(msg.obj == null ? null : msg.obj.toString());
                    break;
                case MSG_VERIFY_CODE:
                    onVerifyResult(msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
}
