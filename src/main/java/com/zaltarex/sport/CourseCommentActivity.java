/*
 * Shows either the questions of one course or one question with its replies, chosen by which extra
 * is present, in a paged vertical list with a text box. load picks the matching CourseAction list
 * call, and both answers go through loaded, which rebuilds or extends the shared datas list.
 * commit sends a new question or a reply, to the question or to a chosen user, and on success
 * reloads from page 1. Taps on users in the adapter come back through onItemUserClick to set the
 * reply target.
 */
package com.zaltarex.sport;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.CourseAction;
import com.zaltarex.sport.adatper.CourseCommentAdapter;
import com.zaltarex.sport.bean.Course;
import com.zaltarex.sport.bean.CourseQuestion;
import com.zaltarex.sport.bean.NoteReply;
import com.zaltarex.sport.bean.User;
import com.zaltarex.view.utils.TopBarUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * Course questions. Given a course: its questions, and the box asks a new one. Given a question:
 * the question and its replies, and the box replies to it, or to the user whose row was tapped.
 */
@EActivity(R.layout.activity_course_comments)
public class CourseCommentActivity extends BaseActivity implements CourseCommentAdapter.OnItemReplyUserClickListener {
	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;
	@ViewById(R.id.topbarText)
	protected TextView topbarText;
	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;
	@ViewById(R.id.swipeRefreshLayout)
	protected SwipeRefreshLayout swipeRefreshLayout;
	@ViewById(R.id.list)
	protected RecyclerView list;
	@ViewById(R.id.empty)
	protected ImageView empty;
	@ViewById(R.id.editText)
	protected EditText editText;
	@ViewById(R.id.commit)
	protected Button commit;

	/**
	 * At least one of course and courseQuestion is required. With courseQuestion set, only its id
	 * is used, and course is not read.
	 */
	@Extra
	protected Course course;
	@Extra
	protected String title;
	@Extra
	protected CourseQuestion courseQuestion;

	private CourseCommentAdapter adapter;
	private LinearLayoutManager layoutManager;
	private CourseAction action;
	/**
	 * Rows given to the adapter: CourseQuestion items, or the question followed by NoteReply
	 * items.
	 */
	private List<Parcelable> datas = new ArrayList<Parcelable>();

	/**
	 * Author the next reply answers; both null mean the reply goes to the question.
	 */
	private String toUserId;
	private String toUserName;

	/**
	 * Next page to ask for, from 1; it advances only when a page brings rows.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	private boolean isLoading = false;

	@AfterViews
	protected void afterViews() {
		// With neither extra there is nothing to list or send, so the screen closes at once.
		if (course == null && courseQuestion == null) {
			finish();
			return;
		}
		topbarText.setText(title != null ? title : getString(R.string.title_course_question));
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
		topbarRight.setVisibility(View.INVISIBLE);
		// The hint tells whether the box asks a question or replies to one.
		editText.setHint(courseQuestion == null ? R.string.course_question_hint : R.string.course_reply_hint);

		action = new CourseAction(this);
		adapter = new CourseCommentAdapter(this);
		adapter.setOnItemReplyUserClickListener(this);
		layoutManager = new LinearLayoutManager(this);
		list.setLayoutManager(layoutManager);
		list.setAdapter(adapter);
		list.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// When the last visible row is within 3 of the item count, the next page is asked
				// for. Example: 20 rows with row 17 visible gives 20 <= 20.
				if (!isLoading && layoutManager.getItemCount() <= layoutManager.findLastVisibleItemPosition() + 3) {
					load(false);
				}
			}
		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				load(true);
			}
		});
		load(true);
	}

	@Click(R.id.topbarLeft)
	protected void clickBack(View view) {
		finish();
	}

	/**
	 * A tapped row (in the replies of a question) makes the next reply answer its author.
	 */
	@Override
	public void onItemUserClick(String userId, String userName) {
		User me = ZKApplication.getUser_2();
		// A null id, or the user's own id, resets the target, so the user never replies to
		// themselves. With no signed-in user, any id becomes the target.
		if (userId == null || (me != null && userId.equals(me.userId))) {
			toUserId = null;
			toUserName = null;
			editText.setHint(R.string.course_reply_hint);
		} else {
			toUserId = userId;
			toUserName = userName;
			editText.setHint(getString(R.string.note_reply) + userName);
		}
		// Only focuses the box; the keyboard is not asked for here.
		editText.requestFocus();
	}

	@Click
	protected void commit() {
		String text = editText.getText().toString().trim();
		if (text.length() == 0) {
			Toast.makeText(this, R.string.cm_comment_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// Disabled until the answer arrives, so a double tap cannot send twice.
		commit.setEnabled(false);
		Request.OnResultListener<Boolean> listener = new Request.OnResultListener<Boolean>() {
			@Override
			public void onResult(int status, ServerError error, Boolean result, Object... objects) {
				commit.setEnabled(true);
				if (status == 1) {
					editText.setText("");
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					// On success the list is read again from page 1 rather than the new entry
					// being inserted locally.
					load(true);
				} else {
					Toast.makeText(CourseCommentActivity.this, R.string.cm_comment_failure, Toast.LENGTH_SHORT).show();
				}
			}
		};
		if (courseQuestion == null) {
			// course is not null here, because afterViews closes the screen when both extras are
			// missing.
			action.newCourseQuestion(course.id, text, listener);
		} else {
			action.newCourseQuestionReply(courseQuestion.id, text, toUserId, toUserName, listener);
		}
	}

	/**
	 * Page 1 replaces the rows; with a question, the question itself is the first row.
	 */
	private void load(boolean refresh) {
		// A refresh during a load is dropped; the spinner stops when the running load returns.
		if (isLoading) return;
		if (refresh) pageIndex = 1;
		isLoading = true;

		if (courseQuestion == null) {
			action.listCourseQuestion(course.id, pageIndex, pageSize, new Request.OnResultListener<List<CourseQuestion>>() {
				@Override
				public void onResult(int status, ServerError error, List<CourseQuestion> result, Object... objects) {
					// Both list calls end in loaded, which owns paging and the empty picture.
					loaded(status, result);
				}
			});
		} else {
			action.listCourseQuestionReply(courseQuestion.id, pageIndex, pageSize, new Request.OnResultListener<List<NoteReply>>() {
				@Override
				public void onResult(int status, ServerError error, List<NoteReply> result, Object... objects) {
					loaded(status, result);
				}
			});
		}
	}

	private void loaded(int status, List<? extends Parcelable> result) {
		isLoading = false;
		// Cleared on every answer, success or failure.
		swipeRefreshLayout.setRefreshing(false);
		if (status == 1) {
			if (pageIndex == 1) {
				datas.clear();
				// The question is put back at the head on every page-1 load, so in question mode a
				// successful load never leaves the list empty.
				if (courseQuestion != null) datas.add(courseQuestion);
			}
			if (result != null && result.size() > 0) {
				datas.addAll(result);
				// Advances only when rows arrived, so a failed or empty page is asked for again
				// later.
				pageIndex++;
			}
			adapter.setData(datas, courseQuestion != null);
			adapter.notifyDataSetChanged();
		}
		// Counted from the adapter. Status -2 picks the network error picture, and any other
		// status the no-data picture.
		if (adapter.getItemCount() == 0) {
			empty.setVisibility(View.VISIBLE);
			empty.setImageResource(status == -2 ? R.drawable.empty_net_error : R.drawable.empty_data);
		} else {
			empty.setVisibility(View.INVISIBLE);
		}
	}
}
