package com.zaltarex.sport.support;

import com.zaltarex.http.action.UserAction;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.dao.DaoFactory;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import backend.Account;
import backend.Backend;

/** Registers an account on the backend and logs it in through the app's own login (UserAction.login). */
public final class PostwebSupport {
    private PostwebSupport() {
    }

    public static Account logIn(Backend backend, String phone, String name) {
        Account account = backend.addAccount(phone, "secret1", name);
        User user = new User();
        user.phone = phone;
        user.userPassword = "secret1";
        AtomicInteger status = new AtomicInteger(Integer.MIN_VALUE);
        new UserAction(RuntimeEnvironment.getApplication()).login(user, (s, error, u, extra) -> status.set(s));
        BackendRule.await(() -> status.get() != Integer.MIN_VALUE);
        if (status.get() != 1 || !account.userId.equals(ZKApplication.getUser_2().userId)) {
            throw new AssertionError("login failed: " + status.get());
        }
        return account;
    }

    /**
     * Drops the users login stored on the device: the app's database session is a process-wide singleton that
     * outlives the test, so later tests would find them.
     */
    public static void forgetUsers() {
        DaoFactory.createUserDao(RuntimeEnvironment.getApplication(), null).deleteAll();
    }
}
