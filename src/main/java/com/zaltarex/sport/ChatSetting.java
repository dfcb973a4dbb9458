/*
 * Chat settings screen for another user, built from the User, UserInfo or userId extras. A
 * LittleSwitch adds the user to or removes them from the blacklist through UserAction, the delete
 * button removes the friend, and the report row opens ComplaintActivity_. Closing with system
 * back, or after a successful delete, returns RESULT_OK with an "isDelete" flag; the top bar back
 * button finishes without setting a result.
 */
package com.zaltarex.sport;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.UserAction;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.bean.UserInfo;
import com.zaltarex.view.LittleSwitch;
import com.zaltarex.view.utils.TopBarUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_chat_setting)
public class ChatSetting extends Activity {
	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;
	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;
	@ViewById(R.id.topbarText)
	protected TextView topbarText;
	@ViewById(R.id.settingWrapper)
	protected LinearLayout settingWrapper;
	@ViewById(R.id.chatSwitch)
	protected LittleSwitch chatSwitch;
	@ViewById(R.id.report)
	protected FrameLayout report;
	@ViewById(R.id.delete)
	protected Button delete;

	/**
	 * Created by whichever handler first needs it, then shared.
	 */
	protected UserAction action;
	
	@Extra protected User user; 
	@Extra protected UserInfo userInfo;
	@Extra protected String userId;
	
	/**
	 * Set as soon as delete is tapped, before the server answers, and returned to the caller in
	 * the result intent.
	 */
	boolean isDelete = false;
	
	@AfterViews
	protected void afterViews() {
		topbarText.setText(R.string.chat_settings);
		topbarRight.setVisibility(View.GONE);
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
		// When only a userId was passed, a bare User carrying that id is built so that a UserInfo
		// can be derived from it.
		if(user == null && !TextUtils.isEmpty(userId)){
			user = new User();
			user.userId = userId;
		}
		if(userInfo == null){
			userInfo = UserInfo.fromUser(user);
		}
		setData(userInfo);
	}

	@Click(R.id.topbarLeft)
	protected void clickBack(View view){
		finish();
	}
	
	private void addToBlack() {
		if(action == null) {
			action = new UserAction(this);
		}
		if(userInfo != null) {
			// The switch stays disabled until the server answers, so no second toggle can start
			// while one is pending; the listener enables it again.
			chatSwitch.setEnabled(false);
			action.addToBlack(userInfo.userId, addBlackListener);
		}
	}
	
	private void removeFromBlack() {
		if(action == null) {
			action = new UserAction(this);
		}
		if(userInfo != null) {
			chatSwitch.setEnabled(false);
			action.removeFromBlack(userInfo.userId, removeFromBlackListener);
		}
	}
	/**
	 * This always re-enables the switch. On success it records the new block state. Otherwise the
	 * switch is set back to the stored state.
	 */
	Request.OnResultListener<Boolean> addBlackListener = new Request.OnResultListener<Boolean>() {

		@Override
		public void onResult(int status, ServerError error, Boolean result, Object... extras) {
			if(result != null && result.booleanValue()) {
				chatSwitch.setEnabled(true);
				userInfo.isBlack = true;
			} else {
				chatSwitch.setEnabled(true);
				chatSwitch.setChecked(userInfo.isBlack());
			}
		}
	};
	
	/**
	 * Mirrors addBlackListener: on success it records the user as not blacklisted; otherwise it
	 * resets the switch to the stored state.
	 */
	Request.OnResultListener<Boolean> removeFromBlackListener = new Request.OnResultListener<Boolean>() {

		@Override
		public void onResult(int status, ServerError error, Boolean result, Object... extras) {
			if(result != null && result.booleanValue()) {
				chatSwitch.setEnabled(true);
				userInfo.isBlack = false;
			} else {
				chatSwitch.setEnabled(true);
				chatSwitch.setChecked(userInfo.isBlack());
			}
		}
	};
	
	/**
	 * Non-friends get an INVISIBLE delete button, which keeps its space in the layout. On the
	 * first call the switch listener is attached only after the initial setChecked, so showing the
	 * stored state sends no server request.
	 */
	private void setData(UserInfo userInfo){
		if(userInfo != null){
			if(!userInfo.isFriend()){
				delete.setVisibility(View.INVISIBLE);
			}else{
				delete.setVisibility(View.VISIBLE);
			}
			chatSwitch.setChecked(userInfo.isBlack());
			chatSwitch.setOnCheckedChangeListener(new LittleSwitch.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(View view, boolean isChecked) {
					if(isChecked){
						addToBlack();
					}else{
						removeFromBlack();
					}
					
				}
			});
		}
	}
	@Click(R.id.delete)
	protected void delete(View view){
		if(action == null) {
			action = new UserAction(this);
		}
		if (user != null) {
			action.deleteFriend(user.userId, listener);
		} else if (userInfo != null) {
			action.deleteFriend(userInfo.userId, listener);
		}
		isDelete = true;
	}
	Request.OnResultListener<Boolean> listener = new Request.OnResultListener<Boolean>() {

		@Override
		public void onResult(final int statusCode, final ServerError error, Boolean result, Object... extras) {
			if (result != null && result.booleanValue()) {
				// Marks the user as no longer a friend, then closes with the result.
				userInfo.isFriend = 0;
				setResultAndfinish();
			}
		}
	};
	
	@Click(R.id.report)
	protected void report(View view){
		// Uses the same id order as delete; if neither user nor userInfo is set, nothing opens.
		if(user != null){
			ComplaintActivity_.intent(this).extra("userId", user.userId).start();
		}else if(userInfo != null) {
			ComplaintActivity_.intent(this).extra("userId", userInfo.userId).start();
		}
	}

	@Override
	public void onBackPressed() {
		// Back returns the delete flag to the caller instead of simply finishing.
		setResultAndfinish();
	}
	public void setResultAndfinish(){
			// The result is RESULT_OK in every case; the caller tells outcomes apart by the
			// "isDelete" extra.
			Intent resultIntent = new Intent();
			resultIntent.putExtra("isDelete", isDelete);
			setResult(RESULT_OK, resultIntent);
			Log.e("isDelete",isDelete+"");
			finish();
	}
}
