package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.R;

/**
 * Settings of the study clock (opened from its gear icon): the study-clock feedback entry, which
 * opens FeedbackActivity in its WHAT_STUDY_CLOCK mode.
 */
public class StudyClockSettingActivity extends BackActionBarActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_study_clock_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack("设置");
        findViewById(R.id.tv_study_clock_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudyClockSettingActivity.this, FeedbackActivity.class);
                intent.putExtra("intent_what", FeedbackActivity.WHAT_STUDY_CLOCK);
                startActivity(intent);
            }
        });
    }
}
