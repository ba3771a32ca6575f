/*
 * Shares ShareData to QQ or Qzone through the Tencent SDK. Without a network image URL, the share
 * Bundle is built from title, summary, target URL and image URL and sent at once. With one, OkHttp
 * downloads the image asynchronously; it is decoded and written as a JPEG to a fixed file, and
 * that file path is shared instead. The params field holds the Bundle between the share call and
 * the download callback.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class QqShareHelper {
    ShareData shareData;
    Activity activity;
    private Tencent tencent;
    private IUiListener listener;
    private Bundle params;

    public QqShareHelper(ShareData shareData, Activity activity, IUiListener listener) {
        this.shareData = shareData;
        this.activity = activity;
        this.listener = listener;
        // The Tencent instance is created once per helper with a fixed app id and the given
        // activity.
        this.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
    }

    public void shareToQq() {
        params = new Bundle();
        // No network image URL means a direct share with req_type 1. "appName" is set on both QQ
        // paths but not on the Qzone ones.
        if (TextUtils.isEmpty(shareData.getNetworkImageUrl())) {
            params.putInt("req_type", 1);
            params.putString("title", shareData.getTitle());
            params.putString("summary", shareData.getSummary());
            params.putString("targetUrl", shareData.getTargetUrl());
            params.putString("imageUrl", shareData.getImageUrl());
            params.putString("appName", "demoapp");
            tencent.shareToQQ(activity, params, listener);
        } else {
            try {
                // onResponse runs on an OkHttp worker thread, so the decode, file write and
                // shareToQQ all start from there.
                new OkHttpClient().newCall(new Request.Builder().url(shareData.getNetworkImageUrl()).build()).enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Reads the whole body into memory. A body that is not an image decodes to
                        // null and ends in the failure toast.
                        byte[] bytes = response.body().bytes();
                        Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        } catch (OutOfMemoryError e) {
                            // Decoding is retried with inSampleSize 4, which keeps a quarter of
                            // each dimension: a 4000×3000 image becomes 1000×750, one sixteenth of
                            // the pixels.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = false;
                            options.inSampleSize = 4;
                            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                        }
                        if (bitmap == null) {
                            ToastUtil.showMessage("分享失败");
                            return;
                        }

                        // Each share reuses this path: createNewFile does nothing if the file
                        // exists, and the output stream truncates it.
                        File file = new File("/mnt/sdcard/share.jpg");
                        file.createNewFile();
                        FileOutputStream fileOutputStream = new FileOutputStream(file);

                        // Quality 100 keeps full JPEG quality. The stream is flushed and closed
                        // before the path goes to the SDK.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                        // This Bundle holds only req_type 5, the local path and appName, with no
                        // title or URLs.
                        params.putInt("req_type", 5);
                        params.putString("imageLocalUrl", "/mnt/sdcard/share.jpg");
                        params.putString("appName", "demoapp");
                        tencent.shareToQQ(activity, params, listener);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        ToastUtil.showMessage("分享失败");
                    }
                });
            } catch (Exception e) {
                // Catches exceptions thrown while building or enqueuing the request, such as a
                // malformed URL rejected by Request.Builder.
                ToastUtil.showMessage("分享失败");
            }
        }
    }

    public void shareToQzone() {
        params = new Bundle();
        // The Qzone direct share passes the single image URL as a one-element list under
        // "imageUrl".
        if (TextUtils.isEmpty(shareData.getNetworkImageUrl())) {
            params.putInt("req_type", 1);
            params.putString("title", shareData.getTitle());
            params.putString("summary", shareData.getSummary());
            params.putString("targetUrl", shareData.getTargetUrl());
            ArrayList<String> list = new ArrayList<>();
            list.add(shareData.getImageUrl());
            params.putStringArrayList("imageUrl", list);
            tencent.shareToQzone(activity, params, listener);
        } else {
            new OkHttpClient().newCall(new Request.Builder().url(shareData.getNetworkImageUrl()).build()).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    byte[] bytes = response.body().bytes();
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    } catch (OutOfMemoryError e) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = 4;
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                    }
                    if (bitmap == null) {
                        ToastUtil.showMessage("分享失败");
                        return;
                    }

                    File file = new File("/mnt/sdcard/share-qqzone.jpg");
                    file.createNewFile();
                    FileOutputStream fileOutputStream = new FileOutputStream(file);

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    // The downloaded image goes through publishToQzone with req_type 3, an empty
                    // summary and the local file as the only image.
                    params.putInt("req_type", 3);
                    params.putString("summary", "");
                    ArrayList<String> list = new ArrayList<String>();
                    list.add("/mnt/sdcard/share-qqzone.jpg");
                    params.putStringArrayList("imageUrl", list);
                    tencent.publishToQzone(activity, params, listener);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    ToastUtil.showMessage("分享失败");
                }
            });
        }
    }
}
