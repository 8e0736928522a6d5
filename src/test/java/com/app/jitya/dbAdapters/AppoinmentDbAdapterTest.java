/*
 * Checks the appointment table's adapter under Robolectric. Each test builds Appointments with
 * app, writes them through one of the adapter's insert methods, reads them back and compares the
 * appids that ids collects, so both the contents and the order are checked. Before each test the
 * shared DatabaseManager is rebuilt on a helper for that test's application. The tests cover
 * upsert by appid, ordering by date then time, a patient's history, the three kinds of delete, and
 * a profile image kept per appointment.
 */
package com.app.jitya.dbAdapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;
import com.app.jitya.models.Appointments;
import com.app.jitya.models.DelAppointmentsModel;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppoinmentDbAdapterTest {

    @Before
    public void freshDatabase() {
        // The static instance is cleared first so initializeInstance starts from no instance and
        // takes this test's helper, not one left by an earlier test.
        DatabaseManager.instance = null;
        DatabaseManager.initializeInstance(new JithyaSqliteHelper(RuntimeEnvironment.getApplication()));
    }

    /**
     * Date is rawdate and time joined by a space, e.g. "2024-05-01 11:00". Name, waiting start and
     * calendar event id are derived from the ids ("Pp1", "w2", "ev2"), so each stored field can be
     * matched to its row.
     */
    private static Appointments app(String id, String pid, String rawdate, String time) {
        Appointments a = new Appointments();
        a.setAppid(id);
        a.setPatientid(pid);
        a.setPname("P" + pid);
        a.setDate(rawdate + " " + time);
        a.setRawdate(rawdate);
        a.setTime(time);
        a.setStatus("booked");
        a.setWaitingStart("w" + id);
        a.setCalendarEveId("ev" + id);
        return a;
    }

    /**
     * Keeps list order, so comparing the result also checks the adapter's sort.
     */
    private static List<String> ids(List<Appointments> list) {
        List<String> ids = new ArrayList<>();
        for (Appointments a : list) {
            ids.add(a.getAppid());
        }
        return ids;
    }

    @Test
    public void upsertsByAppidAndListsByDayInDateTimeOrder() {
        AppoinmentDbAdapter adapter = new AppoinmentDbAdapter();
        Appointments second = app("2", "p1", "2024-05-01", "11:00");
        adapter.insertOrUpdate(Arrays.asList(app("1", "p1", "2024-05-02", "10:00"), second,
                app("3", "p2", "2024-05-01", "09:00")));
        // Re-writing the same appid must change its row, not add a fourth one; the other fields
        // written the first time must survive.
        second.setStatus("done");
        adapter.insertOrUpdate(Arrays.asList(second));

        List<Appointments> all = adapter.getAppointments();
        assertEquals(Arrays.asList("3", "2", "1"), ids(all));
        // Index 1 is appid 2, given the order 3, 2, 1 asserted above.
        Appointments stored = all.get(1);
        assertEquals("done", stored.getStatus());
        assertEquals("w2", stored.getWaitingStart());
        assertEquals("ev2", stored.getCalendarEveId());
        assertEquals("Pp1", stored.getPname());

        assertEquals(Arrays.asList("3", "2"), ids(adapter.getAppointments("2024-05-01")));
        // A day with no appointments gives an empty list, not null.
        assertTrue(adapter.getAppointments("2024-05-03").isEmpty());
    }

    @Test
    public void historyIsThePatientsNewestFirstAndTheShortOneStopsAtFive() {
        AppoinmentDbAdapter adapter = new AppoinmentDbAdapter();
        List<Appointments> list = new ArrayList<>();
        for (int day = 1; day <= 6; day++) {
            // The "0" prefix works only for single-digit days, which this loop keeps to.
            list.add(app("" + day, "p1", "2024-01-0" + day, "10:00"));
        }
        list.add(app("9", "p2", "2024-01-09", "10:00"));
        adapter.insertOrUpdate(list);

        // The short history is newest first and cut to five, so the oldest visit, 1, is dropped;
        // getAppHistory with 0 returns all six.
        assertEquals(Arrays.asList("6", "5", "4", "3", "2"), ids(adapter.getAppointmenstHistory("p1")));
        assertEquals(Arrays.asList("6", "5", "4", "3", "2", "1"), ids(adapter.getAppHistory("p1", 0)));
    }

    @Test
    public void deletesOneByIdSeveralByListAndAll() {
        AppoinmentDbAdapter adapter = new AppoinmentDbAdapter();
        adapter.insertOrUpdate(Arrays.asList(app("1", "p1", "2024-05-01", "09:00"),
                app("2", "p1", "2024-05-01", "10:00"), app("3", "p1", "2024-05-01", "11:00"),
                app("4", "p1", "2024-05-01", "12:00")));

        adapter.deleteAppointment("1");
        // Gson fills the model's id from the JSON key "id"; the adapter is expected to delete the
        // appointment with that appid.
        adapter.deleteAppointments(Arrays.asList(new Gson().fromJson("{\"id\":\"2\"}", DelAppointmentsModel.class)));
        assertEquals(Arrays.asList("3", "4"), ids(adapter.getAppointments()));
        adapter.deleteAppointments();
        assertTrue(adapter.getAppointments().isEmpty());
    }

    @Test
    public void bulkWriteReplacesByAppidAndProfileImageIsStoredPerAppointment() {
        AppoinmentDbAdapter adapter = new AppoinmentDbAdapter();
        Appointments first = app("1", "p1", "2024-05-01", "09:00");
        adapter.insertOrUpdate(Arrays.asList(first));

        adapter.updateProfileImage(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888), first);
        Bitmap image = adapter.getProfileImage("1");
        assertNotNull(image);
        assertEquals(4, image.getWidth());
        assertEquals("ev1", adapter.getAppointments().get(0).getCalendarEveId());
        // Appointment 2 has not been written yet here, so there is no image for it.
        assertNull(adapter.getProfileImage("2"));

        first.setStatus("done");
        adapter.insertAppOrUpdate(Arrays.asList(first, app("2", "p1", "2024-05-01", "10:00")),
                RuntimeEnvironment.getApplication());
        List<Appointments> all = adapter.getAppointments();
        assertEquals(Arrays.asList("1", "2"), ids(all));
        assertEquals("done", all.get(0).getStatus());
    }
}
