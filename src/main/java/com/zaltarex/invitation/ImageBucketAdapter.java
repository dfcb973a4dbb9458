/*
 * Feeds a list of ImageBucket into an adapter view with one inflated cell per album. Each cell
 * shows the album's name, its picture count and its first image, using the thumbnail file when
 * there is one and the image file otherwise. An empty album shows a placeholder icon instead.
 */
package com.zaltarex.invitation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltarex.sport.R;

import java.io.File;
import java.util.List;

/**
 * Albums in a grid: the newest picture, the album's name and how many pictures it holds.
 */
public class ImageBucketAdapter extends BaseAdapter {
	private Context context;
	private List<ImageBucket> dataList;

	public ImageBucketAdapter(Context context, List<ImageBucket> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero albums, so the view shows nothing; getItem and getView still
		// assume the list is not null.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as it is. Every field is set again below, so no text from an
		// earlier album stays in it.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.invitation_activity_image_bucket_item, parent, false);
		}
		ImageBucket bucket = dataList.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(bucket.bucketName);
		((TextView) convertView.findViewById(R.id.text1)).setText(String.valueOf(bucket.getCount()));
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		if (bucket.getCount() > 0) {
			Image first = bucket.imageList.get(0);
			// The media store's thumbnail is lighter to load than the full image, which is only
			// the fallback.
			String path = first.thumbnailPath() != null ? first.thumbnailPath() : first.data;
			Glide.with(context).load(new File(path)).into(image);
		} else {
			// Set explicitly so a recycled cell that showed a picture does not keep it for an
			// empty album.
			image.setImageResource(R.drawable.invitation_icon_addpic_unfocused);
		}
		return convertView;
	}
}
