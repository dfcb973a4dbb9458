/*
 * Tests LoginActivity_ against the backend, each test starting with one registered account and the
 * "first" preference set to false. typeAndCommit builds the activity, fills both fields and taps
 * commit without waiting. Callers then poll for the outcome: a started MainActivity, a toast, or
 * nothing at all. Two tests go past the form: the splash's automatic login from stored
 * credentials, and an update call that silently logs in again after the session cookie is lost.
 */
package com.zaltarex.sport.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.zaltarex.http.RequestManager;
import com.zaltarex.http.action.UpdateUserAction;
import com.zaltarex.sport.LoginActivity_;
import com.zaltarex.sport.MainActivity;
import com.zaltarex.sport.R;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;
import com.zaltarex.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Account;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public BackendRule server = new BackendRule();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The backend's own record: the last test reads userName from it after the server applied an
     * update.
     */
    private Account account;

    @Before
    public void registered() {
        account = server.backend().addAccount("13800000001", "secret1", "Ann");
        PreferencesUtils.putBoolean(context, "first", false);
    }

    /**
     * The login request runs asynchronously, so this returns before any answer and callers poll
     * with BackendRule.await.
     */
    private LoginActivity_ typeAndCommit(String phone, String password) {
        LoginActivity_ activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(phone);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.commit).performClick();
        return activity;
    }

    @Test
    public void phoneAndPasswordOpenTheMainScreen() {
        LoginActivity_ activity = typeAndCommit("13800000001", "secret1");

        BackendRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Success must store the user in ZKApplication and set the "autologin" preference as well
        // as start MainActivity.
        assertEquals(account.userId, ZKApplication.getUser_2().userId);
        assertEquals(true, PreferencesUtils.getBoolean(context, "autologin", false));
    }

    @Test
    public void wrongPasswordShowsError1008() {
        LoginActivity_ activity = typeAndCommit("13800000001", "secret2");

        BackendRule.await(() -> ShadowToast.getLatestToast() != null);
        // The wrong password is answered by the backend and shown as the error_1008 toast, and no
        // screen is started.
        assertEquals(context.getString(R.string.error_1008), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void emptyPhoneOrPasswordSendsNothing() {
        LoginActivity_ activity = typeAndCommit("", "secret1");
        // The empty-field checks run before any request, so the toast is there at once without
        // awaiting.
        assertEquals(context.getString(R.string.register_username_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.username)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.password)).setText("");
        activity.findViewById(R.id.commit).performClick();
        assertEquals(context.getString(R.string.register_pwd_empty), ShadowToast.getTextOfLatestToast());

        // A second of main-looper time lets any request that had gone out be answered; no started
        // screen and no stored user show that none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertNull(ZKApplication.getUser_2());
    }

    @Test
    public void splashLogsTheLastUserInAutomatically() {
        // logIn leaves stored credentials behind; quit then drops the in-memory user so only what
        // was stored survives.
        AccountSupport.logIn("13800000001", "secret1");
        ZKApplication.quit(); // a new start: only the stored user is left

        LoginActivity_ activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        // While the automatic login runs the form stays invisible and nothing is drawn over the
        // splash background.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loginWrapper).getVisibility());
        assertNull(activity.findViewById(R.id.wrapper).getBackground()); // nothing covers the splash picture
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // The jump to MainActivity is delayed on the main looper, so it starts only once the clock
        // moves forward by 1200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lostSessionIsRenewedSilentlyAndTheCallRepeated() {
        User me = AccountSupport.logIn("13800000001", "secret1");
        RequestManager.clearCookie(); // the server no longer knows this client
        CookieStore cookies = ((CookieManager) CookieHandler.getDefault()).getCookieStore();
        assertTrue(cookies.getCookies().isEmpty());

        User changed = new User();
        changed.userId = me.userId;
        changed.userPassword = me.userPassword;
        changed.userName = "Annie";
        changed.sex = "F";
        // MIN_VALUE is a sentinel the callback never reports, so the await can tell when the
        // callback has run.
        AtomicInteger status = new AtomicInteger(Integer.MIN_VALUE);
        new UpdateUserAction(context).updateUser(null, changed, (s, error, result, extra) -> status.set(s));
        BackendRule.await(() -> status.get() != Integer.MIN_VALUE);

        // Status 1 together with the renamed backend record shows the update went through after
        // the session was renewed, with no failure reaching the callback.
        assertEquals(1, status.get());
        assertEquals("Annie", account.userName);
        assertFalse(cookies.getCookies().isEmpty()); // only a login sets the session cookie
    }
}
