/*
 * Checks the health news list. Two articles are added without logging in, and the list must show
 * the one added last first. Tapping a row must open the web page screen with that article's link
 * and subject as URL and title.
 */
package com.zaltarex.sport;

import android.content.Intent;

import com.zaltarex.sport.bean.Article;
import com.zaltarex.sport.support.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.CourseEndpoints;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsOfHealthTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void theNewestArticlesAreListedAndOneOpensItsPage() {
        CourseEndpoints news = CourseEndpoints.of(server.backend());
        news.addArticle("Sleep well", "Why rest matters", "http://news.example/sleep");
        news.addArticle("Drink water", "Two litres a day", "http://news.example/water");
        NewsOfHealthActivity activity = Robolectric.buildActivity(NewsOfHealthActivity_.class).setup().get();
        BackendRule.await(() -> activity.list.getAdapter().getCount() == 2);
        assertEquals("Drink water", ((Article) activity.list.getAdapter().getItem(0)).subject);

        // Row 1 is the article added first, because the list puts the newest article first.
        shadowOf(activity.list).performItemClick(1);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebPageActivity_.class.getName(), page.getComponent().getClassName());
        assertEquals("http://news.example/sleep", page.getStringExtra("url"));
        assertEquals("Sleep well", page.getStringExtra("title"));
    }
}
