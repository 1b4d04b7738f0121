/*
 * showChooser opens a bottom sheet whose first option starts the camera and whose second starts
 * the gallery picker, each with its own request code. The hosting activity then passes its
 * onActivityResult arguments to getBitmap. getBitmap returns the camera's picture from the result
 * extras, or decodes the picked gallery image at a reduced sample size. Cancelling the sheet tells
 * MeInfoActivity that no upload is pending.
 */
package com.app.rrzclient.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.app.rrzclient.activity.MeInfoActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user take a photo or pick one from the gallery for the given activity; the activity's
 * onActivityResult hands the result to getBitmap.
 */
public class ImageChooser {
	/**
	 * The hosting activity must not reuse these request codes, because getBitmap tells camera and
	 * gallery results apart by them.
	 */
	public static final int REQUEST_CAMERA = 1001;
	public static final int REQUEST_GALLERY = 1002;
	private static final int MAX_SIDE = 1024;
	private final Activity activity;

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
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// No image is coming, so MeInfoActivity may refresh its user info again.
						if (activity instanceof MeInfoActivity)
							((MeInfoActivity) activity).setIsUploadImg(false);
					}
				}).show();
	}

	/**
	 * The camera answers with its picture in the result's "data" extra (no output file is given),
	 * so the result intent is never null, as the screens that check it expect.
	 */
	private void openCamera() {
		activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
	}

	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_GALLERY);
	}

	/**
	 * The chosen image (a gallery image scaled so that its longer side is about 1024 px at most);
	 * null when the result is not this chooser's, was cancelled, or holds no readable image.
	 */
	public Bitmap getBitmap(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK || data == null)
			return null;
		// A gallery result carries the image as a content URI in getData. Any request code other
		// than the two defined here falls through to a null photo.
		if (requestCode == REQUEST_GALLERY)
			return data.getData() == null ? null : decode(data.getData());
		Bundle extras = data.getExtras();
		Object photo = requestCode != REQUEST_CAMERA || extras == null ? null : extras.get("data");
		return photo instanceof Bitmap ? (Bitmap) photo : null;
	}

	private Bitmap decode(Uri uri) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the size, so the full image is not loaded just to measure
			// it. The stream is then reopened because decoding has consumed it.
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
			// Doubles the sample until the longer side divided by it is 1024 or less; e.g.
			// 4000×3000 goes 1, 2, 4 and decodes at 1000×750. An unreadable size leaves the sample
			// at 1.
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
			// A URI that cannot be read or is not permitted is logged and gives null, just as a
			// cancelled pick does.
			LogUtil.info("ImageChooser", "cannot read " + uri + ": " + e.getMessage());
			return null;
		}
	}
}
