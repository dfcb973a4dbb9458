/*
 * Shows a paged list of the user's sport records fetched from the server. Pull-to-refresh reloads
 * page one, and reaching the last visible row loads the next page. Both paths go through
 * loadSportHistoryDatas, which shares pageIndex and isLoading with its result callback, so only
 * one request is in flight at a time. Each returned page has its zero-amount records removed
 * before it is appended to the adapter. Tapping a row opens the detail screen with that SportItem
 * as the "sportItem" extra.
 */
package com.zaltarex.sport;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.UserAction;
import com.zaltarex.sport.adatper.SportHistoryListAdapter;
import com.zaltarex.sport.bean.SportItem;
import com.zaltarex.view.MyListView;
import com.zaltarex.view.utils.TopBarUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_sport_history_2)
public class SportHistoryActivity extends BaseActivity {

	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;

	@ViewById(R.id.topbarText)
	protected TextView topbarText;

	@ViewById(R.id.topbarLine)
	protected ImageView topbarLine;

	@ViewById(R.id.topbarRight)
	protected Button topbarRight;

	@ViewById(R.id.empty)
	protected ImageView empty;

	@ViewById(R.id.listView)
	protected MyListView listView;
	
	@ViewById(R.id.swipeRefreshLayout)
	protected SwipeRefreshLayout swipeRefreshLayout;

	private SportHistoryListAdapter sportHistoryListAdapter;
	
	/**
	 * Page length requested from the server; a page shorter than this is treated as the last one
	 * and triggers the load-all toast.
	 */
	private int pageSize = 13;
	
	private boolean isLoading = false;
	
	/**
	 * Number of the next page to request: reset to 1 on refresh and advanced only after a
	 * successful, non-empty page.
	 */
	private int pageIndex = 1;
	
	private UserAction action;
	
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
	protected void afterViews(){
		topbarText.setText(R.string.title_sport_history_record);
		topbarLine.setVisibility(View.INVISIBLE);
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
		topbarRight.setText("统计");
		
		sportHistoryListAdapter = new SportHistoryListAdapter(this);
		listView.setAdapter(sportHistoryListAdapter);
		// The first page is requested before the listeners below are attached, so a refresh or
		// scroll during this load is dropped by the isLoading guard.
		loadSportHistoryDatas(true);
		
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				loadSportHistoryDatas(true);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SportItem item = (SportItem) ((Adapter) parent.getAdapter()).getItem(position);

				SportHistoryDetailActivity_.intent(SportHistoryActivity.this).extra("sportItem", item).start();
			}
		});
		
		listView.setOnLastItemVisibleListener(new MyListView.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				loadSportHistoryDatas(false);
			}
		});
	}
	
	@Click(R.id.topbarLeft)
	protected void clickBack(View view){
		finish();
	}
	
	@Click(R.id.topbarRight)
	protected void countClick(View view){
		SportDatasActivity_.intent(this).start();
	}
	
	public void loadSportHistoryDatas(boolean refresh){
		// A call made while a request is outstanding is ignored, not queued, so a pull-to-refresh
		// during paging does nothing beyond the spinner, which the pending callback then stops.
		if(isLoading) return;
		if(action == null) action = new UserAction(this);

		if(refresh){
			// Old rows are not cleared here but in the callback, so they stay visible until the
			// new first page arrives, and they also stay if that page comes back empty or fails.
			pageIndex = 1;
		}
		
		isLoading = true;

		action.getSportHistory(pageIndex, pageSize, new Request.OnResultListener<ArrayList<SportItem>>() {

			@Override
			public void onResult(int status, ServerError error, ArrayList<SportItem> result, Object... objects) {
				// Cleared before any status check, so a failed request still allows the next one.
				isLoading = false;
				
				if(swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
				
				if(status == 1 && result != null && result.size() > 0){
					
					// pageIndex is still 1 only for the first load or a refresh, so the old rows
					// are dropped before the new page is added.
					if(pageIndex == 1){
						sportHistoryListAdapter.clear();
						
						sportHistoryListAdapter.notifyDataSetChanged();

						// This check uses the size before zero-amount records are filtered out.
						if(result.size() < pageSize){
							showToast(R.string.load_all);
							
							cancelToast();
						}
					}
				
					// drop records without any recorded amount
					Iterator<SportItem> iterator = result.iterator();
					while(iterator.hasNext()){
						SportItem item = iterator.next();
						// Because filtering runs after the first short-page check, a 13-item page
						// with 2 zero-amount records adds 11 rows.
						if(item.amount == 0) iterator.remove();
					}
					
					sportHistoryListAdapter.addDatas(result);
					pageIndex++;
					
					// pageIndex was just incremented, so it is at least 2 here. The check uses the
					// filtered size, so a full page that lost any zero-amount records also shows
					// the load-all toast.
					if(pageIndex != 1 && result.size() < pageSize){
						showToast(R.string.load_all);
						cancelToast();
					}
				}
				
				// Whether the list is empty is decided from the adapter's contents, not from this
				// response, so a failed next page leaves the loaded rows visible.
				if(sportHistoryListAdapter.isEmpty()){
					empty.setVisibility(View.VISIBLE);
					// Status -2 selects the network-error picture and toast. Every other status,
					// including success with no rows, shows the no-data picture.
					if(status == -2){
						empty.setImageResource(R.drawable.empty_net_error);

						Toast.makeText(getApplicationContext(), R.string.error__2, Toast.LENGTH_SHORT).show();
					}else{
						empty.setImageResource(R.drawable.empty_data);
					}
				}else{
					empty.setVisibility(View.INVISIBLE);
				}
				
				dismiss();
			}

		});
	}
}
