/*
 * Stand-in for the company server that serverapi/ServerApi.java talks to (the real one cannot be
 * reached here). A plain HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) answering the
 * pages the app posts to, <base>/api/<page>/, as form fields, with the envelope
 * {"date":..,"status":{"code":"ok"|"error","error":N,"Message":..},"result":[..]}.
 *
 * It works from what it is sent: logins are checked against data/users.txt, a token is issued and
 * required afterwards ("Authorization: ApiLogin auth=<token>", else error 401), the route of the
 * user is read from data/routes/<login>.json, images from data/files/<guid>.<ext>, and every
 * visit, close, cancel, report and photo the app sends is checked against that route and kept as
 * a JSON record (photos also as image files) under <work>/received/<page>/, where tests and people
 * can read it back (see received(String)). Ids it answers are counters over those records.
 *
 * Run (with Jackson on the classpath, see the README): java stubs.server.StubServer <port> <data folder>
 *     [<work folder>]   (port 0 = any free).
 * In-process: StubServer s = StubServer.start(0, new File("stubs/server/data"));
 *             s.baseUrl() -> "http://127.0.0.1:<port>/";  ...;  s.stop();
 */
package stubs.server;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.json.JsonWriteFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class StubServer {

    /** The data folder of the checkout, relative to the project root (Maven's working folder). */
    public static final File DEFAULT_DATA = new File("stubs/server/data");

    private static final ObjectMapper JSON = JsonMapper.builder().enable(JsonWriteFeature.ESCAPE_NON_ASCII).build();

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final List<String> STORED_PAGES =
            Arrays.asList("route/start", "route/close", "route/cancel", "route/report", "route/photo");

    private final HttpServer http;
    private final File dataDir;
    private final File workDir;
    private final Map<String, String[]> users = new HashMap<String, String[]>(); // login -> {password, role}
    private final Map<String, String> sessions = new HashMap<String, String>(); // token -> login
    private final Map<Long, Visit> visits = new HashMap<Long, Visit>();         // server visit id
    private final Map<Long, Visit> reports = new HashMap<Long, Visit>();        // report id -> its visit
    private final SecureRandom random = new SecureRandom();
    private volatile boolean verbose;

    private static final class Visit {
        final long id;
        final String user;
        final String outletId;
        boolean closed;

        Visit(long id, String user, String outletId) {
            this.id = id;
            this.user = user;
            this.outletId = outletId;
        }
    }

    /** An error answered as the error envelope: code goes to status.error, http is the HTTP status. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final int http;

        Fail(int code, String message) {
            this(code, message, 200);
        }

        Fail(int code, String message, int http) {
            super(message);
            this.code = code;
            this.http = http;
        }
    }

    private StubServer(int port, File dataDir, File workDir) throws IOException {
        this.dataDir = dataDir.getAbsoluteFile();
        this.workDir = workDir.getAbsoluteFile();
        loadUsers();
        loadReceived();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts on port (0 = any free one) with a fresh temporary work folder. */
    public static StubServer start(int port, File dataDir) throws IOException {
        return start(port, dataDir, Files.createTempDirectory("stubserver").toFile());
    }

    /** Starts on port (0 = any free one); records already in workDir are taken up again. */
    public static StubServer start(int port, File dataDir, File workDir) throws IOException {
        if (!new File(dataDir, "users.txt").isFile())
            throw new IOException("no users.txt in data folder " + dataDir.getAbsolutePath());
        return new StubServer(port, dataDir, workDir);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base address the app's setting takes: pages are at baseUrl() + "api/<page>/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public File dataDir() {
        return dataDir;
    }

    public File workDir() {
        return workDir;
    }

    public void stop() {
        http.stop(0);
    }

    /** Prints one line per request (page, HTTP status, start of the answer) to System.out. */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /** Ends every session, so the next request with an old token gets the 401 envelope. */
    public synchronized void dropSessions() {
        sessions.clear();
    }

    /**
     * The records kept for a page ("route/start", "route/close", "route/cancel", "route/report",
     * "route/photo"), oldest first. Each is {"id","page","user","received","visit"?,"fields"}, where
     * fields are the form fields as sent, nested again ("tasks[0][status]" becomes
     * fields.tasks[0].status). A photo record has no "data" field but "file" (the image file's
     * name beside the record, in photoFile) and "bytes".
     */
    public synchronized List<Map<String, Object>> received(String page) throws IOException {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (File f : records(page).values()) out.add(asMap(parse(read(f))));
        return out;
    }

    /** The image file stored with a route/photo record. */
    public File photoFile(Map<String, Object> photoRecord) {
        return new File(folder("route/photo"), String.valueOf(photoRecord.get("file")));
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: StubServer <port> <data folder> [<work folder>]");
            System.exit(2);
        }
        File data = new File(args[1]);
        final StubServer s = args.length > 2
                ? start(Integer.parseInt(args[0]), data, new File(args[2]))
                : start(Integer.parseInt(args[0]), data);
        s.verbose = true;
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("StubServer at " + s.baseUrl() + " data=" + s.dataDir + " work=" + s.workDir);
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        String page = "?";
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/api/")) throw new Fail(404, "no such page: " + path, 404);
            page = path.substring("/api/".length());
            if (page.endsWith("/")) page = page.substring(0, page.length() - 1); // ".../api/%s/"
            if (!"POST".equals(ex.getRequestMethod()))
                throw new Fail(405, "only POST is answered", 405);
            Map<String, String> form = readForm(ex);
            List<Object> result;
            synchronized (this) {
                result = dispatch(page, form, ex.getRequestHeaders().getFirst("Authorization"));
            }
            body = envelope(0, null, result);
        } catch (Fail f) {
            status = f.http;
            body = envelope(f.code, f.getMessage(), new ArrayList<Object>());
        } catch (RuntimeException e) {
            status = 500;
            body = envelope(500, e.toString(), new ArrayList<Object>());
        }
        if (verbose) System.out.println(ex.getRequestMethod() + " /api/" + page + " -> " + status + " "
                + (body.length() > 200 ? body.substring(0, 200) + "..." : body));
        byte[] bytes = body.getBytes(StandardCharsets.US_ASCII); // write escapes non-ASCII
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        String text = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        Map<String, String> form = new LinkedHashMap<String, String>();
        if (text.trim().isEmpty()) return form;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return form;
    }

    /** JSON as plain maps, lists, numbers and strings. */
    private static Object parse(String text) throws IOException {
        return JSON.readValue(text, Object.class);
    }

    /** Every non-ASCII character escaped, so the app reads it whatever charset it decodes with. */
    private static String write(Object value) {
        try {
            return JSON.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String envelope(int error, String message, List<Object> result) {
        Map<String, Object> st = new LinkedHashMap<String, Object>();
        st.put("code", error == 0 ? "ok" : "error");
        st.put("error", (long) error);
        st.put("Message", message == null ? "" : message);
        Map<String, Object> env = new LinkedHashMap<String, Object>();
        env.put("date", new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(new Date()));
        env.put("status", st);
        env.put("result", result);
        return write(env);
    }

    // ---------------------------------------------------------------- pages

    private List<Object> dispatch(String page, Map<String, String> form, String authorization) throws IOException {
        boolean known = page.equals("login") || page.equals("logout") || page.equals("route/download")
                || STORED_PAGES.contains(page) || page.startsWith("file/");
        if (!known) throw new Fail(404, "no such page: " + page, 404);
        if (page.equals("login")) return login(form);

        String token = token(authorization);
        String user = token == null ? null : sessions.get(token);
        if (user == null) throw new Fail(401, "authorization required: token missing or stale");

        if (page.equals("logout")) {
            sessions.remove(token);
            return list();
        }
        if (page.startsWith("file/")) return file(page.substring("file/".length()));
        Map<String, Object> route = route(user);
        if (page.equals("route/download")) return list(route);
        if (page.equals("route/start")) return start(user, route, form);
        if (page.equals("route/close")) return close(user, form);
        if (page.equals("route/cancel")) return cancel(user, route, form);
        if (page.equals("route/report")) return report(user, route, form);
        return photo(user, route, form);
    }

    private List<Object> login(Map<String, String> form) {
        String login = form.get("login");
        String password = form.get("password");
        String role = form.get("role");
        if (login == null || password == null) throw new Fail(400, "login and password are required");
        String[] u = users.get(login);
        if (u == null || !u[0].equals(password)) throw new Fail(403, "wrong login or password");
        if (!u[1].equals(role)) throw new Fail(403, "user " + login + " has no role " + role);
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, login);
        return list(map("token", token, "login", login, "role", role));
    }

    private List<Object> start(String user, Map<String, Object> route, Map<String, String> form) throws IOException {
        String outlet = require(form, "outlet_id");
        if (!ids(route, "outlets", "outlet_id").contains(outlet))
            throw new Fail(400, "outlet_id " + outlet + " is not in the route");
        requireDate(form, "created");
        if (form.containsKey("reason")) checkReason(route, form.get("reason"), 1);
        long id = store("route/start", user, form, null, -1);
        visits.put(id, new Visit(id, user, outlet));
        return list(map("id", id));
    }

    private List<Object> close(String user, Map<String, String> form) throws IOException {
        Visit v = null;
        if (form.containsKey("visit_id")) {
            v = visit(user, form.get("visit_id"));
        } else {
            // Without visit_id the user's latest open visit is the one closed, if there is one.
            for (Visit o : visits.values())
                if (o.user.equals(user) && !o.closed && (v == null || o.id > v.id)) v = o;
        }
        requireDate(form, "closed");
        store("route/close", user, form, null, v == null ? -1 : v.id);
        if (v != null) v.closed = true;
        return list();
    }

    private List<Object> cancel(String user, Map<String, Object> route, Map<String, String> form) throws IOException {
        String outlet = require(form, "outlet_id");
        if (!ids(route, "outlets", "outlet_id").contains(outlet))
            throw new Fail(400, "outlet_id " + outlet + " is not in the route");
        checkReason(route, require(form, "reason"), 4);
        require(form, "created");
        store("route/cancel", user, form, null, -1);
        return list();
    }

    private List<Object> report(String user, Map<String, Object> route, Map<String, String> form) throws IOException {
        Visit v = visit(user, require(form, "visit_id"));
        String scheduleId = require(form, "schedule_id");
        Map<String, Object> schedule = null;
        for (Object o : array(route, "schedule"))
            if (scheduleId.equals(str(asMap(o).get("id")))) schedule = asMap(o);
        // 513 is the code the app knows for "report written against a wrong schedule".
        if (schedule == null || !v.outletId.equals(str(schedule.get("outlet_id"))))
            throw new Fail(513, "schedule_id " + scheduleId + " is not a schedule of outlet " + v.outletId);
        requireDate(form, "start");
        requireDate(form, "end");

        Map<String, Object> f = nest(form);
        checkCount(f, "values", "values_count");
        checkCount(f, "productcounts", "products_count");
        checkCount(f, "tasks", "task_count");
        Set<String> skus = new HashSet<String>(), tasks = new HashSet<String>(), indicators = new HashSet<String>();
        for (Object p : array(route, "projects")) {
            skus.addAll(ids(asMap(p), "sku", "id"));
            tasks.addAll(ids(asMap(p), "tasks", "id"));
            indicators.addAll(ids(asMap(p), "indicators", "id"));
            for (Object t : array(asMap(p), "tasks")) indicators.addAll(ids(asMap(t), "indicators", "id"));
        }
        for (Map<String, Object> e : entries(f.get("values"))) {
            checkIn(skus, e.get("sku_id"), "values sku_id");
            if (e.containsKey("reason")) checkReason(route, str(e.get("reason")), 3);
            else checkIn(indicators, e.get("indicator_id"), "values indicator_id");
        }
        for (Map<String, Object> e : entries(f.get("productcounts"))) checkIn(skus, e.get("sku_id"), "productcounts sku_id");
        for (Map<String, Object> e : entries(f.get("tasks"))) {
            checkIn(tasks, e.get("task_id"), "tasks task_id");
            if (e.containsKey("reason")) checkReason(route, str(e.get("reason")), 2);
            for (Map<String, Object> val : entries(e.get("values")))
                checkIn(indicators, val.get("indicator_id"), "task values indicator_id");
        }
        for (Map<String, Object> e : entries(f.get("comments")))
            checkIn(ids(route, "comments", "id"), e.get("comment_id"), "comments comment_id");

        long id = store("route/report", user, form, null, v.id);
        reports.put(id, v);
        return list(map("id", id));
    }

    private List<Object> photo(String user, Map<String, Object> route, Map<String, String> form) throws IOException {
        String data = require(form, "data");
        String hash = require(form, "hash");
        if (!md5(data).equalsIgnoreCase(hash)) throw new Fail(400, "hash is not the MD5 of data");
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw new Fail(400, "data is not base64: " + e.getMessage());
        }
        if (image.length == 0) throw new Fail(400, "data is empty");
        String type = require(form, "type");
        long visitId = -1;
        if (type.equals("0") || type.equals("3")) {
            visitId = visit(user, require(form, "visit_id")).id;
        }
        if (type.equals("3") || type.equals("1") || type.equals("2")) {
            Visit rv = reports.get(parseId(require(form, "report_id")));
            if (rv == null || !rv.user.equals(user)) throw new Fail(404, "unknown report_id " + form.get("report_id"));
            if (visitId != -1 && rv.id != visitId) throw new Fail(400, "report_id is not of visit_id");
            visitId = rv.id;
        }
        if (type.equals("3") && form.containsKey("task_id")) {
            Set<String> tasks = new HashSet<String>();
            for (Object p : array(route, "projects")) tasks.addAll(ids(asMap(p), "tasks", "id"));
            checkIn(tasks, form.get("task_id"), "task_id");
        } else if (type.equals("1") || type.equals("2")) {
            String step = require(form, "step");
            if (!step.equals("1") && !step.equals("2")) throw new Fail(400, "step must be 1 or 2");
            if (form.containsKey("category_id"))
                checkIn(ids(asMap(route.get("static")), "skucategories", "id"), form.get("category_id"), "category_id");
        } else if (type.equals("4")) {
            checkIn(ids(route, "comments", "id"), require(form, "comment_id"), "comment_id");
        } else if (!type.equals("0") && !type.equals("3")) {
            throw new Fail(400, "unknown photo type " + type);
        }
        Map<String, String> fields = new LinkedHashMap<String, String>(form);
        fields.remove("data");
        long id = store("route/photo", user, fields, image, visitId);
        return list(map("id", id));
    }

    private List<Object> file(String guid) throws IOException {
        if (!guid.matches("[A-Za-z0-9_-]+")) throw new Fail(400, "bad file guid '" + guid + "'");
        File[] files = new File(dataDir, "files").listFiles();
        if (files != null) {
            for (File f : files) {
                String n = f.getName();
                if (n.equals(guid) || n.startsWith(guid + ".")) {
                    String b64 = Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath()));
                    return list(map("guid", guid, "name", n, "data", b64));
                }
            }
        }
        throw new Fail(404, "no file " + guid);
    }

    // ---------------------------------------------------------------- checks

    private static String token(String authorization) {
        if (authorization == null || !authorization.trim().startsWith("ApiLogin")) return null;
        int at = authorization.indexOf("auth=");
        if (at < 0) return null;
        String t = authorization.substring(at + 5).trim();
        int end = t.indexOf(',');
        return end < 0 ? t : t.substring(0, end).trim();
    }

    private Map<String, Object> route(String user) throws IOException {
        File f = new File(dataDir, "routes/" + user + ".json");
        if (!f.isFile()) throw new Fail(404, "no route for user " + user);
        return asMap(parse(read(f)));
    }

    private Visit visit(String user, String id) {
        Visit v = visits.get(parseId(id));
        if (v == null || !v.user.equals(user)) throw new Fail(404, "unknown visit_id " + id);
        return v;
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "not an id: '" + id + "'");
        }
    }

    private static String require(Map<String, String> form, String name) {
        String v = form.get(name);
        if (v == null || v.isEmpty()) throw new Fail(400, "field " + name + " is required");
        return v;
    }

    private static void requireDate(Map<String, String> form, String name) {
        SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT);
        f.setLenient(false);
        try {
            f.parse(require(form, name));
        } catch (ParseException e) {
            throw new Fail(400, "field " + name + " is not " + DATE_FORMAT + ": " + form.get(name));
        }
    }

    private static void checkReason(Map<String, Object> route, String reason, int type) {
        for (Object o : array(asMap(route.get("static")), "reasons")) {
            Map<String, Object> r = asMap(o);
            if (reason.equals(str(r.get("id"))) && String.valueOf(type).equals(str(r.get("type")))) return;
        }
        throw new Fail(400, "reason " + reason + " is not a reason of type " + type);
    }

    private static void checkIn(Set<String> ids, Object id, String what) {
        if (!ids.contains(str(id))) throw new Fail(400, what + " " + id + " is not in the route");
    }

    private static void checkCount(Map<String, Object> f, String list, String countField) {
        int n = entries(f.get(list)).size();
        String sent = f.get(countField) == null ? null : str(f.get(countField));
        if (sent != null && !sent.equals(String.valueOf(n)))
            throw new Fail(400, countField + " is " + sent + " but " + n + " " + list + " were sent");
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- records

    private File folder(String page) {
        return new File(workDir, "received/" + page.replace('/', '_'));
    }

    /** Record files of a page by id. */
    private TreeMap<Long, File> records(String page) {
        TreeMap<Long, File> out = new TreeMap<Long, File>();
        File[] files = folder(page).listFiles();
        if (files != null) {
            for (File f : files) {
                String n = f.getName();
                if (n.matches("[0-9]+\\.json")) out.put(Long.parseLong(n.substring(0, n.length() - 5)), f);
            }
        }
        return out;
    }

    private long store(String page, String user, Map<String, String> form, byte[] image, long visitId) throws IOException {
        File dir = folder(page);
        TreeMap<Long, File> existing = records(page);
        long id = existing.isEmpty() ? 1 : existing.lastKey() + 1;
        Map<String, Object> rec = new LinkedHashMap<String, Object>();
        rec.put("id", id);
        rec.put("page", page);
        rec.put("user", user);
        rec.put("received", new SimpleDateFormat(DATE_FORMAT).format(new Date()));
        if (visitId >= 0) rec.put("visit", visitId);
        if (image != null) {
            boolean png = image.length > 3 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
            String name = id + (png ? ".png" : ".jpg");
            rec.put("file", name);
            rec.put("bytes", (long) image.length);
            dir.mkdirs();
            Files.write(new File(dir, name).toPath(), image);
        }
        rec.put("fields", nest(form));
        dir.mkdirs();
        Files.write(new File(dir, id + ".json").toPath(), write(rec).getBytes(StandardCharsets.US_ASCII));
        return id;
    }

    /** Takes up visits and reports already kept in the work folder, so ids go on across runs. */
    private void loadReceived() throws IOException {
        for (File f : records("route/start").values()) {
            Map<String, Object> r = asMap(parse(read(f)));
            long id = ((Number) r.get("id")).longValue();
            visits.put(id, new Visit(id, str(r.get("user")), str(asMap(r.get("fields")).get("outlet_id"))));
        }
        for (File f : records("route/close").values()) {
            Object v = asMap(parse(read(f))).get("visit");
            if (v != null && visits.containsKey(((Number) v).longValue())) visits.get(((Number) v).longValue()).closed = true;
        }
        for (File f : records("route/report").values()) {
            Map<String, Object> r = asMap(parse(read(f)));
            Visit v = visits.get(((Number) r.get("visit")).longValue());
            if (v != null) reports.put(((Number) r.get("id")).longValue(), v);
        }
    }

    private void loadUsers() throws IOException {
        for (String line : read(new File(dataDir, "users.txt")).split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] p = line.split("\\s+");
            if (p.length >= 3) users.put(p[0], new String[]{p[1], p[2]});
        }
    }

    // ---------------------------------------------------------------- small helpers

    /**
     * Form keys in the app's bracket form back into a tree: "tasks[0][values][1][indicator_id]"
     * becomes tasks -> [ {values -> [ ?, {indicator_id} ]} ]. Objects whose keys are exactly
     * 0..n-1 become lists.
     */
    static Map<String, Object> nest(Map<String, String> form) {
        Map<String, Object> root = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, String> e : form.entrySet()) {
            String key = e.getKey();
            List<String> parts = new ArrayList<String>();
            int b = key.indexOf('[');
            if (b <= 0 || !key.endsWith("]")) {
                parts.add(key);
            } else {
                parts.add(key.substring(0, b));
                parts.addAll(Arrays.asList(key.substring(b + 1, key.length() - 1).split("\\]\\[", -1)));
            }
            Map<String, Object> at = root;
            for (int i = 0; i < parts.size() - 1; i++) {
                Object next = at.get(parts.get(i));
                if (!(next instanceof Map)) {
                    next = new LinkedHashMap<String, Object>();
                    at.put(parts.get(i), next);
                }
                at = asMap(next);
            }
            at.put(parts.get(parts.size() - 1), e.getValue());
        }
        return asMap(listify(root));
    }

    private static Object listify(Object o) {
        if (!(o instanceof Map)) return o;
        Map<String, Object> m = asMap(o);
        for (Map.Entry<String, Object> e : m.entrySet()) e.setValue(listify(e.getValue()));
        for (int i = 0; i < m.size(); i++) if (!m.containsKey(String.valueOf(i))) return m;
        List<Object> l = new ArrayList<Object>();
        for (int i = 0; i < m.size(); i++) l.add(m.get(String.valueOf(i)));
        return m.isEmpty() ? m : l;
    }

    /** The objects of a nested list (or of an object keyed by indexes); none for a missing one. */
    private static List<Map<String, Object>> entries(Object o) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        Iterable<?> items = o instanceof List ? (List<?>) o
                : o instanceof Map ? asMap(o).values() : Collections.emptyList();
        for (Object x : items) if (x instanceof Map) out.add(asMap(x));
        return out;
    }

    private static Set<String> ids(Map<String, Object> parent, String arrayName, String idName) {
        Set<String> out = new HashSet<String>();
        for (Object o : array(parent, arrayName)) if (o instanceof Map) out.add(str(asMap(o).get(idName)));
        return out;
    }

    private static List<?> array(Map<String, Object> parent, String name) {
        Object a = parent == null ? null : parent.get(name);
        return a instanceof List ? (List<?>) a : Collections.emptyList();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return (Map<String, Object>) o;
    }

    private static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    private static List<Object> list(Object... items) {
        return new ArrayList<Object>(Arrays.asList(items));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
