package com.zaltarex.sport.support;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaltarex.http.action.UserAction;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.User;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.Account;
import backend.Backend;

/** Users for the community tests, and the note rows a feed shows. */
public final class CommunitySupport {
    private CommunitySupport() {
    }

    /** An account in the backend, not logged in. */
    public static Account user(Backend b, String phone, String name) {
        return b.addAccount(phone, "pw" + phone, name);
    }

    /** Makes the account and logs it in through the app's own login (UserAction.login). */
    public static Account login(Backend b, String phone, String name) {
        Account account = user(b, phone, name);
        ZKApplication.quit();
        User user = new User();
        user.phone = phone;
        user.userPassword = account.password;
        final int[] status = {Integer.MIN_VALUE};
        new UserAction(RuntimeEnvironment.getApplication()).login(user, (s, error, result, extra) -> status[0] = s);
        BackendRule.await(() -> status[0] != Integer.MIN_VALUE);
        assertEquals(1, status[0]);
        return account;
    }

    /** The note rows on screen (those with a favor button), top to bottom. */
    public static List<View> noteRows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.findViewById(com.zaltarex.sport.R.id.favor) != null) {
                rows.add(child);
            }
        }
        return rows;
    }

    /** The texts of the note rows on screen: their content. */
    public static List<String> noteTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (View row : noteRows(list)) {
            texts.add(((TextView) row.findViewById(com.zaltarex.sport.R.id.content)).getText().toString());
        }
        return texts;
    }
}
