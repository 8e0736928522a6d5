/*
 * Checks the invoice adapter that lives in the fragments package against the database behind
 * DatabaseManager, under Robolectric. Invoices are written with day-first dates and read back year
 * first. Reads come in four shapes: the default newest-first page of five, a page from an offset
 * in a given direction, an unpaged list sorted either way, and lists filtered by patient id. Bill
 * numbers are the key for upserts and single deletes. The setup rebinds the singleton before it
 * builds the adapter, so the adapter is created against this test's helper.
 */
package com.app.jitya.dbAdapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;
import com.app.jitya.fragments.InvoiceDbAdapter;
import com.app.jitya.models.InvoiceModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InvoiceDbAdapterTest {

    private InvoiceDbAdapter adapter;

    @Before
    public void freshDatabase() {
        DatabaseManager.instance = null;
        DatabaseManager.initializeInstance(new JithyaSqliteHelper(RuntimeEnvironment.getApplication()));
        // The adapter is created after the singleton is rebound, so it is built against the new
        // helper.
        adapter = new InvoiceDbAdapter(RuntimeEnvironment.getApplication());
    }

    private static InvoiceModel invoice(String billno, String pid, String date) {
        InvoiceModel i = new InvoiceModel();
        i.setBillno(billno);
        i.setPatientId(pid);
        i.setInvoicedate(date);
        i.setId("inv" + billno);
        i.setTname("Scaling|Filling|");
        i.setGrandTotalAmt("1000");
        i.setPaidPayment("400");
        i.setPayid("pay" + billno);
        return i;
    }

    /** Bills 1..12 where bill i is dated day 13-i of month i, given day first: newest is 12. */
    private static List<InvoiceModel> yearOfInvoices(String pid) {
        List<InvoiceModel> list = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            // 13 - i gives bill 1 day 12 and bill 12 day 1, while the month rises with i. Once the
            // date is stored year first, month order decides, so bill 12 is newest although its
            // day number is the smallest. %02d keeps every part two digits wide, so text order
            // matches date order.
            list.add(invoice("" + i, pid, String.format("%02d-%02d-2024", 13 - i, i)));
        }
        return list;
    }

    private static List<String> billnos(List<InvoiceModel> list) {
        List<String> ids = new ArrayList<>();
        for (InvoiceModel i : list) {
            ids.add(i.getBillno());
        }
        return ids;
    }

    @Test
    public void storesTheDateYearFirstAndUpsertsByBillNo() {
        adapter.insertOrUpdate(invoice("1", "p1", "05-03-2024"));
        // The dd-MM-yyyy text given on insert comes back as yyyy-MM-dd.
        assertEquals("2024-03-05", adapter.getInvoiceList("p1").get(0).getInvoicedate());

        InvoiceModel paid = invoice("1", "p1", "05-03-2024");
        paid.setPaidPayment("1000");
        // Same bill number with a new paid amount; the single stored row and its unchanged id,
        // treatment names and pay id show the write replaced the row by bill number.
        adapter.insertOrUpdate(paid);
        List<InvoiceModel> stored = adapter.getInvoiceList("p1");
        assertEquals(1, stored.size());
        assertEquals("1000", stored.get(0).getPaidPayment());
        assertEquals("Scaling|Filling|", stored.get(0).getTname());
        assertEquals("inv1", stored.get(0).getId());
        assertEquals("pay1", stored.get(0).getPayid());
    }

    @Test
    public void bulkWriteFilesUnderThePatientAndListsAreNewestFirstPagedOrSorted() {
        // The models name patient "other", but the list overload files every row under p1. Writing
        // the same twelve twice must still leave twelve rows, not 24.
        adapter.insertOrUpdate(yearOfInvoices("other"), "p1");
        adapter.insertOrUpdate(yearOfInvoices("other"), "p1");

        assertTrue(adapter.getInvoiceList("other").isEmpty());
        // The default read is the first five newest first: bills 12 down to 8.
        assertEquals(Arrays.asList("12", "11", "10", "9", "8"), billnos(adapter.getInvoiceList("p1")));
        assertEquals("2024-12-01", adapter.getInvoiceList("p1").get(0).getInvoicedate());
        // Offset 10 of twelve rows, newest first, leaves only the two oldest, bills 2 and 1.
        assertEquals(Arrays.asList("2", "1"), billnos(adapter.getInvoiceList("p1", 10, "DESC")));
        // In ASC order the rows after offset 10 are the two newest, in rising order: 11 then 12.
        assertEquals(Arrays.asList("11", "12"), billnos(adapter.getInvoiceList("p1", 10, "ASC")));
        // The sort-by read is unpaged, so all twelve come back, oldest (bill 1) first.
        List<InvoiceModel> all = adapter.getInvoiceListSortBy("p1", "ASC");
        assertEquals(12, all.size());
        assertEquals("1", all.get(0).getBillno());
    }

    @Test
    public void deletesOneByBillNoAndAll() {
        adapter.insertOrUpdate(yearOfInvoices("p1"), "p1");

        adapter.deleteInvoice("12");
        // With bill 12 gone, the newest left is bill 11.
        assertEquals("11", adapter.getInvoiceList("p1").get(0).getBillno());
        adapter.deleteInvoices();
        assertTrue(adapter.getInvoiceListSortBy("p1", "DESC").isEmpty());
    }
}
