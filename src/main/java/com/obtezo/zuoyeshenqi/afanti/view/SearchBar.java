/*
 * Builds a horizontal search field in code from a search icon, a borderless single-line EditText
 * that takes the remaining width, and a clear button. A text watcher shows the clear button only
 * while there is input, and tapping the button empties the field, which hides it again. The editor
 * action listener turns the keyboard's search action or an Enter key-down into one onSearch call
 * with the trimmed text. initDetailStyle can be called afterwards to switch to a smaller grey
 * look.
 */
package com.obtezo.zuoyeshenqi.afanti.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One-line search box: a search icon, the input and a clear button. The keyboard's search
 * action reports the trimmed input to the OnSearchListener.
 */
public class SearchBar extends LinearLayout {
    private EditText editText;
    private ImageView clearButton;
    private OnSearchListener onSearchListener;

    public SearchBar(Context context) {
        this(context, null);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private int dp(float value) {
        // Truncates rather than rounds: 8dp at density 1.5 gives 12, and 24dp at 2.625 gives 63.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(dp(8), 0, dp(8), 0);
        setMinimumHeight(dp(40));

        ImageView icon = new ImageView(context);
        icon.setImageResource(android.R.drawable.ic_menu_search);
        addView(icon, new LayoutParams(dp(24), dp(24)));

        editText = new EditText(context);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // A width of 0 with weight 1 lets the input fill the space between the icon and the clear
        // button.
        LayoutParams inputParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        inputParams.leftMargin = dp(4);
        addView(editText, inputParams);

        clearButton = new ImageView(context);
        clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        // The clear button starts hidden to match the empty input, and the text watcher keeps it
        // in step from then on.
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        addView(clearButton, new LayoutParams(dp(24), dp(24)));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including the setText calls from the clear button and from
                // setSearchStr.
                clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An Enter key event counts only on key-down, so its key-up alone does not report
                // a search.
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || enter) {
                    if (onSearchListener != null) {
                        onSearchListener.onSearch(getInputText());
                    }
                    // Returns true even without a listener, so the action is consumed either way.
                    // Other actions return false and get the default handling.
                    return true;
                }
                return false;
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    /** The input without leading and trailing blanks. */
    public String getInputText() {
        // Surrounding blanks are dropped, so "  math " reports "math" and input of only blanks
        // gives an empty string.
        return editText.getText().toString().trim();
    }

    public void setEditeHint(String hint) {
        editText.setHint(hint);
    }

    /** Puts a search text into the box, with the cursor at its end. */
    public void setSearchStr(String text) {
        editText.setText(text);
        // A null text skips the selection, which needs the text's length.
        if (text != null) {
            editText.setSelection(text.length());
        }
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    /** Compact look of the result page: a light grey box with smaller text. */
    public void initDetailStyle() {
        // Only the background, the input text size and the minimum height change; the icons and
        // padding keep their sizes.
        setBackgroundColor(Color.parseColor("#F2F4F7"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setMinimumHeight(dp(34));
    }

    public interface OnSearchListener {
        void onSearch(String keyword);
    }
}
