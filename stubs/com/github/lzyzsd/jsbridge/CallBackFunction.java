// Stand-in for the JS bridge library's reply channel (lzyzsd JsBridge): answers a page's call.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
