/*
 * Exposes one shared ImageLoader and one DisplayImageOptions set that caches in memory and on disk
 * and decodes to RGB_565. init configures the loader only once.
 */
package com.app.rrzclient.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.app.rrzclient.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** The app's one ImageLoader and the options for head images (my_photo until loaded or on error). */
public class ImageLoaderUtil {
	public static final ImageLoader imageLoader = ImageLoader.getInstance();

	public static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.my_photo)
			.showImageForEmptyUri(R.drawable.my_photo)
			.showImageOnFail(R.drawable.my_photo)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	/** Called once by BaseApplication.onCreate. */
	public static void init(Context context) {
		// Returns early when the loader is already configured, so a later call cannot replace the
		// first configuration.
		if (imageLoader.isInited())
			return;
		// Three loader threads, 12% of app memory for the memory cache, and a 50 MB disk cache.
		// Only one size per image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSizePercentage(12)
				.diskCacheSize(50 * 1024 * 1024)
				.build();
		imageLoader.init(config);
	}
}
