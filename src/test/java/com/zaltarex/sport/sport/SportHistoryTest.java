/*
 * Two Robolectric tests of the history screens, built on records uploaded to the backend. The
 * first checks that the history list merges records by day and type, that a row click starts the
 * day-detail screen, and that the detail built from that intent lists each day of the type with
 * totals. The second opens the single-sport detail with a record and a completed-calorie figure,
 * and checks the totals over all records of that type. Every check waits on BackendRule.await,
 * since the lists fill asynchronously.
 */
package com.zaltarex.sport.sport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltarex.sport.R;
import com.zaltarex.sport.SportDetailActivity;
import com.zaltarex.sport.SportDetailActivity_;
import com.zaltarex.sport.SportHistoryActivity;
import com.zaltarex.sport.SportHistoryActivity_;
import com.zaltarex.sport.SportHistoryDetailActivity;
import com.zaltarex.sport.SportHistoryDetailActivity_;
import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.bean.SportItem;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;
import com.zaltarex.sport.support.SportSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** History by day and type, a day's detail, and the detail of one sport. */
@RunWith(RobolectricTestRunner.class)
public class SportHistoryTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void historyAddsUpEachDayAndOpensTheDetailOfItsSport() {
        AccountSupport.logIn(server.backend(), "Ann", "F", 30, 165, 60);
        // Two runs on one day, a weight on the same day, and a run three days later.
        SportSupport.uploadAll(server,
                SportSupport.record(4, 20, 3f, "km", 200, 2024, 4, 2, 7),
                SportSupport.record(4, 15, 2f, "km", 150, 2024, 4, 2, 19),
                SportSupport.record(5, 0, 59f, "kg", 0, 2024, 4, 2, 6),
                SportSupport.record(4, 30, 4f, "km", 300, 2024, 4, 5, 7));

        SportHistoryActivity history = Robolectric.buildActivity(SportHistoryActivity_.class).setup().get();
        ListView list = history.findViewById(R.id.listView);
        // Three rows: the later run, the merged runs, and the weight, which keeps its own row
        // though it shares their day.
        BackendRule.await(() -> list.getAdapter().getCount() == 3);
        ListAdapter rows = list.getAdapter();
        // newest day first; the two runs of 04.02 make one row
        assertEquals(4f, ((SportItem) rows.getItem(0)).amount, 0.001f);
        SportItem runs = (SportItem) rows.getItem(1);
        assertEquals("running", runs.type);
        // The merged row adds up: 3 + 2 = 5 km, 20 + 15 = 35 minutes and 200 + 150 = 350 calories.
        assertEquals(5f, runs.amount, 0.001f);
        assertEquals(35f, runs.usedTime, 0.001f);
        assertEquals(350f, runs.calorie, 0.001f);
        assertEquals("weight", ((SportItem) rows.getItem(2)).type);

        // performItemClick needs a real row view; position and id 1 are the merged runs.
        View row = rows.getView(1, null, list);
        list.performItemClick(row, 1, 1);
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(SportHistoryDetailActivity_.class.getName(), open.getComponent().getClassName());

        // The detail is built from the started intent, so it gets the same extras the history
        // screen put there.
        SportHistoryDetailActivity detail = Robolectric.buildActivity(SportHistoryDetailActivity_.class, open).setup().get();
        ListView days = detail.findViewById(R.id.sportDataListView);
        TextView acctime = detail.findViewById(R.id.acctime);
        // The totals cover all runs of the type, 20 + 15 + 30 = 65 minutes and 200 + 150 + 300 =
        // 650 calories; the weight is left out.
        BackendRule.await(() -> days.getAdapter().getCount() == 2 && "65".equals(acctime.getText().toString()));
        assertEquals("650", ((TextView) detail.findViewById(R.id.acccalorie)).getText().toString());
        // Days come newest first: 300 from the later day, then the merged 350.
        assertEquals(300f, ((SportItem) days.getAdapter().getItem(0)).calorie, 0.001f);
        assertEquals(350f, ((SportItem) days.getAdapter().getItem(1)).calorie, 0.001f);
    }

    @Test
    public void sportDetailShowsTodayAgainstTheTotalsAndDaysOfItsType() {
        AccountSupport.logIn(server.backend(), "Ann", "F", 30, 165, 60);
        // Two type-7 records and a run; only the type-7 ones count below.
        SportSupport.uploadAll(server,
                SportSupport.record(7, 40, 0, null, 280, 2024, 4, 2, 18),
                SportSupport.record(7, 20, 0, null, 140, 2024, 4, 9, 18),
                SportSupport.record(4, 30, 4f, "km", 300, 2024, 4, 9, 7));
        // Built but not uploaded, so it reaches the screen without adding to the totals.
        Sport today = SportSupport.record(7, 20, 0, null, 140, 2024, 4, 9, 18);

        SportDetailActivity detail = Robolectric.buildActivity(SportDetailActivity_.class,
                SportDetailActivity_.intent(SportSupport.context()).extra("sport", today).extra("completeCalorie", 140f).get())
                .setup().get();
        ListView days = detail.findViewById(R.id.sportDataListView);
        TextView acctime = detail.findViewById(R.id.acctime);
        // Header views count as adapter items, so two day rows mean 2 plus the header count; 40 +
        // 20 = 60 minutes.
        BackendRule.await(() -> days.getAdapter().getCount() == 2 + days.getHeaderViewsCount() && "60".equals(acctime.getText().toString()));
        // 280 + 140 = 420 calories; the run's 300 is left out.
        assertEquals("420", ((TextView) detail.findViewById(R.id.acccalorie)).getText().toString());
        // completeCalorie is shown as the float's text, so 140f gives "140.0".
        assertEquals("140.0", ((TextView) detail.findViewById(R.id.complete)).getText().toString());
    }
}
