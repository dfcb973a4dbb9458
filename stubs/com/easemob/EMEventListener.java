// Stand-in for the chat SDK's event listener (com.easemob): told of each command message that reaches the logged-in user.
package com.easemob;

import com.easemob.chat.EMMessage;

public interface EMEventListener {
	/**
	 * The SDK passes an EMNotifierEvent, not the message.
	 */
	void onEvent(EMMessage message);
}
