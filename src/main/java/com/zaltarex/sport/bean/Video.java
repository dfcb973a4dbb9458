/*
 * Describes a video as public fields and makes it parcelable so it can travel between Android
 * components. writeToParcel writes twelve values in a fixed order, and CREATOR.createFromParcel
 * reads them in the same order into a blank instance, so both sequences must be edited together.
 * Unlike UserRecord, gmtCreate and gmtModify are strings here.
 */
package com.zaltarex.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Video implements Parcelable{

    public String id;
    
    public String title;
    
    public String cover;
    
    public String description;
  
    public String videoUrl;
  
    public Long likeSize;
  
    public Long replySize;

    public Long videoSize;
    
    public Long videoLength;
  
    public String gmtCreate;
  
    public String gmtModify;
  
    public String isDeleted;

    /**
     * Needed by createFromParcel, which fills the fields after construction.
     */
    public Video() {
    }

    public Video(String id, String title,String cover, String description,String videoUrl,
                     Long likeSize,Long replySize,String gmtCreate,String gmtModify,String isDeleted) {
        this.id = id;
        this.title = title;
        this.cover = cover;
        this.description=description;
        this.videoUrl = videoUrl;
        this.likeSize = likeSize;
        this.replySize = replySize;
        this.gmtCreate = gmtCreate;
        this.gmtModify = gmtModify;
        this.isDeleted = isDeleted;
    }

    @Override
	public int describeContents() {
		return 0;
	}

    @Override
	public void writeToParcel(Parcel dest, int flags) {
	    dest.writeString(this.id);
		dest.writeString(this.title);
		dest.writeString(this.cover);
		dest.writeString(this.description);
		dest.writeString(this.videoUrl);
		dest.writeLong(this.likeSize);
		dest.writeLong(this.replySize);
		dest.writeLong(this.videoSize);
		dest.writeLong(this.videoLength);
		dest.writeString(this.gmtCreate);
		dest.writeString(this.gmtModify);
		dest.writeString(this.isDeleted);
	}

    /**
     * Android finds this public static CREATOR field by name when it unparcels a Video.
     */
    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
        @Override
        public Video createFromParcel(Parcel in) {
            Video obj = new Video();
            obj.id = in.readString();
            obj.title = in.readString();
            obj.cover = in.readString();
            obj.description = in.readString();
            obj.videoUrl = in.readString();
            obj.likeSize = in.readLong();
            obj.replySize = in.readLong();
            obj.videoSize = in.readLong();
            obj.videoLength = in.readLong();
            obj.gmtCreate = in.readString();
            obj.gmtModify = in.readString();
            obj.isDeleted = in.readString();
            return obj;
        }   
        };

}
