/*
 * Checks the patient adapter against the database behind DatabaseManager, under Robolectric.
 * Patients are keyed by patientid. The tests cover label tidying on write, newest-first pages of
 * ten with an offset, two searches that differ in limit and in the fields they match, label
 * filtering, lookup by exact mobile, three ways to delete, a stored profile bitmap, and a bulk
 * write through a helper passed in. Factory ids double as the suffix of the mobile, profile id and
 * image url, so each search input maps to exactly one expected row.
 */
package com.app.jitya.dbAdapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.app.jitya.DatabaseManager;
import com.app.jitya.JithyaSqliteHelper;
import com.app.jitya.models.DelPatientsModel;
import com.app.jitya.models.PatientModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatientDbAdapterTest {

    private final PatientDbAdapter adapter = new PatientDbAdapter();

    @Before
    public void freshDatabase() {
        DatabaseManager.instance = null;
        DatabaseManager.initializeInstance(new JithyaSqliteHelper(RuntimeEnvironment.getApplication()));
    }

    private static PatientModel patient(String id, String name, String label) {
        PatientModel p = new PatientModel();
        p.setPatientid(id);
        p.setName(name);
        // Patient id 20 gets mobile 9820 and profile id PR20; the search tests lean on these.
        p.setMobile("98" + id);
        p.setProfileid("PR" + id);
        p.setImgUrl("img" + id);
        p.setLabel(label);
        p.setAllergies("dust");
        return p;
    }

    private static List<String> ids(List<PatientModel> list) {
        List<String> ids = new ArrayList<>();
        for (PatientModel p : list) {
            ids.add(p.getPatientid());
        }
        return ids;
    }

    /**
     * Stores patients from..to inclusive in one list write, with names such as Ram11..Ram17 and
     * empty labels.
     */
    private void storeRange(int from, int to, String name) {
        List<PatientModel> list = new ArrayList<>();
        for (int id = from; id <= to; id++) {
            list.add(patient("" + id, name + id, ""));
        }
        adapter.insertOrUpdate(list);
    }

    @Test
    public void upsertsByPatientidAndTidiesASingleTrailingCommaInTheLabel() {
        // The label "vip," ends in a single comma, which the adapter is expected to drop on write.
        PatientModel ravi = patient("11", "Ravi", "vip,");
        adapter.insertOrUpdate(Arrays.asList(ravi, patient("12", "Asha", "vip,diabetic"),
                patient("13", "Mohan", null)));
        ravi.setName("Ravi K");
        // The same model goes in again with a new name; the count of three below shows the write
        // replaced by patientid.
        adapter.insertOrUpdate(Arrays.asList(ravi));

        // getPatientsCount returns a list, so its size is the number of stored patients.
        assertEquals(3, adapter.getPatientsCount().size());
        PatientModel stored = adapter.getSelectedPatient("11");
        assertEquals("Ravi K", stored.getName());
        assertEquals("vip", stored.getLabel());
        assertEquals("dust", stored.getAllergies());
        assertEquals("vip,diabetic", adapter.getSelectedPatient("12").getLabel());
        // A null label is read back as an empty string.
        assertEquals("", adapter.getSelectedPatient("13").getLabel());
        // A missing id yields a model with null fields rather than a null return.
        assertNull(adapter.getSelectedPatient("99").getPatientid());
    }

    @Test
    public void pagesOfTenHighestIdFirstWithTheOffsetGiven() {
        // Twelve patients, ids 10 to 21.
        storeRange(10, 21, "Name");

        List<PatientModel> first = adapter.getPatients();
        assertEquals(10, first.size());
        // The first page holds ten rows, highest id first: 21 down to 12.
        assertEquals("21", first.get(0).getPatientid());
        assertEquals("12", first.get(9).getPatientid());
        // Offset 10 leaves the last two, 11 then 10.
        assertEquals(Arrays.asList("11", "10"), ids(adapter.getPatients(10)));
    }

    @Test
    public void searchIsAPrefixMatchReadLimitsToFiveAndAlsoMatchesProfileId() {
        storeRange(11, 17, "Ram");
        // A non-matching name, so that number and profile searches have one row to find.
        adapter.insertOrUpdate(Arrays.asList(patient("20", "Zed", "")));

        List<PatientModel> byName = adapter.read("ram");
        // read matches the name prefix without regard to case and stops at five rows, highest id
        // first, although seven names start with Ram.
        assertEquals(Arrays.asList("17", "16", "15", "14", "13"), ids(byName));
        // searchPatientConn matches the same seven but returns all of them.
        assertEquals(7, adapter.searchPatientConn("ram").size());
        assertEquals(Arrays.asList("20"), ids(adapter.read("9820")));
        assertEquals(Arrays.asList("20"), ids(adapter.searchPatientConn("9820")));
        assertEquals(Arrays.asList("20"), ids(adapter.read("PR20")));
        // Only read matches the profile id; searchPatientConn matches the mobile but not the
        // profile id.
        assertTrue(adapter.searchPatientConn("PR20").isEmpty());
        // "am" sits inside every Ram name but at no start, so the match is a prefix match, not a
        // substring match.
        assertTrue(adapter.read("am").isEmpty());
    }

    @Test
    public void filterByLabelsMatchesAnyOfTheCommaSeparatedLabelsIgnoringCase() {
        adapter.insertOrUpdate(Arrays.asList(patient("11", "A", "VIP"), patient("12", "B", "diabetic"),
                patient("13", "C", "senior")));

        // The comma-separated labels each match in any case: "vip" finds the label "VIP". Rows
        // come back highest id first.
        assertEquals(Arrays.asList("12", "11"), ids(adapter.readFilterbyLabels("vip,diabetic")));
        assertEquals(Arrays.asList("13"), ids(adapter.readFilterbyLabels("senior")));
        assertTrue(adapter.readFilterbyLabels("child").isEmpty());
    }

    @Test
    public void findsAPatientByExactNumber() {
        adapter.insertOrUpdate(Arrays.asList(patient("11", "Ravi", "")));

        // Patient 11's mobile is 9811, so the lookup by that exact number finds it.
        PatientModel found = adapter.getifJithyaUser("9811");
        assertEquals("Ravi", found.getName());
        assertEquals("img11", found.getImgUrl());
        assertEquals("9811", found.getMobile());
        // "981" is only a prefix of 9811, so no row matches and the returned model's name is null.
        assertNull(adapter.getifJithyaUser("981").getName());
    }

    @Test
    public void deletesOneByIdSeveralByListAndAll() {
        storeRange(11, 14, "N");
        DelPatientsModel del = new DelPatientsModel();
        del.setId("12");

        adapter.deletePatient("11");
        // Deletion by a list of DelPatientsModel, each carrying a patient id.
        adapter.deletePatients(Arrays.asList(del));
        // Of ids 11 to 14, the single delete removed 11 and the list delete removed 12.
        assertEquals(Arrays.asList("14", "13"), ids(adapter.getPatients()));
        adapter.deletePatients();
        assertTrue(adapter.getPatients().isEmpty());
    }

    @Test
    public void profileImageIsStoredWithTheRowAndReadBack() {
        PatientModel ravi = patient("11", "Ravi", "");
        adapter.insertOrUpdate(Arrays.asList(ravi));
        // The model's name is changed after the insert and before the image update; the later name
        // check shows that update also writes the model's fields.
        ravi.setName("Ravi K");

        // A 5 by 2 bitmap; its width of 5 identifies it when read back.
        adapter.updateProfileImage(Bitmap.createBitmap(5, 2, Bitmap.Config.ARGB_8888), ravi);
        Bitmap image = adapter.getProfileImage("11");
        assertNotNull(image);
        assertEquals(5, image.getWidth());
        assertEquals("Ravi K", adapter.getSelectedPatient("11").getName());
        // A patient with no stored row has no image, so null comes back.
        assertNull(adapter.getProfileImage("12"));
    }

    @Test
    public void bulkWriteThroughTheHelperUpsertsByPatientid() {
        JithyaSqliteHelper helper = new JithyaSqliteHelper(RuntimeEnvironment.getApplication());
        PatientModel ravi = patient("11", "Ravi", "vip");
        // Unlike the other helper tests, openDataBase is not called on this helper before the bulk
        // write.
        adapter.bulkInsertOrUpdate(Arrays.asList(ravi, patient("12", "Asha", "")), helper);
        ravi.setName("Ravi K");
        adapter.bulkInsertOrUpdate(Arrays.asList(ravi), helper);

        assertEquals(2, adapter.getPatientsCount().size());
        assertEquals("Ravi K", adapter.getSelectedPatient("11").getName());
        // The label from the first write is still read back after the second write replaced the
        // row.
        assertEquals("vip", adapter.getSelectedPatient("11").getLabel());
    }
}
