/*
 * A singleton that caches the bucket list. The list is built from one query of image thumbnails
 * and one of image rows sorted by modification time, newest first. init must be called before
 * getImageBuckets, because the queries use the resolver it sets. Passing a context with a
 * different resolver clears the cache. Buckets keep the order in which their first, and newest,
 * image appeared.
 */
package com.app.rrzclient.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.app.rrzclient.bean.ImageBucket;
import com.app.rrzclient.bean.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The device's pictures from MediaStore, grouped by folder (bucket), newest first. */
public class ImageHelper {
	private static ImageHelper instance;
	private ContentResolver resolver;
	private List<ImageBucket> buckets;

	public static synchronized ImageHelper getInstance() {
		if (instance == null)
			instance = new ImageHelper();
		return instance;
	}

	public void init(Context context) {
		ContentResolver cr = context.getContentResolver();
		// The same resolver keeps the cached list; a new one forces a fresh read on the next
		// getImageBuckets.
		if (cr != resolver) {
			resolver = cr;
			buckets = null;
		}
	}

	/** The buckets read at the first call after init; refresh reads MediaStore again. */
	public synchronized List<ImageBucket> getImageBuckets(boolean refresh) {
		if (buckets == null || refresh)
			buckets = readBuckets();
		return buckets;
	}

	private Map<String, String> readThumbnails() {
		Map<String, String> thumbs = new HashMap<>();
		Cursor c = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA },
				null, null, null);
		if (c == null)
			return thumbs;
		try {
			while (c.moveToNext())
				thumbs.put(String.valueOf(c.getLong(0)), c.getString(1));
		} finally {
			c.close();
		}
		return thumbs;
	}

	private List<ImageBucket> readBuckets() {
		Map<String, ImageBucket> byId = new LinkedHashMap<>();
		Map<String, String> thumbs = readThumbnails();
		Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (c != null) {
			try {
				while (c.moveToNext()) {
					String path = c.getString(1);
					// Rows without a file path are skipped and do not count toward any bucket.
					if (path == null)
						continue;
					String bucketId = c.getString(2);
					ImageBucket bucket = byId.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = c.getString(3);
						byId.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					String id = String.valueOf(c.getLong(0));
					item.setImageId(id);
					item.setImagePath(path);
					String thumb = thumbs.get(id);
					// Images without a thumbnail row get "" rather than null.
					item.setThumbnailPath(thumb == null ? "" : thumb);
					bucket.imageList.add(item);
					bucket.count++;
				}
			} finally {
				c.close();
			}
		}
		// LinkedHashMap keeps buckets in insertion order, which follows the newest-first sort.
		return new ArrayList<>(byId.values());
	}
}
