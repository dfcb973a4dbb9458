/*
 * Checks the main screen's tab handling after login. At first the home tab's fragment is shown and
 * the others are not yet created. Tabs are then switched twice by tapping all four bottom buttons
 * in a row and running the looper. Each tab must have one fragment that is reused on the second
 * round, with only the home tab visible. Buttons inside two of the tabs are then tapped to check
 * the screens they start.
 */
package com.zaltarex.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void mainScreenShowsHomeTabAndActionMenuAfterLogin() {
        AccountSupport.logIn(server.backend(), "Runner", "M", 30, 175, 70);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        assertTrue(main.findFragmentAt(0) instanceof Fragment1);
        assertTrue(main.findFragmentAt(0).isVisible());
        // Tab 1 has no fragment yet, because the other tabs' fragments are created only on first
        // use.
        assertNull(main.findFragmentAt(1));

        main.findViewById(R.id.action5).performClick();
        assertEquals(SportRecordActivity_.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchingTabsKeepsOneFragmentPerTagAndOpensTheirScreens() {
        AccountSupport.logIn(server.backend(), "Runner", "M", 30, 175, 70);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // The home button comes last, so after each round only tab 0 is visible.
        int[] buttons = {R.id.bottom_button_1, R.id.bottom_button_2, R.id.bottom_button_3, R.id.bottom_button_0};
        Fragment[] first = new Fragment[4];
        for (int round = 0; round < 2; round++) {
            // quick taps: the transactions run together once the looper runs
            for (int button : buttons) {
                main.findViewById(button).performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            for (int tab = 0; tab < 4; tab++) {
                Fragment fragment = main.findFragmentAt(tab);
                assertEquals(tab == 0, fragment.isVisible());
                if (round == 0) {
                    first[tab] = fragment;
                } else {
                    // Getting the same instance on the second round shows that tab fragments are
                    // reused and not created again.
                    assertSame(first[tab], fragment);
                }
            }
        }
        assertTrue(first[1] instanceof Fragment2);
        assertTrue(first[2] instanceof Fragment3);
        assertTrue(first[3] instanceof Fragment4);

        // The nearby button belongs to tab 2, so that tab is shown and the looper is run before
        // the tap.
        main.findViewById(R.id.bottom_button_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.nearby).performClick();
        assertEquals(PeopleNearbyActivity_.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.bottom_button_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        first[3].getView().findViewById(R.id.setting).performClick();
        assertEquals(SettingActivity_.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
