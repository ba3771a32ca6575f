/*
 * A view that shows focus state by swapping its background among three drawables; the last show
 * call wins. It has only the attribute constructor, which XML inflation uses.
 */
package com.obtezo.zuoyeshenqi.afanti.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.R;

public class FocusRectangle extends View {

    public FocusRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setResource(int id) {
        this.setBackgroundResource(id);
    }

    public void showFocusing() {
        setResource(R.drawable.focus_focusing);
    }

    public void showFocused() {
        setResource(R.drawable.focus_focused);
    }

    public void showFocusFailed() {
        setResource(R.drawable.focus_focus_failed);
    }
}
