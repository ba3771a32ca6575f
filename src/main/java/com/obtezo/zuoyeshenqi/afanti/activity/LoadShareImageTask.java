/*
 * Downloads urls[0] on the worker thread with the app's OkHttp client. The imageUrl field carries
 * the URL over to onPostExecute, which runs on the main thread. There it combines the bitmap with
 * BrowserActivity's shareTitle, shareContent and shareTargetUrl into shareMessage, and only then
 * shows shareButton.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import com.obtezo.zuoyeshenqi.afanti.utils.ShareMessage;
import com.umeng.socialize.media.UMImage;

import okhttp3.Request;
import okhttp3.Response;
import unnamed.AppLog;
import unnamed.HttpManager;

/**
 * Downloads the share picture of BrowserActivity's page; once it is there the share message is
 * built and the share button shown.
 */
class LoadShareImageTask extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = "LoadShareImageTask";
    private final BrowserActivity activity;
    private String imageUrl;

    LoadShareImageTask(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL passed to execute is used.
        imageUrl = urls[0];
        try {
            Response response = HttpManager.getInstance().getOkHttpClient()
                    .newCall(new Request.Builder().url(imageUrl).build()).execute();
            try {
                // A non-success status, a missing body or undecodable data all give null. The
                // finally block closes the response in every case, including a decode exception.
                return response.isSuccessful() && response.body() != null
                        ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
            } finally {
                response.close();
            }
        } catch (Exception e) {
            AppLog.w(TAG, "share image not loaded: " + e);
            // Any request failure also gives null, so onPostExecute falls back to the app icon.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (activity.isFinishing()) {
            return;
        }
        // Without the picture the page is still shared, with the app icon.
        UMImage image = bitmap != null ? new UMImage(activity, bitmap)
                : new UMImage(activity, com.obtezo.zuoyeshenqi.afanti.R.drawable.question_user_icon);
        activity.shareMessage = new ShareMessage(activity.shareTitle, image, activity.shareContent, activity.shareTargetUrl);
        if (bitmap != null) {
            // The remote URL is attached only when the picture was loaded, so the fallback icon is
            // never paired with it.
            activity.shareMessage.setImageUrl(imageUrl);
        }
        activity.shareButton.setVisibility(View.VISIBLE);
    }
}
