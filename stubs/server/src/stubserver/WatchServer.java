/*
 * Stand-in for the watch back end: the app's server at Base.SERVER_URL (port 80) with its ":8080/lorvinia"
 * service, the voice file service behind Base.chat_upload / Base.chat_down, and the Qiniu upload with its
 * callback (path /qiniu/). A small JDK-only program: it listens on 127.0.0.1 ports 80 and 8080 (one handler for
 * both), keeps what the app sends in memory and answers in the {"result":..,"data":..} shapes JsonParse reads.
 * The watches are devices: watches.txt (in stubs/server, or the folder named by -Dstubserver.dir) stands in
 * for them; server.txt holds the advert and app-version records. SMS codes it "sends" are printed on System.out.
 * Sessions: /user/auth and /user/add set the cookie LVSESSION; calls that send no user id use its account.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves each request through handle: read gathers the path, query, form or multipart fields and
 * session cookie into a Req, and dispatch runs under the server's lock, so handlers change the
 * shared maps one request at a time. A handler's Raw answer is sent as is; any other result
 * becomes JSON with status 200, and an exception becomes a 500 failure. Except for /files/ and
 * /qiniu, a sid that names no watch is refused first. resetState reloads both data files; tests
 * reach it through hooks in the system properties, which every class loader in the JVM shares.
 */
public class WatchServer implements HttpHandler {

    private static final int[] PORTS = {80, 8080};
    private static final String HOOKS = "stubserver.hooks";
    private static final String COOKIE = "LVSESSION";
    private static final String JSON = "application/json; charset=utf-8";
    private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /** Family member states, as checkDevice answers them. */
    private static final int PENDING = 1, REJECTED = 2, MEMBER = 3;

    private static WatchServer running;

    private final File dir;
    private final List<HttpServer> servers = new ArrayList<>();
    private final Random random = new Random();
    private int seq;

    // the devices (watches.txt) and the server's records (server.txt)
    private final Map<String, Map<String, String>> watches = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> records = new HashMap<>();
    private final Map<String, Map<String, Integer>> steps = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> tracks = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> friends = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> box = new HashMap<>();
    private final List<Map<String, Object>> chat = new ArrayList<>();
    // what the app sent
    private final Map<String, Map<String, Object>> accounts = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Family> families = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> settings = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> areas = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> contacts = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> loves = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> courses = new HashMap<>();
    private final Map<String, Integer> courseOpen = new HashMap<>();
    private final Map<String, Map<String, Object>> tasks = new HashMap<>();
    private final Map<String, Integer> stars = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();

    /** The family of one watch: its main account, its profile record and its members (main account first). */
    private static class Family {
        String main;
        final Map<String, Object> device = new LinkedHashMap<>();
        final Map<String, Member> members = new LinkedHashMap<>();
    }

    private static class Member {
        String callName;
        int state;

        Member(String callName, int state) {
            this.callName = callName;
            this.state = state;
        }
    }

    /** One request: path without the "/lorvinia" context, form and multipart fields, uploaded files. */
    private static class Req {
        HttpExchange ex;
        String path;
        String host;
        String session = "";
        final Map<String, String> params = new HashMap<>();
        final Map<String, Part> parts = new HashMap<>();

        String get(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    private static class Part {
        String filename;
        byte[] bytes;
    }

    private static class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private WatchServer(File dir) {
        this.dir = dir;
    }

    // ------------------------------------------------------------------ API for tests and the start host

    /** Starts the server on 127.0.0.1:80 and :8080 once per JVM; throws if another process holds the ports. */
    public static WatchServer start() {
        return start(true);
    }

    private static synchronized WatchServer start(boolean daemon) {
        if (running != null) {
            return running;
        }
        File dir = new File(System.getProperty("stubserver.dir", "stubs/server"));
        if (System.getProperties().get(HOOKS) != null) {
            // started in this JVM under another class loader (another Robolectric sandbox): the static calls use its hooks
            return running = new WatchServer(dir);
        }
        final WatchServer server = new WatchServer(dir);
        server.resetState();
        try {
            server.listen(daemon);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot listen on 127.0.0.1:80 and :8080", e);
        }
        Map<String, Object> hooks = new HashMap<>();
        hooks.put("reset", (Runnable) server::resetState);
        hooks.put("lastCode", (Function<String, String>) server::code);
        hooks.put("data", (Function<String, Map<String, String>>) server::record);
        System.getProperties().put(HOOKS, hooks);
        return running = server;
    }

    /** Clears all in-memory state back to the data files. */
    public static void reset() {
        WatchServer.<Runnable>hook("reset").run();
    }

    /** The SMS code last "sent" to a mobile, or null. */
    public static String lastCode(String mobile) {
        return WatchServer.<Function<String, String>>hook("lastCode").apply(mobile);
    }

    /** The live record of a watch (by sid) or of "advert" / "version": the device side changes it here. */
    public static Map<String, String> data(String key) {
        return WatchServer.<Function<String, Map<String, String>>>hook("data").apply(key);
    }

    public static void main(String[] args) {
        WatchServer server = start(false);
        System.out.println("stand-in watch back end listening on http://127.0.0.1:80 and http://127.0.0.1:8080, data from "
                + server.dir.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static <T> T hook(String name) {
        Map<String, Object> hooks = (Map<String, Object>) System.getProperties().get(HOOKS);
        if (hooks == null) {
            throw new IllegalStateException("stand-in server not started");
        }
        return (T) hooks.get(name);
    }

    private synchronized String code(String mobile) {
        return codes.get(mobile);
    }

    private synchronized Map<String, String> record(String key) {
        return watches.containsKey(key) ? watches.get(key) : records.get(key);
    }

    private void listen(final boolean daemon) throws IOException {
        final IOException[] error = new IOException[1];
        // the HTTP dispatcher threads take the daemon state of the thread that starts them
        Thread starter = new Thread(() -> {
            try {
                for (final int port : PORTS) {
                    HttpServer s = HttpServer.create(new InetSocketAddress(System.getProperty("stubserver.host", "127.0.0.1"), port), 50);
                    s.createContext("/", this);
                    s.setExecutor(Executors.newCachedThreadPool(task -> {
                        Thread t = new Thread(task, "stubserver-" + port);
                        t.setDaemon(daemon);
                        return t;
                    }));
                    s.start();
                    servers.add(s);
                }
            } catch (IOException e) {
                error[0] = e;
            }
        });
        starter.setDaemon(daemon);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (error[0] != null) {
            for (HttpServer s : servers) {
                s.stop(0);
            }
            throw error[0];
        }
    }

    // ------------------------------------------------------------------ data files

    private synchronized void resetState() {
        seq = 0;
        for (Map<?, ?> m : Arrays.asList(watches, records, steps, tracks, friends, box, accounts, codes, sessions,
                families, settings, areas, contacts, loves, courses, courseOpen, tasks, stars, files)) {
            m.clear();
        }
        chat.clear();
        for (Map<String, String> rec : readData("watches.txt")) {
            String kind = rec.remove("kind");
            String sid = rec.get("sid");
            switch (kind) {
                case "watch":
                    watches.put(sid, rec);
                    break;
                case "steps":
                    rec.remove("sid");
                    Map<String, Integer> days = steps.computeIfAbsent(sid, k -> new HashMap<>());
                    for (Map.Entry<String, String> e : rec.entrySet()) {
                        days.put(e.getKey(), Integer.parseInt(e.getValue()));
                    }
                    break;
                case "track":
                    for (String point : rec.get("points").split(";")) {
                        String[] v = point.trim().split("\\s+");
                        list(tracks, sid).add(obj("lat", v[1], "lng", v[2], "loc_time", rec.get("date") + " " + v[0],
                                "loc_status", Integer.parseInt(v[3])));
                    }
                    break;
                case "friend":
                    list(friends, sid).add(obj("sid", rec.get("fsid"), "fnum", rec.get("fnum"), "nick", rec.get("nick"),
                            "fnick", rec.get("nick"), "face", rec.get("face"), "birthday", rec.get("birthday"),
                            "gender", rec.get("gender"), "fdate", rec.get("fdate")));
                    break;
                case "message":
                    list(box, sid).add(obj("_id", id("m"), "uid", "", "content", rec.get("content"), "sid", sid,
                            "state", 0, "date", rec.get("date").replace(' ', 'T'), "type", Integer.parseInt(rec.get("type"))));
                    break;
                case "voice":
                    chat.add(obj("messageId", id("v"), "fromUser", sid, "toUser", sid, "content", "", "file", rec.get("file"),
                            "messageContentType", 2, "voiceLength", rec.get("length"), "msgTime", rec.get("time"),
                            "readBy", new HashSet<String>()));
                    break;
                default:
                    throw new IllegalArgumentException("watches.txt: unknown record " + kind);
            }
        }
        for (Map<String, String> rec : readData("server.txt")) {
            records.put(rec.remove("kind"), rec);
        }
    }

    /** Lines "kind | key=value | ..." with "today" / "today-N" at the start of a key or value made a date. */
    private List<Map<String, String>> readData(String name) {
        List<Map<String, String>> out = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split("\\s*\\|\\s*");
                Map<String, String> rec = new LinkedHashMap<>();
                rec.put("kind", fields[0]);
                for (int i = 1; i < fields.length; i++) {
                    int eq = fields[i].indexOf('=');
                    rec.put(day(fields[i].substring(0, eq)), day(fields[i].substring(eq + 1)));
                }
                out.add(rec);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in server: cannot read " + new File(dir, name).getAbsolutePath(), e);
        }
        return out;
    }

    private static String day(String s) {
        Matcher m = Pattern.compile("^today(?:-(\\d+))?").matcher(s);
        if (!m.find()) {
            return s;
        }
        return LocalDate.now().minusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1))) + s.substring(m.end());
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Object answer;
        try {
            Req r = read(ex);
            synchronized (this) {
                answer = dispatch(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = new Raw(500, JSON, json(fail("服务器错误：" + e)).getBytes(StandardCharsets.UTF_8));
        }
        Raw raw = answer instanceof Raw ? (Raw) answer : new Raw(200, JSON, json(answer).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(raw.bytes);
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        String path = ex.getRequestURI().getPath();
        r.path = path.startsWith("/lorvinia/") ? path.substring("/lorvinia".length()) : path;
        String host = ex.getRequestHeaders().getFirst("Host");
        r.host = host == null ? "127.0.0.1" : host;
        form(r.params, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            multipart(r, body, type.replaceAll("^.*boundary=\"?([^\";]+)\"?.*$", "$1"));
        } else {
            form(r.params, new String(body, StandardCharsets.UTF_8));
        }
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String c : header.split(";")) {
                    if (c.trim().startsWith(COOKIE + "=")) {
                        r.session = c.trim().substring(COOKIE.length() + 1);
                    }
                }
            }
        }
        return r;
    }

    private static void form(Map<String, String> into, String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(Req r, byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern namePattern = Pattern.compile("\\bname=\"([^\"]*)\"");
        Pattern filePattern = Pattern.compile("\\bfilename=\"([^\"]*)\"");
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher name = namePattern.matcher(head);
            Matcher file = filePattern.matcher(head);
            if (name.find()) {
                if (file.find()) {
                    Part part = new Part();
                    part.filename = file.group(1);
                    part.bytes = content;
                    r.parts.put(name.group(1), part);
                } else {
                    r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private Object dispatch(Req r) throws IOException {
        String p = r.path;
        if (p.startsWith("/files/")) {
            return file("files/", p.substring("/files/".length()));
        }
        if (p.startsWith("/qiniu")) {
            return r.ex.getRequestMethod().equals("POST") ? qiniu(r) : file("qiniu/", p.replaceFirst("^/qiniu/?", ""));
        }
        if (r.params.containsKey("sid") && !watches.containsKey(r.get("sid"))) {
            return noWatch();
        }
        switch (p) {
            // start and sign-in
            case "/welcome/ads": return ads(r);
            case "/user/auth": return auth(r);
            case "/user/add": return register(r);
            case "/sms/send": return sms(r, true);
            case "/sms/findpass": return sms(r, false);
            case "/sms/changemobile/new": return sms(r, true);
            case "/user/changepass": return resetPassword(r);
            case "/changepaasword": return changePassword(r);
            case "/changemaster": return changeMobile(r);
            case "/user/jpush": return jpush(r);
            case "/version/androidupdate": return version(r);
            // binding and family
            case "/device/checkDevice": return ok(checkJson(watches.get(byCode(r.get("code"))), r.get("uid")));
            case "/device/bangDevice": return bind(r);
            case "/device/setCallName": return setCallName(r);
            case "/device/getReviewUser": return reviewCount(r);
            case "/device/getFamilys": return familys(r);
            case "/device/removeFamily": return removeFamily(r);
            case "/user/getUserDetail": return userDetail(r);
            case "/device/getQRCodeBySid": return watchField(r, "code");
            // watches of the account
            case "/v2/userdevice/add": return deviceAdd(r);
            case "/userdevice/list": return deviceList(r);
            case "/userdevice/detail": return deviceDetail(r);
            case "/userdevice/mod": return deviceMod(r);
            case "/user/changedevice": return changeDevice(r);
            case "/v2/userdevice/del": return deviceDel(r);
            // position
            case "/location":
            case "/v2/location": return location(r);
            case "/history": return history(r);
            case "/usermode/list": return areaList(r);
            case "/usermode/add": return areaSave(r, null);
            case "/usermode/mod": return areaSave(r, r.get("_id"));
            case "/usermode/del": return areaDel(r);
            // watch settings
            case "/device/getWatchSetting": return watchSetting(r);
            case "/usersetting/add": return setting(r, "silence", "pos", "unlockalarm");
            case "/usersetting/volume": return volume(r);
            case "/classtask/forbiddenTask": return classTask(r);
            case "/classtask/addClassTask": return classTask(r);
            // calls
            case "/device/getWatchPhoneNumber": return watchField(r, "phone");
            case "/device/setWatchPhoneNumber": return setPhone(r);
            case "/device/getWatchContacts": return contactList(r);
            case "/device/addWatchContacts": return contactAdd(r);
            case "/device/removeWatchContacts": return contactDel(r);
            // voice intercom
            case "/wawofile/upload.action": return chatUpload(r);
            case "/wawofile/download.action": return file("wawofile/", r.get("filename"));
            case "/v2/chat/sendMessage": return sendMessage(r);
            case "/v2/chat/getMessage": return getMessage(r);
            case "/v2/chat/updateMessage": return updateMessage(r);
            // health
            case "/step/getStep": return stepHistory(r);
            case "/task/state": return taskState(r);
            case "/task/addTask": return taskAdd(r);
            case "/task/addStar": return taskStar(r);
            case "/task/exchange": return taskExchange(r);
            case "/love/send": return loveSend(r);
            case "/love/history": return ok(list(loves, r.get("sid")));
            case "/love/deleteBySid": return clear(loves, r, "提醒记录已清空");
            case "/friend/list": return friendList(r);
            case "/friend/mod": return friendMod(r);
            case "/friend/del": return friendDel(r);
            // course schedule
            case "/course/courseList": return courseList(r);
            case "/course/saveCourse": return courseSave(r);
            case "/course/delCourse": return courseDel(r);
            case "/course/delAllCourse": return clear(courses, r, "课程表已清空");
            case "/course/courseForbidden": return courseForbidden(r);
            // message box and pages
            case "/message/list": return messageList(r);
            case "/message/delete": return messageDel(r);
            case "/handbook/about": return file("", "about.html");
            case "/handbook/baomixieyi": return file("", "baomixieyi.html");
            default:
                return new Raw(404, JSON, json(fail("没有这个接口：" + p)).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An uploaded file, else a file of the data folder with that name. */
    private Object file(String store, String name) throws IOException {
        byte[] bytes = files.get(store + name);
        File f = new File(dir, name);
        if (bytes == null && !name.contains("/") && !name.contains("\\") && f.isFile()) {
            bytes = Files.readAllBytes(f.toPath());
        }
        if (bytes == null) {
            return new Raw(404, "text/plain; charset=utf-8", ("no file " + store + name).getBytes(StandardCharsets.UTF_8));
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                : ext.equals("amr") ? "audio/amr" : ext.equals("html") ? "text/html; charset=utf-8"
                : ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        return new Raw(200, type, bytes);
    }

    // ------------------------------------------------------------------ helpers

    private static Map<String, Object> ok(Object data) {
        return obj("result", 1, "data", data);
    }

    private static Map<String, Object> fail(String message) {
        return obj("result", 0, "data", message);
    }

    private static Map<String, Object> noWatch() {
        return fail("手表不存在");
    }

    private static Map<String, Object> noLogin() {
        return fail("请先登录");
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static List<Map<String, Object>> list(Map<String, List<Map<String, Object>>> lists, String sid) {
        return lists.computeIfAbsent(sid, k -> new ArrayList<>());
    }

    private String id(String prefix) {
        return prefix + (++seq);
    }

    private static String now(DateTimeFormatter format) {
        return LocalDateTime.now().format(format);
    }

    /** Relative addresses are served here: answered as http://<the request's host>/<address>. */
    private static String url(Req r, String address) {
        return address.startsWith("http") ? address : "http://" + r.host + "/" + address;
    }

    private static String ext(Part part) {
        int dot = part.filename.lastIndexOf('.');
        return dot < 0 ? ".jpg" : part.filename.substring(dot);
    }

    private static int toInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private String byCode(String code) {
        for (Map<String, String> w : watches.values()) {
            if (code.trim().equals(w.get("code"))) {
                return w.get("sid");
            }
        }
        return null;
    }

    private Map<String, Object> byMobile(String mobile) {
        for (Map<String, Object> a : accounts.values()) {
            if (mobile.equals(a.get("mobile"))) {
                return a;
            }
        }
        return null;
    }

    /** The account of the request's session. */
    private Map<String, Object> me(Req r) {
        String uid = sessions.get(r.session);
        return uid == null ? null : accounts.get(uid);
    }

    /** The account named by the uid sent, else the session's. */
    private Map<String, Object> user(Req r) {
        return r.get("uid").isEmpty() ? me(r) : accounts.get(r.get("uid"));
    }

    private Family current(Map<String, Object> account) {
        return account == null ? null : families.get(account.get("currentDevice"));
    }

    private static boolean isMember(Family f, Object uid) {
        Member m = f.members.get(uid);
        return m != null && m.state == MEMBER;
    }

    private Family familyById(String deviceId) {
        for (Family f : families.values()) {
            if (f.device.get("_id").equals(deviceId)) {
                return f;
            }
        }
        return null;
    }

    /** After a family changed: the account's current watch is one whose family it belongs to, or none. */
    private void fixCurrent(Map<String, Object> account) {
        Family f = current(account);
        if (f != null && isMember(f, account.get("_id"))) {
            return;
        }
        account.put("currentDevice", null);
        for (Map.Entry<String, Family> e : families.entrySet()) {
            if (isMember(e.getValue(), account.get("_id"))) {
                account.put("currentDevice", e.getKey());
                return;
            }
        }
    }

    private void dissolve(String sid) {
        families.remove(sid);
        for (Map<String, Object> a : accounts.values()) {
            fixCurrent(a);
        }
    }

    private static String face(Req r, Map<String, Object> account) {
        String face = (String) account.get("face");
        return face.isEmpty() ? "" : url(r, face);
    }

    private Map<String, Object> accountJson(Map<String, Object> account) {
        Family f = current(account);
        return obj("_id", account.get("_id"), "mobile", account.get("mobile"),
                "parentid", f == null || f.main.equals(account.get("_id")) ? "" : f.main,
                "token", account.get("token"), "currentDevice", f == null ? null : new LinkedHashMap<>(f.device));
    }

    private void startSession(Req r, Map<String, Object> account) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, (String) account.get("_id"));
        r.ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
    }

    private static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof Collection) {
            sb.append('[');
            String sep = "";
            for (Object o : (Collection<?>) v) {
                sb.append(sep);
                write(sb, o);
                sep = ",";
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : v.toString().toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }

    /** A flat JSON object of strings and numbers, as the avatar upload's x:jsonbody. */
    private static Map<String, String> flat(String json) {
        Map<String, String> out = new HashMap<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"\\s*:\\s*(?:\"([^\"]*)\"|([^,}\\s]+))").matcher(json);
        while (m.find()) {
            out.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        }
        return out;
    }

    // ------------------------------------------------------------------ start and sign-in

    private Object ads(Req r) {
        Map<String, String> a = records.get("advert");
        if (a == null) {
            return fail("没有广告");
        }
        return ok(obj("versionCode", toInt(a.get("versionCode"), 0), "actionType", toInt(a.get("actionType"), 0),
                "action", url(r, a.get("action")), "imageUrl", url(r, "files/" + a.get("image")),
                "startTime", a.get("startTime"), "endTime", a.get("endTime")));
    }

    private Object auth(Req r) {
        Map<String, Object> account = byMobile(r.get("name"));
        if (account == null || !account.get("password").equals(r.get("password"))) {
            return fail("用户名或密码错误");
        }
        startSession(r, account);
        return ok(accountJson(account));
    }

    private boolean codeMatches(Req r) {
        String code = codes.get(r.get("mobile"));
        return code != null && code.equals(r.get("verify"));
    }

    private Object register(Req r) {
        if (!codeMatches(r)) {
            return fail("验证码错误");
        }
        if (byMobile(r.get("mobile")) != null) {
            return fail("该手机号已注册");
        }
        Map<String, Object> account = obj("_id", id("u"), "mobile", r.get("mobile"), "password", r.get("password"),
                "token", UUID.randomUUID().toString().replace("-", ""), "name", r.get("name"), "jpushid", r.get("jpushid"),
                "face", "", "currentDevice", null);
        accounts.put((String) account.get("_id"), account);
        startSession(r, account);
        return ok(accountJson(account));
    }

    /** /sms/send and /sms/changemobile/new want a new number, /sms/findpass a registered one. */
    private Object sms(Req r, boolean newNumber) {
        String mobile = r.get("mobile");
        if (newNumber && byMobile(mobile) != null) {
            return fail("该手机号已注册");
        }
        if (!newNumber && byMobile(mobile) == null) {
            return fail("该手机号还没有注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("[stand-in server] SMS code for " + mobile + ": " + code);
        return ok("验证码已发送至" + mobile);
    }

    private Object resetPassword(Req r) {
        Map<String, Object> account = byMobile(r.get("mobile"));
        if (account == null) {
            return fail("该手机号还没有注册");
        }
        if (!codeMatches(r)) {
            return fail("验证码错误");
        }
        account.put("password", r.get("password"));
        return ok("密码已重置，请登录");
    }

    private Object changePassword(Req r) {
        Map<String, Object> account = me(r);
        if (account == null) {
            return noLogin();
        }
        if (!account.get("password").equals(r.get("old"))) {
            return fail("原密码错误");
        }
        account.put("password", r.get("new"));
        return ok("密码修改成功");
    }

    private Object changeMobile(Req r) {
        Map<String, Object> account = me(r);
        if (account == null) {
            return noLogin();
        }
        if (!codeMatches(r)) {
            return fail("验证码错误");
        }
        if (byMobile(r.get("mobile")) != null) {
            return fail("该手机号已注册");
        }
        account.put("mobile", r.get("mobile"));
        return ok("手机号已更换为" + r.get("mobile"));
    }

    private Object jpush(Req r) {
        Map<String, Object> account = user(r);
        if (account == null) {
            return noLogin();
        }
        account.put("jpush", new HashMap<>(r.params));
        return ok("推送注册成功");
    }

    private Object version(Req r) {
        Map<String, String> v = records.get("version");
        if (v == null) {
            return fail("没有版本信息");
        }
        return ok(obj("versionCode", v.get("versionCode"), "url", url(r, "files/" + v.get("file")), "vmessage", v.get("vmessage")));
    }

    // ------------------------------------------------------------------ binding and family

    /** checkDevice's answer for a watch (null: unknown code) and a user. */
    private Map<String, Object> checkJson(Map<String, String> watch, String uid) {
        if (watch == null) {
            return obj("devUid", "", "message", "二维码无效，请扫描手表上的二维码", "nick", "", "sid", "", "state", 9, "version", "1");
        }
        Family f = families.get(watch.get("sid"));
        Member m = f == null ? null : f.members.get(uid);
        int state = f == null ? 5 : m == null ? 0 : m.state;
        String message = state == 5 ? "这块手表还没有家庭，请创建家庭"
                : state == 0 ? "这块手表已有家庭，可以申请加入"
                : state == PENDING ? "已申请加入，等待主账号同意"
                : state == REJECTED ? "主账号拒绝了您的申请" : "您已经是这块手表的家庭成员";
        return obj("devUid", f == null ? "" : f.main, "message", message, "nick", f == null ? "" : f.device.get("nick"),
                "sid", watch.get("sid"), "state", state, "version", watch.get("version"));
    }

    /** action 1 request (callName), 4 cancel, 2 agree, 3 reject; uid is the requesting user. */
    private Object bind(Req r) {
        String uid = r.get("uid");
        Family f = families.get(r.get("sid"));
        if (f == null || !accounts.containsKey(uid)) {
            return fail(f == null ? "这块手表还没有家庭" : "用户不存在");
        }
        Member m = f.members.get(uid);
        switch (r.get("action")) {
            case "1":
                if (m == null || m.state == REJECTED) {
                    f.members.put(uid, new Member(r.get("callName"), PENDING));
                }
                break;
            case "4":
                if (m != null && m.state == PENDING) {
                    f.members.remove(uid);
                }
                break;
            case "2":
                if (m != null && m.state == PENDING) {
                    m.state = MEMBER;
                    fixCurrent(accounts.get(uid));
                }
                break;
            case "3":
                if (m != null && m.state == PENDING) {
                    m.state = REJECTED;
                }
                break;
            default:
                return fail("未知操作");
        }
        return ok(checkJson(watches.get(r.get("sid")), uid));
    }

    /** The call name of a user in the family of its current watch. */
    private Object setCallName(Req r) {
        Family f = current(accounts.get(r.get("uid")));
        if (f == null || !f.members.containsKey(r.get("uid"))) {
            return fail("没有当前手表");
        }
        f.members.get(r.get("uid")).callName = r.get("callName");
        return ok("设置成功");
    }

    /** Pending join requests of the families the user belongs to. */
    private Object reviewCount(Req r) {
        int count = 0;
        for (Family f : families.values()) {
            if (isMember(f, r.get("uid"))) {
                for (Member m : f.members.values()) {
                    count += m.state == PENDING ? 1 : 0;
                }
            }
        }
        return ok(obj("count", count));
    }

    /** The members and pending requests of a watch's family {sid}. */
    private Object familys(Req r) {
        Family f = families.get(r.get("sid"));
        List<Object> out = new ArrayList<>();
        if (f != null) {
            for (Map.Entry<String, Member> e : f.members.entrySet()) {
                Map<String, Object> a = accounts.get(e.getKey());
                if (e.getValue().state == MEMBER || e.getValue().state == PENDING) {
                    out.add(obj("state", e.getValue().state, "mobile", a.get("mobile"), "callname", e.getValue().callName,
                            "uid", e.getKey(), "face", face(r, a)));
                }
            }
        }
        return ok(out);
    }

    /** uid removed from (or leaving) the family of currtUid's current watch; the main account leaving dissolves it. */
    private Object removeFamily(Req r) {
        String uid = r.get("uid");
        String me = r.get("currtUid");
        Family f = current(accounts.get(me));
        if (f == null) {
            return fail("没有当前手表");
        }
        if (uid.equals(f.main)) {
            if (!me.equals(f.main)) {
                return fail("只有主账号可以解散家庭");
            }
            dissolve((String) f.device.get("sid"));
            return ok("家庭已解散");
        }
        if (!me.equals(f.main) && !me.equals(uid)) {
            return fail("只有主账号可以移除成员");
        }
        if (f.members.remove(uid) == null) {
            return fail("该用户不在家庭中");
        }
        fixCurrent(accounts.get(uid));
        return ok(me.equals(uid) ? "已退出家庭" : "已移除该成员");
    }

    /** Each member of the family of the user's current watch: mobile, call name, avatar address. */
    private Object userDetail(Req r) {
        Family f = current(accounts.get(r.get("uid")));
        List<Object> out = new ArrayList<>();
        if (f != null) {
            for (Map.Entry<String, Member> e : f.members.entrySet()) {
                if (e.getValue().state == MEMBER) {
                    Map<String, Object> a = accounts.get(e.getKey());
                    out.add(obj("mobile", a.get("mobile"), "callname", e.getValue().callName, "face", face(r, a)));
                }
            }
        }
        return ok(out);
    }

    private Object watchField(Req r, String field) {
        return ok(watches.get(r.get("sid")).get(field));
    }

    // ------------------------------------------------------------------ the account's watches

    private String storeFace(Req r, String sid) {
        Part part = r.parts.get("path");
        if (part == null) {
            return null;
        }
        String name = "files/face_" + sid + "_" + (++seq) + ext(part);
        files.put(name, part.bytes);
        return name;
    }

    /** Makes the session's user the main account of a watch no family owns, with the nick and avatar sent. */
    private Object deviceAdd(Req r) {
        Map<String, Object> account = me(r);
        String sid = r.get("sid");
        if (account == null) {
            return noLogin();
        }
        if (families.containsKey(sid)) {
            return fail("这块手表已有家庭");
        }
        Family f = new Family();
        f.main = (String) account.get("_id");
        String face = storeFace(r, sid);
        f.device.putAll(obj("_id", id("d"), "sid", sid, "uid", f.main, "nick", r.get("nick"), "face", face == null ? "" : face,
                "version", watches.get(sid).get("version"), "cdate", now(SECONDS), "birthday", "", "gender", "",
                "height", 0, "weight", 0));
        f.members.put(f.main, new Member("", MEMBER));
        families.put(sid, f);
        account.putIfAbsent("currentDevice", sid); // only an account with no current watch yet
        return ok(new LinkedHashMap<>(f.device));
    }

    private Object deviceList(Req r) {
        Map<String, Object> account = user(r);
        if (account == null) {
            return noLogin();
        }
        List<Object> out = new ArrayList<>();
        for (Family f : families.values()) {
            if (isMember(f, account.get("_id"))) {
                out.add(new LinkedHashMap<>(f.device));
            }
        }
        return ok(obj("datas", out));
    }

    private Object deviceDetail(Req r) {
        Family f = familyById(r.get("id"));
        return f == null ? noWatch() : ok(new LinkedHashMap<>(f.device));
    }

    /** Changes the fields sent (nick, gender, height, weight, birthday) and the avatar file "path". */
    private Object deviceMod(Req r) {
        Family f = familyById(r.get("id"));
        if (f == null) {
            return noWatch();
        }
        for (String field : new String[] {"nick", "gender", "birthday"}) {
            if (r.params.containsKey(field)) {
                f.device.put(field, r.get(field));
            }
        }
        for (String field : new String[] {"height", "weight"}) {
            if (r.params.containsKey(field)) {
                f.device.put(field, toInt(r.get(field), 0));
            }
        }
        String face = storeFace(r, (String) f.device.get("sid"));
        if (face != null) {
            f.device.put("face", face);
        }
        return ok(new LinkedHashMap<>(f.device));
    }

    /** The family of a watch named by sid (or by its record id). */
    private Family named(Req r) {
        return r.get("sid").isEmpty() ? familyById(r.get("id")) : families.get(r.get("sid"));
    }

    private Object changeDevice(Req r) {
        Map<String, Object> account = user(r);
        Family f = named(r);
        if (account == null) {
            return noLogin();
        }
        if (f == null || !isMember(f, account.get("_id"))) {
            return fail("您不是这块手表的家庭成员");
        }
        account.put("currentDevice", f.device.get("sid"));
        return ok(new LinkedHashMap<>(f.device));
    }

    /** The user (uid, else the session's) leaves the watch {sid}; the main account's unbind dissolves the family. */
    private Object deviceDel(Req r) {
        Map<String, Object> account = user(r);
        Family f = named(r);
        if (account == null) {
            return noLogin();
        }
        if (f == null || !isMember(f, account.get("_id"))) {
            return fail("您不是这块手表的家庭成员");
        }
        if (f.main.equals(account.get("_id"))) {
            dissolve((String) f.device.get("sid"));
        } else {
            f.members.remove(account.get("_id"));
            fixCurrent(account);
        }
        return ok("解除绑定成功");
    }

    // ------------------------------------------------------------------ position

    private Object location(Req r) {
        Map<String, String> w = watches.get(r.get("sid"));
        return ok(obj("gps", w.get("gps"), "lat", w.get("lat"), "lng", w.get("lng"), "loc_status", w.get("loc_status"),
                "loc_time", w.get("loc_time"), "online", w.get("online"), "speed", w.get("speed"),
                "status", w.get("status"), "vtg", w.get("vtg")));
    }

    /** The watch's track points with st <= loc_time <= et. */
    private Object history(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> point : list(tracks, r.get("sid"))) {
            String t = (String) point.get("loc_time");
            if (t.compareTo(r.get("st")) >= 0 && t.compareTo(r.get("et")) <= 0) {
                out.add(point);
            }
        }
        return ok(obj("datas", out));
    }

    private Object areaList(Req r) {
        return ok(obj("datas", list(areas, r.get("sid"))));
    }

    /** add (id null) or mod (the record's _id) with name, x, y, s, r, repeat, st, et. */
    private Object areaSave(Req r, String id) {
        Map<String, Object> area = null;
        if (id == null) {
            area = obj("_id", id("a"), "sid", r.get("sid"));
            list(areas, r.get("sid")).add(area);
        } else {
            for (List<Map<String, Object>> l : areas.values()) {
                for (Map<String, Object> a : l) {
                    area = a.get("_id").equals(id) ? a : area;
                }
            }
            if (area == null) {
                return fail("安全区域不存在");
            }
        }
        for (String field : new String[] {"name", "x", "y", "s", "r", "repeat", "st", "et"}) {
            if (r.params.containsKey(field)) {
                area.put(field, r.get(field));
            }
        }
        return ok(id == null ? "添加成功" : "修改成功");
    }

    private Object areaDel(Req r) {
        for (List<Map<String, Object>> l : areas.values()) {
            if (l.removeIf(a -> a.get("_id").equals(r.get("id")))) {
                return ok("删除成功");
            }
        }
        return fail("安全区域不存在");
    }

    // ------------------------------------------------------------------ watch settings

    private Map<String, Object> settings(String sid) {
        return settings.computeIfAbsent(sid, k -> obj("volume", 2, "silence", 4, "pos", 1, "unlockalarm", 1,
                "classtask", obj("amstart", "08:00", "amend", "11:30", "pmstart", "14:00", "pmend", "17:00",
                        "week", "1,2,3,4,5", "open", "0")));
    }

    private Object watchSetting(Req r) {
        return ok(settings(r.get("sid")));
    }

    /** Stores those of the fields that were sent. */
    private Object setting(Req r, String... fields) {
        for (String field : fields) {
            if (r.params.containsKey(field)) {
                settings(r.get("sid")).put(field, toInt(r.get(field), 0));
            }
        }
        return ok("设置成功");
    }

    /** The watch's volume levels are 2..7: the app's seek bar (max 5) shows volume - 2 and sends progress + 2. */
    private Object volume(Req r) {
        int volume = toInt(r.get("volume"), 0);
        if (volume < 2 || volume > 7) {
            return fail("音量超出范围");
        }
        return setting(r, "volume");
    }

    /** forbiddenTask {sid, forbidden} sets the class time's open; addClassTask {sid, amstart, amend, pmstart, pmend, week}. */
    @SuppressWarnings("unchecked")
    private Object classTask(Req r) {
        Map<String, Object> task = (Map<String, Object>) settings(r.get("sid")).get("classtask");
        if (r.params.containsKey("forbidden")) {
            task.put("open", r.get("forbidden"));
        }
        for (String field : new String[] {"amstart", "amend", "pmstart", "pmend", "week", "open"}) {
            if (r.params.containsKey(field)) {
                task.put(field, r.get(field));
            }
        }
        return ok("设置成功");
    }

    // ------------------------------------------------------------------ calls

    private Object setPhone(Req r) {
        watches.get(r.get("sid")).put("phone", r.get("phoneNumber"));
        return ok("设置成功");
    }

    /** The family's members (subAccount 1), then the numbers added (subAccount 0). */
    private Object contactList(Req r) {
        List<Object> out = new ArrayList<>();
        Family f = families.get(r.get("sid"));
        if (f != null) {
            for (Map.Entry<String, Member> e : f.members.entrySet()) {
                if (e.getValue().state == MEMBER) {
                    out.add(obj("callName", e.getValue().callName, "mobile", accounts.get(e.getKey()).get("mobile"), "subAccount", 1));
                }
            }
        }
        out.addAll(list(contacts, r.get("sid")));
        return ok(out);
    }

    /** {sid, callName, mobile} */
    private Object contactAdd(Req r) {
        for (Map<String, Object> c : list(contacts, r.get("sid"))) {
            if (c.get("mobile").equals(r.get("mobile"))) {
                return fail("这个号码已在手表通讯录中");
            }
        }
        list(contacts, r.get("sid")).add(obj("callName", r.get("callName"), "mobile", r.get("mobile"), "subAccount", 0));
        return ok("添加成功");
    }

    /** {sid, mobile}: only numbers added, not the family's members. */
    private Object contactDel(Req r) {
        if (list(contacts, r.get("sid")).removeIf(c -> c.get("mobile").equals(r.get("mobile")))) {
            return ok("删除成功");
        }
        return fail("只能删除添加的号码");
    }

    // ------------------------------------------------------------------ voice intercom

    /** chat_upload: the multipart "file", kept under its file name for chat_down. */
    private Object chatUpload(Req r) {
        Part part = r.parts.get("file");
        if (part == null) {
            return fail("没有文件");
        }
        files.put("wawofile/" + part.filename, part.bytes);
        return ok(part.filename);
    }

    private Map<String, Object> chatMessage(String id, String from, String to, String content, String type, String length) {
        Map<String, Object> m = obj("messageId", id, "fromUser", from, "toUser", to, "content", content,
                "messageContentType", toInt(type, 2), "voiceLength", length, "msgTime", now(SECONDS),
                "readBy", new HashSet<String>());
        chat.add(m);
        return m;
    }

    private Object sendMessage(Req r) {
        chatMessage(r.get("messageId"), r.get("fromUser"), r.get("toUser"), r.get("content"),
                r.get("messageContentType"), r.get("voiceLength"));
        return ok("发送成功");
    }

    /**
     * The Qiniu stand-in: stores the file under key (served at /qiniu/key) and, as the upload's callback, records
     * the voice message from the x: fields, or for x:jsonbody {uid, type 0} makes it the user's avatar.
     */
    private Object qiniu(Req r) {
        Part part = r.parts.get("file");
        if (part == null) {
            return fail("没有文件");
        }
        String key = r.get("key");
        if (!r.get("x:jsonbody").isEmpty()) {
            Map<String, String> body = flat(r.get("x:jsonbody"));
            Map<String, Object> account = accounts.get(body.get("uid"));
            if (account == null) {
                return fail("用户不存在");
            }
            key = key.isEmpty() ? "face_" + body.get("uid") + "_" + (++seq) + ext(part) : key;
            files.put("qiniu/" + key, part.bytes);
            if ("0".equals(body.get("type"))) {
                account.put("face", "qiniu/" + key);
            }
            return ok("头像上传成功");
        }
        key = key.isEmpty() ? part.filename : key;
        files.put("qiniu/" + key, part.bytes);
        chatMessage(r.get("x:messageId"), r.get("x:fromUser"), r.get("x:toUser"), url(r, "qiniu/" + key),
                r.get("x:messageContentType"), r.get("x:voiceLength"));
        return ok("发送成功");
    }

    private String watchOf(Map<String, Object> m) {
        return watches.containsKey(m.get("fromUser")) ? (String) m.get("fromUser") : (String) m.get("toUser");
    }

    @SuppressWarnings("unchecked")
    private static Set<String> readBy(Map<String, Object> m) {
        return (Set<String>) m.get("readBy");
    }

    /**
     * {mobile (else the session's), sid optional}: the messages of the watches whose family the user is in, sent by
     * someone else (the watch or another member) and not yet marked read by this user.
     */
    private Object getMessage(Req r) {
        Map<String, Object> account = r.get("mobile").isEmpty() ? me(r) : byMobile(r.get("mobile"));
        if (account == null) {
            return noLogin();
        }
        String mobile = (String) account.get("mobile");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : chat) {
            String sid = watchOf(m);
            Family f = families.get(sid);
            if (f == null || !isMember(f, account.get("_id")) || mobile.equals(m.get("fromUser"))
                    || readBy(m).contains(mobile) || !(r.get("sid").isEmpty() || r.get("sid").equals(sid))) {
                continue;
            }
            String content = (String) m.get("content");
            if (m.containsKey("file")) {
                content = "1".equals(watches.get(sid).get("version"))
                        ? url(r, "wawofile/download.action?filename=" + m.get("file")) : url(r, "qiniu/" + m.get("file"));
            }
            out.add(obj("fromUser", m.get("fromUser"), "toUser", m.get("toUser"), "content", content,
                    "messageId", m.get("messageId"), "voiceLength", m.get("voiceLength"), "msgTime", m.get("msgTime"),
                    "messageContentType", m.get("messageContentType")));
        }
        return ok(out);
    }

    /** {messageIds (comma-separated), mobile (else the session's)}: marks them read by that user. */
    private Object updateMessage(Req r) {
        Map<String, Object> account = r.get("mobile").isEmpty() ? me(r) : byMobile(r.get("mobile"));
        if (account == null) {
            return noLogin();
        }
        List<String> ids = Arrays.asList(r.get("messageIds").split("\\s*,\\s*"));
        int count = 0;
        for (Map<String, Object> m : chat) {
            if (ids.contains(m.get("messageId")) && readBy(m).add((String) account.get("mobile"))) {
                count++;
            }
        }
        return ok("已读" + count + "条");
    }

    // ------------------------------------------------------------------ health

    /** Seven {date: steps} entries, newest first, for the seven days up to pamaDay (0 for days without steps). */
    private Object stepHistory(Req r) {
        Map<String, Integer> days = steps.getOrDefault(r.get("sid"), Collections.emptyMap());
        LocalDate last = LocalDate.parse(r.get("pamaDay"));
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            String date = last.minusDays(i).toString();
            out.add(obj(date, days.getOrDefault(date, 0)));
        }
        return ok(out);
    }

    private Map<String, Object> taskJson(String sid) {
        Map<String, Object> task = tasks.get(sid);
        Map<String, Object> out = task == null
                ? obj("_id", "0", "sid", sid, "uid", "", "content", "", "currt", 0, "exchange", 0, "target", 0, "type", 0)
                : new LinkedHashMap<>(task);
        out.put("total", stars.getOrDefault(sid, 0));
        return out;
    }

    private Map<String, Object> taskById(String id) {
        for (Map<String, Object> t : tasks.values()) {
            if (t.get("_id").equals(id)) {
                return t;
            }
        }
        return null;
    }

    private Object taskState(Req r) {
        return ok(taskJson(r.get("sid")));
    }

    /** {sid, type, content, target} */
    private Object taskAdd(Req r) {
        String sid = r.get("sid");
        Map<String, Object> account = me(r);
        tasks.put(sid, obj("_id", id("t"), "sid", sid, "uid", account == null ? "" : account.get("_id"),
                "content", r.get("content"), "currt", 0, "exchange", 0, "target", toInt(r.get("target"), 0),
                "type", toInt(r.get("type"), 0)));
        return ok(taskJson(sid));
    }

    private Object taskStar(Req r) {
        Map<String, Object> task = taskById(r.get("id"));
        if (task == null) {
            return fail("任务不存在");
        }
        if ((Integer) task.get("currt") < (Integer) task.get("target")) {
            task.put("currt", (Integer) task.get("currt") + 1);
            stars.merge((String) task.get("sid"), 1, Integer::sum);
        }
        return ok(taskJson((String) task.get("sid")));
    }

    /** {id, exchange 1}: a task at its target is done; the next state shows no task. */
    private Object taskExchange(Req r) {
        Map<String, Object> task = taskById(r.get("id"));
        if (task == null) {
            return fail("任务不存在");
        }
        if ((Integer) task.get("currt") < (Integer) task.get("target")) {
            return fail("还没有达到目标");
        }
        tasks.remove(task.get("sid"));
        return ok("目标已兑现");
    }

    /** {sid, text, delay 0|1, t_time "yyyy-MM-dd HH:mm" when delay 1}: kept newest first. */
    private Object loveSend(Req r) {
        Map<String, Object> account = me(r);
        String delay = r.get("delay").equals("1") ? "1" : "0";
        String time = now(MINUTES);
        if (delay.equals("1")) {
            try {
                time = LocalDateTime.parse(r.get("t_time"), MINUTES).format(MINUTES);
            } catch (RuntimeException e) {
                return fail("提醒时间格式不对");
            }
        }
        list(loves, r.get("sid")).add(0, obj("_id", id("l"), "sid", r.get("sid"), "uid", account == null ? "" : account.get("_id"),
                "text", r.get("text"), "delay", delay, "t_time", time,
                "send_time", now(SECONDS)));
        return ok(delay.equals("1") ? "定时提醒已设置" : "提醒已发送");
    }

    private Object clear(Map<String, List<Map<String, Object>>> lists, Req r, String message) {
        list(lists, r.get("sid")).clear();
        return ok(message);
    }

    private Object friendList(Req r) {
        return ok(list(friends, r.get("sid")));
    }

    /** {sid, fnum, fnick} */
    private Object friendMod(Req r) {
        for (Map<String, Object> f : list(friends, r.get("sid"))) {
            if (f.get("fnum").equals(r.get("fnum"))) {
                f.put("fnick", r.get("fnick"));
                return ok("修改成功");
            }
        }
        return fail("好友不存在");
    }

    /** {sid, fnum}: the friendship ends on both watches. */
    private Object friendDel(Req r) {
        String sid = r.get("sid");
        for (Iterator<Map<String, Object>> it = list(friends, sid).iterator(); it.hasNext(); ) {
            Map<String, Object> f = it.next();
            if (f.get("fnum").equals(r.get("fnum"))) {
                it.remove();
                list(friends, (String) f.get("sid")).removeIf(g -> g.get("sid").equals(sid));
                return ok("已删除好友");
            }
        }
        return fail("好友不存在");
    }

    // ------------------------------------------------------------------ course schedule

    private Object courseList(Req r) {
        Map<String, Object> answer = ok(list(courses, r.get("sid")));
        answer.put("open", courseOpen.getOrDefault(r.get("sid"), 0));
        return answer;
    }

    /** {courseName, cid} renames; {courseName, sid, week, section} adds (or renames the course in that cell). */
    private Object courseSave(Req r) {
        Map<String, Object> course = null;
        String cid = r.get("cid");
        if (!cid.isEmpty()) {
            for (List<Map<String, Object>> l : courses.values()) {
                for (Map<String, Object> c : l) {
                    course = c.get("cid").equals(cid) ? c : course;
                }
            }
            if (course == null) {
                return fail("课程不存在");
            }
        } else {
            int week = toInt(r.get("week"), 0);
            int section = toInt(r.get("section"), 0);
            for (Map<String, Object> c : list(courses, r.get("sid"))) {
                course = c.get("week").equals(week) && c.get("section").equals(section) ? c : course;
            }
            if (course == null) {
                course = obj("cid", id("c"), "courseName", "", "week", week, "section", section);
                list(courses, r.get("sid")).add(course);
            }
        }
        course.put("courseName", r.get("courseName"));
        Map<String, Object> answer = ok("保存成功");
        answer.put("cid", course.get("cid"));
        return answer;
    }

    private Object courseDel(Req r) {
        for (List<Map<String, Object>> l : courses.values()) {
            if (l.removeIf(c -> c.get("cid").equals(r.get("cid")))) {
                return ok("删除成功");
            }
        }
        return fail("课程不存在");
    }

    /** {sid, open 0|1}: the schedule on or off; the answer's open is the state now. */
    private Object courseForbidden(Req r) {
        if (r.params.containsKey("open")) {
            courseOpen.put(r.get("sid"), toInt(r.get("open"), 0));
        }
        Map<String, Object> answer = ok("设置成功");
        answer.put("open", courseOpen.getOrDefault(r.get("sid"), 0));
        return answer;
    }

    // ------------------------------------------------------------------ message box

    private Object messageList(Req r) {
        String sid = r.get("sid");
        Family f = families.get(sid);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : list(box, sid)) {
            Map<String, Object> copy = new LinkedHashMap<>(m);
            copy.put("uid", f == null ? "" : f.main);
            out.add(copy);
        }
        out.sort((a, b) -> ((String) ((Map<?, ?>) b).get("date")).compareTo((String) ((Map<?, ?>) a).get("date")));
        return ok(obj("datas", out));
    }

    /** {id (one or several, comma-separated)} deletes those; {sid} alone deletes all of that watch. */
    private Object messageDel(Req r) {
        if (r.get("id").isEmpty()) {
            return clear(box, r, "消息已清空");
        }
        List<String> ids = Arrays.asList(r.get("id").split("\\s*,\\s*"));
        int count = 0;
        for (List<Map<String, Object>> l : box.values()) {
            int before = l.size();
            l.removeIf(m -> ids.contains(m.get("_id")));
            count += before - l.size();
        }
        return count > 0 ? ok("删除成功") : fail("消息不存在");
    }
}
