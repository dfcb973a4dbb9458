// Stand-in for the location SDK's fix (Baidu location SDK): coordinates, fix type and address parts (null when unknown).
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    int locType;
    double latitude, longitude;
    String addrStr, province, city, district, street, cityCode;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    /**
     * Always null in this stub; the Baidu SDK gives the city's code with an address.
     */
    public String getCityCode() {
        return cityCode;
    }
}
