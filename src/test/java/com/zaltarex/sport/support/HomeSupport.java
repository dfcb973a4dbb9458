package com.zaltarex.sport.support;

import static org.junit.Assert.assertEquals;

import com.zaltarex.http.action.UserAction;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.User;

import org.robolectric.RuntimeEnvironment;

import backend.Account;
import backend.Backend;

/** Puts an account in the backend and logs it in through the app's UserAction. */
public final class HomeSupport {
    private HomeSupport() {
    }

    public static Account login(Backend backend, String phone) {
        Account account = backend.addAccount(phone, "secret1", "Runner " + phone);
        account.sex = "M";
        account.age = 30;
        account.height = 175;
        account.weight = 70;
        User user = new User();
        user.phone = phone;
        user.userPassword = "secret1";
        ZKApplication.setUser(user);
        final int[] code = {-1};
        new UserAction(RuntimeEnvironment.getApplication()).login(user, (result, error, data, extras) -> code[0] = result);
        BackendRule.await(() -> code[0] != -1);
        assertEquals(1, code[0]);
        return account;
    }
}
