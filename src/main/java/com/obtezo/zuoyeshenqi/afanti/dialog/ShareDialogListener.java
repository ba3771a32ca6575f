package com.obtezo.zuoyeshenqi.afanti.dialog;

import android.support.v4.app.DialogFragment;

/**
 * The host of a ShareDialogFragment: does the share for the platform the user tapped. Each
 * method gets the dialog so that it can close it.
 */
public interface ShareDialogListener {
    void shareToQQ(DialogFragment dialog);

    void shareToQZone(DialogFragment dialog);

    void shareToWeixin(DialogFragment dialog);

    void shareToWeixinCircle(DialogFragment dialog);
}
