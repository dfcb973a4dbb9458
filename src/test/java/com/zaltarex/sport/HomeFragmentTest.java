/*
 * Checks the home tab's chart and dial against sport records on the stub backend. Seven days of
 * running and one walk are recorded, the main screen is opened, and the chart's private point list
 * is read through reflection once it holds seven points. The first six points must come from the
 * backend report for the six latest past days. The seventh must be today, taken from the records
 * on the phone, as the dial's calorie value is. The second test opens the template screen from the
 * home top bar and checks that it shows the second home page.
 */
package com.zaltarex.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.zaltarex.sport.bean.SportItem;
import com.zaltarex.sport.model.SportCenter;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;
import com.zaltarex.view.DialView;
import com.zaltarex.view.LineChart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import backend.Account;
import backend.HomeEndpoints;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * Returns noon of the day that many days back, so the timestamp stays within that calendar day
     * even if a daylight saving change shifts it by an hour.
     */
    private static long daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c.getTimeInMillis();
    }

    @Test
    public void homeChartShowsTheSixLatestDaysOfTheSportReportAndTodayFromTheDial() {
        Account account = AccountSupport.logIn(server.backend(), "Runner", "M", 30, 175, 70);
        // seven days with records; the chart asks for one page of six
        for (int day = 1; day <= 7; day++) {
            // Running day d records 100·d calories, so 7 days ago has 700 and 1 day ago has 100.
            HomeEndpoints.addRecord(server.backend(), account, "running", 2 * day, "km", 600, 100 * day, daysAgo(day));
        }
        HomeEndpoints.addRecord(server.backend(), account, "walk", 3000, "stp", 1800, 45, daysAgo(2));

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        LineChart chart = main.findViewById(R.id.linechart);
        // Waits for seven points: six past days plus today.
        BackendRule.await(() -> {
            List<?> points = ReflectionHelpers.getField(chart, "mPointDatas");
            return points != null && points.size() == 7;
        });

        List<SportItem> points = ReflectionHelpers.getField(chart, "mPointDatas");
        // Oldest first: index 0 is six days ago with 600; two days ago adds the 45 calorie walk to
        // 200, giving 245; the day seven days back (700) falls outside the page of six.
        float[] expected = {600, 500, 400, 300, 245, 100};
        for (int i = 0; i < 6; i++) {
            SportItem point = points.get(i);
            assertEquals(SportItem.getPointLabelDateFormat().format(new Date(daysAgo(6 - i))), point.getLabel());
            assertEquals(expected[i], point.getNumber(), 0.01f);
        }
        SportItem today = points.get(6);
        assertEquals(SportItem.getPointLabelDateFormat().format(new Date()), today.getLabel());
        // today comes from the records on the phone, on the dial and on the chart
        float local = SportCenter.getInstance(main).queryTodayCalorie();
        DialView dial = main.findViewById(R.id.dialView);
        assertEquals(local, dial.getKcal(), 0.01f);
        assertEquals(local, today.getNumber(), 0.01f);
    }

    @Test
    public void homeTopBarOpensTheSecondHomePageInTheTemplateScreen() {
        AccountSupport.logIn(server.backend(), "Runner", "M", 30, 175, 70);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        main.findFragmentAt(0).getView().findViewById(R.id.topbarRight).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(AActivityTemplate_.class.getName(), opened.getComponent().getClassName());

        AActivityTemplate template = Robolectric.buildActivity(AActivityTemplate_.class, opened).setup().get();
        // "fragment1_2" is the tag under which the template screen must hold the second home page.
        Fragment page = template.getSupportFragmentManager().findFragmentByTag("fragment1_2");
        assertTrue(page instanceof Fragment1_2);
        assertEquals(template.getString(R.string.title_home),
                ((TextView) page.getView().findViewById(R.id.topbarText)).getText().toString());
    }
}
