// Stand-in backend of the clinic app: the HTTP server on loopback. Every POST (or GET with a tag)
// under /app/ is dispatched on its form field "tag"; it also serves the clinic image
// (app/getImage.php), the speciality list (app/specialities.php) and the uploaded images (uploads/...).
// Run: java -cp <classes>:gson-2.10.1.jar backend.BackendServer [port, default 8085] [data.json]
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Store.Clinic;
import backend.Store.Rec;

public class BackendServer {

    /** One action of the server: the reply is raw text (a String) or an object sent as JSON. */
    interface Handler {
        Object handle(Req q) throws Exception;
    }

    /** A refused request; the message goes back under the error keys the screens read. */
    static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    /** The fields of one request and the clinic/user its session id names. */
    static class Req {
        final Map<String, String> p;
        final Store db;
        final String base;
        Clinic c;
        Rec user;

        Req(Map<String, String> p, Store db, String base) {
            this.p = p;
            this.db = db;
            this.base = base;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        Clinic clinic() {
            if (c == null) throw new Fail("Invalid session, please login again");
            return c;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final int TRIAL_DAYS = 30;
    static final int SIGNUP_CREDITS = 100;
    static final Map<String, Handler> HANDLERS = new HashMap<>();

    static {
        AccountCalls.register(HANDLERS);
        PatientCalls.register(HANDLERS);
        ClinicalCalls.register(HANDLERS);
        MoneyCalls.register(HANDLERS);
        Documents.register(HANDLERS);
    }

    final Store db;
    final File dataFile;
    private HttpServer server;

    BackendServer(Store db, File dataFile) {
        this.db = db;
        this.dataFile = dataFile;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        File file = args.length > 1 ? new File(args[1]) : null;
        BackendServer s = new BackendServer(Store.load(file), file);
        s.start(port);
        System.out.println("Jithya backend listening on http://127.0.0.1:" + s.port() + "/");
    }

    void start(int port) throws Exception {
        System.setProperty("sun.net.httpserver.nodelay", "true"); // else each reply waits ~40 ms (Nagle)
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.createContext("/calendar/v3/", new CalendarCalls(db, dataFile)::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
    }

    int port() {
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) p.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/";
            byte[] body;
            String type = "application/json; charset=utf-8";
            synchronized (db) {
                if (path.startsWith("/uploads/")) {
                    String b64 = db.files.get(path.substring(1));
                    body = b64 == null ? new byte[0] : Base64.getDecoder().decode(b64);
                    type = "image/jpeg";
                } else if (path.endsWith("/getImage.php")) {
                    Req q = request(p, base);
                    String b64 = q.c == null ? null : db.files.get(q.c.info.g("clinicimg"));
                    body = b64 == null ? new byte[0] : Base64.getDecoder().decode(b64);
                    type = "image/jpeg";
                } else if (path.endsWith("/specialities.php")) {
                    body = GSON.toJson(AccountCalls.specialities()).getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("/app/") && p.containsKey("tag")) {
                    Object reply = dispatch(request(p, base));
                    if (reply instanceof String) type = "text/plain; charset=utf-8";
                    body = (reply instanceof String ? (String) reply : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8);
                    db.save(dataFile);
                } else {
                    body = GSON.toJson(failure("Unknown request " + path)).getBytes(StandardCharsets.UTF_8);
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private Req request(Map<String, String> p, String base) {
        Req q = new Req(p, db, base);
        String sid = q.s("cid");
        int dash = sid.indexOf('-');
        q.c = db.clinics.get(dash < 0 ? sid : sid.substring(0, dash));
        if (q.c != null && dash >= 0) {
            q.user = find(q.c.users, "userId", sid.substring(dash + 1));
            if (q.user == null) q.c = null;
        }
        return q;
    }

    static Object dispatch(Req q) {
        Handler h = HANDLERS.get(q.s("tag"));
        try {
            if (h == null) throw new Fail("Unknown tag " + q.s("tag"));
            return h.handle(q);
        } catch (Fail f) {
            return failure(f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return failure("Server error: " + e);
        }
    }

    /** A refusal carries no "success" key (several screens treat a missing one as the failure). */
    static Map<String, Object> failure(String msg) {
        return obj("error", msg, "error_msg", msg, "status", "Fail", "status_msg", msg, "msg", msg);
    }

    // ---------------------------------------------------------------- form and row helpers

    static Map<String, String> form(String raw) throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            m.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = obj("success", "Success");
        m.putAll(obj(kv));
        return m;
    }

    static Rec rec(Object... kv) {
        return new Rec().with(kv);
    }

    static Rec find(List<Rec> list, String key, String value) {
        for (Rec r : list) if (r.g(key).equals(value)) return r;
        return null;
    }

    static Rec need(List<Rec> list, String key, String value, String what) {
        Rec r = find(list, key, value);
        if (r == null || value.isEmpty()) throw new Fail(what + " not found");
        return r;
    }

    static List<Rec> where(List<Rec> list, Predicate<Rec> p) {
        List<Rec> out = new ArrayList<>();
        for (Rec r : list) if (p.test(r)) out.add(r);
        return out;
    }

    static void require(boolean cond, String msg) {
        if (!cond) throw new Fail(msg);
    }

    /** Splits a pipe list the way the app does (trailing empties dropped). */
    static List<String> pipes(String s) {
        if (s == null || s.isEmpty()) return new ArrayList<>();
        return new ArrayList<>(Arrays.asList(s.split("\\|")));
    }

    static String at(List<String> l, int i) {
        return i < l.size() ? l.get(i) : "";
    }

    // ---------------------------------------------------------------- numbers and dates

    static double num(String s) {
        String t = s == null ? "" : s.replaceAll("(?i)rs\\.?|,|\\s", "");
        try {
            return t.isEmpty() ? 0 : Double.parseDouble(t);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String whole(double v) {
        return String.valueOf(Math.round(v));
    }

    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter HM12 = DateTimeFormatter.ofPattern("hh:mm a", java.util.Locale.US);
    private static final Pattern DATE = Pattern.compile("(\\d{1,4})[-/](\\d{1,2})[-/](\\d{1,4})");
    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})(?::(\\d{2}))?\\s*([AaPp][Mm])?");

    /** The day of any date shape the app sends (yyyy-M-d, d-M-yyyy, d/M/yyyy, with or without time). */
    static LocalDate day(String s) {
        Matcher m = DATE.matcher(s == null ? "" : s);
        if (!m.find()) return null;
        try {
            if (m.group(1).length() == 4)
                return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
            return LocalDate.of(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1)));
        } catch (Exception e) {
            return null;
        }
    }

    /** The time of day in such a text, after its date (00:00 when none). */
    static LocalTime time(String s) {
        String t = s == null ? "" : s;
        Matcher d = DATE.matcher(t);
        if (d.find()) t = t.substring(d.end());
        Matcher m = TIME.matcher(t);
        if (!m.find()) return LocalTime.MIDNIGHT;
        int h = Integer.parseInt(m.group(1)) % 24;
        String ampm = m.group(4);
        if (ampm != null) h = h % 12 + (ampm.equalsIgnoreCase("pm") ? 12 : 0);
        return LocalTime.of(h, Integer.parseInt(m.group(2)));
    }

    static boolean between(String date, LocalDate from, LocalDate to) {
        LocalDate d = day(date);
        return d != null && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    static String today() {
        return LocalDate.now().format(DMY);
    }

    static String now() {
        return LocalDateTime.now().format(TS);
    }

    // ---------------------------------------------------------------- images and outbox

    /** Stores an uploaded Base64 image (Base64.DEFAULT, with newlines) and returns its served path. */
    static String saveImage(Req q, String path, String base64) {
        String clean = base64.replaceAll("\\s", "");
        require(!clean.isEmpty(), "No image");
        Base64.getDecoder().decode(clean); // refuse what is not Base64
        q.db.files.put(path, clean);
        return path;
    }

    static String url(Req q, String path) {
        return path == null || path.isEmpty() ? "" : q.base + path;
    }

    /** Text messages go to the clinic's outbox (printed) and spend its credits; false when out of them. */
    static boolean sms(Clinic c, String to, String text) {
        int cost = Math.max(1, (text.length() + 159) / 160);
        if (to == null || to.isEmpty() || c.credits < cost) return false;
        c.credits -= cost;
        outbox(c, "SMS", to, text);
        return true;
    }

    static void email(Clinic c, String to, String subject, String body) {
        outbox(c, "EMAIL", to, subject + "\n" + body);
    }

    static void outbox(Clinic c, String type, String to, String text) {
        c.outbox.add(rec("type", type, "to", to, "text", text, "date", now()));
        String first = text.split("\n", 2)[0];
        System.out.println("OUTBOX " + c.id + " " + type + " " + to + ": " + first);
    }

    /** Dialling codes of the countries the pickers send by ISO code or name. */
    static final String[][] COUNTRIES = {
            {"IN", "India", "91"}, {"US", "United States", "1"}, {"GB", "United Kingdom", "44"},
            {"AE", "United Arab Emirates", "971"}, {"SA", "Saudi Arabia", "966"}, {"QA", "Qatar", "974"},
            {"OM", "Oman", "968"}, {"KW", "Kuwait", "965"}, {"BH", "Bahrain", "973"}, {"SG", "Singapore", "65"},
            {"MY", "Malaysia", "60"}, {"LK", "Sri Lanka", "94"}, {"NP", "Nepal", "977"}, {"BD", "Bangladesh", "880"},
            {"PK", "Pakistan", "92"}, {"CA", "Canada", "1"}, {"AU", "Australia", "61"}, {"NZ", "New Zealand", "64"},
            {"DE", "Germany", "49"}, {"FR", "France", "33"}, {"ZA", "South Africa", "27"}, {"KE", "Kenya", "254"},
            {"NG", "Nigeria", "234"}};

    static String[] country(String isoOrName) {
        for (String[] c : COUNTRIES)
            if (c[0].equalsIgnoreCase(isoOrName) || c[1].equalsIgnoreCase(isoOrName) || c[2].equals(isoOrName)) return c;
        return null;
    }

    static String dial(String isoOrName) {
        String[] c = country(isoOrName);
        return c == null ? "" : c[2];
    }
}
