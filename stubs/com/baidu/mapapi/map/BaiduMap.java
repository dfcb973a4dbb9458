// Stand-in for the map SDK's map controller (Baidu map SDK): keeps the centre, location layer and overlays it is given.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    private final MapView view;
    private final BaiduMapOptions options;
    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    private LatLng target;
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;

    BaiduMap(MapView view, BaiduMapOptions options) {
        this.view = view;
        this.options = options;
    }

    /**
     * Both limits are ignored here, unlike the Baidu SDK, which clamps the zoom to them.
     */
    public void setMaxAndMinZoomLevel(float max, float min) {
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.target != null)
            target = update.target;
        view.invalidate();
    }

    /**
     * Moves at once with no animation, unlike the Baidu SDK.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        if (myLocationEnabled && data != null && myLocationConfiguration != null
                && myLocationConfiguration.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING)
            target = new LatLng(data.latitude, data.longitude);
        view.invalidate();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
        view.invalidate();
    }

    public void clear() {
        overlays.clear();
        view.invalidate();
    }

    /** What the map holds, for a test to look at. */
    public List<OverlayOptions> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    public LatLng getTarget() {
        return target;
    }
}
