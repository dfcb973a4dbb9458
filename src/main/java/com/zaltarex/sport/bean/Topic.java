/*
 * Carries one topic's id, name, description, cover, count, timestamps and deletion flag, and
 * passes it between Android components as a Parcelable. writeToParcel and createFromParcel use the
 * same field order, and that order must stay aligned.
 */
package com.zaltarex.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 话题
 */
public class Topic implements Parcelable {
    public String id;           // 话题对应的ID
    public String topic;        // 话题名称
    public String topicInfo;    // 话题描述
    public String topicCover;   // 话题封面
    public int totleCount;
    public long gmtCreate;      // 话题创建的时间
    public long gmtModify;      // 话题内容最后修改时间
    public String isDeleted;    // 是否删除

    public Topic() {
    }

    public Topic(String topic) {
        this.topic = topic;
    }

    /**
     * Sets six fields. topicCover stays null and totleCount stays 0 unless they are assigned
     * afterwards.
     */
    public Topic(String id, String topic, String topicInfo, String isDeleted,
            long gmtCreate, long gmtModify) {
        this.id = id;
        this.topic = topic;
        this.topicInfo = topicInfo;
        this.isDeleted = isDeleted;
        this.gmtCreate = gmtCreate;
        this.gmtModify = gmtModify;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes eight values in a fixed order. createFromParcel reads them back in exactly this
        // order, so a change here needs the same change there.
        dest.writeString(id);
        dest.writeString(topic);
        dest.writeString(topicInfo);
        dest.writeString(topicCover);
        dest.writeInt(totleCount);
        dest.writeLong(gmtCreate);
        dest.writeLong(gmtModify);
        dest.writeString(isDeleted);
    }

    public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }

        @Override
        public Topic createFromParcel(Parcel source) {
            // Starts from the empty constructor, so every field is filled from the parcel.
            Topic topic = new Topic();
            topic.id = source.readString();
            topic.topic = source.readString();
            topic.topicInfo = source.readString();
            topic.topicCover = source.readString();
            topic.totleCount = source.readInt();
            topic.gmtCreate = source.readLong();
            topic.gmtModify = source.readLong();
            topic.isDeleted = source.readString();

            return topic;
        }
    };
}
