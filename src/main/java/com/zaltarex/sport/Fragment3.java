/*
 * Shows the discover screen: the top bar gets its title with both side icons hidden, and each item
 * view opens its own screen when clicked. Three items open a web page built from Urls.URL_ROOT
 * plus a page name, and the circle item passes an unread count to the community screen.
 */
package com.zaltarex.sport;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltarex.view.ItemView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import com.zaltarex.http.action.Urls;

@EFragment(R.layout.fragment_layout3)
public class Fragment3 extends BaseFragment {
	@ViewById(R.id.coupe)
	protected ItemView coupe;

	@ViewById(R.id.now)
	protected ItemView now;

	@ViewById(R.id.circle)
	protected ItemView circle;

	@ViewById(R.id.nearby)
	protected ItemView nearby;

	@ViewById(R.id.course)
	protected ItemView course;

	@ViewById(R.id.gym)
	protected ItemView gym;

	@ViewById(R.id.inhouseDevice)
	protected ItemView inhouseDevice;

	@ViewById(R.id.monitorDevice)
	protected ItemView monitorDevice;

	@ViewById(R.id.store)
	protected ItemView store;

	@ViewById(R.id.topbarText)
	protected TextView topbarText;
	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;
	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;
	@ViewById(R.id.unreadNoteNumber)
    protected TextView unreadNoteNumber;
	/**
	 * Private and read only in circle, where it is sent as the "unreadNumber" extra; no shown code
	 * assigns it, so the value sent is 0.
	 */
	private int unreadNumber = 0;

	@AfterViews
	public void afterViews() {
		topbarText.setText(R.string.title_discover);
		// INVISIBLE hides the icons but keeps their layout space, unlike GONE.
		topbarLeft.setVisibility(View.INVISIBLE);
		topbarRight.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Click
	protected void gym(View view) {
		GymListActivity_.intent(getActivity()).start();
	}

	@Click
	protected void circle(View view) {
		CommunityActivity_.intent(getActivity()).extra("unreadNumber", unreadNumber).start();
	}

	@Click
	protected void nearby(View view) {
		PeopleNearbyActivity_.intent(getActivity()).start();
	}

	@Click
	protected void course(View view) {
		CourseListActivity_.intent(getActivity()).start();
	}

	// the timestamp query keeps the web page from being served from cache
	@Click
	protected void inhouseDevice(View view) {
		WebPageActivity_.intent(getActivity()).extra("url", Urls.URL_ROOT + "fitness_shop.html?" + System.currentTimeMillis()).start();
	}

	@Click
	protected void store(View view) {
		// Same pattern as inhouseDevice; only the page name differs.
		WebPageActivity_.intent(getActivity()).extra("url", Urls.URL_ROOT + "shop.html?" + System.currentTimeMillis()).start();
	}

	@Click
	protected void monitorDevice(View view) {
		// Each click builds a new timestamp, so repeated opens request different URLs.
		WebPageActivity_.intent(getActivity()).extra("url", Urls.URL_ROOT + "health_shop.html?" + System.currentTimeMillis()).start();
	}

	@Click
	protected void coupe(View view) {
		NewsOfHealthActivity_.intent(getActivity()).start();
	}
}
