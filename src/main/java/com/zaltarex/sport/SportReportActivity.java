/*
 * Shows today's body and exercise report for the signed-in user: a list header with the avatar,
 * weight, target weight, BMI and body-fat percentage, followed by today's sports drawn by
 * SportReportAdapter. afterViews builds the header, attaches it and the adapter, and fills the
 * header from the user. It then starts a loader that reads today's sports from the local database
 * off the main thread. Rows with positive calories become SportItems. setDetailData, which the
 * server summary callback also feeds, tracks the lowest- and highest-calorie items and hands
 * everything to the adapter. The loaded type codes then color the front and back body images.
 */
package com.zaltarex.sport;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Loader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.transformations.CircleTransformation;
import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.UserAction;
import com.zaltarex.sport.adatper.SportReportAdapter;
import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.bean.SportItem;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.bean.utils.SportItemCalorieComparator;
import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.sport.dao.SportDao;
import com.zaltarex.sport.model.SportModel;
import com.zaltarex.view.HeadView;
import com.zaltarex.view.utils.BodyUtils;
import com.zaltarex.view.utils.TopBarUtil;
import com.zaltarex.view.utils.ViewUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import com.zaltarex.http.action.Urls;

@EActivity(R.layout.activity_sport_report)
public class SportReportActivity extends BaseActivity {
	@ViewById(R.id.topbarLeft)
	protected ImageView		topbarLeft;
	@ViewById(R.id.topbarText)
	protected TextView		topbarText;
	@ViewById(R.id.topbarRight)
	protected ImageView		topbarRight;
	
	@ViewById(R.id.list)
	protected ListView 		list;
	
	private HeadView		headview;
	private ImageView 		frontImage;
	private ImageView 		backImage;
	
	private TextView		weight;
	private TextView		bmi;
	private TextView		targetWeight;
	private TextView		fat;
	private TextView		aerobicSport;
	private TextView		anaerobicSport;
	
	/**
	 * Inflated header that holds the views above; it is added to the list, so it scrolls with the
	 * rows.
	 */
	private View 			header;
	/**
	 * Accumulated rows passed to the adapter. setDetailData appends to it, and onLoadFinished
	 * clears it first, so a reload replaces the old rows.
	 */
	private ArrayList<SportItem> datas = null;
	private SportReportAdapter adapter = null;
	
	/**
	 * Lowest- and highest-calorie items seen so far; setDetailData only ever widens this range.
	 */
	private SportItem		minItem = null;
	private SportItem		maxItem = null;
	private String			sex;
	
	private UserAction action;

	/**
	 * Type codes of the rows kept by the last load, in the same order. They are rebuilt in
	 * loadInBackground and read by BodyUtils once loading finishes.
	 */
	private ArrayList<Integer> sportTypes = null;
	@AfterViews
	protected void afterViews() {
		topbarText.setText(R.string.title_sport_report);
		topbarRight.setVisibility(View.INVISIBLE);
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
		
		initHeader();
		// The header is added before setAdapter, because older ListView versions reject
		// addHeaderView after an adapter is set.
		list.addHeaderView(header);
		adapter = new SportReportAdapter(this);
		list.setAdapter(adapter);
		
		initData();
		loadSummaryAsync();
	}
	
	private void initHeader() {
		header = View.inflate(this, R.layout.activity_sport_report_header, null);
		headview = (HeadView)header.findViewById(R.id.headview);
		
		frontImage = (ImageView)header.findViewById(R.id.frontImage);
		backImage = (ImageView)header.findViewById(R.id.backImage);
		
		weight = (TextView)header.findViewById(R.id.weight);
		bmi = (TextView)header.findViewById(R.id.bmi);
		targetWeight = (TextView)header.findViewById(R.id.targetWeight);
		fat = (TextView)header.findViewById(R.id.fat);
		aerobicSport = (TextView)header.findViewById(R.id.aerobicSport);
		anaerobicSport = (TextView)header.findViewById(R.id.anaerobicSport);
		
		headview.setStrokeWidth(2);
		
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/square.ttf");
		weight.setTypeface(typeFace);
		bmi.setTypeface(typeFace);
		targetWeight.setTypeface(typeFace);
		fat.setTypeface(typeFace);
		ViewUtils.setDrawableLeft(aerobicSport, R.drawable.point_aerobic, 12);
		ViewUtils.setDrawableLeft(anaerobicSport, R.drawable.point_anaerobic, 12);
	}
	
	
	private void initData() {
		User user = ZKApplication.getUser_2();
		if (user != null) {
			// Keeps at most one decimal place: a weight of 65.27 shows as "65.3", with the default
			// locale's separators.
			NumberFormat over1Format = NumberFormat.getInstance();
			over1Format.setMaximumFractionDigits(1); 
			weight.setText(over1Format.format(user.weight));
			targetWeight.setText(over1Format.format(SportModel.targetWeight(user.height)));
			bmi.setText(over1Format.format(SportModel.bmi(user.weight, user.height)));
			
			// Any value other than "M", including null, reaches the fat formula as 2.
			int sex = "M".equals(user.sex) ? 1 : 2;
			fat.setText(over1Format.format(SportModel.fat(user.weight, user.height, user.age(), sex))+"%");
			
			Glide.with(this).load(Urls.DOWNLOAD_IMG + user.headIcon).transform(new CircleTransformation(this)).into(headview);
		}
	}
	

	@Click(R.id.topbarLeft)
	protected void clickBack(View view) {
		finish();
	}
	
	private void getSportSummary() {
		// Created on first use and reused for later requests.
		if (action == null) {
			action = new UserAction(this);
		}
		
		action.getSportSummary(new Request.OnResultListener<List<SportItem>>() {
			@Override
			public void onResult(int status, ServerError error, List<SportItem> result, Object... parameters) {
				// Only status 1 with a non-empty list reaches setDetailData; any other result
				// leaves the screen unchanged.
				if (status == 1) {
					if (result != null && result.size() > 0) {
						setDetailData(result);
					}
				}
			}
		});
	}

	/**
	 * 从数据库加载
	 */
	private void loadSummaryAsync() {
		// Loader id 0. restartLoader replaces any existing loader with that id, so the new loader
		// fills this instance's fields.
		getLoaderManager().restartLoader(0, null, new LoaderManager.LoaderCallbacks<List<SportItem>>() {
			@Override
			public Loader<List<SportItem>> onCreateLoader(int id, Bundle args) {
				// AsyncTaskLoader does not load by itself when started, so onStartLoading calls
				// forceLoad; without that call loadInBackground would never run.
				return new AsyncTaskLoader<List<SportItem>>(SportReportActivity.this) {
					@Override
					public List<SportItem> loadInBackground() {
						User user = ZKApplication.getUser_2();
						if (user != null) {
							SportDao sportDao = DaoFactory.createSportDao(getContext(), user.userId);
							List<Sport> sports = sportDao.loadTodayAllByUserIdGroupByTypeAndDate(user.userId);
							if (sports != null && sports.size() > 0) {
								int size = sports.size();
								List<SportItem> result = new ArrayList<SportItem>();
								// Cleared at each load so that its entries line up one-to-one with
								// the items added to result.
								if (sportTypes == null) {
									sportTypes = new ArrayList<Integer>();
								} else {
									sportTypes.clear();
								}
								for (int i=0; i<size; ++i) {
									Sport sport = sports.get(i);
									// Rows with zero or negative calories are dropped. If every
									// row is dropped, the empty list is returned and
									// onLoadFinished ignores it.
									if (sport.calorie > 0) {
										SportItem item = new SportItem();
										item.amount = sport.value;
										item.calorie = sport.calorie;
										item.weight = sport.weight;
										item.type = SportModel.getTypeServerName(sport.type);
										item.unit = sport.unit;
										// Creation time, stored as epoch milliseconds.
										item.upday = sport.gmtCreate.getTime();
										item.usedTime = sport.time;
										
										result.add(item);
										sportTypes.add(sport.type);
									}
								}
								return result;
							}
						}
						// Null when no user is signed in or the database has no rows for today.
						return null;
					}
					@Override
					protected void onStartLoading() {
						super.onStartLoading();
						forceLoad();
					}
				};
			}

			@Override
			public void onLoadFinished(Loader<List<SportItem>> loader, List<SportItem> data) {
				if (data != null && data.size() > 0) {
					if (datas != null) {
						datas.clear();
					}
					setDetailData(data);
					BodyUtils.setBody(frontImage, backImage, sportTypes);//设置人体部位颜色
				}
			}

			@Override
			public void onLoaderReset(Loader<List<SportItem>> loader) {
				
			}
		});
	}

	private void setDetailData(List<SportItem> result) {
		if (result != null && result.size() > 0) {
			// Example: calories of 120, 300 and 80 give min 80 and max 300; if an earlier call
			// stored an item with 50, minItem stays at that item.
			SportItem min = Collections.min(result, new SportItemCalorieComparator());
			SportItem max = Collections.max(result, new SportItemCalorieComparator());
			
			if (datas == null) {
				datas = new ArrayList<SportItem>();
			}
			
			//记录范围内的最大值和最小值
			if (minItem == null || minItem.calorie > min.calorie) {
				minItem = min;
			}
			if (maxItem == null || maxItem.calorie < max.calorie) {
				maxItem = max;
			}
			
			datas.addAll(result);
			
			// Sex is read from the user once and then cached for later calls.
			if (sex == null) {
				User user = ZKApplication.getUser_2();
				if (user != null)
					sex = user.sex;
			}
			// The adapter always receives the whole accumulated list, not just the new batch.
			adapter.setData(minItem, maxItem, sex, datas);
		}
	}
	
}
