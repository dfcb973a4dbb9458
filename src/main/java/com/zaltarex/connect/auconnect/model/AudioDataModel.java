/*
 * Writes each sample from the audio channel straight into today's Sport record for the current
 * user. receive sends type 0 to the treadmill path, which writes records of type 18, and type 1 to
 * the bike path, which writes type 1; any other type is dropped. Both paths share one cached
 * record and reuse it while its type, id and creation day still match. Each call saves the record
 * to the database without publishing it to SportCenter.
 */
package com.zaltarex.connect.auconnect.model;

import android.content.Context;

import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.sport.dao.SportDao;

import java.util.Calendar;
import java.util.Date;

/**
 * 将音频通道收到的设备数据保存为当天的运动记录
 */
public class AudioDataModel {
	private static volatile AudioDataModel instance = null;
	private Context context;
	private Sport sport;

	/**
	 * Double-checked locking on the volatile field; the first context passed is the one kept.
	 */
	public static AudioDataModel getInstance(Context context) {
		if (instance == null) {
			synchronized (AudioDataModel.class) {
				if (instance == null)
					instance = new AudioDataModel(context);
			}
		}
		return instance;
	}

	private AudioDataModel(Context context) {
		this.context = context;
	}

	/**
	 * Compares year and day of year with the current time in the default time zone; a null date
	 * counts as not today, which forces a reload.
	 */
	private static boolean isToday(Date date) {
		if (date == null) return false;
		Calendar c1 = Calendar.getInstance();
		c1.setTime(date);
		Calendar c2 = Calendar.getInstance();
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	public void receive(int id, int charge, int jiaozhun1, int jiaozhun2, int type, int value, double press, int time,
    		double speed, double smoothspeed) {
		if (type == 0){
			treadmill(id, charge, jiaozhun1, jiaozhun2, type, value, press, time, speed, smoothspeed);
		}else if(type == 1){
			bike(id, charge, jiaozhun1, jiaozhun2, type, value, press, time, speed, smoothspeed);
		}
	}

	// 跑步机卡路里计算：距离 * 体重 / 800
	private void treadmill(int id, int charge, int jiaozhun1, int jiaozhun2, int type, int value, double press, int time,
    		double speed, double smoothspeed) {
		User user = ZKApplication.getUser_2();
		if (user != null) {
			SportDao dao = DaoFactory.createSportDao(context, user.userId);
			// The record is looked up again when the field is null or holds a record of another
			// type, device or day, so later calls for the same session keep updating one record.
			if(sport == null || sport.type != 18 || !String.valueOf(id).equals(sport.sportId) || !isToday(sport.gmtCreate)){
				sport = dao.loadTodayBySportId(String.valueOf(id));
			}
			// No record for this id today: a new one starts from today's stored time and value
			// totals for type 18.
			if (sport == null) {
				sport = new Sport();
				sport.type = 18;
				sport.userId = user.userId;
				sport.sportId = String.valueOf(id);
				sport.unit = "km";
				Date now = new Date();
				sport.gmtCreate = now;
				sport.gmtModify = now;
				sport.totalTimeExceptThisTime = dao.queryTimeToday(18, user.userId, sport.sportId);
				sport.totalValueExceptThisTime = dao.queryValueToday(18, user.userId, sport.sportId);							
			}
			// An int times a float gives float division: value 4000 and weight 60 give 300.
			float cal = value * user.weight / 800;
			sport.time = time*1f/60f;
			sport.value = value*1f/1000f;
			sport.calorie = cal;
			// Every sample is written to the database, so the stored record tracks the latest
			// values.
			dao.saveOrUpdate(sport);
		}
	}
	// 功率车卡路里计算：距离 * 体重 / 800
	private void bike(int id, int charge, int jiaozhun1, int jiaozhun2, int type, int value, double press, int time,
    		double speed, double smoothspeed) {
		User user = ZKApplication.getUser_2();
		if (user != null) {
			SportDao dao = DaoFactory.createSportDao(context, user.userId);
			// Same reuse test as the treadmill path, checked against type 1.
			if(sport == null || sport.type != 1 || !String.valueOf(id).equals(sport.sportId) || !isToday(sport.gmtCreate)){
				sport = dao.loadTodayBySportId(String.valueOf(id));
			}
			if (sport == null) {
				sport = new Sport();
				sport.type = 1;
				sport.userId = user.userId;
				sport.sportId = String.valueOf(id);
				sport.unit = "km";
				Date now = new Date();
				sport.gmtCreate = now;
				sport.gmtModify = now;
				sport.totalTimeExceptThisTime = dao.queryTimeToday(1, user.userId, sport.sportId);
				sport.totalValueExceptThisTime = dao.queryValueToday(1, user.userId, sport.sportId);							
			}
			// Pressure does not enter this calorie; value 2000 and weight 50 give 125.
			float cal = value * user.weight / 800;
			sport.time = time*1f/60f;
			sport.value = value*1f/1000f;
			sport.calorie = cal;
			dao.saveOrUpdate(sport);
		}
	}
}
