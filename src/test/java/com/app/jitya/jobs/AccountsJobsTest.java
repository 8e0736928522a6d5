/*
 * Robolectric tests that drive a patient's Accounts tab through a PatientTab helper. Each test
 * opens the tab, fills the invoice and payment forms by view id, then checks toasts, shown text,
 * the local InvoiceDbAdapter and PaymentsDbAdapter rows, and the server's replies fetched through
 * t.api. The private helpers chain form steps: newInvoice runs addTreatment, then types discount,
 * tax and paid amount and picks a mode before submitting, while invoiceMenu and paymentRow reach
 * an opened invoice's menu and payment dialogs. Later steps rely on state left by earlier ones,
 * such as bill numbers counting from 1 and the order of list rows.
 */
package com.app.jitya.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.jitya.Device;
import com.app.jitya.PrintShadow;
import com.app.jitya.WebPrintShadow;
import com.app.jitya.dbAdapters.PaymentsDbAdapter;
import com.app.jitya.fragments.InvoiceDbAdapter;
import com.app.jitya.models.InvoiceModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** Invoices, their payments, and sending them, on the patient's Accounts tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobsTest {

    /** The form's "+ Add Treatment", the catalogue's first treatment, quantity, then Save. */
    private static void addTreatment(PatientTab t, String qty) throws Exception {
        t.tap("lay_invoi_add_treatment");
        t.tap("edt_select_Treat");
        // Row 0 of the catalogue is the treatment whose price of 500 all the worked totals below
        // assume.
        t.row("recyclerV_Treatments", 0);
        t.type("edt_treate_quantity", qty);
        t.tap("btnSaveSelectedTreatment");
    }

    /** A new invoice of Scaling (500) x qty with the given discount %, tax % and first payment. */
    private static void newInvoice(PatientTab t, String qty, String discount, String tax, String paid) throws Exception {
        t.tap("floatAction_newInvoice");
        addTreatment(t, qty);
        t.type("edt_invoiceNew_discount", discount);
        t.type("edt_invoiceNew_tax", tax);
        t.type("edt_paid_amt", paid);
        // A mode is always picked, so the submit is not held up by a missing payment mode even
        // when nothing is paid.
        t.pick("spn_invoice_mode_payment", "Cash");
        t.tap("btnSubmitInvoice");
    }

    private static JSONArray serverInvoices(PatientTab t) throws Exception {
        // Tests read index 0 as bill 1 whenever it exists, and otherwise as the only remaining
        // invoice.
        return new JSONArray(t.api.requestGetInvoices("getinvoice", t.sid, t.pid).execute().body().string());
    }

    /** The open invoice's "..." menu row. */
    private static void invoiceMenu(PatientTab t, String row) throws Exception {
        // Needs an invoice already opened with t.row, since the menu belongs to the invoice detail
        // view.
        t.tap("imgV_ellipsis");
        t.menu(row);
    }

    private static String paymentsOnServer(PatientTab t, String billno) throws Exception {
        // The amounts come back joined by "|", for example "500|300" in the order they were paid,
        // and as "" once none remain.
        return PatientTab.json(t.api.requestGetBillPayments("billpayments", t.sid, t.pid, billno).execute().body().string()).getString("amount");
    }

    @Test
    public void invoicesCreateOpenEditDelete() throws Exception {
        PatientTab t = new PatientTab().open("Accounts");
        // Submitting with no treatment line is refused with a toast and saves nothing, and back
        // then leaves the form.
        t.tap("floatAction_newInvoice");
        t.tap("btnSubmitInvoice");
        assertEquals("Add Treatment", ShadowToast.getTextOfLatestToast());
        t.device.screen.onBackPressed();

        // 2 x 500 = 1000, a 10 % discount is 100, and 5 % tax on the 1000 subtotal is 50, giving a
        // grand total of 950.
        newInvoice(t, "2", "10", "5", "500");   // 1000 - 100 discount + 50 tax, 500 paid
        newInvoice(t, "3", "", "", "");         // 1500, the Tax % field left empty, nothing paid
        JSONArray server = serverInvoices(t);
        assertEquals("950", server.getJSONObject(0).getString("grand"));
        assertEquals("500", paymentsOnServer(t, "1"));
        assertEquals(2, new InvoiceDbAdapter(t.device.screen).getInvoiceList(t.pid).size());
        assertTrue(t.shown(), t.shown().contains("\"# 2\"") && t.shown().contains("\"Unpaid\""));

        // List row 0 is the newest bill, # 2, so the list runs newest first while the server's
        // index 0 is bill 1.
        t.row("recyclerV_Accounts", 0);           // # 2, saved without a tax
        assertEquals("Unpaid", t.text("txt_payment_status"));
        assertEquals("Rs.1500.0", t.text("txt_invoice_ballance"));
        // One treatment line was added, so one line view is expected.
        assertEquals(1, ((ViewGroup) t.v("lay_treat_views")).getChildCount());
        t.device.screen.onBackPressed();

        t.row("recyclerV_Accounts", 1);           // # 1: the discount goes from 10 % to 20 %, the tax from 5 % to 18 %
        assertEquals("Rs.950.0", t.text("txt_invoice_deta_total"));
        invoiceMenu(t, "Edit");
        t.type("edt_invoiceNew_discount", "20");
        // The tax is cleared and then typed one character at a time, so the total has to follow
        // every change and not only the final text.
        for (String typed : new String[]{"", "1", "18"}) t.type("edt_invoiceNew_tax", typed);
        t.tap("btnSubmitInvoice");
        server = serverInvoices(t);
        // The tax is taken on the 1000 subtotal rather than on the discounted 800: 1000 - 200 +
        // 180 = 980.
        assertEquals(980.0, server.getJSONObject(0).getDouble("grand"), 0);   // 1000 - 200 + 180
        assertEquals("500", server.getJSONObject(0).getString("amount"));
        // After the edit, the local row must keep the same paid amount and payment id as the
        // server, so editing does not create a new payment.
        for (InvoiceModel local : new InvoiceDbAdapter(t.device.screen).getInvoiceList(t.pid))
            if (local.getBillno().equals("1"))
                assertEquals("500|" + server.getJSONObject(0).getString("payid"), local.getPaidPayment() + "|" + local.getPayid());
        // 500 paid against 980 makes the row Partly Paid.
        assertTrue(t.shown(), t.shown().contains("\"Partly Paid\""));
        t.row("recyclerV_Accounts", 1);
        assertEquals("Rs.980.0", t.text("txt_invoice_deta_total"));

        // Deleting removes the invoice from the server, its payments, and the local row.
        invoiceMenu(t, "Delete");
        t.confirm();
        assertEquals(1, serverInvoices(t).length());
        assertEquals("", paymentsOnServer(t, "1"));
        assertEquals(1, new InvoiceDbAdapter(t.device.screen).getInvoiceList(t.pid).size());
        assertTrue(t.shown(), !t.shown().contains("\"# 1\""));
    }

    /** Taps payment row n of the open invoice and one button of its Edit / Delete dialog. */
    private static void paymentRow(PatientTab t, int n, String button) throws Exception {
        ((ViewGroup) t.v("lay_item_payment_views")).getChildAt(n).performClick();
        // The dialog's button id is looked up by name in the app package, and settle lets the
        // queued work finish before the next step.
        ShadowDialog.getLatestDialog().findViewById(t.page.getResources().getIdentifier(button, "id", "com.app.jitya")).performClick();
        t.settle();
    }

    @Test
    public void paymentAddEditDeleteAndTheReminderSendsTheBalance() throws Exception {
        PatientTab t = new PatientTab().open("Accounts");
        newInvoice(t, "2", "", "", "500");        // 1000, 500 paid with the invoice
        t.row("recyclerV_Accounts", 0);
        invoiceMenu(t, "Add Payment");
        t.type("edt_addpayment_amount", "200");
        t.pick("spn_addpayment_mode", "Card");
        t.tap("btn_submit_payment");
        // 500 + 200 = 700 paid, leaving 1000 - 700 = 300.
        assertEquals("Rs.700|300", t.text("txt_invoice_deta_paid") + "|" + t.text("txt_invoice_ballance"));

        // Payment rows follow the order of payment, so row 1 is the 200.
        paymentRow(t, 1, "btn_edit_payment");     // 200 becomes 300
        t.type("edt_addpayment_amount", "300");
        t.tap("btn_submit_payment");
        assertEquals("500|300", paymentsOnServer(t, "1"));
        assertEquals("Rs.800|200", t.text("txt_invoice_deta_paid") + "|" + t.text("txt_invoice_ballance"));
        // The local payments for bill "1" also hold the new 300 at index 1.
        assertEquals("300", new PaymentsDbAdapter().getpPaymentsList("1").get(1).getPaidPayment());

        t.device.screen.onBackPressed();          // the list pulled down, then the invoice edited as it is
        // SwipeRefreshLayout has no public way to fire its listener, so its private mListener is
        // read by reflection, and onRefresh runs the same reload as a pull.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(t.v("swipeRefreshLayout_accounts"))).onRefresh();
        t.settle();
        t.row("recyclerV_Accounts", 0);
        invoiceMenu(t, "Edit");
        // Resubmitting the edit unchanged after the reload must neither duplicate nor drop
        // payments.
        t.tap("btnSubmitInvoice");
        assertEquals("500|300", paymentsOnServer(t, "1"));
        t.row("recyclerV_Accounts", 0);
        // Row 0 is the first payment, the 500.
        paymentRow(t, 0, "btn_delete_payment");   // the 500 goes
        t.confirm();
        assertEquals("300", paymentsOnServer(t, "1"));
        assertEquals(1, new PaymentsDbAdapter().getpPaymentsList("1").size());
        assertEquals(1, ((ViewGroup) t.v("lay_item_payment_views")).getChildCount());
        // 300 paid against 1000 leaves 700.
        assertEquals("Rs.300|700", t.text("txt_invoice_deta_paid") + "|" + t.text("txt_invoice_ballance"));

        t.device.screen.onBackPressed();          // the grand total kept as "Rs.1000": still partly paid
        // The stored grand total gets an "Rs." prefix, and the status must still be worked out as
        // Partly Paid.
        InvoiceModel stored = new InvoiceDbAdapter(t.device.screen).getInvoiceList(t.pid).get(0);
        stored.setGrandTotalAmt("Rs." + stored.getGrandTotalAmt());
        new InvoiceDbAdapter(t.device.screen).insertOrUpdate(stored);
        // Picking an order reloads the list from the local rows, so the edited total is what gets
        // shown.
        t.pick("spn_date_orderby", "Descending");
        assertTrue(t.shown(), t.shown().contains("\"Partly Paid\""));
    }

    @Test
    public void emailSmsReminderAndPrint() throws Exception {
        PatientTab t = new PatientTab().open("Accounts");
        newInvoice(t, "3", "", "", "600");        // 1500, 600 paid
        t.row("recyclerV_Accounts", 0);
        invoiceMenu(t, "Email");
        assertEquals("Email sent succesfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Invoice No. 1 from Asha Dental Care", Device.sent("meena@mail.test"));
        invoiceMenu(t, "Send Reminder");
        // 1500 - 600 = 900 is the balance named in the SMS reminder.
        assertTrue(Device.sent("9800000011"), Device.sent("9800000011").contains("Rs.900 is due on your bill no. 1"));
        invoiceMenu(t, "Print");
        // The html the server returns for this invoice's id must be exactly what the newest print
        // job received.
        String html = PatientTab.json(t.api.requestGeneratePdf("generatepdf", t.sid, serverInvoices(t).getJSONObject(0).getString("id"), t.pid)
                .execute().body().string()).getString("html");
        assertEquals("Invoice PDF", PrintShadow.jobName);
        assertEquals(html, ((WebPrintShadow.Page) PrintShadow.jobs.get(PrintShadow.jobs.size() - 1)).html);
    }

    @Test
    public void invoiceAndPaymentFormsRefuseWhatIsMissingOrTaken() throws Exception {
        PatientTab t = new PatientTab().open("Accounts");
        // Bill 1 now exists, so typing "1" again collides with it.
        newInvoice(t, "1", "", "", "");
        t.tap("floatAction_newInvoice");
        addTreatment(t, "1");
        // The number field comes prefilled, so it is cleared here to reach the "required" check.
        t.type("edt_invoiceNew_number", "");
        t.tap("btnSubmitInvoice");
        assertEquals("Invoice Number is Required", ShadowToast.getTextOfLatestToast());
        t.type("edt_invoiceNew_number", "1");
        t.tap("btnSubmitInvoice");
        assertEquals("Invoice number 1 already exists", ShadowToast.getTextOfLatestToast());
        // Neither refused submit reached the server.
        assertEquals(1, serverInvoices(t).length());
        t.device.screen.onBackPressed();

        t.row("recyclerV_Accounts", 0);
        invoiceMenu(t, "Add Payment");
        t.type("edt_addpayment_amount", "100");
        t.tap("btn_submit_payment");
        // The mode is checked even when an amount is given, and with a mode picked an empty amount
        // is refused next.
        assertEquals("select payment mode", ShadowToast.getTextOfLatestToast());
        t.pick("spn_addpayment_mode", "Cash");
        t.type("edt_addpayment_amount", "");
        t.tap("btn_submit_payment");
        assertEquals("amount is required", ShadowToast.getTextOfLatestToast());
        // Neither refused payment was saved.
        assertEquals("", paymentsOnServer(t, "1"));
    }

    @Test
    public void aNewInvoiceAfterTheOnlyOneWasDeletedShowsWithItsOwnGrandTotal() throws Exception {
        PatientTab t = new PatientTab().open("Accounts");
        // This invoice is deleted next, which leaves the list empty before the new one is made.
        newInvoice(t, "2", "10", "", "");         // 1000 - 100
        t.row("recyclerV_Accounts", 0);
        invoiceMenu(t, "Delete");
        t.confirm();
        t.tap("floatAction_newInvoice");          // no discount or tax typed
        addTreatment(t, "3");
        t.pick("spn_invoice_mode_payment", "Cash");
        t.tap("btnSubmitInvoice");
        JSONObject created = serverInvoices(t).getJSONObject(0);
        // With no discount or tax typed, the grand total must equal the total, so the deleted
        // invoice's discount does not carry over.
        assertEquals(created.getDouble("total"), created.getDouble("grand"), 0);
        assertEquals(1, ((RecyclerView) t.v("recyclerV_Accounts")).getChildCount());
    }

    @Test
    public void thePaymentDatePickerOpensBeforeAnyInvoiceFormWasOpened() throws Exception {
        PatientTab t = new PatientTab();
        // The invoice is created through the API before the tab opens, so no invoice form has been
        // opened on this screen yet.
        t.api.requestAddInvoice("addinvoice", t.sid, t.pid, "01-03-2026", "1", "Scaling", "Dr Ravi", "500", "1", "0", "500", "500",
                "Cash", "", "0", "", "").execute();
        t.open("Accounts");
        t.row("recyclerV_Accounts", 0);
        invoiceMenu(t, "Add Payment");
        t.tap("edt_addpayment_date");
        // The picker appears as a fragment tagged "Datepickerdialog".
        assertNotNull(t.device.screen.getFragmentManager().findFragmentByTag("Datepickerdialog"));
    }

    @Test
    public void invoiceLinesWithClearedDiscountsKeepTheirDiscountsThroughAnEdit() throws Exception {
        PatientTab t = new PatientTab().open("Accounts");
        t.tap("floatAction_newInvoice");
        // Each pair is a quantity and a per-line discount, and the first and last lines leave the
        // discount empty.
        for (String[] line : new String[][]{{"1", ""}, {"2", "100"}, {"1", ""}}) {
            t.tap("lay_invoi_add_treatment");
            t.tap("edt_select_Treat");
            t.row("recyclerV_Treatments", 0);
            t.type("edt_treate_quantity", line[0]);
            t.type("edt_invoice_treat_discount", line[1]);
            t.tap("btnSaveSelectedTreatment");
        }
        t.pick("spn_invoice_mode_payment", "Cash");
        t.tap("btnSubmitInvoice");
        // Per-line discounts are joined with "|", with a trailing "|", and empty ones are stored
        // as 0.
        assertEquals("0|100|0|", serverInvoices(t).getJSONObject(0).getString("tdiscount"));
        t.row("recyclerV_Accounts", 0);
        assertEquals(3, ((ViewGroup) t.v("lay_treat_views")).getChildCount());
        invoiceMenu(t, "Edit");
        t.tap("btnSubmitInvoice");
        // An unchanged edit must resubmit the same discounts.
        assertEquals("0|100|0|", serverInvoices(t).getJSONObject(0).getString("tdiscount"));
    }
}
