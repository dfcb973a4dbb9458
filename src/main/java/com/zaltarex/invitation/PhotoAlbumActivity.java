/*
 * Shows the device's image buckets in a grid and passes one bucket on for picking. onCreate sets
 * up the top bar and AlbumHelper. initData then loads the bucket list off the main thread while
 * the top-bar progress bar shows, and initView builds the grid adapter only after that load
 * finishes. Tapping a bucket opens ImageGridActivity with that bucket's images. When it returns
 * RESULT_OK, this screen returns RESULT_OK as well and closes, so the result reaches whoever
 * started the album.
 */
package com.zaltarex.invitation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltarex.sport.R;
import com.zaltarex.view.utils.TopBarUtil;

import java.util.List;

/**
 * 这个是用于显示所有的图片相册列表的
 */
public class PhotoAlbumActivity extends Activity {

	public static final String EXTRA_IMAGE_LIST = "imagelist";

	ImageView topBarLeft;
	Button topBarRight;
	TextView topBarTitle;
	View topBarLine;
	ProgressBar topBarProgress;

	List<ImageBucket> dataList;
	GridView gridView;
	ImageBucketAdapter adapter;// 自定义的适配器
	AlbumHelper helper;

	/**
	 * Static bitmap, decoded from the add-picture drawable again each time initData runs.
	 */
	public static Bitmap bimap;
	/**
	 * Request code for ImageGridActivity; onActivityResult checks only the result code, not this
	 * value.
	 */
	public final static int TOPHOTO = 8818;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_activity_image_bucket);
		topBarLeft = (ImageView) findViewById(R.id.top_bar_left);
		TopBarUtil.setTopbarIcon(this, topBarLeft, R.drawable.top_bar_back);
		topBarLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		topBarRight = (Button) findViewById(R.id.top_bar_right);
		topBarRight.setText(getResources().getString(R.string.post));
		topBarRight.setVisibility(View.INVISIBLE);
		topBarTitle = (TextView) findViewById(R.id.top_bar_text);
		topBarTitle.setText(getResources().getString(R.string.i_title1));
		topBarLine = findViewById(R.id.top_bar_line);
		topBarLine.setVisibility(View.INVISIBLE);

		topBarProgress = (ProgressBar) findViewById(R.id.top_bar_progress);

		helper = AlbumHelper.getHelper();
		// The helper is initialized with the application context before initData asks it for
		// buckets.
		helper.init(getApplicationContext());
		initData();

	}

	/**
	 * 初始化数据 这里需要注意的就是要把耗时的操作放到线程中 毕竟Android有个ANR的问题需要处理;
	 */
	private void initData() {

		bimap = BitmapFactory.decodeResource(getResources(), R.drawable.invitation_icon_addpic_unfocused);

		topBarProgress.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Runs on a worker thread; the grid is built from dataList only in onPostExecute,
				// after this assignment has finished.
				dataList = helper.getImagesBucketList(true);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				topBarProgress.setVisibility(View.INVISIBLE);

				initView();
			}

		}.execute();

	}

	private void initView() {

		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new ImageBucketAdapter(this, dataList);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(PhotoAlbumActivity.this, ImageGridActivity.class);
				// The tapped bucket's image list is sent as a parcelable array list under
				// EXTRA_IMAGE_LIST.
				intent.putParcelableArrayListExtra(EXTRA_IMAGE_LIST, dataList.get(position).getImageList());
				startActivityForResult(intent, TOPHOTO);
			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a cancel from a back press, leaves this screen open on its
		// grid.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

}
