/*
 * Drives the home tab: a line chart of recent sport data, a calorie dial, a sport list and a
 * weather icon. After the views are bound it attaches a SportsPresenter to the SportCenter
 * singleton, listens for local weather broadcasts and logs in. A successful login loads the user's
 * calorie goal and the line data and uploads the location. Resuming asks SportCenter to refresh
 * the presenter, and stopping starts the upload service. Destroying the fragment undoes the
 * receiver and listener registrations.
 */
package com.zaltarex.sport;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.UserAction;
import com.zaltarex.sport.bean.SportItem;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.model.SportCenter;
import com.zaltarex.sport.model.SportModel;
import com.zaltarex.sport.model.SportsPresenter;
import com.zaltarex.view.DialView;
import com.zaltarex.view.LineChart;
import com.zaltarex.view.SportListView;
import com.zaltarex.view.utils.TopBarUtil;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_layout1)
public class Fragment1 extends BaseFragment {

	@ViewById(R.id.part2)
	protected FrameLayout part2;

	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;

	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;

	@ViewById(R.id.part3)
	protected FrameLayout part3;

	@ViewById(R.id.part1)
	protected FrameLayout part1;

	@ViewById(R.id.list)
	protected SportListView list;

	@ViewById(R.id.mark)
	protected ImageView mark;

	@ViewById(R.id.topbarText)
	protected TextView topbarText;

	@ViewById(R.id.weather)
	protected ImageView weather;

	@ViewById(R.id.linechart)
	protected LineChart linechart;

	@ViewById(R.id.dialView)
	protected DialView dialView;

	/**
	 * Shared by the SportCenter listener registration, the resume refresh and the line-data
	 * callback; replaced each time the views are bound again.
	 */
	private SportsPresenter sportsPresenter;
	
	private UserAction userAction;
	
	@SuppressLint("RtlHardcoded")
	@AfterViews
	public void afterViews() {
		topbarText.setText(R.string.title_home);

		TopBarUtil.setTopbarIcon(getActivity(), topbarLeft, R.drawable.top_bar_scan_code, topbarRight,
				R.drawable.mycode_icon);

		MainActivity activity = ((MainActivity ) getActivity());

		activity.addTutorial(R.drawable.tutorial_weather, weather, 3, 4.2f, -7, 0);

		activity.addTutorial(R.drawable.tutorial_record, mark, 85, 5.3f, 6, 7);

		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/square.ttf");
		linechart.setTextTypeface(tf);
		linechart.setNumberTextColor(0xffffffff);
		linechart.setTextSize(10);

		// If the views are bound again, the old presenter is unregistered first, so SportCenter
		// never keeps one that points at discarded views.
		if (null != sportsPresenter) {
			SportCenter.getInstance(getActivity()).removeOnDataChangedListener(sportsPresenter);
		}
		sportsPresenter = new SportsPresenter(getActivity(), linechart, dialView, list);
		SportCenter.getInstance(getActivity()).addOnDataChangedListener(sportsPresenter);

		registerReceiver();
		
		login();

		WeatherActivity.setWeather(getActivity(), weather, -1);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Tints the weather drawable white on each resume; the check guards against the view not
		// being bound.
		if (weather != null) {
			Drawable wd = weather.getDrawable();
			if (wd != null) {
				wd.setColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP);
			}

			// Converts 8 dp to pixels for the current screen; at a density of 2.0 this gives 16
			// px.
			int padding = (int ) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
			weather.setPadding(padding, padding, padding, padding);
		}

		// Pushes current data to the presenter so the chart and dial catch up on changes made
		// while the fragment was paused.
		SportCenter.getInstance(getActivity()).notifyDataChangedListener(sportsPresenter);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Implicit action limited to this app's package, which starts the sport upload service
		// each time the fragment stops.
		Intent mIntent = new Intent();
		mIntent.setAction("com.zaltarex.sport.UPLOAD_SPORT_DATA");
		mIntent.setPackage(getActivity().getPackageName());
		getActivity().startService(mIntent);

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with registerReceiver in afterViews, so the local broadcast manager does not keep
		// this receiver.
		unregisterReceiver();

		SportCenter.getInstance(getActivity()).removeOnDataChangedListener(sportsPresenter);
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}
	
	
	private void login() {
		if(userAction == null)
			userAction = new UserAction(getActivity());
		
		// Result code 1 loads the user data; error code 1008 opens the activity's password-error
		// dialog; any other failure is ignored.
		userAction.login(new Request.OnResultListener<User>() {
			@Override
			public void onResult(int code, ServerError error, User result, Object... extras) {
				if(code == 1) {
					initData();
				} else if(error != null && error.code == 1008 ) {
					((MainActivity ) getActivity()).showPwdErrorDialog();
				}
			}
		});
	}
	
	private void initData() {
		final User user = ZKApplication.getUser_2();
		if (user != null) {
			// Only the exact value "M" maps to 1; any other sex, including null, maps to 2.
			final int gender = "M".equals(user.sex) ? 1 : 2;
			// The goal is computed from the user's weight, height, age and gender code and then
			// set on the dial.
			final float calorie = SportModel.targetCalorie(user.weight, user.height, user.age, gender);
			dialView.setGoal(calorie);
		}
		
		if(userAction == null)
			userAction = new UserAction(getActivity());
		
		getLineData();
		
		userAction.uploadLocation();
	}
	
	private void getLineData() {
		if(userAction == null)
			userAction = new UserAction(getActivity());
		
		// Updates the chart only when the reply holds at least one item, so a failed or empty
		// reply keeps the lines already shown.
		userAction.getSportReport(null, "d", 1, 6, new Request.OnResultListener<List<SportItem>>() {
			@Override
			public void onResult(int code, ServerError error, List<SportItem> result, Object... extras) {
				if(result != null && result.size() > 0)
					sportsPresenter.setLineData(result);
			}
		});
	}
	
	
	@Click(R.id.linechart)
	protected void toSportData() {
		SportDatasActivity_.intent(getActivity()).start();
	}

	@Click(R.id.weather)
	protected void clickWeather(View view) {
		WeatherActivity_.intent(getActivity()).start();
	}

	@Click(R.id.mark)
	protected void clickMark(View view) {
		SportReportActivity_.intent(getActivity()).start();
	}

	@Click(R.id.topbarLeft)
	protected void clickTopbarLeft(View view) {
		Intent intent = new Intent(getActivity(), CaptureActivity.class);
		startActivity(intent);
	}

	@Click(R.id.topbarRight)
	protected void clickTopbarRight(View view) {
		AActivityTemplate_.intent(getActivity()).start();
	}

	/**
	 * Tells SportCenter the date has changed and then reloads the goal and line data, without
	 * logging in again.
	 */
	public void dateChanged() {

		SportCenter.getInstance(getActivity()).notifyDateChanged();
		
		initData();
	}
	
	private void registerReceiver() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltarex.sport.WEATHER_UPDATE");
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(broadcaseReceiver,
				filter);
	}

	private void unregisterReceiver() {
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(broadcaseReceiver);
	}

	/**
	 * Replaces the weather icon with the drawable id sent in the broadcast, or the sun drawable
	 * when the id is missing.
	 */
	BroadcastReceiver broadcaseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.zaltarex.sport.WEATHER_UPDATE".equals(action)) {
				final int weatherResId = intent.getIntExtra("weatherResId", R.drawable.zks_weather_sun);
				weather.setImageResource(weatherResId);
			}
		}
	};
}
