package com.zaltarex.sport.support;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.zaltarex.http.action.UserAction;
import com.zaltarex.sport.ZKApplication;
import com.zaltarex.sport.bean.Sport;
import com.zaltarex.sport.bean.User;
import com.zaltarex.sport.dao.DaoFactory;
import com.zaltarex.sport.dao.SportDao;
import com.zaltarex.sport.daoimpl.DaoMaster;
import com.zaltarex.sport.model.SportCenter;
import com.zaltarex.sport.model.SportFactory;
import com.zaltarex.sport.service.TaskService;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Account;
import backend.SportEndpoints;

/** A logged-in user with local sport records, and the app's upload of them. */
public final class SportSupport {
    private SportSupport() {
    }

    /**
     * DaoMaster and SportCenter keep the first test's database open for the whole JVM; this rule
     * closes and forgets them before and after a test, so each test has its own local store.
     * Use as {@code @Rule public TestRule store = SportSupport.freshStore();}.
     */
    public static TestRule freshStore() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                forgetStore();
            }

            @Override
            protected void after() {
                forgetStore();
            }
        };
    }

    private static void forgetStore() {
        try {
            DaoMaster master = (DaoMaster) set(DaoMaster.class, "instance", null);
            if (master != null) {
                master.getDatabase().close();
            }
            set(DaoMaster.class, "daoSession", null);
            set(DaoMaster.class, "asyncSession", null);
            set(SportCenter.class, "mInstance", null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object set(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers Ann (female, 30, 165 cm, 60 kg) and logs her in through the app. */
    public static User login(BackendRule server) {
        Account account = server.backend().addAccount("13800000001", "secret", "Ann");
        account.sex = "F";
        account.age = 30;
        account.height = 165;
        account.weight = 60;
        ZKApplication.quit();
        User user = new User();
        user.phone = account.phone;
        user.userPassword = "secret";
        AtomicInteger status = new AtomicInteger(Integer.MIN_VALUE);
        new UserAction(context()).login(user, (result, error, data, more) -> status.set(result));
        BackendRule.await(() -> status.get() != Integer.MIN_VALUE);
        assertEquals(1, status.get());
        return ZKApplication.getUser_2();
    }

    /** A local record of the user's on the given day (month 1-12) at the given hour. */
    public static Sport record(int type, float time, float value, String unit, float calorie,
                               int year, int month, int day, int hour) {
        Sport sport = SportFactory.create(ZKApplication.getUser_2().userId, type, time, value, unit, calorie);
        if (type == 5) {
            sport.weight = value;
        }
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, day, hour, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        sport.gmtCreate = cal.getTime();
        sport.gmtModify = cal.getTime();
        return sport;
    }

    public static SportDao sportDao() {
        return DaoFactory.createSportDao(context(), ZKApplication.getUser_2().userId);
    }

    /** Stores the records locally, then lets the app's TaskService upload them. */
    public static void uploadAll(BackendRule server, Sport... sports) {
        SportDao dao = sportDao();
        for (Sport sport : sports) {
            dao.insert(sport);
        }
        int before = uploaded(server).size();
        runUploadService();
        BackendRule.await(() -> uploaded(server).size() == before + sports.length);
        BackendRule.await(() -> dao.loadAllByUserId(ZKApplication.getUser_2().userId) == null);
    }

    /** What the Fragment1 onStop start of TaskService does. */
    public static void runUploadService() {
        Intent intent = new Intent(TaskService.ACTION_UPLOAD_SPORT);
        Robolectric.buildIntentService(TaskService.class, intent).create().handleIntent();
    }

    public static List<SportEndpoints.Record> uploaded(BackendRule server) {
        return SportEndpoints.records(server.backend(), ZKApplication.getUser_2().userId);
    }
}
