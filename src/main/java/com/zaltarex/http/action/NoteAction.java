/*
 * Submits note requests for listing, liking, replying, deleting, reporting and publishing notes,
 * and for topics, Active entries and unread counts. Each method builds one request, wraps the
 * caller's listener in an OnLoginCheckResultListener tied to that request and passes the request
 * to RequestManager. release differs: it queues an image upload and hands the note request to an
 * OnParamChainResultListener attached to that upload. The class does not extend BaseAction and
 * keeps its own context, the only state its methods share.
 */
package com.zaltarex.http.action;

import android.content.Context;

import com.zaltarex.http.OnLoginCheckResultListener;
import com.zaltarex.http.OnParamChainResultListener;
import com.zaltarex.http.Request;
import com.zaltarex.http.RequestManager;
import com.zaltarex.http.request.DeleteNoteReplyRequest;
import com.zaltarex.http.request.DeleteNoteRequest;
import com.zaltarex.http.request.FavorNoteRequest;
import com.zaltarex.http.request.GetActiveRequest;
import com.zaltarex.http.request.GetNoteLikeRequest;
import com.zaltarex.http.request.GetNoteLikeStateRequest;
import com.zaltarex.http.request.GetNoteRequest;
import com.zaltarex.http.request.GetReplyRequest;
import com.zaltarex.http.request.GetTopicInfoRequest;
import com.zaltarex.http.request.GetTopicRequest;
import com.zaltarex.http.request.GetUnreadNoteNumberRequest;
import com.zaltarex.http.request.GetUnreadNoteRequest;
import com.zaltarex.http.request.ReleaseNoteRequest;
import com.zaltarex.http.request.ReplyNoteRequest;
import com.zaltarex.http.request.ReportRequest;
import com.zaltarex.http.request.UploadImageRequest;
import com.zaltarex.invitation.Image;
import com.zaltarex.invitation.Invitation;
import com.zaltarex.manager.LocationManager;
import com.zaltarex.sport.bean.Active;
import com.zaltarex.sport.bean.Note;
import com.zaltarex.sport.bean.NoteReply;
import com.zaltarex.sport.bean.Topic;
import com.zaltarex.sport.bean.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NoteAction {
	/**
	 * Set once by the constructor and passed to every request and listener built here.
	 */
	Context context;

	public NoteAction(Context context) {
		this.context = context;
	}

	public void loadNote(int skip, int limit,
			Request.OnResultListener<List<Note>> listener) {
		// GetNoteRequest has three overloads told apart by argument position: (skip, limit) with
		// no id, (userId, skip, limit) for one user, and (skip, limit, topicId) for one topic.
		GetNoteRequest request = new GetNoteRequest(context, skip, limit);
		request.setOnResultListener(new OnLoginCheckResultListener<List<Note>>(
				context, request, listener));
		RequestManager.add(context, request);
	}

	public void loadNoteByUserId(String userId, int skip, int limit,
			Request.OnResultListener<List<Note>> listener) {
		GetNoteRequest request = new GetNoteRequest(context, userId, skip,
				limit);
		request.setOnResultListener(new OnLoginCheckResultListener<List<Note>>(
				context, request, listener));
		RequestManager.add(context, request);
	}

	public void getActive(Request.OnResultListener<List<Active>> listener) {
		GetActiveRequest request = new GetActiveRequest(context);
		request.setOnResultListener(new OnLoginCheckResultListener<List<Active>>(
				context, request, listener));
		RequestManager.add(context, request);
	}

	public void favor(String noteId, Request.OnResultListener<Integer> listener) {
		// favor and unfavor share FavorNoteRequest and differ only in this flag; both report an
		// Integer result.
		FavorNoteRequest request = new FavorNoteRequest(context, noteId, true);
		request.setOnResultListener(new OnLoginCheckResultListener<Integer>(
				context, request, listener));
		RequestManager.add(context, request);
	}

	public void unfavor(String noteId, Request.OnResultListener<Integer> listener) {
		FavorNoteRequest request = new FavorNoteRequest(context, noteId, false);
		request.setOnResultListener(new OnLoginCheckResultListener<Integer>(
				context, request, listener));
		RequestManager.add(context, request);
	}

	public void getReply(String noteId, int skip, int limit,
			Request.OnResultListener<List<NoteReply>> listener) {
		GetReplyRequest request = new GetReplyRequest(context, noteId, skip,
				limit);
		request.setOnResultListener(new OnLoginCheckResultListener<List<NoteReply>>(
				context, request, listener));
		RequestManager.add(context, request);
	}

	public void listLike(String noteId, int skip, int limit,
			Request.OnResultListener<List<User>> listener) {
		GetNoteLikeRequest request = new GetNoteLikeRequest(context, noteId,
				skip, limit);
		request.setOnResultListener(new OnLoginCheckResultListener<List<User>>(
				context, request, listener));
		RequestManager.add(context, request);
	}

	public void reply(String noteId, String replyContent, String atUserId,
			String atUserName, Request.OnResultListener<NoteReply> listener) {
		ReplyNoteRequest request = new ReplyNoteRequest(context, noteId,
				replyContent, atUserId, atUserName);
		request.setOnResultListener(new OnLoginCheckResultListener<NoteReply>(
				context, request, listener));
		RequestManager.add(context, request);
	}

	public void delete(String noteId, Request.OnResultListener<Boolean> listener) {
		DeleteNoteRequest request = new DeleteNoteRequest(context, noteId);
		request.setOnResultListener(new OnLoginCheckResultListener<Boolean>(
				context, request, listener));
		RequestManager.add(context, request);
	}
	
	/**
	 * Takes the id of a reply, not of a note, and uses its own request class.
	 */
	public void deleteReply(String id, Request.OnResultListener<Boolean> listener) {
		DeleteNoteReplyRequest request = new DeleteNoteReplyRequest(context, id);
		request.setOnResultListener(new OnLoginCheckResultListener<Boolean>(
				context, request, listener));
		RequestManager.add(context, request);
	}
	
	/**
	 * Reports only a count; getUnreadNote fetches the notes themselves page by page.
	 */
	public void getUnreadNoteNumber(Request.OnResultListener<Integer> listener) {
		GetUnreadNoteNumberRequest request = new GetUnreadNoteNumberRequest(context);
		request.setOnResultListener(new OnLoginCheckResultListener<Integer>(context, request, listener));
		RequestManager.add(context, request);
	}
	
	public void getUnreadNote(int skip, int limit, Request.OnResultListener<List<Note>> listener) {
		GetUnreadNoteRequest request = new GetUnreadNoteRequest(context, skip, limit);
		request.setOnResultListener(new OnLoginCheckResultListener<List<Note>>(context, request, listener));
		RequestManager.add(context, request);
	}
	
	public void release(Invitation in,
			Request.OnResultListener<Invitation> onResultListener) {

		// The location is read from LocationManager when the note request is built, before any
		// upload runs, so it reflects the moment release is called.
		ReleaseNoteRequest request = new ReleaseNoteRequest(context, in,
				LocationManager.getLocation());
		// One upload request collects every image file. It is queued even when the invitation has
		// no images, because the note request is not queued on its own.
		UploadImageRequest uploadImg = new UploadImageRequest(context);
		ArrayList<Image> imgs = in.getImageArray();
		if (imgs != null) {
			int size = imgs.size();

			for (int i = 0; i < size; i++) {
				Image img = imgs.get(i);
				// Each image's path is taken from extra, and the file is added under that path
				// only if it exists.
				String path = img.extra;
				File file = new File(path);
				if (file.exists()) {
					uploadImg.addFile(path, file);
				}
				
				// For a gif, the file at data is also added, under data and without an existence
				// check, so a gif can add two files and any other type at most one.
				if ("gif".equals(img.mimeType())) {
					File gif = new File(img.data);
					uploadImg.addFile(img.data, gif);
				}
			}
		}

		// The login-check wrapper is built around the note request, not the upload, and the chain
		// listener receives it as the final listener.
		Request.OnResultListener<Invitation> proxyListener = new OnLoginCheckResultListener<Invitation>(context, request, onResultListener);
		// The chain listener gets the upload, the note request and the wrapper; this method never
		// adds the note request to RequestManager itself.
		uploadImg
				.setOnResultListener(new OnParamChainResultListener<Invitation>(
						context, uploadImg, request, proxyListener));
		RequestManager.add(context, uploadImg);

	}

	public void report(String noteId, String reason, Request.OnResultListener<Boolean> listener) {
		// The flag is always true here; only the note id and the reason text vary between calls.
		ReportRequest request = new ReportRequest(context, noteId, true,
				reason);
		request.setOnResultListener(new OnLoginCheckResultListener<Boolean>(
				context, request, listener));
		RequestManager.add(context, request);
	}
	/**
	 * Reports a single Boolean for the note, unlike listLike, which pages through the users who
	 * liked it.
	 */
	public void getLikeState(String noteId,Request.OnResultListener<Boolean> listener) {
		GetNoteLikeStateRequest request = new GetNoteLikeStateRequest(context,
				noteId);
		request.setOnResultListener(new OnLoginCheckResultListener<Boolean>(
				context, request, listener));
		RequestManager.add(context, request);
	}
	
	public void getTopic(int skip,int limit,Request.OnResultListener<List<Topic>> listener) {
		GetTopicRequest request = new GetTopicRequest(context,
				skip, limit);
		request.setOnResultListener(new OnLoginCheckResultListener<List<Topic>>(
				context, request, listener));
		RequestManager.add(context, request);
	}
	
	public void getTopicInfo(String id,Request.OnResultListener<Topic> listener) {
		GetTopicInfoRequest request = new GetTopicInfoRequest(context,
				id);
		request.setOnResultListener(new OnLoginCheckResultListener<Topic>(
				context, request, listener));
		RequestManager.add(context, request);
	}
	public void loadTopicNote(String topicId, int skip, int limit,
			Request.OnResultListener<List<Note>> listener) {
		// The topic id goes last, after skip and limit, while loadNoteByUserId puts the user id
		// first; swapping these positions would select the other overload.
		GetNoteRequest request = new GetNoteRequest(context,
				 skip,
				limit,topicId);
		request.setOnResultListener(new OnLoginCheckResultListener<List<Note>>(
				context, request, listener));
		RequestManager.add(context, request);
	}
}
