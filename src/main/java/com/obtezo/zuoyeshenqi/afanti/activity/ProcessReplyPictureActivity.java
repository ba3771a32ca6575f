/*
 * Lets the user rotate and crop a photo before adding audio to a reply. onCreate decodes the image
 * named by the PATH extra, downsampled, into a CropImageView. Next saves the crop beside the
 * original and starts AudioEditActivity with its path. That screen's RESULT_OK data is copied into
 * this screen's own result before it closes. Rephotograph closes without setting a result, so the
 * caller gets RESULT_CANCELED.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.edmodo.cropper.CropImageView;
import com.obtezo.zuoyeshenqi.afanti.R;
import unnamed.AppLog;
import com.obtezo.zuoyeshenqi.afanti.utils.BitmapUtils;

import java.io.FileOutputStream;

/**
 * 用户提交回复前的预处理，包括图片旋转，裁剪等
 */
public class ProcessReplyPictureActivity extends BaseActivity {
    String imagePath;
    private ImageButton rephotographButton = null;
    private ImageButton uploadButton = null;
    private ImageButton rotateButton = null;
    private ImageButton nextButton = null;
    private TextView editMarkText = null;
    private LinearLayout contentLayout = null;
    /**
     * Each rotate press turns the image by this quarter turn.
     */
    private final int rotateAngle = 90;
    boolean audioSupported;

    /**
     * Replaces everything from the last dot onward. For example, /sd/a.photo.png becomes
     * /sd/a.photo_cropped.jpg. A path with no dot makes substring throw, which saveCroppedImage
     * catches.
     */
    final String buildCroppedPath(String originalPath) {
        int index = originalPath.lastIndexOf('.');
        return originalPath.substring(0, index) + "_cropped.jpg";
    }

    /**
     * Returns the new file's path when the crop is written, and the original path otherwise, so
     * the next screen always gets a usable image path.
     */
    private String saveCroppedImage() {
        try {
            String croppedPath = buildCroppedPath(imagePath);
            Bitmap cropped = cropImageView.getCroppedImage();
            FileOutputStream out = new FileOutputStream(croppedPath);
            boolean saved;
            try {
                // JPEG at quality 100, the least lossy setting, since the image is compressed
                // again after editing.
                saved = cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                // Closed in finally so the file handle is released even if compress throws.
                out.close();
            }
            return saved ? croppedPath : imagePath;
        } catch (Exception e) {
            // Any failure, such as no crop or an unwritable path, is logged and the uncropped
            // original is used instead.
            AppLog.d("ProcessReplyPictureActivity", "cropped image not saved: " + e);
            return imagePath;
        }
    }

    CropImageView cropImageView;

    //旋转图片
    public void rotateImage(int degrees) {
        // Values outside 0 to 360 are ignored; both 0 and 360 are passed through.
        if (degrees < 0 || degrees > 360) {
            return;
        }
        cropImageView.rotateImage(degrees);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before setContentView so the layout is drawn fullscreen from the
        // start.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_process_reply_picture);
        AppLog.d("ProcessReplyPictureActivity","Content view set----");
        getSupportActionBar().hide();
        // Extras must be present, or getExtras() returns null and this throws.
        imagePath = getIntent().getExtras().getString("PATH");
        AppLog.d("ProcessReplyPictureActivity","image path: "+imagePath);
        cropImageView = (CropImageView) this.findViewById(R.id.ivProcessPicture);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the image size, with no pixels, so a sample size can be chosen
        // before the real decode allocates memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath,options);
        options.inJustDecodeBounds = false;
        // The sample size comes from the measured bounds and the 1000 by 1000 target; the second
        // decode uses it to load a smaller bitmap.
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options,1000,1000);
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath,options);
        AppLog.d("ProcessReplyPictureActivity","bitmap is null : "+(bitmap==null) + " options "+options.inSampleSize);
        cropImageView.setImageBitmap(bitmap);
        // Defaults to true when the extra is absent.
        audioSupported = getIntent().getBooleanExtra("IS_AUDIO_SUPPORTED", true);
        uploadButton = (ImageButton) findViewById(R.id.imbUploadProcessPicture);
        rotateButton = (ImageButton) findViewById(R.id.imbRotateProcessPicture);
        editMarkText = (TextView) findViewById(R.id.imbEditPhotoMark);
        contentLayout = (LinearLayout) findViewById(R.id.linearLayoutProcessPicture);
        nextButton = (ImageButton) findViewById(R.id.imbNextProcess);
        rephotographButton = (ImageButton) findViewById(R.id.imbRephotograph);
        findViewById(R.id.imbUploadProcessPicture);
        uploadButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        //下一步，把图片路径传给下个Activity
        nextButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The rotated and cropped image is saved and its path is sent; the original path is
                // sent if saving fails. Request code 0x14 must match the check in onActivityResult.
                Intent i = new Intent(ProcessReplyPictureActivity.this, AudioEditActivity.class);
                i.putExtra("COMPRESSED_PATH", saveCroppedImage());
                startActivityForResult(i, 0x14);
            }
        });

        rotateButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same quarter turn as onRotatoImageClick, but it calls the view directly and
                // skips rotateImage's range check.
                cropImageView.rotateImage(rotateAngle);
            }
        });

        rephotographButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a cancel from the audio screen, leaves this screen open for
        // more edits.
        if (resultCode == RESULT_OK && requestCode == 0x14) {
                Intent intent = new Intent();
                intent.putExtra("COMPRESSED_PATH", data.getStringExtra("COMPRESSED_PATH"));
                intent.putExtra("AUDIO_PATH", data.getStringExtra("AUDIO_PATH"));
                // A missing duration becomes 0.
                intent.putExtra("DURATION", data.getIntExtra("DURATION", 0));
                setResult(RESULT_OK, intent);
                finish();
        }
    }

    /**
     * 图片旋转触发
     */
    public void onRotatoImageClick(View v) {
        this.rotateImage(rotateAngle);
    }
}
