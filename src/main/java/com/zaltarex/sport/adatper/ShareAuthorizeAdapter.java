/*
 * Restyles the ShareSDK authorization page to match the app. It sets the theme and a dark
 * background, removes the SDK logo and pop-up animation, and builds a custom title bar with the
 * app's back icon and a centred yellow title.
 */
package com.zaltarex.sport.adatper;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import com.zaltarex.sport.R;
import com.zaltarex.view.utils.TopBarUtil;

public class ShareAuthorizeAdapter extends AuthorizeAdapter {

	ImageView btnback;
	TitleLayout title;
	TextView titleText;

	@Override
	public void onCreate() {
		super.onCreate();
		getActivity().setTheme(R.style.AppTheme);

		hideShareSDKLogo();
		disablePopUpAnimation();

		View rv = (View) getBodyView().getParent();
		// fitsSystemWindows on the body view's parent pads it clear of the system bars.
		rv.setFitsSystemWindows(true);
		rv.setBackgroundColor(0xff333333);

		// 获取 title
		title = getTitleLayout();

		title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getActivity().getResources().getDimension(R.dimen.top_bar_height)));
		title.setBackgroundColor(0xFF383838);// 设置背景颜色

		//获取 title的后退按钮
		btnback = title.getBtnBack();
		btnback.setBackgroundResource(R.drawable.rectangle_button_selector);
		TopBarUtil.setTopbarIcon(getActivity(), btnback, R.drawable.top_bar_back);

		//获取文字标题
		titleText = title.getTvTitle();
		// Right padding of 48dp moves the centred text 24dp to the left.
		titleText.setPadding(0, 0, com.mob.tools.utils.R.dipToPx(getActivity(), 48), 0);
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextColor(0xFFFFD600);// 设置文字颜色

		// getChildAt returns null when the title bar has fewer than two children, and the
		// resulting exception is caught and logged.
		try {
			//隐藏标题栏的第二个子视图
			title.getChildAt(1).setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
