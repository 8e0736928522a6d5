// Stand-in backend of the clinic app: the printable documents (invoice, prescription, case sheet,
// treatment plan, clinical note) built as HTML from the stored records and the clinic's print
// settings, and their e-mail / SMS sends into the outbox. The tags "generatepdf", "sendemail" and
// "sendsms" are shared; the document is told by the id field present (invoiceid, prescid,
// casesheetid, planid, or the note id sent as contenttype / emailid).
package backend;

import static backend.BackendServer.*;

import java.util.List;
import java.util.Map;

import backend.BackendServer.Handler;
import backend.BackendServer.Req;
import backend.Store.Clinic;
import backend.Store.Rec;

class Documents {

    static void register(Map<String, Handler> h) {
        h.put("generatepdf", q -> obj("html", document(q)[1]));
        h.put("sendemail", q -> {
            String[] doc = document(q);
            Rec p = ClinicalCalls.patient(q);
            if (p.g("email").trim().isEmpty()) return obj("error", "No E-mail id");
            email(q.c, p.g("email"), doc[0] + " from " + q.c.info.g("cname"), doc[1]);
            return ok("success_msg", "Email sent");
        });
        h.put("sendsms", q -> {
            Clinic c = q.clinic();
            Rec p = ClinicalCalls.patient(q);
            String text;
            if (q.p.containsKey("prescid")) {
                Rec r = ClinicalCalls.owned(q, c.prescriptions, "prescid", q.s("prescid"), "Prescription");
                StringBuilder b = new StringBuilder("Dear " + p.g("name") + ", your prescription from " + c.info.g("cname") + ":");
                List<String> med = pipes(r.g("medication")), dose = pipes(r.g("dosage")), days = pipes(r.g("days")), food = pipes(r.g("food"));
                for (int i = 0; i < med.size(); i++)
                    b.append(' ').append(med.get(i)).append(" (").append(at(food, i).replace(',', '-')).append(", ")
                            .append(when(at(dose, i))).append(", ").append(at(days, i)).append(" days);");
                text = b.toString();
            } else {
                Rec i = ClinicalCalls.owned(q, c.invoices, "id", q.s("invoiceid"), "Invoice");
                String balance = q.s("balance").isEmpty() ? whole(num(i.g("grand")) - MoneyCalls.paid(c, i)) : q.s("balance");
                text = "Dear " + p.g("name") + ", Rs." + balance + " is due on your bill no. " + i.g("invno") + " at "
                        + (q.s("cname").isEmpty() ? c.info.g("cname") : q.s("cname")) + ". Contact: "
                        + (q.s("cnumber").isEmpty() ? c.info.g("cnumber") : q.s("cnumber"));
            }
            require(!p.g("number").isEmpty(), "This patient has no mobile number");
            require(sms(c, p.g("number"), text), "Insufficient SMS credits");
            return ok("success_msg", "SMS sent");
        });
    }

    /** {title, html} of the document the request names. */
    static String[] document(Req q) {
        Clinic c = q.clinic();
        Rec p = ClinicalCalls.patient(q);
        StringBuilder b = new StringBuilder();
        String title, date;
        if (q.p.containsKey("invoiceid")) {
            Rec i = ClinicalCalls.owned(q, c.invoices, "id", q.s("invoiceid"), "Invoice");
            title = "Invoice No. " + i.g("invno");
            date = i.g("date");
            table(b, new String[]{"Treatment", "Doctor", "Price", "Qty", "Discount", "Amount"},
                    i.g("tname"), i.g("doctorname"), i.g("tprice"), i.g("tqty"), i.g("tdiscount"), null);
            double paid = MoneyCalls.paid(c, i);
            totals(b, "Total", i.g("total"), "Discount", i.g("discount"), "Tax (%)", i.g("tax"), "Grand Total", i.g("grand"),
                    "Paid", whole(paid), "Balance", whole(num(i.g("grand")) - paid));
        } else if (q.p.containsKey("prescid")) {
            Rec r = ClinicalCalls.owned(q, c.prescriptions, "prescid", q.s("prescid"), "Prescription");
            title = "Prescription";
            date = r.g("date");
            b.append("<p>Doctor: ").append(esc(r.g("docname"))).append("<br>Treatment: ")
                    .append(esc(String.join(", ", pipes(r.g("treatname"))))).append("</p>");
            b.append("<table border=1 cellspacing=0 cellpadding=4 width=100%><tr><th>Medicine</th><th>Morning-Noon-Night</th>"
                    + "<th>When</th><th>Days</th><th>Tablets</th><th>Notes</th></tr>");
            List<String> med = pipes(r.g("medication")), dose = pipes(r.g("dosage")), days = pipes(r.g("days")),
                    food = pipes(r.g("food")), tot = pipes(r.g("totaltablets")), desc = pipes(r.g("desc"));
            for (int i = 0; i < med.size(); i++)
                b.append("<tr><td>").append(esc(med.get(i))).append("</td><td>").append(esc(at(food, i).replace(',', '-')))
                        .append("</td><td>").append(when(at(dose, i))).append("</td><td>").append(esc(at(days, i)))
                        .append("</td><td>").append(esc(at(tot, i))).append("</td><td>").append(esc(at(desc, i))).append("</td></tr>");
            b.append("</table>");
        } else if (q.p.containsKey("casesheetid")) {
            Rec r = ClinicalCalls.owned(q, c.casesheets, "id", q.s("casesheetid"), "Case sheet");
            title = "Case Sheet";
            date = r.g("date");
            table(b, new String[]{"Treatment", "Doctor", "Cost", "Qty", "Discount", "Amount", "Status"},
                    r.g("tname"), r.g("tdocname"), r.g("tcost"), r.g("tquantity"), r.g("tdiscount"), r.g("tamount"), r.g("tstatus"));
            b.append("<p>").append(esc(r.g("desc"))).append("</p>");
        } else if (q.p.containsKey("planid")) {
            Rec r = ClinicalCalls.owned(q, c.plans, "id", q.s("planid"), "Treatment plan");
            title = "Treatment Plan: " + r.g("plan");
            date = r.g("date");
            table(b, new String[]{"Treatment", "Cost", "Qty", "Discount", "Amount"},
                    r.g("tname"), r.g("tcost"), r.g("tquantity"), r.g("tdiscount"), r.g("tamount"));
            totals(b, "Total", r.g("total"), "Discount", r.g("discountovall"), "Tax (%)", r.g("taxovall"), "Grand Total", r.g("grandtotal"));
        } else {
            String id = q.p.containsKey("contenttype") ? q.s("contenttype") : q.s("emailid");
            Rec n = ClinicalCalls.owned(q, c.notes, "id", id, "Note");
            title = "Clinical Notes";
            date = n.g("date");
            for (String[] part : new String[][]{{"Chief Complaints", n.g("complaints")}, {"Findings", n.g("findings")},
                    {"Diagnosis", n.g("diagnosis")}}) {
                b.append("<h4>").append(part[0]).append("</h4><ul>");
                for (String s : pipes(part[1])) if (!s.trim().isEmpty()) b.append("<li>").append(esc(s)).append("</li>");
                b.append("</ul>");
            }
        }
        return new String[]{title, page(c, p, title, date, b.toString())};
    }

    static String page(Clinic c, Rec p, String title, String date, String body) {
        Rec pr = c.print;
        String size = pr.g("papersize").equalsIgnoreCase("a5") ? "A5" : "A4";
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><style>@page{size:").append(size)
                .append(";margin:").append(num(pr.g("top"))).append("mm 10mm 10mm ").append(num(pr.g("left")))
                .append("mm}body{font-family:sans-serif;font-size:12px}th{text-align:left}</style></head><body>");
        if (!"0".equals(pr.g("incheader"))) {
            Rec i = c.info;
            b.append("<h2>").append(esc(i.g("cname"))).append("</h2><p>")
                    .append(esc(String.join(", ", nonEmpty(i.g("address1"), i.g("address2"), i.g("area"), i.g("city"),
                            i.g("state"), i.g("pincode"))))).append("<br>Phone: ").append(esc(i.g("cnumber")))
                    .append(i.g("email").isEmpty() ? "" : " | " + esc(i.g("email"))).append("</p><hr>");
        }
        b.append("<h3>").append(esc(title)).append("</h3><p>Patient: ").append(esc(p.g("title") + " " + p.g("name")).trim())
                .append(p.g("profileid").isEmpty() ? "" : " (" + esc(p.g("profileid")) + ")")
                .append("<br>Mobile: ").append(esc(p.g("number"))).append("<br>Date: ").append(esc(date)).append("</p>")
                .append(body).append("</body></html>");
        return b.toString();
    }

    /** One row per pipe-list entry; a null amount column is price x qty - discount. */
    static void table(StringBuilder b, String[] heads, String... cols) {
        b.append("<table border=1 cellspacing=0 cellpadding=4 width=100%><tr>");
        for (String h : heads) b.append("<th>").append(h).append("</th>");
        b.append("</tr>");
        List<String> names = pipes(cols[0]);
        int price = heads[1].equals("Doctor") ? 2 : 1;
        for (int r = 0; r < names.size(); r++) {
            b.append("<tr>");
            for (int k = 0; k < heads.length; k++) {
                String v = cols[k] == null ? whole(num(at(pipes(cols[price]), r)) * Math.max(1, num(at(pipes(cols[price + 1]), r)))
                        - num(at(pipes(cols[price + 2]), r))) : at(pipes(cols[k]), r);
                b.append("<td>").append(esc(v)).append("</td>");
            }
            b.append("</tr>");
        }
        b.append("</table>");
    }

    static void totals(StringBuilder b, String... kv) {
        b.append("<table cellpadding=4 align=right>");
        for (int i = 0; i + 1 < kv.length; i += 2)
            b.append("<tr><td>").append(kv[i]).append("</td><td align=right>").append(esc(kv[i + 1])).append("</td></tr>");
        b.append("</table>");
    }

    static String when(String dosage) {
        return "1".equals(dosage) ? "before food" : "2".equals(dosage) ? "after food" : dosage;
    }

    static List<String> nonEmpty(String... s) {
        List<String> out = new java.util.ArrayList<>();
        for (String x : s) if (x != null && !x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
