/*
 * Describes a playable media source given either as a Uri or as a path string, together with a
 * volume, a point flag and a duration. getUri resolves the two forms, preferring the path.
 * writeToParcel sends only that resolved Uri, so on the receiving side a path-based instance
 * becomes a uri-based one with no path.
 */
package com.zaltarex.sport.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class DataSource implements Parcelable {
    public static int DEFAULT_VOLUME = -1;
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing getUri() rather than uri means a path-only source still arrives with its
        // location.
        dest.writeParcelable(getUri(), flags);
        dest.writeFloat(volume);
        // The reader treats only 1 as true, so the flag round-trips exactly.
        dest.writeInt(point ? 1 : 0);
        dest.writeInt(duration);
    }
    
    public static final Parcelable.Creator<DataSource> CREATOR = new Parcelable.Creator<DataSource>() {
        
        @Override
        public DataSource[] newArray(int size) {
            return new DataSource[size];
        }
        
        @Override
        public DataSource createFromParcel(Parcel source) {
            DataSource ds = new DataSource();
            // Uri's class loader is passed so the nested Parcelable can be rebuilt. A null Uri
            // written by the sender comes back as null.
            ds.uri = source.readParcelable(Uri.class.getClassLoader());
            ds.volume = source.readFloat();
            ds.point = (source.readInt() == 1 ? true : false);
            ds.duration = source.readInt();
            return ds;
        }
    };
    protected Uri     uri;
    protected String  path;
    protected boolean point    = false;
    protected float   volume;
    protected int     duration = 0;


    public DataSource() {
    }

    public DataSource(Uri uri, float volume) {
        this.uri = uri;
        this.volume = volume;
    }
    
    public DataSource(Uri uri, float volume, boolean point) {
        this.uri = uri;
        this.volume = volume;
        this.point = point;
    }
    
    public DataSource(String path, float volume) {
        this.path = path;
        this.volume = volume;
    }
    
    public int getDuration() {
        return duration;
    }
    
    /**
     * Built from path when it is set. Otherwise the stored uri is returned, which may be null.
     */
    public Uri getUri() {
        // TextUtils.isEmpty treats both null and "" as unset, so an empty path falls through to
        // uri.
        if (!TextUtils.isEmpty(path)) {
            return Uri.parse(path);
        }
        return uri;
    }
    
    @Override
    public String toString() {
        // Goes through getUri, so a path-based source prints the parsed path. The point flag and
        // duration are not shown.
        return "||uri:" + getUri() + "-" + "volume:" + volume + "||";
    }
}
