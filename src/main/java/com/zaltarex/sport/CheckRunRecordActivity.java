/*
 * Shows the current user's stored runs: records of type 4 that carry extra data are loaded, listed
 * in a horizontal RecyclerView, and the selected run's GPS path and totals are drawn on a map view
 * with time, distance, speed, calories and pace. On start the last list item is selected and
 * displayed. Later taps reach setRunningDataIntoMap through the adapter's click listener. The
 * right top-bar icon slides the list down or back up by its own height, using two flags so slides
 * never overlap. The activity forwards its resume, pause and destroy calls to the map view.
 */
package com.zaltarex.sport;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaltarex.sport.adatper.CheckRunRecordAdapter;
import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.sport.dao.SportDao;
import com.zaltarex.utils.running.GpsPathMapView;
import com.zaltarex.utils.running.RunningData;
import com.zaltarex.view.utils.TopBarUtil;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_check_run_record)
public class CheckRunRecordActivity extends BaseActivity {

    @ViewById(R.id.topbar)
    protected FrameLayout topBar;
    @ViewById(R.id.topbarLeft)
    protected ImageView topbarLeft;
    @ViewById(R.id.topbarRight)
    protected ImageView topbarRight;

    @ViewById(R.id.topbarText)
    protected TextView topbarText;

    @ViewById(R.id.mapview)
    protected GpsPathMapView mapView;

    @ViewById(R.id.map_bottom_layout)
    protected LinearLayout mapBottomLayout;

    @ViewById(R.id.time)
    protected TextView time;
    @ViewById(R.id.speed)
    protected TextView speed;
    @ViewById(R.id.distance)
    protected TextView distance;
    @ViewById(R.id.distanceUnit)
    protected TextView distanceUnit;
    @ViewById(R.id.psspeed)
    protected TextView psspeed;
    @ViewById(R.id.kcal)
    protected TextView kcal;
    @ViewById(R.id.empty)
    protected ImageView empty;

    @ViewById(R.id.rv_record_dates)
    protected RecyclerView recordDatas;

    private CheckRunRecordAdapter checkRunRecordAdapter;

    /**
     * True while the list sits in its slid-down position; flipped each time a slide starts, which
     * sets the direction of the next slide.
     */
    private boolean isShowRecordData = false;
    /**
     * Set from the animator's start and end callbacks, so taps on the right icon are ignored while
     * a slide is in progress.
     */
    private boolean isAnimatoinRunning = false;

    @AfterViews
    protected void afterViews() {
        topbarText.setText(R.string.title_run_record);
        TopBarUtil.setTopbarIcon(CheckRunRecordActivity.this, topbarLeft, R.drawable.top_bar_back, topbarRight, R.drawable.d_icon_checkdate);
        // One font from the app's assets is shared by all six stat views.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/square.ttf");
        time.setTypeface(typeFace);
        distance.setTypeface(typeFace);
        distanceUnit.setTypeface(typeFace);
        kcal.setTypeface(typeFace);
        speed.setTypeface(typeFace);
        psspeed.setTypeface(typeFace);
        checkRunRecordAdapter = new CheckRunRecordAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(CheckRunRecordActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recordDatas.setLayoutManager(linearLayoutManager);
        recordDatas.setAdapter(checkRunRecordAdapter);
        // loadRunning returns null only when no user is available, and then the map is hidden.
        List<Sport> sports = loadRunning();
        if (sports != null) {
            checkRunRecordAdapter.setData(sports);
            checkRunRecordAdapter.notifyDataSetChanged();
            // The screen opens on the last item of the list: it is scrolled into view, marked as
            // clicked in the adapter, and its run is drawn.
            recordDatas.scrollToPosition(checkRunRecordAdapter.getItemCount() - 1);
            checkRunRecordAdapter.clickPosition(checkRunRecordAdapter.getItemCount() - 1);
            setRunningDataIntoMap(sports.get(sports.size() - 1));
        } else {
            mapView.setVisibility(View.INVISIBLE);
        }

        checkRunRecordAdapter.setOnItemRecordClickListener(new CheckRunRecordAdapter.OnItemRecordClickListener() {

            @Override
            public void onItemRecordClick(Sport sport) {
                setRunningDataIntoMap(sport);
            }
        });
    }

    /**
     * Parses sport.extra as JSON into RunningData. A blank or unparseable value shows the empty
     * image and hides the map. Otherwise it draws the path with start and end markers and fills
     * every stat view.
     */
    private void setRunningDataIntoMap(Sport sport) {
        String extra = sport.extra;
        if (extra != null && !extra.trim().equals("")) {
            Gson gson = new Gson();
            RunningData runningData = null;
            // Parse errors are caught and logged, so runningData stays null and the empty branch
            // below runs.
            try {
                runningData = gson.fromJson(extra, RunningData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (runningData != null) {
                // The previous path is cleared before the new data is set, because the same map
                // view is reused for every selected record.
                mapView.clear();
                empty.setVisibility(View.INVISIBLE);
                mapView.setVisibility(View.VISIBLE);
                mapView.setData(runningData.getRunnings());
                // The current point is the first point of the first segment, so the data needs at
                // least one segment with at least one point.
                mapView.setPointNow(runningData.getRunnings().get(0).getPoints().get(0));
                mapView.showStart();
                mapView.showEnd();
                mapView.notifyDataChanged();
                // One fixed decimal without grouping, so 10 km prints as 10.0, never 10 or 1,0000.
                NumberFormat nf = NumberFormat.getInstance();
                nf.setMaximumFractionDigits(1);
                nf.setMinimumFractionDigits(1);
                nf.setGroupingUsed(false);
                SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
                // Seconds are turned into milliseconds to build a Date, and the formatter prints
                // its minutes and seconds fields.
                time.setText("" + formatter.format(new Date(runningData.getTotleSeconds() * 1000L)));
                // Distance is divided by 1000 so that it displays in kilometres, the same unit the
                // pace below uses.
                double distances = runningData.getTotleDistance() / 1000.0;
                distance.setText(nf.format(distances));
                if (runningData.getTotleSeconds() != 0) {
                    // Kilometres divided by hours gives km/h. For example, 5 km in 1800 s is 5 /
                    // 0.5, shown as 10.0. With zero seconds the division is skipped and the speed
                    // text is not updated.
                    double speeds = distances / (runningData.getTotleSeconds() / 3600.0);
                    speed.setText(nf.format(speeds));
                }
                kcal.setText(nf.format(sport.calorie));
                // pace in minutes per kilometre
                double pSpeed = 0.0;
                // Pace is minutes divided by kilometres. For example, 1500 s over 5000 m is 25 / 5
                // = 5.0 min/km. With zero distance the pace stays 0.
                if (runningData.getTotleDistance() != 0) {
                    pSpeed = (runningData.getTotleSeconds() / 60.0) / (runningData.getTotleDistance() / 1000.0);
                }
                // Any pace below 0.1 min/km, including zero distance, gets the fixed placeholder
                // text.
                if (pSpeed >= 0.1) {
                    // The same formatter is reconfigured for whole numbers padded to two digits,
                    // so 5 prints as 05.
                    nf.setMaximumFractionDigits(0);
                    nf.setMinimumFractionDigits(0);
                    nf.setMinimumIntegerDigits(2);
                    nf.setGroupingUsed(false);
                    String minute = nf.format((int) pSpeed);
                    // The loop strips the whole minutes and leaves the fraction, which is then
                    // turned into seconds. For example, 5.25 becomes 0.25, and times 60 gives 15,
                    // so the text is 05′15″.
                    while (pSpeed >= 1) {
                        pSpeed--;
                    }
                    pSpeed *= 60;
                    String seconds = nf.format((int) pSpeed);
                    psspeed.setText(new StringBuilder().append(minute).append("′").append(seconds).append("″").toString());
                } else {
                    psspeed.setText("00′:00″");
                }
            } else {
                empty.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.INVISIBLE);
            }
        } else {
            empty.setVisibility(View.VISIBLE);
            mapView.setVisibility(View.INVISIBLE);
        }
    }

    @Click(R.id.topbarLeft)
    protected void clickBack(View view) {
        finish();
    }

    @Click(R.id.topbarRight)
    protected void clickCheckRecord(View view) {
        // When a slide is already running the tap does nothing, so the list's Y position never has
        // two animators competing for it.
        if (!isAnimatoinRunning) {
            ValueAnimator valueAnimator = null;
            // Both directions start from the current Y. Shown moves the list up by its height and
            // hidden moves it down by its height, so two slides return it to where it started.
            if (isShowRecordData) {
                valueAnimator = ValueAnimator.ofFloat(recordDatas.getY(), recordDatas.getY() - recordDatas.getHeight());
            } else {
                valueAnimator = ValueAnimator.ofFloat(recordDatas.getY(), recordDatas.getY() + recordDatas.getHeight());
            }
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float y = (float) animation.getAnimatedValue();
                    recordDatas.setY(y);
                }
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    isAnimatoinRunning = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isAnimatoinRunning = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            valueAnimator.setDuration(500);
            valueAnimator.start();
            // The flag is toggled right after start, so the next accepted tap animates the
            // opposite way.
            isShowRecordData = !isShowRecordData;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map view gets each lifecycle call right after the matching super call.
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Returns null when ZKApplication.getUser_2 gives no user. Otherwise it asks a SportDao built
     * for that user's id for all their type 4 records that have extra data.
     */
    private List<Sport> loadRunning() {
        List<Sport> sports = null;
        User user = ZKApplication.getUser_2();
        if (user != null) {
            SportDao sportDao = DaoFactory.createSportDao(CheckRunRecordActivity.this, user.userId);
            sports = sportDao.loadAllHasExtraByUserIdAndType(user.userId, 4);
        }
        return sports;
    }
}
