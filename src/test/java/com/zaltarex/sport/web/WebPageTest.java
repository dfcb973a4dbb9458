/*
 * Opens WebPageActivity_ under Robolectric on a page below Urls.URL_ROOT, using the url and title
 * extras, and checks two outcomes. In the first, a message pushed into the web view's Java bridge
 * object asks to add a friend, and the activity must start UserInfoActivity_ for that user. In the
 * second, a click on the top bar's right view must end in a "Sharing is not available" toast. Both
 * tests run the main looper to idle before asserting, so that queued main-thread work has already
 * run.
 */
package com.zaltarex.sport.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.zaltarex.http.action.Urls;
import com.zaltarex.sport.R;
import com.zaltarex.sport.UserInfoActivity_;
import com.zaltarex.sport.WebPageActivity_;
import com.zaltarex.sport.support.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Account;

/** A web page in WebPageActivity: its JS bridge calls and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    @Rule
    public BackendRule server = new BackendRule();

    /**
     * setup() takes the activity through create, start and resume, so its views exist and the web
     * view has been handed the url before a test reads it.
     */
    private WebPageActivity_ open(String page, String title) {
        Intent intent = WebPageActivity_.intent(RuntimeEnvironment.getApplication())
                .extra("url", Urls.URL_ROOT + page).extra("title", title).get();
        return Robolectric.buildActivity(WebPageActivity_.class, intent).setup().get();
    }

    @Test
    public void aBridgeCallAddFriendOpensTheUser() {
        Account bob = server.backend().addAccount("13900000003", "secret1", "Bob");
        WebPageActivity_ activity = open("action/actioning.html", "Activity");
        BridgeWebView web = activity.findViewById(R.id.webView);
        assertEquals(Urls.URL_ROOT + "action/actioning.html", shadowOf(web).getLastLoadedUrl());

        // what the page's WebViewJavascriptBridge.callHandler('addFriend', {...}, callback) sends
        BridgeWebView.JavaSide page = (BridgeWebView.JavaSide) shadowOf(web).getJavascriptInterface("_javaBridge");
        // The handler name, a JSON body carrying bob's real userId, and the callback id "cb1" are
        // passed in the same shape as the page's callHandler call.
        page.send("addFriend", "{\"userId\":\"" + bob.userId + "\",\"userName\":\"Bob\"}", "cb1");
        shadowOf(Looper.getMainLooper()).idle();

        // This is null if nothing was started, so a missing start fails here with a
        // NullPointerException rather than at the assertion.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(bob.userId, next.getStringExtra("userId"));
    }

    @Test
    public void shareReportsItsResult() {
        WebPageActivity_ activity = open("shop.html?1", "Shop");
        activity.findViewById(R.id.topbarRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Sharing is not available", ShadowToast.getTextOfLatestToast());
    }
}
