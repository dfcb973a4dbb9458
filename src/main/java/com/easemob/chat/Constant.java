/*
 * Extends EaseConstant with fixed string keys for the app: usernames for the fixed list entries
 * (new friends, groups, chat room, robots), broadcast action names for contact and group list
 * changes and for friend-request command messages, two account-state markers, and a message
 * attribute key. Every value is a plain string literal, so callers only compare or pass them;
 * changing one changes the key every sender and receiver must agree on.
 */
package com.easemob.chat;

import com.easemob.easeui.EaseConstant;

public class Constant extends EaseConstant {
	
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String GROUP_USERNAME = "item_groups";
	public static final String CHAT_ROOM = "item_chatroom";
	public static final String CHAT_ROBOT = "item_robots";
	

	/** 通知更新好友列表 */
	public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";

	/** 通知更新群组列表 */
	public static final String ACTION_GROUP_CHANAGED = "action_group_changed";

	public static final String ACCOUNT_REMOVED = "account_removed";
	public static final String ACCOUNT_CONFLICT = "conflict";

	/** 消息属性 */
	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";

	/** 接受到申请好友的cmd消息 */
	public static final String ACTION_CMD_BEADDFRIEND = "com.zaltarex.sport.ACTION_CMD_BEADDFRIEND";
	/** 接受到接受好友邀请的cmd消息 */
	public static final String ACTION_CMD_BEACCEPTFRIEND = "com.zaltarex.sport.ACTION_CMD_BEACCEPTFRIEND";
	/** 接受到拒绝好友邀请的cmd消息 */
	public static final String ACTION_CMD_BEREFUSEFRIEND = "com.zaltarex.sport.ACTION_BEREFUSEFRIEND";
	/** 同意申请好友的广播 */
	public static final String ACTION_ACCEPTFRIEND  = "com.zaltarex.sport.ACTION_ACCEPTFRIEND";
	/** 拒绝申请好友的广播 */
	public static final String ACTION_REFUSEFRIEND = "com.zaltarex.sport.ACTION_REFUSEFRIEND";
	/**
	 * These five command actions share the same prefix as the friend actions above; each value is
	 * distinct, so a receiver can tell them apart by exact string match.
	 */
	public static final String ACTION_CMD_GYMPUSH = "com.zaltarex.sport.ACTION_CMD_GYMPUSH";
	public static final String ACTION_CMD_BODYEXAMPUSH = "com.zaltarex.sport.ACTION_CMD_BODYEXAMPUSH";
	public static final String ACTION_CMD_CARD = "com.zaltarex.sport.ACTION_CMD_CARD";
	public static final String ACTION_CMD_CODESCANNED = "com.zaltarex.sport.ACTION_CMD_CODESCANNED";
	public static final String ACTION_CMD_NORMAL = "com.zaltarex.sport.ACTION_CMD_NORMAL";

}
