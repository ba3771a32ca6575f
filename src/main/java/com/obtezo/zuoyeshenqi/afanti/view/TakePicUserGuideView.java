package com.obtezo.zuoyeshenqi.afanti.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A part of the take-picture guide (its background and text) that is shown only inside a
 * parallelogram. The parallelogram is given by three corners in view coordinates: point 1 (top
 * left), point 2 (top right) and point 3 (bottom left); the fourth corner is point 2 + point 3 -
 * point 1. Animating the points (ObjectAnimator properties "x1" ... "y3") reveals the view or lets
 * the shown part follow another view, e.g. the rotating phone of the guide. Callers invalidate
 * after changing points.
 */
public class TakePicUserGuideView extends TextView {
    private float x1, y1, x2, y2, x3, y3;
    private final Path clipPath = new Path();

    public TakePicUserGuideView(Context context) {
        super(context);
    }

    public TakePicUserGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TakePicUserGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * An animator that reveals the view from left to right: the top-right corner moves from the
     * left edge to the right edge while the region spans the full height. Duration and
     * interpolator are left to the caller.
     */
    public ObjectAnimator getAnimatorFromLeftToRight() {
        PropertyValuesHolder px1 = PropertyValuesHolder.ofFloat("x1", 0f, 0f);
        PropertyValuesHolder py1 = PropertyValuesHolder.ofFloat("y1", 0f, 0f);
        PropertyValuesHolder px2 = PropertyValuesHolder.ofFloat("x2", 0f, getWidth());
        PropertyValuesHolder py2 = PropertyValuesHolder.ofFloat("y2", 0f, 0f);
        PropertyValuesHolder px3 = PropertyValuesHolder.ofFloat("x3", 0f, 0f);
        PropertyValuesHolder py3 = PropertyValuesHolder.ofFloat("y3", getHeight(), getHeight());
        return ObjectAnimator.ofPropertyValuesHolder(this, px1, px2, px3, py1, py2, py3);
    }

    @Override
    public void draw(Canvas canvas) {
        clipPath.reset();
        clipPath.moveTo(x1, y1);
        clipPath.lineTo(x2, y2);
        clipPath.lineTo(x2 + x3 - x1, y2 + y3 - y1);
        clipPath.lineTo(x3, y3);
        clipPath.close();
        canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restore();
    }

    public float getX1() {
        return x1;
    }

    public void setX1(float x1) {
        this.x1 = x1;
    }

    public float getY1() {
        return y1;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }

    public float getX2() {
        return x2;
    }

    public void setX2(float x2) {
        this.x2 = x2;
    }

    public float getY2() {
        return y2;
    }

    public void setY2(float y2) {
        this.y2 = y2;
    }

    public float getX3() {
        return x3;
    }

    public void setX3(float x3) {
        this.x3 = x3;
    }

    public float getY3() {
        return y3;
    }

    public void setY3(float y3) {
        this.y3 = y3;
    }
}
