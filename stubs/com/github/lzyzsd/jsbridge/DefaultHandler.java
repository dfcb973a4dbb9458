// Stand-in for the JS bridge library's fallback handler (lzyzsd JsBridge): answers a call no handler is registered for with an empty reply.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        // Replies with an empty string, where the library's DefaultHandler sends a fixed text.
        if (function != null)
            function.onCallBack("");
    }
}
