/*
 * Shows a centered loading dialog with an optional message and keeps the current dialog in a
 * static field. create builds a dialog with the custom style and layout and stores it. setMessage
 * or withText then updates its loadingMessage view and returns it for chaining, and dismiss clears
 * the static reference. setMessage reads that static field, so create must run first.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;

public class LoadingDialog extends Dialog {
    /**
     * Only the latest create result is kept; a second create replaces the reference.
     */
    private static LoadingDialog sharedDialog = null;
    private Context context = null;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
    }

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public static LoadingDialog create(Context context) {
        sharedDialog = new LoadingDialog(context, R.style.CustomProgressDialog);
        sharedDialog.setContentView(R.layout.progress_dialog_custom);
        sharedDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        return sharedDialog;
    }

    public LoadingDialog withText(String message) {
        return setMessage(message);
    }

    public LoadingDialog setMessage(String message) {
        // If the layout has no such view, the text is left unchanged instead of failing.
        TextView loadingMessage = (TextView) sharedDialog.findViewById(R.id.loadingMessage);
        if (loadingMessage != null) {
            loadingMessage.setText(message);
        }
        return sharedDialog;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        sharedDialog = null;
        context = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (sharedDialog == null) return;
    }
}
