/*
 * Turns either an image path or raw image bytes into a bitmap, writes it to a new cropped-image
 * file, then uploads that file. The bitmap work runs in doInBackground, off the main thread.
 * onPostExecute then hands the destination path to the upload. The outcome reaches ResultCallback2
 * as the server response plus the local path, with a null response on failure.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.android.volley.VolleyError;
import com.obtezo.zuoyeshenqi.afanti.utils.BitmapUtils;
import com.obtezo.zuoyeshenqi.afanti.utils.ObtezoUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * Save image locally and upload to server.
 *
 */
public class ImageSaveTask extends AsyncTask<Void, Void, String> {

    /**
     * Passed unchanged to the upload call.
     */
    private int max_size;
    private String path;
    private ResultCallback2 listener;
    private byte[] data;

    /**
     * url is the upload response, or null when the upload fails or no file exists; path is always
     * the destination file.
     */
    public interface ResultCallback2{
        void onResult(String url, String path);
    }

    public ImageSaveTask(int max_size, String path, byte[] data, ResultCallback2 listener) {
        this.max_size = max_size;
        this.path = path;
        this.listener = listener;
        this.data = data;
    }

    protected String saveBitmap(Void... params) {
        String dest = ObtezoUtils.createCroppedImagePath();

        Bitmap bitmap = null;
        // A path takes precedence over data. With neither, no bitmap is made and a path with no
        // file written is returned.
        if (path != null) {
            Log2.debug("BitmapTracer", " file_path " + path);
            if (path.endsWith("_cropped.jpg") || path.endsWith("_sc.jpg")) {
                path = "file://" + path;
            }
            bitmap = ImageLoader.getInstance().loadImageSync(path, new ImageSize(BitmapUtils.IMAGE_SIZE, BitmapUtils.IMAGE_SIZE));
        } else if (data != null) {
            Log2.debug("BitmapTracer", " bitmap lenght " + data.length);
            bitmap = BitmapUtils.decodeBytes(data);
            bitmap = BitmapUtils.scaleBitmap(bitmap, 90);
        }

        if (bitmap != null) {
            try {
                BitmapUtils.writeToFile(bitmap, dest);

                BitmapUtils.scanFile(path);
            } catch (Exception e) {
                Log2.verbose(ImageSaveTask.class.getSimpleName(), "save compress bitmap " + dest + " ERROR " + e);
                return dest;
            } finally {
                // The bitmap is recycled whether or not the write succeeded, so it must not be
                // used afterwards.
                BitmapUtils.recycle(bitmap);
            }
        }

        return dest;
    }

    protected void uploadImage(final String dest) {
        // When no file was saved, the listener is told at once with a null response.
        if (ObtezoUtils.isFileExists(dest)) {
            ApiClient.getInstance().upload(dest, max_size, new ResponseListener<String>() {
                @Override
                public void onError(VolleyError error) {
                    if (listener != null) {
                        listener.onResult(null, dest);
                    }
                }

                @Override
                public void onResponse(String response) {
                    if (listener != null) {
                        listener.onResult(response, dest);
                    }
                }
            });
        } else {
            if (listener != null) {
                listener.onResult(null, dest);
            }
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        return saveBitmap(params);
    }

    @Override
    protected void onPostExecute(String s) {
        uploadImage(s);
    }
}
