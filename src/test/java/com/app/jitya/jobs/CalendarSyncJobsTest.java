package com.app.jitya.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.Device;
import com.app.jitya.R;
import com.app.jitya.dbAdapters.AppoinmentDbAdapter;
import com.app.jitya.models.Appointments;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.jackson2.JacksonFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.CalendarScopes;
import com.google.api.services.calendar.model.Event;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CalendarSyncJobsTest {
    private static final String ACCOUNT = "asha.rao@gmail.com";
    private final LocalDate day = LocalDate.now().plusDays(1);
    private Device device;

    @Test
    public void j19BookingANewPatientWithOkPutsTheEventInThePrimaryCalendar() throws Exception {
        Appointments booked = bookNewPatient("OK");
        Event event = calendar().events().get("primary", booked.getCalendarEveId()).execute();
        assertEquals("Appointment at Asha Dental Care", event.getSummary());
        assertEquals(at(10, 30), event.getStart().getDateTime().getValue());
        assertTrue(event.getLocation(), event.getLocation().startsWith("12 Lake Road"));
        assertTrue(serverAppointments().contains("\"calendarEveId\":\"" + booked.getCalendarEveId() + "\""));
    }

    @Test
    public void j16RescheduleFromTheDetailsMovesTheEvent() throws Exception {
        Appointments booked = bookNewPatient("OK");
        openOnDashboard();
        device.tap("btn_reschedule");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        pickDateAndTime(dialog.getCustomView().findViewById(R.id.edt_reschdule_date), dialog.getCustomView().findViewById(R.id.edt_reschdule_time), 11, 45);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        for (int i = 0; i < 100 && calendar().events().get("primary", booked.getCalendarEveId()).execute().getStart().getDateTime().getValue() != at(11, 45); i++) {
            device.run(100);
        }
        assertEquals(at(11, 45), calendar().events().get("primary", booked.getCalendarEveId()).execute().getStart().getDateTime().getValue());
    }

    @Test
    public void j15CancelDeletesTheEvent() throws Exception {
        Appointments booked = bookNewPatient("OK");
        openOnDashboard();
        device.tap("btn_cancelAppoint");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        for (int i = 0; i < 100 && !new AppoinmentDbAdapter().getAppointments().isEmpty(); i++) device.run(100);
        assertTrue(new AppoinmentDbAdapter().getAppointments().isEmpty());
        try {
            calendar().events().get("primary", booked.getCalendarEveId()).execute();
            fail("the event is still in the calendar");
        } catch (GoogleJsonResponseException gone) {
            assertEquals(404, gone.getStatusCode());
        }
    }

    @Test
    public void j62WithSyncTurnedOffInSettingsABookingMakesNoEvent() throws Exception {
        start();
        device.drawer(R.id.nav_settings);
        RecyclerView rows = (RecyclerView) device.view("settings_recycler_view");
        rows.scrollToPosition(9);
        device.run(100);
        View row = rows.findViewHolderForAdapterPosition(9).itemView;
        assertEquals("Sync Appointment (Google Calendar)", ((TextView) row.findViewById(R.id.parent_list_item_settings_title_text_view)).getText().toString());
        row.findViewById(R.id.parent_list_item_expand_chbonoff).performClick();
        assertEquals("OFF", ApiServiceFactory.getCalendarSyncPref(device.screen));
        device.drawer(R.id.nav_appointments);
        Appointments booked = bookNewPatient(null);
        assertEquals("", booked.getCalendarEveId());
        assertTrue(serverAppointments().contains("\"calendarEveId\":\"\""));
    }

    private void start() throws Exception {
        device = new Device();
        Device.googleAccount(ACCOUNT);
        device.login(Device.newClinic(true));
    }

    /** From the booking's confirmation: the dashboard, the booked day picked, the appointment's row (its details). */
    private void openOnDashboard() throws Exception {
        device.tap("btn_goDashboard");
        device.next(5000);
        device.run(500);
        device.tap("lay_showapt_Date");
        pickDate();
        device.run(1000);
        RecyclerView rows = (RecyclerView) device.view("my_recycler_view");
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        device.run(500);
    }

    /** J19 from the dashboard's "+": the new patient's form filled and saved, the calendar prompt answered. */
    private Appointments bookNewPatient(String calendarAnswer) throws Exception {
        if (device == null) start();
        device.tap("addAppointment");
        device.run(1000);
        device.type("edt_newPatient_name", "Meena Iyer");
        device.type("edt_newPatient_mobile", "9876512345");
        pickDateAndTime(device.view("edt_newPatient_Date"), device.view("edt_newPatient_Time"), 10, 30);
        choose("spn_newPatient_Doctors", "Dr Ravi");
        chooseMany("spn_newPatient_treatments", "Scaling");
        device.tap("btn_newPatient_Appointments");
        if (calendarAnswer != null) answerCalendarSync(calendarAnswer);
        if ("OK".equals(calendarAnswer)) device.pickAccount();
        assertEquals("AppointmentStatusActivty", device.next(10000).getClass().getSimpleName());
        return stored("Meena Iyer");
    }

    private Appointments stored(String patient) {
        for (Appointments a : new AppoinmentDbAdapter().getAppointments()) if (patient.equals(a.getPname())) return a;
        throw new AssertionError("no appointment of " + patient);
    }

    private String serverAppointments() throws Exception {
        String sid = ApiServiceFactory.getPreferences(device.screen).getString("sessionid", null);
        return ApiServiceFactory.getApiSerice().getAppointments("dashboard", sid, "").execute().body().string();
    }

    /** The account's calendar on the replacement, read as the account through the Calendar API client. */
    private Calendar calendar() {
        GoogleAccountCredential account = GoogleAccountCredential.usingOAuth2(device.screen, Collections.singleton(CalendarScopes.CALENDAR));
        account.setSelectedAccountName(ACCOUNT);
        return new Calendar.Builder(AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), account)
                .setRootUrl(device.screen.getString(R.string.server_url)).build();
    }

    private long at(int hour, int minute) {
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
        date.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.getView().findViewById(R.id.ok).performClick();
        device.run(100);
    }

    private void choose(String spinner, String item) throws Exception {
        Spinner s = (Spinner) device.view(spinner);
        for (int i = 0; i < s.getCount(); i++) if (item.equals(s.getItemAtPosition(i).toString())) s.setSelection(i);
        device.run(100);
    }

    /** A multi-select spinner: its list dialog, the row ticked, OK. */
    private void chooseMany(String spinner, String item) throws Exception {
        device.view(spinner).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = listIn(d.getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i).toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        device.run(100);
    }

    private static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = listIn(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    private void answerCalendarSync(String button) throws Exception {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Use Google's Calendar Sync", d.getContentView().getText().toString());
        d.getActionButton(button.equals("OK") ? DialogAction.POSITIVE : DialogAction.NEGATIVE).performClick();
        device.run(500);
    }
}
