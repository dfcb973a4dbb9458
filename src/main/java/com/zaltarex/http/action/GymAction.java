/*
 * Builds and submits gym, membership-card and schedule requests. Each public method builds one
 * request object from its arguments, wraps the caller's listener in an OnLoginCheckResultListener
 * bound to that same request, attaches the wrapper to the request and hands the request to
 * RequestManager. The caller's listener is therefore never attached to a request directly. Apart
 * from the context inherited from BaseAction no state is kept between calls, so the methods may be
 * called in any order.
 */
package com.zaltarex.http.action;

import android.content.Context;

import com.zaltarex.http.OnLoginCheckResultListener;
import com.zaltarex.http.Request;
import com.zaltarex.http.RequestManager;
import com.zaltarex.http.request.DisLikeSchedulerRequest;
import com.zaltarex.http.request.GetCardInfoRequest;
import com.zaltarex.http.request.GetGymCardRequest;
import com.zaltarex.http.request.GetGymInfoRequest;
import com.zaltarex.http.request.GetGymLikedRequest;
import com.zaltarex.http.request.GetGymListRequest;
import com.zaltarex.http.request.GetMyAllCardRequest;
import com.zaltarex.http.request.GetMyCardRecordsRequest;
import com.zaltarex.http.request.GetMyCardRequest;
import com.zaltarex.http.request.GetSchedulerRequest;
import com.zaltarex.http.request.LikeGymRequest;
import com.zaltarex.http.request.LikeSchedulerRequest;
import com.zaltarex.sport.bean.Card;
import com.zaltarex.sport.bean.Gym;
import com.zaltarex.sport.bean.MyCardInfo;
import com.zaltarex.sport.bean.Scheduler;
import com.zaltarex.sport.bean.UserRecord;

import java.util.List;

public class GymAction extends BaseAction {
	/**
	 * Sort values sent with the gym list; getOrderType maps the numeric sort type onto these
	 * strings.
	 */
	public static final String orderType_distance = "distance";
	public static final String orderType_complex  = "complex";
	public static final String orderType_score 	  = "score";
	public static final String orderType_totleUser= "totalUser";
	
	public GymAction(Context context) {
		super(context);
	}
	
	/**
	 * mode is passed to GetGymListRequest unchanged, while sortType is first turned into a string
	 * by getOrderType.
	 */
	public void getGymList(int skip, int mode, int sortType, 
			Request.OnResultListener<List<Gym>> lis) {
		// Page size is fixed at 30, so a caller paging forward advances skip by 30 each time: the
		// third page starts at skip 60.
		int limit = 30;
		String sort = getOrderType(sortType);
		
		GetGymListRequest request = new GetGymListRequest(context,sort, skip, limit, mode);
		// The wrapper gets the request as well as the caller's listener, and the request reports
		// to this wrapper, not to lis.
		OnLoginCheckResultListener<List<Gym>> listen = new OnLoginCheckResultListener<List<Gym>>(context, request, lis);
		request.setOnResultListener(listen);
		// Within this class only the gym list sets the request's cache flag; every other lookup
		// here leaves it at the Request default.
		request.setUseCache(true);
		RequestManager.add(context, request);
	}

	public void getGymInfo(String gymId, Request.OnResultListener<Gym> lis) {
		GetGymInfoRequest request = new GetGymInfoRequest(context, gymId);
		OnLoginCheckResultListener<Gym> listen = new OnLoginCheckResultListener<Gym>(context, request, lis);
		request.setOnResultListener(listen);
		RequestManager.add(context, request);
	}
	
	// 0 means the default (complex) ordering, sent as no sort value
	private String getOrderType(int sortType){
		String sort = "";
		// Any value other than 0, 1 or 2 falls to the last branch: sortType 2 gives "score", while
		// 3, 7 or -1 all give "totalUser".
		if (sortType == 0) sort = null;
		else if (sortType == 1) sort = orderType_distance;
		else if (sortType == 2) sort = orderType_score;
		else sort = orderType_totleUser;
		
		return sort;
	}
	
	public void isGymLiked(String gymId, Request.OnResultListener<Boolean> lis) {
		GetGymLikedRequest request = new GetGymLikedRequest(context, gymId);
		OnLoginCheckResultListener<Boolean> listen = new OnLoginCheckResultListener<Boolean>(context, request, lis);
		request.setOnResultListener(listen);
		RequestManager.add(context, request);
	}

	public void likeGym(String gymId, Request.OnResultListener<Boolean> lis) {
		// likeGym and disLikeGym share LikeGymRequest and differ only in this flag, true here and
		// false in disLikeGym.
		LikeGymRequest request = new LikeGymRequest(context, gymId, true);
		OnLoginCheckResultListener<Boolean> listen = new OnLoginCheckResultListener<Boolean>(context, request, lis);
		request.setOnResultListener(listen);
		RequestManager.add(context, request);
	}
	
	public void disLikeGym(String gymId, Request.OnResultListener<Boolean> lis) {
		LikeGymRequest request = new LikeGymRequest(context, gymId, false);
		OnLoginCheckResultListener<Boolean> listen = new OnLoginCheckResultListener<Boolean>(context, request, lis);
		request.setOnResultListener(listen);
		RequestManager.add(context, request);
	}
	
	public void getCardInfo(String cardId, Request.OnResultListener<Card> lis) {
		GetCardInfoRequest request = new GetCardInfoRequest(context, cardId);
		OnLoginCheckResultListener<Card> listener = new OnLoginCheckResultListener<Card>(context, request, lis);
		request.setOnResultListener(listener);
		RequestManager.add(context, request);
	}
	
	/**
	 * Unlike getGymList, the caller chooses both skip and limit for the card list.
	 */
	public void getGymCards(String gymId, int skip, int limit, Request.OnResultListener<List<Card>> lis) {
		GetGymCardRequest request = new GetGymCardRequest(context, gymId, skip, limit);
		OnLoginCheckResultListener<List<Card>> listener = new OnLoginCheckResultListener<List<Card>>(context, request, lis);
		request.setOnResultListener(listener);
		RequestManager.add(context, request);
	}
	
	public void getMyAllCards(int skip, int limit, Request.OnResultListener<List<Card>> lis) {
		GetMyAllCardRequest request = new GetMyAllCardRequest(context, skip, limit);
		OnLoginCheckResultListener<List<Card>> listener = new OnLoginCheckResultListener<List<Card>>(context, request, lis);
		request.setOnResultListener(listener);
		RequestManager.add(context, request);
	}
	
	/**
	 * This overload passes no skip or limit and uses the request's context-only constructor,
	 * whereas the overload above pages explicitly.
	 */
	public void getMyAllCards(Request.OnResultListener<List<Card>> lis) {
		GetMyAllCardRequest request = new GetMyAllCardRequest(context);
		OnLoginCheckResultListener<List<Card>> listener = new OnLoginCheckResultListener<List<Card>>(context, request, lis);
		request.setOnResultListener(listener);
		RequestManager.add(context, request);
	}
	
	/**
	 * Looks up the caller's card for one gym by gym id, and the result type is MyCardInfo rather
	 * than Card.
	 */
	public void getMyCard(String gymId, Request.OnResultListener<MyCardInfo> lis) {
		GetMyCardRequest request = new GetMyCardRequest(context, gymId);
		OnLoginCheckResultListener<MyCardInfo> listener = new OnLoginCheckResultListener<MyCardInfo>(context, request, lis);
		request.setOnResultListener(listener);
		RequestManager.add(context, request);
	}
	
	/**
	 * Records are looked up by card id, not gym id, and arrive as a list of UserRecord.
	 */
	public void getMyCardRecords(String cardId, Request.OnResultListener<List<UserRecord>> lis) {
		GetMyCardRecordsRequest request = new GetMyCardRecordsRequest(context, cardId);
		OnLoginCheckResultListener<List<UserRecord>> listener = new OnLoginCheckResultListener<List<UserRecord>>(context, request, lis);
		request.setOnResultListener(listener);
		RequestManager.add(context, request);
	}
	
	public void getScheduler(String gymId, Request.OnResultListener<Scheduler> lis) {
		GetSchedulerRequest request = new GetSchedulerRequest(context, gymId);
		OnLoginCheckResultListener<Scheduler> listener = new OnLoginCheckResultListener<Scheduler>(context, request, lis);
		request.setOnResultListener(listener);
		RequestManager.add(context, request);
	}
	
	/**
	 * Liking and unliking a schedule use two separate request classes rather than one request with
	 * a flag as likeGym does; both report a String result.
	 */
	public void likeScheduler(String schedulerId, Request.OnResultListener<String> lis) {
		LikeSchedulerRequest request = new LikeSchedulerRequest(context, schedulerId);
		OnLoginCheckResultListener<String> listener = new OnLoginCheckResultListener<String>(context, request, lis);
		request.setOnResultListener(listener);
		RequestManager.add(context, request);
	}
	
	public void disLikeScheduler(String schedulerId, Request.OnResultListener<String> lis) {
		DisLikeSchedulerRequest request = new DisLikeSchedulerRequest(context, schedulerId);
		OnLoginCheckResultListener<String> listener = new OnLoginCheckResultListener<String>(context, request, lis);
		request.setOnResultListener(listener);
		RequestManager.add(context, request);
	}
}
