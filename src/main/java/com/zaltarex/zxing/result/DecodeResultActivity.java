/*
 * Fills a plain screen with the text passed in the "content" extra, under a top bar that has a
 * back icon and a title; the back icon ends the screen.
 */
package com.zaltarex.zxing.result;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltarex.sport.BaseActivity;
import com.zaltarex.sport.R;
import com.zaltarex.view.utils.TopBarUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the text of a scanned code that is neither a user nor a gym of this app.
 */
@EActivity(R.layout.activity_decode_result)
public class DecodeResultActivity extends BaseActivity {

	@ViewById(R.id.topbarLeft)
	protected ImageView topbarLeft;
	@ViewById(R.id.topbarRight)
	protected ImageView topbarRight;
	@ViewById(R.id.topbarText)
	protected TextView topbarText;
	@ViewById(R.id.content)
	protected TextView content;

	@Extra("content")
	protected String result;

	/**
	 * Runs once the annotated views are bound, so the fields above are filled by this point.
	 */
	@AfterViews
	protected void afterViews() {
		TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
		// INVISIBLE rather than GONE keeps the right icon's space in the top bar.
		topbarRight.setVisibility(View.INVISIBLE);
		topbarText.setText(R.string.title_decode_result);
		content.setText(result);
	}

	@Click(R.id.topbarLeft)
	protected void clickBack(View view) {
		finish();
	}
}
