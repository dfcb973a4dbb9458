// Stand-in for the chat SDK's EMChatManager (com.easemob.chat): login, conversations, message and command delivery in memory, no server.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every user's conversations live in this process. A sent message is stored in the sender's
 * conversation and a copy, unread, in the receiver's, which the receiver sees after logging in.
 * A command message, which the server sends, reaches the event listeners once its receiver is logged in.
 * Callbacks run on the calling thread.
 */
public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();

	/** owner -> (peer -> conversation) */
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	private final Map<String, String> nicks = new HashMap<String, String>();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private final List<EMEventListener> eventListeners = new ArrayList<EMEventListener>();
	/** receiver -> command messages not yet delivered */
	private final Map<String, List<EMMessage>> commands = new HashMap<String, List<EMMessage>>();
	private EMChatOptions options = new EMChatOptions();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * The password is never checked, and any non-empty name logs in at once on this thread, where
	 * the SDK authenticates with its server asynchronously.
	 */
	public void login(String userName, String password, EMCallBack callback) {
		if (userName == null || userName.length() == 0) {
			callback.onError(-1, "no user name");
			return;
		}
		currentUser = userName;
		for (EMConnectionListener l : listeners()) {
			l.onConnected();
		}
		callback.onSuccess();
		deliverCommands();
	}

	public void logout(EMCallBack callback) {
		currentUser = null;
		for (EMConnectionListener l : listeners()) {
			l.onDisconnected(0);
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public synchronized boolean updateCurrentUserNick(String nick) {
		if (currentUser == null) {
			return false;
		}
		nicks.put(currentUser, nick);
		return true;
	}

	/** Conversations are always in memory, so there is nothing to load. */
	public void loadAllConversations() {
	}

	public EMConversation getConversation(String userName) {
		return conversation(currentUser, userName);
	}

	/** The current user's conversations, by peer. */
	public synchronized Map<String, EMConversation> getAllConversations() {
		return new LinkedHashMap<String, EMConversation>(owned(currentUser));
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation c : owned(currentUser).values()) {
			count += c.getUnreadMsgCount();
		}
		return count;
	}

	public synchronized boolean deleteConversation(String userName, boolean isGroup, boolean deleteMessages) {
		return owned(currentUser).remove(userName) != null;
	}

	/**
	 * The callback runs before this returns, on the caller's thread, where the SDK sends through
	 * its server and calls back later from its own thread.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		String from = currentUser;
		if (from == null) {
			callback.onError(-1, "not logged in");
			return;
		}
		String to = message.getTo();
		if (to == null || to.length() == 0) {
			callback.onError(-1, "no receiver");
			return;
		}
		conversation(from, to).addMessage(message);
		if (!to.equals(from)) {
			conversation(to, from).addMessage(message.receivedCopy());
		}
		callback.onSuccess();
	}

	/** The server's side: a command message to its receipt. */
	public void sendCmdMessage(EMMessage message) {
		synchronized (this) {
			List<EMMessage> queue = commands.get(message.getTo());
			if (queue == null) {
				queue = new ArrayList<EMMessage>();
				commands.put(message.getTo(), queue);
			}
			queue.add(message.receivedCopy());
		}
		deliverCommands();
	}

	public synchronized void registerEventListener(EMEventListener listener) {
		if (!eventListeners.contains(listener)) {
			eventListeners.add(listener);
		}
	}

	private void deliverCommands() {
		List<EMMessage> mine;
		List<EMEventListener> listeners;
		synchronized (this) {
			mine = currentUser == null ? null : commands.remove(currentUser);
			listeners = new ArrayList<EMEventListener>(eventListeners);
		}
		for (int i = 0; mine != null && i < mine.size(); i++) {
			for (EMEventListener l : listeners) {
				l.onEvent(mine.get(i));
			}
		}
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void setChatOptions(EMChatOptions options) {
		this.options = options;
	}

	public synchronized void addConnectionListener(EMConnectionListener listener) {
		if (!connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public synchronized void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	private synchronized List<EMConnectionListener> listeners() {
		return new ArrayList<EMConnectionListener>(connectionListeners);
	}

	private synchronized Map<String, EMConversation> owned(String owner) {
		String key = owner == null ? "" : owner;
		Map<String, EMConversation> map = conversations.get(key);
		if (map == null) {
			map = new LinkedHashMap<String, EMConversation>();
			conversations.put(key, map);
		}
		return map;
	}

	private synchronized EMConversation conversation(String owner, String peer) {
		Map<String, EMConversation> map = owned(owner);
		EMConversation c = map.get(peer);
		if (c == null) {
			c = new EMConversation(peer);
			map.put(peer, c);
		}
		return c;
	}
}
