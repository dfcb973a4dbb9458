// Stands in for the backend's profile update, app version and launch image calls.
package backend;

import static backend.Backend.fail;
import static backend.Backend.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** userAction!updateUser, versionAction (+ the package download) and AppBootImagesAction!latestImage. */
public final class ProfileEndpoints {
    public static final String APK_TYPE = "application/vnd.android.package-archive";

    /** What a backend has published: the newest app release and the newest launch image. */
    private static final class State {
        String version;
        byte[] apk;
        JsonObject latestImage;
        long nextImageId = 1;
    }

    private static final Map<Backend, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private ProfileEndpoints() {
    }

    private static State state(Backend b) {
        return STATES.computeIfAbsent(b, k -> new State());
    }

    /** Publishes an app release: versionAction offers it, its download URL serves the package. */
    public static void release(Backend b, String version, byte[] apk) {
        State s = state(b);
        synchronized (b) {
            s.version = version;
            s.apk = apk;
        }
    }

    /** Publishes a launch image (stored like an upload); latestImage answers it under a new id. */
    public static String launchImage(Backend b, String fileName, String contentType, byte[] bytes, String description) {
        State s = state(b);
        synchronized (b) {
            long now = System.currentTimeMillis();
            JsonObject image = new JsonObject();
            image.addProperty("id", String.valueOf(s.nextImageId++));
            image.addProperty("imageName", b.putImage(fileName, contentType, bytes));
            image.addProperty("description", description);
            image.addProperty("fontColor", "#FFFFFF");
            image.addProperty("gmtCreate", now);
            image.addProperty("gmtModify", now);
            image.addProperty("isDeleted", "n");
            s.latestImage = image;
            return image.get("id").getAsString();
        }
    }

    public static void register(Backend b) {
        // only the session's own account, and only with its current password (oldPwd)
        b.onLoggedIn("userAction!updateUser.zk", c -> {
            Account me = c.user;
            if (!me.userId.equals(c.param("userId"))) {
                return fail(Backend.ERROR_PARAMS, "not your account");
            }
            if (!me.password.equals(c.param("oldPwd"))) {
                return fail(Backend.ERROR_PASSWORD, "wrong password");
            }
            String headIcon = c.param("headIcon", "");
            if (!headIcon.isEmpty() && !b.images.containsKey(headIcon)) {
                return fail(Backend.ERROR_PARAMS, "no such image");
            }
            String sex = c.param("sex", me.sex);
            if (!sex.equals("M") && !sex.equals("F") && !sex.isEmpty()) {
                return fail(Backend.ERROR_PARAMS, "sex is M or F");
            }
            me.userName = c.param("userName", me.userName);
            me.sex = sex;
            if (!headIcon.isEmpty()) {
                me.headIcon = headIcon;
            }
            int age = c.intParam("age", me.age);
            if (age != me.age) {
                me.age = age;
                me.birthYear = Calendar.getInstance().get(Calendar.YEAR) - age;
            }
            me.height = (float) c.doubleParam("height", me.height);
            me.weight = (float) c.doubleParam("weight", me.weight);
            if (me.height > 0) {
                float metres = me.height / 100f;
                me.bmi = me.weight / (metres * metres);
            }
            me.gmtModify = System.currentTimeMillis();
            return ok();
        });

        // platform "a": the newest release first; no release = an empty list
        b.on("versionAction.zk", c -> {
            State s = state(b);
            JsonArray versions = new JsonArray();
            if (s.version != null && "a".equals(c.param("platform"))) {
                JsonObject version = new JsonObject();
                version.addProperty("ver", s.version);
                version.addProperty("downloadUrl", c.root + "versionAction!download.zk?ver=" + s.version);
                versions.add(version);
            }
            return ok("version", versions);
        });

        b.on("versionAction!download.zk", c -> {
            State s = state(b);
            return s.apk == null || !c.param("ver", "").equals(s.version) ? null : new Backend.Raw(s.apk, APK_TYPE);
        });

        b.on("AppBootImagesAction!latestImage.zk", c -> {
            JsonObject image = state(b).latestImage;
            return image == null ? ok() : ok("latestImage", image);
        });
    }
}
