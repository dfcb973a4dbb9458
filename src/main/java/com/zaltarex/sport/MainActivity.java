/*
 * Hosts the four bottom-tab pages built by getFragmentAt, passes activity results and tab changes
 * to them, and starts the screens behind the centre action menu. A static reference to the live
 * instance lets finishActivity close it from anywhere. onCreate sets that reference, and onDestroy
 * clears it only if it still points here. The community tab's badge adds unread chat messages from
 * EMChatManager to a friend-invite count pushed in through refreshUnreadInviteMsgCount. It is
 * redrawn on resume, on switching to that tab and on each push. A date-change receiver, registered
 * for the activity's whole life, tells the home page when the day rolls over.
 */
package com.zaltarex.sport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.zaltarex.dialog.NoticeDialog;
import com.zaltarex.utils.PreferencesUtils;
import com.zaltarex.view.ActionMenu;
import com.zaltarex.view.tutorial.TutorialUtils;
import com.zaltarex.view.tutorial.TutorialView;

import java.util.HashSet;
import java.util.Set;

/**
 * The main screen: home, community and chat, discover and me, switched by the bottom button. Its
 * centre menu opens device search, outdoor run, weight record, the course list and manual record.
 * The running instance is kept so that logging out can finish it.
 */
public class MainActivity extends AbsMainActivity {

	/**
	 * Holds the newest instance; onDestroy clears it only when it still refers to the instance
	 * being destroyed.
	 */
	private static MainActivity instance;

	/**
	 * Friend invites last reported by the conversation list. It is zero until the first report and
	 * is added to the chat unread count in updateUnreadLabel.
	 */
	private int unreadInviteMsgCount = 0;
	/**
	 * Kept so that a second refusal while the dialog is on screen does not stack another one.
	 */
	private NoticeDialog pwdErrorDialog;
	/** Tutorials on screen, by preference key; each is marked seen when its highlighted view is tapped. */
	private final Set<String> tutorials = new HashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Paired with unregisterReceiver in onDestroy. Registering in onCreate rather than
		// onResume keeps the home page following the date even while this screen is in the
		// background.
		registerReceiver(dateReceiver, new IntentFilter(Intent.ACTION_DATE_CHANGED));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputes the badge each time the screen comes back, so counts that changed while
		// another screen was on top are shown.
		updateUnreadLabel();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(dateReceiver);
		// A newer instance may already have replaced the static reference. Clearing it
		// unconditionally would leave finishActivity unable to reach that instance.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * The note detail, started by the community page, answers here (123); Fragment2 hands it on.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes only to the community page at position 1, and only when findFragmentAt
		// yields one.
		Fragment fragment = findFragmentAt(1);
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Finishes the main screen if one is running, e.g. after logging out.
	 */
	public static void finishActivity() {
		if (instance != null) {
			instance.finish();
		}
	}

	@Override
	public Fragment getFragmentAt(int position) {
		// Each call builds a new page. Every position beyond 2 maps to the fourth page, so both 3
		// and 7 give Fragment4_.
		switch (position) {
		case 0:
			return new Fragment1_();
		case 1:
			return new Fragment2_();
		case 2:
			return new Fragment3_();
		default:
			return new Fragment4_();
		}
	}

	/**
	 * A tap on the community tab reloads its conversations and the unread label.
	 */
	@Override
	public void onFragmentChanged(int position) {
		// Only selecting the community tab triggers work here; the other tabs need nothing on
		// selection.
		if (position == 1) {
			Fragment fragment = findFragmentAt(1);
			if (fragment instanceof Fragment2) {
				((Fragment2) fragment).refresh();
			}
			updateUnreadLabel();
		}
	}

	/**
	 * The ids are the ones ActionMenu reports: its labelled layout (style 2) names them 1 search
	 * device, 2 outdoor run, 3 weight record, 4 fitness courses, 5 manual record.
	 */
	@Override
	public void onActionItemClick(ActionMenu actionMenu, View clickedView, int id) {
		// Unknown ids, such as 0 or anything above 5, fall to the default branch and do nothing.
		switch (id) {
		case 1:
			DeviceSearchActivity_.intent(this).start();
			break;
		case 2:
			RunRecordActivity_.intent(this).start();
			break;
		case 3:
			WeightRecordActivity_.intent(this).start();
			break;
		case 4:
			CourseListActivity_.intent(this).start();
			break;
		case 5:
			SportRecordActivity_.intent(this).start();
			break;
		default:
			break;
		}
	}

	/**
	 * The stored password was refused: the user confirms and logs in again by hand.
	 */
	public void showPwdErrorDialog() {
		// A dialog already showing is left as it is, so repeated refusals produce one prompt.
		if (pwdErrorDialog != null && pwdErrorDialog.isShowing()) {
			return;
		}
		pwdErrorDialog = new NoticeDialog(this, getString(R.string.zk_pwderror_title),
				getString(R.string.zk_pwderror_tip), new NoticeDialog.OnClickListener() {
					@Override
					public void onClick(String message) {
						// Clears the autologin flag, then opens the login screen and closes this
						// one.
						PreferencesUtils.putBoolean(MainActivity.this, "autologin", false);
						LoginActivity_.intent(MainActivity.this).start();
						finish();
					}
				});
		// With back and outside taps disabled, the confirm button is the only way out of the
		// dialog.
		pwdErrorDialog.setBackEnable(false);
		pwdErrorDialog.setCanceledOnTouchOutside(false);
		pwdErrorDialog.show();
	}

	/**
	 * Shows a tutorial picture beside anchor until the user taps the anchor; after that it is
	 * never shown again.
	 *
	 * @param drawable the picture
	 * @param gravity where the picture sits against the anchor (Gravity constants)
	 * @param widthContainAnchorCount the picture's width in anchor widths
	 * @param offsetX horizontal offset in dp
	 * @param offsetY vertical offset in dp
	 */
	public void addTutorial(int drawable, View anchor, int gravity, float widthContainAnchorCount, int offsetX, int offsetY) {
		// The drawable's resource entry name is both the preference key and the set key. Two calls
		// with the same drawable therefore share one key, and only the first is shown.
		final String key = getResources().getResourceEntryName(drawable);
		// Skips a tutorial already on screen in this run, or one whose seen flag was stored as
		// true earlier.
		if (tutorials.contains(key) || PreferencesUtils.getBoolean(this, key, false)) {
			return;
		}
		// Recorded before building, so a repeat call during this run is ignored.
		tutorials.add(key);
		final TutorialUtils tutorialUtils = getTutorialUtils();
		// Offsets are converted from dp to pixels before they reach the builder.
		TutorialView.TutorialItem item = new TutorialUtils.TutorialItemBuilder()
				.drawable(drawable)
				.anchor(anchor)
				.gravity(gravity)
				.widthContainAnchorCount(widthContainAnchorCount)
				.offsetX(dp2px(offsetX))
				.offsetY(dp2px(offsetY))
				.onClickListener(new TutorialView.TutorialItem.OnClickListener() {
					@Override
					public void onClick(View tutorialView, View clipView) {
						// Storing the flag makes addTutorial skip this key from now on. Removing
						// the key from the set lets the overlay close once the last shown tutorial
						// is tapped.
						PreferencesUtils.putBoolean(MainActivity.this, key, true);
						tutorialUtils.removeTutorialItem(key);
						tutorials.remove(key);
						// The whole overlay is removed only when no tutorial remains, so two
						// tutorials shown together need two taps.
						if (tutorials.isEmpty()) {
							tutorialUtils.removeTutorial();
						}
					}
				})
				.build();
		tutorialUtils.addTutorialItem(key, item);
	}

	private int dp2px(int dp) {
		// applyDimension returns a float and the cast truncates it. At density 1.5, 10 dp gives 15
		// px, while 7 dp gives 10.5, cut to 10.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Shows the unread chat messages plus the friend invites on the community tab.
	 */
	public void updateUnreadLabel() {
		// For example, 3 unread messages and 2 invites put 5 on the tab.
		int count = EMChatManager.getInstance().getUnreadMsgsCount() + unreadInviteMsgCount;
		bottomButton.showNotice(1, count);
		Fragment fragment = findFragmentAt(1);
		// The page's own badge follows the same total. It is touched only once the page exists as
		// a Fragment2.
		if (fragment instanceof Fragment2) {
			if (count > 0) {
				((Fragment2) fragment).showBadge(1);
			} else {
				((Fragment2) fragment).hideBadge(1);
			}
		}
	}

	/**
	 * Called by the conversation list with the number of friend invites it shows.
	 */
	public void refreshUnreadInviteMsgCount(int count) {
		// Replaces the count rather than adding to it, so the label shows the last count reported.
		unreadInviteMsgCount = count;
		updateUnreadLabel();
	}

	/**
	 * At midnight the home page moves on to the new day's data.
	 */
	private final BroadcastReceiver dateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the home page at position 0 reacts, and nothing happens if it has not been
			// created yet.
			Fragment fragment = findFragmentAt(0);
			if (fragment instanceof Fragment1) {
				((Fragment1) fragment).dateChanged();
			}
		}
	};
}
