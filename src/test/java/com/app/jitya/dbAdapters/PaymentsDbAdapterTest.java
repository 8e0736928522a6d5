/*
 * Checks the payments adapter against the database behind DatabaseManager, under Robolectric.
 * Payments are keyed by pay id and listed by bill number. Single and bulk writes both replace by
 * pay id, and the bulk overload also takes a context. Deletes remove one payment by pay id or
 * every payment.
 */
package com.app.jitya.dbAdapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;
import com.app.jitya.models.PaymentsModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentsDbAdapterTest {

    private final PaymentsDbAdapter adapter = new PaymentsDbAdapter();

    @Before
    public void freshDatabase() {
        DatabaseManager.instance = null;
        DatabaseManager.initializeInstance(new JithyaSqliteHelper(RuntimeEnvironment.getApplication()));
    }

    /**
     * Every payment belongs to patient p1; only pay id, bill number and amount vary.
     */
    private static PaymentsModel payment(String payid, String billno, String amount) {
        PaymentsModel p = new PaymentsModel();
        p.setPayid(payid);
        p.setBillno(billno);
        p.setPatientId("p1");
        p.setPaidPayment(amount);
        p.setModeOfPayment("Cash");
        p.setDate("2024-03-05");
        p.setDesc("part payment");
        return p;
    }

    @Test
    public void upsertsByPayIdAndListsTheBillsPayments() {
        adapter.insertOrUpdate(payment("1", "B1", "100"));
        adapter.insertOrUpdate(payment("2", "B2", "300"));
        // Pay id 1 is written again with 150, replacing the earlier 100.
        adapter.insertOrUpdate(payment("1", "B1", "150"));

        // The list is filtered by bill number, so the B2 payment is left out.
        List<PaymentsModel> bill = adapter.getpPaymentsList("B1");
        assertEquals(1, bill.size());
        assertEquals("150", bill.get(0).getPaidPayment());
        assertEquals("Cash", bill.get(0).getModeOfPayment());
        assertEquals("part payment", bill.get(0).getDesc());
        assertEquals("p1", bill.get(0).getPatientId());
        // An unknown bill number gives an empty list, not null.
        assertTrue(adapter.getpPaymentsList("B9").isEmpty());
    }

    @Test
    public void bulkWriteReplacesByPayIdAndDeletesOneOrAll() {
        adapter.insertOrUpdate(Arrays.asList(payment("1", "B1", "100"), payment("2", "B1", "200"),
                payment("3", "B1", "300")), RuntimeEnvironment.getApplication());
        // Rewriting pay id 1 inside a bulk write must leave three rows for B1, not four.
        adapter.insertOrUpdate(Arrays.asList(payment("1", "B1", "150")), RuntimeEnvironment.getApplication());
        assertEquals(3, adapter.getpPaymentsList("B1").size());

        adapter.deletePayment("1");
        List<PaymentsModel> left = adapter.getpPaymentsList("B1");
        assertEquals(2, left.size());
        // With pay id 1 gone, the first row left is pay id 2 with 200.
        assertEquals("200", left.get(0).getPaidPayment());
        adapter.deletePayments();
        assertTrue(adapter.getpPaymentsList("B1").isEmpty());
    }
}
