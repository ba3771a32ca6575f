/*
 * Attaches a CopyClickListener to a copy button. If the activity, button or item is null, the
 * button is left as it was.
 */
package unnamed;

import android.app.Activity;
import android.widget.Button;

public class CopyButtonBinder {


    public static void bindCopyClick(final Activity activity, final Button copyButton,
                                     final CopyableItem discussionItem) {
        if (activity != null && copyButton != null && discussionItem != null) {
            copyButton.setOnClickListener(new CopyClickListener(discussionItem, activity));
        }
    }

}
