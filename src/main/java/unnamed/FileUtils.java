/*
 * File and directory helpers built on two roots: the app's internal files directory and an
 * "afanti" folder on external storage. The external getters build paths such as <storage>/afanti,
 * <storage>/afanti/app/<sub> and <storage>/afanti/skrepo. They create each parent through
 * ensureDir and return null when storage isn't mounted or a directory can't be made. The remaining
 * methods copy, delete or clear files, logging failures rather than throwing.
 */
package unnamed;

import android.support.annotation.NonNull;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.obtezo.zuoyeshenqi.afanti.application.LeshangxueApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    private static final String APP_DIR_NAME = "afanti";

    private static final String APP_SUB_DIR = "app";

    private static final String REPO_DIR_NAME = "skrepo";

    private static final String DIAGNOSIS_DIR_NAME = "diagnosis";

    private static final String IMAGE_DIR_NAME = "image";

    private static final String CACHE_DIR_NAME = "cache";

    private static final String TAG = "FileUtils";

    public static File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }

    /**
     * Only the MEDIA_MOUNTED state counts, so storage mounted read-only gives false.
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    @Cached
    public static File getExternalBaseDir(){
        File appDir = getExternalAfantiDir();
        return null != appDir ? ensureDir(appDir, null) : null;
    }

    @Cached
    public static File getExternalAppSubDir(@Cached String subDirName){
        File baseDir = getExternalBaseDir();
        // This creates afanti/app but only describes the sub directory: for subDirName "logs" the
        // result is <storage>/afanti/app/logs, which may not exist yet.
        return null != baseDir ? ensureDir(new File(baseDir.getAbsolutePath() + File.separator + APP_SUB_DIR), subDirName) : null;
    }

    public static String getFilePath(Context context, String filename){
        return context.getFilesDir().getAbsolutePath() + "/" + filename;
    }

    /**
     * Returns true only once the whole source has been copied and flushed; a missing source, a
     * null destination or an IOException during the copy gives false.
     */
    public static boolean copyFile(File sourceFile, File destFile) {
        if (sourceFile == null || !sourceFile.exists() || destFile == null) {
            return false;
        }
        // Missing parent folders of the destination are created first, because FileOutputStream
        // fails when its directory doesn't exist.
        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        boolean result = false;
        try {
            inputStream = new FileInputStream(sourceFile);
            outputStream = new FileOutputStream(destFile);
            // Copies in 1 KB chunks and writes only the length each read returned, so the last
            // partial chunk isn't padded.
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Cached
    private static File ensureDir(@NonNull File parent, @Cached String subName){
        // The parent is created if needed. The child named by subName is only described, not
        // created, and a null result means mkdirs failed.
        if(parent.exists() || parent.mkdirs()){
            return null != subName ? new File(parent, subName) : parent;
        }
        return null;
    }
    @Cached
    private static File getExternalAfantiDir(){
        if(isExternalStorageMounted()){
            final File externalDir = Environment.getExternalStorageDirectory();
            if(null != externalDir){
                return new File(externalDir.getAbsolutePath() + File.separator + APP_DIR_NAME);
            }
        }
        return null;
    }

    @Cached
    public static File getExternalRepoDir(){
        File repoDir = resolveExternalRepoDir();
        return repoDir != null ? ensureDir(repoDir, null) : null;
    }

    @Cached
    private static File resolveExternalRepoDir(){
        if(isExternalStorageMounted()){
            File appDir = getExternalAfantiDir();
            return  appDir != null ? new File(appDir.getAbsolutePath() + File.separator + REPO_DIR_NAME) : null;
        }
        return null;
    }

    /**
     * Null, empty and nonexistent paths are ignored; a false result from delete is not reported,
     * and only exceptions are logged.
     */
    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception ex) {
                Log2.error(TAG, "deleteFile, error: " + ex.toString());
            }
        }
    }

    public static String getFilePathInApp(String filename) {
        return getFilePath(LeshangxueApplication.getGlobalContext(), filename);
    }

    /**
     * Deletes the contents of the app's external files directory of the given type (e.g.
     * Environment.DIRECTORY_PICTURES); the directory itself stays.
     */
    public static void clearDirectory(String type) {
        File dir = LeshangxueApplication.getGlobalContext().getExternalFilesDir(type);
        deleteChildren(dir);
    }

    /**
     * Works depth first, emptying each sub directory before deleting it, because File.delete fails
     * on a non-empty directory. A failed delete is logged and the loop continues with the next
     * entry.
     */
    private static void deleteChildren(File dir) {
        // A null dir, as getExternalFilesDir returns when external storage is unavailable, or an
        // unreadable one ends the call quietly.
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteChildren(file);
            }
            if (!file.delete()) {
                Log2.error(TAG, "clearDirectory, cannot delete " + file);
            }
        }
    }

}
