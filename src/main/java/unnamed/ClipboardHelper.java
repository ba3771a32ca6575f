/*
 * copyText stores the text as a plain-text clip labelled "text" and shows a short toast. Without a
 * clipboard service, nothing is copied and no toast appears.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts text on the system clipboard and tells the user.
 */
public class ClipboardHelper {

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
            ToastUtil.showShort("已复制到剪贴板");
        }
    }
}
