package unnamed;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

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

	static class Holder {
		static ImageCache instance = new ImageCache();
	}
}
