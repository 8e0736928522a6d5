// Stand-in backend of the clinic app: the clinic account — signup, OTP, login, session, clinic
// details and logo, users and roles, doctors and treatments, labels, patient-ID numbering, print
// settings, SMS credits and bulk SMS, notifications, vendor feedback, gallery, dashboard syncs.
package backend;

import static backend.BackendServer.*;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import backend.BackendServer.Handler;
import backend.BackendServer.Req;
import backend.Store.Clinic;
import backend.Store.Rec;

class AccountCalls {

    static final List<String> CLIDETAIL_KEYS = Arrays.asList("clinicid", "cname", "address1", "address2", "area",
            "city", "state", "pincode", "lnumber", "cnumber", "email", "landmark", "country", "website", "speciality",
            "smsnumber", "lat", "long", "phonecode");
    static final String[] ROLE_KEYS = {"appsrole", "settingsrole", "ehrrole", "accountsrole", "profilerole"};
    static final String FULL_ROLE = "1-1-1-1";
    private static final Random RANDOM = new Random();

    static void register(Map<String, Handler> h) {
        h.put("chkSignUp", AccountCalls::signup);
        h.put("verify", q -> {
            Clinic c = account(q, q.s("userid"));
            require(c.otp.equals(q.s("code").trim()), "Invalid verification code");
            c.verified = true;
            return ok("success_msg", "Your account is verified");
        });
        h.put("resend", q -> {
            Clinic c = account(q, q.s("userid"));
            require(!c.verified, "Account already verified");
            outbox(c, "SMS", c.info.g("cnumber"), "Your Jithya verification code is " + c.otp);
            return ok();
        });
        h.put("login", AccountCalls::login);
        h.put("clinicsettings", q -> clidetail(q));
        h.put("token", q -> {
            q.clinic().token = q.s("token");
            return "";
        });
        h.put("rmdeviceid", q -> {
            for (Clinic c : q.db.clinics.values()) if (q.s("token").equals(c.token)) c.token = "";
            return "";
        });
        h.put("dashboard", q -> dashboard(q, q.s("date")));
        h.put("dashboardsel", q -> dashboard(q, q.s("date")));
        h.put("dashboardextra", q -> dashboard(q, ""));

        h.put("users", q -> obj("users", q.clinic().users));
        h.put("adduser", q -> {
            Clinic c = q.clinic();
            if (loginTaken(q.db, q.s("email"))) return userFail("This e-mail is already in use");
            Rec u = rec("userId", q.db.next(), "username", q.s("email"), "password", q.s("psw"));
            setRoles(u, q);
            c.users.add(u);
            return ok("ide", u.g("userId"), "success_msg", "User added successfully");
        });
        h.put("edituser", q -> {
            Rec u = need(q.clinic().users, "userId", q.s("userid"), "User");
            if (!u.g("username").equalsIgnoreCase(q.s("email")) && loginTaken(q.db, q.s("email")))
                return userFail("This e-mail is already in use");
            u.with("username", q.s("email"), "password", q.s("psw"));
            setRoles(u, q);
            return ok("success_msg", "User updated successfully");
        });
        h.put("deleteuser", q -> {
            q.clinic().users.remove(need(q.c.users, "userId", q.s("id"), "User"));
            return ok();
        });

        h.put("editClinic", AccountCalls::editClinic);
        h.put("uploadClinicFotosForAndroid", q -> {
            Clinic c = q.clinic();
            String path = saveImage(q, "uploads/clinic/" + c.id + "/" + c.id + ".jpg", q.s("image"));
            c.info.put("clinicimg", path);
            return ok("imgname", q.s("filename"));
        });
        h.put("printSettings", q -> {
            String[] off = q.s("offset").split("\\|", -1);
            q.clinic().print.with("top", off[0], "left", off.length > 1 ? off[1] : "", "papersize", q.s("papersize"),
                    "incheader", q.s("incheader"));
            return ok("success_msg", "Print settings saved");
        });
        h.put("editprofileauto", q -> q.clinic().autoProfile);
        h.put("saveprofile", q -> {
            require(!q.s("prefix").isEmpty() && num(q.s("profileid")) > 0, "Enter a prefix and a starting number");
            q.clinic().autoProfile.with("profileauto", "1", "prefix", q.s("prefix"), "profileid", q.s("profileid"));
            return obj("success", "Profile ID settings saved");
        });
        h.put("changemanual", q -> {
            q.clinic().autoProfile.put("profileauto", "0".equals(q.s("isautoprofile")) ? "0" : "1");
            return obj("success", "Profile ID settings saved");
        });

        h.put("getlables", q -> String.join(",", q.clinic().labels));
        h.put("addlables", q -> {
            String l = q.s("label").trim();
            require(!l.isEmpty() && !l.contains(","), "Enter a label name without commas");
            require(!q.clinic().labels.contains(l), "Label already exists");
            q.c.labels.add(l);
            return ok("labels", String.join(",", q.c.labels));
        });
        h.put("editlables", q -> {
            String old = q.s("oldlabel"), l = q.s("label").trim();
            int i = q.clinic().labels.indexOf(old);
            require(i >= 0, "Label not found");
            require(!l.isEmpty() && !l.contains(","), "Enter a label name without commas");
            require(l.equals(old) || !q.c.labels.contains(l), "Label already exists");
            q.c.labels.set(i, l);
            for (Rec p : q.c.patients) p.put("label", relabel(p.g("label"), old, l));
            return ok("labels", String.join(",", q.c.labels));
        });
        h.put("deletelables", q -> {
            Clinic c = q.clinic();
            c.labels.remove(q.s("label"));
            for (Rec p : c.patients) p.put("label", relabel(p.g("label"), q.s("label"), ""));
            return String.join(",", c.labels);
        });

        h.put("getcredits", q -> Arrays.asList("success", q.clinic().credits));
        h.put("sendbulksms", AccountCalls::bulkSms);
        h.put("getmessages", q -> {
            List<Rec> m = new ArrayList<>(q.clinic().messages);
            java.util.Collections.reverse(m);
            return obj("messages", m);
        });
        h.put("appfeedback", q -> vendor(q, "Feedback", "Thank you for your feedback"));
        h.put("reportbug", q -> vendor(q, "Bug report", "Thank you, the bug has been reported"));

        h.put("addDoctor", q -> {
            require(!q.s("name").trim().isEmpty(), "Enter the doctor's name");
            Rec d = rec("id", q.db.next(), "name", q.s("name"), "number", q.s("mobile"), "email", q.s("email"),
                    "color", q.s("color"), "category", "", "speciality", "", "timing", "", "experience", "",
                    "qualification", "", "unavailabledays", "", "fees", "", "filename", "", "gender", "",
                    "_cc", q.s("countrycode"));
            q.clinic().doctors.add(d);
            return ok("ide", d.g("id"));
        });
        h.put("editDoctor", q -> {
            Rec d = need(q.clinic().doctors, "id", q.s("docid"), "Doctor");
            d.with("name", q.s("name"), "number", q.s("mobile"), "email", q.s("email"), "color", q.s("color"),
                    "_cc", q.s("countrycode"));
            return ok();
        });
        h.put("delDocs", q -> {
            q.clinic().doctors.remove(need(q.c.doctors, "id", q.s("id"), "Doctor"));
            return ok();
        });
        h.put("doctorprofile", q -> obj("doctor", List.of(doctor(q, need(q.clinic().doctors, "id", q.s("docid"), "Doctor")))));
        h.put("editdoctorprofile", q -> {
            Rec d = need(q.clinic().doctors, "id", q.s("docid"), "Doctor");
            for (String k : new String[]{"name", "speciality", "qualification", "experience", "timing",
                    "unavailabledays", "fees", "gender", "category"})
                if (q.p.containsKey(k)) d.put(k, q.s(k));
            return ok("success_msg", "Profile updated successfully", "datapercent", percent(d));
        });
        h.put("uploadDoctorFotosForAndroid", q -> {
            Clinic c = q.clinic();
            Rec d = need(c.doctors, "id", q.s("docid"), "Doctor");
            String name = d.g("id") + ".jpg";
            String path = saveImage(q, "uploads/doctors_photo/" + c.id + "/main/" + name, q.s("image"));
            d.with("profilepic", name, "filename", q.s("filename"));
            return ok("imgname", name, "imgurl", url(q, path));
        });
        h.put("publicProfile", q -> {
            List<Object> out = new ArrayList<>();
            for (Rec d : q.clinic().doctors) out.add(doctor(q, d));
            return obj("publicprofile", out);
        });

        h.put("addTreatment", q -> {
            require(!q.s("name").trim().isEmpty(), "Enter the treatment name");
            Rec t = rec("id", q.db.next(), "name", q.s("name"), "cost", q.s("price"));
            q.clinic().treatments.add(t);
            return ok("ide", t.g("id"));
        });
        h.put("editTreatment", q -> {
            need(q.clinic().treatments, "id", q.s("id"), "Treatment").with("name", q.s("name"), "cost", q.s("price"));
            return ok();
        });
        h.put("delTreats", q -> {
            q.clinic().treatments.remove(need(q.c.treatments, "id", q.s("id"), "Treatment"));
            return ok();
        });

        h.put("getgallery", q -> {
            List<Rec> out = new ArrayList<>();
            for (Rec g : q.clinic().gallery) out.add(g.copy().with("imgurl", url(q, g.g("_img"))));
            return obj("gallery", strip(out));
        });
        h.put("uploadGalleryFotosForAndroid", q -> {
            Clinic c = q.clinic();
            String id = q.db.next(), name = id + ".jpg";
            String path = saveImage(q, "uploads/gallery/" + c.id + "/" + name, q.s("image"));
            c.gallery.add(rec("id", id, "imgname", name, "desc", q.s("description"), "date", today(), "_img", path));
            return ok("id", id, "imgname", name, "imgurl", url(q, path));
        });
        h.put("delGalleryFotos", q -> {
            Rec g = need(q.clinic().gallery, "imgname", q.s("imgname"), "Photo");
            q.c.gallery.remove(g);
            q.db.files.remove(g.g("_img"));
            return obj("status", "Success", "message", "Photo deleted");
        });
    }

    // ---------------------------------------------------------------- account

    static Object signup(Req q) {
        for (String k : new String[]{"uname", "email", "psw", "clinicname", "mobile"})
            require(!q.s(k).trim().isEmpty(), "Please fill all the fields");
        require(q.s("email").contains("@"), "Enter a valid e-mail id");
        require(!loginTaken(q.db, q.s("email")), "This e-mail is already registered");
        Clinic c = new Clinic();
        c.id = q.db.next();
        c.login = q.s("email").trim();
        c.owner = q.s("uname");
        c.password = q.s("psw");
        c.otp = String.valueOf(100000 + RANDOM.nextInt(900000));
        c.installDate = today();
        c.credits = SIGNUP_CREDITS;
        String[] ctry = country(q.s("country"));
        c.info.with("clinicid", c.id, "cname", q.s("clinicname"), "address1", q.s("addr1"), "address2", q.s("addr2"),
                "area", "", "city", q.s("city"), "state", q.s("state"), "pincode", q.s("pincode"), "lnumber", "",
                "cnumber", q.s("mobile"), "email", c.login, "landmark", "", "country", q.s("country"), "website", "",
                "speciality", "", "smsnumber", q.s("mobile"), "lat", "", "long", "",
                "phonecode", ctry == null ? "91" : ctry[2]);
        String iso = ctry == null ? "IN" : ctry[0];
        c.info.with("mCode", iso, "aCode", iso, "cCode", iso);
        c.autoProfile.with("profileauto", "0", "prefix", "", "profileid", "1");
        c.print.with("top", "0", "left", "0", "papersize", "a4", "incheader", "1");
        c.messages.add(rec("date", today(), "message", "Welcome to Jithya, " + c.owner + ". Your " + TRIAL_DAYS
                + " day trial ends on " + LocalDate.now().plusDays(TRIAL_DAYS).format(DMY) + "."));
        q.db.clinics.put(c.id, c);
        outbox(c, "SMS", q.s("mobile"), "Your Jithya verification code is " + c.otp);
        return ok("userid", c.id);
    }

    static Object login(Req q) {
        String email = q.s("email").trim();
        for (Clinic c : q.db.clinics.values()) {
            Rec user = null;
            if (!c.login.equalsIgnoreCase(email)) {
                for (Rec u : c.users) if (u.g("username").equalsIgnoreCase(email)) user = u;
                if (user == null) continue;
            }
            String psw = user == null ? c.password : user.g("password");
            require(psw.equals(q.s("psw")), "Invalid e-mail or password");
            if (!c.verified) return obj("success", "Fail", "error", "Account not verified", "userid", c.id);
            q.c = c;
            q.user = user;
            Map<String, Object> reply = ok("sessionid", sid(q), "cname", c.info.g("cname"),
                    "cemail", user == null ? c.login : user.g("username"), "phonecode", c.info.g("phonecode"),
                    "installdate", c.installDate, "trialdays", String.valueOf(TRIAL_DAYS));
            reply.putAll(dashboard(q, ""));
            return reply;
        }
        throw new Fail("Invalid e-mail or password");
    }

    static Clinic account(Req q, String id) {
        Clinic c = q.db.clinics.get(id);
        require(c != null, "Account not found");
        return c;
    }

    static boolean loginTaken(Store db, String email) {
        for (Clinic c : db.clinics.values()) {
            if (c.login.equalsIgnoreCase(email.trim())) return true;
            for (Rec u : c.users) if (u.g("username").equalsIgnoreCase(email.trim())) return true;
        }
        return false;
    }

    static Map<String, Object> userFail(String msg) {
        Map<String, Object> f = failure(msg);
        f.put("success_msg", msg);
        return f;
    }

    static void setRoles(Rec u, Req q) {
        u.with("appsrole", q.s("approle"), "settingsrole", q.s("settingrole"), "ehrrole", q.s("ehrrole"),
                "accountsrole", q.s("accountsrole"), "profilerole", q.s("profilerole"), "reportsrole",
                q.s("reportsrole"), "inventoryrole", q.s("inventoryrole"));
    }

    static String sid(Req q) {
        return q.user == null ? q.c.id : q.c.id + "-" + q.user.g("userId");
    }

    /** The Clidetail row as this session sees it (its roles; groupflag "y" for a sub-user). */
    static Rec clidetail(Req q) {
        Clinic c = q.clinic();
        Rec r = new Rec();
        for (String k : CLIDETAIL_KEYS) r.put(k, c.info.g(k));
        r.putAll(roles(q));
        r.with("sessionid", sid(q), "groupflag", q.user == null ? "n" : "y", "prefix", c.autoProfile.g("prefix"),
                "profileauto", c.autoProfile.g("profileauto"), "profileatoid", c.autoProfile.g("profileid"));
        return r;
    }

    static Rec roles(Req q) {
        Rec r = new Rec();
        for (String k : ROLE_KEYS) r.put(k, q.user == null ? FULL_ROLE : q.user.g(k));
        return r;
    }

    /** The Dashboardapp reply: master data plus the appointments of one day ("" = all of them). */
    static Map<String, Object> dashboard(Req q, String date) {
        Clinic c = q.clinic();
        LocalDate d = date.trim().isEmpty() ? null : day(date);
        require(date.trim().isEmpty() || d != null, "Invalid date " + date);
        List<Rec> apps = where(c.appointments, a -> d == null || d.toString().equals(a.g("rawdate")));
        apps.sort(Comparator.comparing((Rec a) -> a.g("date")));
        Map<String, List<Object>> byDay = new LinkedHashMap<>();
        for (Rec a : apps) byDay.computeIfAbsent(a.g("rawdate"), k -> new ArrayList<>()).add(PatientCalls.appointment(q, a));
        List<Object> patients = new ArrayList<>();
        for (Rec p : c.patients) patients.add(PatientCalls.patient(q, p));
        List<Object> doctors = new ArrayList<>();
        for (Rec doc : c.doctors) doctors.add(doctor(q, doc));
        return obj("dashboardapps", new ArrayList<>(byDay.values()), "doctors", doctors, "patients", patients,
                "delpats", c.delpats, "treatments", c.treatments, "delapps", c.delapps,
                "clidetails", List.of(clidetail(q)),
                "clinic_countrycode", List.of(rec("mCode", c.info.g("mCode"), "aCode", c.info.g("aCode"), "cCode", c.info.g("cCode"))),
                "grpdetails", List.of(roles(q)), "pat_countrycode", c.info.g("phonecode"));
    }

    static Object editClinic(Req q) {
        Clinic c = q.clinic();
        require(!q.s("clinicname").trim().isEmpty(), "Enter the clinic name");
        c.info.with("cname", q.s("clinicname"), "cnumber", q.s("cnumber"), "lnumber", q.s("landnumber"),
                "email", q.s("email"), "address1", q.s("address1"), "address2", q.s("address2"), "city", q.s("city"),
                "area", q.s("area"), "pincode", q.s("pincode"), "state", q.s("state"), "landmark", q.s("landmark"),
                "smsnumber", q.s("smsnumber"), "country", q.s("country"), "lat", q.s("latitude"),
                "long", q.s("longitude"), "website", q.s("webaddress"));
        // The public-profile screen sends no country codes, and a speciality may be left unpicked:
        // an empty field there keeps what is stored.
        if (!q.s("speciality").isEmpty()) c.info.put("speciality", q.s("speciality"));
        if (!q.s("countrycode").isEmpty()) {
            c.info.with("mCode", q.s("countrycode"), "cCode", q.s("countrycode"));
            if (!dial(q.s("countrycode")).isEmpty()) c.info.put("phonecode", dial(q.s("countrycode")));
        }
        if (!q.s("countrycodesms").isEmpty()) c.info.put("aCode", q.s("countrycodesms"));
        return ok("success_msg", "Clinic details updated");
    }

    static String relabel(String csv, String old, String now) {
        List<String> out = new ArrayList<>();
        for (String l : csv.split(",")) {
            String t = l.trim().equals(old) ? now : l.trim();
            if (!t.isEmpty() && !out.contains(t)) out.add(t);
        }
        return String.join(",", out);
    }

    static Object bulkSms(Req q) {
        Clinic c = q.clinic();
        require(!q.s("content").trim().isEmpty(), "Enter the message");
        List<Rec> to = new ArrayList<>();
        List<String> ids = Arrays.asList(GSON.fromJson(q.s("patients").isEmpty() ? "[]" : q.s("patients"), String[].class));
        List<String> labels = Arrays.asList(GSON.fromJson(q.s("labels").isEmpty() ? "[]" : q.s("labels"), String[].class));
        for (Rec p : c.patients) {
            boolean labelled = false;
            for (String l : p.g("label").split(",")) labelled |= !l.trim().isEmpty() && labels.contains(l.trim());
            if ((ids.contains(p.g("patientid")) || labelled) && !p.g("number").isEmpty()) to.add(p);
        }
        require(!to.isEmpty(), "No patient with a mobile number selected");
        int cost = to.size() * Math.max(1, (q.s("content").length() + 159) / 160);
        if (c.credits < cost) return List.of("lowcredit");
        for (Rec p : to) sms(c, p.g("number"), q.s("content"));
        return List.of("Success");
    }

    static Object vendor(Req q, String kind, String thanks) {
        Clinic c = q.clinic();
        require(!q.s("message").trim().isEmpty(), "Enter your message");
        c.vendorMail.add(rec("type", kind, "subject", q.s("subject"), "message", q.s("message"), "date", now()));
        outbox(c, "EMAIL", "jithya-support", kind + " from " + c.info.g("cname") + ": " + q.s("subject") + "\n" + q.s("message"));
        return ok("success_msg", thanks);
    }

    static Map<String, Object> doctor(Req q, Rec d) {
        Map<String, Object> m = new LinkedHashMap<>(strip(d));
        m.put("dname", d.g("name"));
        m.put("datapercent", percent(d));
        m.put("profilepic", d.g("profilepic"));
        m.put("imgurl", d.g("profilepic").isEmpty() ? "" : q.base + "uploads/doctors_photo/" + q.c.id + "/main/" + d.g("profilepic"));
        return m;
    }

    static String percent(Rec d) {
        String[] keys = {"name", "number", "email", "speciality", "qualification", "experience", "timing", "fees",
                "gender", "category", "unavailabledays", "profilepic"};
        int n = 0;
        for (String k : keys) if (!d.g(k).trim().isEmpty()) n++;
        return String.valueOf(n * 100 / keys.length);
    }

    /** A row without the server's own "_" keys. */
    static Rec strip(Rec r) {
        Rec out = new Rec();
        for (Map.Entry<String, String> e : r.entrySet()) if (!e.getKey().startsWith("_")) out.put(e.getKey(), e.getValue());
        return out;
    }

    static List<Rec> strip(List<Rec> l) {
        List<Rec> out = new ArrayList<>();
        for (Rec r : l) out.add(strip(r));
        return out;
    }

    static Map<String, Object> specialities() {
        return obj("dspecialityoptions", List.of("General Physician", "Dentist", "Orthodontist", "Paediatrician",
                        "Gynaecologist", "Dermatologist", "Orthopaedic Surgeon", "ENT Specialist", "Ophthalmologist",
                        "Cardiologist", "Physiotherapist", "Homeopath", "Ayurveda"),
                "cspecialityoptions", List.of("Multi Speciality", "Dental Clinic", "General Clinic", "Eye Clinic",
                        "Skin Clinic", "Children's Clinic", "Women's Clinic", "Physiotherapy Centre", "Diagnostic Centre"));
    }
}
