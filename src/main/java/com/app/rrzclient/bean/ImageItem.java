/*
 * Describes one picture by id, thumbnail path and full path, plus an ossPath and an upload flag.
 * Equality rests on the path alone.
 */
package com.app.rrzclient.bean;

import java.io.Serializable;

/**
 * A picture on the device; two items are equal when their imagePath is.
 */
public class ImageItem implements Serializable {
	private String imageId = "";
	private String thumbnailPath = "";
	private String imagePath = "";
	private String ossPath = "";
	private boolean uploadSuccess;

	public String getImageId() { return imageId; }
	public void setImageId(String imageId) { this.imageId = imageId; }
	public String getThumbnailPath() { return thumbnailPath; }
	public void setThumbnailPath(String thumbnailPath) { this.thumbnailPath = thumbnailPath; }
	public String getImagePath() { return imagePath; }
	public void setImagePath(String imagePath) { this.imagePath = imagePath; }
	public String getOssPath() { return ossPath; }
	public void setOssPath(String ossPath) { this.ossPath = ossPath; }
	public boolean isUploadSuccess() { return uploadSuccess; }
	public void setUploadSuccess(boolean uploadSuccess) { this.uploadSuccess = uploadSuccess; }

	@Override
	public boolean equals(Object o) {
		// Only imagePath counts. Two items for the same file are equal even if one has uploaded
		// and the other has not, and a subclass instance can equal a plain ImageItem.
		if (this == o) return true;
		if (!(o instanceof ImageItem)) return false;
		String other = ((ImageItem) o).imagePath;
		return imagePath == null ? other == null : imagePath.equals(other);
	}

	/**
	 * Consistent with equals, and a null path hashes to 0. Changing imagePath on an item already
	 * held in a HashSet or as a HashMap key strands it under its old hash.
	 */
	@Override
	public int hashCode() { return imagePath == null ? 0 : imagePath.hashCode(); }
}
