/*
 * Shows the images passed in the intent as swipeable pages, starting at the given index. Buttons
 * mark the current image as the cover or delete it. Cover flags and deletions are applied to the
 * shared Bimp.images list by position, so it must hold the same images in the same order as the
 * intent list. The adapter shares the activity's list, so removing an entry also lowers the page
 * count.
 */
package com.zaltarex.invitation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltarex.sport.BaseActivity;
import com.zaltarex.sport.R;

import java.util.ArrayList;

import uk.co.senab.photoview.ui.ImageDetailFragment;

public class ImagePagerActivity extends BaseActivity {
	private static final String STATE_POSITION = "STATE_POSITION";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	private TextView indicator;
	private ViewPager mPager;
	private int pagerPosition;
	private ImagePagerAdapter mAdapter;
	private ArrayList<Image> images;
	/**
	 * Index into Bimp.images of the image flagged as cover; stays 0 when none is flagged.
	 */
	private int coverIndex = 0;
	private Button setToCover;
	private Button deletePhoto;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_image_detail_pager);
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		images = getIntent().getParcelableArrayListExtra(EXTRA_IMAGE_URLS);
		
		mPager = (ViewPager) findViewById(R.id.pager);
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), images);
		// Keeps every page alive off screen; the adapter creates all fragments up front.
		mPager.setOffscreenPageLimit(images.size());
		mPager.setAdapter(mAdapter);
		indicator = (TextView) findViewById(R.id.indicator);
		
		
		int size = Bimp.images.size();
		for (int i = 0; i< size; i++) {
			if (Bimp.images.get(i).cover) {
				coverIndex = i;
				break;
			}
		}
		setToCover = (Button) findViewById(R.id.setToCover);
		setToCover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moves the single cover flag from the old index to the shown page.
				if (pagerPosition != coverIndex) {
					Bimp.images.get(coverIndex).cover = false;
					coverIndex = pagerPosition;
					Bimp.images.get(coverIndex).cover = true;
					setToCover.setText(R.string.i_has_to_cover);
					setToCover.setEnabled(false);
				}
			}
		});
		
		deletePhoto = (Button) findViewById(R.id.deletePhoto);
		deletePhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deleting the last image clears both lists and closes the screen.
				if (images.size() == 1) {
					FileUtils.deleteFile(ImagePagerActivity.this, images.get(0).extra);
					images.clear();
					Bimp.images.clear();
					ImagePagerActivity.this.finish();
					return ;
				}
				Image img = images.get(pagerPosition);
				FileUtils.deleteFile(ImagePagerActivity.this, img.extra);
				images.remove(img);
				// Bimp.images is kept in step with this screen's list by position.
				Bimp.images.remove(pagerPosition);
				// Keeps coverIndex on the same image after the list shifts, e.g. cover at 3 and
				// page 1 deleted gives cover at 2. Deleting the cover itself moves the index to 0.
				if (pagerPosition < coverIndex) {
					coverIndex--;
				} else if (pagerPosition == coverIndex) {
					coverIndex = 0;
				}
				// The adapter's fragment list is separate from images and must drop the same
				// position.
				mAdapter.remove(pagerPosition);
				mAdapter.notifyDataSetChanged();
				CharSequence text = getString(R.string.i_viewpager_indicator, mPager.getCurrentItem() + 1, mPager.getAdapter().getCount());
				indicator.setText(text);
			}
		});

		
		CharSequence text = getString(R.string.i_viewpager_indicator, 1, mPager
				.getAdapter().getCount());
		indicator.setText(text);
		// 更新下标
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				pagerPosition = arg0;
				if (coverIndex == pagerPosition) {
					setToCover.setText(R.string.i_has_to_cover);
					setToCover.setEnabled(false);
				} else {
					setToCover.setText(R.string.i_set_to_cover);
					setToCover.setEnabled(true);
				}
				CharSequence text = getString(R.string.i_viewpager_indicator, arg0 + 1, mPager.getAdapter().getCount());
				indicator.setText(text);
			}

		});
		// A saved position replaces the intent index before the pager moves to it.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		mPager.setCurrentItem(pagerPosition);
		// Same button rule as onPageSelected, applied to the opening page.
		if (coverIndex == pagerPosition) {
			setToCover.setText(R.string.i_has_to_cover);
			setToCover.setEnabled(false);
		} else {
			setToCover.setText(R.string.i_set_to_cover);
			setToCover.setEnabled(true);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<ImageDetailFragment> fragments = new ArrayList<ImageDetailFragment>();
		public ArrayList<Image> images;
		

		
		public ImagePagerAdapter(FragmentManager fm, ArrayList<Image> images) {
			super(fm);
			this.images = images;
			for (Image image : images) {
				ImageDetailFragment fragment = ImageDetailFragment.newInstance(image, null);
				fragments.add(fragment);
			}
		}

		@Override
		public int getCount() {
			return images == null ? 0 : images.size();
		}
		
		public void remove(int index){
			if (index < fragments.size()) {
				fragments.remove(index);
			}
		}
		
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so a
			// deleted page does not stay on screen.
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns null for a position past the fragment list.
			return position < fragments.size() ? fragments.get(position):null;
		}


	}
}
