// Stands in for the app's backend server (the /fatburn/ API): an HTTP server with its state in memory.
package backend;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * The server core: HTTP, sessions, accounts, images, the JSON envelope and the path registry.
 * <p>
 * The app reaches it through the JVM's HTTP proxy settings, so requests come with absolute URIs on
 * any host; they are routed on the path after "/fatburn/" (e.g. {@code loginAction!login3.zk}).
 * Every JSON call is a POST of form fields (or multipart); answers are HTTP 200 with
 * {@code STATUS/INFO/ERROR/ERRORCODE} and the payload beside them.
 * <p>
 * Endpoints live in one class per area, named {@code <Area>Endpoints} in this package, each with
 * {@code public static void register(Backend backend)} calling {@link #on} / {@link #onLoggedIn}; the
 * constructor registers each of them.
 */
public final class Backend {
    /** System property holding the server's RSA public key (Base64 X.509) for the app's login. */
    public static final String PUBLIC_KEY_PROPERTY = "zk.server.publickey";
    public static final String SESSION_COOKIE = "JSESSIONID";

    /** Error codes (ERRORCODE) answered by the endpoints. */
    public static final int ERROR_PARAMS = 1001;          // missing or malformed parameters
    public static final int ERROR_PHONE_TAKEN = 1002;     // phone already registered
    public static final int ERROR_SMS_CODE = 1003;        // wrong SMS code
    public static final int ERROR_NO_USER = 1004;         // phone not registered
    public static final int ERROR_PWD_CONFIRM = 1005;     // new password and confirmation differ
    public static final int ERROR_LOGIN_DATA = 1006;      // login data could not be decrypted
    public static final int ERROR_PASSWORD = 1008;        // wrong password

    public static final Gson GSON = new Gson();

    /** An endpoint: answers a JsonObject (JSON), a {@link Raw} (bytes), or null (404). */
    public interface Endpoint {
        Object serve(Call call) throws Exception;
    }

    /** A binary answer (image, QR code). */
    public static final class Raw {
        public final byte[] bytes;
        public final String contentType;

        public Raw(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    /** A file part of a multipart request. */
    public static final class Upload {
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Upload(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** One request as the endpoints see it. */
    public final class Call {
        public final String path;
        public final String method;
        /** Form fields, query parameters and multipart text parts. */
        public final Map<String, String> params = new LinkedHashMap<>();
        /** Multipart file parts by part name. */
        public final Map<String, Upload> files = new LinkedHashMap<>();
        /** The session's account, null without a session. */
        public Account user;
        /** http://host/fatburn/ as the app addressed it, for links in answers. */
        public String root;
        private String setCookie;

        Call(String path, String method) {
            this.path = path;
            this.method = method;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        public double doubleParam(String name, double fallback) {
            try {
                return Double.parseDouble(params.get(name).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        /** Page pageIndex (from 1) of the list, pageSize (defaultSize when not given) long; size 0: the whole list. */
        public <T> List<T> page(List<T> list, int defaultSize) {
            int size = intParam("pageSize", defaultSize);
            if (size <= 0) {
                return list;
            }
            int from = Math.min((Math.max(intParam("pageIndex", 1), 1) - 1) * size, list.size());
            return new ArrayList<>(list.subList(from, Math.min(from + size, list.size())));
        }

        /** Starts a session for the account: the answer sets the session cookie. */
        public void login(Account account) {
            byte[] id = new byte[16];
            random.nextBytes(id);
            String sid = Base64.getUrlEncoder().withoutPadding().encodeToString(id);
            sessions.put(sid, account.userId);
            user = account;
            setCookie = SESSION_COOKIE + "=" + sid + "; Path=/; HttpOnly";
        }
    }

    private static final Map<String, String> SMS_OUTBOX = new ConcurrentHashMap<>();

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Boolean> needsLogin = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    /** Accounts by userId. */
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Stored images by name (what upload answers and showImage2.zk serves). */
    public final Map<String, Upload> images = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final KeyPair keyPair;
    private long nextUserId = 1000000000000000001L; // 19 digits: the app tells ids from phones by length
    private long nextImage = 1;
    private HttpServer server;

    public Backend() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048, random);
            keyPair = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        AccountEndpoints.register(this);
        CourseEndpoints.register(this);
        FileEndpoints.register(this);
        FriendEndpoints.register(this);
        GymEndpoints.register(this);
        HomeEndpoints.register(this);
        NoteEndpoints.register(this);
        PostEndpoints.register(this);
        ProfileEndpoints.register(this);
        SportEndpoints.register(this);
        VipEndpoints.register(this);
    }

    // ---------------------------------------------------------------- starting

    /** Starts a backend on 127.0.0.1:port (0 = a free port) and sets {@value #PUBLIC_KEY_PROPERTY}. */
    public static Backend start(int port) throws IOException {
        Backend backend = new Backend();
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.server.createContext("/", backend::handle);
        backend.server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        backend.server.start();
        System.setProperty(PUBLIC_KEY_PROPERTY, backend.publicKey());
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Base64 X.509 form of the login public key, the value for {@value #PUBLIC_KEY_PROPERTY}. */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    PrivateKey privateKey() {
        return keyPair.getPrivate();
    }

    /** usage: Backend [port] -- prints the port, the proxy settings and the public key for the app. */
    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend port " + backend.port());
        System.out.println("-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + backend.port());
        System.out.println("-D" + PUBLIC_KEY_PROPERTY + "=" + backend.publicKey());
    }

    // ---------------------------------------------------------------- registry and store

    /** Registers an endpoint that needs no session. path: the tail after /fatburn/. */
    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
        needsLogin.put(path, false);
    }

    /** Registers an endpoint that answers "NoLogin" without a session. */
    public void onLoggedIn(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
        needsLogin.put(path, true);
    }

    public synchronized Account accountByPhone(String phone) {
        for (Account account : accounts.values()) {
            if (account.phone.equals(phone)) {
                return account;
            }
        }
        return null;
    }

    /** Creates an account (as registration does). */
    public synchronized Account addAccount(String phone, String password, String userName) {
        Account account = new Account(String.valueOf(nextUserId++), phone, password);
        account.userName = userName;
        accounts.put(account.userId, account);
        return account;
    }

    /** Stores an image and answers its name for showImage2.zk. */
    public synchronized String putImage(String fileName, String contentType, byte[] bytes) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        String ext = dot < 0 ? ".jpg" : fileName.substring(dot).toLowerCase();
        String name = String.format("%tY%<tm%<td-%<tH%<tM%<tS%<tL-%d%s", System.currentTimeMillis(), nextImage++, ext);
        images.put(name, new Upload(fileName, contentType, bytes));
        return name;
    }

    /** The SMS gateway: records and prints the code sent to a phone. */
    static void sendSms(String phone, String code) {
        SMS_OUTBOX.put(phone, code);
        System.out.println("backend: SMS code for " + phone + ": " + code);
    }

    /** The last SMS code sent to the phone, null if none. */
    public static String lastSmsCode(String phone) {
        return SMS_OUTBOX.get(phone);
    }

    static void consumeSms(String phone) {
        SMS_OUTBOX.remove(phone);
    }

    String newSmsCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    // ---------------------------------------------------------------- chat commands

    /** A command message through the chat service to a user's chat account (the user id), its fields as JSON in "data". */
    public static void sendCmd(String toUserId, String action, JsonObject data) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.addBody(new CmdMessageBody(action));
        message.setReceipt(toUserId);
        message.setAttribute("data", data.toString());
        EMChatManager.getInstance().sendCmdMessage(message);
    }

    /** The fields of a gym's command message; the gym's chat account is "gym" + fromId. */
    static JsonObject fromGym(String gymId, String gymName, String title, String content) {
        JsonObject data = new JsonObject();
        data.addProperty("fromId", gymId.replaceFirst("^gym", ""));
        data.addProperty("fromName", gymName);
        data.addProperty("messageTitle", title);
        data.addProperty("messageContent", content);
        data.addProperty("gmtCreate", System.currentTimeMillis());
        return data;
    }

    // ---------------------------------------------------------------- envelope

    public static JsonObject ok() {
        return envelope(true, "", "", 0);
    }

    /** STATUS true with one payload key beside it. */
    public static JsonObject ok(String key, Object value) {
        JsonObject json = ok();
        json.add(key, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        return json;
    }

    /** STATUS true beside the fields of the object (answers that are the bean itself). */
    public static JsonObject ok(JsonObject fields) {
        JsonObject json = ok();
        fields.entrySet().forEach(field -> json.add(field.getKey(), field.getValue()));
        return json;
    }

    public static JsonObject fail(int code, String info) {
        return envelope(false, info, "", code);
    }

    public static JsonObject noLogin() {
        return envelope(false, "", "NoLogin", 0);
    }

    private static JsonObject envelope(boolean status, String info, String error, int code) {
        JsonObject json = new JsonObject();
        json.addProperty("STATUS", status);
        json.addProperty("INFO", info);
        json.addProperty("ERROR", error);
        json.addProperty("ERRORCODE", String.valueOf(code));
        return json;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            int root = path.indexOf("/fatburn/");
            String tail = root >= 0 ? path.substring(root + "/fatburn/".length()) : path.substring(path.lastIndexOf('/') + 1);
            Call call = new Call(tail, exchange.getRequestMethod());
            String host = uri.getAuthority() != null ? uri.getAuthority() : exchange.getRequestHeaders().getFirst("Host");
            call.root = "http://" + host + "/fatburn/";
            parseForm(uri.getRawQuery(), call.params);
            readBody(exchange, call);
            Object answer;
            synchronized (this) {
                call.user = sessionUser(exchange);
                Endpoint endpoint = endpoints.get(tail);
                if (endpoint == null) {
                    System.err.println("backend: no endpoint for " + path);
                    answer = null;
                } else if (needsLogin.get(tail) && call.user == null) {
                    answer = noLogin();
                } else {
                    answer = endpoint.serve(call);
                }
            }
            if (call.setCookie != null) {
                exchange.getResponseHeaders().add("Set-Cookie", call.setCookie);
            }
            if (answer instanceof Raw) {
                send(exchange, 200, ((Raw) answer).contentType, ((Raw) answer).bytes);
            } else if (answer != null) {
                send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Account sessionUser(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] pair = cookie.trim().split("=", 2);
                    if (pair.length == 2 && pair[0].equals(SESSION_COOKIE) && sessions.containsKey(pair[1])) {
                        return accounts.get(sessions.get(pair[1]));
                    }
                }
            }
        }
        return null;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void readBody(HttpExchange exchange, Call call) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0) {
            return;
        }
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            int b = type.indexOf("boundary=");
            if (b >= 0) {
                parseMultipart(body, type.substring(b + "boundary=".length()).replace("\"", "").trim(), call);
            }
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), call.params);
        }
    }

    /** multipart/form-data: parts with a filename are files, the others text fields. */
    private static void parseMultipart(byte[] body, String boundary, Call call) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart += 2; // CRLF
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            String contentType = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) {
                    contentType = line.substring("content-type:".length()).trim();
                }
            }
            if (name != null) {
                if (fileName != null) {
                    call.files.put(name, new Upload(fileName, contentType, content));
                } else {
                    call.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String headerValue(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(line);
                if (m.find()) {
                    return m.group(1).replace("%22", "\"").replace("%0D", "\r").replace("%0A", "\n");
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String guessType(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        return type == null ? "application/octet-stream" : type;
    }
}
