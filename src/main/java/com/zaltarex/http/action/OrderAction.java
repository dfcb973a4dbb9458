/*
 * Submits order requests to place a paid order or claim a free card or course, each wrapped in an
 * OnLoginCheckResultListener and queued on RequestManager.
 */
package com.zaltarex.http.action;

import android.content.Context;

import com.zaltarex.http.OnLoginCheckResultListener;
import com.zaltarex.http.Request;
import com.zaltarex.http.RequestManager;
import com.zaltarex.http.request.AddOrderRequest;
import com.zaltarex.http.request.GetFreeCardRequest;
import com.zaltarex.http.request.GetFreeCourseRequest;

public class OrderAction extends BaseAction{
	
	public OrderAction(Context context) {
		super(context);
	}
	
	/**
	 * 下订单
	 * products：商品
	 * buyerName：购买人姓名
	 * buyerPhone：购买人手机号
	 * payType：支付方式
	 */
	public void makeOrder(String products, String buyerName, String buyerPhone, String payType,Request.OnResultListener<String> lis) {
		// All four order fields go to AddOrderRequest unchanged as strings, and the listener
		// receives a String result.
		AddOrderRequest request = new AddOrderRequest(context, products, buyerName, buyerPhone, payType);
		request.setOnResultListener(new OnLoginCheckResultListener<String>(context,request, lis));
		RequestManager.add(context, request);
	}
	
	/**
	 * 领卡
	 * cardId：卡id
	 */
	public void getFreeCard(String cardId, Request.OnResultListener<Boolean> lis) {
		// Claiming a card needs only its id, and the result is a Boolean.
		GetFreeCardRequest request = new GetFreeCardRequest(context, cardId);
		request.setOnResultListener(new OnLoginCheckResultListener<Boolean>(context,request, lis));
		RequestManager.add(context, request);
	}

	/**
	 * 领课
	 * courseId：课程id
	 * tradeType：交易类型
	 */
	public void getFreeCourse(String courseId, String tradeType,Request.OnResultListener<Boolean> lis) {
		// tradeType is passed through unchanged; as in getFreeCard, the result is a Boolean.
		GetFreeCourseRequest request = new GetFreeCourseRequest(context, courseId, tradeType);
		request.setOnResultListener(new OnLoginCheckResultListener<Boolean>(context,request, lis));
		RequestManager.add(context, request);
	}
	
}
