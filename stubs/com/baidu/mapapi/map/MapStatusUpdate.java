// Stand-in for the map SDK's camera change (Baidu map SDK): a new centre, or none (a zoom change).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    final LatLng target;

    MapStatusUpdate(LatLng target) {
        this.target = target;
    }
}
