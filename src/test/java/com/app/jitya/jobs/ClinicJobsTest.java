/*
 * End-to-end Robolectric tests of the clinic app's drawer screens and background work, each
 * starting from a freshly logged-in clinic. A test seeds data on the server through the api
 * service and session id that logIn stores in the fields, drives the screen through Device
 * (drawer, tap, type), and then polls with until, because server answers arrive while the device
 * runs. The helpers fall into seeders that call the server, finders that walk view trees or the
 * window list, and responders that answer intents the app started for a result. askedForResult
 * drains that queue, so each call sees only intents started since the previous one; choose, pick
 * and popup depend on this order.
 */
package com.app.jitya.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.jitya.AlarmReceiver;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.Device;
import com.app.jitya.PrintShadow;
import com.app.jitya.R;
import com.app.jitya.WebPrintShadow;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.adapters.ProfileAdapter;
import com.app.jitya.fragments.ProfileFragment;
import com.app.jitya.services.MyCallerIntentService;
import com.app.jitya.services.MyFirebaseMessagingService;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Jobs of the drawer's other rows (public profile, connect, reports, expenses, notifications,
 * feedback, bug report) and the background jobs, each from the login on, as a user does them.
 */
@RunWith(RobolectricTestRunner.class)
public class ClinicJobsTest {
    /**
     * Replaced before each test by logIn and used by every helper below, so no device or session
     * carries from one test to the next.
     */
    private Device device;
    private ApiServiceFactory.ApiService api;
    private String sid;

    @Before
    public void logIn() throws Exception {
        // A new clinic is made and logged in, and the session id is read from the screen
        // afterwards, so the api calls in the test act on the same account the screens show.
        device = new Device();
        device.login(Device.newClinic(true));
        api = ApiServiceFactory.getApiSerice();
        sid = ApiServiceFactory.getsessionId(device.screen);
    }

    // ------------------------------------------------------------------ public profile

    @Test
    public void ratingsAndFacultyFromTwoFeedbacks() throws Exception {
        // Two new patients give feedback, one recommending and one not, so the accepted and
        // not-accepted counts are both expected to be 1.
        feedback(patient("Ravi Kumar", "9000000011", ""), "Yes", "4|4|5|3");
        feedback(patient("Meena Devi", "9000000012", ""), "No", "2|4|3|3");
        device.drawer(R.id.nav_PublicProfile);
        // The review count appears in brackets; polling on it waits for the profile data to arrive
        // before the other fields are read.
        until(() -> text("txt_rating").equals("(2)"));
        assertEquals("1", text("txt_rating_accept_count"));
        assertEquals("1", text("txt_rating_un_accept_count"));
        // A 0.01 tolerance allows for the float kept by the RatingBar.
        assertEquals(3.5f, ((android.widget.RatingBar) device.view("rating_bar")).getRating(), 0.01f);
        assertEquals("Asha Dental Care", text("edt_publicp_name"));
        // The faculty list must include a doctor the test never adds, so that entry comes with the
        // new clinic.
        until(() -> shows(device.view("lay_faculty_addview"), "Dr Ravi"));
    }

    @Test
    public void clinicPhotoUploadedAfterThePermissionWasRefused() throws Exception {
        device.drawer(R.id.nav_PublicProfile);
        device.tap("btn_Uplocad_public_Profile");
        // No storage permission is held yet, so picking the library must request
        // READ_EXTERNAL_STORAGE.
        choose("Choose from Library");
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(device.screen).getLastRequestedPermission().requestedPermissions[0]);
        // The queue of started-for-result intents is drained: a permission request must be there
        // and no gallery pick, because the request stayed unanswered.
        List<String> asked = new java.util.ArrayList<>();
        for (Intent i : askedForResult()) asked.add(i.getAction());
        assertTrue(asked.toString(), asked.contains(PackageManager.ACTION_REQUEST_PERMISSIONS));
        assertFalse(asked.contains(Intent.ACTION_PICK)); // refused: no gallery opens
        // Granting the permission now lets the next attempts reach the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Two uploads of different widths check that a second upload succeeds too; the toast is
        // reset each round so until waits for that round's own success toast.
        for (int width : new int[]{40, 64}) {
            ShadowToast.reset();
            device.tap("btn_Uplocad_public_Profile");
            choose("Choose from Library");
            pick(jpeg(width, 30));
            until(() -> "Uploaded SucessFully".equals(ShadowToast.getTextOfLatestToast()));
        }
        // The image endpoint is built from the app's server_url resource; a non-empty body shows a
        // clinic photo is stored on the server.
        URL shown = new URL(device.screen.getString(R.string.server_url) + "app/getImage.php?tag=getcliimg&&cid=" + sid);
        assertTrue(shown.openStream().readAllBytes().length > 0);
    }

    @Test
    public void facultyDoctorWithProfileAndPhotoAndTwoGalleryPhotos() throws Exception {
        device.drawer(R.id.nav_PublicProfile);
        device.tap("txt_clinic_faculty_edit");
        device.type("edtDocName", "Dr Latha");
        device.tap("btnUpdate");
        // A name without a mobile number must be refused with the required-mobile toast before
        // anything is saved.
        assertEquals(device.screen.getString(R.string.required_mobile), ShadowToast.getTextOfLatestToast());
        device.type("edtDocMobile", "9876500002");
        device.type("edtDocEmail", "latha@clinic.test");
        device.tap("btnUpdate");
        // The doctor-profile name field showing the new name means the doctor was saved and the
        // profile screen opened.
        until(() -> text("edt_docprofile_name").equals("Dr Latha"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        device.tap("btn_docprofile_photo");
        choose("Choose from Library");
        // The photo is picked after granting storage, so the gallery answer goes straight to the
        // upload.
        pick(jpeg(48, 48));
        until(() -> "Uploaded SucessFully".equals(ShadowToast.getTextOfLatestToast()));
        device.type("edt_docprofile_speciality", "Orthodontist");
        device.type("edt_docprofile_qualification", "MDS");
        device.type("edt_docprofile_experience", "8");
        device.type("edt_docprofile_fees", "400");
        device.tap("btn_docprofile_save");
        // Saving the profile must bring back the faculty list, showing the new doctor beside the
        // existing one.
        until(() -> device.view("lay_faculty_addview").isShown() && shows(device.view("lay_faculty_addview"), "Dr Latha"));
        assertTrue(shows(device.view("lay_faculty_addview"), "Dr Ravi"));
        String latha = null;
        // The new doctor's id is looked up by name in the local doctors table; if no row matches,
        // latha stays null.
        for (com.app.jitya.models.Doctors d : new com.app.jitya.dbAdapters.DoctorsDbAdatper().getDoctors()) {
            if ("Dr Latha".equals(d.getName())) latha = d.getId();
        }
        // The server's profile for that id must carry the typed speciality and fees, and a
        // non-empty image URL from the photo upload.
        JSONObject doctor = new JSONObject(api.requestGetDoctorProfile("doctorprofile", sid, latha).execute().body().string())
                .getJSONArray("doctor").getJSONObject(0);
        assertEquals("Orthodontist", doctor.getString("speciality"));
        assertEquals("400", doctor.getString("fees"));
        assertFalse(doctor.getString("imgurl").isEmpty());

        device.tap("txt_clinic_gallery_edit");
        device.tap("btn_gallery_add");
        choose("Choose from Library");
        // Two photos come back at once as ClipData with two items; the first item is made with an
        // empty label.
        Intent two = new Intent();
        ClipData photos = ClipData.newRawUri("", jpeg(20, 20));
        photos.addItem(new ClipData.Item(jpeg(30, 30)));
        two.setClipData(photos);
        pick(two);
        // Two thumbnails and a hidden empty text show that both photos of the ClipData were taken.
        until(() -> ((ViewGroup) device.view("lay_gallery_photos")).getChildCount() == 2);
        assertEquals(View.GONE, device.view("txt_gallery_empty").getVisibility());
        JSONArray gallery = new JSONObject(api.requestGetGallery("getgallery", sid).execute().body().string()).getJSONArray("gallery");
        assertEquals(2, gallery.length());
        // The second gallery entry's image URL must serve bytes, not merely exist.
        assertTrue(new URL(gallery.getJSONObject(1).getString("imgurl")).openStream().readAllBytes().length > 0);
    }

    @Test
    public void publicDetailsEditedEmptyNameRefused() throws Exception {
        device.drawer(R.id.nav_PublicProfile);
        device.tap("fab_edit_public_profile");
        until(() -> text("edt_editclinic_name").equals("Asha Dental Care"));
        // A name of one space counts as empty: saving must raise the required-name toast.
        device.type("edt_editclinic_name", " ");
        shadowOf(device.screen).clickMenuItem(R.id.edit_done_doctors);
        assertEquals(device.screen.getString(R.string.required_docName), ShadowToast.getTextOfLatestToast());
        // Each pair is a field id and the value typed; the order matches the keys and locals
        // arrays below, index by index.
        String[][] fields = {{"edt_editclinic_name", "Asha Smiles"}, {"edt_editclinic_address1", "4 Hill Street"},
                {"edt_editclinic_address2", "Block B"}, {"edt_editclinic_area", "Adyar"}, {"edt_editclinic_city", "Madurai"},
                {"edt_editclinic_pincode", "625001"}, {"edt_editclinic_email", "smiles@clinic.test"},
                {"edt_editclinic_cnumber", "9123456780"}, {"edt_editclinic_landnumber", "2345678"},
                {"edt_editclinic_landmark", "Near the temple"}, {"edt_editclinic_csmsnumber", "9123456781"},
                {"edt_Cilnic_websit_address", "smiles.test"}};
        for (String[] f : fields) device.type(f[0], f[1]);
        // The STD code is typed on its own; the landline check below expects it joined in front of
        // the typed number.
        device.type("edt_Cilnic_stdcode", "044");
        device.tap("btn_add_speciality");
        // The speciality chooser's first option is clicked through its adapter's own row view and
        // confirmed with the positive button.
        android.app.AlertDialog choose = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView options = find(choose.getWindow().getDecorView(), ListView.class);
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0);
        choose.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The spinner's selection is read back, so the server check does not depend on which
        // speciality is first in the list.
        String speciality = ((Spinner) device.view("spn_Cilnic_Speciality")).getSelectedItem().toString();
        shadowOf(device.screen).clickMenuItem(R.id.edit_done_doctors);
        // The wait needs both the success toast and the edit button visible again, which shows the
        // screen returned to the profile view.
        until(() -> "Clinic Updated Success".equals(ShadowToast.getTextOfLatestToast()) && device.view("fab_edit_public_profile").isShown());
        assertEquals("Asha Smiles", text("edt_publicp_name"));
        // The server's clinic settings and the local clinic row are both fetched, so each edited
        // field is checked in both places.
        JSONObject server = new JSONObject(api.requestClinicSettings("clinicsettings", sid).execute().body().string());
        com.app.jitya.models.Clidetail local = new com.app.jitya.dbAdapters.ClidetailsDbAdapter().getClidetail();
        String[] keys = {"cname", "address1", "address2", "area", "city", "pincode", "email", "cnumber", "lnumber",
                "landmark", "smsnumber", "website"};
        String[] locals = {local.getCname(), local.getAddress1(), local.getAddress2(), local.getArea(), local.getCity(),
                local.getPincode(), local.getEmail(), local.getCnumber(), local.getLnumber(), local.getLandmark(),
                local.getSmsNumber(), local.getWebsitAddr()};
        for (int i = 0; i < keys.length; i++) {
            // keys[8] is lnumber, so its expected value is the STD code 044 followed by the typed
            // 2345678, giving 0442345678; every other index expects exactly the typed value.
            String want = i == 8 ? "0442345678" : fields[i][1];
            assertEquals(keys[i], want, server.getString(keys[i]));
            assertEquals(keys[i], want, locals[i]);
        }
        assertEquals(speciality, server.getString("speciality"));
        // The state was never typed, so the local copy only has to agree with the server.
        assertEquals(server.getString("state"), local.getState());
    }

    // ------------------------------------------------------------------ connect

    @Test
    public void bulkSmsToTwoPatientsThenToALabel() throws Exception {
        // Two patients are ticked and Next pressed; a credits text ending in 100 is the starting
        // balance.
        connectWithThreePatients();
        RecyclerView patients = (RecyclerView) device.view("patient_recycler_view");
        row(patients, "Ravi Kumar").performClick();
        row(patients, "Meena Devi").performClick();
        shadowOf(device.screen).clickMenuItem(R.id.item_conn_next);
        until(() -> text("txt_total_promocredits").endsWith(": 100"));
        assertEquals("2 Patient Selected", text("txt_total_patientSelect"));
        device.tap("btnSendSms");
        // Sending with empty content must be refused before any confirm dialog appears.
        assertEquals("Required Sms Content!", ShadowToast.getTextOfLatestToast());
        device.type("edt_SmsContent", "Clinic closed on Friday");
        // A 23-character message counts as one SMS.
        assertEquals("SMS: 1", text("txt_total_SmsCount"));
        device.tap("btnSendSms");
        device.tap("btn_confirmSendSms");
        until(() -> "Message has been sent successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Each ticked number got the text, and two recipients of one SMS cost two credits: 100 to
        // 98.
        assertEquals("Clinic closed on Friday", Device.sent("9000000001"));
        assertEquals("Clinic closed on Friday", Device.sent("9000000002"));
        assertEquals("98", credits());

        // The second send goes to the label group. Its one patient must receive the new text, the
        // first patient's last message must stay the earlier one, and the balance drops by one to
        // 97.
        until(() -> device.view("btn_labels").isShown());
        device.tap("btn_labels");
        until(() -> device.show().contains("Diabetic"));
        row((RecyclerView) device.view("labels_recycler_view"), "Diabetic").performClick();
        shadowOf(device.screen).clickMenuItem(R.id.item_conn_next);
        until(() -> text("txt_total_groupSelect").equals("1 Group Selected"));
        device.type("edt_SmsContent", "Sugar camp on Sunday");
        device.tap("btnSendSms");
        device.tap("btn_confirmSendSms");
        until(() -> "Sugar camp on Sunday".equals(Device.sent("9000000003")));
        assertEquals("Clinic closed on Friday", Device.sent("9000000001"));
        assertEquals("97", credits());
    }

    @Test
    public void connectSearchAndLabelFilterShowOnlyTheirMatchesAsTheListScrolls() throws Exception {
        connectWithThreePatients();
        RecyclerView patients = (RecyclerView) device.view("patient_recycler_view");
        // Typing a search and scrolling far down triggers the list's load-more; afterwards the
        // adapter must still hold one item, not further pages of other patients.
        device.type("patient_searchview", "Meena");
        patients.scrollBy(0, 5000);
        device.run(2500); // the list's load more waits 2 s
        assertEquals(1, patients.getAdapter().getItemCount());

        // Filtering by the label also leaves one item after load-more, and the screen dump must
        // contain the labelled patient's name in quotes.
        device.chooseMany(device.view("spn_connect_filterbylabel"), "Diabetic");
        patients.scrollBy(0, 5000);
        device.run(2500);
        assertEquals(1, patients.getAdapter().getItemCount());
        assertTrue(device.show().contains("\"Kumar Swamy\""));
    }

    /** Ravi Kumar, Meena Devi and Kumar Swamy (label Diabetic), then drawer Connect. */
    private void connectWithThreePatients() throws Exception {
        // The label is created on the server before a patient is added with it.
        api.requestAddLabel("addlables", sid, "Diabetic").execute();
        patient("Ravi Kumar", "9000000001", "");
        patient("Meena Devi", "9000000002", "");
        patient("Kumar Swamy", "9000000003", "Diabetic");
        device.drawer(R.id.nav_Connect);
        // Waiting for a patient's name confirms the Connect list loaded before the test goes on.
        until(() -> device.show().contains("Meena Devi"));
    }

    @Test
    public void bulkSmsRefusedWhenTheCreditsDoNotCoverIt() throws Exception {
        String pid = patient("Ravi Kumar", "9000000071", "");
        // Formats x right-aligned in 1600 characters, then turns the 1599 leading spaces into y,
        // giving a 1600-character text that ends in x.
        String tenParts = String.format("%1600s", "x").replace(' ', 'y');
        // Ten bulk sends of that text to one patient go through the api, and the balance is
        // expected to be 0 afterwards.
        for (int i = 0; i < 10; i++) {
            api.requestSendSmsContent("sendbulksms", sid, tenParts, "[\"" + pid + "\"]", "[\"\"]").execute();
        }
        assertEquals("0", credits());
        device.drawer(R.id.nav_Connect);
        until(() -> device.show().contains("Ravi Kumar"));
        row((RecyclerView) device.view("patient_recycler_view"), "Ravi Kumar").performClick();
        shadowOf(device.screen).clickMenuItem(R.id.item_conn_next);
        until(() -> device.view("edt_SmsContent").isShown());
        device.type("edt_SmsContent", "Clinic closed on Friday");
        device.tap("btnSendSms");
        device.tap("btn_confirmSendSms");
        // With no credit left the app must show the low-credit toast, and the patient's last
        // message stays the long text from the api sends.
        until(() -> "Your Credit Is Low".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(tenParts, Device.sent("9000000071"));
    }

    // ------------------------------------------------------------------ reports

    @Test
    public void reportsOfTheLastDaysAndThePickedDates() throws Exception {
        // Today's date comes from the app's own formatter, so the seeded invoice and appointment
        // carry the same date text the app uses.
        String today = ApiServiceFactory.getCurrentDate(), pid = patient("Ravi Kumar", "9000000031", "");
        // The report tiles below expect 500 invoiced, 200 received and 300 due from this single
        // invoice.
        api.requestAddInvoice("addinvoice", sid, pid, today, "", "Scaling", "Dr Ravi", "500", "1", "0", "500", "500",
                "Cash", "200", "0", "0", "").execute();
        api.expateintAppmt("insSch", sid, "Ravi Kumar", pid, "", "9000000031", "Scaling", "Dr Ravi", "", "",
                today + " 10:30 AM", "N", "N", "", "1", "91").execute();
        device.drawer(R.id.nav_Reports);
        device.next(2000);
        // The income group's pie must have one slice, labelled with the pay mode of the invoice.
        openGroup("Income");
        until(() -> text("btn_tile2").equals("Total Received Amount \n 200"));
        PieData income = ((PieChart) device.view("chart1")).getData();
        assertEquals("[Cash]", income.getXVals().toString());

        openGroup("Invoice");
        until(() -> text("btn_tile1").equals("Total Invoiced Amount \n500"));
        assertEquals("Total Received Amount \n200", text("btn_tile2"));
        assertEquals("Total Due Amount \n 300", text("btn_tile4"));
        // Moving the start date to tomorrow leaves the invoice out of range, so the invoiced total
        // must read 0 right after OK.
        device.tap("edt_str_date");
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DAY_OF_MONTH, 1);
        pickDate(tomorrow.get(java.util.Calendar.YEAR), tomorrow.get(java.util.Calendar.MONTH), tomorrow.get(java.util.Calendar.DAY_OF_MONTH));
        assertEquals("Total Invoiced Amount \n0", text("btn_tile1"));

        openGroup("Appointments");
        // The appointment pie must get data labelled with today's date, with a value of 1 for the
        // one appointment.
        until(() -> ((PieChart) device.view("chart1")).getData() != null
                && ((PieChart) device.view("chart1")).getData().getXVals().contains(today));
        assertEquals(1f, ((PieChart) device.view("chart1")).getData().getDataSet().getYVals().get(0).getVal(), 0f);

        // The unpaid group must show the same 300 due and list the patient whose invoice is
        // unpaid.
        openGroup("Unpaid Invoice");
        until(() -> text("btn_tile4").equals("Total Due Amount \n 300"));
        assertTrue(device.show(), shows(device.view("recycler_view_list"), "Ravi Kumar"));
    }

    // ------------------------------------------------------------------ expenses

    @Test
    public void expensesAddedAndOneDeleted() throws Exception {
        device.drawer(R.id.nav_Expenses);
        // A new clinic has no expenses, so the empty text must show first.
        until(() -> device.view("txt_expenses_empty").getVisibility() == View.VISIBLE);
        // The empty name goes through addExpense's branch that opens the form and does not wait;
        // the save must be refused with the name toast.
        addExpense("", "B1", 1, "5000", "5000", 1);
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());
        // Still on the open form, the expense is filled again with a name; category and pay mode
        // positions 1 are stored as Rent and Cash per the server check below.
        addExpense("Rent March", "B1", 1, "5000", "5000", 1);
        // The fab is tapped here because a named call to addExpense expects the form already open;
        // Gloves has no paid amount and pay mode position 0.
        device.tap("fab_add_expense");
        addExpense("Gloves", "B2", 3, "800", "", 0);
        RecyclerView list = (RecyclerView) device.view("recycler_expenses");
        assertTrue(device.show(), device.show().contains("Rent March") && device.show().contains("Gloves"));

        // The row's ellipsis opens a popup menu, and Delete needs the material dialog's positive
        // button before the server is changed.
        row(list, "Gloves").findViewById(R.id.imgV_expense_ellipsis).performClick();
        popup("Delete");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        until(() -> "Expense deleted successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(device.show().contains("Gloves"));
        // Exactly one expense remains on the server, the rent one, with its category and mode.
        JSONArray server = expenses();
        assertEquals(1, server.length());
        assertEquals("Rent", server.getJSONObject(0).getString("category"));
        assertEquals("Cash", server.getJSONObject(0).getString("mode"));
    }

    @Test
    public void expenseEditedKeepsItsDueDateAndPayMode() throws Exception {
        // The expense is seeded through the api with dates that have no zero padding; the ide in
        // the answer is then used to add a full payment.
        String ide = new JSONObject(api.requestAddExpense("addexpense", sid, "Rent March", "march", "1-3-2026", "10-3-2026",
                "B1", "Rent", "5000").execute().body().string()).getString("ide");
        api.requestExpenseAddPayment("addpay", sid, ide, "march", "1-3-2026", "5000", "Cash").execute();
        device.drawer(R.id.nav_Expenses);
        until(() -> device.show().contains("Rent March"));
        row((RecyclerView) device.view("recycler_expenses"), "Rent March").findViewById(R.id.imgV_expense_ellipsis).performClick();
        popup("Edit");
        // The edit form must show the stored due date zero-padded.
        assertEquals("10-03-2026", text("edt_edit_expense_duedate"));
        device.type("edt_edit_expense_totalamt", "5500");
        device.tap("btn_edit_expense_save");
        until(() -> "Expense updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject saved = expenses().getJSONObject(0);
        assertEquals("5500", saved.getString("amount"));
        // After the edit the due date must keep the same day, and the pay mode must stay Cash.
        assertTrue(saved.getString("duedate"), saved.getString("duedate").startsWith("2026-03-10"));
        assertEquals("Cash", saved.getString("mode"));

        // A second expense without due date or payment is edited too; it is the second server
        // entry, and only its amount is checked.
        api.requestAddExpense("addexpense", sid, "Gloves", "", "28-2-2026", "", "B2", "Supplies", "800").execute();
        device.drawer(R.id.nav_Expenses);
        until(() -> device.show().contains("Gloves"));
        row((RecyclerView) device.view("recycler_expenses"), "Gloves").findViewById(R.id.imgV_expense_ellipsis).performClick();
        popup("Edit");
        device.type("edt_edit_expense_totalamt", "900");
        // The earlier success toast is cleared, so until waits for this save's own toast.
        ShadowToast.reset();
        device.tap("btn_edit_expense_save");
        until(() -> "Expense updated successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("900", expenses().getJSONObject(1).getString("amount"));
    }

    @Test
    public void paymentAddedThenDeleted() throws Exception {
        api.requestAddExpense("addexpense", sid, "Gloves", "", "1-3-2026", "", "B2", "Supplies", "800").execute();
        device.drawer(R.id.nav_Expenses);
        // A new expense with no payment shows UnPaid in its row.
        until(() -> device.show().contains("UnPaid"));
        RecyclerView list = (RecyclerView) device.view("recycler_expenses");
        row(list, "Gloves").findViewById(R.id.imgV_expense_ellipsis).performClick();
        popup("Add Payment");
        device.tap("input_date");
        // Month index 2 counts from 0, so the history later shows month 03, day 05.
        pickDate(2026, 2, 5);
        device.type("input_amount", "800");
        device.tap("btn_add_expense_payment");
        // Saving with no pay mode selected must be refused; position 2 is then chosen, which the
        // history row expects to read Card.
        assertEquals(device.screen.getString(R.string.select_paymode), ShadowToast.getTextOfLatestToast());
        ((Spinner) device.view("spn_mode_payment")).setSelection(2);
        device.tap("btn_add_expense_payment");
        // The row showing Paid in quotes means the full amount was recorded.
        until(() -> device.show().contains("\"Paid\""));

        row((RecyclerView) device.view("recycler_expenses"), "Gloves").findViewById(R.id.imgV_expense_ellipsis).performClick();
        popup("Payment History");
        until(() -> device.show().contains("\"2026-03-05\"") && device.show().contains("\"Card\""));
        // The history row's own menu deletes the payment; after confirming, the server's history
        // for that expense must be an empty array.
        device.view("lay_item_expPH_edit").performClick();
        popup("Delete Payment");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        until(() -> !device.show().contains("2026-03-05"));
        String ide = expenses().getJSONObject(0).getString("ide");
        assertEquals("[]", api.requestPaymentHistory("payhistory", sid, ide).execute().body().string());
    }

    // ------------------------------------------------------------------ notifications, feedback, bug report

    @Test
    public void notificationsListTheServersMessages() throws Exception {
        device.drawer(R.id.nav_Notifications);
        // The notifications list must show the server's welcome message and hide the empty text.
        until(() -> device.show().contains("Welcome to Jithya, Dr Asha Rao"));
        assertEquals(View.GONE, device.view("txt_whatsnew_empty").getVisibility());
    }

    @Test
    public void clinicsOverallFeedback() throws Exception {
        // One recommending feedback with answers 5, 4, 4 and 3; the first and last answers are
        // expected back on the availability and waiting-time bars.
        feedback(patient("Ravi Kumar", "9000000021", ""), "Yes", "5|4|4|3");
        device.drawer(R.id.nav_feedback_sugges);
        until(() -> text("txt_feedovr_total").endsWith(": 1"));
        assertTrue(text("txt_feedovr_recommended").endsWith(": 1"));
        assertTrue(text("txt_feedovr_not_recommended").endsWith(": 0"));
        assertEquals(5f, ((android.widget.RatingBar) device.view("rb_feedovr_avaliablity")).getRating(), 0.01f);
        assertEquals(3f, ((android.widget.RatingBar) device.view("rb_feedovr_waitingtime")).getRating(), 0.01f);
    }

    @Test
    public void twoBugReportsEmptyRefused() throws Exception {
        // A subject with no message must be refused with the required-message toast.
        device.drawer(R.id.nav_Reportabug);
        device.type("edt_feedback_subject", "Crash");
        device.tap("btn_feedback_send");
        assertEquals(device.screen.getString(R.string.frag_required_bug_message), ShadowToast.getTextOfLatestToast());
        // Each report must send a message whose subject carries the clinic name as prefix, and the
        // message field must be cleared after sending.
        for (String subject : new String[]{"Print cut off", "Slow search"}) {
            ShadowToast.reset();
            device.type("edt_feedback_subject", subject);
            device.type("edt_feedback_message", subject + " on my phone");
            device.tap("btn_feedback_send");
            until(() -> "Thank you, the bug has been reported".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("Bug report from Asha Dental Care: " + subject, Device.sent("jithya-support"));
            assertEquals("", text("edt_feedback_message"));
        }
    }

    // ------------------------------------------------------------------ background

    @Test
    public void callerIdShowsAKnownCallerOnlyWhileOn() throws Exception {
        // The known caller must be a saved patient, so the ringing number can be matched to a
        // name.
        patient("Ravi Kumar", "9000000041", "");
        // What the Caller ID row of Settings stores when ticked (that list is not shown on this branch:
        // SettingsFragment.setAdapter is never called)
        ApiServiceFactory.storeSettingPreferences("ON", device.screen);
        // With the setting ON a known number must show the patient's name; an unknown number and
        // then the known number with OFF must show nothing.
        callIn("+919000000041");
        until(() -> "Ravi Kumar".equals(callerShown()));
        callIn("+919111111111");
        device.run(1500);
        assertNull(callerShown());
        ApiServiceFactory.storeSettingPreferences("OFF", device.screen);
        callIn("+919000000041");
        device.run(1500);
        assertNull(callerShown());
    }

    @Test
    public void theCallerIdServiceARingStartsRunsAndRunsAgainWhenTheSystemRestartsIt() throws Exception {
        ApiServiceFactory.storeSettingPreferences("ON", device.screen);
        // The telephony shadow is set ringing with the same number, so the call state matches the
        // broadcast sent next.
        shadowOf(device.screen.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "+919000000041");
        // Started services are cleared so getNextStartedService returns the one the ring starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        ring("+919000000041");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyCallerIntentService.class.getName(), started.getComponent().getClassName());
        // The system creates the service and starts it; after killing it, it restarts it (START_STICKY) with no intent
        MyCallerIntentService service = Robolectric.buildService(MyCallerIntentService.class, started).create().startCommand(0, 1).get();
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
    }

    @Test
    public void theHalfHourAlarmKeepsItsTimeWhenItsJobRuns() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // setAlarm(true) schedules the alarm; after a minute passes, setAlarm(false) runs, and the
        // next alarm must keep its first trigger time and its 1800000 ms interval, which is 30
        // minutes.
        AlarmReceiver.setAlarm(true, app);
        long due = alarms.peekNextScheduledAlarm().triggerAtTime;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        AlarmReceiver.setAlarm(false, app); // the work of AlarmJobIntentService each time the alarm fires
        assertEquals(due, alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(1800000L, alarms.peekNextScheduledAlarm().interval);
    }

    @Test
    public void pushShowsANotificationThatOpensTheDashboard() throws Exception {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MyFirebaseMessagingService.class)
                .putExtra("body", "Your plan renews tomorrow").putExtra("message", "renewal");
        // The push is delivered by starting the messaging service with the extras; the
        // notification's text must be the body, and sending its content intent must open the
        // dashboard.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Your plan renews tomorrow", shadowOf(shown).getContentText().toString());
        shown.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aDataOnlyPushAndALaterPushEachShowAndEachOpensTheDashboard() throws Exception {
        // The first push has a message and no body, yet its message is expected as notification
        // text; the second has both and must show its body.
        for (Intent push : new Intent[]{new Intent().putExtra("message", "Ravi Kumar booked for 10:30"),
                new Intent().putExtra("body", "Your plan renews tomorrow").putExtra("message", "renewal")}) {
            Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        }
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        Set<String> texts = new HashSet<>();
        for (Notification n : shown) texts.add(shadowOf(n).getContentText().toString());
        assertEquals(Set.of("Ravi Kumar booked for 10:30", "Your plan renews tomorrow"), texts);
        // Every notification's content intent, when sent, must start the dashboard.
        for (Notification tapped : shown) {
            tapped.contentIntent.send();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(DashboardActivity.class.getName(), opened.getComponent().getClassName());
        }
    }

    @Test
    public void callEndShowsTheNumberWhileTheDashboardRuns() throws Exception {
        // An idle state is broadcast first, so the call below starts from idle; the toast is then
        // reset so only the hang-up toast counts.
        hangUp();
        ShadowToast.reset();
        ring("9000000051");
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK, "9000000051");
        hangUp();
        // After ringing, off-hook and idle, the latest toast must be the caller's number.
        assertEquals("9000000051", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ printing

    @Test
    public void treatmentPlanPrintedFromTheServersPage() throws Exception {
        String pid = patient("Ravi Kumar", "9000000061", "");
        // The plan is created on the server and its id kept, so the same printable page can be
        // fetched afterwards.
        String plan = new JSONObject(api.requestAddTreatmentPlan("instrplan", sid, "Braces plan", ApiServiceFactory.getCurrentDate(),
                "Scaling", "500", "1", "0", "500", "0", "0", "500", pid).execute().body().string()).getString("id");
        device.drawer(R.id.nav_patients);
        until(() -> device.show().contains("Ravi Kumar"));
        row((RecyclerView) device.view("patient_card_recycler_view"), "Mr Ravi Kumar").performClick();
        // The profile's tab at index 3 holds the plans; the static fragment reference is awaited
        // until it belongs to the current screen and shows the plan.
        until(() -> ProfileFragment.tabLayout != null && ProfileFragment.tabLayout.getTabCount() > 3);
        ProfileFragment.tabLayout.getTabAt(3).select();
        until(() -> ProfileAdapter.planFragment != null && ProfileAdapter.planFragment.getActivity() == device.screen && shows(ProfileAdapter.planFragment.getView(), "Braces plan"));
        View plans = ProfileAdapter.planFragment.getView();
        row((RecyclerView) plans.findViewById(R.id.recyclerV_Prescription), "Braces plan").performClick();
        plans.findViewById(R.id.imgV_ellipsis).performClick();
        popup("Print");
        // The last print job's HTML must equal the html of the server's generatepdf answer for
        // this plan.
        until(() -> !PrintShadow.jobs.isEmpty());
        String served = new JSONObject(api.requestGeneratePlanPdf("generatepdf", sid, pid, plan).execute().body().string()).getString("html");
        assertEquals(served, ((WebPrintShadow.Page) PrintShadow.jobs.get(PrintShadow.jobs.size() - 1)).html);
    }

    // ------------------------------------------------------------------ helpers

    private String patient(String name, String mobile, String label) throws Exception {
        // Adds a patient on the server and returns the pid from its answer; name, mobile and label
        // vary, every other argument is fixed.
        return new JSONObject(api.requestAddPatient("newPat", sid, name, mobile, "", "", "", "", "Chennai", "", "", "40", "",
                "", "N", label, "Mr", "Male", "1", "91").execute().body().string()).getString("pid");
    }

    private void feedback(String patientId, String recommend, String answers) throws Exception {
        // Posts a feedback for the patient with a recommend flag and answers separated by bars.
        api.requestAddNewFeedback("insertfeedback", sid, patientId, "", "", "Good care", recommend, answers).execute();
    }

    private String credits() throws Exception {
        // The credits answer is a JSON array whose second element is the balance compared in the
        // tests.
        return new JSONArray(api.getCredits("getcredits", sid).execute().body().string()).getString(1);
    }

    /** Fills the add-expense screen (category and pay mode by position) and saves. */
    private void addExpense(String name, String billno, int category, String total, String paid, int mode) throws Exception {
        // Only an empty name opens the form here; named calls expect it to be open already.
        if (name.isEmpty()) device.tap("fab_add_expense");
        device.type("edt_edit_expense_name", name);
        device.type("edt_edit_expense_billno", billno);
        ((Spinner) device.view("spn_edit_expense_category")).setSelection(category);
        device.type("edt_edit_expense_totalamt", total);
        device.type("edt_edit_expense_paidamt", paid);
        ((Spinner) device.view("spn_edit_expense_paymode")).setSelection(mode);
        device.tap("btn_edit_expense_save");
        // A named save waits until the expenses list is back and shows the name; an unnamed save
        // is expected to stay on the form with a toast.
        if (!name.isEmpty()) until(() -> device.screen.findViewById(R.id.recycler_expenses) != null
                && device.show().contains(name));
    }

    /** An incoming call, as a phone hands it to the receivers the app's manifest names (a new one each time). */
    @SuppressWarnings("deprecation")
    private void callIn(String number) throws Exception {
        // Each receiver the package manager lists for the ringing intent is instantiated by class
        // name and called directly, not through a system broadcast; the list must not be empty.
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        List<android.content.pm.ResolveInfo> receivers = device.screen.getPackageManager().queryBroadcastReceivers(ringing, 0);
        assertFalse(receivers.isEmpty());
        for (android.content.pm.ResolveInfo r : receivers) {
            ((android.content.BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(device.screen.getApplicationContext(), ringing);
        }
        // The device runs 200 after the receivers so any overlay they start can appear.
        device.run(200);
    }

    private void ring(String number) throws Exception {
        phone(TelephonyManager.EXTRA_STATE_RINGING, number);
    }

    private void hangUp() throws Exception {
        phone(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /** What the phone broadcasts when a call's state changes. */
    @SuppressWarnings("deprecation")
    private void phone(String state, String number) throws Exception {
        // Unlike callIn, this sends a real broadcast through the application; the number is added
        // only when given, since a hang-up passes null.
        Intent change = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) change.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        RuntimeEnvironment.getApplication().sendBroadcast(change);
        device.run(200);
    }

    /** The name on the caller-ID overlay over the call screen, null when none is shown. */
    private String callerShown() {
        // Every attached window holding the caller-profile image is read and then removed, so the
        // next call starts without an overlay; if several exist, the last one's name is returned.
        String name = null;
        for (View root : windows()) {
            if (root.findViewById(R.id.img_caller_profile) != null && root.getWindowToken() != null) {
                name = ((TextView) root.findViewById(R.id.text1)).getText().toString();
                root.getContext().getSystemService(android.view.WindowManager.class).removeView(root); // the caller hangs up
            }
        }
        return name;
    }

    private JSONArray expenses() throws Exception {
        // The expenses answer is a bare JSON array; tests use its order, first added first.
        return new JSONArray(api.requestGetExpenses("getexpenses", sid).execute().body().string());
    }

    private String text(String idName) {
        return ((TextView) device.view(idName)).getText().toString();
    }

    /** The list row showing the text. */
    private View row(RecyclerView list, String text) {
        // Returns the first laid-out child that shows the exact text; rows scrolled out are not
        // searched, and a missing row fails with a screen dump.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + device.show());
    }

    private static boolean shows(View v, String text) {
        // Depth-first: a TextView matches on its whole text, a ViewGroup when any descendant
        // matches.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Taps the header of a report group, which opens it (and closes the others). */
    private void openGroup(String title) throws Exception {
        // Only group headers currently laid out are searched; the flat position passed is the
        // first visible position plus the child index.
        ExpandableListView groups = (ExpandableListView) device.view("expListView");
        for (int i = 0; i < groups.getChildCount(); i++) {
            View header = groups.getChildAt(i);
            TextView name = header.findViewById(R.id.textViewHeader);
            if (name != null && name.getText().toString().equals(title)) {
                // The device runs 300 after the click so the group's content can load before the
                // caller checks it.
                groups.performItemClick(header, groups.getFirstVisiblePosition() + i, 0);
                device.run(300);
                return;
            }
        }
        throw new AssertionError("no group " + title + " in " + device.show());
    }

    /** Taps the row of the open list dialog with the label. */
    private void choose(String label) throws Exception {
        // The dialog's ListView is found by walking its decor view; the clicked row view comes
        // from the adapter, so the click carries a real view.
        ListView items = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                device.run(100);
                return;
            }
        }
        throw new AssertionError("no choice " + label);
    }

    /** The gallery app's answer to the picker the app started: the photo chosen. */
    private void pick(Uri photo) throws Exception {
        pick(new Intent().setData(photo));
    }

    private void pick(Intent photos) throws Exception {
        // Among intents started for a result since the last drain, the first pick or chooser is
        // answered with the photos; intents drained before it are dropped.
        for (Intent asked : askedForResult()) {
            if (Intent.ACTION_PICK.equals(asked.getAction()) || Intent.ACTION_CHOOSER.equals(asked.getAction())) {
                shadowOf(device.screen).receiveResult(asked, Activity.RESULT_OK, photos);
                device.run(100);
                return;
            }
        }
        throw new AssertionError("no gallery was opened");
    }

    /** What the app has asked other screens for (permissions, the gallery, ...) since last asked. */
    private List<Intent> askedForResult() {
        // Each getNextStartedActivityForResult call removes one entry, so the loop empties the
        // queue and a later call sees only newer requests.
        List<Intent> asked = new java.util.ArrayList<>();
        for (org.robolectric.shadows.ShadowActivity.IntentForResult next;
             (next = shadowOf(device.screen).getNextStartedActivityForResult()) != null; ) {
            asked.add(next.intent);
        }
        return asked;
    }

    /** A photo in the phone's gallery, width x height pixels. */
    private static Uri jpeg(int width, int height) throws Exception {
        // A temp JPEG of the given size as a file Uri; different widths let the camera test tell
        // which photo reached the server.
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** The root views of the app's open windows (screens, popups, overlays). */
    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        // Reads WindowManagerGlobal's hidden mViews list by reflection and returns a copy, so
        // callerShown can remove windows while looping over the result.
        try {
            java.lang.reflect.Field f = Class.forName("android.view.WindowManagerGlobal").getDeclaredField("mViews");
            f.setAccessible(true);
            return new java.util.ArrayList<>((List<View>) f.get(android.view.WindowManagerGlobal.getInstance()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the row of the open popup menu (a list in its own window) with the title. */
    private void popup(String title) throws Exception {
        List<View> roots = windows();
        // Windows are searched from the last added, so the newest visible popup list wins; hidden
        // lists are skipped.
        for (int r = roots.size() - 1; r >= 0; r--) {
            ListView list = find(roots.get(r), ListView.class);
            if (list == null || !list.isShown()) continue;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                    device.run(300);
                    return;
                }
            }
        }
        throw new AssertionError("no popup row " + title);
    }

    /**
     * Depth-first search returning the first view of the type, the root included, or null.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Picks a day on the open date picker (month from 0) and taps its OK. */
    private void pickDate(int year, int month0, int day) throws Exception {
        // The picker is found by its fragment tag in the framework fragment manager; selecting the
        // day and clicking OK passes the date on as a user's pick would.
        DatePickerDialog picker = (DatePickerDialog) device.screen.getFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.onDayOfMonthSelected(year, month0, day);
        picker.getDialog().findViewById(R.id.ok).performClick();
        device.run(100);
    }

    /** Lets the app run until the screen shows what is awaited (the network answers meanwhile). */
    private void until(BooleanSupplier awaited) throws Exception {
        // Checks up to 160 times, calling device.run(50) between checks; an AssertionError from a
        // view not there yet counts as not yet, and the final failure reports the screen and the
        // latest toast.
        for (int waited = 0; waited < 8000; waited += 50) {
            try {
                if (awaited.getAsBoolean()) return;
            } catch (AssertionError notYet) {
                // the screen awaited is not there yet
            }
            device.run(50);
        }
        throw new AssertionError("not seen: " + device.show() + " (toast " + ShadowToast.getTextOfLatestToast() + ")");
    }

    @Test
    public void clinicPhotoTakenWithTheCameraIsTheOneUploaded() throws Exception {
        // A camera app is registered with an ACTION_IMAGE_CAPTURE filter in the default category,
        // so the app's capture intent resolves to it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                android.os.Environment.getExternalStoragePublicDirectory(null).toPath());
        android.content.ComponentName camera = new android.content.ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(device.screen.getPackageManager()).addActivityIfNotPresent(camera);
        android.content.IntentFilter capture = new android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(device.screen.getPackageManager()).addIntentFilterForActivity(camera, capture); // a camera app
        device.drawer(R.id.nav_PublicProfile);
        device.tap("btn_Uplocad_public_Profile");
        choose("Take Photo");
        Intent taking = null;
        for (Intent asked : askedForResult()) {
            if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) taking = asked;
        }
        assertTrue("no camera was opened", taking != null);
        Uri output = taking.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // A file Uri is used as is; any other Uri's path, minus a leading /external, is resolved
        // under external storage.
        File photo = "file".equals(output.getScheme()) ? new File(output.getPath())
                : new File(android.os.Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external", ""));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(56, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(device.screen).receiveResult(taking, Activity.RESULT_OK, null); // the camera wrote the photo there
        until(() -> "Uploaded SucessFully".equals(ShadowToast.getTextOfLatestToast()));
        URL shown = new URL(device.screen.getString(R.string.server_url) + "app/getImage.php?tag=getcliimg&&cid=" + sid);
        byte[] uploaded = shown.openStream().readAllBytes();
        // The server's image must be 56 pixels wide, the width written here, so the camera's photo
        // is the one uploaded.
        assertEquals(56, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());
    }

    @Test
    public void stoppingDictationOnTheSmsScreenKeepsItStopped() throws Exception {
        connectWithThreePatients();
        row((RecyclerView) device.view("patient_recycler_view"), "Ravi Kumar").performClick();
        shadowOf(device.screen).clickMenuItem(R.id.item_conn_next);
        until(() -> device.view("edt_SmsContent").isShown());
        // Granting RECORD_AUDIO before the mic tap lets dictation start without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        device.tap("imgV_mic_smsCommnds");
        android.os.Bundle heard = new android.os.Bundle();
        // The phrase is delivered through the shadow of the latest SpeechRecognizer; the field is
        // expected to gain it with a leading space.
        heard.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION, new java.util.ArrayList<>(List.of("Clinic closed on Friday")));
        ((org.robolectric.shadows.ShadowSpeechRecognizer) org.robolectric.shadow.api.Shadow.extract(
                org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer())).triggerOnResults(heard);
        assertEquals(" Clinic closed on Friday", text("edt_SmsContent"));
        device.tap("btn_stopMic");
        device.run(2500);   // dictation restarts 2 s after the last phrase unless stopped
        // After stop and more than the restart delay, the speech view must be hidden.
        assertFalse(device.view("lay_speechView_sms").isShown());
    }
}
