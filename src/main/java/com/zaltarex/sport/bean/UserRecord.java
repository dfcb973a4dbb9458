/*
 * Holds one user record as public fields and lets Android pass it between components by flattening
 * it into a Parcel. writeToParcel writes the sixteen fields in a fixed order, and
 * CREATOR.createFromParcel reads them back in that same order into a new instance made with the
 * no-argument constructor. Parcel data carries no field names, so the two sequences must change
 * together: adding, removing or reordering a field in one but not the other shifts every later
 * value into the wrong field.
 */
package com.zaltarex.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserRecord implements Parcelable{
	public String action;
	public String actionInfo;
	public Long birthYear;
	public Long gmtCreate;
	public Long gmtModify;
	public String gymId;
	public String headIcon;
	public Long height;
	public String id;
	public String isDeleted;
	public String operatorId;
	public String operatorName;
	public String sex;
	public String userId;
	public String userName;
	public Double weight;
	/**
	 * Left empty so that createFromParcel can fill the fields one by one after construction.
	 */
	public UserRecord()
	{
	
	}
	/**
	 * Copies each argument into the field of the same name, in declaration order.
	 */
	public UserRecord(String action,String actionInfo,Long birthYear,Long gmtCreate,Long gmtModify,String gymId,String headIcon,Long height,String id,String isDeleted,String operatorId,String operatorName,String sex,String userId,String userName,Double weight)
	{
		   this.action=action;
		   this.actionInfo=actionInfo;
		   this.birthYear=birthYear;
		   this.gmtCreate=gmtCreate;
		   this.gmtModify=gmtModify;
		   this.gymId=gymId;
		   this.headIcon=headIcon;
		   this.height=height;
		   this.id=id;
		   this.isDeleted=isDeleted;
		   this.operatorId=operatorId;
		   this.operatorName=operatorName;
		   this.sex=sex;
		   this.userId=userId;
		   this.userName=userName;
		   this.weight=weight;
	}
	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(action);
		dest.writeString(actionInfo);
		dest.writeLong(this.birthYear);
		dest.writeLong(this.gmtCreate);
		dest.writeLong(this.gmtModify);
		dest.writeString(gymId);
		dest.writeString(headIcon);
		dest.writeLong(this.height);
	    dest.writeString(id);
	    dest.writeString(isDeleted);
	    dest.writeString(operatorId);
	    dest.writeString(operatorName);
	    dest.writeString(sex);
	    dest.writeString(userId);
	    dest.writeString(userName);
	    dest.writeDouble(this.weight);
	}

	/**
	 * Android finds this public static CREATOR field by name when it unparcels a UserRecord.
	 */
	public static final Parcelable.Creator<UserRecord> CREATOR
    = new Parcelable.Creator<UserRecord>() {

		@Override
    	public UserRecord[] newArray(int size) {
            return new UserRecord[size];
        }
		@Override
        public UserRecord createFromParcel(Parcel in) {
            UserRecord obj = new UserRecord();
            obj.action = in.readString();
            obj.actionInfo = in.readString();
            obj.birthYear = in.readLong();
            obj.gmtCreate = in.readLong();
            obj.gmtModify = in.readLong();
            obj.gymId = in.readString();
            obj.headIcon = in.readString();
            obj.height = in.readLong();
            obj.id = in.readString();
            obj.isDeleted = in.readString();
            obj.operatorId = in.readString();
            obj.operatorName = in.readString();
            obj.sex = in.readString();
            obj.userId = in.readString();
            obj.userName = in.readString();
            obj.weight = in.readDouble();
            return obj;
    }   
    };
}
