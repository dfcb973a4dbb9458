/*
 * Shows a fixed list of device buttons split into a sport group (stepper, bicycle, treadmill) and
 * a health group (heart rate, bracelet), and lets the user mark one device in each group as
 * chosen. Each click handler stores the chosen index in the group's int field, then calls that
 * group's refresh method. The refresh method resets every row of the group to its plain look and
 * then highlights the row for the stored index. A tap that changes the choice also flashes the
 * tapped button's background through a value animator kept in the view's tag.
 */
package com.zaltarex.sport;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltarex.view.utils.TopBarUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_mydevices)
public class MyDeviceActivity extends BaseActivity {
	@ViewById(R.id.topbar)
	protected FrameLayout top_bar;
	@ViewById(R.id.topbarRight)
	protected ImageButton topbarRight;
	@ViewById(R.id.topbarLeft)
	protected ImageButton topbarLeft;
	@ViewById(R.id.topbarText)
	protected TextView topbarText;
	@ViewById(R.id.deviceStepperIcon)
	protected ImageView deviceStepperIcon;
	@ViewById(R.id.deviceBicycleIcon)
	protected ImageView deviceBicycleIcon;
	@ViewById(R.id.deviceTreadmillIcon)
	protected ImageView deviceTreadmillIcon;
	@ViewById(R.id.deviceHeartrateIcon)
	protected ImageView deviceHeartrateIcon;
	@ViewById(R.id.deviceBraceletIcon)
	protected ImageView deviceBraceletIcon;
	@ViewById(R.id.deviceStepper)
	protected Button deviceStepper;
	@ViewById(R.id.deviceBicycle)
	protected Button deviceBicycle;
	@ViewById(R.id.deviceTreadmill)
	protected Button deviceTreadmill;
	@ViewById(R.id.deviceHeartrate)
	protected Button deviceHeartrate;
	@ViewById(R.id.deviceBracelet)
	protected Button deviceBracelet;
	@ViewById(R.id.deviceStepperCheckIcon)
	protected ImageView deviceStepperCheckIcon;
	@ViewById(R.id.deviceBicycleCheckIcon)
	protected ImageView deviceBicycleCheckIcon;
	@ViewById(R.id.deviceTreadmillCheckIcon)
	protected ImageView deviceTreadmillCheckIcon;
	@ViewById(R.id.deviceHeartrateCheckIcon)
	protected ImageView deviceHeartrateCheckIcon;
	@ViewById(R.id.deviceBraceletCheckIcon)
	protected ImageView deviceBraceletCheckIcon;

	/**
	 * Index into the sport group: 0 stepper, 1 bicycle, 2 treadmill. afterViews never calls the
	 * refresh methods, so the highlight shown before the first tap comes from the layout, not from
	 * these starting values.
	 */
	private int sportDevice = 0;
	/**
	 * Index into the health group: 0 heart rate, 1 bracelet.
	 */
	private int healthDevice = 0;

	@AfterViews
	protected void afterViews() {
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
		topbarRight.setVisibility(View.INVISIBLE);
	}

	@Click(R.id.topbarLeft)
	protected void clickBack(View v) {
		finish();
	}

	/**
	 * 开始按钮的闪烁动画
	 */
	private void startButtonAnimation(final View view) {
		// The view's tag holds the animator from an earlier tap. Cancelling it first stops two
		// animators from writing the same background at once. Cancel also fires onAnimationEnd,
		// which puts the selector background back before the new flash starts.
		ValueAnimator av = (ValueAnimator) view.getTag();
		if (av != null) {
			av.cancel();
		}
		av = ValueAnimator.ofFloat(0f, 1f);
		av.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float f = (Float) animation.getAnimatedValue();
				// Red stays at full and green and blue drop as f goes from 0 to 1. At f = 1, green
				// is 255 - 15 = 240 and blue is 255 - 93 = 162.
				int alpha = 0xff, r = 0xff, g = (int) (0xff - 15 * f), b = (int) (0xff - 93 * f);
				// Builds the ARGB int by hand. 0xff * 0x1000000 overflows int, but it wraps to the
				// same bits as 0xFF000000, so alpha stays at full. At f = 1 the result is
				// 0xFFFFF0A2, and at f = 0 it is 0xFFFFFFFF.
				int color = alpha * 0x1000000 + r * 0x10000 + g * 0x100 + b;
				view.setBackgroundColor(color);
			}
		});
		av.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// A flat colour has replaced the button's drawable during the flash, so the
				// selector must be restored here, or the button would lose its pressed-state look.
				view.setBackgroundResource(R.drawable.write_button_selector);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		// One repeat in REVERSE mode plays 0→1 and then 1→0. With 300 ms per pass the flash lasts
		// about 600 ms and ends back at f = 0.
		av.setRepeatCount(1);
		av.setRepeatMode(ValueAnimator.REVERSE);
		av.setDuration(300);
		av.start();
		// The animator is stored on the view so that the next tap on this same button can find it
		// and cancel it.
		view.setTag(av);
	}

	/**
	 * Resets all three sport rows to the plain state, then highlights only the row that matches
	 * sportDevice. Any value other than 0–2 falls through the switch, and no row stays
	 * highlighted.
	 */
	private void setSportDevice() {
		deviceStepperCheckIcon.setVisibility(View.INVISIBLE);
		deviceBicycleCheckIcon.setVisibility(View.INVISIBLE);
		deviceTreadmillCheckIcon.setVisibility(View.INVISIBLE);

		deviceStepperIcon.setImageResource(R.drawable.d_icon_stepper_black);
		deviceBicycleIcon.setImageResource(R.drawable.d_icon_bicycle_black);
		deviceTreadmillIcon.setImageResource(R.drawable.d_icon_treadmill_black);

		deviceStepper.setTextColor(0xff333333);
		deviceBicycle.setTextColor(0xff333333);
		deviceTreadmill.setTextColor(0xff333333);

		switch (sportDevice) {
		case 0:

			deviceStepper.setTextColor(0xffffd600);
			deviceStepperCheckIcon.setVisibility(View.VISIBLE);

			deviceStepperIcon.setImageResource(R.drawable.d_icon_stepper_yellow);
			break;
		case 1:
			deviceBicycle.setTextColor(0xffffd600);
			deviceBicycleCheckIcon.setVisibility(View.VISIBLE);

			deviceBicycleIcon.setImageResource(R.drawable.d_icon_bicycle_yellow);
			break;
		case 2:
			deviceTreadmill.setTextColor(0xffffd600);
			deviceTreadmillCheckIcon.setVisibility(View.VISIBLE);

			deviceTreadmillIcon.setImageResource(R.drawable.d_icon_treadmill_yellow);
			break;
		}
	}

	/**
	 * Works like setSportDevice for the two health rows and uses healthDevice. Any value other
	 * than 0 or 1 leaves both rows plain.
	 */
	private void setHealthDevice() {
		deviceHeartrateCheckIcon.setVisibility(View.INVISIBLE);
		deviceBraceletCheckIcon.setVisibility(View.INVISIBLE);

		deviceHeartrateIcon.setImageResource(R.drawable.d_icon_heartrate_black);
		deviceBraceletIcon.setImageResource(R.drawable.d_icon_bracelet_black);

		deviceHeartrate.setTextColor(0xff333333);
		deviceBracelet.setTextColor(0xff333333);

		switch (healthDevice) {
		case 0:
			deviceHeartrate.setTextColor(0xffffd600);
			deviceHeartrateCheckIcon.setVisibility(View.VISIBLE);

			deviceHeartrateIcon.setImageResource(R.drawable.d_icon_heartrate_yellow);
			break;
		case 1:
			deviceBracelet.setTextColor(0xffffd600);
			deviceBraceletCheckIcon.setVisibility(View.VISIBLE);

			deviceBraceletIcon.setImageResource(R.drawable.d_icon_bracelet_yellow);
			break;
		}
	}

	@Click(R.id.deviceStepper)
	protected void clickDeviceStepper(View v) {
		// The flash plays only when the choice actually changes. Tapping the row that is already
		// chosen just refreshes it.
		if (sportDevice != 0) {
			startButtonAnimation(v);
		}
		sportDevice = 0;
		setSportDevice();
	}

	@Click(R.id.deviceBicycle)
	protected void clickDeviceBicycle(View v) {
		if (sportDevice != 1) {
			startButtonAnimation(v);
		}
		sportDevice = 1;
		setSportDevice();
	}

	@Click(R.id.deviceTreadmill)
	protected void clickDeviceTreadmill(View v) {
		if (sportDevice != 2) {
			startButtonAnimation(v);
		}
		sportDevice = 2;
		setSportDevice();
	}

	@Click(R.id.deviceHeartrate)
	protected void clickDeviceHeartrate(View v) {
		if (healthDevice != 0) {
			startButtonAnimation(v);
		}
		healthDevice = 0;
		setHealthDevice();
	}

	@Click(R.id.deviceBracelet)
	protected void clickDeviceBracelet(View v) {
		if (healthDevice != 1) {
			startButtonAnimation(v);
		}
		healthDevice = 1;
		setHealthDevice();
	}

}
