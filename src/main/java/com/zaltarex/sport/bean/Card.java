/*
 * Holds one card record whose data may sit in either of two field sets: the plain fields or the
 * card-prefixed ones. Most getters read the plain field first and fall back to its card-prefixed
 * counterpart. update merges another Card into this one, taking an incoming value only when it is
 * non-empty, non-zero or non-null, depending on the field. The Parcelable code writes and reads
 * every field in one fixed order, so writeToParcel and createFromParcel must change together.
 */
package com.zaltarex.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Card implements Parcelable{
	public long gmtCreate 		= 0L;
	public long gmtModify 		= 0L;
	public String gymId 		= "";
	public String id 			= "";
	public String isDeleted 	= "";
	public String name 			= "";
	public String image 		= "";
	public float price 			= 0F;
	public int state 			= 0;
	public String cycle 		= "";
	public int times 			= 0;
	public String type 			= "";
	public boolean typeOfCycle 	= false;
	public boolean typeOfTimes 	= false;
	public String unit 			= "";
	
	/**
	 * Card-prefixed counterparts, read by the getters when the plain field is empty or zero.
	 * cardEnd, usedTimes and userLevel have no plain counterpart.
	 */
	public long cardCreate 		= 0L;
	public long cardEnd 		= 0L;
	public String cardId 		= "";
	public String cardType 		= "";
	public int usedTimes 		= 0;
	public String userLevel 	= "";
	public String cardCycle 	= "";
	public String cardImage 	= "";
	public String cardName 		= "";
	public float cardPrice 		= 0F;
	public int cardTimes 		= 0;
	
	public String description 	= "";
	public String gymName 		= "";
	public String serviceFacility 		= "";

	public Card() {}
	
	public Card(String cycle, long gmtCreate, long gmtModify, String gymId, String id, String isDeleted, String name, float price, int state, int times, String type,
			boolean typeOfCycle, boolean typeOfTimes, String unit) {
		super();
		this.cycle = cycle;
		this.gmtCreate = gmtCreate;
		this.gmtModify = gmtModify;
		this.gymId = gymId;
		this.id = id;
		this.isDeleted = isDeleted;
		this.name = name;
		this.price = price;
		this.state = state;
		this.times = times;
		this.type = type;
		this.typeOfCycle = typeOfCycle;
		this.typeOfTimes = typeOfTimes;
		this.unit = unit;
	}

	/**
	 * Empty strings and zero numbers in the incoming card keep this card's value. isDeleted, unit,
	 * description, gymName and serviceFacility are only kept when the incoming value is null, so
	 * an empty string overwrites them. Example: an incoming price of 0 keeps 9.9, while 19.9
	 * replaces it.
	 */
	public void update(Card card) {
		// getCreate is used on both sides, so an incoming card that only has cardCreate still
		// counts.
		this.gmtCreate 	= card.getCreate() == 0L? getCreate() : card.getCreate();
		this.gmtModify 	= card.gmtModify == 0L ? this.gmtModify : card.gmtModify;
		this.gymId 		= (TextUtils.isEmpty(card.gymId))? this.gymId : card.gymId;
		this.id 		= (TextUtils.isEmpty(card.getId()))? getId() : card.getId();
		this.isDeleted 	= (card.isDeleted == null)? this.isDeleted : card.isDeleted;
		this.name 		= (TextUtils.isEmpty(card.getName())) ? getName() : card.getName();
		this.image 		= (TextUtils.isEmpty(card.getImage())) ? getImage() : card.getImage();
		this.price 		= (card.getPrice() == 0F)? getPrice() : card.getPrice();
		this.state 		= (card.state == 0) ? this.state : card.state;
		this.cycle 		= (TextUtils.isEmpty(card.getCycle())) ? getCycle() : card.getCycle();
		this.times 		= (card.getTimes() == 0)? getTimes() : card.getTimes();
		this.type 		= (TextUtils.isEmpty(card.getType())) ? getType() : card.getType();
		// type is merged first, so this.typeOfCycle() already reads the new type. Example: an
		// incoming type of "times" makes both sides' typeOfCycle() false, so the flag becomes
		// false.
		this.typeOfCycle= card.typeOfCycle()? card.typeOfCycle() : this.typeOfCycle();
		this.typeOfTimes= card.typeOfTimes()? card.typeOfTimes() : this.typeOfTimes();
		this.unit 		= (card.unit == null) ? this.unit : card.unit;
		
		// The card-prefixed copies are refilled from getters that now read the merged plain
		// fields, so they mirror the merged values.
		this.cardCycle 	= (TextUtils.isEmpty(card.getCycle())) ? getCycle() : card.getCycle();
		this.cardImage 	= (TextUtils.isEmpty(card.getImage())) ? getImage() : card.getImage();
		this.cardName 	= (TextUtils.isEmpty(card.cardName)) ? getName() : card.getName();
		this.cardPrice 	= (card.getPrice() == 0F)? getPrice() : card.getPrice();
		this.cardTimes 	= (card.getTimes() == 0)? getTimes() : card.getTimes();
		
		this.description 	= (card.description == null)? this.description : card.description;
		this.gymName 		= (card.gymName == null)? this.gymName : card.gymName;
		this.serviceFacility 		= (card.serviceFacility == null)? this.serviceFacility : card.serviceFacility;
	}
	
	public String getId() {
		// Returns null, not an empty string, when both id and cardId are empty; the getCycle,
		// getImage, getName and getType getters below behave the same way.
		return !TextUtils.isEmpty(id)? this.id : !TextUtils.isEmpty(cardId) ? this.cardId : null;
	}
	
	public String getCycle() {
		return !TextUtils.isEmpty(cycle)? this.cycle : !TextUtils.isEmpty(cardCycle) ? this.cardCycle : null;
	}
	
	public String getImage() {
		return !TextUtils.isEmpty(image)? this.image : !TextUtils.isEmpty(cardImage) ? this.cardImage : null;
	}
	
	public String getName() {
		return !TextUtils.isEmpty(name)? this.name : !TextUtils.isEmpty(cardName) ? this.cardName : null;
	}
	
	public long getCreate() {
		// Returns 0 when neither creation time is set.
		return gmtCreate != 0L ? gmtCreate : cardCreate != 0L ? cardCreate : 0;
	}
	
	/**
	 * Precedence is the type text, then the cardType text, then the stored flag. Example: type
	 * "times" gives false even when the typeOfCycle flag is true.
	 */
	public boolean typeOfCycle() {
		boolean result = false;
		
		if (!TextUtils.isEmpty(type)) {
			result = type.equals("cycle");
		} else if (!TextUtils.isEmpty(cardType)) {
			result = cardType.equals("cycle");
		} else if (typeOfCycle) {
			result = typeOfCycle;
		} else if (typeOfTimes) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Mirrors typeOfCycle: a non-empty type or cardType decides the result before the stored
	 * typeOfTimes flag is consulted.
	 */
	public boolean typeOfTimes() {
		boolean result = false;
		if (!TextUtils.isEmpty(type)) {
			result = type.equals("times");
		} else if (!TextUtils.isEmpty(cardType)) {
			result = cardType.equals("times");
		} else if (typeOfTimes) {
			result = typeOfTimes;
		} else if (typeOfCycle) {
			result = false;
		}
		return result;
	}
	
	public String getType() {
		return !TextUtils.isEmpty(type) ? type : !TextUtils.isEmpty(cardType) ? cardType : null;
	}
	
	public float getPrice() {
		return price != 0F ? price : cardPrice != 0F ? cardPrice : 0F;
	}
	
	public int getTimes() {
		return times != 0 ? times : cardTimes != 0 ? cardTimes : 0;
	}
	
	public String getServiceFacility() {
		// Strips array brackets and quotes from text such as ["Pool","Sauna"], giving Pool,Sauna.
		// A null value gives an empty string.
		return serviceFacility != null? serviceFacility.replaceAll("\\[\"", "").replaceAll("\",\"", ",").replaceAll("\"\\]", "") : "";
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, and a mismatch would shift
	 * every later value.
	 */
	public static final Parcelable.Creator<Card> CREATOR = new Creator<Card>() {
		@Override
		public Card[] newArray(int size) {
			return new Card[size];
		}
		
		@Override
		public Card createFromParcel(Parcel source) {
			Card card = new Card();
			card.gmtCreate = source.readLong();
			card.gmtModify = source.readLong();
			card.gymId = source.readString();
			card.id = source.readString();
			card.isDeleted = source.readString();
			card.name = source.readString();
			card.image = source.readString();
			card.price = source.readFloat();
			card.state = source.readInt();
			card.cycle = source.readString();
			card.times = source.readInt();
			card.type = source.readString();
			// Booleans travel as ints, and any nonzero value reads back as true.
			card.typeOfCycle = source.readInt() != 0;
			card.typeOfTimes = source.readInt() != 0;
			card.unit = source.readString();
			card.cardCreate = source.readLong();
			card.cardEnd = source.readLong();
			card.cardId = source.readString();
			card.cardType = source.readString();
			card.usedTimes = source.readInt();
			card.userLevel = source.readString();
			card.cardCycle = source.readString();
			card.cardImage = source.readString();
			card.cardName = source.readString();
			card.cardPrice = source.readFloat();
			card.cardTimes = source.readInt();
			card.description = source.readString();
			card.gymName = source.readString();
			card.serviceFacility = source.readString();
			return card;
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flag) {
		// The order here is the wire format that createFromParcel expects.
		dest.writeLong(gmtCreate);
		dest.writeLong(gmtModify);
		dest.writeString(gymId);
		dest.writeString(id);
		dest.writeString(isDeleted);
		dest.writeString(name);
		dest.writeString(image);
		dest.writeFloat(price);
		dest.writeInt(state);
		dest.writeString(cycle);
		dest.writeInt(times);
		dest.writeString(type);
		dest.writeInt(typeOfCycle?1:0);
		dest.writeInt(typeOfTimes?1:0);
		dest.writeString(unit);
		dest.writeLong(cardCreate);
		dest.writeLong(cardEnd);
		dest.writeString(cardId);
		dest.writeString(cardType);
		dest.writeInt(usedTimes);
		dest.writeString(userLevel);
		dest.writeString(cardCycle);
		dest.writeString(cardImage);
		dest.writeString(cardName);
		dest.writeFloat(cardPrice);
		dest.writeInt(cardTimes);
		dest.writeString(description);
		dest.writeString(gymName);
		dest.writeString(serviceFacility);
	}
}
