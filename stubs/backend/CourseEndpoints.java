// Stands in for the backend's course and article calls: courses with filters, joining, clip files, questions and replies, health news.
package backend;

import static backend.Backend.fail;
import static backend.Backend.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/** CourseAction!* and articleAction!pull2; clip files under course/. */
public final class CourseEndpoints {
    public static final int ERROR_NO_COURSE = 1201;
    public static final int ERROR_NOT_FREE = 1202;
    public static final int ERROR_NO_QUESTION = 1203;
    public static final int ERROR_NOT_YOURS = 1204;

    /** The filters' choices in the order the app lists them; the app sends a choice's position (0 = all). */
    public static final String[] EFFECTS = {"Fat burning", "Muscle building", "Shaping", "Stretching"};
    public static final String[] TOOLS = {"No equipment", "Dumbbells", "Mat"};
    public static final String[] PLACES = {"Home", "Gym", "Office", "Outdoors", "Anywhere"};

    /** Where the clip files are served (any host reaches this server). */
    static final String FILE_ROOT = com.zaltarex.http.action.Urls.URL_ROOT;

    private static final Map<Backend, CourseEndpoints> STATES = Collections.synchronizedMap(new WeakHashMap<Backend, CourseEndpoints>());

    /** A course, with the field names of the app's Course bean. */
    public static final class Course {
        public String id;
        public String name;
        public String cover = "";
        public String description = "";
        public String effect = "";
        public String effectPlace = "";
        public String tools = "";
        public String place = "";
        public String gymId = "";
        public String gymName = "";
        public String targetUser = "";
        public float price;
        public float calorie;
        public int days;
        public int totalUser;
        transient final Set<String> attendees = new HashSet<String>();
        transient final List<JsonObject> clips = new ArrayList<JsonObject>();
    }

    private final Backend backend;
    final Map<String, Course> courses = new LinkedHashMap<String, Course>();
    private final List<JsonObject> questions = new ArrayList<JsonObject>();
    private final List<JsonObject> replies = new ArrayList<JsonObject>();
    private final List<JsonObject> articles = new ArrayList<JsonObject>();
    private int nextId = 1;

    private CourseEndpoints(Backend backend) {
        this.backend = backend;
    }

    public static CourseEndpoints of(Backend b) {
        return STATES.get(b);
    }

    public Course addCourse(String name, float price, String effect, String tools, String place) {
        synchronized (backend) {
            Course course = new Course();
            course.id = "course" + (nextId++);
            course.name = name;
            course.price = price;
            course.effect = effect;
            course.tools = tools;
            course.place = place;
            courses.put(course.id, course);
            return course;
        }
    }

    /**
     * Adds a clip to the course's detail: type 1 a movement (a video), 2 a rest, 0 music. The
     * file is a tone of the given length, served at the URL the detail names.
     */
    public void addClip(String courseId, int type, String stepName, int seconds, int repeatCount, float calorie) {
        synchronized (backend) {
            Course course = courses.get(courseId);
            String file = "course/" + courseId + "-" + (course.clips.size() + 1) + ".wav";
            final byte[] wav = tone(seconds);
            backend.on(file, c -> new Backend.Raw(wav, "audio/wav"));
            JsonObject clip = new JsonObject();
            clip.addProperty("id", courseId + "-" + (course.clips.size() + 1));
            clip.addProperty("courseId", courseId);
            clip.addProperty("file", FILE_ROOT + file);
            clip.addProperty("stepName", stepName);
            clip.addProperty("stepId", course.clips.size() + 1);
            clip.addProperty("sectionId", 1);
            clip.addProperty("type", type);
            clip.addProperty("repeatCount", repeatCount);
            clip.addProperty("time", (float) seconds);
            clip.addProperty("calorie", calorie);
            clip.addProperty("fileSize", wav.length);
            clip.addProperty("status", 0);
            clip.addProperty("gmtCreate", System.currentTimeMillis());
            clip.addProperty("gmtModify", System.currentTimeMillis());
            clip.addProperty("isDeleted", "n");
            course.clips.add(clip);
            course.calorie += calorie;
        }
    }

    public boolean attends(String courseId, String userId) {
        synchronized (backend) {
            Course course = courses.get(courseId);
            return course != null && course.attendees.contains(userId);
        }
    }

    public void addArticle(String subject, String summary, String url) {
        synchronized (backend) {
            JsonObject article = new JsonObject();
            article.addProperty("id", "article" + (nextId++));
            article.addProperty("subject", subject);
            article.addProperty("summary", summary);
            article.addProperty("url", url);
            article.addProperty("imageUrl", "");
            article.addProperty("gmtCreate", System.currentTimeMillis());
            articles.add(0, article);
        }
    }

    public static void register(Backend b) {
        final CourseEndpoints s = new CourseEndpoints(b);
        STATES.put(b, s);

        b.on("CourseAction!listAll.zk", c -> {
            List<Course> found = new ArrayList<Course>();
            for (Course course : s.courses.values()) {
                if (matches(c.param("effect"), EFFECTS, course.effect) && matches(c.param("tools"), TOOLS, course.tools)
                        && matches(c.param("place"), PLACES, course.place)) {
                    found.add(course);
                }
            }
            return ok("course", s.page(c, found));
        });

        b.onLoggedIn("CourseAction!myCourses.zk", c -> {
            List<Course> mine = new ArrayList<Course>();
            for (Course course : s.courses.values()) {
                if (course.attendees.contains(c.user.userId)) {
                    mine.add(course);
                }
            }
            return ok("course", s.page(c, mine));
        });

        // the whole object is the Course
        b.on("CourseAction!getInfo.zk", c -> {
            Course course = s.courses.get(c.param("courseId", ""));
            if (course == null) {
                return fail(ERROR_NO_COURSE, "no such course");
            }
            return ok(s.toJson(course));
        });

        b.onLoggedIn("CourseAction!isAttend.zk", c -> ok("isAttend", s.attends(c.param("courseId", ""), c.user.userId)));

        b.onLoggedIn("CourseAction!getCourseDetail.zk", c -> {
            Course course = s.courses.get(c.param("courseId", ""));
            if (course == null) {
                return fail(ERROR_NO_COURSE, "no such course");
            }
            JsonArray details = new JsonArray();
            for (JsonObject clip : course.clips) {
                details.add(clip);
            }
            return ok("details", details);
        });

        b.onLoggedIn("CourseAction!buyFree.zk", c -> {
            Course course = s.courses.get(c.param("courseId", ""));
            if (course == null) {
                return fail(ERROR_NO_COURSE, "no such course");
            }
            if (course.price > 0) {
                return fail(ERROR_NOT_FREE, "this course is not free");
            }
            course.attendees.add(c.user.userId);
            return ok();
        });

        b.on("CourseAction!listQuestions.zk", c -> {
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject q : s.questions) {
                if (q.get("courseId").getAsString().equals(c.param("courseId", ""))) {
                    found.add(0, q); // newest first
                }
            }
            return ok("questions", c.page(found, 20));
        });

        b.onLoggedIn("CourseAction!newQuestion.zk", c -> {
            String content = c.param("content", "");
            if (!s.courses.containsKey(c.param("courseId", "")) || content.trim().isEmpty()) {
                return fail(Backend.ERROR_PARAMS, "no course or no question");
            }
            JsonObject q = new JsonObject();
            q.addProperty("id", "q" + (s.nextId++));
            q.addProperty("courseId", c.param("courseId"));
            q.addProperty("content", content);
            q.addProperty("userId", c.user.userId);
            q.addProperty("userName", c.user.userName);
            q.addProperty("userIcon", c.user.headIcon);
            q.addProperty("userSex", c.user.sex);
            q.addProperty("gmtCreate", System.currentTimeMillis());
            q.addProperty("gmtModify", System.currentTimeMillis());
            q.addProperty("isDeleted", "n");
            s.questions.add(q);
            return ok();
        });

        b.onLoggedIn("CourseAction!delQuestion.zk", c -> {
            JsonObject q = find(s.questions, c.param("questionId", ""));
            if (q == null) {
                return fail(ERROR_NO_QUESTION, "no such question");
            }
            if (!q.get("userId").getAsString().equals(c.user.userId)) {
                return fail(ERROR_NOT_YOURS, "not your question");
            }
            s.questions.remove(q);
            for (int i = s.replies.size() - 1; i >= 0; i--) {
                if (s.replies.get(i).get("noteId").getAsString().equals(q.get("id").getAsString())) {
                    s.replies.remove(i);
                }
            }
            return ok();
        });

        b.on("CourseAction!listReplys.zk", c -> {
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject r : s.replies) {
                if (r.get("noteId").getAsString().equals(c.param("questionId", ""))) {
                    found.add(r);
                }
            }
            return ok("replys", c.page(found, 20));
        });

        b.onLoggedIn("CourseAction!newReply.zk", c -> {
            String content = c.param("replyContent", "");
            if (find(s.questions, c.param("questionId", "")) == null || content.trim().isEmpty()) {
                return fail(ERROR_NO_QUESTION, "no question or no reply");
            }
            JsonObject r = new JsonObject();
            r.addProperty("id", "r" + (s.nextId++));
            r.addProperty("noteId", c.param("questionId"));
            r.addProperty("userId", c.user.userId);
            r.addProperty("userName", c.user.userName);
            r.addProperty("userAvatar", c.user.headIcon);
            if (c.param("toUserId") != null) {
                r.addProperty("toUserId", c.param("toUserId"));
                r.addProperty("toUserName", c.param("toUserName", ""));
            }
            r.addProperty("replyContent", content);
            r.addProperty("gmtCreate", System.currentTimeMillis());
            r.addProperty("gmtModify", System.currentTimeMillis());
            r.addProperty("isDeleted", "n");
            s.replies.add(r);
            return ok();
        });

        b.onLoggedIn("CourseAction!delReply.zk", c -> {
            JsonObject r = find(s.replies, c.param("replyId", ""));
            if (r == null) {
                return fail(ERROR_NO_QUESTION, "no such reply");
            }
            if (!r.get("userId").getAsString().equals(c.user.userId)) {
                return fail(ERROR_NOT_YOURS, "not your reply");
            }
            s.replies.remove(r);
            return ok();
        });

        b.on("articleAction!pull2.zk", c -> {
            JsonObject json = ok("articles", c.page(s.articles, 13));
            int size = Math.max(c.intParam("pageSize", 13), 1);
            json.addProperty("pages", (s.articles.size() + size - 1) / size);
            return json;
        });

        // the default background music the app fetches from its audio CDN
        final byte[] music = tone(2);
        b.on("backMusic_0.mp3", c -> new Backend.Raw(music, "audio/wav"));
    }

    /** A filter value: a position in choices (0 or none = all) or the choice itself. */
    static boolean matches(String filter, String[] choices, String value) {
        if (filter == null || filter.isEmpty() || filter.equals("0")) {
            return true;
        }
        try {
            int position = Integer.parseInt(filter);
            return position > choices.length || choices[position - 1].equals(value);
        } catch (NumberFormatException e) {
            return filter.equals(value);
        }
    }

    private static JsonObject find(List<JsonObject> list, String id) {
        for (JsonObject item : list) {
            if (item.get("id").getAsString().equals(id)) {
                return item;
            }
        }
        return null;
    }

    private JsonArray page(Backend.Call c, List<Course> list) {
        JsonArray array = new JsonArray();
        for (Course course : c.page(list, 20)) {
            array.add(toJson(course));
        }
        return array;
    }

    private JsonObject toJson(Course course) {
        course.totalUser = course.attendees.size();
        return Backend.GSON.toJsonTree(course).getAsJsonObject();
    }

    /** A WAV file (8 kHz, 8 bit, mono) holding a 440 Hz tone of the given length. */
    static byte[] tone(int seconds) {
        int rate = 8000;
        int n = rate * seconds;
        byte[] wav = new byte[44 + n];
        java.nio.ByteBuffer header = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + n).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate)
                .putShort((short) 1).putShort((short) 8);
        header.put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) {
            wav[44 + i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * 440 * i / rate));
        }
        return wav;
    }
}
