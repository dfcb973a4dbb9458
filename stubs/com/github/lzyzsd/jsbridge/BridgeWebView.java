// Stand-in for the JS bridge library's web view (lzyzsd JsBridge): a page's WebViewJavascriptBridge.callHandler(name, data, callback) runs the Java handler on the main thread, whose reply reaches the callback via evaluateJavascript.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    static final String INTERFACE = "_javaBridge";
    /**
     * The page gets only callHandler here, plus _reply for answers; the library's script also
     * offers init, send and registerHandler, so a page that calls them meets an error, and Java
     * cannot call handlers in the page.
     */
    private static final String SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;var cbs={},n=0;"
            + "window.WebViewJavascriptBridge={callHandler:function(name,data,cb){var id='';"
            + "if(cb){id='cb'+(++n);cbs[id]=cb;}"
            + INTERFACE + ".send(name,typeof data=='string'?data:JSON.stringify(data),id);},"
            + "_reply:function(id,data){var cb=cbs[id];delete cbs[id];if(cb)cb(data);}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();

    /**
     * The library also has a constructor that takes only a Context.
     */
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new JavaSide(), INTERFACE);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                evaluateJavascript(SCRIPT, null);
            }
        });
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String name, BridgeHandler handler) {
        if (handler != null)
            handlers.put(name, handler);
    }

    /** The object the page's script reaches; calls come on a browser thread and are run on the main thread. */
    public final class JavaSide {
        @JavascriptInterface
        public void send(final String name, final String data, final String callbackId) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    BridgeHandler handler = handlers.get(name);
                    if (handler == null)
                        handler = defaultHandler;
                    if (handler != null)
                        handler.handler(data, new CallBackFunction() {
                            @Override
                            public void onCallBack(String reply) {
                                if (callbackId != null && !callbackId.isEmpty())
                                    evaluateJavascript("WebViewJavascriptBridge._reply(" + JSONObject.quote(callbackId)
                                            + "," + JSONObject.quote(reply) + ");", null);
                            }
                        });
                }
            });
        }
    }
}
