// Stands in for the backend's home page calls: the sport report computed from the user's sport records, and the weather kept per city.
package backend;

import static backend.Backend.fail;
import static backend.Backend.ok;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

/** userAction!sportReport and loginAction!getWeather. */
public final class HomeEndpoints {
    public static final int ERROR_NO_WEATHER = 1201;   // no weather known for the city

    private static final Map<Backend, Map<String, JsonObject>> WEATHER = new WeakHashMap<>();

    private HomeEndpoints() {
    }

    /** Adds a sport record of the account to the uploaded ones (type: the sport's name, e.g. "running"; time in ms). */
    public static void addRecord(Backend b, Account account, String type, float amount, String unit,
                                 float usedTime, float calorie, long time) {
        SportEndpoints.Record r = new SportEndpoints.Record();
        r.userId = account.userId;
        r.type = type;
        r.amount = amount;
        r.unit = unit;
        r.usedTime = usedTime;
        r.calorie = calorie;
        r.time = time;
        synchronized (b) {
            SportEndpoints.records(b).add(r);
        }
    }

    /** Sets the weather of a city ("市" is left out of city names, as the app asks). */
    public static synchronized void setWeather(Backend b, String city, String weather, int maxTemperature,
                                               int minTemperature, String pollution) {
        JsonObject w = new JsonObject();
        w.addProperty("weather", weather);
        w.addProperty("maxTemperature", maxTemperature);
        w.addProperty("minTemperature", minTemperature);
        w.addProperty("pollution", pollution);
        WEATHER.computeIfAbsent(b, k -> new HashMap<>()).put(city.replace("市", ""), w);
    }

    public static void register(Backend b) {
        // per day (reportType d) or month (m) totals of the records, newest first, one page of them
        b.onLoggedIn("userAction!sportReport.zk", c -> {
            boolean month = "m".equals(c.param("reportType"));
            String sportType = c.param("sportType");
            return ok("data", c.page(report(SportEndpoints.records(b, c.user.userId), sportType, month), 10));
        });

        // the city from cityName, else from the session user's address ("province-city")
        b.on("loginAction!getWeather.zk", c -> {
            String city = c.param("cityName", "");
            if (city.isEmpty() && c.user != null && c.user.address != null) {
                String address = c.user.address;
                city = address.substring(address.lastIndexOf('-') + 1).trim();
            }
            if (city.isEmpty()) {
                return fail(Backend.ERROR_PARAMS, "no city");
            }
            JsonObject weather;
            synchronized (HomeEndpoints.class) {
                Map<String, JsonObject> cities = WEATHER.get(b);
                weather = cities == null ? null : cities.get(city.replace("市", ""));
            }
            if (weather == null) {
                return fail(ERROR_NO_WEATHER, "no weather for " + city);
            }
            return ok(weather);
        });
    }

    /** The periods' totals, newest first. */
    private static List<JsonObject> report(List<SportEndpoints.Record> records, String sportType, boolean month) {
        TreeMap<Long, JsonObject> periods = new TreeMap<>();
        for (SportEndpoints.Record r : records) {
            if (sportType != null && !sportType.isEmpty() && !sportType.equals(r.type)) {
                continue;
            }
            long start = periodStart(r.time, month);
            JsonObject item = periods.get(start);
            if (item == null) {
                item = new JsonObject();
                item.addProperty("upday", start);
                item.addProperty("amount", 0f);
                item.addProperty("usedTime", 0f);
                item.addProperty("calorie", 0f);
                item.addProperty("gmtCreate", r.time);
                if (sportType != null && !sportType.isEmpty()) {
                    item.addProperty("type", sportType);
                    item.addProperty("unit", r.unit);
                }
                periods.put(start, item);
            }
            item.addProperty("amount", item.get("amount").getAsFloat() + r.amount);
            item.addProperty("usedTime", item.get("usedTime").getAsFloat() + r.usedTime);
            item.addProperty("calorie", item.get("calorie").getAsFloat() + r.calorie);
            item.addProperty("gmtCreate", Math.max(item.get("gmtCreate").getAsLong(), r.time));
        }
        return new ArrayList<>(periods.descendingMap().values());
    }

    private static long periodStart(long time, boolean month) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (month) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis();
    }
}
