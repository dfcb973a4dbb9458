/*
 * Hosts the home screen: once views are bound it builds a SportsPresenter_2 over the numbered text
 * rows, task view, line chart and current-sport label. It registers that presenter with the shared
 * SportCenter and asks for an immediate notify, so the presenter draws current data at once and
 * redraws on later changes. It then sets the calorie goal from the stored user profile, uploads
 * the location and logs in through one lazily created UserAction. The presenter's saved state
 * follows the fragment's own save and restore calls. In onStop an upload service is started.
 * Clicks open the history, report, scan, code and device or detail screens.
 */
package com.zaltarex.sport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.UserAction;
import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.bean.SportItem;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.model.SportCenter;
import com.zaltarex.sport.model.SportModel;
import com.zaltarex.sport.model.SportsPresenter_2;
import com.zaltarex.view.LineView;
import com.zaltarex.view.TaskView;
import com.zaltarex.view.utils.TopBarUtil;
import com.zaltarex.view.utils.ViewUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_layout1_2)
public class Fragment1_2 extends BaseFragment {
    @ViewById(R.id.topbarText)
    protected TextView topbarText;

    @ViewById(R.id.text1)
    protected TextView text1;
    @ViewById(R.id.text2)
    protected TextView text2;
    @ViewById(R.id.text3)
    protected TextView text3;

    @ViewById(R.id.textLabel1)
    protected TextView textLabel1;
    @ViewById(R.id.textLabel2)
    protected TextView textLabel2;
    @ViewById(R.id.textLabel3)
    protected TextView textLabel3;

    @ViewById(R.id.textWrapper1)
    protected LinearLayout textWrapper1;
    @ViewById(R.id.textWrapper2)
    protected LinearLayout textWrapper2;
    @ViewById(R.id.textWrapper3)
    protected LinearLayout textWrapper3;

    @ViewById(R.id.taskView)
    protected TaskView taskView;

    @ViewById(R.id.currentSportText)
    protected TextView currentSportText;

    @ViewById(R.id.history)
    protected FrameLayout history;
    @ViewById(R.id.report)
    protected FrameLayout report;
    @ViewById(R.id.currentSport)
    protected FrameLayout currentSport;

    @ViewById(R.id.topbarLeft)
    protected ImageView topbarLeft;
    @ViewById(R.id.topbarRight)
    protected ImageView topbarRight;

    @ViewById(R.id.lineView)
    protected LineView lineView;

    @ViewById(R.id.divider1)
    protected View divider1;
    @ViewById(R.id.divider2)
    protected View divider2;

    @ViewById(R.id.historyText)
    protected TextView historyText;
    @ViewById(R.id.reportText)
    protected TextView reportText;

    /**
     * Recreated on every afterViews call and registered with SportCenter; it stays null until
     * views have been bound at least once, which is why the state and click handlers check it.
     */
    protected SportsPresenter_2 sportsPresenter;

    @AfterViews
    protected void afterViews() {
        topbarText.setText(R.string.title_home);
        TopBarUtil.setTopbarIcon(getActivity(), topbarLeft, R.drawable.top_bar_scan_code, topbarRight, R.drawable.mycode_icon);
        lineView.setShowIndicator(false);

        ViewUtils.setDrawableLeft(historyText, R.drawable.h_history, 16);
        ViewUtils.setDrawableLeft(reportText, R.drawable.h_report, 16);

        // afterViews runs again whenever the view is rebuilt, so the previous presenter is
        // unregistered first; otherwise SportCenter would keep calling a listener bound to
        // discarded views.
        if (null != sportsPresenter) {
            SportCenter.getInstance(getActivity()).removeOnDataChangedListener(sportsPresenter);
        }
        sportsPresenter = new SportsPresenter_2(getActivity(), lineView, taskView, currentSportText, textWrapper1, text1, textLabel1, divider1, textWrapper2, text2, textLabel2, divider2, textWrapper3, text3, textLabel3);
        SportCenter.getInstance(getActivity()).addOnDataChangedListener(sportsPresenter);
        // Pushes the current data to the new listener straight away instead of waiting for the
        // next change.
        SportCenter.getInstance(getActivity()).notifyDataChangedListener(sportsPresenter);

        initData();

        login();
    }

    private void initData() {
        User user = ZKApplication.getUser_2();
        if (null != user) {
            // Only the exact string "M" maps to 1; any other value, including a null sex, maps to
            // 2.
            int sex = "M".equals(user.sex) ? 1 : 2;
            float targetCalorie = SportModel.targetCalorie(user.weight, user.height, user.age, sex);
            // With no stored user this step is skipped and the task view keeps whatever goal it
            // already had.
            taskView.setGoal(targetCalorie, R.string.task_goal_2);
        }

        // initData runs before login in afterViews, so login normally reuses this instance;
        // dateChanged also reaches here and reuses it.
        if (null == userAction) {
            userAction = new UserAction(getActivity());
        }
        userAction.uploadLocation();
    }

    /**
     * Shared by initData and login, created on first use by whichever of them runs first.
     */
    private UserAction userAction;

    private void login() {
        if (null == userAction) {
            userAction = new UserAction(getActivity());
        }

        userAction.login(new Request.OnResultListener<User>() {
            @Override
            public void onResult(int action, ServerError serverError, User result, Object... extras) {
                // Errors are checked only when the action code is not 1 and an error object is
                // present; codes without a case are ignored.
                if (action != 1) {
                    if (serverError != null) {
                        switch (serverError.code) {
                            // wrong password
                            case 1008:
                                ((MainActivity) getActivity()).showPwdErrorDialog();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the add in afterViews so the singleton SportCenter no longer calls into this
        // fragment.
        SportCenter.getInstance(getActivity()).removeOnDataChangedListener(sportsPresenter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        Intent mIntent = new Intent();
        mIntent.setAction("com.zaltarex.sport.UPLOAD_SPORT_DATA");
        // Giving the intent this app's package limits resolution to its own service, as
        // startService requires for action-based intents on newer Android versions.
        mIntent.setPackage(getActivity().getPackageName());
        getActivity().startService(mIntent);
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// State can be saved before afterViews has created a presenter, hence the null check.
		if (null != sportsPresenter) {
			sportsPresenter.onSaveInstanceState(outState);
		}
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (null != sportsPresenter) {
			sportsPresenter.onViewStateRestored(savedInstanceState);
		}
	}

    @Click
    protected void history(View view) {
        SportHistoryActivity_.intent(getActivity()).start();
    }

    @Click
    protected void report(View view) {
        PersonalHealthyReportActivity_.intent(getActivity()).start();
    }

    @Click(R.id.topbarLeft)
    protected void clickTopbarLeft(View view) {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        startActivity(intent);
    }

    @Click(R.id.topbarRight)
    protected void clickTopbarRight(View view) {
        MyCodeActivity_.intent(getActivity()).start();
    }

    @Click
    protected void currentSport(View view) {
        // A sport reported as connected takes precedence over the presenter's current sport.
        Sport sport = SportCenter.getInstance(getActivity()).getConnectSport();
        if (null != sport) {
            DeviceSearchActivity_.intent(getActivity()).extra("sport", sport).start();
        } else {
            if (null != sportsPresenter) {
                Sport currentSport = sportsPresenter.getCurrentSport();
                if (null != currentSport) {
                    // Connectable types open the device search in mode 1; others open the history
                    // detail screen. With no current sport the click does nothing.
                    if (SportModel.isConnectable(currentSport.type)) {
                        DeviceSearchActivity_.intent(getActivity()).extra("mode", 1).extra("sport", currentSport).start();
                    } else {
                        SportHistoryDetailActivity_.intent(getActivity()).extra("sportItem", convert(currentSport)).start();
                    }
                }
            }
        }
    }

    /**
     * Builds a minimal SportItem holding only the type and its display name; every other field
     * keeps its default.
     */
    private SportItem convert(Sport sport) {
        SportItem item = new SportItem();
        item.itype = sport.type;
        item.name = SportModel.getTypeName(getActivity(), sport.type);
        return item;
    }

    /**
     * SportCenter is told first, then the calorie goal is recomputed and the location uploaded
     * again.
     */
    public void dateChanged() {
        SportCenter.getInstance(getActivity()).notifyDateChanged();
        initData();
    }
}
