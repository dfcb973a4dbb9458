/*
 * Shows the user's sport statistics: accumulated time and calories, day and month charts for
 * calories and weight, and a list of summary items. afterViews starts six asynchronous requests
 * through one shared UserAction, and each result callback fills its own widgets. Each chart area
 * comes from a ViewStub that is inflated the first time data for it arrives. A page with more
 * points than screensize goes into a scrolling ListView driven by LineChartUtil, and a smaller
 * page goes into a fixed LineChart. The two radio buttons switch every chart pair between its day
 * and month view, and the calorie list charts fetch the next page when scrolled to the end.
 */
package com.zaltarex.sport;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.UserAction;
import com.zaltarex.sport.adatper.SportDatasListAdapter;
import com.zaltarex.sport.bean.SportItem;
import com.zaltarex.view.LineChart;
import com.zaltarex.view.linechart.LineChartUtil;
import com.zaltarex.view.utils.TopBarUtil;
import com.zaltarex.view.utils.ViewUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_sport_data1)
public class SportDatasActivity extends BaseActivity {
	/**
	 * ARGB colours for the line, points and numbers: SPORT_LINE_COLOR is used for calorie charts
	 * and WEIGHT_LINE_COLOR for weight charts.
	 */
	private final static int SPORT_LINE_COLOR = 0xffffd200;
	private final static int WEIGHT_LINE_COLOR = 0xffa8cd13;
	
	@ViewById(R.id.topbarLeft) protected ImageView topbarLeft;
	@ViewById(R.id.topbarRight) protected ImageView topbarRight;
	@ViewById(R.id.topbarText) protected TextView topbarText;
	
	@ViewById(R.id.anaerobic) protected TextView anaerobic;
	@ViewById(R.id.aerobic) protected TextView aerobic;
	@ViewById(R.id.acctime) protected TextView acctime;
	@ViewById(R.id.acccalorie) protected TextView acccalorie;
	@ViewById(R.id.leftLine) protected View leftLine;
	@ViewById(R.id.rightLine) protected View rightLine;
	@ViewById(R.id.acctimeLabel) protected TextView acctimeLabel;
	@ViewById(R.id.acccalorieLabel) protected TextView acccalorieLabel;
	
	@ViewById(R.id.radioGroup) protected RadioGroup radioGroup;
	@ViewById(R.id.radioDay) protected RadioButton radioDay;
	@ViewById(R.id.radioMonth) protected RadioButton radioMonth;
	
	@ViewById(R.id.calorieLineChartStub) protected ViewStub calorieLineChartStub;
	@ViewById(R.id.weightLineChartStub) protected ViewStub weightLineChartStub;
	private FrameLayout calorieLineChartWrapper;//卡路里线性图
	private LineChart calorielinechartday;
	private LineChart calorielinechartmonth;
	
	private FrameLayout weightLineChartWrapper;//体重线性图
	private LineChart weightlinechartday;
	private LineChart weightlinechartmonth;
	
	@ViewById(R.id.calorieListChartStub) protected ViewStub calorieListChartStub;
	@ViewById(R.id.weightListChartStub) protected ViewStub weightListChartStub;
	
	private FrameLayout calorieListChartWrapper;//卡路里柱状图
	private ListView calorielistchartday;
	private ListView calorielistchartmonth;
	private LineChartUtil caloriechartuitlday;
	private LineChartUtil caloriechartuitlmonth;
	
	private FrameLayout weightListChartWrapper;//体重柱状图
	private ListView weightlistchartday;
	private ListView weightlistchartmonth;
	private LineChartUtil weightchartuitlday;
	private LineChartUtil weightchartuitlmonth;
	
	@ViewById(R.id.sportDataListView) protected ListView sportDataListView;
	private SportDatasListAdapter sportDataListAdapter;
	
	@ViewById(R.id.calorieChartWrapper) protected FrameLayout calorieChartWrapper;
	@ViewById(R.id.weightChartWrapper) protected FrameLayout weightChartWrapper;
	
	/**
	 * Set by the onScroll callbacks of the calorie day and month list charts, and read when
	 * scrolling stops to decide whether to request the next page.
	 */
	private boolean cdLastItemVisible = false;
	private boolean cmLastItemVisible = false;
	private String sex;
	/**
	 * Number of points treated as fitting on one screen: it is the threshold between the list
	 * chart and the line chart, and it is also passed to LineChartUtil and
	 * LineChart.setScreenSize.
	 */
	private int screensize = 5;
	/**
	 * Items requested per page in every day and month report request.
	 */
	private int pageSize = 30;
	/**
	 * One-based page numbers sent with the report requests; the calorie indices advance only after
	 * a non-empty page arrives.
	 */
	private int dayPageIndex = 1;
	private int monthPageIndex = 1;
	private int weightDayPageIndex = 1;
	private int weightMonthPageIndex = 1;
	
	/**
	 * Created by whichever request method runs first and then reused by all the others.
	 */
	private UserAction action;
	/**
	 * Accumulates the filtered summary items across calls to setDetailData, and stays null until
	 * the first non-empty summary arrives.
	 */
	private ArrayList<SportItem> datas = null;
	
	/**
	 * Inflates the stub once and sets both the day and month chart fields, so callers guard it
	 * with a null check on either field. A second inflate of the same ViewStub would fail, because
	 * the stub has already been replaced in its parent.
	 */
	private void inflateCalorieLineStub(){
		View view = calorieLineChartStub.inflate();
		calorieLineChartWrapper = (FrameLayout) view.findViewById(R.id.calorieLineChartWrapper);
		calorielinechartday = (LineChart) view.findViewById(R.id.calorielinechartday);
		calorielinechartmonth = (LineChart) view.findViewById(R.id.calorielinechartmonth);
		
		calorielinechartday.setShowShadow(false);
		calorielinechartmonth.setShowShadow(false);
		calorielinechartday.setScreenSize(screensize);
		calorielinechartmonth.setScreenSize(screensize);
		calorielinechartday.setXLineColor(0xff888888);
		calorielinechartmonth.setLabelTextColor(0xff888888);
		
		// Uses the same asset font that afterViews applies to the totals, so chart numbers match
		// them.
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/square.ttf");
		calorielinechartday.setTextTypeface(typeface);
		calorielinechartmonth.setTextTypeface(typeface);
		calorielinechartday.setTextSize(11);
		calorielinechartmonth.setTextSize(11);
	}
	
	private void inflateWeightLineStub(){
		View view = weightLineChartStub.inflate();
		weightLineChartWrapper = (FrameLayout) view.findViewById(R.id.weightLineChartWrapper);
		weightlinechartday = (LineChart) view.findViewById(R.id.weightlinechartday);
		weightlinechartmonth = (LineChart) view.findViewById(R.id.weightlinechartmonth);
		
		weightlinechartday.setShowShadow(false);
		weightlinechartmonth.setShowShadow(false);
		weightlinechartday.setScreenSize(screensize);
		weightlinechartmonth.setScreenSize(screensize);
		weightlinechartday.setXLineColor(0xff888888);
		weightlinechartmonth.setXLineColor(0xff888888);
		
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/square.ttf");
		weightlinechartday.setTextTypeface(typeface);
		weightlinechartmonth.setTextTypeface(typeface);
		weightlinechartday.setTextSize(11);
		weightlinechartmonth.setTextSize(11);
	}
	
	private void inflateCalorieListStub(){
		View view = calorieListChartStub.inflate();
		calorieListChartWrapper = (FrameLayout) view.findViewById(R.id.calorieListChartWrapper);
		calorielistchartday = (ListView) view.findViewById(R.id.calorielistchartday);
		calorielistchartmonth = (ListView) view.findViewById(R.id.calorielistchartmonth);
		
		// onScroll records whether the last or second-to-last row is on screen, and the idle
		// callback then loads the next day page. Example: with 30 rows, first visible row 22 and 7
		// rows visible, 22+7=29 is at least 30−1=29, so a fetch is triggered.
		calorielistchartday.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					if (cdLastItemVisible) {
						getCalorieDayReport();
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The totalItemCount > 0 test stops an empty list from counting as scrolled to the
				// end, since 0+0 >= −1 would otherwise hold.
				cdLastItemVisible = (totalItemCount > 0)
						&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
			}
		});

		// The same end-of-list rule as the day list applies here, but it uses cmLastItemVisible
		// and loads the next month page.
		calorielistchartmonth.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					if (cmLastItemVisible) {
						getCalorieMonthReport();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				cmLastItemVisible = (totalItemCount > 0)
						&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
			}
		});
	}
	
	private void inflateWeightListStub(){
		// Only looks up the views: no scroll listener is attached, so the weight list charts never
		// request further pages.
		View view = weightListChartStub.inflate();
		weightListChartWrapper = (FrameLayout) view.findViewById(R.id.weightListChartWrapper);
		weightlistchartday = (ListView) view.findViewById(R.id.weightlistchartday);
		weightlistchartmonth = (ListView) view.findViewById(R.id.weightlistchartmonth);
	}
	
	@AfterViews
	protected void afterViews(){
		topbarRight.setVisibility(View.INVISIBLE);
		topbarText.setText(R.string.title_sport_data);
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
		
		ViewUtils.setDrawableLeft(anaerobic, R.drawable.point_anaerobic, 12);
		ViewUtils.setDrawableLeft(aerobic, R.drawable.point_aerobic, 12);
		
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/square.ttf");
		acctime.setTypeface(typeface);
		acccalorie.setTypeface(typeface);
		
		sportDataListAdapter = new SportDatasListAdapter(this);
		sportDataListView.setAdapter(sportDataListAdapter);
		
		getCalorieDayReport();
		getCalorieMonthReport();
		getWeightDayReport();
		getWeightMonthReport();
		getSportAmount();
		getSportSummary();
	}
	
	@Click(R.id.topbarLeft)
	protected void clickBack(View view) {
		finish();
	}
	
	@CheckedChange(R.id.radioDay)
	protected void checkedRadioday(CompoundButton view, boolean isChecked) {
		if (isChecked) {
			//卡路里日柱状图
			if (calorielistchartday != null) {
				calorielistchartday.setVisibility(View.VISIBLE);
				if (caloriechartuitlday != null) {
					caloriechartuitlday.notifyDataSetChanged();
				}
			}
			if (calorielistchartmonth != null) {
				calorielistchartmonth.setVisibility(View.INVISIBLE);
			}
			//卡路里日线图
			if (calorielinechartday != null) {
				calorielinechartday.setVisibility(View.VISIBLE);
			}
			if (calorielinechartmonth != null) {
				calorielinechartmonth.setVisibility(View.INVISIBLE);
			}
			//体重日柱状图
			if (weightlistchartday != null) {
				weightlistchartday.setVisibility(View.VISIBLE);
				if (weightchartuitlday != null) {
					weightchartuitlday.notifyDataSetChanged();
				}
			}
			if (weightlistchartmonth != null) {
				weightlistchartmonth.setVisibility(View.INVISIBLE);
			}
			//体重日线图
			if (weightlinechartday != null) {
				weightlinechartday.setVisibility(View.VISIBLE);
			}
			if (weightlinechartmonth != null) {
				weightlinechartmonth.setVisibility(View.INVISIBLE);
			}
		}
	}

	@CheckedChange(R.id.radioMonth)
	protected void checkedRadiomonth(CompoundButton view, boolean isChecked) {
		if (isChecked) {
			//卡路里月柱状图
			if (calorielistchartmonth != null) {
				calorielistchartmonth.setVisibility(View.VISIBLE);
				if (caloriechartuitlmonth != null) {
					caloriechartuitlmonth.notifyDataSetChanged();
				}
			}
			if (calorielistchartday != null) {
				calorielistchartday.setVisibility(View.INVISIBLE);
			}
			//卡路里月线图
			if (calorielinechartmonth != null) {
				calorielinechartmonth.setVisibility(View.VISIBLE);
			}
			if (calorielinechartday != null) {
				calorielinechartday.setVisibility(View.INVISIBLE);
			}
			//体重月柱状图
			if (weightlistchartmonth != null) {
				weightlistchartmonth.setVisibility(View.VISIBLE);
				if (weightchartuitlmonth != null) {
					weightchartuitlmonth.notifyDataSetChanged();
				}
			}
			if (weightlistchartday != null) {
				weightlistchartday.setVisibility(View.INVISIBLE);
			}
			//体重月线图
			if (weightlinechartmonth != null) {
				weightlinechartmonth.setVisibility(View.VISIBLE);
			}
			if (weightlinechartday != null) {
				weightlinechartday.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void addCalorieDayData(List<SportItem> points){
		// The scrolling list chart is used when a page has more points than fit on one screen, and
		// the static line chart otherwise. With screensize 5, a full page of 30 points goes to the
		// list chart, while 4 points go to the line chart. Once the list chart holds earlier
		// pages, later pages are always appended to it.
		if (points.size() > screensize || caloriechartuitlday != null) {
			// inflateCalorieListStub also sets the month list, so if month data inflated the stub
			// first, this check prevents a second inflate.
			if (calorielistchartday == null) {
				inflateCalorieListStub();
			}
			if (caloriechartuitlday == null) {
				caloriechartuitlday = new LineChartUtil(this, calorielistchartday, 0, screensize);
				caloriechartuitlday.setAnimationStyle(3);
			}
			// Appends rather than replaces, so each new page extends the scrolling chart;
			// isMonth=false takes labels from getLabel, and isWeight=false plots calorie.
			caloriechartuitlday.addDataOnly(convert(points, SPORT_LINE_COLOR, false, false));
			caloriechartuitlday.notifyDataSetChanged();
			// The chart is shown only while the day view is selected, so data arriving during the
			// month view stays hidden until the user switches.
			if (radioDay.isChecked()) {
				calorielistchartday.setVisibility(View.VISIBLE);
			}
		} else {
			if (calorielinechartday == null) {
				inflateCalorieLineStub();
			}
			calorielinechartday.setLineColor(SPORT_LINE_COLOR);
			calorielinechartday.setPointColor(SPORT_LINE_COLOR);
			calorielinechartday.setNumberTextColor(SPORT_LINE_COLOR);
			// setData replaces the line chart's points with this page's points.
			calorielinechartday.setData(convertLine(points, false, false));
			if (radioDay.isChecked()) {
				calorielinechartday.setVisibility(View.VISIBLE);
			}
		}
	}

	private void addCalorieMonthData(List<SportItem> points){
		// Same routing rule as the day version, but it uses the month fields, labels from
		// getMonthLabel, and radioMonth for visibility.
		if (points.size() > screensize || caloriechartuitlmonth != null) {
			if (calorielistchartmonth == null) {
				inflateCalorieListStub();
			}
			if (caloriechartuitlmonth == null) {
				caloriechartuitlmonth = new LineChartUtil(this, calorielistchartmonth, 0, screensize);
				caloriechartuitlmonth.setAnimationStyle(3);
			}
			caloriechartuitlmonth.addDataOnly(convert(points, SPORT_LINE_COLOR, true, false));
			caloriechartuitlmonth.notifyDataSetChanged();
			if (radioMonth.isChecked()) {
				calorielistchartmonth.setVisibility(View.VISIBLE);
			}
		} else {
			if (calorielinechartmonth == null) {
				inflateCalorieLineStub();
			}
			calorielinechartmonth.setLineColor(SPORT_LINE_COLOR);
			calorielinechartmonth.setPointColor(SPORT_LINE_COLOR);
			calorielinechartmonth.setNumberTextColor(SPORT_LINE_COLOR);
			calorielinechartmonth.setData(convertLine(points, true, false));
			if (radioMonth.isChecked()) {
				calorielinechartmonth.setVisibility(View.VISIBLE);
			}
		}
	}

	private void addWeightDayData(List<SportItem> points){
		// Unlike the calorie methods, the choice of chart here depends only on this page's size,
		// because no existing LineChartUtil is checked.
		if (points.size() > screensize) {
			if (weightlistchartday == null) {
				inflateWeightListStub();
			}
			if (weightchartuitlday == null) {
				weightchartuitlday = new LineChartUtil(this, weightlistchartday, 0, screensize);
				weightchartuitlday.setAnimationStyle(3);
			}
			// isWeight=true makes each point plot item.weight instead of calorie.
			weightchartuitlday.addDataOnly(convert(points, WEIGHT_LINE_COLOR, false, true));
			weightchartuitlday.notifyDataSetChanged();
			if (radioDay.isChecked()) {
				weightlistchartday.setVisibility(View.VISIBLE);
			}
		} else {
			if (weightlinechartday == null) {
				inflateWeightLineStub();
			}
			weightlinechartday.setLineColor(WEIGHT_LINE_COLOR);
			weightlinechartday.setPointColor(WEIGHT_LINE_COLOR);
			weightlinechartday.setNumberTextColor(WEIGHT_LINE_COLOR);
			weightlinechartday.setData(convertLine(points, false, true));
			if (radioDay.isChecked()) {
				weightlinechartday.setVisibility(View.VISIBLE);
			}
		}
	}

	private void addWeightMonthData(List<SportItem> points){
		// Month counterpart of addWeightDayData: it uses getMonthLabel labels and shows the chart
		// only while radioMonth is checked.
		if (points.size() > screensize) {
			if (weightlistchartmonth == null) {
				inflateWeightListStub();
			}
			if (weightchartuitlmonth == null) {
				weightchartuitlmonth = new LineChartUtil(this, weightlistchartmonth, 0, screensize);
				weightchartuitlmonth.setAnimationStyle(3);
			}
			weightchartuitlmonth.addDataOnly(convert(points, WEIGHT_LINE_COLOR, true, true));
			weightchartuitlmonth.notifyDataSetChanged();
			if (radioMonth.isChecked()) {
				weightlistchartmonth.setVisibility(View.VISIBLE);
			}
		} else {
			if (weightlinechartmonth == null) {
				inflateWeightLineStub();
			}
			weightlinechartmonth.setLineColor(WEIGHT_LINE_COLOR);
			weightlinechartmonth.setPointColor(WEIGHT_LINE_COLOR);
			weightlinechartmonth.setNumberTextColor(WEIGHT_LINE_COLOR);
			weightlinechartmonth.setData(convertLine(points, true, true));
			if (radioMonth.isChecked()) {
				weightlinechartmonth.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Called from afterViews and again from the month list's scroll listener. A failed, null or
	 * empty result leaves monthPageIndex unchanged, so the next idle scroll at the end of the list
	 * asks for the same page again.
	 */
	private void getCalorieMonthReport() {
		if (action == null) {
			action = new UserAction(this);
		}
		
		action.getSportReport(null, "m", monthPageIndex, pageSize, new Request.OnResultListener<List<SportItem>>() {

			@Override
			public void onResult(int requestCode, ServerError error,
					List<SportItem> result, Object... args) {
				// The page index moves forward only after data was added. Example: the first call
				// sends page 1, and after 30 items arrive the next scroll sends page 2.
				if (requestCode == 1 && result != null && result.size() > 0) {
					addCalorieMonthData(result);
					monthPageIndex++;
				}
			}
		});
	}

	/**
	 * Day counterpart of getCalorieMonthReport: it sends "d" with dayPageIndex, and each non-empty
	 * page is appended through addCalorieDayData.
	 */
	private void getCalorieDayReport() {
		if (action == null) {
			action = new UserAction(this);
		}
		
		action.getSportReport(null, "d", dayPageIndex, pageSize, new Request.OnResultListener<List<SportItem>>() {

			@Override
			public void onResult(int requestCode, ServerError error,
					List<SportItem> result, Object... args) {
				if (requestCode == 1 && result != null && result.size() > 0) {
					addCalorieDayData(result);
					dayPageIndex++;
				}
			}
		});
	}
	
	/**
	 * Wraps each SportItem as a Point for LineChartUtil. It returns null for a null or empty list,
	 * but every caller passes a list already checked as non-empty.
	 */
	private List<Point> convert(List<SportItem> result, int color, boolean isMonth, boolean isWeight){
		if (result != null && result.size() > 0) {
			List<Point> points = new ArrayList<SportDatasActivity.Point>();
			int size = result.size();
			for (int i = 0; i < size; i++) {
				points.add(new Point(result.get(i), color, isMonth, isWeight));
			}
			return points;
		}
		return null;
	}
	
	/**
	 * Same conversion for the fixed LineChart, which takes scalar values and needs no colour per
	 * point.
	 */
	private List<LineChartPoint> convertLine(List<SportItem> result, boolean isMonth, boolean isWeight){
		if (result != null && result.size() > 0) {
			List<LineChartPoint> points = new ArrayList<SportDatasActivity.LineChartPoint>();
			int size = result.size();
			for (int i = 0; i < size; i++) {
				points.add(new LineChartPoint(result.get(i), isMonth, isWeight));
			}
			return points;
		}
		return null;
	}

	/**
	 * Requests a single day page of weight data; the callback does not change weightDayPageIndex.
	 */
	private void getWeightDayReport() {
		if (action == null) {
			action = new UserAction(this);
		}
		
		action.getWeightReport("d", weightDayPageIndex, pageSize, new Request.OnResultListener<List<SportItem>>() {

			@Override
			public void onResult(int requestCode, ServerError error,
					List<SportItem> result, Object... args) {
				if (requestCode == 1 && result != null && result.size() > 0) {
					addWeightDayData(result);
				}
			}
		});
	}
	
	/**
	 * Requests a single month page of weight data; weightMonthPageIndex is sent but not advanced
	 * here.
	 */
	private void getWeightMonthReport() {
		if (action == null) {
			action = new UserAction(this);
		}
		
		action.getWeightReport("m", weightMonthPageIndex, pageSize, new Request.OnResultListener<List<SportItem>>() {

			@Override
			public void onResult(int requestCode, ServerError error,
					List<SportItem> result, Object... args) {
				if (requestCode == 1 && result != null && result.size() > 0) {
					addWeightMonthData(result);
				}
			}
		});
	}
	
	/**
	 * 获取累计运动时长和卡路里
	 */
	private void getSportAmount(){
		if (action == null) {
			action = new UserAction(this);
		}
		
		action.getSportAmount(null, new Request.OnResultListener<List<SportItem>>() {
			
			@Override
			public void onResult(int requestCode, ServerError serverError, List<SportItem> result,
					Object... args) {
				// Only the first item of the result is used, and it carries the totals.
				if (requestCode == 1 && result != null && result.size() > 0) {
					SportItem point = result.get(0);
					if (point != null) {
						// Formats with at most one decimal and no grouping separator, in the
						// default locale. Example: 1234.56 becomes "1234.6", and 12.0 becomes
						// "12".
						NumberFormat nf = NumberFormat.getInstance();
						nf.setMaximumFractionDigits(1);
						nf.setGroupingUsed(false);
						acctime.setText(nf.format(point.usedTime));
						acccalorie.setText(nf.format(point.calorie));
						// The adapter receives the total calorie value as well, alongside the
						// per-item data that setDetailData supplies.
						sportDataListAdapter.setAmountCalorie(point.calorie);
					}
				}
			}
		});
	}
	
	/**
	 * 获取运动历史情况--相关数据
	 */
	private void getSportSummary(){
		if (action == null) {
			action = new UserAction(this);
		}
		
		// On a non-empty successful result, the items go through setDetailData into the list below
		// the charts.
		action.getSportSummary(new Request.OnResultListener<List<SportItem>>() {

			@Override
			public void onResult(int requestCode, ServerError error,
					List<SportItem> result, Object... args) {
				if (requestCode == 1 && result != null && result.size() > 0) {
					setDetailData(result);
				}
			}
		});
		
	}

	/**
	 * Filters the given list in place, then appends the remaining items to datas and hands the
	 * whole accumulated list to the adapter. Repeated calls keep adding, and nothing removes
	 * duplicates.
	 */
	private void setDetailData(List<SportItem> result){
		if (result != null && result.size() > 0) {
			//过滤掉体重、身高、心率数据项
			for (Iterator<SportItem> iterator = result.iterator(); iterator.hasNext(); ) {
				SportItem item = iterator.next();
				if ("weight".equals(item.type) || "height".equals(item.type) || "heartrate".equals(item.type)) {
					iterator.remove();
				}
			}
			
			// Even if every item was filtered out, the adapter still gets datas, which may be
			// empty.
			if (datas == null) {
				datas  = new ArrayList<SportItem>();
			}
			datas.addAll(result);
			sportDataListAdapter.setData(datas);
		}
	}
	
	/**
	 * Adapts one SportItem to LineChartUtil.Point, where each getter returns one-element arrays
	 * holding a single series value. The label colour is fixed grey, the unit is empty, and no
	 * point resource ids are supplied.
	 */
	private class Point implements LineChartUtil.Point{
		final String label;
		float y;
		int color;
		
		public Point(SportItem item, int color, boolean month, boolean isWeight) {
			super();
			// Weight charts plot item.weight and calorie charts plot item.calorie; month charts
			// label with getMonthLabel and day charts with getLabel.
			this.y = isWeight ? item.weight : item.calorie;
			this.label = month ? item.getMonthLabel() : item.getLabel();
			this.color = color;
		}

		@Override
		public float[] getNumber() {
			return new float[]{y};
		}

		@Override
		public int[] getPointResId() {
			return null;
		}

		@Override
		public String[] getLabel() {
			return new String[]{label};
		}

		@Override
		public String[] getUnit() {
			return new String[]{""};
		}

		@Override
		public int[] getLabelColor() {
			return new int[]{0xff888888};
		}

		@Override
		public int[] getLineColor() {
			return new int[]{color};
		}

		@Override
		public int[] getPointColor() {
			return new int[]{color};
		}
	}
	
	/**
	 * Scalar counterpart of Point for LineChart.Point. Colours are set on the chart itself, as in
	 * the add methods, rather than per point.
	 */
	private class LineChartPoint implements LineChart.Point{
		final String label;
		float y;
		
		public LineChartPoint(SportItem item, boolean month, boolean isWeight) {
			super();
			// Uses the same value and label selection as Point, so the list and line charts show
			// identical data for a page.
			this.y = isWeight ? item.weight : item.calorie;
			this.label = month ? item.getMonthLabel() : item.getLabel();
		}
		
		@Override
		public float getNumber() {
			return y;
		}

		@Override
		public String getLabel() {
			return label;
		}
		
		@Override
		public String getUnit() {
			return "";
		}
	}
}
