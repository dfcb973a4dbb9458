package com.zaltarex.sport.support;

import com.easemob.chat.EMChatManager;
import com.zaltarex.http.action.UserAction;
import com.zaltarex.sport.bean.User;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import backend.Account;
import backend.Backend;

/** Accounts on the replacement server, logged in through the app's own login. */
public final class FriendsSupport {
    private static int nextPhone = 1000;

    private FriendsSupport() {
    }

    /** A registered account with a fresh phone number. */
    public static Account account(Backend backend, String name, String sex) {
        Account account = backend.addAccount("1380000" + (nextPhone++), "pw" + name, name);
        account.sex = sex;
        return account;
    }

    /**
     * Logs the account in as UserAction.login does for the login screen (session and chat login).
     */
    public static void login(Account account) {
        User user = new User();
        user.phone = account.phone;
        user.userPassword = account.password;
        final int[] status = {0};
        new UserAction(RuntimeEnvironment.getApplication()).login(user, (result, error, data, extra) -> status[0] = result);
        BackendRule.await(() -> status[0] != 0);
        if (status[0] != 1) {
            throw new AssertionError("login failed: " + status[0]);
        }
    }

    /** Drops the chats earlier tests left: the chat keeps them in the process, and user ids repeat. */
    public static void clearChats() throws ReflectiveOperationException {
        Field conversations = EMChatManager.class.getDeclaredField("conversations");
        conversations.setAccessible(true);
        ((Map<?, ?>) conversations.get(EMChatManager.getInstance())).clear();
    }
}
