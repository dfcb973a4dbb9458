// Stand-in for the location SDK's request options (Baidu location SDK).
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    LocationMode locationMode;
    /**
     * Never read, so fixes keep Android's WGS84 coordinates; the Baidu SDK converts them to this
     * type.
     */
    String coorType;
    int scanSpan;
    boolean isNeedAddress;
    boolean needDeviceDirect;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }

    public enum LocationMode {
        Hight_Accuracy
    }
}
