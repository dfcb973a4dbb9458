/*
 * Settings screen that reads and writes the chat SDK notification options and mirrors each change
 * into HXHelper's model. Three mutually exclusive do-not-disturb buttons share the distureCheck
 * state: each click updates it, setDistureCheck shows the matching check icon, and
 * startButtonAnimation flashes the button when the choice changes. The sound and vibrate switches
 * write through as soon as they are toggled. Logging out first signs out of the chat helper when
 * it is logged in; logout then clears saved login data and returns to the login screen.
 */
package com.zaltarex.sport;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.HXHelper;
import com.zaltarex.http.RequestManager;
import com.zaltarex.http.action.CheckVersion;
import com.zaltarex.utils.PreferencesUtils;
import com.zaltarex.utils.running.WalkRecordService;
import com.zaltarex.view.SwitchIcon;
import com.zaltarex.view.utils.TopBarUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_settings)
public class SettingActivity extends BaseActivity {
	@ViewById(R.id.top_bar)
	protected FrameLayout topbar;
	@ViewById(R.id.topbarText)
	protected TextView topbarText;
	
	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;
	
	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;
	
	@ViewById(R.id.soundMode)
	protected SwitchIcon soundMode;
	
	@ViewById(R.id.vibrateMode)
	protected SwitchIcon vibrateMode;
	
	@ViewById(R.id.chooseVoiceSport)
	protected SwitchIcon chooseVoiceSport;
	
	@ViewById(R.id.currentVersion)
	protected TextView currentVersion;
	
	@ViewById(R.id.iconDisturbing)
	protected ImageView iconDisturbing;
	
	@ViewById(R.id.iconOpenDisturbingNight)
	protected ImageView iconOpenDisturbingNight;
	
	@ViewById(R.id.iconCloseDisturbing)
	protected ImageView iconCloseDisturbing;
	
	@ViewById(R.id.openNotDisturbMode)
	protected Button openNotDisturbMode;
	
	@ViewById(R.id.openNoteDisturbInNight)
	protected Button openNoteDisturbInNight;
	
	@ViewById(R.id.closeNotDisturbMode)
	protected Button closeNotDisturbMode;
	
	@ViewById(R.id.checkVersion)
	protected Button checkVersion;
	
	@ViewById(R.id.aboutGym)
	protected Button aboutGym;
	
	@ViewById(R.id.logOut)
	protected Button logOut;
	
	/**
	 * Selected do-not-disturb option: 0 turns background notifications off, 1 is the night choice
	 * and 2 turns them on. Only 0 and 2 are written to the chat options, so afterViews can restore
	 * just those two; a choice of 1 reopens as whichever of them was last stored.
	 */
	private int distureCheck = 0;
	
	@AfterViews
	protected void afterViews() {
		topbarText.setText(R.string.title_settings);
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
		topbarRight.setVisibility(View.INVISIBLE);
		// The switches are seeded from the current options before their listeners are attached, so
		// setting them here triggers no write.
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		soundMode.setChecked(options.getNoticedBySound());
		vibrateMode.setChecked(options.getNoticedByVibrate());
		
		if(options.isShowNotificationInBackgroud()) {
			distureCheck = 2;
			setDistureCheck();
		} else {
			distureCheck = 0;
			setDistureCheck();
		}
		
		
		soundMode.setOnSwitchCheckListener(new SwitchIcon.OnSwitchCheckListener() {
			
			@Override
			public void onSwitchCheck(SwitchIcon switchIcon, boolean checked) {
				// Fetches, edits and stores the options afresh rather than reusing the outer copy,
				// then saves the same flag in HXHelper's model.
				EMChatOptions options = EMChatManager.getInstance().getChatOptions();
				options.setNoticeBySound(checked);
				EMChatManager.getInstance().setChatOptions(options);
				HXHelper.getInstance().getModel().setSettingMsgSound(checked);
			}
		});
		
		vibrateMode.setOnSwitchCheckListener(new SwitchIcon.OnSwitchCheckListener() {
			
			@Override
			public void onSwitchCheck(SwitchIcon switchIcon, boolean checked) {
				EMChatOptions options = EMChatManager.getInstance().getChatOptions();
				options.setNoticedByVibrate(checked);
				EMChatManager.getInstance().setChatOptions(options);
				HXHelper.getInstance().getModel().setSettingMsgVibrate(checked);
			}
		});
		
		// The version label keeps its layout text when no version name is available.
		String versionName = ZKApplication.getVersionName();
		if(!TextUtils.isEmpty(versionName)) {
			currentVersion.setText("当前版本" + versionName);
		}
		
	}
	
	@Click(R.id.topbarLeft)
	protected void clickBack(View v) {
		this.finish();
	}
	
	
	
	/**
	 * Flashes the button background. The value runs from 0 to 1 and back across two 300 ms passes
	 * because of one reversed repeat. At value 1, g = 255 - 15 = 240 and b = 255 - 93 = 162, so
	 * the colour moves from 0xFFFFFFFF to 0xFFFFF0A2 and back.
	 */
	private void startButtonAnimation(final View v) {
		// The running animator is kept in the view's tag, so a quick second click cancels it
		// before a new one starts on the same view.
		ValueAnimator lastValueAnimator = (ValueAnimator) v.getTag();
		if(lastValueAnimator != null) {
			lastValueAnimator.cancel();
		}
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				int r = 0xff;
				int g = (int) (255 - 15 * value);
				int b = (int) (255 - 93 * value);
				// 0xff000000 is negative as an int, but the sum still yields the ARGB bits: opaque
				// alpha, then r, g and b as bytes.
				int c = 0xff000000 + (r << 16) + g * 256 + b;
				v.setBackgroundColor(c);
			}
		});
		
		valueAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// Replaces the solid colour with the normal selector drawable once the flash ends.
				v.setBackgroundResource(R.drawable.write_button_selector);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		
		valueAnimator.setRepeatCount(1);
		valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
		valueAnimator.setDuration(300);
		valueAnimator.start();
		
		v.setTag(valueAnimator);
	}
	
	
	/**
	 * Hides all three icons first, so exactly one shows for values 0 to 2 and none for any other
	 * value.
	 */
	private void setDistureCheck() {
		iconDisturbing.setVisibility(View.INVISIBLE);
		iconOpenDisturbingNight.setVisibility(View.INVISIBLE);
		iconCloseDisturbing.setVisibility(View.INVISIBLE);
		
		switch(distureCheck) {
		case 0:
			iconDisturbing.setVisibility(View.VISIBLE);
			break;
		case 1:
			iconOpenDisturbingNight.setVisibility(View.VISIBLE);
			break;
		case 2:
			iconCloseDisturbing.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Click(R.id.openNotDisturbMode)
	protected void openNotDisturbMode(View v) {
		// The flash runs only when the choice changes; clicking the current option again just
		// re-saves it.
		if(distureCheck != 0) {
			startButtonAnimation(v);
		}
		distureCheck = 0;
		setDistureCheck();
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setShowNotificationInBackgroud(false);
		EMChatManager.getInstance().setChatOptions(options);
		HXHelper.getInstance().getModel().setSettingMsgNotification(false);
	}
	
	/**
	 * Only distureCheck and the icon change here; no notification option is stored.
	 */
	@Click(R.id.openNoteDisturbInNight)
	protected void openNoteDisturbInNight(View v) {
		if(distureCheck != 1) {
			startButtonAnimation(v);
		}
		distureCheck = 1;
		setDistureCheck();
	}
	
	@Click(R.id.closeNotDisturbMode)
	protected void closeNotDisturbMode(View v) {
		if(distureCheck != 2) {
			startButtonAnimation(v);
		}
		distureCheck = 2;
		setDistureCheck();
		
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setShowNotificationInBackgroud(true);
		EMChatManager.getInstance().setChatOptions(options);
		HXHelper.getInstance().getModel().setSettingMsgNotification(true);
	}
	
	@Click(R.id.checkVersion)
	protected void checkVersion(View v) {
		new CheckVersion(this).checkVersion(false);
	}
	
	@Click
	protected void logOut(View v) {
		show(false, getString(R.string.log_out_ing));
		if(HXHelper.getInstance().isLoggedIn()) {
			HXHelper.getInstance().logout(false, new EMCallBack() {
				@Override
				public void onSuccess() {
					logout();
				}
				
				@Override
				public void onProgress(int arg0, String arg1) {
				}
				
				@Override
				public void onError(int arg0, String arg1) {
					show(true, getString(R.string.log_out_failure));
				}
			});
		} else {
			logout();
		}
	}
	
	
	/**
	 * Blanks "lastuser" and sets "autologin" to false in preferences. It then calls
	 * ZKApplication.quit and WalkRecordService.release, opens the login screen, clears HTTP
	 * cookies, and closes both this screen and MainActivity.
	 */
	private void logout() {
		PreferencesUtils.putString(this, "lastuser", "");
		PreferencesUtils.putBoolean(this, "autologin", false);
		ZKApplication.quit();
		WalkRecordService.release();
		LoginActivity_.intent(this).start();
		RequestManager.clearCookie(); 
		// Dismissed before finish so the progress shown by logOut is closed while this activity is
		// still alive.
		dismiss();
		finish();
		MainActivity.finishActivity();
	}
}
