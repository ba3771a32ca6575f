package unnamed;

import android.text.TextUtils;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;

import java.io.File;

/**
 * Names and places of the app's image files.
 */
public class ImageNameGenerator {

    /** The file name part of an image path ("/a/b/c.jpg" gives "c.jpg"), or null for an empty path. */
    public static String generate(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        String name = new File(imagePath).getName();
        return TextUtils.isEmpty(name) ? null : name;
    }

    /**
     * The file called name in the app's external directory of the given type (e.g.
     * Environment.DIRECTORY_PICTURES), or null when no external storage is available.
     */
    public static File getFile(String name, String type) {
        File dir = LeshangxueApplication.getGlobalContext().getExternalFilesDir(type);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        return new File(dir, name);
    }
}
