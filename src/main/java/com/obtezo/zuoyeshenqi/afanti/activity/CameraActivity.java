/*
 * Gets a question picture from the camera or album, then searches its answer or hands it back to a
 * caller. onCreate wires the buttons, restores `imagePath` and `pendingFile` after recreation,
 * shows the guide until it has been closed once, and registers `statusReceiver`. takePhoto lets
 * the camera app write to `pendingFile` through a FileProvider URI. Album picks are copied into a
 * new file, and showImage makes the picture current and enables submit. submit either returns the
 * path to the caller or starts a QuestionUploadTask bound to the progress bar. Its status
 * broadcasts, matched by image path, update the status text and open the saved answer page.
 */
package com.obtezo.zuoyeshenqi.afanti.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.basicclass.Question;

import java.io.File;
import java.io.IOException;

import unnamed.ConfigManager2;
import unnamed.FileIO;
import unnamed.GuideAnimationListener;
import unnamed.ImageGenerator;
import unnamed.Log2;
import unnamed.QuestionStatusUpdater;
import unnamed.QuestionUploadTask;
import unnamed.StorageUtils;
import unnamed.TakePicGuidePage0Fragment;
import unnamed.TakePicGuidePage1Fragment;
import unnamed.ToastUtil;

/**
 * Takes a photo of a question (system camera) or picks one from the album, shows it, and then
 * either searches its answer (QuestionUploadTask; the home tab's entry, SOURCE=home_activity) or,
 * when a caller asked for a picture (FROM_WHERE given), returns the picture's path as
 * EXTRA_IMAGE_PATH. On first use the take-picture guide pages are shown over the screen.
 */
public class CameraActivity extends BackActionBarActivity {
    private static final String TAG = "CameraActivity";
    public static final String EXTRA_SOURCE = "SOURCE";
    public static final String EXTRA_FROM_WHERE = "FROM_WHERE";
    /** Result extra: absolute path of the picture taken or picked. */
    public static final String EXTRA_IMAGE_PATH = "IMAGE_PATH";
    /** Authority of the FileProvider that hands the photo file to the camera app. */
    public static final String FILE_PROVIDER_SUFFIX = ".fileprovider";
    private static final int REQUEST_TAKE_PHOTO = 11;
    /**
     * Set to true once by cameraToastBtn2Click; while it is false the guide is shown on every
     * create.
     */
    private static final String PREF_GUIDE_SHOWN = "camera_guide_shown";
    private static final String STATE_IMAGE_PATH = "image_path";
    private static final String STATE_PENDING_FILE = "pending_file";

    private ImageView previewImage;
    private TextView statusText;
    private ProgressBar uploadProgress;
    private Button submitButton;
    private View guideLayout;
    /**
     * 0 (also the default when the extra is missing) means an answer search; any other value is
     * echoed back in the result.
     */
    private int fromWhere;
    /** File the next photo is written to. */
    private File pendingFile;
    /** Picture shown and ready to submit. */
    private String imagePath;
    /**
     * Null until the first search submit; the receiver ignores every broadcast until then.
     */
    private QuestionUploadTask uploadTask;
    /** Search result whose answer page was opened. */
    private long answerShownId;
    private TakePicGuidePage0Fragment guidePage0;
    private TakePicGuidePage1Fragment guidePage1;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_camera;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarAsBack(getString(R.string.camera_title));
        fromWhere = getIntent().getIntExtra(EXTRA_FROM_WHERE, 0);

        previewImage = (ImageView) findViewById(R.id.iv_camera_preview);
        statusText = (TextView) findViewById(R.id.tv_camera_status);
        uploadProgress = (ProgressBar) findViewById(R.id.pb_camera_upload);
        submitButton = (Button) findViewById(R.id.btn_camera_submit);
        guideLayout = findViewById(R.id.fl_camera_guide);

        findViewById(R.id.btn_camera_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        findViewById(R.id.btn_camera_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageGenerator.pickFromAlbum(CameraActivity.this);
            }
        });
        findViewById(R.id.btn_camera_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CameraActivity.this, QuestionHistoryActivity.class));
            }
        });
        // Stays disabled until showImage has a picture to submit.
        submitButton.setEnabled(false);
        submitButton.setText(isPickingForCaller() ? R.string.camera_use_photo : R.string.camera_find_answer);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Both paths are restored because the activity may be recreated while the camera app runs.
        // onActivityResult then needs `pendingFile` to find the photo.
        if (savedInstanceState != null) {
            String saved = savedInstanceState.getString(STATE_IMAGE_PATH);
            if (saved != null) {
                showImage(saved);
            }
            String pending = savedInstanceState.getString(STATE_PENDING_FILE);
            if (pending != null) {
                pendingFile = new File(pending);
            }
        }
        if (!ConfigManager2.getInstance().getBoolean(PREF_GUIDE_SHOWN, false)) {
            showGuide();
        }
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver,
                new IntentFilter(QuestionStatusUpdater.ACTION_STATUS_CHANGED));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        super.onDestroy();
    }

    /** Shows how the search of the submitted picture went (QuestionUploadTask's state changes). */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Question question = intent.getParcelableExtra(QuestionStatusUpdater.EXTRA_QUESTION);
            // Only broadcasts for the question built from the current picture are handled, and
            // only after a search was started from this screen.
            if (question == null || uploadTask == null || imagePath == null
                    || !imagePath.equals(question.getImagePath())) {
                return;
            }
            // Status 1 shows the found text and opens the page, -3 only changes the text, and -1
            // hides the bar and re-enables submit so the search can be tried again.
            int status = question.getStatus().questionStatus;
            if (status == 1) {
                statusText.setText(R.string.camera_answer_found);
                openAnswer(question);
            } else if (status == -3) {
                statusText.setText(R.string.camera_answer_downloading);
            } else if (status == -1) {
                statusText.setText(R.string.camera_search_failed);
                uploadProgress.setVisibility(View.GONE);
                submitButton.setEnabled(true);
            } else {
                // The answer part fills the bar; that update may still be queued behind this
                // broadcast, so the bar is read once the queue has reached it.
                statusText.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any other status changes the text only when the bar is already full;
                        // otherwise the current text stays.
                        if (uploadProgress.getProgress() >= QuestionUploadTask.PROGRESS_MAX) {
                            // The answer part arrived without an answer.
                            statusText.setText(R.string.camera_answer_not_found);
                        }
                    }
                });
            }
        }
    };

    /** Opens the answer page QuestionUploadTask saved for the question (once per question). */
    private void openAnswer(Question question) {
        String dir = StorageUtils.getAnswerDir(this);
        // The page is expected as "<searchResultQuestionId>.html" in the answer folder; for
        // example, id 42 gives "42.html".
        File page = dir == null ? null : new File(dir, question.getSearchResultQuestionId() + ".html");
        // Nothing opens when the folder is unavailable, the page is not written yet, or this id's
        // page was already opened; repeated status broadcasts therefore open it once.
        if (page == null || !page.exists() || question.getSearchResultQuestionId() == answerShownId) {
            return;
        }
        answerShownId = question.getSearchResultQuestionId();
        startActivity(new Intent(this, BrowserNewActivity.class).putExtra("TARGET_URL", "file://" + page.getAbsolutePath()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // May be null; the restore code in onCreate checks for that.
        outState.putString(STATE_IMAGE_PATH, imagePath);
        if (pendingFile != null) {
            outState.putString(STATE_PENDING_FILE, pendingFile.getAbsolutePath());
        }
    }

    /** A caller that named FROM_WHERE wants the picture back instead of an answer search. */
    private boolean isPickingForCaller() {
        return fromWhere != 0;
    }

    private File newImageFile() {
        // Falls back to a "pictures" folder in internal storage when external storage is not
        // available.
        File dir = getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(getFilesDir(), "pictures");
        }
        // Returns null when the folder cannot be created; both callers then show the storage
        // error.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Named by the current time in milliseconds with a .jpg suffix.
        return new File(dir, System.currentTimeMillis() + ".jpg");
    }

    private void takePhoto() {
        pendingFile = newImageFile();
        if (pendingFile == null) {
            ToastUtil.show(getString(R.string.storage_error));
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The authority is the package name plus ".fileprovider". getUriForFile throws
            // IllegalArgumentException when the file lies outside the provider's configured paths,
            // and ActivityNotFoundException means no camera app.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + FILE_PROVIDER_SUFFIX, pendingFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // These grants let the camera app write the photo into this app's file.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (IllegalArgumentException | ActivityNotFoundException e) {
            Log2.debug(TAG, "no camera: " + e);
            ToastUtil.show(getString(R.string.camera_unavailable));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or album returns here; the current picture and `pendingFile` stay as
        // they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        // A zero length means the camera app wrote nothing, so no picture is shown.
        if (requestCode == REQUEST_TAKE_PHOTO && pendingFile != null && pendingFile.length() > 0) {
            showImage(pendingFile.getAbsolutePath());
        } else if (requestCode == ImageGenerator.REQUEST_CODE_ALBUM && data != null && data.getData() != null) {
            // The album picture is copied into a new own file, so `imagePath` is always a file
            // path that decodeFile and the upload can read.
            File copy = newImageFile();
            if (copy != null && copyUri(data.getData(), copy)) {
                showImage(copy.getAbsolutePath());
            } else {
                ToastUtil.show(getString(R.string.storage_error));
            }
        }
    }

    private boolean copyUri(Uri uri, File target) {
        try {
            return FileIO.copy(getContentResolver().openInputStream(uri), target);
        } catch (IOException e) {
            Log2.debug(TAG, "copy failed: " + e);
            return false;
        }
    }

    private void showImage(String path) {
        imagePath = path;
        // Decoded at a reduced size: a preview needs no more than about 1024 px on its long side.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // If the bounds cannot be read, outWidth and outHeight are -1, the loop below never runs,
        // and the sample size stays 1.
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        options.inSampleSize = 1;
        // Doubles until the long side fits: 4000×3000 goes 4000 → 2000 → 1000, so inSampleSize 4
        // decodes about 1000×750.
        while (longSide / options.inSampleSize > 1024) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        previewImage.setImageBitmap(bitmap);
        submitButton.setEnabled(true);
        // A new picture also clears the progress bar left by an earlier search.
        uploadProgress.setVisibility(View.GONE);
        statusText.setText(isPickingForCaller() ? R.string.camera_use_photo_hint : R.string.camera_find_answer_hint);
    }

    private void submit() {
        // The button is only enabled after showImage, so a null path here means nothing was
        // chosen.
        if (imagePath == null) {
            return;
        }
        if (isPickingForCaller()) {
            // request-196 callers (the whiteboard, the question square) read the picture as COMPRESSED_PATH
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_IMAGE_PATH, imagePath)
                    .putExtra("COMPRESSED_PATH", imagePath).putExtra(EXTRA_FROM_WHERE, fromWhere));
            // Nothing is uploaded; the caller gets only the path.
            finish();
            return;
        }
        Question question = new Question();
        // This path is the key the status receiver matches broadcasts on.
        question.setImagePath(imagePath);
        question.setSubmitTime(System.currentTimeMillis());
        uploadTask = new QuestionUploadTask(question);
        uploadProgress.setVisibility(View.VISIBLE);
        uploadProgress.setProgress(0);
        // The task drives this bar, and the receiver reads its progress to spot a finished search
        // without an answer.
        uploadTask.bindProgressBar(uploadProgress);
        uploadTask.start();
        // Re-enabled only by a failed-search broadcast or a new picture.
        submitButton.setEnabled(false);
        statusText.setText(R.string.camera_searching);
        findViewById(R.id.btn_camera_history).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the two guide pages over the screen and plays them one after the other: page 0's
     * animation, then a slide to page 1, whose animation ends with the "got it" button.
     */
    private void showGuide() {
        guideLayout.setVisibility(View.VISIBLE);
        final ViewPager pager = (ViewPager) findViewById(R.id.pager_camera_guide);
        // After recreation the pager reuses the pages the fragment manager restored.
        Fragment saved0 = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_camera_guide + ":0");
        Fragment saved1 = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_camera_guide + ":1");
        guidePage0 = saved0 instanceof TakePicGuidePage0Fragment ? (TakePicGuidePage0Fragment) saved0 : new TakePicGuidePage0Fragment();
        guidePage1 = saved1 instanceof TakePicGuidePage1Fragment ? (TakePicGuidePage1Fragment) saved1 : new TakePicGuidePage1Fragment();
        // When page 0's animation ends, the pager slides to page 1, whose selection starts the
        // second animation.
        guidePage0.setGuideListener(new GuideAnimationListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd() {
                pager.setCurrentItem(1, true);
            }

            @Override
            public void onCancel() {
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The visibility check keeps page 1's animation from starting once the guide has
                // been closed.
                if (position == 1 && guideLayout.getVisibility() == View.VISIBLE) {
                    // After the page has been laid out: the guide reads its views' positions.
                    pager.post(new Runnable() {
                        @Override
                        public void run() {
                            guidePage1.startGuide();
                        }
                    });
                }
            }
        });
        pager.setAdapter(new GuidePagerAdapter(getSupportFragmentManager()));
        // Posted so page 0's animation starts after the pager has laid out its first page.
        pager.post(new Runnable() {
            @Override
            public void run() {
                guidePage0.startGuide();
            }
        });
    }

    /** The guide's "got it" button: closes the guide for good. */
    public void cameraToastBtn2Click(View view) {
        guideLayout.setVisibility(View.GONE);
        // Both pages are always set together in showGuide, so checking page 0 covers both; they
        // are null when the guide was not shown in this instance.
        if (guidePage0 != null) {
            guidePage0.cancelGuide();
            guidePage1.cancelGuide();
        }
        ConfigManager2.getInstance().putBoolean(PREF_GUIDE_SHOWN, true).apply();
    }

    @Override
    public void onBackPressed() {
        // While the guide is up, Back closes the guide for good instead of leaving the screen.
        if (guideLayout.getVisibility() == View.VISIBLE) {
            cameraToastBtn2Click(guideLayout);
            return;
        }
        super.onBackPressed();
    }

    /** The two take-picture guide pages. */
    class GuidePagerAdapter extends FragmentPagerAdapter {
        GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragments held in the fields, which after recreation are the ones the
            // fragment manager restored.
            return position == 0 ? guidePage0 : guidePage1;
        }
    }
}
