/*
 * Checks the doctors adapter against the SQLite database reached through the shared
 * DatabaseManager, run under Robolectric. Before each test the singleton is rebound to a new
 * helper, then Doctors rows from a small factory are written and read back. One test uses only the
 * adapter's own upsert, name-ordered list, colour lookup and deletes. The other writes through a
 * helper passed in explicitly and reads through the adapter, so both write paths must land in the
 * table the adapter reads.
 */
package com.app.jitya.dbAdapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;
import com.app.jitya.models.Doctors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoctorsDbAdatperTest {

    @Before
    public void freshDatabase() {
        // Nulls the static singleton before initializeInstance, so each test starts from a helper
        // built on its own application object rather than one left by an earlier test.
        DatabaseManager.instance = null;
        DatabaseManager.initializeInstance(new JithyaSqliteHelper(RuntimeEnvironment.getApplication()));
    }

    private static Doctors doctor(String id, String name) {
        Doctors d = new Doctors();
        d.setId(id);
        d.setName(name);
        // The number is built from the id, so each doctor row carries a distinct number.
        d.setNumber("98450" + id);
        d.setAppmnttColor("#FF0000");
        return d;
    }

    @Test
    public void storesUpdatesAndDeletesDoctorsByIdInNameOrder() {
        DoctorsDbAdatper adapter = new DoctorsDbAdatper();
        adapter.insertOrUpdate(Arrays.asList(doctor("2", "zara"), doctor("1", "Anil")));
        // Id 2 is written again with a new name; the later count of two shows rows are matched by
        // id and replaced, not added.
        adapter.insertOrUpdate(Arrays.asList(doctor("2", "Zara Khan")));

        List<Doctors> doctors = adapter.getDoctors();
        assertEquals(2, doctors.size());
        // Id 2 went in first, yet the row with id 1 comes first, so the list is ordered by name,
        // not by insert order.
        assertEquals("Anil", doctors.get(0).getName());
        assertEquals("Zara Khan", doctors.get(1).getName());
        assertEquals("#FF0000", adapter.getDocAppColor("2"));

        adapter.deleteDoctor("1");
        assertEquals(1, adapter.getDoctors().size());
        adapter.deleteDoc();
        assertTrue(adapter.getDoctors().isEmpty());
    }

    @Test
    public void helperWriteUpsertsByIdAndTheSplashCheckReadsOnlyTheFirstByName() {
        JithyaSqliteHelper helper = new JithyaSqliteHelper(RuntimeEnvironment.getApplication());
        helper.openDataBase();
        DoctorsDbAdatper adapter = new DoctorsDbAdatper();
        // The second write reuses id 1, so this helper path must also replace by id; the count of
        // two below checks that.
        adapter.buildInsertOrUpdate(Arrays.asList(doctor("2", "zara"), doctor("1", "Anil")), helper);
        adapter.buildInsertOrUpdate(Arrays.asList(doctor("1", "Anil Rao")), helper);

        assertEquals(2, adapter.getDoctors().size());
        // getDoctorsifExist is expected to return only one row, the first by name, carrying the
        // updated name from the second write.
        List<Doctors> first = adapter.getDoctorsifExist();
        assertEquals(1, first.size());
        assertEquals("Anil Rao", first.get(0).getName());
    }
}
