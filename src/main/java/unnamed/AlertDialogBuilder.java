package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's confirm dialog: a title, a message and up to two buttons whose listeners get the
 * dialog (to dismiss it themselves).
 */
public class AlertDialogBuilder {
    private final AlertDialog.Builder builder;

    /** A button action; the dialog is passed so the action can dismiss it. */
    public interface ButtonClickListener {
        void onClick(Dialog dialog);
    }

    public AlertDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public AlertDialogBuilder setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(CharSequence text, ButtonClickListener listener) {
        builder.setPositiveButton(text, wrap(listener));
        return this;
    }

    public AlertDialogBuilder setNegativeButton(CharSequence text, ButtonClickListener listener) {
        builder.setNegativeButton(text, wrap(listener));
        return this;
    }

    private DialogInterface.OnClickListener wrap(final ButtonClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onClick((Dialog) d);
                }
            }
        };
    }

    public AlertDialog create() {
        return builder.create();
    }

    /** Creates the dialog and shows it. */
    public AlertDialog show() {
        AlertDialog dialog = create();
        dialog.show();
        return dialog;
    }

    public AlertDialog build() {
        return create();
    }

    /** Creates the dialog; cancelable false also keeps touches outside from closing it. */
    public AlertDialog build(boolean cancelable) {
        builder.setCancelable(cancelable);
        AlertDialog created = create();
        created.setCanceledOnTouchOutside(cancelable);
        return created;
    }
}
