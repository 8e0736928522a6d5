// Stand-in backend of the clinic app: the clinical records of a patient — notes, treatment plans,
// case sheets, prescriptions — and the clinic's pick lists for them: complaints, findings,
// diagnoses, medications and prescription templates.
package backend;

import static backend.BackendServer.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Handler;
import backend.BackendServer.Req;
import backend.Store.Clinic;
import backend.Store.Rec;

class ClinicalCalls {

    static void register(Map<String, Handler> h) {
        h.put("getnotes", q -> obj("notes", forPatient(q.clinic().notes, "pid", q.s("patientid"))));
        h.put("addnotes", q -> {
            Rec p = patient(q);
            require(!(q.s("chiefcomplaint") + q.s("findings") + q.s("diagnosis")).isEmpty(), "Add a complaint, finding or diagnosis");
            Rec n = rec("id", q.db.next(), "pid", p.g("patientid"), "complaints", q.s("chiefcomplaint"),
                    "findings", q.s("findings"), "diagnosis", q.s("diagnosis"), "date", stamp(q.s("date")));
            q.c.notes.add(n);
            PatientCalls.track(q.c, p.g("patientid"), "Clinical note added", "Notes");
            return ok("ide", n.g("id"));
        });
        h.put("editnotes", q -> {
            Rec n = owned(q, q.clinic().notes, "id", q.s("notesid"), "Note");
            n.with("complaints", q.s("chiefcomplaint"), "findings", q.s("findings"), "diagnosis", q.s("diagnosis"),
                    "date", stamp(q.s("date")));
            return ok("success_msg", "Notes updated successfully");
        });
        h.put("deletenotes", q -> {
            q.clinic().notes.remove(need(q.c.notes, "id", q.s("notesid"), "Note"));
            return ok("success_msg", "Notes deleted successfully");
        });

        h.put("getsymptoms", q -> {
            Clinic c = q.clinic();
            return obj("complaints", c.complaints, "findings", c.findings, "diagnosis", c.diagnosis);
        });
        for (String kind : new String[]{"complaints", "findings", "diagnosis"}) {
            h.put("add" + kind, q -> {
                List<Rec> l = master(q.clinic(), kind);
                String name = q.s("name").trim();
                require(!name.isEmpty(), "Enter a name");
                require(byName(l, field(kind), name) == null, "Already exists");
                Rec r = rec("id", q.db.next(), field(kind), name);
                l.add(r);
                return ok("ide", r.g("id"));
            });
            h.put("edit" + kind, q -> {
                List<Rec> l = master(q.clinic(), kind);
                Rec r = need(l, "id", q.s("id"), "Item");
                Rec same = byName(l, field(kind), q.s("name").trim());
                require(!q.s("name").trim().isEmpty() && (same == null || same == r), "Already exists");
                r.put(field(kind), q.s("name").trim());
                return ok();
            });
            h.put("delete" + kind, q -> {
                master(q.clinic(), kind).remove(need(master(q.c, kind), "id", q.s("id"), "Item"));
                return ok();
            });
        }

        h.put("gettrplan", q -> obj("trplan", forPatient(q.clinic().plans, "pid", q.s("patientid"))));
        h.put("instrplan", q -> {
            Rec p = patient(q);
            require(!q.s("planname").trim().isEmpty() && !q.s("tname").isEmpty(), "Enter the plan name and treatments");
            Rec r = rec("id", q.db.next(), "pid", p.g("patientid"));
            plan(q, r);
            q.c.plans.add(r);
            PatientCalls.track(q.c, p.g("patientid"), "Treatment plan " + r.g("plan") + " added", "Plan");
            return ok("id", r.g("id"), "success_msg", "Treatment plan added successfully");
        });
        h.put("updatetrplan", q -> {
            Rec r = owned(q, q.clinic().plans, "id", q.s("planid"), "Treatment plan");
            Rec before = r.copy();
            plan(q, r);
            require(!r.equals(before), "Treatment Plan not edited.Please try again");
            return ok("success_msg", "Treatment plan updated successfully");
        });
        h.put("deletetrplan", q -> {
            q.clinic().plans.remove(need(q.c.plans, "id", q.s("planid"), "Treatment plan"));
            return ok("success_msg", "Treatment plan deleted successfully");
        });

        h.put("getcasesheet", q -> obj("casesheet", caseSheets(q.clinic(), q.s("patientid"))));
        h.put("inscasesheet", q -> {
            Rec p = patient(q);
            require(!q.s("tname").isEmpty() || !q.s("description").isEmpty(), "Add a treatment or a description");
            Rec r = rec("id", q.db.next(), "pid", p.g("patientid"), "time", now().substring(11));
            caseSheet(q, r);
            q.c.casesheets.add(r);
            PatientCalls.track(q.c, p.g("patientid"), "Case sheet added", "Case sheet");
            return ok("id", r.g("id"), "success_msg", "Case sheet added successfully");
        });
        h.put("updatecasesheet", q -> {
            caseSheet(q, owned(q, q.clinic().casesheets, "id", q.s("casesheetid"), "Case sheet"));
            return ok("success_msg", "Case sheet updated successfully");
        });
        h.put("deletecasesheet", q -> {
            q.clinic().casesheets.remove(need(q.c.casesheets, "id", q.s("casesheetid"), "Case sheet"));
            return ok("success_msg", "Case sheet deleted successfully");
        });

        h.put("getprescription", q -> obj("prescriptions", forPatient(q.clinic().prescriptions, "pid", q.s("patientid"))));
        h.put("addprescription", q -> {
            Rec p = patient(q);
            require(!q.s("medication").isEmpty(), "Add a medicine");
            Rec r = rec("prescid", q.db.next(), "pid", p.g("patientid"));
            prescription(q, r);
            q.c.prescriptions.add(r);
            PatientCalls.track(q.c, p.g("patientid"), "Prescription added", "Prescription");
            return ok("ide", r.g("prescid"), "success_msg", "Prescription added successfully");
        });
        h.put("editprescription", q -> {
            prescription(q, owned(q, q.clinic().prescriptions, "prescid", q.s("prescid"), "Prescription"));
            return ok("success_msg", "Prescription updated successfully");
        });
        h.put("deleteprescription", q -> {
            q.clinic().prescriptions.remove(owned(q, q.c.prescriptions, "prescid", q.s("prescid"), "Prescription"));
            return ok("success_msg", "Prescription deleted successfully");
        });

        h.put("getmedications", q -> {
            List<String> names = new ArrayList<>();
            for (Rec m : q.clinic().medications) names.add(m.g("name"));
            return obj("medications", names);
        });
        h.put("addmedication", q -> {
            String name = q.s("name").trim();
            require(!name.isEmpty(), "Enter the medicine name");
            require(byName(q.clinic().medications, "name", name) == null, "Medication already exists");
            Rec m = rec("id", q.db.next(), "name", name);
            q.c.medications.add(m);
            return ok("ide", m.g("id"));
        });
        h.put("editmedication", q -> {
            Rec m = byName(q.clinic().medications, "name", q.s("oldname"));
            require(m != null, "Medication not found");
            Rec same = byName(q.c.medications, "name", q.s("name").trim());
            require(!q.s("name").trim().isEmpty() && (same == null || same == m), "Medication already exists");
            m.put("name", q.s("name").trim());
            return ok();
        });
        h.put("deletemedication", q -> {
            Rec m = find(q.clinic().medications, "id", q.s("id"));
            if (m == null) m = byName(q.c.medications, "name", q.s("id"));
            require(m != null, "Medication not found");
            q.c.medications.remove(m);
            return ok();
        });

        h.put("getprestemplate", q -> obj("prescriptions", q.clinic().templates, "success", "Success"));
        h.put("addprestemplate", q -> {
            require(!q.s("tempname").trim().isEmpty(), "Enter the template name");
            require(byName(q.clinic().templates, "name", q.s("tempname").trim()) == null, "Template already exists");
            Rec t = rec("id", q.db.next(), "docname", "");
            template(q, t);
            q.c.templates.add(t);
            return ok("msg", "Template added successfully", "ide", t.g("id"));
        });
        h.put("editprestemplate", q -> {
            template(q, need(q.clinic().templates, "id", q.s("tempid"), "Template"));
            return ok("msg", "Template updated successfully");
        });
        h.put("deleteprestemplate", q -> {
            q.clinic().templates.remove(need(q.c.templates, "id", q.s("tempid"), "Template"));
            return ok("msg", "Template deleted successfully");
        });
    }

    // ---------------------------------------------------------------- helpers

    static Rec patient(Req q) {
        return need(q.clinic().patients, "patientid", q.s("patientid"), "Patient");
    }

    /** A record of the patient the request names (when it names one). */
    static Rec owned(Req q, List<Rec> list, String key, String id, String what) {
        Rec r = need(list, key, id, what);
        require(q.s("patientid").isEmpty() || r.g("pid").equals(q.s("patientid")), what + " not found");
        return r;
    }

    static List<Rec> forPatient(List<Rec> list, String key, String pid) {
        List<Rec> out = where(list, r -> r.g(key).equals(pid));
        out.sort(Comparator.comparing((Rec r) -> r.g("date")));
        return out;
    }

    static List<Rec> caseSheets(Clinic c, String pid) {
        return forPatient(c.casesheets, "pid", pid);
    }

    static Rec byName(List<Rec> l, String key, String name) {
        for (Rec r : l) if (r.g(key).equalsIgnoreCase(name)) return r;
        return null;
    }

    static List<Rec> master(Clinic c, String kind) {
        return kind.equals("complaints") ? c.complaints : kind.equals("findings") ? c.findings : c.diagnosis;
    }

    static String field(String kind) {
        return kind.equals("complaints") ? "complaint" : kind.equals("findings") ? "finding" : "diagnosis";
    }

    /** A stored date as "yyyy-MM-dd HH:mm:ss", whatever shape it was sent in. */
    static String stamp(String s) {
        java.time.LocalDate d = day(s);
        return d == null ? now() : d.atTime(time(s)).format(TS);
    }

    static void plan(Req q, Rec r) {
        List<String> price = pipes(q.s("tprice")), qty = pipes(q.s("tqty")), disc = pipes(q.s("tdiscount"));
        StringBuilder amounts = new StringBuilder();
        for (int i = 0; i < pipes(q.s("tname")).size(); i++)
            amounts.append(whole(num(at(price, i)) * Math.max(1, num(at(qty, i))) - num(at(disc, i)))).append('|');
        r.with("plan", q.s("planname"), "tname", q.s("tname"), "tcost", q.s("tprice"), "tquantity", q.s("tqty"),
                "tdiscount", q.s("tdiscount"), "tamount", amounts.toString(), "discountovall", q.s("discount"),
                "taxovall", q.s("tax"), "total", q.s("total"), "grandtotal", q.s("grandtotal"), "date", stamp(q.s("date")));
    }

    static void caseSheet(Req q, Rec r) {
        String amount = q.s("tamount");
        if (amount.isEmpty()) {
            List<String> price = pipes(q.s("tprice")), qty = pipes(q.s("tqty")), disc = pipes(q.s("tdiscount"));
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < pipes(q.s("tname")).size(); i++)
                b.append(whole(num(at(price, i)) * Math.max(1, num(at(qty, i))) - num(at(disc, i)))).append('|');
            amount = b.toString();
        }
        r.with("tname", q.s("tname"), "tId", q.s("tid"), "tcost", q.s("tprice"), "tquantity", q.s("tqty"),
                "tdiscount", q.s("tdiscount"), "tdocname", q.s("tdoc"), "tdocid", q.s("tdocid"), "tstatus", q.s("tstatus"),
                "desc", q.s("description"), "date", stamp(q.s("date")), "tamount", amount);
    }

    static void prescription(Req q, Rec r) {
        r.with("treatname", q.s("treatments"), "docname", q.s("doctor"), "date", stamp(q.s("date")), "dosage", q.s("dosage"),
                "medication", q.s("medication"), "days", q.s("days"), "food", q.s("food"), "desc", q.s("description"),
                "totaltablets", q.s("totaltablets"));
    }

    static void template(Req q, Rec t) {
        if (q.p.containsKey("tempname")) t.put("name", q.s("tempname").trim());
        t.with("medication", q.s("medication"), "dosage", q.s("dosage"), "days", q.s("days"), "food", q.s("food"),
                "description", q.s("description"), "total_tablets", q.s("totaltablets"));
    }
}
