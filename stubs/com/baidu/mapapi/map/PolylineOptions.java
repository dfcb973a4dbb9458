// Stand-in for the map SDK's line overlay (Baidu map SDK): keeps a copy of its points.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> points;

    public PolylineOptions points(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
        return this;
    }

    /**
     * Drops the width, and the colors below, which the SDK draws with.
     */
    public PolylineOptions width(int width) {
        return this;
    }

    public PolylineOptions colorsValues(List<Integer> colors) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
