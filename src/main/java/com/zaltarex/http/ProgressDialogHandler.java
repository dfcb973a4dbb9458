/*
 * Implements ProgressHandler with a ProgressDialog that holds a message for each stage: start,
 * loading, success and failure. Each stage uses the message passed in or, when that is null, the
 * stored default; if both are null or there is no dialog, the call does nothing. A dialog is
 * created only when the context is an Activity, so handlers built from other contexts never
 * display anything. Only show() makes the dialog visible; the other stages just change its text,
 * and dismiss() cancels it.
 */
package com.zaltarex.http;

import android.app.Activity;
import android.content.Context;

import com.zaltarex.dialog.ProgressDialog;

public class ProgressDialogHandler implements ProgressHandler {

	private Context context;
	/**
	 * Null unless the context is an Activity, so every method checks it first.
	 */
	private ProgressDialog progressDialog;

	private String start;
	private String loading;
	private String success;
	private String failure;

	public ProgressDialogHandler(Context context) {
		this.context = context;

		if (context instanceof Activity) {
			this.progressDialog = new ProgressDialog(context);
		}
	}

	public ProgressDialogHandler(Context context, String start, String loading,
			String success, String failure) {
		this.context = context;
		this.start = start;
		this.loading = loading;
		this.success = success;
		this.failure = failure;

		if (context instanceof Activity) {
			this.progressDialog = new ProgressDialog(context);
		}
	}

	/**
	 * An id of 0 means no message for that stage. A null context leaves every field, including
	 * context, null and creates no dialog.
	 */
	public ProgressDialogHandler(Context context, int startId, int loadingId,
			int successId, int failureId) {
		if (context != null) {
			this.context = context;
			this.start = startId == 0 ? null : context.getString(startId);
			this.loading = loadingId == 0 ? null : context.getString(loadingId);
			this.success = successId == 0 ? null : context.getString(successId);
			this.failure = failureId == 0 ? null : context.getString(failureId);

			if (context instanceof Activity) {
				this.progressDialog = new ProgressDialog(context);
			}
		}
	}

	/**
	 * Passes 0 for loading, so the loading stage has no default message.
	 */
	public ProgressDialogHandler(Context context, int startId, int successId, int failureId) {
		this(context, startId, 0, successId, failureId);
	}

	/**
	 * Passes null for loading, so loading() shows text only when a message is given.
	 */
	public ProgressDialogHandler(Context context, String start, String success, String failure) {
		this(context, start, null, success, failure);
	}

	/**
	 * 设置开始运行时信息
	 */
	public void setStartMsg(int startId) {
		// An id of 0 clears the start message, after which show() without a message does nothing.
		this.start = startId == 0 ? null : context.getString(startId);
	}

	/**
	 * 设置成功运行时信息
	 */
	public void setSuccessMsg(int successId) {
		this.success = successId == 0 ? null : context.getString(successId);
	}

	/**
	 * 设置失败运行时信息
	 */
	public void setFailureMsg(int failureId) {
		this.failure = failureId == 0 ? null : context.getString(failureId);
	}

	@Override
	public void show(boolean canceledOnTouchOutside, String msg) {
		// For example, show(true, null) with start unset leaves msg null, so the dialog stays
		// hidden.
		msg = msg == null ? start : msg;

		if (msg != null && progressDialog != null) {
			progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			progressDialog.setMessage(msg);
			// The only place the dialog is made visible; the other stage methods only update its
			// text.
			progressDialog.show();
		}
	}

	@Override
	public void loading(boolean canceledOnTouchOutside, String msg) {
		msg = msg == null ? loading : msg;

		if (msg != null && progressDialog != null) {
			progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			progressDialog.setMessage(msg);
		}
	}

	@Override
	public void success(boolean canceledOnTouchOutside, String msg) {
		msg = msg == null ? success : msg;

		if (msg != null && progressDialog != null) {
			progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			progressDialog.setMessage(msg);
		}
	}

	@Override
	public void failure(boolean canceledOnTouchOutside, String msg) {
		msg = msg == null ? failure : msg;

		if (msg != null && progressDialog != null) {
			progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
			progressDialog.setMessage(msg);
		}
	}

	@Override
	public void dismiss() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}

	@Override
	public void show(boolean canceledOnTouchOutside) {
		// Passes the stored start explicitly; passing null would resolve to the same value.
		show(canceledOnTouchOutside, this.start);
	}

	@Override
	public void loading(boolean canceledOnTouchOutside) {
		loading(canceledOnTouchOutside, this.loading);
	}

	@Override
	public void success(boolean canceledOnTouchOutside) {
		success(canceledOnTouchOutside, this.success);
	}

	@Override
	public void failure(boolean canceledOnTouchOutside) {
		failure(canceledOnTouchOutside, this.failure);
	}
}
