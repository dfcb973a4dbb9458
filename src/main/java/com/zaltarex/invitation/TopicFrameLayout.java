/*
 * A FrameLayout that inflates a topic page with a top bar and a ListView, and fills the list
 * through an inner adapter holding three kinds of rows: group headers, plain text entries, and
 * topics with cover image, title and participant count. Callers append rows with addData, addGroup
 * and addRecent; each appends to the adapter's one list and then calls notifyDataSetChanged, and
 * nothing in this class removes rows. A scroll listener tracks whether the end of the list is on
 * screen and, when scrolling settles there, calls the registered OnLastItemVisibleListener. The
 * top-bar setters change the back icon, title, right button and divider.
 */
package com.zaltarex.invitation;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltarex.sport.R;
import com.zaltarex.sport.bean.Topic;
import com.zaltarex.view.utils.TopBarUtil;

import java.util.ArrayList;
import java.util.List;
import com.zaltarex.http.action.Urls;

public class TopicFrameLayout extends FrameLayout {

	private OnLastItemVisibleListener mOnLastItemVisibleListener;

	/**
	 * Set by onScroll only while a listener is registered, and read when scrolling goes idle; a
	 * listener set later sees a stale value until the next scroll callback.
	 */
	private boolean mLastItemVisible = false;

	private FrameLayout topbar;
	private ImageView topbarLeft;
	private TextView topbarText;
	private View topbarLine;
	private Button topbarRight;
	
	TopicAdater topicAdater;
	private ListView topicList;

	public TopicFrameLayout(Context context) {
		super(context);
		init(context);
	}

	public TopicFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public TopicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context)
	{
		// Inflating with this view as root attaches the layout's children to this frame, so this
		// must run before the findViewById lookups below or they would return null.
		LayoutInflater.from(this.getContext()).inflate(R.layout.invitation_topic_page,this);
		topbar = (FrameLayout)findViewById(R.id.topbar);
		topbarLeft = (ImageView)findViewById(R.id.topbarLeft);
		TopBarUtil.setTopbarIcon(getContext(), topbarLeft, R.drawable.top_bar_back);
		topbarText = (TextView)findViewById(R.id.topbarText);
		topbarLine = findViewById(R.id.topbarLine);
		topbarRight = (Button)findViewById(R.id.topbarRight);
		// The right button is visible but gets empty text and a transparent background, so it
		// takes space yet shows nothing until setRightButtonText supplies text.
		topbarRight.setVisibility(View.VISIBLE);
		topbarRight.setText("");
		topbarRight.setBackgroundColor(0x00FFFFFF);
		topicList = (ListView)findViewById(R.id.topicList);
		
		topbarLine.setVisibility(View.INVISIBLE);
		
		topbarRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		topbarText.setText("话题");
		
		topicList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Firing only on the idle state gives one call per stop rather than one per scroll
				// frame, but each stop at the end fires again, so a listener that loads more data
				// should ignore calls while a load is running.
				if (scrollState == SCROLL_STATE_IDLE && mOnLastItemVisibleListener != null ) {
					if (mLastItemVisible) {
						mOnLastItemVisibleListener.onLastItemVisible();
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (mOnLastItemVisibleListener != null) {
					// The end counts as reached when the second-to-last row is on screen: with 20
					// rows, first visible 12 and 7 visible, 12 + 7 = 19 >= 19 gives true. With no
					// rows the flag stays false.
					mLastItemVisible = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
				}

			}

		});
		
		topicAdater = new TopicAdater();
		topicList.setAdapter(topicAdater);
	}
	
	public void setLeftImageResource(int id)
	{
		topbarLeft.setImageResource(id);
	}
	
	public void setLeftImageClickListener(OnClickListener l)
	{
		topbarLeft.setOnClickListener(l);
	}
	/**
	 * This and setRightButtonClickListener both set the same button's listener, so whichever is
	 * called last wins.
	 */
	public void setRightImageClickListener(OnClickListener l)
	{
		topbarRight.setOnClickListener(l);
	}

	public void setRightButtonClickListener(OnClickListener l){
		topbarRight.setOnClickListener(l);
	}

	public void setRightButtonText(CharSequence s)
	{
		// Null or empty text is ignored and leaves the current text as it is; non-empty text also
		// reveals the divider that init hid.
		if (!TextUtils.isEmpty(s)) {
			topbarLine.setVisibility(View.VISIBLE);
			topbarRight.setVisibility(View.VISIBLE);
			topbarRight.setText(s);
		}
	}
	
	public void setRightButtonText(int text)
	{
		setRightButtonText(getResources().getString(text));
	}
	
	public void setLeftImageVisibility(int v)
	{
		topbarLeft.setVisibility(v);
	}
	

	public void setRightButtonVisibility(int v)
	{
		topbarRight.setVisibility(v);
	}

	public void setRightDividerVisibility(int v)
	{
		topbarLine.setVisibility(v);
	}

	public void setTitle(String title)
	{
		this.topbarText.setText(title);
	}

	public void setTitle(int title)
	{
		this.topbarText.setText(title);
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		
	}
	
	/**
	 * One list row: data is used by group and plain rows, topic by topic rows, and type (1 to 3)
	 * doubles as the adapter's view type.
	 */
	private static class Item
	{
		String data;
		Topic topic;
		int type;
		public static final int TYPE_GROUP = 1;
		public static final int TYPE_DATA = 2;
		public static final int TYPE_TOPIC = 3;
		
		public Item(String data,int type){
			this.data = data;
			this.type = type;
		}
		
		public Item(Topic topic)
		{
			this.topic = topic;
			this.type = TYPE_TOPIC;
		}
	}

	/**
	 * The row list is created on the first add call, so until then getCount returns 0 and the
	 * other lookups are skipped.
	 */
	private static class TopicAdater extends BaseAdapter{

		List<Item> datas;

		public void addData(List<Topic> datas)
		{
			if (datas == null) {
				return;
			}
			if (this.datas == null) {
				this.datas = new ArrayList<TopicFrameLayout.Item>();
			}
			// Topics are appended after any existing rows in their given order; an empty list adds
			// nothing but still creates the backing list.
			int count = datas.size();
			for (int i = 0; i < count; i++) {
				Item item = new Item(datas.get(i));
				this.datas.add(item);
			}
		}

		public void addGroup(String a)
		{
			if (a == null) {
				return;
			}
			if (this.datas == null) {
				this.datas = new ArrayList<TopicFrameLayout.Item>();
			}
			Item item = new Item(a, Item.TYPE_GROUP);
			this.datas.add(item);
		}


		public void addRecent(List<String> a)
		{
			if (a == null) {
				return;
			}
			if (this.datas == null) {
				this.datas = new ArrayList<TopicFrameLayout.Item>();
			}
			int count = a.size();
			// The header is added even when the list is empty, which leaves a header with no
			// entries under it.
			this.addGroup("最近使用");
			for (int i = 0; i < count; i++) {
				Item item = new Item(a.get(i),Item.TYPE_DATA);
				this.datas.add(item);
			}
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		/**
		 * Returns the text for plain rows, the topic title for topic rows and null for group
		 * headers, so click handlers that read the item must handle null.
		 */
		@Override
		public Object getItem(int position) {
			if (this.datas != null) {
				Item item = datas.get(position);
				if (item.type == Item.TYPE_DATA) {
					return item.data;
				}
				else if(item.type == Item.TYPE_TOPIC)
				{
					return item.topic.topic;
				}
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Type 0 appears only when the list is null, which cannot happen for a valid position
			// since getCount is then 0.
			int type = 0;
			if (this.datas != null) {
				Item data = datas.get(position);
				type = data.type;
			}
			return type;
		}

		// view types run from 0 to Item.TYPE_TOPIC, so recycled views keep their kind
		@Override
		public int getViewTypeCount() {
			return Item.TYPE_TOPIC + 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			// A new view is built only when none is recycled; because each type has its own view
			// type, a recycled view already has the right structure for this row.
			if (convertView == null) {
				if (type == Item.TYPE_DATA) {
					convertView = new TextView(parent.getContext());
					// 46dp is converted to pixels for the screen density, so at density 2.0 the
					// row is 92 px tall; -1 is MATCH_PARENT width.
					int h = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 46,parent.getContext().getResources().getDisplayMetrics());
					AbsListView.LayoutParams llp = new AbsListView.LayoutParams(-1, h);
					convertView.setLayoutParams(llp);
					TextView textView = (TextView) convertView;
					textView.setGravity(Gravity.CENTER_VERTICAL);
					int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,parent.getContext().getResources().getDisplayMetrics());
					textView.setPadding(padding, 0, padding, 0);
					textView.setTextColor(0xFF333333);
					textView.setBackgroundColor(Color.WHITE);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					Holder holder = new Holder(textView);
					convertView.setTag(holder);
				}
				else if (type == Item.TYPE_GROUP) {
					convertView = new TextView(parent.getContext());
					int h = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,parent.getContext().getResources().getDisplayMetrics());
					AbsListView.LayoutParams llp = new AbsListView.LayoutParams(-1, h);
					convertView.setLayoutParams(llp);
					TextView textView = (TextView) convertView;
					textView.setGravity(Gravity.CENTER_VERTICAL);
					int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,parent.getContext().getResources().getDisplayMetrics());
					textView.setPadding(padding, 0, padding, 0);
					textView.setTextColor(0xFF434343);
					textView.setBackgroundColor(0xFFF4F4F4);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					Holder holder = new Holder(textView);
					convertView.setTag(holder);
				}
				else if (type == Item.TYPE_TOPIC) {
					convertView = new FrameLayout(parent.getContext());
					
					FrameLayout frame = (FrameLayout) convertView;
					frame.setBackgroundColor(Color.WHITE);
					ImageView image = new ImageView(parent.getContext());
					// Margins below are fractions of the 50dp image size: at 100 px, the image
					// sits 40 px from the left, the title starts at 160 px (20 px past the image's
					// right edge at 140), both texts are 20 px from the top, and the count is
					// right-aligned with a 40 px margin.
					int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,parent.getContext().getResources().getDisplayMetrics());
					// LayoutParams resolves to FrameLayout.LayoutParams because the enclosing
					// class extends FrameLayout, so gravity and margins apply inside the row
					// frame.
					LayoutParams ilp = new LayoutParams(size,size);
					ilp.gravity = Gravity.CENTER_VERTICAL;
					ilp.leftMargin = size/5 * 2;
					image.setLayoutParams(ilp);
					frame.addView(image);
					
					TextView text = new TextView(parent.getContext());
					LayoutParams tlp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					tlp.leftMargin = size/5*3 + size;
					tlp.topMargin = size /5;
					text.setLayoutParams(tlp);
					text.setGravity(Gravity.CENTER_VERTICAL);
					text.setTextColor(0xFF333333);
					text.setBackgroundColor(Color.WHITE);
					text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					frame.addView(text);
					
					TextView text1 = new TextView(parent.getContext());
					LayoutParams tlp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					tlp1.topMargin = size /5;
					tlp1.rightMargin = size/5*2;
					tlp1.gravity = Gravity.RIGHT;
					text1.setLayoutParams(tlp1);
					text1.setGravity(Gravity.CENTER_VERTICAL);
					text1.setTextColor(0xFF333333);
					text1.setBackgroundColor(Color.WHITE);
					text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					frame.addView(text1);
					
					int h = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,parent.getContext().getResources().getDisplayMetrics());
					AbsListView.LayoutParams llp = new AbsListView.LayoutParams(-1, h);
					convertView.setLayoutParams(llp);
					// The holder keeps the three child views so rebinding a recycled topic row
					// needs no view lookups.
					Holder holder = new Holder(text, text1,image);
					convertView.setTag(holder);
				}
			}
			// Binding runs for both new and recycled views; group and plain rows are set by
			// casting the view itself, so their holders are never read.
			Item data = datas.get(position);
			if (type == Item.TYPE_GROUP) {
				((TextView)convertView).setText(data.data);
			}
			else if (type == Item.TYPE_DATA) {
				((TextView)convertView).setText(data.data);
			}
			else{
				Holder h = (Holder)convertView.getTag();
				h.text.setText(data.topic.topic);
				// The participant count is joined with the suffix "人参与" by string concatenation.
				h.text1.setText(data.topic.totleCount+"人参与");
				 // The image URL is Urls.DOWNLOAD_IMG followed by the cover path; Glide replaces
				 // any earlier request on a recycled ImageView, so an old cover does not load into
				 // a reused row.
				 Glide.with(parent.getContext())
			        .load(Urls.DOWNLOAD_IMG + data.topic.topicCover)
			        .into(h.image);
			}
			return convertView;
		}
		
	};
	
	/**
	 * Child view references stored in a row's tag; only topic rows set text1 and image.
	 */
	private static class Holder
	{
		TextView text;
		TextView text1;
		ImageView image;
		public Holder(TextView text)
		{
			this.text = text;
		}
		
		public Holder(TextView text,TextView text1,ImageView image)
		{
			this.text = text;
			this.text1 = text1;
			this.image = image;
		}
	}
	
	/**
	 * Each add method changes the data and then notifies the adapter, so the ListView redraws with
	 * the new rows; the null check guards against use before init has created the adapter.
	 */
	public void addData(List<Topic> a)
	{
		if (this.topicAdater != null) {
			topicAdater.addData(a);
			topicAdater.notifyDataSetChanged();
		}
	}
	
	public void addGroup(String a)
	{
		if (this.topicAdater != null) {
			topicAdater.addGroup(a);
			topicAdater.notifyDataSetChanged();
		}
	}
	
	public void addRecent(List<String> a)
	{
		if (this.topicAdater != null) {
			topicAdater.addRecent(a);
			topicAdater.notifyDataSetChanged();
		}
	}
	
	/**
	 * Positions passed to the listener count header rows too, so they are indexes into the mixed
	 * row list, not into the topics alone.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener l)
	{
		topicList.setOnItemClickListener(l);
	}
	
	/**
	 * 设置滑到最底部监听
	 */
	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	/**
	 * Callback for reaching the end of the list; it is called on the UI thread from the ListView's
	 * scroll listener.
	 */
	public interface OnLastItemVisibleListener {

		/**
		 * Called when the last item of the list is visible.
		 */
		public void onLastItemVisible();
	}
}
