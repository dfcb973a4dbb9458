// Stands in for the backend's friend, invite, blacklist, user search, nearby people, profile and member code calls.
package backend;

import static backend.Backend.GSON;
import static backend.Backend.fail;
import static backend.Backend.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

/**
 * FriendAction!*, BlackAction!*, SearchAction!user and userAction!usrInfo, loadNearUsers, getBarcode,
 * getQRcode. Friendships are mutual; an invite waits until the invited user accepts (state 3) or
 * refuses (state 2) it; the invited user, and the inviter on acceptance, are told by a chat command.
 * A blacklist is one user's own list.
 */
public final class FriendEndpoints {
    /** The address the app knows this server by; a QR code naming it is one of the app's own codes. */
    static final String PUBLIC_ROOT = com.zaltarex.http.action.Urls.URL_ROOT;
    public static final int ERROR_INVITE_SENT = 1011;
    public static final int ERROR_ALREADY_FRIENDS = 1012;
    static final int PENDING = 1;
    static final int REFUSED = 2;
    static final int ACCEPTED = 3;

    private static final Map<Backend, State> STATES = Collections.synchronizedMap(new WeakHashMap<Backend, State>());

    /** An invite from one user to another. */
    static final class Invite {
        String id;
        String from;
        String to;
        int state = PENDING;
        long gmtCreate = System.currentTimeMillis();
        long gmtModify = gmtCreate;
    }

    static final class State {
        final Map<String, Set<String>> friends = new HashMap<>();
        final Map<String, Set<String>> black = new HashMap<>();
        final List<Invite> invites = new ArrayList<>();
        long nextInvite = 1;

        Set<String> of(Map<String, Set<String>> map, String userId) {
            return map.computeIfAbsent(userId, k -> new LinkedHashSet<>());
        }

        boolean areFriends(String a, String b) {
            return of(friends, a).contains(b);
        }

        void befriend(String a, String b) {
            of(friends, a).add(b);
            of(friends, b).add(a);
        }
    }

    private FriendEndpoints() {
    }

    private static State state(Backend b) {
        return STATES.computeIfAbsent(b, k -> new State());
    }

    public static void register(Backend b) {
        State s = state(b);

        b.onLoggedIn("FriendAction!get.zk", c -> {
            JsonArray list = new JsonArray();
            for (String id : s.of(s.friends, c.user.userId)) {
                list.add(userJson(s, c.user, b.accounts.get(id)));
            }
            return ok("friends", list);
        });

        b.onLoggedIn("FriendAction!request.zk", c -> {
            Account to = b.accounts.get(c.param("toUserId", ""));
            if (to == null || to == c.user) {
                return fail(Backend.ERROR_PARAMS, "no such user");
            }
            if (s.areFriends(c.user.userId, to.userId)) {
                return fail(ERROR_ALREADY_FRIENDS, "already friends");
            }
            for (Invite invite : s.invites) {
                if (invite.state == PENDING && invite.from.equals(c.user.userId) && invite.to.equals(to.userId)) {
                    return fail(ERROR_INVITE_SENT, "invite already sent");
                }
            }
            Invite invite = new Invite();
            invite.id = String.valueOf(s.nextInvite++);
            invite.from = c.user.userId;
            invite.to = to.userId;
            s.invites.add(invite);
            Backend.sendCmd(to.userId, "beaddfriend", inviteJson(b, invite));
            return ok();
        });

        // the invites waiting for my answer
        b.onLoggedIn("FriendAction!getRequest.zk", c -> {
            JsonArray list = new JsonArray();
            for (Invite invite : s.invites) {
                if (invite.state == PENDING && invite.to.equals(c.user.userId)) {
                    list.add(inviteJson(b, invite));
                }
            }
            return ok("requests", list);
        });

        // state 3 accepts, 2 refuses
        b.onLoggedIn("FriendAction!handleRequest.zk", c -> {
            int state = c.intParam("state", 0);
            for (Invite invite : s.invites) {
                if (invite.id.equals(c.param("id")) && invite.to.equals(c.user.userId) && invite.state == PENDING
                        && (state == ACCEPTED || state == REFUSED)) {
                    invite.state = state;
                    invite.gmtModify = System.currentTimeMillis();
                    if (state == ACCEPTED) {
                        s.befriend(invite.from, invite.to);
                        Backend.sendCmd(invite.from, "beacceptfriend", inviteJson(b, invite));
                    }
                    return ok();
                }
            }
            return fail(Backend.ERROR_PARAMS, "no such invite");
        });

        // the answers to my invites
        b.onLoggedIn("FriendAction!handleResult.zk", c -> {
            JsonArray list = new JsonArray();
            for (Invite invite : s.invites) {
                if (invite.state != PENDING && invite.from.equals(c.user.userId)) {
                    list.add(inviteJson(b, invite));
                }
            }
            return ok("requests", list);
        });

        b.onLoggedIn("FriendAction!delete.zk", c -> {
            String other = c.param("friendId", "");
            s.of(s.friends, c.user.userId).remove(other);
            s.of(s.friends, other).remove(c.user.userId);
            return ok();
        });

        b.onLoggedIn("BlackAction!add.zk", c -> {
            Account other = b.accounts.get(c.param("userId", ""));
            if (other == null || other == c.user) {
                return fail(Backend.ERROR_PARAMS, "no such user");
            }
            s.of(s.black, c.user.userId).add(other.userId);
            return ok();
        });

        b.onLoggedIn("BlackAction!remove.zk", c -> {
            s.of(s.black, c.user.userId).remove(c.param("userId", ""));
            return ok();
        });

        // the blacklist, in the shape of invites from the blocked users
        b.onLoggedIn("BlackAction!get.zk", c -> {
            JsonArray list = new JsonArray();
            for (String id : s.of(s.black, c.user.userId)) {
                Invite entry = new Invite();
                entry.id = id;
                entry.from = id;
                entry.to = c.user.userId;
                entry.state = 0;
                list.add(inviteJson(b, entry));
            }
            return ok("requests", list);
        });

        b.onLoggedIn("BlackAction!isBlack.zk", c -> ok("isBlack", s.of(s.black, c.user.userId).contains(c.param("userId", ""))));

        // users whose name holds the key, or whose phone or id is the key
        b.onLoggedIn("SearchAction!user.zk", c -> {
            String key = c.param("key", "").trim().toLowerCase(Locale.ROOT);
            List<Account> found = new ArrayList<>();
            for (Account a : b.accounts.values()) {
                if (a != c.user && !key.isEmpty() && (a.userName.toLowerCase(Locale.ROOT).contains(key)
                        || a.phone.equals(key) || a.userId.equals(key))) {
                    found.add(a);
                }
            }
            JsonArray list = new JsonArray();
            for (Account a : c.page(found, 20)) {
                list.add(userJson(s, c.user, a));
            }
            return ok("users", list);
        });

        // users with a known place, nearest first; gpsx = latitude, gpsy = longitude, sex M/F optional
        b.onLoggedIn("userAction!loadNearUsers.zk", c -> {
            double lat = c.doubleParam("gpsx", 0);
            double lon = c.doubleParam("gpsy", 0);
            String sex = c.param("sex", "");
            List<Account> found = new ArrayList<>();
            for (Account a : b.accounts.values()) {
                if (a != c.user && (a.gpsX != 0 || a.gpsY != 0) && (sex.isEmpty() || sex.equals(a.sex))) {
                    found.add(a);
                }
            }
            found.sort(Comparator.comparingDouble(a -> km(lat, lon, a.gpsX, a.gpsY)));
            JsonArray list = new JsonArray();
            for (Account a : c.page(found, 12)) {
                JsonObject json = userJson(s, c.user, a);
                json.addProperty("distance", (float) km(lat, lon, a.gpsX, a.gpsY));
                list.add(json);
            }
            return ok("users", list);
        });

        // the profile as the logged-in user sees it
        b.onLoggedIn("userAction!usrInfo.zk", c -> {
            Account a = b.accounts.get(c.param("userId", ""));
            if (a == null) {
                return fail(Backend.ERROR_NO_USER, "no such user");
            }
            JsonObject json = ok();
            json.addProperty("id", a.userId);
            json.addProperty("userId", a.userId);
            json.addProperty("userName", a.userName);
            json.addProperty("address", a.address);
            json.addProperty("avatar", a.headIcon);
            json.addProperty("sex", a.sex);
            json.addProperty("age", a.age);
            json.addProperty("height", a.height);
            json.addProperty("weight", a.weight);
            json.addProperty("BMI", a.bmi);
            json.addProperty("GPSX", a.gpsX);
            json.addProperty("GPSY", a.gpsY);
            json.addProperty("distance", distance(c.user, a));
            json.addProperty("calorie", SportEndpoints.records(b, a.userId).stream().mapToDouble(r -> r.calorie).sum());
            json.addProperty("usedTime", SportEndpoints.records(b, a.userId).stream().mapToDouble(r -> r.usedTime).sum());
            json.addProperty("steps", a.totalSteps);
            json.addProperty("level", a.level);
            json.addProperty("friends", s.of(s.friends, a.userId).size());
            json.addProperty("notes", NoteEndpoints.live(b).stream().filter(note -> note.author.userId.equals(a.userId)).count());
            json.addProperty("isFriend", s.areFriends(c.user.userId, a.userId) ? 1 : 0);
            json.addProperty("isBlack", s.of(s.black, c.user.userId).contains(a.userId));
            json.add("medal", new JsonArray());
            json.add("favoriteSport", new JsonArray());
            return json;
        });

        // my member code: a bar code of my id, and a QR code the app opens as my profile
        b.onLoggedIn("userAction!getBarcode.zk", c -> png(c.user.userId, BarcodeFormat.CODE_128, 660, 260));
        b.onLoggedIn("userAction!getQRcode.zk", c -> png(userCode(c.user.userId), BarcodeFormat.QR_CODE, 400, 400));
    }

    /** The text of a user's QR code. */
    private static String userCode(String userId) {
        return PUBLIC_ROOT + "code.zk?type=user&id=" + userId;
    }

    // ---------------------------------------------------------------- test data

    /** Makes two users friends. */
    public static void befriend(Backend b, String userId, String otherId) {
        synchronized (b) {
            state(b).befriend(userId, otherId);
        }
    }

    /** An invite from one user to another, waiting for an answer. */
    public static void invite(Backend b, String fromId, String toId) {
        synchronized (b) {
            State s = state(b);
            Invite invite = new Invite();
            invite.id = String.valueOf(s.nextInvite++);
            invite.from = fromId;
            invite.to = toId;
            s.invites.add(invite);
        }
    }

    public static boolean areFriends(Backend b, String userId, String otherId) {
        synchronized (b) {
            return state(b).areFriends(userId, otherId);
        }
    }

    /** Puts the user on the owner's blacklist. */
    public static void block(Backend b, String ownerId, String userId) {
        synchronized (b) {
            state(b).of(state(b).black, ownerId).add(userId);
        }
    }

    /** Whether the owner has the user on the blacklist. */
    public static boolean isBlack(Backend b, String ownerId, String userId) {
        synchronized (b) {
            return state(b).of(state(b).black, ownerId).contains(userId);
        }
    }

    // ---------------------------------------------------------------- helpers

    /** A user as others see it (no phone), with isFriend and the distance from the viewer. */
    private static JsonObject userJson(State s, Account viewer, Account a) {
        JsonObject json = GSON.toJsonTree(a).getAsJsonObject();
        json.remove("phone");
        json.addProperty("isFriend", s.areFriends(viewer.userId, a.userId));
        json.addProperty("distance", distance(viewer, a));
        return json;
    }

    private static JsonObject inviteJson(Backend b, Invite invite) {
        Account from = b.accounts.get(invite.from);
        Account to = b.accounts.get(invite.to);
        JsonObject json = new JsonObject();
        json.addProperty("id", invite.id);
        json.addProperty("userId", invite.from);
        json.addProperty("userName", from.userName);
        json.addProperty("headIcon", from.headIcon);
        json.addProperty("sex", from.sex);
        json.addProperty("toUserId", invite.to);
        json.addProperty("toUserName", to.userName);
        json.addProperty("state", invite.state);
        json.addProperty("content", from.userName + " would like to be your friend");
        json.addProperty("gmtCreate", invite.gmtCreate);
        json.addProperty("gmtModify", invite.gmtModify);
        json.addProperty("isDeleted", "n");
        return json;
    }

    /** km between the two users, 0 when either has no known place. */
    private static double distance(Account a, Account other) {
        boolean known = (a.gpsX != 0 || a.gpsY != 0) && (other.gpsX != 0 || other.gpsY != 0);
        return known ? km(a.gpsX, a.gpsY, other.gpsX, other.gpsY) : 0;
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private static Backend.Raw png(String text, BarcodeFormat format, int width, int height) throws WriterException, IOException {
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Backend.Raw(out.toByteArray(), "image/png");
    }
}
