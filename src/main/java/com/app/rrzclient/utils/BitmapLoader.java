/*
 * Checks BitmapCache by path first. Otherwise it decodes the file at a power-of-two sample size
 * and caches the result, so repeated loads of one path reuse the same bitmap.
 */
package com.app.rrzclient.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

/** Decodes local image files, scaled down for the grids, and keeps them in BitmapCache by path. */
public class BitmapLoader {
	private static final int MAX_SIDE = 400;

	/** The bitmap of the file at path, or null when there is no such image. */
	public static Bitmap load(String path) {
		if (TextUtils.isEmpty(path))
			return null;
		Bitmap bitmap = BitmapCache.getInstance().get(path);
		if (bitmap != null)
			return bitmap;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while both sides would still be at least 400 px. For example,
		// 3000×2000 gives sample 4 (750×500), because 8 would give 375×250. An unreadable file
		// leaves sample at 1.
		while (opts.outWidth / (sample * 2) >= MAX_SIDE && opts.outHeight / (sample * 2) >= MAX_SIDE)
			sample *= 2;
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap != null)
			BitmapCache.getInstance().put(path, bitmap);
		return bitmap;
	}
}
