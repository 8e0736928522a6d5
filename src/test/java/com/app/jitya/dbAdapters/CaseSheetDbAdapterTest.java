/*
 * Checks the case-sheet adapter under Robolectric. Dates go in day first and come out year first,
 * rows are replaced by case-sheet id, and the bulk write files every sheet under the patient
 * passed to it, whatever pid the sheets carry. The lists come back newest first: cut to five by
 * default, offset with a chosen order, or whole.
 */
package com.app.jitya.dbAdapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;
import com.app.jitya.models.CaseSheetModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CaseSheetDbAdapterTest {

    /**
     * JUnit builds a new test object per test method, so each test gets its own adapter, created
     * before freshDatabase runs.
     */
    private final CaseSheetDbAdapter adapter = new CaseSheetDbAdapter();

    @Before
    public void freshDatabase() {
        DatabaseManager.instance = null;
        DatabaseManager.initializeInstance(new JithyaSqliteHelper(RuntimeEnvironment.getApplication()));
    }

    /**
     * Only id, patient and date vary; treatment, status, amount and time are fixed, so an upsert
     * can be checked on the fields it keeps.
     */
    private static CaseSheetModel sheet(String id, String pid, String date) {
        CaseSheetModel c = new CaseSheetModel();
        c.setId(id);
        c.setPid(pid);
        c.setDate(date);
        c.setTname("Scaling");
        c.setTstatus("done");
        c.setAmount("500");
        c.setTime("10:00");
        return c;
    }

    /** Sheets 1..12 where sheet i is dated day 13-i of month i, given day first: newest is 12. */
    private static List<CaseSheetModel> yearOfSheets(String pid) {
        List<CaseSheetModel> list = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            // i=1 gives "12-01-2024" and i=12 gives "01-12-2024", so the day falls as the month
            // rises; text sorted day first would reverse the true date order.
            list.add(sheet("" + i, pid, String.format("%02d-%02d-2024", 13 - i, i)));
        }
        return list;
    }

    private static List<String> ids(List<CaseSheetModel> list) {
        List<String> ids = new ArrayList<>();
        for (CaseSheetModel c : list) {
            ids.add(c.getId());
        }
        return ids;
    }

    @Test
    public void storesTheDateYearFirstAndUpsertsByCaseSheetId() {
        // "05-03-2024 10:30:00" is day 5 of March; the stored form reorders it to "2024-03-05" and
        // keeps the time.
        adapter.insertOrUpdate(sheet("1", "p1", "05-03-2024 10:30:00"));
        assertEquals("2024-03-05 10:30:00", adapter.getCaseSheetList("p1").get(0).getDate());

        CaseSheetModel edited = sheet("1", "p1", "06-03-2024");
        edited.setTstatus("pending");
        adapter.insertOrUpdate(edited);
        List<CaseSheetModel> stored = adapter.getCaseSheetList("p1");
        assertEquals(1, stored.size());
        assertEquals("pending", stored.get(0).getTstatus());
        // The rewrite's date has no time, so the stored date has none either.
        assertEquals("2024-03-06", stored.get(0).getDate());
        assertEquals("500", stored.get(0).getAmount());
    }

    @Test
    public void bulkWriteFilesUnderThePatientAndListsAreNewestFirstPagedOrSorted() {
        adapter.insertOrUpdate(yearOfSheets("other"), "p1", RuntimeEnvironment.getApplication());
        // The same twelve sheets are written twice; the later count of twelve shows the second
        // write replaced them rather than adding rows.
        adapter.insertOrUpdate(yearOfSheets("other"), "p1", RuntimeEnvironment.getApplication());

        assertTrue(adapter.getCaseSheetList("other").isEmpty());
        assertEquals(Arrays.asList("12", "11", "10", "9", "8"), ids(adapter.getCaseSheetList("p1")));
        assertEquals("2024-12-01", adapter.getCaseSheetList("p1").get(0).getDate());
        // Newest first is 12 down to 1; skipping the first ten leaves 2, 1. Oldest first is 1 to
        // 12; skipping ten leaves 11, 12.
        assertEquals(Arrays.asList("2", "1"), ids(adapter.getCaseSheetList("p1", 10, "DESC")));
        assertEquals(Arrays.asList("11", "12"), ids(adapter.getCaseSheetList("p1", 10, "ASC")));
        List<CaseSheetModel> all = adapter.getCaseSheetListDateSel("p1", "ASC");
        assertEquals(12, all.size());
        assertEquals("1", all.get(0).getId());
    }

    @Test
    public void deletesOneByIdAndAll() {
        adapter.insertOrUpdate(yearOfSheets("p1"), "p1", RuntimeEnvironment.getApplication());

        adapter.deleteCaseSheet("12");
        // Once 12 is gone, 11 is the newest, and the default list of five runs 11 to 7.
        assertEquals(Arrays.asList("11", "10", "9", "8", "7"), ids(adapter.getCaseSheetList("p1")));
        adapter.deleteCaseSheets();
        assertTrue(adapter.getCaseSheetListDateSel("p1", "DESC").isEmpty());
    }
}
