// Stand-in for the map SDK's initializer (Baidu map SDK): there is no engine to load, it only remembers the context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
