/*
 * Shows one question image full screen with zoom, plus an audio playback panel when the launching
 * intent carries an "AUDIO" parcelable. onCreate binds the views first and then reads the extras.
 * A local path is shown through PhotoUtils, and a remote photo URL is fetched by ImageLoader into
 * an ImageLoadCallback. Listener, callback and save-task classes live outside this class and hold
 * the activity, so they reach its private state only through the static accessors at the end.
 * Saving hands a cache file or a bitmap to a background task, and onDestroy releases the bitmaps
 * those callbacks stored.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.audio.AudioManager;
import com.obtezo.zuoyeshenqi.afanti.audio.AudioPlayer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import uk.co.senab.photoview.PhotoView;

import unnamed.AudioController;
import unnamed.ImageLoadCallback;
import unnamed.LoadingDialog;
import unnamed.AppLog;
import unnamed.PhotoUtils;
import unnamed.ZoomAttacher;
import unnamed.PhotoClickListener;
import unnamed.ViewTapListener;
import unnamed.PhotoLongClickListener;
import unnamed.CloseButtonListener;
import unnamed.SaveButtonListener;
import unnamed.SaveBitmapTask;
import unnamed.SaveFileTask;
import unnamed.StorageUtils;
import unnamed.ToastUtil;

/**
 * 显示大图
 */
public class QuestionImageActivity extends BackActionBarActivity {
    private static final String TAG = "QuestionImageActivity";
    private PhotoView photoView;
    /**
     * Wraps photoView in initViews; update() is called after every new image so the attacher works
     * on the current drawable.
     */
    private ZoomAttacher photoAttacher;
    private RelativeLayout audioPanel;
    private ImageButton closeButton;
    private ImageButton saveButton;
    private TextView currentTimeView;
    private SeekBar audioProgress;
    private TextView totalTimeView;
    private String imageUrl;
    private String thumbnailUrl;
    /**
     * Remote photo address from the intent; outside classes can replace it through setPhotoUrl.
     */
    private String photoUrl;
    /**
     * Both bitmaps are stored by outside callbacks through the static setters and released in
     * onDestroy.
     */
    private Bitmap photoBitmap;
    private Bitmap thumbnailBitmap;

    /**
     * Built lazily by showLoading and set back to null on hide, so each later show builds a new
     * dialog.
     */
    private LoadingDialog loadingDialog;
    private int statusBarHeight;
    private String savedPath = null;
    private int savedFlag = 0;

    private AudioController audioController;
    private AudioPlayer audioPlayer;
    /**
     * Read from the intent; only a non-null value makes initAudioPanel show the panel and wire the
     * save button.
     */
    private AudioManager audioManager;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_question_image_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        // Views must exist before readIntentExtras, because loading an image there uses photoView
        // and photoAttacher.
        initViews();
        readIntentExtras();
        if (photoView != null)
            photoView.setOnClickListener(new PhotoClickListener(this));
        if (photoAttacher != null) {
            photoAttacher.setOnViewTapListener(new ViewTapListener(this));
            photoAttacher.setOnLongClickListener(new PhotoLongClickListener(this));
        }
        // Runs after readIntentExtras because it depends on audioManager, which that method sets.
        initAudioPanel();
        if (closeButton != null) {
            closeButton.setOnClickListener(new CloseButtonListener(this));
        }
    }

    @Override
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name; if it is not found the id is 0 and the height
        // stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void initViews() {
        photoView = (PhotoView) findViewById(R.id.question_image_view);
        photoAttacher = new ZoomAttacher(photoView);
        audioPanel = (RelativeLayout) findViewById(R.id.question_image_audio_panel);
        closeButton = (ImageButton) findViewById(R.id.audio_panel_close_button);
        saveButton = (ImageButton) findViewById(R.id.audio_panel_more_operation_button);
        currentTimeView = (TextView) findViewById(R.id.audio_panel_current_time_text_view);
        audioProgress = (SeekBar) findViewById(R.id.audio_panel_progress_bar);
        totalTimeView = (TextView) findViewById(R.id.audio_panel_total_time_text_view);
        setStatusBarHoldView(findViewById(R.id.status_bar_hold_view));
    }

    private void showImage(Bitmap bitmap) {
        // Guard so a callback that arrives without bound views does nothing.
        if (photoView != null && photoAttacher != null) {
            photoView.setImageBitmap(bitmap);
            photoAttacher.update();
        }
    }

    @SuppressLint("NewApi")
    private void readScreenSize(Point size) {
        // getSize is guarded by this API check, which is why the NewApi lint warning is
        // suppressed; older devices fall back to the deprecated width and height getters.
        if (Build.VERSION.SDK_INT >= 13)
            getWindowManager().getDefaultDisplay().getSize(size);

        else {
            size.x = getWindowManager().getDefaultDisplay().getWidth();
            size.y = getWindowManager().getDefaultDisplay().getHeight();
        }
    }

    private void loadImage2(final String imageUrl) {
        // Displays synchronously through PhotoUtils, then refreshes the attacher for the new
        // drawable.
        PhotoUtils.displayImage(photoView, imageUrl, true);
        photoAttacher.update();
    }

    private void loadPhoto(final String thumbnail, final String photoUrl) {
        // Asynchronous load; the callback gets the activity plus both URLs so it can show the
        // thumbnail first and then the full photo.
        ImageLoader.getInstance().loadImage(photoUrl, new ImageLoadCallback
                (this, thumbnail, photoUrl));
    }

    private void initAudioPanel() {
        // Without audio the panel keeps its layout visibility and the save button gets no
        // listener.
        if (audioManager != null) {
            audioPanel.setVisibility(View.VISIBLE);
            audioController = new AudioController();
            audioController.bind(audioManager, currentTimeView, audioProgress, totalTimeView);
            saveButton.setOnClickListener(new SaveButtonListener(this));
        }
    }

    /* 下载文件后需要通知媒体扫描器将对应媒体文件添加到系统媒体库 */
    private void scanFile(File file) {
        // Asks the media scanner to index the new file so it shows up in the system gallery.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        sendBroadcast(intent);
    }

    /* 保存图片到图库 */
    private void saveToGallery(final String mPhotoUrl, final Bitmap photo, final ImageSaveCallback callback) {
        // A timestamp followed by a random UUID keeps two saves in the same second from producing
        // the same file name.
        String photoName = new SimpleDateFormat("yyyMMddHHmmss").format(new Date(System.currentTimeMillis()))
                + "_" + UUID.randomUUID() + ".jpg";
        /* 优先从ImageLoader的磁盘缓存取文件保存 */
        File cacheFile = null;
            cacheFile = PhotoUtils.getCacheFile(mPhotoUrl);
            String imagePath = StorageUtils.getImageDir();
            // With no usable image directory the method shows a toast and returns without calling
            // the callback.
            if (TextUtils.isEmpty(imagePath) || imagePath == null) {
                ToastUtil.show("存储不可用,保存失败!");
                return;
            }
            File newFile = new File(imagePath, photoName);
            // Created on the calling thread, whose Looper it needs, and passed to the task so
            // results come back to that thread.
            final Handler handler = new Handler();
            // Copying the ImageLoader disk cache file is preferred; the in-memory bitmap is only a
            // fallback.
            if (cacheFile != null && cacheFile.exists()) {
                SaveFileTask saveFileTask =
                        new SaveFileTask(this, cacheFile, newFile, callback, handler);
                saveFileTask.start();
            /* 缓存文件不存在时保存PhotoView的当前图片 */
            } else if (photo != null && !photo.isRecycled()) {
                SaveBitmapTask saveBitmapTask =
                        new SaveBitmapTask(this, photo, newFile, callback, handler);
                saveBitmapTask.start();
            } else {
                AppLog.error(TAG, "Save image fail because no cache file and bitmap is null or has recycled!");
                // The callback is optional; only the no-source case reports failure directly from
                // here.
                if (callback != null) {
                    callback.onSaveFailed();
                }
            }
    }

    /* 保存图片回调 */
    public interface ImageSaveCallback {
        public void onSaved();

        public void onSaveFailed();
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("loading...");
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Any of the three extras may be missing; each branch below acts only on the ones present.
        imageUrl = intent.getStringExtra("imageUrl");
        thumbnailUrl = intent.getStringExtra("QUESTION_THUMBNAIL_URL");
        photoUrl = intent.getStringExtra("QUESTION_PHOTO_URL");
        audioManager = intent.getParcelableExtra("AUDIO");
        if (imageUrl != null) {
            // The scheme prefix turns a bare local path into a URI the image loaders accept.
            imageUrl = "file://" + imageUrl;
            loadImage2(imageUrl);
        }
        // Runs independently of the local-image branch, so both loads can start for one intent.
        if (photoUrl != null) {
            loadPhoto(thumbnailUrl, photoUrl);
        }
        statusBarHeight = getStatusBarHeight();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the zoom attacher tied to photoView.
        photoAttacher.cleanup();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (photoBitmap != null) {
            // A bitmap still held by the memory cache may be shown elsewhere, so only uncached
            // bitmaps are recycled.
            if (!PhotoUtils.isMemoryCached(photoUrl))
                photoBitmap.recycle();
            photoBitmap = null;
        }
        if (thumbnailBitmap != null) {
            if (!PhotoUtils.isMemoryCached(thumbnailUrl))
                thumbnailBitmap.recycle();
            thumbnailBitmap = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the menu key so it has no effect on this screen.
        if (keyCode == KeyEvent.KEYCODE_MENU)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops the loading dialog whenever the activity leaves the foreground; a later
        // showLoading builds a new one.
        hideLoading();
    }

    /**
     * The static accessors below let outside classes read or set private state; each setter
     * returns the value it stored.
     */
    public static Bitmap setThumbnailBitmap(QuestionImageActivity activity, Bitmap bitmap) {
        activity.thumbnailBitmap = bitmap;
        return bitmap;
    }

    public static AudioController getAudioController(QuestionImageActivity activity) {
        return activity.audioController;
    }

    public static String setPhotoUrl(QuestionImageActivity activity, String url) {
        activity.photoUrl = url;
        return url;
    }

    public static void scanFile(QuestionImageActivity activity, File file) {
        activity.scanFile(file);
    }

    public static void saveToGallery(QuestionImageActivity activity, String url, Bitmap photo,
                                     ImageSaveCallback callback) {
        activity.saveToGallery(url, photo, callback);
    }

    public static String getImageUrl(QuestionImageActivity activity) {
        return activity.imageUrl;
    }

    public static void showImage(QuestionImageActivity activity, Bitmap bitmap) {
        activity.showImage(bitmap);
    }

    public static Bitmap setPhotoBitmap(QuestionImageActivity activity, Bitmap bitmap) {
        activity.photoBitmap = bitmap;
        return bitmap;
    }

    public static String getPhotoUrl(QuestionImageActivity activity) {
        return activity.photoUrl;
    }

    public static Bitmap getPhotoBitmap(QuestionImageActivity activity) {
        return activity.photoBitmap;
    }

    public static ImageButton getCloseButton(QuestionImageActivity activity) {
        return activity.closeButton;
    }

    public static Bitmap getThumbnailBitmap(QuestionImageActivity activity) {
        return activity.thumbnailBitmap;
    }

    public static void showLoading(QuestionImageActivity activity) {
        activity.showLoading();
    }

    public static void hideLoading(QuestionImageActivity activity) {
        activity.hideLoading();
    }
}
