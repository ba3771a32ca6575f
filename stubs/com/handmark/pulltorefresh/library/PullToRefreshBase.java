/*
 * Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library):
 * a vertical LinearLayout that holds one scrollable view and lets the user pull it past its
 * start (top) or end (bottom) to ask for a refresh. Written for this app from its callers; only
 * the members they use are here.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps a refreshable view of type {@code T}. A pull from an end that the {@link Mode} allows,
 * released beyond a threshold, shows that end's loading indicator and calls the refresh listener;
 * the caller ends the refresh with {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which ends of the view may be pulled. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Where the view is in the pull / refresh cycle. */
    public enum State {
        /** Idle: no pull, no refresh. */
        RESET,
        /** Being pulled, not far enough yet. */
        PULL_TO_REFRESH,
        /** Pulled far enough: releasing starts a refresh. */
        RELEASE_TO_REFRESH,
        /** A refresh runs until {@link #onRefreshComplete()}. */
        REFRESHING
    }

    /** One callback for a refresh from either end. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Separate callbacks for a refresh from the start (pull down) and from the end (pull up). */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Called when the last item of a list comes into view. */
    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /** Finger travel is divided by this, so the view moves at half the finger's speed. */
    private static final float FRICTION = 2.0f;
    /** Pull distance (dp, after friction) that arms a refresh. */
    private static final int THRESHOLD_DP = 64;

    private final T refreshableView;
    private final Indicator startIndicator;
    private final Indicator endIndicator;
    private final int touchSlop;
    private final int threshold;

    private Mode mode = Mode.PULL_FROM_START;
    /** The end being pulled or refreshed; null when idle. */
    private Mode currentMode;
    private State state = State.RESET;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    private float initialY;
    private boolean beingDragged;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
        refreshableView = createRefreshableView(context, attrs);
        startIndicator = new Indicator(context);
        endIndicator = new Indicator(context);
        addRefreshableView(refreshableView, startIndicator, endIndicator);
    }

    /** Creates the wrapped view; called once from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its very start, so a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** True when the wrapped view shows its very end, so a pull up may begin. */
    protected abstract boolean isReadyForPullEnd();

    /**
     * Places the wrapped view and the two indicators. By default the indicators sit above and
     * below the view inside this layout; a list puts them into its own header and footer.
     */
    protected void addRefreshableView(T view, View start, View end) {
        addView(start, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addView(end, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final Mode getMode() {
        return mode;
    }

    /** Sets which ends may be pulled. A refresh already running is not affected. */
    public final void setMode(Mode mode) {
        this.mode = mode == null ? Mode.DISABLED : mode;
    }

    public final State getState() {
        return state;
    }

    public final boolean isRefreshing() {
        return state == State.REFRESHING;
    }

    /** Replaces any {@link OnRefreshListener2}. */
    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    /** Replaces any {@link OnRefreshListener}. */
    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /**
     * Starts a refresh from the given end as if the user had pulled it: shows that end's
     * indicator and calls the listener. Program-started refreshes run whatever the mode is; a
     * call while a refresh runs is ignored.
     */
    public final void setRefreshing(Mode from) {
        if (isRefreshing() || from == null || from == Mode.DISABLED) {
            return;
        }
        startRefresh(from == Mode.BOTH ? Mode.PULL_FROM_START : from);
    }

    /** Ends the running refresh (if any) and hides the indicators. */
    public final void onRefreshComplete() {
        if (state != State.RESET) {
            setState(State.RESET, null);
        }
    }

    private void startRefresh(Mode from) {
        setState(State.REFRESHING, from);
        onRefreshing(from);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (from == Mode.PULL_FROM_START) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /** Called when a refresh starts, before the listener; a subclass may bring the indicator into view. */
    protected void onRefreshing(Mode from) {
    }

    private void setState(State newState, Mode from) {
        state = newState;
        currentMode = from;
        startIndicator.show(from == Mode.PULL_FROM_START ? newState : State.RESET);
        endIndicator.show(from == Mode.PULL_FROM_END ? newState : State.RESET);
        if (newState == State.RESET || newState == State.REFRESHING) {
            refreshableView.setTranslationY(0);
        }
    }

    private boolean isPullEnabled() {
        return mode != Mode.DISABLED && !isRefreshing() && isEnabled();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isPullEnabled()) {
            beingDragged = false;
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    float dy = event.getY() - initialY;
                    if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
                        beingDragged = true;
                        setState(State.PULL_TO_REFRESH, Mode.PULL_FROM_START);
                    } else if (dy < -touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
                        beingDragged = true;
                        setState(State.PULL_TO_REFRESH, Mode.PULL_FROM_END);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPullEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch; follow it in case it becomes a pull.
                initialY = event.getY();
                return mode.allowsStart() && isReadyForPullStart()
                        || mode.allowsEnd() && isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    onInterceptTouchEvent(event);
                }
                if (beingDragged) {
                    float distance = (event.getY() - initialY) / FRICTION;
                    distance = currentMode == Mode.PULL_FROM_START
                            ? Math.max(0, distance) : Math.min(0, distance);
                    refreshableView.setTranslationY(distance);
                    setState(Math.abs(distance) >= threshold
                            ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH, currentMode);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (state == State.RELEASE_TO_REFRESH
                            && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh(currentMode);
                    } else {
                        setState(State.RESET, null);
                    }
                    return true;
                }
                return false;
            default:
                return beingDragged;
        }
    }

    /** The small "pull / release / loading" row shown at the pulled end. */
    private static final class Indicator extends LinearLayout {
        private final ProgressBar progress;
        private final TextView label;

        Indicator(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            label = new TextView(context);
            label.setPadding(padding, 0, 0, 0);
            addView(progress);
            addView(label);
            setVisibility(GONE);
        }

        void show(State state) {
            switch (state) {
                case PULL_TO_REFRESH:
                    label.setText("下拉刷新");
                    break;
                case RELEASE_TO_REFRESH:
                    label.setText("松开刷新");
                    break;
                case REFRESHING:
                    label.setText("正在加载\u2026");
                    break;
                default:
                    setVisibility(GONE);
                    return;
            }
            progress.setVisibility(state == State.REFRESHING ? VISIBLE : GONE);
            setVisibility(VISIBLE);
        }
    }
}
