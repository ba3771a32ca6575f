/*
 * Lets the user send a question to a teacher after choosing a grade and a subject in two filter
 * grids. For a paid request (isFree extra of 0), each onResume fetches pricing data, which
 * includes balance, cost, an optional coupon and an optional package. handleSeekTeacherResponse
 * parses it into the shared result field, which bindResult and refreshPaymentState render and the
 * submit listener reads to choose cost_flag and coupon_id. The submit reply is stored in
 * responseData and SUBMIT_MESSAGE is posted to the handler. On success the handler updates the
 * locally stored Post and finishes the screen. initViews must run before any method that touches
 * the view fields.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Post;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Question;
import com.obtezo.zuoyeshenqi.afanti.basicclass.User;
import com.obtezo.zuoyeshenqi.afanti.pojo.SeekTeacherResult;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;
import com.obtezo.zuoyeshenqi.afanti.view.ScrollGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.FilterGridAdapter;
import com.google.gson.Gson;
import unnamed.AppLog;
import unnamed.DatabaseHelper;
import unnamed.PostUtils;
import unnamed.ConfigManager2;
import unnamed.ResponseListener;
import unnamed.ResponseParser;
import unnamed.ResponseResult;
import unnamed.Analytics;
import unnamed.ToastUtil;

public class SeekTeacherActivity extends BackActionBarActivity {
    public static final int POST_TARGET_TEACHER = 1;

    private final String tag = "SeekTeacherActivity";

    private ScrollGridView gradeGridView;
    private ScrollGridView subjectGridView;
    private FilterGridAdapter gradeAdapter;
    private FilterGridAdapter subjectAdapter;
    private String grade;
    private String subject;

    private Button submitButton;
    private TextView tryText;
    private TextView insufficientBalanceText;
    private LinearLayout submitLayout;
    private LinearLayout freeSubmitLayout;
    private Button freeSubmitButton;
    private LinearLayout contentLayout;
    private RelativeLayout tryLayout;
    private RelativeLayout loadingLayout;
    private TextView payTitleText;
    private TextView payContentText;
    private TextView consumeTitleText;
    private TextView consumeContentText;
    private TextView consumeUnitText;
    private RelativeLayout couponLayout;
    private TextView couponTitleText;
    private CheckBox couponCheckBox;
    private RelativeLayout vipLayout;
    private TextView vipTipText;
    private TextView vipContentText;
    private CheckBox vipCheckBox;
    private TextView vipActivationTag;
    final Gson jsonParser = new Gson();

    private Question question;
    private Post post;
    private int freeFlag;
    private SeekTeacherResult result;

    private String imageName;

    private int rewards = 0;
    private int postTarget = POST_TARGET_TEACHER;
    private ArrayList<User> referredFriends = new ArrayList<>();

    private static final int SUBMIT_MESSAGE = 1000;

    /**
     * Handles the submit reply. The Handler is built with the no-argument constructor, so it binds
     * to the looper of the thread that creates the activity. The network callback therefore hands
     * results over through responseData and this message rather than touching views itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUBMIT_MESSAGE:
                    dismissProgress();
                    // A null responseData is how the submit listener's onError reports a failed
                    // request, so it gets a generic toast and both buttons are re-enabled.
                    if (responseData == null) {
                        ToastUtil.showShort("\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u68c0\u67e5\u540e\u91cd\u8bd5");
                        enableSubmitButtons();
                        break;
                    }
                    // ResponseParser reads the reply's code. Code 0 means accepted, while 6 and 28
                    // each get their own fixed toast; any other code shows the server's message
                    // text.
                    ResponseResult parsedResponseData = ResponseParser.parseResult(responseData);
                    int status = parsedResponseData.getCode();
                    if(status==0){
                        Analytics.onEvent("seek_for_help_success_"+freeFlag,SeekTeacherActivity.this);
                        final DatabaseHelper dbManager = DatabaseHelper.getInstance(SeekTeacherActivity.this, "video_storage", UserInfo.getInstance().userID);
                        // The server's post_id is copied into the Post built by the submit
                        // listener, so the locally stored record can be matched with the server
                        // one. The Post status moves from 4, set before sending, to 6.
                        final long postID = ResponseParser.getLongValue(responseData, 1, "post_id");
                        AppLog.debug("submitQuestionActivity", "post_id is " + postID);
                        post.setPostStatus(6);
                        post.setPostId(postID);
                        dbManager.updatePost(post);
                        // Only a screen opened with a question notifies PostUtils. The Post and
                        // database update above happen either way.
                        if (question != null) {
                            PostUtils.onPostSubmitted(question, post, SeekTeacherActivity.this);
                        }
                        ToastUtil.showShort("\u95ee\u9898\u63d0\u4ea4\u6210\u529f\u5566");
                        finish();
                    }else if(status==6){
                        ToastUtil.showLong("\u4f59\u989d\u4e0d\u8db3!");
                    }else if(status==28) {
                        ToastUtil.showLong("\u4f18\u60e0\u5238\u5df2\u7ecf\u88ab\u4f7f\u7528!");
                    }else{
                        ToastUtil.showLong(parsedResponseData.getMessage());
                    }
                    // Every code except 0 leaves the screen open, so both buttons are re-enabled
                    // for another try. On 0 the activity has already been finished.
                    if(status!=0) {
                        submitButton.setEnabled(true);
                        freeSubmitButton.setEnabled(true);
                    }
                    break;
            }
        }
    };

    /**
     * Returns the subject list cut down for the current grade. The three grade strings compared
     * here keep the first 3, 7 or 8 entries, and any other grade or a null grade keeps the whole
     * list. subList returns a view over the same list, not a copy. This must match the cuts in the
     * grade listener in setupFilterAdapters.
     */
    private List<String> filterSubjectsByGrade(List<String> subjectList){
        if(grade!=null) {
            if (TextUtils.equals(grade, "\u5c0f\u5b66")) {
                return subjectList.subList(0, 3);
            } else if (TextUtils.equals(grade, "\u4e03\u5e74\u7ea7")) {
                return subjectList.subList(0, 7);
            } else if (TextUtils.equals(grade, "\u516b\u5e74\u7ea7")) {
                return subjectList.subList(0, 8);
            }
        }
        return subjectList;
    }

    /**
     * Looks up every view and wires the listeners. It must run before setupFilterAdapters,
     * refreshPaymentState or onResume, which all use these fields. onCreate calls it right after
     * reading the extras.
     */
    private void initViews(){
        gradeGridView = (ScrollGridView) findViewById(R.id.filter_gv_grade);
        subjectGridView = (ScrollGridView) findViewById(R.id.filter_gv_subject);
        insufficientBalanceText = (TextView) findViewById(R.id.insufficient_balance_txt);
        // The two font colours are applied through Html.fromHtml, so the prompt shows two
        // differently coloured parts in one TextView.
        insufficientBalanceText.setText(Html.fromHtml("<font color='#2C3544'>\u4f59\u989d\u4e0d\u8db3</font> <font color='#0099DD'>\u53bb\u5145\u503c ></font>"));
        submitLayout = (LinearLayout) findViewById(R.id.seek_help_submit_layout);
        submitButton = (Button) findViewById(R.id.seek_help_submit);
        contentLayout = (LinearLayout) findViewById(R.id.seek_teacher_content);
        tryLayout = (RelativeLayout) findViewById(R.id.seek_teacher_try_layout);
        tryText = (TextView) findViewById(R.id.seek_teacher_try);
        // Setting UNDERLINE_TEXT_FLAG on the paint underlines the retry text so it reads as a
        // link. Note that setFlags replaces the paint's other flags.
        tryText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingProBar);

        payTitleText = (TextView) findViewById(R.id.pay_title);
        payContentText = (TextView) findViewById(R.id.pay_content);
        consumeTitleText = (TextView) findViewById(R.id.consume_title);
        consumeContentText = (TextView) findViewById(R.id.consume_content);
        consumeUnitText = (TextView) findViewById(R.id.consume_unit);
        couponLayout = (RelativeLayout) findViewById(R.id.coupon_layout);
        couponTitleText = (TextView) findViewById(R.id.coupon_title);
        couponCheckBox = (CheckBox) findViewById(R.id.coupon_ckbox);
        vipLayout = (RelativeLayout) findViewById(R.id.vip_layout);
        vipTipText = (TextView) findViewById(R.id.vip_tip);
        vipContentText = (TextView) findViewById(R.id.vip_content);
        vipCheckBox = (CheckBox) findViewById(R.id.vip_ckbox);
        vipActivationTag = (TextView) findViewById(R.id.vip_activation_tag);
        vipActivationTag.setText(Html.fromHtml("<font color='#2C3544'>\u6709\u5f85\u6fc0\u6d3b\u5957\u9910,</font> <font color='#0099DD'>\u53bb\u6fc0\u6d3b ></font>"));
        // Shown by refreshPaymentState only when the package has no uses left and needs
        // activation. It opens the recharge cards screen, and returning from there triggers the
        // refetch in onResume.
        vipActivationTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SeekTeacherActivity.this, RechargeCardsActivity.class);
                startActivity(intent);
            }
        });

        freeSubmitLayout = (LinearLayout) findViewById(R.id.seek_help_free_submit_layout);
        freeSubmitButton = (Button) findViewById(R.id.seek_help_free_submit);

        submitButton.setOnClickListener(submitClickListener);
        freeSubmitButton.setOnClickListener(submitClickListener);

        // Opens the charge screen. The two static fields are set before startActivity so that they
        // already hold their values when that screen is created. After charging, onResume
        // refetches the balance.
        insufficientBalanceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.onEvent(R.string.umeng_seek_teacher_charge,SeekTeacherActivity.this);
                ObtezoUtils.sStartupCount = 4;
                ChargeActivity.requestType = 8;
                Intent intent = new Intent(SeekTeacherActivity.this, ChargeActivity.class);
                startActivity(intent);
            }
        });

        // Retry repeats the same fetch that onResume makes, with the retry panel hidden and the
        // spinner shown while it runs. Both outcomes end in handleSeekTeacherResponse.
        tryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                ApiClient.getInstance().fetchSeekTeacherInfo(new ResponseListener<String>() {
                    @Override
                    public void onError(VolleyError error) {
                        handleSeekTeacherResponse(null);
                    }

                    @Override
                    public void onSuccess(String result) {
                        handleSeekTeacherResponse(result);
                    }
                });
            }
        });

        // Coupon and package are mutually exclusive. Checking the coupon clears the package box,
        // but only when the package row is visible. The button label and state are then
        // recomputed.
        couponCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(couponCheckBox.isChecked()&&vipLayout.getVisibility()==View.VISIBLE&&vipCheckBox.isChecked()){
                    vipCheckBox.setChecked(false);
                }
                refreshPaymentState();
            }
        });

        // This is the mirror of the coupon listener: checking the package clears a checked,
        // visible coupon before the payment state is refreshed.
        vipCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(vipCheckBox.isChecked()&&couponLayout.getVisibility()==View.VISIBLE&&couponCheckBox.isChecked()){
                    couponCheckBox.setChecked(false);
                }
                refreshPaymentState();
            }
        });
    }

    /**
     * Fills the pricing rows from a parsed result and does nothing on null. Any coupon present
     * starts checked, but an available package then checks itself and unchecks the coupon, so the
     * package is the default choice. refreshPaymentState is called last because it depends on
     * those checkbox states.
     */
    private void bindResult(SeekTeacherResult result){
        if (result != null) {
            if(result.pay!=null){
                payTitleText.setText(result.pay.title);
                payContentText.setText(result.pay.content);
            }
            if(result.consume!=null){
                consumeTitleText.setText(result.consume.title);
                // consume.content is expected as two comma-separated parts, the amount and then
                // its unit. Any other number of parts leaves both text views unchanged.
                String[] consumeStrArray = result.consume.content.split(",");
                if(consumeStrArray.length==2) {
                    consumeContentText.setText(consumeStrArray[0]);
                    consumeUnitText.setText(consumeStrArray[1]);
                }
            }
            if(result.coupon!=null){
                couponLayout.setVisibility(View.VISIBLE);
                couponTitleText.setText(result.coupon.content);
                couponCheckBox.setChecked(true);
            }else{
                couponLayout.setVisibility(View.GONE);
            }
            if(result.whiteboard_package!=null){
                vipLayout.setVisibility(View.VISIBLE);
                vipTipText.setText(result.whiteboard_package.package_content);
                vipContentText.setText(result.whiteboard_package.remain_content);
                vipCheckBox.setChecked(true);
                couponCheckBox.setChecked(false);
            }else{
                vipLayout.setVisibility(View.GONE);
            }
            refreshPaymentState();
        }
    }

    /**
     * Turns a fetch reply into screen state. A null or empty reply, a non-zero status, empty data
     * or a JSONException all lead to the same outcome: spinner hidden and retry panel shown. Only
     * status 0 with data parses into result, shows the content and submit areas and binds them.
     * The empty-reply branch also hides the content and submit layouts.
     */
    private void handleSeekTeacherResponse(String data) {
        if(TextUtils.isEmpty(data)){
            contentLayout.setVisibility(View.GONE);
            submitLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            tryLayout.setVisibility(View.VISIBLE);
        }else {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int status = jsonObject.getInt("status");
                // The value is discarded, but getString throws JSONException when msg is missing,
                // so such a reply ends in the retry panel.
                jsonObject.getString("msg");
                String resultString = jsonObject.getString("data");

                if (status == 0 && !TextUtils.isEmpty(resultString)) {
                    result = jsonParser.fromJson(resultString, SeekTeacherResult.class);
                    // A coupon whose money and coupon_id are both 0 is treated as no coupon. It is
                    // nulled so that bindResult hides its row and the price math ignores it.
                    if(result.coupon!=null){
                        if(result.coupon.money==0&&result.coupon.coupon_id==0){
                            result.coupon = null;
                        }
                    }
                    // Likewise, a package whose package_content and remain_content are both empty
                    // counts as absent and its row stays hidden.
                    if(result.whiteboard_package!=null){
                        if(TextUtils.isEmpty(result.whiteboard_package.package_content)
                                && TextUtils.isEmpty(result.whiteboard_package.remain_content)){
                            result.whiteboard_package = null;
                        }
                    }
                    if(loadingLayout.getVisibility()==View.VISIBLE){
                        loadingLayout.setVisibility(View.GONE);
                    }
                    contentLayout.setVisibility(View.VISIBLE);
                    submitLayout.setVisibility(View.VISIBLE);
                    bindResult(result);
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    tryLayout.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                AppLog.error(tag, "onPostExecute() error: " + e);
                loadingLayout.setVisibility(View.GONE);
                tryLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void refreshPriceText(boolean isUsingCoupon){
        if(result!=null) {
            int reducePrice;
            if (result.coupon != null&&isUsingCoupon) {
                reducePrice = Math.abs(result.coupon.money-result.consume.money);
            } else {
                reducePrice = result.consume.money;
            }
            submitButton.setText(submitLabel + "(" + (reducePrice > 0 ? reducePrice / 100f : 0) + "\u5143)");
            if(LeshangxueApplication.getGlobalContext().getLoginStatus() == ObtezoUtils.LoginStatus.ACCOUNT_LOGIN_SUCCESS_S) {
                insufficientBalanceText.setVisibility(result.pay.money < reducePrice ? View.VISIBLE :View.GONE);
                submitButton.setSelected(insufficientBalanceText.getVisibility()==View.VISIBLE);
            }
        }
    }

    /**
     * Recomputes the submit button label, its selected state and the two notice rows from result
     * and the checkboxes. On the package path the label shows a fixed per-use suffix, and the
     * button is selected when remain_num is below 1. On the money path the button is selected when
     * the balance is short.
     */
    private void refreshPaymentState(){
        if(result!=null){
            if(result.whiteboard_package!=null&&vipCheckBox.isChecked()){
                insufficientBalanceText.setVisibility(View.GONE);
                // The activation link appears only when no uses remain and need_active is 1. Using
                // the package also hides the low-balance notice, because no money is charged.
                if(result.whiteboard_package.remain_num<1&&result.whiteboard_package.need_active==1){
                    vipActivationTag.setVisibility(View.VISIBLE);
                }else{
                    vipActivationTag.setVisibility(View.GONE);
                }
                submitButton.setSelected(result.whiteboard_package.remain_num<1);
                submitButton.setText(submitLabel + "(-1\u6b21)");
            }else{
                vipActivationTag.setVisibility(View.GONE);
                int reducePrice;
                // Amounts are divided by 100 for display. For example, consume 500 with a checked
                // coupon of 200 gives 300, and the label then shows 3.0. A price of zero or below
                // prints 0.
                if (result.coupon != null&&couponCheckBox.isChecked()) {
                    reducePrice = Math.abs(result.coupon.money-result.consume.money);
                } else {
                    reducePrice = result.consume.money;
                }
                submitButton.setText(submitLabel + "(" + (reducePrice > 0 ? reducePrice / 100f : 0) + "\u5143)");
                // The low-balance notice and the button's selected state are only updated for this
                // login status. In any other status they keep whatever state they already had.
                if(LeshangxueApplication.getGlobalContext().getLoginStatus() == ObtezoUtils.LoginStatus.ACCOUNT_LOGIN_SUCCESS_S) {
                    insufficientBalanceText.setVisibility(result.pay.money < reducePrice ? View.VISIBLE :View.GONE);
                    submitButton.setSelected(insufficientBalanceText.getVisibility()==View.VISIBLE);
                }
            }
        }
    }

    private String submitLabel = "\u6c42\u52a9\u8001\u5e08";
    /**
     * Validates the selection and payment choice, builds a Post and sends the request. Both
     * buttons are disabled first so that a second tap cannot submit twice. Each early return in
     * this listener re-enables them through enableSubmitButtons, except the login check.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int rewardUpperLimit = 50;
            final int rewardLowerLimit = 0;

            submitButton.setEnabled(false);
            freeSubmitButton.setEnabled(false);

            // When checkLogin fails, the method returns with both buttons still disabled. They are
            // enabled again by the enableSubmitButtons call in onResume.
            if (!ObtezoUtils.checkLogin(SeekTeacherActivity.this)) {
                return;
            }

            showProgressDialog("\u6b63\u5728\u63d0\u4ea4...");
            // The chosen grade is saved to UserInfo before validation. Because of that, even a
            // grade that is then rejected is stored.
            UserInfo.getInstance().setGrade(grade, true);
            // Empty grades and the two placeholder strings are rejected. onCreate uses the first
            // of those strings when the user has no grade.
            if(TextUtils.isEmpty(grade) || "\u5168\u90e8".equalsIgnoreCase(grade)||"\u672a\u8bbe\u7f6e".equalsIgnoreCase(grade)){
                dismissProgress();
                ToastUtil.showLong("\u8bf7\u9009\u62e9\u5e74\u7ea7");
                enableSubmitButtons();
                return;
            }
            if(TextUtils.isEmpty(subject) || "\u5168\u90e8".equalsIgnoreCase(subject)){
                dismissProgress();
                ToastUtil.showLong("\u8bf7\u9009\u62e9\u5b66\u79d1");
                enableSubmitButtons();
                return;
            }

            // couponID of 0 means no coupon was used. costFlag becomes 3 for a package use and
            // stays 0 for plain money or coupon payment. A free request (freeFlag not 0) skips
            // every check here and sends both values as 0.
            int couponID = 0;
            int costFlag = 0;
            if(freeFlag == 0){
                // A checked package with no remaining uses is refused here with a message that
                // depends on need_active, so the request is never sent.
                if(result.whiteboard_package != null && vipCheckBox.isChecked()){
                    if(result.whiteboard_package.remain_num < 1){
                        dismissProgress();
                        if(result.whiteboard_package.need_active == 1){
                            ToastUtil.showLong("\u8bf7\u6fc0\u6d3b\u5957\u9910!");
                        }else {
                            ToastUtil.showLong("\u5957\u9910\u5269\u4f59\u6b21\u6570\u4e0d\u8db3!");
                        }
                        enableSubmitButtons();
                        return;
                    }
                    costFlag = 3;
                }else {
                    // This repeats the price calculation in refreshPaymentState. It must stay in
                    // sync so that the balance check agrees with the label the user saw.
                    int needMoney = 0;
                    if (result.coupon != null && couponCheckBox.isChecked()) {
                        needMoney = Math.abs(result.coupon.money - result.consume.money);
                    } else {
                        needMoney = result.consume.money;
                    }
                    if (result.pay.money < needMoney) {
                        dismissProgress();
                        ToastUtil.showLong("\u4f59\u989d\u4e0d\u8db3,\u8bf7\u53ca\u65f6\u5145\u503c");
                        enableSubmitButtons();
                        return;
                    }
                    if (result.coupon != null && couponCheckBox.isChecked()) {
                        couponID = result.coupon.coupon_id;
                        costFlag = 0;
                    }
                }
            }

            post = new Post();
            post.setUser(UserInfo.getInstance());
            post.setSubmitTime(System.currentTimeMillis());
            post.setQuestionInformation(ObtezoUtils.getSeekHelpTitle(freeFlag));
            post.setGrade(grade);
            post.setSubject(subject);
            post.setCoinsCount(50);
            post.setReplysCount(0);
            // Status 4 is the value the Post holds before the reply arrives. On success the
            // handler changes it to 6 and stores the record.
            post.setPostStatus(4);
            if (question != null) {
                post.setSearchResultQuestionId(question.getSearchResultQuestionId());
            }
            // rewards is clamped to the range 0 to 50, and out-of-range values become 0. The
            // parameter step below repeats the same check on the stored value.
            if (rewards < rewardLowerLimit || rewards > rewardUpperLimit) {
                post.setRewards(0);
            } else {
                post.setRewards(rewards);
            }
            post.setPostTarget(postTarget);
            if (question != null) {
                post.setShared_url(question.getSharedUrl());
            }
            if (getClientImageName() != null) {
                post.setClientImageName(getClientImageName());
            }
            if (question != null) {
                if (question.getPhotoUrl() != null)
                    post.setPhotoUrl(question.getPhotoUrl());
            }

            post.setReferedFriends(referredFriends);

            Map<String, String> params = new HashMap<String, String>();
            // question is dereferenced here without the null checks used above, so this path
            // expects the screen to have been opened with a question extra.
            params.put("image_search_id", String.valueOf(question.getSearchResultQuestionId()));
            // target is always POST_TARGET_TEACHER. The postTarget field goes only into the
            // locally stored Post.
            params.put("target", String.valueOf(POST_TARGET_TEACHER));
            params.put("seek_help", "");
            params.put("is_free",String.valueOf(freeFlag));
            params.put("coupon_id",String.valueOf(couponID));
            params.put("cost_flag",String.valueOf(costFlag));
            params.put("grade", post.getGrade());
            params.put("subject", post.getSubject());
            params.put("title", post.getQuestionInformation());
            // This local variable hides the rewards field. It holds the already clamped value read
            // back from the Post.
            int rewards = post.getRewards();
            if (rewards >= rewardLowerLimit && rewards <= rewardUpperLimit) {
                params.put("reward", String.valueOf(rewards));
            } else {
                params.put("reward", String.valueOf(0));
            }
            // Both callbacks only store the reply in responseData and post SUBMIT_MESSAGE. All
            // handling is done in the handler.
            ApiClient.getInstance().submitSeekHelp(params, new ResponseListener<String>() {
                @Override
                public void onError(VolleyError volleyError) {
                    responseData = null;
                    handler.sendEmptyMessage(SUBMIT_MESSAGE);
                }

                @Override
                public void onSuccess(String s) {
                    responseData = s;
                    handler.sendEmptyMessage(SUBMIT_MESSAGE);
                }
            });
        }
    };

    /**
     * Prefers the imageName field. Otherwise it falls back to the question's client image name, or
     * returns null when there is no question.
     */
    private String getClientImageName() {
        if (imageName != null) {
            return imageName;
        } else {
            if (question != null) {
                return question.getClientImageName();
            } else {
                return null;
            }
        }
    }

    /**
     * Written by the submit callbacks and read by the handler, with null meaning the request
     * failed.
     */
    public String responseData;
    /**
     * Builds the grade and subject grids from the two string-array resources. The current grade
     * and subject are passed to the adapters, so grade and subject must be set before this runs,
     * as onCreate does. The subject list is filtered for the starting grade.
     */
    private void setupFilterAdapters() {
        gradeAdapter = new FilterGridAdapter(this, grade);
        subjectAdapter = new FilterGridAdapter(this, subject);
        List<String> gradeList = Arrays.asList(getResources().getStringArray(R.array.question_detail_grade_array));
        List<String> subjects = Arrays.asList(getResources().getStringArray(R.array.question_detail_subject_array));
        gradeAdapter.setItems(gradeList);
        subjectAdapter.setItems(filterSubjectsByGrade(subjects));
        subjectAdapter.setOnItemSelectedListener(new FilterGridAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String itemString) {
                subject = itemString;
                // The chosen subject is saved under FILTERED_SUBJECT, the same key onCreate reads,
                // so it carries over to the next visit.
                ConfigManager2.getInstance().putString("FILTERED_SUBJECT", subject).commit();
            }
        });

        // Changing the grade shortens the subject list with the same cuts as
        // filterSubjectsByGrade. If the current subject is not in the shortened list, it is
        // cleared both in the field and in FILTERED_SUBJECT, and its grid selection is removed.
        gradeAdapter.setOnItemSelectedListener(new FilterGridAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String itemString) {
                grade = itemString;
                // This starts from the full resource list, not the list currently shown, so moving
                // to a grade with more subjects brings the dropped entries back.
                List<String> subjectsAfterFilter = subjects;
                if (grade.equals("\u516b\u5e74\u7ea7")) {
                    subjectsAfterFilter = subjects.subList(0, 8);
                    if (subject != null && subject.equals("\u5316\u5b66")) {
                        subject = null;
                    }
                } else if (grade.equals("\u4e03\u5e74\u7ea7")) {
                    subjectsAfterFilter = subjects.subList(0, 7);
                    if (subject != null && (subject.equals("\u5316\u5b66") || subject.equals("\u7269\u7406"))) {
                        subject = null;
                    }
                } else if (grade.equals("\u5c0f\u5b66")) {
                    subjectsAfterFilter = subjects.subList(0, 3);
                    if (subject != null && !subject.equals("\u6570\u5b66") && !subject.equals("\u8bed\u6587") && !subject.equals("\u82f1\u8bed")) {
                        subject = null;
                    }
                }
                if (subject == null) {
                    ConfigManager2.getInstance().putString("FILTERED_SUBJECT", null).commit();
                }
                if (subjectAdapter != null) {
                    if(subject==null) {
                        subjectAdapter.clearSelection();
                    }
                    subjectAdapter.setItems(subjectsAfterFilter);
                    subjectAdapter.notifyDataSetChanged();
                }
            }
        });
        gradeGridView.setAdapter(gradeAdapter);
        subjectGridView.setAdapter(subjectAdapter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_seek_teacher;
    }

    /**
     * Reads question and isFree from the intent extras. For a paid request it shows the guide
     * screen until the IS_SHOW_SEEK_HELP_GUIDE flag is true. Grade and subject are set after
     * initViews and before setupFilterAdapters, because the adapters read them.
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        Bundle extras = getIntent().getExtras();
        question = (Question) extras.getParcelable("question");
        freeFlag = extras.getInt("isFree");
        initViews();
        if(freeFlag==0) {
            if (!ConfigManager2.getInstance().getBoolean("IS_SHOW_SEEK_HELP_GUIDE", false)) {
                Intent intentToSeekTeacherGuide = new Intent(this, SeekTeacherGuideActivity.class);
                startActivity(intentToSeekTeacherGuide);
            }
        }

        setActionBarAsBack("\u6c42\u52a9\u8001\u5e08");

        // The user's grade; without one a placeholder value that the submit listener rejects, so
        // the user must pick one.
        grade = TextUtils.isEmpty(UserInfo.getInstance().getGrade()) ? "\u5168\u90e8" : UserInfo.getInstance().getGrade();
        // If no subject was saved, this uses the same placeholder the submit listener rejects, so
        // the user has to choose one.
        subject = ConfigManager2.getInstance().getString("FILTERED_SUBJECT", "\u5168\u90e8");
        setupFilterAdapters();
    }

    /**
     * Restores the three values that onSaveInstanceState writes under the same keys.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        question = (Question) savedInstanceState.get("question");
        post = (Post) savedInstanceState.get("post");
        freeFlag = savedInstanceState.getInt("isFree");
    }

    /**
     * A paid request refetches pricing on every resume, so balance and package changes made on the
     * charge or recharge screens appear when the user returns. A free request shows only the free
     * submit area. Both buttons are re-enabled in either case.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(freeFlag==0) {
            contentLayout.setVisibility(View.GONE);
            submitLayout.setVisibility(View.GONE);
            tryLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            freeSubmitLayout.setVisibility(View.GONE);
            ApiClient.getInstance().fetchSeekTeacherInfo(new ResponseListener<String>() {
                @Override
                public void onError(VolleyError volleyError) {
                    handleSeekTeacherResponse(null);
                }

                @Override
                public void onSuccess(String s) {
                    handleSeekTeacherResponse(s);
                }
            });
        }else{
            contentLayout.setVisibility(View.GONE);
            submitLayout.setVisibility(View.GONE);
            tryLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            freeSubmitLayout.setVisibility(View.VISIBLE);
        }
        enableSubmitButtons();
    }

    private void enableSubmitButtons(){
        submitButton.setEnabled(true);
        freeSubmitButton.setEnabled(true);
    }

    /**
     * Saves question, post and freeFlag under the keys that onRestoreInstanceState reads back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("question", question);
        outState.putParcelable("post", post);
        outState.putInt("isFree", freeFlag);
    }
}
