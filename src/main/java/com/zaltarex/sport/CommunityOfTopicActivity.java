/*
 * Shows notes from one topic in a two-column grid, with a topic header, a section heading,
 * swipe-to-refresh and page loading as the user scrolls. afterViews sets up the top bar, grid,
 * spacing decoration and listeners, then calls getTopic and loads the first page. list fetches
 * pages through a NoteAction that is created lazily and shared with getTopic, and addData turns
 * each page into adapter entries. The scroll listener, the refresh listener and the request
 * callback share isLoading and pageIndex, so only one page request runs at a time and each one
 * asks for the page after the last one received.
 */
package com.zaltarex.sport;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.NoteAction;
import com.zaltarex.invitation.PublishedActivity;
import com.zaltarex.sport.adatper.CommunityOfTopicAdapter;
import com.zaltarex.sport.bean.Note;
import com.zaltarex.sport.bean.Topic;
import com.zaltarex.view.utils.TopBarUtil;
import com.zaltarex.view.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_community_topic)
public class CommunityOfTopicActivity extends BaseActivity {
    @ViewById(R.id.topbarLeft)
    protected ImageView topbarLeft;

    @ViewById(R.id.topbar)
    protected FrameLayout topbar;

    @ViewById(R.id.topbarText)
    protected TextView topbarText;

	@ViewById(R.id.topbarUnderLine)
	protected View topbarUnderLine;
	
	@ViewById(R.id.topbarRight)
    protected ImageView topbarRight;
	
	@ViewById(R.id.swipeRefreshLayout)
    protected SwipeRefreshLayout swipeRefreshLayout;
    
    @ViewById(R.id.list)
    protected RecyclerView list;

    @ViewById(R.id.empty)
    protected ImageView empty;
    
    protected CommunityOfTopicAdapter adapter;
    
    private GridLayoutManager gridLayoutManager;
    
    /**
     * The scroll listener refreshes these two counts on each scroll state change, before it
     * decides whether to load more.
     */
    private int totalItemCount = 0;
    private int lastVisibleItem = 0;
    /**
     * Set before a page request and cleared in its callback, so list ignores calls while a request
     * is running.
     */
    private boolean isLoading = false;
    /**
     * Running total of vertical scroll in pixels, used only to set the top bar alpha.
     */
    private int recyclerViewDy = 0;
    
    @Extra
    protected String topic = null;
    
    private NoteAction action;
    
    private List<Note> dataSource;
    private List<CommunityOfTopicAdapter.Data> dataTarget;
    
    /**
     * The 1-based page to request next; a refresh resets it to 1, and it is incremented only after
     * a non-empty page arrives.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    
    /**
     * RGB of the theme's top bar color, applied again with a changing alpha as the list scrolls.
     */
    private int topbarBackgroundColor;
    
    @AfterViews
    protected void afterViews(){
        topbarText.setText(R.string.d_zaltarex_circle);
        topbarUnderLine.setVisibility(View.INVISIBLE);
        topbarRight.setVisibility(View.INVISIBLE);
        
        // The order of the attributes here sets the indices 0 and 1 read below; each read falls
        // back to a color resource when the theme leaves it unset.
        TypedArray typedArray = obtainStyledAttributes(new int[]{
                R.attr.topBarIconColor, R.attr.topBarBackgroundColor});

        int topBarIconColor = typedArray.getColor(0, getResources().getColor(R.color.top_bar_textcolor));
        topbarBackgroundColor = typedArray.getColor(1, getResources().getColor(R.color.top_bar_background));

        typedArray.recycle();

        TopBarUtil.setTopbarIcon(topbarLeft, R.drawable.top_bar_back, topBarIconColor); 
        
        // dp holds 5dp in pixels, so the refresh spinner starts 60dp down and ends 120dp down,
        // below the top bar that overlays the list.
        int dp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
       	swipeRefreshLayout.setProgressViewOffset(false, dp * 12, dp * 24);

        adapter = new CommunityOfTopicAdapter(this);
        gridLayoutManager = new GridLayoutManager(this,2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                // view types 0 and 1 take the full row
                if(type == 0) return 2;
                	else if(type == 1) return 2;
                // Any other view type fills one of the two columns.
                return 1;
            }
        });

        list.setLayoutManager(gridLayoutManager);
        // An 8dp gutter is shared between items by ItemDecoration.
        int space = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        ItemDecoration itemDecoration  = new ItemDecoration(space, gridLayoutManager.getSpanCount());
        list.addItemDecoration(itemDecoration);

        list.setAdapter(adapter);

        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
				totalItemCount = gridLayoutManager.getItemCount();  
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                // Prefetch rule: with 40 items and item 35 the last visible one, 40 <= 40 and the
                // next page is requested.
                if (!isLoading && totalItemCount <= (lastVisibleItem + 5)) {  
                    list(false); 
                }
            }

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				
                recyclerViewDy += dy;  

                // fade the top bar background in over the first 200dp of scrolling
                int maxDy = (int) ViewUtils.dp2px(CommunityOfTopicActivity.this, 200);
                // Negative totals are clamped to 0 and large ones to maxDy; 100dp of scrolling
                // gives alpha 0.5, so mAlpha is 127.
                float alpha = (float)Math.min(Math.max(recyclerViewDy, 0), maxDy)/(float)maxDy;
                
                int mAlpha = (int)(alpha*255);
                topbar.setBackgroundColor(Color.argb(mAlpha, Color.red(topbarBackgroundColor), Color.green(topbarBackgroundColor), Color.blue(topbarBackgroundColor)));
			}
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// A pull reloads both the header and page 1.
            	getTopic();
                list(true);
            }
        });

        if(topic != null){
        	topbarText.setText(topic);
        }

        // Both requests start together; the header callback checks that adapter is non-null, and
        // afterViews has already set it by this point.
        getTopic();
        list(true);
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the returned note to the adapter so the matching entry can be updated in place.
		if(requestCode == 123 && resultCode == RESULT_OK){
    		Note note = data.getParcelableExtra("note");
    		adapter.notifyNoteChanged(note);
    	}
	}
    
    @Click(R.id.topbarLeft)
    protected void clickBack(View view){
        finish();
    }
    
    @Click
    protected void topbarRight(){
    	Intent toNewNote = new Intent(CommunityOfTopicActivity.this, PublishedActivity.class);
		startActivity(toNewNote);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    private void addSectionToTarget(List<CommunityOfTopicAdapter.Data> dataTarget, String section, String extra) {
		if (dataTarget != null) {
			dataTarget.add(CommunityOfTopicAdapter.convert(section, extra));
		}
	}
    
    private void addToTarget(List<CommunityOfTopicAdapter.Data> dataTarget, List<Note> datas) {
		if (datas != null) {
			dataTarget.addAll(CommunityOfTopicAdapter.convert(datas));
		}
	}

    /**
     * Keeps dataSource (raw notes) and dataTarget (adapter entries) in step; an empty or null page
     * returns early and leaves current entries alone.
     */
    private void addData(List<Note> result){
    	if(result == null || result.size() == 0) return;
    	
    	if(dataSource == null) dataSource = new ArrayList<Note>();
    	if(dataTarget == null) dataTarget = new ArrayList<CommunityOfTopicAdapter.Data>();
    	
    	// Page 1 starts a new list, headed by one section entry, so a refresh does not add to the
    	// old entries.
    	if(pageIndex == 1) {
    		dataSource.clear();
    		dataTarget.clear();
    		
    		addSectionToTarget(dataTarget, "话题讨论", null);
        }
        
        dataSource.addAll(result);
        addToTarget(dataTarget, result);
        adapter.setData(dataTarget);
        
    }
    
    private void list(final boolean refresh) {
        // While a request is running, further scroll or refresh calls are dropped, not queued.
        if (isLoading) return;
        
        if(action == null){
			action  = new NoteAction(this);
		}
        
        if(refresh) pageIndex = 1;
        
        isLoading = true;
        action.loadTopicNote(topic, pageIndex, pageSize, new Request.OnResultListener<List<Note>>() {
            @Override
            public void onResult(int code, ServerError error, List<Note> result, Object... args) {
                // Runs on every outcome, so the spinner stops and loading can resume even after a
                // failure.
                swipeRefreshLayout.setRefreshing(false);
                isLoading = false;

                if(code == 1){
                	// pageIndex is still the requested page here, because it is incremented only
                	// further down.
                	if(pageIndex == 1) adapter.clear();
                	
                    if(result != null && result.size()>0){
                        addData(result);
                        
                        pageIndex ++;
                    }
                    
                }
                
                // The placeholder depends on the adapter, so a failed later page keeps the list
                // that is already shown; code -2 selects the network-error image.
                if(adapter.isEmpty()){
                    empty.setVisibility(View.VISIBLE);
                    
                    if(code == -2){
                        empty.setImageResource(R.drawable.empty_net_error);
                    }else {
                        empty.setImageResource(R.drawable.empty_data);
                    }
                }else {
                    empty.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
    
    private void getTopic(){
    	// Without a topic there is no header to request.
    	if(topic == null) return;
		
		if(action == null){
			action  = new NoteAction(this);
		}
		
		action.getTopicInfo(topic, new Request.OnResultListener<Topic>() {
			
			@Override
			public void onResult(int code, ServerError error, Topic result,
					Object... args) {
				if(result != null && adapter != null){
					adapter.setHeader(result);
					adapter.notifyDataSetChanged();
				}
			}
		});
    }
    
    /**
     * Spreads one gutter width across grid columns so outer margins and the gaps between items
     * match, and removes the vertical space around view type 1 items.
     */
    static class ItemDecoration extends RecyclerView.ItemDecoration{
        private int mSpace;
        private int mRadixX;
        private int mCountInFirstLine = 1;
        private int mSpanCount;

        public ItemDecoration(int space, int spanCount){
            mSpace = space;
            mSpanCount = spanCount;
            // With a 16px space and 2 spans, mRadixX is 8.
            mRadixX = space/spanCount;
        }
        
		@Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			RecyclerView.LayoutParams rlp = (RecyclerView.LayoutParams)view.getLayoutParams();
            // Layout position, so offsets follow where the view is placed and not the adapter's
            // pending changes.
            int position = rlp.getViewLayoutPosition();
            // the first item gets no offsets
            if(position != 0) {
            	
                RecyclerView.Adapter adapter = parent.getAdapter();
                int itemCount = adapter.getItemCount();
                int viewType = adapter.getItemViewType(position);

				// -1 marks a position past the end, which matches no view type.
				int nextViewType = -1;
                if(position+1 < itemCount){
                    nextViewType = adapter.getItemViewType(position + 1);
                }
                
				int nextnextViewType = -1;
                if(position+2 < itemCount){
                    nextnextViewType = adapter.getItemViewType(position + 2);
                }
                
                
                int spanSize = 1, spanIndex = 0;
                if(rlp instanceof GridLayoutManager.LayoutParams){
                    GridLayoutManager.LayoutParams grlp = (GridLayoutManager.LayoutParams)rlp;
                    spanSize = grlp.getSpanSize();
                    spanIndex = grlp.getSpanIndex();

                    int tmpPosition = position;
                    
                    if(spanIndex == 0 && mSpanCount > 1 && position == 0){
                        int tmpIndex = 0;
                        int countInLine = 0;
                        do{
                            countInLine ++;
                            if(tmpPosition < state.getItemCount()-1){
                                GridLayoutManager glm = (GridLayoutManager) parent.getLayoutManager();
                                GridLayoutManager.SpanSizeLookup spanSizeLookup = glm.getSpanSizeLookup();
                                tmpIndex = spanSizeLookup.getSpanIndex(++tmpPosition, mSpanCount);
                            }else {
                                tmpIndex = 0;
                            }
                        }while (tmpIndex != 0);

                        if(position == 0) mCountInFirstLine = countInLine;
                    }
                }
					
                if(spanSize >= 1 && spanIndex >= 0 && spanSize <= mSpanCount) {
                    
                    // For a 16px space: column 0 gets left 16 and right 8, column 1 gets left 8
                    // and right 16, and a full-width item gets 16 on each side, so every gap is
                    // 16px.
                    outRect.left = mSpace - spanIndex*mRadixX;
                    outRect.right = mRadixX + (spanIndex+spanSize-1) * mRadixX;
                    
					if(position < mCountInFirstLine){
                        outRect.top = mSpace;
                    }
					
                    outRect.bottom = mSpace;
					
					// A type 1 item gets no vertical margins, and the two items before it lose
					// their bottom margin.
					if(viewType == 1){
						outRect.top = 0;
						outRect.bottom = 0;
					}
					
					if(nextViewType == 1
							|| nextnextViewType == 1){
						outRect.bottom = 0;
					}
                }
				
            }
			
            
        }
		
    }
    
}
