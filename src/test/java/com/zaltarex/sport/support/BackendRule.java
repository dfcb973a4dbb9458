/*
 * A JUnit rule that gives each test its own backend and a cleared app process. before saves three
 * system properties, starts the backend and points the JVM proxy at its port, then wipes the app's
 * static state left by earlier tests. after stops the backend and restores the properties. Helpers
 * reach the backend through backend() and wait for the app's network answers with await, which
 * pumps the main looper.
 */
package com.zaltarex.sport.support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.easemob.chat.EMChatManager;
import com.zaltarex.billing.PayClient;
import com.zaltarex.http.RequestManager;
import com.zaltarex.manager.LocationManager;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.daoimpl.DaoMaster;
import com.zaltarex.sport.model.SportCenter;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Starts the backend replacement in-process on a free port for one test and points the app at it:
 * http.proxyHost/http.proxyPort (the app's URLs go through the JVM proxy) and zk.server.publickey
 * (the login key). Use as {@code @Rule public BackendRule server = new BackendRule();}.
 * Each test starts without what earlier tests left in the process (see {@link #forgetEarlierTests()}).
 */
public class BackendRule extends ExternalResource {
    private static final String[] PROPERTIES = {"http.proxyHost", "http.proxyPort", Backend.PUBLIC_KEY_PROPERTY};
    /**
     * Holds the values the properties had before the test, with null for those that were unset.
     */
    private final Map<String, String> saved = new HashMap<>();
    private Backend backend;

    @Override
    protected void before() throws Throwable {
        for (String name : PROPERTIES) {
            // Saved before anything changes them, so after() can restore them exactly.
            saved.put(name, System.getProperty(name));
        }
        // Port 0 means the port is not fixed in advance; the one in use is read back through
        // port().
        backend = Backend.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        // Runs after the properties are set, so LocationManager.init and anything else started
        // here already see the test's proxy.
        forgetEarlierTests();
    }

    /**
     * Statics outlive a test under Robolectric. Forgets the session, the user in memory, the local store
     * (DaoMaster and SportCenter keep the first test's database open, and the backend hands out the same ids
     * again) and the chats and their commands, makes the app's location singleton again for this test's
     * application, and payments answer unpaid.
     */
    private static void forgetEarlierTests() {
        RequestManager.clearCookie();
        PayClient.setPaidForTest(false);
        ZKApplication.quit();
        DaoMaster master = ReflectionHelpers.getStaticField(DaoMaster.class, "instance");
        // The database left open by an earlier test is closed before the static fields holding it
        // are nulled; nulling alone would leave it open.
        if (master != null) {
            master.getDatabase().close();
        }
        // All three DaoMaster statics are nulled together, so the next access builds a new master
        // and sessions instead of mixing old and new ones.
        for (String name : new String[]{"instance", "daoSession", "asyncSession"}) {
            ReflectionHelpers.setStaticField(DaoMaster.class, name, null);
        }
        ReflectionHelpers.setStaticField(SportCenter.class, "mInstance", null);
        ReflectionHelpers.<Map<?, ?>>getField(EMChatManager.getInstance(), "conversations").clear();
        ReflectionHelpers.<Map<?, ?>>getField(EMChatManager.getInstance(), "commands").clear();
        // The instance is nulled first so that init builds the singleton for this test's
        // application.
        ReflectionHelpers.setStaticField(LocationManager.class, "instance", null);
        LocationManager.init(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        backend.stop();
        for (String name : PROPERTIES) {
            // A property that was unset before the test is cleared again, not set to null, since
            // System.setProperty rejects null values.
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
        // The condition is checked before the looper first runs, so one that already holds returns
        // at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the server's answer");
            }
            // Answers queued on the main looper are delivered only when it is idled, so without
            // this line the condition could never change.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Gives background network threads time to post their answers before the next
                // idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
