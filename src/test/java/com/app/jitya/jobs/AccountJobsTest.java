/*
 * Drives account flows end to end through a Device object and a replacement backend. The flows are
 * launch routing, sign-up with an SMS code, verification by typed or received SMS, login, the
 * first-run wizard for doctors and treatments, and the trial notice. Helpers fill forms by view
 * id, wait for toasts and wizard pages by polling in 50 ms steps, and build a GSM SMS-DELIVER PDU
 * to deliver a code as an incoming SMS. Results are checked in three places: the screens shown,
 * the local tables read through the adapters, and the backend's own login reply fetched through
 * the app's API client. Shared state lives in the Device's statics, the app's SharedPreferences
 * and the backend's store, which one helper rewrites on disk and reloads.
 */
package com.app.jitya.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.Device;
import com.app.jitya.LoginActivity;
import com.app.jitya.R;
import com.app.jitya.activities.ClinicSettingsActivity;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.activities.SignupActivity;
import com.app.jitya.activities.SplashActivity;
import com.app.jitya.activities.VertificationActivity;
import com.app.jitya.activities.WelcomeActivity;
import com.app.jitya.dbAdapters.ClidetailsDbAdapter;
import com.app.jitya.dbAdapters.DoctorsDbAdatper;
import com.app.jitya.dbAdapters.TreateMentsDbAdapter;
import com.app.jitya.fragments.ClinicAddDocFragment;
import com.app.jitya.fragments.ClinicAddTreatFragment;
import com.app.jitya.fragments.ClinicSetDoctorsFragment;
import com.app.jitya.fragments.ClinicSetEditFragment;
import com.app.jitya.fragments.ClinicSetEditTreatment;
import com.app.jitya.fragments.TrialPackExpireFragment;
import com.app.jitya.models.Doctors;
import com.app.jitya.models.Treatment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Launch, sign-up, verification, login, the first-run setup wizard and the trial. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void j01_launchRoutesAFreshInstallToLoginAndASetUpClinicToItsDashboard() throws Exception {
        Device device = new Device();
        assertEquals(SplashActivity.class, device.launch().getClass());
        assertEquals(LoginActivity.class, device.next(5000).getClass());
        // Device.newClinic(true) is used here, and in j06, for a clinic that already has its
        // doctors and treatments, so login goes to the dashboard rather than the setup wizard.
        assertEquals(DashboardActivity.class, device.login(Device.newClinic(true)).getClass());

        // A second launch after the login is expected to go straight to the dashboard.
        device.launch();
        assertEquals(DashboardActivity.class, device.next(5000).getClass());
        assertNotNull(device.view("drawer_layout"));
    }

    @Test
    public void j02_signUpSendsACodeToTheMobileAndOpensVerification() throws Exception {
        Device device = new Device();
        String mobile = signUp(device, newEmail(), "secret1");
        assertEquals(VertificationActivity.class, device.next(5000).getClass());
        // The sent text must be the fixed sentence ending in six digits; code() relies on the same
        // "code is" wording to pull the digits out.
        assertTrue(Device.sent(mobile).matches("Your Jithya verification code is \\d{6}"));
    }

    @Test
    public void j03_theCodeSmsFillsTheFieldAndVerifiesTheAccount() throws Exception {
        Device device = new Device();
        String email = newEmail(), mobile = signUp(device, email, "secret1");
        device.next(5000);
        // The code arrives as an incoming SMS broadcast, and the verification screen is expected
        // to fill its field from it without any typing.
        receiveSms("5556", Device.sent(mobile));
        assertEquals(code(mobile), ((EditText) device.view("edt_verification_code")).getText().toString());

        device.tap("btn_verification_submit");
        assertEquals(WelcomeActivity.class, device.next(5000).getClass());
        // The backend's own login reply confirms that the account is now verified.
        assertEquals("Success", login(email, "secret1").getString("success"));
    }

    @Test
    public void j04_resendSendsTheCodeAgain() throws Exception {
        Device device = new Device();
        String mobile = signUp(device, newEmail(), "secret1");
        device.next(5000);
        // Cleared so that toast() returns the resend reply, not a toast left over from sign-up.
        ShadowToast.reset();
        device.tap("txt_resend_code");
        assertEquals("Success", toast(device));
        // Two messages to the number: the one sent at sign-up and the resend.
        assertEquals(2, Device.sentCount(mobile));
    }

    @Test
    public void j05_registrationSuccessLeadsToLoginAndTheNewClinicsWizard() throws Exception {
        Device device = new Device();
        String email = newEmail(), mobile = signUp(device, email, "secret1");
        device.next(5000);
        device.type("edt_verification_code", code(mobile));
        device.tap("btn_verification_submit");
        device.next(5000);
        device.tap("btn_gotoLogin");
        assertEquals(LoginActivity.class, device.next(2000).getClass());

        device.type("edt_login_email", email);
        device.type("edt_login_password", "secret1");
        device.tap("btn_login");
        // A verified account with no doctors or treatments is sent to the clinic settings wizard,
        // not the dashboard.
        assertEquals(ClinicSettingsActivity.class, device.next(5000).getClass());
    }

    @Test
    public void j06_loginStoresTheSessionAndTheClinicAndOpensTheDashboard() throws Exception {
        Device device = new Device();
        String email = Device.newClinic(true);
        device.launch();
        device.next(5000);
        device.type("edt_login_email", email);
        device.type("edt_login_password", "secret1");
        device.tap("btn_login");
        assertEquals(DashboardActivity.class, device.next(5000).getClass());

        SharedPreferences prefs = ApiServiceFactory.getPreferences(device.screen);
        // The session id kept locally must equal the one the backend hands out for the same
        // credentials.
        assertEquals(login(email, "secret1").getString("sessionid"), prefs.getString("sessionid", null));
        // The install date is stored as today in day-month-year form, the format the trial checks
        // in this file also write.
        assertEquals(LocalDate.now().format(DMY), prefs.getString("installdate", null));
        assertEquals("30", prefs.getString("trialdays", null));
        // The clinic, doctor and treatment tables are filled from the login reply, so these reads
        // need no further network call.
        assertEquals("Asha Dental Care", new ClidetailsDbAdapter().getClidetail().getCname());
        assertEquals("[Dr Ravi]", doctorNames().toString());
        assertEquals("[Scaling 500]", treatmentNames().toString());
    }

    @Test
    public void j08_theSetupWizardAddsAndEditsTheFirstDoctors() throws Exception {
        Device device = new Device();
        String email = Device.newClinic(false);
        device.login(email);
        device.launch();
        assertEquals(ClinicSettingsActivity.class, device.next(5000).getClass()); // no doctors, no treatments yet
        device.tap("btn_clinic_get_started");
        tap(device, ClinicAddDocFragment.class, R.id.btnUpdate);
        // Submitting the empty first-doctor form shows the required-name message and adds nothing.
        assertEquals(device.screen.getString(R.string.required_docName), toast(device));

        addDoctor(device, ClinicAddDocFragment.class, "Dr Ravi");
        // On the list page the add button opens an inline form with the same field ids as the
        // first-doctor page.
        tap(device, ClinicSetDoctorsFragment.class, R.id.addDoctorOTreatment);
        type(device, ClinicSetDoctorsFragment.class, R.id.edtDocName, "Dr Sunil");
        type(device, ClinicSetDoctorsFragment.class, R.id.edtDocMobile, "9876512345");
        // This first submit is made while the server cannot be reached, and it must fail with the
        // page's error; the same doctor is then added again with the server back.
        submitUnreachable(device, R.id.btnUpdate, "Doctor Add Error");
        addDoctor(device, ClinicSetDoctorsFragment.class, "Dr Sunil");
        editRow(device, "Dr Sunil", ClinicSetEditFragment.class, R.id.edtDocName, "Dr Sunil Kumar", R.id.btnUpdate);
        assertEquals("[Dr Ravi, Dr Sunil Kumar]", rows(device).toString());
        assertEquals("[Dr Ravi, Dr Sunil Kumar]", doctorNames().toString());
        // The edit must reach three places: the list on screen, the local table and the backend's
        // doctor list.
        assertEquals("[Dr Ravi, Dr Sunil Kumar]", names(login(email, "secret1").getJSONArray("doctors")).toString());
    }

    @Test
    public void j09_theSetupWizardAddsAndEditsTreatmentsThenNextOpensTheDashboard() throws Exception {
        Device device = new Device();
        String email = Device.newClinic(false);
        device.login(email);
        device.tap("btn_clinic_get_started");
        addDoctor(device, ClinicAddDocFragment.class, "Dr Ravi");
        // The doctors page's next button moves the wizard to treatments, which reuse the same page
        // class and list ids.
        tap(device, ClinicSetDoctorsFragment.class, R.id.btnNextTreatment);

        addTreatment(device, ClinicAddTreatFragment.class, "Filling", "800");
        tap(device, ClinicSetDoctorsFragment.class, R.id.addDoctorOTreatment);
        type(device, ClinicSetDoctorsFragment.class, R.id.edtTreatmentName, "Scaling");
        type(device, ClinicSetDoctorsFragment.class, R.id.edtTreatmentPrice, "500");
        // As with doctors, the first add is tried while the server cannot be reached.
        submitUnreachable(device, R.id.btnUpdateTreatement, "Treatment Add Error");
        addTreatment(device, ClinicSetDoctorsFragment.class, "Scaling", "500");
        editRow(device, "Scaling", ClinicSetEditTreatment.class, R.id.edtTreatmentPrice, "900", R.id.btnUpdateTreatement);
        assertEquals("[Filling, Scaling]", rows(device).toString());
        assertEquals("[Filling 800, Scaling 900]", treatmentNames().toString());
        JSONArray onServer = login(email, "secret1").getJSONArray("treatments");
        // The second treatment in the backend reply, the edited one, must carry the new price.
        assertEquals("900", onServer.getJSONObject(1).getString("cost"));

        // The next button on the treatments page ends the wizard.
        tap(device, ClinicSetDoctorsFragment.class, R.id.btnNextTreatment);
        assertEquals(DashboardActivity.class, device.next(5000).getClass());
    }

    @Test
    public void j78_aClinicPastItsTrialSeesTheTrialNoticeOnAppointmentsPatientsAndSettings() throws Exception {
        // A trial of 30 days that started 31 days ago has run out.
        String email = clinicInstalledDaysAgo(31), installed = LocalDate.now().minusDays(31).format(DMY);
        Device device = new Device();
        device.login(email);
        // 0 reads the screen the dashboard opens with, without a drawer tap.
        assertEquals("Appointments", trialNoticeUnder(device, 0));
        assertTrue(device.show().contains("Trial of 30 days started on " + installed));
        assertEquals("Patients", trialNoticeUnder(device, R.id.nav_patients));
        assertEquals("Settings", trialNoticeUnder(device, R.id.nav_settings));
    }

    // ------------------------------------------------------------ rules and error paths

    @Test
    public void theTrialStillRunsOnItsLastDay() throws Exception {
        // Installed 30 days ago is still inside the 30-day trial, so no screen may show the
        // notice.
        String email = clinicInstalledDaysAgo(30);
        Device device = new Device();
        device.login(email);
        for (int item : new int[]{0, R.id.nav_patients, R.id.nav_settings}) assertNull(trialNoticeUnder(device, item));
    }

    @Test
    public void signUpRefusesMismatchedPasswordsAndAnEmailAlreadyRegistered() throws Exception {
        Device device = new Device();
        String taken = Device.newClinic(false);
        // The confirm password differs from the "secret1" that signUp types, so the mismatch
        // message is expected.
        signUp(device, newEmail(), "secret2");
        assertEquals(device.screen.getString(R.string.required_psw_mismatch), toast(device));

        device.type("edt_sign_confirm_password", "secret1");
        device.type("edt_sign_email", taken);
        device.tap("btn_signup");
        // The backend refuses the e-mail that was registered earlier, and the sign-up screen stays
        // open.
        assertEquals("This e-mail is already registered", toast(device));
        assertFalse(device.screen.isFinishing());
    }

    @Test
    public void verificationRefusesAnEmptyAndAWrongCode() throws Exception {
        Device device = new Device();
        String email = newEmail();
        signUp(device, email, "secret1");
        device.next(5000);
        device.tap("btn_verification_submit");
        assertEquals(device.screen.getString(R.string.required_verifyCode), toast(device));

        // A code that was not sent for this account.
        device.type("edt_verification_code", "000000");
        device.tap("btn_verification_submit");
        assertEquals("Invalid verification code", toast(device));
        assertFalse(device.screen.isFinishing());
        // Both refusals leave the account unverified, as the backend's login reply shows.
        assertEquals("Account not verified", login(email, "secret1").getString("error"));
    }

    @Test
    public void loginRefusesAWrongPasswordAndSendsAnUnverifiedAccountToItsCode() throws Exception {
        Device device = new Device();
        // The unverified account's mobile is "8" plus the digits of its e-mail, so its code can be
        // found with code(mobile).
        String verified = Device.newClinic(true), unverified = newEmail(), mobile = "8" + unverified.replaceAll("\\D", "");
        // The account is registered straight through the API, so it exists but has never been
        // verified; the userid from the reply is checked against the verification screen later.
        String userid = new JSONObject(ApiServiceFactory.getApiSerice().requestSignup("chkSignUp", "Dr Neha", unverified, "secret1",
                "Neha Clinic", mobile, "1 Hill Road", "", "Pune", "411001", "Maharashtra", "India").execute().body().string()).getString("userid");
        device.launch();
        device.next(5000);
        ShadowToast.reset();
        device.type("edt_login_email", verified);
        device.type("edt_login_password", "secret2");
        device.tap("btn_login");
        assertEquals("Invalid e-mail or password", toast(device));
        assertFalse(device.screen.isFinishing());

        device.type("edt_login_email", unverified);
        device.type("edt_login_password", "secret1");
        device.tap("btn_login");
        assertEquals("Account not verified", toast(device));
        // Login sends an unverified account to the verification screen and passes the backend's
        // userid as an intent extra.
        assertEquals(userid, device.next(2000).getIntent().getStringExtra("userid"));
        device.type("edt_verification_code", code(mobile));
        device.tap("btn_verification_submit");
        assertEquals(WelcomeActivity.class, device.next(5000).getClass());
    }

    // ------------------------------------------------------------ helpers

    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private static String newEmail() {
        return "new" + String.format("%09d", System.nanoTime() % 1000000000L) + "@clinic.test";
    }

    /** From launch to the sign-up form, filled in and sent; returns the mobile number given. */
    private static String signUp(Device device, String email, String confirm) throws Exception {
        // Starts from launch and waits for the login screen, where the sign-up link is tapped.
        device.launch();
        device.next(5000);
        device.tap("txt_login_signup");
        assertEquals(SignupActivity.class, device.next(2000).getClass());
        String mobile = "7" + email.replaceAll("\\D", "");
        device.type("edt_sign_name", "Dr Asha Rao");
        device.type("edt_sign_email", email);
        device.type("edt_sign_password", "secret1");
        device.type("edt_sign_confirm_password", confirm);
        device.type("edt_sign_clinic_name", "Asha Dental Care");
        device.type("edt_sign_mobile", mobile);
        device.type("edt_sign_addr1", "12 Lake Road");
        device.type("edt_sign_addr2", "Near the park");
        device.type("edt_sign_city", "Chennai");
        device.type("edt_sign_pincode", "600001");
        ((android.widget.Spinner) device.view("spn_select_state")).setSelection(1);
        // Cleared so that the first toast() after this returns the reply to this submit.
        ShadowToast.reset();
        device.tap("btn_signup");
        return mobile;
    }

    /**
     * A set-up clinic whose install date lies some days back: the backend's data saved to a data
     * file, that date written into it, and the backend replacement started again from the file.
     */
    private static String clinicInstalledDaysAgo(int days) throws Exception {
        new Device();
        String email = Device.newClinic(true);
        // The backend store is written to this file, then parsed as JSON with a "clinics" object
        // of entries keyed by clinic.
        File data = new File("target/backend-data.json");
        backend.Backend.save(data);
        JsonObject store = JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // Only the clinic whose login equals the new e-mail gets the earlier install date, written
        // in dd-MM-yyyy like the app's own install date.
        for (Map.Entry<String, JsonElement> c : store.getAsJsonObject("clinics").entrySet())
            if (c.getValue().getAsJsonObject().get("login").getAsString().equals(email))
                c.getValue().getAsJsonObject().addProperty("installDate", LocalDate.now().minusDays(days).format(DMY));
        Files.write(data.toPath(), store.toString().getBytes(StandardCharsets.UTF_8));
        // The backend reloads the edited file, so later logins see the moved install date.
        backend.Backend.restart(data);
        return email;
    }

    private static String code(String mobile) {
        // Replaces the whole message with the digits after "code is"; "Your ... code is 123456"
        // gives "123456".
        return Device.sent(mobile).replaceAll(".*code is (\\d+).*", "$1");
    }

    /** The text of the next toast, waiting for the network. */
    private static String toast(Device device) throws Exception {
        // Runs the device 50 ms at a time for up to 5000 ms until a toast exists, then reads it
        // and clears it, so the next call waits for a new one.
        for (int waited = 0; ShadowToast.getLatestToast() == null && waited < 5000; waited += 50) device.run(50);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /** The backend's login reply, through the app's own call. */
    private static JSONObject login(String email, String password) throws Exception {
        // Goes through the app's own API client, so it reaches the same backend the screens talk
        // to.
        return new JSONObject(ApiServiceFactory.getApiSerice().requestLogin("login", email, password).execute().body().string());
    }

    /** An SMS arriving as the phone's radio hands it on: a GSM SMS-DELIVER PDU in the SMS_RECEIVED broadcast. */
    private static void receiveSms(String from, String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                                  // no SMSC address
        pdu.write(0x04);                                  // SMS-DELIVER
        // The length counts digits, not bytes.
        pdu.write(from.length());                         // the sender's number: its digits,
        // The existing comment reads across these lines: the number's type byte, then its digits
        // packed two to a byte.
        pdu.write(0x81);
        // An odd digit count is padded with F to fill the last byte.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2)      // as swapped semi-octets
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        pdu.write(0x00);                                  // protocol
        pdu.write(0x00);                                  // GSM 7-bit alphabet
        pdu.write(new byte[]{0x62, 0x21, 0x71, 0x01, 0x00, 0x00, 0x00}, 0, 7); // sent 17-12-26 10:00:00
        // For 7-bit text the length is the number of characters, not the number of packed bytes.
        pdu.write(text.length());
        byte[] body = pack(text);
        pdu.write(body, 0, body.length);
        // The "format" extra marks the PDU as a GSM one when the platform parses it.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
        Application app = RuntimeEnvironment.getApplication();
        // Grants BROADCAST_SMS to the app, which sends this broadcast itself, so receivers that
        // demand that permission of the sender still get it.
        shadowOf(app).grantPermissions(Manifest.permission.BROADCAST_SMS);
        app.sendBroadcast(sms);
        // Runs the main looper until idle, so the receivers have handled the SMS before this
        // returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Text in the GSM 7-bit default alphabet (the same as ASCII for letters, digits and spaces), packed. */
    private static byte[] pack(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int acc = 0, bits = 0;
        for (char c : text.toCharArray()) {
            // Each character's 7 bits are placed above the bits already held; once eight or more
            // are held, the low byte is written out and dropped. "ab" gives 0x61, then 0x61 | 0x62
            // << 7 = 0x3161, which writes 0x61 and keeps 0x31.
            acc |= (c & 0x7F) << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) out.write(acc & 0xFF);
        }
        // Writes the bits still held as a last, partly filled byte: 0x31 in the "ab" example.
        if (bits > 0) out.write(acc & 0xFF);
        return out.toByteArray();
    }

    /** The wizard page shown now (the pager keeps its neighbours alive, with the same field ids). */
    private static View page(Device device, Class<? extends Fragment> type) throws Exception {
        // Polls for up to 5000 ms in 50 ms steps; isMenuVisible is what picks the current page out
        // of the live pages of the same class.
        for (int waited = 0; waited < 5000; waited += 50) {
            for (Fragment f : ((FragmentActivity) device.screen).getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.isMenuVisible() && f.getView() != null) return f.getView();
            device.run(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown: " + device.show());
    }

    private static void tap(Device device, Class<? extends Fragment> type, int id) throws Exception {
        page(device, type).findViewById(id).performClick();
        // Gives the click's handlers and posted work 100 ms to run before the next step.
        device.run(100);
    }

    private static void type(Device device, Class<? extends Fragment> type, int id, String text) throws Exception {
        ((EditText) page(device, type).findViewById(id)).setText(text);
    }

    private static void addDoctor(Device device, Class<? extends Fragment> form, String name) throws Exception {
        type(device, form, R.id.edtDocName, name);
        // Makes the number from the name's hash: 98765 plus up to five digits, so different names
        // usually get different numbers, and the length varies.
        type(device, form, R.id.edtDocMobile, "98765" + Math.abs(name.hashCode() % 100000));
        tap(device, form, R.id.btnUpdate);
        assertTrue(rows(device).contains(name));
    }

    private static void addTreatment(Device device, Class<? extends Fragment> form, String name, String price) throws Exception {
        type(device, form, R.id.edtTreatmentName, name);
        type(device, form, R.id.edtTreatmentPrice, price);
        tap(device, form, R.id.btnUpdateTreatement);
        assertTrue(rows(device).contains(name));
    }

    /** A submit while the clinic's server is out of reach: the page tells it, and its submit shows again. */
    private static void submitUnreachable(Device device, int submit, String error) throws Exception {
        // The block runs while the backend is out of reach: it clears toasts, submits, and waits
        // for the error toast.
        backend.Backend.outOfReach(() -> {
            ShadowToast.reset();
            tap(device, ClinicSetDoctorsFragment.class, submit);
            assertEquals(error, toast(device));
        });
        // After the failure the submit button must be shown again and the loading overlay hidden,
        // so the user can retry.
        assertTrue(page(device, ClinicSetDoctorsFragment.class).findViewById(submit).isShown());
        assertFalse(page(device, ClinicSetDoctorsFragment.class).findViewById(R.id.lay_loader_bg).isShown());
    }

    /** A row's edit button, a new value in the edit page's field, then its update button. */
    private static void editRow(Device device, String row, Class<? extends Fragment> form, int field, String value, int update) throws Exception {
        ViewGroup list = (ViewGroup) page(device, ClinicSetDoctorsFragment.class).findViewById(R.id.recyclerV_DocTreatLists);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            // Taps the edit button on every row whose name matches, then fills and submits the
            // edit page.
            if (((TextView) item.findViewById(R.id.child_list_item_setting_docname)).getText().toString().equals(row))
                item.findViewById(R.id.child_list_item_setting_edtit_btn).performClick();
        }
        device.run(100);
        type(device, form, field, value);
        tap(device, form, update);
        // Waits until the list page is shown again before the caller reads it.
        page(device, ClinicSetDoctorsFragment.class);
    }

    /** The names in the wizard's list page, once the server has answered and the list shows. */
    private static List<String> rows(Device device) throws Exception {
        List<String> names = new ArrayList<>();
        // Polls until at least one name is read or 5000 ms pass, reading only while the list is on
        // screen; an empty list means none showed in time.
        for (int waited = 0; names.isEmpty() && waited < 5000; waited += 50) {
            device.run(50);
            View list = page(device, ClinicSetDoctorsFragment.class).findViewById(R.id.recyclerV_DocTreatLists);
            if (list.isShown())
                for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++)
                    names.add(((TextView) ((ViewGroup) list).getChildAt(i).findViewById(R.id.child_list_item_setting_docname)).getText().toString());
        }
        return names;
    }

    private static List<String> doctorNames() {
        List<String> names = new ArrayList<>();
        for (Doctors d : new DoctorsDbAdatper().getDoctors()) names.add(d.getName());
        return names;
    }

    private static List<String> treatmentNames() {
        List<String> names = new ArrayList<>();
        // Each entry joins name and cost with a space, the form the assertions compare against.
        for (Treatment t : new TreateMentsDbAdapter().getTreatments()) names.add(t.getName() + " " + t.getCost());
        return names;
    }

    private static List<String> names(JSONArray rows) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) names.add(rows.getJSONObject(i).getString("name"));
        return names;
    }

    /**
     * Opens a drawer row (0: the screen the dashboard opens with) and returns the screen's title
     * when the trial notice is shown there, null when the screen itself is.
     */
    private static String trialNoticeUnder(Device device, int drawerItem) throws Exception {
        // 0 skips the drawer, leaving the screen the dashboard opened with.
        if (drawerItem != 0) device.drawer(drawerItem);
        Fragment shown = ((FragmentActivity) device.screen).getSupportFragmentManager().findFragmentById(R.id.frame_fragment_home);
        assertNotNull(shown);
        // The action bar title names the screen that the notice replaced.
        return shown instanceof TrialPackExpireFragment ? String.valueOf(((DashboardActivity) device.screen).getSupportActionBar().getTitle()) : null;
    }

    @Test
    public void signUpStaysOpenWhenTheSmsPermissionPromptIsInterrupted() throws Exception {
        Device device = new Device();
        device.launch();
        device.next(5000);
        device.tap("txt_login_signup");
        android.app.Activity signup = device.next(2000);
        // An interrupted prompt answers with empty arrays.
        signup.onRequestPermissionsResult(SignupActivity.REQUEST_CODE_FOR_SMS, new String[0], new int[0]);
        // An empty permission result must not close the sign-up screen.
        assertFalse(signup.isFinishing());
    }
}
