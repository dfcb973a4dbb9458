/*
 * Posts a reply to a note, optionally addressed to another commenter. The resulting NoteReply is
 * built on the client from the request fields, the current user and the id the server returns. The
 * reply count in the response is passed on through setExtra.
 */
package com.zaltarex.http.request;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltarex.http.Request;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.NoteReply;
import com.zaltarex.sport.bean.User;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import com.zaltarex.http.action.Urls;

public class ReplyNoteRequest extends Request<NoteReply> {
	private String noteId;
	private String replyContent;
	
	//如果是回复评论者的评论这两个参数就有值，否则就为空
	private String toUserId;
	private String toUserName;
	
	public ReplyNoteRequest(Context context,String noteId, String replyContent) {
		super(context, Urls.REPLY_NOTE_URL);
		
		this.noteId = noteId;
		this.replyContent = replyContent;
	}
	
	public ReplyNoteRequest(Context context,String noteId, String replyContent, String toUserId, String toUserName) {
		super(context, Urls.REPLY_NOTE_URL);
		
		this.noteId = noteId;
		this.replyContent = replyContent;
		this.toUserId = toUserId;
		this.toUserName = toUserName;
	}
	
	@Override
	public Map<String, String> buildParams(Map<String, String> map) {
		HashMap<String, String> params;
		// The reply is addressed only when both target fields are non-null; if just one is set, a
		// plain reply with two params is sent.
		if (toUserId != null && toUserName != null) {
			params = new HashMap<String, String>(4);
			params.put("noteId", noteId);
			params.put("replyContent", replyContent);
			params.put("toUserId", toUserId);
			params.put("toUserName", toUserName);
		} else {
			params = new HashMap<String, String>(2);
			params.put("noteId", noteId);
			params.put("replyContent", replyContent);
		}
		
		return params;
	}
	
	@Override
	public NoteReply convert(JsonObject jsonResult) {
		JsonElement idElement = jsonResult.get("id");
		String id = idElement == null ? null:idElement.getAsString();
		
		JsonElement replySizeElement = jsonResult.get("replySize");
		// -1 marks a missing replySize, so setExtra is called only when the server sent a count.
		int replySize = replySizeElement == null?-1:replySizeElement.getAsInt();
		if (replySize != -1) {
			setExtra(replySize);
		}
		
		User user = ZKApplication.getUser_2();
		NoteReply reply = null;
		// Without a logged-in user no reply object is built, and null is returned.
		if (user != null) {
			reply = new NoteReply();
			reply.setId(id);
			reply.setNoteId(noteId);
			reply.setUserId(user.userId);
			reply.setUserName(user.userName);
			reply.setToUserId(toUserId);
			reply.setToUserName(toUserName);
			reply.setReplyContent(replyContent);
			// Create and modify times both come from the client clock in milliseconds at parse
			// time, not from the server.
			reply.setGmtCreate(new Date().getTime());
			reply.setGmtModify(new Date().getTime());
			reply.setIsDeleted("n");
		}
		
		return reply;
	}
}
