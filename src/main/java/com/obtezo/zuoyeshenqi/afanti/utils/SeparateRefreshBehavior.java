package com.obtezo.zuoyeshenqi.afanti.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.obtezo.zuoyeshenqi.afanti.widget.SmileView;

/**
 * App bar behaviour that adds pull-to-refresh to the list scrolling under the app bar. When the
 * app bar is fully expanded and the list is at its top, a further downward pull opens a separate
 * loading header (the parent of the SmileView, the first row of the list) instead of moving the
 * app bar. Released past the refresh height, it holds the header open and calls the listener
 * until stopRefresh.
 */
public class SeparateRefreshBehavior extends AppBarLayout.Behavior {
    /** Height, in dp, at which a released pull starts a refresh and the header rests meanwhile. */
    private static final int REFRESH_HEIGHT_DP = 64;
    /** The header opens at most to this many times the refresh height. */
    private static final float MAX_PULL_FACTOR = 2f;
    /** A pull moves the header by half the finger's distance. */
    private static final float DRAG_RATE = 0.5f;

    private SmileView smileView;
    private View header;
    private OnRefreshListener refreshListener;
    private boolean refreshing;
    private int offset;
    private ValueAnimator offsetAnimator;

    public SeparateRefreshBehavior() {
        super();
    }

    public SeparateRefreshBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the indicator. Its parent view (or the indicator itself when it has none) is the
     * header whose height follows the pull.
     */
    public void setSmileView(SmileView smileView) {
        this.smileView = smileView;
        ViewParent parent = smileView == null ? null : smileView.getParent();
        header = parent instanceof View ? (View) parent : smileView;
        setOffset(0);
    }

    public void setRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Marks a refresh as running (or not) without moving the header or calling the listener.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    /**
     * Opens the header to the given height in pixels, clamped to 0..the largest pull.
     */
    public void setOffset(int offset) {
        int clamped = Math.max(0, Math.min(offset, getMaxOffset()));
        this.offset = clamped;
        if (header != null) {
            ViewGroup.LayoutParams lp = header.getLayoutParams();
            // Closed, the header keeps 1 px: the feed's first load starts once its first row shows.
            int height = Math.max(1, clamped);
            if (lp != null && lp.height != height) {
                lp.height = height;
                header.setLayoutParams(lp);
            }
        }
        if (smileView != null && !smileView.isLoading()) {
            smileView.setProgress(clamped / (float) getRefreshHeight());
        }
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Holds the header at the refresh height, starts the indicator and calls the listener.
     */
    public void startRefresh() {
        refreshing = true;
        animateOffsetTo(getRefreshHeight());
        if (smileView != null) {
            smileView.startLoading();
        }
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /** Ends a refresh: stops the indicator and closes the header. */
    public void stopRefresh() {
        refreshing = false;
        if (smileView != null) {
            smileView.stopLoading();
        }
        animateOffsetTo(0);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild,
                                       View target, int nestedScrollAxes, int type) {
        boolean started = super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
        boolean vertical = (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        if (vertical && !refreshing && offsetAnimator != null) {
            // A new touch takes over from a header that is still closing.
            offsetAnimator.cancel();
        }
        return started || vertical;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
                                  int dx, int dy, int[] consumed, int type) {
        // Scrolling up while the header is pulled open first closes the header.
        if (dy > 0 && offset > 0 && !refreshing) {
            int used = Math.min(dy, offset);
            setOffset(offset - used);
            consumed[1] += used;
            dy -= used;
            if (dy == 0) {
                return;
            }
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // A downward drag that neither the list nor the (fully expanded) app bar used opens the header.
        if (dyUnconsumed < 0 && type == ViewCompat.TYPE_TOUCH && !refreshing
                && getTopAndBottomOffset() == 0 && !target.canScrollVertically(-1)) {
            setOffset(offset + (int) (-dyUnconsumed * DRAG_RATE));
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, abl, target, type);
        if (type != ViewCompat.TYPE_TOUCH || refreshing || offset <= 0) {
            return;
        }
        if (offset >= getRefreshHeight()) {
            startRefresh();
        } else {
            animateOffsetTo(0);
        }
    }

    private void animateOffsetTo(int target) {
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
        if (offset == target) {
            return;
        }
        offsetAnimator = ValueAnimator.ofInt(offset, target).setDuration(200);
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((int) animation.getAnimatedValue());
            }
        });
        offsetAnimator.start();
    }

    private int getRefreshHeight() {
        float density = smileView != null ? smileView.getResources().getDisplayMetrics().density : 1f;
        return Math.max(1, (int) (REFRESH_HEIGHT_DP * density + 0.5f));
    }

    private int getMaxOffset() {
        return (int) (getRefreshHeight() * MAX_PULL_FACTOR);
    }

    /** Called when a pull is released past the refresh height, or startRefresh is called. */
    public interface OnRefreshListener {
        void onRefresh();
    }
}
