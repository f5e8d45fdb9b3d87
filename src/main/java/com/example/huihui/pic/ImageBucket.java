/*
 * Groups images under one bucket name, with a count and an item list.
 */
package com.example.huihui.pic;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
