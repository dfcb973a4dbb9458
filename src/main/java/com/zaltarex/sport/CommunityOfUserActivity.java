/*
 * Lists the notes of one user in a two-column grid, with swipe-to-refresh and more pages loaded as
 * the user scrolls near the end. afterViews sets the title from the userName extra, pads the list
 * and attaches a grid whose items each take one column, plus a spacing decoration. It then
 * requests page 1. list pages through NoteAction.loadNoteByUserId and keeps dataSource (raw notes)
 * and dataTarget (adapter entries) in step, guarded by isLoading and pageIndex. Nothing loads
 * while userId is null.
 */
package com.zaltarex.sport;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.NoteAction;
import com.zaltarex.invitation.PublishedActivity;
import com.zaltarex.sport.adatper.CommunityOfUserAdapter;
import com.zaltarex.sport.bean.Note;
import com.zaltarex.view.utils.TopBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * AndroidAnnotations generates a subclass that injects the views and extras before calling
 * afterViews.
 */
@EActivity(R.layout.activity_community)
public class CommunityOfUserActivity extends BaseActivity {
    @ViewById(R.id.topbarText)
    protected TextView topbarText;

    @ViewById(R.id.topbarRight)
    protected ImageView topbarRight;
    
    @ViewById(R.id.swipeRefreshLayout)
    protected SwipeRefreshLayout swipeRefreshLayout;
    
    @ViewById(R.id.list)
    protected RecyclerView list;

    @ViewById(R.id.empty)
    protected ImageView empty;
    
    protected CommunityOfUserAdapter adapter;
    
    private GridLayoutManager gridLayoutManager;
    
    private int totalItemCount = 0;
    private int lastVisibleItem = 0;
    private boolean isLoading = false;
    
    /**
     * Required for loading; list returns at once when it is null.
     */
    @Extra
    protected String userId;
	
	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;
    
    private NoteAction action;
    
    private List<Note> dataSource;
    private List<CommunityOfUserAdapter.Data> dataTarget;
    
    /**
     * Next 1-based page to request; reset by a refresh and advanced only after a non-empty page.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    
    @Extra
    protected String userName;
    
    @AfterViews
    protected void afterViews(){
        topbarRight.setVisibility(View.INVISIBLE);
        
        TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back); 
		
		if(userName != null){
			// The user name is formatted into the title resource; with no name, a generic title is
			// used.
			topbarText.setText(getString(R.string.title_my_note, userName));
		} else {
			topbarText.setText(getString(R.string.title_note));
			
		}
        TopBarUtil.setTopbarIcon(this, topbarRight, R.drawable.edit_icon); 
		
        int dp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        // 8dp top and bottom padding with clipping off, so items scroll through the padding
        // instead of being cut at it.
        list.setPadding(0, dp, 0, dp);
        list.setClipChildren(false);
        list.setClipToPadding(false);

        adapter = new CommunityOfUserAdapter(this);
		gridLayoutManager = new GridLayoutManager(this,2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // All entries take one of the two columns.
                return 1;
            }
        });
		
        list.setLayoutManager(gridLayoutManager);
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
                // Starts the next page once the last visible item is within 5 of the end, for
                // example item 15 of 20.
                if (!isLoading && totalItemCount <= (lastVisibleItem + 5)) {  
                    list(false); 
                }
            }

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads from page 1.
                list(true);
            }
        });

        list(true);
    }
    
    @Click(R.id.topbarLeft)
    protected void clickBack(View view){
        finish();
    }
    
    @Click
    protected void topbarRight(){
    	Intent toNewNote = new Intent(CommunityOfUserActivity.this, PublishedActivity.class);
		startActivity(toNewNote);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
		
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Updates the returned note in the adapter, then shows the empty-data image if no items
		// remain.
		if(requestCode == 123 && resultCode == RESULT_OK){
    		Note note = data.getParcelableExtra("note");
    		adapter.notifyNoteChanged(note);
			if(adapter.getItemCount() == 0){
				empty.setVisibility(View.VISIBLE);
				empty.setImageResource(R.drawable.empty_data);
			}
    	}
	}

	
    public void addSectionToTarget(List<CommunityOfUserAdapter.Data> dataTarget, String section, String extra) {
		if (dataTarget != null) {
			dataTarget.add(CommunityOfUserAdapter.convert(section, extra));
		}
	}

	public void addToTarget(List<CommunityOfUserAdapter.Data> dataTarget, List<Note> datas) {
		if (datas != null) {
			dataTarget.addAll(CommunityOfUserAdapter.convert(datas));
		}
	}
    
    private void list(final boolean refresh) {
        // A missing userId or a running request makes this call do nothing.
        if (userId == null || isLoading) return;
        
        if(action == null){
			action  = new NoteAction(this);
		}
        
        if(refresh) pageIndex = 1;
        
        isLoading = true;
        action.loadNoteByUserId(userId, pageIndex, pageSize, new Request.OnResultListener<List<Note>>() {
            @Override
            public void onResult(int code, ServerError error, List<Note> result, Object... args) {
                // Runs for every outcome so the spinner stops and loading can resume.
                swipeRefreshLayout.setRefreshing(false);
                isLoading = false;

                if(code == 1){
                    if(result != null && result.size()>0){
					    if(dataSource == null) dataSource = new ArrayList<Note>();
					    if(dataTarget == null) dataTarget = new ArrayList<CommunityOfUserAdapter.Data>();
					
					    // The first page replaces both lists instead of adding to them.
					    if(pageIndex == 1) {
						    dataSource.clear();
						    dataTarget.clear();
					    }
					
					    dataSource.addAll(result);
					    addToTarget(dataTarget, result);
					    adapter.setData(dataTarget);
					    adapter.notifyDataSetChanged();
					    if(adapter.getItemCount()==0){
						    Log.e("Test11", "==========");
						    empty.setVisibility(View.VISIBLE);
						    empty.setImageResource(R.drawable.empty_data);
					    }
					
                        // Advanced only after rows arrive, so an empty page repeats the same index
                        // next time.
                        pageIndex ++;
                    }else if(refresh){
						adapter.clear();
						adapter.notifyDataSetChanged();
                    }
                }
                
                // A network failure (code -2) shows its own image; the list stays visible when
                // earlier pages are already loaded.
                if(adapter.isEmpty()){
                    empty.setVisibility(View.VISIBLE);
                    
                    if(code == -2){
                        empty.setImageResource(R.drawable.empty_net_error);
                    }else {
                        empty.setImageResource(R.drawable.empty_data);
                    }
                }else {
                    empty.setVisibility(View.GONE);
                }
            }
        });
    }
    
    /**
     * Spreads an 8dp gutter across the columns and adds top space only to the first row.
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
            int position = rlp.getViewLayoutPosition();

            int spanSize = 1, spanIndex = 0;
            if(rlp instanceof GridLayoutManager.LayoutParams){
                GridLayoutManager.LayoutParams grlp = (GridLayoutManager.LayoutParams)rlp;
                spanSize = grlp.getSpanSize();
                spanIndex = grlp.getSpanIndex();

                int tmpPosition = position;

                // Only position 0 counts how many items share the first row, and mCountInFirstLine
                // keeps 1 until it does.
                if(spanIndex == 0 && mSpanCount > 1 && position == 0){
                    int tmpIndex = 0;
                    int countInLine = 0;
                    do{
                        countInLine ++;
                        // Trace with 2 spans: position 1 has span index 1, so the loop goes on;
                        // position 2 has index 0, so it stops with a count of 2. With a single
                        // item the loop stops at a count of 1.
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
                // Column 0 gets left 16 and right 8, column 1 gets left 8 and right 16, so the
                // edges and the middle gap are all 16px.
                outRect.left = mSpace - spanIndex*mRadixX;
                outRect.right = mRadixX + (spanIndex+spanSize-1) * mRadixX;

                // Only first-row items get top space; every other row's top gap comes from the
                // bottom offset of the row above it.
                if(position < mCountInFirstLine){
                    outRect.top = mSpace;
                }

                outRect.bottom = mSpace;
            }
        }
    }
    
}
