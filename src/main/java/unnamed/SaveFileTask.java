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

    @Override
    public void run() {
        boolean saved = false;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            saved = true;
        } catch (IOException e) {
            AppLog.error(TAG, "copy " + source + " to " + target + " failed", e);
        } finally {
            closeQuietly(in);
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
