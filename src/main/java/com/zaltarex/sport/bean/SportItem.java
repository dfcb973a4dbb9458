/*
 * Holds one sport record that can be passed between Android components as a Parcelable, drawn as a
 * LineChart point, and sorted. As a chart point its value is calorie and its label is the upday
 * timestamp formatted as month and day, while getMonthLabel gives a year-month label from the same
 * timestamp. writeToParcel and CREATOR.createFromParcel handle the same ten fields in the same
 * order, so adding or moving a field means changing both.
 */
package com.zaltarex.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltarex.view.LineChart;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 运动记录。
 */
public class SportItem implements Parcelable, LineChart.Point, Comparable<SportItem> {
    public float amount;
    public float calorie;
    public float weight;
    public String type;
    public String unit;
    public long upday;         // 时间戳
    public float usedTime;
    public long gmtCreate;
    public int itype;
    public String name;
    
    @Override
    public int compareTo(SportItem another) {
        // Orders by calorie, ascending: 120 against 80 gives 1, and equal values give 0. A NaN on
        // either side makes both tests false, so the result is -1.
        return calorie > another.calorie ? 1 : (calorie == another.calorie ? 0 : -1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public float getNumber() {
        return calorie;
    }
    
    @Override
    public String getLabel() {
        String label = "";
        // A zero timestamp means no date and yields an empty label. Otherwise upday is read as
        // epoch milliseconds, so month 3, day 5 gives 03.05 in the default locale.
        if (upday != 0) {
            Date date = new Date(upday);
            SimpleDateFormat df = getPointLabelDateFormat();
            label = df.format(date);
        }
        return label;
    }
    
    public static SimpleDateFormat getPointLabelDateFormat(){
        // Returns a new formatter on each call, so no formatter state is shared between callers or
        // threads.
        return new SimpleDateFormat("MM.dd", Locale.getDefault());
    }
    
    public String getMonthLabel() {
    	String label = "";
        if (upday != 0) {
            Date date = new Date(upday);
            // Two-digit year, a dot, then the month, so year ending 21, month 3 gives 21.03.
            SimpleDateFormat df = new SimpleDateFormat("yy.MM", Locale.getDefault());
            label = df.format(date);
        }
        return label;
    }

    @Override
    public String getUnit() {
        
        return null;
    }
    
    @Override
    public String toString() {
        String s = "\nsuper="+super.toString();
        s += "\namount="+amount;
        s += "\ncalorie="+calorie;
        s += "\ntype="+type;
        s += "\nunit="+unit;
        s += "\nupday="+upday;
        s += "\nusedTime="+usedTime;

        return s;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in createFromParcel, and the three strings may be
        // null.
        dest.writeFloat(amount);
        dest.writeFloat(calorie);
        dest.writeFloat(weight);
        dest.writeString(type);
        dest.writeString(unit);
        dest.writeLong(upday);
        dest.writeFloat(usedTime);
        dest.writeLong(gmtCreate);
        dest.writeInt(itype);
        dest.writeString(name);
    }
    
    public static final Parcelable.Creator<SportItem> CREATOR = new Parcelable.Creator<SportItem>() {

        @Override
        public SportItem[] newArray(int size) {
            return new SportItem[size];
        }

        @Override
        public SportItem createFromParcel(Parcel source) {
            SportItem item = new SportItem();
            item.amount = source.readFloat();
            item.calorie = source.readFloat();
            item.weight = source.readFloat();
            item.type = source.readString();
            item.unit = source.readString();
            item.upday = source.readLong();
            item.usedTime = source.readFloat();
            item.gmtCreate = source.readLong();
            item.itype = source.readInt();
            item.name = source.readString();

            return item;
        }
    };
}
