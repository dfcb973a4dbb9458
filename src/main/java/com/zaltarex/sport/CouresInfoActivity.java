/*
 * Shows one course's details and lets the user join, pay for, or start it. The course arrives
 * either as a Course extra or is loaded by courseId. Both afterViews and onResume fill the screen
 * and fetch its questions, and unless buyed is set they ask the server whether the user already
 * attends. The join button stays disabled until that answer arrives; setAttend then swaps its
 * click listener so it opens the training screen. Paid courses open PayFragment, whose onSuccess
 * callback follows the same path as a free join.
 */
package com.zaltarex.sport;

import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.CourseAction;
import com.zaltarex.http.action.GymAction;
import com.zaltarex.http.action.OrderAction;
import com.zaltarex.invitation.SmileUtils;
import com.zaltarex.sport.bean.Course;
import com.zaltarex.sport.bean.CourseQuestion;
import com.zaltarex.sport.bean.Gym;
import com.zaltarex.sport.bean.Order;
import com.zaltarex.view.utils.TopBarUtil;
import com.zaltarex.view.utils.ViewUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import com.zaltarex.http.action.Urls;

@EActivity(R.layout.activity_course_detail)
public class CouresInfoActivity extends BaseActivity implements PayFragment.ResultHandler{
	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;

	@ViewById(R.id.topbarText)
	protected TextView topbarText;

	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;

	@Extra
	protected String courseName;

	@Extra
	protected Course course;

	@Extra
	protected String courseId;

	@Extra
	protected String title;

	/**
	 * When true, the attendance query is skipped and the button goes straight to start training.
	 */
	@Extra
	protected boolean buyed = false;
	
	@ViewById
	protected TextView question1;

	@ViewById
	protected TextView question2;

	@ViewById
	protected TextView question3;

	@ViewById
	protected TextView question4;

	@ViewById
	protected TextView question5;

	@ViewById
	protected TextView price;

	@ViewById
	protected TextView priceUnit;

	@ViewById
	protected TextView kcal;

	@ViewById
	protected TextView kcalUnit;

	@ViewById
	protected TextView text1;

	@ViewById
	protected TextView text2;

	@ViewById
	protected TextView text3;

	@ViewById
	protected TextView text4;
	
	@ViewById
	protected TextView askcoach;
	
	@ViewById
	protected TextView descrip;
	
	@ViewById
	protected TextView name;
	
	@ViewById
	protected Button join;

	@ViewById
	protected Button moreQuestion;
	
	@ViewById
	protected TextView questions;
	
	@ViewById
	protected ImageView cover;

	@ViewById
	protected TextView label;
	
	@ViewById
	protected RelativeLayout owner;
	
	private CourseAction action;

	private OrderAction orderAction;
	
	/**
	 * Last non-null list passed to setQuestion. The question rows and the start-training listener
	 * read it, and it stays null until the first response.
	 */
	private List<CourseQuestion> questionsArray;
	
	@AfterViews
	protected void afterViews(){
		topbarText.setText(R.string.title_course_detail);
		topbarRight.setVisibility(View.INVISIBLE);
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
		if (!TextUtils.isEmpty(title)) {
			topbarText.setText(title);
		}
		// Stays disabled until the buyed flag or the attendance answer decides what the button
		// does.
		join.setEnabled(false);
		if (course != null) {
			setData(course);
			getCouseQuestion(course.id);
			if (buyed) {
				join.setEnabled(true);
				setAttend();
			}else {
				getCouseAttendById(course.id);
			}
		} else if (courseId != null) {
			getCouseById(courseId);
			getCouseQuestion(courseId);
			if (buyed) {
				join.setEnabled(true);
				setAttend();
			}else {
				getCouseAttendById(courseId);
			}
		}
	}

	/**
	 * Repeats the afterViews loading each time the screen resumes, so price, questions and
	 * attendance are refreshed after returning from the payment or question screens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (course != null) {
			setData(course);
			getCouseQuestion(course.id);
			if (buyed) {
				join.setEnabled(true);
				setAttend();
			}else {
				getCouseAttendById(course.id);
			}
		} else if (courseId != null) {
			getCouseById(courseId);
			getCouseQuestion(courseId);
			if (buyed) {
				join.setEnabled(true);
				setAttend();
			}else {
				getCouseAttendById(courseId);
			}
		}
	}

	private void setData(Course course){
		if (course != null) {
			// At most one fraction digit and no grouping, so in an English locale a calorie value
			// of 1234.56 shows as "1234.6".
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(1);
			nf.setGroupingUsed(false);
			// A zero price hides both the amount and its unit; any other price is shown as its
			// plain String.valueOf text.
			if (course.price == 0) {
				price.setVisibility(View.INVISIBLE);
				priceUnit.setVisibility(View.INVISIBLE);
			}else {
				price.setText(String.valueOf(course.price));
			}

			kcal.setText(nf.format(course.calorie));
			text1.setText(getResources().getString(R.string.need_device) + ":" + course.tools);
			text2.setText(getResources().getString(R.string.course_place) + ":" + course.effectPlace);
			text3.setText(getResources().getString(R.string.suitable_people) + ":" + course.targetUser);
			text4.setText(getResources().getString(R.string.example_days) + ":" + course.getCycle());
			ViewUtils.setDrawableLeft(askcoach, R.drawable.edit_icon, 14);
			descrip.setText(createDescriptionString(course.description));
			name.setText(course.gymName);
			// The cover field is appended to the image download prefix to form the URL that Glide
			// loads.
			Glide.with(this).load(Urls.DOWNLOAD_IMG + course.cover).into(cover);
		}
}
	
	@Click(R.id.topbarLeft)
	protected void clickBack(View v){
		finish();
	}
	
	@Click(R.id.owner)
	protected void clickProvider(View v){
		// Fetches the course's gym and opens its info screen. Status -1 shows the server's
		// message; any other failure shows a network error toast.
		if (course != null) {
			GymAction action = new GymAction(getApplicationContext());
			action.getGymInfo(course.gymId, new Request.OnResultListener<Gym>() {
				@Override
				public void onResult(int status, ServerError error, Gym result, Object... params) {
					if (status == 1 && result != null) {
						GymInfoActivity_.intent(CouresInfoActivity.this).extra("gym", result).start();
					}else if (status == -1) {
						Toast.makeText(CouresInfoActivity.this, error.info, Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(CouresInfoActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * A null list only hides the more button and leaves the question rows unchanged. An empty list
	 * hides the button and the rows. More than five shows the button; otherwise it is INVISIBLE, so
	 * its space is kept.
	 */
	private void setQuestion(List<CourseQuestion> result){
		if (result == null) {
			moreQuestion.setVisibility(View.GONE);
			return;
		}
		questionsArray = result;
		int count = result.size();
		if (count >5) {
			moreQuestion.setVisibility(View.VISIBLE);
		}else {
			moreQuestion.setVisibility(count == 0 ? View.GONE : View.INVISIBLE);
		}
		CourseQuestion course;
		// Hide rows beyond the current count so they no longer show earlier questions
		if (count < 5) { question5.setVisibility(View.GONE); }
		if (count < 4) { question4.setVisibility(View.GONE); }
		if (count < 3) { question3.setVisibility(View.GONE); }
		if (count < 2) { question2.setVisibility(View.GONE); }
		if (count < 1) { question1.setVisibility(View.GONE); }
		// Fill from the last available question down to the first
		switch (count) {
		case 5:
			course = result.get(4);
			question5.setVisibility(View.VISIBLE);
			question5.setText(SmileUtils.getSmiledText(this, createQuestionString(course.userName, course.content), 13));
		case 4:
			course = result.get(3);
			question4.setVisibility(View.VISIBLE);
			question4.setText(SmileUtils.getSmiledText(this, createQuestionString(course.userName, course.content), 13));
		case 3:
			course = result.get(2);
			question3.setVisibility(View.VISIBLE);
			question3.setText(SmileUtils.getSmiledText(this, createQuestionString(course.userName, course.content), 13));
		case 2:
			course = result.get(1);
			question2.setVisibility(View.VISIBLE);
			question2.setText(SmileUtils.getSmiledText(this, createQuestionString(course.userName, course.content), 13));
		case 1:
			course = result.get(0);
			question1.setVisibility(View.VISIBLE);
			question1.setText(SmileUtils.getSmiledText(this, createQuestionString(course.userName, course.content), 13));
		default:
			break;
		}
	}

	/**
	 * Joins name and text with two spaces, colouring the name dark and the rest, spaces included,
	 * light grey. For name "abc" and text "hi" the dark span covers 0 to 3 and the grey span 3 to
	 * 7. name must be non-null, since its length sets the span bounds.
	 */
	private SpannableStringBuilder createQuestionString(String name, String string) {
		String text = name + "  " + string;
		SpannableStringBuilder msg = new SpannableStringBuilder(text);
		msg.setSpan(new ForegroundColorSpan(0xff383838), 0, name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		msg.setSpan(new ForegroundColorSpan(0xffbbbbbb), name.length(), text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return msg;
	}

	/**
	 * Puts the localized description label, in dark, before the course description in light grey,
	 * splitting the spans at the label's length.
	 */
	private SpannableStringBuilder createDescriptionString(String description){
		String text = getString(R.string.course_description);
		String name = text+description;
		SpannableStringBuilder msg = new SpannableStringBuilder(name);
		msg.setSpan(new ForegroundColorSpan(0xff383838), 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		msg.setSpan(new ForegroundColorSpan(0xffbbbbbb), text.length(), name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return msg;
	}
	
	@Click({R.id.moreQuestion, R.id.questions, R.id.askcoach})
	protected void click(View v){
		if (course != null) {
			CourseCommentActivity_.intent(this).extra("course", course).start();
		}
	}
	
	/**
	 * Maps each row to the same index in questionsArray, the list setQuestion filled the rows
	 * from. A row click opens the comment screen on that question; if no question is found, it
	 * opens the course's comments.
	 */
	@Click({R.id.question1, R.id.question2, R.id.question3, R.id.question4, R.id.question5})
	protected void question(View v){
		if (course != null) {
			CourseQuestion cq = null;
			switch (v.getId()) {
			case R.id.question1:
				cq = questionsArray.get(0);
				break;
			case R.id.question2:
				cq = questionsArray.get(1);
				break;
			case R.id.question3:
				cq = questionsArray.get(2);
				break;
			case R.id.question4:
				cq = questionsArray.get(3);
				break;
			case R.id.question5:
				cq = questionsArray.get(4);
				break;
			default:
				break;
			}
			if (cq != null) {
				CourseCommentActivity_.intent(this).extra("title", "问题回复").extra("course", course).extra("courseQuestion", cq).start();
			}else {
				CourseCommentActivity_.intent(this).extra("course", course).start();
			}
		}
	}
	
	@Click
	protected void join(View v){
		if (course != null) {
			// A positive price goes through PayFragment; zero or less is joined directly as a free
			// course.
			if (course.price > 0) {
				Order.Builder builder = new Order.Builder();
				builder.product("course", course.id, 1);
				builder.price(course.price);
				builder.tradeName(course.name);
				builder.image(course.cover);
				builder.description(course.description);
				builder.notifyUrl(Urls.ALIPAY_NOTIFY_URL);
				Order order = builder.build();
				PayFragment_.FragmentBuilder_ fbuilder = new PayFragment_.FragmentBuilder_();
				fbuilder.order(order);
				PayFragment fragment = fbuilder.build();
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.setCustomAnimations(
						R.anim.activity_transition_right_to_left_in,
						R.anim.activity_transition_back_left_to_right_out,
						R.anim.activity_transition_right_to_left_in,
						R.anim.activity_transition_back_left_to_right_out);
				// The fragment is added over the whole content view and pushed on the back stack,
				// so Back removes the payment screen and returns here. The outcome arrives through
				// onSuccess or onFailure.
				transaction.add(android.R.id.content, fragment, "payFragment");
				transaction.addToBackStack("payFragment");
				transaction.commit();
			}else {
				getFreeCouse(course.id);
			}
		}
	}

	/**
	 * Joins a free course. A true result switches the button to start training and clicks it; null
	 * or false only shows a failure toast.
	 */
	private void getFreeCouse(final String courseId) {
		if (orderAction == null) {
			orderAction = new OrderAction(this);
		}
		show(false, getString(R.string.joining_course));
		orderAction.getFreeCourse(courseId, "new", new Request.OnResultListener<Boolean>() {
			@Override
			public void onResult(int status, ServerError error, Boolean result, Object... params) {
				dismiss();
				// Re-enabled whatever the outcome, so the user can retry after a failure.
				join.setEnabled(true);
				if (result == null ? false : result) {
					Toast.makeText(CouresInfoActivity.this, R.string.join_course_success, Toast.LENGTH_SHORT).show();
					// setAttend must run before performClick. It replaces the button's listener,
					// so the click opens the training screen instead of re-entering join.
					setAttend();
					join.performClick();
				} else {
					Toast.makeText(CouresInfoActivity.this, R.string.join_course_failure, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void getCouseQuestion(String courseId){
		if (action == null) {
			action = new CourseAction(this);
		}
		// The result goes to setQuestion, which fills five rows. A null list only hides the more
		// button.
		action.listCourseQuestion(courseId,  1, 5, new Request.OnResultListener<List<CourseQuestion>>() {
			@Override
			public void onResult(int status, ServerError error, List<CourseQuestion> result, Object... params) {
				setQuestion(result);
			}
		});
	}
	
	/**
	 * Loads the course when only its id was passed, then fills the view. A null result leaves
	 * course null, so the click handlers that need a course do nothing.
	 */
	private void getCouseById(String cid){
		if (action == null) {
			action = new CourseAction(this);
		}
		 action.getCourseById(cid,new Request.OnResultListener<Course>() {
				@Override
				public void onResult(int status, ServerError error, Course result, Object... params) {
					   if (result == null) {
						   return;
					   }
					   course = result;
					   // Overwrites the returned id with the courseId extra, and falls back to the
					   // courseName extra when the server sends an empty name.
					   course.id = courseId;
						if (TextUtils.isEmpty(course.name)) {
							course.name = courseName;
						}
					   setData(result);
				}
		 });
	}

	/**
	 * Enables the join button once the server answers, whatever the answer. Only a true result
	 * turns it into start training; otherwise the join handler stays in place.
	 */
	private void getCouseAttendById(String cid){
		if (action == null) {
			action = new CourseAction(this);
		}
		action.getCourseAttendInfo(cid, new Request.OnResultListener<Boolean>() {
			@Override
			public void onResult(int status, ServerError error, Boolean result, Object... params) {
				join.setEnabled(true);
				if (result == null ? false : result) {
					setAttend();
				}
			}
		});
	}

	private void setAttend(){
		join.setText(R.string.start_training);
		join.setEnabled(true);
		join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the list into an ArrayList because the parcelable list extra takes that
				// type. With no questions loaded yet, the training screen opens with the course
				// alone.
				if (questionsArray!= null) {
					ArrayList<CourseQuestion> questions = new ArrayList<CourseQuestion>();
					int questionCount = questionsArray.size();
					for(int i=0; i<questionCount; i++){
						questions.add(questionsArray.get(i));
					}
					CourseStartActivity_.intent(CouresInfoActivity.this).extra("course", course).parcelableArrayListExtra("questions",questions).start();
				}else {
					CourseStartActivity_.intent(CouresInfoActivity.this).extra("course", course).start();
				}
			}
		});
	}

	/**
	 * Called by PayFragment after payment; uses the same setAttend-then-click order as a free
	 * join.
	 */
	@Override
	public void onSuccess(int type) {
		setAttend();
		join.performClick();
	}

	/**
	 * A failed payment leaves the button as it was, so the user can try again.
	 */
	@Override
	public void onFailure(int type) {
	}
}
