/*
 * Wraps a Baidu MapView inside a RelativeLayout to draw a running track, the current position with
 * its heading, and optional start and end markers. Callers push state through setData,
 * setPointNow, setDirector, showStart and showEnd, then call notifyDataChanged, which reads those
 * fields and adds overlays; the track and markers appear only when that method runs. Every stored
 * point is passed through gc2bd before it reaches the map. The isStartAdd and isEndAdd flags keep
 * each marker to one overlay until clear() removes all overlays and resets them, and the host must
 * forward onResume, onPause and onDestroy.
 */
package com.zaltarex.utils.running;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.zaltarex.sport.R;

import java.util.ArrayList;
import java.util.List;

public class GpsPathMapView extends RelativeLayout {

	private MapView							mapView;
	private BitmapDescriptor 				startIcon;
	private BitmapDescriptor 				endIcon;
	
	/**
	 * Held by reference, so segments the owner adds to this list later show up on the next
	 * notifyDataChanged without another setData call.
	 */
	private List<Running>				mRunnings;
	
	private float 						mDirector;
	private Point						mPointNow; //现在的位置
	
	private boolean						shellShowStart 	= false; //是否需要显示起点
	private boolean						isStartAdd		= false; //是否已经添加了起点
	private boolean						shellShowEnd	= false; //是否需要显示终点
	private boolean						isEndAdd		= false; //是否已经添加了终点
	
	public GpsPathMapView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}
	
	public GpsPathMapView(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}
	
	public GpsPathMapView(Context context){
		super(context);
		init();
	}
	
	/**
	 * Shared by every constructor; the SDK is initialized before the MapView is created, and both
	 * marker bitmaps are loaded once here.
	 */
	private void init(){
		
		SDKInitializer.initialize(getContext().getApplicationContext());
		
		startIcon 	= BitmapDescriptorFactory.fromResource(R.drawable.d_map_start);
		endIcon 	= BitmapDescriptorFactory.fromResource(R.drawable.d_map_end);

		BaiduMapOptions bo = new BaiduMapOptions();
		bo.scaleControlEnabled(true);
		bo.zoomControlsEnabled(false);
		bo.compassEnabled(false);
		
		bo.overlookingGesturesEnabled(false);
		bo.rotateGesturesEnabled(false);
		bo.zoomGesturesEnabled(true);
		
		mapView = new MapView(getContext(), bo);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mapView.setLayoutParams(lp);
		// Zoom is clamped to levels 12 through 20, and the view opens at the closest level, 20.
		mapView.getMap().setMaxAndMinZoomLevel(20, 12);
		
		mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(20));
		
		addView(mapView);
		
		// The my-location layer has to be on for the setMyLocationData call in notifyDataChanged
		// to show the position marker.
		mapView.getMap().setMyLocationEnabled(true);
	}
	
	public void setPointNow(Point point){
		mPointNow = point;
	}
	
	/**
	 * 设置定位的点
	 * */
	public void setData(List<Running> runnings){
		this.mRunnings = runnings;
	}
	
	/**
	 * 设置方向
	 * */
	public void setDirector(float director){
		this.mDirector = director;
	}
	
	public void showStart(){
		shellShowStart = true;
	}
	
	public void showEnd(){
		shellShowEnd = true;
	}
	
	private Point startPoint;
	private Point endPoint;
	
	/**
	 * Set at most once, because an existing startPoint, including one given through setStartPoint,
	 * is kept. A null or empty list, or an empty first segment, leaves it null so a later call can
	 * try again.
	 */
	private void createStart(){
		if(startPoint == null && mRunnings != null){
			if(mRunnings.size() > 0){
				if(mRunnings.get(0).getPoints().size() > 0)
					startPoint = mRunnings.get(0).getPoints().get(0);
			}
		}
	}
	
	/**
	 * Takes the last point of the last segment. Once set it does not move when more points arrive,
	 * so the end marker stays where it was first placed until clear() resets it.
	 */
	public void createEnd(){
		if(endPoint == null && mRunnings != null){
			int size = mRunnings.size();
			if(mRunnings.size() > 0){
				int size1 = mRunnings.get(size - 1).getPoints().size();
				if(size1 > 0)
					endPoint = mRunnings.get(size - 1).getPoints().get(size1 - 1);
			}
		}
	}
	
	/**
	 * Removes every overlay and resets the marker state, so the next notifyDataChanged places the
	 * markers again; the track comes back too because it is rebuilt from mRunnings on each call.
	 */
	public void clear(){
		mapView.getMap().clear();
		isStartAdd 	= false;
		isEndAdd 	= false;
		startPoint	= null;
		endPoint	= null;
	}	
	
	/**
	 * Works in a fixed order: location marker and camera mode, then one polyline per segment, then
	 * the start and end markers.
	 */
	public void notifyDataChanged(){
		if(mPointNow != null){
			LatLng ll = gc2bd(new LatLng(mPointNow.getLatitude(), mPointNow.getLongitude()));
			MyLocationData locData = new MyLocationData.Builder()
			.direction(mDirector).latitude(ll.latitude)
			.longitude(ll.longitude).build();
			
			// If the map rejects the location data the method returns at once, so no track or
			// markers are added on that call.
			try {
				mapView.getMap().setMyLocationData(locData);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		
		// FOLLOWING mode keeps the camera on the location marker; the boolean turns on the
		// direction arrow driven by mDirector, and the null icon leaves the default marker.
		MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, null);
		mapView.getMap().setMyLocationConfigeration(config);

		//更新轨迹
		if(mRunnings != null && mRunnings.size() > 0){
			List<LatLng> pts = new ArrayList<LatLng>();
			
			// Each segment with at least two points becomes its own polyline, so a pause leaves a
			// gap rather than a joining line. A new polyline is added for each such segment on
			// every call.
			for(Running item : mRunnings){
				if(item.getPoints().size() > 1){
					//添加点
					pts = new ArrayList<LatLng>();
					Point lastPoint = null;
					// Gets one entry per point, so the colour list always has the same length as
					// pts.
					List<Integer> colors = new ArrayList<Integer>(); 
					for(Point point : item.getPoints()){
						pts.add(gc2bd(new LatLng(point.getLatitude(), point.getLongitude())));
						if(lastPoint != null){
							double thisDistance = RunningRecord.getDistance(lastPoint, point);
							if(thisDistance > 120)
								thisDistance = 120;
							
							int index = (int) (45 * thisDistance / 120);
						}
						colors.add(Color.parseColor("#baff02"));
						lastPoint = point;
					}

					OverlayOptions mPolyline = new PolylineOptions().points(pts).width(30).colorsValues(colors);
					mapView.getMap().addOverlay(mPolyline);
				}
			}
		}

		// A point given directly through setStartPoint or setEndPoint is drawn by the null checks
		// below even if showStart or showEnd was never called.
		if(shellShowStart){
			createStart();
		}
		
		if(shellShowEnd){
			createEnd();
		}
		
		if(startPoint != null && (isStartAdd == false)){
			LatLng startLatLng = gc2bd(new LatLng(startPoint.getLatitude(), startPoint.getLongitude()));
			OverlayOptions options = new MarkerOptions()
			.position(startLatLng)
			.icon(startIcon);
	
			mapView.getMap().addOverlay(options);
			isStartAdd = true;
		}
		
		if(endPoint != null && (isEndAdd == false)){
			LatLng endLatLng = gc2bd(new LatLng(endPoint.getLatitude(), endPoint.getLongitude()));
			OverlayOptions options = new MarkerOptions()
			.position(endLatLng)
			.icon(endIcon);
			
			mapView.getMap().addOverlay(options);
			isEndAdd = true;
		}
	}
	

	
	public void onDestroy(){
		mapView.onDestroy();
		if(startIcon != null)
			startIcon.recycle();
		if(endIcon != null)
			endIcon.recycle();
	}
	
	public void onResume(){
		mapView.onResume();
	}
	
	public void onPause(){
		mapView.onPause();
	}

	/** 设置起点 */
	public void setStartPoint(Point startPoint) {
		this.startPoint = startPoint;
	}

	/** 设置终点 */
	public void setEndPoint(Point endPoint) {
		this.endPoint = endPoint;
	}
	
	
	/**
	 * GCJ-02坐标转换为百度BD-09坐标
	 * 
	 * @param gcjLat
	 *            GCJ-02坐标
	 * @return BD-09坐标
	 */
	public static LatLng gc2bd(LatLng gcjLat) {
		
		// x is longitude and y latitude. The radius is perturbed by a sine of the latitude and the
		// angle by a cosine of the longitude; the result is then shifted by 0.006 in latitude and
		// 0.0065 in longitude.
		double x_pi = 52.35987755982988;
		double 
				x = gcjLat.longitude, 
				y = gcjLat.latitude, 
				z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi), 
				theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
		// LatLng takes latitude first, so the sine term becomes the latitude.
		return new LatLng(
				z * Math.sin(theta) + 0.006, 
				z * Math.cos(theta) + 0.0065
				);
	}

	/**
	 * 百度BD-09坐标转换为GCJ-02坐标
	 * 
	 * @param bdLat
	 *            BD-09坐标
	 * @return GCJ-02坐标
	 */
	public static LatLng bd2gc(LatLng bdLat) {
		
		// The offsets are removed first, and the same perturbations are then subtracted at the
		// shifted coordinates, so this only approximately undoes gc2bd.
		double x_pi = 52.35987755982988;
		double 
				x = bdLat.longitude - 0.0065, 
				y = bdLat.latitude - 0.006, 
				z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi), 
				theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
		return new LatLng(
				z * Math.sin(theta), 
				z * Math.cos(theta)
		);
	}
}
