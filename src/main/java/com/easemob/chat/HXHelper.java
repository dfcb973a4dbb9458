/*
 * Process-wide singleton that connects the chat SDK to the app. init must run before anything else
 * uses it, because it sets appContext and model and registers cmdListener, which turns every
 * incoming command event into a local broadcast. Model's setters only write preferences; init is
 * the place shown that copies them into the SDK's chat options. Login state and logout are passed
 * straight through to the SDK.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.zaltarex.sport.bean.CmdMessage;
import com.zaltarex.sport.bean.InviteMessage;
import com.zaltarex.sport.dao.DaoFactory;

import java.util.Locale;

/**
 * The app's entry to the chat SDK: started by ZKApplication, told the user after each chat login,
 * and keeps the chat notification settings (the Model) across runs. The server's command messages
 * (action, and their fields as JSON in the attribute "data") are broadcast locally as
 * com.zaltarex.sport.ACTION_CMD_ + action: a gym's, stored, with "cmdMessage"; a friend invite's
 * with "inviteMessage", as the server keeps the invites.
 */
public class HXHelper {
	private static HXHelper instance;

	private Context appContext;
	private Model model;
	private String currentUserName;

	/**
	 * Called by the chat SDK for each event it delivers; the body is read as a CmdMessageBody.
	 */
	private final EMEventListener cmdListener = new EMEventListener() {
		@Override
		public void onEvent(EMMessage message) {
			String action = ((CmdMessageBody) message.getBody()).action;
			// Upper-casing with Locale.ENGLISH gives the same intent action on every device
			// locale; for example, action "add_friend" produces an action ending in ADD_FRIEND.
			Intent intent = new Intent("com.zaltarex.sport.ACTION_CMD_" + action.toUpperCase(Locale.ENGLISH));
			try {
				String data = message.getStringAttribute("data");
				// Actions ending in "friend" carry an invite, which is only forwarded; every other
				// action is stored before it is broadcast.
				if (action.endsWith("friend")) {
					intent.putExtra("inviteMessage", new Gson().fromJson(data, InviteMessage.class));
				} else {
					CmdMessage msg = new Gson().fromJson(data, CmdMessage.class);
					// Values from the message itself replace whatever the JSON held, so the stored
					// row always matches the message's id, recipient and action.
					msg.messageId = message.getMsgId();
					msg.toId = message.getTo();
					msg.action = action;
					// The row is inserted before the broadcast, so receivers can already read it.
					DaoFactory.createCmdMessageDao(appContext, msg.toId).insert(msg);
					intent.putExtra("cmdMessage", msg);
				}
			} catch (EaseMobException e) {
				// If reading the "data" attribute throws, the event is dropped: nothing is stored
				// and nothing is broadcast.
				return;
			}
			// LocalBroadcastManager keeps the intent inside this process.
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
		}
	};

	/**
	 * Creation happens under the class lock, so concurrent first calls still share one instance.
	 */
	public static synchronized HXHelper getInstance() {
		if (instance == null) {
			instance = new HXHelper();
		}
		return instance;
	}

	/** Loads the saved notification settings into the chat options and listens for command messages. */
	public void init(Context context) {
		appContext = context.getApplicationContext();
		model = new Model(appContext);
		EMChatManager.getInstance().registerEventListener(cmdListener);
		// Reads the SDK's current options, overwrites the three notification settings and writes
		// the options back, so every other option keeps the value the SDK had.
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setNoticeBySound(model.getSettingMsgSound());
		options.setNoticedByVibrate(model.getSettingMsgVibrate());
		options.setShowNotificationInBackgroud(model.getSettingMsgNotification());
		EMChatManager.getInstance().setChatOptions(options);
	}

	public Model getModel() {
		return model;
	}

	public void setCurrentUserName(String userName) {
		currentUserName = userName;
	}

	/** The chat here has no group or contact events, so there is nothing to listen to. */
	public void registerGroupAndContactListener() {
	}

	public boolean isLoggedIn() {
		return EMChat.getInstance().isLoggedIn();
	}

	/** unbindDeviceToken: this chat has no push token to unbind. */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		currentUserName = null;
		// The user name is cleared before the SDK call, even if logout later reports failure
		// through the callback.
		EMChatManager.getInstance().logout(callback);
	}

	/** Chat notification settings, saved in preferences. */
	public static class Model {
		private final SharedPreferences prefs;

		Model(Context context) {
			// Each setting defaults to true until it is first set, and apply writes to disk in the
			// background while the new value is readable at once.
			prefs = context.getSharedPreferences("hx_settings", Context.MODE_PRIVATE);
		}

		public boolean getSettingMsgSound() {
			return prefs.getBoolean("msg_sound", true);
		}

		public void setSettingMsgSound(boolean on) {
			prefs.edit().putBoolean("msg_sound", on).apply();
		}

		public boolean getSettingMsgVibrate() {
			return prefs.getBoolean("msg_vibrate", true);
		}

		public void setSettingMsgVibrate(boolean on) {
			prefs.edit().putBoolean("msg_vibrate", on).apply();
		}

		public boolean getSettingMsgNotification() {
			return prefs.getBoolean("msg_notification", true);
		}

		public void setSettingMsgNotification(boolean on) {
			prefs.edit().putBoolean("msg_notification", on).apply();
		}
	}
}
