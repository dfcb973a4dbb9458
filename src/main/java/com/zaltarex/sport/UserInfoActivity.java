/*
 * Shows another user's profile, loaded from the server by the userId extra, and lets the viewer
 * add that user as a friend, open a chat or send a fixed greeting. afterViews sets up the top bar,
 * fonts and the main-thread toast handler, and hides the action buttons when the profile is the
 * logged-in user's own. It then calls getUserInfo, whose callback passes the result to
 * setUserInfo. setUserInfo fills the views and stores info, and every click handler checks info
 * for null before acting. The chat and greeting paths log in to the chat service first when no
 * session exists. The chat-settings screen reports back through onActivityResult, and a deleted
 * friendship returns the screen to its non-friend state.
 */
package com.zaltarex.sport;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.transformations.CircleTransformation;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.ui.ChatActivity;
import com.easemob.chat.utils.ChatUtils;
import com.easemob.util.NetUtils;
import com.ecloud.pulltozoomview.PullToZoomScrollView;
import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.UserAction;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.bean.UserInfo;
import com.zaltarex.sport.model.SportModel;
import com.zaltarex.view.ItemView;
import com.zaltarex.view.utils.TopBarUtil;
import com.zaltarex.view.utils.ViewUtils;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import com.zaltarex.http.action.Urls;

/**
 * 好友详细信息界面
 */
@EActivity(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivity
{
	/**
	 * Request code used to start the chat-settings screen; onActivityResult matches it to pick out
	 * that screen's answer.
	 */
	private static final int GET_CODE = 244;

	/************* 左上角的 部分*********************/

	/*** 头像 */
	@ViewById(R.id.headIcon)
	protected ImageView headIcon;

	/*** 头像 下面的一条线*/
	@ViewById(R.id.line)
	protected View line;

	/*** 用户的名字*/
	@ViewById(R.id.name)
	protected TextView name;

	/*** 男或者女 和年龄的*/
	@ViewById(R.id.sexAge)
	protected TextView sexAge;

	/*** 用户的地址*/
	@ViewById(R.id.address)
	protected TextView address;

	
	/************* 中间部分*********************/
	@ViewById(R.id.topbar)
	protected FrameLayout topbar;

	/*** 添加好友和问候按钮的外层*/
	@ViewById(R.id.buttons)
	protected FrameLayout buttons;

	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;

	@ViewById(R.id.topbarText)
	protected TextView topbarText;

	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;

	@ViewById(R.id.edit)
	protected ImageView edit;

	@ViewById(R.id.editText)
	protected EditText editText;

	@ViewById(R.id.commit)
	protected Button commit;

	/*** 用户的卡路里*/
	@ViewById(R.id.accCalorie)
	protected TextView accCalorie;

	/*** 用户的使用时间*/
	@ViewById(R.id.accTime)
	protected TextView accTime;

	/*** 添加到好友*/
	@ViewById(R.id.addToFriend)
	protected FrameLayout addToFriend;

	/*** 添加到好友文字*/
	@ViewById(R.id.addToFriendText)
	protected TextView addToFriendText;

	/*** 问候*/
	@ViewById(R.id.sayHello)
	protected FrameLayout sayHello;

	/*** 问候文字*/
	@ViewById(R.id.sayHelloText)
	protected TextView sayHelloText;

	/************* 下面好友圈 不动  部分*********************/
	/*** 点击之后 好友圈动态*/
	@ViewById(R.id.circle)
	protected ItemView circle;
	
	/*** 滑动的界面*/
	@ViewById(R.id.pullToZoomScrollView)
	protected PullToZoomScrollView pullToZoomScrollView;

	/**
	 * Profile to show. When it is null, getUserInfo and addFriend send no request, and the
	 * own-profile check in afterViews is skipped.
	 */
	@Extra
	protected String userId;

	/**
	 * Only sets the button text before the server answers; setUserInfo then sets the text again
	 * from the server's own friend flag.
	 */
	@Extra
	protected boolean isFriend;

	/**
	 * Stays null until a profile response succeeds, so clicks made before then do nothing, except
	 * the circle click, which shows its empty-circle toast.
	 */
	private UserInfo info;

	@ViewById(R.id.favorSports)
	protected LinearLayout favorSports;

	@ViewById(R.id.favorSportWapper)
	protected LinearLayout favorSportWapper;

	@ViewById(R.id.favorSport1)
	protected ImageView favorSport1;

	@ViewById(R.id.favorSport2)
	protected ImageView favorSport2;

	@ViewById(R.id.favorSport3)
	protected ImageView favorSport3;

	@ViewById(R.id.favorSport4)
	protected ImageView favorSport4;

	@ViewById(R.id.favorSport5)
	protected ImageView favorSport5;

	@ViewById(R.id.otherComment)
	protected TextView otherComment;

	@ViewById(R.id.zoomImage)
	protected ImageView zoomImage;

	/**
	 * 获取用户信息和添加好友的action
	 */
	private UserAction action;
	/**
	 * lastGreetTime and isToastShow throttle greetings to one per 5000 ms and limit the "greet
	 * more" toast to one per throttled burst; see sayHello().
	 */
	private long lastGreetTime = 0;
	private boolean isToastShow = false;
	/**
	 * Built on the main looper in afterViews; the greeting send callbacks post what=1 for success
	 * and what=0 for failure, so their toasts are shown on the main thread.
	 */
	private Handler handler ;
	/** 创建之后初始化视图*/
	@AfterViews
	protected void afterViews()
	{
		topbarText.setText(R.string.title_user_info);
		topbarRight.setVisibility(View.INVISIBLE);
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
		ViewUtils.setDrawableLeft(sayHelloText, R.drawable.say_hello, 16);
		ViewUtils.setDrawableLeft(addToFriendText, R.drawable.add_circle, 18);
		pullToZoomScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		pullToZoomScrollView.getPullRootView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		pullToZoomScrollView.setHeaderHeight(260);
		pullToZoomScrollView.setZoomViewHeight(300);

		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/square.ttf");
		accTime.setTypeface(typeface);
		accCalorie.setTypeface(typeface);
		handler = new Handler(getMainLooper()){
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 0:
					Toast.makeText(UserInfoActivity.this, R.string.post_failure, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(UserInfoActivity.this, R.string.post_success, Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			}
			
		};
		// 获取用户ID 判断 是否是本人，如果是，就隐藏 添加到好友和问候 的徽章框
		User user = ZKApplication.getUser_2();
		// The buttons are hidden only when a logged-in user exists and both IDs are non-null and
		// equal.
		if (userId != null && user != null && userId.equals(user.userId))
		{
			buttons.setVisibility(View.GONE);
		}
		// 已经是好友时，显示发送消息
		if (isFriend)
		{
			// Early label switch taken from the extra, so a known friend sees "send message"
			// before the profile arrives.
			addToFriendText.setText(R.string.send_message);
			ViewUtils.setDrawableLeft(addToFriendText, R.drawable.msg_icon, 18);
		}
		// 显示用户信息
		getUserInfo();
	}

	/** 监听 返回按钮 操作*/
	@Click(R.id.topbarLeft)
	protected void clickBack(View view)
	{
		finish();
	}

	/** 好友时打开聊天设置*/
	@Click(R.id.topbarRight)
	protected void topbarRight(View view)
	{
		// The settings screen opens only for friends, and it is started for a result so that a
		// deleted friendship comes back through onActivityResult.
		if (info != null && info.isFriend())
		{
			ChatSetting_.intent(this).extra("userInfo", info).startForResult(GET_CODE);
		}
	}

	/** 监听宅客圈的点击事件*/
	@Click(R.id.circle)
	protected void circle(View view)
	{
		// The user's community page opens only when the loaded note count is above zero. A count
		// of zero, or a profile that has not loaded yet, shows the empty-circle toast instead.
		if (info != null && info.notes > 0)
		{
			CommunityOfUserActivity_.intent(this).extra("userId", info.userId).extra("userName", info.userName).start();			
		}
		else
		{
			Toast.makeText(this, R.string.d_zaltarex_circle_0, Toast.LENGTH_SHORT).show();
		}
	}

	/** 监听添加到好友 按键*/
	@Click(R.id.addToFriend)
	protected void addToFriend(View view)
	{
		// The same button opens a chat for a friend and sends a friend invite otherwise. Nothing
		// happens until info has loaded.
		if (info != null && info.isFriend())
		{
			tochat();
		}
		else if (info != null)
		{
			addFriend();
		}
		
		
	}

	/**
	 * 首次进来时 　未登录成功 　点击　发送消息
	 * 成功之后 再跳转到发消息界面
	 * 如果已经登陆 直接跳转到发消息界面
	 */
	private void tochat()
	{
		// With a chat session already open, the chat starts at once. Otherwise loginHX runs first
		// and the same intent is built in its onSuccess. A login error or progress report starts
		// no chat.
		if ( EMChat.getInstance().isLoggedIn())
		{
			Intent tochat = new Intent(this, ChatActivity.class);
			tochat.putExtra("chatType", 1);
			User user = info.toUser();
			tochat.putExtra("chatUser", user);
			tochat.putExtra("userId", user.userId);
			startActivity(tochat);
		}
		else 
		{
			UserAction action = new UserAction(this);
			action.loginHX(new EMCallBack(){//回调
				@Override
				public void onSuccess() {
					// The login callback's startActivity is moved onto the UI thread with
					// runOnUiThread.
					runOnUiThread(new Runnable() {
						public void run() {
							Intent tochat = new Intent(UserInfoActivity.this, ChatActivity.class);
							tochat.putExtra("chatType", 1);
							User user = info.toUser();
							tochat.putExtra("chatUser", user);
							tochat.putExtra("userId", user.userId);
							startActivity(tochat);
						}
					});
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, String message) {
				}
			});
		}
	}

	
	@Click(R.id.sayHello)
	protected void sayHello(View view)
	{
		// The network is checked before any login attempt; with no connection only the
		// network-error toast is shown.
		if (NetUtils.hasNetwork(getApplicationContext())) {
			// 当前网络连接成功
			if ( EMChat.getInstance().isLoggedIn()) {
				sayHello();
			}else {
				UserAction action = new UserAction(this);
				action.loginHX(new EMCallBack(){//回调
					@Override
					public void onSuccess() {
						runOnUiThread(new Runnable() {
							public void run() {
								sayHello();
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, String message) {
					}
				});
			}
		} else {
			Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 发消息给好友
	 */
	private void sayHello()
	{
		// Leaves quietly when there is no chat session or no loaded profile, so a tap before the
		// profile loads sends nothing.
		if ( !EMChat.getInstance().isLoggedIn() || info == null){
			return;
		}
		// Example: a greeting sent at t=10000 and a tap at 14000 give a gap of 4000, which is at
		// most 5000, so only the first such tap shows greet_more. A tap at 15001 gives 5001, so
		// the greeting is sent and both fields reset. lastGreetTime starts at 0, so the first tap
		// always sends.
		long t = System.currentTimeMillis();
		if ( ( t - lastGreetTime) <= 5000 ){
			if ( !isToastShow ){
				isToastShow = true;
				Toast.makeText(getApplicationContext(), R.string.greet_more, Toast.LENGTH_SHORT).show();
			}
		}else{
			lastGreetTime = t;
			isToastShow = false;
			String txt = "（嗨，你好）我迈出了与你相识的第一步，你是否愿与我一同前行？";
			// The send result comes back through the handler (1 = success, 0 = failure), which
			// shows the matching toast.
			ChatUtils.sendText(txt, info.toUser(), new EMCallBack(){
				@Override
				public void onSuccess() {
					if ( handler != null)
					{
						handler.sendEmptyMessage(1);
					}
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, String message) {
					if ( handler != null)
					{
						handler.sendEmptyMessage(0);
					}
				}});
		}
	}

	/**
	 * 设置 用户信息
	 * @param info
	 */
	private void setUserInfo(UserInfo info)
	{
		if (info != null)
		{
			topbarText.setText(info.userName);
			this.info = info;
			// The requested userId is written into info, because circle() passes info.userId to
			// the community screen.
			this.info.userId = userId;
			name.setText(info.userName);
			String sexAgeString = "";
			// Any sex value other than "M", null included, shows the female label.
			if ("M".equals(info.sex))
			{
				sexAgeString += this.getString(R.string.sex_male);
			}
			else
			{
				sexAgeString += this.getString(R.string.sex_female);
			}
			// The age follows the sex label after four spaces, e.g. the male label, then four
			// spaces, then 25.
			sexAgeString += ("    " + info.age);
			sexAge.setText(sexAgeString);
			if (!TextUtils.isEmpty(info.address)){
				ViewUtils.setDrawableLeft(address, R.drawable.location_white, 14);
				address.setText(info.address);
			}
			else{
				address.setText("");
			}
			
			
			// At most one fraction digit and no grouping, in the default locale. For example,
			// 1234.56 becomes "1234.6" and 12.0 becomes "12".
			NumberFormat nf = NumberFormat.getInstance();
			nf.setMaximumFractionDigits(1);
			nf.setGroupingUsed(false);
			accTime.setText(nf.format(info.usedTime));
			accCalorie.setText(nf.format(info.calorie));
			// 获取 宅客圈的数字
			circle.setLabelText(getString(R.string.d_zaltarex_circle) + "(" + this.info.notes + ")");
			// 获取喜欢的运动，最多显示五个
			setFavorSport(info.favoriteSport);
			
			// The settings icon appears only for friends, to match the topbarRight click rule.
			if (info.isFriend())
			{
				topbarRight.setVisibility(View.VISIBLE);
				TopBarUtil.setTopbarIcon(this, topbarRight, R.drawable.setting_yellow);
			}
			else
			{
				topbarRight.setVisibility(View.INVISIBLE);
			}
			// The avatar URL is the download base joined with info.avatar, loaded into headIcon
			// with a circle crop.
			Glide
					.with(this)
					.load(Urls.DOWNLOAD_IMG + info.avatar)
					.transform(new BitmapTransformation[]{new CircleTransformation(this)})
					.into(headIcon);
			
			if (info.isFriend())
			{
				addToFriendText.setText(R.string.send_message);
				ViewUtils.setDrawableLeft(addToFriendText, R.drawable.msg_icon, 18);
			}
		}
		
	}

	private void setFavorSport(ArrayList<String> favor)
	{
		// An empty or null list hides both the divider line and the sports row.
		if (favor != null && favor.size() > 0)
		{
			line.setVisibility(View.VISIBLE);
			favorSportWapper.setVisibility(View.VISIBLE);
			int size = favor.size();
			// The limit matches the five slots getImageView can return; any higher index would get
			// null.
			if (size > 5) ////************** 最多显示五个***********************
			{
				size = 5;
			}
			for (int i = 0; i < size; i++)
			{
				int type = SportModel.getType(favor.get(i));				
				// These type codes, -1 among them, get no icon. Slots are not compacted: for [a,
				// skipped, b], slots 1 and 3 are set and slot 2 keeps its layout visibility.
				if (type == 20 
					|| type == 5 
					|| type == 6 
					|| type == 19 
					|| type == -1)
				{ // 不显示的运动类型
					continue;
				}
				ImageView iv = getImageView(i);
				iv.setVisibility(View.VISIBLE);
				iv.setImageResource(SportModel.getWhiteTypeIcon(type )); // 类型 然后 得到图标
			}
		}
		else
		{
			line.setVisibility(View.INVISIBLE);
			favorSportWapper.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Maps indexes 0 to 4 to the five sport icons and returns null for anything else.
	 * setFavorSport's cap keeps its calls inside that range.
	 */
	private ImageView getImageView(int i)
	{
		ImageView imageView = null;
		switch (i)
		{
			case 0:
				imageView = favorSport1;
				break;
			case 1:
				imageView = favorSport2;
				break;
			case 2:
				imageView = favorSport3;
				break;
			case 3:
				imageView = favorSport4;
				break;
			case 4:
				imageView = favorSport5;
				break;
			default:
				break;
		}
		return imageView;
	}

	/**
	 * 获取 用户信息
	 */
	private void getUserInfo()
	{
		if (userId != null)
		{
			// A single UserAction is created lazily and shared with addFriend.
			if (action == null)
			{
				action = new UserAction(this);
			}
			action.getUserInfo(userId, new Request.OnResultListener<UserInfo>(){

				@Override
				public void onResult(int status, ServerError error, UserInfo result, Object... datas)
				{
					
					// Only status 1 with a non-null result updates the screen. Any other response
					// leaves the views as set in afterViews.
					if (status == 1 && result != null )
					{
						setUserInfo(result);
					}
				}});
		}
	}

	/*** 发送好友邀请*/
	private void addFriend()
	{
		if (userId != null)
		{
			if (action == null)
			{
				action = new UserAction(this);
			}
			action.addFriend(userId, new Request.OnResultListener<Boolean>(){

				@Override
				public void onResult(int status, ServerError error, Boolean result, Object... objects)
				{
					if (status == 1)
					{
						// A null result counts as false, so it shows the failure toast.
						Boolean isSuccess = result != null ? result : false;
						if (isSuccess)
						{
							Toast.makeText(UserInfoActivity.this, R.string.invite_message_send_success, Toast.LENGTH_SHORT)
									.show();
						}
						else
						{
							Toast.makeText(UserInfoActivity.this, R.string.invite_message_send_failuer, Toast.LENGTH_SHORT)
									.show();
						}
					}
					else
					{
						// Error code 1011 gets the repeat-invite text and 1012 the already-friends
						// text. Other failures show nothing.
						if (error != null && error.code == 1011)
						{
							Toast.makeText(UserInfoActivity.this, R.string.invite_message_send_repeat, Toast.LENGTH_SHORT)
									.show();
						}
						else if (error != null && error.code == 1012)
						{
							Toast.makeText(UserInfoActivity.this, R.string.invite_message_already_friend, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to GET_CODE is handled. With isDelete set, the screen goes back
		// to its non-friend state: the friend flag is cleared, the settings icon is hidden, and
		// the add-friend label and icon return.
		if (requestCode == GET_CODE && resultCode == RESULT_OK)
		{
			boolean isDelete = data.getBooleanExtra("isDelete", false);
			if (isDelete)
			{
				if (info != null)
				{
					info.isFriend = 0;
				}
				topbarRight.setVisibility(View.INVISIBLE);
				addToFriendText.setText(R.string.add_to_friend);
				ViewUtils.setDrawableLeft(addToFriendText, R.drawable.add_circle, 18);
			}
		}
	}
}
