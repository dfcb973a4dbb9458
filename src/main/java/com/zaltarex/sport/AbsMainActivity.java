/*
 * Base for a tabbed main screen. A BottomButton bar picks positions 0–3. Each position's fragment
 * comes from the subclass's getFragmentAt and sits in fragment_container under the tag
 * String.valueOf(position). A fragment is created the first time its position is selected; after
 * that it is only hidden or shown, so it keeps its state. A select change swaps fragments through
 * changeFragment, while a click goes to the subclass's onFragmentChanged. The visible fragment and
 * its position are saved to the Bundle and read back when the activity is recreated.
 */
package com.zaltarex.sport;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.zaltarex.view.ActionMenu;
import com.zaltarex.view.BottomButton;
import com.zaltarex.view.ContainerLayout;

import java.util.List;

public abstract class AbsMainActivity extends BaseActivity implements
		BottomButton.OnSelectChangeListener, BottomButton.OnClickListener, ActionMenu.OnActionItemClickListener {
	/**
	 * Position (0–3) of the visible fragment; it is also the source of that fragment's tag.
	 */
	protected int position;
	protected BottomButton bottomButton;
	protected FrameLayout mainRoot;
	private ContainerLayout container;
	private FragmentManager fragmentManager;
	/**
	 * Reassigned for every switch, because a committed transaction cannot be reused.
	 */
	private FragmentTransaction fragmentTransaction;
	/**
	 * The fragment currently shown; changeFragment hides it before showing the next one.
	 */
	private Fragment showing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mainRoot = (FrameLayout) findViewById(R.id.mainRoot);
		container = (ContainerLayout) findViewById(R.id.fragment_container);
		bottomButton = (BottomButton) findViewById(R.id.activity_main_bottombutton);
		bottomButton.setOnSelectChangeListener(this);
		bottomButton.setOnClickListener(this);
		bottomButton.setOnActionItemClickListener(this);
		container.setActionMenu(bottomButton.getActionMenu());
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		// On recreation the fragment manager has already re-added the earlier fragments. So
		// nothing new is added; every fragment except the saved one is hidden, leaving only the
		// current tab visible.
		if (savedInstanceState != null) {
			showing = getSupportFragmentManager().getFragment(savedInstanceState, "current");
			position = savedInstanceState.getInt("position", 0);
			bottomButton.setSelect(position);
			if(showing != null) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				List<Fragment> fragments = getSupportFragmentManager().getFragments();
				if (fragments != null) {
					for(Fragment fragment : fragments) {
						if(fragment != showing) {
							transaction.hide(fragment);
							// The user-visible hint tells each hidden fragment that it is off
							// screen.
							fragment.setUserVisibleHint(false);
						}
					}
				}
				transaction.show(showing);
				showing.setUserVisibleHint(true);
				transaction.commit();
			}
		} else {
			// On first launch, position 0's fragment is created and added with the tag "0".
			position = 0;
			showing = getFragmentAt(position);
			fragmentTransaction.add(R.id.fragment_container, showing, String.valueOf(position));
			showing.setUserVisibleHint(true);
			fragmentTransaction.commit();
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().saveFragmentInstanceState(showing);
		// Stores a reference that getFragment resolves back to the same fragment in onCreate or
		// restoreInstanceState.
		getSupportFragmentManager().putFragment(outState, "current", showing);
		outState.putInt("position", position);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Re-reads showing and position from the saved state and syncs the bar's selection with them.
	 */
	private void restoreInstanceState(Bundle savedInstanceState) {
		showing = getSupportFragmentManager().getFragment(savedInstanceState, "current");
		position = savedInstanceState.getInt("position", 0);
		bottomButton.setSelect(position);
	}

	@Override
	public void onSelectChange(int id) {
		// Only ids 0–3 change the fragment; any other id is ignored.
		switch (id) {
		case 0:
			changeFragment(id);
			break;
		case 1:
			changeFragment(id);
			break;
		case 2:
			changeFragment(id);
			break;
		case 3:
			changeFragment(id);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(int id) {
		// Clicks on ids 0–3 are forwarded to the subclass hook; other ids are dropped.
		switch (id) {
		case 0:
			onFragmentChanged(0);
			break;
		case 1:
			onFragmentChanged(1);
			break;
		case 2:
			onFragmentChanged(2);
			break;
		case 3:
			onFragmentChanged(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing when newPosition is already shown. For example, the first switch from 0 to 2
	 * hides "0" and adds a new fragment tagged "2"; switching back later hides "2" and shows the
	 * existing "0". An exception is printed and swallowed; if it happens before the last two
	 * assignments, position and showing keep their old values.
	 */
	private void changeFragment(int newPosition) {
		try {
			if (newPosition != position) {
				fragmentTransaction = fragmentManager.beginTransaction();
				Fragment toShow = fragmentManager.findFragmentByTag(String.valueOf(newPosition));
				fragmentTransaction.hide(showing);
				if(toShow == null) {
					toShow = getFragmentAt(newPosition);
					fragmentTransaction.add(R.id.fragment_container, toShow, String.valueOf(newPosition));
					fragmentTransaction.attach(toShow);
				} else {
					fragmentTransaction.show(toShow);
				}
				fragmentTransaction.commit();
				showing.setUserVisibleHint(false);
				toShow.setUserVisibleHint(true);
				position = newPosition;
				showing = toShow;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setBackgroundColor(int color) {
		mainRoot.setBackgroundColor(color);
	}

	/**
	 * Supplies the fragment for a position; it is called only when no fragment with that
	 * position's tag has been added yet.
	 */
	public abstract Fragment getFragmentAt(int position);
	
	/**
	 * Returns the fragment already added for this position, or null if that position has not been
	 * selected yet.
	 */
	public Fragment findFragmentAt(int position) {
		return fragmentManager.findFragmentByTag(String.valueOf(position));
	}
	
	/**
	 * Receives bar clicks for ids 0–3.
	 */
	public abstract void onFragmentChanged(int position);
}
