/*
 * Feeds a RecyclerView for one topic: row 0 is always a header built from a Topic, and each later
 * row is a section title or a note card taken from the Data list at position minus one. The
 * adapter owns the row list and the header. The nested view holder binds rows, turns note text
 * into styled spans for emoticons, links and topics, and sends like or unlike requests through a
 * NoteAction it creates on first use. After a request succeeds, the holder updates the shared Note
 * in place and asks the adapter to redraw. Callers fill rows with setData, add or addSection, and
 * push outside edits through notifyNoteChanged.
 */
package com.zaltarex.sport.adatper;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.transformations.CircleTransformation;
import com.bumptech.glide.transformations.TopRoundTransformation;
import com.daimajia.slider.library.SliderLayout;
import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.NoteAction;
import com.zaltarex.invitation.SmileUtils;
import com.zaltarex.sport.CommunityDetailActivty_;
import com.zaltarex.sport.CommunityOfTopicActivity;
import com.zaltarex.sport.R;
import com.zaltarex.sport.bean.Note;
import com.zaltarex.sport.bean.Topic;
import com.zaltarex.text.style.ReplaceSpan;
import com.zaltarex.text.style.StickerSpan;
import com.zaltarex.text.style.TopicSpan;
import com.zaltarex.text.style.URLSpan;
import com.zaltarex.view.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.zaltarex.http.action.Urls;

public class CommunityOfTopicAdapter extends RecyclerView.Adapter<CommunityOfTopicAdapter.CommunityViewHolder> {
	private CommunityOfTopicActivity activity;
	/**
	 * Rows after the header, in display order. This may be null until setData or add runs, and
	 * getItemCount treats null as zero rows.
	 */
	private List<Data> datas;
	/**
	 * Header model; while it is null the header row still exists but its views are left unbound.
	 */
	private Topic topic;

	public CommunityOfTopicAdapter(CommunityOfTopicActivity act) {
		activity = act;
	}

	/**
	 * Matches by note id and stops at the first hit. A note flagged "y" as deleted is removed
	 * through the iterator so the loop stays valid; otherwise the stored Note takes the new
	 * values. The whole list is redrawn even when no row matched.
	 */
	public void notifyNoteChanged(Note n) {
		if (n == null || datas == null) {
			return;
		}
		for (Iterator<Data> iterator = datas.iterator(); iterator.hasNext();) {
			Data data = iterator.next();
			Note tmp = data.note;
			if (tmp != null && tmp.getNoteId().equals(n.getNoteId())) {
				if ("y".equals(n.getIsDeleted())) {
					iterator.remove();
				} else {
					tmp.update(n);
				}
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's list itself, so later add, addSection and clear calls change that same
	 * list.
	 */
	public void setData(List<Data> list) {
		this.datas = list;
		notifyDataSetChanged();
	}

	/**
	 * Appends only when a list already exists. A null section makes convert return null, and that
	 * value is added as a row.
	 */
	public void addSection(String section, String extra) {
		if (datas == null) {
			return;
		}
		if (datas == null) {
			datas = new ArrayList<CommunityOfTopicAdapter.Data>();
		}
		datas.add(convert(section, extra));
		notifyDataSetChanged();
	}

	/**
	 * Counts as empty only when there are no rows and no header topic, even though getItemCount
	 * always reports the header row.
	 */
	public boolean isEmpty() {
		return (datas == null || datas.size() == 0) && topic == null;
	}

	public void setHeader(Topic topic) {
		this.topic = topic;
		notifyDataSetChanged();
	}

	/**
	 * Wraps each note in a Data row and appends them after the existing rows, creating the list on
	 * first use; a null list is ignored.
	 */
	public void add(List<Note> list) {
		if (list == null) {
			return;
		}
		if (datas == null) {
			this.datas = new ArrayList<CommunityOfTopicAdapter.Data>();
		}
		datas.addAll(convert(list));
		notifyDataSetChanged();
	}

	/**
	 * The header row stays, since getItemCount still returns one afterwards.
	 */
	public void clear() {
		if (datas != null) {
			datas.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Types are 0 header, 1 section and 2 note. With rows [section, note], positions 0, 1 and
		// 2 give types 0, 1 and 2.
		return position == 0 ? 0 : (datas.get(position - 1).isSection() ? 1 : 2);
	}

	@Override
	public int getItemCount() {
		// One extra slot is kept for the header, so a null or empty list still yields one row.
		return datas != null ? datas.size() + 1 : 1;
	}

	@Override
	public void onBindViewHolder(CommunityViewHolder holder, int position) {
		final int type = getItemViewType(position);
		if (type == 0) {
			holder.setHeader(topic);
		} else {
			// Shifted by one because position 0 is taken by the header.
			holder.setData(datas.get(position - 1));
		}
	}

	@Override
	public CommunityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Each type inflates its own layout, and the holder looks up only the views that layout
		// contains.
		if (viewType == 0) {
			return new CommunityViewHolder(activity, this, LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_community_topic_header, parent, false),
					viewType);
		} else if (viewType == 1) {
			return new CommunityViewHolder(activity, this, LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_community_item_section, parent, false),
					viewType);
		} else {
			return new CommunityViewHolder(activity, this, LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_community_item_note, parent, false),
					viewType);
		}
	}

	/**
	 * Builds a section row. A null section gives null, and a null extra leaves extra null.
	 */
	public static Data convert(String section, String extra) {
		Data data = null;
		if (section != null) {
			data = new Data();
			data.section = section;
			if (extra != null) {
				data.extra = extra;
			}
		}
		return data;
	}

	/**
	 * Returns null for a null list; otherwise one note row per entry, in the same order.
	 */
	public static List<Data> convert(List<Note> list) {
		if (list != null) {
			List<Data> datas = new ArrayList<CommunityOfTopicAdapter.Data>();
			for (int i = 0, size = list.size(); i < size; i++) {
				Data data = new Data();
				data.note = list.get(i);
				datas.add(data);
			}
			return datas;
		}
		return null;
	}

	/**
	 * Binds one row of any type. Views missing from its layout stay null, so the header, section
	 * and note binders must be called only on holders of the matching type.
	 */
	public static class CommunityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private SliderLayout slider;
		private ImageView image, head;
		private TextView text, text1, content;
		private LinearLayout textWrapper;
		private Button favor, comment;
		CommunityOfTopicAdapter adapter;

		/**
		 * Created on the first like or unlike and reused for later requests from this holder.
		 */
		private NoteAction action;
		private CommunityOfTopicActivity activity;
		private View itemView;

		public CommunityViewHolder(CommunityOfTopicActivity activity, CommunityOfTopicAdapter adapter, View itemView, int viewType) {
			super(itemView);
			this.activity = activity;
			this.itemView = itemView;
			this.adapter = adapter;

			// The view type decides which child views exist. Note rows start with the not-liked
			// icon until setData applies the real state.
			if (viewType == 0) {
				image = (ImageView) itemView.findViewById(R.id.image);
				head = (ImageView) itemView.findViewById(R.id.head);
				text = (TextView) itemView.findViewById(R.id.text);
				text1 = (TextView) itemView.findViewById(R.id.text1);
				content = (TextView) itemView.findViewById(R.id.content);
			} else if (viewType == 1) {
				text = (TextView) itemView.findViewById(R.id.text);
				text1 = (TextView) itemView.findViewById(R.id.text1);
			} else {
				image = (ImageView) itemView.findViewById(R.id.image);
				favor = (Button) itemView.findViewById(R.id.favor);
				comment = (Button) itemView.findViewById(R.id.comment);
				head = (ImageView) itemView.findViewById(R.id.head);
				text = (TextView) itemView.findViewById(R.id.text);
				content = (TextView) itemView.findViewById(R.id.content);
				ViewUtils.setDrawableLeft(favor, R.drawable.favor_not, 22);
				ViewUtils.setDrawableLeft(comment, R.drawable.comment, 22);
			}
		}

		public void setSection(String name) {
			text.setText(name);
		}

		/**
		 * A null topic leaves the header views as they were. The count is shown with a fixed
		 * suffix, and the cover is loaded into the head view.
		 */
		public void setHeader(Topic topic) {
			if (topic != null) {
				text.setText(topic.topic);
				text1.setText(topic.totleCount + "人参与");
				content.setText(topic.topicInfo);
				Glide.with(activity).load(Urls.DOWNLOAD_IMG + topic.topicCover).into(head);
			}
		}

		public void setUnreadNumber(int total) {
			if (total > 0) {
				textWrapper.setVisibility(View.VISIBLE);
				text.setText(activity.getString(R.string.cm_unread, total));
				textWrapper.setOnClickListener(this);
			} else {
				textWrapper.setVisibility(View.GONE);
			}
		}

		public void setData(Data data) {
			if (data.isSection()) {
				setSection(data.section);
			} else {
				Note note = data.note;

				favor.setText(String.valueOf(note.getLikeSize()));
				comment.setText(String.valueOf(note.getReplySize()));
				text.setText(note.getUserName());
				setContent(content, note, note.getNoteContent());

				// The cover is used first, then the first attached image. If a note has neither,
				// the image view is cleared.
				if (!TextUtils.isEmpty(note.getCover())) {
					Glide.with(activity).load(Urls.DOWNLOAD_IMG + note.getCover())
							.transform(new BitmapTransformation[] { new TopRoundTransformation(activity, 5) }).into(image);
				} else if (note.getNoteImage() != null && note.getNoteImage().size() > 0) {
					String url = note.getNoteImage().get(0).getName();
					Glide.with(activity).load(Urls.DOWNLOAD_IMG + url)
							.transform(new BitmapTransformation[] { new TopRoundTransformation(activity, 5) }).into(image);
				} else {
					// Clearing Glide cancels any pending load on a recycled view, so a previous
					// note's picture cannot appear late.
					Glide.clear(image);
					image.setImageDrawable(null);
				}

				Glide.with(activity).load(Urls.DOWNLOAD_IMG + note.getUserIcon()).transform(new BitmapTransformation[] { new CircleTransformation(activity) }).into(head);
				// The icon is set on every bind because the view may be recycled from a note with
				// the opposite state.
				if (note.isLike()) {
					ViewUtils.setDrawableLeft(favor, R.drawable.favor, 22);
				} else {
					ViewUtils.setDrawableLeft(favor, R.drawable.favor_not, 22);
				}
				// Each clickable view carries its note as a tag, so onClick knows which note was
				// tapped without looking up a position.
				image.setTag(R.integer.tag, note);
				image.setOnClickListener(this);
				favor.setTag(R.integer.tag, note);
				favor.setOnClickListener(this);
				comment.setTag(R.integer.tag, note);
				comment.setOnClickListener(this);
			}
		}

		@Override
		public void onClick(View v) {

			// A tap on the like button toggles from the note's current state. Comment and image
			// taps open the detail screen for a result with request code 123.
			switch (v.getId()) {
			case R.id.favor:
				final Note note = (Note) v.getTag(R.integer.tag);
				if (note.isLike()) {
					unfavor((Button) v, note);
				} else {
					favor((Button) v, note);
				}
				break;
			case R.id.comment:
			case R.id.image:
			case R.id.image1:
				CommunityDetailActivty_.intent(activity).extra("note", (Note) v.getTag(R.integer.tag)).startForResult(123);
				break;
			}
		}

		public void favor(final Button button, final Note note) {
			// isFavoring lives on the Note, so repeated taps are ignored until the server answers,
			// even across rebinds.
			if (note.isFavoring) {
				return;
			}
			if (action == null) {
				action = new NoteAction(activity);
			}
			note.isFavoring = true;
			action.favor(note.getNoteId(), new Request.OnResultListener<Integer>() {

				@Override
				public void onResult(int status, ServerError error, Integer result, Object... arg3) {
					note.isFavoring = false;
					// A null result only clears the busy flag and leaves the button and note
					// unchanged. On success the server's count replaces the local one.
					if (result != null) {
						ViewUtils.setDrawableLeft(button, R.drawable.favor, 22);
						button.setText(String.valueOf(result));
						note.setLikeSize(result);
						note.setIsLike(true);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}

		public void unfavor(final Button button, final Note note) {
			if (note.isFavoring) {
				return;
			}
			if (action == null) {
				action = new NoteAction(activity);
			}
			note.isFavoring = true;
			action.unfavor(note.getNoteId(), new Request.OnResultListener<Integer>() {

				@Override
				public void onResult(int status, ServerError error, Integer result, Object... arg3) {
					note.isFavoring = false;
					if (result != null) {
						ViewUtils.setDrawableLeft(button, R.drawable.favor_not, 22);
						button.setText(String.valueOf(result));
						note.setLikeSize(result);
						note.setIsLike(false);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}

		/**
		 * Empty text clears the view. Otherwise emoticons become images at size 13, and
		 * auto-linking is turned off so it cannot override the custom spans. Link markup is styled
		 * only when "[url=" occurs, and listed topics are coloured. LinkMovementMethod makes
		 * clickable spans respond to taps.
		 */
		protected void setContent(TextView tv, Note note, String cons) {
			if (!TextUtils.isEmpty(cons)) {
				String content = cons;
				if (content.indexOf("[url=") < 0) {
					Spannable span = SmileUtils.getSmiledText(activity, content, 13);
					tv.setAutoLinkMask(0);
					span = addTopicSpan(span, note.getTopic(), tv.getTextSize());
					tv.setText(span);
				} else {
					tv.setAutoLinkMask(0);
					Spannable span = SmileUtils.getSmiledText(activity, content, 13);
					span = addUrlSpan(span, 0, tv.getTextSize());
					span = addTopicSpan(span, note.getTopic(), tv.getTextSize());
					tv.setText(span);
				}
				tv.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				tv.setText(null);
			}
		}

		private Spannable addUrlSpan(Spannable span, int startOffSet, float textSize) {
			try {
				String startTag = "[url=";
				String endTag = "]∞网页链接[/url]";
				String endTag1 = "]∞Link[/url]";

				if (startOffSet < span.length() && span.toString().indexOf(startTag, startOffSet) >= 0) {
					// 设置link的文字
					int start = span.toString().indexOf(startTag, startOffSet);

					int end = span.toString().indexOf(endTag, startOffSet);
					int end1 = span.toString().indexOf(endTag1, startOffSet);
					// The Link ending is used whenever it is found past position 0.
					if (end1 > 0) {
						end = end1;
					}
					if (end > start) {

						URLSpan myURLSpan = new URLSpan(span.toString().substring(start + startTag.length(), end));
						span.setSpan(myURLSpan, start, end + endTag.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

						// 设置Label标签
						Drawable topicTag = activity.getResources().getDrawable(R.drawable.link_icon);
						// The icon is a square whose side is the text size minus 2 dp.
						topicTag.setBounds(0, 0, (int) textSize - (int) ViewUtils.dp2px(activity, 2.0F), (int) textSize - (int) ViewUtils.dp2px(activity, 2.0F));
						StickerSpan linkImg = new StickerSpan(topicTag);
						span.setSpan(linkImg, start, end + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

						// 设置[/url]不显示
						ReplaceSpan myReplaceSpan = new ReplaceSpan();
						span.setSpan(myReplaceSpan, end + 6, end + endTag.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						span = addUrlSpan(span, end + 1, textSize);
					} else {
						// No ending follows this opening, so the search resumes past the five
						// characters of "[url=".
						span = addUrlSpan(span, start + 5, textSize);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return span;
		}

		/**
		 * Colours every occurrence of each listed topic string with a fixed blue; empty entries
		 * are skipped.
		 */
		private Spannable addTopicSpan(Spannable span, ArrayList<String> topicList, float textSize) {
			if (topicList != null && topicList.size() > 0) {
				String spanStr = span.toString();
				int size = topicList.size();
				for (int j = 0; j < size; j++) {
					String topic = topicList.get(j);
					int start = 0;
					int end = 0;
					if (!TextUtils.isEmpty(topic)) {
						// When indexOf finds nothing, start becomes -1, the length check still
						// passes and the else branch breaks. Otherwise the next search starts
						// right after the match, so matches never overlap.
						while (start >= 0) {
							start = spanStr.indexOf(topic, end);
							end = start + topic.length();
							if (start + topic.length() <= spanStr.length()) {
								if (start >= 0) {
									span.setSpan(new ForegroundColorSpan(0xFF0079D2), start, start + topic.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
								} else {
									break;
								}
							}
						}
					}
				}

			}
			return span;
		}

		/**
		 * Marks each "#...#" pair, both hash signs included, with a TopicSpan and recurses after
		 * the closing sign. For "a #b# c" the span covers 2 to 5. An unmatched "#" moves the
		 * search one character on, which then finds nothing and stops.
		 */
		private Spannable addTopicSpan(Spannable span, int startOffSet, float textSize) {
			try {
				String startTag = "#";
				String endTag = "#";

				if (startOffSet < span.length() && span.toString().indexOf(startTag, startOffSet) >= 0) {
					// 设置话题
					int start = span.toString().indexOf(startTag, startOffSet);

					int end = span.toString().indexOf(endTag, start + 1);
					if (end > start) {

						TopicSpan mytopicspan = new TopicSpan(span.toString().substring(start, end + 1), null);
						span.setSpan(mytopicspan, start, end + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						span = addTopicSpan(span, end + 1, textSize);
					} else {
						span = addTopicSpan(span, start + 1, textSize);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return span;
		}
	}

	/**
	 * A row is a section when section is set; otherwise note is expected to hold the note to show.
	 */
	public static class Data {
		public Note note;
		public String section = null;
		public String extra = null;

		public boolean isSection() {
			return section != null;
		}
	}
}
