// Stand-in backend of the clinic app: patients (list, search, caller lookup, add, edit, delete,
// photo), appointments (book, new patient + booking, status, reschedule, cancel, history), the
// patient track, patient feedback and case photos.
package backend;

import static backend.BackendServer.*;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Handler;
import backend.BackendServer.Req;
import backend.Store.Clinic;
import backend.Store.Rec;

class PatientCalls {

    static final int PATIENT_PAGE = 6, HISTORY_PAGE = 10;

    static void register(Map<String, Handler> h) {
        h.put("dashboardpats", q -> patientPage(q, q.clinic().patients, q.s("pageno")));
        h.put("patientSearch", PatientCalls::search);
        h.put("patientSearchopt", PatientCalls::search);
        h.put("CallerInfo", q -> {
            String digits = q.s("mobile").replaceAll("\\D", "");
            String last = digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
            List<Rec> found = where(q.clinic().patients, p -> !last.isEmpty() && p.g("number").replaceAll("\\D", "").endsWith(last));
            return patientPage(q, found, "1");
        });
        h.put("newPat", q -> {
            Rec p = newPatient(q, q.s("pname"), q.s("mobile"), q.s("email"), q.s("label"), q.s("phonecode"));
            p.with("address1", q.s("add1"), "address2", q.s("add2"), "city", q.s("city"), "dob", q.s("dob"),
                    "bgroup", q.s("bgroup"), "age", q.s("age"), "premainder", q.s("preminder"), "malert", q.s("medicalert"),
                    "title", q.s("title"), "sex", q.s("gender"));
            if (!"1".equals(q.s("isautoprofile"))) p.put("profileid", q.s("profileid"));
            if ("y".equalsIgnoreCase(q.s("sendmsg"))) welcome(q.c, p);
            return obj("pid", p.g("patientid"), "profileid", p.g("profileid"), "success_msg", "Patient added successfully");
        });
        h.put("editPat", q -> {
            Rec p = need(q.clinic().patients, "patientid", q.s("patientid"), "Patient");
            require(!q.s("pname").trim().isEmpty(), "Enter the patient name");
            p.with("name", q.s("pname"), "number", q.s("mobile"), "email", q.s("email"), "address1", q.s("add1"),
                    "address2", q.s("add2"), "city", q.s("city"), "malert", q.s("medicalert"), "dob", q.s("dob"),
                    "age", q.s("age"), "bgroup", q.s("bgroup"), "premainder", q.s("preminder"), "label", q.s("label"),
                    "mhistory", q.s("mhistory"), "dhistory", q.s("dhistory"), "allergies", q.s("allergies"),
                    "mobile1", q.s("mobile1"), "phone", q.s("phone"), "phone1", q.s("phone1"), "title", q.s("title"),
                    "sex", q.s("gender"), "isProfileAuto", q.s("isautoprofile"));
            setCountry(p, q.s("phonecode"));
            String profileid = q.s("profileid").isEmpty() ? q.s("profileno").trim() : q.s("profileid");
            if (!profileid.isEmpty()) p.put("profileid", profileid);
            else if ("1".equals(q.s("isautoprofile"))) p.put("profileid", nextProfileId(q.c));
            track(q.c, p.g("patientid"), "Profile updated", "Updated");
            return obj("pid", p.g("patientid"), "success_msg", "Profile updated successfully");
        });
        h.put("delPats", q -> {
            Clinic c = q.clinic();
            Rec p = need(c.patients, "patientid", q.s("patientid"), "Patient");
            c.patients.remove(p);
            c.delpats.add(rec("pid", p.g("patientid")));
            for (Rec a : where(c.appointments, a -> a.g("patientid").equals(p.g("patientid")))) {
                c.appointments.remove(a);
                c.delapps.add(rec("id", a.g("appid")));
            }
            return obj("status", "Success", "message", "Patient deleted");
        });
        h.put("patientInfo", q -> {
            Rec p = need(q.clinic().patients, "patientid", q.s("patientid"), "Patient");
            return obj("patients", List.of(patient(q, p)), "countrycode", p.g("iso"));
        });
        h.put("uploadProfileFotosForAndroid", q -> {
            Rec p = need(q.clinic().patients, "patientid", q.s("patientid"), "Patient");
            q.db.files.remove(p.g("_img"));
            String path = saveImage(q, "uploads/patients/" + q.c.id + "/" + p.g("patientid") + "_" + q.db.next() + ".jpg", q.s("image"));
            p.put("_img", path);
            return ok("imgurl", url(q, path));
        });

        h.put("insSch", q -> {
            Rec p = need(q.clinic().patients, "patientid", q.s("patientid"), "Patient");
            Rec a = book(q, p, q.s("pname").isEmpty() ? p.g("name") : q.s("pname"),
                    q.s("pmobile").isEmpty() ? p.g("number") : q.s("pmobile"));
            return obj("appid", a.g("appid"), "rawdate", a.g("rawdate"), "starttime", a.g("time"),
                    "endtime", a.g("endTime"), "success_msg", "Appointment booked successfully");
        });
        h.put("insNewSch", q -> {
            require(!q.s("pname").trim().isEmpty(), "Enter the patient name");
            Rec p = newPatient(q, q.s("pname"), q.s("mobile"), q.s("email"), q.s("label"), q.s("phonecode"));
            if (!"1".equals(q.s("isautoprofile"))) p.put("profileid", q.s("profileid"));
            if ("y".equalsIgnoreCase(q.s("sendwelmsg"))) welcome(q.c, p);
            Rec a = book(q, p, p.g("name"), p.g("number"));
            return obj("appid", a.g("appid"), "rawdate", a.g("rawdate"), "pid", p.g("patientid"), "starttime", a.g("time"),
                    "endtime", a.g("endTime"), "success_msg", "Appointment booked successfully");
        });
        h.put("appStatus", q -> {
            Rec a = need(q.clinic().appointments, "appid", q.s("appid"), "Appointment");
            String st = q.s("status"), at = LocalDateTime.now().format(TS);
            require(!st.isEmpty(), "Choose a status");
            a.put("status", st);
            if (st.startsWith("Waiting")) a.put("waitingStart", at);
            if (st.startsWith("In-progress")) a.with("waiting_end", at, "progressStart", at);
            if (st.startsWith("Check-out")) a.put("progressEnd", at);
            track(q.c, a.g("patientid"), "Appointment of " + a.g("rawdate") + " " + a.g("time") + ": " + st, st);
            if ("Y".equals(q.s("sendsms")))
                sms(q.c, a.g("pmobile"), "Dear " + a.g("pname") + ", thank you for visiting " + q.c.info.g("cname")
                        + ". Please share your feedback with us.");
            return ok("success_msg", "Status updated to " + st);
        });
        h.put("rescheduleappointment", q -> {
            Rec a = need(q.clinic().appointments, "appid", q.s("appid"), "Appointment");
            LocalDate d = day(q.s("appdate"));
            require(d != null, "Invalid date");
            LocalDateTime oldStart = LocalDateTime.parse(a.g("date"), TS);
            long minutes = Math.max(15, ChronoUnit.MINUTES.between(oldStart.toLocalTime(), time(a.g("endTime"))));
            String old = a.g("rawdate");
            Rec doc = find(q.c.doctors, "name", q.s("doctorname"));
            if (doc != null) a.with("docid", doc.g("id"), "docname", doc.g("name"), "docMobile", doc.g("number"));
            setTimes(a, d.atTime(time(q.s("appdate"))), minutes);
            if (!q.s("treatments").isEmpty()) a.put("treatments", q.s("treatments"));
            String text = a.g("pname") + ", your appointment at " + q.c.info.g("cname") + " is moved to "
                    + d.format(DMY) + " " + a.g("time") + " with " + a.g("docname") + ".";
            if ("Y".equals(q.s("smspatient"))) sms(q.c, a.g("pmobile"), "Dear " + text);
            if ("Y".equals(q.s("smsdoctor"))) sms(q.c, a.g("docMobile"), "Appointment of " + text);
            track(q.c, a.g("patientid"), "Appointment rescheduled to " + a.g("date"), a.g("status"));
            return ok("starttime", a.g("time"), "endtime", a.g("endTime"), "rawdate", a.g("rawdate"), "rawdate_o", old,
                    "success_msg", "Appointment rescheduled to " + d.format(DMY) + " " + a.g("time"));
        });
        h.put("delApps", q -> {
            Clinic c = q.clinic();
            Rec a = need(c.appointments, "appid", q.s("appid"), "Appointment");
            c.appointments.remove(a);
            c.delapps.add(rec("id", a.g("appid")));
            track(c, a.g("patientid"), "Appointment of " + a.g("rawdate") + " " + a.g("time") + " cancelled", "Cancelled");
            return obj("status", "Success", "message", "Appointment cancelled");
        });
        h.put("patientapts", q -> {
            List<Rec> apps = where(q.clinic().appointments, a -> a.g("patientid").equals(q.s("patientid")));
            apps.sort(Comparator.comparing((Rec a) -> a.g("date")).reversed());
            int from = (int) Math.max(0, num(q.s("pagecount")));
            List<Object> out = new ArrayList<>();
            for (Rec a : apps.subList(Math.min(from, apps.size()), Math.min(from + HISTORY_PAGE, apps.size()))) out.add(appointment(q, a));
            return obj("apts", out);
        });
        h.put("track", q -> {
            List<Rec> events = where(q.clinic().track, t -> t.g("_pid").equals(q.s("patientid")));
            Collections.reverse(events);
            int page = (int) Math.max(1, num(q.s("start")));
            int from = (page - 1) * HISTORY_PAGE;
            return obj("apts", AccountCalls.strip(events.subList(Math.min(from, events.size()), Math.min(from + HISTORY_PAGE, events.size()))));
        });

        h.put("getfeedback", q -> {
            List<Rec> f = where(q.clinic().feedback, r -> r.g("_pid").equals(q.s("patientid")));
            Collections.reverse(f);
            return AccountCalls.strip(f);
        });
        h.put("insertfeedback", q -> {
            Rec p = need(q.clinic().patients, "patientid", q.s("patientid"), "Patient");
            require(!q.s("recommend").isEmpty(), "Choose whether you recommend us");
            q.c.feedback.add(rec("date", today(), "comments", q.s("comments"), "questions", q.s("questions"),
                    "recommend", q.s("recommend").toUpperCase().startsWith("Y") ? "Y" : "N", "_pid", p.g("patientid"),
                    "_pname", p.g("name")));
            track(q.c, p.g("patientid"), "Feedback given", "Feedback");
            return obj("success", "Feedback created successfully");
        });
        h.put("getconsolidate", q -> {
            List<Rec> all = q.clinic().feedback;
            int yes = 0;
            double[] sum = new double[4];
            for (Rec f : all) {
                if (f.g("recommend").equals("Y")) yes++;
                List<String> qs = pipes(f.g("questions"));
                for (int i = 0; i < 4; i++) sum[i] += num(at(qs, i));
            }
            Map<String, Object> m = obj("yes", String.valueOf(yes), "no", String.valueOf(all.size() - yes));
            for (int i = 0; i < 4; i++) m.put("q" + (i + 1), all.isEmpty() ? "0" : String.format("%.1f", sum[i] / all.size()));
            m.put("total", String.valueOf(all.size()));
            List<Rec> reviews = new ArrayList<>();
            for (Rec f : all) reviews.add(rec("name", f.g("_pname"), "comments", f.g("comments"), "date", f.g("date")));
            Collections.reverse(reviews);
            m.put("1", reviews);
            return List.of(m);
        });

        h.put("profileData", q -> {
            Clinic c = q.clinic();
            List<Rec> photos = new ArrayList<>();
            for (Rec f : where(c.photos, f -> f.g("pid").equals(q.s("patientid"))))
                photos.add(AccountCalls.strip(f).with("imgUrl", url(q, f.g("_img"))));
            return obj("casesheets", ClinicalCalls.caseSheets(c, q.s("patientid")), "casefotos", photos);
        });
        h.put("uploadCaseFotosForAndroid", q -> {
            Rec p = need(q.clinic().patients, "patientid", q.s("patientid"), "Patient");
            String id = q.db.next(), name = id + ".jpg";
            String path = saveImage(q, "uploads/casephotos/" + q.c.id + "/" + p.g("patientid") + "/" + name, q.s("image"));
            q.c.photos.add(rec("id", id, "pid", p.g("patientid"), "imgname", name, "desc", q.s("description"),
                    "date", now(), "_img", path, "_file", q.s("filename")));
            track(q.c, p.g("patientid"), "Case photo added", "Photo");
            return ok("imgname", name, "imgurl", url(q, path));
        });
        h.put("casefotodescUpdate", q -> {
            Rec f = find(q.clinic().photos, "id", q.s("id"));
            if (f == null || !f.g("pid").equals(q.s("patientid"))) return obj("result", List.of("Fail"));
            f.put("desc", q.s("description"));
            return obj("result", List.of("OK"));
        });
        h.put("delFotos", q -> {
            Rec f = find(q.clinic().photos, "imgname", q.s("photoname"));
            require(f != null && f.g("pid").equals(q.s("patientid")), "Photo not found");
            q.c.photos.remove(f);
            q.db.files.remove(f.g("_img"));
            return obj("status", "Success", "message", "Photo deleted successfully");
        });
    }

    // ---------------------------------------------------------------- patients

    static Object search(Req q) {
        String t = q.s("pname").trim().toLowerCase();
        List<Rec> found = where(q.clinic().patients, p -> p.g("name").toLowerCase().contains(t)
                || p.g("number").contains(t) || p.g("profileid").toLowerCase().contains(t) || p.g("jithyaid").toLowerCase().contains(t));
        return patientPage(q, found, q.s("pageno"));
    }

    /** One page (6 rows, 1-based) of patients by name, with the total count the app pages by. */
    static Map<String, Object> patientPage(Req q, List<Rec> list, String page) {
        List<Rec> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparing((Rec p) -> p.g("name").toLowerCase()).thenComparing(p -> p.g("patientid")));
        int from = ((int) Math.max(1, num(page)) - 1) * PATIENT_PAGE;
        List<Object> out = new ArrayList<>();
        for (Rec p : sorted.subList(Math.min(from, sorted.size()), Math.min(from + PATIENT_PAGE, sorted.size()))) out.add(patient(q, p));
        return obj("patients", out, "pcount", List.of(rec("cnt", sorted.size())), "pat_countrycode", q.c.info.g("phonecode"));
    }

    static Rec patient(Req q, Rec p) {
        return AccountCalls.strip(p).with("imgurl", url(q, p.g("_img")));
    }

    static Rec newPatient(Req q, String name, String mobile, String email, String label, String iso) {
        Clinic c = q.clinic();
        require(!name.trim().isEmpty(), "Enter the patient name");
        String id = q.db.next();
        Rec p = rec("patientid", id, "name", name.trim(), "number", mobile, "email", email, "address1", "", "address2", "",
                "city", "", "sex", "", "dob", "", "malert", "", "age", "", "profileid", "", "jithyaid", "JTY" + id,
                "bgroup", "", "premainder", "", "label", label, "dhistory", "", "mhistory", "", "occupation", "",
                "allergies", "", "mobile1", "", "phone", "", "phone1", "", "title", "",
                "isProfileAuto", q.s("isautoprofile"), "_created", now());
        setCountry(p, iso);
        if ("1".equals(q.s("isautoprofile"))) p.put("profileid", nextProfileId(c));
        c.patients.add(p);
        track(c, id, "Profile created", "Created");
        return p;
    }

    static void setCountry(Rec p, String iso) {
        String[] ctry = country(iso);
        p.with("iso", ctry == null ? iso : ctry[0], "phoneCode", ctry == null ? "" : ctry[2]);
    }

    static String nextProfileId(Clinic c) {
        int n = (int) Math.max(1, num(c.autoProfile.g("profileid")));
        c.autoProfile.put("profileid", String.valueOf(n + 1));
        return c.autoProfile.g("prefix") + n;
    }

    static void welcome(Clinic c, Rec p) {
        sms(c, p.g("number"), "Dear " + p.g("name") + ", welcome to " + c.info.g("cname") + ". Your patient id is "
                + (p.g("profileid").isEmpty() ? p.g("jithyaid") : p.g("profileid")) + ".");
    }

    static void track(Clinic c, String pid, String message, String status) {
        c.track.add(rec("dtime", now(), "message", message, "status", status, "_pid", pid));
    }

    // ---------------------------------------------------------------- appointments

    /** Books the appointment the request describes (date, doctor, interval, SMS flags) for a patient. */
    static Rec book(Req q, Rec p, String pname, String pmobile) {
        Clinic c = q.c;
        LocalDate d = day(q.s("appdate"));
        require(d != null, "Choose the appointment date");
        Rec doc = find(c.doctors, "id", q.s("docid"));
        if (doc == null) doc = find(c.doctors, "name", q.s("doctorname"));
        require(doc != null, "Choose a doctor");
        int step = (int) num(q.s("interval"));
        Rec a = rec("appid", q.db.next(), "patientid", p.g("patientid"), "pname", pname, "pmobile", pmobile,
                "profileid", p.g("profileid"), "jithyaid", p.g("jithyaid"), "docid", doc.g("id"), "docname", doc.g("name"),
                "status", "Check-in", "waitingStart", "", "waiting_end", "", "progressStart", "", "progressEnd", "",
                "treatments", q.s("treatments"), "calendarEveId", q.s("calendareveid"), "email", p.g("email"),
                "docMobile", q.s("docmobile").isEmpty() ? doc.g("number") : q.s("docmobile"));
        setTimes(a, d.atTime(time(q.s("appdate"))), 15L * (step < 1 ? 1 : step));
        c.appointments.add(a);
        String when = d.format(DMY) + " " + a.g("time");
        track(c, p.g("patientid"), "Appointment booked for " + when + " with " + doc.g("name"), "Check-in");
        if ("Y".equalsIgnoreCase(q.s("smspatient")))
            sms(c, pmobile, "Dear " + pname + ", your appointment at " + c.info.g("cname") + " with " + doc.g("name") + " is on " + when + ".");
        if ("Y".equalsIgnoreCase(q.s("smsdoctor")))
            sms(c, a.g("docMobile"), "New appointment: " + pname + " (" + pmobile + ") on " + when + ".");
        return a;
    }

    static void setTimes(Rec a, LocalDateTime start, long minutes) {
        LocalTime end = start.toLocalTime().plusMinutes(minutes);
        a.with("date", start.format(TS), "rawdate", start.toLocalDate().format(YMD), "time", start.format(HM12),
                "endTime", end.format(HM12));
    }

    static Rec appointment(Req q, Rec a) {
        Rec p = find(q.c.patients, "patientid", a.g("patientid"));
        return AccountCalls.strip(a).with("imgUrl", p == null ? "" : url(q, p.g("_img")));
    }
}
