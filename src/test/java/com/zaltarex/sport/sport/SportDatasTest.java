/*
 * Seeds the backend with six weight records over two months and two type-7 records, then opens the
 * data screen and waits for the weight charts, the totals and the sports list to load. points
 * reads a chart's private point list by reflection and renders it as label=rounded number, giving
 * one string to compare. The test then checks that the day view is shown first and that the month
 * radio swaps it for the month chart.
 */
package com.zaltarex.sport.sport;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltarex.sport.R;
import com.zaltarex.sport.SportDatasActivity;
import com.zaltarex.sport.SportDatasActivity_;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;
import com.zaltarex.sport.support.SportSupport;
import com.zaltarex.view.LineChart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Sport and weight charts: totals, the sports list, and the weight by day and by month. */
@RunWith(RobolectricTestRunner.class)
public class SportDatasTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void weightChartShowsEachDayAndTheLatestWeightOfEachMonth() throws Exception {
        AccountSupport.logIn(server.backend(), "Ann", "F", 30, 165, 60);
        // record takes the type, minutes, value, unit and calories, then year, month, day and
        // hour. Type 5 records are weights in kg; the type-7 records carry only minutes and
        // calories.
        SportSupport.uploadAll(server,
                SportSupport.record(5, 0, 61f, "kg", 0, 2024, 3, 5, 7),
                SportSupport.record(5, 0, 61f, "kg", 0, 2024, 3, 12, 7),
                SportSupport.record(5, 0, 60f, "kg", 0, 2024, 3, 28, 7),
                SportSupport.record(5, 0, 59f, "kg", 0, 2024, 4, 2, 7),
                SportSupport.record(5, 0, 58.5f, "kg", 0, 2024, 4, 5, 7),
                SportSupport.record(5, 0, 58f, "kg", 0, 2024, 4, 6, 7),
                SportSupport.record(7, 30, 0, null, 200, 2024, 4, 2, 18),
                SportSupport.record(7, 15, 0, null, 100, 2024, 4, 3, 18));

        SportDatasActivity activity = Robolectric.buildActivity(SportDatasActivity_.class).setup().get();
        TextView acctime = activity.findViewById(R.id.acctime);
        ListView sports = activity.findViewById(R.id.sportDataListView);
        // Loading is asynchronous. The condition waits for both charts, a month chart with points,
        // totals other than "0" and a non-empty list, because asserting any of them earlier could
        // read the empty state.
        BackendRule.await(() -> activity.findViewById(R.id.weightlinechartmonth) != null
                && points(activity, R.id.weightlinechartmonth) != null
                && activity.findViewById(R.id.weightlistchartday) != null
                && !"0".equals(acctime.getText().toString()) && sports.getAdapter().getCount() > 0);

        // six days: more than a screen, so the scrolling chart; two months: the latest weight of each
        ListView days = activity.findViewById(R.id.weightlistchartday);
        // One row per weighed day: six records on six different days.
        assertEquals(6, days.getAdapter().getCount());
        // Each month shows its last weight, not its first or its largest: the earlier month goes
        // 61, 61, 60 and shows 60. The newest month comes first.
        assertEquals("[24.04=58, 24.03=60]", points(activity, R.id.weightlinechartmonth));
        assertEquals(View.VISIBLE, days.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.weightlinechartmonth).getVisibility());

        // totals and the list leave the weight out
        assertEquals("45", acctime.getText().toString());
        // 200 + 100 = 300 calories.
        assertEquals("300", ((TextView) activity.findViewById(R.id.acccalorie)).getText().toString());
        // The two type-7 records make one row.
        assertEquals(1, sports.getAdapter().getCount());

        activity.findViewById(R.id.radioMonth).performClick();
        assertEquals(View.INVISIBLE, days.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.weightlinechartmonth).getVisibility());
    }

    /** The chart's points as label=number, or null before it has any. */
    private static String points(SportDatasActivity activity, int id) {
        try {
            // mPointDatas is private in LineChart, so it is read by reflection; renaming that
            // field breaks this helper.
            Field field = LineChart.class.getDeclaredField("mPointDatas");
            field.setAccessible(true);
            List<?> data = (List<?>) field.get(activity.findViewById(id));
            // null means the chart has not been given points yet, which the await above relies on.
            if (data == null) {
                return null;
            }
            List<String> shown = new ArrayList<>();
            for (Object o : data) {
                LineChart.Point p = (LineChart.Point) o;
                // Rounding hides float noise, so 58.0 is shown as 58.
                shown.add(p.getLabel() + "=" + Math.round(p.getNumber()));
            }
            return shown.toString();
        } catch (ReflectiveOperationException e) {
            // Wraps reflection failures so they fail the test as assertion errors.
            throw new AssertionError(e);
        }
    }
}
