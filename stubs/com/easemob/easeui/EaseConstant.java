// Stand-in for the chat UI library's EaseConstant (com.easemob.easeui): names of the extras a chat screen takes.
package com.easemob.easeui;

public class EaseConstant {
	public static final String EXTRA_USER_ID = "userId";
	public static final String EXTRA_CHAT_USER = "chatUser";
}
