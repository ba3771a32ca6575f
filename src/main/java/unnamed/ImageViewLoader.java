package unnamed;

import android.support.annotation.NonNull;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;

public class ImageViewLoader {

    public static void displayScaledImage(ImageView imageView, @NonNull String uri, int width, int height) throws OutOfMemoryError, IllegalStateException {
        if (!TextUtils.isEmpty(uri)) {
            DisplayMetrics metrics = imageView.getContext().getResources().getDisplayMetrics();
            // The target size comes from the view, with the screen size used when the view has no
            // size yet; width and height only feed the memory key.
            ImageSize targetSize = ImageSizeUtils.defineTargetSizeForView(new ImageViewAware(imageView), new ImageSize(metrics.widthPixels, metrics.heightPixels));
            String key = ImageCache.buildKey(uri, width, height);
            Bitmap bitmap = ImageCache.getFromMemory(key);
            if (bitmap == null) {
                bitmap = ImageCache.getFromDisk("file://" + uri);
                if (bitmap == null) {
                    // An image missing from both caches is reported by throwing rather than by
                    // leaving the view empty.
                    throw new IllegalStateException("can't find bitmap in Memory-cache and Disk-cache by key " + key);
                } else {
                    bitmap = ImageCache.scaleBitmap(bitmap, targetSize);
                }
            } else {
                bitmap = ImageCache.scaleBitmap(bitmap, targetSize);
            }
            // A scaled bitmap that is null or already recycled also throws, since drawing a
            // recycled bitmap fails.
            if (bitmap != null && !bitmap.isRecycled()) {
                imageView.setImageBitmap(bitmap);
            } else {
                throw new IllegalStateException("bitmapShow is recycled with nknown exception");
            }
        }
    }


}
