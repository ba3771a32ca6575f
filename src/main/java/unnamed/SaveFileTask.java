package unnamed;

import android.os.Handler;

import com.obtezo.zuoyeshenqi.afanti.activity.QuestionImageActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an image file (the loader's cached download) to the gallery file on a worker thread,
 * has the media scanner add it, and reports to the callback on the handler's thread.
 * SaveBitmapTask writes a bitmap instead.
 */
public class SaveFileTask extends Thread {
    private static final String TAG = "SaveFileTask";
    private final QuestionImageActivity activity;
    private final File source;
    private final File target;
    private final QuestionImageActivity.ImageSaveCallback callback;
    private final Handler handler;

    public SaveFileTask(QuestionImageActivity activity, File source, File target,
                        QuestionImageActivity.ImageSaveCallback callback, Handler handler) {
        this.activity = activity;
        this.source = source;
        this.target = target;
        this.callback = callback;
        this.handler = handler;
    }

    /** Writes the image to out; false when nothing usable was written. */
    protected boolean write(OutputStream out) throws IOException {
        try (InputStream in = new FileInputStream(source)) {
            FileIO.copy(in, out);
        }
        return true;
    }

    @Override
    public void run() {
        boolean saved = false;
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            saved = write(out);
            out.flush();
        } catch (IOException | IllegalStateException e) {
            AppLog.error(TAG, "write " + target + " failed", e);
            saved = false;
        } finally {
            closeQuietly(out);
        }
        deliver(activity, target, saved, callback, handler);
    }

    static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Scans a saved file and tells the callback on the handler's thread; drops a partial file. */
    static void deliver(final QuestionImageActivity activity, final File target, final boolean saved,
                        final QuestionImageActivity.ImageSaveCallback callback, Handler handler) {
        if (!saved) {
            target.delete();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (saved) {
                    QuestionImageActivity.scanFile(activity, target);
                }
                if (callback != null) {
                    if (saved) {
                        callback.onSaved();
                    } else {
                        callback.onSaveFailed();
                    }
                }
            }
        });
    }
}
