package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Invoices and payments, reports between dates, expenses, SMS credits. */
public class MoneyTest extends BackendTestBase {

    static String invoice(String sid, String pid, String date, String grand, String paid, String mode) throws Exception {
        return post("addinvoice", "cid", sid, "patientid", pid, "invoicedate", date, "invoicenumber", "",
                "tname", "Cleaning|", "tdoc", "Dr A|", "tprice", grand + "|", "tqty", "1|", "tdiscount", "0|", "total", grand,
                "grandtotal", grand, "modeofpayment", mode, "paidpayment", paid, "discount", "0", "tax", "0", "tid", "1");
    }

    @Test
    public void invoicesAndPaymentsKeepTheAppsSuccessStrings() throws Exception {
        String sid = newClinic(), pid = addPatient(sid, "Payer", "9400000000");
        assertEquals("1", s(obj("invoicenum", "cid", sid), "billno"));
        JsonObject add = obj("addinvoice", "cid", sid, "patientid", pid, "invoicedate", "05-03-2024", "invoicenumber", "1",
                "tname", "Scaling|Filling|", "tdoc", "Dr A|Dr A|", "tprice", "500|1000|", "tqty", "2|1|", "tdiscount", "0|100|",
                "total", "1900", "grandtotal", "1900", "modeofpayment", "Cash", "paidpayment", "400", "discount", "0", "tax", "0",
                "tid", "1|2|");
        String invId = s(add, "ide"), firstPay = s(add, "payid");
        assertTrue(!invId.isEmpty() && !firstPay.isEmpty());
        assertEquals("Invoice number 1 already exists", s(obj("addinvoice", "cid", sid, "patientid", pid, "invoicenumber", "1",
                "tname", "X|"), "error"));
        assertEquals("2", s(obj("invoicenum", "cid", sid), "billno"));

        String pay2 = s(obj("addpayment", "cid", sid, "patientid", pid, "billno", "1", "description", "UPI ref 9", "paymentmode",
                "Card", "date", "06-03-2024", "amount", "500"), "payid");
        JsonObject bill = obj("billpayments", "cid", sid, "patientid", pid, "billno", "1");
        assertEquals(firstPay + "|" + pay2, s(bill, "payid"));
        assertEquals("400|500", s(bill, "amount"));
        assertEquals("Cash|Card", s(bill, "mode"));
        assertEquals("Payment edited succesfully", s(obj("editpayment", "cid", sid, "patientid", pid, "billno", "1",
                "description", "UPI", "paymentmode", "Card", "amount", "600", "date", "06-03-2024", "payid", pay2), "success_msg"));
        JsonObject inv = arr("getinvoice", "cid", sid, "patientid", pid).get(0).getAsJsonObject();
        assertEquals("1|1000|Scaling|Filling|", s(inv, "invno") + "|" + s(inv, "amount") + "|" + s(inv, "tname"));

        assertEquals("Invoice edited succesfully", s(obj("editinvoice", "cid", sid, "patientid", pid, "tname", "Scaling|",
                "tdoc", "Dr A|", "tprice", "500|", "tqty", "2|", "tdiscount", "0|", "total", "1000", "grandtotal", "1000",
                "tax", "0", "discount", "0", "tid", "1", "invoicenumber", "7", "paidpayment", "300", "invoicedate", "05-03-2024",
                "invoiceid", invId, "payid", firstPay + "|" + pay2), "success_msg"));
        assertEquals("300|600", s(obj("billpayments", "cid", sid, "patientid", pid, "billno", "7"), "amount"));
        String html = s(obj("generatepdf", "cid", sid, "invoiceid", invId, "patientid", pid), "html");
        assertTrue(html.contains("Invoice No. 7") && html.contains("<td>Balance</td><td align=right>100</td>"));
        obj("sendsms", "cid", sid, "invoiceid", invId, "patientid", pid, "balance", "", "cname", "", "cnumber", "");
        assertTrue(lastSent(sid, "9400000000").startsWith("Dear Payer, Rs.100 is due on your bill no. 7"));

        assertEquals("Payment deleted succesfully", s(obj("deletepayment", "cid", sid, "patientid", pid, "payid", pay2), "success_msg"));
        assertEquals("300", s(obj("billpayments", "cid", sid, "patientid", pid, "billno", "7"), "amount"));
        assertEquals("Invoice deleted succesfully", s(obj("deleteinvoice", "cid", sid, "patientid", pid, "invoiceid", invId,
                "billno", "7"), "success_msg"));
        assertEquals("[]", post("getinvoice", "cid", sid, "patientid", pid));
        assertEquals("", s(obj("billpayments", "cid", sid, "patientid", pid, "billno", "7"), "payid"));
    }

    @Test
    public void reportsAddUpTheRecordsBetweenTheDates() throws Exception {
        String sid = newClinic(), pid = addPatient(sid, "Reported", "9400000001"), doc = addDoctor(sid, "Dr R");
        invoice(sid, pid, "28-02-2024", "700", "700", "Cash");   // before the range
        invoice(sid, pid, "01-03-2024", "1000", "400", "Cash");
        invoice(sid, pid, "10-03-2024", "2000", "2000", "Card");
        invoice(sid, pid, "31-03-2024", "1500", "0", "");
        invoice(sid, pid, "01-04-2024", "900", "900", "Cash");   // after it
        for (String d : new String[]{"2024-3-1 10:00:00", "2024-3-1 11:00:00", "2024-3-20 09:00:00", "2024-4-2 09:00:00"})
            obj("insSch", "cid", sid, "patientid", pid, "docid", doc, "appdate", d, "interval", "1");
        String[] range = {"cid", sid, "startdate", "01-03-2024", "enddate", "31-03-2024"};

        JsonObject inv = json(postTo("app/settings.php", "invoice", range));
        assertEquals("4500|2400|2100|0", s(inv, "totalinv") + "|" + s(inv, "totalrcv") + "|" + s(inv, "totaldue") + "|" + s(inv, "totaldis"));
        JsonArray income = json(postTo("app/settings.php", "income", range)).getAsJsonArray("income");
        assertEquals("[{\"mode\":\"Card\",\"amount\":\"2000\"},{\"mode\":\"Cash\",\"amount\":\"400\"}]", income.toString());
        JsonObject apps = json(postTo("app/settings.php", "apps", range));
        assertEquals("[{\"date\":\"01-03-2024\",\"totalcount\":\"2\"},{\"date\":\"20-03-2024\",\"totalcount\":\"1\"}]",
                apps.getAsJsonArray("apps").toString());
        assertEquals(1, apps.get("success").getAsInt());
        JsonArray unpaid = json(postTo("app/settings.php", "unpaid", range)).getAsJsonArray("unpaid");
        assertEquals(2, unpaid.size());
        assertEquals("Reported|1000|400", s(unpaid.get(0), "pname") + "|" + s(unpaid.get(0), "totalcount") + "|" + s(unpaid.get(0), "amtrcvd"));
        assertEquals("1500|0", s(unpaid.get(1), "totalcount") + "|" + s(unpaid.get(1), "amtrcvd"));
        JsonArray oneDay = json(postTo("app/settings.php", "income", "cid", sid, "startdate", "28-02-2024",
                "enddate", "28-02-2024")).getAsJsonArray("income");
        assertEquals("700", s(oneDay.get(0), "amount"));
    }

    @Test
    public void expensesAndTheirPayments() throws Exception {
        String sid = newClinic();
        String[] e = {"cid", sid, "name", "Gloves", "notes", "box of 100", "date", "05-03-2024", "duedate", "10-03-2024",
                "billno", "B7", "category", "Supplies", "totalamt", "1200"};
        String ide = s(obj("addexpense", e), "ide");
        assertEquals("Success", s(obj("edit", "cid", sid, "ide", ide, "name", "Gloves L", "notes", "", "date", "2024-03-05",
                "duedate", "", "billno", "B7", "category", "Supplies", "totalamt", "1000"), "status"));
        JsonObject row = arr("getexpenses", "cid", sid).get(0).getAsJsonObject();
        assertEquals("Gloves L|1000|2024-03-05 00:00:00", s(row, "name") + "|" + s(row, "amount") + "|" + s(row, "date"));
        String p1 = s(obj("addpay", "cid", sid, "ide", ide, "comment", "part", "date", "06-03-2024", "amount", "400", "mode", "Cash"), "ide");
        obj("addpay", "cid", sid, "ide", ide, "comment", "rest", "date", "07-03-2024", "amount", "600", "mode", "Card");
        assertEquals(2, arr("payhistory", "cid", sid, "ide", ide).size());
        assertEquals("Success", s(obj("editpay", "cid", sid, "ide", p1, "comment", "part 1", "date", "06-03-2024", "amount", "450", "mode", "Cash"), "status"));
        JsonObject first = arr("payhistory", "cid", sid, "ide", ide).get(0).getAsJsonObject();
        assertEquals("450|part 1|Cash", s(first, "amount") + "|" + s(first, "notes") + "|" + s(first, "mode"));
        assertEquals("Success", s(obj("deletepay", "cid", sid, "ide", p1), "status"));
        assertEquals(1, arr("payhistory", "cid", sid, "ide", ide).size());
        assertEquals("Success", s(obj("deleteexpense", "cid", sid, "ide", ide), "status"));
        assertEquals("[]", post("getexpenses", "cid", sid));
        assertEquals("[]", post("payhistory", "cid", sid, "ide", ide));
    }

    @Test
    public void smsSpendCreditsAndAreRefusedWhenOut() throws Exception {
        String sid = newClinic();
        String a = addPatient(sid, "A", "9300000001"), b = addPatient(sid, "B", "9300000002");
        obj("editPat", "cid", sid, "patientid", b, "pname", "B", "mobile", "9300000002", "label", "VIP", "phonecode", "IN");
        assertEquals("[\"success\",100]", post("getcredits", "cid", sid));
        assertEquals("[\"Success\"]", post("sendbulksms", "cid", sid, "content", "Clinic closed on Friday",
                "patients", "[\"" + a + "\"]", "labels", "[\"VIP\"]"));
        assertEquals("Clinic closed on Friday", lastSent(sid, "9300000002"));
        assertEquals("[\"success\",98]", post("getcredits", "cid", sid));
        String longText = "x".repeat(160 * 49 + 1); // 50 credits per patient
        assertEquals("[\"lowcredit\"]", post("sendbulksms", "cid", sid, "content", longText, "patients", "[\"" + a + "\",\"" + b + "\"]", "labels", "[\"\"]"));
        assertEquals("[\"success\",98]", post("getcredits", "cid", sid));
        assertEquals("[\"Success\"]", post("sendbulksms", "cid", sid, "content", longText, "patients", "[\"" + a + "\"]", "labels", "[\"\"]"));
        assertEquals("[\"success\",48]", post("getcredits", "cid", sid));
        post("sendbulksms", "cid", sid, "content", "x".repeat(160 * 48), "patients", "[\"" + a + "\"]", "labels", "[]");
        assertEquals("[\"success\",0]", post("getcredits", "cid", sid));
        String pid = a;
        String rx = s(obj("addprescription", "cid", sid, "patientid", pid, "medication", "M|", "dosage", "1|", "days", "1|",
                "food", "1,0,0|", "date", "2024-03-05", "totaltablets", "1|"), "ide");
        assertEquals("Insufficient SMS credits", s(obj("sendsms", "cid", sid, "patientid", pid, "prescid", rx), "error_msg"));
    }
}
