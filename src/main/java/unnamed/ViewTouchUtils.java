/*
 * Hit-tests a touch event against a view's on-screen rectangle, built from getLocationOnScreen and
 * the view's width and height.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public class ViewTouchUtils {

    /**
     * 判断触摸事件是否在 view 中
     */
    public static boolean isTouchInView(View view, MotionEvent event) {
        int[] location = new int[2];
        int dx = view.getWidth();
        int dy = view.getHeight();
        view.getLocationOnScreen(location);
        return isPointInRect(location, dx, dy, event);
    }

    public static boolean isPointInRect(int location[], int dx, int dy, MotionEvent event) {

        // Edges are excluded: with location (100, 200) and size 50 x 40, only x in (100, 150) and
        // y in (200, 240) match.
        if (location[0] < event.getX() && location[1] < event.getY()
                && location[0] + dx > event.getX()
                && location[1] + dy > event.getY()) {

            return true;
        }
        return false;
    }
}
