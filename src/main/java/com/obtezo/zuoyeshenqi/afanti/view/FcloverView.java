/*
 * Draws a user's level as up to five clover marks, each made of four overlapping green circles.
 * setLevel clamps the level at zero and hides the view when the level is zero. On a real change,
 * setLevel asks for a new layout and a redraw, then calls the given listener. onMeasure sizes the
 * view as one 12dp square per mark, and onDraw lays out the marks from the measured height.
 */
package com.obtezo.zuoyeshenqi.afanti.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a user's four-leaf-clover level as a row of small clover marks, one per level (at most
 * five). The listener hears when the level changed, so a list can refresh its row heights.
 */
public class FcloverView extends View {
    private static final int MAX_MARKS = 5;
    private int level;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Told after setLevel changed the shown level.
     */
    public interface OnLevelChangedListener {
        void onLevelChanged(int level);
    }

    public FcloverView(Context context) {
        this(context, null);
    }

    public FcloverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level, OnLevelChangedListener listener) {
        int newLevel = Math.max(0, level);
        // Visibility is set even when the level is unchanged, so a repeated call still hides a
        // zero-level view.
        setVisibility(newLevel > 0 ? VISIBLE : GONE);
        // The listener runs only on a change. Negative input counts as 0, so setting -3 when the
        // level is already 0 reports nothing.
        if (newLevel != this.level) {
            this.level = newLevel;
            requestLayout();
            invalidate();
            if (listener != null) {
                listener.onLevelChanged(newLevel);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each mark is 12dp square. Level 7 caps at 5 marks and asks for 60dp by 12dp before the
        // parent's limits apply.
        int size = (int) (12 * getResources().getDisplayMetrics().density);
        int marks = Math.min(level, MAX_MARKS);
        setMeasuredDimension(resolveSize(marks * size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int marks = Math.min(level, MAX_MARKS);
        float size = getHeight();
        // Each petal's radius is a quarter of the height, and its centre sits r/1.5 from the
        // mark's centre. At a height of 36px, r = 9 and the petals are 6px off centre.
        float r = size / 4f;
        for (int i = 0; i < marks; i++) {
            float cx = i * size + size / 2f;
            float cy = size / 2f;
            canvas.drawCircle(cx - r / 1.5f, cy, r, paint);
            canvas.drawCircle(cx + r / 1.5f, cy, r, paint);
            canvas.drawCircle(cx, cy - r / 1.5f, r, paint);
            canvas.drawCircle(cx, cy + r / 1.5f, r, paint);
        }
    }
}
