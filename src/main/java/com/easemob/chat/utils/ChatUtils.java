/*
 * Sends chat text messages through the Easemob chat manager. sendText first makes sure the current
 * user's nickname is set, using setCurrentNickName, which works on a new thread and skips the
 * server call when the name equals the last one that was set successfully. Only after that
 * callback reports success is the message built, given "from" and "to" JSON attributes by
 * putAttribute, added to the conversation and sent.
 */
package com.easemob.chat.utils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.User;

public class ChatUtils {
	
	public interface OnUpdateNickNameListener {
		public void onUpdate(boolean isSuccess);
	}

	/**
	 * Holds the last nickname the server accepted; shared by every thread that setCurrentNickName
	 * starts.
	 */
	private static String lastNickName = "";
	/**
	 * 设置当前用户的昵称（在新线程中执行）
	 * @param nickName 昵称
	 * @param listener 设置昵称回调
	 */
	public static void setCurrentNickName(final String nickName, 
			final OnUpdateNickNameListener listener) {
		// The listener is called on this new thread, not on the caller's thread.
		Thread t = new Thread() {
			@Override
			public void run() {
				if (!nickName.equals(lastNickName)) {
					boolean isSuccess = EMChatManager.getInstance()
							.updateCurrentUserNick(nickName);
					// The name is cached only when the update succeeds, so a later call with a
					// failed name retries it.
					if (isSuccess) {
						lastNickName = nickName;
					}
					if (listener != null) {
						listener.onUpdate(isSuccess);
					}
				} else if (listener != null) {
					// An unchanged name reports success without contacting the server.
					listener.onUpdate(true);
				}
			}
		};
		
		t.start();
	}
	
	private static void putAttribute(EMMessage message, User toChatUser) {
		Gson gson = new Gson();
		User fromUser = ZKApplication.getLastUser();
		// The JSON round trip makes a separate User, so masking phone and password below leaves
		// the stored current user unchanged.
		User temp = gson.fromJson(gson.toJson(fromUser), User.class);
		temp.phone = "***";
		temp.userPassword = "***";
		message.setAttribute("from", gson.toJson(temp));
		message.setAttribute("to", gson.toJson(toChatUser));
	}
	/**
	 *  发送文本消息
	 * @param content 消息内容
	 * @param toChatUser 接受消息人
	 * @param callBack 
	 */
	public static void sendText(final String content, final User toChatUser, final EMCallBack callBack) {
		// Empty content returns at once and the callback is never invoked.
		if (content.length() > 0) {
			String nickName = ZKApplication.getLastUser().userName;
			setCurrentNickName(nickName, new OnUpdateNickNameListener() {
				@Override
				public void onUpdate(boolean isSuccess) {
					if (isSuccess) {
						EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
						TextMessageBody txtBody = new TextMessageBody(content);
						message.addBody(txtBody);
						message.setReceipt(toChatUser.userId);
						
						putAttribute(message, toChatUser);
						
						EMConversation conversation = EMChatManager.getInstance()
								.getConversation(toChatUser.userId);
						conversation.addMessage(message);
						
						EMChatManager.getInstance().sendMessage(message, callBack);
					} else {
						// A failed nickname update is reported with error code 0 and the message
						// is never created.
						callBack.onError(0, "nick name is error");
					}
				}
			});
		}
	}
	
}
