/*
 * Robolectric tests that drive a patient's profile tabs for clinical notes, treatment plans, case
 * sheets and prescriptions, as a user would, and check the results on the server and in the
 * phone's local database. Each test first builds a clinic and a patient through the API service
 * and logs the device in, then opens one tab with openTab, which sets the shared tab field. The
 * view, tap, type, row and menu helpers then resolve widgets only inside that fragment. Server
 * state is read back through call and the fields helpers, and local rows through local. The print,
 * e-mail and SMS checks read what PrintShadow and Device.sent recorded.
 */
package com.app.jitya.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.DatabaseManager;
import com.app.jitya.Device;
import com.app.jitya.PrintShadow;
import com.app.jitya.WebPrintShadow;
import com.app.jitya.R;
import com.app.jitya.adapters.ProfileAdapter;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A patient's notes, treatment plans, case sheets and prescriptions, with their print, e-mail and SMS. */
@RunWith(RobolectricTestRunner.class)
public class ClinicalJobsTest {
    /**
     * The patient's address and mobile, used when the patient is made and as the keys under which
     * Device.sent is queried for the mail and the SMS.
     */
    static final String MAIL = "meena@patient.test", MOBILE = "9811100001";
    /**
     * Today's date in the same "dd MMM yyyy" form as the list rows, for example "01 Jan 2026", so
     * tapRow can find a record the app has just saved with today's date.
     */
    static final String TODAY = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date());
    /**
     * Built anew for each test, since JUnit 4 makes a new instance of the class for every test
     * method.
     */
    final Device device;
    final ApiServiceFactory.ApiService api = ApiServiceFactory.getApiSerice();
    /**
     * sid is the session from login and pid the patient id from the add-patient reply; both are
     * set in clinicWithPatient. mail starts as MAIL, and a test may set it before
     * clinicWithPatient to make a patient without an address.
     */
    String sid, pid, mail = MAIL;
    /**
     * The profile fragment picked by the last openTab; view and every helper built on it look up
     * widgets only in this fragment's view tree.
     */
    Fragment tab;

    /**
     * Any exception thrown while the Device is built fails the test before it starts.
     */
    public ClinicalJobsTest() throws Exception {
        device = new Device();
    }

    // ---------------------------------------------------------------- clinical notes

    @Test
    public void addNoteThroughThePickersSortEditDeleteThenRefreshInEachOrder() throws Exception {
        // Each of the four tests on the notes tab opens position 2, and rowMenu always reads
        // recyclerV_CaseSheet, the list id this tab uses.
        clinicWithPatient();
        openTab(2);
        tap("floatAction_AddCaseSheet");
        // Saving an empty form is rejected with a toast before any term has been picked.
        tap("btnSubmitSaveNotes");
        assertEquals("Add Notes", ShadowToast.getTextOfLatestToast());
        // Each term is created through its picker's add dialog, so the server's term catalogue
        // gets one entry of each kind, which the next call reads back.
        addTerm("lay_Notes_Findings", "Add Findings", "Caries");
        addTerm("lay_Notes_ChieftCompl", "Add Chief Complaint", "Tooth ache");
        addTerm("lay_Notes_Diagnosis", "Add Diagnosis", "Pulpitis");
        JSONObject terms = call(api.requestGetSymptoms("getsymptoms", sid));
        assertEquals("Tooth ache/Caries/Pulpitis", fields(terms.getJSONArray("complaints").getJSONObject(0), "complaint") + "/"
                + fields(terms.getJSONArray("findings").getJSONObject(0), "finding") + "/"
                + fields(terms.getJSONArray("diagnosis").getJSONObject(0), "diagnosis"));
        tap("btnSubmitSaveNotes");
        JSONObject note = call(api.requestGetNotes("getnotes", sid, pid)).getJSONArray("notes").getJSONObject(0);
        // Each saved field ends with "|", one term per entry, and the "/" here only separates the
        // three fields in this assertion.
        assertEquals("Tooth ache|/Caries|/Pulpitis|", note.getString("complaints") + "/" + note.getString("findings") + "/" + note.getString("diagnosis"));
        // The note's server id must also key a local row for the same patient, so the save writes
        // to both stores.
        assertEquals(pid, local("SELECT pid FROM tbl_notes WHERE id=?", note.getString("id")));
        ((Spinner) view("spn_date_orderby")).setSelection(1); // Sort By: Ascending
        device.run(100);
        // With only one note in the list, its shown texts, whitespace-collapsed by rowsText, must
        // end with the labels and terms of that note.
        assertTrue(rowsText(), rowsText().endsWith("Chief Complaints Tooth ache Findings Caries Diagnosis Pulpitis"));

        rowMenu(0, "Edit");
        ((ViewGroup) view("lay_Notes_Diagnosis_views")).getChildAt(0).findViewById(R.id.imgV_invoice_treate_remove).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        tap("btnSubmitSaveNotes");
        note = call(api.requestGetNotes("getnotes", sid, pid)).getJSONArray("notes").getJSONObject(0);
        // With its only diagnosis removed, the saved field is the empty string and not a lone "|".
        assertEquals("", note.getString("diagnosis"));
        assertEquals(pid, local("SELECT pid FROM tbl_notes WHERE id=?", note.getString("id")));

        rowMenu(0, "Delete");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        device.settle();
        assertEquals(0, call(api.requestGetNotes("getnotes", sid, pid)).getJSONArray("notes").length());
        // local returns null when the query finds no row, so this shows the deleted note is gone
        // from the phone too.
        assertEquals(null, local("SELECT id FROM tbl_notes WHERE id=?", note.getString("id")));
        assertEquals(0, ((RecyclerView) view("recyclerV_CaseSheet")).getAdapter().getItemCount());

        // Seven notes dated from 2026-12-01 to 2026-12-12, through "%02d", are added on the server
        // only, so the list can learn of them only through the refresh.
        for (int day : new int[]{1, 2, 3, 5, 7, 9, 12}) { // notes written elsewhere, fetched by a pull to refresh
            call(api.requestAddNewNotes("addnotes", sid, pid, String.format("2026-12-%02d", day), "Visit " + day + "|", "", ""));
        }
        pullToRefresh();
        // The sort spinner is still on Ascending from the earlier selection, so the rows come
        // oldest first and rows pages the list to its end before reading them.
        assertEquals("[Visit 1, Visit 2, Visit 3, Visit 5, Visit 7, Visit 9, Visit 12]", rows("recyclerV_CaseSheet", "Visit \\d+").toString());
        ((Spinner) view("spn_date_orderby")).setSelection(2); // Sort By: Descending
        // Waits out the list's 2 s load more before the next refresh, since the selection by
        // itself does not redraw the list.
        device.run(2500);
        pullToRefresh();
        // After the refresh in Descending order the same seven rows come newest first, each once.
        assertEquals("[Visit 12, Visit 9, Visit 7, Visit 5, Visit 3, Visit 2, Visit 1]", rows("recyclerV_CaseSheet", "Visit \\d+").toString());
    }

    @Test
    public void printAndEmailANote() throws Exception {
        // Each print test checks the job name, fragments of the page HTML and the service started
        // for the job; each mail test checks the subject recorded for the patient's address.
        clinicWithPatient();
        call(api.requestAddNewNotes("addnotes", sid, pid, "2026-12-01", "Tooth ache|", "Caries|", ""));
        openTab(2);
        rowMenu(0, "Print");
        assertPrinted("Notes PDF", "<h3>Clinical Notes</h3>", "<li>Tooth ache</li>");
        rowMenu(0, "Email");
        assertEquals("Clinical Notes from Asha Dental Care", Device.sent(MAIL));
        assertEquals("Email sent succesfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNoteIsNotMailedToAPatientWithoutAnAddress() throws Exception {
        // Cleared before clinicWithPatient, so the patient is created with an empty e-mail field.
        mail = "";
        clinicWithPatient();
        call(api.requestAddNewNotes("addnotes", sid, pid, "2026-12-01", "Tooth ache|", "", ""));
        openTab(2);
        rowMenu(0, "Email");
        assertEquals("This Patient Don't Have Email-Id", ShadowToast.getTextOfLatestToast());
        // Nothing has been recorded as sent to the empty address, so the app stopped at its toast.
        assertEquals(null, Device.sent(""));
    }

    // ---------------------------------------------------------------- treatment plans

    @Test
    public void addPlanWithDiscountAndTaxEditAndDelete() throws Exception {
        clinicWithPatient();
        // A plan is made on the server before the tab opens, so the list holds exactly one row to
        // delete.
        call(api.requestAddTreatmentPlan("instrplan", sid, "Old plan", "2026-12-01", "Scaling|", "500|", "1|", "0|", "500", "0", "0", "500", pid));
        openTab(3);
        tapRow("recyclerV_Prescription", "Old plan"); // deleted before any plan form was opened
        menu(view("imgV_ellipsis"), "Delete");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        device.settle();
        // After the last plan goes, the list is empty and lay_Presc is still shown.
        assertEquals(View.VISIBLE, view("lay_Presc").getVisibility());
        assertEquals("", rowsText("recyclerV_Prescription"));
        tap("floatAction_AddPrescription");
        tap("btnSubmitPlan");
        // The form checks the plan name first and only then asks for a treatment line, so the two
        // toasts come in this order.
        assertEquals("Plan Name Is Required", ShadowToast.getTextOfLatestToast());
        type("edt_Plan_Name", "Full mouth");
        tap("btnSubmitPlan");
        assertEquals("Add Treatment", ShadowToast.getTextOfLatestToast());
        // Scaling with quantity 2 and no discount gives 1000, that is 500 each, and Crown gives
        // the 3400 it was added at in clinicWithPatient.
        addLine("Scaling", "2", "0");
        addLine("Crown", "1", "0");
        type("edt_plan_discount", "10");
        type("edt_plan_tax", "5");
        tap("btnSubmitPlan");
        // Total 1000 + 3400 = 4400; the 10 per cent discount and the 5 per cent tax are both taken
        // on that total, so 4400 − 440 + 220 = 4180.
        assertEquals("4400.0/10/5/4180", plan("total", "discountovall", "taxovall", "grandtotal"));

        // Waits out the list's loading row so that tapRow finds the plan's own row.
        device.run(2500); // as a user takes: the list's load more shows its loading row for 2 s
        tapRow("recyclerV_Prescription", "Full mouth");
        menu(view("imgV_ellipsis"), "Edit");
        // The edit form opens with the saved grand total and no new sum.
        assertEquals("4180", text("edt_Plan_GrandTotal"));
        type("edt_Plan_Name", "Full mouth, phase 1");
        tap("btnSubmitPlan");
        assertEquals("Full mouth, phase 1/4400.0/4180", plan("plan", "total", "grandtotal"));
        // The local row keeps one amount per line, 1000 and 3400, next to the grand total.
        assertEquals("1000|3400|/4180", local("SELECT tamount || '/' || grandtotal FROM tbl_treatplan WHERE id=?", plan("id")));

        device.run(2500);
        tapRow("recyclerV_Prescription", "Full mouth, phase 1");
        menu(view("imgV_ellipsis"), "Edit");
        addLine("Scaling", "1", "0"); // after the discount and tax: 4900 less 490 plus 245
        tap("btnSubmitPlan");
        // The new line adds 500 to make 4900, so the grand total is 4900 − 490 + 245 = 4655.0,
        // with the same percentages kept from before.
        assertEquals("4900.0/10/5/4655.0", plan("total", "discountovall", "taxovall", "grandtotal"));

        device.run(2500);
        tapRow("recyclerV_Prescription", "Full mouth, phase 1");
        menu(view("imgV_ellipsis"), "Delete");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        device.settle();
        assertEquals(0, call(api.requestGetTreatPlans("gettrplan", sid, pid)).getJSONArray("trplan").length());
        assertEquals(null, local("SELECT plan FROM tbl_treatplan WHERE pid=?", pid));
        // The deletion is checked on the server, in the local table, and in the list, which has no
        // row text left.
        assertEquals("", rowsText("recyclerV_Prescription"));
    }

    @Test
    public void plansPageEachOnceAfterAnEditRedrawsTheList() throws Exception {
        clinicWithPatient();
        List<String> plans = new ArrayList<>();
        // The expected order is newest first, from "Plan 20" down to "Plan 1", each exactly once.
        for (int day = 20; day >= 1; day--) plans.add("Plan " + day);
        // Twenty plans dated 2026-01-01 to 2026-01-20, each one line of Scaling at 500, added on
        // the server before the tab opens.
        for (int day = 1; day <= 20; day++) {
            call(api.requestAddTreatmentPlan("instrplan", sid, "Plan " + day, String.format("2026-01-%02d", day), "Scaling|", "500|", "1|", "0|",
                    "500", "0", "0", "500", pid));
        }
        openTab(3);
        // Lets the first page and its loading row settle before the newest plan is tapped.
        device.run(2500);
        tapRow("recyclerV_Prescription", "Plan 20");
        menu(view("imgV_ellipsis"), "Edit");
        // Saves with nothing changed; the list must then redraw and page with no plan repeated or
        // lost.
        tap("btnSubmitPlan");
        // rows scrolls the list to its end three times, so every page is loaded before the titles
        // are read.
        assertEquals(plans, rows("recyclerV_Prescription", "Plan \\d+"));
    }

    @Test
    public void printAndEmailAPlan() throws Exception {
        clinicWithPatient();
        call(api.requestAddTreatmentPlan("instrplan", sid, "Full mouth", "2026-12-01", "Scaling|", "500|", "2|", "0|",
                "1000", "0", "0", "1000", pid));
        openTab(3);
        tapRow("recyclerV_Prescription", "Full mouth");
        menu(view("imgV_ellipsis"), "Print");
        // The page must hold the plan's title and one table row with the treatment, the unit price
        // and the quantity.
        assertPrinted("TreatmentPlan PDF", "<h3>Treatment Plan: Full mouth</h3>", "<td>Scaling</td><td>500</td><td>2</td>");
        menu(view("imgV_ellipsis"), "Email");
        assertEquals("Treatment Plan: Full mouth from Asha Dental Care", Device.sent(MAIL));
    }

    // ---------------------------------------------------------------- case sheets

    @Test
    public void addCaseSheetWithDoctorsEditDescriptionAndDelete() throws Exception {
        clinicWithPatient();
        openTab(4);
        tap("floatAction_AddCaseSheet");
        // The empty case sheet is refused until it has a treatment line.
        tap("btnSubmitCaseSheet");
        assertEquals("Add Treatment", ShadowToast.getTextOfLatestToast());
        tap("lay_CaseSh_add_Treatment");
        tap("edt_caseShselect_Treat");
        tapRow("recyclerV_CaseSh_Treatments", "Scaling");
        // A line without a doctor picked is refused; selection 1 then picks the first doctor of
        // the spinner.
        tap("btnSaveSelectedCaseSheet");
        assertEquals("Please select doctor", ShadowToast.getTextOfLatestToast());
        ((Spinner) view("spn_CaseSh_Select_Doc")).setSelection(1);
        type("edt_CaseSh_quantity", "2");
        // Quantity 2 at 500, less a discount of 100, gives the 900 this line is saved with.
        type("edt_CaseSh_treat_discount", "100");
        tap("btnSaveSelectedCaseSheet");
        addCaseLine("Crown");
        type("edt_CaseShNew_description", "Scaling done");
        tap("btnSubmitCaseSheet");
        String doctorIds = sheet("tdocid");
        // Both lines carry the same doctor, so tdocid must be one number repeated, each ending
        // with "|", for example "7|7|".
        assertTrue(doctorIds, doctorIds.matches("(\\d+)\\|\\1\\|"));
        // Names and amounts are kept in line order, with Crown at its full 3400.
        assertEquals("Scaling|Crown|/900|3400|", sheet("tname", "tamount"));

        device.run(2500); // as a user takes: the list's load more shows its loading row for 2 s
        // The sheet was saved today, so its row shows TODAY.
        tapRow("recyclerV_CaseSheet", TODAY);
        menu(view("imgV_ellipsis"), "Edit");
        // The first line of the edit form shows the discounted 900, not the 1000 before the
        // discount.
        assertEquals("900", ((TextView) ((ViewGroup) view("lay_CaseSh_treat_views")).getChildAt(0)
                .findViewById(R.id.txt_casesh_treatPrice_discount)).getText().toString());
        type("edt_CaseShNew_description", "Scaling done, crown fitted");
        tap("btnSubmitCaseSheet");
        // Editing the description must leave the doctors and amounts of both lines as they were.
        assertEquals("Scaling done, crown fitted/" + doctorIds + "/900|3400|", sheet("desc", "tdocid", "tamount"));
        // The local row, found by the server's id, keeps the same doctor ids.
        assertEquals(doctorIds, local("SELECT tdocid FROM tbl_casesheet WHERE casshid=?", sheet("id")));

        device.run(2500);
        tapRow("recyclerV_CaseSheet", TODAY);
        menu(view("imgV_ellipsis"), "Delete");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        device.settle();
        assertEquals(0, call(api.requestGetCaseSheet("getcasesheet", sid, pid)).getJSONArray("casesheet").length());
        assertEquals(null, local("SELECT desc FROM tbl_casesheet WHERE pid=?", pid));
        assertEquals("", rowsText("recyclerV_CaseSheet"));
    }

    @Test
    public void printAndEmailACaseSheet() throws Exception {
        clinicWithPatient();
        oldCaseSheet();
        openTab(4);
        // A sheet dated 2026-01-01 shows as "01 Jan 2026" in the list.
        tapRow("recyclerV_CaseSheet", "01 Jan 2026");
        menu(view("imgV_ellipsis"), "Print");
        // The printed sheet holds the line with its treatment, doctor and amount, and the
        // description as a paragraph.
        assertPrinted("CaseSheet PDF", "<h3>Case Sheet</h3>", "<td>Scaling</td><td>Dr Ravi</td><td>500</td>", "<p>Checkup</p>");
        menu(view("imgV_ellipsis"), "Email");
        assertEquals("Case Sheet from Asha Dental Care", Device.sent(MAIL));
    }

    // ---------------------------------------------------------------- prescriptions

    @Test
    public void addPrescriptionFromATemplateAndAMedicineEditAndDelete() throws Exception {
        clinicWithPatient();
        // The January prescription is made before the new one so that, after the new one is
        // deleted, the newest left is that one.
        oldPrescription();
        call(api.requestAddMedication("addmedication", sid, "Paracetamol"));
        // A template of two medicines, each list ending with "|", which the form takes in whole
        // when the template row is tapped.
        call(api.requestAddTemplatePresc("addprestemplate", sid, "Root canal", "Amoxicillin|Ibuprofen|", "1|2|", "5|3|",
                "1,0,1|1,1,1|", "|", "10|9|"));
        openTab(5);
        tap("floatAction_AddPrescription");
        tap("btnSubmitPlan");
        // showedToast looks through every toast shown so far, not only the latest one.
        assertTrue(ShadowToast.showedToast("Select Doctor"));
        tap("lay_presc_add_templates");
        tapRow("recyclerV_Presc_Treatments", "Root canal");
        tap("lay_presc_add_medica");
        tap("btnSaveSelectedPlan");
        // The medicine form is refused until a medicine is picked from its list.
        assertEquals("Select Medication", ShadowToast.getTextOfLatestToast());
        tap("edt_select_Medication");
        tapRow("recyclerV_Medications", "Paracetamol");
        type("edt_medica_mornTabCount", "1");
        ((Spinner) view("spn_medica_food")).setSelection(1); // after food
        tap("btnSaveSelectedPlan");
        ((Spinner) view("spn_prescNew_doc")).setSelection(1);
        tap("lay_Presc_AddTreatment");
        // Ticks the row's check layout, since this list selects treatments by that box and not by
        // a tap on the row.
        row("recyclerV_Presc_Treatments", "Scaling").findViewById(R.id.lay_chkopt_treatSelect).performClick();
        tap("btnSaveSelectedTreatment");
        tap("btnSubmitPlan");
        // The template's two medicines come first and the added one last; no days were typed for
        // it, so its days entry is empty.
        assertEquals("Amoxicillin|Ibuprofen|Paracetamol|/1|2|2|/5|3||", prescription("medication", "dosage", "days"));

        tapRow("recyclerV_Prescription", TODAY);
        menu(view("imgV_ellipsis"), "Edit");
        tap("btnSubmitPlan");
        // A save with nothing changed keeps each dosage and days entry in place.
        assertEquals("1|2|2|/5|3||", prescription("dosage", "days"));

        tapRow("recyclerV_Prescription", TODAY);
        menu(view("imgV_ellipsis"), "Delete");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        device.settle();
        // With today's prescription deleted, the last one on the server is the January one.
        assertEquals("Metronidazole|", prescription("medication"));
    }

    @Test
    public void printEmailAndTextAPrescription() throws Exception {
        clinicWithPatient();
        oldPrescription();
        openTab(5);
        tapRow("recyclerV_Prescription", "01 Jan 2026");
        menu(view("imgV_ellipsis"), "Print");
        // The printed table shows the dosage "1,0,1" as "1-0-1" with its food timing and days.
        assertPrinted("Prescription PDF", "<td>Metronidazole</td><td>1-0-1</td><td>before food</td><td>5</td>");
        menu(view("imgV_ellipsis"), "Email");
        assertEquals("Prescription from Asha Dental Care", Device.sent(MAIL));
        menu(view("imgV_ellipsis"), "SMS");
        // The SMS lists each medicine with its dosage, timing and days, and ends with ";".
        assertEquals("Dear Meena, your prescription from Asha Dental Care: Metronidazole (1-0-1, before food, 5 days);",
                Device.sent(MOBILE));
    }

    // ---------------------------------------------------------------- the host's steps

    /** A clinic with a doctor and a treatment, and one patient with an e-mail and a mobile, added through the app's calls. */
    void clinicWithPatient() throws Exception {
        // The clinic's doctor and treatment, among them the Scaling the tests pick, come from
        // Device.newClinic; only Crown at 3400 is added here.
        String email = Device.newClinic(true);
        // The session id from the login reply is what every later API call passes.
        sid = call(api.requestLogin("login", email, "secret1")).getString("sessionid");
        call(api.requestAddTreatment("addTreatment", sid, "Crown", "3400"));
        // The patient id from the reply is what the tests pass to add and fetch the patient's
        // records.
        pid = call(api.requestAddPatient("newPat", sid, "Meena", MOBILE, mail, "", "", "", "Chennai", "", "", "30", "",
                "", "n", "", "Mrs", "Female", "1", "91")).getString("pid");
        // The device logs in only after the server data exists, so the first screens already load
        // it.
        device.login(email);
    }

    /** Drawer Patients, the patient's row, then the profile's tab at this position. */
    void openTab(int position) throws Exception {
        // Opens the patients list from the drawer; the first card is then assumed to be the
        // patient made in clinicWithPatient.
        device.drawer(R.id.nav_patients);
        device.settle();
        // Waits at most 100 steps of run(50) for the first card to be laid out before it is
        // clicked.
        for (int i = 0; i < 100 && ((RecyclerView) device.view("patient_card_recycler_view")).getChildAt(0) == null; i++) device.run(50);
        ((RecyclerView) device.view("patient_card_recycler_view")).getChildAt(0).performClick();
        device.settle();
        ((TabLayout) device.view("tabs")).getTabAt(position).select();
        // Only positions 2 to 5 map to a fragment here, and the loop waits, at most 100 times,
        // until that static ProfileAdapter field holds a fragment of the current screen.
        for (int i = 0; i < 100; i++) {
            tab = new Fragment[]{null, null, ProfileAdapter.notesFragment, ProfileAdapter.planFragment,
                    ProfileAdapter.caseSheetFragment, ProfileAdapter.prescriptionFragment}[position];
            if (tab != null && tab.getActivity() == device.screen) break;
            device.run(50); // the tab of this profile, not an earlier profile's
        }
        device.settle();
    }

    View view(String id) {
        // Looks the id up by name in the app's package and only inside the current tab's view, so
        // widgets of other tabs or dialogs are not found here.
        View v = tab.getView().findViewById(tab.getResources().getIdentifier(id, "id", "com.app.jitya"));
        // A missing widget fails the test with the id that was asked for.
        if (v == null) throw new AssertionError("no view " + id);
        return v;
    }

    void tap(String id) throws InterruptedException {
        // Each tap is followed by settle, so the next step sees the app's reply to the click.
        view(id).performClick();
        device.settle();
    }

    /** Lets the app run until none of its calls to the server is in flight and their replies have been handled. */
    void type(String id, String text) {
        ((TextView) view(id)).setText(text);
    }

    String text(String id) {
        // Reads the text of a TextView or EditText by its id.
        return ((TextView) view(id)).getText().toString();
    }

    /** A row of one of the tab's lists, tapped by a text it shows. */
    void tapRow(String listId, String shown) throws Exception {
        // Every tap on a row is followed by settle before the next step runs.
        row(listId, shown).performClick();
        device.settle();
    }

    View row(String listId, String shown) {
        // Only the rows now attached to the RecyclerView are searched, so a row scrolled out of
        // view is not found.
        RecyclerView list = (RecyclerView) view(listId);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder t = new StringBuilder();
            texts(list.getChildAt(i), t);
            all.append(" |").append(t);
            // Returns the first row whose visible texts contain the string anywhere, so a shorter
            // string such as "Plan 2" would also match "Plan 20".
            if (t.toString().contains(shown)) return list.getChildAt(i);
        }
        // The failure lists the texts of every row that was looked at, each after " |".
        throw new AssertionError("no row " + shown + " in " + listId + ":" + all);
    }

    /** A line of the plan or case sheet form: "+", the treatment from the catalogue, quantity and discount, then its save. */
    void addLine(String treatment, String qty, String discount) throws Exception {
        tap("lay_plan_add_treatment");
        tap("edt_caseShselect_Treat");
        // The catalogue list of the plan form is recyclerV_Treatments, while the case sheet form
        // uses recyclerV_CaseSh_Treatments.
        tapRow("recyclerV_Treatments", treatment);
        type("edt_CaseSh_quantity", qty);
        // An empty discount string is passed as it is, which is how the cleared-discount tests
        // leave the field blank.
        type("edt_CaseSh_treat_discount", discount);
        tap("btnSaveSelectedPlan");
    }

    /** A case sheet of last January, made through the app's call before the user logs in. */
    void oldCaseSheet() throws Exception {
        // A case sheet dated 2026-01-01 with one Scaling line at 500 by the named doctor and the
        // description "Checkup".
        call(api.requestAddCaseSheet("inscasesheet", sid, pid, "Meena", MOBILE, "1", "Dr Ravi|", "", "Checkup",
                "500|", "2026-01-01", "0|", "Scaling|", "1|", "", "Completed|"));
    }

    /** A further line of the case sheet form: the treatment, the first doctor, quantity 1 and no discount. */
    void addCaseLine(String treatment) throws Exception {
        tap("lay_CaseSh_add_Treatment");
        tap("edt_caseShselect_Treat");
        tapRow("recyclerV_CaseSh_Treatments", treatment);
        ((Spinner) view("spn_CaseSh_Select_Doc")).setSelection(1);
        tap("btnSaveSelectedCaseSheet");
    }

    /** A prescription of last January, made through the app's call before the user logs in. */
    void oldPrescription() throws Exception {
        // One medicine with dosage "1|", 5 days and timing "1,0,1|", dated 2026-01-01, for the
        // print, delete and sort tests.
        call(api.requestAddPrescription("addprescription", sid, pid, "Metronidazole|", "1|", "5|", "1,0,1|", "2026-01-01",
                "|", "Dr Ravi", "Scaling", "10|"));
    }

    /** Fields of the patient's newest prescription on the server, joined with "/". */
    String prescription(String... keys) throws Exception {
        JSONArray list = call(api.requestGetPrescription("getprescription", sid, pid)).getJSONArray("prescriptions");
        // Takes the last element of the server's array as the newest, so this relies on the reply
        // listing records oldest first.
        return fields(list.getJSONObject(list.length() - 1), keys);
    }

    /** Fields of the patient's newest case sheet on the server, joined with "/". */
    String sheet(String... keys) throws Exception {
        JSONArray sheets = call(api.requestGetCaseSheet("getcasesheet", sid, pid)).getJSONArray("casesheet");
        // Like prescription, the last element of the reply is taken as the newest sheet.
        return fields(sheets.getJSONObject(sheets.length() - 1), keys);
    }

    static String fields(JSONObject record, String... keys) throws Exception {
        StringBuilder out = new StringBuilder();
        // Joins each key's value with "/" between them; getString throws a JSONException if a key
        // is missing from the record.
        for (String key : keys) out.append(out.length() > 0 ? "/" : "").append(record.getString(key));
        return out.toString();
    }

    /** Fields of the patient's newest plan on the server, joined with "/". */
    String plan(String... keys) throws Exception {
        JSONArray plans = call(api.requestGetTreatPlans("gettrplan", sid, pid)).getJSONArray("trplan");
        // As with sheets, the last plan of the reply is taken as the newest.
        return fields(plans.getJSONObject(plans.length() - 1), keys);
    }

    /** Sort By: Ascending, told to the list once, as a phone tells it. */
    void sortAscending() throws Exception {
        // The property is set only around this one selection and cleared right after, so later
        // selections in the same run go without it.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ((Spinner) view("spn_date_orderby")).setSelection(1);
        device.settle();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    void pullToRefresh() throws Exception {
        // Reads the SwipeRefreshLayout's private listener by reflection and calls onRefresh on it
        // directly, so no swipe gesture is needed.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view("swipeRefreshLayout_CaseSheet"))).onRefresh();
        device.settle();
    }

    /** What each row of a list shows of the pattern, once it has paged to its end as a user scrolls it; a loading row shows as "loading". */
    List<String> rows(String listId, String pattern) throws Exception {
        RecyclerView list = (RecyclerView) view(listId);
        // Three scrolls to the last item, each followed by a 2500 wait, let the list load up to
        // three more pages.
        for (int i = 0; i < 3; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            device.run(2500); // the list's load more waits 2 s
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled into view first, since findViewHolderForAdapterPosition
            // finds only attached holders.
            list.scrollToPosition(i);
            device.run(10);
            StringBuilder t = new StringBuilder();
            texts(list.findViewHolderForAdapterPosition(i).itemView, t);
            Matcher visit = Pattern.compile(pattern).matcher(t);
            // The first match of the pattern in a row's texts is kept, for example "Visit 12", and
            // a row with no match counts as "loading".
            rows.add(visit.find() ? visit.group() : "loading");
        }
        return rows;
    }

    MaterialDialog dialog() {
        // ShadowDialog gives the last dialog shown, so this must be called after the dialog in
        // question has opened.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** A picker of the note form, its "+" with the add dialog's title, the new term, then the picker's save. */
    void addTerm(String picker, String title, String name) throws Exception {
        tap(picker);
        // The picker's "+" button has the id addNewPatient.
        tap("addNewPatient");
        // The dialog's title shows which kind of term the picker adds.
        assertEquals(title, dialog().getTitleView().getText().toString());
        dialog().getInputEditText().setText(name);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        device.settle();
        // Saving the picker puts the new term on the note form.
        tap("btn_saveNotes");
    }

    /** The "..." of a list row, then the popup row with this title. */
    void rowMenu(int row, String title) throws Exception {
        // Takes the attached row at this index of recyclerV_CaseSheet, so rows off screen cannot
        // be chosen.
        menu(((RecyclerView) view("recyclerV_CaseSheet")).getChildAt(row).findViewById(R.id.imgV_ellipsis), title);
    }

    /** A "..." button, then the row of its popup menu with this title. */
    @SuppressWarnings("unchecked")
    void menu(View ellipsis, String title) throws Exception {
        ellipsis.performClick();
        // A short run lets the popup window be attached before its list is looked up.
        device.run(100);
        Object global = android.view.WindowManagerGlobal.getInstance();
        // Reads the private list of root views from WindowManagerGlobal by reflection; the last
        // root is taken as the popup that was just opened.
        Field field = global.getClass().getDeclaredField("mViews");
        field.setAccessible(true);
        List<View> roots = (List<View>) field.get(global);
        ListView menu = Device.listIn(roots.get(roots.size() - 1));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Clicks each entry whose text equals the title, passing the attached child at the
            // same index as its view.
            if (menu.getAdapter().getItem(i).toString().equals(title)) menu.performItemClick(menu.getChildAt(i), i, i);
        }
        // settle lets the app finish what the menu entry started, such as a server call.
        device.settle();
    }

    /** The shown texts of the tab's list rows. */
    String rowsText() {
        return rowsText("recyclerV_CaseSheet");
    }

    String rowsText(String listId) {
        StringBuilder out = new StringBuilder();
        texts(view(listId), out);
        // Leading and trailing space is trimmed and each run of whitespace becomes one space, for
        // example "01 Dec 2026 Full mouth".
        return out.toString().trim().replaceAll("\\s+", " ");
    }

    static void texts(View v, StringBuilder out) {
        // A view that is not VISIBLE is skipped with all its children, so hidden labels never
        // reach the text.
        if (v.getVisibility() != View.VISIBLE) return;
        // Each TextView adds a space and then its text, which rowsText later collapses.
        if (v instanceof TextView) out.append(' ').append(((TextView) v).getText());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    void assertPrinted(String job, String... parts) throws Exception {
        // jobName is the name of the last job PrintShadow recorded.
        assertEquals(job, PrintShadow.jobName);
        // Only the last recorded job is checked, cast to a WebPrintShadow page to read its HTML.
        String html = ((WebPrintShadow.Page) PrintShadow.jobs.get(PrintShadow.jobs.size() - 1)).html;
        for (String part : parts) assertTrue(part + " in " + html, html.contains(part));
        // getNextStartedService takes the next intent of a started service off Robolectric's
        // queue, and it must name the print job monitor.
        assertEquals("com.app.jitya.fragments.PrintJobMonitorService",
                shadowOf(device.screen.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    static JSONObject call(retrofit2.Call<okhttp3.ResponseBody> call) throws Exception {
        // Runs the Retrofit call on the test thread and parses the whole reply body as one JSON
        // object.
        return new JSONObject(call.execute().body().string());
    }

    static String local(String sql, String... args) {
        try (Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(sql, args)) {
            // Gives the first column of the first row as a string, or null when the query finds no
            // row; the cursor is closed by try-with-resources.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void aCaseSheetTappedAfterSortingAscendingIsTheOneDeleted() throws Exception {
        // Two sheets, January and February, so after the February one is deleted only "Checkup" is
        // left.
        clinicWithPatient();
        oldCaseSheet();
        call(api.requestAddCaseSheet("inscasesheet", sid, pid, "Meena", MOBILE, "1", "Dr Ravi|", "", "Filling",
                "500|", "2026-02-01", "0|", "Scaling|", "1|", "", "Completed|"));
        openTab(4);
        // Sorted Ascending, the tapped row's position differs from Descending order, so the delete
        // must take the record shown in that row.
        sortAscending();
        tapRow("recyclerV_CaseSheet", "01 Feb 2026");
        menu(view("imgV_ellipsis"), "Delete");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        device.settle();
        // The remaining newest sheet is the January one, so the February sheet was the one
        // removed.
        assertEquals("Checkup", sheet("desc"));
    }

    @Test
    public void aCaseSheetLineWithAddDoctorPickedAsksForADoctor() throws Exception {
        clinicWithPatient();
        openTab(4);
        tap("floatAction_AddCaseSheet");
        tap("lay_CaseSh_add_Treatment");
        tap("edt_caseShselect_Treat");
        tapRow("recyclerV_CaseSh_Treatments", "Scaling");
        Spinner doctors = (Spinner) view("spn_CaseSh_Select_Doc");
        // getCount() − 1 picks the spinner's last entry.
        doctors.setSelection(doctors.getCount() - 1); // the list's last entry, "Add Doctor"
        tap("btnSaveSelectedCaseSheet");
        // The same toast as with no doctor picked, so that entry counts as no doctor.
        assertEquals("Please select doctor", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void caseSheetLinesWithClearedDiscountsKeepTheirAmountsThroughAnEdit() throws Exception {
        clinicWithPatient();
        openTab(4);
        tap("floatAction_AddCaseSheet");
        // Two Scaling lines with the discount left empty and a Crown line with a discount of 100.
        for (String[] line : new String[][]{{"Scaling", ""}, {"Crown", "100"}, {"Scaling", ""}}) {
            tap("lay_CaseSh_add_Treatment");
            tap("edt_caseShselect_Treat");
            tapRow("recyclerV_CaseSh_Treatments", line[0]);
            ((Spinner) view("spn_CaseSh_Select_Doc")).setSelection(1);
            type("edt_CaseSh_treat_discount", line[1]);
            tap("btnSaveSelectedCaseSheet");
        }
        tap("btnSubmitCaseSheet");
        // Empty discounts keep 500 for each Scaling line and Crown's 3400 − 100 gives 3300.
        assertEquals("500|3300|500|", sheet("tamount"));

        device.run(2500);
        tapRow("recyclerV_CaseSheet", TODAY);
        menu(view("imgV_ellipsis"), "Edit");
        tap("btnSubmitCaseSheet");
        // A save with nothing changed keeps the names and the three amounts.
        assertEquals("Scaling|Crown|Scaling|/500|3300|500|", sheet("tname", "tamount"));
    }

    @Test
    public void aNoteOpenedForEditAndLeftStaysWhenANewNoteIsAdded() throws Exception {
        clinicWithPatient();
        call(api.requestAddNewNotes("addnotes", sid, pid, "2026-12-01", "Tooth ache|", "", ""));
        openTab(2);
        rowMenu(0, "Edit");
        // Goes back from the edit form without saving.
        device.screen.onBackPressed(); // leaves the edit unsaved
        device.settle();
        tap("floatAction_AddCaseSheet");
        addTerm("lay_Notes_Findings", "Add Findings", "Caries");
        tap("btnSubmitSaveNotes");
        JSONArray notes = call(api.requestGetNotes("getnotes", sid, pid)).getJSONArray("notes");
        // The new note is added as a second record and does not overwrite the note that was opened
        // for editing.
        assertEquals(2, notes.length());
        // The first note of the reply keeps its complaint from before.
        assertEquals("Tooth ache|", notes.getJSONObject(0).getString("complaints"));
    }

    @Test
    public void aPrescriptionDeletedAfterSortingIsTheOneTapped() throws Exception {
        clinicWithPatient();
        oldPrescription();
        call(api.requestAddPrescription("addprescription", sid, pid, "Amoxicillin|", "2|", "3|", "1,1,1|", "2026-02-01",
                "|", "Dr Ravi", "Scaling", "9|"));
        openTab(5);
        // Each record is opened and saved unchanged.
        for (String day : new String[]{"01 Jan 2026", "01 Feb 2026"}) { // each edited as it is, so this phone keeps a copy
            tapRow("recyclerV_Prescription", day);
            menu(view("imgV_ellipsis"), "Edit");
            tap("btnSubmitPlan");
        }
        ((Spinner) view("spn_date_orderby")).setSelection(1); // Sort By: Ascending
        device.settle();
        tapRow("recyclerV_Prescription", "01 Jan 2026");
        menu(view("imgV_ellipsis"), "Delete");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        device.settle();
        // With the January prescription deleted, the last left is February's.
        assertEquals("Amoxicillin|", prescription("medication"));
    }

    @Test
    public void aDiagnosisPickedOnALeftNoteFormIsNotSavedWithTheNextNote() throws Exception {
        clinicWithPatient();
        openTab(2);
        tap("floatAction_AddCaseSheet");
        addTerm("lay_Notes_Diagnosis", "Add Diagnosis", "Pulpitis");
        // Goes back from the note form without saving its picked diagnosis.
        device.screen.onBackPressed(); // leaves the form unsaved
        device.settle();
        tap("floatAction_AddCaseSheet");
        addTerm("lay_Notes_Findings", "Add Findings", "Caries");
        tap("btnSubmitSaveNotes");
        JSONObject note = call(api.requestGetNotes("getnotes", sid, pid)).getJSONArray("notes").getJSONObject(0);
        // Only the finding picked on the new form is saved; the diagnosis field is empty.
        assertEquals("Caries|/", note.getString("findings") + "/" + note.getString("diagnosis"));
    }

    @Test
    public void planLinesWithClearedDiscountsKeepTheirAmountsThroughAnEdit() throws Exception {
        clinicWithPatient();
        openTab(3);
        tap("floatAction_AddPrescription");
        type("edt_Plan_Name", "Full mouth");
        // An empty discount is typed on the two Scaling lines.
        addLine("Scaling", "1", "");
        addLine("Crown", "1", "100");
        addLine("Scaling", "1", "");
        tap("btnSubmitPlan");
        // Cleared discounts are saved as 0, so Crown alone has 100 off its 3400 and the two
        // Scaling lines keep 500 each.
        assertEquals("0|100|0|/500|3300|500|", plan("tdiscount", "tamount"));
        device.run(2500);
        tapRow("recyclerV_Prescription", "Full mouth");
        menu(view("imgV_ellipsis"), "Edit");
        tap("btnSubmitPlan");
        // The unchanged edit keeps each line's name, discount and amount in its place.
        assertEquals("Scaling|Crown|Scaling|/0|100|0|/500|3300|500|", plan("tname", "tdiscount", "tamount"));
    }

    @Test
    public void aPlanTappedAfterSortingAscendingIsTheOneDeleted() throws Exception {
        clinicWithPatient();
        call(api.requestAddTreatmentPlan("instrplan", sid, "January plan", "2026-01-01", "Scaling|", "500|", "1|", "0|", "500", "0", "0", "500", pid));
        call(api.requestAddTreatmentPlan("instrplan", sid, "February plan", "2026-02-01", "Scaling|", "500|", "1|", "0|", "500", "0", "0", "500", pid));
        openTab(3);
        // Sorted Ascending, the January plan shows first.
        sortAscending();
        tapRow("recyclerV_Prescription", "January plan");
        menu(view("imgV_ellipsis"), "Delete");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        device.settle();
        // With January removed, the last plan on the server is February's.
        assertEquals("February plan", plan("plan"));
    }

    @Test
    public void offlineThePlanTabShowsThePlansKeptOnThePhone() throws Exception {
        clinicWithPatient();
        call(api.requestAddTreatmentPlan("instrplan", sid, "Full mouth", "2026-12-01", "Scaling|", "500|", "1|", "0|", "500", "0", "0", "500", pid));
        openTab(3); // online: the plan is kept on the phone
        // The fragment used online is kept so the loop below can wait for a newer one.
        Fragment online = tab;
        device.drawer(R.id.nav_patients);
        device.settle();
        // Waits at most 100 steps for the first patient card, as openTab does.
        for (int i = 0; i < 100 && ((RecyclerView) device.view("patient_card_recycler_view")).getChildAt(0) == null; i++) device.run(50);
        // Setting no active network through Robolectric's ConnectivityManager shadow makes the
        // profile opened next load offline.
        shadowOf((android.net.ConnectivityManager) device.screen.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((RecyclerView) device.view("patient_card_recycler_view")).getChildAt(0).performClick();
        device.settle();
        ((TabLayout) device.view("tabs")).getTabAt(3).select();
        // Waits until ProfileAdapter holds a plan fragment other than the one from the online
        // visit.
        for (int i = 0; i < 100 && ProfileAdapter.planFragment == online; i++) device.run(50);
        device.settle();
        tab = ProfileAdapter.planFragment;
        // Offline, the tab shows the plan's date and name from the phone.
        assertEquals("01 Dec 2026 Full mouth", rowsText("recyclerV_Prescription"));
    }
}
