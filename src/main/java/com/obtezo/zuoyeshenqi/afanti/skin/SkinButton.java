package com.obtezo.zuoyeshenqi.afanti.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button whose background and text colour follow the current skin. The skin engine
 * (SkinManager) re-applies the skinnable attributes of the views it registered; this class only
 * marks the button as such in layouts.
 */
public class SkinButton extends Button {

    public SkinButton(Context context) {
        super(context);
    }

    public SkinButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
