/*
 * Adds no behaviour of its own: it is an OnProgressResultListener built without a ProgressHandler,
 * so re-login and cache fallback run with no progress display.
 */
package com.zaltarex.http;

import android.content.Context;

/**
 * 登录验证
 */
public class OnLoginCheckResultListener<T> extends OnProgressResultListener<T> {

    public OnLoginCheckResultListener(Context context, Request<T> proxyRequest,
                                      Request.OnResultListener<T> proxyListener) {
        super(context, proxyRequest, proxyListener);
    }
}
