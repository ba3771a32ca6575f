package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Reads and writes small UTF-8 text files whole; copies streams into files.
 */
public class FileIO {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** The file's text; an IOException when it cannot be read (or the file is null). */
    public static String read(File file) throws IOException {
        if (file == null) {
            throw new IOException("no file");
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int count;
            while (offset < data.length && (count = in.read(data, offset, data.length - offset)) != -1) {
                offset += count;
            }
            return new String(data, 0, offset, UTF8);
        } finally {
            in.close();
        }
    }

    /** Replaces the file's content with the text, making its directory when needed. */
    public static void write(String text, File file) throws IOException {
        if (file == null) {
            throw new IOException("no file");
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes(UTF8));
        } finally {
            out.close();
        }
    }

    /** Copies in to out until in ends; closes neither. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /** Copies in into the file and closes in; false when there is no in (nothing was written). */
    public static boolean copy(InputStream in, File target) throws IOException {
        if (in == null) {
            return false;
        }
        try (InputStream source = in; OutputStream out = new FileOutputStream(target)) {
            copy(source, out);
        }
        return true;
    }

    /** Like write, but a failure is only logged. */
    public static void writeText(File file, String text) {
        try {
            write(text, file);
        } catch (IOException e) {
            AppLog.warn("FileIO", "cannot write " + file + ": " + e);
        }
    }
}
