/*
 * Holds one album's id, name and images as public fields filled elsewhere; getCount is imageList's
 * size.
 */
package com.zaltarex.invitation;

import java.util.ArrayList;

/**
 * One album of the media store: its name and its images, newest first.
 */
public class ImageBucket {
	public String bucketId;
	public String bucketName;
	public ArrayList<Image> imageList = new ArrayList<Image>();

	public int getCount() {
		return imageList.size();
	}

	public ArrayList<Image> getImageList() {
		return imageList;
	}
}
