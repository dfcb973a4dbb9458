package com.zaltarex.sport.support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaltarex.http.RequestManager;

import org.junit.rules.ExternalResource;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Starts the backend replacement in-process on a free port for one test and points the app at it:
 * http.proxyHost/http.proxyPort (the app's URLs go through the JVM proxy) and zk.server.publickey
 * (the login key). Use as {@code @Rule public BackendRule server = new BackendRule();}.
 */
public class BackendRule extends ExternalResource {
    private static final String[] PROPERTIES = {"http.proxyHost", "http.proxyPort", Backend.PUBLIC_KEY_PROPERTY};
    private final Map<String, String> saved = new HashMap<>();
    private Backend backend;

    @Override
    protected void before() throws Throwable {
        for (String name : PROPERTIES) {
            saved.put(name, System.getProperty(name));
        }
        backend = Backend.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        RequestManager.clearCookie(); // no session left from an earlier test
    }

    @Override
    protected void after() {
        backend.stop();
        for (String name : PROPERTIES) {
            if (saved.get(name) == null) {
                System.clearProperty(name);
            } else {
                System.setProperty(name, saved.get(name));
            }
        }
    }

    public Backend backend() {
        return backend;
    }

    /** Runs the main looper (Volley answers there) until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the server's answer");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
