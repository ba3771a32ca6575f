/*
 * Stand-in for the Umeng social SDK's UMImage (com.umeng.socialize.media): the picture attached
 * to a share, given as a drawable resource, a bitmap or a web address. It only holds the image;
 * the app's own share code sends it.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UMImage {
    private final Context context;
    private final int resId;
    private Bitmap bitmap;
    private final String url;

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
        this.url = null;
    }

    public UMImage(Context context, Bitmap bitmap) {
        this.context = context;
        this.resId = 0;
        this.bitmap = bitmap;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.context = context;
        this.resId = 0;
        this.url = url;
    }

    /** The web address, or null for a resource or bitmap image. */
    public String toUrl() {
        return url;
    }

    /**
     * The picture as a bitmap: the given bitmap, or the resource decoded (once); null for a web
     * image, which the caller downloads itself.
     */
    public Bitmap asBitmap() {
        if (bitmap == null && resId != 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return bitmap;
    }
}
