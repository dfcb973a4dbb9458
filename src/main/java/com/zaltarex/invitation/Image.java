package com.zaltarex.invitation;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.util.Comparator;

public class Image implements Parcelable, uk.co.senab.photoview.ui.Image {
	public String name;
	public String data;
	public String extra;
	public String title;
	public int size;
	public String bucketName;
	public String bucketId;
	public String picasaId;
	public int width;
	public int height;
	public long added;
	public long modified;
	public boolean cover = false;
	public String mimeType;
	public Thumbnail thumbnail;
	public boolean isSelected = false;
	public int id;
	
	/**
	 * Orders images newest first, by descending added.
	 */
	public static class ImageComparator implements Comparator<Image>{
		@Override
		public int compare(Image lhs, Image rhs) {
			return lhs.added < rhs.added ? 1 : (lhs.added == rhs.added ? 0 : -1);
		}
	}
	
	public String thumbnailPath(){
		return thumbnail != null ? thumbnail.data : null;
	}
	
	
	public Image(){}

	public Image(int id, String name, String data, String extra, String title,
			int size, String bucketName, String bucketId, String picasaId,
			int width, int height, long added, String mimeType,
			Thumbnail thumbnail, boolean isSelected) {
		this.id = id;
		this.name = name;
		this.data = data;
		this.extra = extra;
		this.title = title;
		this.size = size;
		this.bucketName = bucketName;
		this.bucketId = bucketId;
		this.picasaId = picasaId;
		this.width = width;
		this.height = height;
		this.added = added;
		this.mimeType = mimeType;
		this.thumbnail = thumbnail;
		this.isSelected = isSelected;
	}

	/**
	 * Derives title and mimeType from the file name, e.g. photo.png gives title photo and mimeType
	 * image/png. A name with no dot, or whose only dot is its first character, falls back to
	 * image/jpeg.
	 */
	public Image(File imageFile) {
		this.data = imageFile.getAbsolutePath();
		this.name = imageFile.getName();
		if (!TextUtils.isEmpty(name)) {
			int ext = name.lastIndexOf(".");
			if (ext > 0) {
				this.title = name.substring(0, ext);
				this.mimeType = "image/" + name.substring(ext + 1);
			} else {
				this.title = name;
				this.mimeType = "image/jpeg";
			}
		} else {
			this.title = name;
			this.mimeType = "image/jpeg";
		}
	}
	
	/**
	 * Returns the part after the slash, e.g. png for image/png. Returns null when mimeType is
	 * empty or has no slash. Bimp uses the result as a file extension.
	 */
	public String mimeType(){
		if (!TextUtils.isEmpty(mimeType)) {
			String[] str = mimeType.split("/");
			if (str != null && str.length > 1) {
				return str[1];
			}
		}
		return null;
	}
	
	@Override
	public String toString() {
		return "{"+
				" name:"+name+
				" data:"+data+
				" extra:"+extra+
				" title:"+title+
				" size:"+size+
				" bucketName:"+bucketName+
				" bucketId:"+bucketId+
				" width:"+width+
				" height:"+height+
				"added:"+added+
				" mimeType:"+mimeType+
				" thumbnail:"+thumbnail +
				" isSelected:"+isSelected+
				" }";
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeString(this.data);
		dest.writeString(this.extra);
		dest.writeString(this.title);
		dest.writeInt(this.size);
		dest.writeString(this.bucketName);
		dest.writeString(this.bucketId);
		dest.writeString(this.picasaId);
		dest.writeInt(this.width);
		dest.writeInt(this.height);
		dest.writeLong(this.added);
		// Booleans travel as ints, 1 for true, and are read back by comparing with 1.
		dest.writeInt(this.cover ? 1 : 0);
		dest.writeString(this.mimeType);
		dest.writeParcelable(this.thumbnail, 0);
		dest.writeInt(this.isSelected ? 1 : 0);
	}
	
	public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
		
		@Override
		public Image[] newArray(int size) {
			return new Image[size];
		}
		
		@Override
		public Image createFromParcel(Parcel source) {
			Image img = new Image();
			img.id = source.readInt();
			img.name = source.readString();
			img.data = source.readString();
			img.extra = source.readString();
			img.title = source.readString();
			img.size = source.readInt();
			img.bucketName = source.readString();
			img.bucketId = source.readString();
			img.picasaId = source.readString();
			img.width = source.readInt();
			img.height = source.readInt();
			img.added = source.readLong();
			img.cover = source.readInt() == 1 ? true : false;
			img.mimeType = source.readString();
			img.thumbnail = (Thumbnail) source.readParcelable(Thumbnail.class.getClassLoader());
			img.isSelected = source.readInt() == 1 ? true : false;
			return img;
		}
	};
	
	@Override
	public String getUrl() {
		return "file://" + this.data;
	}

	@Override
	public int getWidth() {
		return 0;
	}

	@Override
	public int getHeight() {
		return 0;
	}

	@Override
	public String getGifUrl() {
		// Only GIF images report a URL here; others return null.
		return "gif".equalsIgnoreCase(mimeType()) ? "file://" + this.data : null;
	}
	
	
}
