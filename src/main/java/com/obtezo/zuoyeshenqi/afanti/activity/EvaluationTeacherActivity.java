/*
 * Runs the screen where a user rates a teacher after a tutoring session and sends the evaluation.
 * onCreate reads the intent extras, finds the views and wires the listeners; onStart shows a
 * progress dialog and loads the teacher's profile into the header. Moving the rating bar selects
 * the tag set, label, hint and recommend checkbox for that star level. The send button checks the
 * input, then submits, and handleSubmitResult reads the reply. Where the screen goes after a
 * successful send, or after a back press, depends on the intentWhat code taken from the intent.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Teacher;
import com.obtezo.zuoyeshenqi.afanti.view.CircleImageView;
import com.obtezo.zuoyeshenqi.afanti.view.FollowImageButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AvatarLoader;
import unnamed.ApiClient;
import unnamed.FollowController;
import unnamed.Log2;
import unnamed.MaxLengthWatcher;
import unnamed.ResponseListener;
import unnamed.TagAdapter;
import unnamed.TeachersPageData;
import unnamed.ToastUtil;

public class EvaluationTeacherActivity extends BackActionBarActivity {

    /**
     * Intent extra keys read by readIntentExtras; a missing key falls back to 0.
     */
    public static final String EXTRA_TUTOR_RECORD_ID = "tutor_record_id";
    public static final String EXTRA_INTENT_WHAT = "intent_what";
    public static final String EXTRA_TEACHER_ID = "teacher_id";

    /**
     * Values of the EXTRA_INTENT_WHAT extra; each selects how the screen closes after a successful
     * send and on back, in handleSubmitResult, onActionBarBackClick and onKeyDown.
     */
    public static final int WHAT_CODE_1 = 1;
    public static final int WHAT_CODE_2 = 2;
    public static final int WHAT_CODE_3 = 3;
    public static final int WHAT_CODE_5 = 5;
    public static final int WHAT_CODE_6 = 6;

    private final String TAG = "EvaluationTeacherActivity";
    private int intentWhat;
    private int tutorRecordId;
    private int teacherId;
    /**
     * Result code of the last submit; -1 until a reply carrying a status field is parsed, and 0
     * counts as success.
     */
    private int status = -1;
    private String statusMessage;

    private Teacher teacher;
    private Context context;
    private ProgressDialog progressDialog2;
    private String extraText;
    private RelativeLayout rootLayout;
    private ScrollView scrollView;
    private LinearLayout teacherHeaderLayout;
    private CircleImageView headImage;
    private TextView nameText, gradeText, subjectText, starText, teachYearText;
    private TextView descriptionText;
    private FollowImageButton followButton;
    private TextView ratingLevelText;
    private RatingBar ratingBar;
    private LinearLayout judgeLayout;
    private GridView tagGrid;
    private TagAdapter tagAdapter;
    private EditText contentEdit;
    private Button sendButton;
    private CheckBox recommendCheck;
    private int[] starKeys;
    private String[] starValues;
    /**
     * Pixels by which the visible window must fall short of the root view, after the status bar is
     * taken off, before the soft keyboard is treated as open.
     */
    private final int keyboardHeightThreshold = 100;

    /**
     * Fires on every layout pass of the root layout and scrolls to the bottom while the keyboard
     * seems open, so the comment box and send button stay in view.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver
            .OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootLayout.getWindowVisibleDisplayFrame(r);

            // Example: root height 1920 with a visible frame of top 72 and bottom 1000 gives 1920
            // - 928 = 992; taking off a 72 px status bar leaves 920, above 100, so it scrolls.
            // With no keyboard the frame runs from 72 to 1920, giving 72 - 72 = 0, so it does not.
            int heightDiff = rootLayout.getRootView().getHeight() - (r.bottom - r.top);
            int rid = EvaluationTeacherActivity.this.getResources()
                    .getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the resource is not found, and then the status bar
            // height is simply not taken off.
            if (rid > 0) {
                int statusBarHeight = getResources().getDimensionPixelSize(rid);
                heightDiff = heightDiff - statusBarHeight;
            }

            if (heightDiff > keyboardHeightThreshold) {

                scrollView.fullScroll(ScrollView.FOCUS_DOWN);

            }
        }
    };

    /**
     * At 4 or 5 stars the recommend box is shown and pre-checked; below 4 it is unchecked and
     * hidden, so the submit sends 0. Under WHAT_CODE_6 the checkbox is left as it was.
     */
    private void updateRecommend(int starNum) {
        if (intentWhat != WHAT_CODE_6) {
            if (starNum >= 4) {
                recommendCheck.setChecked(true);
                recommendCheck.setVisibility(View.VISIBLE);
            } else {
                recommendCheck.setChecked(false);
                recommendCheck.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads a reply shaped as a JSON array whose first object may hold "status" and "msg".
     * Example: [{"status":0,"msg":"ok"}] sets status to 0, shows the success toast and then acts
     * on intentWhat. A null reply, an empty array or unparsable text leaves status at -1 and shows
     * the failure toast.
     */
    private void handleSubmitResult(String response) {
        // Reset on each call so that a failed parse cannot reuse an earlier success code.
        status = -1;
        if (response != null) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject jsonObject = jsonArray.optJSONObject(0);
                    if (jsonObject != null) {
                        if (jsonObject.has("status")) {
                            status = jsonObject.optInt("status");
                        }
                        if (jsonObject.has("msg")) {
                            statusMessage = jsonObject.optString("msg");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        Log2.verbose(TAG, "status = " + status + "msg=" + statusMessage);
        if (status == 0) {
            ToastUtil.showLong("评论成功");
            // An intentWhat that matches none of these cases, such as the default 0, only shows
            // the toast and leaves the screen open.
            switch (intentWhat) {
                case WHAT_CODE_1: {
                    finish();
                    break;
                }
                case WHAT_CODE_2: {
                    openConsumptionDetails();
                    break;
                }
                case WHAT_CODE_3: {
                    setResult(RESULT_OK);
                    finish();
                    break;
                }
                case WHAT_CODE_5: {
                    finish();
                    break;
                }
                case WHAT_CODE_6: {
                    finish();
                    break;
                }
            }

        } else {
            ToastUtil.showLong("评论失败");
        }
    }

    /**
     * Star level last applied by updateStarLevel; -1 until the user first rates. validateInput and
     * submitEvaluation use it as the rating.
     */
    private int ratingLevel = -1;

    /**
     * Cached by star value, so repeated callbacks at the same level do not reload the tag arrays.
     * Example: a rating of 3 loads the three-star key and value arrays, sets the label to "一般" and
     * uses the second hint. For a value outside 1 to 5 the switch matches nothing, and the earlier
     * arrays and label stay in place.
     */
    private void updateStarLevel(int star) {
        if (ratingLevel == star) {
            return;
        }
        ratingLevel = star;
        switch (star) {
            case 1:
                starKeys = getResources().getIntArray(R.array.one_star_key);
                starValues = getResources().getStringArray(R.array.one_star_value);
                ratingLevelText.setText("非常不满意");
                break;
            case 2:
                starKeys = getResources().getIntArray(R.array.two_star_key);
                starValues = getResources().getStringArray(R.array.two_star_value);
                ratingLevelText.setText("不满意");
                break;
            case 3:
                starKeys = getResources().getIntArray(R.array.three_star_key);
                starValues = getResources().getStringArray(R.array.three_star_value);
                ratingLevelText.setText("一般");
                break;
            case 4:
                starKeys = getResources().getIntArray(R.array.four_star_key);
                starValues = getResources().getStringArray(R.array.four_star_value);
                ratingLevelText.setText("比较满意");
                break;
            case 5:
                starKeys = getResources().getIntArray(R.array.five_star_key);
                starValues = getResources().getStringArray(R.array.five_star_value);
                ratingLevelText.setText("非常满意");
                break;
        }

        judgeLayout.setVisibility(View.VISIBLE);
        // Refills the tag grid with the ids and texts of this level; TagAdapter begins with null
        // data from bindListeners.
        tagAdapter.setData(starKeys, starValues);
        if (star == 1 || star == 2) {
            contentEdit.setHint(R.string.evaluation_teacher_content_hint1);
        } else if (star == 3) {
            contentEdit.setHint(R.string.evaluation_teacher_content_hint2);
        } else if (star == 4 || star == 5) {
            contentEdit.setHint(R.string.evaluation_teacher_content_hint3);
        }
    }

    /**
     * Must run before bindListeners, which sets listeners on the views found here.
     */
    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.evaluation_teacher_layout);
        scrollView = (ScrollView) findViewById(R.id.evaluation_teacher_layout_scrollview);
        // Hides the keyboard on any touch in the scroll area. Returning false lets the ScrollView
        // still handle the touch and scroll.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        teacherHeaderLayout = (LinearLayout) findViewById(R.id.header_teacher_layout);
        headImage = (CircleImageView) findViewById(R.id.item_teachers_iv_headImg);
        nameText = (TextView) findViewById(R.id.item_teachers_tv_name);
        gradeText = (TextView) findViewById(R.id.item_teachers_tv_grade);
        subjectText = (TextView) findViewById(R.id.item_teachers_tv_subject);
        starText = (TextView) findViewById(R.id.item_teachers_tv_star);
        teachYearText = (TextView) findViewById(R.id.item_teachers_tv_teach_year);
        descriptionText = (TextView) findViewById(R.id.item_teachers_tv_des);
        followButton = (FollowImageButton) findViewById(R.id.btnTeacherInfoAttention);
        ratingLevelText = (TextView) findViewById(R.id.evaluation_teacher_tv_qu);
        ratingBar = (RatingBar) findViewById(R.id.evaluation_teacher_rb_star);
        judgeLayout = (LinearLayout) findViewById(R.id.evaluation_judge_of_teacher);
        tagGrid = (GridView) findViewById(R.id.evaluation_tags);
        contentEdit = (EditText) findViewById(R.id.evaluation_teacher_et_content);
        // MaxLengthWatcher is given 200 and the edit box it watches.
        contentEdit.addTextChangedListener(new MaxLengthWatcher(200,
                contentEdit));
        sendButton = (Button) findViewById(R.id.evaluation_teacher_btn_send);
        recommendCheck = (CheckBox) findViewById(R.id.evaluation_recommend);
    }

    /**
     * The tag adapter is created here empty and filled only by updateStarLevel once a rating is
     * chosen.
     */
    private void bindListeners() {
        teacherHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // teacher is null until loadTeacherInfo parses a profile, so until then taps on
                // the header do nothing.
                if (teacher != null) {
                    Intent intent = new Intent();
                    intent.setClass(context, TeacherInfoActivity.class);
                    intent.putExtra("user_id", teacher.getUserId());
                    context.startActivity(intent);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    submitEvaluation();
                }
            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Send stays disabled at rating 0. The float rating is cut to an int before it
                // selects the level, so 3.5 would count as 3.
                sendButton.setEnabled(rating > 0);
                updateStarLevel((int) rating);
                updateRecommend((int) rating);
            }
        });

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (teacher != null) {
                    // A new FollowController is made on each tap and given the button and current
                    // teacher to toggle.
                    FollowController followTask = new FollowController(followButton, teacher,
                                                           EvaluationTeacherActivity.this);
                    followTask.toggleFollow();
                } else {
                    ToastUtil.showLong("关注失败");
                }
            }
        });

        tagAdapter = new TagAdapter(this, null, null);
        tagGrid.setAdapter(tagAdapter);
    }

    /**
     * Under every code except WHAT_CODE_6 it opens the consumption details for this teacher and
     * tutoring record; in all cases this screen finishes.
     */
    private void openConsumptionDetails() {
        if (intentWhat != WHAT_CODE_6) {
            Intent intent = new Intent(this, ConsumptionDetailsActivity.class);
            intent.putExtra("TEACHER_ID", teacherId);
            intent.putExtra("TUTOR_ID", tutorRecordId);
            startActivity(intent);
        }
        finish();
    }

    public void readIntentExtras() {
        Intent intent = getIntent();
        intentWhat = intent.getIntExtra(EXTRA_INTENT_WHAT, 0);
        tutorRecordId = intent.getIntExtra(EXTRA_TUTOR_RECORD_ID, 0);
        teacherId = intent.getIntExtra(EXTRA_TEACHER_ID, 0);
    }

    /**
     * Called from onStart, so the profile is requested again each time the screen becomes visible.
     * Both callbacks dismiss the progress dialog that onStart showed.
     */
    public void loadTeacherInfo() {
        ApiClient.getInstance().requestTeacherInfo(teacherId, new ResponseListener<String>() {

            @Override
            public void onError(VolleyError error) {
                ToastUtil.showLong("网络状态异常");
                dismissProgress();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    TeachersPageData teachersPageData = new TeachersPageData();
                    teacher = teachersPageData.parseTeacherDetail(response);
                    if (teacher != null) {
                        teacherHeaderLayout
                                = (LinearLayout) findViewById(R.id.header_teacher_layout);
                        AvatarLoader.load(headImage, teacher.getHeadImg(), 0);
                        nameText.setText(teacher.getName());
                        gradeText.setText(teacher.getGrade());
                        subjectText.setText(teacher.getSubject());
                        // The star value is held in tenths; 45, for example, is shown as "4.5".
                        starText.setText(String.valueOf(teacher.getStar() / 10.0));
                        teachYearText.setText(teacher.getTeachYear());
                        if (!TextUtils.isEmpty(teacher.getDescription())) {
                            descriptionText.setVisibility(View.VISIBLE);
                            descriptionText.setText(teacher.getDescription());
                        } else {
                            descriptionText.setVisibility(View.GONE);
                        }
                        followButton.setRelationType(teacher.getRelationType());
                    }
                } else {
                    ToastUtil.showLong("网络状态异常");
                }
                dismissProgress();
            }
        });
    }

    /**
     * Content of 1 to 4 characters after trimming is always rejected. Otherwise ratings of 3 and
     * up pass, while ratings of 2 or less need a selected tag or content of at least 5 characters.
     * Examples: rating 4 with empty content passes; rating 2 with no tag and empty content shows
     * the prompt and returns false.
     */
    public boolean validateInput() {
        String content = contentEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(content) && content.length() < 5) {
            ToastUtil.showLong("请提交5个字以上的评价");
        } else if (ratingLevel <= 2) {
            if (tagAdapter.hasSelection()) {
                return true;
            } else if (content.length() >= 5) {
                return true;
            } else {
                ToastUtil.showLong("请选择标签或填写评价");
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Sends the record id, 1, the trimmed text, ratingLevel, the recommend flag as 1 or 0 and the
     * selected tag ids. The progress dialog is dismissed before the reply is handled in either
     * callback.
     */
    public void submitEvaluation() {
        showProgressDialog(getString(R.string.evaluation_sending));
        String tagIds = tagAdapter.getSelectedTags();
        ApiClient.getInstance()
                .submitEvaluation(tutorRecordId, 1, contentEdit.getEditableText().toString().trim(),
                                  ratingLevel, (recommendCheck.isChecked() ? 1 : 0), tagIds,
                                  new ResponseListener<String>() {
                                      @Override
                                      public void onError(VolleyError error) {
                                          dismissProgress();
                                          ToastUtil.showLong("评论失败");
                                      }

                                      @Override
                                      public void onResponse(String response) {
                                          dismissProgress();
                                          handleSubmitResult(response);
                                      }
                                  });
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the comment box to close the soft keyboard.
        imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_evaluation_teacher;
    }

    /**
     * Under WHAT_CODE_2, leaving the screen by the action bar goes through the consumption
     * details, the same as after a successful send.
     */
    @Override
    public void onActionBarBackClick() {
        if (intentWhat == WHAT_CODE_2) {
            openConsumptionDetails();
        } else {
            finish();
        }
    }

    @Override
    public void onActionBarTitleClick() {
        if (intentWhat == WHAT_CODE_2) {
            openConsumptionDetails();
        } else {
            finish();
        }
    }

    /**
     * The order matters: intentWhat must be set before the listeners use it, and bindListeners
     * needs the views that initViews finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shouldInputMethodUp();
        context = this;
        setActionBarAsBack(getString(R.string.evaluation_teacher_title));
        readIntentExtras();
        initViews();
        bindListeners();
    }

    /**
     * Returning true under WHAT_CODE_2 consumes the back press after routing to the consumption
     * details. Other codes and other keys fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (intentWhat == WHAT_CODE_2) {
                    openConsumptionDetails();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        showProgressDialog(getString(R.string.mytraing_loading));
        loadTeacherInfo();
    }

}
