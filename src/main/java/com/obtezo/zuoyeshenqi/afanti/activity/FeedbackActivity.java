/*
 * Collects free-text feedback in one of three modes chosen by the "intent_what" extra: general
 * feedback, a complaint or study-clock feedback. onCreate sets the title, hint and bottom phone
 * area for the mode, and the submit button stays enabled only while the box has text. Submitting
 * sends the text with the record id through ApiClient, thanks the user and closes the screen, but
 * only when the network is reported available.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;

import unnamed.ApiClient;
import unnamed.NetworkUtils;
import unnamed.PhoneHelper;
import unnamed.ToastUtil;

public class FeedbackActivity extends BackActionBarActivity {

    /**
     * Values of the "intent_what" extra; a missing extra means WHAT_FEEDBACK.
     */
    public static final int WHAT_FEEDBACK = 1;
    public static final int WHAT_COMPLAINT = 2;
    public static final int WHAT_STUDY_CLOCK = 3;

    private Button submitButton;
    private EditText feedbackEdit;
    private LinearLayout bottomLayout;
    private TextView phoneText;

    private int intentWhat;
    /**
     * Tutoring record passed along with each feedback send; -1 when the intent has none.
     */
    private int recordId;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_feedback;
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        intentWhat = intent.getIntExtra("intent_what", 1);
        recordId = intent.getIntExtra("record_id", -1);
    }

    /**
     * No listener is passed, so the callers show their thanks and finish without waiting for any
     * reply.
     */
    private void saveFeedback(String text) {
        ApiClient.getInstance().sendFeedback(text, null, recordId);
    }

    private void initViews() {
        feedbackEdit = (EditText) findViewById(R.id.etFeedbackFeedback);
        submitButton = (Button) findViewById(R.id.btFeedbackSubmit);
        bottomLayout = (LinearLayout) findViewById(R.id.feedback_bottom_layout);
        phoneText = (TextView) findViewById(R.id.tv_phone);
    }

    private void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards the click even though the button is disabled on empty text. A mode
                // outside the three defined values sends nothing.
                if (feedbackEdit.getText() != null
                        && !feedbackEdit.getText().toString().equals("")) {
                    switch (intentWhat) {
                        case WHAT_FEEDBACK:
                            submitFeedback();
                            break;
                        case WHAT_COMPLAINT:
                            submitComplaint();
                            break;
                        case WHAT_STUDY_CLOCK:
                            submitStudyClockFeedback();
                            break;
                    }
                } else {
                    ToastUtil.showShort("您还没有留下您的宝贵意见");
                }
            }
        });

        feedbackEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Re-checks on every edit, so the button turns on with the first character and off
                // again when the box is emptied.
                updateSubmitButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneHelper.dial(FeedbackActivity.this);
            }
        });
    }

    /**
     * With no network it does nothing at all: no toast, and the screen stays open with the text
     * kept.
     */
    private void submitFeedback() {
        if (NetworkUtils.isNetworkAvailable()) {
            saveFeedback(feedbackEdit.getText().toString());
            ToastUtil.showLong("非常感谢您的宝贵意见！");
            finish();
        }
    }

    private void submitStudyClockFeedback() {
        if (NetworkUtils.isNetworkAvailable()) {
            // The "studyClock_" prefix is the only thing that sets these sends apart from plain
            // feedback in the text.
            saveFeedback("studyClock_" + feedbackEdit.getText().toString());
            ToastUtil.showLong("非常感谢您的宝贵意见！");
            finish();
        }
    }

    private void submitComplaint() {
        if (NetworkUtils.isNetworkAvailable()) {
            saveFeedback(feedbackEdit.getText().toString());
            ToastUtil.showLong("提交成功,感谢您的反馈.");
            finish();
        }
    }

    private void updateSubmitButton() {
        if (feedbackEdit.getText() != null && !feedbackEdit.getText().toString().equals("")) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        initViews();
        // Only the complaint mode swaps the hint and hides the bottom phone area.
        switch (intentWhat) {
            case WHAT_FEEDBACK:
                setActionBarAsBack("反馈");
                bottomLayout.setVisibility(View.VISIBLE);
                break;
            case WHAT_COMPLAINT:
                setActionBarAsBack("投诉");
                feedbackEdit.setHint("哪里用得不爽的,快点告诉我,小神龙给你做主!");
                bottomLayout.setVisibility(View.GONE);
                break;
            case WHAT_STUDY_CLOCK:
                setActionBarAsBack("反馈");
                bottomLayout.setVisibility(View.VISIBLE);
                break;
        }
        bindListeners();
        // Sets the starting state of the button, since the text watcher fires only on later edits.
        updateSubmitButton();
    }
}
