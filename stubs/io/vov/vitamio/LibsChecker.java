// Stand-in for Vitamio's io.vov.vitamio.LibsChecker: playback uses the platform's media framework, so no native libraries are needed.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    /** True: the players hand on to android.media, which every device has. */
    public static boolean checkVitamioLibs(Activity activity, boolean showDialog) {
        return true;
    }

    public static void init(Activity activity) {
    }
}
