/*
 * Shows health news articles in pages of 13, with pull-to-refresh and more loading when the user
 * scrolls to the end. load sends the page number held in index and appends the articles it gets
 * back. It clears the list first when the page is the first one, and advances index after each
 * non-empty page. Tapping an article opens its URL in WebPageActivity, with the article subject as
 * the title.
 */
package com.zaltarex.sport;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.NewsAction;
import com.zaltarex.sport.adatper.NewsAdapter;
import com.zaltarex.sport.bean.Article;
import com.zaltarex.sport.bean.Articles;
import com.zaltarex.view.MyListView;
import com.zaltarex.view.utils.TopBarUtil;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_news)
public class NewsOfHealthActivity extends BaseActivity implements View.OnClickListener {
	@ViewById(R.id.topbarText)
	protected TextView topbarText;
	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;
	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;
	@ViewById(R.id.list)
	protected MyListView list;
	@ViewById(R.id.swipeRefreshLayout)
	protected SwipeRefreshLayout swipeRefreshLayout;
	@ViewById(R.id.empty)
	protected ImageView empty;
	private NewsAdapter newsAdapter;
	private NewsAction action;

	List<Article> articles;

	@Click(R.id.topbarLeft)
	protected void clickBack(View view) {
		finish();
	}

	@AfterViews
	protected void afterViews() {
		topbarText.setText(R.string.title_news);
		topbarRight.setVisibility(View.INVISIBLE);
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
		newsAdapter = new NewsAdapter(this);
		list.setAdapter(newsAdapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Adapter adapter = parent.getAdapter();
				Object obj = adapter.getItem(position);
				// Only Article items open a page. Any other item from the adapter is ignored.
				if (obj != null && obj instanceof Article) {
					Article a = (Article) obj;
					WebPageActivity_.intent(NewsOfHealthActivity.this).extra("url", a.url).extra("title", a.subject)
							.start();
				}

			}
		});
		// Reaching the last visible row asks for the next page without resetting index.
		list.setOnLastItemVisibleListener(new MyListView.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				load(false);
			}
		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				load(true);
			}
		});
		load(true);
	}

	/**
	 * The 1-based page number sent with the next request. It moves forward only after a page that
	 * returned articles, so scrolling again after an empty page asks for the same page again.
	 */
	private int index = 1;
	private boolean isLoading = false;

	public void load(boolean fresh) {
		// Drops new requests while one is in flight, for example when refresh and end-of-list fire
		// together.
		if (isLoading)
			return;
		if (action == null) {
			action = new NewsAction(this);
		}
		if (fresh) {
			index = 1;
		}
		isLoading = true;

		// Asks for page index with a page size of 13. The same 13 is used below to decide when the
		// last page has been reached.
		action.getSportNews(index, 13, new Request.OnResultListener<Articles>() {
			@Override
			public void onResult(int code, ServerError error, Articles object, Object... attr) {
				isLoading = false;
				if (swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
				if (code == 1) {

					if (object != null && object.articles != null && object.articles.size() > 0) {
						// index is still 1 here only for the first page, so a refresh clears the
						// old articles before adding the new ones.
						if (index == 1) {
							newsAdapter.clear();
							newsAdapter.notifyDataSetChanged();
						}
						newsAdapter.addData(object.articles);
						index++;
						Log.e("Size", object.articles.size() + "");
						// index has just been incremented, so it is at least 2 and the first check
						// always holds. The toast shows whenever a page brings fewer than 13
						// articles. For example, a first page of 5 articles shows it right away.
						if (index!=1&&object.articles.size() < 13) {
							Toast.makeText(getApplicationContext(), R.string.load_all, Toast.LENGTH_LONG).show();
						}
					}
				}
				if (newsAdapter.isEmpty()) {
					empty.setVisibility(View.VISIBLE);
					// Code -2 selects the network-error image when nothing is listed. Every other
					// empty outcome shows the no-data image.
					if (code == -2) {
						empty.setImageResource(R.drawable.empty_net_error);
					} else {
						empty.setImageResource(R.drawable.empty_data);
					}
				} else {
					empty.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
