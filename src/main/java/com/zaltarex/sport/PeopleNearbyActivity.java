/*
 * Shows a paged three-column grid of users near the device, with an optional sex filter.
 * afterViews sets up the grid, the spacing decoration, the adapter, pull-to-refresh and a scroll
 * listener, then starts the first load. getNearPeople gets a location once, caches it and passes
 * control to loadNearPeople, which requests one page at a time. Every entry point shares the
 * loading flag and pageIndex: the first load, pull-to-refresh, a filter choice and scrolling near
 * the end. So only one request runs at a time and pages arrive in order. Results go to LAdapter,
 * and tapping a cell opens that user's profile.
 */
package com.zaltarex.sport;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.transformations.RoundSquareTransformation;
import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.UserAction;
import com.zaltarex.manager.LocationManager;
import com.zaltarex.sport.bean.User;
import com.zaltarex.utils.AppUtil;
import com.zaltarex.view.utils.TopBarUtil;
import com.zaltarex.view.utils.ViewUtils;
import com.zaltarex.widget.PopupList;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import com.zaltarex.http.action.Urls;

@EActivity(R.layout.activity_nearby)
public class PeopleNearbyActivity extends BaseActivity {
    /**
     * Created on the first load and reused for every later page request.
     */
    private UserAction action;
    private LAdapter adapter;

    @ViewById(R.id.empty)
    protected ImageView empty;
    private GridLayoutManager gridLayoutManager;

    @ViewById(R.id.list)
    protected RecyclerView list;
    /**
     * Null until a location request succeeds. While it is null, scrolling starts no load and each
     * refresh asks for a location again.
     */
    private LocationManager.LocationEvent location;

    @ViewById(R.id.swipeRefreshLayout)
    protected SwipeRefreshLayout swipeRefreshLayout;

    @ViewById(R.id.topbarLeft)
    protected ImageView topbarLeft;

    @ViewById(R.id.topbarRight)
    protected ImageView topbarRight;

    @ViewById(R.id.topbarText)
    protected TextView topbarText;
    /**
     * Snapshot of the grid taken on each scroll-state change; totalItemCount and lastVisibleItem
     * decide whether to fetch the next page.
     */
    private int totalItemCount = 0;
    private int lastVisibleItem = 0;
    private int firstVisibleItem = 0;
    /**
     * One-based index of the next page to request. A refresh resets it to 1, and it only advances
     * after a successful, non-empty page.
     */
    private int pageIndex = 1;
    private int pageSize = 12;
    /**
     * True while a page request is in flight; loadNearPeople ignores any call made in that time,
     * refreshes included.
     */
    private boolean loading = false;
    /**
     * Sex code sent with each request: "M", "F", or null for no filter.
     */
    private String filterSex = null;

    @AfterViews
    protected void afterViews() {
        this.topbarText.setText(R.string.title_near_people);
        TopBarUtil.setTopbarIcon(this, this.topbarLeft, R.drawable.top_bar_back, this.topbarRight, R.drawable.nearby_filter);
        // The lookup below gives every item span 1, so each row holds three cells.
        // ItemDecoration's first-row count therefore comes to 3 once at least three items exist.
        this.gridLayoutManager = new GridLayoutManager(this, 3);
        this.gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        this.list.setLayoutManager(this.gridLayoutManager);
        // Unit 1 is dip, so the gap is 8 dp converted to pixels for this screen.
        int space = (int) TypedValue.applyDimension(1, 8.0f, getResources().getDisplayMetrics());
        ItemDecoration itemDecoration = new ItemDecoration(space, this.gridLayoutManager.getSpanCount());
        this.list.addItemDecoration(itemDecoration);
        this.adapter = new LAdapter(this);
        this.list.setAdapter(this.adapter);
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                PeopleNearbyActivity.this.getNearPeople(true);
            }
        });
        // First load; it asks for a location before any page is fetched.
        getNearPeople(true);
        this.list.setAdapter(this.adapter);
        this.list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                PeopleNearbyActivity.this.totalItemCount = PeopleNearbyActivity.this.gridLayoutManager.getItemCount();
                PeopleNearbyActivity.this.lastVisibleItem = PeopleNearbyActivity.this.gridLayoutManager.findLastVisibleItemPosition();
                PeopleNearbyActivity.this.firstVisibleItem = PeopleNearbyActivity.this.gridLayoutManager.findFirstVisibleItemPosition();
                // Fetches the next page once the last visible item is within three of the end.
                // With 12 items loaded, reaching position 9 gives 12 <= 9 + 3, so the next page is
                // requested. Nothing loads while no location is known or a pull-to-refresh is
                // running.
                if (PeopleNearbyActivity.this.location != null && !PeopleNearbyActivity.this.swipeRefreshLayout.isRefreshing() && PeopleNearbyActivity.this.totalItemCount <= PeopleNearbyActivity.this.lastVisibleItem + 3) {
                    PeopleNearbyActivity.this.loadNearPeople(false);
                }
            }
        });
    }

    @Click({R.id.topbarLeft})
    protected void clickBack(View view) {
        finish();
    }

    /**
     * Entry point for the first load, pull-to-refresh and filter changes. With no cached location
     * it shows a progress message, waits for LocationManager, stores the result and only then
     * loads, so this path never reaches loadNearPeople with a null location.
     */
    private void getNearPeople(final boolean refresh) {
        if (this.location == null) {
            show(false, "正在获取您的位置信息");
            LocationManager.requestLocation(new LocationManager.LocationListener() {
                @Override
                public void onReceiveLocation(LocationManager.LocationEvent event) {
                    PeopleNearbyActivity.this.location = event;
                    PeopleNearbyActivity.this.dismiss();
                    PeopleNearbyActivity.this.loadNearPeople(refresh);
                }

                @Override
                public void onFailure() {
                    PeopleNearbyActivity.this.dismiss();
                    // The location stays null, so the next refresh or filter change tries again;
                    // duration 0 is a short toast.
                    Toast.makeText(PeopleNearbyActivity.this, "获取位置信息失败", 0).show();
                }
            });
        } else {
            loadNearPeople(refresh);
        }
    }

    private void loadNearPeople(boolean refresh) {
        if (!this.loading) {
            if (this.action == null) {
                this.action = new UserAction(this);
            }
            // A refresh restarts at page 1, but the old rows stay on screen until the new page
            // arrives and onResult clears them.
            if (refresh) {
                this.pageIndex = 1;
            }
            this.loading = true;
            this.action.getNearbyPeople(this.filterSex, this.location.x, this.location.y, this.pageIndex, this.pageSize, new Request.OnResultListener<ArrayList<User>>() {
                @Override
                public void onResult(int status, ServerError error, ArrayList<User> list, Object... args) {
                    // Runs on every outcome, success or error, so the spinner always stops and the
                    // loading flag never stays set.
                    PeopleNearbyActivity.this.swipeRefreshLayout.setRefreshing(false);
                    PeopleNearbyActivity.this.loading = false;
                    // Status 1 with a non-empty list adds data. An empty page-1 response clears
                    // the old rows, a failed one keeps them, and pageIndex stays where it was.
                    if (1 == status && list != null && list.size() > 0) {
                        if (PeopleNearbyActivity.this.pageIndex == 1) {
                            PeopleNearbyActivity.this.adapter.clear();
                        }
                        PeopleNearbyActivity.this.adapter.addData(list);
                        PeopleNearbyActivity.this.pageIndex++;
                        // Shows the end-of-data toast when a page returns fewer than pageSize - 1
                        // rows. For example, 10 users with pageSize 12 shows it, while a full page
                        // of 12 does not. pageIndex has already been increased at this point.
                        if (PeopleNearbyActivity.this.pageIndex != 1 && list.size() < PeopleNearbyActivity.this.pageSize - 1) {
                            Toast.makeText(PeopleNearbyActivity.this.getApplicationContext(), R.string.load_all, 1).show();
                        }
                    }
                    if (1 == status && PeopleNearbyActivity.this.pageIndex == 1 && (list == null || list.size() == 0)) {
                        PeopleNearbyActivity.this.adapter.clear();
                        PeopleNearbyActivity.this.adapter.notifyDataSetChanged();
                    }
                    // The placeholder image depends on status: -2 shows the network-error image
                    // and any other status the empty-data image. Visibility 0 makes it visible.
                    if (PeopleNearbyActivity.this.adapter.isEmpty()) {
                        PeopleNearbyActivity.this.empty.setVisibility(0);
                        if (-2 == status) {
                            PeopleNearbyActivity.this.empty.setImageResource(R.drawable.empty_net_error);
                            return;
                        } else {
                            PeopleNearbyActivity.this.empty.setImageResource(R.drawable.empty_data);
                            return;
                        }
                    }
                    // Visibility 4 hides the placeholder but keeps its space in the layout.
                    PeopleNearbyActivity.this.empty.setVisibility(4);
                }
            });
        }
    }

    @Click({R.id.topbarRight})
    protected void topbarRight(View v) {
        popuWindow(this.topbarRight, createFilterArray());
    }

    /**
     * The order matters: the popup's click handler maps position 0 to male, 1 to female, and any
     * other position to no filter.
     */
    private ArrayList<String> createFilterArray() {
        ArrayList<String> filter = new ArrayList<>();
        filter.add(getResources().getString(R.string.sex_male));
        filter.add(getResources().getString(R.string.sex_female));
        filter.add(getResources().getString(R.string.near_order));
        return filter;
    }

    private void popuWindow(View v, ArrayList<String> array) {
        PopupList window = new PopupList(this, array);
        window.setWidth(100);
        window.setItemHeight(46, 6);
        window.setTextGravity(17);
        window.setOnDismissListener(new PopupList.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        window.setOnMenuItemClickListener(new PopupList.OnMenuItemClickListener() {
            @Override
            public void onOptionsItemSelected(PopupList.MenuItem item) {
                if (item.getPosition() == 0) {
                    PeopleNearbyActivity.this.filterSex = "M";
                } else if (item.getPosition() == 1) {
                    PeopleNearbyActivity.this.filterSex = "F";
                } else {
                    PeopleNearbyActivity.this.filterSex = null;
                }
                // Any choice reloads from page 1 with the new filter.
                PeopleNearbyActivity.this.getNearPeople(true);
            }
        });
        window.show(v, 80);
    }

    /** Spreads an even gap around the grid cells; only the first row gets a top gap. */
    static class ItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Per-column step, space / spanCount with integer division.
         */
        private int mRadixX;
        private int mSpace;
        private int mSpanCount;
        private int mCountInFirstLine = 1;

        public ItemDecoration(int space, int mSpanCount) {
            this.mSpace = space;
            this.mSpanCount = mSpanCount;
            this.mRadixX = space / mSpanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int spanSize;
            int spanIndex;
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int position = lp.getViewLayoutPosition();
            if (!(lp instanceof GridLayoutManager.LayoutParams)) {
                spanSize = 1;
                spanIndex = 0;
            } else {
                GridLayoutManager.LayoutParams glp = (GridLayoutManager.LayoutParams) lp;
                spanSize = glp.getSpanSize();
                spanIndex = glp.getSpanIndex();
                // Runs only for position 0. It walks forward, counting items until the span lookup
                // returns to column 0 or the data ends, which gives the size of the first row.
                // With three columns of span 1 and five items, index reaches 3 at p = 3; with two
                // items it stops at 2 at the last position. spanIndex ends at 0, which is position
                // 0's own column.
                if (spanIndex == 0 && this.mSpanCount > 1 && position == 0) {
                    int index = 0;
                    int p = position;
                    do {
                        index++;
                        if (p < state.getItemCount() - 1) {
                            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
                            GridLayoutManager.SpanSizeLookup lookup = layoutManager.getSpanSizeLookup();
                            p++;
                            spanIndex = lookup.getSpanIndex(p, this.mSpanCount);
                        } else {
                            spanIndex = 0;
                        }
                    } while (spanIndex != 0);
                    if (position == 0) {
                        this.mCountInFirstLine = index;
                    }
                }
            }
            // Items whose span data is out of range keep zero offsets.
            if (spanSize >= 1 && spanIndex >= 0 && spanSize <= this.mSpanCount) {
                // Left shrinks and right grows by mRadixX per column, so every cell gets the same
                // total and two neighbours together make mSpace. With space 8 and 3 columns,
                // mRadixX is 2: lefts are 8, 6, 4 and rights are 2, 4, 6. That gives 8 px at both
                // edges and between each pair.
                outRect.left = this.mSpace - (this.mRadixX * spanIndex);
                outRect.right = (this.mRadixX * ((spanIndex + spanSize) - 1)) + this.mRadixX;
                // Until position 0 has been measured, mCountInFirstLine is 1, so only position 0
                // gets a top gap. Every row gets a bottom gap, and that is what separates the
                // rows.
                if (position < this.mCountInFirstLine) {
                    outRect.top = this.mSpace;
                }
                outRect.bottom = this.mSpace;
            }
        }
    }

    /**
     * Holds the users shown in the grid. datas is created on the first addData, so null and empty
     * both count as empty.
     */
    private static class LAdapter extends RecyclerView.Adapter<LViewHolder> {
        Activity activity;
        ArrayList<User> datas;

        public LAdapter(Activity activity) {
            this.activity = activity;
        }

        public boolean isEmpty() {
            return this.datas == null || this.datas.size() <= 0;
        }

        /**
         * Appends after the existing rows and redraws the whole list; null input changes nothing.
         */
        public void addData(ArrayList<User> data) {
            if (data != null) {
                if (this.datas == null) {
                    this.datas = new ArrayList<>();
                }
                this.datas.addAll(data);
                notifyDataSetChanged();
            }
        }

        /**
         * Does not notify the view. Callers follow it with addData or notifyDataSetChanged.
         */
        public void clear() {
            if (this.datas != null) {
                this.datas.clear();
            }
        }

        @Override
        public int getItemCount() {
            if (this.datas != null) {
                return this.datas.size();
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(LViewHolder holder, int position) {
            holder.setData(this.datas.get(position));
        }

        @Override
        public LViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LViewHolder holder = new LViewHolder(this.activity, LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_nearby_item, parent, false));
            return holder;
        }
    }

    /**
     * Binds one user cell and keeps its user for the click handler.
     */
    private static class LViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Activity activity;
        private ImageView image;
        private TextView location;
        private ImageView sex;
        private TextView text;
        private User user;

        public LViewHolder(Activity activity, View itemView) {
            super(itemView);
            this.activity = activity;
            this.image = (ImageView) itemView.findViewById(R.id.image);
            this.sex = (ImageView) itemView.findViewById(R.id.sex);
            this.text = (TextView) itemView.findViewById(R.id.text);
            this.location = (TextView) itemView.findViewById(R.id.location);
            ViewUtils.setDrawableLeft(this.location, R.drawable.nearby_location, 16);
        }

        public void setData(User user) {
            if (user != null) {
                this.user = user;
                this.itemView.setOnClickListener(this);
                this.itemView.setTag(user);
                // distance is multiplied by 1000 before AppUtil.getDistanceString formats it.
                this.location.setText(AppUtil.getDistanceString(user.distance.floatValue() * 1000.0f));
                if ("M".equals(user.sex)) {
                    this.sex.setImageResource(R.drawable.nearby_male);
                } else if ("F".equals(user.sex)) {
                    this.sex.setImageResource(R.drawable.nearby_female);
                }
                this.text.setText(user.userName);
                // Loads the head image from the download URL base plus the user's headIcon, with
                // rounded square corners.
                Glide.with(this.activity).load(Urls.DOWNLOAD_IMG + user.headIcon).transform(new BitmapTransformation[]{new RoundSquareTransformation(this.activity, 2)}).into(this.image);
            }
        }

        @Override
        public void onClick(View v) {
            if (this.user != null) {
                // Opens the profile screen and passes the user id as the "userId" extra.
                UserInfoActivity_.intent(this.activity).extra("userId", this.user.userId).start();
            }
        }
    }
}
