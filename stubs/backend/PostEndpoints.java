// Stands in for the backend's note posting (addNote, listTopic) and the web pages it serves to the app's web views.
package backend;

import static backend.Backend.fail;
import static backend.Backend.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** noteAction!addNote, noteAction!listTopic and the shop, device and activity pages (plain HTML). */
public final class PostEndpoints {
    /** A posted note, with the field names of the app's Note bean. */
    public static final class PostedNote {
        public String id;
        public String noteId;
        public String userId;
        public String userSex;
        public String userName;
        public String userIcon;
        public String noteContent;
        public String address;
        public String cover;
        public List<String> topic = new ArrayList<>();
        public List<PostedImage> noteImages = new ArrayList<>();
        public Boolean isLike = false;
        public Integer likeSize = 0;
        public Integer likes = 0;
        public Integer replySize = 0;
        public Long gmtCreate;
        public Long gmtModify;
        public String isDeleted = "n";
        /** Where it was posted (GPSX latitude, GPSY longitude); not in the Note bean. */
        public transient Double gpsX;
        public transient Double gpsY;
    }

    /** A note's picture, with the field names of the app's NoteImage bean. */
    public static final class PostedImage {
        public String name;
        public int width;
        public int height;
        public String gif;
    }

    /** A topic, with the field names of the app's Topic bean. */
    public static final class NoteTopic {
        public String id;
        public String topic;
        public String topicInfo = "";
        public String topicCover = "";
        public int totleCount;
        public long gmtCreate;
        public long gmtModify;
        public String isDeleted = "n";
    }

    private static final class Store {
        final List<PostedNote> notes = new ArrayList<>();
        final Map<String, NoteTopic> topics = new LinkedHashMap<>();
        long nextId = 1;

        String newId() {
            return String.format("%d%06d", System.currentTimeMillis(), nextId++);
        }
    }

    private static final Map<Backend, Store> STORES = Collections.synchronizedMap(new WeakHashMap<>());

    private PostEndpoints() {
    }

    /** The notes posted to this backend, oldest first. */
    public static List<PostedNote> notes(Backend b) {
        return store(b).notes;
    }

    /** Adds a topic (as an editor would), answering it. */
    public static synchronized NoteTopic addTopic(Backend b, String topic, String info) {
        NoteTopic t = topic(store(b), topic);
        t.topicInfo = info;
        return t;
    }

    private static Store store(Backend b) {
        synchronized (STORES) {
            return STORES.computeIfAbsent(b, k -> new Store());
        }
    }

    private static NoteTopic topic(Store s, String name) {
        NoteTopic t = s.topics.get(name);
        if (t == null) {
            t = new NoteTopic();
            t.id = s.newId();
            t.topic = name;
            t.gmtCreate = t.gmtModify = System.currentTimeMillis();
            s.topics.put(name, t);
        }
        return t;
    }

    public static void register(Backend b) {
        Store s = store(b);

        // noteContent, topic? (JSON array), GPSX/GPSY/address?, cover?, noteImages? (JSON [{width,height,name,gif?}])
        b.onLoggedIn("noteAction!addNote.zk", c -> {
            String content = c.param("noteContent", "");
            List<PostedImage> images = new ArrayList<>();
            List<String> topics = new ArrayList<>();
            try {
                if (c.param("noteImages") != null) {
                    images = Backend.GSON.fromJson(c.param("noteImages"), new TypeToken<List<PostedImage>>() {
                    }.getType());
                }
                if (c.param("topic") != null) {
                    topics = Backend.GSON.fromJson(c.param("topic"), new TypeToken<List<String>>() {
                    }.getType());
                }
            } catch (RuntimeException e) {
                return fail(Backend.ERROR_PARAMS, "bad note data");
            }
            for (PostedImage image : images) {
                if (image.name == null || !b.images.containsKey(image.name)) {
                    return fail(Backend.ERROR_PARAMS, "image not uploaded");
                }
            }
            if (content.trim().isEmpty() && images.isEmpty()) {
                return fail(Backend.ERROR_PARAMS, "empty note");
            }
            PostedNote note = new PostedNote();
            note.id = note.noteId = s.newId();
            note.userId = c.user.userId;
            note.userSex = c.user.sex;
            note.userName = c.user.userName;
            note.userIcon = c.user.headIcon;
            note.noteContent = content;
            note.address = c.param("address");
            note.cover = c.param("cover", images.isEmpty() ? null : images.get(0).name);
            note.noteImages = images;
            note.topic = topics;
            if (c.param("GPSX") != null && c.param("GPSY") != null) {
                note.gpsX = c.doubleParam("GPSX", 0);
                note.gpsY = c.doubleParam("GPSY", 0);
            }
            note.gmtCreate = note.gmtModify = System.currentTimeMillis();
            for (String name : topics) {
                NoteTopic t = topic(s, name);
                t.totleCount++;
                t.gmtModify = note.gmtCreate;
            }
            s.notes.add(note);
            return ok();
        });

        // the most used topics first; pageIndex is 1-based
        b.on("noteAction!listTopic.zk", c -> {
            List<NoteTopic> all = new ArrayList<>(s.topics.values());
            all.sort(Comparator.comparingInt((NoteTopic t) -> -t.totleCount).thenComparingLong(t -> -t.gmtModify));
            int size = Math.max(1, c.intParam("pageSize", 20));
            int from = Math.max(0, c.intParam("pageIndex", 1) - 1) * size;
            return ok("noteTopics", all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
        });

        b.on("shop.html", c -> page("Shop", "<p>Sports gear and clothes.</p>"));
        b.on("fitness_shop.html", c -> page("Fitness shop", "<p>Equipment for training at home.</p>"));
        b.on("health_shop.html", c -> page("Health shop", "<p>Food and supplements for a healthy diet.</p>"));
        b.on("bathroom_scale.html", c -> page("Weighing", "<p>Weigh yourself at the same time each day.</p>"));
        b.on("support_device.html", c -> page("Supported devices",
                "<p>Bluetooth scales, stepper and heart-rate belt; treadmill and bike on the audio jack.</p>"
                        + "<button onclick=\"WebViewJavascriptBridge.callHandler('ArenaPushDeviceData','',"
                        + "function(r){document.getElementById('data').textContent=r;})\">Device data</button>"
                        + "<pre id=\"data\"></pre>"));
        // the activity page: the latest notes, each with its author to add as a friend
        b.on("action/actioning.html", c -> {
            StringBuilder body = new StringBuilder();
            List<PostedNote> latest = new ArrayList<>(s.notes);
            Collections.reverse(latest);
            for (PostedNote note : latest.subList(0, Math.min(20, latest.size()))) {
                JsonObject user = new JsonObject();
                user.addProperty("userId", note.userId);
                user.addProperty("userName", note.userName);
                JsonObject detail = new JsonObject();
                detail.addProperty("note", Backend.GSON.toJson(note));
                body.append("<div><p onclick='WebViewJavascriptBridge.callHandler(\"toNoteDetail\",")
                        .append(attr(detail)).append(")'>").append(html(note.noteContent)).append("</p>")
                        .append("<button onclick='WebViewJavascriptBridge.callHandler(\"addFriend\",")
                        .append(attr(user)).append(")'>").append(html(note.userName)).append(" +</button></div>");
            }
            return page("Activity", body.toString());
        });
    }

    private static Backend.Raw page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        return new Backend.Raw(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
    }

    private static String attr(JsonElement json) {
        return html(json.toString()).replace("'", "&#39;");
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
