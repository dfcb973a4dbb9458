/*
 * Shows one chat conversation, named by the "userId" extra, by hosting an EaseChatFragment under a
 * custom top bar. onCreate binds the views in init first, then picks one of three layouts from
 * that ID: IDs starting with "gym" get the course, member and message bar plus a map button, the
 * ID "10000" gets only a back button, and any other ID gets a profile button. The static
 * activityInstance points at the live page from onCreate until onDestroy. onNewIntent keeps a
 * single chat page by restarting it when a different user is asked for.
 */
package com.easemob.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.easeui.ui.EaseBaseActivity;
import com.easemob.easeui.ui.EaseChatFragment;
import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.GymAction;
import com.zaltarex.sport.GymCourseActivity_;
import com.zaltarex.sport.GymMessageActivity_;
import com.zaltarex.sport.LabelMapActivity_;
import com.zaltarex.sport.R;
import com.zaltarex.sport.UserInfoActivity_;
import com.zaltarex.sport.VipCenterActivity_;
import com.zaltarex.sport.bean.CmdConversation;
import com.zaltarex.sport.bean.Gym;
import com.zaltarex.sport.bean.Scheduler;
import com.zaltarex.sport.bean.User;
import com.zaltarex.view.utils.TopBarUtil;
import com.zaltarex.view.utils.ViewUtils;

public class ChatActivity extends EaseBaseActivity implements View.OnClickListener {
	/** 正在聊天的好友ID **/
	private String toChatUsername;
	/** 好友或者场馆信息 **/
	private User user;
	/**
	 * Set in onCreate and reset to null in onDestroy, so it is null whenever no chat page is
	 * alive.
	 */
	public static ChatActivity activityInstance;
	private EaseChatFragment chatFragment;
	
	/**
	 * Only filled for gym chats; for other chats it stays null and the message button shows a
	 * toast instead.
	 */
	private CmdConversation cmdconversation = null;
	
	/** UI标题布局 */
	private ImageView topbarLeft = null;
	private TextView topbarText = null;
	private ImageView topbarRight = null;
	
	/** 场馆聊天布局 */
	private View gymChatOptGroup = null;
	private FrameLayout course = null;
	private TextView courseText = null;
	private FrameLayout member = null;
	private TextView memberText = null;
	private RelativeLayout message = null;
	private TextView messageText = null;
	private TextView unreadMsgNumber = null;
	/**
	 * Stops repeated taps on the course button from starting overlapping schedule requests;
	 * cleared in the request callback.
	 */
	private boolean isLoadingCourse = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		activityInstance = this;
		
		// Must run before the branches below, which read the views that init binds.
		init();
		
		// Assumes the launching intent carries extras; without them getExtras returns null and
		// this line throws.
		toChatUsername = getIntent().getExtras().getString("userId");
		user = getIntent().getExtras().getParcelable("chatUser");

		// A recreated page gets its chat fragment back from the fragment manager.
		chatFragment = savedInstanceState == null ? new EaseChatFragment()
				: (EaseChatFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		// Three cases are checked in order: a "gym" prefix first, then the exact ID "10000", and
		// any other ID last.
		if (toChatUsername.startsWith("gym")) {
			gymChatOptGroup.setVisibility(View.VISIBLE);
			topbarRight.setVisibility(View.VISIBLE);

			TopBarUtil.setTopbarIcon(this, 
					topbarLeft, R.drawable.top_bar_back, 
					topbarRight, R.drawable.map_location);
			topbarRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GymAction gymAction = new GymAction(ChatActivity.this);
					gymAction.getGymInfo(user.userId, new Request.OnResultListener<Gym>() {
						@Override
						public void onResult(int resultCode, ServerError serverError, Gym result,
								Object... args) {
							// Result codes: 1 means success, -1 means a server error whose info
							// text is shown, and any other code is reported as a network error.
							if (resultCode == 1) {
								// A zero in either coordinate counts as no location; for example
								// gpsx 0 with gpsy 30 still shows the no-GPS toast.
								if (result.gpsx == 0 || result.gpsy == 0) {
									Toast.makeText(ChatActivity.this, R.string.location_no_gps, Toast.LENGTH_SHORT).show();
								} else {
									LabelMapActivity_.intent(ChatActivity.this)
										.extra("name", result.gymName)
										.extra("gpsx", result.gpsx)
										.extra("gpsy", result.gpsy)
										.start();
								}
							} else if(resultCode == -1){
								Toast.makeText(ChatActivity.this, serverError.info, Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(ChatActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
			
			// A missing extra reads as 0, which hides the badge.
			long unreadcount = getIntent().getLongExtra("unreadCmdMessageCount", 0);
			cmdconversation = getIntent().getParcelableExtra("cmdConversation");
			
			if(unreadcount > 0){
				unreadMsgNumber.setVisibility(View.VISIBLE);
				unreadMsgNumber.setText(String.valueOf(unreadcount));
			}else{
				unreadMsgNumber.setVisibility(View.INVISIBLE);
			}
			
		} else if(toChatUsername.equals("10000")){
			gymChatOptGroup.setVisibility(View.GONE);
			topbarRight.setVisibility(View.INVISIBLE);
			TopBarUtil.setTopbarIcon(this, 
					topbarLeft, R.drawable.top_bar_back);
		}else{
			gymChatOptGroup.setVisibility(View.GONE);
			TopBarUtil.setTopbarIcon(this, 
					topbarLeft, R.drawable.top_bar_back, 
					topbarRight, R.drawable.user_icon);
			topbarRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserInfoActivity_.intent(ChatActivity.this).extra("userId", toChatUsername).start();
				}
			});
		}
		// Only a fresh start adds the fragment; after recreation the fragment manager has already
		// restored it into R.id.container.
		if (savedInstanceState == null) {
			chatFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityInstance = null;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// 保证只有一个聊天页面
		String username = intent.getStringExtra("userId");
		// The same user reuses this page; for a different user the page closes and a new one
		// starts with the new intent.
		if (toChatUsername.equals(username))
			super.onNewIntent(intent);
		else {
			finish();
			startActivity(intent);
		}

	}

	@Override
	public void onBackPressed() {
		// Back is handed entirely to the chat fragment, so this page closes only if the fragment
		// chooses to.
		chatFragment.onBackPressed();
	}

	public String getToChatUsername(){
		return toChatUsername;
	}
	
	@Override
	public void setTitle(CharSequence title){
		topbarText.setText(title);
	}
	
	private void init(){
		topbarLeft = (ImageView) findViewById(R.id.topbarLeft);
		topbarText = (TextView) findViewById(R.id.topbarText);
		topbarRight = (ImageView)findViewById(R.id.topbarRight);
		
		gymChatOptGroup = findViewById(R.id.gymChatOptGroup);
		course = (FrameLayout) findViewById(R.id.course);
		courseText = (TextView)findViewById(R.id.courseText);
		member = (FrameLayout) findViewById(R.id.member);
		memberText = (TextView)findViewById(R.id.memberText);
		message = (RelativeLayout) findViewById(R.id.message);
		messageText = (TextView)findViewById(R.id.messageText);
		unreadMsgNumber = (TextView)findViewById(R.id.unreadMsgNumber);
		
		ViewUtils.setDrawableLeft(courseText, R.drawable.whistle, 20);
		ViewUtils.setDrawableLeft(memberText, R.drawable.diamond, 20);
		ViewUtils.setDrawableLeft(messageText, R.drawable.bell, 20);
		
		topbarLeft.setOnClickListener(this);
		course.setOnClickListener(this);
		member.setOnClickListener(this);
		message.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.course :
			// The chat ID itself serves as the gym ID; course and member are only visible in gym
			// chats.
			if (toChatUsername != null) {
				getCourseList(toChatUsername);
			}
			break;
		case R.id.member :
			if (toChatUsername != null) {
				VipCenterActivity_.intent(this)
						.extra("gymId", toChatUsername)
						.start();
			}
			break;
		case R.id.message :
			if (cmdconversation != null) {
				// Opening the notices hides the unread badge, without changing the count held in
				// cmdconversation.
				unreadMsgNumber.setVisibility(View.INVISIBLE);
				GymMessageActivity_.intent(this)
						.extra("cmdConversation", cmdconversation)
						.start();
			} else {
				Toast.makeText(this, "没有消息通知", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.topbarLeft:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the gym's schedule and opens the course page on success; the flag makes a second
	 * call a no-op while one is pending.
	 */
	private void getCourseList(String gymId) {
		if (!isLoadingCourse && gymId != null) {
			isLoadingCourse = true;
			GymAction gymAction = new GymAction(this);
			gymAction.getScheduler(gymId, new Request.OnResultListener<Scheduler>() {
				@Override
				public void onResult(int resultCode, ServerError serverError, Scheduler result,
						Object... args) {
					// Cleared before any branch, so every result code, failure included, allows
					// another attempt.
					isLoadingCourse = false;
					if (resultCode == 1 && result != null) {
						// 跳转
						GymCourseActivity_.intent(ChatActivity.this)
							.extra("data", result)
							.start();
					} else {
						// -2 gets its own error text; every other failure, and a success with a
						// null result, shows the no-schedule message.
						if (resultCode == -2) {
							Toast.makeText(ChatActivity.this, R.string.error__2,
								Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ChatActivity.this, R.string.error__no_scheduler,
								Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}
}
