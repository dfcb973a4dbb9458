/*
 * Shows a two-tab screen whose ViewPager holds a community page and a conversation list, with a
 * TabIndicator kept in step with the pager. The adapter stores each page in a field, and the outer
 * methods (refresh, isEmpty, forwarding of activity results) reach the pages through those fields.
 * Badge calls are passed to the indicator, and the top-bar icons open the note editor and the
 * friend list.
 */
package com.zaltarex.sport;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltarex.invitation.PublishedActivity;
import com.zaltarex.view.TabIndicator;
import com.zaltarex.view.utils.TopBarUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_layout2)
public class Fragment2 extends BaseFragment {
	@ViewById(R.id.viewPager)
	protected ViewPager viewPager;
	
	@ViewById(R.id.tabindicator)
	protected TabIndicator tabindicator;

	@ViewById(R.id.topbarText)
	protected TextView topbarText;
	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;
	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;
	@ViewById(R.id.topbarRightBarge)
	protected ImageView topbarRightBarge;
	@ViewById(R.id.topbarRightWrapper)
	protected FrameLayout topbarRightWrapper;

	/**
	 * Null until afterViews; every public method checks it before use.
	 */
	protected NewsViewPagerAdapter adapter;
	
	@AfterViews
	public void afterViews() {
		TopBarUtil.setTopbarIcon(getActivity(), topbarLeft, R.drawable.edit_icon, topbarRight, R.drawable.contacts);
		// The child fragment manager is used because the pages are nested inside this fragment.
		adapter = new NewsViewPagerAdapter(getChildFragmentManager());
		
		tabindicator.setTabText(R.string.title_community, R.string.title_chat);
		tabindicator.setTabTextSize(13);
		String chat = getResources().getString(R.string.title_chat);
		// Extra tab padding is applied only when the localized chat title equals this literal;
		// other locales keep the default.
		if ("消息".equals(chat)) {
			tabindicator.setTextPadding(18, 0, 18, 0);
		}
		// With two pages and a limit of 1, both pages are kept alive once the pager has created
		// them.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(adapter);
		// Linked after the adapter is set so the indicator sees the pager's pages.
		tabindicator.setViewPager(viewPager);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 123 is forwarded, and only once the community page exists; other codes
		// stop at the parent call.
		if (requestCode == 123 && adapter != null && adapter.communityFragment != null) {
			adapter.communityFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Click
	protected void topbarLeft() {
		Intent toNewNote = new Intent(getActivity(), PublishedActivity.class);
		startActivity(toNewNote);
	}
	
	@Click
	protected void topbarRight() {
		FriendListActivity_.intent(getActivity()).start();
	}
	
	public void showBadge(int type) {
		if (tabindicator != null) {
			tabindicator.showBadge(type);
		}
	}
	
	public void hideBadge(int type) {
		if (tabindicator != null) {
			tabindicator.hideBarge(type);
		}
	}
	
	public void refresh() {
		if (adapter != null &&
				adapter.zkConversationListFragment != null) {
			adapter.zkConversationListFragment.refresh();
		}
	}
	
	/**
	 * Returns false while the conversation page has not been created, so an unloaded list counts
	 * as not empty.
	 */
	public boolean isEmpty() {
		if (adapter != null &&
				adapter.zkConversationListFragment != null) {
			return adapter.zkConversationListFragment.isEmpty();
		}
		return false;
	}
	
	public void setCurrentItem(int item) {
		if (tabindicator != null &&
				item < 2) {
			tabindicator.setCurrentItem(item);
		}
	}
	
	/**
	 * Each page is cached in a field so the outer fragment can reach it. A field stays null
	 * until the page for that position has been instantiated.
	 */
	public class NewsViewPagerAdapter extends FragmentStatePagerAdapter {
		CommunityFragment_ communityFragment;
		ZkConversationListFragment zkConversationListFragment;
		public NewsViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 gives the community page; any other position gives the conversation list.
			if (position == 0) {
				if (communityFragment == null) {
					communityFragment = new CommunityFragment_();
				}
				return communityFragment;
			}
			
			if (zkConversationListFragment == null) {
				zkConversationListFragment = new ZkConversationListFragment();
			}
			return zkConversationListFragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After a state restore the manager can return a fragment it re-created instead of
			// calling getItem, so the fields are overwritten with the instance actually shown; the
			// casts assume this position mapping.
			Object object = super.instantiateItem(container, position);
			if (position == 0) {
				communityFragment = (CommunityFragment_) object;
			} else {
				zkConversationListFragment = (ZkConversationListFragment) object;
			}
			return object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page matches a view when that view is the fragment's root view.
			if (object != null && ((Fragment) object).getView() == view) {
				return true;
			}
			return false;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			super.restoreState(state, loader);
		}

		@Override
		public Parcelable saveState() {
			return super.saveState();
		}
	}
}
