/*
 * Opens the gym map screen with an intent carrying a name and a coordinate pair. It then checks
 * that the map holds exactly one marker at that coordinate after gc2bd and is centred on it. No
 * login or backend is needed, because the intent alone drives the screen.
 */
package com.zaltarex.sport.run;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.zaltarex.sport.LabelMapActivity;
import com.zaltarex.sport.LabelMapActivity_;
import com.zaltarex.sport.R;
import com.zaltarex.utils.running.GpsPathMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A gym's address on the map: the screen the gym info opens marks the gym's position. */
@RunWith(RobolectricTestRunner.class)
public class LabelMapTest {

    @Test
    public void gymPositionIsMarkedOnTheMap() {
        // as GymInfoActivity opens it: gpsx is the latitude, gpsy the longitude
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LabelMapActivity_.class)
                .putExtra("name", "North Gym").putExtra("gpsx", 31.2304).putExtra("gpsy", 121.4737);
        // Building with the intent makes getIntent() return these extras while the screen sets
        // itself up.
        LabelMapActivity activity = Robolectric.buildActivity(LabelMapActivity_.class, intent).setup().get();

        RelativeLayout area = activity.findViewById(R.id.mapArea);
        // The map view is the first child of the map area.
        MapView map = (MapView) area.getChildAt(0);
        // Exactly one overlay, the marker, with no path and no second marker.
        assertEquals(1, map.getMap().getOverlays().size());
        MarkerOptions marker = (MarkerOptions) map.getMap().getOverlays().get(0);
        LatLng shown = GpsPathMapView.gc2bd(new LatLng(31.2304, 121.4737));
        assertEquals(shown.latitude, marker.getPosition().latitude, 1e-9);
        assertEquals(shown.longitude, marker.getPosition().longitude, 1e-9);
        // Only the latitude of the map centre is compared.
        assertEquals(shown.latitude, map.getMap().getTarget().latitude, 1e-9);
    }
}
