// Stands in for the backend's sport records: the upload of local records and the reports, details and history computed from them.
package backend;

import static backend.Backend.fail;
import static backend.Backend.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * userAction!uploadSportData, weightReport, sportDetail, sportSummary, sportAmounts and
 * statisticalSportDataByDay, each for the session's user. Answers are lists of the app's SportItem
 * (amount, calorie, weight, usedTime, type, unit, upday, gmtCreate; times in epoch ms).
 */
public final class SportEndpoints {
    private SportEndpoints() {
    }

    /** One uploaded record (the app's SportData). */
    public static final class Record {
        public String userId;
        public Long localId;
        public String type;
        public String unit;
        public float amount;
        public float usedTime;
        public float calorie;
        public float weight;
        /** When the sport took place: the app's uploadTime (yyyyMMddHHmmss, local time) in epoch ms. */
        public long time;
    }

    /** An answered item, named as the app's SportItem. */
    private static final class Item {
        float amount;
        float calorie;
        float weight;
        float usedTime;
        String type;
        String unit;
        long upday;
        long gmtCreate;
    }

    private static final Map<Backend, List<Record>> RECORDS = new WeakHashMap<>();

    /** Every record uploaded to this backend, in upload order. */
    public static List<Record> records(Backend b) {
        synchronized (RECORDS) {
            return RECORDS.computeIfAbsent(b, k -> new ArrayList<>());
        }
    }

    /** The user's records, oldest first. */
    public static List<Record> records(Backend b, String userId) {
        List<Record> mine = new ArrayList<>();
        synchronized (b) {
            for (Record r : records(b)) {
                if (r.userId.equals(userId)) {
                    mine.add(r);
                }
            }
        }
        mine.sort((x, y) -> Long.compare(x.time, y.time));
        return mine;
    }

    public static void register(Backend b) {
        // data: JSON array of the app's SportData. A record sent again under the same local id
        // (the app updates today's weight or steps row and sends it anew) replaces the first.
        // The profile's weight is that of the user's latest weight record.
        b.onLoggedIn("userAction!uploadSportData.zk", c -> {
            JsonArray data;
            try {
                data = JsonParser.parseString(c.param("data", "")).getAsJsonArray();
            } catch (RuntimeException e) {
                return fail(Backend.ERROR_PARAMS, "no sport data");
            }
            List<Record> all = records(b);
            for (JsonElement e : data) {
                JsonObject o = e.getAsJsonObject();
                Record r = new Record();
                r.userId = c.user.userId;
                r.localId = o.has("localId") ? o.get("localId").getAsLong() : null;
                r.type = text(o, "type", "other");
                r.unit = text(o, "unit", "");
                r.amount = number(o, "amount");
                r.usedTime = number(o, "usedTime");
                r.calorie = number(o, "calorie");
                r.weight = number(o, "weight");
                r.time = time(text(o, "uploadTime", ""));
                all.removeIf(old -> r.localId != null && r.localId.equals(old.localId) && old.userId.equals(r.userId));
                all.add(r);
            }
            of(records(b, c.user.userId), "weight").stream().reduce((x, y) -> y).ifPresent(r -> c.user.weight = r.weight);
            return ok();
        });

        // reportType d = one point a day, m = one a month: the latest weight in it
        b.onLoggedIn("userAction!weightReport.zk", c -> ok("data",
                c.page(group(of(records(b, c.user.userId), "weight"), period(c.param("reportType", "d"))), 0)));

        // one type, a row a day (recordType "day") or a month ("month")
        b.onLoggedIn("userAction!sportDetail.zk", c -> ok("data",
                c.page(group(of(records(b, c.user.userId), c.param("type")), "month".equals(c.param("recordType")) ? Calendar.MONTH : Calendar.DATE), 0)));

        // a row a type over all records, most calories first
        b.onLoggedIn("userAction!sportSummary.zk", c -> {
            List<Item> items = group(records(b, c.user.userId), -1);
            items.sort((x, y) -> Float.compare(y.calorie, x.calorie));
            return ok("data", c.page(items, 0));
        });

        // one row: the time and calories of every sport (of sportType if given)
        b.onLoggedIn("userAction!sportAmounts.zk", c -> {
            String type = c.param("sportType");
            Item total = new Item();
            total.type = type;
            for (Record r : records(b, c.user.userId)) {
                if (type == null ? !indicator(r.type) : type.equals(r.type)) {
                    total.amount += r.amount;
                    total.usedTime += r.usedTime;
                    total.calorie += r.calorie;
                    total.gmtCreate = r.time;
                }
            }
            return ok("data", Collections.singletonList(total));
        });

        // a row a day and type, newest day first
        b.onLoggedIn("userAction!statisticalSportDataByDay.zk", c -> ok("sports",
                c.page(group(records(b, c.user.userId), Calendar.DATE), 0)));
    }

    private static int period(String reportType) {
        return "m".equals(reportType) ? Calendar.MONTH : Calendar.DATE;
    }

    private static List<Record> of(List<Record> records, String type) {
        List<Record> of = new ArrayList<>();
        for (Record r : records) {
            if (type == null || type.equals(r.type)) {
                of.add(r);
            }
        }
        return of;
    }

    /** Weight, height and heart rate are readings: a period shows the latest, not a sum. */
    private static boolean indicator(String type) {
        return "weight".equals(type) || "height".equals(type) || "heartrate".equals(type);
    }

    /**
     * One item per type and period (Calendar.DATE or MONTH; -1 = all time), newest period first.
     * records must be oldest first.
     */
    private static List<Item> group(List<Record> records, int period) {
        Map<String, Item> groups = new LinkedHashMap<>();
        for (Record r : records) {
            long start = period < 0 ? 0 : start(r.time, period);
            Item item = groups.computeIfAbsent(start + "/" + r.type, k -> new Item());
            item.type = r.type;
            item.unit = r.unit;
            item.upday = period < 0 ? start(r.time, Calendar.DATE) : start;
            item.gmtCreate = r.time;
            item.amount = indicator(r.type) ? r.amount : item.amount + r.amount;
            item.usedTime += r.usedTime;
            item.calorie += r.calorie;
            if (r.weight != 0) {
                item.weight = r.weight;
            }
        }
        List<Item> items = new ArrayList<>(groups.values());
        Collections.reverse(items);
        items.sort((x, y) -> Long.compare(y.upday, x.upday));
        return items;
    }

    private static long start(long time, int period) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        if (period == Calendar.MONTH) {
            cal.set(Calendar.DAY_OF_MONTH, 1);
        }
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    private static String text(JsonObject o, String name, String fallback) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : fallback;
    }

    private static float number(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsFloat() : 0f;
    }

    private static long time(String uploadTime) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(uploadTime).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }
}
