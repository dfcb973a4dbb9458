// Stands in for the backend's community calls: notes, replies, likes, topics, unread news, activities and reports.
package backend;

import static backend.Backend.GSON;
import static backend.Backend.fail;
import static backend.Backend.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * noteAction!* (but addNote), ActivityAction!list and userAction!complaint. The notes live in one
 * {@link Store} per backend, {@link #notes(Backend)}; {@link #addNote} puts a note in it.
 */
public final class NoteEndpoints {
    private NoteEndpoints() {
    }

    /** The report reasons the app sends (ComplaintActivity). */
    private static final Set<String> REASONS = new HashSet<>(Arrays.asList("e", "f", "h", "t", "o"));
    /** How many likers' names a note carries (topLikes). */
    private static final int TOP_LIKES = 10;

    private static final Map<Backend, Store> STORES = Collections.synchronizedMap(new WeakHashMap<>());

    /** The community state of one backend. Change it only while holding the backend's lock. */
    public static final class Store {
        /** Every note ever posted, oldest first (deleted ones stay, marked). */
        public final List<Note> notes = new ArrayList<>();
        /** Topics by name, made by the first note that names them. */
        public final Map<String, Topic> topics = new LinkedHashMap<>();
        /** The slider's activities. */
        public final List<Activity> activities = new ArrayList<>();
        /** Reports as {"note" or "user", id, reason, reporter's userId}. */
        public final List<String[]> complaints = new ArrayList<>();
        /** Per user: {news seen up to, the view before that} in news sequence numbers. */
        private final Map<String, long[]> viewed = new HashMap<>();
        private long nextId = 1;
        private long news;

        String newId(String prefix) {
            return prefix + nextId++;
        }

        public Note note(String id) {
            for (Note note : notes) {
                if (note.id.equals(id) && !note.deleted) {
                    return note;
                }
            }
            return null;
        }
    }

    public static final class Note {
        public final String id;
        public final Account author;
        public String content;
        public final List<String> topics = new ArrayList<>();
        /** noteImages as posted: {name, width, height, gif?} */
        public final List<JsonObject> images = new ArrayList<>();
        public String cover = "";
        public String address = "";
        public final long gmtCreate;
        public long gmtModify;
        public boolean deleted;
        /** userIds of the likers, oldest first. */
        public final List<String> likers = new ArrayList<>();
        public final List<Reply> replies = new ArrayList<>();
        /** Sequence number of the last like or reply by someone else than the author, 0 if none. */
        long news;

        Note(String id, Account author, String content) {
            this.id = id;
            this.author = author;
            this.content = content;
            this.gmtCreate = this.gmtModify = System.currentTimeMillis();
        }

        int replySize() {
            int n = 0;
            for (Reply reply : replies) {
                n += reply.deleted ? 0 : 1;
            }
            return n;
        }
    }

    public static final class Reply {
        public final String id;
        public final Note note;
        public final Account author;
        public final String toUserId;
        public final String toUserName;
        public final String content;
        public final long gmtCreate = System.currentTimeMillis();
        public boolean deleted;

        Reply(String id, Note note, Account author, String toUserId, String toUserName, String content) {
            this.id = id;
            this.note = note;
            this.author = author;
            this.toUserId = toUserId;
            this.toUserName = toUserName;
            this.content = content;
        }
    }

    public static final class Topic {
        public final String id;
        public final String topic;
        public String topicInfo = "";
        public String topicCover = "";
        public final long gmtCreate = System.currentTimeMillis();

        Topic(String id, String topic) {
            this.id = id;
            this.topic = topic;
        }
    }

    /** An activity of the slider, with the field names of the app's Active bean. */
    public static final class Activity {
        public String id;
        public String name;
        public String url;
        public String image;
        public String info = "";
        public String state = "y";
        public int totalUser;
        public String gmtCreate = String.valueOf(System.currentTimeMillis());
        public String gmtModify = gmtCreate;
        public String isDeleted = "n";
    }

    // ---------------------------------------------------------------- store access (tests, addNote)

    /** The community state of the backend. */
    public static Store notes(Backend b) {
        synchronized (STORES) {
            Store store = STORES.get(b);
            if (store == null) {
                store = new Store();
                STORES.put(b, store);
            }
            return store;
        }
    }

    /** Posts a note as the author; the topics are kept on the note and made known as topics. */
    public static Note addNote(Backend b, Account author, String content, List<String> topics) {
        synchronized (b) {
            Store store = notes(b);
            Note note = new Note(store.newId("note"), author, content == null ? "" : content);
            if (topics != null) {
                for (String name : topics) {
                    if (name != null && !name.isEmpty() && !note.topics.contains(name)) {
                        note.topics.add(name);
                        if (!store.topics.containsKey(name)) {
                            store.topics.put(name, new Topic(store.newId("topic"), name));
                        }
                    }
                }
            }
            store.notes.add(note);
            return note;
        }
    }

    /** Adds a topic with its description (as an editor would). */
    public static Topic addTopic(Backend b, String name, String info) {
        synchronized (b) {
            Store store = notes(b);
            Topic topic = store.topics.get(name);
            if (topic == null) {
                topic = new Topic(store.newId("topic"), name);
                store.topics.put(name, topic);
            }
            topic.topicInfo = info;
            return topic;
        }
    }

    /** Adds an activity to the slider. */
    public static Activity addActivity(Backend b, String name, String url, String image) {
        synchronized (b) {
            Store store = notes(b);
            Activity activity = new Activity();
            activity.id = store.newId("activity");
            activity.name = name;
            activity.url = url;
            activity.image = image;
            store.activities.add(activity);
            return activity;
        }
    }

    /** The user likes the note (as noteAction!like does); answers the number of likes. */
    public static int like(Backend b, Account user, Note note) {
        synchronized (b) {
            if (!note.likers.contains(user.userId)) {
                note.likers.add(user.userId);
                newsFor(notes(b), note, user);
            }
            return note.likers.size();
        }
    }

    /** The user replies to the note, or to another user's reply when to is given (as addReply does). */
    public static Reply reply(Backend b, Account user, Note note, String content, Reply to) {
        synchronized (b) {
            Store store = notes(b);
            Reply reply = new Reply(store.newId("reply"), note, user, to == null ? null : to.author.userId,
                    to == null ? null : to.author.userName, content);
            note.replies.add(reply);
            newsFor(store, note, user);
            return reply;
        }
    }

    private static void newsFor(Store store, Note note, Account by) {
        if (!note.author.userId.equals(by.userId)) {
            note.news = ++store.news;
        }
    }

    // ---------------------------------------------------------------- endpoints

    public static void register(Backend b) {
        b.onLoggedIn("noteAction!listAll.zk", c -> {
            String topic = c.param("topic", null);
            List<Note> list = new ArrayList<>();
            for (Note note : live(b)) {
                if (topic == null || note.topics.contains(topic)) {
                    list.add(note);
                }
            }
            return ok("notes", page(b, c, list));
        });

        b.onLoggedIn("noteAction!listByUserId.zk", c -> {
            String userId = c.param("userId", "");
            List<Note> list = new ArrayList<>();
            for (Note note : live(b)) {
                if (note.author.userId.equals(userId)) {
                    list.add(note);
                }
            }
            return ok("notes", page(b, c, list));
        });

        b.onLoggedIn("noteAction!like.zk", c -> {
            Note note = notes(b).note(c.param("noteId", ""));
            return note == null ? noNote() : ok("totalLike", like(b, c.user, note));
        });

        b.onLoggedIn("noteAction!dislike.zk", c -> {
            Note note = notes(b).note(c.param("noteId", ""));
            if (note == null) {
                return noNote();
            }
            note.likers.remove(c.user.userId);
            return ok("totalLike", note.likers.size());
        });

        // STATUS true when I like the note, false when I don't
        b.onLoggedIn("noteAction!isLike.zk", c -> {
            Note note = notes(b).note(c.param("noteId", ""));
            if (note == null) {
                return noNote();
            }
            return note.likers.contains(c.user.userId) ? ok() : fail(0, "not liked");
        });

        // the likers, the latest first
        b.onLoggedIn("noteAction!listLike.zk", c -> {
            Note note = notes(b).note(c.param("noteId", ""));
            if (note == null) {
                return noNote();
            }
            List<Account> likers = new ArrayList<>();
            for (int i = note.likers.size() - 1; i >= 0; i--) {
                Account account = b.accounts.get(note.likers.get(i));
                if (account != null) {
                    likers.add(account);
                }
            }
            return ok("likes", c.page(likers, 20));
        });

        // the replies, the oldest first
        b.onLoggedIn("noteAction!getReplys.zk", c -> {
            Note note = notes(b).note(c.param("noteId", ""));
            if (note == null) {
                return noNote();
            }
            List<JsonObject> replies = new ArrayList<>();
            for (Reply reply : note.replies) {
                if (!reply.deleted) {
                    replies.add(toJson(reply));
                }
            }
            return ok("replys", c.page(replies, 20));
        });

        // toUserId/toUserName: the reply answers that user's reply
        b.onLoggedIn("noteAction!addReply.zk", c -> {
            Note note = notes(b).note(c.param("noteId", ""));
            String content = c.param("replyContent", "").trim();
            if (note == null) {
                return noNote();
            }
            if (content.isEmpty()) {
                return fail(Backend.ERROR_PARAMS, "empty reply");
            }
            String toUserId = c.param("toUserId", null);
            Account to = toUserId == null ? null : b.accounts.get(toUserId);
            if (toUserId != null && to == null) {
                return fail(Backend.ERROR_PARAMS, "no such user");
            }
            Store store = notes(b);
            Reply reply = new Reply(store.newId("reply"), note, c.user, toUserId,
                    to == null ? null : c.param("toUserName", to.userName), content);
            note.replies.add(reply);
            newsFor(store, note, c.user);
            JsonObject json = ok("id", reply.id);
            json.addProperty("replySize", note.replySize());
            return json;
        });

        b.onLoggedIn("noteAction!delNote.zk", c -> {
            Note note = notes(b).note(c.param("id", ""));
            if (note == null) {
                return noNote();
            }
            if (!note.author.userId.equals(c.user.userId)) {
                return fail(Backend.ERROR_PARAMS, "not your note");
            }
            note.deleted = true;
            note.gmtModify = System.currentTimeMillis();
            return ok();
        });

        // the reply's author or the note's author deletes it
        b.onLoggedIn("noteAction!delReply.zk", c -> {
            String id = c.param("id", "");
            for (Note note : live(b)) {
                for (Reply reply : note.replies) {
                    if (reply.id.equals(id) && !reply.deleted) {
                        if (!reply.author.userId.equals(c.user.userId) && !note.author.userId.equals(c.user.userId)) {
                            return fail(Backend.ERROR_PARAMS, "not your reply");
                        }
                        reply.deleted = true;
                        return ok();
                    }
                }
            }
            return fail(Backend.ERROR_PARAMS, "no such reply");
        });

        b.onLoggedIn("noteAction!complaint.zk", c -> {
            Note note = notes(b).note(c.param("noteId", ""));
            if (note == null) {
                return noNote();
            }
            return complain(b, "note", note.id, c);
        });

        b.onLoggedIn("userAction!complaint.zk", c -> {
            Account user = b.accounts.get(c.param("userId", ""));
            if (user == null) {
                return fail(Backend.ERROR_PARAMS, "no such user");
            }
            return complain(b, "user", user.userId, c);
        });

        // how many of my notes have likes or replies I have not viewed
        b.onLoggedIn("noteAction!unreadNote.zk", c -> {
            long seen = viewed(b, c.user)[0];
            int total = 0;
            for (Note note : live(b)) {
                if (note.author.userId.equals(c.user.userId) && note.news > seen) {
                    total++;
                }
            }
            return ok("total", total);
        });

        // my notes with news since the last view, the latest news first; page 1 marks them viewed
        b.onLoggedIn("noteAction!viewUnreadNote.zk", c -> {
            long[] viewed = viewed(b, c.user);
            if (c.intParam("pageIndex", 1) <= 1) {
                viewed[1] = viewed[0];
                viewed[0] = notes(b).news;
            }
            List<Note> list = new ArrayList<>();
            for (Note note : live(b)) {
                if (note.author.userId.equals(c.user.userId) && note.news > viewed[1]) {
                    list.add(note);
                }
            }
            list.sort((x, y) -> Long.compare(y.news, x.news));
            return ok("notes", page(b, c, list));
        });

        // the topics, those with the most notes first
        b.on("noteAction!listTopic.zk", c -> {
            List<JsonObject> topics = new ArrayList<>();
            for (Topic topic : notes(b).topics.values()) {
                topics.add(toJson(b, topic));
            }
            topics.sort((x, y) -> Integer.compare(y.get("noteCount").getAsInt(), x.get("noteCount").getAsInt()));
            return ok("noteTopics", c.page(topics, 20));
        });

        b.on("noteAction!getTopic.zk", c -> {
            Topic topic = notes(b).topics.get(c.param("topic", ""));
            return topic == null ? fail(Backend.ERROR_PARAMS, "no such topic") : ok("noteTopic", toJson(b, topic));
        });

        b.on("ActivityAction!list.zk", c -> ok("activitys", notes(b).activities));
    }

    private static JsonObject noNote() {
        return fail(Backend.ERROR_PARAMS, "no such note");
    }

    private static JsonObject complain(Backend b, String kind, String id, Backend.Call c) {
        String reason = c.param("reason", "");
        if (!REASONS.contains(reason)) {
            return fail(Backend.ERROR_PARAMS, "unknown reason");
        }
        notes(b).complaints.add(new String[] {kind, id, reason, c.user.userId});
        return ok();
    }

    private static long[] viewed(Backend b, Account user) {
        return notes(b).viewed.computeIfAbsent(user.userId, k -> new long[2]);
    }

    /** The notes not deleted, the latest first. */
    static List<Note> live(Backend b) {
        List<Note> list = new ArrayList<>();
        for (Note note : notes(b).notes) {
            if (!note.deleted) {
                list.add(0, note);
            }
        }
        return list;
    }

    private static JsonArray page(Backend b, Backend.Call c, List<Note> notes) {
        JsonArray array = new JsonArray();
        for (Note note : c.page(notes, 20)) {
            array.add(toJson(b, note, c.user));
        }
        return array;
    }

    /** A note as the viewer sees it, with the field names of the app's Note bean. */
    static JsonObject toJson(Backend b, Note note, Account viewer) {
        JsonObject json = new JsonObject();
        json.addProperty("id", note.id);
        json.addProperty("userId", note.author.userId);
        json.addProperty("userName", note.author.userName);
        json.addProperty("userIcon", note.author.headIcon);
        json.addProperty("userSex", note.author.sex);
        json.addProperty("noteContent", note.content);
        json.addProperty("address", note.address);
        json.addProperty("cover", note.cover);
        json.addProperty("isLike", viewer != null && note.likers.contains(viewer.userId));
        json.addProperty("likeSize", note.likers.size());
        json.addProperty("replySize", note.replySize());
        List<String> topLikes = new ArrayList<>();
        for (int i = note.likers.size() - 1; i >= 0 && topLikes.size() < TOP_LIKES; i--) {
            Account liker = b.accounts.get(note.likers.get(i));
            if (liker != null) {
                topLikes.add(liker.userName);
            }
        }
        json.add("topLikes", GSON.toJsonTree(topLikes));
        json.add("topic", GSON.toJsonTree(note.topics));
        json.add("noteImage", GSON.toJsonTree(note.images));
        json.addProperty("gmtCreate", note.gmtCreate);
        json.addProperty("gmtModify", note.gmtModify);
        json.addProperty("isDeleted", note.deleted ? "y" : "n");
        return json;
    }

    /** A reply with the field names of the app's NoteReply bean. */
    static JsonObject toJson(Reply reply) {
        JsonObject json = new JsonObject();
        json.addProperty("id", reply.id);
        json.addProperty("noteId", reply.note.id);
        json.addProperty("userId", reply.author.userId);
        json.addProperty("userName", reply.author.userName);
        json.addProperty("userAvatar", reply.author.headIcon);
        if (reply.toUserId != null) {
            json.addProperty("toUserId", reply.toUserId);
            json.addProperty("toUserName", reply.toUserName);
        }
        json.addProperty("replyContent", reply.content);
        json.addProperty("gmtCreate", reply.gmtCreate);
        json.addProperty("gmtModify", reply.gmtCreate);
        json.addProperty("isDeleted", reply.deleted ? "y" : "n");
        return json;
    }

    /** A topic with the field names of the app's Topic bean; totleCount: how many users wrote in it. */
    static JsonObject toJson(Backend b, Topic topic) {
        Set<String> users = new HashSet<>();
        int count = 0;
        for (Note note : live(b)) {
            if (note.topics.contains(topic.topic)) {
                users.add(note.author.userId);
                count++;
            }
        }
        JsonObject json = GSON.toJsonTree(topic).getAsJsonObject();
        json.addProperty("totleCount", users.size());
        json.addProperty("noteCount", count);
        json.addProperty("gmtModify", topic.gmtCreate);
        json.addProperty("isDeleted", "n");
        return json;
    }
}
