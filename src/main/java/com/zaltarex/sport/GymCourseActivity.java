/*
 * Shows a gym's course schedule as one swipeable page per week, with a horizontal strip of week
 * tabs above the pager. The Scheduler comes from the "data" serializable extra. Its items are
 * split into per-page lists by week number, and each list goes to a GymCourseItemFragment.
 * Selecting a page highlights and scrolls to the matching tab, and tapping a tab moves the pager,
 * so both stay in step through weekAdapter.setSelect.
 */
package com.zaltarex.sport;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltarex.sport.adatper.WeekAdapter;
import com.zaltarex.sport.bean.Scheduler;
import com.zaltarex.sport.bean.SchedulerItem;
import com.zaltarex.view.utils.TopBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_gym_course)
public class GymCourseActivity extends BaseActivity{
	private FragmentsAdatper fragmentsAdatper;
	@ViewById(R.id.topbarText)
	protected TextView topbarText;
	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;
	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;
	@ViewById(R.id.weekList)
	protected RecyclerView weekList;
	@ViewById(R.id.viewpager)
	protected ViewPager pager;
	private WeekAdapter weekAdapter;
	private Scheduler scheduler;
	@AfterViews
	protected void afterViews() {
		topbarText.setText(R.string.gym_course_list);
		topbarRight.setVisibility(View.INVISIBLE);
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
		scheduler = (Scheduler) getIntent().getSerializableExtra("data");
		// Without a schedule nothing is set up: the week strip and the pager get no adapter, and
		// only the top bar is shown.
		if (scheduler == null || scheduler.data == null) {
			return;
		}
		
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		weekList.setLayoutManager(linearLayoutManager);
		weekList.addItemDecoration(weekDecoration);
		weekAdapter = new WeekAdapter(this);
		// Tab 0 starts selected, matching the pager's initial page.
		weekAdapter.setSelect(0);
		weekList.setAdapter(weekAdapter);
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		// Builds one page per week tab. An item with week w lands on page w - 1, so week 1 goes to
		// page 0 and week 3 to page 2. Items whose week maps to no tab index appear on no page.
		// The whole item list is scanned once for each page.
		for (int i = 0; i < weekAdapter.getItemCount(); i++) {
			ArrayList<SchedulerItem> items = new ArrayList<SchedulerItem>();
			for (SchedulerItem it : scheduler.data) {
				if(i == it.week - 1) {
					items.add(it);
				}
			}
			fragments.add(new GymCourseItemFragment(items));
		}
		fragmentsAdatper = new FragmentsAdatper(getSupportFragmentManager(), fragments);
		pager.setAdapter(fragmentsAdatper);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				weekAdapter.setSelect(position);
				// setSelect alone does not redraw; notifyDataSetChanged rebinds the tabs so the
				// highlight moves.
				weekAdapter.notifyDataSetChanged();
				weekList.smoothScrollToPosition(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		weekAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Animates to the page; the resulting onPageSelected then moves the tab highlight.
				pager.setCurrentItem(position, true);
			}
		});
	}
	
	/**
	 * Draws 1dp dividers between week tabs. Every tab except the last gets a 1dp right inset, and
	 * onDraw fills the canvas dark grey beneath the tabs, so the colour shows in those gaps. The
	 * inset is cast to int: at density 2.0 it is 2px, and at 1.5 it truncates from 1.5 to 1px.
	 */
	private RecyclerView.ItemDecoration weekDecoration = new RecyclerView.ItemDecoration() {
		@Override
		public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
			super.getItemOffsets(outRect, itemPosition, parent);
			if(itemPosition != weekAdapter.getItemCount() - 1) {
				outRect.right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
						1, parent.getContext().getResources().getDisplayMetrics());
			}
		}
		
		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			super.onDraw(c, parent, state);
			c.drawColor(0xFF404040);
		}
	};
	
	@Click(R.id.topbarLeft)
	protected void clickBack(View view) {
		finish();
	}
	
	/**
	 * Serves the prebuilt fragment list by position, so page count and order follow the list built
	 * in afterViews.
	 */
	private static class FragmentsAdatper extends FragmentPagerAdapter{
		private List<Fragment> mFragments;
		public FragmentsAdatper(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			mFragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
		
	}
}
