// Stand-in backend of the clinic app: invoices and their payments, clinic expenses and their
// payments, and the reports (income per mode, invoice totals, appointments per day, unpaid bills)
// added up from the stored records between the dates asked.
package backend;

import static backend.BackendServer.*;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import backend.BackendServer.Handler;
import backend.BackendServer.Req;
import backend.Store.Clinic;
import backend.Store.Rec;

class MoneyCalls {

    static void register(Map<String, Handler> h) {
        h.put("getinvoice", q -> {
            List<Object> out = new ArrayList<>();
            List<Rec> list = where(q.clinic().invoices, i -> i.g("pid").equals(q.s("patientid")));
            list.sort(Comparator.comparing((Rec i) -> ClinicalCalls.stamp(i.g("date"))).reversed());
            for (Rec i : list) out.add(invoice(q.c, i));
            return out;
        });
        h.put("invoicenum", q -> obj("billno", nextBillNo(q.clinic())));
        h.put("addinvoice", q -> {
            Clinic c = q.clinic();
            Rec p = ClinicalCalls.patient(q);
            String billno = q.s("invoicenumber").trim().isEmpty() ? nextBillNo(c) : q.s("invoicenumber").trim();
            require(!q.s("tname").isEmpty(), "Add a treatment");
            require(find(c.invoices, "invno", billno) == null, "Invoice number " + billno + " already exists");
            Rec i = rec("id", q.db.next(), "pid", p.g("patientid"), "invno", billno, "mode", q.s("modeofpayment"));
            lines(q, i);
            c.invoices.add(i);
            String payid = "";
            if (num(q.s("paidpayment")) > 0) payid = pay(q, p.g("patientid"), billno, "", q.s("modeofpayment"),
                    i.g("date"), q.s("paidpayment")).g("payid");
            PatientCalls.track(c, p.g("patientid"), "Invoice " + billno + " created for Rs." + i.g("grand"), "Invoice");
            return ok("ide", i.g("id"), "payid", payid, "success_msg", "Invoice added successfully");
        });
        h.put("editinvoice", q -> {
            Clinic c = q.clinic();
            Rec i = ClinicalCalls.owned(q, c.invoices, "id", q.s("invoiceid"), "Invoice");
            String billno = q.s("invoicenumber").trim().isEmpty() ? i.g("invno") : q.s("invoicenumber").trim();
            Rec other = find(c.invoices, "invno", billno);
            require(other == null || other == i, "Invoice number " + billno + " already exists");
            for (Rec pay : payments(c, i.g("invno"))) pay.put("billno", billno);
            i.put("invno", billno);
            lines(q, i);
            // The edit form's paid field holds what getinvoice gave (the total paid) and can't be
            // changed there: payments are changed by editpayment, so only an unpaid invoice gets one.
            if (payments(c, billno).isEmpty() && num(q.s("paidpayment")) > 0)
                pay(q, i.g("pid"), billno, "", i.g("mode"), i.g("date"), q.s("paidpayment"));
            return obj("success", "Success", "success_msg", "Invoice edited succesfully");
        });
        h.put("deleteinvoice", q -> {
            Clinic c = q.clinic();
            Rec i = ClinicalCalls.owned(q, c.invoices, "id", q.s("invoiceid"), "Invoice");
            c.invoices.remove(i);
            c.payments.removeAll(payments(c, i.g("invno")));
            return obj("success", "Success", "success_msg", "Invoice deleted succesfully");
        });

        h.put("billpayments", q -> {
            List<Rec> pays = payments(q.clinic(), q.s("billno"));
            List<String> id = new ArrayList<>(), mode = new ArrayList<>(), amount = new ArrayList<>(), date = new ArrayList<>(), desc = new ArrayList<>();
            for (Rec p : pays) {
                id.add(p.g("payid"));
                mode.add(p.g("modeOfPayment"));
                amount.add(whole(num(p.g("paidPayment"))));
                date.add(p.g("date"));
                desc.add(p.g("desc"));
            }
            return obj("payid", String.join("|", id), "mode", String.join("|", mode), "amount", String.join("|", amount),
                    "paydate", String.join("|", date), "paydetails", String.join("|", desc));
        });
        h.put("addpayment", q -> {
            Rec i = need(q.clinic().invoices, "invno", q.s("billno"), "Invoice");
            require(num(q.s("amount")) > 0, "Enter the amount");
            Rec p = pay(q, i.g("pid"), i.g("invno"), q.s("description"), q.s("paymentmode"), q.s("date"), q.s("amount"));
            PatientCalls.track(q.c, i.g("pid"), "Payment of Rs." + p.g("paidPayment") + " received for invoice " + i.g("invno"), "Payment");
            return ok("payid", p.g("payid"), "success_msg", "Payment added successfully");
        });
        h.put("editpayment", q -> {
            Rec p = need(q.clinic().payments, "payid", q.s("payid"), "Payment");
            require(num(q.s("amount")) > 0, "Enter the amount");
            p.with("desc", q.s("description"), "modeOfPayment", q.s("paymentmode"), "paidPayment", whole(num(q.s("amount"))),
                    "date", q.s("date"));
            return obj("success", "Success", "success_msg", "Payment edited succesfully");
        });
        h.put("deletepayment", q -> {
            q.clinic().payments.remove(need(q.c.payments, "payid", q.s("payid"), "Payment"));
            return obj("success", "Success", "success_msg", "Payment deleted succesfully");
        });

        h.put("getexpenses", q -> {
            List<Rec> l = new ArrayList<>(q.clinic().expenses);
            l.sort(Comparator.comparing((Rec e) -> e.g("date")).reversed());
            return l;
        });
        h.put("addexpense", q -> {
            require(!q.s("name").trim().isEmpty() && num(q.s("totalamt")) > 0, "Enter the expense name and amount");
            Rec e = rec("ide", q.db.next());
            expense(q, e);
            q.clinic().expenses.add(e);
            return obj("status", "Success", "status_msg", "Expense added successfully", "ide", e.g("ide"));
        });
        h.put("edit", q -> {
            require(!q.s("name").trim().isEmpty() && num(q.s("totalamt")) > 0, "Enter the expense name and amount");
            expense(q, need(q.clinic().expenses, "ide", q.s("ide"), "Expense"));
            return obj("status", "Success", "status_msg", "Expense updated successfully");
        });
        h.put("deleteexpense", q -> {
            Clinic c = q.clinic();
            c.expenses.remove(need(c.expenses, "ide", q.s("ide"), "Expense"));
            c.expensePayments.removeAll(where(c.expensePayments, p -> p.g("_exp").equals(q.s("ide"))));
            return obj("status", "Success", "status_msg", "Expense deleted successfully");
        });
        h.put("payhistory", q -> AccountCalls.strip(where(q.clinic().expensePayments, p -> p.g("_exp").equals(q.s("ide")))));
        h.put("addpay", q -> {
            Rec e = need(q.clinic().expenses, "ide", q.s("ide"), "Expense");
            require(num(q.s("amount")) > 0, "Enter the amount");
            if (e.g("mode").isEmpty()) e.put("mode", q.s("mode")); // the expense is paid the way its first payment was
            Rec p = rec("ide", q.db.next(), "_exp", q.s("ide"));
            expensePay(q, p);
            q.c.expensePayments.add(p);
            return obj("status", "Success", "status_msg", "Payment added successfully", "ide", p.g("ide"));
        });
        h.put("editpay", q -> {
            require(num(q.s("amount")) > 0, "Enter the amount");
            expensePay(q, need(q.clinic().expensePayments, "ide", q.s("ide"), "Payment"));
            return obj("status", "Success", "status_msg", "Payment updated successfully");
        });
        h.put("deletepay", q -> {
            q.clinic().expensePayments.remove(need(q.c.expensePayments, "ide", q.s("ide"), "Payment"));
            return obj("status", "Success", "status_msg", "Payment deleted successfully");
        });

        h.put("income", MoneyCalls::income);
        h.put("invoice", MoneyCalls::invoiceReport);
        h.put("apps", q -> {
            TreeMap<LocalDate, Integer> perDay = new TreeMap<>();
            for (Rec a : q.clinic().appointments)
                if (inRange(q, a.g("rawdate"))) perDay.merge(day(a.g("rawdate")), 1, Integer::sum);
            List<Rec> out = new ArrayList<>();
            perDay.forEach((d, n) -> out.add(rec("date", d.format(DMY), "totalcount", n)));
            return obj("apps", out, "success", 1);
        });
        h.put("unpaid", q -> {
            List<Rec> out = new ArrayList<>();
            for (Rec i : sortedInvoices(q)) {
                double grand = num(i.g("grand")), paid = paid(q.c, i);
                if (grand - paid <= 0) continue;
                Rec p = find(q.c.patients, "patientid", i.g("pid"));
                out.add(rec("pname", p == null ? "" : p.g("name"), "date", i.g("date"), "billno", i.g("invno"),
                        "totalcount", whole(grand), "amtrcvd", whole(paid)));
            }
            return obj("unpaid", out, "success", 1);
        });
    }

    // ---------------------------------------------------------------- invoices and payments

    static void lines(Req q, Rec i) {
        i.with("date", q.s("invoicedate").isEmpty() ? today() : q.s("invoicedate"), "tname", q.s("tname"),
                "doctorname", q.s("tdoc"), "tprice", q.s("tprice"), "tqty", q.s("tqty"), "tdiscount", q.s("tdiscount"),
                "total", whole(num(q.s("total"))), "grand", whole(num(q.s("grandtotal"))), "tax", q.s("tax"),
                "discount", q.s("discount"), "trid", q.s("tid"));
    }

    static Rec pay(Req q, String pid, String billno, String desc, String mode, String date, String amount) {
        Rec p = rec("payid", q.db.next(), "billno", billno, "pid", pid, "paidPayment", whole(num(amount)),
                "modeOfPayment", mode, "desc", desc, "date", date.isEmpty() ? today() : date);
        q.c.payments.add(p);
        return p;
    }

    static List<Rec> payments(Clinic c, String billno) {
        return where(c.payments, p -> p.g("billno").equals(billno));
    }

    static double paid(Clinic c, Rec i) {
        double sum = 0;
        for (Rec p : payments(c, i.g("invno"))) sum += num(p.g("paidPayment"));
        return sum;
    }

    /** The InvoiceModel row: the stored invoice with its payments as pipe lists. */
    static Rec invoice(Clinic c, Rec i) {
        List<String> id = new ArrayList<>(), desc = new ArrayList<>(), date = new ArrayList<>();
        for (Rec p : payments(c, i.g("invno"))) {
            id.add(p.g("payid"));
            desc.add(p.g("desc"));
            date.add(p.g("date"));
        }
        return i.copy().with("amount", whole(paid(c, i)), "payid", String.join("|", id),
                "paydetails", String.join("|", desc), "paydate", String.join("|", date));
    }

    static String nextBillNo(Clinic c) {
        long max = 0;
        for (Rec i : c.invoices) max = Math.max(max, (long) num(i.g("invno").replaceAll("\\D", "")));
        return String.valueOf(max + 1);
    }

    // ---------------------------------------------------------------- expenses

    static void expense(Req q, Rec e) {
        e.with("name", q.s("name"), "notes", q.s("notes"), "date", ClinicalCalls.stamp(q.s("date")),
                "duedate", q.s("duedate").isEmpty() ? "" : ClinicalCalls.stamp(q.s("duedate")), "billno", q.s("billno"),
                "category", q.s("category"), "amount", whole(num(q.s("totalamt"))));
    }

    static void expensePay(Req q, Rec p) {
        p.with("notes", q.s("comment"), "date", ClinicalCalls.stamp(q.s("date")), "amount", whole(num(q.s("amount"))),
                "mode", q.s("mode"));
    }

    // ---------------------------------------------------------------- reports

    static boolean inRange(Req q, String date) {
        LocalDate from = day(q.s("startdate")), to = day(q.s("enddate"));
        require(from != null && to != null, "Choose the start and end dates");
        return between(date, from, to);
    }

    static List<Rec> sortedInvoices(Req q) {
        List<Rec> l = where(q.clinic().invoices, i -> inRange(q, i.g("date")));
        l.sort(Comparator.comparing((Rec i) -> day(i.g("date"))));
        return l;
    }

    static Object income(Req q) {
        TreeMap<String, Double> perMode = new TreeMap<>();
        for (Rec p : q.clinic().payments)
            if (inRange(q, p.g("date"))) perMode.merge(p.g("modeOfPayment").isEmpty() ? "Cash" : p.g("modeOfPayment"), num(p.g("paidPayment")), Double::sum);
        List<Rec> out = new ArrayList<>();
        perMode.forEach((m, a) -> out.add(rec("mode", m, "amount", whole(a))));
        return obj("income", out, "success", 1);
    }

    static Object invoiceReport(Req q) {
        double inv = 0, dis = 0, rcv = 0;
        for (Rec i : sortedInvoices(q)) {
            inv += num(i.g("grand"));
            dis += num(i.g("discount"));
            for (String d : pipes(i.g("tdiscount"))) dis += num(d);
            rcv += paid(q.c, i);
        }
        return obj("totalinv", whole(inv), "totaldis", whole(dis), "totalrcv", whole(rcv), "totaldue", whole(inv - rcv), "success", "1");
    }
}
