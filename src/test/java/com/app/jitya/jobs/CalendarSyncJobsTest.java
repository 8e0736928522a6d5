/*
 * Checks that bookings made in the app create, move and delete events in the account's primary
 * calendar, and that turning sync off makes none. Each test builds its Device in start(), which
 * registers the account and logs a fresh clinic in; bookNewPatient calls start() itself when no
 * earlier step has. The calendar is read back through the Calendar API client, whose root URL is
 * the app's server_url. Event starts are compared as epoch milliseconds made by at() for tomorrow,
 * the only booking day used. Server state comes from the dashboard listing, where each booking
 * carries its calendarEveId.
 */
package com.app.jitya.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.Device;
import com.androidbuts.multispinnerfilter.MultiSpinnerSearch;
import com.app.jitya.R;
import com.app.jitya.adapters.ProfileAdapter;
import com.app.jitya.dbAdapters.AppoinmentDbAdapter;
import com.app.jitya.models.Appointments;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.jackson2.JacksonFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.CalendarScopes;
import com.google.api.services.calendar.model.Event;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CalendarSyncJobsTest {
    /**
     * The same account is registered on the device and used by the Calendar client, so the events
     * the app makes are the ones read back.
     */
    private static final String ACCOUNT = "asha.rao@gmail.com";
    /**
     * Every booking in this class is made for tomorrow.
     */
    private final LocalDate day = LocalDate.now().plusDays(1);
    /**
     * Null until start() runs, and bookNewPatient checks it to decide whether to start.
     */
    private Device device;

    @Test
    public void bookingANewPatientWithOkPutsTheEventInThePrimaryCalendar() throws Exception {
        Appointments booked = bookNewPatient("OK");
        // The event id stored with the local row is what fetches the event.
        Event event = calendar().events().get("primary", booked.getCalendarEveId()).execute();
        assertEquals("Appointment at Asha Dental Care", event.getSummary());
        assertEquals(at(10, 30), event.getStart().getDateTime().getValue());
        assertTrue(event.getLocation(), event.getLocation().startsWith("12 Lake Road"));
        // The server's row must keep the same event id.
        assertTrue(serverAppointments().contains("\"calendarEveId\":\"" + booked.getCalendarEveId() + "\""));
    }

    @Test
    public void rescheduleFromTheDetailsMovesTheEvent() throws Exception {
        Appointments booked = bookNewPatient("OK");
        openOnDashboard();
        device.tap("btn_reschedule");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // 11:45 replaces the 10:30 first booked.
        pickDateAndTime(dialog.getCustomView().findViewById(R.id.edt_reschdule_date), dialog.getCustomView().findViewById(R.id.edt_reschdule_time), 11, 45);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Polls up to 100 rounds until the event starts at 11:45. Both values are primitive longs,
        // so != compares their values.
        for (int i = 0; i < 100 && startOf(booked.getCalendarEveId()) != at(11, 45); i++) device.run(100);
        assertEquals(at(11, 45), startOf(booked.getCalendarEveId()));
    }

    @Test
    public void cancelDeletesTheEvent() throws Exception {
        Appointments booked = bookNewPatient("OK");
        cancelOnDashboard();
        try {
            calendar().events().get("primary", booked.getCalendarEveId()).execute();
            // Reached only if get still finds the event.
            fail("the event is still in the calendar");
        } catch (GoogleJsonResponseException gone) {
            // A 404 from the API means the event is gone.
            assertEquals(404, gone.getStatusCode());
        }
    }

    @Test
    public void cancelStillCancelsTheAppointmentWhenItsEventIsAlreadyGone() throws Exception {
        Appointments booked = bookNewPatient("OK");
        // The event is removed first, outside the app, and the cancel must still take the booking
        // off the server.
        calendar().events().delete("primary", booked.getCalendarEveId()).execute();
        cancelOnDashboard();
        assertFalse(serverAppointments().contains("Meena Iyer"));
    }

    @Test
    public void withSyncTurnedOffInSettingsABookingMakesNoEvent() throws Exception {
        start();
        device.drawer(R.id.nav_settings);
        RecyclerView rows = (RecyclerView) device.view("settings_recycler_view");
        // The sync row is at adapter position 9. Scrolling to it first lets
        // findViewHolderForAdapterPosition return its holder instead of null.
        rows.scrollToPosition(9);
        device.run(100);
        View row = rows.findViewHolderForAdapterPosition(9).itemView;
        assertEquals("Sync Appointment (Google Calendar)", ((TextView) row.findViewById(R.id.parent_list_item_settings_title_text_view)).getText().toString());
        // Clicking the row's switch turns the sync preference to OFF.
        row.findViewById(R.id.parent_list_item_expand_chbonoff).performClick();
        assertEquals("OFF", ApiServiceFactory.getCalendarSyncPref(device.screen));
        device.drawer(R.id.nav_appointments);
        // null means no calendar prompt is answered and no account is picked.
        Appointments booked = bookNewPatient(null);
        // With no event, the stored id is the empty string, both locally and on the server.
        assertEquals("", booked.getCalendarEveId());
        assertTrue(serverAppointments().contains("\"calendarEveId\":\"\""));
    }

    @Test
    public void bookingAnExistingPatientWithOkPutsTheEventInTheCalendar() throws Exception {
        // The named patient is added on the server so the existing-patient list has a row.
        start("Kiran Das");
        device.tap("addAppointment");
        device.run(1000);
        ((TabLayout) device.view("tabLayout")).getTabAt(1).select();
        // The form behind tab 1 is where an existing patient is picked.
        device.tap("lay_exitadd_Select_patientProfile");
        device.run(1000);
        row((RecyclerView) device.view("patient_card_recycler_view"), 0).performClick();
        device.run(300);
        // Noon is passed as 12, 0.
        pickDateAndTime(device.view("edt_Date_Picker"), device.view("edt_Time_Picker"), 12, 0);
        choose((Spinner) device.view("spn_DoctorNames"), "Dr Ravi");
        device.chooseMany(device.view("spn_Treatments"), "Scaling");
        device.tap("btn_EXP_Appointments");
        assertBookedWithEvent(true, 12, 0);
    }

    @Test
    public void bookingFromThePatientDetailsTabPutsTheEventInTheCalendar() throws Exception {
        // Tab 0 holds the patient's details. Its booking has no calendar prompt, hence false.
        View tab = patientProfileTab(0);
        bookInProfileTab(tab);
        assertBookedWithEvent(false, 12, 0);
    }

    @Test
    public void bookingFromTheAppointmentsTabPutsTheEventInTheCalendar() throws Exception {
        // Tab 1 holds the patient's appointments, and this booking does prompt.
        View tab = patientProfileTab(1);
        bookInProfileTab(tab);
        assertBookedWithEvent(true, 12, 0);
    }

    /** The profile of the patient (drawer Patients, the patient's row) on tab 0 (details) or 1 (appointments). */
    private View patientProfileTab(int index) throws Exception {
        start("Kiran Das");
        device.drawer(R.id.nav_patients);
        // Waits up to 100 rounds of 50 for the patient list to fill before its first row is
        // tapped.
        for (int i = 0; i < 100 && ((RecyclerView) device.view("patient_card_recycler_view")).getChildCount() == 0; i++) device.run(50);
        row((RecyclerView) device.view("patient_card_recycler_view"), 0).performClick();
        device.run(1000);
        ((TabLayout) device.view("tabs")).getTabAt(index).select();
        for (int i = 0; i < 100; i++) {
            // ProfileAdapter keeps each tab's fragment in a static field.
            androidx.fragment.app.Fragment tab = index == 0 ? ProfileAdapter.patientDetailsFragment : ProfileAdapter.appointmentsFragment;
            if (tab != null && tab.getActivity() == device.screen) return tab.getView();
            device.run(50); // the tab of this profile, not an earlier profile's
        }
        throw new AssertionError("no tab " + index + " on " + device.show());
    }

    /** The tab's "+" and its booking form, filled and saved. */
    private void bookInProfileTab(View tab) throws Exception {
        tab.findViewById(R.id.apptAdd).performClick();
        device.run(300);
        pickDateAndTime(tab.findViewById(R.id.edt_selected_Date_Picker), tab.findViewById(R.id.edt_selected_Time_Picker), 12, 0);
        choose((Spinner) tab.findViewById(R.id.spn_selected_DoctorNames), "Dr Ravi");
        View treatments = tab.findViewById(R.id.spn_selected_Treatments);
        // The treatment field may be a multi-select or a plain spinner, and both kinds are
        // handled.
        if (treatments instanceof MultiSpinnerSearch) device.chooseMany(treatments, "Scaling");
        else choose((Spinner) treatments, "Scaling");
        tab.findViewById(R.id.btn_selected_Save_Appointments).performClick();
        device.run(300);
    }

    /**
     * "OK" on the calendar prompt (the details tab has none and goes to the picker), the phone's
     * account picked: the booking on the server keeps its event, which is in the calendar.
     */
    private void assertBookedWithEvent(boolean prompted, int hour, int minute) throws Exception {
        if (prompted) answerCalendarSync("OK");
        device.pickAccount();
        // The pattern needs at least one character, so a booking stored with an empty event id
        // does not match. The matcher is reset on each fresh server text.
        Matcher booked = Pattern.compile("\"calendarEveId\":\"([^\"]+)\"").matcher("");
        for (int i = 0; i < 100 && !booked.reset(serverAppointments()).find(); i++) device.run(100);
        // If the loop ran out without a match, group(1) throws IllegalStateException and the test
        // fails.
        Event event = calendar().events().get("primary", booked.group(1)).execute();
        assertEquals("Appointment at Asha Dental Care", event.getSummary());
        assertEquals(at(hour, minute), event.getStart().getDateTime().getValue());
    }

    private void start() throws Exception {
        start(null);
    }

    /** A clinic (with a patient when named) logged in on a phone with a Google account. */
    private void start(String patient) throws Exception {
        // A new Device is built on each call, and the account is registered before the clinic logs
        // in.
        device = new Device();
        Device.googleAccount(ACCOUNT);
        String email = Device.newClinic(true);
        if (patient != null) {
            ApiServiceFactory.ApiService api = ApiServiceFactory.getApiSerice();
            // A named patient needs a session id of its own from an API login before it can be
            // added, and the device logs in afterwards.
            String sid = new JSONObject(api.requestLogin("login", email, "secret1").execute().body().string()).getString("sessionid");
            api.requestAddPatient("newPat", sid, patient, "9876598765", "", "", "", "", "", "", "", "", "", "", "N", "", "", "", "0", "91").execute();
        }
        device.login(email);
    }

    private static View row(RecyclerView list, int position) {
        // The row at this position must already be laid out; otherwise the holder lookup gives
        // null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Cancelling the booked appointment: its details, "Cancel appointment", Yes; the local row goes. */
    private void cancelOnDashboard() throws Exception {
        openOnDashboard();
        // The confirm dialog is answered with Yes.
        device.tap("btn_cancelAppoint");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Polls until the local table is empty, since the booked appointment is the only row
        // there.
        for (int i = 0; i < 100 && !new AppoinmentDbAdapter().getAppointments().isEmpty(); i++) device.run(100);
        assertTrue(new AppoinmentDbAdapter().getAppointments().isEmpty());
    }

    /** From the booking's confirmation: the dashboard, the booked day picked, the appointment's row (its details). */
    private void openOnDashboard() throws Exception {
        device.tap("btn_goDashboard");
        device.next(5000);
        device.run(500);
        // The booking is for tomorrow, so that day is picked before its first row is opened.
        device.tap("lay_showapt_Date");
        pickDate();
        device.run(1000);
        row((RecyclerView) device.view("my_recycler_view"), 0).performClick();
        device.run(500);
    }

    /** Booking a new patient from the dashboard's "+": the new patient's form filled and saved, the calendar prompt answered. */
    private Appointments bookNewPatient(String calendarAnswer) throws Exception {
        if (device == null) start();
        device.tap("addAppointment");
        device.run(1000);
        device.type("edt_newPatient_name", "Meena Iyer");
        device.type("edt_newPatient_mobile", "9876512345");
        pickDateAndTime(device.view("edt_newPatient_Date"), device.view("edt_newPatient_Time"), 10, 30);
        choose((Spinner) device.view("spn_newPatient_Doctors"), "Dr Ravi");
        device.chooseMany(device.view("spn_newPatient_treatments"), "Scaling");
        device.tap("btn_newPatient_Appointments");
        // The prompt is answered only when an answer is given, and the account is picked only
        // after OK.
        if (calendarAnswer != null) answerCalendarSync(calendarAnswer);
        if ("OK".equals(calendarAnswer)) device.pickAccount();
        // The next screen must be the booking's status screen.
        assertEquals("AppointmentStatusActivty", device.next(10000).getClass().getSimpleName());
        return stored("Meena Iyer");
    }

    private Appointments stored(String patient) {
        // Returns the first local appointment with this patient name.
        for (Appointments a : new AppoinmentDbAdapter().getAppointments()) if (patient.equals(a.getPname())) return a;
        throw new AssertionError("no appointment of " + patient);
    }

    /** The clinic's appointments as the server holds them (the dashboard pull's "dashboardapps"). */
    private String serverAppointments() throws Exception {
        // The session id as the app saved it in its preferences.
        String sid = ApiServiceFactory.getPreferences(device.screen).getString("sessionid", null);
        String dashboard = ApiServiceFactory.getApiSerice().getAppointments("dashboard", sid, "").execute().body().string();
        // optJSONArray gives null when the key is missing, and String.valueOf turns that into
        // "null", so such a reply matches nothing the tests look for.
        return String.valueOf(new JSONObject(dashboard).optJSONArray("dashboardapps"));
    }

    /** The account's calendar on the replacement, read as the account through the Calendar API client. */
    private Calendar calendar() {
        // An OAuth2 credential for the calendar scope, acting as ACCOUNT.
        GoogleAccountCredential account = GoogleAccountCredential.usingOAuth2(device.screen, Collections.singleton(CalendarScopes.CALENDAR));
        account.setSelectedAccountName(ACCOUNT);
        // The client's requests go to the same server_url root as the app's own calls.
        return new Calendar.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), account)
                .setRootUrl(device.screen.getString(R.string.server_url)).build();
    }

    private long startOf(String eventId) throws Exception {
        return calendar().events().get("primary", eventId).execute().getStart().getDateTime().getValue();
    }

    private long at(int hour, int minute) {
        // Example: at(10, 30) is 10:30 tomorrow in the default time zone, as epoch milliseconds,
        // the same form as an event's start DateTime value.
        return day.atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private void pickDateAndTime(View dateField, View timeField, int hour, int minute) throws Exception {
        dateField.performClick();
        pickDate();
        timeField.performClick();
        device.run(100);
        TimePickerDialog time = (TimePickerDialog) device.screen.getFragmentManager().findFragmentByTag("Timepickerdialog");
        ((RadialPickerLayout) time.getView().findViewById(R.id.time_picker)).setTime(new Timepoint(hour, minute));
        time.getView().findViewById(R.id.ok).performClick();
        device.run(100);
    }

    private void pickDate() throws Exception {
        device.run(100);
        DatePickerDialog date = (DatePickerDialog) device.screen.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // The month is passed minus one because the picker counts months from zero.
        date.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.getView().findViewById(R.id.ok).performClick();
        device.run(100);
    }

    private void choose(Spinner s, String item) throws Exception {
        // No match leaves the selection unchanged, and with several matches the last one wins.
        for (int i = 0; i < s.getCount(); i++) if (item.equals(s.getItemAtPosition(i).toString())) s.setSelection(i);
        device.run(100);
    }

    private void answerCalendarSync(String button) throws Exception {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Use Google's Calendar Sync", d.getContentView().getText().toString());
        // "OK" presses the positive button. Any other answer presses the negative one.
        d.getActionButton(button.equals("OK") ? DialogAction.POSITIVE : DialogAction.NEGATIVE).performClick();
        device.run(500);
    }
}
