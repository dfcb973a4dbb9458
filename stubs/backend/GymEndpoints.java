// Stands in for the backend's gym calls: gyms by distance, score or followers, following a gym, its week schedule and liking a class; a gym's messages to its followers.
package backend;

import static backend.Backend.fail;
import static backend.Backend.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/** GymAction!* : list, myGyms, getGymInfo, isLike, like, dislike, getScheduler, likeScheduler, dislikeScheduler. */
public final class GymEndpoints {
    public static final int ERROR_NO_GYM = 1101;
    public static final int ERROR_NO_CLASS = 1102;

    private static final Map<Backend, GymEndpoints> STATES = Collections.synchronizedMap(new WeakHashMap<Backend, GymEndpoints>());

    /** A gym; ids start with "gym", as the chat takes them for gym accounts. */
    public static final class Gym {
        public final String id;
        public String gymName;
        public String address = "";
        public String businessHours = "";
        public String description = "";
        /** A JSON array of names, as the app's Gym bean expects it. */
        public String serviceFacility = "[]";
        /** Stored image names (showImage2.zk). */
        public final List<String> cover = new ArrayList<String>();
        public double gpsx;          // latitude, 0 = unknown
        public double gpsy;          // longitude
        public double score;
        final Set<String> followers = new HashSet<String>();

        Gym(String id, String gymName) {
            this.id = id;
            this.gymName = gymName;
        }
    }

    /** A class of the week schedule. */
    public static final class GymClass {
        public final String id;
        public final String gymId;
        public String courseName;
        public String courseTime;
        public String coachs;
        public String place;
        public long week;            // 1 = Monday … 7 = Sunday
        final Set<String> likers = new HashSet<String>();

        GymClass(String id, String gymId) {
            this.id = id;
            this.gymId = gymId;
        }
    }

    private final Map<String, Gym> gyms = new LinkedHashMap<String, Gym>();
    private final Map<String, GymClass> classes = new LinkedHashMap<String, GymClass>();
    private int nextGym = 1;
    private int nextClass = 1;

    private final Backend backend;

    private GymEndpoints(Backend backend) {
        this.backend = backend;
    }

    /** The gyms of this backend (test data goes in through addGym/addClass). */
    public static GymEndpoints of(Backend b) {
        return STATES.get(b);
    }

    public Gym addGym(String name, double latitude, double longitude) {
        synchronized (backend) {
            Gym gym = new Gym("gym" + (nextGym++), name);
            gym.gpsx = latitude;
            gym.gpsy = longitude;
            gyms.put(gym.id, gym);
            return gym;
        }
    }

    public GymClass addClass(String gymId, long week, String courseName, String courseTime, String coach, String place) {
        synchronized (backend) {
            GymClass c = new GymClass("sch" + (nextClass++), gymId);
            c.week = week;
            c.courseName = courseName;
            c.courseTime = courseTime;
            c.coachs = coach;
            c.place = place;
            classes.put(c.id, c);
            return c;
        }
    }

    public boolean follows(String gymId, String userId) {
        synchronized (backend) {
            Gym gym = gyms.get(gymId);
            return gym != null && gym.followers.contains(userId);
        }
    }

    /** The gym's message to its followers, as its staff send it (chat command "gympush"). */
    public void sendMessage(String gymId, String title, String content, String url) {
        synchronized (backend) {
            Gym gym = gyms.get(gymId);
            JsonObject data = Backend.fromGym(gym.id, gym.gymName, title, content);
            data.addProperty("url", url);
            for (String follower : gym.followers) {
                Backend.sendCmd(follower, "gympush", data);
            }
        }
    }

    public static void register(Backend b) {
        final GymEndpoints s = new GymEndpoints(b);
        STATES.put(b, s);

        b.on("GymAction!list.zk", c -> ok("gyms", s.page(c, new ArrayList<Gym>(s.gyms.values()))));

        b.onLoggedIn("GymAction!myGyms.zk", c -> {
            List<Gym> mine = new ArrayList<Gym>();
            for (Gym gym : s.gyms.values()) {
                if (gym.followers.contains(c.user.userId)) {
                    mine.add(gym);
                }
            }
            return ok("gyms", s.page(c, mine));
        });

        b.on("GymAction!getGymInfo.zk", c -> {
            Gym gym = s.gyms.get(c.param("gymId", ""));
            return gym == null ? fail(ERROR_NO_GYM, "no such gym") : ok("gym", s.toJson(gym, c, position(c)));
        });

        b.onLoggedIn("GymAction!isLike.zk", c -> {
            Gym gym = s.gyms.get(c.param("gymId", ""));
            return gym == null ? fail(ERROR_NO_GYM, "no such gym") : ok("isLike", gym.followers.contains(c.user.userId));
        });

        b.onLoggedIn("GymAction!like.zk", c -> s.follow(c, true));
        b.onLoggedIn("GymAction!dislike.zk", c -> s.follow(c, false));

        // the whole object is the Scheduler: STATUS, INFO and data
        b.on("GymAction!getScheduler.zk", c -> {
            Gym gym = s.gyms.get(c.param("gymId", ""));
            if (gym == null) {
                return fail(ERROR_NO_GYM, "no such gym");
            }
            JsonArray data = new JsonArray();
            for (GymClass item : s.classes.values()) {
                if (item.gymId.equals(gym.id)) {
                    JsonObject json = new JsonObject();
                    json.addProperty("id", item.id);
                    json.addProperty("courseName", item.courseName);
                    json.addProperty("courseTime", item.courseTime);
                    json.addProperty("coachs", item.coachs);
                    json.addProperty("gymName", gym.gymName);
                    json.addProperty("place", item.place);
                    json.addProperty("week", item.week);
                    json.addProperty("totalUser", item.likers.size());
                    json.addProperty("isLike", c.user != null && item.likers.contains(c.user.userId) ? "y" : "");
                    data.add(json);
                }
            }
            return ok("data", data);
        });

        b.onLoggedIn("GymAction!likeScheduler.zk", c -> s.likeClass(c, true));
        b.onLoggedIn("GymAction!dislikeScheduler.zk", c -> s.likeClass(c, false));
    }

    private JsonObject follow(Backend.Call c, boolean follow) {
        Gym gym = gyms.get(c.param("gymId", ""));
        if (gym == null) {
            return fail(ERROR_NO_GYM, "no such gym");
        }
        if (follow) {
            gym.followers.add(c.user.userId);
        } else {
            gym.followers.remove(c.user.userId);
        }
        return ok();
    }

    private JsonObject likeClass(Backend.Call c, boolean like) {
        GymClass item = classes.get(c.param("schedulerId", ""));
        if (item == null) {
            return fail(ERROR_NO_CLASS, "no such class");
        }
        if (like) {
            item.likers.add(c.user.userId);
        } else {
            item.likers.remove(c.user.userId);
        }
        return ok();
    }

    /** The caller's position: the one sent (gpsX = latitude), else the account's last one; null if none. */
    private static double[] position(Backend.Call c) {
        if (c.param("gpsX") != null && c.param("gpsY") != null) {
            return new double[]{c.doubleParam("gpsX", 0), c.doubleParam("gpsY", 0)};
        }
        if (c.user != null && (c.user.gpsX != 0 || c.user.gpsY != 0)) {
            return new double[]{c.user.gpsX, c.user.gpsY};
        }
        return null;
    }

    /** Sorted by orderType (distance, score, totalUser; none keeps the order they were added in), then paged. */
    private JsonArray page(Backend.Call c, List<Gym> list) {
        final double[] here = position(c);
        String order = c.param("orderType", "");
        if (order.equals("distance") && here != null) {
            list.sort(Comparator.comparingDouble((Gym gym) -> distance(here, gym)));
        } else if (order.equals("score")) {
            list.sort(Comparator.comparingDouble((Gym gym) -> gym.score).reversed());
        } else if (order.equals("totalUser")) {
            list.sort(Comparator.comparingInt((Gym gym) -> gym.followers.size()).reversed());
        }
        JsonArray array = new JsonArray();
        for (Gym gym : c.page(list, 30)) {
            JsonObject json = toJson(gym, c, here);
            json.remove("isLike"); // the app asks isLike.zk when a gym is opened
            array.add(json);
        }
        return array;
    }

    private JsonObject toJson(Gym gym, Backend.Call c, double[] here) {
        JsonObject json = new JsonObject();
        json.addProperty("id", gym.id);
        json.addProperty("gymName", gym.gymName);
        json.addProperty("address", gym.address);
        json.addProperty("businessHours", gym.businessHours);
        json.addProperty("description", gym.description);
        json.addProperty("serviceFacility", gym.serviceFacility);
        json.add("cover", Backend.GSON.toJsonTree(gym.cover));
        json.addProperty("gpsx", gym.gpsx);
        json.addProperty("gpsy", gym.gpsy);
        double metres = here == null ? 0 : distance(here, gym);
        json.addProperty("distance", metres == Double.MAX_VALUE ? 0 : Math.round(metres));
        json.addProperty("score", gym.score);
        json.addProperty("totalUser", gym.followers.size());
        json.addProperty("isLike", c.user != null && gym.followers.contains(c.user.userId));
        return json;
    }

    /** Metres on the earth's surface (haversine); a gym without a position is farthest. */
    static double distance(double[] here, Gym gym) {
        if (gym.gpsx == 0 && gym.gpsy == 0) {
            return Double.MAX_VALUE;
        }
        return 1000 * FriendEndpoints.km(here[0], here[1], gym.gpsx, gym.gpsy);
    }
}
