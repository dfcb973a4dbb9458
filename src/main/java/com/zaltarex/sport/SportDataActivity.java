/*
 * Shows a sport statistics screen: calorie and weight trend charts by day or by month, the total
 * time and calories, and a list of per-type totals. afterViews starts the requests through one
 * lazily created UserAction, and each result callback passes its items to an add*Data or
 * setDetailData method. For more than screensize points an add*Data method fills a scrolling
 * ListView chart driven by LineChartUtil; otherwise it fills a fixed LineChart, inflating the
 * matching ViewStub on first use. The day and month radio buttons swap which views are visible,
 * and scrolling a calorie list to its end fetches the next page. The page indexes, the running min
 * and max items and the accumulated summary list are shared between the callbacks.
 */
package com.zaltarex.sport;

import android.graphics.Color;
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
import com.zaltarex.sport.adatper.SportDataListAdapter;
import com.zaltarex.sport.bean.SportItem;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.bean.utils.SportItemCalorieComparator;
import com.zaltarex.view.LineChart;
import com.zaltarex.view.linechart.LineChartUtil;
import com.zaltarex.view.utils.TopBarUtil;
import com.zaltarex.view.utils.ViewUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_sport_data)
public class SportDataActivity extends BaseActivity {
	/**
	 * Used as the line, point and number color for every calorie chart, in both the list and the
	 * line form.
	 */
	private final static int SPORT_LINE_COLOR = 0xffffd200;
	/**
	 * Used as the line, point and number color for every weight chart, in both the list and the
	 * line form.
	 */
	private final static int WEIGHT_LINE_COLOR = 0xffa8cd13;
	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;
	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;
	@ViewById(R.id.topbarText)
	protected TextView topbarText;
	@ViewById(R.id.anaerobic)
	protected TextView anaerobic;
	@ViewById(R.id.aerobic)
	protected TextView aerobic;
	@ViewById(R.id.acccalorie)
	protected TextView acccalorie;
	@ViewById(R.id.acccalorieLabel)
	protected TextView acccalorieLabel;
	@ViewById(R.id.acctime)
	protected TextView acctime;
	@ViewById(R.id.acctimeLabel)
	protected TextView acctimeLabel;
	@ViewById(R.id.calorieChartWrapper)
	protected FrameLayout calorieChartWrapper;
	@ViewById(R.id.weightChartWrapper)
	protected FrameLayout weightChartWrapper;
	@ViewById(R.id.calorieLineChartStub)
	protected ViewStub calorieLineChartStub;
	/**
	 * The ViewStub fields have their target views, such as this wrapper, assigned only when the
	 * stub is inflated, so these stay null until the first matching data arrives.
	 */
	private FrameLayout calorieLineChartWrapper;
	@ViewById(R.id.calorieListChartStub)
	protected ViewStub calorieListChartStub;
	private FrameLayout calorieListChartWrapper;
	
	@ViewById(R.id.weightLineChartStub)
	protected ViewStub weightLineChartStub;
	private FrameLayout weightLineChartWrapper;
	@ViewById(R.id.weightListChartStub)
	protected ViewStub weightListChartStub;
	private FrameLayout weightListChartWrapper;
	
	@ViewById(R.id.leftLine)
	protected View leftLine;
	@ViewById(R.id.rightLine)
	protected View rightLine;
	@ViewById(R.id.radioGroup)
	protected RadioGroup radioGroup;
	@ViewById(R.id.radioDay)
	protected RadioButton radioDay;
	@ViewById(R.id.radioMonth)
	protected RadioButton radioMonth;
	
	@ViewById(R.id.sportDataListView)
	protected ListView sportDataListView;
	
	/**
	 * Each chart view below is null until its stub is inflated; the radio handlers null-check
	 * every one for that reason.
	 */
	private LineChart calorielinechartday;
	private LineChart calorielinechartmonth;
	private LineChart weightlinechartday;
	private LineChart weightlinechartmonth;
	/**
	 * Adapters that feed a ListView chart; one is created per list the first time a page has more
	 * than screensize points, then reused so later pages append.
	 */
	private LineChartUtil caloriechartuitlday;
	private LineChartUtil caloriechartuitlmonth;
	private LineChartUtil weightchartuitlday;
	private LineChartUtil weightchartuitlmonth;
	private ListView calorielistchartday;
	private ListView calorielistchartmonth;
	private ListView weightlistchartday;
	private ListView weightlistchartmonth;
	/**
	 * Set by the calorie list scroll listeners while the last or second-to-last row is on screen,
	 * and read when scrolling stops to decide whether to load the next page.
	 */
	private boolean cdLastItemVisible = false;
	private boolean cmLastItemVisible = false;
	/**
	 * Threshold between the two chart forms and the point count passed to each chart: a page of 6
	 * or more points goes to a list chart, 5 or fewer to a fixed line chart.
	 */
	private int screensize = 5;
	private int pageSize = 30;
	/**
	 * Next page to request, starting at 1; a calorie index rises only after a non-empty successful
	 * page, so an empty or failed reply makes the next scroll ask for the same page again.
	 */
	private int dayPageIndex = 1;
	private int monthPageIndex = 1;
	private int weightDayPageIndex = 1;
	private int weightMonthPageIndex = 1;
	private SportDataListAdapter sportDataListAdapter;
	/**
	 * Summary items gathered across every setDetailData call and handed whole to the adapter each
	 * time.
	 */
	private ArrayList<SportItem> datas = null;
	/**
	 * Lowest and highest summary items by calorie seen so far, kept across calls so a later batch
	 * can only widen the range.
	 */
	private SportItem minItem = null, maxItem = null;
	private String sex;
	
	private UserAction action;
	/**
	 * Runs once the annotated views are injected, so it is the first point where the fields above
	 * can be used.
	 */
	@AfterViews
	protected void afterViews(){
		topbarRight.setVisibility(View.INVISIBLE);
		topbarText.setText(R.string.title_sport_data);
		TopBarUtil.setTopbarIcon(SportDataActivity.this, topbarLeft, R.drawable.top_bar_back);
		
		ViewUtils.setDrawableLeft(anaerobic, R.drawable.point_anaerobic, 12);
		ViewUtils.setDrawableLeft(aerobic, R.drawable.point_aerobic, 12);
		// The square font is loaded again in each inflate method instead of being shared from
		// here.
		Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/square.ttf");
		acctime.setTypeface(fontFace);
		acccalorie.setTypeface(fontFace);
		
		// The adapter must exist before getSportAmount and getSportSummary are called, because
		// their callbacks write into it.
		sportDataListAdapter = new SportDataListAdapter(this);
		sportDataListView.setAdapter(sportDataListAdapter);
		// Fires four independent requests; each updates its own views when it returns, so nothing
		// here depends on the order of the replies.
		getCalorieDayReport();
		getCalorieMonthReport();
		getSportAmount();
		getSportSummary();
	}
	
	@Click(R.id.topbarLeft)
	protected void clickBack(View view){
		finish();
	}
	
	@CheckedChange(R.id.radioDay)
	protected void checkedRadioday(CompoundButton view ,boolean isChecked){
		if(isChecked){
			if(calorielistchartday != null){
				calorielistchartday.setVisibility(View.VISIBLE);
				// Refreshes the list adapter, which may have gained rows while the list was
				// hidden.
				if(caloriechartuitlday != null) caloriechartuitlday.notifyDataSetChanged();
			}
			if(calorielistchartmonth != null) calorielistchartmonth.setVisibility(View.INVISIBLE);
			if(calorielinechartday != null) calorielinechartday.setVisibility(View.VISIBLE);
			if(calorielinechartmonth != null) calorielinechartmonth.setVisibility(View.INVISIBLE);
			if(weightlistchartday != null){
				weightlistchartday.setVisibility(View.VISIBLE);
				if(weightchartuitlday != null) weightchartuitlday.notifyDataSetChanged();
			}
			if(weightlistchartmonth != null) weightlistchartmonth.setVisibility(View.INVISIBLE);
			if(weightlinechartday != null) weightlinechartday.setVisibility(View.VISIBLE);
			if(weightlinechartmonth != null) weightlinechartmonth.setVisibility(View.INVISIBLE);
		}
	}
	
	@CheckedChange(R.id.radioMonth)
	protected void checkedRadiomonth(CompoundButton view ,boolean isChecked){
		if(isChecked){
			if(calorielistchartmonth != null){
				calorielistchartmonth.setVisibility(View.VISIBLE);
				if(caloriechartuitlmonth != null) caloriechartuitlmonth.notifyDataSetChanged();
			}
			if(calorielistchartday != null) calorielistchartday.setVisibility(View.INVISIBLE);
			if(calorielinechartmonth != null) calorielinechartmonth.setVisibility(View.VISIBLE);
			if(calorielinechartday != null) calorielinechartday.setVisibility(View.INVISIBLE);
			
			if(weightlistchartmonth != null){
				weightlistchartmonth.setVisibility(View.VISIBLE);
				if(weightchartuitlmonth != null) weightchartuitlmonth.notifyDataSetChanged();
			}
			if(weightlistchartday != null) weightlistchartday.setVisibility(View.INVISIBLE);
			if(weightlinechartmonth != null) weightlinechartmonth.setVisibility(View.VISIBLE);
			if(weightlinechartday != null) weightlinechartday.setVisibility(View.INVISIBLE);
		}
	}
	
	private void inflateCalorieLineStub(){
		// One inflate creates both the day and the month line charts, so the null checks in the
		// add methods on either field keep this stub from being inflated twice.
		View view = calorieLineChartStub.inflate();
		
		calorieLineChartWrapper = (FrameLayout)view.findViewById(R.id.calorieLineChartWrapper);
		calorielinechartday = (LineChart)view.findViewById(R.id.calorielinechartday);
		calorielinechartmonth = (LineChart)view.findViewById(R.id.calorielinechartmonth);
		calorielinechartday.setShowShadow(false);
		calorielinechartmonth.setShowShadow(false);
		calorielinechartday.setScreenSize(screensize);
		calorielinechartmonth.setScreenSize(screensize);
		calorielinechartday.setXLineColor(Color.GRAY);
		calorielinechartmonth.setLabelTextColor(Color.GRAY);
		Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/square.ttf");
		calorielinechartday.setTextTypeface(fontFace);
		calorielinechartmonth.setTextTypeface(fontFace);
		calorielinechartday.setTextSize(11);
		calorielinechartmonth.setTextSize(11);
	}
	
	private void inflateWeightLineStub(){
		View view = weightLineChartStub.inflate();
		
		weightLineChartWrapper = (FrameLayout)view.findViewById(R.id.weightLineChartWrapper);
		weightlinechartday = (LineChart)view.findViewById(R.id.weightlinechartday);
		weightlinechartmonth = (LineChart)view.findViewById(R.id.weightlinechartmonth);
		weightlinechartday.setShowShadow(false);
		weightlinechartmonth.setShowShadow(false);
		weightlinechartday.setScreenSize(screensize);
		weightlinechartmonth.setScreenSize(screensize);
		weightlinechartday.setXLineColor(Color.GRAY);
		weightlinechartmonth.setXLineColor(Color.GRAY);
		Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/square.ttf");
		weightlinechartday.setTextTypeface(fontFace);
		weightlinechartmonth.setTextTypeface(fontFace);
		weightlinechartday.setTextSize(11);
		weightlinechartmonth.setTextSize(11);
	}
	
	/**
	 * Creates both calorie list charts together and attaches end-of-list paging to each.
	 */
	private void inflateCalorieListStub(){
		View view = calorieListChartStub.inflate();
		calorieListChartWrapper = (FrameLayout)view.findViewById(R.id.calorieListChartWrapper);
		calorielistchartday = (ListView)view.findViewById(R.id.calorielistchartday);
		calorielistchartmonth = (ListView)view.findViewById(R.id.calorielistchartmonth);
		
		calorielistchartday.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (cdLastItemVisible) {
						// Loads the next day page once the user stops scrolling near the end,
						// rather than on every scroll event.
						getCalorieDayReport();
	                }
				}
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last or second-to-last row is visible: with 30 rows, first 24 and
				// 5 visible gives 29 >= 29. An empty list never counts.
				cdLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
				
			}
		});
		
		calorielistchartmonth.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (cmLastItemVisible) {
                    	getCalorieMonthReport();
                    }
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Same end-of-list test as the day list, driving month paging.
				cmLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
				
			}
		});
	}
	
	/**
	 * Unlike the calorie lists, the weight lists get no scroll listener, so they never page.
	 */
	private void inflateWeightListStub(){
		View view = weightListChartStub.inflate();
		weightListChartWrapper = (FrameLayout)view.findViewById(R.id.weightListChartWrapper);
		weightlistchartday = (ListView)view.findViewById(R.id.weightlistchartday);
		weightlistchartmonth = (ListView)view.findViewById(R.id.weightlistchartmonth);
	}
	
	private void addCalorieDayData(List<SportItem> points){
		// For example, a page of 30 points goes to the scrolling list chart, while 4 points use
		// the fixed line chart.
		if(points.size() > screensize){
			if(calorielistchartday == null) inflateCalorieListStub();
			if(caloriechartuitlday == null){
				caloriechartuitlday = new LineChartUtil(this, calorielistchartday, 0, screensize);
				caloriechartuitlday.setAnimationStyle(3);
			}
			// addDataOnly followed by notifyDataSetChanged appends this page to the rows already
			// shown, so paging extends the list.
			caloriechartuitlday.addDataOnly(convert(points, SPORT_LINE_COLOR, false, false));
			caloriechartuitlday.notifyDataSetChanged();
			// The view is made visible only if day mode is active; otherwise the radio handler
			// shows it on a later switch.
			if(radioDay.isChecked()) calorielistchartday.setVisibility(View.VISIBLE);
		}else{
			if(calorielinechartday == null) inflateCalorieLineStub();
			calorielinechartday.setLineColor(SPORT_LINE_COLOR);
			calorielinechartday.setPointColor(SPORT_LINE_COLOR);
			calorielinechartday.setNumberTextColor(SPORT_LINE_COLOR);
			// setData replaces whatever the fixed chart held, so on this path a second page would
			// overwrite the first.
			calorielinechartday.setData(convertLine(points, false, false));
			if(radioDay.isChecked()) calorielinechartday.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Same logic as addCalorieDayData for the month series, with month labels and the month radio
	 * button.
	 */
	private void addCalorieMonthData(List<SportItem> points){
		if(points.size() > screensize){
			if(calorielistchartmonth == null) inflateCalorieListStub();
			if(caloriechartuitlmonth == null){
				caloriechartuitlmonth = new LineChartUtil(this, calorielistchartmonth ,0, screensize);
				caloriechartuitlmonth.setAnimationStyle(3);
			}
			caloriechartuitlmonth.addDataOnly(convert(points, SPORT_LINE_COLOR, true, false));
			caloriechartuitlmonth.notifyDataSetChanged();
			if(radioMonth.isChecked()) calorielistchartmonth.setVisibility(View.VISIBLE);
		}else{
			if(calorielinechartmonth == null) inflateCalorieLineStub();
			calorielinechartmonth.setLineColor(SPORT_LINE_COLOR);
			calorielinechartmonth.setPointColor(SPORT_LINE_COLOR);
			calorielinechartmonth.setNumberTextColor(SPORT_LINE_COLOR);
			calorielinechartmonth.setData(convertLine(points, true, false));
			if(radioMonth.isChecked()) calorielinechartmonth.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Same split as the calorie methods, but points take the item's weight as their value and use
	 * the weight views and color.
	 */
	private void addWeightDayData(List<SportItem> points){
		if(points.size() > screensize){
			if(weightlistchartday == null) inflateWeightListStub();
			if(weightchartuitlday == null){
				weightchartuitlday = new LineChartUtil(this, weightlistchartday, 0, screensize);
				weightchartuitlday.setAnimationStyle(3);
			}
			weightchartuitlday.addDataOnly(convert(points, WEIGHT_LINE_COLOR, false, true));
			weightchartuitlday.notifyDataSetChanged();
			if(radioDay.isChecked()) weightlistchartday.setVisibility(View.VISIBLE);
		}else{
			if(weightlinechartday == null) inflateWeightLineStub();
			weightlinechartday.setLineColor(WEIGHT_LINE_COLOR);
			weightlinechartday.setPointColor(WEIGHT_LINE_COLOR);
			weightlinechartday.setNumberTextColor(WEIGHT_LINE_COLOR);
			weightlinechartday.setData(convertLine(points, false, true));
			if(radioDay.isChecked()) weightlinechartday.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Month variant of addWeightDayData, using month labels and the month radio button.
	 */
	private void addWeightMonthData(List<SportItem> points){
		if(points.size() > screensize){
			if(weightlistchartmonth == null) inflateWeightListStub();
			if(weightchartuitlmonth == null){
				weightchartuitlmonth = new LineChartUtil(this, weightlistchartmonth, 0, screensize);
				weightchartuitlmonth.setAnimationStyle(3);
			}
			weightchartuitlmonth.addDataOnly(convert(points, WEIGHT_LINE_COLOR, true, true));
			weightchartuitlmonth.notifyDataSetChanged();
			if(radioMonth.isChecked()) weightlistchartmonth.setVisibility(View.VISIBLE);
		}else{
			if(weightlinechartmonth == null) inflateWeightLineStub();
			weightlinechartmonth.setLineColor(WEIGHT_LINE_COLOR);
			weightlinechartmonth.setPointColor(WEIGHT_LINE_COLOR);
			weightlinechartmonth.setNumberTextColor(WEIGHT_LINE_COLOR);
			weightlinechartmonth.setData(convertLine(points, true, true));
			if(radioMonth.isChecked()) weightlinechartmonth.setVisibility(View.VISIBLE);
		}
	}
	
	private void getCalorieMonthReport(){
		if(action == null) action = new UserAction(this);
		// The "m" argument selects monthly data; the calorie list's scroll listener calls this
		// again to fetch later pages.
		action.getSportReport(null, "m", monthPageIndex, pageSize, new Request.OnResultListener<List<SportItem>>() {
			@Override
			public void onResult(int result, ServerError error,
					List<SportItem> datas, Object... extra) {
				// Only a result of 1 with at least one item is used; errors and empty pages leave
				// the charts and the page index unchanged.
				if(result == 1 && datas != null && datas.size() > 0){
					addCalorieMonthData(datas);
					monthPageIndex++;
				}
			}
		});
	}
	
	private void getCalorieDayReport(){
		if(action == null) action = new UserAction(this);
		// The "d" argument selects daily data, paged by dayPageIndex in blocks of pageSize.
		action.getSportReport(null, "d", dayPageIndex, pageSize, new Request.OnResultListener<List<SportItem>>() {
			@Override
			public void onResult(int result, ServerError error,
					List<SportItem> datas, Object... extra) {
				if(result == 1 && datas != null && datas.size() > 0){
					addCalorieDayData(datas);
					dayPageIndex++;
				}
			}
		});
	}
	
	/**
	 * Returns null rather than an empty list when there is no input; callers only pass non-empty
	 * lists, so the null is not reached from them.
	 */
	private List<LineChartUtil.Point> convert(List<SportItem> result, int color, boolean isMonth, boolean isWeight){
		List<LineChartUtil.Point> points = null;
		if(result != null && result.size() > 0){
			points = new ArrayList<LineChartUtil.Point>();
			int size = result.size();
			for(int i = 0; i < size; i++){
				points.add(new Point(result.get(i), color, isMonth, isWeight));
			}
		}
		return points;
	}
	/**
	 * Builds fixed-chart points with no color; the chart gets its colors from the setters in the
	 * add methods instead.
	 */
	private List<LineChartPoint> convertLine(List<SportItem> result, boolean isMonth, boolean isWeight){
		List<LineChartPoint> points = null;
		if(result != null && result.size() > 0){
			points = new ArrayList<LineChartPoint>();
			int size = result.size();
			for(int i = 0; i < size; i++){
				points.add(new LineChartPoint(result.get(i), isMonth, isWeight));
			}
		}
		return points;
	}
	
	/**
	 * Adapter from SportItem to the list chart's point type, holding a single value, label and
	 * color per point.
	 */
	private class Point implements LineChartUtil.Point{
		final String label;
		float y; 
		int color;
		
		public Point(SportItem item, int color, boolean month, boolean isWeight){
			// Weight charts plot item.weight and calorie charts plot item.calorie; the label is
			// chosen the same way between month and day.
			this.y = isWeight ? item.weight : item.calorie;
			this.label = month ? item.getMonthLabel() : item.getLabel();
			this.color = color;
		}
		
		@Override
		public float[] getNumber() {
			// Wrapped as one-element arrays, so each point holds a single series value; the other
			// getters follow the same shape.
			float[] values = {y};
			return values;
		}

		@Override
		public int[] getPointResId() {		
			// No drawable is given for the point marker.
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
			return new int[]{Color.GRAY};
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
	
	private void getWeightDayReport(){
		if(action == null) action = new UserAction(this);
		// The weight page indexes are read but never increased here, so a repeated call asks for
		// the same page.
		action.getWeightReport("d", weightDayPageIndex, pageSize, new Request.OnResultListener<List<SportItem>>() {
			@Override
			public void onResult(int result, ServerError error,
					List<SportItem> datas, Object... extra) {
				if(result == 1 && datas != null && datas.size() > 0){
					addWeightDayData(datas);
				}
			}
		});
	}
	
	private void getWeightMonthReport(){
		if(action == null) action = new UserAction(this);
		action.getWeightReport("m", weightMonthPageIndex, pageSize, new Request.OnResultListener<List<SportItem>>() {
			@Override
			public void onResult(int result, ServerError error,
					List<SportItem> datas, Object... extra) {
				if(result == 1 && datas != null && datas.size() > 0){
					addWeightMonthData(datas);
				}
			}
		});
	}
	
	private void getSportAmount(){
		if(action == null) action = new UserAction(this);
		action.getSportAmount(null, new Request.OnResultListener<List<SportItem>>() {
			@Override
			public void onResult(int result, ServerError error,
					List<SportItem> datas, Object... extra) {
				if(result == 1 && datas != null && datas.size() > 0){
					// Only the first item is read; it carries the totals.
					SportItem item = datas.get(0);
					if(item != null){
						// Shows at most one decimal digit and no grouping separators, so 1234.56
						// is shown as 1234.6 (decimal sign per the default locale).
						NumberFormat nf = NumberFormat.getInstance();
						nf.setMaximumFractionDigits(1);
						nf.setGroupingUsed(false);
						acctime.setText(nf.format(item.usedTime));
						acccalorie.setText(nf.format(item.calorie));
						// The adapter receives the total calories, which its rows use alongside
						// the summary items.
						sportDataListAdapter.setAmountCalorie(item.calorie);
					}
				}
			}
		});
	}
	
	private void getSportSummary(){
		if(action == null) action = new UserAction(this);
		action.getSportSummary(new Request.OnResultListener<List<SportItem>>() {
			@Override
			public void onResult(int result, ServerError error,
					List<SportItem> items, Object... extra) {
				if(result == 1 && items != null && items.size() > 0){
					// setDetailData also checks for null and empty itself, so this check only
					// saves the call.
					setDetailData(items);
				}
			}
		});
	}
	
	/**
	 * Filters out non-sport entries, updates the running calorie extremes and pushes the
	 * accumulated list to the adapter.
	 */
	private void setDetailData(List<SportItem> items){
		if(items != null && items.size() > 0){
			//过滤掉体重，身高 ，心率
			Iterator<SportItem> iter = items.iterator();
			while (iter.hasNext()) {
				SportItem item = iter.next();
				// Removal goes through the iterator so the list can change while it is being
				// walked.
				if("weight".equals(item.type) || "height".equals(item.type) || "heartrate".equals(item.type))
					iter.remove();
			}
			
			// If every item was filtered out, min and max have nothing to compare, so the method
			// stops before they are computed.
			if(items.isEmpty()) return;
			SportItem min = Collections.min(items, new SportItemCalorieComparator());
			SportItem max = Collections.max(items, new SportItemCalorieComparator());
			
			if(datas == null) datas = new ArrayList<SportItem>();
			
			// Keeps the earlier extreme unless the new batch beats it: an old min of 50 against a
			// new one of 30 becomes 30, while a new 80 leaves 50.
			if(minItem == null || minItem.calorie > min.calorie) minItem = min;
				
			if(maxItem == null || maxItem.calorie < max.calorie) maxItem = max;
			
			// Appends rather than replaces, so repeated summaries add rows to those already shown.
			datas.addAll(items);
			// Sex is read from the user once and cached; if no user is available it stays null and
			// is looked up again on the next call.
			if(sex == null){
				User user = ZKApplication.getUser_2();
				if(user != null)
					sex = user.sex;
			}
			sportDataListAdapter.setData(minItem, maxItem, sex, datas);
		}
	}
	
	/**
	 * Adapter from SportItem to the fixed LineChart's point type, using the same value and label
	 * choice as Point but with no color.
	 */
	private class LineChartPoint implements LineChart.Point{
		final String label;
		float y; 
		
		public LineChartPoint(SportItem item, boolean month, boolean isWeight){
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
			// An empty unit string, so no unit is shown beside the value.
			return "";
		}
	}
}
