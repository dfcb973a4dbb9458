/*
 * Holds a user's full profile and running totals, and moves it between Android components as a
 * Parcelable. Every field starts as an empty string or zero rather than null. update merges
 * another User into this one and keeps the current value wherever the incoming one is empty, and
 * age() fills age from birthYear when asked. writeToParcel and createFromParcel handle the same
 * twenty-four fields in the same order, with distance last.
 */
package com.zaltarex.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltarex.utils.NumberUtils;

import java.util.Calendar;

/**
 * 用户全部信息
 */
public class User implements Parcelable {
    public String userId = "";          // 用户id
    public String phone = "";           // 手机号
    public String userPassword = "";    // 密码
    public String userName = "";        // 用户名
    public String headIcon = "";        // 头像地址
    public String sex = "";
    /**
     * These zero defaults matter because writeToParcel unboxes every boxed number, and a null one
     * throws NullPointerException there.
     */
    public Integer birthYear = 0;       // 出生年
    public Integer age = 0;             // 用户年龄
    public Float height = 0f;
    public Float weight = 0f;
    public Float bmi = 0f;
    public Double gpsX = 0d;
    public Double gpsY = 0d;
    public Long totalSteps = 0l;        // 总步数
    public Long totalUsedTime = 0l;     // 总消耗时间
    public Long totalCalorie = 0l;      // 总消耗卡路里
    public Long level = 0l;
    public Long rank = 0l;
    public String address = "";
    public String mac = "";
    public String gmtCreate = "";
    public String gmtModify = "";
    public String isDeleted = "";

    /**
     * No constructor sets this field and update never touches it, so it changes only by direct
     * assignment or through the parcel.
     */
    public Float distance = 0f;

    public User() {
    }

    /**
     * Only userId is set, and all other fields keep their empty or zero defaults.
     */
    public User(String userId) {
        this.userId = userId;
    }

    /**
     * Copies every argument as given, nulls included. A null in any boxed number makes a later
     * writeToParcel throw.
     */
    public User(String userId, String phone, String pwd, String name,
            String headIcon, String sex, Integer bYear, Integer age,
            Float height, Float weight, Float bmi, Double gx, Double gy,
            Long step, Long tUTime, Long tCalorie, Long level, Long rank,
            String addr, String mac, String gmtCreate, String gmtModify,
            String isDeleted) {
        this.userId = userId;
        this.phone = phone;
        this.userPassword = pwd;
        this.userName = name;
        this.headIcon = headIcon;
        this.sex = sex;
        this.birthYear = bYear;
        this.age = age;
        this.height = height;
        this.weight = weight;
        this.bmi = bmi;
        this.gpsX = gx;
        this.gpsY = gy;
        this.totalSteps = step;
        this.totalUsedTime = tUTime;
        this.totalCalorie = tCalorie;
        this.level = level;
        this.rank = rank;
        this.address = addr;
        this.mac = mac;
        this.gmtCreate = gmtCreate;
        this.gmtModify = gmtModify;
        this.isDeleted = isDeleted;
    }

    /**
     * 将别的对象的非空值赋值给自己。
     * 
     * @param newestUser
     *            新的用户对象，null或空值不会赋值或覆盖
     */
    public void update(User newestUser) {
        // A string is replaced only when the incoming value is neither null nor empty, and a
        // number only when NumberUtils.isNull returns false for the incoming value. mac and
        // distance are never copied. For example, merging a User that has an empty userName and a
        // set phone keeps this userName and takes the new phone.
        try {
            if (newestUser != null && newestUser instanceof User) {
                this.userId = TextUtils.isEmpty(newestUser.userId) ? this.userId
                        : newestUser.userId;
                this.phone = TextUtils.isEmpty(newestUser.phone) ? this.phone
                        : newestUser.phone;
                this.userPassword = TextUtils.isEmpty(newestUser.userPassword) ? this.userPassword
                        : newestUser.userPassword;
                this.userName = TextUtils.isEmpty(newestUser.userName) ? this.userName
                        : newestUser.userName;
                this.headIcon = TextUtils.isEmpty(newestUser.headIcon) ? this.headIcon
                        : newestUser.headIcon;
                this.sex = TextUtils.isEmpty(newestUser.sex) ? this.sex
                        : newestUser.sex;
                this.birthYear = NumberUtils.isNull(newestUser.birthYear) ? this.birthYear
                        : newestUser.birthYear;
                this.age = NumberUtils.isNull(newestUser.age) ? this.age
                        : newestUser.age;
                this.height = NumberUtils.isNull(newestUser.height) ? this.height
                        : newestUser.height;
                this.weight = NumberUtils.isNull(newestUser.weight) ? this.weight
                        : newestUser.weight;
                this.bmi = NumberUtils.isNull(newestUser.bmi) ? this.bmi
                        : newestUser.bmi;
                this.gpsX = NumberUtils.isNull(newestUser.gpsX) ? this.gpsX
                        : newestUser.gpsX;
                this.gpsY = NumberUtils.isNull(newestUser.gpsY) ? this.gpsY
                        : newestUser.gpsY;
                this.totalSteps = NumberUtils.isNull(newestUser.totalSteps) ? this.totalSteps
                        : newestUser.totalSteps;
                this.totalUsedTime = NumberUtils
                        .isNull(newestUser.totalUsedTime) ? this.totalUsedTime
                        : newestUser.totalUsedTime;
                this.totalCalorie = NumberUtils.isNull(newestUser.totalCalorie) ? this.totalCalorie
                        : newestUser.totalCalorie;
                this.level = NumberUtils.isNull(newestUser.level) ? this.level
                        : newestUser.level;
                this.rank = NumberUtils.isNull(newestUser.rank) ? this.rank
                        : newestUser.rank;
                this.address = TextUtils.isEmpty(newestUser.address) ? this.address
                        : newestUser.address;
                this.gmtCreate = TextUtils.isEmpty(newestUser.gmtCreate) ? this.gmtCreate
                        : newestUser.gmtCreate;
                this.gmtModify = TextUtils.isEmpty(newestUser.gmtModify) ? this.gmtModify
                        : newestUser.gmtModify;
                this.isDeleted = TextUtils.isEmpty(newestUser.isDeleted) ? this.isDeleted
                        : newestUser.isDeleted;
            }
        } catch (Exception e) {
            // The exception is printed and swallowed. Fields assigned before the failure keep
            // their new values, and the rest stay as they were.
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.phone);
        dest.writeString(this.userPassword);
        dest.writeString(this.userName);
        dest.writeString(this.headIcon);
        dest.writeString(this.sex);
        // Unboxing happens from here on, so a null birthYear, age or other boxed number throws
        // partway through, after the earlier fields are already written.
        dest.writeInt(this.birthYear);
        dest.writeInt(this.age);
        dest.writeFloat(this.height);
        dest.writeFloat(this.weight);
        dest.writeFloat(this.bmi);
        dest.writeDouble(this.gpsX);
        dest.writeDouble(this.gpsY);
        dest.writeLong(this.totalSteps);
        dest.writeLong(this.totalUsedTime);
        dest.writeLong(this.totalCalorie);
        dest.writeLong(this.level);
        dest.writeLong(this.rank);
        dest.writeString(this.address);
        dest.writeString(this.mac);
        dest.writeString(this.gmtCreate);
        dest.writeString(this.gmtModify);
        dest.writeString(this.isDeleted);
        dest.writeFloat(this.distance);
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }

        @Override
        public User createFromParcel(Parcel source) {
            // Each read overwrites a field default. A string written as null comes back as null,
            // not as the empty default.
            User user = new User();

            user.userId = source.readString();
            user.phone = source.readString();
            user.userPassword = source.readString();
            user.userName = source.readString();
            user.headIcon = source.readString();
            user.sex = source.readString();
            user.birthYear = source.readInt();
            user.age = source.readInt();
            user.height = source.readFloat();
            user.weight = source.readFloat();
            user.bmi = source.readFloat();
            user.gpsX = source.readDouble();
            user.gpsY = source.readDouble();
            user.totalSteps = source.readLong();
            user.totalUsedTime = source.readLong();
            user.totalCalorie = source.readLong();
            user.level = source.readLong();
            user.rank = source.readLong();
            user.address = source.readString();
            user.mac = source.readString();
            user.gmtCreate = source.readString();
            user.gmtModify = source.readString();
            user.isDeleted = source.readString();
            // distance is read last to match its position in writeToParcel.
            user.distance = source.readFloat();

            return user;
        }
    };

    /**
     * An age of 0 means unknown. If birthYear is non-zero, age is then derived as the current
     * calendar year minus birthYear and stored back into age, so later calls return the cached
     * value; otherwise 0 is returned and nothing is cached. For example, a birthYear
     * 30 years before the current year yields 30. birthYear must be non-null on this path.
     */
    public int age() {
        if (age == 0 && birthYear != 0) {
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            age = year - birthYear;
        }
        return age;
    }
}
