/*
 * Records one exercise entry (type, measured value, time, calorie and targets) plus per-session
 * running figures, and passes it between components as a Parcelable. key() derives a cache key
 * from type and typeId, and the static key helpers give the same value so callers can look entries
 * up without an instance. update merges another entry's non-zero fields and stamps the
 * modification time, and copy clones every field including the session figures. Parcel writes and
 * reads go field by field in one fixed order, using -1 and 0 as markers for a null id, key and
 * dates.
 */
package com.zaltarex.sport.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 运动数据
 */
public class Sport implements Parcelable {

	/**
	 * Values for status; update leaves status unchanged when the incoming value is 0.
	 */
	public static final int STATUS_OK = 1,
			STATUS_REFRESHING = 2;

	public Long id;

	/** 运动编号 */
	public String sportId = "";

	/** 用户编号 */
	public String userId = "";

	/** 运动分类编号 */
	public Integer type = 0;
	
	/** 运动分类子编号 */
	public String typeId = "";

	/** 运动项目名称 */
	public String name = "";

	/** 体重 */
	public Float weight = 0f;

	/** 运动时长 */
	public Float time = 0f;

	/** 锻炼值 */
	public Float value = 0f;
	
	/** 运动速度 */
	public Float speed = 0f;

	/** 运动阻力 */
	public Float pressure = 0f;
	
	/** 扩展参数 */
	public String extra = "";

	/** 消耗热量 */
	public Float calorie = 0f;

	/** 上次锻炼值（锻炼值=时长 或 数量）  */
	public Float lastValue = 0f;
	
	/** 目标锻炼值（锻炼值=时长 或 数量） */
	public Float targetValue = 0f;

	/** 锻炼的值采用的单位 如，分钟、次、组、次/分钟 */
	public String unit = "";

	/** 运动状态 1：正常 */
	public Integer status = 0;

	/** 设备类型  */
	public String device = "";

	/** 创建时间 */
	public Date gmtCreate;

	/** 修改时间 */
	public Date gmtModify;
	
	/** 是否删除 N.N,Y */
	public String isDeleted = "";
	
	/**
	 * Cached result of key(); null until first computed, and carried across Parcel and copy.
	 */
	private Integer key = null;
	
	/** 本次运动前在这项运动上运动值的总和*/
	public float totalValueExceptThisTime = 0;
	/** 本次运动前在这项运动上运动时间的总和*/
	public float totalTimeExceptThisTime = 0;
	/** 本次运动前在这项运动上运动热量的总和*/
	public float totalCalorieExceptThisTime = 0;

	/** 本次运动时长 */
	public float timeThis = 0f;

	/** 本次运动量 */
	public float valueThis = 0f;
	
	/** 本次运动热量 */
	public float calorieThis = 0f;

	/** 瞬时阻力 */
	public float instantPressure = 0f;

	/** 瞬时速度 */
	public float instantSpeed = 0f;
	
	public Sport() {
	}

	public Sport(Long id) {
		this.id = id;
	}

	public Sport(Long id, String sportId, String userId, Integer type,
			String typeId, String name, Float weight, Float time,
			Float value, Float speed, Float pressure, String extra, Float calorie,
			Float lastValue, Float targetValue, String unit,
			Integer status, String device, Date gmtCreate,
			Date gmtModify, String isDeleted) {
		this.id = id;
		this.sportId = sportId;
		this.userId = userId;
		this.type = type;
		this.typeId = typeId;
		this.name = name;
		this.weight = weight;
		this.time = time;
		this.value = value;
		this.speed = speed;
		this.pressure = pressure;
		this.extra = extra;
		this.calorie = calorie;
		this.lastValue = lastValue;
		this.targetValue = targetValue;
		this.unit = unit;
		this.status = status;
		this.device = device;
		this.gmtCreate = gmtCreate;
		this.gmtModify = gmtModify;
		this.isDeleted = isDeleted;
	}

	@Override
	public String toString() {
		// Prints only a subset of the fields; dates use yyyy-MM-dd HH:mm:ss in the default locale,
		// or "-" when unset.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		StringBuilder builder = new StringBuilder();
		builder.append("\nsuper=" + super.toString());
		builder.append("\nid=" + id);
		builder.append("\nsportId=" + sportId);
		builder.append("\nuserId=" + userId);
		builder.append("\ntype=" + type);
		builder.append("\ntypeId=" + typeId);
		builder.append("\nname=" + name);
		builder.append("\nweight=" + weight);
		builder.append("\ntime=" + time);
		builder.append("\nvalue=" + value);
		builder.append("\nextra=" + extra);
		builder.append("\ncalorie=" + calorie);
		builder.append("\nlastValue=" + lastValue);
		builder.append("\ntargetValue=" + targetValue);
		builder.append("\nunit=" + unit);
		builder.append("\nstatus=" + status);
		builder.append("\ndevice=" + device);
		builder.append("\ngmtCreate=" + (gmtCreate == null ? "-" : df.format(gmtCreate)));
		builder.append("\ngmtModify=" + (gmtModify == null ? "-" : df.format(gmtModify)));
		return builder.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Dates are copied into new Date objects so the copy doesn't share them; gmtCreate and
	 * gmtModify are read directly, so both are expected to be set. The cached key is copied too,
	 * so the copy keeps this entry's key.
	 */
	public Sport copy() {
		Sport sport = new Sport();
		sport.id = id;
		sport.sportId = sportId;
		sport.userId = userId;
		sport.type = type;
		sport.typeId = typeId;
		sport.name = name;
		sport.weight = weight;
		sport.time = time;
		sport.value = value;
		sport.speed = speed;
		sport.pressure = pressure;
		sport.extra = extra;
		sport.calorie = calorie;
		sport.lastValue = lastValue;
		sport.targetValue = targetValue;
		sport.unit = unit;
		sport.status = status;
		sport.device = device;
		sport.gmtCreate = new Date(gmtCreate.getTime());
		sport.gmtModify = new Date(gmtModify.getTime());
		sport.isDeleted = isDeleted;
		sport.key = key;
		sport.totalValueExceptThisTime = totalValueExceptThisTime;
		sport.totalTimeExceptThisTime = totalTimeExceptThisTime;
		sport.totalCalorieExceptThisTime = totalCalorieExceptThisTime;
		sport.timeThis = timeThis;
		sport.valueThis = valueThis;
		sport.calorieThis = calorieThis;
		sport.instantPressure = instantPressure;
		sport.instantSpeed = instantSpeed;
		return sport;
	}
	
	/**
	 * Takes each listed field from the other entry only when it is non-zero (numbers) or non-null
	 * (strings); unit follows value, so it changes only with a new non-zero value. E.g. incoming
	 * time 0 and calorie 12 keeps this time and sets calorie to 12. gmtModify is always reset to
	 * now. Fields not listed, such as name, speed and pressure, are never changed.
	 */
	public void update(Sport sport) {
		if (sport.weight != 0) {
			weight = sport.weight;
		}
		if (sport.time != 0) {
			time = sport.time;
		}
		if (sport.value != 0) {
			value = sport.value;
			if (sport.unit != null) {
				unit = sport.unit;
			}
		}
		if (sport.extra != null) {
			extra = sport.extra;
		}
		if (sport.calorie != 0) {
			calorie = sport.calorie;
		}
		if (sport.lastValue != 0) {
			lastValue = sport.lastValue;
		}
		if (sport.targetValue != 0) {
			targetValue = sport.targetValue;
		}
		if (sport.status != 0) {
			status = sport.status;
		}
		if (sport.device != null) {
			device = sport.device;
		}
		gmtModify = new Date();
	}

	/**
	 * Computed once and cached, so changing type or typeId afterwards leaves the key as it was.
	 * With an empty typeId it is Integer.hashCode of type, which is type itself (type 3 gives 3);
	 * otherwise type and typeId are joined as a string, so type 3 with typeId "12" hashes "312".
	 */
	public int key() {
		if (key == null) {
			if (TextUtils.isEmpty(typeId)) {
				key = Integer.valueOf(type).hashCode();
			} else {
				key = (type + typeId).hashCode();
			}
		}
		return key;
	}
	
	public static int key(int type) {
		return Integer.valueOf(type).hashCode();
	}
	
	/**
	 * Gives the same value as the instance key() for the same type and typeId, e.g. key(3, "12")
	 * equals "312".hashCode().
	 */
	public static int key(int type, String typeId) {
		return TextUtils.isEmpty(typeId) ? Integer.valueOf(type).hashCode() : (type +""+ typeId).hashCode();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null id is written as -1, and createFromParcel turns -1 back into null.
		dest.writeLong(id == null ? -1 : id);
		dest.writeString(sportId);
		dest.writeString(userId);
		dest.writeInt(type);
		dest.writeString(typeId);
		dest.writeString(name);
		dest.writeFloat(weight);
		dest.writeFloat(time);
		dest.writeFloat(value);
		dest.writeFloat(speed);
		dest.writeFloat(pressure);
		dest.writeString(extra);
		dest.writeFloat(calorie);
		dest.writeFloat(lastValue);
		dest.writeFloat(targetValue);
		dest.writeString(unit);
		dest.writeInt(status);
		dest.writeString(device);
		// A null date is written as 0; createFromParcel reads 0 back as the current time, not as
		// null.
		dest.writeLong(gmtCreate == null ? 0 : gmtCreate.getTime());
		dest.writeLong(gmtModify == null ? 0 : gmtModify.getTime());
		dest.writeString(isDeleted);
		// -1 marks an uncomputed key; reading it back leaves key null so key() computes it again.
		dest.writeInt(key == null ? -1 :	key);
		dest.writeFloat(totalValueExceptThisTime);
		dest.writeFloat(totalTimeExceptThisTime);
		dest.writeFloat(totalCalorieExceptThisTime);
		dest.writeFloat(timeThis);
		dest.writeFloat(valueThis);
		dest.writeFloat(calorieThis);
		dest.writeFloat(instantPressure);
		dest.writeFloat(instantSpeed);
	}
	
	public static final Parcelable.Creator<Sport> CREATOR = new Parcelable.Creator<Sport>() {
		
		@Override
		public Sport[] newArray(int size) {
			return new Sport[size];
		}
		
		@Override
		public Sport createFromParcel(Parcel in) {
			// Reads in exactly the order writeToParcel wrote; any field added there must be read
			// here at the same position.
			Sport sport = new Sport();
			long id = in.readLong();
			sport.id = id == -1 ? null : id;
			sport.sportId = in.readString();
			sport.userId = in.readString();
			sport.type = in.readInt();
			sport.typeId = in.readString();
			sport.name = in.readString();
			sport.weight = in.readFloat();
			sport.time = in.readFloat();
			sport.value = in.readFloat();
			sport.speed = in.readFloat();
			sport.pressure = in.readFloat();
			sport.extra = in.readString();
			sport.calorie = in.readFloat();
			sport.lastValue = in.readFloat();
			sport.targetValue = in.readFloat();
			sport.unit = in.readString();
			sport.status = in.readInt();
			sport.device = in.readString();
			long gc = in.readLong();
			sport.gmtCreate = gc == 0 ? new Date() : new Date(gc);
			long gm = in.readLong();
			sport.gmtModify = gm == 0 ? new Date() : new Date(gm);
			sport.isDeleted = in.readString();
			int k = in.readInt();
			sport.key = k == -1 ? null : (Integer)k;
			sport.totalValueExceptThisTime = in.readFloat();
			sport.totalTimeExceptThisTime = in.readFloat();
			sport.totalCalorieExceptThisTime = in.readFloat();
			sport.timeThis = in.readFloat();
			sport.valueThis = in.readFloat();
			sport.calorieThis = in.readFloat();
			sport.instantPressure = in.readFloat();
			sport.instantSpeed = in.readFloat();
			return sport;
		}
	};
	
}
