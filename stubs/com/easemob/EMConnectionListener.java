// Stand-in for the chat SDK's EMConnectionListener (com.easemob): told when the chat login starts or ends.
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
