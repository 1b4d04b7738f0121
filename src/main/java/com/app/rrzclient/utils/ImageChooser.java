package com.app.rrzclient.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user take a photo or pick one from the gallery for the given activity; the activity's
 * onActivityResult hands the result to getBitmap.
 */
public class ImageChooser {
	public static final int REQUEST_CAMERA = 1001;
	public static final int REQUEST_GALLERY = 1002;
	private static final int MAX_SIDE = 1024;
	private final Activity activity;
	/** Where the camera writes the photo (a new MediaStore image), or null when none could be made. */
	private Uri photoUri;

	public ImageChooser(Activity activity) {
		this.activity = activity;
	}

	/** 拍照 / 相册 sheet. */
	public void showChooser() {
		new ActionSheetDialog(activity).builder().setCancelable(true).setCanceledOnTouchOutside(true)
				.setItems(new String[] { "拍照", "相册" }, new ActionSheetDialog.OnOptionClickListener() {
					@Override
					public void onClick(int which) {
						if (which == 0)
							openCamera();
						else
							openGallery();
					}
				}).show();
	}

	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "rrz_" + System.currentTimeMillis() + ".jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		try {
			photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (RuntimeException e) {
			LogUtil.info("ImageChooser", "no MediaStore entry for the photo: " + e.getMessage());
			photoUri = null;
		}
		if (photoUri != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_GALLERY);
	}

	/**
	 * The chosen image, scaled so that its longer side is about 1024 px at most; null when the
	 * result is not this chooser's, was cancelled, or holds no readable image.
	 */
	public Bitmap getBitmap(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_GALLERY) {
			if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
				return null;
			return decode(data.getData());
		}
		if (requestCode != REQUEST_CAMERA)
			return null;
		Uri uri = photoUri;
		photoUri = null;
		if (resultCode != Activity.RESULT_OK) {
			if (uri != null)
				delete(uri);
			return null;
		}
		Bitmap bitmap = uri == null ? null : decode(uri);
		if (bitmap == null && data != null) {
			// cameras that ignore EXTRA_OUTPUT return a small picture in the "data" extra
			Bundle extras = data.getExtras();
			Object thumb = extras == null ? null : extras.get("data");
			if (thumb instanceof Bitmap)
				bitmap = (Bitmap) thumb;
		}
		return bitmap;
	}

	private void delete(Uri uri) {
		try {
			activity.getContentResolver().delete(uri, null, null);
		} catch (RuntimeException e) {
			LogUtil.info("ImageChooser", "could not remove unused photo entry: " + e.getMessage());
		}
	}

	private Bitmap decode(Uri uri) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream in = activity.getContentResolver().openInputStream(uri);
			if (in == null)
				return null;
			try {
				BitmapFactory.decodeStream(in, null, opts);
			} finally {
				in.close();
			}
			int sample = 1;
			while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE)
				sample *= 2;
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			in = activity.getContentResolver().openInputStream(uri);
			if (in == null)
				return null;
			try {
				return BitmapFactory.decodeStream(in, null, opts);
			} finally {
				in.close();
			}
		} catch (IOException | SecurityException e) {
			LogUtil.info("ImageChooser", "cannot read " + uri + ": " + e.getMessage());
			return null;
		}
	}
}
