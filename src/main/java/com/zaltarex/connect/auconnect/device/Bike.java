/*
 * Turns samples from a bike-type device into one live Sport record. On the first sample, receive
 * loads or creates today's record; on every sample it then overwrites the record's time, distance,
 * calorie, speed and pressure fields and pushes it to SportCenter. The singleton keeps that record
 * and a running pressure average until release clears them. save persists the record with a speed
 * summary, and the static helpers convert between distance, resistance and calories.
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

public class Bike {
	private static volatile Bike instance = null;
	private Context context;
	private Sport sport;
	private static final float DAMPING = 0.2f;// 阻尼
	private static final float COUNTERWEIGHT = 25f;// 配重
	/**
	 * Sum and count of every pressure sample since the last release; avgPress is their mean.
	 */
	private double totlePress;
	private int pressCount;
	private double avgPress;
	private boolean isConnected = false;
	
	public Bike(Context context) {
		this.context = context;
	}

	/**
	 * Double-checked locking on the volatile field; the context from the first call is kept and
	 * later ones are ignored.
	 */
	public static Bike getInstance(Context context) {
		if(instance == null) {
			synchronized(Bike.class) {
				if(instance == null)
					instance = new Bike(context);
			}
		}
		return instance;
	}
	
	/**
	 * Only the speeds are zeroed before republishing; the record and isConnected stay, so later
	 * samples continue the same record.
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
		
		// Skipped while buildSport returns null because there is no user; the next sample retries
		// the lookup.
		if(sport != null) {
			isConnected = true;
	    	double avgpress = putPress(press);
	    	double cal = getCalorie(value, avgpress);
    		// Time is divided by 60 and value by 1000, so 90 and 2500 become 1.5 and 2.5;
    		// buildSport sets the unit to km.
    		sport.time = time*1f/60f;
    		sport.value = value*1f/1000f;
    		sport.calorie = Double.valueOf(cal).floatValue();
    		sport.speed = Double.valueOf(smoothspeed).floatValue();
    		sport.pressure = Double.valueOf(avgpress).floatValue();
    		sport.gmtModify = new Date();
    		sport.instantPressure = (Double.valueOf(press).floatValue());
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

			// A new record is made when no record for this id exists today; its earlier totals
			// come from queryToday, read as time, value and calorie at indices 0 to 2.
			if(sport == null || !sport.sportId.equals(String.valueOf(id))) {
				sport = new Sport();
				sport.type = 1;
				sport.userId = user.userId;
				sport.sportId = String.valueOf(id);
				sport.unit = "km";
				Date now = new Date();
				sport.gmtCreate = now;
				sport.gmtModify = now;
				float[] t = dao.queryToday(1, user.userId, sport.sportId);
				sport.totalTimeExceptThisTime = t[0];
				sport.totalValueExceptThisTime = t[1];
				sport.totalCalorieExceptThisTime = t[2];
		    	// When a record is created here, the same sample goes through putPress again in
		    	// receive.
		    	double avgpress = putPress(press);
		    	double cal = getCalorie(value, avgpress);
	    		sport.time = time*1f/60f;
	    		sport.value = value*1f/1000f;
	    		sport.calorie = Double.valueOf(cal).floatValue();
	    		sport.speed = Double.valueOf(smoothspeed).floatValue();
	    		sport.pressure = Double.valueOf(avgpress).floatValue();
	    		sport.gmtModify = new Date();
				dao.saveOrUpdate(sport);
			}
		}
		return sport;
	}
	
	/**
	 * Running mean over all samples: 4 then 6 gives 5.
	 */
	private double putPress(double p) {
		totlePress += p;
		pressCount++;
		avgPress = totlePress/pressCount;
		return avgPress;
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
	 * Clears all session state so the next receive looks the record up again through buildSport.
	 */
	public void release() {
		sport = null;
		isConnected = false;
		totlePress = 0;
		pressCount = 0;
		avgPress = 0;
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
	 * 根据阻力和距离计算卡路里
	 * @param distance
	 * @param pressure
	 */
	public static double getCalorie(int distance, double pressure) {
		// For distance 1000 and pressure 5: 1000 × 30 × 9.8 × 0.2 / 4200 = 14.
		return distance * (COUNTERWEIGHT + pressure) * 9.8f * DAMPING / 4200.0 ;
	}
	
	/**
	 * 根据瞬时（秒）速度和瞬时阻力计算卡路里
	 * @param speed
	 * @param pressure
	 */
	public static double getSecondsCalorie(double speed, double pressure) {
		// Speed is scaled by 1000/3600 before the same formula; speed 36 and pressure 5 give 10 ×
		// 30 × 9.8 × 0.2 / 4200 = 0.14.
		return speed * 1000 / 3600 * (COUNTERWEIGHT + pressure) * 9.8f * DAMPING / 4200.0;
		
	}
	
	/**
	 * 根据目标卡路里，和当前阻力，计算出目标距离
	 * @param calorie
	 * @param pressure
	 */
	public static double getTargetDistance(float calorie, double pressure) {
		// Inverse of getCalorie divided by 1000: 14 calories at pressure 5 give 1.0, on the scale
		// of sport.value.
		return calorie / (COUNTERWEIGHT + pressure) / 9.8f / DAMPING * 4200.0/1000.0;
	}
	
	/**
	 * True from the first stored sample until release.
	 */
	public static boolean isConnected() {
		return instance != null ? instance.isConnected : false;
	}

}
