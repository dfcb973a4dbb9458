/*
 * Represents a gym: address, opening hours, cover image names, description, coordinates, distance,
 * facilities and a like flag. It is parcelled with the cover list nested inside. The helpers
 * present stored values for display: getCoverUrls prefixes each cover name with the image download
 * base, getServiceFacility flattens a bracketed, quoted list into comma-separated text, and toUser
 * maps the gym onto a User.
 */
package com.zaltarex.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import com.zaltarex.http.action.Urls;

public class Gym implements Parcelable {
    public String id;
    public String address = "";
    public String businessHours = "";
    /**
     * Null until assigned. A null list is written by writeList, but createFromParcel reads into a
     * fresh empty list, so the receiver gets an empty list rather than null.
     */
    public ArrayList<String> cover = null;
    public String description = "";
    public double distance;
    public double gpsx;
    public double gpsy;
    public String gymName = "";
    public String serviceFacility = "";
    public boolean isLike;
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(address);
        dest.writeString(businessHours);
        dest.writeList(cover);
        dest.writeString(description);
        dest.writeDouble(distance);
        dest.writeDouble(gpsx);
        dest.writeDouble(gpsy);
        dest.writeString(gymName);
        dest.writeString(serviceFacility);
        dest.writeInt(isLike ? 1 : 0);
    }

    public static final Creator<Gym> CREATOR = new Creator<Gym>() {
        @Override
        public Gym[] newArray(int size) {
            return new Gym[size];
        }

        @Override
        public Gym createFromParcel(Parcel in) {
            Gym gym = new Gym();
            gym.id = in.readString();
            gym.address = in.readString();
            gym.businessHours = in.readString();
            // readList fills an existing list, so one must be created before the call.
            gym.cover = new ArrayList<String>();
            in.readList(gym.cover, String.class.getClassLoader());
            gym.description = in.readString();
            gym.distance = in.readDouble();
            gym.gpsx = in.readDouble();
            gym.gpsy = in.readDouble();
            gym.gymName = in.readString();
            gym.serviceFacility = in.readString();
            gym.isLike = in.readInt() != 0;
            return gym;
        }
    };
    
    /**
     * Returns null when cover is null or empty. Otherwise it returns a new list with
     * Urls.DOWNLOAD_IMG prepended to each name, e.g. "a.jpg" becomes DOWNLOAD_IMG + "a.jpg". Any
     * exception during the loop is printed and null is returned.
     */
    public ArrayList<String> getCoverUrls(){
        if (cover != null) {
            int size = cover.size();
            try {
                if (size > 0) {
                    ArrayList<String> coverPicUrls = new ArrayList<String>();
                    for (String cvip : cover) {
                        String picFullUrl = Urls.DOWNLOAD_IMG + cvip;
                        coverPicUrls.add(picFullUrl);
                    }
                    return coverPicUrls;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    public String getServiceFacility(){
        String str = "";
        if (serviceFacility != null){
            // Removes the opening [" and closing "] and turns "," into a comma. For example,
            // ["wifi","shower"] becomes wifi,shower. Text without these patterns passes through
            // unchanged.
            str = serviceFacility.replaceAll("\\[\"", "").replaceAll("\",\"", ",").replaceAll("\"\\]", "");
        }
        return str;
    }

    /**
     * Copies the id, name, coordinates and address into a fresh User. The first cover name becomes
     * headIcon only when the list is non-empty, and every other User field keeps the no-argument
     * constructor's default.
     */
    public User toUser(){
        User user = new User();
        if (cover != null && cover.size() > 0)
        user.headIcon = cover.get(0);
        user.userId = this.id;
        user.userName = this.gymName;
        user.gpsX = this.gpsx;
        user.gpsY = this.gpsy;
        user.address = this.address;
        return user;
    }
}
