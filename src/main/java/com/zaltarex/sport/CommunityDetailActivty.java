/*
 * Shows one note as a list header above its paged replies, and lets the user like or unlike it,
 * reply to the note or to one reply's author, see who liked it, and delete it or report it.
 * afterViews builds the header from the note extra, wires the header buttons, then asks for the
 * first reply page; scrolling to the bottom asks for the next one. Every server call goes through
 * NoteAction, and its listener updates the shared note object and then the views. Any change sets
 * the changed flag, which finish reads to hand the edited note back to the caller.
 */
package com.zaltarex.sport;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.transformations.CircleTransformation;
import com.zaltarex.dialog.AlertDialog;
import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.NoteAction;
import com.zaltarex.http.action.Urls;
import com.zaltarex.invitation.SmileUtils;
import com.zaltarex.sport.adatper.CommunityDetailAdapter;
import com.zaltarex.sport.bean.Note;
import com.zaltarex.sport.bean.NoteImage;
import com.zaltarex.sport.bean.NoteReply;
import com.zaltarex.sport.bean.User;
import com.zaltarex.text.style.TopicSpan;
import com.zaltarex.view.utils.TopBarUtil;
import com.zaltarex.view.utils.ViewUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One note with its likes and replies. The user likes it, replies to it or to a reply, and
 * deletes it (own note) or reports it (other's note). Started for result 123: when anything
 * changed, the note comes back under "note" with RESULT_OK (isDeleted "y" when deleted).
 */
@EActivity(R.layout.activity_community_detail)
public class CommunityDetailActivty extends BaseActivity {
	/**
	 * Prefix that user icon and image names are appended to, giving the address Glide loads.
	 */
	private static final String IMAGE_URL = Urls.DOWNLOAD_IMG;
	/**
	 * Matches a link tag. Group 1 is the address between "url=" and "]", and group 2 is the label
	 * after the ∞ mark. The lazy groups keep two tags in one text from being read as a single
	 * match.
	 */
	private static final Pattern URL_TAG = Pattern.compile("\\[url=(.*?)\\]∞(.*?)\\[/url\\]");

	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;
	@ViewById(R.id.topbarText)
	protected TextView topbarText;
	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;
	@ViewById(R.id.list)
	protected ListView list;
	@ViewById(R.id.editText)
	protected EditText editText;
	@ViewById(R.id.commit)
	protected Button commit;

	/**
	 * Required: afterViews finishes at once without it. Likes, replies and deletion edit this same
	 * object in place, and finish returns it.
	 */
	@Extra
	protected Note note;
	/** The note came from a web page, which does not say whether I like it. */
	@Extra
	protected boolean fromWeb = false;

	/**
	 * Views of the list header, found in afterViews. They scroll with the replies because the
	 * header is a list row.
	 */
	private ImageView head;
	private TextView name;
	private TextView time;
	private TextView content;
	private LinearLayout container;
	private TextView address;
	private Button favor;
	private Button comment;
	private TextView likes;

	/**
	 * Shares the replies list below, so every change to replies must be followed by
	 * notifyDataSetChanged.
	 */
	private CommunityDetailAdapter adapter;
	private List<NoteReply> replies = new ArrayList<NoteReply>();
	private NoteAction action;
	private String myUserId;
	/**
	 * Reply whose author the next reply answers; null answers the note. Set it only through
	 * setToReply so the hint stays in step.
	 */
	private NoteReply toReply;
	/**
	 * Set when likes, replies or deletion change the note. finish sets a result only when this is
	 * true, so an untouched note leaves the caller with the default canceled result.
	 */
	private boolean changed = false;

	/**
	 * Next reply page to ask for, from 1. It advances only when a page brings rows.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	/**
	 * isLoading stops repeated scroll callbacks from overlapping requests; loadedAll stops paging
	 * once a short page has arrived.
	 */
	private boolean isLoading = false;
	private boolean loadedAll = false;

	@AfterViews
	protected void afterViews() {
		// Without a note nothing can be shown or sent, so the activity closes before any view is
		// filled; finish checks for the null note.
		if (note == null) {
			finish();
			return;
		}
		// With no signed-in user myUserId stays null, so isMine is false and the adapter receives
		// null.
		User me = ZKApplication.getUser_2();
		myUserId = me == null ? null : me.userId;
		action = new NoteAction(this);

		topbarText.setText(R.string.d_zaltarex_circle_detail);
		// my own note can be deleted, another's reported
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back, topbarRight,
				isMine() ? R.drawable.top_bar_delete : R.drawable.report);

		// Inflated with the list as parent but not attached, so its layout params suit the
		// ListView that addHeaderView then adds it to.
		View header = LayoutInflater.from(this).inflate(R.layout.activity_community_detail_header, list, false);
		head = (ImageView) header.findViewById(R.id.head);
		name = (TextView) header.findViewById(R.id.name);
		time = (TextView) header.findViewById(R.id.time);
		content = (TextView) header.findViewById(R.id.content);
		container = (LinearLayout) header.findViewById(R.id.container);
		address = (TextView) header.findViewById(R.id.address);
		favor = (Button) header.findViewById(R.id.favor);
		comment = (Button) header.findViewById(R.id.comment);
		likes = (TextView) header.findViewById(R.id.text1);
		favor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickFavor();
			}
		});
		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comment button always answers the note itself and clears any reply target.
				setToReply(null);
				showKeyboard();
			}
		});
		likes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLikeList();
			}
		});
		head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfoActivity_.intent(CommunityDetailActivty.this).extra("userId", note.getUserId()).start();
			}
		});
		// Added as not selectable so taps on it are not item clicks. It is added before
		// setAdapter, which older ListView versions require.
		list.addHeaderView(header, null, false);
		setHeader();

		adapter = new CommunityDetailAdapter(this, note, myUserId);
		adapter.setData(replies);
		list.setAdapter(adapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the header, so more than 1 means at least one reply row
				// is present; the first page comes from afterViews instead. Example: the header
				// plus 20 replies is 21 items, and once the 21st is visible the next page is asked
				// for. The checks in loadReplies turn repeated calls into one request.
				if (totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadReplies(false);
				}
			}
		});

		// A note from a web page carries no like state, so it is asked from the server; otherwise
		// the note's own flag is used.
		if (fromWeb) {
			getLikeState();
		}
		loadReplies(true);
	}

	private boolean isMine() {
		// Compares from myUserId, so a null user on either side is never mine.
		return myUserId != null && myUserId.equals(note.getUserId());
	}

	private void setHeader() {
		name.setText(note.getUserName());
		Long created = note.getGmtCreate();
		// A missing or zero creation time shows nothing rather than the epoch start. Otherwise the
		// milliseconds are formatted in the device locale and default time zone.
		time.setText(created == null || created == 0 ? ""
				: new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(created)));
		setContent(content, note.getNoteContent());
		if (TextUtils.isEmpty(note.getAddress())) {
			address.setVisibility(View.GONE);
		} else {
			address.setVisibility(View.VISIBLE);
			address.setText(note.getAddress());
		}
		Glide.with(this).load(IMAGE_URL + note.getUserIcon()).transform(new CircleTransformation(this)).into(head);

		// Cleared first so that calling setHeader again does not stack duplicate images.
		container.removeAllViews();
		ArrayList<NoteImage> images = note.getNoteImage();
		if (images != null) {
			// The 5 dp gap is converted to pixels once and used as the top margin of every image.
			int margin = (int) ViewUtils.dp2px(this, 5);
			for (NoteImage img : images) {
				ImageView iv = new ImageView(this);
				// Full width plus adjusted bounds lets each image take its height from its own
				// aspect ratio.
				iv.setAdjustViewBounds(true);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.topMargin = margin;
				container.addView(iv, lp);
				Glide.with(this).load(IMAGE_URL + img.getName()).into(iv);
			}
		}
		refreshLikes();
		showCommentCount();
	}

	/**
	 * "[url=U]∞label[/url]" shows as the link label; smileys are drawn as images; the note's topics
	 * open the topic's notes.
	 */
	private void setContent(TextView tv, String text) {
		if (TextUtils.isEmpty(text)) {
			tv.setText("");
			return;
		}
		// Works in two passes. First, link tags are replaced by their labels, and the place each
		// label lands in the new text is recorded. Then smileys, link spans and topic spans are
		// laid over that text.
		SpannableStringBuilder sb = new SpannableStringBuilder();
		Matcher m = URL_TAG.matcher(text);
		int last = 0;
		List<int[]> links = new ArrayList<int[]>();
		List<String> urls = new ArrayList<String>();
		while (m.find()) {
			sb.append(text, last, m.start());
			// Offsets are taken from sb before the label is appended, so they index the label in
			// the rewritten text. Example: "see [url=a]∞home[/url]" gives sb "see home" and a link
			// range from 4 to 8.
			links.add(new int[]{sb.length(), sb.length() + m.group(2).length()});
			urls.add(m.group(1));
			sb.append(m.group(2));
			last = m.end();
		}
		// Appends the tail after the last tag, or the whole text when nothing matched.
		sb.append(text, last, text.length());
		// The ranges recorded above are applied to the text getSmiledText returns. They hold only
		// while that text has the same characters at the same positions as sb.
		SpannableStringBuilder span = new SpannableStringBuilder(SmileUtils.getSmiledText(this, sb.toString()));
		for (int i = 0; i < links.size(); i++) {
			span.setSpan(new URLSpan(urls.get(i)), links.get(i)[0], links.get(i)[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (note.getTopic() != null) {
			String plain = span.toString();
			for (String topic : note.getTopic()) {
				// Marks every occurrence of each topic. The next search starts just past the
				// previous match, so overlapping occurrences are skipped. An empty topic starts at
				// -1 and is skipped entirely, which also keeps indexOf of "" from looping at 0.
				// Example: "#run#" in "#run# and #run#" is marked at 0–5 and 10–15.
				for (int at = TextUtils.isEmpty(topic) ? -1 : plain.indexOf(topic); at >= 0; at = plain.indexOf(topic, at + topic.length())) {
					// Built with a null topic id; a click opens the topic's notes by the topic
					// text alone.
					TopicSpan topicSpan = new TopicSpan(topic, null);
					topicSpan.setOnTopicClickListener(new TopicSpan.OnTopicClickListener() {
						@Override
						public void onTopicClick(View widget, String topic, String topicId) {
							CommunityOfTopicActivity_.intent(CommunityDetailActivty.this).extra("topic", topic).start();
						}
					});
					span.setSpan(topicSpan, at, at + topic.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		tv.setText(span);
		// Without LinkMovementMethod, taps would never reach the URL and topic spans.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private boolean isLike() {
		// The flag is a Boolean, so null counts as not liked.
		return note.isLike() != null && note.isLike();
	}

	private void refreshLikes() {
		// Shows the count on the button, a filled or empty heart icon, and a line with liker names
		// when known or just the count. The line hides at zero likes.
		favor.setText(String.valueOf(note.getLikeSize()));
		ViewUtils.setDrawableLeft(favor, isLike() ? R.drawable.favor : R.drawable.favor_not, 15);
		String names = note.likeToString();
		likes.setText(TextUtils.isEmpty(names) ? getString(R.string.cm_favor_count, note.getLikeSize())
				: getString(R.string.cm_favor_names, names, note.getLikeSize()));
		likes.setVisibility(note.getLikeSize() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the reply count of the note (the adapter calls it after deleting a reply).
	 */
	public void refreshCommentCount() {
		// The count now differs from what the caller holds, so the note must be returned.
		changed = true;
		showCommentCount();
	}

	private void showCommentCount() {
		comment.setText(String.valueOf(note.getReplySize()));
		ViewUtils.setDrawableLeft(comment, R.drawable.comment, 15);
	}

	public void showKeyboard() {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// SHOW_IMPLICIT asks for the keyboard without forcing it; focus is requested first so
			// the input goes to the box.
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Hidden using the box's window token, which is valid while the box is attached.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * The next reply answers this reply's author; null answers the note itself.
	 */
	public void setToReply(NoteReply reply) {
		toReply = reply;
		if (reply == null) {
			editText.setHint(R.string.cm_comment_hint);
		} else {
			// The hint names the reply's author so the user can see who the next reply goes to.
			editText.setHint(getString(R.string.note_reply) + reply.getUserName());
		}
	}

	@Click(R.id.topbarLeft)
	protected void clickBack(View view) {
		finish();
	}

	@Click
	protected void topbarRight() {
		// My own note gets a confirm dialog before deleting; another user's note opens the
		// complaint screen with its id.
		if (isMine()) {
			AlertDialog dialog = new AlertDialog(this);
			dialog.setTitle(R.string.notice);
			dialog.setMessageGravity(Gravity.CENTER);
			dialog.setMessage(R.string.cm_delete_note);
			dialog.setOnClickListener(new AlertDialog.OnClickListener() {
				@Override
				public void onClick(int which, String text) {
					// Only button 1 deletes; any other button just closes the dialog.
					if (which == 1) {
						deleteNote();
					}
				}
			});
			dialog.show();
		} else {
			ComplaintActivity_.intent(this).extra("noteId", note.getNoteId()).start();
		}
	}

	@Click
	protected void commit() {
		// Trimmed, so text that is only whitespace is refused like empty text.
		final String text = editText.getText().toString().trim();
		if (text.length() == 0) {
			Toast.makeText(this, R.string.cm_comment_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// Disabled until the answer arrives, so a double tap cannot send the reply twice.
		commit.setEnabled(false);
		// Both stay null when answering the note itself.
		String toUserId = toReply == null ? null : toReply.getUserId();
		String toUserName = toReply == null ? null : toReply.getUserName();
		action.reply(note.getNoteId(), text, toUserId, toUserName, new Request.OnResultListener<NoteReply>() {
			@Override
			public void onResult(int status, ServerError error, NoteReply result, Object... extra) {
				commit.setEnabled(true);
				if (status == 1 && result != null) {
					// The new reply is appended after the rows loaded so far, whatever page paging
					// has reached.
					replies.add(result);
					adapter.notifyDataSetChanged();
					// Uses the server's count when the first extra is an Integer; otherwise the
					// local count goes up by one. Example: with no extra and 4 replies, the note
					// shows 5.
					int replySize = extra != null && extra.length > 0 && extra[0] instanceof Integer ? (Integer) extra[0] : note.getReplySize() + 1;
					note.setReplySize(replySize);
					// Also sets changed, so the new count goes back to the caller.
					refreshCommentCount();
					editText.setText("");
					// After sending, the next reply answers the note again.
					setToReply(null);
					hideKeyboard();
				} else {
					Toast.makeText(CommunityDetailActivty.this, R.string.cm_comment_failure, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void loadReplies(boolean refresh) {
		// A refresh may start even after the end was reached, but never while a request is
		// running; a refresh that comes during a load is dropped.
		if (isLoading || (!refresh && loadedAll)) return;
		if (refresh) {
			pageIndex = 1;
			loadedAll = false;
		}
		isLoading = true;
		action.getReply(note.getNoteId(), pageIndex, pageSize, new Request.OnResultListener<List<NoteReply>>() {
			@Override
			public void onResult(int status, ServerError error, List<NoteReply> result, Object... extra) {
				isLoading = false;
				if (status == 1) {
					// Checked in the callback, so the first page replaces any rows held before.
					if (pageIndex == 1) replies.clear();
					if (result != null && result.size() > 0) {
						replies.addAll(result);
						// Advances only when rows arrived; a failed request keeps all state, so
						// the next scroll asks for the same page again.
						pageIndex++;
					}
					// A page shorter than pageSize ends paging. Example: with pageSize 20, a full
					// page of 20 keeps it open and a later empty page closes it; a page of 7
					// closes it at once.
					loadedAll = result == null || result.size() < pageSize;
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void getLikeState() {
		action.getLikeState(note.getNoteId(), new Request.OnResultListener<Boolean>() {
			@Override
			public void onResult(int status, ServerError error, Boolean result, Object... extra) {
				// the server answers STATUS true only for a note I like
				if (status == 1 || status == -1) {
					// Status -1 is read as not liked. Any other status leaves the note's like
					// state as it was.
					note.setIsLike(status == 1 && result != null && result);
					refreshLikes();
				}
			}
		});
	}

	private void clickFavor() {
		// isFavoring on the note blocks a second tap until the first answer arrives.
		if (note.isFavoring) return;
		note.isFavoring = true;
		// The target state is fixed before the request, so the callback applies the same state
		// that was asked for.
		final boolean like = !isLike();
		Request.OnResultListener<Integer> listener = new Request.OnResultListener<Integer>() {
			@Override
			public void onResult(int status, ServerError error, Integer result, Object... extra) {
				// Always cleared, even on failure, so the button works again.
				note.isFavoring = false;
				// A non-null result is the new like count; null leaves count, state and names as
				// they were.
				if (result != null) {
					note.setLikeSize(result);
					note.setIsLike(like);
					User me = ZKApplication.getUser_2();
					if (me != null && me.userName != null) {
						ArrayList<String> top = note.getTopLikes();
						if (top == null) {
							top = new ArrayList<String>();
							note.setTopLikes(top);
						}
						// The user's name is removed first and, when liking, put at the front, so
						// it appears at most once and comes first among the liker names.
						top.remove(me.userName);
						if (like) top.add(0, me.userName);
					}
					changed = true;
					refreshLikes();
				}
			}
		};
		if (like) action.favor(note.getNoteId(), listener);
		else action.unfavor(note.getNoteId(), listener);
	}

	private void deleteNote() {
		// Progress is shown for the request and dismissed first thing in the callback, whatever
		// the outcome.
		show(false, getString(R.string.deleting));
		action.delete(note.getNoteId(), new Request.OnResultListener<Boolean>() {
			@Override
			public void onResult(int status, ServerError error, Boolean result, Object... extra) {
				dismiss();
				if (status == 1 && result != null && result) {
					// Marking the note deleted and changed makes finish hand it back with
					// isDeleted "y".
					note.setIsDeleted("y");
					changed = true;
					Toast.makeText(CommunityDetailActivty.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(CommunityDetailActivty.this, R.string.delete_failure, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Who liked the note, a page of 20; a row opens that user.
	 */
	private void showLikeList() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.activity_community_favor_list);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(R.string.title_favor_list);
		ListView listView = (ListView) dialog.findViewById(R.id.listView);
		// The adapter starts empty, so the dialog shows before the users arrive and fills in
		// afterwards.
		final LikeAdapter likeAdapter = new LikeAdapter();
		listView.setAdapter(likeAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row reads from the adapter's list, so positions match the rows on screen.
				User user = (User) likeAdapter.getItem(position);
				dialog.dismiss();
				UserInfoActivity_.intent(CommunityDetailActivty.this).extra("userId", user.userId).start();
			}
		});
		dialog.show();
		// Asks only for the first page of 20; a failed request leaves the dialog empty.
		action.listLike(note.getNoteId(), 1, 20, new Request.OnResultListener<List<User>>() {
			@Override
			public void onResult(int status, ServerError error, List<User> result, Object... extra) {
				if (status == 1 && result != null) {
					likeAdapter.users.addAll(result);
					likeAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Rows of the like dialog. users is filled by the listLike callback and read by the item
	 * click.
	 */
	private class LikeAdapter extends BaseAdapter {
		final List<User> users = new ArrayList<User>();

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; nothing relies on stable ids here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reused rows are kept, and name and head are set on every call so a recycled row
			// shows the right user.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_community_favor_list_item, parent, false);
			}
			User user = users.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(user.userName);
			Glide.with(CommunityDetailActivty.this).load(IMAGE_URL + user.headIcon)
					.transform(new CircleTransformation(CommunityDetailActivty.this))
					.into((ImageView) convertView.findViewById(R.id.head));
			return convertView;
		}
	}

	@Override
	public void finish() {
		// Every exit passes through here, back button and delete alike, so the result is set in
		// one place. The note check covers the early finish in afterViews.
		if (changed && note != null) {
			Intent data = new Intent();
			data.putExtra("note", note);
			setResult(RESULT_OK, data);
		}
		super.finish();
	}
}
