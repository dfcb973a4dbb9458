/*
 * Wraps one of three conversation kinds. Each constructor sets exactly one field and leaves the
 * other two null, so callers tell the kind by which field is non-null.
 */
package com.zaltarex.sport.bean;

import com.easemob.chat.EMConversation;

public class ZkConversation {

	public CmdConversation cmdconversation;
	public EMConversation emconversation;
	public InviteConversation inviteconversation;
	public ZkConversation(CmdConversation cmdconversation){
		this.cmdconversation = cmdconversation;
	}
	
	public ZkConversation(EMConversation emconversation){
		this.emconversation = emconversation;
	}
	
	public ZkConversation(InviteConversation inviteconversation){
		this.inviteconversation = inviteconversation;
	}
	
}
