/*
 * Shows a Baidu map with one marker at a position passed in the intent. afterViews initialises the
 * map SDK and builds a MapView with a scale bar and zoom gestures but no compass, rotation or
 * tilt, then adds it to mapArea. It then reads the gpsx and gpsy doubles and, when both are
 * non-zero, places the marker and animates the camera there. Both the marker and the camera target
 * go through GpsPathMapView.gc2bd, so they land on the same point. The activity forwards resume,
 * pause and destroy to the MapView.
 */
package com.zaltarex.sport;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zaltarex.utils.running.GpsPathMapView;
import com.zaltarex.view.utils.TopBarUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_labelmap)
public class LabelMapActivity extends BaseActivity {

    @ViewById(R.id.topbar)
    protected FrameLayout top_bar;

    @ViewById(R.id.topbarLeft)
    protected ImageView topbarLeft;

    @ViewById(R.id.topbarText)
    protected TextView topbarText;

    @ViewById(R.id.topbarRight)
    protected ImageView topbarRight;


    @ViewById(R.id.mapArea)
    protected RelativeLayout mapArea;

    private MapView mapView;

    @AfterViews
    protected void afterViews() {
        TopBarUtil.setTopbarIcon(this, topbarLeft, R.drawable.top_bar_back);
        topbarRight.setVisibility(View.INVISIBLE);

        //初始化地图
        SDKInitializer.initialize(getApplicationContext());
        // Options take effect when the MapView is constructed, so they are all set before it is
        // created.
        BaiduMapOptions options = new BaiduMapOptions();
        options.scaleControlEnabled(true);
        options.zoomControlsEnabled(false);
        options.compassEnabled(false);
        options.overlookingGesturesEnabled(false);
        options.rotateGesturesEnabled(false);
        options.zoomGesturesEnabled(true);
        mapView = new MapView(this, options);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mapView.setLayoutParams(params);
        // Zoom is limited to levels 12 through 20 and starts at 18.
        mapView.getMap().setMaxAndMinZoomLevel(20, 12);
        mapView.getMap().setMapStatus(MapStatusUpdateFactory.zoomTo(18));
        mapArea.addView(mapView);

        mapView.getMap().setMyLocationEnabled(true);//设置定位图层

        // gpsx is used as latitude and gpsy as longitude, and a missing extra reads as 0.
        double px = getIntent().getDoubleExtra("gpsx", 0);
        double py = getIntent().getDoubleExtra("gpsy", 0);

        // A zero in either coordinate counts as absent, so no marker is placed and the camera is
        // not moved.
        if( (px != 0) && (py != 0) ) {
            addLabel(px, py);
            LatLng location = new LatLng(px, py);
            moveToLocation(location);
        }
    }

    /**
     * 地图跳转到指定位置
     */
    public void moveToLocation(LatLng ll) {
        if (mapView != null) {
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(GpsPathMapView.gc2bd(ll));
            mapView.getMap().animateMapStatus(u);
        }
    }

    /**
     * Each call adds another overlay, and earlier markers are not removed.
     */
    public void addLabel(double lat, double lon){
        LatLng latLng = new LatLng(lat, lon);
        BitmapDescriptor mark = BitmapDescriptorFactory.fromResource(R.drawable.ease_icon_marka);

        OverlayOptions markOptions = new MarkerOptions().position(GpsPathMapView.gc2bd(latLng)).icon(mark);
        mapView.getMap().addOverlay(markOptions);
    }

    @Click(R.id.topbarLeft)
    protected void clickBack(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView follows the activity lifecycle: it resumes after the activity, and it pauses
        // and is destroyed before the activity does.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
