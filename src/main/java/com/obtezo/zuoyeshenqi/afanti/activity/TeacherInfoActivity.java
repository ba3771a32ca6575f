/*
 * Shows a teacher's profile, fetched over HTTP using the id from the launch intent's "user_id"
 * extra, and fills a list, a price bar and the follow, remind and apply buttons from it. Control
 * runs onCreate → reload → fetchTeacherInfo → loadTeacher. The success callback posts the raw
 * response to messageHandler, whose MSG_TEACHER_LOADED case calls bindTeacherInfo, which builds
 * mTeacher with parseTeacher and then sets every view state. A network error, a non-zero status or
 * empty data goes to showErrorState(true), whose retry button restarts the same chain. The click
 * handlers read the shared mTeacher to toggle reminders, follow, open the apply dialog and open
 * the friends or answers screens.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Teacher;
import com.obtezo.zuoyeshenqi.afanti.basicclass.WhiteBoardExtraData;
import com.obtezo.zuoyeshenqi.afanti.skin.SkinButton;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.UserInfo;
import com.obtezo.zuoyeshenqi.afanti.view.FollowImageButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DisplayUtils;
import unnamed.ResponseParser;
import unnamed.ResponseResult;
import unnamed.HttpManager;
import unnamed.HttpRequest;
import unnamed.ResponseListener;
import unnamed.ApiClient;
import unnamed.TrainingDialog;
import unnamed.DeviceUtils;
import com.android.volley.Response;
import unnamed.TeacherInfoAdapter;
import unnamed.Analytics;
import unnamed.ConfigManager2;
import unnamed.ToastUtil;
import unnamed.FollowController;

public class TeacherInfoActivity extends ChargeBaseActivity {
    private static final String TAG = "TeacherInfoActivity";

    /**
     * Message code that routes a loaded response to bindTeacherInfo inside messageHandler; it is
     * the only code the handler acts on.
     */
    private static final int MSG_TEACHER_LOADED = 796;

    /**
     * Set only by a successful parseTeacher, so it stays null until the first response is parsed;
     * each later successful load replaces it with a new object.
     */
    private Teacher mTeacher;
    private ListView infoListView;
    private RelativeLayout bodyLayout;
    private LinearLayout llChargeAndSubmit;
    private SkinButton submitButton;
    private View vChargrAndSubmitLine;
    private TextView tvWBTeacherPriceValue;
    private TextView tvWBTeacherPriceUnit;
    private ImageView loadingImageView;
    private TextView tvWBTeacherOriginPrice;
    private ImageButton btnRemind;
    private TextView tvPriceTag;
    private TextView tvActionBarTeacherName;
    private TextView popTipView;

    /**
     * Extra data handed to the apply dialog. fetchTeacherInfo overwrites it from the intent's
     * "wbExtraData" parcelable on every load, and the submit click creates an empty one when that
     * extra was absent.
     */
    public WhiteBoardExtraData extraData = null;

    private PopupWindow mPopupWindow;
    /**
     * Label for the submit button when tutor status is 1; it comes from config, with the string
     * resource as the fallback.
     */
    private String applyButtonText;

    private ImageButton imbRetry;


    @Override
    protected int getLayoutResId() {
        return R.layout.acitvity_whiteboard_teacher_info;
    }

    public void onClickBack(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        initViews();
        // reload runs before applyButtonText is read. That works because the response reaches
        // bindTeacherInfo only through a message posted to this thread's queue, and that message
        // is handled after onCreate returns.
        reload();
        bindListeners();
        applyButtonText = ConfigManager2.getInstance().getString("whiteborad_button_text",
                getResources().getString(R.string.teachers_item_apply_traing));
    }

    private void initViews() {
        popTipView = (TextView) findViewById(R.id.teacher_info_pop_tip);
        infoListView = (ListView) findViewById(R.id.lvWhiteBoardTeacherInfo);
        bodyLayout = (RelativeLayout) findViewById(R.id.teacher_info_body);
        tvWBTeacherPriceValue = (TextView) findViewById(R.id.tvWBTeacherPriceValue);
        tvWBTeacherPriceUnit = (TextView) findViewById(R.id.tvWBTeacherPriceUnit);
        tvWBTeacherOriginPrice = (TextView) findViewById(R.id.tvWBTeacherOriginPrice);
        btnRemind = (ImageButton) findViewById(R.id.btnRemind);
        submitButton = (SkinButton) findViewById(R.id.btnWBTeacherSubmit);
        llChargeAndSubmit = (LinearLayout) findViewById(R.id.llChargeAndSubmit);
        // View.setOnClickListener makes the view clickable even when the listener is null. The bar
        // therefore consumes taps instead of letting them reach the views beneath it.
        llChargeAndSubmit.setOnClickListener(null);


        vChargrAndSubmitLine = findViewById(R.id.vChargeAndSubmitLine);
        loadingImageView = (ImageView) findViewById(R.id.loading_imgView);
        imbRetry = (ImageButton) findViewById(R.id.imbTeacherInfoNotify);
        tvPriceTag = (TextView) findViewById(R.id.txtPriceTag);
        tvActionBarTeacherName = (TextView) findViewById(R.id.tv_teacher_name);

        infoListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Acts only while the header row is the first visible item. The compact bar
                // appears once less than the action bar height plus 64dp of the header is still on
                // screen. Example: header 600px, action bar 96px, 64dp = 128px at density 2, so
                // the threshold is 376px, and the bar shows once the header's top reaches -376px.
                // When another row is first, nothing changes and the bar keeps its last state.
                if (firstVisibleItem == 0 && view.getChildAt(0) != null) {
                    if (-view.getChildAt(0).getTop() >= view.getChildAt(0).getHeight() - getActionBarHeight() - DisplayUtils.dpToPx(TeacherInfoActivity.this, 64.0F)) {
                        findViewById(R.id.actionbar_teacherinfo).setVisibility(View.VISIBLE);
                        // mTeacher is null before the first successful load, so the bar can appear
                        // without a name.
                        if (mTeacher != null)
                            tvActionBarTeacherName.setText(mTeacher.getUserName());
                    } else {
                        findViewById(R.id.actionbar_teacherinfo).setVisibility(View.GONE);
                        tvActionBarTeacherName.setText("");
                    }
                }
            }
        });

        btnRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tap hides the tip and stores that it was dismissed, so bindTeacherInfo will
                // not show it again.
                if (popTipView.getVisibility() == View.VISIBLE) {
                    popTipView.setVisibility(View.GONE);
                    ConfigManager2.getInstance().putBoolean("sp_show_remind_tip", false).commit();
                }
                // Only a logged-in user can toggle the reminder; anyone else is sent to
                // registration and no request is made.
                if (LeshangxueApplication.getGlobalContext().getLoginStatus() != ObtezoUtils.LoginStatus.ACCOUNT_LOGIN_SUCCESS_S) {
                    TeacherInfoActivity.this.startActivity(new Intent(TeacherInfoActivity.this, RegisterActivity.class));
                } else {
                    // The button stays disabled while the request is out, to stop duplicate
                    // requests. Its current selected state is passed along, and the selection
                    // flips only when the server answers status 0; any other status keeps the old
                    // state and shows the server's message.
                    btnRemind.setEnabled(false);
                    ApiClient.getInstance().switchOnlineRemind(mTeacher.getUserId(), btnRemind.isSelected(), new ResponseListener<String>() {
                        @Override
                        public void onError(VolleyError error) {
                            btnRemind.setEnabled(true);
                            ToastUtil.showToast("请检查网络!");
                        }

                        @Override
                        public void onSuccess(String response) {
                            if (!TextUtils.isEmpty(response)) {
                                ResponseResult responseResult = ResponseParser.parseResult(response);
                                if (responseResult != null) {
                                    btnRemind.setEnabled(true);
                                    if (responseResult.getStatus() == 0) {
                                        ToastUtil.showMessage(responseResult.getMessage());
                                        boolean isRemind = btnRemind.isSelected();
                                        btnRemind.setSelected(isRemind ? false : true);
                                    } else {
                                        ToastUtil.showMessage(responseResult.getMessage());
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });

        setStatusBarHoldView(findViewById(R.id.statusbar_teacherinfo));
    }

    private void loadTeacher(int userId) {
        // The {teacher_id} placeholder is replaced by the id, and the platform, app version and
        // install id are appended as query parameters. For example, id 42 gives
        // …/api/live/v1/teachers/42?platform=a&version=… followed by &install_id= and the stored
        // install id.
        final String TEACHER_INFO_SUP_URL = ObtezoUtils.sLiveHost + "/api/live/v1/teachers/{teacher_id}";
        String teacherInfoUrl = TEACHER_INFO_SUP_URL.replaceAll("\\{teacher_id\\}", String.valueOf(userId));
        StringBuilder sb = new StringBuilder(teacherInfoUrl);
        sb.append("?").append("platform=a").append("&version=").append(ObtezoUtils.getVersionName())
                .append("&install_id=").append(UserInfo.getInstance().getInstallId());
        HttpRequest analyticsRequest = new HttpRequest.PurchaseRequestBuilder()
                .url(sb.toString())
                .method(Request.Method.GET)
                .setNeedLogin()
                .listener(new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response is not bound here. It is wrapped in a message so that
                        // binding happens when messageHandler processes it on the main thread.
                        Message message = new Message();
                        message.what = MSG_TEACHER_LOADED;
                        message.obj = response;
                        messageHandler.sendMessage(message);
                    }
                })
                .errorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The spinner is hidden here because bindTeacherInfo, which normally hides
                        // it, is never reached on a network failure.
                        loadingImageView.setVisibility(View.GONE);
                        showErrorState(true);
                        ToastUtil.showMessage("网络请求错误!");
                    }
                })
                .build();
        HttpManager.getInstance().addRequest((Request) analyticsRequest);
    }

    /**
     * A Handler built without a Looper binds to the thread that constructs the activity, which is
     * the main thread, so bindTeacherInfo can touch views.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TEACHER_LOADED:
                    dismissProgress();
                    bindTeacherInfo((String) msg.obj);
                    break;
            }
        }
    };


    /**
     * Binds a raw response. Only status 0 with non-empty data goes to parseTeacher, and its result
     * then drives every view. Any other status, an unparsable result or empty data shows the error
     * state. When parseTeacher returns false, the views stay as they were, apart from the hidden
     * spinner.
     */
    private void bindTeacherInfo(String response) {
        loadingImageView.setVisibility(View.GONE);
        ResponseResult responseResult = ResponseParser.parseResult(response);
        if (null != responseResult && 0 == responseResult.getStatus()) {
            String data = ResponseParser.parseData(response);
            if (TextUtils.isEmpty(data)) {
                showErrorState(true);
            } else {
                if (parseTeacher(data)) {
                    showErrorState(false);
                    // A new adapter is built on every load, so a retry or refresh replaces the
                    // whole list with rows from the new mTeacher.
                    TeacherInfoAdapter adapter = new TeacherInfoAdapter(mTeacher, this);
                    infoListView.setAdapter(adapter);

                    // online_remind equal to 1 selects the button; any other value leaves it
                    // unselected.
                    btnRemind.setSelected(mTeacher.getOnlineRemind() == 1 ? true : false);
                    // The tip is shown only when the remote flag show_online_remind is 1, the tip
                    // has not been dismissed and tutor status is 3. The same flag is read again
                    // below for the remind button's visibility.
                    int onlineRemind = ConfigManager2.getInstance().getInt("show_online_remind", 0);
                    if (onlineRemind == 1) {
                        boolean isSpShowRemind = ConfigManager2.getInstance().getBoolean("sp_show_remind_tip", true);
                        popTipView.setVisibility(isSpShowRemind && mTeacher.getTutorStatus() == 3 ? View.VISIBLE : View.GONE);
                    }
                    final FollowImageButton btnTeacherInfoAttention = (FollowImageButton) findViewById(R.id.btnTeacherInfoAttention);
                    // The relation type comes from the response, or defaults to 1 in parseTeacher.
                    // FollowController reads this button and mTeacher on each tap.
                    btnTeacherInfoAttention.setRelationType(mTeacher.getRelationType());
                    btnTeacherInfoAttention.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new FollowController(btnTeacherInfoAttention, mTeacher, TeacherInfoActivity.this).toggleFollow();
                        }
                    });

                    // Passing false to setPriceViewsVisible shows the price views and submit
                    // button, and passing true hides them. So teacher types 1 and 2 keep the price
                    // bar that showErrorState(false) just revealed, and every other type has it
                    // hidden.
                    if (mTeacher.getTeacherType() == 1 ||
                            mTeacher.getTeacherType() == 2) {
                        setPriceViewsVisible(false);
                    } else {
                        setPriceViewsVisible(true);
                    }
                    // The tag shows only when it is non-empty, so a missing or empty price_tag
                    // hides it.
                    boolean hasPriceTag = !TextUtils.isEmpty(mTeacher.getPriceTag());
                    tvPriceTag.setVisibility(hasPriceTag ? View.VISIBLE : View.GONE);
                    if (hasPriceTag) {
                        tvPriceTag.setText(mTeacher.getPriceTag());
                    }
                    // no price should not show charge and submit
                    if (mTeacher.hasPrice()) {
                        // With a price, the remind button also needs show_online_remind equal to 1
                        // to appear.
                        llChargeAndSubmit.setVisibility(View.VISIBLE);
                        btnRemind.setVisibility(onlineRemind == 1 ? View.VISIBLE : View.GONE);
                    } else {
                        llChargeAndSubmit.setVisibility(View.GONE);
                        btnRemind.setVisibility(View.GONE);
                    }

                    // Status 1 is the only state in which the button is enabled, and it then shows
                    // the configured label. Status 2 shows the busy label, and any other value,
                    // including 3, shows the offline label; both of these are disabled and have
                    // their own background and text color.
                    if (mTeacher.getTutorStatus() == 1) {
                        submitButton.setEnabled(true);
                        submitButton.setBackgroundResource(R.drawable.skin_normal_tutor_normal);
                        submitButton.setTextColor(Color.parseColor("#FFFFFF"));
                        submitButton.setText(applyButtonText);
                    } else if (mTeacher.getTutorStatus() == 2) {
                        submitButton.setEnabled(false);
                        submitButton.setBackgroundResource(R.drawable.skin_normal_tutor_busy);
                        submitButton.setTextColor(Color.parseColor("#FFFFFF"));
                        submitButton.setText("答疑中");
                    } else {
                        submitButton.setEnabled(false);
                        submitButton.setBackgroundResource(R.drawable.skin_normal_tutor_disable);
                        submitButton.setTextColor(Color.parseColor("#969DA6"));
                        submitButton.setText("离线");
                    }
                }
            }
        } else {
            showErrorState(true);
        }
    }

    /**
     * true hides the divider, both price labels, the original price and the submit button, and
     * false shows all five. showErrorState and bindTeacherInfo both call it with this meaning.
     */
    private void setPriceViewsVisible(boolean isVisible) {
        if (isVisible) {
            vChargrAndSubmitLine.setVisibility(View.GONE);
            tvWBTeacherPriceUnit.setVisibility(View.GONE);
            tvWBTeacherPriceValue.setVisibility(View.GONE);
            tvWBTeacherOriginPrice.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
        } else {
            vChargrAndSubmitLine.setVisibility(View.VISIBLE);
            tvWBTeacherPriceUnit.setVisibility(View.VISIBLE);
            tvWBTeacherPriceValue.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            tvWBTeacherOriginPrice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new Teacher from the data JSON, copying each field only when its key is present,
     * and assigns it to mTeacher only near the end. Any exception returns false, for example a
     * malformed nested tag or an int key holding text, so a failure while reading fields leaves
     * the previous mTeacher in place. Price fields are also written straight into the price views
     * during parsing.
     */
    private Boolean parseTeacher(String data) {
        try {
            Teacher teacher = new Teacher();
            JSONObject dataObj = new JSONObject(data);
            if (dataObj != null) {
                if (dataObj.has("teacher_name")) {
                    teacher.setUserName(dataObj.getString("teacher_name"));
                }
                if (dataObj.has("teacher_image_url")) {
                    teacher.setImageUrl(dataObj.getString("teacher_image_url"));
                }
                // user_tags is read as text and parsed again, so it works whether it arrives as an
                // array or as a string holding one. Only the first tag is used, and its image_urls
                // "right" entry becomes the tag image. That first tag must contain image_urls,
                // because getString throws when the key is missing and the whole parse then fails.
                if (dataObj.has("user_tags")) {
                    String userTags = dataObj.getString("user_tags");
                    JSONArray userTagsAry = new JSONArray(userTags);
                    if (userTagsAry != null && userTagsAry.length() > 0) {
                        String userTagsStr = userTagsAry.getString(0);
                        if (userTagsStr != null && userTagsStr.length() > 0) {
                            JSONObject oneOfTags = new JSONObject(userTagsStr);
                            String imageUrls = oneOfTags.getString("image_urls");
                            if (imageUrls != null && imageUrls.length() > 0) {
                                JSONObject imageUrlsObj = new JSONObject(imageUrls);
                                if (imageUrlsObj.has("right")) {
                                    String tag = imageUrlsObj.getString("right");
                                    if (tag != null && tag.length() > 0) {
                                        teacher.setTagImageUrl(tag);
                                    }
                                }
                            }
                        }
                    }
                }
                if (dataObj.has("user_certify")) {
                    teacher.setUserCertify(dataObj.getInt("user_certify"));
                }
                if (dataObj.has("user_gender")) {
                    // "M" in any letter case maps to the male label; any other value, including an
                    // empty one, maps to the female label.
                    String gender = "M".equalsIgnoreCase(dataObj.getString("user_gender"))
                            ? "男" : "女";
                    teacher.setSextual(gender);
                }
                if (dataObj.has("teacher_type")) {
                    teacher.setTeacherType(dataObj.getInt("teacher_type"));
                }
                // Each non-empty text field adds a one-entry map keyed by its display label, in
                // the order below, and the adapter shows this list. The answer-statistics and
                // friends labels are matched again in the item click handler, so the two places
                // must use identical strings.
                List<Map<String, Object>> infoList = new ArrayList<Map<String, Object>>();
                if (dataObj.has("area")) {
                    String area = dataObj.getString("area");
                    if (area.length() > 0) {
                        Map<String, Object> areaMap = new HashMap<String, Object>();
                        areaMap.put("所在地区", area);
                        infoList.add(areaMap);
                    }
                }
                if (dataObj.has("subject_grade")) {
                    String gradeSubject = dataObj.getString("subject_grade");
                    if (gradeSubject.length() > 0) {
                        Map<String, Object> gradeSubjectMap = new HashMap<String, Object>();
                        gradeSubjectMap.put("学段学科", gradeSubject);
                        infoList.add(gradeSubjectMap);
                    }
                    // The string is split on single spaces. For example, "高中 物理" gives grade "高中"
                    // and subject "物理", and any third word is ignored. The info row above is added
                    // whether or not the split succeeds.
                    String[] gradeSubjectStrAry = gradeSubject.split(" ");
                    if (gradeSubjectStrAry != null && gradeSubjectStrAry.length >= 2) {  //避免gradeSubject="初中数学"的情况
                        teacher.setGrade(gradeSubjectStrAry[0]);
                        teacher.setSubject(gradeSubjectStrAry[1]);
                    }
                }
                if (dataObj.has("teach_career")) {
                    String teachCareer = dataObj.getString("teach_career");
                    if (teachCareer.length() > 0) {
                        Map<String, Object> teachCareerMap = new HashMap<String, Object>();
                        teachCareerMap.put("教学经历", teachCareer);
                        infoList.add(teachCareerMap);
                    }
                }
                if (dataObj.has("honour")) {
                    String honor = dataObj.getString("honour");
                    if (honor.length() > 0) {
                        Map<String, Object> honorMap = new HashMap<String, Object>();
                        honorMap.put("荣誉证书", honor);
                        infoList.add(honorMap);
                    }
                }
                if (dataObj.has("brief")) {
                    String brief = dataObj.getString("brief");
                    if (brief.length() > 0) {
                        Map<String, Object> briefMap = new HashMap<String, Object>();
                        briefMap.put("自我介绍", brief);
                        infoList.add(briefMap);
                    }
                }
                if (dataObj.has("answer_statistics")) {
                    String answerStatistics = dataObj.getString("answer_statistics");
                    if (answerStatistics.length() > 0) {
                        Map<String, Object> answerStatisticsMap = new HashMap<String, Object>();
                        answerStatisticsMap.put("答题统计", answerStatistics);
                        infoList.add(answerStatisticsMap);
                    }
                }
                if (dataObj.has("friends")) {
                    String friends = dataObj.getString("friends");
                    if (friends.length() > 0) {
                        Map<String, Object> friendsMap = new HashMap<String, Object>();
                        friendsMap.put("Ta的好友", friends);
                        infoList.add(friendsMap);
                    }
                }

                if (dataObj.has("tutor_num")) {
                    teacher.setTutorNum(dataObj.getInt("tutor_num"));
                }
                if (dataObj.has("star")) {
                    // getInt truncates a fractional rating, so 4.5 is stored as 4.0.
                    teacher.setStar((float) dataObj.getInt("star"));
                }
                if (dataObj.has("comment_num")) {
                    teacher.setCommentNum(dataObj.getInt("comment_num"));
                }
                // Both keys must be present. The values are shown as received, with no number
                // formatting.
                if (dataObj.has("price") && dataObj.has("price_unit")) {
                    String priceValue = dataObj.getString("price");
                    String priceUnit = dataObj.getString("price_unit");
                    teacher.setPrice(priceValue);
                    teacher.setPriceUnit(priceUnit);
                    tvWBTeacherPriceValue.setText(priceValue);
                    tvWBTeacherPriceUnit.setText(priceUnit);
                }
                if (dataObj.has("original_price") && dataObj.has("original_price_unit")) {
                    String originPriceValue = dataObj.getString("original_price");
                    String originPriceUnit = dataObj.getString("original_price_unit");
                    teacher.setOriginalPrice(originPriceValue);
                    teacher.setOriginalPriceUnit(originPriceUnit);
                    // Value and unit are joined, so "99" and "/h" give "99/h", and the result is
                    // shown struck through. The view is hidden only when both are empty or the
                    // keys are missing.
                    String originPrice = originPriceValue + originPriceUnit;
                    if (originPrice.length() > 0) {
                        tvWBTeacherOriginPrice.setText(originPrice);
                        tvWBTeacherOriginPrice.setVisibility(View.VISIBLE);
                        tvWBTeacherOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        tvWBTeacherOriginPrice.setVisibility(View.GONE);
                    }
                } else {
                    tvWBTeacherOriginPrice.setVisibility(View.GONE);
                }
                if (dataObj.has("price_tag")) {
                    teacher.setPriceTag(dataObj.getString("price_tag"));
                }

                if (dataObj.has("wb_status")) {
                    teacher.setWbStatus(dataObj.getInt("wb_status"));
                }

                if(dataObj.has("relation_type")){
                    teacher.setRelationType(dataObj.getInt("relation_type"));
                }else{
                    // A missing relation_type defaults to 1, and the follow button uses that as
                    // its starting state.
                    teacher.setRelationType(1);
                }

                if (dataObj.has("word")) {
                    teacher.setWord(dataObj.getString("word"));
                }

                if(dataObj.has("teacher_category")){
                    // optInt returns 0 for a value that is not numeric instead of throwing, unlike
                    // the getInt reads above, so these three fields cannot fail the parse.
                    teacher.setTeacherCategory(dataObj.optInt("teacher_category"));
                }

                if(dataObj.has("live_course_num")){
                    teacher.setLiveCourseNum(dataObj.optInt("live_course_num"));
                }

                if(dataObj.has("online_remind")){
                    teacher.setOnlineRemind(dataObj.optInt("online_remind"));
                }
                teacher.setInfoList(infoList);
                mTeacher = teacher;
                // The id comes from the launch intent, not the response, so it always matches the
                // requested id, which is 0 when the extra is missing.
                int teacherId = getIntent().getIntExtra("user_id", 0);
                mTeacher.setUserId(teacherId);
            }
            // Returns true whenever parsing gets this far without an exception, even if most
            // fields were absent.
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private void reload() {
        fetchTeacherInfo();
    }

    /**
     * The error state shows a retry button that reruns the full load and hides the body and the
     * price views. Leaving it reverses both, and bindTeacherInfo may then hide the price views
     * again depending on teacher type.
     */
    private void showErrorState(boolean isError) {
        if (isError) {
            imbRetry.setVisibility(View.VISIBLE);
            imbRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retry();
                }
            });
            bodyLayout.setVisibility(View.GONE);
            setPriceViewsVisible(true);
        } else {
            imbRetry.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.VISIBLE);
            setPriceViewsVisible(false);
        }
    }

    private void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unsupported device models get a message and no dialog.
                if (!DeviceUtils.isSupportedModel()) {
                    ToastUtil.showToast("非常抱歉，您的机型暂不支持此功能");
                    return;
                }

                // extraData is null when the intent carried no "wbExtraData".
                if (extraData == null) {
                    extraData = new WhiteBoardExtraData();
                }
                TrainingDialog teacherApplyDialog = new TrainingDialog(TeacherInfoActivity.this, 3, (Button) view, mTeacher, extraData, mTeacher.getGrade(), mTeacher.getSubject(), false, null);
                // The "from_where" extra tells the dialog where the user came from and defaults to
                // 4 when absent.
                teacherApplyDialog.show(TeacherInfoActivity.this, getIntent().getIntExtra("from_where", 4), 0);
            }
        });

        infoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is skipped. Every other row is identified by the text of its
                // btnTeacherInfoKey button, which is compared against the labels parseTeacher
                // stored.
                if (position == 0)
                    return;

                String infoKeyStr = ((android.widget.Button) view.findViewById(R.id.btnTeacherInfoKey)).getText().toString();
                if (infoKeyStr.equals("Ta的好友")) {
                    Intent intent = new Intent(TeacherInfoActivity.this, ViewFriendsActivity.class);
                    intent.putExtra("USER", mTeacher);
                    startActivity(intent);
                } else if (infoKeyStr.equals("答题统计")) {
                    Intent intent = new Intent(TeacherInfoActivity.this, ViewPostsOfACertainUserActivity.class);
                    intent.putExtra("USER", mTeacher);
                    intent.putExtra("FROM", "teacher_info");
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Shared by reload, retry and refresh. It starts the loading animation, which requires the
     * image's background to be an AnimationDrawable, reads the id and extra data from the intent
     * again, and sends the request.
     */
    private void fetchTeacherInfo() {
        loadingImageView.setVisibility(View.VISIBLE);
        ((AnimationDrawable) loadingImageView.getBackground()).start();
        int teacherId = getIntent().getIntExtra("user_id", 0);
        extraData = (WhiteBoardExtraData) getIntent().getParcelableExtra("wbExtraData");

        loadTeacher(teacherId);
    }

    private void retry() {
        reload();
    }

    private boolean isSipUnsupported() {
        // Returns true when either the SIP or the SIP VoIP system feature is missing, and logs it;
        // it returns false only when both are present.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_SIP_VOIP) || !getPackageManager().hasSystemFeature(PackageManager.FEATURE_SIP)) {
            Analytics.log("This device does not support the SIP", this);
            return true;
        } else {
            return false;
        }
    }

    private void refresh() {
        fetchTeacherInfo();
    }
}
