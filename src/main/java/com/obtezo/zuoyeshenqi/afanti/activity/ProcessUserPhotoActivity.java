package com.obtezo.zuoyeshenqi.afanti.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.edmodo.cropper.CropImageView;
import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import unnamed.PhotoUtils;
import unnamed.AppLog;
import unnamed.ToastUtil;

/**
 * Allow user to crop the photo he takes with camera or choose from system photo library
 */
public class ProcessUserPhotoActivity extends BackActionBarActivity {

    /**
     * Used as the log tag for the path logged in onCreate.
     */
    private static final String TAG = "ProcessUserPhotoActivity";

    //Members
    private String imagePath; //Path of image to be cropped and compressed
    private String compressedPath; //Path of compressed image
    private byte[] imageBytes; //Bytes of image to be cropped and compressed

    private Bitmap sourceBitmap;
    private Bitmap croppedBitmap;

    //View
    private CropImageView cropImageView;
    private Button confirmButton;

    //Interface Implement

    /**
     * Listen when user click confirm button, save the cropped image and return its path
     */
    class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Nothing loaded, or the bitmap was recycled: stay on this screen and set no result.
            if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                ToastUtil.showToast("加载图片失败");
            } else {
                croppedBitmap = cropImageView.getCroppedImage();

                compressedPath = ObtezoUtils.createCroppedImagePath();

                // JPEG-style quality 80 of 100; the crop is written to a fresh path, never over
                // the source image.
                PhotoUtils.saveBitmap(croppedBitmap, compressedPath, 80);
                PhotoUtils.clearImageCache(imagePath);

                Intent intent = new Intent();
                // The caller reads the saved file path under this key.
                intent.putExtra("COMPRESSED_PATH", compressedPath);
                setResult(Activity.RESULT_OK, intent);

                finish();
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return 2130903122;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarAsBack("编辑头像");

        imagePath = this.getIntent().getStringExtra("PATH");
        imageBytes = PhotoUtils.getCameraData();
        // Cleared right after reading, so these bytes are used by this launch only.
        PhotoUtils.setCameraData(null);

        AppLog.d(TAG, "parsedPath is " + imagePath);

        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        confirmButton = (Button) findViewById(R.id.Button_Confirm);

        // The crop frame keeps a fixed aspect ratio while the user resizes it.
        cropImageView.setFixedAspectRatio(true);

        // Load from the path if given, otherwise from the camera data passed in memory
        if (imagePath != null) {
            if (!imagePath.startsWith("content://")) {
                imagePath = "file://" + imagePath;
            }

            // A path wins over camera bytes. Here the target size is 500x500; the byte branch
            // targets 1000x1000.
            sourceBitmap = ImageLoader.getInstance().loadImageSync(imagePath, new ImageSize(
                    500, 500));
        } else if (sourceBitmap == null && imageBytes != null) {
            sourceBitmap = PhotoUtils.resizeBitmap(PhotoUtils.decodeBitmap(imageBytes),
                    new ImageSize(1000, 1000), 90, true);
        }

        cropImageView.setImageBitmap(sourceBitmap);

        confirmButton.setOnClickListener(new SaveClickListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallow the Menu key so it does nothing on this screen.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
