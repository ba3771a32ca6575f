/*
 * Supplies the two hooks that ProcessImageActivity needs for direct questions: nothing happens
 * when the picture is finished, and the image at imagePath is decoded downsampled toward 1000 by
 * 1000.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.graphics.Bitmap;

import com.obtezo.zuoyeshenqi.afanti.utils.BitmapUtils;

/**
 * 直接提问时图片编辑界面
 */
public class ProcessDirectPostImageActivity extends ProcessImageActivity {

    @Override
    protected void onPictureFinished() {
        return;
    }

    @Override
    protected Bitmap createBitmap() {
        return BitmapUtils.decodeSampledBitmap(imagePath, 1000, 1000);
    }

}
