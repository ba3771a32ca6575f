/*
 * Lets a logged-in user submit an invite code once and then shows the code already used. onCreate
 * reads the FROM_PASSWORDACTIVITY extra, binds the views and calls refreshInviteState. That method
 * restores the read-only display from the code stored under USED_INVITE_CODE in ConfigManager2, or
 * else shows the input form. The invite button sends the trimmed input through
 * ApiClient.submitInviteCode and turns the server's numeric error code into a toast. The success
 * cases store the code and call showUsedInviteCode. The fromPasswordActivity flag decides which
 * views are hidden, and it makes showUsedInviteCode close the screen.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import unnamed.ConfigManager2;
import unnamed.ApiClient;
import unnamed.ResponseListener;
import unnamed.ResponseParser;
import unnamed.ToastUtil;
import unnamed.UserSyncHelper;

@Deprecated
public class InviteFriendActivity extends BackActionBarActivity {
    private ImageView inviteCodeImage;
    private TextView sentTipsText;
    private TextView ignoreText;
    private Button inviteButton;
    /**
     * The user types the code here; the click handler reads it, and showUsedInviteCode hides it
     * once a code is recorded.
     */
    private EditText inputInviteNum;
    private TextView usedInviteCodeText;
    /**
     * Holds the input form; it is hidden only when the screen was opened with
     * FROM_PASSWORDACTIVITY set.
     */
    private LinearLayout inviteLayout;
    //opened from PasswordActivity
    private boolean fromPasswordActivity = false;

    /**
     * Set on each click and read again inside the response callback, so the submitted code can be
     * stored and shown after the server replies.
     */
    private String inviteCode;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_invite_friend;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // Bundle.getBoolean returns false when the key is absent, so only an explicit true
            // extra changes the layout rules.
            fromPasswordActivity = extra.getBoolean("FROM_PASSWORDACTIVITY");
        }
        setActionBarAsBack("");

        //init views
        inviteCodeImage = (ImageView)findViewById(R.id.ivInviteCode);
        sentTipsText = (TextView)findViewById(R.id.tvSendedTips);
        ignoreText = (TextView)findViewById(R.id.tvIgnore);
        inviteButton = (Button)findViewById(R.id.btInviteFriend);
        inputInviteNum = (EditText)findViewById(R.id.etInputInviteNum);
        usedInviteCodeText = (TextView)findViewById(R.id.tvUsedInviteCode);
        inviteLayout = (LinearLayout)findViewById(R.id.linearLayout1);

        //refresh status
        refreshInviteState();

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim() removes surrounding whitespace, so a code typed with stray spaces is sent
                // and stored without them.
                inviteCode = inputInviteNum.getText().toString().trim();
                if(validateInviteCode(inviteCode)){
                    // When no account is logged in, nothing is sent and no message is shown.
                    if(ObtezoUtils.isAccountLoggedIn()){
                        showProgressDialog("");
                        ApiClient.getInstance().submitInviteCode(inviteCode, new ResponseListener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // The progress dialog is dismissed first on both the response and
                                // the error path, so no reply leaves it on screen.
                                dismissProgress();
                                // An empty reply is only logged; no toast is shown and the form
                                // stays as it was.
                                if(TextUtils.isEmpty(response)){
                                    AppLog.log("send ivite code return: ", "server return null");
                                } else {
                                    // Codes 1 and 4 both report an invalid code, and 3 is only
                                    // logged. Any code not listed gets the generic failure toast,
                                    // and only 0, 5 and 16 change the stored state or the view.
                                    switch(ResponseParser.getErrorCode(response)){
                                        case 0:
                                            ToastUtil.show("提交成功, 学币+5");
                                            // Storing the code means refreshInviteState shows the
                                            // read-only view on the next launch, not the form.
                                            ConfigManager2.getInstance().putString("USED_INVITE_CODE", inviteCode).commit();
                                            showUsedInviteCode(inviteCode);
                                            break;
                                        case 1:
                                            ToastUtil.show("邀请码无效");
                                            break;
                                        case 3:
                                            AppLog.log("send invite code return: ", "server error");
                                            break;
                                        case 4:
                                            ToastUtil.show("邀请码无效");
                                            break;
                                        case 5:
                                            //已经有邀请码直接返回
                                            ToastUtil.show("你已使用过一次邀请码");
                                            try {
                                                // For code 5 the reply is a JSON array whose second
                                                // element is itself a JSON string holding
                                                // invite_code. That is the code the account used
                                                // before, which is stored and shown in place of the
                                                // typed one.
                                                JSONArray jsonArray = new JSONArray(response);
                                                JSONObject errJson = new JSONObject(jsonArray.getString(1));
                                                String usedInviteCode = errJson.getString("invite_code");
                                                ConfigManager2.getInstance().putString("USED_INVITE_CODE", usedInviteCode).commit();
                                                showUsedInviteCode(usedInviteCode);
                                            } catch (JSONException e) {
                                            }
                                            break;
                                        case 6:
                                            ToastUtil.show("不能使用自己的邀请码");
                                            break;
                                        case 16:
                                            ToastUtil.show("成功加入卓越群组");
                                            // Both values are written in one chained commit, then
                                            // UserSyncHelper.syncUser is called to sync the user
                                            // data.
                                            ConfigManager2.getInstance().putInt("USER_TYPE", 16).putString("USED_INVITE_CODE", inviteCode).commit();
                                            UserSyncHelper.syncUser();
                                            showUsedInviteCode(inviteCode);
                                            break;
                                        default:
                                            ToastUtil.show("提交失败，请稍后再试");
                                            break;
                                    }
                                 }
                            }

                            @Override
                            public void onError(VolleyError error) {
                                dismissProgress();
                                ToastUtil.show("网络异常，请稍后再试");
                            }
                        });
                   }
               } else {
                   ToastUtil.show("请输入正确的邀请码");
               }
            }
        });
        ignoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ignore link just closes the screen; it stays visible only when the screen
                // came from PasswordActivity.
                finish();
            }
        });

        // check login status
        checkLogin();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Refresh invite UI state: input or show invite code
     */
    private void refreshInviteState(){
        // A null default plus the empty-string check means a stored empty value also counts as "no
        // code used yet".
        String inviteCode = ConfigManager2.getInstance().getString("USED_INVITE_CODE", null);
        if(inviteCode != null && !inviteCode.equals("")){
            showUsedInviteCode(inviteCode);
        }else{
            //没有填写邀请码
            sentTipsText.setText("填写来自小伙伴的邀请码，可获取5学币!");
            inviteCodeImage.setVisibility(View.GONE);
            // From PasswordActivity the input layout is hidden and the ignore link kept as a way
            // to skip. Otherwise the ignore link is hidden and the form stays.
            if(fromPasswordActivity){
                inviteLayout.setVisibility(View.GONE);
            }else{
                ignoreText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * check invite code, every code is accepted
     */
    private boolean validateInviteCode(String inviteCode){
        return true;
    }

    /**
     * show the used invite code
     */
    private void showUsedInviteCode(String validInviteCode){
        // finish() only schedules the close, so the lines after it still run and update the views
        // of the finishing activity.
        if(fromPasswordActivity){
            finish();
            inviteLayout.setVisibility(View.GONE);
        }else{
            ignoreText.setVisibility(View.GONE);
            inviteCodeImage.setVisibility(View.VISIBLE);
        }
        inputInviteNum.setVisibility(View.GONE);
        // The prefix is six characters followed by two spaces, so the code itself starts at index
        // 8, where the red span begins.
        String coloredStr = "已填写邀请码  " + validInviteCode;
        SpannableString spanableInfo = new SpannableString(coloredStr);
        spanableInfo.setSpan(new ForegroundColorSpan(Color.RED), 8, 14, 0); //8~14为邀请码颜色
        usedInviteCodeText.setText(spanableInfo);
        sentTipsText.setText("");
        // The button is both disabled and hidden, so no second submission can start from this
        // screen.
        inviteButton.setEnabled(false);
        inviteButton.setVisibility(View.GONE);
    }
}
