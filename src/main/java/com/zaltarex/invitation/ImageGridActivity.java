/*
 * Lets the user tick pictures of one album while the note as a whole stays within Bimp.MAX. Two
 * sets of file paths drive it: inBucket holds every path in the album, and selected holds the
 * ticked ones, seeded from Bimp.images at the start. Pictures chosen elsewhere are the Bimp.images
 * entries outside inBucket, so both the limit check and the counter add their number to
 * selected.size(). Nothing reaches Bimp.images until done() merges the ticks; leaving with the
 * back button leaves it untouched.
 */
package com.zaltarex.invitation;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zaltarex.sport.R;
import com.zaltarex.view.utils.TopBarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The pictures of one album (extra "imagelist"), to be ticked for the note. The ticks start from
 * Bimp.images; "done" writes them back there, at most Bimp.MAX in all, and answers RESULT_OK.
 */
public class ImageGridActivity extends Activity {
	private ArrayList<Image> dataList;
	/**
	 * Paths rather than Image objects are compared, so a picture matches any Image in Bimp.images
	 * that points to the same file.
	 */
	private HashSet<String> selected = new HashSet<String>();
	private HashSet<String> inBucket = new HashSet<String>();
	private Button topBarRight;
	private GridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_activity_image_bucket_grid);
		dataList = getIntent().getParcelableArrayListExtra(PhotoAlbumActivity.EXTRA_IMAGE_LIST);
		// A missing extra gives an empty grid instead of a crash.
		if (dataList == null) {
			dataList = new ArrayList<Image>();
		}
		for (Image image : dataList) {
			inBucket.add(image.data);
		}
		// Only this album's pictures start ticked; pictures from other albums are left for
		// chosenElsewhere to count.
		for (Image image : Bimp.images) {
			if (inBucket.contains(image.data)) {
				selected.add(image.data);
			}
		}

		ImageView topBarLeft = (ImageView) findViewById(R.id.top_bar_left);
		TopBarUtil.setTopbarIcon(this, topBarLeft, R.drawable.top_bar_back);
		topBarLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.top_bar_text)).setText(R.string.i_title2);
		topBarRight = (Button) findViewById(R.id.top_bar_right);
		topBarRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		// Called only after topBarRight is assigned, because refreshCount writes into it.
		refreshCount();

		GridView gridView = (GridView) findViewById(R.id.gridview);
		adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle(dataList.get(position));
			}
		});
	}

	/** Pictures chosen in other albums. */
	private int chosenElsewhere() {
		// Counted afresh on each call. Bimp.images only changes in done(), so the value stays the
		// same while the grid is open.
		int n = 0;
		for (Image image : Bimp.images) {
			if (!inBucket.contains(image.data)) n++;
		}
		return n;
	}

	private void toggle(Image image) {
		// Unticking is always allowed, but a new tick is refused once the total has reached the
		// limit. For example, if Bimp.MAX were 9, with 3 pictures chosen elsewhere and 6 ticked
		// here, 3 + 6 >= 9 shows the toast and changes nothing.
		if (selected.contains(image.data)) {
			selected.remove(image.data);
		} else if (chosenElsewhere() + selected.size() >= Bimp.MAX) {
			Toast.makeText(this, getString(R.string.i_max_images, Bimp.MAX), Toast.LENGTH_SHORT).show();
			return;
		} else {
			selected.add(image.data);
		}
		// Redraws every tick icon and the counter; a refused tick returned earlier and skips this.
		adapter.notifyDataSetChanged();
		refreshCount();
	}

	private void refreshCount() {
		topBarRight.setText(getString(R.string.i_done_count, chosenElsewhere() + selected.size(), Bimp.MAX));
	}

	private void done() {
		// untick: drop it from the note; tick: add it after the ones already there
		Iterator<Image> it = Bimp.images.iterator();
		// Collects the paths that stay in the note after the removal pass, so the adding pass
		// skips them and adds no duplicates.
		HashSet<String> kept = new HashSet<String>();
		while (it.hasNext()) {
			Image image = it.next();
			// Only this album's pictures can be removed here; pictures from other albums always
			// stay.
			if (inBucket.contains(image.data) && !selected.contains(image.data)) {
				it.remove();
			} else {
				kept.add(image.data);
			}
		}
		// Walking dataList rather than selected makes the new pictures follow the album's order.
		for (Image image : dataList) {
			if (selected.contains(image.data) && !kept.contains(image.data)) {
				Bimp.images.add(image);
			}
		}
		// The result carries no data; the change lives in Bimp.images.
		setResult(RESULT_OK);
		finish();
	}

	private class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ImageGridActivity.this).inflate(R.layout.invitation_activity_image_bucket_grid_item, parent, false);
			}
			// The tick icon is read from selected, so the notifyDataSetChanged call in toggle is
			// what updates it.
			Image image = dataList.get(position);
			// Uses the thumbnail file when the media store has one, and the full image otherwise.
			String path = image.thumbnailPath() != null ? image.thumbnailPath() : image.data;
			Glide.with(ImageGridActivity.this).load(new File(path)).into((ImageView) convertView.findViewById(R.id.image));
			((ImageView) convertView.findViewById(R.id.icon)).setImageResource(selected.contains(image.data)
					? R.drawable.invitation_icon_data_select : R.drawable.invitation_icon_data_select_none);
			return convertView;
		}
	}
}
