/*
 * Lets the user pick a location. It lists the cities from the citys string array and shows the
 * current province and city on a button. That location comes either from a cached value in
 * LocationManager.getLocation or from a LocationManager listener started when nothing is cached.
 * Once a location is shown, tapping the button returns its name and city code to the caller and
 * finishes. Item button clicks in the list are received but do nothing.
 */
package com.zaltarex.sport;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltarex.manager.LocationManager;
import com.zaltarex.sport.adatper.LocationItemAdapter;
import com.zaltarex.view.utils.TopBarUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_choose_location)
public class ChooseLocationActivity extends BaseActivity {

    /**
     * Created in afterViews before any location lookup, so setLocation always has a handler to
     * post to.
     */
    private Handler handler;

    @ViewById(R.id.top_bar)
    protected FrameLayout topbar;

    @ViewById(R.id.topbarLeft)
    protected ImageView topbarLeft;
    @ViewById(R.id.topbarRight)
    protected ImageView topbarRight;
    @ViewById(R.id.topbarText)
    protected TextView topbarText;
    @ViewById(R.id.locationLists)
    protected ListView locationLists;

    @ViewById(R.id.btnLocationNow)
    protected Button btnLocationNow;

    private LocationItemAdapter adapter;

    @AfterViews
    protected void afterViews() {
        TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
        topbarRight.setVisibility(View.INVISIBLE);
        adapter = new LocationItemAdapter(this);
        String[] citys = getResources().getStringArray(R.array.citys);
        adapter.setData(citys);
        locationLists.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The per-item callback is empty, so tapping a city's button has no effect.
        adapter.setOnItemButtonClickListener(new LocationItemAdapter.OnItemButtonClickListener() {

            @Override
            public void onItemButtonClick(int position) {
            }
        });

        handler = new Handler();

        // A cached location is used at once. Only when none exists is a location request started,
        // with the button showing a progress message meanwhile.
        LocationManager.LocationEvent le = LocationManager.getLocation();
        if (le != null) {
            setLocation(le);
        } else {
            btnLocationNow.setText("正在定位...");
            LocationManager.getInstance().start(new LocationManager.LocationListener() {

                @Override
                public void onReceiveLocation(LocationManager.LocationEvent locationEvent) {
                    setLocation(locationEvent);
                }

                @Override
                public void onFailure() {
                    // On failure the button shows a failure message, and no result listener is
                    // attached, so tapping it returns nothing.
                    btnLocationNow.setText("定位失败");
                }
            });
        }
    }

    /**
     * Posts the update through the handler, so it can be called both directly and from the
     * location listener. Both the label and the click listener come from the same event.
     */
    private void setLocation(final LocationManager.LocationEvent event) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                btnLocationNow.setText(event.getProvince() + " - " + event.getCity());
                btnLocationNow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("locationName", event.getProvince() + " - " + event.getCity());
                        intent.putExtra("cityCode", event.getCityCode());
                        // -1 is Activity.RESULT_OK. The caller receives locationName as "province
                        // - city" and cityCode from the event.
                        setResult(-1, intent);
                        finish();
                    }
                });

            }
        });

    }

    @Click(R.id.topbarLeft)
    protected void clickBack(View view) {
        finish();
    }
}
