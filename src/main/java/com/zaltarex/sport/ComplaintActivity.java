/*
 * Lets the user file a complaint about a note or a user by picking a reason from five radio
 * buttons and posting it with the top bar's right button. The checked button sets a one-letter
 * reason code in type. reportNote or reportUser then sends that code through NoteAction or
 * UserAction while a shared progress dialog is shown. A true result swaps the form for a thanks
 * panel; any other result shows a toast and closes the dialog a second later.
 */
package com.zaltarex.sport;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltarex.dialog.ProgressDialog;
import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.NoteAction;
import com.zaltarex.http.action.UserAction;
import com.zaltarex.view.utils.TopBarUtil;
import com.zaltarex.view.utils.ViewUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_complaint)
public class ComplaintActivity extends BaseActivity {

	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;

	@ViewById(R.id.topbarText)
	protected TextView topbarText;

	@ViewById(R.id.topbarRight)
	protected Button topbarRight;
	@ViewById(R.id.topbarLine)
	protected ImageView topbarLine;
	@ViewById(R.id.radiogroup)
	protected RadioGroup radiogroup;
	@ViewById(R.id.radiobutton1)
	protected RadioButton radiobutton1;
	@ViewById(R.id.radiobutton2)
	protected RadioButton radiobutton2;
	@ViewById(R.id.radiobutton3)
	protected RadioButton radiobutton3;
	@ViewById(R.id.radiobutton4)
	protected RadioButton radiobutton4;
	@ViewById(R.id.radiobutton5)
	protected RadioButton radiobutton5;
	@ViewById(R.id.content)
	protected LinearLayout content;
	@ViewById(R.id.thanks)
	protected LinearLayout thanks;
	/**
	 * Takes priority over userId when both are non-empty; when both are null or empty, posting
	 * does nothing.
	 */
	@Extra
	protected String noteId = null;
	@Extra
	protected String userId = null;

	private ProgressDialog progress;
	private Handler handler;
	private NoteAction action;
	private UserAction userAction;
	/**
	 * Reason code sent with the report. It starts as "o", the same code the fifth button sets, so
	 * posting without touching the group still sends a reason.
	 */
	private String type = "o";

	@Click(R.id.topbarLeft)
	protected void clickBack(View v){
		finish();
	}

	@Click(R.id.topbarRight)
	protected void report(View v){
		report();
	}

	@AfterViews
	protected void  afterViews(){
		topbarRight.setText(getResources().getString(R.string.post));
		topbarText.setText(getResources().getString(R.string.complaint_title));
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
		ViewUtils.setDrawableRight(radiobutton1, R.drawable.btn_radio_selector, 20);
		ViewUtils.setDrawableRight(radiobutton2, R.drawable.btn_radio_selector, 20);
		ViewUtils.setDrawableRight(radiobutton3, R.drawable.btn_radio_selector, 20);
		ViewUtils.setDrawableRight(radiobutton4, R.drawable.btn_radio_selector, 20);
		ViewUtils.setDrawableRight(radiobutton5, R.drawable.btn_radio_selector, 20);
		// Each change rewrites type, so the last checked button decides the code that is posted.
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				complaint(group.getCheckedRadioButtonId());
			}
		});
	}

	/**
	 * Maps a checked button id to its reason code. An id that matches no case, such as -1 when the
	 * group is cleared, keeps the previous code.
	 */
	private void complaint(int id){
		switch (id) {
			case R.id.radiobutton1:
				type = "e";
				break;
			case R.id.radiobutton2:
				type = "f";
				break;
			case R.id.radiobutton3:
				type = "h";
				break;
			case R.id.radiobutton4:
				type = "t";
				break;
			case R.id.radiobutton5:
				type = "o";
				break;
			default:
				break;
		}
	}

	private void report(){
		if (!TextUtils.isEmpty(noteId)) {
			reportNote();
		}else if (!TextUtils.isEmpty(userId)) {
			reportUser();
		}
	}

	/**
	 * Shows the progress dialog, then sends the note report. The dialog and the NoteAction are
	 * each created on first use and reused on later posts.
	 */
	private void reportNote() {
		if (type == null || noteId == null) {
			return;
		}
		if (progress == null) {
			progress = new ProgressDialog(ComplaintActivity.this);
		}
		progress.setMessage(getResources().getString(R.string.posting));
		// Outside touches are blocked while the request runs; the failure path turns them back on
		// so the user can close the message early.
		progress.setCanceledOnTouchOutside(false);
		progress.show();
		if (action == null) {
			action = new NoteAction(ComplaintActivity.this);
		}
		action.report(noteId, type, new Request.OnResultListener<Boolean>() {
			@Override
			public void onResult(int status, ServerError error,
								 Boolean result, Object... params) {
				// Only a non-null true counts as success; null and false both take the failure
				// branch.
				if (result != null && result == true) {
					progress.dismiss();
					// INVISIBLE keeps the form's layout space. The post button is hidden too, so
					// the report cannot be posted again from this screen.
					thanks.setVisibility(View.VISIBLE);
					content.setVisibility(View.INVISIBLE);
					topbarText.setText(ComplaintActivity.this.getResources().getString(R.string.complaint_title_thanks));
					topbarLine.setVisibility(View.INVISIBLE);
					topbarRight.setVisibility(View.INVISIBLE);
				}else {
					Toast.makeText(ComplaintActivity.this, ComplaintActivity.this.getResources().getString(R.string.post_failure), Toast.LENGTH_SHORT).show();
					if (progress != null) {
						// The dialog stays up with the failure text and closes after 1000 ms
						// through a Handler that is created on the first failure and reused after
						// that.
						progress.setMessage(getResources().getString(R.string.post_failure));
						progress.setCanceledOnTouchOutside(true);
						if (handler == null) {
							handler = new Handler();
						}
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								progress.dismiss();
							}
						}, 1000);
					}
				}
			}
		});
	}

	/**
	 * Same flow as reportNote, but sends userId through UserAction, which is created once and
	 * reused.
	 */
	private void reportUser() {
		if (type == null || userId == null) {
			return;
		}
		if (progress == null) {
			progress = new ProgressDialog(ComplaintActivity.this);
		}
		progress.setMessage(getResources().getString(R.string.posting));
		progress.setCanceledOnTouchOutside(false);
		progress.show();
		if (userAction == null) {
			userAction = new UserAction(ComplaintActivity.this);
		}
		userAction.report(userId, type, new Request.OnResultListener<Boolean>() {
			@Override
			public void onResult(int status, ServerError error,
								 Boolean result, Object... params) {
				if (result != null && result == true) {
					progress.dismiss();
					thanks.setVisibility(View.VISIBLE);
					content.setVisibility(View.INVISIBLE);
					topbarText.setText(ComplaintActivity.this.getResources().getString(R.string.complaint_title_thanks));
					topbarLine.setVisibility(View.INVISIBLE);
					topbarRight.setVisibility(View.INVISIBLE);
				}else {
					Toast.makeText(ComplaintActivity.this, ComplaintActivity.this.getResources().getString(R.string.post_failure), Toast.LENGTH_SHORT).show();
					if (progress != null) {
						progress.setMessage(getResources().getString(R.string.post_failure));
						progress.setCanceledOnTouchOutside(true);
						if (handler == null) {
							handler = new Handler();
						}
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								progress.dismiss();
							}
						}, 1000);
					}
				}
			}
		});
	}

}
