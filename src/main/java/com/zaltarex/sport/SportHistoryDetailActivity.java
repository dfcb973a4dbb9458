/*
 * Shows one sport record, received as the "sportItem" extra, together with type-wide totals and a
 * paged per-day detail list. afterViews sets up the views and picks one of two modes by itype.
 * Types 5 and 6 hide the totals and aerobic panels and skip the totals request; other types load
 * totals through getSportAmount. getSportDetail pages through the server detail, starting once and
 * again whenever the last row becomes visible. Each page passes through setDetailData, which
 * accumulates every row in datas and tracks running minimum and maximum items for the adapter: by
 * calorie for most types and by amount for types 5 and 6. Type 4 also gets a top-right button that
 * opens the run-record screen.
 */
package com.zaltarex.sport;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.UserAction;
import com.zaltarex.sport.adatper.SportDetailListAdapter;
import com.zaltarex.sport.bean.SportItem;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.bean.utils.SportItemAmountComparator;
import com.zaltarex.sport.bean.utils.SportItemCalorieComparator;
import com.zaltarex.sport.model.SportModel;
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

@EActivity(R.layout.activity_sport_history)
public class SportHistoryDetailActivity extends BaseActivity {

	@Extra("sportItem")
	protected SportItem sportItem;
	
	@Extra("completeCalorie")
	protected float completeCalorie = 0f;
	
	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;

	@ViewById(R.id.topbarText)
	protected TextView topbarText;

	@ViewById(R.id.topbarLine)
	protected ImageView topbarLine;

	@ViewById(R.id.topbarRight)
	protected Button topbarRight;
	
	@ViewById(R.id.topWrapper)
	protected LinearLayout topWrapper;

	@ViewById(R.id.complete)
	protected TextView complete;

	@ViewById(R.id.completeLabel)
	protected TextView completeLabel;

	@ViewById(R.id.target)
	protected TextView target;

	@ViewById(R.id.targetLabel)
	protected TextView targetLabel;

	@ViewById(R.id.insWrapper)
	protected LinearLayout insWrapper;

	@ViewById(R.id.instimeWrapper)
	protected LinearLayout instimeWrapper;

	@ViewById(R.id.instime)
	protected TextView instime;

	@ViewById(R.id.instimeLabel)
	protected TextView instimeLabel;

	@ViewById(R.id.insspeedWrapper)
	protected LinearLayout insspeedWrapper;

	@ViewById(R.id.insspeed)
	protected TextView insspeed;

	@ViewById(R.id.insspeedLabel)
	protected TextView insspeedLabel;

	@ViewById(R.id.inscalorieWrapper)
	protected LinearLayout inscalorieWrapper;

	@ViewById(R.id.inscalorie)
	protected TextView inscalorie;

	@ViewById(R.id.inscalorieLabel)
	protected TextView inscalorieLabel;

	@ViewById(R.id.accWrapper)
	protected LinearLayout accWrapper;

	@ViewById(R.id.acctime)
	protected TextView acctime;

	@ViewById(R.id.acctimeLabel)
	protected TextView acctimeLabel;

	@ViewById(R.id.acccalorie)
	protected TextView acccalorie;

	@ViewById(R.id.acccalorieLabel)
	protected TextView acccalorieLabel;

	@ViewById(R.id.lineWrapper)
	protected FrameLayout lineWrapper;

	@ViewById(R.id.typeIcon)
	protected ImageView typeIcon;

	@ViewById(R.id.aerobicWrapper)
	protected FrameLayout aerobicWrapper;

	@ViewById(R.id.aerobicSport)
	protected TextView aerobicSport;

	@ViewById(R.id.levelBetter)
	protected TextView levelBetter;

	@ViewById(R.id.levelNormal)
	protected TextView levelNormal;

	@ViewById(R.id.levelMost)
	protected TextView levelMost;

	@ViewById(R.id.anaerobicSport)
	protected TextView anaerobicSport;

	@ViewById(R.id.speedLineChart)
	protected SpeedLineChart speedLineChart;

	@ViewById(R.id.sportDataListView)
	protected MyListView sportDataListView;
	
	private SportDetailListAdapter sportDetailListAdapter;
	
	/**
	 * Next detail page to request; it advances only after a successful, non-empty page, so a
	 * failed page is requested again on the next scroll.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	/**
	 * Guards getSportDetail so the last-item listener cannot start a second request while one is
	 * pending.
	 */
	private boolean loadingDetail = false;
	
	private UserAction action;
	
	/**
	 * Holds every row loaded so far, across all pages, because the adapter is always given the
	 * whole accumulated list.
	 */
	private ArrayList<SportItem> datas = null;
	/**
	 * Running extremes over all loaded pages, used as the range the adapter receives.
	 */
	private SportItem minItem = null;
	private SportItem maxItem = null;
	
	/**
	 * Filled from the application user the first time a page arrives for types other than 5 and 6;
	 * it stays null if there is no user.
	 */
	private String sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@AfterViews
	protected void afterViews() {
		topbarRight.setVisibility(View.INVISIBLE);

		topbarText.setText(R.string.title_sport_detail1);
		topbarLine.setVisibility(View.INVISIBLE);

		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);

		Typeface type = Typeface.createFromAsset(getAssets(), "fonts/square.ttf");
		complete.setTypeface(type);
		target.setTypeface(type);
		
		instime.setTypeface(type);
		insspeed.setTypeface(type);
		inscalorie.setTypeface(type);
		
		acctime.setTypeface(type);
		acccalorie.setTypeface(type);

		speedLineChart.setMin(0);
		speedLineChart.setMax(900);

		ViewUtils.setDrawableLeft(aerobicSport, R.drawable.point_aerobic, 12);
		ViewUtils.setDrawableLeft(anaerobicSport, R.drawable.point_anaerobic, 12);

		sportDetailListAdapter = new SportDetailListAdapter(this);
		sportDataListView.setAdapter(sportDetailListAdapter);
		
		topWrapper.setVisibility(View.GONE);
		insWrapper.setVisibility(View.GONE);
		lineWrapper.setVisibility(View.GONE);
 
		// Checked only after the adapter is installed; returning here keeps every later sportItem
		// dereference from running on a missing extra.
		if(sportItem == null) {
			finish();
			return;
		}
		
		// The adapter learns the type before any data reaches it.
		sportDetailListAdapter.setType(sportItem.itype);
		
		// For other types with an empty name, the title stays as set above and the totals and
		// aerobic panels keep their layout visibility.
		if(sportItem.itype == 5 || sportItem.itype == 6){
			if(!TextUtils.isEmpty(sportItem.name)) {
				topbarText.setText(sportItem.name + " " + getString(R.string.title_sport_detail));
			}else{
				topbarText.setText(R.string.title_sport_detail);
			}
		    
			accWrapper.setVisibility(View.GONE);
			aerobicWrapper.setVisibility(View.GONE);
		}else{
			if(!TextUtils.isEmpty(sportItem.name)) {
				topbarText.setText(sportItem.name + " " + getString(R.string.title_sport_detail1));
				
				accWrapper.setVisibility(View.VISIBLE);
				aerobicWrapper.setVisibility(View.VISIBLE);
			}
		}
		
		if(sportItem.itype == 4){
			topbarRight.setVisibility(View.VISIBLE);
			topbarRight.setText("历史");
			topbarRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckRunRecordActivity_.intent(SportHistoryDetailActivity.this).start();
				}
			});
		}
		
		sportDataListView.setOnLastItemVisibleListener(new MyListView.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				getSportDetail();
			}
		});
		
		// Totals are requested only for types whose totals panel is not hidden.
		if(sportItem.itype != 5 && sportItem.itype != 6) getSportAmount();
		
		getSportDetail();
	}

	@Click(R.id.topbarLeft)
	protected void clickBack(View view) {
		finish();
	}
	
	private void getSportAmount(){
		if(action == null) action = new UserAction(this);
		
		// Only the first item of a successful, non-empty result is shown. Failures leave the
		// totals text unchanged.
		action.getSportAmount(SportModel.getTypeServerName(sportItem.itype), new Request.OnResultListener<List<SportItem>>() {
			
			@Override
			public void onResult(int status, ServerError error, List<SportItem> result, Object... objects) {
				if(status == 1 && result != null && result.size() > 0){
					SportItem item = result.get(0);
					if(item != null){
						// Values are shown with at most one decimal and no grouping, so 1234.56 is
						// displayed as "1234.6".
						NumberFormat numberFormat = NumberFormat.getInstance();
						numberFormat.setMaximumFractionDigits(1);
						numberFormat.setGroupingUsed(false);
						
						acctime.setText(numberFormat.format(item.usedTime));
						acccalorie.setText(numberFormat.format(item.calorie));
					}
				}
			}
		});
	}
	
	private void getSportDetail(){
		if(loadingDetail) return;
		loadingDetail = true;
		if(action == null) action = new UserAction(this);
		
		// Uses the same guard pattern as the history list: the flag is set before the request and
		// cleared in the callback.
		action.getSportDetail(SportModel.getTypeServerName(sportItem.itype), "day", pageIndex, pageSize, new Request.OnResultListener<List<SportItem>>() {
			
			@Override
			public void onResult(int status, ServerError error, List<SportItem> result, Object... objects) {
				// Cleared before the status check, so a failed or empty response still allows the
				// next scroll to retry the same page.
				loadingDetail = false;
				if(status == 1 && result != null && result.size() > 0){
					setDetailData(result);
					
					pageIndex++;
				}
			}
		});
	}
	
	private void setDetailData(List<SportItem> result){
		if(result != null && result.size() > 0){
			if(sportItem.itype != 5 && sportItem.itype != 6){
				// The extremes of this page are found first, then merged with the running ones.
				// For example, if page 1 spans calories 50 to 300 and page 2 spans 20 to 250,
				// minItem becomes the 20 item and maxItem stays the 300 item.
				SportItem min = Collections.min(result, new SportItemCalorieComparator());
				SportItem max = Collections.max(result, new SportItemCalorieComparator());
				
				if(datas == null) datas = new ArrayList<SportItem>();
				
				if(minItem == null || minItem.calorie > min.calorie) minItem = min;
				if(maxItem == null || maxItem.calorie < max.calorie) maxItem = max;
				
				datas.addAll(result);
				
				// The user's sex is looked up once and cached. It is passed to the adapter only in
				// this calorie-based branch.
				if(sex == null){
					User user = ZKApplication.getUser_2();
					
					if(user != null) sex = user.sex;
				}

				// The running calorie extremes and the full accumulated list are passed together
				// on every page, so earlier rows are rescaled against the new range.
				sportDetailListAdapter.setData(minItem.calorie, maxItem.calorie, sex, datas);
			}else{
				// Types 5 and 6 rank rows by amount instead of calorie, using the same
				// merge-with-running-extremes steps.
				SportItem min = Collections.min(result, new SportItemAmountComparator());
				SportItem max = Collections.max(result, new SportItemAmountComparator());
				
				if(datas == null) datas = new ArrayList<SportItem>();
				
				if(minItem == null || minItem.amount > min.amount) minItem = min;
				if(maxItem == null || maxItem.amount < max.amount) maxItem = max;
				
				if(datas == null) datas = new ArrayList<SportItem>();
				datas.addAll(result);
				
				// This overload receives no sex value, unlike the calorie branch.
				sportDetailListAdapter.setData(minItem.amount, maxItem.amount, datas);
			}
		}
	}
}
