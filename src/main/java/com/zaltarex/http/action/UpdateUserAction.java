/*
 * Sends profile changes and the current location to the server. With a new head icon, updateUser
 * uploads the image first and lets an OnParamChainResultListener carry the profile request onward.
 * Without an icon, the profile request is queued directly.
 */
package com.zaltarex.http.action;

import android.content.Context;

import com.zaltarex.http.OnLoginCheckResultListener;
import com.zaltarex.http.OnParamChainResultListener;
import com.zaltarex.http.Request;
import com.zaltarex.http.RequestManager;
import com.zaltarex.http.request.UpdateLocationRequest;
import com.zaltarex.http.request.UpdateUserRequest;
import com.zaltarex.http.request.UploadImageRequest;
import com.zaltarex.manager.LocationManager;
import com.zaltarex.sport.bean.User;

import java.io.File;

public class UpdateUserAction extends BaseAction {

	public UpdateUserAction(Context context) {
		super(context);
	}

	public void updateUser(File headIcon,User user, Request.OnResultListener<String> lis) {
		UploadImageRequest uploadImg;
		UpdateUserRequest request;
		OnLoginCheckResultListener<String> listen; 
		// The null check picks the path: a file chains the upload before the profile update, while
		// null skips the upload.
		if (headIcon != null) {
			request = new UpdateUserRequest(context, user);
			listen = new OnLoginCheckResultListener<String>(context, request, lis);
			uploadImg = new UploadImageRequest(context);
			// The image is added under the key "headIcon", and on this path only the upload is
			// added to RequestManager.
			uploadImg.addFile("headIcon", headIcon);
			uploadImg.setOnResultListener(new OnParamChainResultListener<String>(context, request, listen));
			RequestManager.add(context, uploadImg);
		} else {
			request = new UpdateUserRequest(context, user);
			listen = new OnLoginCheckResultListener<String>(context, request, lis);
			request.setOnResultListener(listen);
			RequestManager.add(context, request);
		}
	}
	
	public void updateAddress(Request.OnResultListener<String> lis) {
		// The location is read from LocationManager at call time and sent as given.
		UpdateLocationRequest request = new UpdateLocationRequest(context, LocationManager.getLocation());
		OnLoginCheckResultListener<String> listen = new OnLoginCheckResultListener<String>(context, request, lis);
		request.setOnResultListener(listen);
		RequestManager.add(context, request);
	}
}
