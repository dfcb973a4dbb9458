/*
 * Keeps one live Sport record for a treadmill-type device and publishes it to SportCenter on each
 * sample. receive loads or creates today's record once, then updates time, distance, weight-based
 * calorie and speeds. receiveDisconnect zeros the speeds and save persists the record with a speed
 * summary. release drops the record, so the next sample looks it up again.
 */
package com.zaltarex.connect.auconnect.device;

import android.content.Context;

import com.google.gson.Gson;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.sport.dao.SportDao;
import com.zaltarex.sport.model.SportCenter;

import java.util.Date;

public class Treadmill {
	private static volatile Treadmill instance = null;
	private Context context;
	private Sport sport;
	private boolean isConnected;
	
	public Treadmill(Context context) {
		this.context = context;
	}

	/**
	 * Double-checked locking on the volatile field; only the first caller's context is kept.
	 */
	public static Treadmill getInstance(Context context) {
		if(instance == null) {
			synchronized(Treadmill.class) {
				if(instance == null)
					instance = new Treadmill(context);
			}
		}
		return instance;
	}
	
	/**
	 * Speeds are zeroed but the record stays, so a later sample resumes it.
	 */
	public void receiveDisconnect() {
		if(sport != null) {
			sport.speed = 0f;
			sport.instantSpeed = 0f;
			SportCenter.getInstance(context).addSport(sport);
		}
	}
	
	public void receive(int id, int charge, int jiaozhun1, int jiaozhun2, int type, int value, double press, int time, double speed, double smoothspeed) {
		if(sport == null)
			sport = buildSport(id, charge, jiaozhun1, jiaozhun2, type, value, press, time, speed, smoothspeed);
		
		if(sport != null) {
			isConnected = true;
	    	// Uses the weight on the record, which is copied from the user only when buildSport
	    	// creates the record.
	    	float cal = getCalorie(value, sport.weight);
    		sport.time = time*1f/60f;
    		sport.value = value*1f/1000f;
    		sport.calorie = cal;
    		sport.speed = Double.valueOf(smoothspeed).floatValue();
    		sport.gmtModify = new Date();
    		sport.instantSpeed = Double.valueOf(speed).floatValue();
			SportCenter.getInstance(context).addSport(sport);
		}
	}
	 
	private Sport buildSport(int id, int charge, int jiaozhun1, int jiaozhun2, int type, int value, 
			double press, int time, double speed, double smoothspeed) {
		Sport sport = null;
		User user = ZKApplication.getUser_2();
		if(user != null) {
			SportDao dao = DaoFactory.createSportDao(context, user.userId);
			sport = dao.loadTodayBySportId(String.valueOf(id));

			// No record for this id today: a new one starts from the queryToday totals at indices
			// 0 to 2 and is saved at once with the first sample.
			if(sport == null || !sport.sportId.equals(String.valueOf(id))) {
				sport = new Sport();
				sport.type = 18;
				sport.weight = user.weight;
				sport.userId = user.userId;
				sport.sportId = String.valueOf(id);
				sport.unit = "km";
				Date now = new Date();
				sport.gmtCreate = now;
				sport.gmtModify = now;
				float[] t = dao.queryToday(18, user.userId, sport.sportId);
				sport.totalTimeExceptThisTime = t[0];
				sport.totalValueExceptThisTime = t[1];
				sport.totalCalorieExceptThisTime = t[2];
		    	float cal = getCalorie(value, user.weight);
	    		sport.time = time*1f/60f;
	    		sport.value = value*1f/1000f;
	    		sport.calorie = cal;
	    		sport.speed = Double.valueOf(smoothspeed).floatValue();
				dao.saveOrUpdate(sport);
			}
		}
		return sport;
	}
	
	public void save() {
		if(sport != null) {
			SportDao dao = DaoFactory.createSportDao(context, sport.userId);
			SportCenter.SportInstantStatus sis = SportCenter.getInstance(context).getSportInstantStatus(sport.type);
			if(sis != null) {
				sport.extra = new Gson().toJson(sis.getSimplifiedSpeed(30.0));
			}
			dao.saveOrUpdate(sport);
		}
	}
	
	/**
	 * Unlike Bike, there is no pressure average to reset.
	 */
	public void release() {
		sport = null;
		isConnected = false;
	}
	
	/**
	 * 当前卡路里消耗
	 */
	public static float getCalorie() {
		if(instance == null || instance.sport == null)
			return 0;
		return instance.sport.calorie;
	}
	
	/**
	 * 根据体重和距离计算卡路里
	 * @param distance
	 * @param weight
	 */
	public static float getCalorie(int distance, float weight) {
		// For distance 4000 and weight 60: 4000 × 60 / 800 = 300.
		return distance * weight / 800f;
	}
	
	/**
	 * 根据目标卡路里，和当前体重，计算出目标距离
	 * @param calorie
	 * @param weight
	 */
	public static float getTargetDistance(float calorie, float weight) {
		// Inverse of getCalorie scaled by 1/1000: 300 calories at weight 60 give 4.0, and a weight
		// of zero returns 0 instead of dividing.
		return weight != 0 ? (calorie / weight * 800.0f / 1000.0f) : 0;
	}
	
	public static boolean isConnected() {
		return instance != null ? instance.isConnected : false;
	}

}
