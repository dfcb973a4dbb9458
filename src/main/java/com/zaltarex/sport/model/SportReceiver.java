/*
 * Turns device broadcasts for stepper, weight, heart-rate, walk, bike and treadmill readings into
 * Sport records for the signed-in user, kept one per type in a cache. onReceive matches the intent
 * action, reads its extras and hands them to addSportItem. addSportItem creates or updates the
 * cached record, saves it asynchronously and hands it to a registered listener. getInstance hands
 * out one shared instance, so the cache and the listeners outlive single broadcasts.
 */
package com.zaltarex.sport.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;

import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.bean.User;

import java.util.ArrayList;
import java.util.Date;

public class SportReceiver extends BroadcastReceiver {
	/**
	 * Published through double-checked locking in getInstance; volatile makes the fully built
	 * instance visible to threads that skip the lock.
	 */
	private static volatile SportReceiver instance;
	public interface OnSportReceiveListener{
		public void onSportReceive(Sport sport);
	}
	private ArrayList<OnSportReceiveListener> listeners;
	/**
	 * 按类型缓存的sport数据
	 */
	private ArrayMap<Integer, Sport> sports = new ArrayMap<Integer, Sport>();;
	private Context context;
	private SportReceiver(Context context) {
		// Only the context from the first getInstance call is kept, and later callers' contexts
		// are ignored; it is the context passed to the asynchronous save.
		this.context = context;
	}
	public static SportReceiver getInstance(Context context){
		if (instance == null) {
			synchronized (SportReceiver.class) {
				if (instance == null) {
					instance = new SportReceiver(context);
				}
			}
		}
		return instance;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// The action checks are separate ifs, but the action strings differ, so at most one branch
		// runs per intent. For example, 1000 steps give a calorie figure of 1000 × 0.15285714 ≈
		// 152.86.
		if("com.zaltarex.connect.ACTION_STEPPER".equals(intent.getAction())){
			float time = intent.getFloatExtra("TIME", 0);
			float step = intent.getFloatExtra("STEP", 0);
			String device = intent.getStringExtra("STRING");
			addSportItem(3, device, time, step, "stp", step * 0.15285714f, 1);
		}
		if("com.zaltarex.content.ACTION_WEIGHT".equals(intent.getAction())){
			String device = intent.getStringExtra("STRING");
			float weight = intent.getFloatExtra("FLOAT", 0);
			addSportItem(5, device, 0, weight, "kg", 0, 1);
		}
		if("com.zaltarex.connect.ACTION_HEART_RATE".equals(intent.getAction())){
			String device = intent.getStringExtra("STRING");
			int rate = intent.getIntExtra("INTEGER", 0);
			addSportItem(19, device, 0, rate, "rpm", 0, 1);
		}
		if("com.zaltarex.connect.ACTION_WALK".equals(intent.getAction())){
			int step = intent.getIntExtra("INTEGER", 0);
			addSportItem(21, null, 0, step, "stp", step * 0.15285714f, 1);
		}
		if("com.zaltarex.connect.ACTION_BIKE".equals(intent.getAction())){
			int time = intent.getIntExtra("TIME", 0);
			int distance = intent.getIntExtra("DISTANCE", 0);
			int calorie = intent.getIntExtra("CALORIE", 0);
			int speed = intent.getIntExtra("SPEED", 0);
			addSportItem(1, null, time, distance, "km", calorie, 1);
		}
		if("com.zaltarex.connect.ACTION_TREADMILL".equals(intent.getAction())){
			int time = intent.getIntExtra("TIME", 0);
			int distance = intent.getIntExtra("DISTANCE", 0);
			int speed = intent.getIntExtra("SPEED", 0);
			double calorie_ = 0;
			User user = ZKApplication.getUser_2();
			if(user != null){
				// With no signed-in user the calorie stays 0. For example, distance 4000 with
				// weight 60 gives 4000 × 60 / 800.0 = 300.
				calorie_ = distance * user.weight / 800.0;
			}
			addSportItem(18, null, time, distance, "km", (float)calorie_, 1);
		}
	}
	/**
	 * Does nothing when no user is signed in. Looks up the cached record by Sport.key(sportType),
	 * creates it through SportFactory the first time that type arrives, and stores it under its
	 * own key().
	 */
	private void addSportItem(int sportType, String device, float time, float value, String unit, float calorie, int status){
		if(ZKApplication.getUser_2() != null){
			Sport sport = sports.get(Sport.key(sportType));
			if(sport == null){
				String userId = ZKApplication.getUser_2().userId;
				sport = SportFactory.create(userId, sportType, 0, time, value, unit, calorie, null, status, device);
				sports.put(sport.key(), sport);
			}
			// A null or zero argument means "not supplied", so the cached field keeps its last
			// value; a real reading of exactly 0 can never replace an earlier nonzero one.
			if(device != null){
				sport.device = device;
			}
			if(time != 0){
				sport.time = time;
			}
			if(value != 0){
				sport.value = value;
			}
			if(calorie != 0){
				sport.calorie = calorie;
			}
			if(unit != null){
				sport.unit = unit;
			}
			if(status != 0){
				sport.status = status;
			}
			// The modification stamp is refreshed on every accepted reading before the save, even
			// when no field changed.
			sport.gmtModify = new Date();
			SportSaveHelper.saveAsync(context, sport);
			if(listeners != null && listeners.size() > 0){
				for(OnSportReceiveListener receiver : listeners){
					receiver.onSportReceive(sport);
					break;
				}
			}
		}
	}
	/**
	 * The list is created on first use, and adding the same listener twice stores it twice.
	 */
	public void addOnSportReceiveListener(OnSportReceiveListener listener){
		if(listeners == null){
			listeners = new ArrayList<>();
		}
		listeners.add(listener);
	}
}
