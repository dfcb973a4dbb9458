// Stand-in for the chat SDK's CmdMessageBody (com.easemob.chat): the action of a command message, which is no chat line.
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {
	public final String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}
}
