package unnamed;

import android.content.Context;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;

import java.io.File;
import java.io.IOException;

/**
 * Copies a prebuilt SQLite database shipped in the app's assets to the app's database folder, so
 * that it can be opened with SQLiteDatabase like any other app database.
 */
public class DbCopyHelper {
    private static final String TAG = "DbCopyHelper";

    private DbCopyHelper() {
    }

    /**
     * Copies assets/name to the database path of the same name, replacing what is there.
     *
     * @return true when the copy finished, false when the asset is missing or the write failed
     */
    public static boolean copyDatabase(String name) {
        Context context = LeshangxueApplication.getGlobalContext();
        File target = context.getDatabasePath(name);
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // Written to a temporary file first, so a broken copy never takes the database's name.
        File temp = new File(target.getPath() + ".tmp");
        try {
            FileIO.copy(context.getAssets().open(name), temp);
            return temp.renameTo(target);
        } catch (IOException e) {
            AppLog.error(TAG, "cannot copy database " + name + ": " + e.getMessage());
            temp.delete();
            return false;
        }
    }
}
