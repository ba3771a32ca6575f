package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

@Deprecated
public class ImageCache {
	private static LruCache<String, Bitmap> cache;

	private ImageCache() {
		initCache();
	}

	public static ImageCache getInstance() {
		return Holder.instance;
	}

	public static void initCache() {
		if (cache == null) {
			// Get the Max available memory
			// Use 1/8th of the available memory for this memory cache.
			 final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
			Log2.debug("ImageCache", "cacheSize is "+cacheSize);
			 cache = new LruCache<String, Bitmap>(cacheSize) {
			 protected int calculateSize(String key, Bitmap bitmap) {
				 // Counts in KB to match the cache size. Bitmaps under 1 KB count as 0 because of
				 // the integer division.
				 return bitmap == null ? 1 : (int)(bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
			 }

			 @Override
			 protected int sizeOf(String key, Bitmap bitmap) {
				 return calculateSize(key, bitmap);
			 }
			 };

		}
	}

	/**
	 * Returns null before initCache has run. The null key check applies only after the cache
	 * exists.
	 */
	public Bitmap getBitmap(String key) {
		if (cache == null) {
			return null;
		} else {
			if (key == null) {
				throw new IllegalArgumentException("ImageCache getBitmapFromCache, key is null");
			} else {
				return cache.get(key);
			}
		}
	}

	public void putBitmap(String key, Bitmap bitmap) {

		// Before initCache has run, bitmaps are dropped without error.
		if (cache == null) {
			// 不缓存
		} else {

			if (key == null) {
				throw new IllegalArgumentException("ImageCache putImage method key is null");
			} else {
				if (bitmap == null) {
					throw new IllegalArgumentException("ImageCache putImage method bitmap is null");
				} else {
					cache.put(key, bitmap);
				}
			}
		}
	}

	/** Photo bytes handed from the camera screen to the whiteboard upload; used once. */
	private static byte[] imageData;

	public static byte[] getImageData() {
		return imageData;
	}

	public static void setImageData(byte[] data) {
		imageData = data;
	}

	/** Decodes an image uri ("file://...", "http://...") through the image loader; null on failure. */
	public static Bitmap loadBitmap(String uri) {
		try {
			return ImageLoader.getInstance().loadImageSync(uri);
		} catch (RuntimeException e) {
			Log2.verbose("ImageCache", "loadBitmap " + uri + " error " + e);
			return null;
		}
	}

	/**
	 * The "file://" uri of the loader's disk copy of url, or null when url is not on disk. size is
	 * the size the caller will show it at; the disk copy is the full image whatever it is.
	 */
	public static String getCacheName(String url, ImageSize size) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		File file = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
		return file != null && file.exists() ? "file://" + file.getAbsolutePath() : null;
	}

	/** The memory-cache key of uri shown at width x height. */
	public static String buildKey(String uri, int width, int height) {
		return MemoryCacheUtils.generateKey(uri, new ImageSize(width, height));
	}

	public static Bitmap getFromMemory(String key) {
		return ImageLoader.getInstance().getMemoryCache().get(key);
	}

	/** Decodes a local file given as "file://path" or a plain path; null when missing. */
	public static Bitmap getFromDisk(String uri) {
		String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
		return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
	}

	/** Shrinks bitmap to fit into target, keeping its aspect ratio; smaller bitmaps stay as they are. */
	public static Bitmap scaleBitmap(Bitmap bitmap, ImageSize target) {
		if (bitmap == null || target == null) {
			return bitmap;
		}
		float scale = Math.min((float) target.getWidth() / bitmap.getWidth(),
				(float) target.getHeight() / bitmap.getHeight());
		if (scale >= 1f) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	static class Holder {
		static ImageCache instance = new ImageCache();
	}
}
