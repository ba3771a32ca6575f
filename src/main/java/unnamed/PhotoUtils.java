package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Photo helpers: the camera shot handed between screens in memory, decode / scale / save of
 * bitmaps, and image display and cache look-ups through Universal Image Loader.
 */
public class PhotoUtils {
    private static final String TAG = "PhotoUtils";

    /** JPEG bytes of the last camera shot, handed from the camera to the next screen. */
    private static byte[] cameraData;

    public static byte[] getCameraData() {
        return cameraData;
    }

    public static void setCameraData(byte[] data) {
        cameraData = data;
    }

    /** Decodes image bytes; null when they are not an image. */
    public static Bitmap decodeBitmap(byte[] data) {
        if (data == null) {
            return null;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Scales the bitmap down to fit the size (never up) and rotates it by degrees.
     *
     * @param recycleSource recycle the source when a new bitmap was made
     * @return the new bitmap, the source itself when nothing had to change, null for a null source
     */
    public static Bitmap resizeBitmap(Bitmap source, ImageSize maxSize, int degrees, boolean recycleSource) {
        if (source == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min((float) maxSize.getWidth() / source.getWidth(),
                (float) maxSize.getHeight() / source.getHeight()));
        if (scale == 1f && degrees % 360 == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(degrees);
        Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (recycleSource && result != source) {
            source.recycle();
        }
        return result;
    }

    /** Writes the bitmap as a JPEG of the given quality (0-100); false when it failed. */
    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Log2.error(TAG, "saveBitmap, error: " + e.toString());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }

    /** Drops the image of this uri from the loader's memory and disk caches. */
    public static void clearImageCache(String uri) {
        ImageLoader loader = ImageLoader.getInstance();
        if (TextUtils.isEmpty(uri) || !loader.isInited()) {
            return;
        }
        MemoryCacheUtils.removeFromCache(uri, loader.getMemoryCache());
        DiskCacheUtils.removeFromCache(uri, loader.getDiskCache());
    }

    /** Shows the image of the url in the view; with cache the loader keeps it in memory and on disk. */
    public static void displayImage(ImageView view, String url, boolean cache) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(cache)
                .cacheOnDisk(cache)
                .build();
        ImageLoader.getInstance().displayImage(url, view, options);
    }

    /**
     * Shows a discussion's picture (its thumbnail, or the photo when it has none) with the
     * placeholder while it loads or when it fails.
     */
    public static void showImage(ImageView view, int placeholderResId, Discussion discussion) {
        String url = discussion.getThumbnailUrl();
        if (TextUtils.isEmpty(url)) {
            url = discussion.getPhotoUrl();
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderResId)
                .showImageForEmptyUri(placeholderResId)
                .showImageOnFail(placeholderResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, view, options);
    }

    /** The loader's disk-cache file of the url; null when it is not cached. */
    public static File getCacheFile(String url) {
        ImageLoader loader = ImageLoader.getInstance();
        if (TextUtils.isEmpty(url) || !loader.isInited()) {
            return null;
        }
        File file = DiskCacheUtils.findInCache(url, loader.getDiskCache());
        return file != null && file.exists() ? file : null;
    }

    /** Whether the loader's memory cache holds a bitmap of the url (in any size). */
    public static boolean isMemoryCached(String url) {
        ImageLoader loader = ImageLoader.getInstance();
        if (TextUtils.isEmpty(url) || !loader.isInited()) {
            return false;
        }
        MemoryCache cache = loader.getMemoryCache();
        return !MemoryCacheUtils.findCachedBitmapsForImageUri(url, cache).isEmpty();
    }
}
