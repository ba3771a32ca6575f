/*
 * Gzips a file next to itself and returns the new file. getGzipPath picks the output name and
 * compressFile streams the bytes through GZIPOutputStream. deleteGzipFile then removes the source
 * only when its own name ends in ".gzip", so plain files are kept.
 */
package unnamed;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {
    private static final String SUFFIX = ".gzip";

    public static File compressFile(File src) throws IOException {
        File result;
        GZIPOutputStream gos = null;
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(src);
            result = new File(getGzipPath(src.getAbsolutePath()));
            // When the chosen name equals the source, as "/a/log.gzip" maps to itself, another
            // suffix gives "/a/log.gzip.gzip", so the file being read isn't overwritten.
            if (result.getAbsolutePath().equals(src.getAbsolutePath())) {
                result = new File(src.getAbsolutePath() + SUFFIX);
            }
            fos = new FileOutputStream(result.getAbsoluteFile());
            gos = new GZIPOutputStream(fos);
            int count;
            byte[] data = new byte[1024];
            while ((count = fis.read(data)) != -1) {
                gos.write(data, 0, count);
            }

        } finally {
            // Closing the gzip stream first writes its trailer and closes fos beneath it. On an
            // exception the streams are still closed, the exception propagates and the source is
            // not deleted.
            if (gos != null) gos.close();
            if (fos != null) fos.close();
            if (fis != null) fis.close();
        }

        deleteGzipFile(src);
        return result;
    }

    public static File compressFile(String src) throws IOException {
        return compressFile(new File(src));
    }

    private static void deleteGzipFile(File file) {
        String path = file.getAbsolutePath();
        if (path.endsWith(SUFFIX) && file.exists() && file.delete()) {
        }
    }

    private static String getGzipPath(@NonNull String path) {
        String result = path;
        // A path without the ending, such as "/a/log.txt", becomes "/a/log.txt.gzip".
        if (!path.endsWith("gzip")) {
            result += SUFFIX;
        } else {
            int index = path.indexOf(SUFFIX);
            if (index != 0 && index <= path.length() - 4) {
                result = path.substring(0, index) + SUFFIX;
            }
        }
        return result;
    }
}
