package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;

import com.obtezo.zuoyeshenqi.afanti.activity.QuestionImageActivity;

import java.io.File;
import java.io.OutputStream;

/**
 * Writes the shown bitmap as a JPEG gallery file on a worker thread, has the media scanner add
 * it, and reports to the callback on the handler's thread.
 */
public class SaveBitmapTask extends SaveFileTask {
    private static final int JPEG_QUALITY = 90;
    private final Bitmap bitmap;

    public SaveBitmapTask(QuestionImageActivity activity, Bitmap bitmap, File target,
                          QuestionImageActivity.ImageSaveCallback callback, Handler handler) {
        super(activity, null, target, callback, handler);
        this.bitmap = bitmap;
    }

    @Override
    protected boolean write(OutputStream out) {
        // The bitmap may be recycled meanwhile by the closing viewer.
        return !bitmap.isRecycled() && bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
    }
}
