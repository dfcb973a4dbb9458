/*
 * Clickable span for a link string that works out the link's kind at click time and reports the
 * kind and the link to an OnClickListener. Parceling stores only the link string, not the computed
 * kind.
 */
package com.zaltarex.text.style;

import android.graphics.Color;
import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class URLSpan extends ClickableSpan implements ParcelableSpan {
	
	private String mUrl;
	
	/**
	 * Kind codes passed to the listener, each a separate bit.
	 */
	public static final int WEB_URLS = 0x01;

	public static final int EMAIL_ADDRESSES = 0x02;

	public static final int PHONE_NUMBERS = 0x04;
	
	private int type;
	
	private OnClickListener onClickListener;

    public URLSpan(String string) {
        mUrl = string;
    }
    
    public void setOnClickListener(OnClickListener onClickListener){
    	this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View widget) {
    	// Prefix checks run in order and each match overwrites type; if none matches, type keeps
    	// its last value, which is 0 before any match.
    	if(mUrl.startsWith("tel:"))
    		type = PHONE_NUMBERS;
    	if(mUrl.startsWith("http://") || mUrl.startsWith("https://") || mUrl.startsWith("ftp://"))
    		type = WEB_URLS;
    	if(mUrl.startsWith("www.")){
    		mUrl = "http://" + mUrl;
    		type = WEB_URLS;
    	}
    	if(mUrl.startsWith("mailto:"))
    		type = EMAIL_ADDRESSES;
    	if (onClickListener != null) {
    		onClickListener.onClick(type, mUrl);
    	}
    }

    public String getURL() {
        return mUrl;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mUrl);
	}

	@Override
	public int getSpanTypeId() {
		return 11;
	}
	
	@Override
	public int getSpanTypeIdInternal() {
		return 11;
	}
	
	@Override
	public void writeToParcelInternal(Parcel dest, int flags) {
		
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(Color.parseColor("#ff0079d2"));
		ds.setUnderlineText(false);
	}
	
	public interface OnClickListener{
		void onClick(int type, String url);
	}
}
