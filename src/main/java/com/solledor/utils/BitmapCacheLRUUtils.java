/*
 * Holds bitmaps in memory by string key in an LRU cache sized from the app's memory class,
 * evicting the least recently used entries once their byte counts pass the limit.
 */
package com.solledor.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapCacheLRUUtils {
	 
	private LruCache cache;
	
	 public BitmapCacheLRUUtils(Context context) {	
		 
		ActivityManager am = (ActivityManager)
		        context.getSystemService( Context.ACTIVITY_SERVICE );
		 // getMemoryClass is in megabytes; a class of 64 gives 67108864 bytes, so the limit
		 // becomes 8388608.
		 int memoryClass = am.getMemoryClass()*1024*1024;
		 // The limit is in bytes, an eighth of the app's memory, so each bitmap counts by its size.
		 cache = new LruCache(memoryClass / 8) {
			 @Override
			 protected int sizeOf(Object keyBm, Object bm) {
				 return ((Bitmap) bm).getByteCount();
			 }
		 };
		
	 }
	 
	 public void addBitmapImage(String keyBm, Bitmap bm) {
		
		 // An entry already under the key is kept rather than replaced, and this lookup also marks
		 // it as recently used.
		 if (cache.get(keyBm)==null) {
			 cache.put(keyBm, bm);
		 }
		 
		}
	
	 public void removeBitmapImage(String keyBm) {
			if (cache.get(keyBm)!=null) {
				cache.remove(keyBm);
			}
     }
	 
	 public void clearBitmapCache() {
		 cache.evictAll();
	 }
	 
	 public Bitmap getBitmapImage(String keyBm) {
		 
		 
		return (Bitmap) cache.get(keyBm);
		 
    }
}
