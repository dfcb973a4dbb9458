// Stand-in for the chat SDK's EMGroupManager (com.easemob.chat): the in-memory chat has no groups to load.
package com.easemob.chat;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	/**
	 * Loads nothing, where the SDK reads stored groups.
	 */
	public void loadAllGroups() {
	}
}
