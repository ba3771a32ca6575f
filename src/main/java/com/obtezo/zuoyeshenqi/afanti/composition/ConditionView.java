/*
 * A LinearLayout that inflates a label and an arrow image into itself and switches both between a
 * normal and a highlighted look. Both constructors call initViews, so the child references exist
 * before any state or name method runs.
 */
package com.obtezo.zuoyeshenqi.afanti.composition;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;

public class ConditionView extends LinearLayout {
    private ImageView arrowView;
    private TextView conditionText;

    public ConditionView(Context context) {
        super(context);
        initViews();
    }

    public ConditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflating with this view as parent attaches the layout's children directly here, which is
     * why findViewById on this view finds the label and the arrow.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_condition, this);
        conditionText = (TextView) findViewById(R.id.tv_condition);
        arrowView = (ImageView) findViewById(R.id.iv_arrow);
    }


    /**
     * Changes the arrow drawable and the label color together, as showHighlightedState does for
     * the other look; nothing records which state is current, so callers track it themselves.
     */
    public void showNormalState() {
        arrowView.setImageResource(R.drawable.jiantou);
        conditionText.setTextColor(Color.parseColor("#2C3544"));
    }

    public void showHighlightedState() {
        arrowView.setImageResource(R.drawable.jiantou_h);
        conditionText.setTextColor(Color.parseColor("#4FBE00"));
    }

    public String getConditionName() {
        return conditionText.getText().toString();
    }

    public void setConditionName(String conditionName) {
        conditionText.setText(conditionName);
    }

}
