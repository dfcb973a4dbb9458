/*
 * Shows one sport record on a device-search screen, either a record passed in when the activity
 * starts or live data as it arrives. After the views are bound, every row widget is handed to a
 * DeviceSearchPresenter, and that presenter does all the drawing. The mode extra decides whether
 * the presenter is called once with the given record or registered with the SportCenter singleton
 * as a data-change listener. Destroying the activity removes the presenter from SportCenter again.
 */
package com.zaltarex.sport;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.model.DeviceSearchPresenter;
import com.zaltarex.sport.model.SportCenter;
import com.zaltarex.view.LineView;
import com.zaltarex.view.TaskView;
import com.zaltarex.view.utils.TopBarUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 设备搜索页面
 */
@EActivity(R.layout.activity_device_search)
public class DeviceSearchActivity extends BaseActivity {

	@ViewById(R.id.text1)
	protected TextView text1;

	@ViewById(R.id.text2)
	protected TextView text2;

	@ViewById(R.id.text3)
	protected TextView text3;

	@ViewById(R.id.text4)
	protected TextView text4;

	@ViewById(R.id.text5)
	protected TextView text5;
	
	@ViewById(R.id.text6)
	protected TextView text6;
	
	@ViewById(R.id.textLabel1)
	protected TextView textLabel1;
	
	@ViewById(R.id.textLabel2)
	protected TextView textLabel2;
	
	@ViewById(R.id.textLabel3)
	protected TextView textLabel3;
	
	@ViewById(R.id.textLabel4)
	protected TextView textLabel4;
	
	@ViewById(R.id.textLabel5)
	protected TextView textLabel5;
	
	@ViewById(R.id.textLabel6)
	protected TextView textLabel6;

	@ViewById(R.id.taskView)
	protected TaskView taskView;

	@ViewById(R.id.lineView)
	protected LineView lineView;

	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;

	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;

	@ViewById(R.id.topbarText)
	protected TextView topbarText;
	
	@ViewById(R.id.bottomArea)
	protected LinearLayout bottomArea;
	
	@ViewById(R.id.textWrapper1)
	protected LinearLayout textWrapper1;
	
	@ViewById(R.id.textWrapper2)
	protected LinearLayout textWrapper2;
	
	@ViewById(R.id.textWrapper3)
	protected LinearLayout textWrapper3;
	
	@ViewById(R.id.textWrapper4)
	protected LinearLayout textWrapper4;
	
	@ViewById(R.id.textWrapper5)
	protected LinearLayout textWrapper5;
	
	@ViewById(R.id.textWrapper6)
	protected LinearLayout textWrapper6;
	
	@ViewById(R.id.divider1)
	protected View divider1;
	
	@ViewById(R.id.divider2)
	protected View divider2;
	
	@ViewById(R.id.divider4)
	protected View divider4;
	
	@ViewById(R.id.divider5)
	protected View divider5;
	
	/**
	 * Sport record used only in MODE_DISPLAY; it stays null when the starting intent does not
	 * carry it.
	 */
	@Extra
	protected Sport sport = null;
	
	/**
	 * Defaults to MODE_SEARCH, so an intent without this extra listens for live data.
	 */
	@Extra
	protected int mode = MODE_SEARCH;
	
	private DeviceSearchPresenter presenter;
	
	public static final int MODE_SEARCH = 0;
	
	public static final int MODE_DISPLAY = 1;

	/**
	 * Builds the presenter after view injection, because every widget passed to it must already be
	 * bound.
	 */
	@AfterViews
	protected void afterViews() {

		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
		topbarRight.setVisibility(View.INVISIBLE);

		// Widgets go to the presenter in row order: wrapper, value, label and then a divider. Rows
		// three and six pass no divider.
		presenter = new DeviceSearchPresenter(this, lineView, taskView, topbarText, bottomArea,
				textWrapper1, text1, textLabel1, divider1,
				textWrapper2, text2, textLabel2, divider2,
				textWrapper3, text3, textLabel3,
				textWrapper4, text4, textLabel4, divider4,
				textWrapper5, text5, textLabel5, divider5,
				textWrapper6, text6, textLabel6);
		
		 /**
		  * 如果是显示模式并且sport不为空则显示传入的运动数据，否则监听当前数据
		  */
		if(mode == MODE_DISPLAY && sport != null) {
			// Display mode with a record draws it once and never subscribes to SportCenter.
			presenter.display(sport);
		} else {
			// Covers search mode and also display mode with no record, so a missing extra falls
			// back to live data.
			SportCenter.getInstance(this).addOnDataChangedListener(presenter);
		}

		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs in both modes, even though in display mode the presenter was never added as a
		// listener.
		SportCenter.getInstance(this).removeOnDataChangedListener(presenter);
	}

	@Click(R.id.topbarLeft)
	protected void clickBack(View view) {
		finish();
	}
}
