/*
 * Drives a sport-monitoring screen that starts in a searching state and, once readings arrive,
 * fills a task gauge, a speed line chart and six label/value slots according to the sport type.
 * Readings come either through display with a stored Sport record or through the SportCenter
 * data-changed callback. Both paths stop the search, show the bottom panel and hand a
 * SportCenter.SportInstantStatus to setUpSport, which switches on the type code to pick the
 * visible slots and their contents. The fields currentSportType and isNeedRefreshTarget are shared
 * state: a change of type raises the flag, and setUpSport redraws the gauge icon and goal once
 * before clearing it.
 */
package com.zaltarex.sport.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltarex.connect.auconnect.device.Bike;
import com.zaltarex.connect.auconnect.device.Treadmill;
import com.zaltarex.sport.R;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.bean.User;
import com.zaltarex.view.LineView;
import com.zaltarex.view.TaskView;

import java.text.NumberFormat;
import java.util.ArrayList;

public class DeviceSearchPresenter implements SportCenter.OnDataChangedListener {

	private TaskView taskView;
	private LineView lineView;
	private TextView topbarText;
	
	
	/**
	 * Slots are numbered 1 to 6, each with a wrapper, a value text and a label; only slots 1, 2, 4
	 * and 5 have a divider.
	 */
	private LinearLayout bottomArea;
	private LinearLayout textWapper1, textWapper2, textWapper3, textWapper4, textWapper5, textWapper6;
	private TextView text1, text2, text3, text4, text5, text6;	
	private TextView textLabel1, textLabel2, textLabel3, textLabel4, textLabel5, textLabel6;	
	private View divider1, divider2, divider4, divider5;

	
	/**
	 * Zero means the value is not known yet, so queryCalorie asks SportCenter instead.
	 */
	private float todayCalorie = 0f;
	
	/**
	 * -1 means no type has been accepted yet.
	 */
	private int currentSportType = -1;
	/**
	 * Starts true, so the first accepted reading sets the gauge icon and goal.
	 */
	private boolean isNeedRefreshTarget = true;
	private Context context;
	
	
	public float queryCalorie() {
		return todayCalorie == 0f ? SportCenter.getInstance(context).queryTodayCalorie() : todayCalorie;
	}	
	
	/**
	 * Adds up the calorie field of every record without touching todayCalorie; a null or empty
	 * list gives 0, and records of 10, 20.5 and 5 give 35.5.
	 */
	public float calculateTodayCalorie(ArrayList<Sport> sportList) {
		float sumCalorie = 0f;
		
		if(sportList == null || sportList.size() <= 0) return sumCalorie;
		int size = sportList.size();
		for (int i = 0; i < size; i++) {
			Sport e = sportList.get(i);
			sumCalorie += e.calorie;
		}
		
		return sumCalorie;
	}	
	
	/**
	 * Slots 3 and 6 take no divider argument because they have none.
	 */
	public DeviceSearchPresenter(Context context,LineView lineView,TaskView taskView,TextView topbarText,
			LinearLayout bottomArea,LinearLayout textWapper1, TextView text1,TextView texLabel1,View divider1,
			LinearLayout textWapper2, TextView text2,TextView texLabel2,View divider2,
			LinearLayout textWapper3, TextView text3,TextView texLabel3,
			LinearLayout textWapper4, TextView text4,TextView texLabel4,View divider4,
			LinearLayout textWapper5, TextView text5,TextView texLabel5,View divider5,
			LinearLayout textWapper6, TextView text6,TextView texLabel6) {
		this.context = context;
		
		this.lineView = lineView;
		this.taskView = taskView;
		this.topbarText = topbarText;
		
		this.bottomArea = bottomArea;
		this.textWapper1 = textWapper1;
		this.text1 = text1;
		this.textLabel1 = texLabel1;
		this.divider1 = divider1;
		
		this.textWapper2 = textWapper2;
		this.text2 = text2;
		this.textLabel2 = texLabel2;
		this.divider2 = divider2;
		
		this.textWapper3 = textWapper3;
		this.text3 = text3;
		this.textLabel3 = texLabel3;
		
		this.textWapper4 = textWapper4;
		this.text4 = text4;
		this.textLabel4 = texLabel4;
		this.divider4 = divider4;
		
		this.textWapper5 = textWapper5;
		this.text5 = text5;
		this.textLabel5 = texLabel5;
		this.divider5 = divider5;
		
		this.textWapper6 = textWapper6;
		this.text6 = text6;
		this.textLabel6 = texLabel6;
		
		// The bottom panel stays hidden until the first reading ends the search.
		this.bottomArea.setVisibility(View.INVISIBLE);
		this.taskView.startSearch();
		this.topbarText.setText(R.string.h_search_device);
	}
	
	/**
	 * Even a null sport ends the search and reveals the panel before the method returns. Unlike
	 * onDataChanged, this path neither filters by type nor updates currentSportType.
	 */
	public void display(Sport sport) {
		// 更新界面显示
		if (this.taskView.isSearch()) { // 当前处于搜索状态
			this.taskView.stopSearch();
			this.bottomArea.setVisibility(View.VISIBLE);
		}

		if (sport == null) return;
		
		// Only type, time, calorie and value are copied from the record; every other status field
		// keeps whatever the constructor gives it.
		SportCenter.SportInstantStatus status = new SportCenter.SportInstantStatus("");
		status.type = sport.type;
		status.time = sport.time;
		status.calorie = sport.calorie;
		status.value = sport.value;		
		
		if (sport.extra != null) {
			try {
				Gson gson = new Gson();
				status.speedArray = gson.fromJson(sport.extra, new TypeToken<ArrayList<SportCenter.Point>>(){}.getType());
				// The extra text is parsed as a JSON list of points; a null or empty result leaves
				// the chart unchanged, and parse errors are only printed so the slots still get
				// drawn.
				if(status.speedArray != null && status.speedArray.size() > 0)
				this.lineView.setData(status.speedArray);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		this.setUpSport(context, sport.type, status, sport);
	}	
	
	/**
	 * A null sport gives type -1, which isCareType rejects, so that update is dropped.
	 */
	@Override
	public void onDataChanged(ArrayList<Sport> dataList, SportCenter.SportInstantStatus status, Sport sport) {
		
		int type = -1;
		if (sport != null) type = sport.type;
		
		if (isCareType(type) == false) return;
		
		// A new type makes setUpSport redraw the icon and goal for that type.
		if (type != currentSportType) { 
			// 监控的数据发生改变，需要重新绘制!!!
			this.isNeedRefreshTarget = true;
			this.currentSportType = type;
		}
		
		// 更新界面显示
		if (this.taskView.isSearch()) { // 当前处于搜索状态
			this.taskView.stopSearch();
			this.bottomArea.setVisibility(View.VISIBLE);
			// The chart is shown only for bike, treadmill, step and heart rate, and visibility is
			// decided only on the reading that ends the search.
			if (this.isLineCareType(type))
				lineView.setVisibility(View.VISIBLE);
			else
				lineView.setVisibility(View.INVISIBLE);
		}
		
		// The chart is redrawn only when the status belongs to the same type and carries speed
		// points, using a simplified list sampled to 30 points.
		if (status != null && type == status.type && status.speedArray != null) { 
			
			int resid = SportModel.getWhiteTypeIcon(type);
			this.lineView.setPointDrawable(resid, 12);
			// 为了提高效率，对速度进行一次采样，简化
			this.lineView.setData(status.getSimplifiedSpeed(30));
		}				
		this.setUpSport(context, type, status, sport);
	}

	
	private void setUpSport(Context context, int type, SportCenter.SportInstantStatus status, Sport sport) {
		int resid = SportModel.getWhiteTypeIcon(type);
		// A zero resource id means the type has no icon. SRC_ATOP tints the opaque pixels of the
		// white icon with the fixed colour.
		if (this.isNeedRefreshTarget && resid != 0) {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resid);
			Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
			drawable.setColorFilter(new PorterDuffColorFilter(0xFF212D3B, PorterDuff.Mode.SRC_ATOP));
			this.taskView.setDrawable(drawable);
		}
		
		// For type 20 the title comes from the record's own name rather than from a type name.
		if (type == 20) {
			this.topbarText.setText(sport.name);
		}else {
			this.topbarText.setText(SportModel.getTypeName(type));
		}
		User user = ZKApplication.getUser_2();
		int sex;
		// Any other value, including null, counts as 2.
		if ("M".equals(user.sex)) sex = 1;
		else sex = 2;		
		// The profile's daily calorie target drives the distance and step goals, and weight and
		// height show it in slot 6.
		float calorie = SportModel.targetCalorie(user.weight, user.height, user.age, sex);
		float target = 0;
		switch (type) {
		case 1: // bike
			this.showAllSlots();
			if (this.isNeedRefreshTarget) {
				// 刷新目标
				this.isNeedRefreshTarget = false;
				// The bike goal distance comes from the calorie target and the resistance stored
				// on the record.
				target = (float) Bike.getTargetDistance(calorie, sport.pressure);
				this.taskView.setTopLabel(R.string.task_top_label_km);
				this.taskView.setGoal(target, R.string.task_goal_km);
			}
			
			this.taskView.setNumber(status.value);
			this.setTime(1, status.time);
			this.setTextVisibility(2, View.VISIBLE);
			this.setDividerVisibility(2, View.VISIBLE);
			// When the device is not connected the instant speed reads 0, so a stale value is not
			// shown.
			if (Bike.isConnected()) {
				this.setSpeed(2, status.insSpeed, R.string.h_speed, 1);
			}else {
				this.setSpeed(2, 0f, R.string.h_speed, 1);
			}
			// A pace of zero or less shows "--" instead of a number.
			if (status.paceSpeed > 0)
				this.setSpeed(3, status.paceSpeed, R.string.h_pacespeed, 1);
			else 
				this.setText(3, "--", R.string.h_pacespeed);
			this.setSpeed(4, status.avgSpeed, R.string.h_avgspeed, 1);
			this.setSpeed(5, status.maxSpeed, R.string.h_fastestspeed, 1);
			this.setCalorie(6, status.calorie);
			
			
			break;
		// The treadmill goal uses body weight where the bike uses resistance; the slot layout is
		// the same.
		case 18: // treadmill
			this.showAllSlots();
			if (this.isNeedRefreshTarget) {
				// 刷新目标
				this.isNeedRefreshTarget = false;
				target = Treadmill.getTargetDistance(calorie, user.weight);
				this.taskView.setTopLabel(R.string.task_top_label_km);
				this.taskView.setGoal(target, R.string.task_goal_km);
			}
			
			this.taskView.setNumber(status.value);
			this.setTime(1, status.time);
			this.setTextVisibility(2, View.VISIBLE);
			this.setDividerVisibility(2, View.VISIBLE);
			if (Treadmill.isConnected()) {
				this.setSpeed(2, status.insSpeed, R.string.h_speed, 1);
			}else {
				this.setSpeed(2, 0f, R.string.h_speed, 1);
			}
			if (status.paceSpeed > 0)
				this.setSpeed(3, status.paceSpeed, R.string.h_pacespeed, 1);
			else 
				this.setText(3, "--", R.string.h_pacespeed);
			this.setSpeed(4, status.avgSpeed, R.string.h_avgspeed, 1);
			this.setSpeed(5, status.maxSpeed, R.string.h_fastestspeed, 1);
			this.setCalorie(6, status.calorie);
			break;
		case 3: // step
			this.showAllSlots();
			if (this.isNeedRefreshTarget) {
				// 刷新目标
				this.isNeedRefreshTarget = false;
				
				// The step goal is the calorie target divided by a fixed factor; a target of 300
				// gives 300 / 0.15285714 ≈ 1962.6 steps.
				target = calorie / 0.15285714f;
				this.taskView.setTopLabel(R.string.task_top_label_step);
				this.taskView.setGoal(target, R.string.task_goal_step);
			}	
			
			this.taskView.setNumber(status.value, 0, 0, false);
			this.setTime(1, status.time);
			// The step layout hides slot 2, moves calorie to slot 3, and fills slots 4 to 6 with
			// average, instant and fastest step speed.
			this.setTextVisibility(2, View.GONE);
			this.setDividerVisibility(2, View.GONE);
			this.setTextVisibility(3, View.VISIBLE);
			this.setCalorie(3, status.calorie);
			
			this.setTextVisibility(4, View.VISIBLE);
			this.setSpeed(4, status.avgSpeed, R.string.h_avgstepspeed, 1);
			this.setTextVisibility(5, View.VISIBLE);
			this.setDividerVisibility(5, View.VISIBLE);
			this.setSpeed(5, status.insSpeed, R.string.h_insstepspeed, 1);
			this.setSpeed(6, status.maxSpeed, R.string.h_fasteststepspeed, 1);
			break;			
		case 19: // heart rate
			// Heart rate does not call showAllSlots. It hides slots 2, 4, 5 and 6 and leaves slots
			// 1 and 3 as they were. The goal is a fixed 100, labelled with the 60~100 range.
			if (this.isNeedRefreshTarget) {
				// 刷新目标
				this.isNeedRefreshTarget = false;						
				this.taskView.setTopLabel(R.string.current_heartrate);
				this.taskView.setGoal(100, this.context.getString(R.string.normal) + "(60~100)");
			}	
			this.taskView.setNumber(status.value);
			// Slot 1 takes the record's value while the gauge takes the status value.
			this.setCurrentRMP(1, sport.value);
			this.setTextVisibility(2, View.GONE);
			this.setDividerVisibility(2, View.GONE);
			this.setTargetRMP(3, "60~100");
			this.setTextVisibility(4, View.GONE);
			this.setDividerVisibility(4, View.GONE);
			this.setTextVisibility(5, View.GONE);
			this.setDividerVisibility(5, View.GONE);
			this.setTextVisibility(6, View.GONE);					
			break;
		case 5: // weight
			this.showAllSlots();
			if (this.isNeedRefreshTarget) {
				// 刷新目标
				this.isNeedRefreshTarget = false;
				this.taskView.setTopLabel(R.string.current_weight);
				float goalWeight = SportModel.targetWeight(user.height);
				// One decimal and no grouping, the same as format(); 1234.56 shows as 1234.6.
				NumberFormat numberFormat = NumberFormat.getInstance();
		        numberFormat.setMinimumFractionDigits(1);
		        numberFormat.setMaximumFractionDigits(1);
		        numberFormat.setGroupingUsed(false);										//去掉分隔符										
				this.taskView.setGoal(goalWeight, this.context.getString(R.string.standard) + "(" + numberFormat.format(goalWeight) + ")");
			}	
			
			this.taskView.setNumber((float)sport.weight, true);	
			
			// BMI and body fat are computed from the record's weight and the profile's height, age
			// and sex.
			float bmi = SportModel.bmi(sport.weight, user.height);
			float fat = SportModel.fat(bmi, user.age(), sex);
			
			this.setText(1, bmi, R.string.h_bmi_en, 1);
			this.setText(2, format(fat, 1) + "%", R.string.h_fat);
			float tarWeight = SportModel.targetWeight(user.height);
			// Below 18.5 slot 3 shows the signed gap to the standard weight as low, and above 22.9
			// as high. For example, a value of 70 with a standard of 62.5 shows 7.5. Between the
			// two bounds slot 3 shows normal.
			if (bmi < 18.5f) {
				this.setText(3, sport.value - tarWeight, R.string.h_weight_low, 1);
			}else
			if (bmi > 22.9f) {
				this.setText(3, sport.value - tarWeight, R.string.h_weight_high, 1);
			}else {
				this.setText(3, this.context.getString(R.string.normal), R.string.h_weight);				
			}
			this.setText(4, tarWeight, R.string.h_weight_standard, 1);

			float tarFat = SportModel.targetFat(user.age(), sex);
			// The difference is negative when fat is low; fat 18.2 against a target of 20 shows
			// -1.8%.
			if (fat < tarFat) {
				this.setText(5, format(fat - tarFat, 1) + "%", R.string.h_fat_low);
			}else {
				this.setText(5, format(fat - tarFat, 1) + "%", R.string.h_fat_high);
			}
			this.setText(6, calorie, R.string.h_target_calorie, 1);
			
			break;
		case 6: // height
			this.showAllSlots();

			if (this.isNeedRefreshTarget) {
				// 刷新目标
				this.isNeedRefreshTarget = false;
				this.taskView.setTopLabel(R.string.current_height);
				float tarHeight = SportModel.targetHeight(user.weight);
				NumberFormat numberFormat = NumberFormat.getInstance();
		        numberFormat.setMinimumFractionDigits(1);
		        numberFormat.setMaximumFractionDigits(1);
		        numberFormat.setGroupingUsed(false);										//去掉分隔符										
				this.taskView.setGoal(tarHeight, this.context.getString(R.string.standard) + "(" + numberFormat.format(tarHeight) + ")");				
			}

			
			this.taskView.setNumber((float)sport.value, true);		
			
			// Here the record's value is the height and the weight comes from the profile, the
			// reverse of the weight case.
			float bmi1 = SportModel.bmi(user.weight, sport.value);
			float fat1 = SportModel.fat(bmi1, user.age(), sex);
			this.setText(1, bmi1, R.string.h_bmi_en, 1);
			this.setText(2, fat1, R.string.h_fat, 1);
			float tarHeight1 = SportModel.targetHeight(user.weight);
			// Normal holds only strictly between 18.5 and 22.9. Otherwise the label follows
			// whether the standard height is above or below the measured one.
			if (bmi1 > 18.5f && bmi1 < 22.9f) {
				this.setText(3, this.context.getString(R.string.normal), R.string.h_weight);
			}else
			if (tarHeight1 > sport.value) {
				this.setText(3, sport.value - tarHeight1, R.string.h_height_low, 1);
			}else {
				this.setText(3, sport.value - tarHeight1, R.string.h_height_high, 1);
			}

			this.setText(4, tarHeight1, R.string.h_height_standard, 1);

			
			float tarFat1 = SportModel.targetFat(user.age(), sex);
			if (fat1 < tarFat1) {
				this.setText(5, format(fat1 - tarFat1, 1) + "%", R.string.h_fat_low);
				
			}else {
				this.setText(5, format(fat1 - tarFat1, 1) + "%", R.string.h_fat_high);
			}
			
			this.setText(6, calorie, R.string.h_target_calorie, 1);				
			break;
		default:
			break;			
		}
	}
	
	/**
	 * While the device of the current type is still connected, readings of any other type are
	 * rejected, so a second stream cannot take over the screen. Past that check, only the six
	 * listed types pass.
	 */
	private boolean isCareType(int type) {
		if (type != currentSportType && SportCenter.isConnected(context, currentSportType))
			return false;

		if (type == 3 
				|| type == 1 
				|| type == 18
				|| type == 19
				|| type == 5 
				|| type == 6) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * These are the types that show the speed line chart.
	 */
	private boolean isLineCareType(int type) {
		if (type == 3 
				|| type == 1 
				|| type == 18
				|| type == 19) {
			return true;
		}		
		return false;
	}	
	
	/**
	 * Builds a new NumberFormat on each call with exactly fractionDigits decimals, the locale's
	 * decimal mark and no grouping; 3.456 with 1 digit gives 3.5.
	 */
	private String format(float value, int fractionDigits) {
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMinimumFractionDigits(fractionDigits);
        numberFormat.setMaximumFractionDigits(fractionDigits);
        numberFormat.setGroupingUsed(false);
        return numberFormat.format(value);
	}
	
	private void setText(int index, float value, int labelResId, int fractionDigits) {
		this.setText(index, value, context.getString(labelResId), fractionDigits);
	}
	
	private void setText(int index, float value, String label, int fractionDigits) {

		this.setText(index, format(value, fractionDigits), label);
		
	}
	
	private void setText(int index, String value, int labelResId) {
		this.setText(index, value, context.getString(labelResId));
	}
	
	/**
	 * An index outside 1 to 6 is ignored.
	 */
	private void setText(int index, String value, String label) {
		if (index == 1) {
			this.text1.setText(value);
			this.textLabel1.setText(label);
		}else if (index == 2) {
			this.text2.setText(value);
			this.textLabel2.setText(label);
		}else if (index == 3) {
			this.text3.setText(value);
			this.textLabel3.setText(label);
		}else if (index == 4) {
			this.text4.setText(value);
			this.textLabel4.setText(label);
		}else if (index == 5) {
			this.text5.setText(value);
			this.textLabel5.setText(label);
		}else if (index == 6) {
			this.text6.setText(value);
			this.textLabel6.setText(label);
		}		
	}
	
	private void setSpeed(int index, float speed, int speedLabelResId, int fractionDigits) {
		this.setText(index, speed, context.getString(speedLabelResId), fractionDigits);
	}
	
	private void setCalorie(int index, float calorie) {
		this.setText(index, calorie, context.getString(R.string.ins_calorie) + "(kcal)", 1);
	}

	private void setTime(int index, float time) {
		// The time is in minutes with a fraction: the whole minutes come first, then seconds from
		// the fraction, so 12.5 gives "12:30".
		String timeStr = (int)time + ":" + String.format("%02d", (int)((time * 60) % 60));
		this.setText(index, timeStr, context.getString(R.string.ins_time) + "(mins)");
	}

	private void setCurrentRMP(int index, float rmp) {
		this.setText(index, rmp, context.getString(R.string.current_heartrate), 1);
	}	

	private void setTargetRMP(int index, String rpmRange) {
		this.setText(index, rpmRange, context.getString(R.string.target_heartrate));
	}
	
	
	
	private void setTextVisibility(int index, int visibility) {
		if (index == 1) {
			this.textWapper1.setVisibility(visibility);
		}else if (index == 2) {
			this.textWapper2.setVisibility(visibility);
		}else if (index == 3) {
			this.textWapper3.setVisibility(visibility);
		}else if (index == 4) {
			this.textWapper4.setVisibility(visibility);
		}else if (index == 5) {
			this.textWapper5.setVisibility(visibility);
		}else if (index == 6) {
			this.textWapper6.setVisibility(visibility);
		}		
	}
	
	/**
	 * Restores the slots hidden by the step and heart-rate layouts; calls for slots 3 and 6 reach
	 * setDividerVisibility and change nothing there.
	 */
	private void showAllSlots() {
		for (int i = 1; i <= 6; i++) {
			this.setTextVisibility(i, View.VISIBLE);
			this.setDividerVisibility(i, View.VISIBLE);
		}
	}

	/**
	 * Slots 3 and 6 have no divider, so those indexes fall through without effect.
	 */
	private void setDividerVisibility(int index, int visibility) {
		if (index == 1) {
			this.divider1.setVisibility(visibility);
		}else if (index == 2) {
			this.divider2.setVisibility(visibility);
		}else if (index == 4) {
			this.divider4.setVisibility(visibility);
		}else if (index == 5) {
			this.divider5.setVisibility(visibility);
		}
	}	

}
