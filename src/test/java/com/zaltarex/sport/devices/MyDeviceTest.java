/*
 * Opens the device choice screen, taps the stepper, the treadmill and the bracelet in turn, and
 * checks which check icons show. The stepper's mark is gone after the treadmill tap, so the later
 * sport choice replaces the earlier one. The bracelet's mark stays beside the treadmill's, and the
 * bicycle and heart-rate icons stay hidden.
 */
package com.zaltarex.sport.devices;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.zaltarex.sport.MyDeviceActivity;
import com.zaltarex.sport.MyDeviceActivity_;
import com.zaltarex.sport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Choosing my devices: one sport device and one health device are marked. */
@RunWith(RobolectricTestRunner.class)
public class MyDeviceTest {

    @Test
    public void chosenDevicesAreMarked() {
        MyDeviceActivity activity = Robolectric.buildActivity(MyDeviceActivity_.class).setup().get();

        activity.findViewById(R.id.deviceStepper).performClick();
        activity.findViewById(R.id.deviceTreadmill).performClick();
        activity.findViewById(R.id.deviceBracelet).performClick();

        // Untouched and replaced choices are expected to be INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.deviceStepperCheckIcon).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.deviceBicycleCheckIcon).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.deviceTreadmillCheckIcon).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.deviceHeartrateCheckIcon).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.deviceBraceletCheckIcon).getVisibility());
    }
}
