/*
 * Keeps one shared LruCache of bitmaps keyed by string, created on the first getInstance call. put
 * and get pass straight through to it, and it evicts the least recently used bitmaps once their
 * byte total passes its budget.
 */
package com.app.rrzclient.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapCache {

	private static BitmapCache instance = null;
	private LruCache<String, Bitmap> cache = null;
	
	private BitmapCache(){
		
		// A 256 MB heap limit gives a 32 MB budget.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
		
		cache = new LruCache<String, Bitmap>(maxMemory){
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return calculateSize(key, value);
			}
			protected int calculateSize(String key,Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}
	
	public static synchronized BitmapCache getInstance(){
		if(instance == null)
			instance = new BitmapCache();
		return instance;
	}
	
	public Bitmap put(String key, Bitmap value)
	{
		return this.cache.put(key, value);
	}

	public Bitmap get(String key)
	{
		return this.cache.get(key);
	}
}
