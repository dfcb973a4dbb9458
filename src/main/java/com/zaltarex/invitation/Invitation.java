/*
 * Holds one post's author, text, images, topics and flags, and carries it between Android
 * components as a Parcelable. Images live in two linked forms: the JSON string images and the
 * parsed list imageArray. The constructors and setters keep these two forms in step by parsing
 * with Gson in one direction and serializing in the other. writeToParcel and CREATOR must write
 * and read fields in the same order, and nulls are replaced by defaults on the way out.
 */
package com.zaltarex.invitation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 帖子
 */
public class Invitation implements Parcelable {

	private Long id; // 贴子的ID
	private String userId; // 谁发表
	private String content; // 内容
	private String images; // 图片列表
	/**
	 * Parsed form of images, kept in step with it by setImages, setImageArray and the constructors
	 * that take images.
	 */
	private ArrayList<Image> imageArray; // 图片列表

	private ArrayList<String> topic; // 话题列表
	private String isDeleted;
	private int state = 0;

	private int coverIndex = 0; // 封面角标 default 0;

	public Invitation() {

	}

	public Invitation(Long id) {
		this.id = id;
	}

	public Invitation(Long id, String userId, String content, String images, String isDeleted) {
		this.id = id;
		this.userId = userId;
		this.content = content;
		this.images = images;
		this.imageArray = jArrayToList(images);
		this.isDeleted = isDeleted;
		this.state = 0;
	}

	public Invitation(String content, ArrayList<Image> imageArray) {
		this.content = content;
		this.imageArray = imageArray;
		Gson gson = new Gson();
		this.images = gson.toJson(imageArray);
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
		this.imageArray = jArrayToList(images);
	}
	public ArrayList<Image> getImageArray() {

		// Re-parses when the list is null or empty but the JSON string is set, so an object that
		// has only images still yields its image list.
		if ((null == imageArray || imageArray.size() == 0) && null != images) {
			imageArray = jArrayToList(images);
		}
		return imageArray;
	}

	public void setImageArray(ArrayList<Image> imageArray) {
		this.imageArray = imageArray;
		Gson gson = new Gson();
		this.images = gson.toJson(imageArray);
	}

	public ArrayList<String> getTopic() {
		return topic;
	}

	public void setTopic(ArrayList<String> topic) {
		this.topic = topic;
	}

	public String getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(String isDeleted) {
		this.isDeleted = isDeleted;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Parses a JSON array of Image with Gson; if parsing throws, the stack trace is printed and
	 * null is returned, so callers can receive null.
	 */
	private ArrayList<Image> jArrayToList(String jString) {
		ArrayList<Image> imageList = null;
		try {
			Gson gson = new Gson();
			imageList = gson.fromJson(jString, new TypeToken<ArrayList<Image>>() {
			}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imageList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Nulls become defaults here: a null id is written as 0, null strings as empty strings and
		// a null isDeleted as y, so a round trip never gives back those nulls.
		dest.writeLong(null == id ? 0 : id.longValue());
		dest.writeString(null == userId ? "" : userId);
		dest.writeString(null == content ? "" : content);
		dest.writeString(null == images ? "" : images);
		dest.writeString(null == isDeleted ? "y" : isDeleted);
		// coverIndex is not written, so it reads back as its default 0.
		dest.writeList(imageArray);
		dest.writeList(topic);
		dest.writeInt(state);
	}

	public static final Parcelable.Creator<Invitation> CREATOR = new Parcelable.Creator<Invitation>() {
		public Invitation createFromParcel(Parcel source) {
			Invitation invitation = new Invitation();
			invitation.setId(source.readLong());
			invitation.setUserId(source.readString());
			invitation.setContent(source.readString());
			// setImages parses this JSON, but setImageArray below then replaces the list and
			// re-serializes images from the list read out of the parcel.
			invitation.setImages(source.readString());
			invitation.setIsDeleted(source.readString());
			ArrayList<Image> iArrayList = new ArrayList<Image>();
			// Reads must follow the exact write order in writeToParcel: id, three strings,
			// isDeleted, images list, topics list, state.
			source.readList(iArrayList, Image.class.getClassLoader());
			invitation.setImageArray(iArrayList);
			ArrayList<String> topicArrayList = new ArrayList<String>();
			source.readList(topicArrayList, String.class.getClassLoader());
			invitation.setTopic(topicArrayList);
			invitation.setState(source.readInt());
			return invitation;
		}

		public Invitation[] newArray(int size) {
			return new Invitation[size];
		}
	};

}
