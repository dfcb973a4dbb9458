/*
 * Shows the chat conversation list with a hidden title bar, an error banner for the chat
 * connection and three shortcut buttons: search, code scan and own code. It also adds one extra
 * row that gathers friend-invite messages. Pending invites are fetched from the server when the
 * view is created and on every resume. Accept and refuse results arrive as local broadcasts and
 * are kept in handleMessage. refreshInviteConversation merges both lists into that one row and
 * pushes the total to MainActivity. A click branches on which of three kinds a ZkConversation
 * wraps: a chat-SDK conversation, a command conversation or the invite row.
 */
package com.zaltarex.sport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.db.InviteMessgeDao;
import com.easemob.chat.ui.ChatActivity;
import com.easemob.easeui.widget.EaseTitleBar;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.NetUtils;
import com.google.gson.Gson;
import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.UserAction;
import com.zaltarex.sport.bean.CmdConversation;
import com.zaltarex.sport.bean.Group;
import com.zaltarex.sport.bean.InviteConversation;
import com.zaltarex.sport.bean.InviteMessage;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.bean.ZkConversation;
import com.zaltarex.view.utils.ViewUtils;
import com.zaltarex.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Casts getActivity() to MainActivity to update unread badges, so it must be hosted by
 * MainActivity.
 */
public class ZkConversationListFragment extends ZkBaseConversationListFragment implements View.OnClickListener {
	private View addFriend;
	private View zdCodeScan;
	private View barCodeScan;
	private TextView addFriendText;
	private TextView zdCodeScanText;
	private TextView barCodeScanText;
	private PopupMenu popupWind;
	/**
	 * Reused across refreshes: cleared and refilled rather than replaced.
	 */
	private InviteConversation inviteConversation;
	/**
	 * Wraps inviteConversation, so that the same row object can be found in conversationList,
	 * added again or removed.
	 */
	private ZkConversation zkInviteConversation;
	/**
	 * 邀请消息
	 */
	private  ArrayList<InviteMessage> messages;
	/**
	 * 邀请消息处理结果：被接受，被拒绝
	 */
	private ArrayList<InviteMessage> handleMessage;
	private TextView errorText;
	private UserAction action;
	/**
	 * Time of the last reconnect attempt in milliseconds; starting at 0 lets the first click
	 * through.
	 */
	long interval = 0;
	@Override
	protected void initView() {
		super.initView();
		// The banner goes into the base class's errorItemContainer; onConnectionDisconnected later
		// sets its text through errorText.
		View errorView = View.inflate(getActivity(), R.layout.em_chat_neterror_item, null);
		errorItemContainer.addView(errorView);
		errorText = (TextView) errorView.findViewById(R.id.tv_connect_errormsg);
		//移除自带的搜索框
		setSearchBarVisibility(View.GONE);

		//点击错误提示重新登录聊天服务器
		errorView.findViewById(R.id.em_chat_error).setOnClickListener(this);
		//titlebar
		EaseTitleBar titlebar = (EaseTitleBar)this.getView().findViewById(R.id.title_bar);
		titlebar.setTitle(R.string.title_chat);
		// The title is set, but the whole bar is hidden, so it never shows.
		titlebar.setVisibility(View.GONE);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		addFriend = view.findViewById(R.id.addFriend);
		zdCodeScan = view.findViewById(R.id.zdCodeScan);
		barCodeScan = view.findViewById(R.id.barCodeScan);
		
		addFriendText = (TextView) view.findViewById(R.id.addFriendText);
		zdCodeScanText = (TextView) view.findViewById(R.id.zdCodeScanText);
		barCodeScanText = (TextView) view.findViewById(R.id.barCodeScanText);
		
		// Reads yellowColor from the activity theme, falling back to R.color.yellow when the theme
		// lacks it; recycle() must follow once the value is read.
		TypedArray ta = getActivity().obtainStyledAttributes(new int[] {
				R.attr.yellowColor });
		int yellowColor = ta.getColor(0, getResources().getColor(R.color.yellow));
		ta.recycle();
		ViewUtils.setDrawableLeft(addFriendText, R.drawable.search_icon_yellow, 16, yellowColor);
		ViewUtils.setDrawableLeft(zdCodeScanText, R.drawable.zd_code, 16, yellowColor);
		ViewUtils.setDrawableLeft(barCodeScanText, R.drawable.mycode_icon_yellow, 16, yellowColor);
		addFriend.setOnClickListener(this);
		zdCodeScan.setOnClickListener(this);
		barCodeScan.setOnClickListener(this);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver();
		loadInviteMessge();
	}
	@Override
    protected void setUpView() {
        super.setUpView();
        // 长按弹出删除会话菜单
        conversationListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows that wrap an SDK conversation get the delete menu; command and invite
                // rows, or other item types, reach return false.
                final Object o = parent.getAdapter().getItem(position);
                if(o instanceof ZkConversation){
                	final ZkConversation zkconversation = (ZkConversation)o;
                	if(zkconversation.emconversation != null){
                		// The popup is built once and reused, but its listener is set again on
                		// each long press so that it deletes the row just pressed.
                		if (popupWind == null) {
                			popupWind = new PopupMenu(getActivity());
                			popupWind.setWidth(180);
                			popupWind.setItemHeight(48, 1);
                			popupWind.add(getString(R.string.delete_conversation));
                		}
	            		popupWind.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
	                        @Override
	                        public void onOptionsItemSelected(PopupMenu.MenuItem item) {
	                        	EMConversation conversation = zkconversation.emconversation;
						        // Deletes the SDK conversation, then the invite records stored
						        // under the same username, then rebuilds the list before the
						        // unread badge is updated.
						        EMChatManager.getInstance().deleteConversation(conversation.getUserName(), conversation.isGroup(), true);
						        InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(getActivity());
	                            inviteMessgeDao.deleteMessage(conversation.getUserName());
						        refresh();
						        // 更新消息未读数
						        ((MainActivity) getActivity()).updateUnreadLabel();
	                        }
	                    });
	            		popupWind.show();
	                	// Returning true consumes the long press so that no item click follows it.
	                	return true;
                	}
                }
                return false;
            }
        });
        // 点击进入会话页面
        conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Object obj = parent.getAdapter().getItem(position);
            	Intent intent = null;
            	if(obj instanceof ZkConversation){
            		ZkConversation zkconversation = (ZkConversation)obj;
                	if(zkconversation.emconversation != null){
	            		EMConversation conversation = zkconversation.emconversation;
		                // 获取用户username或者群聊groupid
		                String username = conversation.getUserName();
		                // A conversation whose id equals the logged-in user only shows a toast.
		                if (username.equals(EMChatManager.getInstance().getCurrentUser()))
		                    Toast.makeText(getActivity(), R.string.Cant_chat_with_yourself, 0).show();
		                else {
		                    // 进入聊天页面
		                    intent = new Intent(getActivity(), ChatActivity.class);
		                    // chatType values set here are 1 for single chat, 2 for group and 3
		                    // for chat room.
		                    if(conversation.isGroup()){
		                        if(conversation.getType() == EMConversation.EMConversationType.ChatRoom){
		                            // 聊天室
		                            intent.putExtra("chatType", 3);
		                        }else{
		                        	intent.putExtra("chatType", 2);
		                        	try {
										// Group details are JSON in the last message's "to"
										// attribute; if the attribute is missing, the exception is
										// caught and the chat opens without a "group" extra.
										String groupStr = conversation.getLastMessage().getStringAttribute("to");
										Gson gson = new Gson();
				                		Group group = gson.fromJson(groupStr, Group.class); 
				                		intent.putExtra("group", group);
									} catch (EaseMobException e) {
										e.printStackTrace();
									}
		                        }
		                        
		                    }else{
		                    	intent.putExtra("chatType", 1);
		                    	try {
		                    		User user  = null;
		                    		EMMessage msg =  conversation.getLastMessage();
		                    		// The peer's profile is in "from" when the last message was
		                    		// received and in "to" when it was sent, so the parsed user is
		                    		// always the other party.
		                    		if(msg.direct == EMMessage.Direct.RECEIVE){
		                    			String userStr = msg.getStringAttribute("from");
                    					Gson gson = new Gson();
			                    		user = gson.fromJson(userStr, User.class);
		                    		}else{
		                    			String userStr = msg.getStringAttribute("to");
                    					Gson gson = new Gson();
			                    		user = gson.fromJson(userStr, User.class); 
		                    		}
			                		intent.putExtra("chatUser", user);
				                } catch (EaseMobException e) {
									e.printStackTrace();
				                }
		                    }
		                    // For group and room chats the username is the group id.
		                    intent.putExtra("userId", username);
		                    startActivity(intent);
		                }
	            	}else if(zkconversation.cmdconversation != null){
	            		CmdConversation cmdconversation = zkconversation.cmdconversation;
	            		intent = new Intent(getActivity(), ChatActivity.class);
	            		// A command conversation always opens as a single chat; its unread count
	            		// and the conversation itself go along with it.
	            		User user = cmdconversation.toUser();
	            		intent.putExtra("chatType", 1);
	            		intent.putExtra("chatUser", user);
						intent.putExtra("userId", user.userId);
	            		intent.putExtra("unreadCmdMessageCount", cmdconversation.getUnreadMsgCount());
						intent.putExtra("cmdConversation", cmdconversation);
						startActivity(intent);
	            	}else if(zkconversation.inviteconversation != null){
	            		// Handled results are passed on once and then cleared, which also
	            		// recomputes the invite row and the badge count. With no results, the list
	            		// activity opens without extras.
	            		if(handleMessage != null && handleMessage.size() > 0){
							FriendMessageListActivity_.intent(getActivity()).parcelableArrayListExtra("handleMessage", handleMessage).start();
							clearHandleMessageAndRefreshListView();
						}else{
							FriendMessageListActivity_.intent(getActivity()).start();
						}
	            	}
            	}
            }
        });
    }
	
	@Override
	protected void onConnectionDisconnected() {
		super.onConnectionDisconnected();
		// Tells "server unreachable" apart from "no network" by checking the device's
		// connectivity.
		if (NetUtils.hasNetwork(getActivity())){
			errorText.setText(R.string.can_not_connect_chat_server_connection);
		}else{
			errorText.setText(R.string.the_current_network);
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addFriend:
			SearchActivity_.intent(getActivity()).start();
			break;
		case R.id.em_chat_error:
			// 3秒内只重连一次
			long curTime = System.currentTimeMillis();
			// Example: clicks at 10000 and 12500 give a gap of 2500, which is not over 3000, so
			// the second is ignored; a click at 13001 reconnects and becomes the new interval.
			if ((curTime - interval) > 3000) {
				interval = curTime;
				User user = ZKApplication.getUser_2();
				// With no current user nothing happens. The callbacks are empty, so success or
				// failure shows only through the base class's connection handling.
				if (user != null)
					EMChatManager.getInstance().login(user.userId, "<CHAT_PASSWORD>", new EMCallBack() {

						@Override
						public void onSuccess() {
						}

						@Override
						public void onProgress(int progress, String status) {

						}

						@Override
						public void onError(int code, String message) {

						}
					});
			}
			break;
		case R.id.zdCodeScan:
			Intent scan = new Intent(getActivity(), CaptureActivity.class);
			startActivity(scan);
			break;
		case R.id.barCodeScan:
			MyCodeActivity_.intent(getActivity()).start();
			break;
		default:
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Fetches again on every resume so that invites handled elsewhere drop out of the row.
		loadInviteMessge();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Uses the application context, matching registerReceiver, so the same
		// LocalBroadcastManager instance is used.
		unregisterReceiver();
	}
	
	public boolean isEmpty(){
		// A list not yet created counts as empty.
		return conversationList != null ? conversationList.isEmpty() : true;
		
	}
	/**
	 * Rebuilds the invite row from scratch: pending invites first, then handled results. Example:
	 * 2 pending plus 1 accepted gives a count of 3, the row stays and MainActivity gets 3; with
	 * both lists empty the row is removed and the count is 0.
	 */
	private void refreshInviteConversation(){
		if(inviteConversation == null){
			inviteConversation = new InviteConversation();
		}else{
			inviteConversation.clear();
		}
		if(messages != null && messages.size() > 0){
			inviteConversation.addAllMessage(messages);
		}
		if(this.handleMessage != null && this.handleMessage.size() > 0){
			inviteConversation.addAllMessage(this.handleMessage);
		}
		if(inviteConversation.getMsgCount() > 0){
			if(zkInviteConversation == null){
				zkInviteConversation = new ZkConversation(inviteConversation);
				// When the wrapper already exists, only the else branch runs; the contains check
				// then adds the row back if an earlier zero count removed it.
				conversationList.add(zkInviteConversation);
			}else{
				zkInviteConversation.inviteconversation = inviteConversation;
			}
			if(!conversationList.contains(zkInviteConversation)){
				conversationList.add(zkInviteConversation);
			}
			conversationListView.setData(conversationList);
			refreshUnreadMsgCountInMainActivity(inviteConversation.getMsgCount());
		}else{
			if(zkInviteConversation != null){
				conversationList.remove(zkInviteConversation);
			}
			conversationListView.setData(conversationList);
			refreshUnreadMsgCountInMainActivity(0);
		}
	}
	
	
	/**
	 * The list is created lazily and duplicates are not filtered; the same message received twice
	 * counts twice.
	 */
	private void addHandleMessage(InviteMessage msg){
		if(handleMessage == null){
			handleMessage = new ArrayList<InviteMessage>();
		}
		handleMessage.add(msg);
	}
	
	private void clearHandleMessageAndRefreshListView(){
		if(handleMessage != null){
			handleMessage.clear();
		}
		refreshInviteConversation();
	}
	private void refreshUnreadMsgCountInMainActivity(int count){
		// getActivity() is null once detached, which can happen when the server result arrives
		// late.
		if(getActivity() != null){
			((MainActivity)getActivity()).refreshUnreadInviteMsgCount(count);
		}
	}
	/**
	 * messages is emptied before the request, so if the call fails or returns nothing the row
	 * loses its stale pending invites. refreshInviteConversation runs in every outcome.
	 */
	private void loadInviteMessge(){
		if(action == null){
			action = new UserAction(getActivity());
		}
		if(messages != null){
			messages.clear();
		}
		action.getFriendInviteMessage(new Request.OnResultListener<List<InviteMessage>>() {

			@Override
			public void onResult(int status, ServerError error, List<InviteMessage> result, Object... obj) {
				// Only status 1 with a non-empty result replaces the pending list.
				if(status == 1 && result != null && result.size() > 0){
					if(messages == null){
						messages = new ArrayList<InviteMessage>();
					}else{
						messages.clear();
					}
					messages.addAll(result);
				} 
				refreshInviteConversation();
			}
		});
	}
	
	
	
	
	/**
	 * Mapping: invites added, accepted or refused by this user trigger a new fetch from the
	 * server. The other side's accept or refuse carries an InviteMessage that is appended locally.
	 * Command pushes refresh the base list and then apply the invite row again.
	 */
	BroadcastReceiver broadcaseReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// This local action hides the UserAction field of the same name.
			String action = intent.getAction();
			if("com.zaltarex.sport.ACTION_CMD_BEADDFRIEND".equals(action) || "com.zaltarex.sport.ACTION_ACCEPTFRIEND".equals(action) || "com.zaltarex.sport.ACTION_REFUSEFRIEND".equals(action)){
				loadInviteMessge();
			}else if("com.zaltarex.sport.ACTION_CMD_BEACCEPTFRIEND".equals(action)){
				InviteMessage inviteMessage = intent.getParcelableExtra("inviteMessage");
				if(inviteMessage != null){
					addHandleMessage(inviteMessage);
					refreshInviteConversation();
				}
			}else if("com.zaltarex.sport.ACTION_BEREFUSEFRIEND".equals(action)){
				InviteMessage inviteMessage = intent.getParcelableExtra("inviteMessage");
				if(inviteMessage != null){
					addHandleMessage(inviteMessage);
					refreshInviteConversation();
				}
			}else if("com.zaltarex.sport.ACTION_CMD_NORMAL".equals(action) || 
					"com.zaltarex.sport.ACTION_CMD_GYMPUSH".equals(action) ||
					"com.zaltarex.sport.ACTION_CMD_CARD".equals(action) ||
					"com.zaltarex.sport.ACTION_CMD_BODYEXAMPUSH".equals(action) ||
					"com.zaltarex.sport.ACTION_CMD_CODESCANNED".equals(action)
					){
				refresh();
				refreshInviteConversation();
			}
		}
	};
	
	private void registerReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zaltarex.sport.ACTION_CMD_BEADDFRIEND");
		filter.addAction("com.zaltarex.sport.ACTION_ACCEPTFRIEND");
		filter.addAction("com.zaltarex.sport.ACTION_REFUSEFRIEND");
		filter.addAction("com.zaltarex.sport.ACTION_CMD_BEACCEPTFRIEND");
		filter.addAction("com.zaltarex.sport.ACTION_BEREFUSEFRIEND");
		filter.addAction("com.zaltarex.sport.ACTION_CMD_CARD");
		filter.addAction("com.zaltarex.sport.ACTION_CMD_CODESCANNED");
		filter.addAction("com.zaltarex.sport.ACTION_CMD_GYMPUSH");
		filter.addAction("com.zaltarex.sport.ACTION_CMD_NORMAL");
		filter.addAction("com.zaltarex.sport.ACTION_CMD_BODYEXAMPUSH");
		// Only broadcasts sent through LocalBroadcastManager in this process arrive; each action
		// here needs a matching branch in onReceive.
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(broadcaseReceiver, filter);
	}
	
	private void unregisterReceiver(){
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(broadcaseReceiver);
	}
}
