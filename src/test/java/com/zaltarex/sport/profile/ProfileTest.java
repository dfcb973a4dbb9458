/*
 * Edits a logged-in user's profile through the modify screen and checks what reaches the backend
 * account. Before each test, loggedIn creates Hal as male, 30, 175 and 70.5 and logs him in. The
 * main test changes the picture, sex, age, height, weight and city, then saves with the top-bar
 * button and compares the account fields. turnAndConfirm drives a wheel dialog by scrolling whole
 * rows and letting the scroll settle.
 */
package com.zaltarex.sport.profile;

import static com.zaltarex.sport.support.AccountSupport.choose;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltarex.sport.ChooseLocationActivity_;
import com.zaltarex.sport.ModifyUserInfoActivity_;
import com.zaltarex.sport.R;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Account;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule
    public BackendRule server = new BackendRule();
    private Account account;

    @Before
    public void loggedIn() {
        // The values here are the base for the expected results: age 30 plus 2 rows is 32, height
        // 175 minus 5 rows is 170, and weight 70.5 plus 3 rows on the second wheel is 70.8.
        account = AccountSupport.logIn(server.backend(), "Hal", "M", 30, 175, 70.5f);
    }

    /** Turns the wheel by rows (a fling that settles), then confirms the dialog. */
    private static void turnAndConfirm(int wheel, int rows) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idles first so the wheel is laid out and has a first child whose height can be measured.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView view = dialog.findViewById(wheel);
        // The scroll is a whole multiple of one row's height, so the wheel lands exactly that many
        // rows away, and a negative count turns it back.
        view.smoothScrollBy(0, rows * view.getChildAt(0).getHeight());
        // Two seconds of looper time let the smooth scroll and its settling finish before the
        // choice is confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        dialog.findViewById(R.id.sure).performClick();
    }

    @Test
    public void profileIsSavedWithPictureWheelsAndCity() throws Exception {
        AccountSupport.deviceAt(30.27, 120.15, "Zhejiang", "Hangzhou");
        ModifyUserInfoActivity_ activity = Robolectric.buildActivity(ModifyUserInfoActivity_.class).setup().get();
        assertEquals("Hal", ((EditText) activity.findViewById(R.id.nickName)).getText().toString());

        activity.findViewById(R.id.btnHead).performClick();
        // Chooses the gallery entry, then returns an 80 by 60 picture and crops it.
        AccountSupport.galleryAndCrop(activity, "相册", AccountSupport.picture(80, 60));
        activity.findViewById(R.id.btnSex).performClick();
        choose(activity.getString(R.string.sex_female));
        activity.findViewById(R.id.btnAge).performClick();
        turnAndConfirm(R.id.recycle, 2);
        activity.findViewById(R.id.btnHeight).performClick();
        turnAndConfirm(R.id.recycle, -5);
        activity.findViewById(R.id.btnWeight).performClick();
        turnAndConfirm(R.id.recycle_2, 3);

        activity.findViewById(R.id.btnLocation).performClick();
        // The city screen is started for a result, so its answer has to be delivered by hand.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        Activity cities = Robolectric.buildActivity(ChooseLocationActivity_.class, pick.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        cities.findViewById(R.id.btnLocationNow).performClick();
        // Passes the city screen's result code and intent back to the profile screen, as the
        // system would after it closes.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("Zhejiang - Hangzhou", ((TextView) activity.findViewById(R.id.location)).getText().toString());

        activity.findViewById(R.id.topbarRight).performClick();
        // The screen finishes only after the save has gone through, so the account fields can be
        // read afterwards.
        BackendRule.await(activity::isFinishing);
        assertEquals("F", account.sex);
        assertEquals(32, account.age);
        assertEquals(170f, account.height, 0.01f);
        assertEquals(70.8f, account.weight, 0.01f);
        assertTrue(account.address, account.address.matches("Zhejiang ?- ?Hangzhou")); // login sends it too, as "a-b"
        assertEquals(30.27, account.gpsX, 1e-6);
        // The uploaded picture must be stored on the backend under the new headIcon.
        assertNotNull(server.backend().images.get(account.headIcon));
        assertEquals(account.headIcon, ZKApplication.getUser_2().headIcon); // logged in again
    }

    @Test
    public void emptyNicknameIsPointedOut() {
        ModifyUserInfoActivity_ activity = Robolectric.buildActivity(ModifyUserInfoActivity_.class).setup().get();
        ((EditText) activity.findViewById(R.id.nickName)).setText("");
        activity.findViewById(R.id.topbarRight).performClick();

        assertEquals(activity.getString(R.string.nickname_must_not_empty), ShadowToast.getTextOfLatestToast());
        // One second of looper time lets any delayed save run, so the unchanged name means nothing
        // was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Hal", account.userName);
        assertFalse(activity.isFinishing());
    }
}
