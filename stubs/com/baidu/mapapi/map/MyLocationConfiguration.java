// Stand-in for the map SDK's location-layer settings (Baidu map SDK).
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public final LocationMode locationMode;

    /**
     * Unlike the SDK, drops the direction flag and marker.
     */
    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode;
    }

    public enum LocationMode {
        FOLLOWING
    }
}
