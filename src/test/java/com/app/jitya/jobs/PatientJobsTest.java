/*
 * Robolectric tests for the patient screens of the dashboard: the list, search, label filter, add
 * and edit forms, profile actions, photo upload, and appointment booking and history. Each test
 * seeds a clinic on the server through the ApiService, using the owner's session kept in sid, then
 * logs the Device in and plays the user's steps with the helpers below. The result is checked on
 * screen, in toasts, in the SMS record Device.sent keeps, in the local patient table, and in the
 * server's JSON read back through the same API. until is the single waiting primitive. It never
 * fails by itself: on timeout it prints the screen and returns, leaving the next assertion to
 * report the failure.
 */
package com.app.jitya.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.Device;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.dbAdapters.AppoinmentDbAdapter;
import com.app.jitya.dbAdapters.PatientDbAdapter;
import com.app.jitya.fragments.AppointmentStatusFrag;
import com.app.jitya.fragments.AppointmentsProfileFragment;
import com.app.jitya.fragments.PatientDetailsFragment;
import com.app.jitya.fragments.PatientFragment;
import com.app.jitya.fragments.ProfileFragment;
import com.app.jitya.fragments.ShowAppointments;
import com.app.jitya.models.PatientModel;
import com.google.android.material.tabs.TabLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The patient list, search, filter, add, profile, details, edit, photo and appointment history. */
@RunWith(RobolectricTestRunner.class)
public class PatientJobsTest {

    /**
     * The emulated app under test. JUnit builds a new instance for each test, so each test gets a
     * fresh device.
     */
    private final Device device;
    /**
     * A client for the same server the app talks to, used to seed data and read it back without
     * going through the UI.
     */
    private final ApiServiceFactory.ApiService api = ApiServiceFactory.getApiSerice();
    /**
     * The clinic owner's session id. It is null until start or a test logs in, and every server
     * helper below needs it.
     */
    private String sid;

    public PatientJobsTest() throws Exception {
        device = new Device();
    }

    @Test
    public void browsesFourteenPatientsOverThreePages() throws Exception {
        // Fourteen patients need three pages to load fully.
        start(14);
        patients();
        // Q01 with its number is on the first page shown.
        assertTrue(device.show().contains("\"Q01\" \"9000000001\""));
        RecyclerView list = (RecyclerView) device.view("patient_card_recycler_view");
        scrollToEnd(list);
        until(() -> list.getAdapter().getItemCount() == 14);
        assertEquals(14, list.getAdapter().getItemCount());
        assertTrue(device.show().contains("\"Q14\" \"9000000014\""));
    }

    /**
     * Eleven patients: "Q1" matches only Q10 and Q11, since Q01 does not contain it. One full
     * number matches one patient, and "zzz" matches none.
     */
    @Test
    public void searchesByNameByNumberNoMatchAndEmptyTextPagesOn() throws Exception {
        start(11);
        patients();
        search("Q1");
        assertEquals(Arrays.asList("Q10", "Q11"), rows());
        search("9000000005");
        assertEquals(Arrays.asList("Q05"), rows());
        search("zzz");
        assertEquals(View.VISIBLE, device.view("txt_no_PatientsHint").getVisibility());
        // Clearing the text returns to the paged list, which must still page through to all 11.
        search("");
        RecyclerView list = (RecyclerView) device.view("patient_card_recycler_view");
        scrollToEnd(list);
        until(() -> list.getAdapter().getItemCount() == 11);
        assertEquals(11, list.getAdapter().getItemCount());
        assertTrue(device.show().contains("\"Q11\""));
    }

    @Test
    public void filtersByOneLabelThenAnotherThenNone() throws Exception {
        // One unlabelled patient plus one patient with each of the two labels.
        start(1);
        patient("Kala", "VIP");
        patient("Lata", "Ortho");
        patients();
        shadowOf(device.screen).clickMenuItem(R.id.filter_bylable);
        // The filter drawer fills its row only after the labels load.
        until(() -> ((ListView) device.view("risht_drawer")).getChildCount() > 0);
        View labels = ((ListView) device.view("risht_drawer")).getChildAt(0).findViewById(R.id.spn_lable);
        pick(labels, "VIP");
        assertEquals(Arrays.asList("Mrs. Kala"), rows());
        pick(labels, "Ortho");
        assertEquals(Arrays.asList("Mrs. Lata"), rows());
        // With no labels ticked the filter is cleared and all three patients show again.
        pick(labels);
        assertEquals(Arrays.asList("Mrs. Kala", "Mrs. Lata", "Q01"), rows());
    }

    @Test
    public void refusesEmptyTitleAndNameThenAddsTwoPatientsWithEveryField() throws Exception {
        start(1);
        patients();
        device.tap("addNewPatient");
        // Waits for the loading dialogs to close before typing into the add form.
        until(this::noDialogShows);
        device.type("edtPateint_Name", "Meena Iyer");
        device.type("edtPateint_Mobile", "9811111111");
        device.tap("btnPatientAdd");
        // The title is checked before the name and mobile, so this first save is refused for the
        // missing title.
        assertEquals("Please select title", ShadowToast.getTextOfLatestToast());
        choose((Spinner) device.view("spn_patient_title"), "Mrs.");
        device.type("edtPateint_Name", "");
        device.tap("btnPatientAdd");
        assertEquals("Please enter patient name", ShadowToast.getTextOfLatestToast());
        // The same form is still open, so addPatient completes it with every field.
        addPatient("Mrs.", "Meena Iyer", "9811111111", "Female", "B+", "6 Months", "VIP", true);
        device.tap("addNewPatient");
        until(this::noDialogShows);
        addPatient("Mr.", "Ravi Kumar", "9822222222", "Male", "O-", "1 Year", "Ortho", false);
        assertEquals(Arrays.asList("Mrs. Meena Iyer", "Q01", "Mr. Ravi Kumar"), rows());
        // Only the patient added with the welcome box ticked got an SMS; Device.sent returns null
        // for a number that received none.
        assertTrue(Device.sent("9811111111").startsWith("Dear Meena Iyer, welcome to Asha Dental Care"));
        assertEquals(null, Device.sent("9822222222"));
        JSONArray server = serverPatients();
        // Server rows 0 and 2 are the two patients added through the form; row 1 is Q01. The date
        // picker was set to year 1990, month 4, day 12, and that month is zero-based, so the date
        // is stored as 12-5-1990.
        for (int i : new int[]{0, 2}) {
            JSONObject p = server.getJSONObject(i);
            String first = p.getString("name").split(" ")[0];
            assertEquals(first.toLowerCase() + "@mail.test|" + first + " St|" + first + " Nagar|Chennai|12-5-1990|35|Diabetic",
                    String.join("|", p.getString("email"), p.getString("address1"), p.getString("address2"), p.getString("city"),
                            p.getString("dob"), p.getString("age"), p.getString("malert")));
            // The local table holds the same addresses and the same blood group, reminder and
            // label as the server.
            PatientModel local = new PatientDbAdapter().getSelectedPatient(p.getString("patientid"));
            assertEquals(first + " St|" + first + " Nagar|Chennai|" + p.getString("bgroup") + "|" + p.getString("premainder") + "|" + p.getString("label"),
                    String.join("|", local.getAddress1(), local.getAddress2(), local.getCity(), local.getBgroup(), local.getPremainder(), local.getLabel()));
        }
        assertEquals("Mrs.|Female|B+|6 Months|VIP", fields(server.getJSONObject(0), "title", "sex", "bgroup", "premainder", "label"));
        assertEquals("Mr.|Male|O-|1 Year|Ortho", fields(server.getJSONObject(2), "title", "sex", "bgroup", "premainder", "label"));
    }

    @Test
    public void opensTheProfileThenWhatsAppAndACallAfterThePermission() throws Exception {
        start(0);
        patient("Kala", "VIP");
        openPatient("Kala");
        // The profile screen opens headed by the patient's title and name.
        assertTrue(device.show().startsWith("[DashboardActivity] \"Profile\" \"Mrs. Kala\""));
        device.tap("imgbtn_whatsapp");
        Intent whatsapp = shadowOf(device.screen.getApplication()).getNextStartedActivity();
        // The chat link carries the patient's number with 91 in front.
        assertEquals("https://api.whatsapp.com/send?phone=919876543210", whatsapp.getDataString());
        device.tap("lay_make_phone_call");
        // Without the call permission the next started activity carries no data, so no call is
        // placed yet.
        assertEquals(null, shadowOf(device.screen.getApplication()).getNextStartedActivity().getData());
        shadowOf(device.screen.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        device.tap("lay_make_phone_call");
        Intent call = shadowOf(device.screen.getApplication()).getNextStartedActivity();
        // Once the permission is granted the same tap starts a direct call to the number with the
        // +91 prefix.
        assertEquals(Intent.ACTION_CALL + " tel:+919876543210", call.getAction() + " " + call.getDataString());
    }

    @Test
    public void showsTheDetailsPanelAndJumpsToASection() throws Exception {
        start(0);
        patient("Kala", "VIP");
        openPatient("Kala");
        GridView tiles = (GridView) device.view("profile_TabOptions_GridV");
        // Tile 0 opens the details panel. It shows the seeded email, sex, birth date, age and
        // blood group, with the two address lines and the city joined by line breaks.
        tiles.performItemClick(tiles.getChildAt(0), 0, 0);
        assertTrue(device.show().contains("\"kala@mail.test\" \"Female\" \"1-2-1980\" \"45\" \"O+\" \"1 Main Rd\nMylapore\nChennai\""));
        assertTrue(device.show().contains("\"VIP\""));
        device.screen.onBackPressed();
        // Tile 5 switches the profile's pager to page 5 instead of opening a panel.
        tiles.performItemClick(tiles.getChildAt(5), 5, 5);
        assertEquals(5, ((ViewPager) device.view("profileViewPager")).getCurrentItem());
    }

    /**
     * The booking through the calendar step is CalendarSyncJobsTest.j28; here calendar sync is off
     * (as Settings turns it off, j62) and only the patient's SMS is ticked.
     */
    @Test
    public void theDetailsTabRefusesAnEmptyDateThenBooksWithThePatientsSms() throws Exception {
        start(0);
        patient("Kala", "VIP");
        openPatient("Kala");
        assertEquals(View.VISIBLE, device.view("apptAdd").getVisibility());
        device.tap("apptAdd");
        // The add form opens filled with the patient's name and number, with no id and an empty
        // date and time.
        assertTrue(device.show().contains("\"Kala\" \"9876543210\" \"ID:N/A\" {Date: } {Time: }"));
        device.tap("btn_selected_Save_Appointments");
        assertEquals("Date Is Required", ShadowToast.getTextOfLatestToast());

        // With calendar sync off, saving books at once instead of stopping at the sync dialog that
        // bookInTab answers.
        ApiServiceFactory.storeCalendarSyncPref("OFF", device.screen);
        View tab = tabView(PatientDetailsFragment.class);
        tab.findViewById(R.id.edt_selected_Date_Picker).performClick();
        pickDate(LocalDate.now().plusDays(1));
        tab.findViewById(R.id.edt_selected_Time_Picker).performClick();
        pickTime(11, 0);
        choose((Spinner) tab.findViewById(R.id.spn_selected_DoctorNames), "Dr Ravi");
        choose((Spinner) tab.findViewById(R.id.spn_selected_Treatments), "Scaling");
        ((CheckBox) tab.findViewById(R.id.chckbox_selected_patient)).setChecked(true);
        // Counts taken before saving, so the checks below measure only this booking.
        int patient = Device.sentCount("9876543210"), doctor = Device.sentCount("9876500001");
        tab.findViewById(R.id.btn_selected_Save_Appointments).performClick();
        until(() -> Device.sentCount("9876543210") > patient);
        assertTrue(Device.sent("9876543210"), Device.sent("9876543210").startsWith("Dear Kala, your appointment"));
        // Only the patient's box was ticked, so the doctor's number got no new SMS.
        assertEquals(doctor, Device.sentCount("9876500001"));
    }

    @Test
    public void deleteAsksThenNoKeepsAndYesDeletes() throws Exception {
        start(0);
        patient("Kala", "VIP");
        openPatient("Kala");
        shadowOf(device.screen).clickMenuItem(R.id.action_delteProfile);
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps the patient. The short run gives a wrong delete time to reach
        // the server before the count is checked.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        device.run(500);
        assertEquals(1, serverPatients().length());
        shadowOf(device.screen).clickMenuItem(R.id.action_delteProfile);
        ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button deletes the patient on the server and returns to the patient list
        // with a toast.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> on(PatientFragment.class));
        assertEquals(0, serverPatients().length());
        assertEquals(PatientFragment.class, ((DashboardActivity) device.screen).fragment.getClass());
        assertEquals("Patient Deleted Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editKeepsTheLabelsAndSavesTheChanges() throws Exception {
        start(0);
        patient("Kala", "VIP");
        openPatient("Kala");
        editProfile();
        // The edit form opens with the patient's current label already selected.
        assertEquals("VIP", ((Spinner) device.view("spn_pat_assignlabel")).getSelectedItem());
        device.type("edtProfileName", "Kala Devi");
        device.type("edtProfileCity", "Madurai");
        device.tap("btnProfileSave");
        until(() -> on(ProfileFragment.class));
        assertTrue(device.show().startsWith("[DashboardActivity] \"Profile\" \"Mrs. Kala Devi\""));
        // The changed name and city are saved, while the label and the first address line keep
        // their values.
        assertEquals("Kala Devi|Madurai|VIP|1 Main Rd", fields(serverPatients().getJSONObject(0), "name", "city", "label", "address1"));
    }

    @Test
    public void changesThePhotoFromTheGalleryAndTheCameraAfterARefusal() throws Exception {
        start(0);
        String pid = patient("Kala", "VIP");
        openPatient("Kala");
        editProfile();
        photoOption("Choose from Library");
        // Without the storage permission, choosing the library is refused with this toast.
        assertEquals("camera permission denied", ShadowToast.getTextOfLatestToast());
        shadowOf(device.screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        photoOption("Choose from Library");
        File picked = jpeg(new File(device.screen.getCacheDir(), "picked.jpg"));
        // Answers the gallery request with the URI of a small JPEG written to the cache directory.
        shadowOf(device.screen).receiveResult(shadowOf(device.screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        until(() -> !imgurl(pid).isEmpty());
        String fromGallery = imgurl(pid);
        assertTrue(fromGallery.endsWith(".jpg"));
        // Points external storage at a real folder, so the file written next is where the camera
        // result is read back from.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        photoOption("Take Photo");
        Intent camera = shadowOf(device.screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes the JPEG the camera would have left, before the camera's empty result is
        // returned.
        jpeg(new File(Environment.getExternalStorageDirectory(), "img.jpg"));
        shadowOf(device.screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // A second upload gives the patient a new image URL.
        until(() -> !imgurl(pid).equals(fromGallery));
        assertNotEquals(fromGallery, imgurl(pid));
        assertEquals("Uploaded SucessFully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheTwelveAppointmentsPageByPageOnEachOpen() throws Exception {
        start(0);
        String pid = patient("Kala", "VIP");
        // Twelve past appointments, one per day, from yesterday back to 12 days ago.
        for (int i = 1; i <= 12; i++) book(pid, LocalDate.now().minusDays(i), "Scaling");
        openPatient("Kala");
        tab(1);
        View tab = tabView(AppointmentsProfileFragment.class);
        // The empty view hides once the first page has arrived.
        until(() -> tab.findViewById(R.id.lay_appoint_Empty_View).getVisibility() == View.GONE);
        assertEquals(View.GONE, tab.findViewById(R.id.lay_appoint_Empty_View).getVisibility());
        RecyclerView list = tab.findViewById(R.id.recyclerV_profile_appo);
        assertTrue(device.show().contains("\"Dr Ravi\" \"Scaling\""));
        scrollToEnd(list);
        until(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(12, list.getAdapter().getItemCount());

        // The second open starts with the first page already in the local table.
        device.screen.onBackPressed(); // and the second open, now with the first page in the table
        openPatient("Kala");
        tab(1);
        RecyclerView again = tabView(AppointmentsProfileFragment.class).findViewById(R.id.recyclerV_profile_appo);
        until(() -> again.getAdapter() != null);
        scrollToEnd(again);
        List<String> days = new ArrayList<>(), shown = new ArrayList<>();
        // The expected days of the month, newest first: i = 1 is yesterday.
        for (int i = 1; i <= 12; i++) days.add(LocalDate.now().minusDays(i).format(DateTimeFormatter.ofPattern("dd")));
        // Scrolls to each position so its row is bound. A row without a date view is recorded as
        // "loading", so a placeholder left in the list fails the comparison.
        for (int i = 0; i < again.getAdapter().getItemCount(); i++) {
            again.scrollToPosition(i);
            device.run(10);
            TextView day = again.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txt_pro_appo_date);
            shown.add(day == null ? "loading" : day.getText().toString());
        }
        assertEquals(days, shown);
    }

    @Test
    public void reschedulesRefusingAnEmptyDateAndTextsTheNewTime() throws Exception {
        start(0);
        String pid = patient("Kala", "VIP");
        book(pid, LocalDate.now().plusDays(1), "Scaling");
        MaterialDialog dialog = rescheduleFirstAppointment("Kala");
        RecyclerView list = tabView(AppointmentsProfileFragment.class).findViewById(R.id.recyclerV_profile_appo);
        ((TextView) dialog.getCustomView().findViewById(R.id.edt_reschdule_date)).setText("");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Please select date", ShadowToast.getTextOfLatestToast());
        LocalDate day = LocalDate.now().plusDays(3);
        dialog.getCustomView().findViewById(R.id.edt_reschdule_date).performClick();
        pickDate(day);
        dialog.getCustomView().findViewById(R.id.edt_reschdule_time).performClick();
        // 15:45 is texted in 12-hour form as 03:45 PM.
        pickTime(15, 45);
        ((CheckBox) dialog.getCustomView().findViewById(R.id.chckbox_reschdule_patient)).setChecked(true);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        String shown = day.format(DateTimeFormatter.ofPattern("dd"));
        // Waits until the first row shows the new day of the month.
        until(() -> shown.equals(((TextView) list.getChildAt(0).findViewById(R.id.txt_pro_appo_date)).getText().toString()));
        String when = day.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")) + " 03:45 PM";
        assertEquals("Dear Kala, your appointment at Asha Dental Care is moved to " + when + " with Dr Ravi.", Device.sent("9876543210"));
        assertEquals(shown, ((TextView) list.getChildAt(0).findViewById(R.id.txt_pro_appo_date)).getText().toString());
    }

    @Test
    public void booksTwiceFromTheAppointmentsTabAfterRefusingAnEmptyDate() throws Exception {
        start(0);
        String pid = patient("Kala", "VIP");
        LocalDate day = LocalDate.now();
        // With no date, bookInTab returns right after the refusal.
        bookInTab(null, 0, 0);
        assertEquals("Date Is Required", ShadowToast.getTextOfLatestToast());
        bookInTab(day, 10, 0);
        bookInTab(day, 16, 30);
        JSONArray booked = history(pid);
        assertEquals(2, booked.length());
        // The server lists the later booking first. Each date is LocalDate's yyyy-MM-dd form
        // followed by the time with seconds.
        assertEquals(day + " 16:30:00|" + day + " 10:00:00", booked.getJSONObject(0).getString("date") + "|" + booked.getJSONObject(1).getString("date"));
        assertTrue(device.show().contains("Kala"));
    }

    // ------------------------------------------------------------------ rules and error paths of these jobs

    @Test
    public void aUserWithoutPatientAndBookingRightsSeesNoAddEditDeleteOrBookButton() throws Exception {
        String owner = Device.newClinic(true);
        sid = new JSONObject(api.requestLogin("login", owner, "secret1").execute().body().string()).getString("sessionid");
        patient("Kala", "VIP");
        // The nanoTime suffix keeps the desk user's email unique between runs.
        String user = "desk" + System.nanoTime() % 1000000 + "@clinic.test";
        // The user is added with these rights strings. The assertions below show that, with them,
        // the add, edit, delete and book controls are hidden.
        api.requestAddUserSett("adduser", sid, user, "secret1", "0-0-1-1", "1-1-1-1", "1-1-1-1", "1-1-1-1", "0-0-0-1", "1-1-1-1", "1-1-1-1").execute();
        device.login(user);
        patients();
        assertEquals(View.GONE, device.view("addNewPatient").getVisibility());
        openPatient("Kala");
        assertEquals(View.GONE, device.view("apptAdd").getVisibility());
        android.view.Menu menu = shadowOf(device.screen).getOptionsMenu();
        assertFalse(menu.findItem(R.id.action_editProfile).isVisible() || menu.findItem(R.id.action_delteProfile).isVisible());
        assertEquals(View.GONE, tabView(AppointmentsProfileFragment.class).findViewById(R.id.apptAdd).getVisibility());
    }

    @Test
    public void theAddAndEditFormsRefuseAMissingMobileAndANameWithDigits() throws Exception {
        start(0);
        patient("Kala", "VIP");
        patients();
        device.tap("addNewPatient");
        until(this::noDialogShows);
        choose((Spinner) device.view("spn_patient_title"), "Ms.");
        device.type("edtPateint_Name", "Uma");
        device.tap("btnPatientAdd");
        // Title and name are set, so the missing mobile is what the add form refuses.
        assertEquals("Please enter mobile number", ShadowToast.getTextOfLatestToast());
        openPatient("Kala");
        editProfile();
        // A name with a digit is refused by the edit form before the mobile is checked.
        device.type("edtProfileName", "Kala 2");
        device.tap("btnProfileSave");
        assertEquals("Patient name should contain only letters", ShadowToast.getTextOfLatestToast());
        device.type("edtProfileName", "Kala");
        device.type("edtProfileMobile", "");
        device.tap("btnProfileSave");
        assertEquals("Please enter mobile number", ShadowToast.getTextOfLatestToast());
        device.run(500);
        // Neither refused save reached the server: the name and number are unchanged and there is
        // still one patient.
        assertEquals("Kala|9876543210|1", fields(serverPatients().getJSONObject(0), "name", "number") + "|" + serverPatients().length());
    }

    @Test
    public void savingAPatientDeletedMeanwhileShowsTheServersRefusal() throws Exception {
        start(0);
        String pid = patient("Kala", "VIP");
        openPatient("Kala");
        editProfile();
        // Removes the patient on the server while its edit form is open.
        api.requestDeletPatient("delPats", sid, pid).execute();
        device.tap("btnProfileSave");
        // The save is sent, and the server's refusal comes back as this toast.
        until(() -> "Patient not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Patient not found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, serverPatients().length());
    }

    // ------------------------------------------------------------------ steps a user takes

    /** A new clinic with n patients Q01.. on the server, logged in on the dashboard. */
    private void start(int n) throws Exception {
        // Creates the clinic and logs in through the API, then adds the labels VIP and Ortho. The
        // n patients are seeded before the device logs in, so the first load already holds them.
        String email = Device.newClinic(true);
        sid = new JSONObject(api.requestLogin("login", email, "secret1").execute().body().string()).getString("sessionid");
        api.requestAddLabel("addlables", sid, "VIP").execute();
        api.requestAddLabel("addlables", sid, "Ortho").execute();
        for (int i = 1; i <= n; i++) {
            // Two digits, so patient 7 is Q07 with number 9000000007.
            String no = String.format("%02d", i);
            api.requestAddPatient("newPat", sid, "Q" + no, "90000000" + no, "", "", "", "", "", "", "", "", "", "", "n", "", "", "", "0", "IN").execute();
        }
        device.login(email);
    }

    /** A patient with every field on the server; returns its id. */
    private String patient(String name, String label) throws Exception {
        String reply = api.requestAddPatient("newPat", sid, name, "9876543210", name.toLowerCase() + "@mail.test", "", "1 Main Rd", "Mylapore",
                "Chennai", "1-2-1980", "O+", "45", "1 Year", "Asthma", "n", label, "Mrs.", "Female", "0", "IN").execute().body().string();
        // The server's reply carries the new patient's id as "pid".
        return new JSONObject(reply).getString("pid");
    }

    private void book(String pid, LocalDate day, String treatment) throws Exception {
        // A booking at 09:30 on the given day with the seeded doctor.
        api.expateintAppmt("insSch", sid, "", pid, "", "", treatment, "Dr Ravi", "", "", day + " 09:30:00", "N", "N", "", "1", "IN").execute();
    }

    private void patients() throws Exception {
        device.drawer(R.id.nav_patients);
        // Waits until at least one patient row is drawn. When there are no patients this only
        // times out, without failing.
        until(() -> !rows().isEmpty());
    }

    /** The patient's Appointments tab, its first appointment, Reschedule: the dialog that opens. */
    private MaterialDialog rescheduleFirstAppointment(String name) throws Exception {
        openPatient(name);
        tab(1);
        View tab = tabView(AppointmentsProfileFragment.class);
        RecyclerView list = tab.findViewById(R.id.recyclerV_profile_appo);
        until(() -> list.getChildCount() > 0);
        // Selecting the row comes first, because the reschedule button acts on the chosen
        // appointment.
        list.getChildAt(0).performClick();
        tab.findViewById(R.id.btn_apr_reschedule).performClick();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void openPatient(String name) throws Exception {
        patients();
        RecyclerView list = (RecyclerView) device.view("patient_card_recycler_view");
        for (int i = 0; i < list.getChildCount(); i++) {
            // The match uses endsWith, so a name shown with its title is still found. Only rows
            // currently laid out are searched.
            if (((TextView) list.getChildAt(i).findViewById(R.id.txt_item_patient_name)).getText().toString().endsWith(name)) {
                list.getChildAt(i).performClick();
                // The profile counts as open only once its loading dialogs are gone.
                until(() -> on(ProfileFragment.class) && noDialogShows());
                return;
            }
        }
        throw new AssertionError("no patient " + name + ": " + device.show());
    }

    private void addPatient(String title, String name, String mobile, String gender, String blood, String reminder, String label,
                            boolean welcome) throws Exception {
        // The first word of the name is used to build the email and the address lines, which the
        // add test checks against.
        String first = name.split(" ")[0];
        choose((Spinner) device.view("spn_patient_title"), title);
        device.type("edtPateint_Name", name);
        device.type("edtPateint_Mobile", mobile);
        device.type("edtPatient_Email", first.toLowerCase() + "@mail.test");
        device.type("edtPatient_Address1", first + " St");
        device.type("edtPatient_Address2", first + " Nagar");
        device.type("edtPatient_City", "Chennai");
        device.tap("edtPatient_Dob");
        android.app.DatePickerDialog dob = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 4 sets May.
        dob.updateDate(1990, 4, 12);
        dob.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.type("edtPatient_Age", "35");
        choose((Spinner) device.view("spn_patient_gender"), gender);
        choose((Spinner) device.view("spn_Patient_BloodGroup"), blood);
        choose((Spinner) device.view("spn_patient_PeriodicReminder"), reminder);
        device.type("edtPatient_MediAlert", "Diabetic");
        pick(device.view("spn_pat_assignlabel"), label);
        ((CheckBox) device.view("chckbox_newPatient_sendmsg")).setChecked(welcome);
        device.tap("btnPatientAdd");
        // Done when the list is back and shows the patient as title and name.
        until(() -> on(PatientFragment.class) && rows().contains(title + " " + name));
    }

    /** On the patient's Appointments tab: "+", the form, Save, "Cancel" on calendar sync, then the confirmation's "Go to dashboard". */
    private void bookInTab(LocalDate day, int hour, int minute) throws Exception {
        openPatient("Kala");
        tab(1);
        View tab = tabView(AppointmentsProfileFragment.class);
        tab.findViewById(R.id.apptAdd).performClick();
        if (day != null) {
            tab.findViewById(R.id.edt_selected_Date_Picker).performClick();
            pickDate(day);
            tab.findViewById(R.id.edt_selected_Time_Picker).performClick();
            pickTime(hour, minute);
        }
        choose((Spinner) tab.findViewById(R.id.spn_selected_DoctorNames), "Dr Ravi");
        pick(tab.findViewById(R.id.spn_selected_Treatments), "Scaling");
        tab.findViewById(R.id.btn_selected_Save_Appointments).performClick();
        // Lets the save's refusal toast or the sync dialog appear before either is checked.
        shadowOf(Looper.getMainLooper()).idle();
        if (day == null) return;
        MaterialDialog sync = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Use Google's Calendar Sync", sync.getContentView().getText().toString());
        sync.getActionButton(DialogAction.NEGATIVE).performClick();
        // Declining calendar sync leads to the booking status screen, whose button returns to the
        // appointments list.
        until(() -> on(AppointmentStatusFrag.class));
        assertEquals(AppointmentStatusFrag.class, ((DashboardActivity) device.screen).fragment.getClass());
        assertTrue(device.show().contains("Kala"));
        device.tap("btn_goDashboard");
        until(() -> device.show().contains("Kala"));
        assertEquals(ShowAppointments.class, ((DashboardActivity) device.screen).fragment.getClass());
    }

    private void editProfile() throws Exception {
        shadowOf(device.screen).clickMenuItem(R.id.action_editProfile);
        // The edit form is ready once its save button exists and no dialog is showing.
        until(() -> device.screen.findViewById(R.id.btnProfileSave) != null && noDialogShows());
    }

    private void photoOption(String option) {
        device.tap("btnImgVProfileUpload");
        ListView items = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (option.equals(String.valueOf(items.getItemAtPosition(i)))) {
                // Clicks the list dialog's row whose text matches the option.
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void search(String text) throws Exception {
        device.type("cusauto_patient_searchview", text);
        // Advances 1100 ms of app time after typing, then waits for the search progress view to
        // hide.
        device.run(1100);
        until(() -> device.view("searchPatieProgress").getVisibility() != View.VISIBLE);
    }

    private void tab(int index) throws Exception {
        ((TabLayout) device.view("tabs")).getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View tabView(Class<? extends Fragment> type) {
        // Searches only the child fragments of the dashboard's current fragment, and throws when
        // the tab is not there.
        for (Fragment f : ((DashboardActivity) device.screen).fragment.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** Lets the app run until the condition holds (the network has answered), at most 10 s. */
    private void until(Callable<Boolean> done) throws Exception {
        // Steps of 100 ms up to 10 000 ms, so at most 100 checks. It returns at once when the
        // condition already holds.
        for (int waited = 0; waited < 10000 && !done.call(); waited += 100) device.run(100);
        // On timeout it prints the open dialogs and the screen and returns normally; the caller's
        // next assertion reports the failure.
        if (!done.call()) {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) System.out.println("TIMEOUT dialog " + d + " " + d.isShowing());
            System.out.println("TIMEOUT " + device.show());
        }
    }

    private boolean on(Class<? extends Fragment> screen) {
        return screen.isInstance(((DashboardActivity) device.screen).fragment);
    }

    private boolean noDialogShows() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return false;
        return true;
    }

    private void scrollToEnd(RecyclerView list) throws Exception {
        for (int i = 0; i < 6; i++) {
            // Six rounds of scrolling with 700 ms for each page request to be answered, enough for
            // the three pages used here.
            list.scrollBy(0, 10000);
            device.run(700);
        }
    }

    /** The names of the patient rows on the screen. */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        RecyclerView list = (RecyclerView) device.view("patient_card_recycler_view");
        // A hidden list, as in the no-match state, yields no names.
        if (list.getVisibility() != View.VISIBLE) return names;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txt_item_patient_name);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    private static void choose(Spinner spinner, String row) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Matches the row's text exactly and throws when no row matches.
            if (row.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + row);
    }

    /** A multi-select spinner: open it, leave ticked only the given rows, OK. */
    private static void pick(View spinner, String... rows) {
        spinner.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = list(dialog.getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            // Toggles every row whose ticked state differs from what is wanted, so passing no rows
            // clears all ticks.
            if (list.isItemChecked(i) != Arrays.asList(rows).contains(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        // Depth-first search for the first ListView in the dialog's view tree; null when there is
        // none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    private void pickDate(LocalDate day) {
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) device.screen.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // This picker's month is zero-based, so March is passed as 2.
        picker.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        ok(picker);
    }

    private void pickTime(int hour, int minute) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) device.screen.getFragmentManager().findFragmentByTag("Timepickerdialog");
        ((RadialPickerLayout) picker.getView().findViewById(R.id.time_picker)).setTime(new Timepoint(hour, minute));
        ok(picker);
    }

    private static void ok(DialogFragment picker) {
        picker.getView().findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 bitmap compressed at quality 90, enough to be a readable JPEG.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    // ------------------------------------------------------------------ what the server holds

    private JSONArray serverPatients() throws Exception {
        // The server's first page of the clinic's patients.
        return new JSONObject(api.getPatients("dashboardpats", sid, "1").execute().body().string()).getJSONArray("patients");
    }

    private String imgurl(String pid) throws Exception {
        return new JSONObject(api.requestGetPatientInfo("patientInfo", sid, pid).execute().body().string())
                .getJSONArray("patients").getJSONObject(0).getString("imgurl");
    }

    private JSONArray history(String pid) throws Exception {
        // The patient's appointments from the server, newest first, as the tests read them.
        return new JSONObject(api.requestAppointmentPro("patientapts", sid, pid, "0").execute().body().string()).getJSONArray("apts");
    }

    /**
     * Joins the values of the keys with "|" in the given order, for a single comparison.
     */
    private static String fields(JSONObject o, String... keys) throws Exception {
        List<String> values = new ArrayList<>();
        for (String k : keys) values.add(o.getString(k));
        return String.join("|", values);
    }

    @Test
    public void reschedulingKeepsTheAppointmentsDoctorWhenAnotherComesFirst() throws Exception {
        String email = Device.newClinic(true);
        sid = new JSONObject(api.requestLogin("login", email, "secret1").execute().body().string()).getString("sessionid");
        // Adds a second doctor so that the appointment's doctor is not the first in the list.
        api.requestAddDoctor("addDoctor", sid, "Dr Arun", "9876500002", "arun@clinic.test", "#E91E63", "91").execute();
        String pid = patient("Kala", "VIP");
        book(pid, LocalDate.now().plusDays(1), "Scaling");    // with Dr Ravi, second in the list
        device.login(email);
        MaterialDialog dialog = rescheduleFirstAppointment("Kala");
        dialog.getCustomView().findViewById(R.id.edt_reschdule_date).performClick();
        pickDate(LocalDate.now().plusDays(3));
        dialog.getCustomView().findViewById(R.id.edt_reschdule_time).performClick();
        pickTime(15, 45);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        until(() -> history(pid).getJSONObject(0).getString("date").startsWith(LocalDate.now().plusDays(3).toString()));
        // Rescheduling without touching the doctor keeps the appointment's own doctor.
        assertEquals("Dr Ravi", history(pid).getJSONObject(0).getString("docname"));
    }

    @Test
    public void aDoctorAddedOnTheDetailsTabIsBookedAfterAnotherAddIsCancelled() throws Exception {
        start(0);
        String pid = patient("Kala", "VIP");
        openPatient("Kala");
        device.tap("apptAdd");
        ApiServiceFactory.storeCalendarSyncPref("OFF", device.screen);
        View tab = tabView(PatientDetailsFragment.class);
        Spinner doctors = tab.findViewById(R.id.spn_selected_DoctorNames);
        // Choosing the Add Doctor entry opens the add-doctor dialog instead of selecting a row.
        choose(doctors, "Add Doctor");
        MaterialDialog add = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((TextView) add.getCustomView().findViewById(R.id.input_docName)).setText("Dr Anu");
        ((TextView) add.getCustomView().findViewById(R.id.input_mobile)).setText("9876500002");
        ((TextView) add.getCustomView().findViewById(R.id.input_email)).setText("anu@clinic.test");
        add.getActionButton(DialogAction.POSITIVE).performClick();
        until(() -> ShadowToast.showedToast("Doctor Added Successfully"));
        // Opening the dialog again and cancelling it redraws the doctor list, which must still
        // contain the new doctor.
        choose(doctors, "Add Doctor");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick(); // the list is drawn again
        shadowOf(Looper.getMainLooper()).idle();
        tab.findViewById(R.id.edt_selected_Date_Picker).performClick();
        pickDate(LocalDate.now().plusDays(1));
        tab.findViewById(R.id.edt_selected_Time_Picker).performClick();
        pickTime(11, 0);
        choose(doctors, "Dr Anu");
        choose((Spinner) tab.findViewById(R.id.spn_selected_Treatments), "Scaling");
        choose((Spinner) tab.findViewById(R.id.spn_selected_time_intervals), "45 Minutes");
        tab.findViewById(R.id.btn_selected_Save_Appointments).performClick();
        until(() -> history(pid).length() > 0);
        // The 45-minute length sets the end time: 11:00 plus 45 minutes is 11:45 AM.
        assertEquals("Dr Anu|11:00 AM|11:45 AM", fields(history(pid).getJSONObject(0), "docname", "time", "endTime"));
    }
}
