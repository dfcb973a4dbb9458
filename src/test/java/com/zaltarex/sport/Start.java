/*
 * Starts the backend and keeps it for the whole run, with HTTP proxy properties sending the app's
 * requests to it. The finally block stops the backend whether or not the screens load. Screens are
 * followed one hop at a time, and each gets two seconds of looper time to start the next.
 */
package com.zaltarex.sport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import backend.Backend;

/**
 * Starts the program (README, Start): the backend replacement, then the launcher activity under
 * Robolectric, pointed at the backend by the JVM's proxy settings. Follows the screens the app
 * starts by itself, prints each one and saves a PNG of the last to target/start.png.
 * Not a test of its own: run it with `mvn test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Takes the port from the start.port system property, or 0 when that property is unset.
        Backend backend = Backend.start(Integer.getInteger("start.port", 0));
        // Pointing the JVM's HTTP proxy at the local backend lets the app keep its own server
        // addresses while every plain HTTP request reaches the stub.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        System.out.println("backend on port " + backend.port());
        try {
            Activity activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();
            System.out.println("screen: " + activity.getClass().getName());
            // Allows at most five hops, so screens that keep starting each other cannot loop
            // forever; the loop ends early when a screen starts nothing within its two seconds.
            for (int i = 0; i < 5; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    break;
                }
                // Builds the next screen from the class named in the started intent and passes it
                // that intent, as the system would.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, next).setup().get();
                System.out.println("screen: " + activity.getClass().getName());
            }
            View root = activity.getWindow().getDecorView();
            // The decor view already has the size set by the qualifiers, 360×640 dp at xhdpi or
            // 720×1280 pixels, so the bitmap matches the screen.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved target/start.png");
        } finally {
            backend.stop();
        }
    }
}
