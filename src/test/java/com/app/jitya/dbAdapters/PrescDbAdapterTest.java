/*
 * Checks the prescriptions adapter against the database behind DatabaseManager, under Robolectric.
 * Prescriptions are keyed by prescription id and filed under a patient id. Single writes take the
 * model and a context; the list write files every entry under the patient id it is given. Reads
 * are newest first in pages of five, from an offset, or unpaged and sorted. A day-first date with
 * a time is read back year first with the time kept. Medication, dosage and tablet fields are
 * pipe-terminated text that is stored and returned unchanged.
 */
package com.app.jitya.dbAdapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;
import com.app.jitya.models.PrescriptionModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrescDbAdapterTest {

    private final PrescDbAdapter adapter = new PrescDbAdapter();

    @Before
    public void freshDatabase() {
        DatabaseManager.instance = null;
        DatabaseManager.initializeInstance(new JithyaSqliteHelper(RuntimeEnvironment.getApplication()));
    }

    private static PrescriptionModel presc(int id, String pid) {
        PrescriptionModel p = new PrescriptionModel();
        p.setPrescId("" + id);
        p.setPatientId(pid);
        p.setMedication("Amoxicillin|");
        p.setDosage("1|");
        p.setDescription("after meals");
        p.setTotalTablets("10|");
        p.setDocName("Dr A");
        // The day of the month equals the id, so a higher id is always newer and the ids give the
        // expected order.
        p.setDate(String.format("2024-01-%02d 10:00:00", id));
        return p;
    }

    private static List<String> ids(List<PrescriptionModel> list) {
        List<String> ids = new ArrayList<>();
        for (PrescriptionModel p : list) {
            ids.add(p.getPrescId());
        }
        return ids;
    }

    @Test
    public void upsertsByPrescIdAndListsNewestFirstPagedOrSorted() {
        for (int id = 1; id <= 7; id++) {
            adapter.insertOrUpdate(presc(id, "p1"), RuntimeEnvironment.getApplication());
        }
        adapter.insertOrUpdate(presc(9, "p2"), RuntimeEnvironment.getApplication());
        PrescriptionModel edited = presc(3, "p1");
        edited.setDocName("Dr B");
        // The edit gives the date day first with a time; the check at index 2 expects it back year
        // first with the time unchanged.
        edited.setDate("03-01-2024 10:00:00");
        // Same prescription id 3, so the row is replaced; the ASC read below still counts seven.
        adapter.insertOrUpdate(edited, RuntimeEnvironment.getApplication());

        // Only p1's five newest come back; the p2 entry with id 9 is not among them.
        assertEquals(Arrays.asList("7", "6", "5", "4", "3"), ids(adapter.getPrescriptionList("p1")));
        // Offset 5 of seven, newest first, leaves ids 2 and 1.
        assertEquals(Arrays.asList("2", "1"), ids(adapter.getPrescriptionList("p1", 5, "DESC")));
        List<PrescriptionModel> all = adapter.getPrescriptionListShorby("p1", "ASC");
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7"), ids(all));
        assertEquals("Dr B", all.get(2).getDocName());
        // The date was stored year first, so prescription 3 keeps its place between 2 and 4.
        assertEquals("2024-01-03 10:00:00", all.get(2).getDate());
        assertEquals("after meals", all.get(2).getDescription());
        assertEquals("10|", all.get(2).getTotalTablets());
    }

    @Test
    public void bulkWriteFilesEveryPrescriptionUnderThePatientAndReplacesById() {
        PrescriptionModel first = presc(1, "other");
        // The models say patient "other", but the write files both under p1.
        adapter.insertOrUpdate(Arrays.asList(first, presc(2, "other")), "p1", RuntimeEnvironment.getApplication());
        first.setDocName("Dr B");
        // The same model, renamed doctor, replaces prescription 1 instead of adding a third row.
        adapter.insertOrUpdate(Arrays.asList(first), "p1", RuntimeEnvironment.getApplication());

        assertTrue(adapter.getPrescriptionList("other").isEmpty());
        List<PrescriptionModel> all = adapter.getPrescriptionListShorby("p1", "ASC");
        assertEquals(Arrays.asList("1", "2"), ids(all));
        assertEquals("Dr B", all.get(0).getDocName());
    }

    @Test
    public void deletesOneByIdAndAll() {
        // Uses the list overload to store both under p1.
        adapter.insertOrUpdate(Arrays.asList(presc(1, "p1"), presc(2, "p1")), "p1", RuntimeEnvironment.getApplication());

        adapter.deletePresc("2");
        assertEquals(Arrays.asList("1"), ids(adapter.getPrescriptionList("p1")));
        adapter.deletePresctiptions();
        assertTrue(adapter.getPrescriptionList("p1").isEmpty());
    }
}
