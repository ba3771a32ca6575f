/*
 * Draws a round, coloured ball holding an icon. Its size comes from FloatBallConfig's dp values
 * times the screen density, and Builder.build() adds it to the activity's android.R.id.content
 * frame at the left edge, vertically centred. Each touch and each resume() shows the active icon
 * and alpha and restarts a three-second timer that switches to the idle icon and alpha; pause()
 * cancels that timer and hides the ball. Moving past the system touch slop turns the gesture into
 * a drag that moves the ball by translation. A release without a drag calls the config's click
 * listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A round button floating over a full-screen page (the way back when the action bar is hidden).
 * It lies in the activity's content frame, can be dragged, and fades to its idle look a few
 * seconds after the last touch.
 */
public class FloatBallView extends FrameLayout {
    /**
     * Each showActive call restarts this delay, so repeated touches keep the ball in its active
     * look.
     */
    private static final long IDLE_DELAY_MS = 3000;

    /** Icons and alpha of the active (just touched) and idle looks. */
    public static class IconConfig {
        final int activeIconRes;
        final int idleIconRes;
        final float activeAlpha;
        final float idleAlpha;

        public IconConfig(int activeIconRes, int idleIconRes, float activeAlpha, float idleAlpha) {
            this.activeIconRes = activeIconRes;
            this.idleIconRes = idleIconRes;
            this.activeAlpha = activeAlpha;
            this.idleAlpha = idleAlpha;
        }
    }

    public static class Builder {
        private final Activity activity;
        private FloatBallConfig config;
        private IconConfig iconConfig;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setConfig(FloatBallConfig config) {
            this.config = config;
            return this;
        }

        public Builder setIconConfig(IconConfig iconConfig) {
            this.iconConfig = iconConfig;
            return this;
        }

        /** Builds the ball and shows it in the activity's content frame. */
        public FloatBallView build() {
            // setConfig must be called before build, because the constructor reads the ball size,
            // icon size and colour from the config right away.
            FloatBallView view = new FloatBallView(activity, config, iconConfig);
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            // Without a content frame, the ball is returned unattached and so not shown.
            if (content != null) {
                content.addView(view);
            }
            return view;
        }
    }

    private final FloatBallConfig config;
    private final IconConfig iconConfig;
    private final ImageView icon;
    private final int touchSlop;
    /**
     * Raw screen position of the finger and the ball's translation at ACTION_DOWN. Moves are added
     * to the starting translation, so each drag continues from where the last one left the ball.
     */
    private float downRawX, downRawY, startX, startY;
    private boolean dragging;

    private final Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            showIdle();
        }
    };

    FloatBallView(Context context, FloatBallConfig config, IconConfig iconConfig) {
        super(context);
        this.config = config;
        this.iconConfig = iconConfig;
        // Distance in pixels a finger may move before the gesture counts as a drag rather than a
        // tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = context.getResources().getDisplayMetrics().density;
        // For example, 48dp at density 3.0 gives 144px; the int cast truncates fractions.
        int ballSize = (int) (config.getBallSizeDp() * density);
        int iconSize = (int) (config.getIconSizeDp() * density);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(config.getBackgroundColor());
        setBackgroundDrawable(background);
        // These params, with their gravity, stay in effect when build adds the view without params
        // of its own.
        setLayoutParams(new FrameLayout.LayoutParams(ballSize, ballSize, Gravity.CENTER_VERTICAL | Gravity.LEFT));
        icon = new ImageView(context);
        addView(icon, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
        showActive();
    }

    /** Places the ball in its frame, e.g. Gravity.CENTER_VERTICAL | Gravity.LEFT. */
    public void setLayoutGravity(int gravity) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Gravity changes only when the view has FrameLayout params, as the constructor sets; with
        // other params the call does nothing.
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = gravity;
            setLayoutParams(params);
        }
    }

    /** Hides the ball while its screen is paused. */
    public void pause() {
        // Cancelling the timer leaves no idle switch pending while the ball is hidden; resume
        // starts a new one.
        removeCallbacks(idleRunnable);
        setVisibility(View.GONE);
    }

    /** Shows the ball again, in its active look. */
    public void resume() {
        setVisibility(View.VISIBLE);
        showActive();
    }

    private void showActive() {
        // Without an IconConfig the look never changes, although the idle timer is still
        // scheduled.
        if (iconConfig != null) {
            icon.setImageResource(iconConfig.activeIconRes);
            setAlpha(iconConfig.activeAlpha);
        }
        // Removing before posting keeps at most one idle switch pending, so the delay always
        // counts from the latest touch.
        removeCallbacks(idleRunnable);
        postDelayed(idleRunnable, IDLE_DELAY_MS);
    }

    private void showIdle() {
        if (iconConfig != null) {
            icon.setImageResource(iconConfig.idleIconRes);
            setAlpha(iconConfig.idleAlpha);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getTranslationX();
                startY = getTranslationY();
                // Each new gesture starts out as a possible tap.
                dragging = false;
                showActive();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Once either axis passes the slop, dragging stays true for the rest of the
                // gesture. With a slop of 24px, a 30px move starts the drag, and moving back
                // within 24px still moves the ball and still suppresses the click.
                if (dragging || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    dragging = true;
                    // Translation is added on top of the gravity-based layout position, so the
                    // layout itself is not changed by dragging.
                    setTranslationX(startX + dx);
                    setTranslationY(startY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Only a gesture that never passed the slop counts as a tap.
                if (!dragging && config.getClickListener() != null) {
                    config.getClickListener().onClick();
                }
                // Restarts the idle delay from the moment the finger lifts.
                showActive();
                return true;
            // A cancelled gesture ends up here: no click is sent, and the timer started at
            // ACTION_DOWN keeps running.
            default:
                return super.onTouchEvent(event);
        }
    }
}
