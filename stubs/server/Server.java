// Stand-in for the app's community backend (the /notsmoke/... PHP endpoints every screen posts to, and the
// image files it serves): accounts with hashed passwords and a token, profiles, quit data, posts, chat and
// comments, likes, subscriptions, black list, notifications, complaints, bans, rating, community stats,
// uploads served under img/..., gallery and video lists (and video titles) from the files under its folder. Data in memory.
// Start: java -cp target/classes server.Server [port [files-folder]]   (after a Maven build)
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Server {
    static final String ZERO = "0000-00-00 00:00:00";
    static final int PAGE = 20, CHAT_PAGE = 100;

    public static class User {
        public int pid, gender, role, premium, adremove, premiumVis = 1, profileVisible, wallAccess, kolsigsutki, valuta, smola;
        public String username, email, nickname, avatar, status = "", salt, hash, token, deviceid = "", confirmCode;
        public String timeLastSmoke = ZERO, cenapachki = "0", nicotin = "0", diffTime = "0";
        public boolean confirmed;
        /** Ban end in ms; -1 not banned, 0 for ever. */
        public long lastSeen, banUntil = -1;
    }

    static class Post { int pid; String wall, author, text, image = ""; long time; boolean seen; }
    static class Msg { int pid, replypid; String key, author, text, replyname, replyprofile; long time; }
    /** Likes (owner = "folder/document"), subscriptions (owner = followed) and black list (owner blocks user). */
    static class Pair { int pid; String owner, user; }
    static class Notif { int pid, action; String to, from, folder, document, replymessage, replyimage, message; long time; boolean seen; }
    static class Complaint { int pid; String about, from, message, comment; long time; boolean fresh = true; }

    static class Fail extends RuntimeException {
        final Map<String, Object> reply;
        Fail(Map<String, Object> reply) { this.reply = reply; }
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    final List<Post> posts = new ArrayList<>();
    final List<Msg> msgs = new ArrayList<>();
    final List<Pair> likes = new ArrayList<>(), subs = new ArrayList<>(), blocks = new ArrayList<>();
    final List<Notif> notifs = new ArrayList<>();
    final List<Complaint> complaints = new ArrayList<>();
    final Map<String, Integer> promoCodes = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, String> fcmTokens = new HashMap<>();
    /** Mail the server sent: {address, text}. */
    public final List<String[]> mail = new ArrayList<>();
    final Properties rates = new Properties();
    final File dir;
    final HttpServer http;
    final SecureRandom random = new SecureRandom();
    int next = 1;
    Map<String, String> f;
    Map<String, byte[]> files;
    User me;

    public Server(int port, File dir) throws IOException {
        this.dir = dir;
        try (FileInputStream in = new FileInputStream(new File(dir, "rates.properties"))) {
            rates.load(in);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    /** On a free port, with the files kept in the source tree. */
    public Server() throws IOException {
        this(0, new File("stubs/server/files"));
    }

    public static void main(String[] args) throws IOException {
        Server s = new Server(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File(args.length > 1 ? args[1] : "stubs/server/files"));
        s.start();
        System.out.println("Serving " + s.url());
    }

    public Server start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** A promo code of type 0 (ad removal) or 1 (premium), good for one use. */
    public synchronized void addPromoCode(String code, int type) {
        promoCodes.put(code, type);
    }

    // HTTP

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] out;
        String type = "application/json; charset=utf-8";
        if (path.endsWith(".php") || path.equals("youtube/v3/videos")) {
            Map<String, String> fields = new HashMap<>();
            Map<String, byte[]> parts = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), fields);
            parseBody(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes(), fields, parts);
            Object reply;
            synchronized (this) {
                f = fields;
                files = parts;
                me = null;
                try {
                    reply = call(path.replaceFirst("\\.php$", ""));
                } catch (Fail e) {
                    reply = e.reply;
                }
            }
            out = reply == null ? null : json(reply).getBytes(StandardCharsets.UTF_8);
        } else {
            out = file(path);
            type = path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        if (out != null) try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
        ex.close();
    }

    synchronized byte[] file(String path) throws IOException {
        if (uploads.containsKey(path)) return uploads.get(path);
        File file = new File(dir, path);
        return !path.contains("..") && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            String[] p = kv.split("=", 2);
            into.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
    }

    static void parseBody(String contentType, byte[] body, Map<String, String> fields, Map<String, byte[]> parts) {
        if (contentType == null) return;
        if (!contentType.startsWith("multipart/")) {
            parseForm(new String(body, StandardCharsets.UTF_8), fields);
            return;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
            if (!name.find()) continue;
            byte[] value = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, end).contains("filename=")) parts.put(name.group(1), value);
            else fields.put(name.group(1), new String(value, StandardCharsets.UTF_8));
        }
    }

    static String json(Object o) {
        if (o instanceof Map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) j.add(json(e.getKey()) + ":" + json(e.getValue()));
            return j.toString();
        }
        if (o instanceof Collection) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            for (Object x : (Collection<?>) o) j.add(json(x));
            return j.toString();
        }
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        StringBuilder b = new StringBuilder("\"");
        for (char c : String.valueOf(o).toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }

    // Helpers

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> reply(int success, Object... kv) {
        Map<String, Object> m = map("success", success);
        m.putAll(map(kv));
        return m;
    }

    static Fail fail(int code) {
        return new Fail(reply(code));
    }

    String p(String key) {
        String v = f.get(key);
        if (v == null) throw fail(4);
        return v;
    }

    int n(String key) {
        try {
            return Integer.parseInt(p(key).trim());
        } catch (NumberFormatException e) {
            throw fail(4);
        }
    }

    static long now() {
        return System.currentTimeMillis();
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String hash(String text, boolean upper) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance(upper ? "MD5" : "SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                s.append(String.format(upper ? "%02X" : "%02x", x));
            }
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void setPassword(User u, String password) {
        if (!password.matches("[a-zA-Z0-9_-]{8,16}")) throw fail(4);
        u.salt = randomHex(8);
        u.hash = hash(u.salt + password, false);
    }

    /** A new password mailed to the account's address. */
    String resetPassword(User u) {
        String password = randomHex(5);
        setPassword(u, password);
        mail.add(new String[]{u.email, "Your new password: " + password});
        return password;
    }

    void checkPassword(User u, String password) {
        if (!u.hash.equals(hash(u.salt + password, false))) throw fail(14);
        checkBan(u);
    }

    void checkBan(User u) {
        if (banned(u)) throw new Fail(reply(13, "timeunlock", banTime(u, u)));
    }

    /** Lifts a ban whose time is over. */
    static boolean banned(User u) {
        if (u.banUntil > 0 && u.banUntil <= now()) u.banUntil = -1;
        return u.banUntil >= 0;
    }

    /** The ban's end in the viewer's time zone, ZERO for ever. */
    static String banTime(User u, User viewer) {
        if (u.banUntil == 0) return ZERO;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(u.banUntil + (long) (Float.parseFloat(viewer.diffTime) * 3600000));
    }

    /** Quit time in ms, or 0 when unset. */
    static long quitTime(User u) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return u.timeLastSmoke.equals(ZERO) ? 0 : format.parse(u.timeLastSmoke).getTime() - (long) (Float.parseFloat(u.diffTime) * 3600000);
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The caller named by username and token. */
    User auth() {
        User u = users.get(p("username"));
        if (u == null || !u.token.equals(p("password"))) throw fail(15);
        checkBan(u);
        u.lastSeen = now();
        return me = u;
    }

    void mod() {
        if (me.role == 0) throw fail(6);
    }

    User user(String username) {
        User u = users.get(username);
        if (u == null) throw fail(10);
        return u;
    }

    void selfOrMod(User u) {
        if (u != me) mod();
    }

    boolean blocked(User owner, User user) {
        return blocks.stream().anyMatch(b -> b.owner.equals(owner.username) && b.user.equals(user.username));
    }

    Pair pair(List<Pair> list, String owner, String user) {
        Pair x = new Pair();
        x.pid = next++;
        x.owner = owner;
        x.user = user;
        list.add(x);
        return x;
    }

    static <T> List<T> newestFirst(List<T> list, Predicate<T> keep) {
        List<T> r = list.stream().filter(keep).collect(Collectors.toList());
        Collections.reverse(r);
        return r;
    }

    static long lastVisit(User u) {
        return (now() - u.lastSeen) / 1000;
    }

    static Map<String, Object> who(Map<String, Object> m, String prefix, User u) {
        m.put(prefix + "username", u.username);
        m.put(prefix + "nickname", u.nickname);
        m.put(prefix + "avatar", u.avatar);
        m.put(prefix + "gender", u.gender);
        m.put(prefix + "last_visit", lastVisit(u));
        return m;
    }

    static Map<String, Object> userRow(int pid, User u) {
        return who(map("pid", pid), "", u);
    }

    /** A page of rows (newest first) after last_pid, with all_count; success 1 when the page is empty. */
    Map<String, Object> page(List<Map<String, Object>> rows, int size) {
        String last = f.get("last_pid");
        List<Map<String, Object>> page = rows.stream().filter(r -> last == null || (int) r.get("pid") < Integer.parseInt(last))
                .limit(size).collect(Collectors.toList());
        return page.isEmpty() ? reply(1) : reply(2, "all_count", rows.size(), "results", page);
    }

    Map<String, Object> all(List<Map<String, Object>> rows) {
        return rows.isEmpty() ? reply(1) : reply(2, "results", rows);
    }

    Map<String, Object> counts(Map<String, Object> m, String key, String username) {
        m.put("like_count", likes.stream().filter(l -> l.owner.equals(key)).count());
        m.put("like_check", likes.stream().anyMatch(l -> l.owner.equals(key) && l.user.equals(username)) ? 1 : 0);
        m.put("comment_count", msgs.stream().filter(x -> x.key.equals(key)).count());
        m.put("comment_check", msgs.stream().anyMatch(x -> x.key.equals(key) && x.author.equals(username)) ? 1 : 0);
        return m;
    }

    Map<String, Object> postRow(Post p, boolean news) {
        Map<String, Object> m = map("pid", p.pid, "post", p.text, "image", p.image, "time", p.time);
        if (news) who(m, "ow_", users.get(p.wall));
        who(m, news ? "au_" : "", users.get(p.author));
        return counts(m, p.wall + "/post_" + p.pid, me.username);
    }

    Post post(int pid) {
        return posts.stream().filter(p -> p.pid == pid).findFirst().orElseThrow(() -> fail(4));
    }

    /** The wall post a "post_<pid>" document names, or null. */
    Post postOf(String document) {
        Matcher m = Pattern.compile("post_(\\d+)").matcher(document);
        return m.matches() ? posts.stream().filter(p -> p.pid == Integer.parseInt(m.group(1))).findFirst().orElse(null) : null;
    }

    void notify(String to, int action, String folder, String document, String replymessage, String replyimage, String message) {
        User u = users.get(to);
        if (u == null || u == me || blocked(u, me)) return;
        Notif x = new Notif();
        x.pid = next++;
        x.to = to;
        x.from = me.username;
        x.action = action;
        x.folder = folder;
        x.document = document;
        x.replymessage = replymessage;
        x.replyimage = replyimage;
        x.message = message;
        x.time = now() / 1000;
        notifs.add(x);
    }

    Map<String, Object> account(User u) {
        Map<String, Object> m = reply(1, "email", u.email, "username", u.username, "password", u.token, "nickname", u.nickname,
                "avatar", u.avatar, "gender", u.gender, "role", u.role, "premium", u.premium, "adremove", u.adremove,
                "time_last_smoke", u.timeLastSmoke, "kolsigsutki", u.kolsigsutki, "cenapachki", u.cenapachki,
                "valuta", u.valuta, "smola", u.smola, "nicotin", u.nicotin);
        return status(m, u);
    }

    /** Rates (roubles per unit) and the four badge counts. */
    Map<String, Object> status(Map<String, Object> m, User u) {
        for (String k : rates.stringPropertyNames()) m.put("rate_" + k, Double.parseDouble(rates.getProperty(k)));
        m.put("subscribers_count", subs.stream().filter(s -> s.owner.equals(u.username)).count());
        m.put("new_post_count", posts.stream().filter(p -> p.wall.equals(u.username) && !p.seen).count());
        m.put("new_notif_count", notifs.stream().filter(x -> x.to.equals(u.username) && !x.seen).count());
        m.put("new_complain_count", u.role == 0 ? 0 : complaints.stream().filter(c -> c.fresh).count());
        return m;
    }

    void saveQuitData(User u) {
        if (!f.containsKey("time_last_smoke")) return;
        u.timeLastSmoke = p("time_last_smoke");
        u.kolsigsutki = n("kolsigsutki");
        u.cenapachki = p("cenapachki");
        u.valuta = n("valuta");
        u.smola = n("smola");
        u.nicotin = p("nicotin");
        u.diffTime = p("diff_time");
    }

    byte[] upload() {
        byte[] image = files.get("uploadedfile");
        if (image == null || image.length == 0) throw fail(5);
        return image;
    }

    String storeImage(String folder) {
        String name = me.username + "_" + next++ + ".jpg";
        uploads.put("img/" + folder + "/" + name, upload());
        return name;
    }

    void delete(User u) {
        String n = u.username;
        posts.removeIf(x -> x.wall.equals(n) || x.author.equals(n));
        msgs.removeIf(x -> x.author.equals(n));
        for (List<Pair> list : Arrays.asList(likes, subs, blocks)) list.removeIf(x -> x.owner.equals(n) || x.user.equals(n));
        notifs.removeIf(x -> x.to.equals(n) || x.from.equals(n));
        complaints.removeIf(x -> x.about.equals(n) || x.from.equals(n));
        users.remove(n);
    }

    List<String> list(String folder, boolean dirs) {
        File[] all = new File(dir, folder).listFiles(x -> x.isDirectory() == dirs);
        return all == null ? new ArrayList<>() : Arrays.stream(all).map(File::getName).sorted().collect(Collectors.toList());
    }

    // Endpoints

    Object call(String path) {
        if (path.equals("notsmoke/gallery/images/get_image_list")) {
            return reply(1, "result", list("notsmoke/gallery/images/" + ("en".equals(f.get("lang")) ? "img_en" : "img"), false));
        }
        if (path.equals("gallery/videos/get_youtube_video_code_list")) return reply(1, "result", list("vi", true));
        if (path.equals("youtube/v3/videos")) { // the YouTube Data API's video titles: vi/<id>/title.txt
            try {
                String title = new String(Files.readAllBytes(new File(dir, "vi/" + p("id") + "/title.txt").toPath()), StandardCharsets.UTF_8).trim();
                // Unlike the YouTube Data API, this ignores the part and key fields and always
                // reports each count as the number 0, while the API gives the video's real counts
                // as strings.
                return map("items", Collections.singletonList(map("snippet", map("title", title), "statistics", map("viewCount", 0, "likeCount", 0, "dislikeCount", 0))));
            } catch (IOException e) {
                return map("items", new ArrayList<>());
            }
        }
        if (!path.startsWith("notsmoke/community/")) return null;
        String name = path.substring(19);
        if (name.startsWith("chat/") || name.startsWith("comments/")) return chat(name.replaceAll("^\\w+/|_(messages|comments|message|comment)$", ""));
        switch (name) {
            case "account/check_account_by_email":
            case "account/check_account_by_login": {
                boolean byEmail = name.endsWith("email");
                String id = p(byEmail ? "email" : "username");
                User u = users.values().stream().filter(x -> id.equals(byEmail ? x.email : x.username)).findFirst().orElseThrow(() -> fail(byEmail ? 8 : 10));
                checkPassword(u, p("password"));
                u.diffTime = p("diff_time");
                u.deviceid = p("deviceid");
                u.lastSeen = now();
                return account(u);
            }
            case "account/register_account": {
                String email = p("email");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail(4);
                if (users.values().stream().anyMatch(x -> x.email.equalsIgnoreCase(email))) throw fail(9);
                User u = new User();
                setPassword(u, p("password"));
                u.nickname = p("nickname").trim();
                u.gender = n("gender");
                if (u.nickname.isEmpty() || u.gender < 1 || u.gender > 2) throw fail(4);
                u.pid = next++;
                u.email = email;
                u.username = email.substring(0, email.indexOf('@')).replaceAll("[^a-zA-Z0-9_-]", "");
                if (u.username.isEmpty() || users.containsKey(u.username)) u.username = "user" + u.pid;
                u.token = randomHex(16);
                u.avatar = u.gender == 1 ? "avatar_male.jpg" : "avatar_female.jpg";
                u.deviceid = p("deviceid");
                u.diffTime = p("diff_time");
                u.lastSeen = now();
                saveQuitData(u);
                users.put(u.username, u);
                return reply(1, "username", u.username, "password", u.token);
            }
            case "account/recovery_access_by_email": {
                String email = p("email");
                resetPassword(users.values().stream().filter(x -> x.email.equalsIgnoreCase(email)).findFirst().orElseThrow(() -> fail(8)));
                return reply(1);
            }
            case "account/recovery_access_by_login":
            case "account/recovery_access_by_deviceid": {
                String id = p(name.endsWith("login") ? "username" : "deviceid");
                User u = users.values().stream().filter(x -> id.equals(name.endsWith("login") ? x.username : x.deviceid))
                        .findFirst().orElseThrow(() -> fail(name.endsWith("login") ? 10 : 18));
                resetPassword(u);
                return reply(1, "email", u.email);
            }
            case "settings/load_agreement":
            case "settings/load_privacy_policy": {
                try {
                    return reply(1, "text", new String(Files.readAllBytes(new File(dir, name.substring(14) + ".txt").toPath()), StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw fail(5);
                }
            }
            case "settings/check_promo_code": {
                String code = p("promo_code");
                Integer type = promoCodes.get(code);
                if (type == null || type != n("type_promo_code")) return reply(2);
                promoCodes.remove(code);
                return reply(1, "request_hash", hash(code + type, true));
            }
            case "fcm/set_fcm_token":
                fcmTokens.put(p("deviceid"), p("gcmregid"));
                return reply(1);
            case "account/edit_password": {
                User u = user(p("username"));
                checkPassword(u, p("password"));
                setPassword(u, p("newpass"));
                u.token = randomHex(16);
                return reply(1, "password", u.token);
            }
            case "account/delete_account": {
                User u = user(p("username"));
                checkPassword(u, p("password"));
                me = u;
                User target = user(p("profile"));
                selfOrMod(target);
                delete(target);
                return reply(1);
            }
            case "account/confirm_email": {
                String code = p("code");
                User u = users.values().stream().filter(x -> code.equals(x.confirmCode)).findFirst().orElseThrow(() -> fail(4));
                u.confirmed = true;
                u.confirmCode = null;
                return reply(1);
            }
            case "likes/get_likes_and_comments":
                return counts(reply(1), p("folder") + "/" + p("document"), f.getOrDefault("username", ""));
        }
        auth();
        switch (name) {
            case "account/check_notif":
                me.diffTime = p("diff_time");
                return status(reply(1), me);
            case "account/set_datas":
                saveQuitData(me);
                return reply(1);
            case "account/set_premium":
                me.premium = n("premium");
                return reply(1);
            case "account/set_adremove":
                me.adremove = n("adremove");
                return reply(1);
            case "account/exit_account":
                fcmTokens.remove(p("deviceid"));
                return reply(1);
            case "user/get_profile_settings": {
                User u = user(p("profile"));
                selfOrMod(u);
                return reply(1, "nickname", u.nickname, "email", u.email, "gender", u.gender, "profile_visible", u.profileVisible,
                        "wall_access", u.wallAccess, "confirm_email", u.confirmed ? 1 : 0, "premium_vis", u.premiumVis);
            }
            case "account/edit_account": {
                User u = user(p("profile"));
                selfOrMod(u);
                String nickname = p("nickname").trim();
                int gender = n("gender");
                if (nickname.isEmpty() || gender < 1 || gender > 2) throw fail(4);
                u.nickname = nickname;
                u.gender = gender;
                return reply(1);
            }
            case "account/edit_email": {
                String email = p("newemail");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail(4);
                if (users.values().stream().anyMatch(x -> x != me && x.email.equalsIgnoreCase(email))) return reply(3);
                me.email = email;
                me.confirmed = false;
                return reply(1);
            }
            case "account/edit_privacy":
                me.profileVisible = n("profile_visible");
                me.wallAccess = n("wall_access");
                return reply(1);
            case "account/edit_premium_vis":
                me.premiumVis = n("premium_vis");
                return reply(1);
            case "account/query_confirm_email":
                if (me.confirmed) return reply(3);
                me.confirmCode = randomHex(8);
                mail.add(new String[]{me.email, "Confirm: " + url() + "notsmoke/community/account/confirm_email.php?code=" + me.confirmCode});
                return reply(1);
            case "account/set_avatar":
                me.avatar = storeImage("avatars");
                uploads.put("img/avatars_thumb/" + me.avatar, uploads.get("img/avatars/" + me.avatar));
                return reply(1);
            case "account/set_status":
                me.status = p("status");
                return reply(1);
            case "account/remove_status": {
                User u = user(p("profile"));
                selfOrMod(u);
                u.status = "";
                return reply(1);
            }
            case "account/remove_avatar": {
                User u = user(p("profile"));
                selfOrMod(u);
                u.avatar = u.gender == 1 ? "avatar_male.jpg" : "avatar_female.jpg";
                return reply(1);
            }
            case "user/add_post":
            case "user/add_post_and_image": {
                User wall = user(p("ownerwall"));
                if (wall != me && (wall.wallAccess == 1 || blocked(wall, me))) throw fail(6);
                Post x = new Post();
                x.text = p("post");
                if (name.endsWith("image")) x.image = storeImage("image");
                else if (x.text.isEmpty()) throw fail(4);
                x.pid = next++;
                x.wall = wall.username;
                x.author = me.username;
                x.time = now() / 1000;
                x.seen = wall == me;
                posts.add(x);
                return reply(1);
            }
            case "user/edit_post":
            case "user/edit_post_and_image": {
                Post x = post(n("pid"));
                if (!x.author.equals(me.username)) mod();
                x.text = p("post");
                if (!name.endsWith("image")) return reply(1);
                x.image = storeImage("image");
                return reply(1, "new_image", x.image);
            }
            case "user/remove_post": {
                Post x = post(n("pid"));
                if (!x.author.equals(me.username) && !x.wall.equals(me.username)) mod();
                posts.remove(x);
                String key = x.wall + "/post_" + x.pid;
                likes.removeIf(l -> l.owner.equals(key));
                msgs.removeIf(m -> m.key.equals(key));
                return reply(1);
            }
            case "user/get_profile":
            case "user/get_next_posts": {
                User u = user(p("profile"));
                boolean own = u == me, ignor = blocked(me, u), ignorme = blocked(u, me);
                boolean onlyUser = "only_user".equals(f.get("posts_vis")), hidden = u.profileVisible == 1 && !own && me.role == 0;
                List<Map<String, Object>> rows = hidden || ignor || ignorme ? new ArrayList<>() : newestFirst(posts,
                        (Post x) -> x.wall.equals(u.username) && (!onlyUser || x.author.equals(u.username))).stream()
                        .map(x -> postRow(x, false)).collect(Collectors.toList());
                if (name.endsWith("next_posts")) return page(rows, PAGE);
                if (own) posts.forEach(x -> x.seen |= x.wall.equals(u.username));
                return reply(1, "all_count", rows.size(), "results", rows.subList(0, Math.min(PAGE, rows.size())),
                        "nickname", u.nickname, "status", u.status, "avatar", u.avatar, "gender", u.gender,
                        "time_last_smoke", u.timeLastSmoke, "last_visit", lastVisit(u), "diff_time", u.diffTime,
                        "subscribers_count", subs.stream().filter(s -> s.owner.equals(u.username)).count(),
                        "subscribe_status", subs.stream().anyMatch(s -> s.owner.equals(u.username) && s.user.equals(me.username)) ? 1 : 0,
                        "profile_visible", u.profileVisible, "wall_access", u.wallAccess, "ban", banned(u) ? banTime(u, me) : "not_ban",
                        "ignor", ignor ? 1 : 0, "ignorme", ignorme ? 1 : 0, "premium", u.premium == 1 && u.premiumVis == 1 ? 1 : 0, "role", u.role);
            }
            case "account/add_to_black_list": {
                User u = user(p("profile"));
                if (u == me) throw fail(4);
                if (!blocked(me, u)) pair(blocks, me.username, u.username);
                return reply(1);
            }
            case "account/get_black_list":
                return all(newestFirst(blocks, (Pair b) -> b.owner.equals(me.username)).stream()
                        .map(b -> userRow(b.pid, users.get(b.user))).collect(Collectors.toList()));
            case "account/clear_black_list":
                blocks.removeIf(b -> b.owner.equals(me.username));
                return reply(1);
            case "account/remove_from_black_list": {
                int pid = n("pid");
                blocks.removeIf(b -> b.pid == pid && b.owner.equals(me.username));
                return reply(1);
            }
            case "account/send_message":
            case "account/send_message_answer": {
                User u = user(p("profile"));
                if (blocked(u, me)) throw fail(6);
                notify(u.username, 12, "", "", f.getOrDefault("replymessage", ""), "", p("message"));
                return reply(1);
            }
            case "account/send_complain": {
                Complaint c = new Complaint();
                c.pid = next++;
                c.about = user(p("profile")).username;
                c.from = me.username;
                c.message = p("message");
                c.comment = p("comment");
                c.time = now() / 1000;
                complaints.add(c);
                return reply(1);
            }
            case "account/send_prevent":
                mod();
                notify(user(p("profile")).username, 9, "", "", "", "", "");
                return reply(1);
            case "account/block_account": {
                mod();
                User u = user(p("profile"));
                int hours = n("hours");
                u.banUntil = hours == 0 ? 0 : now() + hours * 3600000L;
                return reply(1);
            }
            case "account/unlock_account":
                mod();
                user(p("profile")).banUntil = -1;
                return reply(1);
            case "account/recovery_password": {
                mod();
                User u = user(p("profile"));
                return reply(1, "email", u.email, "password", resetPassword(u));
            }
            case "likes/set_like": {
                String folder = p("folder"), document = p("document"), key = folder + "/" + document;
                if (!likes.removeIf(l -> l.owner.equals(key) && l.user.equals(me.username))) {
                    pair(likes, key, me.username);
                    Post x = postOf(document);
                    int action = n("action");
                    if (action == 10 && x != null) notify(x.author, 10, folder, document, x.text, x.image, "");
                    if (action == 11) notify(folder, 11, folder, document, "", "", "");
                }
                return counts(reply(1), key, me.username);
            }
            case "likes/get_likes":
            case "likes/get_likes_next": {
                String key = p("folder") + "/" + p("document");
                return page(newestFirst(likes, (Pair l) -> l.owner.equals(key)).stream()
                        .map(l -> userRow(l.pid, users.get(l.user))).collect(Collectors.toList()), PAGE);
            }
            case "subscribers/get_subscribers":
            case "subscribers/get_subscribers_next":
            case "subscribers/get_my_subscribers":
            case "subscribers/get_my_subscribers_next": {
                String owner = name.contains("_my_") ? me.username : user(p("profile")).username;
                return page(newestFirst(subs, (Pair s) -> s.owner.equals(owner)).stream()
                        .map(s -> userRow(s.pid, users.get(s.user))).collect(Collectors.toList()), PAGE);
            }
            case "subscribers/get_my_subscriptions":
            case "subscribers/get_my_subscriptions_next":
                return page(newestFirst(subs, (Pair s) -> s.user.equals(me.username)).stream()
                        .map(s -> userRow(s.pid, users.get(s.owner))).collect(Collectors.toList()), PAGE);
            case "subscribers/get_search":
            case "subscribers/get_search_next": {
                String nickname = p("nickname").toLowerCase(Locale.ROOT);
                int gender = n("gender"), online = n("isonline");
                return page(newestFirst(new ArrayList<>(users.values()), (User u) -> u != me
                        && u.nickname.toLowerCase(Locale.ROOT).contains(nickname) && (gender == 0 || u.gender == gender)
                        && (online == 0 || lastVisit(u) <= 60)).stream().map(u -> userRow(u.pid, u)).collect(Collectors.toList()), PAGE);
            }
            case "subscribers/subscribe": {
                User u = user(p("profile"));
                if (u == me) throw fail(4);
                boolean subscribed = !subs.removeIf(s -> s.owner.equals(u.username) && s.user.equals(me.username));
                if (subscribed) {
                    pair(subs, u.username, me.username);
                    notify(u.username, 13, "", "", "", "", "");
                }
                return reply(subscribed ? 2 : 3, "all_count", subs.stream().filter(s -> s.owner.equals(u.username)).count());
            }
            case "subscribers/remove_subscriber": {
                String profile = p("profile");
                subs.removeIf(s -> s.owner.equals(me.username) && s.user.equals(profile));
                return reply(3);
            }
            case "news/get_news":
            case "news/get_next_news": {
                int mode = n("mode");
                if (mode == 3) mod();
                Set<String> walls = new TreeSet<>();
                if (mode != 2) users.values().stream().filter(u -> u.role > 0).forEach(u -> walls.add(u.username));
                if (mode != 1) subs.stream().filter(s -> s.user.equals(me.username)).forEach(s -> walls.add(s.owner));
                return page(newestFirst(posts, (Post x) -> mode == 3 || walls.contains(x.wall)).stream()
                        .map(x -> postRow(x, true)).collect(Collectors.toList()), PAGE);
            }
            case "notifications/get_notifications":
            case "notifications/get_notifications_next": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Notif x : newestFirst(notifs, (Notif x) -> x.to.equals(me.username))) {
                    User from = users.get(x.from);
                    Map<String, Object> m = map("action", x.action);
                    m.putAll(userRow(x.pid, from));
                    m.putAll(map("role", from.role, "folder", x.folder, "document", x.document, "replymessage", x.replymessage,
                            "replyimage", x.replyimage, "message", x.message, "time", x.time));
                    rows.add(m);
                    x.seen = true;
                }
                return page(rows, PAGE);
            }
            case "notifications/remove_notifications":
                notifs.removeIf(x -> x.to.equals(me.username));
                return reply(1);
            case "complains/get_complains": {
                mod();
                String about = p("profile");
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Complaint c : newestFirst(complaints, (Complaint c) -> c.about.equals(about))) {
                    Map<String, Object> m = userRow(c.pid, users.get(c.from));
                    m.putAll(map("message", c.message, "comment", c.comment, "time", c.time));
                    rows.add(m);
                    c.fresh = false;
                }
                return all(rows);
            }
            case "complains/get_trolls": {
                mod();
                int sort = n("sort");
                List<Map<String, Object>> rows = new ArrayList<>();
                for (String about : newestFirst(complaints, c -> true).stream().map(c -> c.about).distinct().collect(Collectors.toList())) {
                    Map<String, Object> m = who(map(), "", users.get(about));
                    m.put("all_complain_count", complaints.stream().filter(c -> c.about.equals(about)).count());
                    m.put("new_complain_count", complaints.stream().filter(c -> c.about.equals(about) && c.fresh).count());
                    if (sort != 3 || (long) m.get("new_complain_count") > 0) rows.add(m);
                }
                if (sort == 1 || sort == 2) rows.sort(Comparator.comparing(m -> -(long) m.get(sort == 1 ? "all_complain_count" : "new_complain_count")));
                return all(rows);
            }
            case "complains/get_ban_list": {
                mod();
                return all(users.values().stream().filter(Server::banned).map(u -> who(map("time", banTime(u, me)), "", u))
                        .collect(Collectors.toList()));
            }
            case "complains/remove_troll": {
                mod();
                String about = p("profile");
                complaints.removeIf(c -> c.about.equals(about));
                return reply(1);
            }
            case "complains/remove_complain": {
                mod();
                int pid = n("pid");
                complaints.removeIf(c -> c.pid == pid);
                return reply(1);
            }
            case "complains/clear_trolls":
                mod();
                complaints.clear();
                return reply(1);
            case "statistics/get_stats": {
                double cigarettes = 0, tar = 0, nicotine = 0, minutes = 0;
                double[] money = new double[6];
                for (User u : users.values()) {
                    long quit = quitTime(u);
                    if (quit == 0 || quit > now()) continue;
                    double min = (now() - quit) / 60000.0, count = min / 1440 * u.kolsigsutki;
                    minutes += min;
                    cigarettes += count;
                    tar += count * u.smola;
                    nicotine += count * Double.parseDouble(u.nicotin);
                    money[u.valuta] += count / 20 * Double.parseDouble(u.cenapachki);
                }
                return reply(1, "total_user_count", users.size(), "total_user_online", users.values().stream().filter(u -> lastVisit(u) <= 60).count(),
                        "total_not_smoke_sig", (long) cigarettes, "total_not_use_smola", (long) tar, "total_not_use_nicotine", (long) nicotine,
                        "total_not_smoke_minutes", (long) minutes, "total_econom_time", (long) (cigarettes * 5), "total_prolong_life", (long) (cigarettes * 11),
                        "total_econom_ros_rub", (long) money[0], "total_econom_grn", (long) money[1], "total_econom_bel_rub", (long) money[2],
                        "total_econom_tng", (long) money[3], "total_econom_dollar", (long) money[4], "total_econom_euro", (long) money[5]);
            }
            case "rating/get_rating": {
                long period = n("ratingperiod") * 1000L;
                int sign = n("rating") == 1 ? 1 : -1;
                return reply(1, "results", users.values().stream().filter(u -> quitTime(u) != 0 && now() - u.lastSeen <= period)
                        .sorted(Comparator.comparing(u -> sign * quitTime(u))).limit(CHAT_PAGE)
                        .map(u -> who(map("time_last_smoke", u.timeLastSmoke, "diff_time", u.diffTime), "", u)).collect(Collectors.toList()));
            }
        }
        return null;
    }

    /** Chat ("#chat") and comments per (folder, document): op get, get_prev, get_next, send, edit or remove (the folder's owner too). */
    Map<String, Object> chat(String op) {
        auth();
        String folder = f.get("folder"), document = f.get("document"), key = folder == null ? "#chat" : folder + "/" + p("document");
        switch (op) {
            case "send": {
                Msg m = new Msg();
                m.text = p("message");
                if (m.text.isEmpty()) throw fail(4);
                m.pid = next++;
                m.key = key;
                m.author = me.username;
                m.time = now() / 1000;
                m.replypid = f.getOrDefault("replypid", "").isEmpty() ? 0 : n("replypid");
                m.replyname = f.getOrDefault("replyname", "");
                m.replyprofile = f.getOrDefault("replyprofile", "");
                msgs.add(m);
                String replied = msgs.stream().filter(x -> x.pid == m.replypid).map(x -> x.text).findFirst().orElse("");
                Post post = folder == null ? null : postOf(document);
                int action = folder == null ? -1 : n("action");
                if (action == -1) notify(m.replyprofile, 4, "", "", replied, "", m.text);
                if (action == 1) notify(m.replyprofile, 2, folder, document, replied, "", m.text);
                if (action == 2 && post != null) notify(post.author, 1, folder, document, post.text, post.image, m.text);
                if (action == 3) notify(folder, 3, folder, document, "", "", m.text);
                break;
            }
            case "edit":
            case "remove": {
                int pid = n("pid");
                Msg m = msgs.stream().filter(x -> x.pid == pid && x.key.equals(key)).findFirst().orElseThrow(() -> fail(4));
                if (!m.author.equals(me.username) && !(op.equals("remove") && me.username.equals(folder))) mod();
                if (op.equals("edit")) m.text = p("message");
                else msgs.remove(m);
                break;
            }
        }
        int first = op.equals("get_prev") ? n("first_pid") : Integer.MAX_VALUE, last = op.equals("get") || op.equals("get_prev") ? 0 : n("last_pid");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Msg m : newestFirst(msgs, (Msg m) -> m.key.equals(key) && m.pid < first && m.pid > last)) {
            if (rows.size() == CHAT_PAGE) break;
            Map<String, Object> r = userRow(m.pid, users.get(m.author));
            r.putAll(map("text", m.text, "time", m.time, "replypid", m.replypid, "replyname", m.replyname, "replyprofile", m.replyprofile));
            rows.add(r);
        }
        List<Map<String, Object>> visits = msgs.stream().filter(m -> m.key.equals(key)).map(m -> m.author).distinct()
                .map(u -> map("username", u, "last_visit", lastVisit(users.get(u)))).collect(Collectors.toList());
        return reply(rows.isEmpty() ? 1 : 2, "results", rows, "success_lastvisit", 1, "results_lastvisit", visits);
    }
}
