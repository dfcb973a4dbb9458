/*
 * Holds one question posted on a course, with the poster's id, name, icon and sex and the create
 * and modify times. It is parcelled as eight strings and two longs in declaration order, and
 * CREATOR reads them back in the same sequence.
 */
package com.zaltarex.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseQuestion implements Parcelable {
    public String content;
    public String courseId;
    public long gmtCreate;
    public long gmtModify;
    public String id;
    public String isDeleted;
    public String userIcon;
    public String userId;
    public String userName;
    public String userSex;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both gmt values are primitive longs, so unlike strings they can never be null in the stream.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(courseId);
        dest.writeLong(gmtCreate);
        dest.writeLong(gmtModify);
        dest.writeString(id);
        dest.writeString(isDeleted);
        dest.writeString(userIcon);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userSex);
    }

    public static final Creator<CourseQuestion> CREATOR = new Creator<CourseQuestion>() {
        @Override
        public CourseQuestion[] newArray(int size) {
            return new CourseQuestion[size];
        }

        @Override
        public CourseQuestion createFromParcel(Parcel in) {
            CourseQuestion courseQuestion = new CourseQuestion();
            courseQuestion.content = in.readString();
            courseQuestion.courseId = in.readString();
            courseQuestion.gmtCreate = in.readLong();
            courseQuestion.gmtModify = in.readLong();
            courseQuestion.id = in.readString();
            courseQuestion.isDeleted = in.readString();
            courseQuestion.userIcon = in.readString();
            courseQuestion.userId = in.readString();
            courseQuestion.userName = in.readString();
            courseQuestion.userSex = in.readString();
            return courseQuestion;
        }
    };
}
