/*
 * On click, copies an item's text to the clipboard through ClipboardHelper.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

final class CopyClickListener implements View.OnClickListener {
    final CopyableItem discussionItem;
    final Activity activity;

    CopyClickListener(final CopyableItem discussionItem, final Activity activity) {
        this.discussionItem = discussionItem;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The text is read when the button is clicked, not when the listener is bound. Null or
        // empty text copies nothing.
        String content = discussionItem.getCopyText();
        if (!TextUtils.isEmpty(content)) {
            ClipboardHelper.copyText(activity, content);
        }
    }

}
