/*
 * Publishes the laid-out height of this ImageView to the static DisplayConfig.statusImageHeight on
 * each size change, so other code can read it.
 */
package com.obtezo.zuoyeshenqi.afanti.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obtezo.zuoyeshenqi.afanti.config.DisplayConfig;
import unnamed.AppLog;

public class AcceptStatusImageView extends ImageView{

    public AcceptStatusImageView(Context context) {
        super(context);
    }

    public AcceptStatusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AcceptStatusImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        // A zero height, as when the view is collapsed, is ignored so the last positive height is
        // kept.
        if (height > 0)
            DisplayConfig.statusImageHeight = height;
        AppLog.debug("imageview size:"
                , "w: " + width + ", h:" + height + ", oldw:" + oldw + ", oldh:" + oldh);
    }
}
