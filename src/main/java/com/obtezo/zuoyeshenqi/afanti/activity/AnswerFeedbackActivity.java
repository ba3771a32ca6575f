/*
 * Reports a bad answer by collecting ticked tags and free text and handing them to
 * FeedbackSubmitter. onCreate builds one checkbox per entry of answer_feedback_tags, each one
 * flipping the `selected` flag of its FeedbackTag in `tags`. The submit button disables itself and
 * calls submit with the ids read from the intent. The submitter reads the form back through
 * getSelectedTags and getContent, and reports through onSubmitFailed or onSubmitSuccess. The
 * activity is passed three times to the FeedbackSubmitter constructor.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obtezo.zuoyeshenqi.afanti.R;

import java.util.HashMap;

import unnamed.FeedbackSubmitter;
import unnamed.ToastUtil;

/**
 * Reports a bad answer of a photo search: the user ticks complaint tags and/or writes a text,
 * FeedbackSubmitter sends it and marks the stored question as reported. Extras: EXTRA_SEARCH_ID
 * (the question's image search id) and EXTRA_ANSWER_ID.
 */
public class AnswerFeedbackActivity extends BackActionBarActivity
        implements FeedbackSubmitter.FeedbackListener, FeedbackSubmitter.FeedbackFormSource {
    public static final String EXTRA_SEARCH_ID = "image_search_id";
    public static final String EXTRA_ANSWER_ID = "answer_id";

    /**
     * Keyed by each tag's position in the answer_feedback_tags array (0 to n-1). It holds every
     * tag, ticked or not.
     */
    private final HashMap<Integer, FeedbackTag> tags = new HashMap<>();
    private EditText contentEdit;
    private Button submitButton;
    private FeedbackSubmitter submitter;
    private long searchId;
    private String answerId;

    /** One complaint tag and whether the user ticked it. */
    public static class FeedbackTag {
        public final String name;
        /**
         * Written only by the tag's checkbox listener; false until the user ticks it.
         */
        public boolean selected;

        public FeedbackTag(String name) {
            this.name = name;
        }
    }

    public static void start(Context context, long searchId, String answerId) {
        Intent intent = new Intent(context, AnswerFeedbackActivity.class);
        intent.putExtra(EXTRA_SEARCH_ID, searchId);
        intent.putExtra(EXTRA_ANSWER_ID, answerId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_answer_feedback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack(getString(R.string.answer_feedback_title));
        // A missing search id reads as -1, and a missing answer id reads as null; both are passed
        // on unchanged to submit.
        searchId = getIntent().getLongExtra(EXTRA_SEARCH_ID, -1);
        answerId = getIntent().getStringExtra(EXTRA_ANSWER_ID);

        LinearLayout tagLayout = (LinearLayout) findViewById(R.id.ll_answer_feedback_tags);
        String[] names = getResources().getStringArray(R.array.answer_feedback_tags);
        for (int i = 0; i < names.length; i++) {
            final FeedbackTag tag = new FeedbackTag(names[i]);
            tags.put(i, tag);
            CheckBox box = new CheckBox(this);
            box.setText(tag.name);
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Updates the FeedbackTag captured for this checkbox, keeping the map in step
                    // with what is on screen.
                    tag.selected = isChecked;
                }
            });
            tagLayout.addView(box);
        }
        contentEdit = (EditText) findViewById(R.id.et_answer_feedback_content);
        submitButton = (Button) findViewById(R.id.btn_answer_feedback_submit);
        submitter = new FeedbackSubmitter(this, this, this);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until onSubmitFailed turns it back on, so repeated taps cannot start a
                // second submit while one runs.
                submitButton.setEnabled(false);
                submitter.submit(searchId, answerId);
            }
        });
    }

    @Override
    public HashMap<Integer, FeedbackTag> getSelectedTags() {
        // Returns every tag with its selected flag; filtering to the ticked ones is left to the
        // reader.
        return tags;
    }

    @Override
    public CharSequence getContent() {
        // Returns the field's live Editable, untrimmed, so it reflects the text at the moment the
        // submitter reads it.
        return contentEdit.getText();
    }

    @Override
    public void onSubmitFailed(String errMsg) {
        submitButton.setEnabled(true);
        // With a null message the button is re-enabled without any toast.
        if (errMsg != null) {
            ToastUtil.showShort(errMsg);
        }
    }

    @Override
    public void onSubmitSuccess(String submitId) {
        // On success the screen closes without any message of its own.
        finish();
    }
}
