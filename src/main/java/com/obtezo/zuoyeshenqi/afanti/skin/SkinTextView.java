package com.obtezo.zuoyeshenqi.afanti.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text colour and background follow the current skin. The skin engine
 * (SkinManager) re-applies the skinnable attributes of the views it registered; this class only
 * marks the view as such in layouts.
 */
public class SkinTextView extends TextView {

    public SkinTextView(Context context) {
        super(context);
    }

    public SkinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
