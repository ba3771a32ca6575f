package com.obtezo.zuoyeshenqi.afanti.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obtezo.zuoyeshenqi.afanti.activity.WhiteBoardBaseActivity;

/**
 * Registered by a whiteboard session: plugging a headset in routes the voice to it (headset
 * mode), pulling it out routes the voice back.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) || !intent.hasExtra("state")) {
            return;
        }
        if (!(context instanceof WhiteBoardBaseActivity)) {
            return;
        }
        WhiteBoardBaseActivity activity = (WhiteBoardBaseActivity) context;
        boolean plugged = intent.getIntExtra("state", 0) == 1;
        if (plugged != activity.isHeadsetMode()) {
            if (plugged) {
                activity.enableHeadsetMode();
            } else {
                activity.disableHeadsetMode();
            }
        }
    }
}
