package com.zaltarex.sport.support;

import android.content.Context;

import com.zaltarex.http.Request;
import com.zaltarex.http.ServerError;
import com.zaltarex.http.action.UserAction;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.dao.DaoFactory;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import backend.Account;

/** A user with a body (weight, height, sex, age) logged in through the app's own login. */
public final class DevRunSupport {
    private static final AtomicInteger phones = new AtomicInteger();

    private DevRunSupport() {
    }

    public static User login(BackendRule server, float weightKg, float heightCm, String sex, int age) {
        String phone = "1390000" + String.format("%04d", phones.incrementAndGet());
        Account account = server.backend().addAccount(phone, "secret1", "Runner " + phone);
        account.weight = weightKg;
        account.height = heightCm;
        account.sex = sex;
        account.age = age;
        ZKApplication.quit(); // no user left from an earlier test
        User user = new User();
        user.phone = phone;
        user.userPassword = "secret1";
        final int[] result = {0};
        Context context = RuntimeEnvironment.getApplication();
        new UserAction(context).login(user, new Request.OnResultListener<User>() {
            @Override
            public void onResult(int code, ServerError error, User data, Object... more) {
                result[0] = code == 1 ? 1 : -1;
            }
        });
        BackendRule.await(() -> result[0] != 0);
        if (result[0] != 1) {
            throw new AssertionError("login refused");
        }
        // the local store outlives a test and the backend hands out the same ids again: start without records
        DaoFactory.createSportDao(context, phone).deleteAll();
        return ZKApplication.getUser_2();
    }
}
