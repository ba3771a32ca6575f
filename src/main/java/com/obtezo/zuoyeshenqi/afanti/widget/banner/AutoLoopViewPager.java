package com.obtezo.zuoyeshenqi.afanti.widget.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Banner pager that turns its pages on a timer and starts again at the first page after the
 * last one. Touching it pauses the timer; setCanScroll(false) turns swiping off.
 */
public class AutoLoopViewPager extends ViewPager {

    /** Direction: pages move backwards. */
    public static final int LEFT = 0;
    /** Direction: pages move forwards (any value other than LEFT). */
    public static final int RIGHT = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 3000;
    private int direction = RIGHT;
    private boolean boundaryCaching;
    private boolean canScroll = true;
    private boolean autoScroll;
    private boolean pausedByTouch;
    private DurationScroller scroller;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            if (autoScroll) {
                handler.postDelayed(this, interval + scroller.getDurationFor(250));
            }
        }
    };

    public AutoLoopViewPager(Context context) {
        super(context);
        init();
    }

    public AutoLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        scroller = new DurationScroller(getContext());
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, scroller);
        } catch (Exception e) {
            // The stock scroller stays; only the switch speed differs.
        }
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /** Keeps the pages next to both ends alive so the wrap from last to first is smooth. */
    public void setBoundaryCaching(boolean boundaryCaching) {
        this.boundaryCaching = boundaryCaching;
        setOffscreenPageLimit(boundaryCaching ? 2 : 1);
    }

    /** Makes the automatic page switch this many times slower than a swipe. */
    public void setAutoScrollDurationFactor(double factor) {
        scroller.factor = factor;
    }

    /** Time a page stays before the next one, in ms. */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void startAutoScroll() {
        autoScroll = true;
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int count = adapter.getCount();
        int next = direction == LEFT ? getCurrentItem() - 1 : getCurrentItem() + 1;
        if (next < 0) {
            setCurrentItem(count - 1, boundaryCaching);
        } else if (next >= count) {
            setCurrentItem(0, boundaryCaching);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && autoScroll) {
            pausedByTouch = true;
            stopAutoScroll();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pausedByTouch) {
            pausedByTouch = false;
            startAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    /** Scroller whose page switch lasts factor times longer. */
    private static class DurationScroller extends Scroller {
        double factor = 1;

        DurationScroller(Context context) {
            super(context, new Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    t -= 1.0f;
                    return t * t * t * t * t + 1.0f;
                }
            });
        }

        int getDurationFor(int duration) {
            return (int) (duration * factor);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, getDurationFor(duration));
        }
    }
}
