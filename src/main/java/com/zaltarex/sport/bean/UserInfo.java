/*
 * Holds a user's profile details together with friend and blacklist state, medals and favourite
 * sports, and converts to and from User. fromUser and update copy values from a User, toUser
 * builds a new User, and updateUser writes into an existing one. fromUser, update and updateUser
 * skip values that are null, empty or zero, except age in fromUser, which is always assigned;
 * toUser copies everything as it is. writeToParcel and createFromParcel share one field order.
 */
package com.zaltarex.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 返回用户的详细信息。
 */
public class UserInfo implements Parcelable {

    public String id;
    public String userId;        // 用户id
    public String phone;         // 手机号
    public String userName;      // 用户名称
    public float weight;         // 体重
    public float BMI;
    public double GPSX;
    public double GPSY;
    public double distance;
    public String address;
    public String avatar;
    public String sex;          // 性别
    public float calorie;       // 卡路里
    public int age;             // 年龄
    public int friends;         // 好友数量
    /**
     * isFriend() treats only 1 as true, so any other value means not a friend.
     */
    public int isFriend = 0;    // 是否是好友 0 否 1 是
    public boolean isBlack = false; // 是否是黑名单
    public ArrayList<Medal> medal;
    public long level;          // 等级
    public int notes;
    public long steps;          // 步数
    public float usedTime;      // 消耗时间
    public float height;        // 身高
    public ArrayList<String> favoriteSport;

    public boolean isFriend() {
        return isFriend == 1;
    }

    public boolean isBlack() {
        return isBlack;
    }

    public static UserInfo fromUser(User user) {
        if (user == null)
            return null;

        UserInfo userInfo = new UserInfo();
        // id and userId both come from user.userId. A zero or empty source value leaves the
        // UserInfo field at its null or 0 default.
        if (!TextUtils.isEmpty(user.userId)) {
            userInfo.id = user.userId;
        }
        if (!TextUtils.isEmpty(user.userId)) {
            userInfo.userId = user.userId;
        }
        if (!TextUtils.isEmpty(user.phone)) {
            userInfo.phone = user.phone;
        }
        if (!TextUtils.isEmpty(user.userName)) {
            userInfo.userName = user.userName;
        }
        if (!isNull(user.weight)) {
            userInfo.weight = user.weight;
        }
        if (!isNull(user.bmi)) {
            userInfo.BMI = user.bmi;
        }
        if (!isNull(user.gpsX)) {
            userInfo.GPSX = user.gpsX;
        }
        if (!isNull(user.gpsY)) {
            userInfo.GPSY = user.gpsY;
        }
        if (!TextUtils.isEmpty(user.address)) {
            userInfo.address = user.address;
        }
        if (!TextUtils.isEmpty(user.headIcon)) {
            userInfo.avatar = user.headIcon;
        }
        if (!TextUtils.isEmpty(user.sex)) {
            userInfo.sex = user.sex;
        }
        if (!isNull(user.totalCalorie)) {
            userInfo.calorie = user.totalCalorie;
        }
        // Assigned even when zero. user.age() may compute age from birthYear and store it back
        // into the passed User, so this call can change its argument.
        userInfo.age = user.age();
        if (!isNull(user.level)) {
            // level and totalSteps go through intValue, so a Long outside the int range wraps
            // before it is widened back to long.
            userInfo.level = user.level.intValue();
        }
        if (!isNull(user.totalSteps)) {
            userInfo.steps = user.totalSteps.intValue();
        }
        if (!isNull(user.totalUsedTime)) {
            userInfo.usedTime = user.totalUsedTime;
        }
        if (!isNull(user.height)) {
            userInfo.height = user.height;
        }
        
        return userInfo;
    }

    public User toUser() {
        User user = new User();
        // Falls back to id when userId is null.
        user.userId = userId == null ? id : userId;
        user.phone = phone;
        user.userName = userName;
        user.weight = weight;
        user.bmi = BMI;
        user.gpsX = GPSX;
        user.gpsY = GPSY;
        user.address = address;
        user.headIcon = avatar;
        user.sex = sex;
        // The float-to-long casts drop the fraction, so a calorie of 123.9 becomes 123, and
        // usedTime is truncated the same way. Fields that UserInfo lacks, such as the password,
        // keep the defaults of the new User.
        user.totalCalorie = (long) calorie;
        user.age = age;
        user.level = level;
        user.totalSteps = steps;
        user.totalUsedTime = (long) usedTime;
        user.height = height;

        return user;
    }

    /**
     * 只是更新与UserInfo中相关的字段，不新建User对象。
     * 
     * @param user
     */
    public void updateUser(User user) {
        if (user == null)
            return;

        // Only the fields below are written. phone, weight, height and every User field not listed
        // here are left as they are.
        if (!TextUtils.isEmpty(userId)) {
            user.userId = userId;
        }
        if (!TextUtils.isEmpty(userName)) {
            user.userName = userName;
        }
        if (!isNull(BMI)) {
            user.bmi = BMI;
        }
        if (!isNull(GPSX)) {
            user.gpsX = GPSX;
        }
        if (!isNull(GPSY)) {
            user.gpsY = GPSY;
        }
        if (!TextUtils.isEmpty(address)) {
            user.address = address;
        }
        if (!TextUtils.isEmpty(avatar)) {
            user.headIcon = avatar;
        }
        if (!TextUtils.isEmpty(sex)) {
            user.sex = sex;
        }
        if (!isNull(calorie)) {
            user.totalCalorie = (long) calorie;
        }
        // The primitive fields are autoboxed to pick the matching isNull overload, so a zero age,
        // level, steps or usedTime is never written.
        if (!isNull(age)) {
            user.age = age;
        }
        if (!isNull(level)) {
            user.level = level;
        }
        if (!isNull(steps)) {
            user.totalSteps = steps;
        }
        if (!isNull(usedTime)) {
            user.totalUsedTime = (long) usedTime;
        }
    }
    
    /**
     * 将一个Bean中所有非空的字段，更新到该对象。
     * 
     * @param user
     */
    public void update(User user) {
        if (user == null)
            return;

        // Works like updateUser in the other direction and also takes height. phone and weight are
        // not taken from user.
        if (!TextUtils.isEmpty(user.userId)) {
            userId = user.userId;
        }
        if (!TextUtils.isEmpty(user.userName)) {
            userName = user.userName;
        }
        if (!isNull(user.bmi)) {
            BMI = user.bmi;
        }
        if (!isNull(user.gpsX)) {
            GPSX = user.gpsX;
        }
        if (!isNull(user.gpsY)) {
            GPSY = user.gpsY;
        }
        if (!TextUtils.isEmpty(user.address)) {
            address = user.address;
        }
        if (!TextUtils.isEmpty(user.headIcon)) {
            avatar = user.headIcon;
        }
        if (!TextUtils.isEmpty(user.sex)) {
            sex = user.sex;
        }
        if (!isNull(user.totalCalorie)) {
            calorie = user.totalCalorie;
        }
        if (!isNull(user.age)) {
            age = user.age;
        }
        if (!isNull(user.level)) {
            level = user.level.intValue();
        }
        if (!isNull(user.totalSteps)) {
            steps = user.totalSteps.intValue();
        }
        if (!isNull(user.totalUsedTime)) {
            // totalUsedTime goes through intValue before it is widened to float, so a value
            // outside the int range wraps.
            usedTime = user.totalUsedTime.intValue();
        }
        if (!isNull(user.height)) {
            height = user.height;
        }
    }

    /**
     * In all four overloads zero counts the same as null. A NaN float or double is neither, so it
     * is treated as present.
     */
    public static boolean isNull(Float f) {
        return f == null || f == 0;
    }

    public static boolean isNull(Integer i) {
        return i == null || i == 0;
    }

    public static boolean isNull(Double i) {
        return i == null || i == 0;
    }

    public static boolean isNull(Long l) {
        return l == null || l == 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match createFromParcel. isBlack is stored as the int 1 or 0, and medal goes
        // through writeList, followed by favoriteSport.
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeString(phone);
        dest.writeString(userName);
        dest.writeFloat(weight);
        dest.writeFloat(BMI);
        dest.writeDouble(GPSX);
        dest.writeDouble(GPSY);
        dest.writeDouble(distance);
        dest.writeString(address);
        dest.writeString(avatar);
        dest.writeString(sex);
        dest.writeFloat(calorie);
        dest.writeInt(age);
        dest.writeInt(friends);
        dest.writeInt(isFriend);
        dest.writeInt(isBlack ? 1 : 0);
        dest.writeLong(level);
        dest.writeInt(notes);
        dest.writeLong(steps);
        dest.writeFloat(usedTime);
        dest.writeFloat(height);
        dest.writeList(medal);
        dest.writeStringList(favoriteSport);
    }

    public static final Parcelable.Creator<UserInfo> CREATOR = new Creator<UserInfo>() {

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }

        @Override
        public UserInfo createFromParcel(Parcel source) {
            UserInfo userInfo = new UserInfo();
            userInfo.id = source.readString();
            userInfo.userId = source.readString();
            userInfo.phone = source.readString();
            userInfo.userName = source.readString();
            userInfo.weight = source.readFloat();
            userInfo.BMI = source.readFloat();
            userInfo.GPSX = source.readDouble();
            userInfo.GPSY = source.readDouble();
            userInfo.distance = source.readDouble();
            userInfo.address = source.readString();
            userInfo.avatar = source.readString();
            userInfo.sex = source.readString();
            userInfo.calorie = source.readFloat();
            userInfo.age = source.readInt();
            userInfo.friends = source.readInt();
            userInfo.isFriend = source.readInt();
            // Any non-zero int reads back as true, which matches the 1 or 0 written for isBlack.
            userInfo.isBlack = source.readInt() == 0 ? false : true;
            userInfo.level = source.readLong();
            userInfo.notes = source.readInt();
            userInfo.steps = source.readLong();
            userInfo.usedTime = source.readFloat();
            userInfo.height = source.readFloat();
            // A fresh list is created first because readList adds into an existing list. Medal's
            // class loader is used to rebuild each element.
            userInfo.medal = new ArrayList<Medal>();
            source.readList(userInfo.medal, Medal.class.getClassLoader());
            userInfo.favoriteSport = source.createStringArrayList();

            return userInfo;
        }
    };
}
