/*
 * Share sheet whose dialog is built the first time show runs and reused after that. Each platform
 * button dismisses it and calls share, which dispatches to the per-platform method. The WeChat
 * paths send a SendMessageToWX.Req through the application's IWXAPI; their outcome arrives later
 * only if the host passes ShareResultEvents to onShareResult. QQ and Qzone go through
 * QqShareHelper with an IUiListener kept in qqListener and tagged by qqPlatform. That listener
 * hears back only if the host forwards onActivityResult. Weibo opens a web share URL. Every
 * outcome is reported to the ShareListener.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Share sheet for a ShareData: WeChat friends, WeChat Moments, QQ, Qzone and Weibo. WeChat
 * reports its result through a ShareResultEvent (passed to {@link #onShareResult}), QQ through
 * the host's onActivityResult (passed to {@link #onActivityResult}).
 */
public class ShareDialog {
    /**
     * Platform codes passed to the listener callbacks and built into the WeChat transaction
     * string.
     */
    public static final int PLATFORM_WECHAT = 1;
    public static final int PLATFORM_MOMENTS = 2;
    public static final int PLATFORM_WEIBO = 3;
    public static final int PLATFORM_QQ = 4;
    public static final int PLATFORM_QZONE = 5;

    /** Share events; every method is optional. */
    public interface ShareListener {
        default void onShow() {
        }

        default void onDismiss() {
        }

        /** The user picked a platform and its app was started. */
        default void onPlatformSelected(int platform) {
        }

        default void onShareSuccess(int platform) {
        }

        /**
         * Forwards to the no-argument version, so a listener that overrides only onShareFailed()
         * still hears every platform's failure.
         */
        default void onShareFailed(int platform) {
            onShareFailed();
        }

        default void onShareFailed() {
        }

        default void onShareCancel() {
        }
    }

    private final Activity activity;
    private final ShareData shareData;
    private final ShareListener listener;
    /**
     * May be set before show: it is applied when the dialog is created, or at once if the dialog
     * already exists.
     */
    private String title;
    private Dialog dialog;
    /**
     * Refer only to the latest QQ or Qzone share. Starting another one replaces both, so results
     * go to the newest listener and are tagged with its platform.
     */
    private IUiListener qqListener;
    private int qqPlatform;

    public ShareDialog(Activity activity, ShareData shareData, ShareListener listener) {
        this.activity = activity;
        this.shareData = shareData;
        this.listener = listener;
    }

    /** Title shown above the platform buttons. */
    public void setTitle(String title) {
        this.title = title;
        if (dialog != null) {
            ((TextView) dialog.findViewById(R.id.tvShareDialogTitle)).setText(title);
        }
    }

    public void show() {
        // Nothing is shown, and onShow is not called, for a finishing activity.
        if (activity.isFinishing()) {
            return;
        }
        // The dialog and its button bindings are created once; later calls only show it again.
        if (dialog == null) {
            dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.setContentView(R.layout.dialog_share);
            if (!TextUtils.isEmpty(title)) {
                ((TextView) dialog.findViewById(R.id.tvShareDialogTitle)).setText(title);
            }
            bind(R.id.btnShareWechat, PLATFORM_WECHAT);
            bind(R.id.btnShareMoments, PLATFORM_MOMENTS);
            bind(R.id.btnShareQq, PLATFORM_QQ);
            bind(R.id.btnShareQzone, PLATFORM_QZONE);
            bind(R.id.btnShareWeibo, PLATFORM_WEIBO);
            dialog.findViewById(R.id.btnShareCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    listener.onDismiss();
                }
            });
        }
        dialog.show();
        // Called on every show, including repeated shows of the same dialog.
        listener.onShow();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void bind(int viewId, final int platform) {
        dialog.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before sharing, so the sheet is already closed when the platform app
                // or browser starts.
                dialog.dismiss();
                share(platform);
            }
        });
    }

    private void share(int platform) {
        // Codes other than the five constants are ignored.
        switch (platform) {
            case PLATFORM_WECHAT:
                shareToWeChat();
                break;
            case PLATFORM_MOMENTS:
                shareToMoments();
                break;
            case PLATFORM_WEIBO:
                shareToWeibo();
                break;
            case PLATFORM_QQ:
                shareToQq();
                break;
            case PLATFORM_QZONE:
                shareToQzone();
                break;
        }
    }

    public void shareToWeChat() {
        shareToWx(SendMessageToWX.Req.WXSceneSession, PLATFORM_WECHAT);
    }

    public void shareToMoments() {
        shareToWx(SendMessageToWX.Req.WXSceneTimeline, PLATFORM_MOMENTS);
    }

    private void shareToWx(int scene, int platform) {
        IWXAPI api = LeshangxueApplication.wxApi;
        // Without an API object or an installed WeChat, a toast is shown and failure is reported;
        // no request is sent.
        if (api == null || !api.isWXAppInstalled()) {
            ToastUtil.showToast("请先安装微信");
            listener.onShareFailed(platform);
            return;
        }
        WXMediaMessage message;
        // A non-empty network image is sent as an image message whose imagePath is that URL, with
        // no title or description. Otherwise the target URL, title and summary go out as a web
        // page.
        if (!TextUtils.isEmpty(shareData.getNetworkImageUrl())) {
            WXImageObject image = new WXImageObject();
            image.imagePath = shareData.getNetworkImageUrl();
            message = new WXMediaMessage(image);
        } else {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = shareData.getTargetUrl();
            message = new WXMediaMessage(page);
            message.title = shareData.getTitle();
            message.description = shareData.getSummary();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags the request with the platform and the current time, for example "share2_12345" for
        // Moments.
        req.transaction = "share" + platform + "_" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        // A true return only means the request was handed to WeChat; success or cancel arrives
        // later through onShareResult.
        if (api.sendReq(req)) {
            listener.onPlatformSelected(platform);
        } else {
            listener.onShareFailed(platform);
        }
    }

    public void shareToQq() {
        // Set before the listener is created so that its callbacks report the platform of this
        // share.
        qqPlatform = PLATFORM_QQ;
        new QqShareHelper(shareData, activity, createQqListener()).shareToQq();
        listener.onPlatformSelected(PLATFORM_QQ);
    }

    public void shareToQzone() {
        qqPlatform = PLATFORM_QZONE;
        new QqShareHelper(shareData, activity, createQqListener()).shareToQzone();
        listener.onPlatformSelected(PLATFORM_QZONE);
    }

    /** Weibo has no SDK here: its web share page opens in the browser. */
    public void shareToWeibo() {
        // Both values are URL-encoded, and a null title becomes empty, so a title "a b" is sent as
        // "a%20b".
        String url = "https://service.weibo.com/share/share.php?url=" + Uri.encode(shareData.getTargetUrl())
                + "&title=" + Uri.encode(shareData.getTitle() == null ? "" : shareData.getTitle());
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            listener.onPlatformSelected(PLATFORM_WEIBO);
        } catch (ActivityNotFoundException e) {
            listener.onShareFailed(PLATFORM_WEIBO);
        }
    }

    private IUiListener createQqListener() {
        // A new listener on each QQ or Qzone share replaces the previous one in qqListener.
        qqListener = new IUiListener() {
            @Override
            public void onComplete(Object o) {
                listener.onShareSuccess(qqPlatform);
            }

            @Override
            public void onError(UiError uiError) {
                listener.onShareFailed(qqPlatform);
            }

            @Override
            public void onCancel() {
                listener.onShareCancel();
            }
        };
        return qqListener;
    }

    /** Passes the QQ app's answer (delivered to the host activity) to the QQ listener. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before any QQ or Qzone share has started are ignored.
        if (qqListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    /** A WeChat share result reported through EventBus. */
    public void onShareResult(ShareResultEvent event) {
        if (event == null) {
            return;
        }
        // Any result other than success or cancel counts as a failure, reported with the platform
        // carried by the event.
        switch (event.getResult()) {
            case ShareResultEvent.RESULT_SUCCESS:
                listener.onShareSuccess(event.getPlatform());
                break;
            case ShareResultEvent.RESULT_CANCEL:
                listener.onShareCancel();
                break;
            default:
                listener.onShareFailed(event.getPlatform());
                break;
        }
    }
}
