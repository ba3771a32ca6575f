/*
 * Puts player controls over the video. The RelativeLayout stacks three children on the surface
 * view the base class adds: the top bar, the bottom bar and a centred spinner. Each base-class
 * state change comes into onStateChanged, which swaps the play icon, shows or hides the spinner
 * and starts or stops a self-reposting progress ticker. Showing the bars always starts a hide
 * timer that only acts while playing. The userSeeking flag keeps the ticker from moving the seek
 * bar while the user drags it, and the seek happens when the thumb is let go.
 */
package com.obtezo.zuoyeshenqi.afanti.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * FullscreenVideoView with player controls on top: a title bar (back closes the activity, the
 * title) and a bottom bar (play/pause, elapsed time, seek bar, total time), plus a spinner while
 * the video loads or buffers. A tap shows or hides the bars; while playing they hide after
 * CONTROLS_TIMEOUT_MS.
 */
public class FullscreenVideoLayout extends FullscreenVideoView implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Delay before hideControls runs. It is posted again each time the bars are shown and on each
     * touch down while they are up.
     */
    private static final int CONTROLS_TIMEOUT_MS = 3000;
    private static final int PROGRESS_TICK_MS = 500;
    /**
     * ARGB colour with alpha 0x99 over black, so the video stays faintly visible under the bars.
     */
    private static final int BAR_COLOR = 0x99000000;

    private LinearLayout topBar;
    private LinearLayout bottomBar;
    private TextView titleView;
    private ImageButton playButton;
    private TextView elapsedView;
    private TextView totalView;
    private SeekBar seekBar;
    private ProgressBar loadingView;
    /** The length given by the caller, shown until the player knows the real one. */
    private long knownDuration;
    /**
     * True between start and stop of a thumb drag. updateProgress then leaves the seek bar and
     * elapsed label alone, so a tick cannot pull the thumb back under the finger.
     */
    private boolean userSeeking;

    private final Runnable hideControls = new Runnable() {
        @Override
        public void run() {
            // If the video was paused or has ended when the timer fires, the bars stay up.
            if (isPlaying()) {
                setControlsVisible(false);
            }
        }
    };

    /**
     * Reposts itself every PROGRESS_TICK_MS only while playing, so the first tick after leaving
     * STARTED ends the chain. onStateChanged also removes any pending copy.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (isPlaying()) {
                postDelayed(this, PROGRESS_TICK_MS);
            }
        }
    };

    /** Stops a video that is still paused (frees its buffers); a playing one is left alone. */
    private final Runnable stopPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (getCurrentState() == State.PAUSED) {
                stop();
            }
        }
    };

    public FullscreenVideoLayout(Context context) {
        super(context);
        initControls();
    }

    public FullscreenVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControls();
    }

    public FullscreenVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initControls();
    }

    /**
     * Converts dp to whole pixels, truncating the float: 48 dp at density 2.75 gives 132 px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private TextView newText(float sp) {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setPadding(dp(8), 0, dp(8), 0);
        return text;
    }

    private void initControls() {
        topBar = new LinearLayout(getContext());
        topBar.setOrientation(LinearLayout.HORIZONTAL);
        topBar.setBackgroundColor(BAR_COLOR);
        TextView backView = newText(24);
        backView.setText("\u2039");
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set through setActivity. While it is null the back arrow does nothing.
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        topBar.addView(backView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        titleView = newText(16);
        titleView.setSingleLine(true);
        // Width 0 with weight 1 gives the title all the room the back arrow leaves.
        topBar.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // These are RelativeLayout params, so the rule pins the bar to the top. It draws over the
        // surface because it is added after it.
        LayoutParams topParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(48));
        topParams.addRule(ALIGN_PARENT_TOP);
        addView(topBar, topParams);

        bottomBar = new LinearLayout(getContext());
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        bottomBar.setGravity(Gravity.CENTER_VERTICAL);
        bottomBar.setBackgroundColor(BAR_COLOR);
        playButton = new ImageButton(getContext());
        playButton.setBackgroundColor(Color.TRANSPARENT);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setOnClickListener(this);
        bottomBar.addView(playButton, new LinearLayout.LayoutParams(dp(48), LayoutParams.MATCH_PARENT));
        elapsedView = newText(12);
        elapsedView.setText(formatTime(0));
        bottomBar.addView(elapsedView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        seekBar = new SeekBar(getContext());
        seekBar.setOnSeekBarChangeListener(this);
        // Width 0 with weight 1 lets the seek bar fill the space between the two time labels.
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        totalView = newText(12);
        totalView.setText(formatTime(0));
        bottomBar.addView(totalView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(48));
        bottomParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomBar, bottomParams);

        loadingView = new ProgressBar(getContext());
        // Shown only by onStateChanged in PREPARING or by onBuffering(true).
        loadingView.setVisibility(GONE);
        LayoutParams loadingParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(CENTER_IN_PARENT);
        addView(loadingView, loadingParams);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both bars always change together, so the top bar's visibility stands for both.
                setControlsVisible(topBar.getVisibility() != VISIBLE);
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** The video's length in milliseconds as known before loading (0 = unknown). */
    public void setDuration(long durationMs) {
        knownDuration = durationMs;
        // Refreshes at once, so the total label shows the given length before preparation, while
        // getDuration still returns -1.
        updateProgress();
    }

    /** A task that stops the video if it is still paused when it runs. */
    public Runnable getStopPlayRunnable() {
        return stopPlayRunnable;
    }

    private void setControlsVisible(boolean visible) {
        // Cancels any earlier timer first, so an old one cannot cut a new showing short. Hiding
        // cancels it too.
        removeCallbacks(hideControls);
        topBar.setVisibility(visible ? VISIBLE : GONE);
        bottomBar.setVisibility(visible ? VISIBLE : GONE);
        if (visible) {
            postDelayed(hideControls, CONTROLS_TIMEOUT_MS);
        }
    }

    private long totalDuration() {
        int duration = getDuration();
        // Falls back to the caller's value while the player reports -1 or 0. With
        // setDuration(205000) and nothing prepared, the total reads 03:25.
        return duration > 0 ? duration : knownDuration;
    }

    private void updateProgress() {
        long total = totalDuration();
        totalView.setText(formatTime(total));
        if (!userSeeking) {
            // At completion the position is forced to the total so the bar ends full. The max is
            // at least 1, so with nothing known the max is 1 and the progress is 0.
            int position = getCurrentState() == State.PLAYBACKCOMPLETED ? (int) total : getCurrentPosition();
            seekBar.setMax((int) Math.max(total, 1));
            seekBar.setProgress(position);
            elapsedView.setText(formatTime(position));
        }
    }

    @Override
    protected void onStateChanged(State state) {
        if (playButton == null) {
            // Called from the super constructor, before the controls exist.
            return;
        }
        playButton.setImageResource(state == State.STARTED ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
        // Any state other than PREPARING hides the spinner, including one shown for buffering.
        loadingView.setVisibility(state == State.PREPARING ? VISIBLE : GONE);
        // Removing before the conditional post keeps at most one ticker chain running.
        removeCallbacks(progressUpdater);
        if (state == State.STARTED) {
            post(progressUpdater);
            setControlsVisible(true);
        } else {
            updateProgress();
            // END is skipped so no hide timer is posted after release() has cleared the callbacks.
            // release() ends in setState(END), which lands here.
            if (state != State.END) {
                // Paused, completed, error and other states show the bars. hideControls will not
                // hide them since nothing is playing.
                setControlsVisible(true);
            }
        }
    }

    @Override
    protected void onBuffering(boolean buffering) {
        loadingView.setVisibility(buffering ? VISIBLE : GONE);
    }

    @Override
    public void release() {
        // All three are removed before the player is freed, so none runs against a released
        // player. The END state change that follows posts nothing.
        removeCallbacks(progressUpdater);
        removeCallbacks(hideControls);
        removeCallbacks(stopPlayRunnable);
        super.release();
    }

    /** The play/pause button. */
    @Override
    public void onClick(View v) {
        if (isPlaying()) {
            pause();
        } else {
            // From STOPPED this re-prepares and autoplays. From IDLE, INITIALIZED or PREPARING the
            // base start() does nothing.
            start();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Any touch keeps the bars up a little longer.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && topBar.getVisibility() == VISIBLE) {
            removeCallbacks(hideControls);
            postDelayed(hideControls, CONTROLS_TIMEOUT_MS);
        }
        // The super result is returned, so taps still reach the children and the view's click
        // listener.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser) {
            // Only drags update the label here. updateProgress sets it itself when it moves the
            // bar.
            elapsedView.setText(formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        userSeeking = true;
        // The bars stay up for the whole drag. onStopTrackingTouch restarts the timer.
        removeCallbacks(hideControls);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        userSeeking = false;
        // The base seekTo ignores the call unless prepared, started, paused or completed.
        seekTo(bar.getProgress());
        setControlsVisible(true);
    }

    /** 205000 ms gives "03:25"; an hour or more gives "1:02:03". */
    static String formatTime(long ms) {
        // Negative input counts as 0, and whole seconds are kept: 3723000 ms is 3723 s, which is
        // 1, 2 and 3 for hours, minutes and seconds.
        long seconds = Math.max(ms, 0) / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
