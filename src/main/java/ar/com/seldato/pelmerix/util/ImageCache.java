/*
 * Keeps one process-wide LRU cache of drawables keyed by string. getInstance builds it lazily on
 * first use, with a capacity measured in kilobytes of bitmap data. putDrawable only stores a new
 * key, and both reads and writes lock on the cache object.
 */
package ar.com.seldato.pelmerix.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.util.Log;

public class ImageCache {
	private static final int DEFAULT_SIZE = 10; 
	
	private static ImageCache instance;
	private LruCache<String, Drawable> cache;

	private ImageCache(int n) {
		cache = new LruCache<String, Drawable>(n);
	}
	
	private ImageCache(){
		// The capacity is a sixteenth of the VM heap limit, in KB; for example, 64 MB gives 65536
		// KB, then 4096 KB.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024);

		cacheSize /= 16;
		Log.d(ImageCache.class.getName(),"CacheSize: " + cacheSize);
		cache = new LruCache<String, Drawable>(cacheSize) {
			@Override
			protected int sizeOf(String key, Drawable drawable) {
				// Every cached drawable must be a BitmapDrawable, or this cast throws. Its size is
				// its pixel bytes in KB, so it matches the capacity's unit.
				Bitmap value = ((BitmapDrawable)drawable).getBitmap();
				return (value.getRowBytes() * value.getHeight()) / 1024;
			}
		};
	}
	
	public static ImageCache getInstance() {
		if(instance == null) {
			instance = new ImageCache();
		}

		return instance;
	}
	
	public Drawable getDrawable(String s) {
		Drawable d = null;

		Log.d(ImageCache.class.getName(), "GetDrawable/Size: " 
				+ s + "/" + cache.size());
		
		synchronized(cache) {
			d = cache.get(s);
		}

		return d;
	}
	
	public void putDrawable(String s, Drawable d) {
		Log.d(ImageCache.class.getName(), "PutDrawable: " 
				+ s + "/" + cache.size());
		
		synchronized(cache) {
			// Null keys or values are ignored, and an existing entry is never replaced, so the
			// first drawable stored for a key is kept.
			if(s != null && d != null && cache.get(s) == null) {
				if(s.contains("62")) {
					Log.d("BlackThumb","ImageCache: Caching drawable 62!");
				}
				cache.put(s, d);
			}
		}
	}
	
	/**
	 * Removes all the elements in this cache.
	 */
	public void flush(){
		cache.evictAll();
	}
}
