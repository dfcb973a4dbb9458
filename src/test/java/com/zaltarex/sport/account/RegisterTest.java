/*
 * Exercises RegisterActivity_, whose ViewPager holds two pages: phone, password and SMS code
 * first, then nickname, sex, age and picture. requestCode types a phone and password and taps the
 * fetch button. It waits for the button to turn disabled, which happens once the code request is
 * made, and reads the code from the backend. Tests then tap next and commit. Success shows as a
 * started MainActivity and a stored account, failure as a toast or dialog with no account.
 */
package com.zaltarex.sport.account;

import static com.zaltarex.sport.support.AccountSupport.choose;
import static com.zaltarex.sport.support.AccountSupport.touchUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltarex.sport.MainActivity;
import com.zaltarex.sport.R;
import com.zaltarex.sport.RegisterActivity_;
import com.zaltarex.sport.WebPageActivity_;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Account;
import backend.Backend;
import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Rule
    public BackendRule server = new BackendRule();

    private RegisterActivity_ open() {
        RegisterActivity_ activity = Robolectric.buildActivity(RegisterActivity_.class).setup().get();
        // Running posted main-looper work first lets the activity's views settle before the test
        // types into them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Phone and password typed, code asked for: answers the code the server sent. */
    private String requestCode(RegisterActivity_ activity, String phone) {
        ((EditText) activity.findViewById(R.id.username)).setText(phone);
        ((EditText) activity.findViewById(R.id.password)).setText("secret12");
        Button fetch = activity.findViewById(R.id.fatchMsg);
        fetch.performClick();
        // The disabled button is the sign that the code was requested; reading lastSmsCode sooner
        // may give null.
        BackendRule.await(() -> !fetch.isEnabled());
        return Backend.lastSmsCode(phone);
    }

    @Test
    public void registersWithCodeProfileAndPickedPictureThenLogsIn() throws Exception {
        RegisterActivity_ activity = open();
        activity.findViewById(R.id.serviceClause).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPageActivity_.class.getName(), terms.getComponent().getClassName());
        // The terms link opens WebPageActivity_ on a url ending in the service page.
        assertTrue(terms.getStringExtra("url").endsWith("/fatburn_service.html"));

        String code = requestCode(activity, "13800000002");
        assertNotNull(code);
        ((EditText) activity.findViewById(R.id.msg)).setText(code);
        activity.findViewById(R.id.next).performClick();
        // Item 1 is the profile page; next moves there without the code being checked, which
        // happens only at commit.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());

        ((EditText) activity.findViewById(R.id.nickname)).setText("Bea");
        // touchUp sends the touch release that opens the chooser, and choose taps the item with
        // the given label.
        touchUp(activity.findViewById(R.id.sex));
        choose(activity.getString(R.string.sex_female));
        // The age wheel's first item is age 10, so item 31 - 10 = 21 picks 31, the age the account
        // then holds.
        touchUp(activity.findViewById(R.id.age));
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.picker_i)).setCurrentItem(31 - 10);
        ShadowDialog.getLatestDialog().findViewById(R.id.picker_confirm).performClick();
        activity.findViewById(R.id.selectHeadIcon).performClick();
        // galleryAndCrop answers the picture chooser, the gallery and the crop with a 60 by 40
        // picture.
        AccountSupport.galleryAndCrop(activity, activity.getString(R.string.photos), AccountSupport.picture(60, 40));

        activity.findViewById(R.id.commit).performClick();
        BackendRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Account account = server.backend().accountByPhone("13800000002");
        assertEquals("Bea", account.userName);
        assertEquals("F", account.sex);
        assertEquals(31, account.age);
        // Height is never picked, so 170 is the value the registration sends by default.
        assertEquals(170f, account.height, 0.01f);
        // The picked picture is uploaded, and the account's headIcon is the key of the stored
        // image.
        assertNotNull(server.backend().images.get(account.headIcon));
        assertEquals(account.userId, ZKApplication.getUser_2().userId);
        assertEquals(19, account.userId.length());
    }

    @Test
    public void defaultPictureNeedsNoUpload() {
        RegisterActivity_ activity = open();
        String code = requestCode(activity, "13800000003");
        ((EditText) activity.findViewById(R.id.msg)).setText(code);
        activity.findViewById(R.id.next).performClick();
        ((EditText) activity.findViewById(R.id.nickname)).setText("Cy");
        // nextHeadIcon steps to another built-in picture, so no image is uploaded and headIcon
        // names a built-in one by its prefix.
        activity.findViewById(R.id.nextHeadIcon).performClick();
        activity.findViewById(R.id.commit).performClick();
        BackendRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Account account = server.backend().accountByPhone("13800000003");
        // No sex was chosen, so the account gets "M".
        assertEquals("M", account.sex);
        assertTrue(server.backend().images.isEmpty());
        assertTrue(account.headIcon.startsWith("201641-"));
    }

    @Test
    public void aCancelledSecondPickKeepsThePictureShown() throws Exception {
        RegisterActivity_ activity = open();
        String code = requestCode(activity, "13800000006");
        ((EditText) activity.findViewById(R.id.msg)).setText(code);
        activity.findViewById(R.id.next).performClick();
        ((EditText) activity.findViewById(R.id.nickname)).setText("Fay");
        activity.findViewById(R.id.selectHeadIcon).performClick();
        AccountSupport.galleryAndCrop(activity, activity.getString(R.string.photos), AccountSupport.picture(60, 40));
        activity.findViewById(R.id.selectHeadIcon).performClick();
        choose(activity.getString(R.string.photos));
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The second pick is cancelled at the gallery; the picture cropped earlier must still be
        // the one uploaded at commit.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        // Empties the queue of started activities so that the await below can only see
        // MainActivity.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the gallery request was a started activity too
        }

        activity.findViewById(R.id.commit).performClick();
        BackendRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Account account = server.backend().accountByPhone("13800000006");
        assertNotNull(server.backend().images.get(account.headIcon));
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        RegisterActivity_ activity = open();
        String code = requestCode(activity, "13800000004");
        ((EditText) activity.findViewById(R.id.msg)).setText(code.equals("000000") ? "111111" : "000000");
        // The code typed above is whichever of two six-digit values differs from the real one, so
        // it is wrong whatever the backend generated; next still moves on.
        activity.findViewById(R.id.next).performClick();
        ((EditText) activity.findViewById(R.id.nickname)).setText("Di");
        activity.findViewById(R.id.commit).performClick();
        BackendRule.await(() -> ShadowToast.getLatestToast() != null);

        // The server refuses the registration at commit with error_1003, so no account is stored
        // and no screen follows.
        assertEquals(activity.getString(R.string.error_1003), ShadowToast.getTextOfLatestToast());
        assertNull(server.backend().accountByPhone("13800000004"));
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void registeredPhoneGetsNoCode() {
        server.backend().addAccount("13800000005", "secret12", "Ed");
        RegisterActivity_ activity = open();
        ((EditText) activity.findViewById(R.id.username)).setText("13800000005");
        Button fetch = activity.findViewById(R.id.fatchMsg);
        fetch.performClick();
        // For a phone already registered a notice dialog shows instead; no code is sent and the
        // fetch button stays enabled for another try.
        BackendRule.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        TextView notice = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(activity.getString(R.string.register_has_registered), notice.getText().toString());
        assertNull(Backend.lastSmsCode("13800000005"));
        assertTrue(fetch.isEnabled());
    }
}
