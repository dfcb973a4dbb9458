/*
 * Describes a video course whose exercise list is stored as a JSON string in motions and mirrored
 * in a lazily built list of Motion objects. getMotions parses that string with Gson on first use
 * and caches the list. addMotion appends to the cached list and writes the whole list back into
 * motions, so the string and the list agree after each add. Parceling writes thirteen values in a
 * fixed order and CREATOR reads them back in the same order; the cached list is not parceled and
 * is rebuilt from motions when it is asked for.
 */
package com.zaltarex.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;

public class VideoCourse implements Parcelable{

	/**
	 * Text and numeric fields start as empty strings and zeros, so an instance made with the
	 * no-argument constructor has no null text fields.
	 */
	public Long id = 0l;
    public String name = "";
    public String title = "";
    public String cover = "";
    public String provider = "";
    public String equipment = "";
    public String area = "";
    public String description = "";
    public String targetUser = "";
    public Integer days = 0;
    public Long duration = 0l;
    public String motions = "";
    public Date gmtCreate;
    public Date gmtModify;
    public String isDeleted = "";

    public VideoCourse() {
    }
    
    public VideoCourse(Long id) {
        this.id = id;
    }

    public VideoCourse(Long id, String name, String title,String cover,String provider,String equipment,String area,String description,String targetUser,
                     Integer days,Long duration,String motions,Date gmtCreate,Date gmtModify,String isDeleted) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.cover = cover;
        this.provider = provider;
        this.equipment = equipment;
        this.area = area;
        this.description=description;
        this.targetUser=targetUser;
        this.days=days;
        this.duration = duration;
        this.motions = motions;
        this.gmtCreate = gmtCreate;
        this.gmtModify = gmtModify;
        this.isDeleted = isDeleted;
    }

    /**
     * Cache of the parsed motions; it stays null until getMotions or addMotion fills it.
     */
    private ArrayList<Motion> motionArray;
    /**
     * Returns the cache if it is set; otherwise it parses motions. If motions is null or its JSON
     * is not an array, nothing is cached and null is returned, so the next call tries again.
     * Malformed text makes the parser throw. Once the list is cached, later direct assignments to
     * motions are not seen.
     */
    public ArrayList<Motion> getMotions() {
    	if (motionArray == null && motions != null){
    		JsonParser jp = new JsonParser();
        	JsonElement je = jp.parse(motions);
        	// motions holds the JSON array written by addMotion
        	JsonArray array = (je == null || !je.isJsonArray() ? null : je.getAsJsonArray());
        	if (array != null){
        		motionArray = new Gson().fromJson(array, new TypeToken<ArrayList<Motion>>(){}.getType());
        	}
    	}
    	return motionArray;
    }
    
    /**
     * When no list is cached, this starts a new one instead of parsing motions, so call getMotions
     * first to keep the entries already in the string. For example, if motions holds two entries
     * and addMotion runs without a prior getMotions, motions is left with one entry.
     */
    public void addMotion(Motion motion) {
    	if (motionArray == null){
	    	motionArray = new ArrayList<Motion>(); 
    	}
    	motionArray.add(motion);
    	// Rewrites motions from the full list each time, so the JSON always matches the cache
    	// after an add.
    	motions = new Gson().toJson(motionArray);
    }

    @Override
	public int describeContents() {
		return 0;
	}

    @Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null id travels as the sentinel -1, and createFromParcel turns -1 back into null, so a
		// real id of -1 also comes back as null.
		dest.writeLong(this.id == null ? -1l : this.id);
		dest.writeString(this.name);
		dest.writeString(this.title);
		dest.writeString(this.cover);
		dest.writeString(this.provider);
		dest.writeString(this.equipment);
		dest.writeString(this.area);
		dest.writeString(this.description);
		dest.writeString(this.targetUser);
		dest.writeInt(this.days);
		dest.writeLong(this.duration);
		dest.writeString(this.motions);
		dest.writeString(this.isDeleted);
	}

    /**
     * Android finds this public static CREATOR field by name when it unparcels a VideoCourse.
     */
    public static final Parcelable.Creator<VideoCourse> CREATOR = new Parcelable.Creator<VideoCourse>() {

        @Override
        public VideoCourse[] newArray(int size) {
            return new VideoCourse[size];
        }
        @Override
        public VideoCourse createFromParcel(Parcel in) {
            VideoCourse obj = new VideoCourse();
            long id = in.readLong();
            // Reverses the -1 sentinel that was written for a null id.
            obj.id = (id == -1 ? null : id);
            obj.name = in.readString();
            obj.title = in.readString();
            obj.cover = in.readString();
            obj.provider = in.readString();
            obj.equipment = in.readString();
            obj.area = in.readString();
            obj.description = in.readString();
            obj.targetUser = in.readString();
            obj.days = in.readInt();
            obj.duration = in.readLong();
            // Only the JSON string is restored; getMotions rebuilds the list from it on its first
            // call.
            obj.motions = in.readString();
            obj.isDeleted = in.readString();
            return obj;
        }   
        };
}
