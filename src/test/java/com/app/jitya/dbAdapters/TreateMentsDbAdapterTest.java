/*
 * Checks the treatments adapter against the database behind DatabaseManager, under Robolectric.
 * Treatments are keyed by id and listed by name without regard to case. A cost lookup by name
 * falls back to returning the name it was given when no row has that name. Besides the adapter's
 * own writes, a bulk write through a helper passed in must upsert by id the same way.
 */
package com.app.jitya.dbAdapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;
import com.app.jitya.models.Treatment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TreateMentsDbAdapterTest {

    private final TreateMentsDbAdapter adapter = new TreateMentsDbAdapter();

    @Before
    public void freshDatabase() {
        DatabaseManager.instance = null;
        DatabaseManager.initializeInstance(new JithyaSqliteHelper(RuntimeEnvironment.getApplication()));
    }

    private static Treatment treatment(String id, String name, String cost) {
        Treatment t = new Treatment();
        t.setId(id);
        t.setName(name);
        t.setCost(cost);
        return t;
    }

    @Test
    public void upsertsByIdListsByNameIgnoringCaseAndLooksUpTheCostByName() {
        adapter.insertOrUpdate(Arrays.asList(treatment("1", "scaling", "500"),
                treatment("2", "Filling", "800"), treatment("3", "Root canal", "4000")));
        // Id 2 is written again with cost 900; the count of three shows the row was replaced.
        adapter.insertOrUpdate(Arrays.asList(treatment("2", "Filling", "900")));

        List<Treatment> all = adapter.getTreatments();
        assertEquals(3, all.size());
        // The order Filling, Root canal, scaling holds only if case is ignored, since the
        // lowercase "scaling" would otherwise sort after both capitalised names.
        assertEquals("Filling", all.get(0).getName());
        assertEquals("900", all.get(0).getCost());
        assertEquals("scaling", all.get(2).getName());
        assertEquals("900", adapter.getTreatmentCost("Filling"));
        // No row has this name, and the lookup returns the name it was given instead of a cost.
        assertEquals("Bleaching", adapter.getTreatmentCost("Bleaching"));
        // getTreatmentsifExist is expected to return only one row, the first by name, which is id
        // 2.
        List<Treatment> first = adapter.getTreatmentsifExist();
        assertEquals(1, first.size());
        assertEquals("2", first.get(0).getId());

        adapter.deleteTreatment("2");
        // With Filling deleted, Root canal is first by name.
        assertEquals("Root canal", adapter.getTreatments().get(0).getName());
        adapter.deleteTreat();
        assertTrue(adapter.getTreatments().isEmpty());
    }

    @Test
    public void bulkWriteThroughTheHelperUpsertsById() {
        JithyaSqliteHelper helper = new JithyaSqliteHelper(RuntimeEnvironment.getApplication());
        // The helper is opened before it is handed to the bulk write.
        helper.openDataBase();
        adapter.bulkInsertOrUpdate(Arrays.asList(treatment("1", "Scaling", "500"),
                treatment("2", "Filling", "800")), helper);
        adapter.bulkInsertOrUpdate(Arrays.asList(treatment("1", "Scaling", "600")), helper);

        assertEquals(2, adapter.getTreatments().size());
        // The second bulk write replaced id 1, so the cost lookup finds 600.
        assertEquals("600", adapter.getTreatmentCost("Scaling"));
    }
}
