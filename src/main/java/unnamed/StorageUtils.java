package unnamed;

import android.content.Context;
import android.os.Environment;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;

import java.io.File;

/**
 * The app's directories on the external storage: images (photos, crops), downloaded loading
 * pages and saved answers. A directory is null when the storage is not mounted or it cannot be
 * made.
 */
public class StorageUtils {
    /** The app's directory on the external storage, or null when none is available. */
    public static String getStorageDir(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = context.getExternalFilesDir(null);
        return dir == null ? null : dir.getAbsolutePath();
    }

    private static String getSubDir(Context context, String name) {
        String root = getStorageDir(context);
        if (root == null) {
            return null;
        }
        File dir = new File(root, name);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    public static String getImageDir(Context context) {
        return getSubDir(context, "images");
    }

    public static String getImageDir() {
        return getImageDir(LeshangxueApplication.getGlobalContext());
    }

    /** Where the loading-page images are cached. */
    public static String getLoadingPageDir(Context context) {
        return getSubDir(context, "loading_page");
    }

    /** Where the answers of uploaded questions are saved. */
    public static String getAnswerDir(Context context) {
        return getSubDir(context, "answers");
    }
}
