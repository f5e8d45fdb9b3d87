/*
 * Describes one picture by id, paths and selection flag; it is Serializable so it can be passed
 * between screens.
 */
package com.example.huihui.pic;

import java.io.Serializable;

public class ImageItem implements Serializable{
	public String imageId;
	public String imagePath;
	public String thumbnailPath;
	public boolean isSelected = false;
}
