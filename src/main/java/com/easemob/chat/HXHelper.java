package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;

/**
 * The app's entry to the chat SDK: started by ZKApplication, told the user after each chat login,
 * and keeps the chat notification settings (the Model) across runs.
 */
public class HXHelper {
	private static HXHelper instance;

	private Model model;
	private String currentUserName;

	public static synchronized HXHelper getInstance() {
		if (instance == null) {
			instance = new HXHelper();
		}
		return instance;
	}

	/** Loads the saved notification settings into the chat options. */
	public void init(Context context) {
		model = new Model(context.getApplicationContext());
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
		EMChatManager.getInstance().logout(callback);
	}

	/** Chat notification settings, saved in preferences. */
	public static class Model {
		private final SharedPreferences prefs;

		Model(Context context) {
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
