/*
 * Resets a forgotten password using a phone number, an SMS code and a new password entered twice.
 * Requesting a code disables the request button and starts a 60-second on-screen countdown. The
 * countdown is reset if the request fails. Submitting checks every field first and then sends the
 * reset through a UserAction that is created lazily and shared by both requests. On success the
 * screen closes; server or network errors appear as toasts.
 */
package com.zaltarex.sport;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltarex.dialog.NoticeDialog;
import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.UserAction;
import com.zaltarex.utils.StringUtil;
import com.zaltarex.view.utils.TopBarUtil;
import com.zaltarex.view.utils.ViewUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_find_pwd)
public class FindPasswordActivity extends BaseActivity {
	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;

	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;

	@ViewById(R.id.topbarText)
	protected TextView topbarText;

	@ViewById(R.id.getMsg)
	protected Button getMsg;

	@ViewById(R.id.username)
	protected EditText username;

	@ViewById(R.id.password)
	protected EditText password;

	@ViewById(R.id.password1)
	protected EditText password1;

	@ViewById(R.id.msg)
	protected EditText msg;

	@ViewById(R.id.commit)
	protected Button commit;

	/**
	 * Created on first use by showNotice and reused for every later message.
	 */
	NoticeDialog notice;
	UserAction action;
	
	CountDownTimer timer;

	/**
	 * Seconds shown on the code button; each countdown tick displays it and then decrements it,
	 * and both reset paths set it back to 59.
	 */
	int i = 59;
	
	boolean requestSmscode = false;

	@AfterViews
	protected void afterViews() {
		topbarText.setText(R.string.title_find_pwd);
		topbarRight.setVisibility(View.INVISIBLE);
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
		ViewUtils.setDrawableLeft(username, R.drawable.textfield_drawable_username_selector, 16);
		ViewUtils.setDrawableLeft(password, R.drawable.textfield_drawable_pwd_selector, 16);
		ViewUtils.setDrawableLeft(password1, R.drawable.textfield_drawable_pwd_selector, 16);
		ViewUtils.setDrawableLeft(msg, R.drawable.textfield_drawable_msg_selector, 14);
	}

	private boolean isPhoneNumber(String str) {
		return StringUtil.isPhoneNumber(str);
	}

	/**
	 * Builds one non-cancellable-by-outside-touch dialog the first time, then only swaps its text,
	 * so repeated errors never stack dialogs.
	 */
	private void showNotice(String msg) {
		if (notice == null) {
			notice = new NoticeDialog(this, getString(R.string.notice), new NoticeDialog.OnClickListener() {
				@Override
				public void onClick(String message) {

				}
			});
			notice.setCanceledOnTouchOutside(false);
		}

		notice.setMessage(msg);
		notice.show();
	}

	@Click(R.id.topbarLeft)
	protected void clickBack(View view) {
		finish();
	}

	@Click(R.id.getMsg)
	protected void getMsg(View view) {
		if (!isPhoneNumber(username.getText().toString())) {
			showNotice(getString(R.string.register_notphone));
			return;
		}

		// The button is disabled while a countdown runs, so taps during that time send no new
		// request.
		if (view.isEnabled()) {
			if(action == null)
				action = new UserAction(this);

			action.getResetSmscode(username.getText().toString(), new Request.OnResultListener<Boolean>() {
				@Override
				public void onResult(int code, ServerError error, Boolean result, Object... extras) {
					// Treats a null result as false, so unboxing cannot throw.
					Boolean b = result != null && result;
					// 1 is success, -1 is a server error whose info text is shown, and any other
					// code is reported as a network error.
					if (code == 1) {
						if (b) {
							Toast.makeText(FindPasswordActivity.this, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
						}
					} else if (code == -1) {
						cancelTick();
						Toast.makeText(FindPasswordActivity.this, error.info, Toast.LENGTH_SHORT).show();
					} else {
						cancelTick();
						Toast.makeText(FindPasswordActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				}
			});

			// Disables the button and starts the countdown right away, without waiting for the
			// reply; a failure reply later undoes this through cancelTick.
			getMsg.setEnabled(false);
			tick();
		}
	}

	@Click(R.id.commit)
	protected void commit() {
		String security = msg.getText().toString();
		// Both helpers return true on a problem: isEmpty when a field is missing or too short,
		// isNewPwdValid when the two passwords differ. The request is sent only when both return
		// false.
		if(!isEmpty() && !isNewPwdValid()) {
			if(action == null)
				action = new UserAction(this);

			action.findPassword(username.getText().toString(), password.getText().toString(), security, new Request.OnResultListener<Boolean>() {
				@Override
				public void onResult(int code, ServerError error, Boolean result, Object... extras) {
					if (code == 1) {
						if(result != null && result) {
							FindPasswordActivity.this.finish();
						} else {
							Toast.makeText(FindPasswordActivity.this, "修改密码失败", Toast.LENGTH_SHORT).show();
						}
					} else if(code == -1) {
						Toast.makeText(FindPasswordActivity.this, error.info, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(FindPasswordActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	private void tick() {
		// Runs 60 seconds with one-second ticks; the first tick shows 59, and onFinish re-enables
		// the button.
		timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				getMsg.setText(i + "");
				i--;
			}

			@Override
			public void onFinish() {
				i = 59;
				getMsg.setEnabled(true);
				getMsg.setText(R.string.register_security_get);
			}
		};
		timer.start();
	}

	/**
	 * Stops any running countdown and restores the button, so the user can ask for a code again
	 * right away.
	 */
	private void cancelTick() {
		if (timer != null) {
			timer.cancel();
		}

		i = 59;
		getMsg.setEnabled(true);
		getMsg.setText(R.string.register_security_get);
	}
	
	/**
	 * Despite its name, returns true when the passwords do not match, after showing a notice.
	 */
	public boolean isNewPwdValid(){
		boolean isEmptyString = false;
		String passwordStr = password.getText().toString();
		String passwordStr1 = password1.getText().toString();
		if(!passwordStr.equals(passwordStr1)){
			isEmptyString = true;
			showNotice(getString(R.string.rigister_empty_password_notice));
		}
		return isEmptyString;
	}

	/**
	 * Checks fields in order and shows only the first problem. For example, empty confirmation
	 * with a 3-character password reports the empty confirmation, not the length. Only the first
	 * password must be at least 6 characters.
	 */
	public boolean isEmpty() {
		boolean isEmptyString = true;
		final String userNameStr = username.getText().toString();
		String passwordStr = password.getText().toString();
		String passwordStr1 = password1.getText().toString();
		String smsCodeStr = msg.getText().toString();
		if (TextUtils.isEmpty(userNameStr)) {
			showNotice(getString(R.string.rigister_empty_username));
		} else if (TextUtils.isEmpty(passwordStr)) {
			showNotice(getString(R.string.rigister_empty_password));
		} else if (TextUtils.isEmpty(passwordStr1)) {
			showNotice(getString(R.string.rigister_empty_password1));
		} else if (TextUtils.isEmpty(smsCodeStr)) {
			showNotice(getString(R.string.rigister_empty_smscode));
		} else if(password.getText().toString().length() < 6){
			showNotice(getString(R.string.rigister_empty_pwdlength));
		} else {
			isEmptyString = false;
		}
		return isEmptyString;
	}
}
