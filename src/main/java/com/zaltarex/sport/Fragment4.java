/*
 * Shows the signed-in user's profile screen: name, address, weight, a BMI with a status text and a
 * round head image, plus a list of entries that open other screens. The user is read from
 * ZKApplication.getUser_2(). initData draws it when the views are ready and again whenever a local
 * USER_UPDATE broadcast arrives, and onResume draws it once more. afterViews styles the header,
 * registers the receiver and fills the data; onDestroy unregisters the receiver. Each fill step is
 * skipped when no user is stored, and the texts already shown stay as they are.
 */
package com.zaltarex.sport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.transformations.CircleTransformation;
import com.ecloud.pulltozoomview.PullToZoomScrollView;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.model.SportModel;
import com.zaltarex.utils.AppUtil;
import com.zaltarex.view.CircleImageView;
import com.zaltarex.view.ItemView;

import java.text.NumberFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import com.zaltarex.http.action.Urls;

/**
 * 个人
 */
@EFragment(R.layout.fragment_layout4)
public class Fragment4 extends BaseFragment {
    @ViewById protected ItemView gym;
    @ViewById protected TextView name;
    @ViewById protected ItemView data;
    @ViewById protected TextView address;
    @ViewById protected ItemView course;
    @ViewById protected TextView topbarText;
    @ViewById protected TextView weight;
    @ViewById protected ImageView topbarLeft;
    @ViewById protected ImageView topbarRight;
    @ViewById protected ItemView setting;
    @ViewById protected ItemView identity;
    @ViewById protected ItemView note;
    @ViewById protected PullToZoomScrollView pullToZoomScrollView;
    @ViewById protected TextView status;
    @ViewById protected TextView bmi;
    @ViewById protected ItemView devices;
    @ViewById protected ItemView mycard;
    @ViewById protected CircleImageView headIcon;
    @ViewById protected CircleImageView edit;

    /**
     * Fallback accent colour. afterViews replaces it with the theme's yellowColor attribute before
     * it is used on the two round icons.
     */
    private int yellow = 0xFFFFD600;

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the user on each resume, so edits made in other screens show up when the user
        // comes back here.
        User user = ZKApplication.getUser_2();
        if (user != null) {
            name.setText(user.userName);
            address.setText(user.address);
            float bmi = SportModel.bmi(user.weight, user.height);
            // Default-locale format with at most one decimal: a BMI of 22.86 shows as 22.9, and
            // 24.0 shows as 24.
            NumberFormat f = NumberFormat.getInstance();
            f.setMaximumFractionDigits(1);
            weight.setText(f.format(user.weight));
            this.bmi.setText(f.format(bmi));
            // AppUtil picks the status text from the unrounded BMI, not from the one-decimal text
            // shown above it.
            status.setText(AppUtil.getBmiStatus(getActivity(), bmi));
            // The image URL is the download prefix plus the stored icon name. CircleTransformation
            // crops the image round before Glide puts it into headIcon.
            Glide.with(getActivity())
                    .load(Urls.DOWNLOAD_IMG + user.headIcon)
                    .transform(new CircleTransformation(getActivity()))
                    .into(headIcon);
        }
    }

    @AfterViews
    public void afterViews() {
        topbarText.setText(R.string.title_my_info);
        topbarLeft.setVisibility(View.INVISIBLE);
        topbarRight.setVisibility(View.INVISIBLE);
        pullToZoomScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        pullToZoomScrollView.getPullRootView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        pullToZoomScrollView.setHeaderHeight(207);
        pullToZoomScrollView.setZoomViewHeight(220);
        pullToZoomScrollView.setParallax(false);

        // Resolves yellowColor from the activity's theme, falling back to R.color.yellow when the
        // theme doesn't define it. recycle hands the TypedArray back to the framework and must
        // come after the read.
        TypedArray typedArray = getActivity().obtainStyledAttributes(new int[] {R.attr.yellowColor});
        yellow = typedArray.getColor(0, getResources().getColor(R.color.yellow));
        typedArray.recycle();

        headIcon.setBackgroundColor(yellow);
        edit.setBackgroundColor(yellow);

        // The font is loaded from the app's assets on every call and is applied only to the two
        // numeric fields; createFromAsset throws if the file can't be read.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/square.ttf");
        weight.setTypeface(font);
        bmi.setTypeface(font);

        // This registration is paired with unregisterReceiver in onDestroy.
        registerReceiver();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    private void initData() {
        User user = ZKApplication.getUser_2();
        if (user != null) {
            name.setText(user.userName);
            address.setText(user.address);
            // Unlike onResume, this writes the weight with String.valueOf, so the raw value is
            // shown until onResume formats it to one decimal.
            weight.setText(String.valueOf(user.weight));
            float bmi = SportModel.bmi(user.weight, user.height);
            NumberFormat f = NumberFormat.getInstance();
            f.setMaximumFractionDigits(1);
            this.bmi.setText(f.format(bmi));
            status.setText(AppUtil.getBmiStatus(getActivity(), bmi));

            Glide.with(getActivity())
                    .load(Urls.DOWNLOAD_IMG + user.headIcon)
                    .transform(new CircleTransformation(getActivity()))
                    .into(headIcon);
        }
    }

    @Click({R.id.note, R.id.gym, R.id.course, R.id.mycard, R.id.identity, R.id.data, R.id.setting, R.id.headIcon, R.id.edit, R.id.devices})
    protected void click(View v) {
        // Dispatches on the id of the clicked view. An id listed in @Click without a case below
        // does nothing.
        switch (v.getId()) {
            // 我的用户信息
            case R.id.edit:
                ModifyUserInfoActivity_.intent(getActivity()).start();
                break;
            // 我的圈子
            case R.id.note:
                // Opening the user's own posts needs a stored user; without one the click is
                // ignored. The intent is built from the fragment itself rather than from the
                // activity.
                User user = ZKApplication.getUser_2();
                if (user != null) {
                    CommunityOfUserActivity_.intent(this)
                            .extra("userId", user.userId)
                            .extra("userName", user.userName).start();

                }

                break;
            // 运动馆列表
            case R.id.gym:
                // The gym list and the course list both receive the same mode value, 1.
                GymListActivity_.intent(getActivity()).extra("mode", 1).start();
                break;
            // 课程列表
            case R.id.course:
                CourseListActivity_.intent(getActivity()).extra("mode", 1).start();
                break;
            // 会员中心
            case R.id.mycard:
                MyVipCenterActivity_.intent(getActivity()).start();
                break;
            // 支持的设备
            case R.id.devices:
                // The page title comes from a string resource, and the URL is the site root plus
                // support_device.html.
                WebPageActivity_.intent(getActivity()).extra("title", getString(R.string.w_devices))
                        .extra("url", Urls.URL_ROOT + "support_device.html")
                        .start();
                break;
            // 身份码
            case R.id.identity:
                MyCodeActivity_.intent(getActivity()).start();
                break;
            // 我的数据
            case R.id.data:
                SportDatasActivity_.intent(getActivity()).start();
                break;
            // 设置
            case R.id.setting:
                SettingActivity_.intent(getActivity()).start();
                break;
        }
    }

    /**
     * Any "com.zaltarex.sport.USER_UPDATE" broadcast re-reads the current user and refills the
     * header.
     */
    BroadcastReceiver broadcaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 更新用户界面
            String action = intent.getAction();
            if ("com.zaltarex.sport.USER_UPDATE".equals(action)) {
                initData();
            }
        }
    };

    private void registerReceiver() {
        IntentFilter itFilter = new IntentFilter();
        itFilter.addAction("com.zaltarex.sport.USER_UPDATE");
        // getInstance keeps one manager per process. It is created from the application context,
        // so it holds no reference to the activity, and local broadcasts stay inside this app's
        // process.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(broadcaseReceiver, itFilter);
    }

    private void unregisterReceiver() {
        // Unregistering must use the same receiver object that was registered, or the manager
        // finds no entry to remove.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(broadcaseReceiver);
    }
}
