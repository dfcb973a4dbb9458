/*
 * Two report screens built from one logged-in profile of 165 cm and 60 kg. The daily report reads
 * records inserted straight into the local store, so nothing is uploaded first, and the test sums
 * the calories of the list rows below the headers. The personal report reads only the profile and
 * shows its weight, BMI, a shape rating and a title.
 */
package com.zaltarex.sport.sport;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.zaltarex.sport.PersonalHealthyReportActivity;
import com.zaltarex.sport.PersonalHealthyReportActivity_;
import com.zaltarex.sport.R;
import com.zaltarex.sport.SportReportActivity;
import com.zaltarex.sport.SportReportActivity_;
import com.zaltarex.sport.bean.SportItem;
import com.zaltarex.sport.dao.SportDao;
import com.zaltarex.sport.model.SportFactory;
import com.zaltarex.sport.support.AccountSupport;
import com.zaltarex.sport.support.BackendRule;
import com.zaltarex.sport.support.SportSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Account;

/** Today's report from the local records and the personal health report from the profile. */
@RunWith(RobolectricTestRunner.class)
public class SportReportTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void dailyReportListsTodaysSportsWithCaloriesAndBodyFigures() {
        Account user = AccountSupport.logIn(server.backend(), "Ann", "F", 30, 165, 60);
        SportDao dao = SportSupport.sportDao();
        // Two type-7 records, which share one row in the report.
        dao.insert(SportFactory.create(user.userId, 7, 30, 0, null, 210));
        dao.insert(SportFactory.create(user.userId, 7, 10, 0, null, 70));
        dao.insert(SportFactory.create(user.userId, 4, 20, 3, "km", 180));
        dao.insert(SportFactory.create(user.userId, 5, 0, 60, "kg", 0)); // no calories: not listed

        SportReportActivity report = Robolectric.buildActivity(SportReportActivity_.class).setup().get();
        ListView list = report.findViewById(R.id.list);
        // Header rows are part of the adapter count, so two report rows mean the header count plus
        // 2.
        BackendRule.await(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 2);
        float calories = 0;
        // Starts after the headers, whose items are not SportItems.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            calories += ((SportItem) list.getAdapter().getItem(i)).calorie;
        }
        // 210 + 70 + 180 = 460 calories.
        assertEquals(460f, calories, 0.001f);
        assertEquals("60", ((TextView) report.findViewById(R.id.weight)).getText().toString());
        // 60 / 1.65² ≈ 22.04, shown as a whole number.
        assertEquals("22", ((TextView) report.findViewById(R.id.bmi)).getText().toString());
    }

    @Test
    public void personalReportRatesTheProfile() {
        AccountSupport.logIn(server.backend(), "Ann", "F", 30, 165, 60);

        PersonalHealthyReportActivity report = Robolectric.buildActivity(PersonalHealthyReportActivity_.class).setup().get();
        assertEquals("60.0", ((TextView) report.findViewById(R.id.tv_personal_weight)).getText().toString());
        // The same BMI, shown to one decimal.
        assertEquals("22.0", ((TextView) report.findViewById(R.id.tv_personal_bmi)).getText().toString());
        assertEquals(report.getString(R.string.bmi_level_v2), ((TextView) report.findViewById(R.id.tv_personal_shape)).getText().toString());
        // The title is the profile's name followed by a fixed suffix.
        assertEquals("Ann的健康报告", ((TextView) report.findViewById(R.id.topbarText)).getText().toString());
    }
}
