/*
 * Resets a forgotten password through FindPasswordActivity_. The phone is typed and a code
 * requested, then the code the backend recorded is typed with the new password twice. Commit must
 * finish the activity, and a fresh login with the new password proves the change.
 */
package com.zaltarex.sport.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zaltarex.sport.FindPasswordActivity_;
import com.zaltarex.sport.R;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void smsCodeResetsThePassword() {
        server.backend().addAccount("13800000011", "forgotten", "Fay");
        FindPasswordActivity_ activity = Robolectric.buildActivity(FindPasswordActivity_.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText("13800000011");
        activity.findViewById(R.id.getMsg).performClick();
        // Sending the code is asynchronous; until the backend has recorded one, lastSmsCode
        // answers null.
        BackendRule.await(() -> Backend.lastSmsCode("13800000011") != null);

        ((EditText) activity.findViewById(R.id.msg)).setText(Backend.lastSmsCode("13800000011"));
        ((EditText) activity.findViewById(R.id.password)).setText("newpass1");
        ((EditText) activity.findViewById(R.id.password1)).setText("newpass1");
        activity.findViewById(R.id.commit).performClick();
        // The activity finishes only once the reset went through, so waiting on isFinishing is the
        // signal that code and password were accepted.
        BackendRule.await(activity::isFinishing);

        assertEquals("13800000011", AccountSupport.logIn("13800000011", "newpass1").phone);
        assertTrue(Backend.lastSmsCode("13800000011") == null); // a code serves once
    }
}
