package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;

import com.obtezo.zuoyeshenqi.afanti.activity.QuestionImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the shown bitmap as a JPEG gallery file on a worker thread, has the media scanner add
 * it, and reports to the callback on the handler's thread.
 */
public class SaveBitmapTask extends Thread {
    private static final String TAG = "SaveBitmapTask";
    private static final int JPEG_QUALITY = 90;
    private final QuestionImageActivity activity;
    private final Bitmap bitmap;
    private final File target;
    private final QuestionImageActivity.ImageSaveCallback callback;
    private final Handler handler;

    public SaveBitmapTask(QuestionImageActivity activity, Bitmap bitmap, File target,
                          QuestionImageActivity.ImageSaveCallback callback, Handler handler) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.target = target;
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public void run() {
        boolean saved = false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            // The bitmap may be recycled meanwhile by the closing viewer.
            saved = !bitmap.isRecycled() && bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.flush();
        } catch (IOException | IllegalStateException e) {
            AppLog.error(TAG, "write " + target + " failed", e);
            saved = false;
        } finally {
            SaveFileTask.closeQuietly(out);
        }
        SaveFileTask.deliver(activity, target, saved, callback, handler);
    }
}
