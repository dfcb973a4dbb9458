/*
 * Tests the settings screen: logging out, the chat sound and do-not-disturb switches, and the
 * version check with its download and install. open builds a fresh settings screen each time, so
 * opening it again shows what was saved. The version tests put a release on the backend and wait
 * for the notice dialog. dialogText returns an empty string until a showing NoticeDialog is the
 * latest dialog, which lets the waits skip the progress dialog shown first.
 */
package com.zaltarex.sport.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.HXHelper;
import com.zaltarex.dialog.NoticeDialog;
import com.zaltarex.sport.LoginActivity_;
import com.zaltarex.sport.R;
import com.zaltarex.sport.SettingActivity_;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;
import com.zaltarex.utils.PreferencesUtils;
import com.zaltarex.view.SwitchIcon;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

import backend.ProfileEndpoints;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public BackendRule server = new BackendRule();
    private final Context context = RuntimeEnvironment.getApplication();

    private SettingActivity_ open() {
        return Robolectric.buildActivity(SettingActivity_.class).setup().get();
    }

    /** The notice on screen (the check shows a progress dialog first). */
    private static String dialogText() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof NoticeDialog && dialog.isShowing()
                ? ((TextView) dialog.findViewById(R.id.message)).getText().toString() : "";
    }

    @Test
    public void logOutForgetsTheUserAndReturnsToLogin() {
        AccountSupport.logIn(server.backend(), "Gus", "", 0, 0, 0);
        SettingActivity_ activity = open();
        activity.findViewById(R.id.logOut).performClick();
        // Lets the log-out work posted to the main thread finish before its effects are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(LoginActivity_.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(ZKApplication.getUser_2());
        // The default is true, so false proves that log-out wrote the flag.
        assertFalse(PreferencesUtils.getBoolean(context, "autologin", true));
        // The default cookie handler is cast to a CookieManager, and its store must be empty after
        // log-out.
        assertTrue(((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies().isEmpty());
    }

    @Test
    public void soundAndDoNotDisturbAreKeptForTheChat() {
        SettingActivity_ activity = open();
        SwitchIcon sound = activity.findViewById(R.id.soundMode);
        assertTrue(sound.getChecked());
        // The switch is toggled with a touch-up event rather than performClick.
        AccountSupport.touchUp(sound);
        // Lets the work posted after the toggle run before the next click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        activity.findViewById(R.id.openNotDisturbMode).performClick();

        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
        assertFalse(options.getNoticedBySound());
        assertTrue(options.getNoticedByVibrate());
        assertFalse(options.isShowNotificationInBackgroud());
        HXHelper.getInstance().init(context); // the next start reads the saved settings
        SettingActivity_ again = open();
        assertFalse(((SwitchIcon) again.findViewById(R.id.soundMode)).getChecked());
        // Do-not-disturb shows as on after reopening: the on icon is visible and the off icon is
        // hidden.
        assertEquals(View.VISIBLE, again.findViewById(R.id.iconDisturbing).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.iconCloseDisturbing).getVisibility());
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        byte[] apk = "a new package".getBytes("UTF-8");
        // The awaited notice must end with this version name.
        ProfileEndpoints.release(server.backend(), "1.0.10", apk);
        // Reports external storage as mounted before the screen checks for a version.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingActivity_ activity = open();
        activity.findViewById(R.id.checkVersion).performClick();
        BackendRule.await(() -> dialogText().endsWith("1.0.10"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();

        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);
        assertEquals(1, shadowDownloads.getRequestCount());
        // The download id kept in preferences must match the request queued with the download
        // manager.
        long id = PreferencesUtils.getLong(context, "apk_download_id");
        DownloadManager.Request request = shadowDownloads.getRequest(id);
        // Reading the request's URI returns the uploaded bytes, so the request points at the
        // backend's package.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            assertTrue(Arrays.equals(apk, in.readAllBytes())); // what the download manager fetches
        }
        // Marks the download as done, then sends the completion broadcast with its id, which the
        // app must answer with the install screen.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        // The install screen is recorded on the application, not on the settings activity.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(ProfileEndpoints.APK_TYPE, install.getType());
    }

    @Test
    public void olderOrEqualServerVersionOffersNoUpdate() {
        // An equal version is the boundary case: the same name must not count as newer.
        ProfileEndpoints.release(server.backend(), ZKApplication.getVersionName(), new byte[1]);
        SettingActivity_ activity = open();
        activity.findViewById(R.id.checkVersion).performClick();
        BackendRule.await(() -> dialogText().equals(context.getString(R.string.checkversion_newest)));

        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // No download request may be queued when the app is already the newest version.
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }
}
