/*
 * Robolectric tests of the rules kept by ApiServiceFactory's static helpers. They check which
 * stored clinic value getRole returns for each index, and how dates move between day-first display
 * forms and year-first MySQL forms. They also check how trial settings are read back from
 * preferences, and how a doctor-added reply is merged into the cached dashboard JSON. setUp runs
 * before each test and gives the database singleton a new helper.
 */
package com.app.jitya;

import android.content.Context;

import com.app.jitya.dbAdapters.ClidetailsDbAdapter;
import com.app.jitya.models.Clidetail;
import com.app.jitya.models.Dashboardapp;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/** Rules held by the static helpers of ApiServiceFactory (region B). */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceFactoryTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The static instance outlives Robolectric's reset between tests, so it is cleared before
        // a new one is set up on this test's application.
        DatabaseManager.instance = null;
        DatabaseManager.initializeInstance(new JithyaSqliteHelper(context));
    }

    @Test
    public void rolesComeFromTheStoredClinicRowByIndex() {
        // With no clinic row stored, getRole gives null rather than a default role.
        assertNull("no clinic row yet: Splash fetches the clinic settings", ApiServiceFactory.getRole(5));
        Clidetail clinic = new Clidetail();
        clinic.setClinicid("7");
        clinic.setCname("Smile Clinic");
        clinic.setAppsrole("1-1-1-1");
        clinic.setSettingsrole("0-1-1-0");
        clinic.setEhrrole("1-0-1-1");
        clinic.setAccountsrole("1-1-0-1");
        clinic.setProfilerole("1-1-1-0");
        clinic.setGroupflag("y");
        new ClidetailsDbAdapter().insert(clinic);

        // Index 0 gives appsrole, 1 settingsrole, 2 ehrrole, 3 accountsrole, 4 profilerole and 5
        // groupflag. Checking a position that is 0 in only one string tells which column came
        // back, for example position 2 is 0 only in accountsrole 1-1-0-1.
        assertEquals("1-1-1-1", ApiServiceFactory.getRole(0));
        assertEquals("0", ApiServiceFactory.getRole(1).split("-")[3]);
        assertEquals("0", ApiServiceFactory.getRole(2).split("-")[1]);
        assertEquals("0", ApiServiceFactory.getRole(3).split("-")[2]);
        assertEquals("0", ApiServiceFactory.getRole(4).split("-")[3]);
        assertEquals("y", ApiServiceFactory.getRole(5));
    }

    @Test
    public void dateConversionsBetweenDisplayAndMysqlForms() throws Exception {
        // The time part is dropped and year-first becomes dd-MM-yyyy.
        assertEquals("05-03-2024", ApiServiceFactory.changeSqlFtoDate("2024-03-05 10:15:00"));
        assertEquals("05-03-2024", ApiServiceFactory.changeDateFormate("2024-03-05"));
        // Unpadded day and month are padded on the way to MySQL order: 5-3-2024 becomes
        // 2024-03-05.
        assertEquals("2024-03-05", ApiServiceFactory.changeDateFormateRev("5-3-2024"));
        assertEquals("2024-03-05", ApiServiceFactory.changeDateToMysql("5/3/2024"));
        // Input already in MySQL datetime form passes through unchanged.
        assertEquals("2024-03-05 10:15:00", ApiServiceFactory.changeDateToMysql("2024-03-05 10:15:00"));
        assertEquals("2024-03-05 09:30:00", ApiServiceFactory.changeMysqlFormate("5-3-2024 09:30:00"));

        // Month-name forms tolerate their own output (some screens apply them twice).
        String once = ApiServiceFactory.changeDateMonthString("2024-03-05 10:15:00");
        assertNotEquals("2024-03-05 10:15:00", once);
        assertEquals(once, ApiServiceFactory.changeDateMonthString(once));
        assertEquals(once, ApiServiceFactory.changeDateMonthStringPresc("2024/03/05 10:15:00"));
        // Null input gives an empty string, not an exception.
        assertEquals("", ApiServiceFactory.changeCasePhotoDatFormate(null));

        // The calendar helpers get a point in time from day-first and year-first appointment dates.
        Date date = ApiServiceFactory.getMysqlFormat("5-3-2024 09:30:00");
        // Both orders must parse to the same instant, here 5 March 2024 at 09:30.
        assertEquals(date, ApiServiceFactory.getMysqlFormat("2024-3-5 09:30:00"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        assertEquals(9, calendar.get(Calendar.HOUR_OF_DAY));
        assertEquals(Calendar.MARCH, calendar.get(Calendar.MONTH));

        String today = ApiServiceFactory.getCurrentDate();
        assertEquals(today, new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
        // getCurrentDateReverseFormat is today in yyyy-MM-dd, the reverse of getCurrentDate.
        assertEquals(ApiServiceFactory.getCurrentDateReverseFormat(), ApiServiceFactory.changeDateFormateRev(today));
        ApiServiceFactory.storeSyncDatePrefe(context);
        assertEquals(today, ApiServiceFactory.getSyncDatePreference(context));
    }

    @Test
    public void trialDatesAreReadAsLoginStoredThem() throws Exception {
        // A missing installdate reads as null, meaning no trial limit.
        assertNull("no install date: no trial limit", ApiServiceFactory.getInstalledDate(context));
        ApiServiceFactory.getPreferences(context).edit()
                .putString("installdate", "01-02-2024").putString("trialdays", "30").commit();

        assertEquals("01-02-2024", ApiServiceFactory.getInstalledDate(context));
        assertEquals(30, (int) Integer.valueOf(ApiServiceFactory.getTrialDays(context)));
        // The parse itself is the check: a stored value not in dd-MM-yyyy form throws and fails
        // the test.
        new SimpleDateFormat("dd-MM-yyyy").parse(ApiServiceFactory.getInstalledDate(context));
    }

    @Test
    public void docAddedPreferencesMergeIntoTheCachedDashboard() {
        ApiServiceFactory.storeDoctorPreferences("{\"doctors\":[{\"id\":\"1\",\"name\":\"Dr A\"}],"
                + "\"treatments\":[],\"clidetails\":[{\"cname\":\"Smile Clinic\"}]}", context);
        ApiServiceFactory.storeDocAddedPreferences("{\"doctors\":[{\"id\":\"1\",\"name\":\"Dr A\"},"
                + "{\"id\":\"2\",\"name\":\"Dr B\"}],\"treatments\":[{\"id\":\"5\",\"name\":\"Scaling\"}]}", context);

        // Cached after the merge: the added reply's doctor list replaces the stored one (2
        // doctors), its treatments are taken, and clidetails from the first store survive because
        // the added reply has none.
        Dashboardapp cached = new Gson().fromJson(
                ApiServiceFactory.getDoctorPreferences(context).getString("docNames", null), Dashboardapp.class);
        assertEquals(2, cached.doctors.size());
        assertEquals("Scaling", cached.treatments.get(0).getName());
        assertEquals("Smile Clinic", cached.clidetails.get(0).getCname());
    }
}
