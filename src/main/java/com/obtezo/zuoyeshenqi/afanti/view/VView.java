/*
 * Draws the image through ImageView and, when certify is above zero, paints an orange disc with a
 * bold white "V" over the lower right corner; setCertify redraws only when the value actually
 * changes.
 */
package com.obtezo.zuoyeshenqi.afanti.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A user's avatar with a small "V" badge in the lower right corner for certified users
 * (certify greater than 0).
 */
public class VView extends ImageView {
    private int certify;
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VView(Context context) {
        this(context, null);
    }

    public VView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_CROP);
        badgePaint.setColor(Color.rgb(0xFF, 0x99, 0x00));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setCertify(int certify) {
        if (this.certify != certify) {
            this.certify = certify;
            invalidate();
        }
    }

    public int getCertify() {
        return certify;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (certify > 0) {
            // The disc's diameter is a third of the shorter side, and the disc touches the right
            // and bottom edges: a 60x60 view gives radius 10 and centre (50, 50).
            float radius = Math.min(getWidth(), getHeight()) / 6f;
            float cx = getWidth() - radius;
            float cy = getHeight() - radius;
            canvas.drawCircle(cx, cy, radius, badgePaint);
            textPaint.setTextSize(radius * 1.4f);
            // Text size is 1.4 times the radius and the baseline sits half a radius below the
            // centre, so the letter (14 px, baseline at y 55 in that example) lands roughly in the
            // middle of the disc.
            canvas.drawText("V", cx, cy + radius * 0.5f, textPaint);
        }
    }
}
