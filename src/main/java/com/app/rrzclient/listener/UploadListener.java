/*
 * ImageUploader calls exactly one of the two methods per run, with the same array form.
 */
package com.app.rrzclient.listener;

/**
 * Result of an ImageUploader run: one URL per file, "" for a file that failed.
 */
public interface UploadListener {
	void onUploadSuccess(String[] urls);

	void onUploadFailure(String[] urls);
}
