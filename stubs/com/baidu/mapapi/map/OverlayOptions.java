// Stand-in for the map SDK's overlay description (Baidu map SDK): what BaiduMap.addOverlay keeps.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
