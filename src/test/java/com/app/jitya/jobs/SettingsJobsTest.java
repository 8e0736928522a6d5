/*
 * Drives the app under Robolectric through the Settings jobs from start to finish. Each test logs
 * in a clinic made by Device.newClinic, moves through the screens by tapping views, and then
 * checks what the screen, the local database, the stored preferences and the server hold. The
 * static helpers at the top form the shared path: settings() lands on the Settings list, until()
 * advances the app in rounds of d.run(100) until a condition holds, and row() and open() scroll to
 * and tap list rows. Server state is read back by calling the API directly with the session id the
 * app stored. Settings rows are addressed by position, so the tests depend on the owner's list
 * keeping thirteen rows in a fixed order.
 */
package com.app.jitya.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.material.navigation.NavigationView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.Device;
import com.app.jitya.LoginActivity;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.dbAdapters.ClidetailsDbAdapter;
import com.app.jitya.dbAdapters.PrescTempDbAdapter;
import com.app.jitya.fragments.FragmentAddons;
import com.app.jitya.fragments.MedicationsFragment;
import com.app.jitya.fragments.PrescriptionTemplate;
import com.app.jitya.fragments.SettingsFragment;
import com.app.jitya.models.Clidetail;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Logout, the Settings screen and its rows (clinic details, medications, prescription templates, caller
 * id, calendar sync, version and terms), the add-ons page, and the rules the Settings jobs rest on.
 * Also the steps SettingsListsJobsTest shares.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    // ---------------------------------------------------------------- steps shared by the settings tests

    /** Logs the clinic in and opens Settings from the drawer, once its rows are in. */
    static Device settings() throws Exception {
        Device d = new Device();
        d.login(Device.newClinic(true));
        d.drawer(R.id.nav_settings);
        // Thirteen is the owner's full list, from "List of Doctors" at position 0 to "See terms
        // and privacy" at 12. Waiting for that count means the rows have arrived, not merely the
        // empty adapter.
        until(d, () -> list(d, "settings_recycler_view").getAdapter().getItemCount() == 13);
        return d;
    }

    /** Runs the app until cond holds (the network answers), or fails showing the screen. */
    static void until(Device d, Callable<Boolean> cond) throws Exception {
        // The condition is tried before the app runs, so one that already holds returns at once.
        // Otherwise there are at most 150 tries, each followed by d.run(100), before the failure
        // is raised.
        for (int i = 0; i < 150; i++) {
            try {
                // Exceptions and assertion errors count as "not yet" because a view that is not
                // laid out, a null adapter, or a screen of another type (a failed cast in
                // screen()) would otherwise end the test early.
                if (cond.call()) return;
            } catch (Exception | AssertionError notYet) {
                // the screen isn't there yet
            }
            d.run(100);
        }
        // d.show() puts what is on screen into the failure message, so a timeout says where the
        // app got stuck.
        throw new AssertionError("waited in vain on " + d.show());
    }

    static RecyclerView list(Device d, String id) {
        return (RecyclerView) d.view(id);
    }

    /** The row at pos of a list, scrolled into view. */
    static View row(Device d, String listId, int pos) throws Exception {
        // RecyclerView binds only rows near the viewport. Scrolling first and then letting the app
        // run lays the row out; without this, findViewHolderForAdapterPosition returns null for an
        // unbound position and the test fails with a NullPointerException.
        RecyclerView l = list(d, listId);
        l.scrollToPosition(pos);
        d.run(100);
        return l.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The row of a settings list whose name reads name. */
    static View rowNamed(Device d, String listId, String name) throws Exception {
        // Each index is scrolled to in turn through row(), so names below the fold are read too.
        // The first row whose name matches is returned, and a missing name fails with the screen
        // shown.
        for (int i = 0; i < list(d, listId).getAdapter().getItemCount(); i++) {
            View r = row(d, listId, i);
            if (text(r, R.id.child_list_item_setting_docname).equals(name)) return r;
        }
        throw new AssertionError("no row " + name + " on " + d.show());
    }

    /** Taps a row of the Settings list and waits for the screen it opens. */
    static Fragment open(Device d, int pos, Class<? extends Fragment> type) throws Exception {
        // Waiting for isResumed as well as the type keeps a test from typing into a fragment whose
        // views are not attached yet.
        row(d, "settings_recycler_view", pos).performClick();
        until(d, () -> type.isInstance(screen(d)) && screen(d).isResumed());
        return screen(d);
    }

    static Fragment screen(Device d) {
        // This holds only while the current activity is a DashboardActivity; on any other screen
        // the cast throws, which until() treats as "not yet".
        return ((DashboardActivity) d.screen).fragment;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static JSONObject server(retrofit2.Call<okhttp3.ResponseBody> call) throws Exception {
        // The call runs synchronously on the test thread, so the reply is the server's state at
        // that moment, not something the app cached.
        return new JSONObject(call.execute().body().string());
    }

    static MaterialDialog material() {
        // This casts the most recent dialog, so it must be called right after a step that opens a
        // MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void select(Spinner spinner, String item) {
        // There is no break, so if several items read alike the last one is selected. If none
        // matches, the spinner stays as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) spinner.setSelection(i);
        }
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void logoutEndsOnTheLoginScreenWithNothingStored() throws Exception {
        // After logout, the session id and the locally stored clinic name must both be gone, not
        // just the screen changed.
        Device d = new Device();
        d.login(Device.newClinic(true));
        d.drawer(R.id.nav_Logout);
        // d.next(3000) waits for the next activity, which must be the login screen.
        assertEquals(LoginActivity.class, d.next(3000).getClass());
        assertNull(ApiServiceFactory.getsessionId(d.screen));
        assertNull(new ClidetailsDbAdapter().getClidetail().getCname());
    }

    /**
     * Checks the clinic name and the first and last rows, then uploads a logo and follows it back
     * from the server into both the Settings header and the drawer header.
     */
    @Test
    public void settingsShowsTheClinicItsRowsAndTheUploadedLogo() throws Exception {
        Device d = settings();
        assertEquals("Asha Dental Care", ((TextView) d.view("txt_cliName")).getText().toString());
        assertEquals("List of Doctors", text(row(d, "settings_recycler_view", 0), R.id.parent_list_item_settings_title_text_view));
        assertEquals("See terms and privacy", text(row(d, "settings_recycler_view", 12), R.id.parent_list_item_settings_title_text_view));

        // A real 8 by 8 JPEG on disk gives the picker result a file that the app can read and
        // upload.
        File jpeg = File.createTempFile("logo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        d.tap("btn_UplocadClinic_Profile");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(d.screen).getNextStartedActivityForResult().intent;
        // The picker's reply is handed back by hand, with the temp file's URI as its data, just as
        // a chosen image would come back.
        shadowOf(d.screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        until(d, () -> "Uploaded SucessFully".equals(ShadowToast.getTextOfLatestToast()));

        d.drawer(R.id.nav_settings); // the logo comes back from the server
        CircleImageView logo = (CircleImageView) d.view("clinic_profile_image");
        // The test takes the white border as the sign that the downloaded logo has been applied to
        // the Settings header.
        until(d, () -> logo.getBorderColor() == Color.WHITE);
        CountDownLatch slowNetwork = new CountDownLatch(1); // the picture's download ends only when let go (or after 20 s)
        // From here on, each AsyncTask runs on its own thread and starts only when the latch is
        // released or after 20 seconds. The download is therefore still pending when the dashboard
        // is drawn.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
            try { slowNetwork.await(20, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            task.run();
        }).start());
        d.open(new Intent(d.screen, DashboardActivity.class)); // and so does the drawer's header
        NavigationView drawer = (NavigationView) d.view("nvView");
        // The clinic image lives in the last header view of the navigation drawer.
        ImageView header = drawer.getHeaderView(drawer.getHeaderCount() - 1).findViewById(R.id.nav_clinic_image);
        int avatar = BitmapFactory.decodeResource(d.screen.getResources(), R.drawable.ic_jithya_user_avathar).getWidth();
        // Only the width is compared. While the download is held back, the header must already
        // show the built-in avatar, which proves the screen did not wait on the network.
        assertEquals(avatar, ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth()); // the screen came without waiting
        slowNetwork.countDown();
        // Once the download is let go, the header's bitmap width must change, meaning that the
        // clinic's logo has replaced the avatar.
        until(d, () -> avatar != ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth()); // the clinic's, not the avatar
    }

    /**
     * Edits every summary field plus the speciality, then checks the three places the edit must
     * reach: the Settings summary, the local clinic row and the stored clinic settings JSON.
     */
    @Test
    public void editedClinicDetailsShowInTheSummaryAndReachTheServer() throws Exception {
        Device d = settings();
        d.tap("fab_editClinic");
        // A selected speciality spinner is taken as the sign that the edit form has loaded its
        // current values. Typing earlier could be overwritten when they arrive.
        until(d, () -> ((Spinner) d.view("spn_Cilnic_Speciality")).isSelected());
        d.type("edt_editclinic_name", "Asha Smile Clinic");
        d.type("edt_editclinic_cnumber", "9811100022");
        d.type("edt_editclinic_pincode", "682001");
        d.type("edt_editclinic_address1", "4 Marine Drive");
        select((Spinner) d.view("spn_editclinic_state"), "Kerala");
        d.tap("btn_add_speciality");
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The speciality choices are in a ListView inside the alert dialog's window, so it is
        // found by walking the decor view.
        ListView options = findList(picker.getWindow().getDecorView());
        for (int i = 0; i < options.getCount(); i++) {
            if (options.getItemAtPosition(i).toString().equals("Dental Clinic")) options.performItemClick(null, i, i);
        }
        // Ticking the row is not enough; the positive button commits the choice to the form.
        picker.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        d.run(100);
        shadowOf(d.screen).clickMenuItem(R.id.edit_done_doctors);
        until(d, () -> screen(d) instanceof SettingsFragment && screen(d).isResumed());

        assertEquals("Asha Smile Clinic", ((TextView) d.view("txt_cliName")).getText().toString());
        assertEquals("9811100022", ((TextView) d.view("txt_cliMobile")).getText().toString());
        assertEquals("Kerala", ((TextView) d.view("txt_cliState")).getText().toString());
        assertEquals("682001", ((TextView) d.view("txt_cliPincode")).getText().toString());
        assertEquals("4 Marine Drive", ((TextView) d.view("txt_cliAddress")).getText().toString());
        Clidetail stored = new ClidetailsDbAdapter().getClidetail();
        assertEquals("Asha Smile Clinic", stored.getCname());
        // getClinicSett returns the clinic settings as a JSON string, and the speciality is read
        // from there because the summary asserts above do not cover it.
        JSONObject clinic = new JSONObject(ApiServiceFactory.getClinicSett(d.screen));
        assertEquals("Asha Smile Clinic", clinic.getString("cname"));
        assertEquals("Dental Clinic", clinic.getString("speciality"));
    }

    private static ListView findList(View v) {
        // The search is depth first and returns the first ListView met, or null if the tree holds
        // none.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView found = findList(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Adds two medicines, renames the first, and deletes the second, then asks the server for the
     * list so that the app's changes, not only its screen, are checked.
     */
    @Test
    public void medicationsAddEditAndDelete() throws Exception {
        Device d = settings();
        // Position 3 of the Settings list opens the medications screen.
        open(d, 3, MedicationsFragment.class);
        for (String name : new String[]{"Amoxicillin", "Paracetamol"}) {
            d.tap("addPatient");
            d.type("edt_medication_name", name);
            d.tap("btn_medication_save");
            // Each save is confirmed when the new name appears as the last row. This relies on the
            // list keeping the order in which the medicines were added.
            until(d, () -> screen(d) instanceof MedicationsFragment && list(d, "recycler_medications").getAdapter() != null
                    && text(row(d, "recycler_medications", list(d, "recycler_medications").getAdapter().getItemCount() - 1),
                    R.id.child_list_item_setting_docname).equals(name));
        }
        // Row 0 is Amoxicillin, the first medicine added, so its edit form must open filled with
        // that name.
        row(d, "recycler_medications", 0).findViewById(R.id.child_list_item_setting_edtit_btn).performClick();
        d.run(300);
        assertEquals("Amoxicillin", ((TextView) d.view("edt_medication_name")).getText().toString());
        d.type("edt_medication_name", "Amoxicillin 500");
        d.tap("btn_medication_save");
        until(d, () -> screen(d) instanceof MedicationsFragment && list(d, "recycler_medications").getAdapter() != null);
        assertEquals("Amoxicillin 500", text(row(d, "recycler_medications", 0), R.id.child_list_item_setting_docname));

        row(d, "recycler_medications", 1).findViewById(R.id.child_list_item_setting_delete_btn).performClick();
        // Deletion asks first; the yes button is found by id inside the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_yes).performClick();
        until(d, () -> list(d, "recycler_medications").getAdapter().getItemCount() == 1);
        String sid = ApiServiceFactory.getsessionId(d.screen);
        // The server's list must hold only the renamed medicine, as a one-element JSON array.
        assertEquals("[\"Amoxicillin 500\"]", server(ApiServiceFactory.getApiSerice().requestMedicationsDetail("getmedications", sid))
                .getJSONArray("medications").toString());
    }

    /**
     * Creates a template with one medicine, adds a second in an edit, then deletes it, checking
     * the local copy and the server at each step.
     */
    @Test
    public void prescriptionTemplateAddEditKeepsBeforeFoodAndDeleteClearsTheLocalCopy() throws Exception {
        Device d = settings();
        String sid = ApiServiceFactory.getsessionId(d.screen);
        ApiServiceFactory.ApiService api = ApiServiceFactory.getApiSerice();
        // The medicines are added straight through the API so they are already on the server when
        // the template's medicine picker loads them.
        api.requestAddMedication("addmedication", sid, "Amoxicillin").execute();
        api.requestAddMedication("addmedication", sid, "Paracetamol").execute();
        // Position 5 of the Settings list opens the prescription templates screen.
        open(d, 5, PrescriptionTemplate.class);

        d.tap("addNewTemplate");
        material().getInputEditText().setText("Fever");
        material().getActionButton(DialogAction.POSITIVE).performClick();
        until(d, () -> d.view("lay_medicationAdd").getVisibility() == View.VISIBLE);
        addMedicine(d, "Amoxicillin", "before food");
        // The same menu item that added the medicine inside addMedicine now saves the whole
        // template, because the form is back on the template view.
        shadowOf(d.screen).clickMenuItem(R.id.item_add_medica_detail); // save the template
        // Saving is done when the local template table holds a row whose medication field is no
        // longer empty.
        until(d, () -> !new PrescTempDbAdapter().getPrescTempList().isEmpty()
                && !new PrescTempDbAdapter().getPrescTempList().get(0).getMedication().isEmpty());

        // edit: the stored before-food entry stays before food beside a new after-food one
        row(d, "recyclerView_Templates", 0).findViewById(R.id.child_list_item_setting_edtit_btn).performClick();
        d.run(300);
        d.tap("lay_btn_add_medica");
        addMedicine(d, "Paracetamol", "after food");
        shadowOf(d.screen).clickMenuItem(R.id.item_add_medica_detail);
        // The local medication field joins the names with a pipe after each one. After the edit it
        // must list both names in the order they were added.
        until(d, () -> new PrescTempDbAdapter().getPrescTempList().get(0).getMedication().equals("Amoxicillin|Paracetamol|"));
        JSONObject template = server(api.requestGetTemplate("getprestemplate", sid)).getJSONArray("prescriptions").getJSONObject(0);
        assertEquals("Fever", template.getString("name"));
        // The server's dosage field holds one pipe-ended entry per medicine, in the same order as
        // the names. The expected "1|2|" checks that the first, before-food entry kept its stored
        // value after the edit.
        assertEquals("1|2|", template.getString("dosage"));

        row(d, "recyclerView_Templates", 0).findViewById(R.id.child_list_item_setting_delete_btn).performClick();
        material().getActionButton(DialogAction.POSITIVE).performClick();
        // Deleting must clear the local table as well as the server's list.
        until(d, () -> new PrescTempDbAdapter().getPrescTempList().isEmpty());
        assertEquals(0, server(api.requestGetTemplate("getprestemplate", sid)).getJSONArray("prescriptions").length());
    }

    /** On the template's medicine form: pick the medicine from the list, 1-0-1 for 5 days, then add it. */
    private static void addMedicine(Device d, String medicine, String food) throws Exception {
        // Tapping the field swaps recyclerView_Templates over to the medicines list, so the same
        // RecyclerView is searched for the medicine row.
        d.tap("edt_select_Medication");
        until(d, () -> list(d, "recyclerView_Templates").getAdapter() instanceof com.app.jitya.adapters.MedicationAdapter);
        for (int i = 0; i < list(d, "recyclerView_Templates").getAdapter().getItemCount(); i++) {
            View r = row(d, "recyclerView_Templates", i);
            // Every row with a matching name is tapped, so medicine names must be unique for the
            // form to get one pick.
            if (text(r, R.id.txt_item_medica_name).equals(medicine)) r.performClick();
        }
        d.run(200);
        select((Spinner) d.view("spn_prescNew_days"), "5");
        d.type("edt_medica_mornTabCount", "1");
        d.type("edt_medica_eveTabCount", "1");
        select((Spinner) d.view("spn_medica_food"), food);
        // On the medicine form this menu item adds the medicine to the template being built.
        shadowOf(d.screen).clickMenuItem(R.id.item_add_medica_detail);
        d.run(200);
    }

    /**
     * Row 6 holds the caller id switch. Turning it on stores "ON" and asks for phone state
     * permission; turning it off stores "OFF" and shows the update toast.
     */
    @Test
    public void callerIdTurnsOnAskingForCallPermissionsAndOff() throws Exception {
        Device d = settings();
        // performClick on the CheckBox toggles it and fires its listener, just as a tap would.
        CheckBox callerId = row(d, "settings_recycler_view", 6).findViewById(R.id.parent_list_item_expand_chbonoff);
        callerId.performClick();
        assertEquals("ON", ApiServiceFactory.getSettingPreferences(d.screen));
        assertTrue(java.util.Arrays.asList(shadowOf(d.screen).getLastRequestedPermission().requestedPermissions)
                .contains(android.Manifest.permission.READ_PHONE_STATE));
        callerId.performClick();
        assertEquals("OFF", ApiServiceFactory.getSettingPreferences(d.screen));
        assertEquals("CallerId Settings Updated", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Row 9 holds the calendar sync switch, which starts checked with "ON" stored, and a single
     * click stores "OFF".
     */
    @Test
    public void calendarSyncIsOnByDefaultAndTurnsOff() throws Exception {
        Device d = settings();
        CheckBox sync = row(d, "settings_recycler_view", 9).findViewById(R.id.parent_list_item_expand_chbonoff);
        assertTrue(sync.isChecked());
        assertEquals("ON", ApiServiceFactory.getCalendarSyncPref(d.screen));
        sync.performClick();
        assertEquals("OFF", ApiServiceFactory.getCalendarSyncPref(d.screen));
        assertEquals("Calendar Settings Updated", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Row 11 shows the app version as its description, and tapping row 12 must start a browser
     * view of the privacy policy link from the string resources.
     */
    @Test
    public void versionRowAndTermsOpenInTheBrowser() throws Exception {
        Device d = settings();
        assertEquals("35.1", text(row(d, "settings_recycler_view", 11), R.id.parent_list_item_settings_titledes_text_view));
        row(d, "settings_recycler_view", 12).performClick();
        // The started activity is read from the application's shadow rather than the activity's.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(d.screen.getString(R.string.str_privacypolicy_url), browser.getDataString());
    }

    // ---------------------------------------------------------------- rules and refusals the jobs rest on

    @Test
    public void settingsFormsRefuseEmptyFields() throws Exception {
        // Each settings form is tried with an empty or blank value, and each refusal must leave
        // stored data unchanged.
        Device d = settings();
        String before = new JSONObject(ApiServiceFactory.getClinicSett(d.screen)).getString("cname");
        d.tap("fab_editClinic");
        until(d, () -> ((Spinner) d.view("spn_Cilnic_Speciality")).isSelected());
        // A single space counts as empty: the save is refused with the name-required toast and the
        // stored clinic name stays as before.
        d.type("edt_editclinic_name", " ");
        shadowOf(d.screen).clickMenuItem(R.id.edit_done_doctors);
        assertEquals(d.screen.getString(R.string.required_docName), ShadowToast.getTextOfLatestToast());
        assertEquals(before, new JSONObject(ApiServiceFactory.getClinicSett(d.screen)).getString("cname"));

        // Each later part reopens Settings and waits for its thirteen rows again, because the list
        // is rebuilt after the drawer navigates to it.
        d.drawer(R.id.nav_settings);
        until(d, () -> list(d, "settings_recycler_view").getAdapter().getItemCount() == 13);
        open(d, 3, MedicationsFragment.class);
        d.tap("addPatient");
        d.tap("btn_medication_save");
        assertEquals(d.screen.getString(R.string.frag_required_medication), ShadowToast.getTextOfLatestToast());

        d.drawer(R.id.nav_settings);
        until(d, () -> list(d, "settings_recycler_view").getAdapter().getItemCount() == 13);
        open(d, 5, PrescriptionTemplate.class);
        d.tap("addNewTemplate");
        // With no name typed, the template dialog's positive button stays disabled.
        assertFalse(material().getActionButton(DialogAction.POSITIVE).isEnabled());
        String sid = ApiServiceFactory.getsessionId(d.screen);
        // The server refuses a blank template name on its own, so both the app and the server are
        // checked.
        JSONObject refused = server(ApiServiceFactory.getApiSerice().requestAddTemplatePresc("addprestemplate", sid, " ", "", "", "", "", "", ""));
        assertEquals("Enter the template name", refused.getString("error"));
    }

    /**
     * A user added through the API logs in and gets twelve Settings rows, none of them "List of
     * Users". The clinic edit and logo upload buttons are also hidden.
     */
    @Test
    public void aSubUsersSettingsLackTheUsersRowAndTheClinicEdit() throws Exception {
        Device d = settings();
        String sid = ApiServiceFactory.getsessionId(d.screen);
        // The user is created with the owner's session id before logging out, because this request
        // needs the owner's session.
        ApiServiceFactory.getApiSerice().requestAddUserSett("adduser", sid, "desk@clinic.test", "secret1",
                "1-1-1-1", "1-1-1-1", "1-1-1-1", "1-1-1-1", "1-1-1-1", "1-1-1-1", "1-1-1-1").execute();
        d.drawer(R.id.nav_Logout);
        d.next(3000);
        d.login("desk@clinic.test");
        d.drawer(R.id.nav_settings);
        // The twelve-row count also shows that the rows after the users row move up one place, so
        // owner-only positions do not fit here.
        until(d, () -> list(d, "settings_recycler_view").getAdapter().getItemCount() == 12);
        for (int i = 0; i < 12; i++) {
            assertNotEquals("List of Users", text(row(d, "settings_recycler_view", i), R.id.parent_list_item_settings_title_text_view));
        }
        assertEquals(View.GONE, d.view("fab_editClinic").getVisibility());
        assertEquals(View.GONE, d.view("btn_UplocadClinic_Profile").getVisibility());
    }

    @Test
    public void addonsFromTheDashboardsOptionsMenu() throws Exception {
        Device d = new Device();
        d.login(Device.newClinic(true));
        Toolbar toolbar = (Toolbar) d.view("toolbar");
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_addon));
        // Invoking the menu item by id runs the same action as tapping it in the toolbar.
        toolbar.getMenu().performIdentifierAction(R.id.menu_addon, 0);
        d.run(300);
        assertTrue(screen(d) instanceof FragmentAddons);
        d.tap("btn_add_googleAddon");
        assertEquals(View.VISIBLE, d.view("lay_googleMap").getVisibility());
        assertEquals(View.GONE, d.view("lay_addGoogleAddon").getVisibility());
        // The menu is rebuilt on request, and after the Google add-on has been added the add-ons
        // item must be hidden.
        d.screen.invalidateOptionsMenu();
        d.run(100);
        assertFalse(toolbar.getMenu().findItem(R.id.menu_addon).isVisible());
    }

    /**
     * After a template is saved and the list shows it, no progress dialog may still be showing
     * over the list.
     */
    @Test
    public void savedTemplateLeavesNoLoadingDialogOverTheList() throws Exception {
        Device d = settings();
        String sid = ApiServiceFactory.getsessionId(d.screen);
        ApiServiceFactory.getApiSerice().requestAddMedication("addmedication", sid, "Amoxicillin").execute();
        open(d, 5, PrescriptionTemplate.class);
        d.tap("addNewTemplate");
        material().getInputEditText().setText("Cough");
        material().getActionButton(DialogAction.POSITIVE).performClick();
        until(d, () -> d.view("lay_medicationAdd").getVisibility() == View.VISIBLE);
        addMedicine(d, "Amoxicillin", "after food");
        shadowOf(d.screen).clickMenuItem(R.id.item_add_medica_detail); // save the template
        // Done means the list holds the one new template and the template list layout is visible
        // again.
        until(d, () -> list(d, "recyclerView_Templates").getAdapter().getItemCount() == 1
                && d.view("lay_AddTemplate").getVisibility() == View.VISIBLE);
        // Extra running time lets any late replies finish, so a dialog that should have been
        // dismissed has had its chance.
        d.run(500);
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("a loading dialog stays over the list", shown instanceof android.app.ProgressDialog && shown.isShowing());
        }
    }
}
