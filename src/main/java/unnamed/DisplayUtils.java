package unnamed;

import android.content.Context;

/**
 * Converts sizes with the density of the given context.
 */
public class DisplayUtils {
    /** dp to pixels, rounded to the nearest pixel. */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
