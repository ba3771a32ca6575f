package com.obtezo.zuoyeshenqi.afanti.utils;

import android.app.Activity;
import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.R;

import unnamed.ShareData;
import unnamed.ShareDialog;

/**
 * Opens the share panel (WeChat, Moments, QQ, Qzone, Weibo) for recommending the app.
 */
public class ShareQueryManager {
    /** All platforms of the panel. */
    public static final int DEFAULT_OPTIONS = 0;

    private static final ShareQueryManager INSTANCE = new ShareQueryManager();

    public static ShareQueryManager getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the panel over the activity. The shared page is the site's home (ObtezoUtils.sBaseUrl)
     * with the app's recommendation text.
     *
     * @param anchor  the view that was tapped (the panel is a dialog, so it only needs the window)
     * @param scene   where the panel comes from
     * @param options platform options; DEFAULT_OPTIONS offers all
     * @param listener share events, or null
     */
    public void showShare(Activity activity, View anchor, ShareScene scene, int options,
                          ShareDialog.ShareListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ShareData shareData = new ShareData.ShareDataBuilder(ObtezoUtils.sBaseUrl,
                activity.getString(R.string.app_name),
                activity.getString(R.string.umeng_share_content_for_share), null)
                .setShareAble(true)
                .build();
        ShareDialog dialog = new ShareDialog(activity, shareData,
                listener != null ? listener : new ShareDialog.ShareListener() {
                });
        dialog.show();
    }
}
