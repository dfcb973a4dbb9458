// Stands in for the backend's note posting (addNote) and the web pages it serves to the app's web views (shops, devices, activities, terms).
package backend;

import static backend.Backend.fail;
import static backend.Backend.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** noteAction!addNote and the shop, device and activity pages (plain HTML). */
public final class PostEndpoints {
    private PostEndpoints() {
    }

    public static void register(Backend b) {
        // noteContent, topic? (JSON array), address?, cover?, noteImages? (JSON [{width,height,name,gif?}]);
        // the note goes to the community's store (NoteEndpoints)
        b.onLoggedIn("noteAction!addNote.zk", c -> {
            String content = c.param("noteContent", "");
            List<JsonObject> images = new ArrayList<>();
            List<String> topics = new ArrayList<>();
            try {
                if (c.param("noteImages") != null) {
                    images = Backend.GSON.fromJson(c.param("noteImages"), new TypeToken<List<JsonObject>>() {
                    }.getType());
                }
                if (c.param("topic") != null) {
                    topics = Backend.GSON.fromJson(c.param("topic"), new TypeToken<List<String>>() {
                    }.getType());
                }
            } catch (RuntimeException e) {
                return fail(Backend.ERROR_PARAMS, "bad note data");
            }
            for (JsonObject image : images) {
                if (!image.has("name") || !b.images.containsKey(image.get("name").getAsString())) {
                    return fail(Backend.ERROR_PARAMS, "image not uploaded");
                }
            }
            if (content.trim().isEmpty() && images.isEmpty()) {
                return fail(Backend.ERROR_PARAMS, "empty note");
            }
            NoteEndpoints.Note note = NoteEndpoints.addNote(b, c.user, content, topics);
            synchronized (b) {
                note.images.addAll(images);
                note.cover = c.param("cover", images.isEmpty() ? "" : images.get(0).get("name").getAsString());
                note.address = c.param("address", "");
            }
            return ok();
        });

        b.on("shop.html", c -> page("Shop", "<p>Sports gear and clothes.</p>"));
        // the terms pages that registration links to
        b.on("fatburn_service.html", c -> page("Terms of service",
                "<p>The app records your sport data and shares your notes with the community you post to.</p>"));
        b.on("fatburn_private.html", c -> page("Privacy policy",
                "<p>Your phone number, profile and records are kept for your account and used for its services.</p>"));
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
            List<NoteEndpoints.Note> latest = NoteEndpoints.live(b);
            for (NoteEndpoints.Note note : latest.subList(0, Math.min(20, latest.size()))) {
                JsonObject user = new JsonObject();
                user.addProperty("userId", note.author.userId);
                user.addProperty("userName", note.author.userName);
                JsonObject detail = new JsonObject();
                detail.addProperty("note", NoteEndpoints.toJson(b, note, c.user).toString());
                body.append("<div><p onclick='WebViewJavascriptBridge.callHandler(\"toNoteDetail\",")
                        .append(attr(detail)).append(")'>").append(html(note.content)).append("</p>")
                        .append("<button onclick='WebViewJavascriptBridge.callHandler(\"addFriend\",")
                        .append(attr(user)).append(")'>").append(html(note.author.userName)).append(" +</button></div>");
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
