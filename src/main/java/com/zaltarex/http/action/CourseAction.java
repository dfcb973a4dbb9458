/*
 * Each method builds one course-related request from its arguments, wraps the caller's listener in
 * an OnLoginCheckResultListener given the context and the request, and queues the request through
 * RequestManager.add(context, request). That call tags the request with this action's context, so
 * RequestManager.cancelAll(context) cancels all pending course requests started with it. Results
 * reach the caller only through the wrapped listener.
 */
package com.zaltarex.http.action;

import android.content.Context;

import com.zaltarex.http.OnLoginCheckResultListener;
import com.zaltarex.http.Request;
import com.zaltarex.http.RequestManager;
import com.zaltarex.http.request.DeleteCourseQuestionReplyRequest;
import com.zaltarex.http.request.DeleteCourseQuestionRequest;
import com.zaltarex.http.request.GetCourseAttendInfoRequest;
import com.zaltarex.http.request.GetCourseDetailRequest;
import com.zaltarex.http.request.GetCourseInfoRequest;
import com.zaltarex.http.request.GetCourseListRequest;
import com.zaltarex.http.request.GetCourseQuestionReplyRequest;
import com.zaltarex.http.request.GetCourseQuestionRequest;
import com.zaltarex.http.request.NewCourseQuestionReplyRequest;
import com.zaltarex.http.request.NewCourseQuestionRequest;
import com.zaltarex.sport.bean.Course;
import com.zaltarex.sport.bean.CourseQuestion;
import com.zaltarex.sport.bean.CourseResources;
import com.zaltarex.sport.bean.NoteReply;

import java.util.List;

public class CourseAction extends BaseAction {
	public CourseAction(Context context) {
		super(context);
	}
	
	/**
	 * Only this list request turns on setUseCache(true); the others leave the request's default.
	 */
	public void getCourseList(int index, String effect, String place, String tools, int mode, Request.OnResultListener<List<Course>> lis) {
		GetCourseListRequest request = new GetCourseListRequest(context, index, effect, place, tools, mode);
		OnLoginCheckResultListener<List<Course>> listen = new OnLoginCheckResultListener<List<Course>>(this.context, request, lis);
		// The listener is attached before queuing so a response never arrives without it.
		request.setOnResultListener(listen);
		request.setUseCache(true);
		RequestManager.add(context, request);
	}
	
	public void getCourseAttendInfo(String courseId, Request.OnResultListener<Boolean> lis) {
		GetCourseAttendInfoRequest request = new GetCourseAttendInfoRequest(context, courseId);
		OnLoginCheckResultListener<Boolean> listen = new OnLoginCheckResultListener<Boolean>(this.context, request, lis);
		request.setOnResultListener(listen);
		RequestManager.add(context, request);
	}
	
	/**
	 * getCourseById and getCourseDetail take the same courseId but use different request classes
	 * and result types: one Course versus a list of CourseResources.
	 */
	public void getCourseById(String courseId, Request.OnResultListener<Course> lis) {
		GetCourseInfoRequest request = new GetCourseInfoRequest(context, courseId);
		OnLoginCheckResultListener<Course> listen = new OnLoginCheckResultListener<Course>(this.context, request, lis);
		request.setOnResultListener(listen);
		RequestManager.add(context, request);
	}
	
	public void getCourseDetail(String courseId, Request.OnResultListener<List<CourseResources>> lis) {
		GetCourseDetailRequest request = new GetCourseDetailRequest(context, courseId);
		OnLoginCheckResultListener<List<CourseResources>> listen = new OnLoginCheckResultListener<List<CourseResources>>(this.context, request, lis);
		request.setOnResultListener(listen);
		RequestManager.add(context, request);
	}
	
	/**
	 * pageIndex and pageSize are passed unchanged to the request; no range check happens here.
	 */
	public void listCourseQuestion(String courseId, int pageIndex, int pageSize, Request.OnResultListener<List<CourseQuestion>> lis) {
		GetCourseQuestionRequest request = new GetCourseQuestionRequest(context, courseId, pageIndex, pageSize);
		OnLoginCheckResultListener<List<CourseQuestion>> listen = new OnLoginCheckResultListener<List<CourseQuestion>>(this.context, request, lis);
		request.setOnResultListener(listen);
		RequestManager.add(context, request);
	}
	
	/**
	 * The question text is sent as given; empty text is not rejected here.
	 */
	public void newCourseQuestion(String courseId, String question, Request.OnResultListener<Boolean> lis) {
		NewCourseQuestionRequest request = new NewCourseQuestionRequest(context, courseId, question);
		OnLoginCheckResultListener<Boolean> listen = new OnLoginCheckResultListener<Boolean>(this.context, request, lis);
		request.setOnResultListener(listen);
		RequestManager.add(context, request);
	}
	
	/**
	 * id is handed unchanged to DeleteCourseQuestionRequest, and the Boolean result arrives
	 * through the wrapped listener.
	 */
	public void deleteCourseQuestion(String id, Request.OnResultListener<Boolean> lis) {
		DeleteCourseQuestionRequest request = new DeleteCourseQuestionRequest(context, id);
		OnLoginCheckResultListener<Boolean> listen = new OnLoginCheckResultListener<Boolean>(this.context, request, lis);
		request.setOnResultListener(listen);
		RequestManager.add(context, request);
	}
	
	/**
	 * Takes the same paging arguments as listCourseQuestion, keyed by questionId.
	 */
	public void listCourseQuestionReply(String questionId, int pageIndex, int pageSize, Request.OnResultListener<List<NoteReply>> lis) {
		GetCourseQuestionReplyRequest request = new GetCourseQuestionReplyRequest(context, questionId, pageIndex, pageSize);
		OnLoginCheckResultListener<List<NoteReply>> listen = new OnLoginCheckResultListener<List<NoteReply>>(this.context, request, lis);
		request.setOnResultListener(listen);
		RequestManager.add(context, request);
	}
	
	/**
	 * Shorthand that passes null for toUserId and toUserName.
	 */
	public void newCourseQuestionReply(String questionId, String reply, Request.OnResultListener<Boolean> lis) {
		newCourseQuestionReply(questionId, reply, null, null, lis);
	}

	/**
	 * toUserId and toUserName may be null, as the shorter overload passes them.
	 */
	public void newCourseQuestionReply(String questionId, String reply, String toUserId, String toUserName, Request.OnResultListener<Boolean> lis) {
		NewCourseQuestionReplyRequest request = new NewCourseQuestionReplyRequest(context, questionId, reply, toUserId, toUserName);
		OnLoginCheckResultListener<Boolean> listen = new OnLoginCheckResultListener<Boolean>(this.context, request, lis);
		request.setOnResultListener(listen);
		RequestManager.add(context, request);
	}

	/**
	 * id is handed unchanged to DeleteCourseQuestionReplyRequest, with the same Boolean result
	 * path as the other deletes.
	 */
	public void deleteCourseQuestionReply(String id, Request.OnResultListener<Boolean> lis) {
		DeleteCourseQuestionReplyRequest request = new DeleteCourseQuestionReplyRequest(context, id);
		OnLoginCheckResultListener<Boolean> listen = new OnLoginCheckResultListener<Boolean>(this.context, request, lis);
		request.setOnResultListener(listen);
		RequestManager.add(context, request);
	}
}
