/*
 * Records a run from Baidu location fixes and the orientation sensor, feeding a GpsPathMapView and
 * a per-second timer. Fixes arrive through onReceiveLocation. While running, each fix joins a
 * short queue, checkQueue drops at most one far-off outlier, and the average of the queue is
 * appended to the current Running segment. startRecord opens a new segment and timer, pauseRecord
 * and stopRecord flush the queue into it and cancel the timer, and pausing drops the segment so
 * the next start opens another. Distance and pace are recomputed from all segments whenever they
 * are asked for.
 */
package com.zaltarex.utils.running;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

public class RunningRecord implements SensorEventListener, BDLocationListener{
    
	public static final int STATUS_READY = 0;
	public static final int STATUS_RUNNING = 1;
    public static final int STATUS_PAUSE = 2;
    public static final int STATUS_STOP = 3;
    
    /**
     * Read by onReceiveLocation to decide whether a fix is stored or only shown on the map.
     */
    private int mStatus = STATUS_READY;
	
    private GpsPathMapView mMapView;
    
    /*************传感器*************/
    private SensorManager 	sensorManager;
    private float 			direct; 
    
    
    /**********计时*************/
    private Timer 			timer;
    private TimerTask 		task;
    
    private OnSecondRunListener onSecondRunListener;
    
    /**********定位*************/
    private LocationClient 	mLocationClient;
    
    /**
     * Maximum number of raw fixes kept for smoothing; with fixes requested every 5000 ms, the
     * average covers roughly the last 25 seconds.
     */
    private int 			queueLength 	= 5;
    
    /**
     * Changed only by the timer task, so it counts whole seconds of recording and stays fixed
     * while paused or stopped.
     */
    private long			runningSecond 	= 0;
    
    /**
     * Raw fixes waiting to be averaged; trimmed to queueLength after each fix and emptied by
     * pauseRecord and stopRecord.
     */
    private Queue<Point>	points 	= new LinkedList<Point>();
    
    /**
     * Last accepted raw fix, used to skip identical repeats and to seed the next segment in
     * startRecord.
     */
    private Point			lastPoint;
    private Running			running;
    private ArrayList<Running> runnings;
    
    private int 			locationType;
    
    public RunningRecord(Context context){
    	mLocationClient = new LocationClient(context.getApplicationContext());
    	
    	LocationClientOption option = new LocationClientOption();
    	option.setOpenGps(true);
    	option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
    	option.setOpenGps(true);
    	// Fixes arrive in GCJ-02, which is why GpsPathMapView converts each point with gc2bd
    	// before drawing.
    	option.setCoorType("gcj02");
    	option.setScanSpan(5000);
    	option.setIsNeedAddress(false);
    	option.setNeedDeviceDirect(false);
    	mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(this);
        
		sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // Registered at construction, so heading updates flow before recording starts, until
        // onDestory unregisters them.
        sensorManager.registerListener(this,sensor, SensorManager.SENSOR_DELAY_GAME);  //设置模式
		
        runnings = new ArrayList<Running>();	
    }
    
    /**
     * Gives the map the same runnings list object, so segments added later by startRecord are seen
     * without another setData call.
     */
    public void setMapView(GpsPathMapView mapView){
    	this.mMapView = mapView;
    	this.mMapView.setData(runnings);
    	this.mMapView.showStart();
    }
    
    public int getStatus(){
    	return mStatus;
    }
    
    public void startLocation(){
    	mLocationClient.start();
    }
    
    /**开始记录运动*/
	public void startRecord(){
		mLocationClient.stop();
		mLocationClient.start();
		mStatus = STATUS_RUNNING;	
		
		//定时器
		makeTask();
		
		// A new Timer is needed on each start because a cancelled Timer cannot schedule again; it
		// first fires after one second, then every second.
		timer = new Timer();
		timer.schedule(task, 1000, 1000);
		
		running = new Running();
		// Seeding with the last raw fix joins the new segment to where the user was when recording
		// resumed.
		if(lastPoint != null){
			running.addPoint(lastPoint);
		}
		this.runnings.add(running);
	}
	
	public void pauseRecord(){
		mStatus = STATUS_PAUSE;
		
		if(timer != null)
			timer.cancel();
		
		if(task != null)
			task.cancel();
		
		// Each pass averages what is left and then drops the oldest, so three queued fixes append
		// the averages of three, two and one of them.
		while (points.size() > 0) {

			double totleLatitude = 0;
			double totleLongitude = 0;
			
			long newTime = points.peek().getTime();

			for (Point item : points) {
				totleLatitude += item.getLatitude();
				totleLongitude += item.getLongitude();
			}

			Point newPoint = new Point(totleLongitude / points.size(), totleLatitude / points.size(), newTime);

			points.poll();

			if (running != null) {
				running.addPoint(newPoint);
			}

		}
		
		if(mMapView != null)
			mMapView.notifyDataChanged();
		
		// With no open segment, fixes received while paused are not stored; the next startRecord
		// opens a new one.
		running = null;
	}
	
	public void stopRecord(){
		// Unlike pauseRecord, this stops location updates and leaves running set.
		mLocationClient.stop();
		mStatus = STATUS_STOP;
		
		if(timer != null)
			timer.cancel();
		
		if(task != null)
			task.cancel();
		
		while (points.size() > 0) {

			double totleLatitude = 0;
			double totleLongitude = 0;
			
			long newTime = points.peek().getTime();

			for (Point item : points) {
				totleLatitude += item.getLatitude();
				totleLongitude += item.getLongitude();
			}

			Point newPoint = new Point(totleLongitude / points.size(), totleLatitude / points.size(), newTime);

			points.poll();

			if (running != null) {
				running.addPoint(newPoint);
			}

		}

		if(mMapView != null)
			mMapView.notifyDataChanged();
	}

	/**
	 * Passes the live runnings list, not a copy, so the result keeps changing if recording goes
	 * on.
	 */
	public RunningData getRunningData(){
		
		RunningData runningData = new RunningData(runningSecond, getTotleDistance(), getSpeed(), this.runnings);
		return runningData;
	}
	
	/**
	 * Releases the sensor listener and stops the location client.
	 */
	public void onDestory(){
		sensorManager.unregisterListener(this);
		mLocationClient.stop();
		mLocationClient.unRegisterLocationListener(this);
	}
	
	/**
	 * Returns pace in minutes per kilometre: 600 seconds over 2000 m gives 10 / 2 = 5. It returns
	 * 0 before any distance is covered, which avoids dividing by zero.
	 */
	public double getSpeed(){
		double second = runningSecond;
		double distance = getTotleDistance() / 1000;
		
		if(distance != 0)
			return (second / 60) / distance;
		return 0;
	}
	
	/**
	 * Adds up the distances between consecutive points within each segment only. The jump from one
	 * segment's end to the next segment's start is not counted, and a segment with fewer than two
	 * points adds nothing.
	 */
	public double getTotleDistance(){
		double report = 0;
		if(this.runnings != null && runnings.size() > 0){
			List<LatLng> pts = new ArrayList<LatLng>();
			for(Running item : runnings){
				if(item.getPoints().size() > 1){
					//添加点
					LatLng lastPoint = null;
					for(Point point : item.getPoints()){
						LatLng newPointNow = new LatLng(point.getLatitude(), point.getLongitude());
						if(lastPoint != null){
							report += DistanceUtil.getDistance(lastPoint, newPointNow);
						}
						lastPoint = newPointNow;
					}
				}
			}
		}
		return report;
	}
	
	public int getLocationType(){
		return locationType;
	}
	
	public static double getDistance(Point a, Point b){
		LatLng aLat = new LatLng(a.getLatitude(), a.getLongitude());
		LatLng bLat = new LatLng(b.getLatitude(), b.getLongitude());
		return DistanceUtil.getDistance(aLat, bLat);
	}
	
	/**
	 * Removes at most one point per call, using a 300 m threshold. An inner point far from both
	 * neighbours goes first; failing that, the first point if it is far from the second, else the
	 * last point if it is far from the one before. For A, B, C with B 400 m from both others, B is
	 * dropped. A queue of fewer than three points is left alone.
	 */
	private void checkQueue(LinkedList<Point> queue){
		if(queue.size() < 3){
			return ;
		}
		for(int i = 1; i < queue.size() - 1; i++){
			Point last 	= queue.get(i - 1);
			Point now 	= queue.get(i);
			Point next 	= queue.get(i + 1);
			if(RunningRecord.getDistance(last, now) > 300 && RunningRecord.getDistance(now, next) > 300){
				queue.remove(now);
				return ;
			}
		}
		Point first = queue.get(0);
		Point firstnext = queue.get(1);
		if(RunningRecord.getDistance(first, firstnext)>300){
			queue.remove(first);
			return;
		}
		Point last = queue.get(queue.size()-1);
		Point laastnext = queue.get(queue.size()-2);
		if(RunningRecord.getDistance(last, laastnext)>300){
			queue.remove(last);
			return ;
		}
		return;
	}
	

	
	/**百度地图定点*/
	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		int locType = bdLocation.getLocType();
		// Only GPS, network and offline fixes are used; any other location type is ignored.
		if (locType==BDLocation.TypeGpsLocation||locType==BDLocation.TypeNetWorkLocation||locType==BDLocation.TypeOffLineLocation){
			locationType = locType;
		}else {
			return;
		}
		// Point takes longitude before latitude.
		Point point = new Point(bdLocation.getLongitude(), bdLocation.getLatitude(), System.currentTimeMillis());
		// An exact repeat of the last fix only refreshes the map position and is not queued, so
		// standing still adds no points.
		if(lastPoint != null && lastPoint.getLatitude() == point.getLatitude()
				&& lastPoint.getLongitude() == point.getLongitude()){
			if(mMapView != null){
				mMapView.setPointNow(point);
				mMapView.notifyDataChanged();
			}
			return;
		}
		lastPoint = point;
		
		if(mStatus == STATUS_READY){
			if(mMapView != null){
				mMapView.setPointNow(lastPoint);
				mMapView.notifyDataChanged();
			}
		}
		
		if(mStatus == STATUS_RUNNING){
			points.add(point);
			// The cast relies on points having been created as a LinkedList.
			checkQueue((LinkedList<Point>) points);
			
			// The trim comes after outlier removal, so the queue ends with at most queueLength
			// fixes.
			while(points.size() > queueLength){
				points.poll();
			}

			double totleLatitude = 0;
			double totleLongitude = 0;
			
			// The averaged point carries the time of the oldest fix still in the queue.
			long newTime = points.peek().getTime();

			for (Point item : points) {
				totleLatitude += item.getLatitude();
				totleLongitude += item.getLongitude();
			}

			Point newPoint = new Point(totleLongitude / points.size(), totleLatitude / points.size(), newTime);

			// With no open segment, the averaged point is discarded and the map is not updated.
			if (running != null) {
				running.addPoint(newPoint);
				if(mMapView != null){
					mMapView.setPointNow(newPoint);
					mMapView.notifyDataChanged();
				}
			}

			return;
		}else{
			if(mMapView != null){
				mMapView.setPointNow(point);
				mMapView.notifyDataChanged();
			}
		}
		
	}
	
	/**传感器*/
	@Override
    public void onSensorChanged(SensorEvent event){
        // values[0] from the orientation sensor is the azimuth in degrees; it only reaches the
        // screen on the next notifyDataChanged.
        direct = event.values[0];
		if(mMapView != null)
        	mMapView.setDirector(this.direct);
    }
	
	/**
	 * 设置计时器回调
	 * */
	public void setOnSecondRunListener(OnSecondRunListener onSecondRunListener){
		this.onSecondRunListener = onSecondRunListener;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy){
	}

	/**
	 * The listener gets the count before it is incremented, so the first tick reports 0.
	 */
	private void makeTask() {
		task = new TimerTask() {
			@Override
			public void run() { 
				if(onSecondRunListener != null)
					onSecondRunListener.onSecondRun(runningSecond);
				runningSecond++;
			}
		};
	}
	
	public interface OnSecondRunListener{
		void onSecondRun(long second);
	}
}
