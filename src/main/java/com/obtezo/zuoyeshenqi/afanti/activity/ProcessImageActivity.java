package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.edmodo.cropper.CropImageView;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.utils.BitmapUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;

import java.io.IOException;

import unnamed.AppLog;
import unnamed.ToastUtil;

/**
 * Base of the picture editors: shows the picture at extra PATH full screen, lets the user crop
 * and turn it, and on "done" saves the result and returns it as COMPRESSED_PATH (RESULT_OK).
 * Subclasses decode the picture (createBitmap) and may act once it is saved (onPictureFinished).
 */
public abstract class ProcessImageActivity extends BackActionBarActivity {
    private static final String TAG = "ProcessImageActivity";
    private static final int ROTATE_STEP = 90;

    protected String imagePath;
    protected CropImageView cropImageView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_process_image;
    }

    /**
     * The picture to edit, decoded from imagePath.
     */
    protected abstract Bitmap createBitmap();

    /**
     * Called after the edited picture was saved and set as the result, before the screen closes.
     */
    protected abstract void onPictureFinished();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        hideActionBar();
        imagePath = getIntent().getStringExtra("PATH");
        cropImageView = (CropImageView) findViewById(R.id.processImageView);
        Bitmap bitmap = createBitmap();
        if (bitmap == null) {
            ToastUtil.showShort("图片读取失败");
            finish();
            return;
        }
        cropImageView.setImageBitmap(bitmap);
        findViewById(R.id.processImageRotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.rotateImage(ROTATE_STEP);
            }
        });
        findViewById(R.id.processImageCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.processImageDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePicture();
            }
        });
    }

    private void savePicture() {
        Bitmap cropped = cropImageView.getCroppedImage();
        String path = ObtezoUtils.createCroppedImagePath();
        if (cropped == null || path == null) {
            ToastUtil.showShort("图片保存失败");
            return;
        }
        try {
            BitmapUtils.writeToFile(cropped, path);
        } catch (IOException e) {
            AppLog.warn(TAG, "save failed: " + e);
            ToastUtil.showShort("图片保存失败");
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("COMPRESSED_PATH", path));
        onPictureFinished();
        finish();
    }
}
