/*
 * Converts stored Sport entries into the upload form tied to a user. getUploadSports loads every
 * Sport for the user through SportDao and maps each with from(User, Sport), which copies value,
 * time, calorie, detail and unit, stamps an upload time, and for weighing entries also derives
 * weight and BMI.
 */
package com.zaltarex.sport.bean;

import android.content.Context;

import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.sport.dao.SportDao;
import com.zaltarex.sport.model.SportModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 运动数据
 */
public class SportData {

	/** id */
	public Long localId;

	/** id */
	public String id;

	/** 用户id */
	public String userId;

	/** 运动类型 */
	public String type;

	/** 体重 单位：公斤 */
	public Float weight;

	/** 次数 或 距离 或 时间 或 速度 */
	public Float amount;

	/** 用时 */
	public Float usedTime;

	/** 消耗热量 */
	public Float calorie;

	/** 体质指数 单位：kg/m^2 */
	public Float bmi;

	/** 运动包含的具体的项目描述 */
	public String detail;

	/** 运动的编号 */
	public String typeId;

	/** 运动开始时间 */
	public String uploadTime;

	/** 创建时间 */
	public long gmtCreate;

	/** 修改时间 */
	public long gmtModify;

	/** 是否删除 */
	public String isDeleted;

	/** 运动值的单位 */
	public String unit;

	/** 试图上传的日期 */
	public String upday;

	/** 试图上传的月份 */
	public String upmonth;

	/**
	 * Fills in a missing gmtCreate or gmtModify on the passed Sport itself, so the input is
	 * changed. uploadTime is gmtCreate formatted as yyyyMMddHHmmss in the default locale.
	 */
	public static SportData from(User user, Sport sport) {
		SportData sportData = new SportData();
		sportData.localId = sport.id;
		sportData.userId = user.userId;
		sportData.type = SportModel.getTypeServerName(sport.type);
		// 称重：锻炼值即体重
		if (sport.type == 5) {
			sportData.weight = sport.value;
			if (user.height != 0) {
				sportData.bmi = bmi(sportData.weight, user.height);
			}
		}
		if (sport.weight != 0) {
			sportData.weight = sport.weight;
		}
		sportData.amount = sport.value;
		sportData.usedTime = sport.time;
		sportData.calorie = sport.calorie;
		sportData.detail = sport.extra;
		sportData.unit = sport.unit;
		if (sport.gmtCreate == null) {
			sport.gmtCreate = new Date();
		}
		if (sport.gmtModify == null) {
			sport.gmtModify = new Date();
		}
		SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		sportData.uploadTime = dateFormat1.format(sport.gmtCreate);
		return sportData;
	}

	/**
	 * Returns null rather than an empty list when the user or the sports are missing or empty.
	 */
	public static ArrayList<SportData> from(User user, List<Sport> sports) {
		if (user == null || sports == null || sports.size() == 0) {
			return null;
		}
		int size = sports.size();
		ArrayList<SportData> sportDatas = new ArrayList<SportData>();
		for (int i = 0; i < size; i++) {
			SportData sportData = SportData.from(user, sports.get(i));
			if (sportData != null) {
				sportDatas.add(sportData);
			}
		}
		return sportDatas;
	}
	
	/**
	 * Returns null when the user has no stored sports.
	 */
	public static List<SportData> getUploadSports(Context context, User user) {

		String userId = user.userId;
		SportDao sportDao = DaoFactory.createSportDao(context, userId);
		List<Sport> list = sportDao.loadAllByUserId(userId);
		if(null == list || list.size() <= 0){
			return null;
		}
		List<SportData> listData = new ArrayList<SportData>();
		SportData sportData = null;
		Sport sport = null;
		int size = list.size();
		for(int i = 0; i < size; i++) {
			sport = list.get(i);
			sportData = SportData.from(user, sport);
			listData.add(sportData);
		}
		return listData;
	}

	/**
	 * Height is divided by 100, so it is taken in centimetres: 70 kg at 175 gives 70 / 1.75 / 1.75
	 * ≈ 22.86; a height of 0 gives 0.
	 */
	private static float bmi(float weight, float height) {
		return height == 0 ? 0 : (weight / (height / 100) / (height / 100));
	}

}
