/*
 * Styles a ListView from every constructor as a white card with 8dp rounded corners and a light
 * grey border. It also turns off the row selector and the scroll cache tint.
 */
package com.obtezo.zuoyeshenqi.afanti.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The light counterpart of {@link CornerListView}: a list on a white card with rounded corners
 * and thin separators (the "about" screen's contact list).
 */
public class LightCornerListView extends ListView {

    public LightCornerListView(Context context) {
        super(context);
        initView();
    }

    public LightCornerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LightCornerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        // The border is at least 1px: density 1.5 truncates to 1, and density 3 gives 3.
        background.setStroke(Math.max(1, (int) density), 0xFFDDDDDD);
        setBackground(background);
        setCacheColorHint(Color.TRANSPARENT);
        // With a transparent selector, pressed rows show no highlight.
        setSelector(android.R.color.transparent);
    }
}
