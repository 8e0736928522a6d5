// Stand-in backend of the clinic app: the data the server keeps for every clinic, in memory and,
// when a file is given, saved to it as JSON after every change.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Store {

    /** One stored row: JSON keys to text values, under the keys the app's models read. */
    static class Rec extends LinkedHashMap<String, String> {
        String g(String k) {
            String v = get(k);
            return v == null ? "" : v;
        }

        Rec with(Object... kv) {
            for (int i = 0; i + 1 < kv.length; i += 2) put(String.valueOf(kv[i]), kv[i + 1] == null ? "" : String.valueOf(kv[i + 1]));
            return this;
        }

        Rec copy() {
            Rec r = new Rec();
            r.putAll(this);
            return r;
        }
    }

    static class Clinic {
        String id, login, owner, password, otp, installDate, token;
        boolean verified;
        int credits;
        Rec info = new Rec();          // the Clidetail row
        Rec print = new Rec();         // paper size, offsets, header flag
        Rec autoProfile = new Rec();   // profileauto, prefix, profileid (next number)
        List<String> labels = new ArrayList<>();
        List<Rec> users = new ArrayList<>(), doctors = new ArrayList<>(), treatments = new ArrayList<>(),
                patients = new ArrayList<>(), appointments = new ArrayList<>(), notes = new ArrayList<>(),
                plans = new ArrayList<>(), casesheets = new ArrayList<>(), prescriptions = new ArrayList<>(),
                medications = new ArrayList<>(), templates = new ArrayList<>(), invoices = new ArrayList<>(),
                payments = new ArrayList<>(), photos = new ArrayList<>(), feedback = new ArrayList<>(),
                track = new ArrayList<>(), expenses = new ArrayList<>(), expensePayments = new ArrayList<>(),
                complaints = new ArrayList<>(), findings = new ArrayList<>(), diagnosis = new ArrayList<>(),
                gallery = new ArrayList<>(), messages = new ArrayList<>(), outbox = new ArrayList<>(),
                vendorMail = new ArrayList<>(), delapps = new ArrayList<>(), delpats = new ArrayList<>();
    }

    int seq = 1000;
    Map<String, Clinic> clinics = new LinkedHashMap<>();
    Map<String, String> files = new LinkedHashMap<>(); // served path (uploads/...) -> Base64 bytes
    Map<String, Map<String, String>> calendars = new LinkedHashMap<>(); // Google account -> event id -> event JSON (CalendarCalls)

    String next() {
        return String.valueOf(++seq);
    }

    private static final Gson GSON = new GsonBuilder().create();

    static Store load(File f) throws Exception {
        if (f == null || !f.exists()) return new Store();
        return GSON.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), Store.class);
    }

    void save(File f) throws Exception {
        if (f == null) return;
        File tmp = new File(f.getPath() + ".tmp");
        Files.write(tmp.toPath(), GSON.toJson(this).getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
