/*
 * Wraps the location client in a lazily created singleton that fetches one fix at a time and
 * caches it as a LocationEvent. init must run before getInstance or requestLocation, which
 * otherwise throw; getLocation returns null instead. requestLocation serves the cached event while
 * it is under ten minutes old; otherwise it configures the client once, stores the listener and
 * starts it. The client callback turns the fix into a LocationEvent, stops the client and reports
 * success only when an address came back. Only one listener is held, so a new request replaces the
 * previous one.
 */
package com.zaltarex.manager;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationManager implements BDLocationListener {
	protected static final boolean DEBUG = false;
	protected static final String TAG = LocationManager.class.getName();
	
	private Context context;
	/**
	 * Set when a fetch starts, not when the fix arrives, so cache age is counted from the request.
	 */
	private long time;
	
	/**
	 * Null until the first fix with an address, and reset to null after a fix without one.
	 */
	private LocationEvent locationEvent;
	private static volatile LocationManager instance;
	
	private LocationClient mLocationClient;
	private LocationClientOption option;
	
	private LocationListener locationListener;

	private LocationManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Double-checked locking on the volatile field makes concurrent first calls create one
	 * instance; only the application context is kept, so the singleton does not retain the
	 * caller's short-lived context.
	 */
	public static void init(Context context) {
		context = context.getApplicationContext();
		if (instance == null) {
			synchronized (LocationManager.class) {
				if (instance == null)
					instance = new LocationManager(context);
			}
		}
	}

	public static LocationManager getInstance() {
		if (instance == null)
			throw new RuntimeException(
					"You must invoke the init(Context context) method first!");
		
		return instance;
	}
	
	public static LocationEvent getLocation() {
		return instance == null ? null : instance.locationEvent;
	}
	
	public static void requestLocation(LocationListener locationListener) {
		final LocationManager instance = getInstance();
		if(instance == null) return;
		// 1000 * 60 * 10 is 600,000 ms; a fix requested 9 minutes ago is handed straight to the
		// listener, while one from 11 minutes ago triggers a new fetch.
		if(instance.locationEvent != null && System.currentTimeMillis() - instance.time < 1000 * 60 * 10) {
			if(locationListener != null)
				locationListener.onReceiveLocation(instance.locationEvent);
		} else {
			instance.time = System.currentTimeMillis();
			instance.initLocationClient();
			instance.start(locationListener);
		}
	}
	
	/**
	 * Builds and registers the client only on the first call; later calls reuse it with the same
	 * options.
	 */
	public void initLocationClient() {
		if(mLocationClient == null) {

			mLocationClient = new LocationClient(context);

			option = new LocationClientOption();

			option.setOpenGps(true);
			option
					.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

			option.setCoorType("gcj02");

			// Asks for updates every 5000 ms, but onReceiveLocation stops the client after the
			// first non-null fix.
			option.setScanSpan(5000);

			option.setIsNeedAddress(true);

			option.setNeedDeviceDirect(false);

			mLocationClient.setLocOption(option);

			mLocationClient.registerLocationListener(this);

		}
	}
	
	public interface LocationListener {

		public void onFailure();

		public void onReceiveLocation(LocationEvent event);

	}
	
	/**
	 * Requires initLocationClient to have run, since the client is otherwise null; the client is
	 * started before a fix is requested.
	 */
	public void start(LocationListener locationListener) {
		this.locationListener = locationListener;
		
		
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	@Override
	public void onReceiveLocation(BDLocation bdlocation) {
		// A null fix notifies no listener; the client is restarted if needed and asked again.
		if (bdlocation == null) {
			if (!mLocationClient.isStarted())
				mLocationClient.start();
			mLocationClient.requestLocation();
		} else {
			locationEvent = new LocationEvent();
			
			locationEvent.x = bdlocation.getLatitude();
			locationEvent.y = bdlocation.getLongitude();
			locationEvent.address = bdlocation.getAddrStr();
			locationEvent.province = bdlocation.getProvince();
			locationEvent.city = bdlocation.getCity();
			locationEvent.district = bdlocation.getDistrict();
			locationEvent.street = bdlocation.getStreet();
			locationEvent.cityCode = bdlocation.getCityCode();

			mLocationClient.stop();
			
			// A fix without an address counts as failure and is not cached.
			if (locationEvent.address != null) {
				if (locationListener != null)
					locationListener.onReceiveLocation(locationEvent);
			} else {
				locationEvent = null;
				if (locationListener != null)
					locationListener.onFailure();
			}

			
		}
	}
	
	/**
	 * A non-static inner class, so instances belong to a LocationManager; x holds latitude and y
	 * longitude, both -1 until a fix sets them.
	 */
	public class LocationEvent {

		public double x = -1;
		public double y = -1;

		public String address;
		public String province;
		public String city;
		public String district;
		public String street;
		
		public String cityCode;

		public double getLatitude() {
			return this.x;
		}

		public double getLongitude() {
			return this.y;
		}

		public String getAddress() {
			return this.address;
		}
		
		public String getProvince() {
			return this.province;
		}
		
		public String getCity() {
			return this.city;
		}
		
		public String getDistrict() {
			return this.district;
		}
		
		public String getStreet() {
			return this.street;
		}
		
		public String getCityCode() {
			return this.cityCode;
		}

		@Override
		public String toString() {

			String str = "\ngpsx:" + x;
			str += "\ngpsy:" + y;
			str += "\naddress:" + address;
			str += "\nprovince:" + province;
			str += "\ncity:" + city;
			str += "\ndistrict:" + district;
			str += "\nstreet:" + street;
			str += "\ncityCode:" + cityCode;

			return str;
		}
	}
}
