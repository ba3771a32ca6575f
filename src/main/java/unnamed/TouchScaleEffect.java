/*
 * Adds press feedback to a view. On touch down it shrinks to 80% about its center; on up or cancel
 * it scales back to full size with a slight overshoot. Each phase starts a new 32 ms
 * ScaleAnimation that replaces the running one. fillAfter keeps the shrunken size while the finger
 * stays down.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

public class TouchScaleEffect {
    private static float PRESS_SCALE = 0.8f;
    private static long ANIMATION_DURATION = 32;//ms
    public static void attachPressEffect(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ScaleAnimation animation = new ScaleAnimation(1f, PRESS_SCALE, 1f, PRESS_SCALE,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(ANIMATION_DURATION);
                    animation.setFillAfter(true);
                    animation.setInterpolator(new LinearInterpolator());
                    // The shrink is linear from 1 to 0.8, and move events start nothing, so the
                    // view stays small until up or cancel.
                    view.startAnimation(animation);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ScaleAnimation animation = new ScaleAnimation(PRESS_SCALE, 1f, PRESS_SCALE, 1f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(ANIMATION_DURATION);
                    // Overshoot lets the view pass full size briefly before settling at 1.
                    animation.setInterpolator(new OvershootInterpolator());
                    animation.setFillAfter(true);
                    view.startAnimation(animation);
                }
                // Cancel, as when a parent takes over the gesture, restores the size the same way
                // as up.
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ScaleAnimation animation = new ScaleAnimation(PRESS_SCALE, 1f, PRESS_SCALE, 1f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(ANIMATION_DURATION);
                    animation.setInterpolator(new OvershootInterpolator());
                    animation.setFillAfter(true);
                    view.startAnimation(animation);
                }
                // Returning false leaves the event to the view's own touch handling, so clicks and
                // long presses still work.
                return false;
            }
        });


    }
}
