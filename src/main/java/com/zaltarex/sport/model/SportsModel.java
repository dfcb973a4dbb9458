/*
 * Keeps an Activity's view of the user's latest Sport record per key, fed from two sources: an
 * AsyncTaskLoader that reads stored records, and live device broadcasts caught by this receiver.
 * Both sources merge into the sports map and push a list to SportsPresenter.onDataChanged. Weight
 * and height readings also update the signed-in user's profile, store it and broadcast a
 * user-update intent. The constructor registers the receiver and starts the loader, so onDestroy
 * must be called to unregister. The saved-state methods carry the cache across Activity
 * recreation.
 */
package com.zaltarex.sport.model;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.sport.dao.SportDao;
import com.zaltarex.sport.dao.UserDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SportsModel extends BroadcastReceiver implements LoaderManager.LoaderCallbacks<List<Sport>>{
	/**
	 * One Sport per key, shared by broadcast updates, loader results and saved-state restore.
	 */
	private ArrayMap<Integer, Sport> sports = new ArrayMap<>();
	private Activity activity;
	private SportsPresenter sportPresenter;
	public SportsModel(Activity context, SportsPresenter sportCaloriePresenter){
		activity = context;
		sportPresenter = sportCaloriePresenter;
		registerReceiver();
		// Loader id 1 with this object as callbacks; if a loader with that id already exists, it
		// is reused rather than created again.
		activity.getLoaderManager().initLoader(1, null, this);
	}

	public void registerReceiver(){
		// Each action added here has a matching branch in onReceive.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltarex.connect.ACTION_STEPPER");
		filter.addAction("com.zaltarex.content.ACTION_WEIGHT");
		filter.addAction("com.zaltarex.content.ACTION_HEIGHT");
		filter.addAction("com.zaltarex.connect.ACTION_HEART_RATE");
		filter.addAction("com.zaltarex.connect.ACTION_WALK");
		filter.addAction("com.zaltarex.connect.ACTION_TREADMILL");
		filter.addAction("com.zaltarex.connect.ACTION_BIKE");
		activity.registerReceiver(this, filter);
	}
	private void unregisterReceiver(){
		// Android throws IllegalArgumentException when the receiver is not registered, so this
		// should run once per construction.
		activity.unregisterReceiver(this);
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if("com.zaltarex.connect.ACTION_STEPPER".equals(intent.getAction())){
			float time = intent.getFloatExtra("TIME", 0);
			float step = intent.getFloatExtra("STEP", 0);
			String device = intent.getStringExtra("STRING");
			// CREATE_TIME defaults to 0, which addSportItem reads as "use the current time" when
			// it creates the record.
			long createTime = intent.getLongExtra("CREATE_TIME", 0);
			addSportItem(3, device, time, step, "stp", step * 0.15285714f, 0, 0, 1, createTime);
		}
		if("com.zaltarex.content.ACTION_HEIGHT".equals(intent.getAction())){
			String device = intent.getStringExtra("STRING");
			float height = intent.getFloatExtra("FLOAT", 0);
			addSportItem(6, device, 0, height, "cm", 0, 0,0, 1, 0);
		}
		if("com.zaltarex.content.ACTION_WEIGHT".equals(intent.getAction())){
			String device = intent.getStringExtra("STRING");
			float weight = intent.getFloatExtra("FLOAT", 0);
			addSportItem(5, device, 0, weight, "kg", 0, 0,0, 1, 0);
		}
		if("com.zaltarex.connect.ACTION_HEART_RATE".equals(intent.getAction())){
			String device = intent.getStringExtra("STRING");
			int rate = intent.getIntExtra("INTEGER", 0);
			addSportItem(19, device, 0, rate, "rpm", 0, 0, 0, 1, 0);
		}
		if("com.zaltarex.connect.ACTION_WALK".equals(intent.getAction())){
			float time = intent.getFloatExtra("FLOAT", 0);
			int step = intent.getIntExtra("INTEGER", 0);
			// Walk calories use a different factor from the stepper: 2000 steps give 2000 ×
			// 0.05403509 ≈ 108.07.
			addSportItem(21, null, time, step, "stp", step * 0.05403509f, 0, 0, 1, 0);
		}
		if("com.zaltarex.connect.ACTION_BIKE".equals(intent.getAction())){
			float time = intent.getFloatExtra("TIME", 0);
			float distance = intent.getFloatExtra("DISTANCE", 0);
			double speed = intent.getDoubleExtra("SPEED", 0);
			float pressure = intent.getFloatExtra("PRESSURE", 0);
			float calorie = intent.getFloatExtra("CALORIE", 0);

			long createTime = intent.getLongExtra("CREATE_TIME", 0);
			addSportItem(1, null, time, distance, "km", calorie, (float)speed, pressure, 1, createTime);
		}
		if("com.zaltarex.connect.ACTION_TREADMILL".equals(intent.getAction())){
			float time = intent.getFloatExtra("TIME", 0);
			float distance = intent.getFloatExtra("DISTANCE", 0);
			double speed = intent.getDoubleExtra("SPEED", 0);
			float calorie = intent.getFloatExtra("CALORIE", 0);

			long createTime = intent.getLongExtra("CREATE_TIME", 0);
			addSportItem(18, null, time, distance, "km", calorie, (float)speed, 0, 1, createTime);
		}
	}
	/**
	 * Requires a signed-in user. A newly created record takes gmtCreate from createTime when that
	 * is nonzero, otherwise from the current time; for a record already cached, createTime has no
	 * effect.
	 */
	private void addSportItem(int sportType, String device, float time, float value, String unit, float calorie, float speed, float pressure, int status,long createTime){
		if(ZKApplication.getUser_2() != null){
			Sport sport = sports.get(Sport.key(sportType));
			if(sport == null){
				String userId = ZKApplication.getUser_2().userId;
				sport = SportFactory.create(userId, sportType, 0, time, value, unit, calorie, null, status, device);
				if(createTime != 0){
					sport.gmtCreate = new Date(createTime);
				}else{
					sport.gmtCreate = new Date();
				}
				sports.put(sport.key(), sport);
			}
			// A weight reading (type 5) is copied into sport.weight and re-stamps gmtCreate to
			// now. When it is positive and differs from the profile weight, it updates the
			// in-memory user and the stored user, then broadcasts USER_UPDATE; a weight of 0 never
			// touches the profile.
			if(sportType == 5){
				sport.weight = value;
				sport.gmtCreate = new Date();
				if(value > 0 && ZKApplication.getUser_2().weight.floatValue() != value){
					ZKApplication.getUser_2().weight = value;
					UserDao userdao = DaoFactory.createUserDao(activity, ZKApplication.getUser_2().userId);
					userdao.updateWeight(ZKApplication.getUser_2().userId, value);
					Intent borad = new Intent("com.zaltarex.sport.USER_UPDATE");
					activity.sendBroadcast(borad);
				}
			}
			// Height (type 6) follows the same profile update as weight, but sets no separate
			// field on the record apart from value.
			if(sportType == 6){
				sport.gmtCreate = new Date();
				if(value > 0 && ZKApplication.getUser_2().height.floatValue() != value){
					ZKApplication.getUser_2().height = value;
					UserDao userdao = DaoFactory.createUserDao(activity, ZKApplication.getUser_2().userId);
					userdao.updateHeight(ZKApplication.getUser_2().userId, value);
					Intent borad = new Intent("com.zaltarex.sport.USER_UPDATE");
					activity.sendBroadcast(borad);
				}
			}
			// A null or zero argument leaves the cached field unchanged, so a genuine 0 reading
			// keeps the previous value.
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
			sport.gmtModify = new Date();
			SportSaveHelper.saveAsync(activity, sport);
			// Every accepted broadcast is saved first and then pushed to the presenter.
			addToPresenter(sport);
		}
	}
	/**
	 * Builds the presenter list with the changed sport first and every other cached record after
	 * it. The comparison is by identity, so the changed sport is not repeated; it is also passed
	 * as the third argument.
	 */
	private void addToPresenter(Sport sport){
		Iterator<Sport> iterator = sports.values().iterator();
		ArrayList<Sport> datas = new ArrayList<Sport>();
		datas.add(sport);
		while(iterator.hasNext()){
			Sport item = iterator.next();
			if(item != sport){
				datas.add(item);
			}
		}
		sportPresenter.onDataChanged(datas, null, sport);
	}
	/**
	 * Merges loaded records into the cache. An item not already present as a value (by equals) is
	 * put under its key, replacing any different cached record with the same key. The presenter
	 * then receives only the loaded list, not the merged cache, and no changed sport.
	 */
	private void addToPresenter(List<Sport> sports){
		Iterator<Sport> iterator = sports.iterator();
		while(iterator.hasNext()){
			Sport item = iterator.next();
			if(!this.sports.containsValue(item)){
				this.sports.put(item.key(), item);
			}
		}
		if(sports != null){
			sportPresenter.onDataChanged(new ArrayList<Sport>(sports), null, null);
		}
	}
	@Override
	public Loader<List<Sport>> onCreateLoader(int id, Bundle arg) {
		return new AsyncTaskLoader<List<Sport>>(activity) {
			@Override
			public List<Sport> loadInBackground() {
				// Runs off the main thread. It returns null when no user is signed in or nothing
				// is stored, and onLoadFinished skips null.
				if(ZKApplication.getUser_2() != null){
			    	String userId = ZKApplication.getUser_2().userId;
			    	SportDao sportDao = DaoFactory.createSportDao(activity, userId);
			    	List<Sport> list = sportDao.loadAllByUserIdGroupByTypeAndDate(userId);
			    	if(list != null && list.size() > 0){
			    		// keep only the first entry for each sport key
			    		ArrayMap<Integer, Sport> filter = new ArrayMap<Integer, Sport>(list.size());
			    		Sport sport;
			    		// For example, rows keyed A, A, B give the first A and B; the order of the
			    		// result follows ArrayMap's key ordering, not the query order.
			    		for(int i = 0; i < list.size(); i += 1){
			    			sport = list.get(i);
			    			Sport s = filter.get(sport.key());
			    			if(s == null){
			    				filter.put(sport.key(), sport);
			    			}
			    		}
			    		return new ArrayList<Sport>(filter.values());
			    	}
				}
				return null;
			}
			@Override
			protected void onStartLoading() {
				super.onStartLoading();
				// AsyncTaskLoader does not start work on its own, so forceLoad is needed here; it
				// reloads from storage each time loading starts.
				forceLoad();
			}
		};
	}
	@Override
	public void onLoadFinished(Loader<List<Sport>> loader, List<Sport> data) {
		if(data != null){
			addToPresenter(data);
		}
	}
	@Override
	public void onLoaderReset(Loader<List<Sport>> loader) {
	}
	public void onPause() {
	}
	public void onDestroy() {
		// Pairs with the registration done in the constructor.
		unregisterReceiver();
	}

	public void onSaveInstanceState(Bundle outState){
		if(sports != null){
			// Stored under the key "sport", which onRestoreInstanceState reads back; the Sport
			// type must be Parcelable for this call.
			outState.putParcelableArrayList("sport", new ArrayList<Sport>(sports.values()));
		}
	}
	public void onRestoreInstanceState(Bundle savedInstanceState){
		if(savedInstanceState != null){
			ArrayList<Sport> list = savedInstanceState.getParcelableArrayList("sport");
			if(list != null){
				if(sports == null){
					sports = new ArrayMap<>();
				}
				// Restored records replace the whole cache, including any broadcast readings that
				// arrived before the restore.
				sports.clear();
				for(Sport sport :list){
					sports.put(sport.key(), sport);
				}
			}
		}
	}
}
