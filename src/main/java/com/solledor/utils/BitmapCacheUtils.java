/*
 * Looks bitmaps up by string key in one static HashMap, so every instance shares the same entries,
 * and clearing through one empties them for all; getBitmapImage returns null for a missing key.
 */
package com.solledor.utils;

import android.graphics.Bitmap;

import java.util.HashMap;

public class BitmapCacheUtils {
	
	 private static HashMap<String ,Bitmap> sBitmapCache = new HashMap<String ,Bitmap>();
	 public void addBitmapImage(String keyBm, Bitmap bm) {
	 }
	 
	 public void removeBitmapImage(String keyBm) {
			if (sBitmapCache.containsKey(keyBm)) {
				sBitmapCache.remove(keyBm);
			}
     }
	 
	 public void clearBitmapCache() {
		 sBitmapCache.clear();
	 }
	 
	 public Bitmap getBitmapImage(String keyBm) {
		if (sBitmapCache.containsKey(keyBm)) {
			return sBitmapCache.get(keyBm);
		}
		return null;
    }
}
