/*
 * Shows a guide screen whose close button stores IS_SHOW_SEEK_HELP_GUIDE as true in ConfigManager2
 * and then finishes.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obtezo.zuoyeshenqi.afanti.R;

import unnamed.ConfigManager2;

public class SeekTeacherGuideActivity extends Activity {
    private RelativeLayout guideLayout;
    private Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seek_teacher_guide);
        guideLayout = (RelativeLayout) findViewById(R.id.seek_help_guide_layout);
        closeButton = (Button) findViewById(R.id.seek_help_close);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is committed before finish; leaving the screen any other way, such as
                // with back, leaves it unset.
                ConfigManager2.getInstance().putBoolean("IS_SHOW_SEEK_HELP_GUIDE", true).commit();
                finish();
            }
        });
    }
}
