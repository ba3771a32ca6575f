package com.obtezo.zuoyeshenqi.afanti.utils;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import unnamed.AppLog;
import unnamed.ShareData;
import unnamed.ShareDialog;
import unnamed.ToastUtil;

/**
 * Shares a ShareMessage to one platform (the Umeng platform names) through the app's own share
 * channels (WeChat SDK, QQ SDK, Weibo web page) in {@link ShareDialog}.
 */
public class UmengShareHelper {
    private static final String TAG = "UmengShareHelper";

    private final Activity activity;
    private final ShareSource source;
    private ShareDialog current;

    public UmengShareHelper(Activity activity, ShareSource source) {
        this.activity = activity;
        this.source = source;
    }

    public void share(SHARE_MEDIA media, ShareMessage message) {
        if (message == null) {
            // the share picture is still loading
            ToastUtil.show("分享内容还在加载，请稍候");
            return;
        }
        ShareData shareData = new ShareData.ShareDataBuilder(message.getTargetUrl(), message.getTitle(),
                message.getContent(), message.getImageUrl()).setShareAble(true).build();
        current = new ShareDialog(activity, shareData, new ShareDialog.ShareListener() {
            @Override
            public void onShareSuccess(int platform) {
                ToastUtil.show("分享成功");
            }

            @Override
            public void onShareFailed() {
                ToastUtil.show("分享失败");
            }
        });
        AppLog.d(TAG, "share " + source + " to " + media);
        switch (media) {
            case QQ:
                current.shareToQq();
                break;
            case QZONE:
                current.shareToQzone();
                break;
            case WEIXIN:
                current.shareToWeChat();
                break;
            case WEIXIN_CIRCLE:
                current.shareToMoments();
                break;
            case SINA:
                current.shareToWeibo();
                break;
            default:
                ToastUtil.show("暂不支持该分享方式");
                break;
        }
    }

    /** Passes the QQ app's answer on; the host activity calls this from its onActivityResult. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (current != null) {
            current.onActivityResult(requestCode, resultCode, data);
        }
    }
}
