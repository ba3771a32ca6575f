package com.obtezo.zuoyeshenqi.afanti.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture follows the current skin. The skin engine (SkinManager) re-applies the
 * skinnable attributes of the views it registered; this class only marks the image as such in layouts.
 */
public class SkinImageView extends ImageView {

    public SkinImageView(Context context) {
        super(context);
    }

    public SkinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
