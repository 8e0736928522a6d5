package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;

/** Starts the stand-in backend once on a free loopback port; the tests talk to it over HTTP. */
public abstract class BackendTestBase {

    static BackendServer server;
    static String base;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server != null) return;
        server = new BackendServer(new Store(), null);
        server.start(0);
        base = "http://127.0.0.1:" + server.port() + "/";
    }

    static byte[] http(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(out);
        }
        return out.toByteArray();
    }

    /** Posts tag, k1, v1, ... to app/api.php and returns the body. */
    static String post(String tag, String... kv) throws Exception {
        return postTo("app/api.php", tag, kv);
    }

    static String postTo(String path, String tag, String... kv) throws Exception {
        StringBuilder f = new StringBuilder("tag=" + URLEncoder.encode(tag, "UTF-8"));
        for (int i = 0; i + 1 < kv.length; i += 2)
            f.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        return new String(http(path, f.toString()), StandardCharsets.UTF_8);
    }

    static JsonObject obj(String tag, String... kv) throws Exception {
        return json(post(tag, kv));
    }

    static JsonObject json(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    static JsonArray arr(String tag, String... kv) throws Exception {
        return JsonParser.parseString(post(tag, kv)).getAsJsonArray();
    }

    static String s(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The last OUTBOX text sent to a number or address, as the server prints it. */
    static String lastSent(String cid, String to) {
        Store.Rec last = null;
        for (Store.Rec r : server.db.clinics.get(cid.split("-")[0]).outbox) if (r.g("to").equals(to)) last = r;
        return last == null ? null : last.g("text");
    }

    static int counter;

    /** Signs up and verifies a clinic (the OTP read from its outbox) and returns its session id. */
    static String newClinic() throws Exception {
        String email = "owner" + (++counter) + "-" + System.nanoTime() + "@clinic.test";
        String mobile = "98" + String.format("%08d", counter);
        String id = s(obj("chkSignUp", "uname", "Dr Owner", "email", email, "psw", "secret", "clinicname", "Smile Dental",
                "mobile", mobile, "addr1", "1 Main Rd", "addr2", "", "city", "Chennai", "pincode", "600001",
                "state", "Tamil Nadu", "country", "India"), "userid");
        Matcher m = Pattern.compile("code is (\\d{6})").matcher(lastSent(id, mobile));
        m.find();
        assertEquals("Success", s(obj("verify", "userid", id, "code", m.group(1), "ipaddress", ""), "success"));
        return s(obj("login", "email", email, "psw", "secret"), "sessionid");
    }

    static String addPatient(String sid, String name, String mobile) throws Exception {
        return s(obj("newPat", "cid", sid, "pname", name, "mobile", mobile, "email", "", "phonecode", "IN",
                "isautoprofile", "0", "profileid", "", "label", "", "sendmsg", "n"), "pid");
    }

    static String addDoctor(String sid, String name) throws Exception {
        return s(obj("addDoctor", "cid", sid, "name", name, "mobile", "9000011111", "email", "doc@clinic.test",
                "color", "#FF00FF00", "countrycode", "IN"), "ide");
    }
}
