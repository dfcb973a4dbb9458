/*
 * Represents one step of a course: its file and size, calorie count, duration, type, and section
 * and step ids. It travels through a Parcel where writeToParcel emits all thirteen fields in
 * declaration order and CREATOR reads them back in that same order.
 */
package com.zaltarex.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseDetail implements Parcelable {
    public float calorie;
    public String courseId;
    public String file;
    public float fileSize;
    public long gmtCreate;
    public long gmtModify;
    public String id;
    public String isDeleted;
    public int sectionId;
    public long stepId;
    public String stepName;
    public int time;
    public int type;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each write call matches its field's type: stepId is a long while sectionId, time and type
     * are ints. The reader must use the same widths, or every later value will be misaligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(calorie);
        dest.writeString(courseId);
        dest.writeString(file);
        dest.writeFloat(fileSize);
        dest.writeLong(gmtCreate);
        dest.writeLong(gmtModify);
        dest.writeString(id);
        dest.writeString(isDeleted);
        dest.writeInt(sectionId);
        dest.writeLong(stepId);
        dest.writeString(stepName);
        dest.writeInt(time);
        dest.writeInt(type);
    }

    public static final Creator<CourseDetail> CREATOR = new Creator<CourseDetail>() {
        @Override
        public CourseDetail[] newArray(int size) {
            return new CourseDetail[size];
        }

        @Override
        public CourseDetail createFromParcel(Parcel in) {
            CourseDetail courseDetail = new CourseDetail();
            courseDetail.calorie = in.readFloat();
            courseDetail.courseId = in.readString();
            courseDetail.file = in.readString();
            courseDetail.fileSize = in.readFloat();
            courseDetail.gmtCreate = in.readLong();
            courseDetail.gmtModify = in.readLong();
            courseDetail.id = in.readString();
            courseDetail.isDeleted = in.readString();
            courseDetail.sectionId = in.readInt();
            courseDetail.stepId = in.readLong();
            courseDetail.stepName = in.readString();
            courseDetail.time = in.readInt();
            courseDetail.type = in.readInt();
            return courseDetail;
        }
    };
}
