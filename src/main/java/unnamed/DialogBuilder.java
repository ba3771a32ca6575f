/*
 * Collects an optional picture, a background colour, a message and one button through chained
 * setters, then create() inflates the image-and-message layout and fills it from those fields. The
 * picture, colour, message and button text are read when create() runs, but the listener field is
 * read at each click, so a later setPositiveButton call also changes what dialogs already built
 * do.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;

/**
 * A simple dialog with an optional picture, a message and one button.
 */
public class DialogBuilder {
    private final Context context;
    /**
     * Zero means no picture; create() then hides the image view.
     */
    private int imageResId;
    /**
     * Opaque white unless replaced; painted on the inflated root view, not on the window.
     */
    private int backgroundColor = 0xFFFFFFFF;
    private CharSequence message;
    private String positiveText;
    private DialogInterface.OnClickListener positiveListener;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public DialogBuilder setImageResource(int resId) {
        this.imageResId = resId;
        return this;
    }

    public DialogBuilder setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }

    /**
     * An empty message hides the text line.
     */
    public DialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public Dialog create() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_image_message, null);
        view.setBackgroundColor(backgroundColor);
        ImageView image = (ImageView) view.findViewById(R.id.dialogImage);
        TextView text = (TextView) view.findViewById(R.id.dialogMessage);
        Button button = (Button) view.findViewById(R.id.dialogPositiveButton);
        if (imageResId != 0) {
            image.setImageResource(imageResId);
        } else {
            image.setVisibility(View.GONE);
        }
        // TextUtils.isEmpty is true for both null and "", so a message that was never set hides
        // the text line too.
        if (TextUtils.isEmpty(message)) {
            text.setVisibility(View.GONE);
        } else {
            text.setText(message);
        }
        // Without a text of its own, the button gets a fixed default label.
        button.setText(positiveText == null ? "确定" : positiveText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A supplied listener replaces the default action, so it must dismiss the dialog
                // itself if the dialog should close; with no listener the button only dismisses.
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            // A colour of 0 is fully transparent, so the window's own background is replaced and
            // only the layout's background colour shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        return dialog;
    }
}
