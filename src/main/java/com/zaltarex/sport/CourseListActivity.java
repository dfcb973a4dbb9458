/*
 * Shows a paged, filterable list of courses, or the user's own courses when the `mode` extra is 1;
 * that mode hides the filter bar. After views are bound, `afterViews` wires pull-to-refresh and
 * end-of-list scrolling to `loadDatas`, which asks `CourseAction` for one page at a time.
 * `isLoading`, `loadToken` and `pageIndex` are shared between those calls and the result callback.
 * Each filter text view keeps the position of its chosen option in its tag, and choosing an option
 * reloads from page 1. Tapping a row opens the course detail screen.
 */
package com.zaltarex.sport;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.CourseAction;
import com.zaltarex.sport.adatper.CourseListAdapter;
import com.zaltarex.sport.bean.Course;
import com.zaltarex.view.MyListView;
import com.zaltarex.view.utils.TopBarUtil;
import com.zaltarex.view.utils.ViewUtils;
import com.zaltarex.widget.PopupList;

import io.vov.vitamio.LibsChecker;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_course_list)
public class CourseListActivity extends BaseActivity {
	
	@ViewById(R.id.topbarText)
	protected TextView topbarText;
	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;
	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;
	
	@ViewById(R.id.list)
	protected MyListView list;
	@ViewById(R.id.empty)
	protected ImageView empty;
	
	@ViewById(R.id.filterWrapper)
	protected LinearLayout filterWrapper;
	@ViewById(R.id.filter1)
	protected TextView filter1;
	@ViewById(R.id.filter2)
	protected TextView filter2;
	@ViewById(R.id.filter3)
	protected TextView filter3;
	
	@ViewById(R.id.swipeRefreshLayout)
	protected SwipeRefreshLayout swipeRefreshLayout;
	
	protected CourseListAdapter adapter;
	private CourseAction action;
	
	/**
	 * Blocks a second request while one is pending; the result callback clears it.
	 */
	private boolean isLoading = false;
	/**
	 * Counts started requests, so a result that arrives after a newer request began is ignored.
	 */
	private int loadToken = 0;
	/**
	 * Next page to request, starting at 1. It only advances when a non-empty page arrives.
	 */
	private int pageIndex = 1;
	
	/** 1 我的课程 */
    @Extra
    protected int mode = 0;
    
    @AfterViews
    protected void afterViews() {
    	// If `LibsChecker.init` fails, the exception is only printed and the list still loads.
    	try {
	        LibsChecker.init(this);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    	
    	// Tags start at 0, so the first request sends "0" for every filter.
    	filter1.setTag(0);
    	filter2.setTag(0);
    	filter3.setTag(0);
    	
    	// In mode 1 the filter bar is gone, so the filters keep their initial tag of 0.
    	if(mode == 1) {//1 我的课程
    		topbarText.setText(R.string.title_mycourse);
    		filterWrapper.setVisibility(View.GONE);
    	} else {
    		topbarText.setText(R.string.title_course);
    		filterWrapper.setVisibility(View.VISIBLE);
    	}
    	
    	TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
    	topbarRight.setVisibility(View.INVISIBLE);
    	
    	ViewUtils.setDrawableRight(filter1, R.drawable.down_arrow_white, 10);
    	ViewUtils.setDrawableRight(filter2, R.drawable.down_arrow_white, 10);
    	ViewUtils.setDrawableRight(filter3, R.drawable.down_arrow_white, 10);
    	
    	adapter = new CourseListAdapter(this);
    	list.setAdapter(adapter);
    	
    	// Pull-to-refresh reloads from page 1, and reaching the last visible row fetches the next
    	// page.
    	swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadDatas(true);
			}
		});
    	
    	list.setOnLastItemVisibleListener(new MyListView.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadDatas(false);
			}
		});
    	
    	loadDatas(true);
    }
    
    /**
     * Does nothing while `isLoading` is true, so repeated last-item events during a request are
     * dropped. With `refresh`, the page is reset to 1 so the callback replaces the list instead of
     * appending.
     */
    private void loadDatas(final boolean refresh) {
    	if(!isLoading) {
    		if(action == null) {
    			action = new CourseAction(this);
    		}
    		
    		if(refresh) {
    			pageIndex = 1;
    		}
    		isLoading = true;
    		// Each filter is sent as the string of its tag, in the order filter1, filter3,
    		// filter2, together with the page and the mode.
    		final int token = ++loadToken;
    		
    		// 筛选条件取各筛选框选中项的位置
    		action.getCourseList(
    				pageIndex, 
    				String.valueOf(filter1.getTag()), 
    				String.valueOf(filter3.getTag()), 
    				String.valueOf(filter2.getTag()),
    				mode, new Request.OnResultListener<List<Course>>(){

				@Override
				public void onResult(int status, ServerError error, List<Course> result, Object... objects) {
					// A stale result is dropped without touching `isLoading`. The newer request
					// that bumped the token owns that flag.
					if (token != loadToken) return;
					isLoading = false;
					
					// The spinner is stopped on every handled result, success or not.
					if(swipeRefreshLayout.isRefreshing()) {
						swipeRefreshLayout.setRefreshing(false);
					}
					
					if(status == 1 && result != null) {
						// Page 1 means a fresh load, so the old rows are cleared before the new
						// ones are added.
						if(pageIndex==1) {
							adapter.clear();
							adapter.notifyDataSetChanged();
						}
						
						// For example, after pages 1 and 2 are loaded, `pageIndex` is 3. An empty
						// page 3 shows the "load all" toast and leaves `pageIndex` at 3, so a
						// later scroll asks for page 3 again.
						if(result.size() > 0) {
							addData(result);
							pageIndex += 1;
						} else {
							if(pageIndex!=1) {
								Toast.makeText(getApplicationContext(), R.string.load_all, Toast.LENGTH_SHORT).show();
							}
						}
					}
					
					// The empty image is only shown when no rows are left. Status -2 picks the
					// network-error image and toast; every other outcome picks the no-data image.
					if(adapter.isEmpty()) {
						CourseListActivity.this.empty.setVisibility(View.VISIBLE);
						
						if(status==-2) {
							CourseListActivity.this.empty.setImageResource(R.drawable.empty_net_error);
							Toast.makeText(getApplicationContext(), R.string.error__2, Toast.LENGTH_SHORT).show();
						} else {
							CourseListActivity.this.empty.setImageResource(R.drawable.empty_data);
						}
						
					} else {
						CourseListActivity.this.empty.setVisibility(View.INVISIBLE);
					}
					
					// `dismiss()` of the activity is reached on every result that isn't stale.
					CourseListActivity.this.dismiss();
				}
			});
    	}
    }
    
    /**
     * Toggles the empty image to match the incoming batch and appends a non-empty batch to the
     * adapter.
     */
    private void addData(List<Course> result) {
    	if(result == null || result.size() <= 0) {
			empty.setVisibility(View.VISIBLE);
			return;
		}
    	
    	empty.setVisibility(View.INVISIBLE);
		adapter.addDatas(result);
    }

    @ItemClick(R.id.list)
    protected void clickListItem(int position) {
    	Course course = (Course)adapter.getItem(position);
    	if(course!=null) {
    		// Only in mode 1 does the detail screen also get `buyed` set to true.
    		if(mode == 1) {//1 我的课程
    			CouresInfoActivity_.intent(this).extra("course", course).extra("buyed", true).extra("title", course.name).start();
    		} else {
    			CouresInfoActivity_.intent(this).extra("course", course).extra("title", course.name).start();
    		}
    	}
    	
    }
    
    /**
     * Each filter click turns its arrow up and opens the option list under that filter.
     */
    @Click(value=R.id.filter1)
    protected void filter1(View view) {
    	ViewUtils.setDrawableRight(filter1, R.drawable.up_arrow_white, 10);
    	popuWindow(filter1, createFilter1Array());
    }
    
    @Click(value=R.id.filter2)
    protected void filter2(View view) {
    	ViewUtils.setDrawableRight(filter2, R.drawable.up_arrow_white, 10);
    	popuWindow(filter2, createFilter2Array());
    }
    
    @Click(value=R.id.filter3)
    protected void filter3(View view) {
    	ViewUtils.setDrawableRight(filter3, R.drawable.up_arrow_white, 10);
    	popuWindow(filter3, createFilter3Array());
    }
    
    /**
     * The anchor's current text, or its hint when there is no text, is handed to the popup as the
     * checked entry. Both dismissing the popup and picking an item turn the arrow back down.
     */
    private void popuWindow(final TextView anchor, final ArrayList<String> array) {
    	String checked = anchor.getText().toString();
        if(checked==null) {
        	CharSequence hint = anchor.getHint();
        	if(hint!=null) {
        		checked = hint.toString();
        	}
        }
        
    	PopupList list = new PopupList(this, array);
    	list.setWidth(false,anchor.getWidth());
    	list.setPosition(checked);
    	list.setItemHeight(46, 6);
    	list.setTextGravity(android.view.Gravity.CENTER_VERTICAL|android.view.Gravity.CENTER_HORIZONTAL);
        
        list.setOnDismissListener(new PopupList.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				ViewUtils.setDrawableRight(anchor, R.drawable.down_arrow_white, 10);
			}
		});
        
        list.setOnMenuItemClickListener(new PopupList.OnMenuItemClickListener() {
			@Override
			public void onOptionsItemSelected(PopupList.MenuItem item) {
				ViewUtils.setDrawableRight(anchor, R.drawable.down_arrow_white, 10);
				
				anchor.setText(item.getTitle());
				// The option's position becomes the tag, which `loadDatas` sends as that filter's
				// value.
				anchor.setTag(item.getPosition());
				// `isLoading` is cleared so the reload starts even while a request is in flight;
				// the new token makes that older result be ignored.
				isLoading = false;
				loadDatas(true);
			}
		});
        list.show(anchor, android.view.Gravity.BOTTOM);
    }
    
    /**
     * 效果筛选项
     */
    private ArrayList<String> createFilter1Array() {
    	ArrayList<String> filter = new ArrayList<String>();
    	filter.add(getResources().getString(R.string.effect_0));
    	filter.add(getResources().getString(R.string.effect_1));
    	filter.add(getResources().getString(R.string.effect_2));
    	filter.add(getResources().getString(R.string.effect_3));
    	filter.add(getResources().getString(R.string.effect_4));
    	return filter;
    }
    
    /**
     * 器械筛选项
     */
    private ArrayList<String> createFilter2Array() {
    	ArrayList<String> filter = new ArrayList<String>();
    	filter.add(getResources().getString(R.string.instrument_0));
    	filter.add(getResources().getString(R.string.instrument_1));
    	filter.add(getResources().getString(R.string.instrument_2));
    	filter.add(getResources().getString(R.string.instrument_3));
    	return filter;
    }
    
    /**
     * 地点筛选项
     */
    private ArrayList<String> createFilter3Array() {
    	ArrayList<String> filter = new ArrayList<String>();
    	filter.add(getResources().getString(R.string.place_0));
    	filter.add(getResources().getString(R.string.place_1));
    	filter.add(getResources().getString(R.string.place_2));
    	filter.add(getResources().getString(R.string.place_3));
    	filter.add(getResources().getString(R.string.place_4));
    	filter.add(getResources().getString(R.string.place_5));
    	return filter;
    }

    @Click(R.id.topbarLeft)
	protected void clickBack(View view){
    	finish();
    }
	
}
