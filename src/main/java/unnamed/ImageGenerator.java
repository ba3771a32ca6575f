/*
 * Base class that starts image capture, either from the camera screen or from the system album. A
 * subclass overrides onImageReady, which receives a fresh timestamped .jpg path before the camera
 * or album activity starts. The result comes back to the calling activity's onActivityResult under
 * one of the request codes defined here. The fromWhere and audioSupported fields decide which
 * extras and which request code startCamera uses. generateImageFrom, generateImageAudio and
 * startFavoriteCamera set them, so they must be set before the camera is started.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.CameraActivity;

import java.io.File;
import java.util.List;

public abstract class ImageGenerator {
    private static final String TAG = "ImageGenerator";

    /**
     * Request codes for the calling activity to match. The camera returns under
     * REQUEST_CODE_FAVORITE, not REQUEST_CODE_CAMERA, when fromWhere is 1, 4 or 8 and for the
     * favorite flow.
     */
    public static final int REQUEST_CODE_ALBUM = 10;
    public static final int REQUEST_CODE_CAMERA = 12;
    public static final int REQUEST_CODE_FAVORITE = 196;

    /**
     * Origin code supplied by the caller. It stays 0 until one of the setters runs, which sends
     * startCamera down its default branch.
     */
    private int fromWhere;

    /**
     * Builds storage dir + separator + current milliseconds + ".jpg", for example
     * dir/<millis>.jpg. When no storage directory is available it shows a toast and returns null,
     * and every caller then skips the camera or album.
     */
    private String createImageFilePath(Context context) {
        String filePath = null;
        String dir = StorageUtils.getStorageDir(context);

        if (dir == null) {
            ToastUtil.show(context.getResources().getString(R.string.storage_error));
        } else {
            filePath = dir + File.separator + System.currentTimeMillis() + ".jpg";
            Log2.debug(TAG, "filePath generated is " + filePath);
        }
        return filePath;
    }

    /**
     * The layout chosen by the caller must contain buttons with the general_dialog_camera,
     * general_dialog_album and general_dialog_cancel ids; if one is missing, findViewById returns
     * null and setOnClickListener throws.
     */
    private void showLayoutDialog(final Activity activity, int layoutId) {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        View layoutView = LayoutInflater.from(activity).inflate(layoutId, null);
        dialog.setContentView(layoutView);

        Button cameraBtn = (Button) layoutView.findViewById(R.id.general_dialog_camera);
        Button albumBtn = (Button) layoutView.findViewById(R.id.general_dialog_album);
        Button cancelBtn = (Button) layoutView.findViewById(R.id.general_dialog_cancel);

        DialogClickListener listener = new DialogClickListener(dialog, activity);
        cameraBtn.setOnClickListener(listener);
        albumBtn.setOnClickListener(listener);
        cancelBtn.setOnClickListener(listener);

        dialog.show();
    }

    /**
     * Static, so it needs no instance. It first asks the package manager whether any activity
     * handles ACTION_PICK on external images; if none does, it shows a toast and returns false. It
     * returns true only when the picker was started, and the picked image arrives under
     * REQUEST_CODE_ALBUM.
     */
    public static boolean pickFromAlbum(Activity activity) {
        boolean hasAlbum = false;

        Intent existenceChecker = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> applicationActivities = packageManager.queryIntentActivities(existenceChecker,
                0);
        if (applicationActivities != null && applicationActivities.size() > 0) {
            Intent innerIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            try {
                activity.startActivityForResult(innerIntent, ImageGenerator.REQUEST_CODE_ALBUM);
                hasAlbum = true;
            } catch (ActivityNotFoundException ex) {
                Log2.verbose(TAG, "selectImageFromAlbum", ex);
            }
        } else {
            ToastUtil.show("没找到相册。。。");
        }

        return hasAlbum;
    }

    //dialog_generate_image弹窗
    private void showGenerateDialog(final Activity activity) {
        // Wires the buttons the same way as showLayoutDialog, but uses an AlertDialog around the
        // fixed dialog_generate_image layout. The dialog is created before the listener so that
        // the listener can dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View layoutView = LayoutInflater.from(activity).inflate(R.layout.dialog_generate_image,
                null);
        builder.setView(layoutView);

        final AlertDialog dialog = builder.create();

        Button cameraBtn = (Button) layoutView.findViewById(R.id.general_dialog_camera);
        Button albumBtn = (Button) layoutView.findViewById(R.id.general_dialog_album);
        Button cancelBtn = (Button) layoutView.findViewById(R.id.general_dialog_cancel);

        DialogClickListener listener = new DialogClickListener(dialog, activity);
        cameraBtn.setOnClickListener(listener);
        albumBtn.setOnClickListener(listener);
        cancelBtn.setOnClickListener(listener);

        dialog.show();
    }

    /**
     * Inner, non-static class, so it can call the outer instance's createImageFilePath,
     * onImageReady and startCamera.
     */
    class DialogClickListener implements View.OnClickListener {
        Dialog dialog;
        Activity activity;
        /**
         * Holds the path made by the latest camera or album click; it is written only in onClick.
         */
        String selectedPath;

        public DialogClickListener(Dialog dialog, Activity activity) {
            this.dialog = dialog;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The camera and album branches both create a path and pass it to onImageReady before
            // the other activity opens. The cancel button matches neither branch. Every click,
            // including cancel, then dismisses the dialog.
            if (v.getId() == R.id.general_dialog_camera) {
                //拍照
                selectedPath = createImageFilePath(activity);
                if (selectedPath != null) {
                    onImageReady(selectedPath);
                    startCamera(selectedPath, activity);
                }
            } else if (v.getId() == R.id.general_dialog_album) {
                //挑选照片
                selectedPath = createImageFilePath(activity);
                if (selectedPath != null) {
                    onImageReady(selectedPath);
                    pickFromAlbum(activity);
                }
            }
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
        }
    }

    /**
     * Opens the camera directly, without a dialog, using whatever fromWhere was last set on this
     * instance.
     */
    public void generateImage(Activity activity) {
        String selectedPath = createImageFilePath(activity);
        if (selectedPath != null) {
            onImageReady(selectedPath);
            startCamera(selectedPath, activity);
        }
    }

    public void generateImageWithLayout(Activity activity, int layoutId) {
        showLayoutDialog(activity, layoutId);
    }

    /**
     * Stores fromWhere so that a later camera click in the dialog takes the matching branch of
     * startCamera.
     */
    public void generateImageFrom(Activity activity, int layoutId, int fromWhere) {
        this.fromWhere = fromWhere;
        showLayoutDialog(activity, layoutId);
    }

    /**
     * Set by generateImageAudio and read by startCamera only when fromWhere is 1, 4 or 8.
     */
    private boolean audioSupported;

    /**
     * Both fields are set before startCamera reads them, and they are set even when no path could
     * be created.
     */
    public void generateImageAudio(Activity activity, boolean supported, int fromWhere) {
        String selectedPath = createImageFilePath(activity);
        audioSupported = supported;
        this.fromWhere = fromWhere;
        if (selectedPath != null) {
            onImageReady(selectedPath);
            startCamera(selectedPath, activity);
        }
    }

    /**
     * Puts the id and can arrays and the origin code into the CameraActivity intent. The activity
     * is started only when fromWhere is 2, under REQUEST_CODE_FAVORITE; for any other value, the
     * method only stores fromWhere.
     */
    public void startFavoriteCamera(Activity activity, int fromWhere, int[] id, boolean[] can) {
        Intent intent = new Intent(activity, CameraActivity.class);
        this.fromWhere = fromWhere;
        intent.putExtra("SOURCE", "home_activity");
        intent.putExtra("ID", id);
        intent.putExtra("CAN", can);
        intent.putExtra("FROM_WHERE", this.fromWhere);
        Log2.debug(TAG, "fromWhere" + this.fromWhere);
        if (this.fromWhere == 2) {
            activity.startActivityForResult(intent, ImageGenerator.REQUEST_CODE_FAVORITE);
            Log2.debug(TAG, "favorite start activity");
        }
    }

    /**
     * Hook for subclasses, empty by default; callers pass the new file path here before the camera
     * or album opens.
     */
    public void onImageReady(String filePath) {
    }

    /**
     * The path argument is not put into the intent. For fromWhere 1, 8 or 4 the intent carries
     * FROM_WHERE and IS_AUDIO_SUPPORTED and returns under REQUEST_CODE_FAVORITE. Any other value,
     * including the default 0, sends SOURCE=home_activity and returns under REQUEST_CODE_CAMERA.
     */
    public void startCamera(String path, Activity activity) {
        Intent intent = new Intent(activity, CameraActivity.class);
        if (fromWhere == 1
                || fromWhere == 8
                || fromWhere == 4) {
            intent.putExtra("FROM_WHERE", fromWhere);
            intent.putExtra("IS_AUDIO_SUPPORTED", audioSupported);
            activity.startActivityForResult(intent, REQUEST_CODE_FAVORITE);
            Log2.debug(TAG, "flag " + fromWhere);
        } else {
            intent.putExtra("SOURCE", "home_activity");
            activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
        }
    }
}
