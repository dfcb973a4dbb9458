/*
 * Shows a paged, sortable list of gyms fetched through GymAction. It supports pull-to-refresh,
 * loads more when the list's last item shows, and on a tap checks the gym's liked state before
 * opening GymInfoActivity_. afterViews wires the views and listeners, and every fetch goes through
 * loadDatas, which shares pageIndex, isLoading and loadToken across refresh, scroll, sort and
 * resume triggers. The sort choice is kept as an integer tag on topbarRight; the popup built in
 * popuWindow sets it and each request reads it. In mode 1 the list is titled as the user's own
 * gyms, sorting is hidden, and loading happens on every onResume instead of once at start.
 */
package com.zaltarex.sport;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.GymAction;
import com.zaltarex.sport.adatper.GymListAdapter;
import com.zaltarex.sport.bean.Gym;
import com.zaltarex.view.MyListView;
import com.zaltarex.view.utils.TopBarUtil;
import com.zaltarex.view.utils.ViewUtils;
import com.zaltarex.widget.PopupList;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_gym_list)
public class GymListActivity extends BaseActivity {

    @ViewById(R.id.topbarLeft)
    protected ImageView topbarLeft;

    @ViewById(R.id.topbarText)
    protected TextView topbarText;

    @ViewById(R.id.topbarRight)
    protected TextView topbarRight;

    @ViewById(R.id.topbarRightWrapper)
    protected FrameLayout topbarRightWrapper;

    @ViewById(R.id.swipeRefreshLayout)
    protected SwipeRefreshLayout swipeRefreshLayout;

    @ViewById(R.id.list)
    protected MyListView list;

    @ViewById(R.id.empty)
    protected ImageView empty;

    private GymAction action;

    private GymListAdapter adapter;

    /**
     * Next page to request; it is reset to 1 on a fresh load and advanced only after a non-empty
     * page arrives.
     */
    private int pageIndex = 1;

    /**
     * True while a request is outstanding; loadDatas returns early while it is set, so scroll and
     * pull triggers cannot stack requests.
     */
    private boolean isLoading = false;

    /**
     * Counts started requests, so a result that arrives after a newer request began is ignored.
     */
    private int loadToken = 0;

    /**
     * Selects which list the server returns; 1 switches to the user's own gyms and moves loading
     * to onResume, while any other value loads once in afterViews.
     */
    @Extra
    protected int mode = 0;

    /**
     * Tint returned by TopBarUtil for the back icon, reused so the sort arrow matches it.
     */
    int topbarIconColor;

    @AfterViews
    protected void afterViews() {

        topbarText.setText(R.string.title_gyms);

        topbarIconColor = TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);

        topbarRight.setText(R.string.gym_order_complex);
        ViewUtils.setDrawableRight(topbarRight, R.drawable.down_arrow_yellow1, 7, topbarIconColor);
        // The tag holds the sort index sent with every request; 0 matches the complex-order label
        // set just above.
        topbarRight.setTag(0);

        // The loading dialog is closed by dismiss in the first request's result, which in mode 1
        // comes from the load started in onResume.
        show(false, getResources().getString(R.string.loading));

        adapter = new GymListAdapter(this);

        list.setAdapter(adapter);

        if (mode == 1) {
            topbarText.setText(R.string.title_my_gyms);
            topbarRight.setVisibility(View.INVISIBLE);
        } else {
            loadDatas(true);
        }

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
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume in mode 1 restarts from page 1, so the list is rebuilt whenever the screen
        // returns to the foreground.
        if (mode == 1) {
            loadDatas(true);
        }
    }

    private void loadDatas(boolean loadFromInit) {
        if (isLoading) return;

        if (action == null) {
            action = new GymAction(this);
        }

        // A fresh load restarts paging, while a load-more keeps pageIndex at the page after the
        // last one received.
        if (loadFromInit) {
            pageIndex = 1;
        }

        isLoading = true;
        // Each request captures its own token; a later loadDatas call bumps loadToken, so this
        // callback's result is then discarded.
        final int token = ++loadToken;

        action.getGymList(pageIndex, mode, (Integer)topbarRight.getTag(), new Request.OnResultListener<List<Gym>>() {
            @Override
            public void onResult(int status, ServerError error, List<Gym> response, Object... args) {
                // A stale result returns before clearing isLoading, leaving the flag owned by the
                // newer request.
                if (token != loadToken) return;
                isLoading = false;
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                if (status == 1 && response != null) {
                    // Clearing only when the answer is for page 1 lets a refresh or sort change
                    // replace the list instead of appending to it.
                    if (pageIndex == 1) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }

                    // Example: after pages 1 and 2 arrive, pageIndex is 3; an empty page 3 shows
                    // the load-all toast and pageIndex stays 3, so later scrolls ask for page 3
                    // again.
                    if (response.size() > 0) {
                        addData(response);

                        pageIndex++;
                    } else if (pageIndex != 1) {
                        Toast.makeText(getApplicationContext(), R.string.load_all, Toast.LENGTH_SHORT).show();
                    }
                }

                // The empty image is chosen after every result that is not stale, success or
                // failure; status -2 picks the network-error image, and anything else picks the
                // no-data image.
                if (adapter.isEmpty()) {
                    empty.setVisibility(View.VISIBLE);

                    if (status == -2) {
                        empty.setImageResource(R.drawable.empty_net_error);
                        Toast.makeText(GymListActivity.this.getApplicationContext(), R.string.error__2, Toast.LENGTH_SHORT).show();
                    } else empty.setImageResource(R.drawable.empty_data);
                } else empty.setVisibility(View.INVISIBLE);

                dismiss();
            }
        });
    }

    private void addData(List<Gym> response) {
        if (response != null && response.size() > 0) {
            adapter.addDatas(response);
        }
    }

    @ItemClick(R.id.list)
    protected void clickListItem(int position) {
        // The gym object is taken from the adapter, so setting isLike below also changes that
        // row's item.
        final Gym item = (Gym) adapter.getItem(position);

        if (item != null) {
            show(false, getResources().getString(R.string.loading));
            GymAction action = new GymAction(GymListActivity.this);
            // The liked state is fetched before navigating; on failure an error toast is shown and
            // the detail screen is not opened.
            action.isGymLiked(item.id, new Request.OnResultListener<Boolean>() {
                @Override
                public void onResult(int status, ServerError error, Boolean response, Object... args) {
                    if (status == 1 && response != null) {

                        item.isLike = response;

                        GymInfoActivity_.intent(GymListActivity.this).extra("gym", item).start();
                    } else {
                        Toast.makeText(GymListActivity.this.getApplicationContext(), R.string.error__2, Toast.LENGTH_SHORT).show();
                    }

                    GymListActivity.this.dismiss();
                }
            });
        }
    }

    @Click(R.id.topbarLeft)
    protected void clickBack(View v) {
        finish();
    }

    @Click(R.id.topbarRight)
    protected void topbarRight(View v) {
        // The arrow points up while the popup is open; both the dismiss and the selection
        // listeners turn it back down.
        ViewUtils.setDrawableRight(topbarRight, R.drawable.up_arrow_yellow1, 7, topbarIconColor);

        ArrayList<String> array = createFilterArray();
        popuWindow(topbarRight, array);
    }

    /**
     *0 综合排序
     1 距离排序
     2 评分排序
     3 点赞人数排序
     */
    private ArrayList<String> createFilterArray() {
        // The order of these entries is the sort index sent to the server, because the popup
        // item's position becomes the tag.
        ArrayList<String> filter = new ArrayList<String>();
        filter.add(getResources().getString(R.string.gym_order_complex));
        filter.add(getResources().getString(R.string.gym_order_distance));
        filter.add(getResources().getString(R.string.gym_order_score));
        filter.add(getResources().getString(R.string.gym_order_totaluser));

        return filter;
    }

    private void popuWindow(final TextView anchor, ArrayList<String> options) {
        // The current label preselects the matching entry in the popup.
        String init = anchor.getText().toString();
        if (init == null) {
            CharSequence hint = anchor.getHint();
            if (hint != null) {
                init = hint.toString();
            }
        }

        PopupList pl = new PopupList(this, options);

        pl.setWidth(100);
        pl.setPosition(init);
        pl.setItemHeight(46, 6);
        pl.setTextGravity(Gravity.CENTER);

        pl.setOnDismissListener(new PopupList.OnDismissListener() {
            @Override
            public void onDismiss() {
                ViewUtils.setDrawableRight(anchor, R.drawable.down_arrow_yellow1, 7);
            }
        });

        pl.setOnMenuItemClickListener(new PopupList.OnMenuItemClickListener() {
            @Override
            public void onOptionsItemSelected(PopupList.MenuItem item) {
                ViewUtils.setDrawableRight(anchor, R.drawable.down_arrow_yellow1, 7);
                anchor.setText(item.getTitle());
                // The item's position becomes the new sort index that loadDatas reads from the
                // tag.
                anchor.setTag(item.getPosition());

                // Clearing isLoading lets the sort change start a request even while an older one
                // is pending; the token check then drops the older result.
                isLoading = false;
                loadDatas(true);
            }
        });

        pl.show(anchor, Gravity.BOTTOM);
    }
}
