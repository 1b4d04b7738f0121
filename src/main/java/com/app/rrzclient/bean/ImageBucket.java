/*
 * Groups the pictures of one device folder under its name.
 */
package com.app.rrzclient.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One folder of device pictures.
 */
public class ImageBucket {
	/**
	 * Not tied to imageList.size(). Whoever adds items must update count.
	 */
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList = new ArrayList<>();
}
