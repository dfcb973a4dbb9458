// Stand-in for the location SDK's callback (Baidu location SDK).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
