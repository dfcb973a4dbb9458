/*
 * Keeps one process-wide Volley RequestQueue and ImageLoader, created lazily by the first static
 * add call from the Context passed in. The constructor installs a CookieManager as the default
 * cookie handler before building the queue with MultiStack. The static add methods queue requests
 * on that singleton. cancelAll, getCache and clearCookie act only once it exists, and otherwise do
 * nothing or return null.
 */
package com.zaltarex.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.extend.MultiStack;

import java.net.CookieHandler;
import java.net.CookieManager;

public class RequestManager {
	/**
	 * volatile, so the double-checked lookup in getRequestManager never sees a partly built
	 * instance.
	 */
	private static volatile RequestManager instance = null;

	private CookieManager cookieManager = new CookieManager();
	
	private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private RequestManager(Context context) {
    	CookieHandler.setDefault(cookieManager);
        // The application context is used so the long-lived queue keeps no reference to the
        // caller's Activity.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new MultiStack());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            // An LruCache without a sizeOf override counts entries, so at most 20 bitmaps stay in
            // memory, keyed by the string the ImageLoader passes in.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }
    
    /**
     * Later calls reuse the first instance, and the context they pass is ignored once it exists.
     */
    private static RequestManager getRequestManager(Context context) {
    	if (instance == null) {
    		synchronized (RequestManager.class) {
    			if (instance == null) {
    				instance = new RequestManager(context);
    			}
    		}
    	}
   		return instance;
    }
	
    /**
     * 获取ImageLoader 对象
     * @return ImageLoader
     */
    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
    
    public static <T> void add(Context context, com.android.volley.Request<T> req) {
    	// The context itself becomes the request tag, so cancelAll(context) cancels everything
    	// queued this way for it.
    	getRequestManager(context).add(req, context);
    } 
    
    public static <T> void add(Context context, com.android.volley.Request<T> req, Object tag) {
    	getRequestManager(context).add(req, tag);
    } 

	
	/**
	 * Before any add call there is no queue, so this does nothing.
	 */
	public static void cancelAll(Object tag) {
        if (instance != null && instance.mRequestQueue != null) {
               instance.mRequestQueue.cancelAll(tag);
        }
	}

	/**
	 * Reads the raw cached body stored under url and decodes it with the platform default charset.
	 * It returns null when there is no instance, no entry or no data.
	 */
	public static String getCache(String url) {
        if (url != null && instance != null && instance.mRequestQueue != null) {
            Cache.Entry entry = instance.mRequestQueue.getCache().get(url);
            if (entry != null && entry.data != null) {
                return new String(entry.data);
            }
        }
		return null;
	}
	
    public <T> void add(com.android.volley.Request<T> req) {
        mRequestQueue.add(req);
    }

    public <T> void add(com.android.volley.Request<T> req, Object tag) {
    	req.setTag(tag);
        mRequestQueue.add(req);
    }
    
    /**
     * Installs a fresh, empty CookieManager as the default handler, so cookies held by the
     * previous one are no longer used. It does nothing before the singleton exists.
     */
    public static void clearCookie() {
    	if (instance != null) {
    		instance.cookieManager = new CookieManager();
    		CookieHandler.setDefault(instance.cookieManager);
    	}
    }
}
