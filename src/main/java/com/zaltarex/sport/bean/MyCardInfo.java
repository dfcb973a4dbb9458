/*
 * Holds a user's membership card (cycle, expiry, image, name, price, counts, level, creation time
 * and usage records) and passes it between components as a Parcelable. writeToParcel and
 * createFromParcel share one order for the eight scalar fields, and userRecords is written after
 * them.
 */
package com.zaltarex.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MyCardInfo implements Parcelable {
	public String cardCycle;// "cardCycle": 0, 卡周期  周/月
	public Long cardEnd;// "cardEnd": 1455126428844, 卡到期时间
	public String cardImage;// "cardImage": "/coach/temp/1453879362247-3398.jpeg", 卡头图
	public String cardName;// "cardName": "nO4tOZPZK", 卡名称
	public Long cardPrice; // "cardPrice": 0, 卡价格
	public Long usedTimes;// "usedTimes": 0 ,剩余次数
	public String userLevel;// "userLevel": 会员卡
	public long cardCreate; // "cardCreate": 14745698970 卡开通时间
	/**
	 * Starts as an empty list rather than null.
	 */
	public List<UserRecord> userRecords = new ArrayList<UserRecord>();

	public MyCardInfo() {
	}

	public MyCardInfo(String cardCycle, Long cardEnd, String cardImage,
			String cardName, Long cardPrice, Long usedTimes, String userLevel,
			long cardCreate, List<UserRecord> userRecords) {
		this.cardCycle = cardCycle;
		this.cardEnd = cardEnd;
		this.cardImage = cardImage;
		this.cardName = cardName;
		this.cardPrice = cardPrice;
		this.usedTimes = usedTimes;
		this.userLevel = userLevel;
		this.cardCreate = cardCreate;
		this.userRecords = userRecords;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// cardEnd, cardPrice and usedTimes are boxed Longs that writeLong unboxes, so they must be
		// non-null before writing; the write order here is the order createFromParcel reads.
		dest.writeString(cardCycle);
		dest.writeLong(cardEnd);
		dest.writeString(cardImage);
		dest.writeString(cardName);
		dest.writeLong(cardPrice);
		dest.writeLong(usedTimes);
		dest.writeString(userLevel);
		dest.writeLong(cardCreate);
		dest.writeList(userRecords);
	}

	public static final Creator<MyCardInfo> CREATOR = new Creator<MyCardInfo>() {

		@Override
		public MyCardInfo[] newArray(int size) {
			return new MyCardInfo[size];
		}

		@Override
		public MyCardInfo createFromParcel(Parcel s) {
			// Built from the no-arg constructor, so userRecords starts as an empty list.
			MyCardInfo obj = new MyCardInfo();
			obj.cardCycle = s.readString();
			// readLong returns a primitive, so the boxed fields filled from it are never null
			// after unparceling.
			obj.cardEnd = s.readLong();
			obj.cardImage = s.readString();
			obj.cardName = s.readString();
			obj.cardPrice = s.readLong();
			obj.usedTimes = s.readLong();
			obj.userLevel = s.readString();
			obj.cardCreate = s.readLong();
			//TODO userRecords数据
			return obj;
		}
	};
}
