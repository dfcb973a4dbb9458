/*
 * Plain ImageView subclass: each constructor passes its arguments to the matching ImageView
 * constructor and adds no behavior.
 */
package com.zaltarex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CommunityImageView extends ImageView {

	public CommunityImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CommunityImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommunityImageView(Context context) {
		super(context);
	}

}
