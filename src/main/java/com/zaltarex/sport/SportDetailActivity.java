/*
 * Shows the detail screen for one sport passed in as an extra. The header shows completed versus
 * target figures, live readings, an intensity line chart and cumulative totals. Below it is a
 * paged list of daily history loaded from the server. afterViews inflates the header, derives
 * targets from the user profile in initData, and then fires the totals request and the first
 * history page; reaching the list's end asks for the next page. For sport types 1, 3, 18 and 19
 * the activity listens to SportCenter, and onDataChanged pushes each live reading through
 * updateTarget, the setIns*Text helpers and addSpeedPoint. Orientation decides which of these
 * parts are visible.
 */
package com.zaltarex.sport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltarex.connect.auconnect.device.Bike;
import com.zaltarex.connect.auconnect.device.Treadmill;
import com.zaltarex.connect.bluetooth.device.StepperDevice;
import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.UserAction;
import com.zaltarex.sport.adatper.SportDetailListAdapter;
import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.bean.SportItem;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.bean.utils.SportItemAmountComparator;
import com.zaltarex.sport.bean.utils.SportItemCalorieComparator;
import com.zaltarex.sport.model.SpeedCalculator;
import com.zaltarex.sport.model.SportCenter;
import com.zaltarex.sport.model.SportModel;
import com.zaltarex.sport.model.StepperFrequencyCalculator;
import com.zaltarex.view.MyListView;
import com.zaltarex.view.SpeedLineChart;
import com.zaltarex.view.utils.TopBarUtil;
import com.zaltarex.view.utils.ViewUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_sport_detail)
public class SportDetailActivity extends BaseActivity implements SportCenter.OnDataChangedListener {
	
	/**
	 * Session being shown; every later step branches on sport.type, and the instance-state bundle
	 * carries it across recreation.
	 */
	@Extra("sport")
	protected Sport sport;
	
	/**
	 * Calories already done, used with sport.calorie to work out how much of the profile's calorie
	 * target remains (see surplusCalorie in initData).
	 */
	@Extra("completeCalorie")
	protected float completeCalorie = 0;
	
	/**
	 * Created lazily by whichever of getSportAmount or getSportDetail runs first, then shared by
	 * both.
	 */
	private UserAction action;
	
	@ViewById(R.id.sportDataListView)
	protected MyListView sportDataListView;
	
	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;
	
	@ViewById(R.id.topbarText)
	protected TextView topbarText;
	
	@ViewById(R.id.topbarLine)
	protected ImageView topbarLine;
	
	@ViewById(R.id.topbarRight)
	protected Button topbarRight;
	
	private View header;
	private View headerRoot;
	private TextView complete;
	private TextView completeLabel;
	private ImageView typeIcon;
	private TextView target;
	private TextView targetLabel;
	
	private LinearLayout insWrapper;
	private LinearLayout instimeWrapper;
	private TextView instime;
	private TextView instimeLabel;
	private LinearLayout insspeedWrapper;
	private TextView insspeed;
	private TextView insspeedLabel;
	private LinearLayout insavgspeedWrapper;
	private TextView insavgspeed;
	private TextView insavgspeedLabel;
	private LinearLayout inspsspeedWrapper;
	private TextView inspsspeed;
	private TextView inspsspeedLabel;
	private LinearLayout inscalorieWrapper;
	private TextView inscalorie;
	private TextView inscalorieLabel;
	
	private FrameLayout lineWrapper;
	private SpeedLineChart speedLineChart;
	private TextView levelMost;
	private TextView levelBetter;
	private TextView levelNormal;
	
	private LinearLayout accWrapper;
	private TextView acctime;
	private TextView acctimeLabel;
	private TextView acccalorie;
	private TextView acccalorieLabel;
	
	private FrameLayout aerobicWrapper;
	private TextView aerobicSport;
	private TextView anaerobicSport;
	
	private String sex;
	private SportDetailListAdapter sportDetailListAdapter;
	
	/**
	 * True while live speed readings are arriving; setInsText sets it when a positive value
	 * reaches a hidden speed item and clears it on -1, and configeScreenOrientation reads it to
	 * decide the speed items' visibility.
	 */
	private boolean isConnected = false;
	/**
	 * Set only for the live-data types 1, 3, 18 and 19; when false, configeScreenOrientation does
	 * nothing.
	 */
	private boolean isConnectable = false;
	
	/**
	 * Next server page to request. It starts at 1 and advances only after a non-empty successful
	 * page, so a failed or empty reply makes the next scroll ask for the same page again.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	/**
	 * Guards getSportDetail so repeated last-item callbacks do not send overlapping requests.
	 */
	private boolean loadingDetail = false;
	/**
	 * All history items loaded so far, across pages; the adapter is handed this whole list each
	 * time.
	 */
	private ArrayList<SportItem> datas = null;
	/**
	 * Smallest and largest item seen over all pages (by calorie, or by amount for types 5 and 6),
	 * giving the adapter a stable range as pages arrive.
	 */
	private SportItem minItem = null;
	private SportItem maxItem = null;
	
	//计算实时速度
	private StepperFrequencyCalculator stepperCalculator;
	/**
	 * Created on first use in onDataChanged; maps heart rate, bike or treadmill readings onto the
	 * chart scale.
	 */
	private SpeedCalculator speedCalculator;
	
	/**
	 * Every chart point since the screen opened; the list only grows and is passed whole to the
	 * chart on each new point.
	 */
	private ArrayList<SpeedLineChart.Point> speedArray = new ArrayList<SpeedLineChart.Point> ();
	
	//用于判断声音设备
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the bike (1) and treadmill (18) react. Time and calorie are passed as -2 so
			// they stay as shown, the speed text becomes 0, and a zero point drops the chart to
			// the lowest level.
			if("com.zaltarex.content.ACTION_AUDIO_STATE_DISCONNECTED".equals(intent.getAction())) {
				if(sport.type.intValue() == 1 || sport.type.intValue() == 18) {
					setInsText(-2, -2, 0, "km/h");
					addSpeedPoint(0);
				}
			}	
		}
	};
	
	/**
	 * Remaining target used by updateTarget for the live types: steps for the stepper, km for bike
	 * and treadmill. Other types compute it too, but nothing here displays it.
	 */
	private float initTargetValue;
	/**
	 * Profile calorie target minus completeCalorie plus this sport's own calories; saved with
	 * instance state alongside initTargetValue.
	 */
	private float surplusCalorie;
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
	    // FLAG_KEEP_SCREEN_ON is set on the window here, so it lasts for the activity's lifetime
	    // without any code to clear it.
	    super.onCreate(savedInstanceState);
	    
	    //运动的过程中恒定屏幕亮度
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@AfterViews
	protected void afterViews() {
		// The right button stays hidden unless the sport is type 4, which shows it further down.
		topbarRight.setVisibility(View.INVISIBLE);
		topbarText.setText(R.string.title_sport_detail);
		topbarLine.setVisibility(View.INVISIBLE);
		
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
		
		// Must precede addHeaderView and the typeface calls, which use views this creates.
		initHeader();
		
		sportDataListView.addHeaderView(header);
		
		// The typeface goes only on the big numeric fields; the labels keep the default font.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/square.ttf");
		complete.setTypeface(tf);
		target.setTypeface(tf);
		instime.setTypeface(tf);
		insspeed.setTypeface(tf);
		inscalorie.setTypeface(tf);
		acctime.setTypeface(tf);
		acccalorie.setTypeface(tf);
		
		// The chart spans 0 to 900, matching the 300 and 600 level thresholds in addSpeedPoint. It
		// keeps 20 points in view at a time.
		speedLineChart.setMin(0);
		speedLineChart.setMax(900);
		speedLineChart.setScreenSize(20);
		
		ViewUtils.setDrawableLeft(aerobicSport, R.drawable.point_aerobic, 12);
		ViewUtils.setDrawableLeft(anaerobicSport, R.drawable.point_anaerobic, 12);
		
		// The adapter is attached before the null check so configeScreenOrientation and
		// setDetailData can use it.
		sportDetailListAdapter = new SportDetailListAdapter(this);
		sportDataListView.setAdapter(sportDetailListAdapter);
		
		// Without a sport there is nothing to compute targets or request data for, so the screen
		// closes before initData or any server call.
		if(sport == null) {
			finish();
			return;
		}
		
		// Live-data types register for SportCenter updates and follow the device orientation. All
		// others are locked to portrait, so onConfigurationChanged has no effect for them.
		if(sport.type.intValue() == 3 || sport.type.intValue() == 19 || 
				sport.type.intValue() == 1 || sport.type.intValue() == 18) {
			isConnectable = true;
			SportCenter.getInstance(this).addOnDataChangedListener(this);
			
			configeScreenOrientation(getResources().getConfiguration());
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Type 4 gets a top-bar button that opens CheckRunRecordActivity_.
		if(sport.type.intValue() == 4) {
			topbarRight.setVisibility(View.VISIBLE);
			topbarRight.setText("历史");
			topbarRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckRunRecordActivity_.intent(SportDetailActivity.this).start();
				}
			});
		}
		
		initData();
		
		// MyListView calls this whenever the last row becomes visible; the loadingDetail flag in
		// getSportDetail absorbs repeated calls.
		sportDataListView.setOnLastItemVisibleListener(new MyListView.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				
				getSportDetail();
			}
			
		});
		
		// Totals and the first history page are requested in parallel; their callbacks write to
		// separate views.
		getSportAmount();
		getSportDetail();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The audio-disconnect receiver is registered with LocalBroadcastManager, so it only
		// receives broadcasts sent through that manager in this process.
		registerReceiver();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the listener stops SportCenter from calling onDataChanged on views that have
		// been torn down.
		SportCenter.getInstance(this).removeOnDataChangedListener(this);
		if (receiver != null) {
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the fields that onSaveInstanceState writes, under the same keys; missing keys
		// fall back to false and 0.
		isConnectable = savedInstanceState.getBoolean("isConnectable", false);
		sport = savedInstanceState.getParcelable("sport");
		
		completeCalorie = savedInstanceState.getFloat("completeCalorie", 0);
		
		initTargetValue = savedInstanceState.getFloat("initTargetValue", 0);
		surplusCalorie = savedInstanceState.getFloat("surplusCalorie", 0);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Every key written here must match a read in onRestoreInstanceState.
		outState.putBoolean("isConnectable", isConnectable);
		outState.putParcelable("sport", sport);
		
		outState.putFloat("completeCalorie", completeCalorie);
		
		outState.putFloat("initTargetValue", initTargetValue);
		outState.putFloat("surplusCalorie", surplusCalorie);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		configeScreenOrientation(newConfig);
	}
	
	/**
	 * Shows or hides header parts for the current orientation, and only for live-data types.
	 * Landscape shows current, average and pace speed when connected, hides totals and the aerobic
	 * legend, empties the list and enlarges the chart. Portrait shows at most current speed,
	 * brings totals back and uses a fixed chart height.
	 */
	private void configeScreenOrientation(Configuration config) {
		if (isConnectable) {
			if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (isConnected) {
					insspeedWrapper.setVisibility(View.VISIBLE);
					insavgspeedWrapper.setVisibility(View.VISIBLE);
					inspsspeedWrapper.setVisibility(View.VISIBLE);
				} else {
					insspeedWrapper.setVisibility(View.GONE);
					insavgspeedWrapper.setVisibility(View.GONE);
					inspsspeedWrapper.setVisibility(View.GONE);
				}
				
				accWrapper.setVisibility(View.GONE);
				aerobicWrapper.setVisibility(View.GONE);
				
				//横屏隐藏列表
				sportDetailListAdapter.setEmpty(true);
				
				int dp10 = (int) ViewUtils.dp2px(this, 10);
				
				// Chart height in dp is the screen height minus 72 and 50 dp, and the top bar's
				// pixel height is then subtracted. For a 360 dp high screen: 360 - 72 - 50 = 238
				// dp; at density 2 that is 476 px, minus the top bar.
				int spaceHeight = 72;
				int contentPaddingTop = 50;
				int topLength = config.screenHeightDp - spaceHeight - contentPaddingTop;
				Resources res = getResources();
				int topbarHeight = res.getDimensionPixelSize(R.dimen.top_bar_height);
				
				int width = ViewGroup.LayoutParams.MATCH_PARENT;
				int height = (int) ViewUtils.dp2px(this, topLength) - topbarHeight;
				
				ViewGroup.LayoutParams lp = lineWrapper.getLayoutParams();
				// If the wrapper has no layout params yet, the size and the list padding are both
				// left unchanged.
				if(lp != null) {
					lp.width = width;
					lp.height = height;
					lineWrapper.setLayoutParams(lp);
					sportDataListView.setPadding(dp10, 0, dp10, 0);
				}
			} else {
				if (isConnected) {
					insspeedWrapper.setVisibility(View.VISIBLE);
				} else {
					insspeedWrapper.setVisibility(View.GONE);
				}
				
				insavgspeedWrapper.setVisibility(View.GONE);
				inspsspeedWrapper.setVisibility(View.GONE);
				
				accWrapper.setVisibility(View.VISIBLE);
				aerobicWrapper.setVisibility(View.VISIBLE);
				
				//竖屏显示列表
				sportDetailListAdapter.setEmpty(false);
					
				int width = ViewGroup.LayoutParams.MATCH_PARENT;
				// Portrait uses a fixed 162 dp chart and adds 10 dp bottom padding under the list.
				int height = (int) ViewUtils.dp2px(this, 162);
				int dp10 = (int) ViewUtils.dp2px(this, 10);
				
				ViewGroup.LayoutParams lp = lineWrapper.getLayoutParams();
				if(lp != null) {
					lp.width = width;
					lp.height = height;
					lineWrapper.setLayoutParams(lp);
					sportDataListView.setPadding(dp10, 0, dp10, dp10);
				}
			}
		}
	}
	
	/**
	 * Binds every header view by id from the inflated header; each field it sets is used later
	 * without a null check, so the header layout must contain all these ids.
	 */
	private void initHeader(){
		header = View.inflate(this, R.layout.activity_sport_detail_header, null);
		headerRoot = header.findViewById(R.id.headRoot);
		complete = (TextView) header.findViewById(R.id.complete);
		completeLabel = (TextView) header.findViewById(R.id.completeLabel);
		typeIcon = (ImageView) header.findViewById(R.id.typeIcon);
		target = (TextView) header.findViewById(R.id.target);
		targetLabel = (TextView) header.findViewById(R.id.targetLabel);
		

		insWrapper = (LinearLayout) header.findViewById(R.id.insWrapper);
		instimeWrapper = (LinearLayout) header.findViewById(R.id.instimeWrapper);
		instime = (TextView) header.findViewById(R.id.instime);
		instimeLabel = (TextView) header.findViewById(R.id.instimeLabel);
		insspeedWrapper = (LinearLayout) header.findViewById(R.id.insspeedWrapper);
		insspeed = (TextView) header.findViewById(R.id.insspeed);
		insspeedLabel = (TextView) header.findViewById(R.id.insspeedLabel);
		insavgspeedWrapper = (LinearLayout) header.findViewById(R.id.insavgspeedWrapper);
		insavgspeed = (TextView) header.findViewById(R.id.insavgspeed);
		insavgspeedLabel = (TextView) header.findViewById(R.id.insavgspeedLabel);
		inspsspeedWrapper = (LinearLayout) header.findViewById(R.id.inspsspeedWrapper);
		inspsspeed = (TextView) header.findViewById(R.id.inspsspeed);
		inspsspeedLabel = (TextView) header.findViewById(R.id.inspsspeedLabel);
		inscalorieWrapper = (LinearLayout) header.findViewById(R.id.inscalorieWrapper);
		inscalorie = (TextView) header.findViewById(R.id.inscalorie);
		inscalorieLabel = (TextView) header.findViewById(R.id.inscalorieLabel);
		lineWrapper = (FrameLayout) header.findViewById(R.id.lineWrapper);
		speedLineChart = (SpeedLineChart) header.findViewById(R.id.speedLineChart);
		levelMost = (TextView) header.findViewById(R.id.levelMost);
		levelBetter = (TextView) header.findViewById(R.id.levelBetter);
		levelNormal = (TextView) header.findViewById(R.id.levelNormal);
		
		accWrapper = (LinearLayout) header.findViewById(R.id.accWrapper);
		acctime = (TextView) header.findViewById(R.id.acctime);
		acctimeLabel = (TextView) header.findViewById(R.id.acctimeLabel);
		acccalorie = (TextView) header.findViewById(R.id.acccalorie);
		acccalorieLabel = (TextView) header.findViewById(R.id.acccalorieLabel);
		aerobicWrapper = (FrameLayout) header.findViewById(R.id.aerobicWrapper);
		aerobicSport = (TextView) header.findViewById(R.id.aerobicSport);
		anaerobicSport = (TextView) header.findViewById(R.id.anaerobicSport);
	}
	
	/**
	 * Fills the header from the sport and the signed-in user; with no user, nothing is filled. For
	 * calorie-based types the shown target is surplusCalorie - sport.calorie, i.e. profile target
	 * minus completeCalorie. Example: target 500, completeCalorie 300, sport.calorie 100 gives
	 * surplusCalorie 300 and a shown target of 200 kcal.
	 */
	private void initData() {
		if(sport != null) {
			NumberFormat format = NumberFormat.getInstance();
			format.setMaximumFractionDigits(1);
			format.setGroupingUsed(false);
			
			sportDetailListAdapter.setType(sport.type);
			User user = ZKApplication.getUser_2();
			if(user != null) {
				// Any sex other than "M", including null, maps to 2.
				int sex = 1;
				if("M".equals(user.sex)) {
					sex = 1;
				} else {
					sex = 2;
				}
				surplusCalorie = (SportModel.targetCalorie(user.weight, user.height, user.age, sex) - completeCalorie) + sport.calorie;
				switch (sport.type) {
				case 1:
					// When the bike is not connected, the speed item is hidden; isConnected is
					// already false by default.
					if(!Bike.isConnected()) {
						isConnected = false;
						insspeedWrapper.setVisibility(View.GONE);
					}
					// For the bike, the remaining calories are turned into a distance using the
					// session's pressure, and that distance becomes the live target.
					initTargetValue = (float) Bike.getTargetDistance(surplusCalorie - sport.calorie, sport.pressure.floatValue());
					setTarget(R.drawable.type_bike_cf, sport.value, initTargetValue, "km", 1 );
					setInsText(sport.time, sport.calorie, 0, "km/h");
					break;
				// Types 2, 4 and 7 to 17 share one pattern: no chart, kcal target, and -1 to hide
				// the speed items. initTargetValue is a remaining time from SportModel.time minus
				// time already spent.
				case 2:
					lineWrapper.setVisibility(View.GONE);
					initTargetValue = SportModel.time(sport.type, surplusCalorie, user.weight, 1) - sport.time;
					setTarget(R.drawable.type_bicycle_cf, sport.calorie, surplusCalorie - sport.calorie, "kcal", 1 );
					setInsText(sport.time, sport.calorie, -1, null);
					break;
				case 3:
					// Without BLE support the connection check is skipped, so the speed item stays
					// as set.
					boolean isUseBle = SportCenter.isSupportBle(this);
					if(isUseBle && !StepperDevice.isConnected()) {
						isConnected = false;
						insspeedWrapper.setVisibility(View.GONE);
					}
					// Step target is remaining calories divided by the same factor that
					// onDataChanged multiplies steps by to get calories. Example: 30.57 kcal /
					// 0.15285714 ≈ 200 steps; with 50 done, 150 remain. The initial rate is steps
					// divided by time.
					initTargetValue = surplusCalorie/0.15285714f - sport.value;
					setTarget(R.drawable.type_stepper_cf, sport.value, initTargetValue, "stp", 0 );
					setInsText(sport.time, sport.calorie, sport.value/sport.time, "stp/mins");
					break;
				case 4:
					lineWrapper.setVisibility(View.GONE);
					initTargetValue = SportModel.time(sport.type, surplusCalorie, user.weight, 1)- sport.time;
					setTarget(R.drawable.type_running_cf, sport.calorie, surplusCalorie - sport.calorie, "kcal", 1 );
					setInsText(sport.time, sport.calorie, -1, null);
					break;
				// Types 5, 6 and 19 are single measurements: no live readings, chart or totals,
				// just the current value against a target.
				case 5:
					insWrapper.setVisibility(View.GONE);
					lineWrapper.setVisibility(View.GONE);
					accWrapper.setVisibility(View.GONE);
					
					ViewUtils.setImageResource(typeIcon, R.drawable.type_weight_cf, -11776);
					completeLabel.setText(getString(R.string.current_weight));
					targetLabel.setText(R.string.target_weight);
					
					// Repeats the formatter settings made at the top of the method; format has at
					// most one decimal place and no minimum, so 70.0 shows as "70".
					format.setMaximumFractionDigits(1);
					format.setGroupingUsed(false);
					complete.setText(format.format(sport.weight));
					target.setText(format.format(SportModel.targetWeight(user.height.floatValue())));
					break;
				case 6:
					insWrapper.setVisibility(View.GONE);
					lineWrapper.setVisibility(View.GONE);
					accWrapper.setVisibility(View.GONE);
					
					ViewUtils.setImageResource(typeIcon, R.drawable.type_height_cf, -11776);
					completeLabel.setText(getString(R.string.current_height));
					targetLabel.setText(R.string.target_height);
					
					format.setMaximumFractionDigits(1);
					format.setGroupingUsed(false);
					complete.setText(format.format(sport.value));
					target.setText(format.format(SportModel.targetHeight(user.weight.floatValue())));
					break;
				case 7:
					lineWrapper.setVisibility(View.GONE);
					initTargetValue = SportModel.time(sport.type, surplusCalorie, user.weight, 1) - sport.time;
					setTarget(R.drawable.type_basketball_cf, sport.calorie, surplusCalorie - sport.calorie, "kcal", 1 );
					setInsText(sport.time, sport.calorie, -1, null);
					break;
				case 8:
					lineWrapper.setVisibility(View.GONE);
					initTargetValue = SportModel.time(sport.type, surplusCalorie, user.weight, 1) - sport.time;
					setTarget(R.drawable.type_football_cf, sport.calorie, surplusCalorie - sport.calorie, "kcal", 1 );
					setInsText(sport.time, sport.calorie, -1, null);
					break;
				case 9:
					lineWrapper.setVisibility(View.GONE);
					initTargetValue = SportModel.time(sport.type, surplusCalorie, user.weight, 1) - sport.time;
					setTarget(R.drawable.type_bodybuilding_cf, sport.calorie, surplusCalorie - sport.calorie, "kcal", 1 );
					setInsText(sport.time, sport.calorie, -1, null);
					break;
				case 10:
					lineWrapper.setVisibility(View.GONE);
					initTargetValue = SportModel.time(sport.type, surplusCalorie, user.weight, 1) - sport.time;
					setTarget(R.drawable.type_yoga_cf, sport.calorie, surplusCalorie - sport.calorie, "kcal", 1 );
					setInsText(sport.time, sport.calorie, -1, null);
					break;
				case 11:
					lineWrapper.setVisibility(View.GONE);
					initTargetValue = SportModel.time(sport.type, surplusCalorie, user.weight, 1) - sport.time;
					setTarget(R.drawable.type_swim_cf, sport.calorie, surplusCalorie - sport.calorie, "kcal", 1 );
					setInsText(sport.time, sport.calorie, -1, null);
					break;
				case 12:
					lineWrapper.setVisibility(View.GONE);
					initTargetValue = SportModel.time(sport.type, surplusCalorie, user.weight, 1) - sport.time;
					setTarget(R.drawable.type_badminton_cf, sport.calorie, surplusCalorie - sport.calorie, "kcal", 1 );
					setInsText(sport.time, sport.calorie, -1, null);
					break;
				case 13:
					lineWrapper.setVisibility(View.GONE);
					initTargetValue = SportModel.time(sport.type, surplusCalorie, user.weight, 1) - sport.time;
					setTarget(R.drawable.type_pingpong_cf, sport.calorie, surplusCalorie - sport.calorie, "kcal", 1 );
					setInsText(sport.time, sport.calorie, -1, null);
					break;
				case 14:
					lineWrapper.setVisibility(View.GONE);
					initTargetValue = SportModel.time(sport.type, surplusCalorie, user.weight, 1) - sport.time;
					setTarget(R.drawable.type_tennis_cf, sport.calorie, surplusCalorie - sport.calorie, "kcal", 1 );
					setInsText(sport.time, sport.calorie, -1, null);
					break;
				case 15:
					lineWrapper.setVisibility(View.GONE);
					initTargetValue = SportModel.time(sport.type, surplusCalorie, user.weight, 1) - sport.time;
					setTarget(R.drawable.type_dumbbell_cf, sport.calorie, surplusCalorie - sport.calorie, "kcal", 1 );
					setInsText(sport.time, sport.calorie, -1, null);
					break;
				case 16:
					lineWrapper.setVisibility(View.GONE);
					initTargetValue = SportModel.time(sport.type, surplusCalorie, user.weight, 1) - sport.time;
					setTarget(R.drawable.type_situp_cf, sport.calorie, surplusCalorie - sport.calorie, "kcal", 1 );
					setInsText(sport.time, sport.calorie, -1, null);
					break;
				case 17:
					lineWrapper.setVisibility(View.GONE);
					initTargetValue = SportModel.time(sport.type, surplusCalorie, user.weight, 1) - sport.time;
					setTarget(R.drawable.type_pushup_cf, sport.calorie, surplusCalorie - sport.calorie, "kcal", 1 );
					setInsText(sport.time, sport.calorie, -1, null);
					break;
				case 18:
					if(!Treadmill.isConnected()) {
						isConnected = false;
						insspeedWrapper.setVisibility(View.GONE);
					}
					float weight = user.weight;
					// The treadmill target distance comes from the remaining calories and the
					// user's weight, in place of the bike's pressure.
					initTargetValue = Treadmill.getTargetDistance(surplusCalorie - sport.calorie, weight);
					setTarget(R.drawable.type_treadmill_cf, sport.value, initTargetValue, "km", 1 );
					setInsText(sport.time, sport.calorie, 0, "km/h");
					break;
				case 19:
					insWrapper.setVisibility(View.GONE);
					lineWrapper.setVisibility(View.GONE);
					accWrapper.setVisibility(View.GONE);
					
					ViewUtils.setImageResource(typeIcon, R.drawable.type_heartrate_cf, -11776);
					completeLabel.setText(getString(R.string.current_heartrate));
					targetLabel.setText(R.string.target_heartrate);
					
					format.setMaximumFractionDigits(1);
					format.setGroupingUsed(false);
					complete.setText(format.format(sport.value));
					// The heart-rate target is a fixed text range rather than a computed value.
					target.setText("60~100");
					break;
				case 21:
					lineWrapper.setVisibility(View.GONE);
					// Walking uses a different step factor and gets no live updates, since type 21
					// is not a live-data type.
					initTargetValue = surplusCalorie/0.05403509f - sport.value;
					setTarget(R.drawable.type_walk_cf, sport.value, initTargetValue, "stp", 0 );
					setInsText(sport.time, sport.calorie, -1, null);
					break;
					
				default:
					break;
				}
			}
		}
	}
	
	
	
	@Click(R.id.topbarLeft)
	protected void clickBack(View v) {
		finish();
	}
	
	/**
	 * Sets the icon, the unit-labelled captions and both numbers, with exactly digit fraction
	 * places. For example, digit 1 shows 3 as "3.0" and digit 0 shows 150.6 as "151". An icon of 0
	 * keeps the current icon.
	 */
	private void setTarget(int icon, float completeValue, float targetValue, String type, int digit) {
		NumberFormat format = NumberFormat.getInstance();
		format.setMinimumFractionDigits(digit);
		format.setMaximumFractionDigits(digit);
		format.setGroupingUsed(false);
		if(icon != 0) {
			ViewUtils.setImageResource(typeIcon, icon, -11776);
		}
		
		String completeStr = getString(R.string.completed_sport, type);
		String targetStr = getString(R.string.target_sport, type);
		
		completeLabel.setText(completeStr);
		targetLabel.setText(targetStr);
		
		complete.setText(format.format(completeValue));
		
		// A target already passed would be negative, so it is shown as 0.
		if(targetValue < 0) {
			targetValue = 0;
		}
		
		target.setText(format.format(targetValue));
	}
	
	/**
	 * Live counterpart of setTarget: only the two numbers change, and icon and captions stay as
	 * set by initData.
	 */
	private void updateTarget(float completeValue, float targetValue, int digit) {
		NumberFormat format = NumberFormat.getInstance();
		format.setMinimumFractionDigits(digit);
		format.setMaximumFractionDigits(digit);
		format.setGroupingUsed(false);
		complete.setText(format.format(completeValue));
		
		if(targetValue < 0) {
			targetValue = 0;
		}
		
		target.setText(format.format(targetValue));
	}
	
	/**
	 * Shorthand for the full overload with no custom speed label; digit is passed as 1.
	 */
	private void setInsText (float time, float calorie, float value, String type) {
		setInsText(time, calorie, value, 1, null, type);
	}
	
	private void setInsText (float time, float calorie, float value, int digit,  String type) {
		setInsText(time, calorie, value, digit, null, type);
	}
	
	/**
	 * -1 and -2 are sentinels for time, calorie and value. Time and calorie use one decimal place.
	 * A value of 0 updates the text without changing visibility, so an item hidden for a
	 * disconnected device stays hidden until a positive reading arrives.
	 */
	private void setInsText (float time, float calorie, float value, int digit, String label,  String type) {
		NumberFormat format = NumberFormat.getInstance();
		format.setMinimumFractionDigits(1);
		format.setMaximumFractionDigits(1);
		format.setGroupingUsed(false);
		
		// -1 hides the item, -2 leaves it unchanged
		if(time == -1) {
			instimeWrapper.setVisibility(View.GONE);
		} else if(time == -2) {
			
		} else {
			instime.setText(format.format(time));
			instimeLabel.setText(getString(R.string.ins_time) +"(mins)");
		}
		
		if(calorie == -1) {
			inscalorieWrapper.setVisibility(View.GONE);
		} else if(calorie == -2) {
			
		} else {
			inscalorie.setText(format.format(calorie));
			inscalorieLabel.setText(getString(R.string.ins_calorie) +"(kcal)");
		}
		
		// -1 for value hides current, average and pace speed together and marks the screen as not
		// connected.
		if(value == -1) {
			isConnected = false;
			insspeedWrapper.setVisibility(View.GONE);
			insavgspeedWrapper.setVisibility(View.GONE);
			inspsspeedWrapper.setVisibility(View.GONE);
		} else if(value == -2) {
			
		} else {
			// On the first positive reading after the speed item was hidden, it reappears and the
			// average and pace items follow the current orientation. This mirrors the rules in
			// configeScreenOrientation.
			if(value > 0 && insspeedWrapper.getVisibility() != View.VISIBLE) {
				isConnected = true;
				insspeedWrapper.setVisibility(View.VISIBLE);
				int orientation = getResources().getConfiguration().orientation;
				if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
					insavgspeedWrapper.setVisibility(View.VISIBLE);
					inspsspeedWrapper.setVisibility(View.VISIBLE);
				} else {
					insavgspeedWrapper.setVisibility(View.GONE);
					inspsspeedWrapper.setVisibility(View.GONE);
				}
			}
			insspeed.setText(format.format(value));
			// With no custom label, the default speed caption is used; either way the unit, if
			// given, is appended in brackets, e.g. "(km/h)".
			if(label == null) {
				label = getString(R.string.ins_speed);
				if(type != null) {
					label += "("+ type +")";
				}
				insspeedLabel.setText(label);
			} else {
				if(type != null) {
					label += "("+ type +")";
				}
				insspeedLabel.setText(label);
			}
			
		}
	}
	
	/**
	 * Average speed appears only in landscape; in portrait each call hides it. A value of -2 still
	 * makes the item visible but keeps its old text.
	 */
	private void setInsAvgText(float value, int digit,  String label, String type) {
		int orientation = getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			insavgspeedWrapper.setVisibility(View.VISIBLE);
			
			NumberFormat format = NumberFormat.getInstance();
			format.setMinimumFractionDigits(1);
			format.setMaximumFractionDigits(1);
			format.setGroupingUsed(false);
			
			if(value != -2) {
				insavgspeed.setText(format.format(value));
				if(label == null) {
					label = getString(R.string.ins_avgspeed);
					if(type != null) {
						label += "("+ type +")";
					}
					insavgspeedLabel.setText(label);
				} else {
					if(type != null) {
						label += "("+ type +")";
					}
					insavgspeedLabel.setText(label);
				}
			}
		} else {
			insavgspeedWrapper.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same landscape-only rule as setInsAvgText, for the pace item.
	 */
	private void setInsPsText(float value, int digit, String label, String type) {
		int orientation = getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			inspsspeedWrapper.setVisibility(View.VISIBLE);
			NumberFormat format = NumberFormat.getInstance();
			format.setMinimumFractionDigits(1);
			format.setMaximumFractionDigits(1);
			format.setGroupingUsed(false);
			
			if(value != -2) {
				inspsspeed.setText(format.format(value));
				if(label == null) {
					label = getString(R.string.ins_psspeed);
					if(type != null) {
						label += "("+ type +")";
					}
					inspsspeedLabel.setText(label);
				} else {
					if(type != null) {
						label += "("+ type +")";
					}
					inspsspeedLabel.setText(label);
				}
			}
		} else {
			inspsspeedWrapper.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fetches the cumulative totals for this sport type. Only a result code of 1 with a non-empty
	 * list updates the views, and only the first item is read; any other reply leaves the totals
	 * as they were.
	 */
	private void getSportAmount() {
		if(action == null) {
			action = new UserAction(this);
		}
		String type = SportModel.getTypeServerName(sport.type);
		action.getSportAmount(type, new Request.OnResultListener<List<SportItem>>() {

			@Override
			public void onResult(int result, ServerError error, List<SportItem> obj,
					Object... more) {
				if(result == 1) {
					if(obj != null && obj.size() > 0) {
						SportItem item = obj.get(0);
						if(item != null) {
							NumberFormat format = NumberFormat.getInstance();
							format.setMaximumFractionDigits(1);
							format.setGroupingUsed(false);
							acctime.setText(format.format(item.usedTime));
							acccalorie.setText(format.format(item.calorie));
						}
					}
				}
				
			}
			
		});
	}
	
	/**
	 * Requests one page of daily history for this sport type. The flag is cleared in the callback
	 * whatever the result, so a failed request does not block later scrolls.
	 */
	private void getSportDetail() {
		if(loadingDetail) return;
		loadingDetail = true;
		if(action == null) {
			action = new UserAction(this);
		}
		String type = SportModel.getTypeServerName(sport.type);
		String valueType = "day";
		action.getSportDetail(type, valueType,pageIndex, pageSize, new Request.OnResultListener<List<SportItem>>() {

			@Override
			public void onResult(int result, ServerError error, List<SportItem> obj,
					Object... more) {
				loadingDetail = false;
				if(result == 1) {
					if(obj != null && obj.size() > 0) {
						setDetailData(obj);
						pageIndex++;
					}
				}
				
			}
			
		});
	}
	
	/**
	 * Merges a page into datas and widens the running min and max. Types 5 and 6 rank items by
	 * amount; all others rank by calorie. Example: if the first page's calorie range is 50–400 and
	 * the second's is 20–300, the adapter gets 20–400.
	 */
	private void setDetailData(List<SportItem> obj) {
		if(obj != null && obj.size() > 0) {
			if(!(sport.type.intValue() == 5 || sport.type.intValue() == 6)) {
				SportItem min = Collections.min(obj, new SportItemCalorieComparator());
				SportItem max = Collections.max(obj, new SportItemCalorieComparator());
				if(datas == null) {
					datas = new ArrayList<SportItem>();
				}
				
				if(minItem == null) {
					minItem = min;
				} else {
					if(minItem.calorie > min.calorie) {
						minItem = min;
					}
				}
				
				if(maxItem == null) {
					maxItem = max;
				} else {
					if(maxItem.calorie < max.calorie) {
						maxItem = max;
					}
				}
				
				datas.addAll(obj);
				// The user's sex is read once and cached for later pages; if no user is signed in,
				// it stays null and the read is tried again on the next page.
				if(sex == null) {
					User user = ZKApplication.getUser_2();
					if(user != null) {
						sex = user.sex;
					}
				}
				
				sportDetailListAdapter.setData(minItem.calorie, maxItem.calorie, sex, datas);
			} else {
				SportItem min = Collections.min(obj, new SportItemAmountComparator());
				SportItem max = Collections.max(obj, new SportItemAmountComparator());
				
				if(datas == null) {
					datas = new ArrayList<SportItem>();
				}
				
				if(minItem == null) {
					minItem = min;
				} else {
					if(minItem.amount > min.amount) {
						minItem = min;
					}
				}
				
				if(maxItem == null) {
					maxItem = max;
				} else {
					if(maxItem.amount < max.amount) {
						maxItem = max;
					}
				}
				if(datas == null) {
					datas = new ArrayList<SportItem>();
				}
				
				datas.addAll(obj);
				
				// This adapter overload takes no sex argument, unlike the calorie branch.
				sportDetailListAdapter.setData(minItem.amount, maxItem.amount, datas);
			}
		}
	}
	
	/**
	 * Chart point that carries only a number; label and unit are always null.
	 */
	private class SpeedPoint implements SpeedLineChart.Point {
		
		private float speed;
		
		public SpeedPoint(float speedValue) {
			speed = speedValue;
		}

		@Override
		public String getLabel() {
			return null;
		}

		@Override
		public float getNumber() {
			return speed;
		}

		@Override
		public String getUnit() {
			return null;
		}
		
		@Override
		public String toString() {
			return speed +"";
		}
		
	}

	/**
	 * Called by SportCenter with the latest reading. Each branch runs only when the incoming
	 * sport's type matches the type shown here, so readings for other sports are ignored.
	 */
	@Override
	public void onDataChanged(ArrayList<Sport> sports,
			SportCenter.SportInstantStatus status, Sport sport) {
		if(sport != null) {
			if(sport.type.intValue() == 3 && this.sport.type.intValue() == 3) {
				float time = sport.time;
				float stepNum = sport.value.floatValue();
				if(stepperCalculator == null) {
					// The frequency calculator is built once with 60 and keeps its history across
					// readings via addData.
					stepperCalculator = new StepperFrequencyCalculator(60);
				}
				stepperCalculator.addData(stepNum, time);
				// Steps per time unit for this reading, which the calculator turns into the
				// displayed frequency.
				float perMinFrequency = stepNum/time;
				float frequency = stepperCalculator.getFrequency(perMinFrequency);
				float speed = stepperCalculator.getSpeed(frequency, frequency);
				
				updateTarget(stepNum, initTargetValue, 0);
				// The calorie shown is steps times the same factor initData used to derive the
				// step target, so target and calorie stay consistent.
				setInsText(time, stepNum * 0.15285714f , frequency, 0 , "stp/mins");
				addSpeedPoint(speed);
				
			} else if (sport.type.intValue() == 19 && this.sport.type.intValue() == 19) {
				int heartRate = sport.value.intValue();
				// Heart rate reuses the speed item with its own caption and unit; time and calorie
				// are passed as -1, which hides both items.
				setInsText(-1f, -1f, heartRate, 0, getString(R.string.heart_rate), "rpm");
				if(speedCalculator == null) {
					speedCalculator = new SpeedCalculator();
				}
				addSpeedPoint(speedCalculator.getHeartRateSpeed(heartRate));
			} else if (sport.type.intValue() == 1 && this.sport.type.intValue() == 1) {
				float time = sport.time;
				float timeThis = sport.timeThis;
				float distance = sport.value;
				float distanceThis = sport.valueThis;
				double speed = sport.speed.floatValue();
				double instantPressure = sport.instantPressure;
				
				float calorie = sport.calorie;
				updateTarget(distance, initTargetValue, 1);
				setInsText(time, new Double(calorie).floatValue(), new Double(speed).floatValue(), "km/h");
				
				if(timeThis > 0) {
					// Average speed per hour from the current segment: distance over time divided
					// by 60. Example: 2 km over 30 gives 2 / 0.5 = 4 km/h. It is skipped while
					// timeThis is 0 to avoid dividing by zero.
					float avgSpeed = distanceThis /(timeThis/60.0f);
					setInsAvgText(avgSpeed, 1, null, "km/h");
				}
				
				if(speed > 0) {
					// Pace is the reciprocal of speed per hour: 12 km/h gives 60 / 12 = 5 min/km.
					// It is only computed for positive speed.
					float psspeed = (float) (60.0 / speed);
					setInsPsText(psspeed, 1, null, "min/km");
				}
				
				if(speedCalculator == null) {
					speedCalculator = new SpeedCalculator();
				}
				// The bike's chart value uses both speed and the instant pressure; the treadmill
				// below uses speed alone.
				addSpeedPoint(speedCalculator.getBikeSpeed(speed, instantPressure));
			} else if (sport.type.intValue() == 18 && this.sport.type.intValue() == 18) {
				float time = sport.time;
				float timeThis = sport.timeThis;
				float distance = sport.value;
				float distanceThis = sport.valueThis;
				double speed = sport.speed.floatValue();
				
				float calorie = sport.calorie;
				updateTarget(distance, initTargetValue, 1);
				setInsText(time, new Double(calorie).floatValue(), new Double(speed).floatValue(), "km/h");
				if(timeThis > 0) {
					float avgSpeed = distanceThis /(timeThis/60.0f);
					setInsAvgText(avgSpeed, 1, null, "km/h");
				}
				
				if(speed > 0) {
					float psspeed = (float) (60.0 / speed);
					setInsPsText(psspeed, 1, null, "min/km");
				}
				
				if(speedCalculator == null) {
					speedCalculator = new SpeedCalculator();
				}
				addSpeedPoint(speedCalculator.getTreadmillSpeed(new Double(speed).floatValue()));
			}
		}
	}
	
	/**
	 * Highlights one of three level labels and appends a point to the chart. Above 600 highlights
	 * the top label, above 300 the middle label, and otherwise the normal label. Example: 450
	 * highlights the middle label.
	 */
	private void addSpeedPoint(float speed) {
		if(speed > 600) {
			levelMost.setTextColor(-10752);
			levelBetter.setTextColor(-1);
			levelNormal.setTextColor(-1);
		} else if(speed > 300) {
			levelMost.setTextColor(-1);
			levelBetter.setTextColor(-10752);
			levelNormal.setTextColor(-1);
		} else {
			levelMost.setTextColor(-1);
			levelBetter.setTextColor(-1);
			levelNormal.setTextColor(-10752);
		}
		
		SpeedLineChart.Point point = new SpeedPoint(speed);
		
		// The field is initialised at declaration, so this only matters if something later sets it
		// to null.
		if(speedArray == null) {
			speedArray = new ArrayList<SpeedLineChart.Point>();
		}
		speedArray.add(point);
		speedLineChart.setData(speedArray);
	}
	
	/**
	 * Listens only for the audio-disconnect action that the receiver checks.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltarex.content.ACTION_AUDIO_STATE_DISCONNECTED");
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, filter);
	}
	
}
