/*
 * Drives the appointment screens end to end under Robolectric. Each test logs a fresh clinic in
 * through start(), often plants bookings straight on the server with booked(), then acts through
 * Device taps, spinners, pickers and MaterialDialog buttons. Results are checked three ways: the
 * screen text via waitFor, the local table via AppoinmentDbAdapter, and the server via the
 * dashboard calls behind day() and serverRow(). Asynchronous work is waited out by polling helpers
 * that run the device in steps of 100, and dialog clicks are followed by idling the main looper so
 * their handlers run first. All server helpers pass the session id that start() saves, so start()
 * or openDetails() must come first in every test.
 */
package com.app.jitya.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.Device;
import com.app.jitya.R;
import com.app.jitya.activities.AppointmentStatusActivty;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.dbAdapters.AppoinmentDbAdapter;
import com.app.jitya.dbAdapters.DoctorsDbAdatper;
import com.app.jitya.models.Appointments;
import com.google.android.material.tabs.TabLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Callable;

/** Appointments: the day's list, details, status, cancel, reschedule, booking. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentJobsTest {

    /**
     * JUnit 4 builds a new instance for each test method, so each test gets its own Device from
     * the constructor.
     */
    private final Device device;
    private final ApiServiceFactory.ApiService api = ApiServiceFactory.getApiSerice();
    /**
     * Both dates are fixed when the instance is built. tomorrow reads today, so it must stay
     * declared after it in this statement.
     */
    private final LocalDate today = LocalDate.now(), tomorrow = today.plusDays(1);
    /**
     * Day-month-year form, used for dates shown on screen and for the date the dashboard query
     * takes. booked() sends LocalDate's ISO form instead.
     */
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    /**
     * Session id of the logged-in clinic, set by start(). It is null until start() has run.
     */
    private String sid;

    public AppointmentJobsTest() throws Exception {
        device = new Device();
    }

    @Test
    public void theDaysListShowsTodaysBookingsInTimeOrder() throws Exception {
        start();
        // Waiting for the empty-list text first proves the list loaded before anything was
        // planted, so the later drawer visit is what brings the bookings in.
        waitFor("No appointments");
        // The two bookings are planted out of time order, 11:00 first and then 09:30.
        booked("Meena Iyer", "9000011111", today, "11:00");
        booked("Arun Das", "9000022222", today, "09:30");
        device.drawer(R.id.nav_appointments);
        String list = waitFor("Meena Iyer");
        // indexOf > 0 also rules out -1 (not shown). Requiring the 09:30 patient before the 11:00
        // one proves the list is sorted by time, not by planting order.
        assertTrue(list, list.indexOf("Arun Das") > 0 && list.indexOf("Arun Das") < list.indexOf("Meena Iyer"));
        // The time is shown in 12-hour form, so 09:30 reads "09:30 AM".
        assertTrue(list, list.contains("09:30 AM") && list.contains("Dr Ravi") && list.contains("Scaling"));
        // Two rows in the local table, looked up by ISO date, show the list load also stored the
        // bookings.
        assertEquals(2, new AppoinmentDbAdapter().getAppointments(today.toString()).size());
    }

    @Test
    public void anotherDateThenPullToRefreshShowsABookingMadeElsewhere() throws Exception {
        start();
        waitFor("No appointments");
        booked("Meena Iyer", "9000011111", tomorrow, "10:00");
        device.tap("lay_showapt_Date");
        pickDate(tomorrow);
        waitFor("Meena Iyer");
        assertEquals(tomorrow.format(DMY), text("txt_showapt_Date"));
        // This booking is planted while tomorrow's list is already on screen, so only the
        // pull-to-refresh can bring it in.
        booked("Arun Das", "9000022222", tomorrow, "12:00");
        refresh("swipeRefreshAppointments");
        assertTrue(waitFor("Arun Das").contains("Meena Iyer"));
        assertEquals(2, new AppoinmentDbAdapter().getAppointments(tomorrow.toString()).size());
    }

    @Test
    public void appointmentDetailsShowTheBooking() throws Exception {
        openDetails("Meena Iyer", "9000011111");
        assertTrue(device.show(), device.show().contains("Appointment Details"));
        assertEquals("Meena Iyer", text("edt_aptPatient_Name"));
        assertEquals("10:00 AM", text("edt_aptPatient_Time"));
        // The end time is the start plus the 15 minutes booked() plans: 10:00 gives 10:15 AM.
        assertEquals("10:15 AM", text("edt_aptPatient_EndTime"));
        assertEquals("Dr Ravi", text("edt_aptDoctorName"));
        assertEquals("Scaling", text("edt_aptTreatment"));
        assertEquals(today.format(DMY), text("txt_reschdule_Date"));
        // A fresh booking starts as Check-in in the status spinner.
        assertEquals("Check-in", ((Spinner) device.view("spn_aptCheck_in")).getSelectedItem());
    }

    @Test
    public void changingTheStatusReachesServerAndTable() throws Exception {
        String appid = openDetails("Meena Iyer", "9000011111");
        // Selecting the row fires the spinner's listener, which sends the status. The toast marks
        // the round trip done before both stores are read.
        choose("spn_aptCheck_in", "Waiting");
        waitForToast("Status updated to Waiting");
        assertEquals("Waiting", localRow(appid).getStatus());
        assertEquals("Waiting", serverRow(appid, today).getString("status"));
    }

    @Test
    public void checkOutWithFeedbackYesSendsTheSmsAndNoDoesNot() throws Exception {
        String yes = openDetails("Meena Iyer", "9000011111");
        String no = booked("Arun Das", "9000022222", today, "12:00");
        // Picking Check-out and ticking feedback leads to the feedback prompt. Yes must send a
        // message to the first patient's number.
        choose("spn_aptCheck_in", "Check-out");
        ((CheckBox) device.view("chk_bRequestFeedback")).setChecked(true);
        answer("Do you want to send the feedback?", DialogAction.POSITIVE);
        waitForToast("Status updated to Check-out");
        assertTrue(Device.sent("9000011111").contains("Please share your feedback"));

        // Back to the list to open the second booking for the No path.
        device.drawer(R.id.nav_appointments);
        tapRow("my_recycler_view", "Arun Das");
        choose("spn_aptCheck_in", "Check-out");
        ((CheckBox) device.view("chk_bRequestFeedback")).setChecked(true);
        answer("Do you want to send the feedback?", DialogAction.NEGATIVE);
        // No toast is waited for on this path, so polling the local row until it reads Check-out
        // waits for the update instead.
        await(() -> "Check-out".equals(localRow(no).getStatus()));
        // Device.sent gives null when nothing went to that number, so No sent no message.
        assertNull(Device.sent("9000022222"));
        assertEquals("Check-out", serverRow(yes, today).getString("status"));
        assertEquals("Check-out", serverRow(no, today).getString("status"));
    }

    @Test
    public void cancellingRemovesTheAppointmentEverywhere() throws Exception {
        String appid = openDetails("Meena Iyer", "9000011111");
        device.tap("btn_cancelAppoint");
        answer("Are you sure you want to remove this appointment?", DialogAction.POSITIVE);
        waitForToast("Appointment Cancelled Successfully");
        waitFor("No appointments");
        assertNull(localRow(appid));
        assertEquals(0, day(today).length());
        // The dashboard call with an empty date lists deleted appointment ids under delapps, and
        // the cancelled id must be among them.
        assertTrue(dashboard("").getJSONArray("delapps").toString().contains(appid));
    }

    @Test
    public void rescheduleRefusesAClearedTimeThenMovesItAndTellsThePatient() throws Exception {
        String appid = openDetails("Meena Iyer", "9000011111");
        device.tap("btn_reschedule");
        answer("Use Google's Calendar Sync", DialogAction.NEGATIVE);
        MaterialDialog reschedule = (MaterialDialog) ShadowDialog.getLatestDialog();
        View form = reschedule.getCustomView();
        ((EditText) form.findViewById(R.id.edt_reschdule_time)).setText("");
        // With the time cleared, Save must be refused with a toast and the dialog must stay open.
        reschedule.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Please select time", ShadowToast.getTextOfLatestToast());
        assertTrue(reschedule.isShowing());

        click(form.findViewById(R.id.edt_reschdule_date));
        pickDate(tomorrow);
        click(form.findViewById(R.id.edt_reschdule_time));
        // Hours are 24-hour here: 16:15 becomes "04:15 PM" in the message and on the server.
        pickTime(16, 15);
        ((CheckBox) form.findViewById(R.id.chckbox_reschdule_patient)).setChecked(true);
        // The patient checkbox was ticked just before Save, so the move is told to the patient by
        // text message.
        reschedule.getActionButton(DialogAction.POSITIVE).performClick();
        waitForToast("Reschedule Success");
        assertEquals("Dear Meena Iyer, your appointment at Asha Dental Care is moved to "
                + tomorrow.format(DMY) + " 04:15 PM with Dr Ravi.", Device.sent("9000011111"));
        waitFor("Meena Iyer");
        device.run(500);
        assertTrue(device.show(), device.show().contains("Meena Iyer") && localRow(appid) != null);
        // The list follows the booking to its new day.
        assertEquals(tomorrow.format(DMY), text("txt_showapt_Date"));
        assertEquals("04:15 PM", serverRow(appid, tomorrow).getString("time"));
    }

    @Test
    public void whatsAppReminderCarriesTheAppointment() throws Exception {
        openDetails("Meena Iyer", "9000011111");
        Intent sent = whatsAppAfterTapping("btn_rech_sendWhatsapp");
        // The chat id is the mobile with 91 put in front and the WhatsApp domain after.
        assertEquals("919000011111@s.whatsapp.net", sent.getStringExtra("jid"));
        // The message gives the date as day, short month and year. The check stops at the first
        // digit of the phone number.
        String when = today.format(DateTimeFormatter.ofPattern("dd MMM yyyy"));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("Dear Meena Iyer,You have an appointment on " + when + ", 10:00 AM at Asha Dental Care,Phone: 9"));
    }

    @Test
    public void viewProfileOpensThePatientsProfile() throws Exception {
        openDetails("Meena Iyer", "9000011111");
        device.tap("btn_viewProfile");
        String profile = waitFor("9000011111");
        assertTrue(profile, profile.contains("Meena Iyer"));
        // The dashboard's fragment field holds the screen now shown, and its class name is
        // compared.
        assertEquals("ViewProfileFragment", ((DashboardActivity) device.screen).fragment.getClass().getSimpleName());
    }

    @Test
    public void bookForANewPatientWithTheClinicsLabelsAndOneAddedThere() throws Exception {
        start();
        // A label created on the server before "+" opens must be offered by the label spinner.
        api.requestAddLabel("addlables", sid, "Diabetic").execute();
        openPlus();
        assertEquals("[Diabetic]", rows("spn_appopat_assignlabel"));
        // A label added from the form is selected at once.
        addLabel("VIP");
        waitForToast("Label Added Successfully");
        assertEquals("VIP", ((Spinner) device.view("spn_appopat_assignlabel")).getSelectedItem());
        fillNewPatientForm("Meena Iyer", "9000011111", tomorrow);
        saveDecliningCalendarSync("btn_newPatient_Appointments");
        // A saved booking leads to the status screen.
        assertEquals(AppointmentStatusActivty.class, device.screen.getClass());
        // The patient's server record carries the label chosen in the form.
        JSONObject patient = new JSONObject(api.requestSearchPatients("patientSearchopt", sid, "Meena", "1").execute().body().string())
                .getJSONArray("patients").getJSONObject(0);
        assertEquals("VIP", patient.getString("label"));
        assertEquals("Meena Iyer", serverRow(day(tomorrow).getJSONObject(0).getString("appid"), tomorrow).getString("pname"));
        // The time is the 10:30 set by fillNewPatientForm, stored locally under tomorrow's ISO
        // date.
        assertEquals("10:30 AM", new AppoinmentDbAdapter().getAppointments(tomorrow.toString()).get(0).getTime());
    }

    @Test
    public void bookForAnExistingPatientFoundBySearchWithQuickAddedDoctorAndTreatment() throws Exception {
        start();
        booked("Meena Iyer", "9000011111", today, "09:00");
        booked("Arun Das", "9000022222", today, "09:15");
        openPlus();
        ((TabLayout) device.view("tabLayout")).getTabAt(1).select();
        // Tab 1 is the existing-patient form. Saving before a patient is chosen is refused first.
        device.tap("btn_EXP_Appointments");
        assertEquals("Select Patient", ShadowToast.getTextOfLatestToast());

        device.tap("lay_exitadd_Select_patientProfile");
        // The runs between these steps let the search screen open and the search answer arrive.
        device.run(500);
        device.type("cusauto_patient_searchview", "Arun");
        device.run(1500);
        tapRow("patient_card_recycler_view", "Arun Das");
        assertEquals("Arun Das", text("txt_extadd_patient_name"));
        device.tap("edt_Date_Picker");
        pickDate(tomorrow);
        device.tap("edt_Time_Picker");
        pickTime(11, 45);
        // Choosing the "Add Doctor" row opens the quick-add dialog instead of picking a doctor.
        choose("spn_DoctorNames", "Add Doctor");
        fillIn("Add Doctor", R.id.input_docName, "Dr Leela", R.id.input_mobile, "9876500002", R.id.input_email, "leela@clinic.test");
        waitFor("Doctor Added Successfully");
        assertEquals("Dr Leela", ((Spinner) device.view("spn_DoctorNames")).getSelectedItem());
        // The treatments spinner's neutral button opens its Add Treatment dialog.
        addNewIn("spn_Treatments");
        fillIn("Add Treatment", R.id.input_treatName, "Root canal", R.id.input_treatPrice, "4000");
        waitForToast("Treatment Added Successfully");
        assertEquals("Root canal", ((Spinner) device.view("spn_Treatments")).getSelectedItem());
        saveDecliningCalendarSync("btn_EXP_Appointments");

        String confirmation = device.show();
        assertTrue(confirmation, confirmation.contains("Arun Das") && confirmation.contains("Dr Leela") && confirmation.contains("Root canal"));
        JSONObject row = day(tomorrow).getJSONObject(0);
        // All four fields are joined so that one assertion shows every mismatch at once.
        assertEquals("Arun Das|Dr Leela|Root canal|11:45 AM", row.getString("pname") + "|" + row.getString("docname")
                + "|" + row.getString("treatments") + "|" + row.getString("time"));
    }

    @Test
    public void confirmationSharesOnWhatsAppAndGoesBackToTheDashboard() throws Exception {
        start();
        openPlus();
        fillNewPatientForm("Meena Iyer", "9000011111", today);
        saveDecliningCalendarSync("btn_newPatient_Appointments");
        // The doctor's name and phone sit on two lines of the confirmation.
        String confirmation = device.show();
        assertTrue(confirmation, confirmation.contains("Check-in") && confirmation.contains("Meena Iyer")
                && confirmation.contains("10:30 AM") && confirmation.contains("Dr Ravi\n9876500001"));
        Intent sent = whatsAppAfterTapping("btn_appstauts_sendWhatsapp");
        assertEquals("919000011111@s.whatsapp.net", sent.getStringExtra("jid"));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Dear Meena Iyer, You have an appointment on "));
        device.tap("btn_goDashboard");
        device.next(5000);
        assertEquals(DashboardActivity.class, device.screen.getClass());
        // The booking is for today, so it must show on the dashboard's list.
        waitFor("Meena Iyer");
    }

    // ---------------------------------------------------------------- rules and error paths

    /** The quick adds of "+" reach the form on screen, also on a second visit; a label already there is refused. */
    @Test
    public void quickAddsReachTheFormOnScreenEvenOnASecondVisit() throws Exception {
        start();
        openPlus();
        // Opening "+", leaving for the list and opening it again checks that quick adds reach the
        // form of the second visit.
        device.drawer(R.id.nav_appointments);
        openPlus();
        choose("spn_newPatient_Doctors", "Add Doctor");
        fillIn("Add Doctor", R.id.input_docName, "Dr Leela", R.id.input_mobile, "9876500002", R.id.input_email, "leela@clinic.test");
        waitForToast("Doctor Added Successfully");
        assertEquals("Dr Leela", ((Spinner) device.view("spn_newPatient_Doctors")).getSelectedItem());
        // Two doctors: the clinic's own and the one just added.
        assertEquals(2, new DoctorsDbAdatper().getDoctors().size());
        assertTrue(dashboard("").getJSONArray("doctors").toString().contains("Dr Leela"));

        addLabel("VIP");
        waitForToast("Label Added Successfully");
        // The second add differs only in case and is refused. The server still holds the single
        // label.
        addLabel("vip");
        assertEquals("Label already exists", ShadowToast.getTextOfLatestToast());
        assertEquals("VIP", api.requestGetLabels("getlables", sid).execute().body().string());
    }

    /** The new-patient form refuses a missing date, a name with digits and no doctor, and books nothing. */
    @Test
    public void newPatientFormRefusesIncompleteEntries() throws Exception {
        start();
        openPlus();
        device.type("edt_newPatient_name", "Meena Iyer");
        device.type("edt_newPatient_mobile", "9000011111");
        // No date is set yet, so the first refusal is about the date even though name and mobile
        // are typed.
        device.tap("btn_newPatient_Appointments");
        waitFor("Please select date");
        device.tap("edt_newPatient_Date");
        pickDate(tomorrow);
        device.tap("edt_newPatient_Time");
        pickTime(10, 30);
        // A digit in the name is the next refusal.
        device.type("edt_newPatient_name", "Meena 2");
        device.tap("btn_newPatient_Appointments");
        waitFor("Patient name should contain only letters");
        device.type("edt_newPatient_name", "Meena Iyer");
        device.tap("btn_newPatient_Appointments");
        // With no doctor chosen, this is the last refusal.
        waitFor("Please enter doctor name");
        // A short run lets any request that went out land before the check that the server has no
        // booking for tomorrow.
        device.run(500);
        assertEquals(0, day(tomorrow).length());
    }

    /** Offline the day's list comes from the local table, and a cancel is refused with nothing removed. */
    @Test
    public void offlineTheListComesFromTheTableAndCancelIsRefused() throws Exception {
        String appid = openDetails("Meena Iyer", "9000011111");
        ConnectivityManager network = (ConnectivityManager) device.screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the app sees itself offline.
        shadowOf(network).setActiveNetworkInfo(null);
        device.tap("btn_cancelAppoint");
        answer("Are you sure you want to remove this appointment?", DialogAction.POSITIVE);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        device.drawer(R.id.nav_appointments);
        waitFor("Meena Iyer");
        // The booking is still in both the local table and the server.
        assertTrue(localRow(appid) != null && day(today).length() == 1);
    }

    // ---------------------------------------------------------------- the user's steps

    private void start() throws Exception {
        // Logs a new clinic in and keeps its session id for the server helpers.
        device.login(Device.newClinic(true));
        sid = ApiServiceFactory.getsessionId(device.screen);
    }

    /** Logs in, a booking for today at 10:00 made elsewhere, then its row tapped in the day's list. */
    private String openDetails(String name, String mobile) throws Exception {
        start();
        String appid = booked(name, mobile, today, "10:00");
        device.drawer(R.id.nav_appointments);
        tapRow("my_recycler_view", name);
        return appid;
    }

    /** The "+" of the day's list: the booking screen (code 62) with its tabs. */
    private void openPlus() throws Exception {
        device.tap("addAppointment");
        device.run(1000);
    }

    /** Saves a booking form, choosing "Cancel" on "Use Google's Calendar Sync" (no calendar event). */
    private void saveDecliningCalendarSync(String buttonId) throws Exception {
        device.tap(buttonId);
        answer("Use Google's Calendar Sync", DialogAction.NEGATIVE);
        device.next(5000);
    }

    /** Fills the fields of a quick-add dialog (field id, text, ...) and submits it. */
    private void fillIn(String title, Object... fields) {
        // The title check makes sure the newest dialog is the expected one. The fields must come
        // in pairs of view id and text.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, dialog.getTitleView().getText().toString());
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) dialog.getCustomView().findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Idling the main looper lets the click's handlers and any posted work run before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the NEW PATIENT form of "+" at 10:30 with Dr Ravi and Scaling. */
    private void fillNewPatientForm(String name, String mobile, LocalDate day) throws Exception {
        device.tap("edt_newPatient_Date");
        pickDate(day);
        device.tap("edt_newPatient_Time");
        pickTime(10, 30);
        device.type("edt_newPatient_name", name);
        device.type("edt_newPatient_mobile", mobile);
        // The doctor list is a plain spinner and the treatment list a multi-select, hence choose
        // and pick.
        choose("spn_newPatient_Doctors", "Dr Ravi");
        pick("spn_newPatient_treatments", "Scaling");
    }

    /**
     * Opens Add Label through the label spinner's neutral button, types the name into the dialog's
     * input and confirms.
     */
    private void addLabel(String name) {
        addNewIn("spn_appopat_assignlabel");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Add Label", dialog.getTitleView().getText().toString());
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answer(String question, DialogAction button) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The question is checked before the button is pressed, so the wrong dialog fails here and
        // not later.
        assertEquals(question, dialog.getContentView().getText().toString());
        dialog.getActionButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pickDate(LocalDate day) {
        DatePickerDialog picker = (DatePickerDialog) device.screen.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // The picker counts months from zero: March, value 3, is passed as 2.
        picker.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        ok(picker);
    }

    private void pickTime(int hour, int minute) {
        // The picker's views are found by resource name, through id().
        DialogFragment picker = (DialogFragment) device.screen.getFragmentManager().findFragmentByTag("Timepickerdialog");
        ((RadialPickerLayout) picker.getView().findViewById(id("time_picker"))).setTime(new Timepoint(hour, minute));
        ok(picker);
    }

    private void ok(DialogFragment picker) {
        picker.getView().findViewById(id("ok")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int id(String name) {
        // getIdentifier gives 0 when no id of that name exists, and a lookup by 0 then finds no
        // view.
        return device.screen.getResources().getIdentifier(name, "id", device.screen.getPackageName());
    }

    /** A user picks a row of a spinner. */
    private void choose(String spinnerId, String row) {
        // Items are matched by their String.valueOf text. The first match wins, and no match fails
        // the test.
        Spinner spinner = (Spinner) device.view(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (row.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + row + " in " + spinnerId);
    }

    /** A user opens a multi-select spinner, ticks a row and presses OK. */
    private void pick(String spinnerId, String row) {
        AlertDialog dialog = open(spinnerId);
        ListView list = findList(dialog.getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            if (row.equals(String.valueOf(list.getItemAtPosition(i)))) {
                // Every row whose text matches is clicked, toggling its tick. Child index i is
                // taken as position i, so the rows must be laid out from the top.
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        // OK confirms the ticks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows a multi-select spinner offers, read from its opened list. */
    private String rows(String spinnerId) {
        AlertDialog dialog = open(spinnerId);
        ListView list = findList(dialog.getWindow().getDecorView());
        StringBuilder out = new StringBuilder();
        // Example: rows A and B give "[A, B]", and no rows give "[]". The dialog is then dismissed
        // with nothing picked.
        for (int i = 0; i < list.getCount(); i++) out.append(out.length() > 0 ? ", " : "").append(list.getItemAtPosition(i));
        dialog.dismiss();
        return "[" + out + "]";
    }

    private void addNewIn(String spinnerId) {
        // The neutral button of a spinner's dialog is its add-new action.
        open(spinnerId).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog open(String spinnerId) {
        // The newest AlertDialog is taken to be the one this tap opened.
        device.tap(spinnerId);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static ListView findList(View v) {
        // Depth-first search that returns the first ListView met, or null when the tree has none.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** Taps the row of a list that shows the text, as a user would once it has come. */
    private void tapRow(String listId, String shown) throws Exception {
        waitFor(shown);
        RecyclerView list = (RecyclerView) device.view(listId);
        // Only rows attached to the RecyclerView are searched, so the row must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contains(list.getChildAt(i), shown)) {
                list.getChildAt(i).performClick();
                device.run(500);
                return;
            }
        }
        throw new AssertionError("no row " + shown + " in " + listId);
    }

    private static boolean contains(View v, String shown) {
        // True when this view or any descendant is a TextView whose text contains the string.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(shown)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (contains(((ViewGroup) v).getChildAt(i), shown)) return true;
        }
        return false;
    }

    /** Pull to refresh: the layout's own listener, as the swipe calls it. */
    private void refresh(String layoutId) throws Exception {
        // The listener sits in a private field and is read by reflection. Calling onRefresh
        // directly skips the gesture and the spinner animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(device.view(layoutId))).onRefresh();
    }

    private Intent whatsAppAfterTapping(String buttonId) {
        // The empty-bodied loop drains the started activities so the one read after the tap is the
        // tap's own.
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        device.tap(buttonId);
        Intent sent = shadowOf(app).getNextStartedActivity();
        // The tap must start a plain-text send aimed at the WhatsApp package.
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("text/plain", sent.getType());
        return sent;
    }

    private String text(String id) {
        return ((TextView) device.view(id)).getText().toString();
    }

    private String waitFor(String shown) throws Exception {
        // Up to 50 rounds of device.run(100), stopping once the screen text holds the string. On
        // failure the assertion message is the whole screen.
        for (int i = 0; i < 50 && !device.show().contains(shown); i++) device.run(100);
        assertTrue(device.show(), device.show().contains(shown));
        return device.show();
    }

    private void waitForToast(String toast) throws Exception {
        // showedToast checks every toast shown so far, not only the latest.
        await(() -> ShadowToast.showedToast(toast));
    }

    private void await(Callable<Boolean> done) throws Exception {
        // Same polling as waitFor, for any condition: 50 rounds, then one final check.
        for (int i = 0; i < 50 && !done.call(); i++) device.run(100);
        assertTrue(done.call());
    }

    private void click(View v) {
        v.performClick();
        // Idling lets the dialog or picker that the click opens appear before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---------------------------------------------------------------- the tables and the server

    /** A new patient booked from another phone of the clinic (15 minutes with Dr Ravi, Scaling). */
    private String booked(String name, String mobile, LocalDate day, String time) throws Exception {
        // The date-time is the ISO date, a space, the time and ":00": "10:00" becomes "<ISO date>
        // 10:00:00". The server's appid for the booking is returned, and the app learns of the
        // booking only on a reload.
        return new JSONObject(api.requestNewAppointment("insNewSch", sid, day + " " + time + ":00", name, mobile, "Dr Ravi", "",
                "Scaling", "N", "N", "", "", "n", "", "1", "", "0", "IN", "").execute().body().string()).getString("appid");
    }

    private Appointments localRow(String appid) {
        // Scans every local appointment. The result is null when the id is absent, as after a
        // cancel.
        for (Appointments a : new AppoinmentDbAdapter().getAppointments()) if (a.getAppid().equals(appid)) return a;
        return null;
    }

    private JSONObject dashboard(String date) throws Exception {
        return new JSONObject(api.getSelectedDateAppointments("dashboardsel", sid, date).execute().body().string());
    }

    /** The server's appointments of a day. */
    private JSONArray day(LocalDate day) throws Exception {
        // dashboardapps holds arrays, the first being the day's list. An empty outer array means
        // no bookings that day.
        JSONArray days = dashboard(day.format(DMY)).getJSONArray("dashboardapps");
        return days.length() == 0 ? new JSONArray() : days.getJSONArray(0);
    }

    private JSONObject serverRow(String appid, LocalDate on) throws Exception {
        JSONArray rows = day(on);
        // Fails with the day's rows in the message, so a booking found on a wrong date shows what
        // was there instead.
        for (int i = 0; i < rows.length(); i++) if (rows.getJSONObject(i).getString("appid").equals(appid)) return rows.getJSONObject(i);
        throw new AssertionError("no appointment " + appid + " on " + on + ": " + rows);
    }

    @Test
    public void thePatientPickerListsEightPatientsEachOnce() throws Exception {
        start();
        for (int i = 1; i <= 8; i++) {
            // Names Q01 to Q08 and mobiles ending in 1 to 8 keep the eight patients distinct.
            api.requestAddPatient("newPat", sid, "Q0" + i, "9000000" + i, "", "", "", "", "", "", "", "", "", "", "n", "", "", "", "0", "IN").execute();
        }
        openPlus();
        ((TabLayout) device.view("tabLayout")).getTabAt(1).select();
        device.tap("lay_exitadd_Select_patientProfile");
        waitFor("Q01");
        RecyclerView list = (RecyclerView) device.view("patient_card_recycler_view");
        // Four large scrolls, each followed by a pause, reach the end of the list so any further
        // loading runs. A count of exactly 8 means no patient is missing or listed twice.
        for (int i = 0; i < 4; i++) {
            list.scrollBy(0, 10000);
            device.run(700);
        }
        assertEquals(8, list.getAdapter().getItemCount());
    }

    @Test
    public void aStatusChangeThatCannotReachTheServerIsToldAndTheStatusStays() throws Exception {
        String appid = openDetails("Meena Iyer", "9000011111");
        // The status change happens inside outOfReach, where the error toast must appear.
        backend.Backend.outOfReach(() -> {
            choose("spn_aptCheck_in", "Waiting");
            waitForToast("error during");
        });
        // Afterwards the spinner, the local row and the server must all still read Check-in.
        device.run(100);
        assertEquals("Check-in", ((Spinner) device.view("spn_aptCheck_in")).getSelectedItem());
        assertEquals("Check-in", localRow(appid).getStatus());
        assertEquals("Check-in", serverRow(appid, today).getString("status"));
    }
}
