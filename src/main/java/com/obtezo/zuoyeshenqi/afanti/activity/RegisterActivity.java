/*
 * Drives a phone-number screen whose behaviour depends on an integer mode read from the launching
 * intent: it requests a verification code for the typed number, or signs in through WeChat or QQ.
 * The next button checks the number and the agreement box and sends the request through
 * PostManager. VerifyCodeListener hands the reply to parseVerifyCodeResponse, which uses the
 * handler to open VerificationActivity or PasswordSettingActivity. Third-party sign-in produces a
 * code or token that LoginResponseListener turns into a saved login, a LoginEvent and, for
 * accounts without a usable phone number, a new instance of this screen in mode 5.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.animation.LayoutTransition;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;
import com.obtezo.zuoyeshenqi.afanti.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.LoginEvent;
import unnamed.LoginManager;
import unnamed.ResponseParser;
import unnamed.ResponseListener;
import unnamed.AccountApi;
import unnamed.PostManager;
import unnamed.ActivityPreferences;
import unnamed.AppLog;
import unnamed.ConfigManager2;
import unnamed.NetworkUtils;
import unnamed.ToastUtil;
import unnamed.AppInfoUtils;
import unnamed.Analytics;
import unnamed.DataSyncManager;

public class RegisterActivity extends BackActionBarActivity {
	
	private static final String TAG = "RegisterActivity";
	
	private LinearLayout inputArea;
	private RelativeLayout nextButton;
	private ImageView backButton;
	private LinearLayout thirdPartyLayout;
	private TextView descriptionText;
	private CheckBox agreementCheckBox;
	private RotateAnimation loadingAnimation;
	private ImageView clearButton;
	private TextView titleText;	
	private ImageView loadingIcon;
	private LinearLayout weixinButton;
	private LinearLayout qqButton;
    private LinearLayout thirdPartTipsLayout = null;
    private LinearLayout thirdPartPanel = null;
    
    /**
     * Not read or written anywhere in this class.
     */
    private boolean keyboardVisible;
    private static final int MSG_OPEN_VERIFICATION = 29030;
	private static final int MSG_GOTO_LOGIN = 18;
	private String phoneNum;
	/**
	 * Defaults to 1 and is overwritten in initViews from the intent extra. parseVerifyCodeResponse
	 * can move it between 1 and 4. It is also the request code for both child screens, which
	 * onActivityResult compares against.
	 */
	int mode =  1;
	
	private EditText phoneEditText = null;
	private ScrollView scrollView = null;
	public TextView errorTips = null;
	
	/**
	 * Stays -1 until a successful verification-code reply supplies verification_code_id. It is
	 * forwarded to VerificationActivity.
	 */
	private long verificationCodeId = -1;
	private boolean backgroundHighlighted = false ;
	private Tencent                          tencent         = null;
	private QqLoginListener                  qqListener;
	
	/**
	 * Defers the two screen changes that parseVerifyCodeResponse chooses, so they run as separate
	 * messages on the main looper. Each child is started with the current mode as its request
	 * code.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_OPEN_VERIFICATION:

				Intent intent = new Intent();
				intent.setClass(RegisterActivity.this, VerificationActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("PHONE_NUM",phoneNum);			
				intent.putExtra("VERIFICATION_CODE_ID",verificationCodeId);
				intent.putExtra("com.leshangxue.login.REGISTER_OR_FORGOTPASS", mode);
				startActivityForResult(intent, mode);
				break;
			case MSG_GOTO_LOGIN:
				gotoLoginActivity(null);
				break;
			}
		}
	};
    /**
     * Posting the scroll lets the shrunken layout settle before smoothScrollTo runs. destHeight is
     * an absolute y offset, not a delta.
     */
    private void smoothScrollLater(long milliseconds, final int destHeight) {
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, destHeight);
            }
        }, milliseconds);
    }

    /**
     * Holds the scroll view height from the first global layout pass, which is taken as the height
     * without the keyboard. -1 means not yet measured.
     */
    private int initialScrollHeight = -1;
    
	/**
	 * Reads access_token, expires_in and openid from a QQ login result. A missing key makes
	 * getString throw, which is caught and logged, so nothing is set. The values are applied to
	 * tencent only when all three are non-empty.
	 */
	private void saveThirdPartyToken(JSONObject jsonObject){
		try {
			String token = jsonObject.getString("access_token");
			String expire =	jsonObject.getString("expires_in");
			String openId =	jsonObject.getString("openid");
			
			AppLog.debug(TAG, "openId： "+openId);
			if( !TextUtils.isEmpty(token) && !TextUtils.isEmpty(expire) && !TextUtils.isEmpty(openId) ){
				tencent.setAccessToken(token, expire);
				tencent.setOpenId(openId);
			}
		} catch (Exception e) {
			AppLog.error(TAG, "initOpenidAndToken", e);
		}
	}
	
	private void setThirdPartyVisible(boolean visible) {
		if (visible) {
			thirdPartyLayout.setVisibility(View.VISIBLE);
		} else {
			thirdPartyLayout.setVisibility(View.GONE);
		}
	}
	
	  /**
	   * Shared by the success and error paths of VerifyCodeListener; null means the request
	   * failed. The next button and spinner are reset before parsing, so a parse failure still
	   * leaves the button usable.
	   */
	  private void onVerifyCodeResult(String response) {
	        nextButton.setEnabled(true);
	        loadingIcon.clearAnimation();
	        loadingIcon.setVisibility(View.INVISIBLE);
	        parseVerifyCodeResponse(response);
	    }
	  
	  /**
	   * Used only in mode 5. It swaps the logo and normal tip for the bind tip and changes the
	   * description text.
	   */
	  private void showBindPhoneMode() {
	        findViewById(R.id.iv_logo).setVisibility(View.INVISIBLE);
	        findViewById(R.id.tv_tips).setVisibility(View.INVISIBLE);
	        findViewById(R.id.tv_bind_tips).setVisibility(View.VISIBLE);
	        descriptionText.setText("立即绑定");
	    }
	  /**
	   * Millisecond timestamps of the last accepted tap on each sign-in button; 0 means no tap
	   * yet. They drive the one-second tap filters.
	   */
	  private long lastWeixinClickTime = 0;
	    private long lastQqClickTime = 0;

	    /**
	     * getPackageInfo throws NameNotFoundException for an absent package. That exception is
	     * caught, so the method returns false instead of propagating it.
	     */
	    private boolean isPackageInstalled(String pkgName) {
	        PackageInfo packageInfo = null;
	        try {
	            packageInfo = getPackageManager().getPackageInfo(pkgName, 0);
	        } catch (Exception e) {
	            AppLog.verbose(TAG,"isPackageInstalled error: " +e);
	        }
	        return packageInfo != null;
	    }
	  
	  /**
	   * Must run after initViews, because every listener here uses views found there.
	   */
	  private void bindClickListeners(){
		   nextButton.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View arg0) {
	                phoneNum = phoneEditText.getText().toString();

	                if (ObtezoUtils.isPhoneNumber(phoneNum)) {
	                	if (!agreementCheckBox.isChecked()) {
	                		ToastUtil.showShort("请先同意相关协议");
	                	} else {
	                        // Disabled until onVerifyCodeResult re-enables it, which blocks
	                        // duplicate requests while one is pending. requestVerifyCode also
	                        // re-enables it when the number is rejected.
	                        nextButton.setEnabled(false);
	                        requestVerifyCode();
	                	}
	                } else {
	                    ToastUtil.showShort("请输入正确格式手机号");
	                }
	            }
	        });

	        weixinButton.setOnClickListener(new View.OnClickListener() {

				@Override
	            public void onClick(View v) {
	                if (!agreementCheckBox.isChecked()) {
	                	ToastUtil.showShort("请先同意相关协议");
	                	return;
	                }
	                // Ignore repeated taps within one second
	        		if (lastWeixinClickTime != 0
	                        && System.currentTimeMillis()-lastWeixinClickTime < 1000
	                        ) {
	                    return;
	                }
	                // The timestamp is recorded before the install and network checks. A tap that
	                // fails those checks still blocks another tap for one second.
	                lastWeixinClickTime = System.currentTimeMillis();

	                if (!isPackageInstalled("com.tencent.mm")) {
	                    ToastUtil.showLong( "未安装微信");
	                    return;
	                }
	                
	                if (!NetworkUtils.isNetworkAvailable()) {
	                    ToastUtil.showLong("登录失败，请检查网络");
	                    return;
	                }


	                // Stays disabled until the WeChat auth callback arrives or onResume runs,
	                // whichever happens first.
	                weixinButton.setEnabled(false);


	                SendAuth.Req req = new SendAuth.Req();
	                req.scope = "snsapi_userinfo";
	                req.state = "c02ca6137012e86c39effc";
	                LeshangxueApplication.wxApi.sendReq(req);
	                // The callback is registered after sendReq. An empty or null code only
	                // re-enables the button, without starting a login.
	                WXEntryActivity.setAuthCallback(new WXEntryActivity.AuthCallback() {
	                    @Override
	                    public void onAuthResult(String code) {
	                        weixinButton.setEnabled(true);
	                        if (!TextUtils.isEmpty(code)) {
	                            loginWithToken(code);
	                        }
	                    }
	                });

	            }
	        });

	        qqButton.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                if (!agreementCheckBox.isChecked()) {
	                	ToastUtil.showShort("请先同意相关协议");
	                	return;
	                }
	                // Ignore repeated taps within one second
	                if (lastQqClickTime != 0
	                        && System.currentTimeMillis()-lastQqClickTime < 1000
	                        ) {
	                    return;
	                }
	                lastQqClickTime = System.currentTimeMillis();

	                if (!isPackageInstalled("com.tencent.mobileqq")) {
	                    ToastUtil.showLong("未安装QQ");
	                    return;
	                }
	                
	                if (!NetworkUtils.isNetworkAvailable()) {
	                    ToastUtil.showLong("登录失败，请检查网络");
	                    return;
	                }

	                // Re-enabled by each of the three QqLoginListener callbacks, and by onResume.
	                qqButton.setEnabled(false);

	                // A new Tencent instance and listener are created on every accepted tap.
	                // onActivityResult forwards results to whichever pair was created last.
	                tencent = Tencent.createInstance("YOUR_QQ_APP_ID",getApplicationContext());
	                qqListener = new QqLoginListener();
	                tencent.login(RegisterActivity.this,"all" ,qqListener);
	            }
	        });
	  }
	   private void showAlertDialog(String message) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(message);
	        builder.setPositiveButton("知道了", null);
	        builder.show();
	    }

	public void initViews(){
		// The extra key is shared by every screen this one starts, so the mode travels with the
		// flow.
		mode = getIntent().getIntExtra("com.leshangxue.login.REGISTER_OR_FORGOTPASS", 1);
		inputArea = (LinearLayout) findViewById(R.id.llInputArea);
		titleText = (TextView) findViewById(R.id.tvRegisterTitle);
		phoneEditText = (EditText) findViewById(R.id.etRegister);
		nextButton = (RelativeLayout) findViewById(R.id.rlRegisterNextProcess);
		descriptionText =  (TextView) findViewById(R.id.tvRegisterDescription);
		scrollView	= (ScrollView)findViewById(R.id.scRegister);
		errorTips = (TextView) findViewById(R.id.tvRegisterErrorTips);
		clearButton = (ImageView) findViewById(R.id.ivRegisterClear);
		loadingIcon = (ImageView) findViewById(R.id.ivRegisterLoading);
		backButton = (ImageView) findViewById(R.id.ivRegisterBack);
		thirdPartyLayout = (LinearLayout) findViewById(R.id.llThirdParty);
		qqButton = (LinearLayout) findViewById(R.id.llQQ);
		weixinButton = (LinearLayout) findViewById(R.id.llWeixin);
        thirdPartTipsLayout = (LinearLayout) findViewById(R.id.thirdpartTips);
        thirdPartPanel = (LinearLayout) findViewById(R.id.thirdPartPannel);

        View statusBarHoldView = findViewById(R.id.statusbar_register);
        setStatusBarHoldView(statusBarHoldView);

	}
	
    /**
     * Sends the WeChat authorization code to AccountApi.weixinLogin. Both outcomes dismiss the
     * progress dialog shown here.
     */
    public void loginWithToken(String code) {
        showProgressDialog("登录中");
        AccountApi.getInstance().weixinLogin(code, new LoginResponseListener(), new ErrorDismissListener());
    }
 
    /**
     * Despite its parameter names, this is called with the QQ access token and open id and
     * forwards them to AccountApi.qqLogin.
     */
    public void loginWithPassword(String accont, String pass) {
        showProgressDialog("登录中");
        AccountApi.getInstance().qqLogin(accont, pass, new LoginResponseListener(), new ErrorDismissListener());
    }
	
	/**
	 * Relies on initViews having already filled the view fields. Besides input handling, it also
	 * builds the loading animation and installs the scroll and third-party panel listeners.
	 */
	public void initInputListeners(){

		agreementCheckBox = (CheckBox) findViewById(R.id.register_agreement_cbk);

		phoneEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (backgroundHighlighted) {
					 inputArea.setBackgroundResource(R.drawable.shape_register_edit_bg);
					 clearButton.setImageResource(R.drawable.register_num_clear);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

				 // The clear button is kept invisible rather than gone, so the input row keeps its
				 // width.
				 if (s.length() > 0) {
					 clearButton.setVisibility(View.VISIBLE);
				 } else {
					 clearButton.setVisibility(View.INVISIBLE);
				 }
			}
			
		});
		
		inputArea.requestFocus();

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                // Like the hardware back key, this button clears ActivityPreferences and then
                // closes the screen.
                ActivityPreferences.clear(RegisterActivity.this);
				RegisterActivity.this.finish();
			}
		});
		
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				phoneEditText.setText("");
			}
		});

		bindClickListeners();



		// Turns 0 to 359 degrees around the view's centre, not 360, so the last and first frames
		// do not repeat the same angle. At 500 ms per turn, repeated forever with a linear rate,
		// the icon spins at a steady two turns per second.
		loadingAnimation = new RotateAnimation(0f, 359f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        loadingAnimation.setDuration(500);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setInterpolator(new LinearInterpolator());


        // When the soft keyboard shrinks the layout, scroll the next button into view
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: the first layout measures 1800 px. With the keyboard up it measures
                // 1000, and 800 is more than 100. If the next button's top is 1100 and its height
                // 120, its bottom is 1220, beyond 1000, so the view scrolls to 230 after 5 ms.
                if (initialScrollHeight == -1) {
                    initialScrollHeight = scrollView.getMeasuredHeight();
                } else {
                    int oldHeight = initialScrollHeight;
                    int newHeight = scrollView.getMeasuredHeight();
                    if (oldHeight-newHeight > 100) {
                        int bottom = nextButton.getTop() + nextButton.getMeasuredHeight();
                        if (bottom > newHeight) {
                            smoothScrollLater(5, bottom - newHeight + 10);
                        }
                    }
                }
            }
        });



        thirdPartTipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LayoutTransition exists only from API 11. On older systems the panel just
                // toggles without animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    LayoutTransition transition = new LayoutTransition();
                    thirdPartyLayout.setLayoutTransition(transition);
                }
                thirdPartPanel.setVisibility(thirdPartPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

	}
	
    /**
     * Expects a JSON array whose first element is a status object with status and msg. On success
     * its second element holds verification_code_id. A null response is treated as a network
     * failure.
     */
    public void parseVerifyCodeResponse(String response) {
        AppLog.warn(TAG, " parseResponseString " + response);
        if (response == null) {
            ToastUtil.showShort(getResources().getString(R.string.network_unavailable));
        } else { 
     	   if (ResponseParser.getStatus(response) == 0) {
                // A successful code request in mode 4 drops back to mode 1 before
                // VerificationActivity is opened.
                if (mode == 4) {
                    mode = 1;
                }
                try {
                    JSONArray array = new JSONArray(response);
                    String string = array.getString(1);

                    JSONObject obj = new JSONObject(string);
                    verificationCodeId = obj.getLong("verification_code_id");
                    handler.sendEmptyMessage(MSG_OPEN_VERIFICATION);
                } catch (Exception e) {
                	ToastUtil.showShort("数据解析错误");
                    AppLog.verbose(TAG, "Error: " + e);
                }
            } else {
                // Errors are read from the first array element. Status 4 in mode 1 or 4 switches
                // to mode 4 and opens PasswordSettingActivity. In modes 2 and 3 it shows msg
                // inline, and status 31 also shows msg. Other statuses are ignored without
                // feedback.
                try {
                    JSONArray array = new JSONArray(response);
                    String string = array.getString(0);

                	JSONObject obj = new JSONObject(string);
                	
                	if (obj.getInt("status") == 4) {
                		if (mode == 1 || mode == 4) {
                            mode = 4;
                            handler.sendEmptyMessage(MSG_GOTO_LOGIN);
                        } else if (mode == 2|| mode == 3) {
                        	errorTips.setText(obj.getString("msg"));
                        	errorTips.setVisibility(View.VISIBLE);
                        }
                	}
                    
                	if (obj.getInt("status") == 31) {
                    	errorTips.setText(obj.getString("msg"));
                        errorTips.setVisibility(View.VISIBLE);
                    }
                	
                	
                } catch (Exception e) {
                	AppLog.debug(TAG, "Error: " + e);
                }
            }
        }
    }
    
    /**
     * Rechecks the number even though the click handler already did, because phoneNum is a field
     * that other code can change. The stored INSTALL_ID is cleared before each request.
     */
    public void requestVerifyCode() {
    	int postType = 0;
    	Analytics.onEvent(R.string.umeng1_get_verify_code, this);
        ConfigManager2.getInstance().putString("INSTALL_ID", null);
        AppLog.debug(TAG,"phone number " +phoneNum + " reason "+ mode);
        if (ObtezoUtils.isPhoneNumber(phoneNum)) {
           loadingIcon.setVisibility(View.VISIBLE);
            loadingIcon.startAnimation(loadingAnimation);
            // Map the screen mode to the verification code request type; 0 means no request
            if (mode == 1 || mode == 4) {
            	postType = 1;
            } else if (mode == 2 || mode == 3) {
            	postType = 2;
            } else if (mode == 5) {
            	postType = 4;
            } else {
            	postType = 0;
            }
            
            if (0 != postType) {
                PostManager.getInstance().requestVerificationCode(phoneNum, postType, 0, new VerifyCodeListener());
            }
        }else {
            ToastUtil.showLong("请输入正确的手机号");
            nextButton.setEnabled(true);
        }
    }

    /**
     * Both callbacks end in onVerifyCodeResult, so the button and spinner are always restored when
     * the request finishes.
     */
    class VerifyCodeListener extends ResponseListener<String> {
        @Override
        public void onResponse(String response) {
            onVerifyCodeResult(response);
        }

        @Override
        public void onError(VolleyError error) {
            onVerifyCodeResult(null);
        }
    }

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_register;
	}

	/**
	 * Opens PasswordSettingActivity with the number as TEL_NUM and the current mode. The view
	 * argument is not read, which is why the handler can pass null.
	 */
	public void gotoLoginActivity(View view) {
		Intent intent = new Intent();
		intent.setClass(this, PasswordSettingActivity.class);
		intent.putExtra("TEL_NUM",phoneNum);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("com.leshangxue.login.REGISTER_OR_FORGOTPASS", mode);
		startActivityForResult(intent, mode);		
	}
	
    /**
     * QQ login results are forwarded to the Tencent SDK only after a QQ login has created tencent.
     * An OK result from a child started with the current mode as request code also closes this
     * screen with OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        if (tencent != null ) {
            AppLog.debug(TAG,"request code " + requestCode + " result code " + resultCode );
            Tencent.onActivityResultData(requestCode,resultCode,data,qqListener);
        }
    	
    	if (resultCode == RESULT_OK && requestCode==mode) {
    		setResult(RESULT_OK);
    		finish();
    	}
    }

	/**
	 * Opens the privacy agreement page in BrowserNewActivity. onClickUserAgreement does the same
	 * with the user agreement page.
	 */
	public void onClickPrivacyAgreement(View v) {
        Intent intent = new Intent(this, BrowserNewActivity.class);
        intent.putExtra("TARGET_URL",
                "https://static.example/data/file/privacy_agreement/privacy_agreement.html");
        startActivity(intent);
    }

	public void onClickUserAgreement(View v) {
        Intent intent = new Intent(this, BrowserNewActivity.class);
        intent.putExtra("TARGET_URL",
                "https://static.example/data/file/user_agreement/user_agreement.html");
        startActivity(intent);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		// TEL_NUM prefills the field when another screen passes a number back in.
		if (getIntent().hasExtra("TEL_NUM")) {
			phoneEditText.setText(getIntent().getStringExtra("TEL_NUM"));
		}
		hideActionBar();
		initInputListeners();

		// Modes 3 and 5 hide the third-party sign-in area. Mode 5 also switches to the bind-phone
		// layout. Other modes keep the default title and layout.
		if (mode == 3) {
    		titleText.setText("重置密码");
    		setThirdPartyVisible(false);
    	} else if (mode == 5) {
    		titleText.setText("绑定手机号");
    		showBindPhoneMode();
    		setThirdPartyVisible(false);
    	}
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
	}
	@Subscribe
	@Override
	public void onEvent(LoginEvent loginEvent) {
		super.onEvent(loginEvent);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press clears ActivityPreferences, consumes the key and finishes the
		// activity. Repeated key events fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
	        ActivityPreferences.clear(this);
	        finish();
	        return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();


        // Re-enabling both sign-in buttons here recovers them if the WeChat or QQ flow returned
        // without calling back.
        weixinButton.setEnabled(true);
        qqButton.setEnabled(true);
    }



	/**
	 * Shared by both sign-in requests. On a network error it only dismisses the progress dialog,
	 * with no message shown.
	 */
	class ErrorDismissListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			dismissProgress();
		}
	}

    /**
     * Handles the reply for both WeChat and QQ sign-in. Status 0 saves the login, clears stored
     * user data, starts a sync and posts LoginEvent, then closes with OK. Status 37 shows the
     * server message in a dialog. Other statuses only dismiss the progress dialog.
     */
    class LoginResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(final String response) {
            dismissProgress();

            String data = "";

            // If the first element cannot be read, a failure toast appears, but processing still
            // goes on using getStatus on the raw response.
            try {
                data = new JSONArray(response).getString(0);
            } catch (Exception e){
                ToastUtil.showLong("登录失败");
            }
            int errorCode = ResponseParser.getStatus(response);
            if (errorCode == 0) {
                LeshangxueApplication.getGlobalContext().saveLoginResult(response, "", "third_part_login");

                LeshangxueApplication.getGlobalContext().onLoginChanged();
                AppInfoUtils.clearUserData(RegisterActivity.this);
                LoginManager.getInstance().onLoginSuccess();
                DataSyncManager.getInstance().sync();
                EventBus.getDefault().post(new LoginEvent());
                // Accounts without a valid phone number are sent to the bind-phone screen
                String phone = UserInfo.getInstance().getTelephone();
                // The pattern needs 11 or more digits and nothing else. For example, "1380013800"
                // has only 10 digits, so the bind-phone screen opens before this one closes.
                if (TextUtils.isEmpty(phone) || !Pattern.matches("[0-9]{11,}",phone)) {
                    Intent bindPhone = new Intent(RegisterActivity.this,RegisterActivity.class);
                    bindPhone.putExtra("com.leshangxue.login.REGISTER_OR_FORGOTPASS", 5);
                    startActivity(bindPhone);
                }

                setResult(RESULT_OK);
                finish();
            } else if (37 == errorCode) {
                // The dialog is skipped when the activity is already finishing, which avoids
                // showing a dialog on a closing screen.
                if (!isFinishing()) {
                    showAlertDialog(ResponseParser.getMessage(data));
                }
            }
        }
    }
	/**
	 * Created fresh for each QQ tap, together with tencent. It also receives results through
	 * Tencent.onActivityResultData.
	 */
	class QqLoginListener implements IUiListener {

		private QqLoginListener() {}

		@Override
		public void onCancel() {
		    qqButton.setEnabled(true);
		}

		@Override
		public void onComplete(Object object) {
			AppLog.debug(TAG,"Third part login complete");

            qqButton.setEnabled(true);
            // The button is re-enabled before these checks, so a null or empty result leaves it
            // usable without starting a login.
            if (null == object) {
				return;
			}		
			JSONObject jsonObject = (JSONObject)object;
			if(0 == jsonObject.length()){
                return;
			}		
			saveThirdPartyToken(jsonObject);
			// The token and open id are read back from tencent. If saveThirdPartyToken skipped
			// setting them, these return whatever tencent already held.
			loginWithPassword(tencent.getAccessToken(), tencent.getOpenId());
            AppLog.debug(TAG,"loginListener");
		}

		@Override
		public void onError(UiError error) {
            AppLog.verbose(TAG,""+error);

            qqButton.setEnabled(true);

        }		
	}
}
