// Stand-in for the map SDK's camera change factory (Baidu map SDK).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdateFactory {
    /**
     * The zoom level is dropped, unlike the Baidu SDK, which zooms the map.
     */
    public static MapStatusUpdate zoomTo(float zoom) {
        return new MapStatusUpdate(null);
    }

    public static MapStatusUpdate newLatLng(LatLng target) {
        return new MapStatusUpdate(target);
    }
}
