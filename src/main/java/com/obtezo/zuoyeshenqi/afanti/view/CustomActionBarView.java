/*
 * Builds the app's top bar entirely in code as a vertical layout holding a zero-height strip and a
 * 48dp row. The row is a FrameLayout that stacks a back glyph at the start, a centred title and a
 * right slot at the end. The right slot holds an icon view and a text view, and the setters show
 * at most one of them. Callers set the title, the click listeners and the right item. The strip's
 * height is left to whoever fetches it through getHoldStatusBarView.
 */
package com.obtezo.zuoyeshenqi.afanti.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The action bar every screen shows on top: a strip as tall as the status bar (sized by the
 * screen), then a 48dp row with the back button, the title in the middle and one right item
 * (icon or text).
 */
public class CustomActionBarView extends LinearLayout {
    private View holdStatusBarView;
    private TextView backView;
    private TextView titleView;
    private ImageView rightIconView;
    private TextView rightTextView;
    private FrameLayout rightItem;

    public CustomActionBarView(Context context) {
        this(context, null);
    }

    public CustomActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(0x2b, 0xb6, 0x7b));
        holdStatusBarView = new View(context);
        // The strip starts at height 0, so the bar shows no gap until the owning screen resizes
        // it.
        addView(holdStatusBarView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        FrameLayout row = new FrameLayout(context);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        backView = new TextView(context);
        backView.setText("\u2039");
        backView.setTextColor(Color.WHITE);
        backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        backView.setGravity(Gravity.CENTER);
        // The back glyph takes a 48dp wide slot at the start edge, inside the 56dp the title
        // leaves free.
        row.addView(backView, new FrameLayout.LayoutParams(dp(48), FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.START | Gravity.CENTER_VERTICAL));

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The 56dp margins on both sides keep the centred title clear of the 48dp back button and
        // icon slots. A long title ellipsizes at its end instead of running under them.
        titleParams.leftMargin = dp(56);
        titleParams.rightMargin = dp(56);
        row.addView(titleView, titleParams);

        rightItem = new FrameLayout(context);
        // The click listener is set on this container, so it fires for whichever child, icon or
        // text, is showing.
        row.addView(rightItem, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
        rightIconView = new ImageView(context);
        rightIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rightIconView.setVisibility(GONE);
        rightItem.addView(rightIconView, new FrameLayout.LayoutParams(dp(48), FrameLayout.LayoutParams.MATCH_PARENT));
        rightTextView = new TextView(context);
        rightTextView.setTextColor(Color.WHITE);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightTextView.setGravity(Gravity.CENTER);
        rightTextView.setPadding(dp(12), 0, dp(12), 0);
        rightTextView.setVisibility(GONE);
        rightItem.addView(rightTextView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 12dp at density 2.625 is 31.5, plus 0.5 truncates to 32.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The strip that the screen sizes to the status bar height. */
    public View getHoldStatusBarView() {
        return holdStatusBarView;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setBackOnClickListener(OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public void setTitleOnClickListener(OnClickListener listener) {
        titleView.setOnClickListener(listener);
    }

    public void setRight1ItemOnClickListener(OnClickListener listener) {
        rightItem.setOnClickListener(listener);
    }

    /** Shows a drawable as the right item. */
    public void setRightIcon1(int drawableId) {
        // Each right-item setter shows its own view and hides the other, so the slot shows one
        // item at a time.
        rightIconView.setImageResource(drawableId);
        rightIconView.setVisibility(VISIBLE);
        rightTextView.setVisibility(GONE);
    }

    /** Shows a bitmap as the right item. */
    public void setRightIconBitmap(Bitmap bitmap) {
        rightIconView.setImageBitmap(bitmap);
        rightIconView.setVisibility(VISIBLE);
        rightTextView.setVisibility(GONE);
    }

    /** Shows a text as the right item; an empty text hides it. */
    public void setRightText(String text) {
        rightTextView.setText(text);
        // A null or empty text hides the text view. The icon is hidden as well, so the right slot
        // is then empty.
        rightTextView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        rightIconView.setVisibility(GONE);
    }
}
