/*
 * Describes a downloadable resource for a course step: remote file, local path, size, calories,
 * timing, repeat count, section and step ids, type and download status. It is Parcelable, but the
 * parcel carries only part of the state, so downloadId, repeatCount, totalTime, duration and retry
 * fall back to their defaults after a round trip. getResourceName works out a display name from
 * the step name or from the file URL, and toString gives a one-line summary for logs.
 */
package com.zaltarex.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CourseResources implements Parcelable {
    public String  id        = ""      ;
    /**
     * Not written to the Parcel, so a parcelled copy always has 0 here.
     */
    public Integer downloadId = 0      ;
    public String  courseId  = ""      ;
    public String  file      = ""      ;
    public String  path      = ""      ;
    public Long    fileSize  = 0L      ;
    public Float   calorie   = 0.0F    ;
    public Integer repeatCount = 0      ;
    public Float   time       = 0.0F    ;
    public Integer totalTime = 0       ;
    public Integer duration  = 0       ;
    public Integer sectionId = 0       ;
    public Long    stepId    = 0L      ;
    public String  stepName  = ""      ;
    public Integer type      = 0       ;
    public Integer status    = 0	   ;
    public Long    gmtCreate = 0L      ;
    public Long    gmtModify = 0L      ;
    public String  isDeleted = ""      ;
    /**
     * Primitive counter that is set neither by the full constructor nor by the Parcel, so it
     * starts at 0 on every new or unparcelled instance.
     */
    public int     retry     = 0       ;

    public CourseResources( ) {
    }
    
	public CourseResources( String _id ) {
	    this.id = _id;
    }
    
	public CourseResources( String _id, Integer _downloadId, String _courseId, String _file, 
	    String _path, Long _fileSize, Float _calorie, Integer _repeatCount, Float _time,
        Integer _totalTime, Integer _duration, Integer _sectionId, Long _stepId, String _stepName,
	    Integer _type ,Integer _status, Long _gmtCreate, Long _gmtModify, String _isDeleted ) {
	    this.id = _id;
	    this.downloadId = _downloadId;
	    this.courseId = _courseId;
	    this.file = _file;
	    this.path = _path;
	    this.fileSize = _fileSize;
	    this.calorie = _calorie;
	    this.repeatCount = _repeatCount;
	    this.time = _time;
	    this.totalTime = _totalTime;
	    this.duration = _duration;
	    this.sectionId = _sectionId;
	    this.stepId = _stepId;
	    this.stepName = _stepName;
	    this.type = _type;
        this.status = _status;
        this.gmtCreate = _gmtCreate;
        this.gmtModify = _gmtModify;
        this.isDeleted = _isDeleted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fifteen of the twenty fields. The boxed Long, Float and Integer values are unboxed,
     * so each of them must be non-null at this point.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(courseId);
        dest.writeString(file);
        dest.writeString(path);
        dest.writeLong(fileSize);
        dest.writeFloat(calorie);
        dest.writeFloat(time);
        dest.writeInt(sectionId);
        dest.writeLong(stepId);
        dest.writeString(stepName);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeLong(gmtCreate);
        dest.writeLong(gmtModify);
        dest.writeString(isDeleted);
    }

    public static final Creator<CourseResources> CREATOR = new Creator<CourseResources>() {
        @Override
        public CourseResources[] newArray(int size) {
            return new CourseResources[size];
        }

        @Override
        public CourseResources createFromParcel(Parcel in) {
            // The fields skipped by writeToParcel keep the defaults set by the no-argument
            // constructor.
            CourseResources resources = new CourseResources();
            resources.id = in.readString();
            resources.courseId = in.readString();
            resources.file = in.readString();
            resources.path = in.readString();
            resources.fileSize = in.readLong();
            resources.calorie = in.readFloat();
            resources.time = in.readFloat();
            resources.sectionId = in.readInt();
            resources.stepId = in.readLong();
            resources.stepName = in.readString();
            resources.type = in.readInt();
            resources.status = in.readInt();
            resources.gmtCreate = in.readLong();
            resources.gmtModify = in.readLong();
            resources.isDeleted = in.readString();
            return resources;
        }
    };
    
    /**
     * Values for status. Only these two are defined here, and fresh instances start at
     * STATUS_UNKNOWN.
     */
    public static final int STATUS_UNKNOWN = 0;
    public static final int STATUS_SUCCESSFUL = 1;
    
    /**
     * Dash-separated summary of the identifying and timing fields; path, file, size and status are
     * left out.
     */
    @Override
    public String toString() {
        String stepNameStr = "-" + "stepName=" + stepName;
        String repeatCountStr = "-" + "repeatCount=" + repeatCount;
        String _id = "-id=" + id;
        String _courseId = "-courseId=" + courseId;
        String _stepId = "-stepId=" + stepId;
        String _sectionId = "-sectionId=" + sectionId;
        String _time = "-time=" + time;
        String _type = "-type=" + type;
        return stepNameStr + repeatCountStr + _id + _courseId + _stepId + _sectionId + _time + _type;
    }

    /**
     * Uses stepName when it is non-empty. Otherwise it derives the name from file, and a null file
     * gives "".
     */
    public String getResourceName(){
        String resourceName;
        if (!TextUtils.isEmpty(this.stepName)){
            resourceName = this.stepName;
        }else {
            if (this.file != null){
                try {
                    // URL-decoding turns percent escapes and '+' into their characters before the
                    // split. For example, "a/b/Push%20Up.mp4" decodes to "a/b/Push Up.mp4", where
                    // the last '/' is at 3 and the last '.' is at 11, which yields "Push Up". With
                    // no '/', index is -1, so the name starts at position 0.
                    String decodeStr = URLDecoder.decode(this.file, "utf-8");
                    int index = decodeStr.lastIndexOf("/");
                    int indexp = decodeStr.lastIndexOf(".");
                    // With no '.' after the last '/', the name runs to the end of the string.
                    if (indexp <= index) indexp = decodeStr.length();
                    resourceName = decodeStr.substring(index + 1, indexp);
                }catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // Same split as above, applied to the raw, undecoded file string.
                    int index = this.file.lastIndexOf("/");
                    int indexp = this.file.lastIndexOf(".");
                    resourceName = this.file.substring(index + 1, indexp);
                }
            }else {
                resourceName = "";
            }
        }
        return resourceName;
    }
}
