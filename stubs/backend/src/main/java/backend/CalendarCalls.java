// Stand-in for Google's calendar server (Calendar API v3), the part the app calls: insert, get, update
// and delete of events in an account's primary calendar ("primary" or the account's own name), kept
// per account, with ids it makes. Served under <server_url>calendar/v3/, the path the Calendar API
// client builds from its root URL. The account is the one the bearer token names: the test host's
// sign-in stand-in hands out "account:<name>" tokens. Wire form: the event JSON the client sends
// (gzipped) and reads; a missing event is a 404 and a missing token a 401, with Google's error JSON.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

class CalendarCalls {
    private static final Pattern PATH = Pattern.compile("/calendar/v3/calendars/([^/]+)/events(?:/([^/]+))?");

    private final Store db;
    private final File dataFile;

    CalendarCalls(Store db, File dataFile) {
        this.db = db;
        this.dataFile = dataFile;
    }

    void serve(HttpExchange ex) {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String account = auth != null && auth.startsWith("Bearer account:") ? auth.substring("Bearer account:".length()) : null;
            Matcher m = PATH.matcher(ex.getRequestURI().getPath());
            InputStream in = "gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding")) ? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody();
            String method = ex.getRequestMethod(), body = new String(BackendServer.readAll(in), StandardCharsets.UTF_8);
            int status = 200;
            Object reply;
            synchronized (db) {
                Map<String, String> events = account == null ? null : db.calendars.computeIfAbsent(account, a -> new LinkedHashMap<>());
                String id = m.matches() ? m.group(2) : null;
                if (account == null) {
                    status = 401;
                    reply = error(401, "authError", "Login Required");
                } else if (!m.matches() || !(m.group(1).equals("primary") || m.group(1).equals(account))) {
                    status = 404;
                    reply = error(404, "notFound", "Not Found");
                } else if (id == null && method.equals("POST")) {
                    // Any JSON object is stored as it was sent, plus the fields set below.
                    // Google's events.insert rejects an event without start or end, but this stub
                    // has no such check. It also adds no etag, htmlLink or iCalUID, which Google's
                    // reply carries.
                    JsonObject event = JsonParser.parseString(body).getAsJsonObject();
                    id = UUID.randomUUID().toString().replace("-", "");
                    event.addProperty("kind", "calendar#event");
                    event.addProperty("id", id);
                    if (!event.has("status")) event.addProperty("status", "confirmed");
                    event.addProperty("created", Instant.now().toString());
                    event.addProperty("updated", Instant.now().toString());
                    JsonObject organizer = new JsonObject();
                    organizer.addProperty("email", account);
                    organizer.addProperty("self", true);
                    event.add("creator", organizer);
                    event.add("organizer", organizer);
                    events.put(id, event.toString());
                    reply = event;
                } else if (id == null || !events.containsKey(id)) {
                    status = 404;
                    reply = error(404, "notFound", "Not Found");
                } else if (method.equals("GET")) {
                    reply = JsonParser.parseString(events.get(id));
                } else if (method.equals("PUT")) {
                    JsonObject old = JsonParser.parseString(events.get(id)).getAsJsonObject();
                    JsonObject event = JsonParser.parseString(body).getAsJsonObject();
                    for (String kept : new String[]{"kind", "id", "created", "creator", "organizer"}) event.add(kept, old.get(kept));
                    if (!event.has("status")) event.addProperty("status", "confirmed");
                    event.addProperty("updated", Instant.now().toString());
                    events.put(id, event.toString());
                    reply = event;
                } else if (method.equals("DELETE")) {
                    events.remove(id);
                    status = 204;
                    reply = null;
                } else {
                    // Google serves a GET with no event id as events.list and PATCH as
                    // events.patch. Here a GET with no id ends in the 404 above, and PATCH ends in
                    // this 405.
                    status = 405;
                    reply = error(405, "methodNotAllowed", "Method Not Allowed");
                }
                db.save(dataFile);
            }
            byte[] out = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static JsonObject error(int code, String reason, String message) {
        return JsonParser.parseString(BackendServer.GSON.toJson(BackendServer.obj("error", BackendServer.obj("errors",
                new Object[]{BackendServer.obj("domain", "global", "reason", reason, "message", message)},
                "code", code, "message", message)))).getAsJsonObject();
    }
}
