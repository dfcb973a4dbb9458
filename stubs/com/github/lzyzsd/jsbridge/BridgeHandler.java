// Stand-in for the JS bridge library's handler (lzyzsd JsBridge): Java code a page can call by name.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
