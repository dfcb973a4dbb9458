/*
 * Describes a course offered by a gym: pricing, calories, target users, tools, participant count
 * and length in cycles or days. It is parcelled field by field, and days is written last even
 * though it is declared in the middle, so writer and reader must keep that same order. getCycle
 * picks whichever length field is filled in.
 */
package com.zaltarex.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Course implements Parcelable {
    public float calorie;
    public String cover;
    public int cycle = 0;
    public String description;
    public String effect;
    public String effectPlace;
    public String gymId;
    public String gymName;
    public String id;
    public String isAttend;
    public String name;
    public float price;
    public int   days = 0;
    public String targetUser;
    public String tools;
    public int totalUser;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(calorie);
        dest.writeString(cover);
        dest.writeInt(cycle);
        dest.writeString(description);
        dest.writeString(effect);
        dest.writeString(effectPlace);
        dest.writeString(gymId);
        dest.writeString(gymName);
        dest.writeString(id);
        dest.writeString(isAttend);
        dest.writeString(name);
        dest.writeFloat(price);
        dest.writeString(targetUser);
        dest.writeString(tools);
        dest.writeInt(totalUser);
        // days comes after totalUser in the stream, matching the final read in createFromParcel
        // rather than the declaration order.
        dest.writeInt(days);
    }

    public static final Creator<Course> CREATOR = new Creator<Course>() {
        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }

        @Override
        public Course createFromParcel(Parcel in) {
            Course course = new Course();
            course.calorie = in.readFloat();
            course.cover = in.readString();
            course.cycle = in.readInt();
            course.description = in.readString();
            course.effect = in.readString();
            course.effectPlace = in.readString();
            course.gymId = in.readString();
            course.gymName = in.readString();
            course.id = in.readString();
            course.isAttend = in.readString();
            course.name = in.readString();
            course.price = in.readFloat();
            course.targetUser = in.readString();
            course.tools = in.readString();
            course.totalUser = in.readInt();
            course.days = in.readInt();
            return course;
        }
    };
    
    /**
     * Prefers cycle and falls back to days only when cycle is 0. For example, cycle 0 with days 30
     * gives 30, while cycle 4 gives 4 whatever days holds.
     */
    public int getCycle(){
        if (cycle != 0) return cycle;
        return days;
    }
}
