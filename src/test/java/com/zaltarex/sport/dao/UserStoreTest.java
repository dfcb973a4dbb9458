package com.zaltarex.sport.dao;

import android.app.Application;
import android.content.Context;

import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.daoimpl.DaoMaster;
import com.zaltarex.sport.support.BackendRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The local user store as login uses it (saveOrUpdate under the user's id) and as the last user is
 * found again at start (loadById with the "lastuser" phone, or with the id).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserStoreTest {
    @Rule
    public BackendRule server = new BackendRule();

    @Test
    public void loggedInUserIsFoundAgainByPhoneAndIdAndUpdatedInPlace() {
        Context context = RuntimeEnvironment.getApplication();
        User user = new User("1000000000000000042");
        user.phone = "13800000042";
        user.userName = "Ann";
        user.sex = "F";
        user.birthYear = 1990;
        user.height = 168.5f;
        user.weight = 55.2f;
        user.totalSteps = 12345L;
        user.gpsX = 121.47;
        DaoFactory.createUserDao(context, user.userId).saveOrUpdate(user);
        // Reads below come from the database, not from the session's cached objects.
        DaoMaster.getDaoSession(context).clear();

        User byPhone = DaoFactory.createUserDao(context, null).loadById("13800000042");
        assertEquals("1000000000000000042", byPhone.userId);
        assertEquals("Ann", byPhone.userName);
        assertEquals("F", byPhone.sex);
        assertEquals(1990, (int) byPhone.birthYear);
        assertEquals(168.5f, byPhone.height, 0.001f);
        assertEquals(55.2f, byPhone.weight, 0.001f);
        assertEquals(12345L, (long) byPhone.totalSteps);
        assertEquals(121.47, byPhone.gpsX, 1e-9);

        user.userName = "Anna";
        DaoFactory.createUserDao(context, user.userId).saveOrUpdate(user);
        DaoFactory.createUserDao(context, null).updateWeight(user.userId, 54f);
        DaoMaster.getDaoSession(context).clear();

        UserDao dao = DaoFactory.createUserDao(context, null);
        assertEquals(1, dao.count());
        User byId = dao.loadById("1000000000000000042");
        assertEquals("13800000042", byId.phone);
        assertEquals("Anna", byId.userName);
        assertEquals(54f, byId.weight, 0.001f);
    }
}
