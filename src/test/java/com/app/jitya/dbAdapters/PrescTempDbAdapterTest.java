/*
 * Checks the prescription-template adapter against the database behind DatabaseManager, under
 * Robolectric. Templates carry pipe-separated lists, one entry per medicine, for medication,
 * dosage, days, food, description and tablet count. Those lists are stored and read back as the
 * same text. Templates are keyed by id on write, listed without a patient filter, and deleted one
 * by id or all together.
 */
package com.app.jitya.dbAdapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;
import com.app.jitya.models.PrescripTempModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrescTempDbAdapterTest {

    @Before
    public void freshDatabase() {
        DatabaseManager.instance = null;
        DatabaseManager.initializeInstance(new JithyaSqliteHelper(RuntimeEnvironment.getApplication()));
    }

    private static PrescripTempModel template(String id, String name) {
        PrescripTempModel t = new PrescripTempModel();
        t.setId(id);
        t.setName(name);
        // Two medicines, so each per-medicine field holds two pipe-terminated entries in the same
        // order.
        t.setMedication("Amoxicillin|Ibuprofen|");
        t.setDosage("1|0|");
        t.setDays("5|3|");
        t.setFood("1|2|");
        t.setDescription("after meals|");
        t.setTotalTablets("15|6|");
        return t;
    }

    @Test
    public void storesUpdatesAndDeletesTemplatesById() {
        PrescTempDbAdapter adapter = new PrescTempDbAdapter();
        adapter.insertOrUpdate(Arrays.asList(template("1", "Infection"), template("2", "Pain")));
        // Id 1 is written again under a new name; the count of two shows it replaced the row.
        adapter.insertOrUpdate(Arrays.asList(template("1", "Infection (adult)")));

        List<PrescripTempModel> templates = adapter.getPrescTempList();
        assertEquals(2, templates.size());
        // The test expects the template with id 1 at index 0 of the list.
        PrescripTempModel first = templates.get(0);
        assertEquals("Infection (adult)", first.getName());
        assertEquals("Amoxicillin|Ibuprofen|", first.getMedication());
        assertEquals("1|0|", first.getDosage());
        assertEquals("5|3|", first.getDays());
        assertEquals("1|2|", first.getFood());
        assertEquals("after meals|", first.getDescription());
        assertEquals("15|6|", first.getTotalTablets());

        adapter.deletePresc("1");
        // With id 1 removed, the template with id 2 is first.
        assertEquals("2", adapter.getPrescTempList().get(0).getId());
        adapter.deletePresctiptions();
        assertTrue(adapter.getPrescTempList().isEmpty());
    }
}
