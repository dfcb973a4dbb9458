/*
 * Drives the manual sport and weight entry screens with clicks and text input. It then checks the
 * toast, that the screen finishes, and the local record it leaves. Saving happens off the test
 * thread, so Saved.sportOfType polls the user's local sport records until one of the wanted type
 * appears. The weight test also checks that the new weight reaches the in-memory user and the
 * local user store.
 */
package com.zaltarex.sport.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zaltarex.sport.R;
import com.zaltarex.sport.SportRecordActivity;
import com.zaltarex.sport.SportRecordActivity_;
import com.zaltarex.sport.WeightRecordActivity;
import com.zaltarex.sport.WeightRecordActivity_;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;
import com.zaltarex.sport.support.SportSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Account;

/** Logging a sport or a weight by hand: the record lands in the local store. */
@RunWith(RobolectricTestRunner.class)
public class SportRecordTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void sportRecordStoresTheMinutesAndTheCaloriesOfTheLevel() {
        Account user = AccountSupport.logIn(server.backend(), "Ann", "F", 30, 165, 60);
        SportRecordActivity screen = Robolectric.buildActivity(SportRecordActivity_.class).setup().get();
        // Basketball is stored as type 7, the type looked up below.
        screen.findViewById(R.id.sportBasketball).performClick();
        ((EditText) screen.findViewById(R.id.editText)).setText("45");
        // The level picks the calorie rate; level 2 gives 0.121 per kilogram per minute.
        screen.findViewById(R.id.level2).performClick();
        screen.findViewById(R.id.save).performClick();

        assertEquals(screen.getString(R.string.sport_has_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        Sport saved = Saved.sportOfType(user, 7);
        assertEquals(45f, saved.time, 0.001f);
        // 60 × 45 × 0.121 = 326.7 calories.
        assertEquals(60 * 45 * 0.121f, saved.calorie, 0.01f); // 60 kg, level 2
    }

    @Test
    public void weightRecordUpdatesTheProfileAndStoresTheWeight() {
        Account user = AccountSupport.logIn(server.backend(), "Ann", "F", 30, 165, 60);
        WeightRecordActivity screen = Robolectric.buildActivity(WeightRecordActivity_.class).setup().get();
        ((EditText) screen.findViewById(R.id.editText)).setText("58.5");
        screen.findViewById(R.id.save).performClick();

        assertTrue(screen.isFinishing());
        // The new weight replaces the login weight of 60, both in memory and in the local user
        // row.
        assertEquals(58.5f, ZKApplication.getUser_2().weight, 0.001f);
        assertEquals(58.5f, DaoFactory.createUserDao(screen, user.userId).load(user.userId).weight, 0.001f);
        Sport saved = Saved.sportOfType(user, 5);
        // The weight is stored as the value of a type-5 record, in kg.
        assertEquals(58.5f, saved.value, 0.001f);
        assertEquals("kg", saved.unit);
    }

    /** Saving is asynchronous: waits for the user's local record of the type. */
    private static final class Saved {
        static Sport sportOfType(Account user, int type) {
            // A one-element array holds the result, since the lambda can only capture effectively
            // final variables.
            Sport[] found = new Sport[1];
            BackendRule.await(() -> {
                List<Sport> sports = SportSupport.sportDao().loadAllByUserId(user.userId);
                // A null list counts as not yet saved; the loop keeps the last match of the type.
                for (int i = 0; sports != null && i < sports.size(); i++) {
                    if (sports.get(i).type == type) {
                        found[0] = sports.get(i);
                    }
                }
                // Returning false makes await poll again.
                return found[0] != null;
            });
            return found[0];
        }
    }
}
