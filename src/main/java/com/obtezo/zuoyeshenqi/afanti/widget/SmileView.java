/*
 * Draws a round pull-to-refresh face on a canvas. setProgress clamps the pull to 0..1 and redraws,
 * and onDraw turns that value into a partial outline, then eyes and a growing mouth. startLoading
 * jumps to the full face and runs an endless ValueAnimator whose angle rotates the canvas on every
 * frame. stopLoading, or detaching the view, cancels that animator and clears the face.
 */
package com.obtezo.zuoyeshenqi.afanti.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Pull-to-refresh indicator: a smiling face whose outline is drawn as the pull progresses (0..1)
 * and which turns round while a refresh runs.
 */
public class SmileView extends View {
    private static final int DEFAULT_COLOR = Color.parseColor("#3DB2F5");

    /**
     * One stroke paint serves the outline and the mouth; onDraw switches it to FILL for the eyes
     * only and restores the style afterwards.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF faceRect = new RectF();
    private final RectF mouthRect = new RectF();
    private float progress;
    /**
     * Spin angle in degrees, 0..360, applied around the centre in onDraw; it stays 0 unless
     * loading.
     */
    private float rotation;
    private ValueAnimator spinAnimator;

    public SmileView(Context context) {
        this(context, null);
    }

    public SmileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(DEFAULT_COLOR);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * Sets how far the pull has come, from 0 (nothing drawn) to 1 (the whole face).
     */
    public void setProgress(float progress) {
        // Clamps before comparing, so 1.3 becomes 1; a value equal to the current one triggers no
        // redraw.
        float p = Math.max(0f, Math.min(1f, progress));
        if (p != this.progress) {
            this.progress = p;
            invalidate();
        }
    }

    public float getProgress() {
        return progress;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Shows the whole face and turns it until stopLoading. */
    public void startLoading() {
        // No invalidate here: the animator's first update redraws. A second call while the spin
        // runs only resets progress.
        progress = 1f;
        if (spinAnimator != null && spinAnimator.isRunning()) {
            return;
        }
        // One turn from 0 to 360 degrees every 800 ms, linear and repeating until cancelled.
        spinAnimator = ValueAnimator.ofFloat(0f, 360f);
        spinAnimator.setDuration(800);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        spinAnimator.start();
    }

    /** Stops turning and clears the face. */
    public void stopLoading() {
        if (spinAnimator != null) {
            spinAnimator.cancel();
            spinAnimator = null;
        }
        rotation = 0f;
        progress = 0f;
        invalidate();
    }

    public boolean isLoading() {
        // True from startLoading until stopLoading or detach, since both null the animator.
        return spinAnimator != null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops the endless animator from invalidating a view that is off screen.
        if (spinAnimator != null) {
            spinAnimator.cancel();
            spinAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress <= 0f) {
            return;
        }
        float stroke = paint.getStrokeWidth();
        // Uses the smaller padded side minus one stroke width, so half the stroke fits on each
        // edge. For content 100x80 and stroke 6, size is 74, r is 37, and the outer edge reaches
        // 40.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float r = size / 2f;
        canvas.save();
        canvas.rotate(rotation, cx, cy);
        // The outline grows with the pull, the eyes and the mouth appear in its second half.
        faceRect.set(cx - r, cy - r, cx + r, cy + r);
        // The arc starts at the top (-90 degrees) and sweeps clockwise; progress 0.25 draws 90
        // degrees.
        canvas.drawArc(faceRect, -90f, 360f * progress, false, paint);
        if (progress > 0.5f) {
            Paint.Style style = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            float eye = stroke * 0.8f;
            canvas.drawCircle(cx - r * 0.35f, cy - r * 0.25f, eye, paint);
            canvas.drawCircle(cx + r * 0.35f, cy - r * 0.25f, eye, paint);
            paint.setStyle(style);
            // Maps progress 0.5..1 onto 0..1. At 0.75, mouth is 0.5, so the arc starts at 55 and
            // sweeps 70 degrees, centred on the bottom (90).
            float mouth = (progress - 0.5f) * 2f;
            mouthRect.set(cx - r * 0.5f, cy - r * 0.4f, cx + r * 0.5f, cy + r * 0.5f);
            canvas.drawArc(mouthRect, 90f - 70f * mouth, 140f * mouth, false, paint);
        }
        canvas.restore();
    }
}
