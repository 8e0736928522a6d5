/*
 * Checks the treatment-plan adapter against the database behind DatabaseManager, under
 * Robolectric. Plans are keyed by id and filed under a patient id. Day-first dates, with or
 * without a time, are read back year first. The overloads of getTreatPlanList differ by their
 * arguments: patient id alone gives the newest five, an int adds an offset, a String gives an
 * unpaged list in that direction, and both give an offset page in that direction.
 */
package com.app.jitya.dbAdapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;
import com.app.jitya.models.TreatmentPlanModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TreatPlanDbAdapterTest {

    private final TreatPlanDbAdapter adapter = new TreatPlanDbAdapter();

    @Before
    public void freshDatabase() {
        DatabaseManager.instance = null;
        DatabaseManager.initializeInstance(new JithyaSqliteHelper(RuntimeEnvironment.getApplication()));
    }

    private static TreatmentPlanModel plan(String id, String pid, String date) {
        TreatmentPlanModel p = new TreatmentPlanModel();
        p.setId(id);
        p.setPid(pid);
        p.setDate(date);
        p.setPlanName("Plan " + id);
        p.setTname("Filling|");
        p.setGrandtotal("1000");
        return p;
    }

    /** Plans 1..12 where plan i is dated day 13-i of month i, given day first: newest is 12. */
    private static List<TreatmentPlanModel> yearOfPlans() {
        List<TreatmentPlanModel> list = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            // 13 - i gives plan 1 day 12 and plan 12 day 1, while the month rises with i. Once
            // stored year first, month order wins, so plan 12 is newest although its day number is
            // smallest.
            list.add(plan("" + i, "p1", String.format("%02d-%02d-2024", 13 - i, i)));
        }
        return list;
    }

    private static List<String> ids(List<TreatmentPlanModel> list) {
        List<String> ids = new ArrayList<>();
        for (TreatmentPlanModel p : list) {
            ids.add(p.getId());
        }
        return ids;
    }

    @Test
    public void storesTheDateYearFirstAndUpsertsById() {
        adapter.insertOrUpdate(plan("1", "p1", "05-03-2024 10:30:00"));
        // The time part is carried over unchanged when the date is turned year first.
        assertEquals("2024-03-05 10:30:00", adapter.getTreatPlanList("p1").get(0).getDate());

        // The edit gives the date without a time; only the row count and fields are checked
        // afterwards, not this date.
        TreatmentPlanModel edited = plan("1", "p1", "05-03-2024");
        edited.setGrandtotal("1200");
        adapter.insertOrUpdate(edited);
        List<TreatmentPlanModel> stored = adapter.getTreatPlanList("p1");
        assertEquals(1, stored.size());
        assertEquals("1200", stored.get(0).getGrandtotal());
        assertEquals("Plan 1", stored.get(0).getPlanName());
    }

    @Test
    public void bulkWriteReplacesByIdAndListsAreNewestFirstPagedOrSorted() {
        adapter.insertOrUpdate(yearOfPlans(), "p1", RuntimeEnvironment.getApplication());
        // Writing the same twelve plans twice must still leave twelve rows.
        adapter.insertOrUpdate(yearOfPlans(), "p1", RuntimeEnvironment.getApplication());

        assertEquals(Arrays.asList("12", "11", "10", "9", "8"), ids(adapter.getTreatPlanList("p1")));
        // The newest row's date is read back year first.
        assertEquals("2024-12-01", adapter.getTreatPlanList("p1").get(0).getDate());
        // The (String, int) overload reads newest first from offset 10 of twelve, so plans 2 and 1
        // remain.
        assertEquals(Arrays.asList("2", "1"), ids(adapter.getTreatPlanList("p1", 10)));
        // With ASC, the rows after offset 10 are the two newest, rising: 11 then 12.
        assertEquals(Arrays.asList("11", "12"), ids(adapter.getTreatPlanList("p1", 10, "ASC")));
        // The (String, String) overload is unpaged, so all twelve come back, oldest first.
        List<TreatmentPlanModel> all = adapter.getTreatPlanList("p1", "ASC");
        assertEquals(12, all.size());
        assertEquals("1", all.get(0).getId());
        // Only p1 has plans, so another patient id gives an empty list.
        assertTrue(adapter.getTreatPlanList("p2").isEmpty());
    }

    @Test
    public void deletesOneByIdAndAll() {
        adapter.insertOrUpdate(yearOfPlans(), "p1", RuntimeEnvironment.getApplication());

        adapter.deleteTreatmentPlan("12");
        // The unpaged read counts the eleven left after plan 12 is deleted.
        assertEquals(11, adapter.getTreatPlanList("p1", "DESC").size());
        assertEquals("11", adapter.getTreatPlanList("p1").get(0).getId());
        adapter.deleteTreatPlans();
        assertTrue(adapter.getTreatPlanList("p1", "DESC").isEmpty());
    }
}
