/*
 * Shows a gym's details: a cover image slider, the address, a combined introduction text, a
 * follow/unfollow button and a chat shortcut. The Gym comes from the gym extra or, failing that,
 * is fetched by the gymId extra, and setData fills the views from it. The follow button toggles
 * through GymAction.likeGym or disLikeGym and keeps gym.isLike and the button text in step with
 * the server reply. The top-right chat icon is hidden while the gym is not followed and is made
 * visible when toChat opens a chat, which may first log in to the EaseMob chat service.
 */
package com.zaltarex.sport;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.PagerIndicator;
import com.daimajia.slider.library.Slider;
import com.daimajia.slider.library.SliderLayout;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.ui.ChatActivity;
import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.GymAction;
import com.zaltarex.http.action.UserAction;
import com.zaltarex.sport.bean.Gym;
import com.zaltarex.sport.bean.User;
import com.zaltarex.view.utils.TopBarUtil;
import com.zaltarex.view.utils.ViewUtils;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 场馆详情界面
 *
 */
@SuppressWarnings("unused")
@EActivity(R.layout.activity_gym_info)
public class GymInfoActivity extends BaseActivity {
	@ViewById(R.id.topbarText)
	protected TextView topbarText;
	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;
	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;

	@ViewById(R.id.indicator1)
	protected PagerIndicator indicator1;
	@ViewById(R.id.indicator2)
	protected PagerIndicator indicator2;

	@ViewById(R.id.sliderLayout)
	protected SliderLayout sliderLayout;

	@ViewById(R.id.address)
	protected TextView address;

	// 封面遮罩
	@ViewById(R.id.sliderStub)
	protected ViewStub sliderStub;

	protected View sliderMask;

	@ViewById(R.id.addressWrapper)
	protected FrameLayout addressWrapper;

	@ViewById(R.id.gymIntroduction)
	protected TextView gymIntroduction;
	@ViewById(R.id.cancelSubscribe)
	protected Button cancelSubscribe;

	@Extra
	protected Gym gym;
	@Extra
	protected String gymId;
	private GymAction action;

	@AfterViews
	protected void afterViews() {
		ViewUtils.setDrawableLeft(address, R.drawable.location_y, 16);
		topbarText.setText(R.string.title_area_info);
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
		TopBarUtil.setTopbarIcon(this, topbarRight, R.drawable.msg_icon);
		// If both extras are missing nothing loads, and every handler that checks gym does
		// nothing.
		if (gym != null) {
			setData(gym);
		} else {
			getGymById(gymId);
		}
	}

	private void setData(Gym gym) {
		if (gym != null) {
			address.setText("地址：" + gym.address);
			ArrayList<String> urls = gym.getCoverUrls();
			if (urls != null) {
				// One cover or none turns auto-cycling off and blocks swipes; two or more turn
				// auto-cycling on.
				if (urls.size() <= 1) {
					setCycleable(false);
				} else {
					setCycleable(true);
				}
				Slider.setImageUrl(sliderLayout, urls);
			}
			String nameContent = getResources().getString(R.string.area_name)
					+ ":" + gym.gymName + "\n";
			String qualificationContent = getResources().getString(
					R.string.service_equipment)
					+ ":" + gym.getServiceFacility() + "\n";

			String openTimeContent = getResources().getString(
					R.string.buiness_time)
					+ ":" + gym.businessHours + "\n";
			String descContent = getResources().getString(
					R.string.description)
					+ ":"
					+ gym.description;
			gymIntroduction.setText(nameContent + qualificationContent
					+ openTimeContent + descContent);
			// Only the unfollowed case changes the chat icon; the followed case leaves its
			// visibility unchanged.
			if (gym.isLike) {
				cancelSubscribe.setText(getResources().getString(
						R.string.cancel_subscribe));
			} else {
				cancelSubscribe.setText(getResources().getString(
						R.string.subscribe));
				topbarRight.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Switches slider auto-cycling and a mask view, inflated from sliderStub, that covers the
	 * slider. A ViewStub can be inflated only once, so the inflated view is kept in sliderMask and
	 * reused by later calls. With cycling off, the mask's touch listener consumes every event, so
	 * the slider cannot be swiped; with cycling on, that listener is removed.
	 */
	private void setCycleable(boolean cycleable) {
		if (!cycleable) {
			sliderLayout.stopAutoCycle();

			if (sliderMask == null) {
				sliderMask = sliderStub.inflate();
			}
			sliderMask.setOnTouchListener(new View.OnTouchListener() {

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					return true;
				}
			});
		} else {
			sliderLayout.startAutoCycle();
			if (sliderMask == null) {
				sliderMask = sliderStub.inflate();
			}
			sliderMask.setOnTouchListener(null);
		}
	}

	@Click(R.id.cancelSubscribe)
	protected void cancelSubscribe(View view) {
		// Chooses unfollow or follow from the local isLike flag, and does nothing until gym is
		// known.
		if (gym != null) {
			if (gym.isLike) {
				disSubscribe();
			} else {
				subscribe();
			}
		}
	}

	/**
	 * 取消关注
	 */
	private void disSubscribe() {
		if (gym != null) {
			if (action == null) {
				action = new GymAction(this);
			}
			// dismiss runs for both outcomes in the callback, so whatever show opens here is
			// closed even when the request fails.
			show(true,
					getResources().getString(R.string.is_cancel_subscribe));			
			action.disLikeGym(gym.id, new Request.OnResultListener<Boolean>() {

				@Override
				public void onResult(int status, ServerError error,
						Boolean result, Object... objects) {
					// Only status 1 flips isLike, the button text and the chat icon; on any other
					// status the state stays as it was and a toast reports the error.
					if (status == 1) {
						cancelSubscribe.setText(getResources().getString(
								R.string.subscribe));
						gym.isLike = false;
						topbarRight.setVisibility(View.INVISIBLE);
					} else {
						Toast.makeText(getApplicationContext(), R.string.error__2, Toast.LENGTH_SHORT)
								.show();
					}
					dismiss();
				}
			});
		}
	}

	/**
	 * 关注
	 */
	private void subscribe() {
		if (gym != null) {
			if (action == null) {
				action = new GymAction(this);
			}
			show(true, getResources().getString(R.string.is_subscribe));
			action.likeGym(gym.id, new Request.OnResultListener<Boolean>() {

				@Override
				public void onResult(int status, ServerError error,
						Boolean result, Object... objects) {
					// A successful follow goes straight into toChat, which also makes the chat
					// icon visible.
					if (status == 1) {
						cancelSubscribe.setText(getResources().getString(
								R.string.cancel_subscribe));
						gym.isLike = true;
						toChat();
					} else {
						Toast.makeText(getApplicationContext(), R.string.error__2, Toast.LENGTH_SHORT)
								.show();
					}
					dismiss();
				}
			});
		}
	}

	private void getGymById(String gymId) {
		if (gymId != null) {
			if (action == null) {
				action = new GymAction(this);
			}
			action.getGymInfo(gymId, new Request.OnResultListener<Gym>() {

				@Override
				public void onResult(int status, ServerError error,
						Gym result, Object... objects) {
					// A failed lookup or a null result leaves the views unfilled and gym null.
					if (status == 1 && result != null) {
						gym = result;
						setData(gym);
					}
				}
			});
		}
	}

	// 地图点击事件
	@Click(R.id.addressWrapper)
	protected void clickMap(View view) {
		if (gym != null) {
			// A zero in either coordinate counts as no location, so the map opens only when both
			// are non-zero.
			if (gym.gpsx != 0 && gym.gpsy != 0) {
				LabelMapActivity_.intent(this).extra("name", gym.gymName).extra("gpsx", gym.gpsx).extra("gpsy", gym.gpsy).start();
			}
			else {
				Toast.makeText(this, R.string.location_no_gps, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Click(R.id.topbarLeft)
	protected void clickBack(View view) {
		finish();
	}
	@Click(R.id.topbarRight)
	protected void topbarRight(View view) {
		toChat();
	}

	private void toChat() {
		// gym may not be loaded yet when fetched by id
		if (gym == null) {
			return;
		}
		// Opening a chat needs a logged-in chat session. When one exists, the chat opens at once
		// with chatType 1 and the gym converted to a User. Otherwise loginHX runs first and the
		// same steps follow on success.
		if (EMChat.getInstance().isLoggedIn()) {
			topbarRight.setVisibility(View.VISIBLE);
			Intent tochat = new Intent(this, ChatActivity.class);
			tochat.putExtra("chatType", 1);
			User user = gym.toUser();
			tochat.putExtra("chatUser", user);
			tochat.putExtra("userId", user.userId);
			startActivity(tochat);
		} else {
			UserAction action = new UserAction(this);
			action.loginHX(new EMCallBack() {

				@Override
				public void onSuccess() {
					// The view change and startActivity are posted to the UI thread because they
					// run from the login callback.
					runOnUiThread(new Runnable() {
						public void run() {
							topbarRight.setVisibility(View.VISIBLE);
							Intent tochat = new Intent(GymInfoActivity.this,
									ChatActivity.class);
							tochat.putExtra("chatType", 1);
							User user = gym.toUser();
							tochat.putExtra("chatUser", user);
							tochat.putExtra("userId", user.userId);
							startActivity(tochat);
						}
					});
				}

				@Override
				public void onProgress(int progress, String status) {

				}

				// A failed login is ignored: no chat opens and the icon keeps its current
				// visibility.
				@Override
				public void onError(int code, String message) {

				}
			});
		}
	}
}
