package com.obtezo.zuoyeshenqi.afanti.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

/**
 * Input for a fixed-length code of digits (an SMS verification code, a 13-digit book bar code).
 * The length is the layout's android:maxLength (6 when not set). The listener hears every
 * change and when the last digit has been typed.
 */
public class PasswordView extends EditText {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_LENGTH = 6;

    /** Callbacks of a PasswordView; override the ones needed. */
    public abstract static class PasswordListener {
        /** The text changed. */
        public void onPasswordChanged() {
        }

        /** The text changed; password is the new text. */
        public void onInputChanged(String password) {
        }

        /** The text changed; isComplete tells whether every digit is filled. */
        public void onInputStateChanged(String password, boolean isComplete) {
        }

        /** Same as onInputStateChanged. */
        public void onInputFinished(String password, boolean finished) {
        }

        /** Every digit is filled. */
        public void onInputComplete() {
        }
    }

    private int passwordLength = DEFAULT_LENGTH;
    private PasswordListener listener;

    public PasswordView(Context context) {
        super(context);
        init(null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            passwordLength = attrs.getAttributeIntValue(ANDROID_NS, "maxLength", DEFAULT_LENGTH);
        }
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(passwordLength)});
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setSingleLine(true);
        setGravity(Gravity.CENTER);
        setLetterSpacing(0.5f);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                notifyListener();
            }
        });
    }

    private void notifyListener() {
        if (listener == null) {
            return;
        }
        String text = getPassword();
        boolean complete = text.length() >= passwordLength;
        listener.onPasswordChanged();
        listener.onInputChanged(text);
        listener.onInputStateChanged(text, complete);
        listener.onInputFinished(text, complete);
        if (complete) {
            listener.onInputComplete();
        }
    }

    public void setPasswordListener(PasswordListener listener) {
        this.listener = listener;
    }

    /** The digits typed so far. */
    public String getPassword() {
        return getText().toString();
    }

    /** Empties the input. */
    public void clear() {
        setText("");
    }

    /** Fills the input with text (e.g. a prefix or the last code) and puts the cursor at its end. */
    public void setDefaultText(String text) {
        setText(text);
        setSelection(getText().length());
    }

    /** The number of digits of a complete code. */
    public int getPasswordLength() {
        return passwordLength;
    }
}
