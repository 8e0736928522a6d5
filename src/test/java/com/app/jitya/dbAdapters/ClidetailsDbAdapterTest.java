/*
 * Checks the clinic-details adapter under Robolectric. One clinic is written twice under the same
 * clinic id, and each field is read back to confirm the second write replaced the first. After a
 * delete, getClidetail is expected to return an object whose clinic id is null, not null itself.
 */
package com.app.jitya.dbAdapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;
import com.app.jitya.models.Clidetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClidetailsDbAdapterTest {

    @Before
    public void freshDatabase() {
        DatabaseManager.instance = null;
        DatabaseManager.initializeInstance(new JithyaSqliteHelper(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void storesOneClinicPerIdReadsItBackAndDeletesIt() {
        ClidetailsDbAdapter adapter = new ClidetailsDbAdapter();
        Clidetail clinic = new Clidetail();
        clinic.setClinicid("7");
        clinic.setCname("Smile Dental");
        clinic.setSessionid("s-1");
        clinic.setEhrrole("1,0,1,0");
        clinic.setWebsitAddr("smile.example");
        clinic.setSmsNumber("SMILE");
        clinic.setLatitue("12.9");
        clinic.setLongitude("77.6");
        clinic.setCountry("India");
        clinic.setPhoneCode("91");
        adapter.insert(clinic);
        clinic.setCname("Smile Dental Care");
        // Same clinic id "7" with a new name; the read below expects one row holding the new name.
        adapter.insert(clinic);

        Clidetail stored = adapter.getClidetail();
        assertEquals("7", stored.getClinicid());
        assertEquals("Smile Dental Care", stored.getCname());
        assertEquals("s-1", stored.getSessionid());
        assertEquals("1,0,1,0", stored.getEhrrole());
        assertEquals("smile.example", stored.getWebsitAddr());
        assertEquals("SMILE", stored.getSmsNumber());
        assertEquals("12.9", stored.getLatitue());
        assertEquals("77.6", stored.getLongitude());
        assertEquals("India", stored.getCountry());
        assertEquals("91", stored.getPhoneCode());

        adapter.deleteClidetails();
        // getClinicid is called on the result, so after a delete getClidetail must still return an
        // object, just with no clinic id.
        assertNull(adapter.getClidetail().getClinicid());
    }
}
