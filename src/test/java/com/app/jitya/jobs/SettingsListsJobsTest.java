/*
 * Robolectric tests that drive the Settings screen through a Device, open one list or form row by
 * its position, and add, rename, edit or delete entries by tapping views and filling dialogs.
 * Every change is saved through the backend, so each step waits with until for the screen or list
 * to show the result before going on. Each test then asks the backend directly through
 * ApiServiceFactory, with the session id of the current screen, to check what was stored. Each
 * test starts from settings(), and all helpers except the few local ones come from
 * SettingsJobsTest.
 */
package com.app.jitya.jobs;

import static com.app.jitya.jobs.SettingsJobsTest.list;
import static com.app.jitya.jobs.SettingsJobsTest.material;
import static com.app.jitya.jobs.SettingsJobsTest.open;
import static com.app.jitya.jobs.SettingsJobsTest.row;
import static com.app.jitya.jobs.SettingsJobsTest.rowNamed;
import static com.app.jitya.jobs.SettingsJobsTest.screen;
import static com.app.jitya.jobs.SettingsJobsTest.select;
import static com.app.jitya.jobs.SettingsJobsTest.server;
import static com.app.jitya.jobs.SettingsJobsTest.settings;
import static com.app.jitya.jobs.SettingsJobsTest.text;
import static com.app.jitya.jobs.SettingsJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.Device;
import com.app.jitya.R;
import com.app.jitya.adapters.NotesPagerAdapter;
import com.app.jitya.fragments.ClinicalNotesFragment;
import com.app.jitya.fragments.DoctorProfileFragment;
import com.app.jitya.fragments.EditDoctorsFragment;
import com.app.jitya.fragments.LabelsFragment;
import com.app.jitya.fragments.PrintOffSetFragment;
import com.app.jitya.fragments.ProfieIdSettingsFrag;
import com.app.jitya.fragments.SettingsMultiUserFragment;
import com.app.jitya.fragments.TreatmentsAddEditFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Settings rows that open lists and forms. */
@RunWith(RobolectricTestRunner.class)
public class SettingsListsJobsTest {

    /**
     * Gives 0 while the list has no adapter yet, so an until condition can poll a list that is
     * still loading instead of failing on a null adapter.
     */
    private static int count(Device d, String listId) {
        return list(d, listId).getAdapter() == null ? 0 : list(d, listId).getAdapter().getItemCount();
    }

    /**
     * The lists tested here reuse this item view id for their main text, so the same helper reads
     * doctor names, treatment names, user e-mails and labels.
     */
    private static String name(Device d, String listId, int pos) throws Exception {
        return text(row(d, listId, pos), R.id.child_list_item_setting_docname);
    }

    /**
     * Reads the dashboard reply straight from the backend, bypassing the screens, with the
     * screen's session id and an empty last argument; tests use its doctors and treatments arrays
     * to check what was saved.
     */
    private static JSONObject dashboard(Device d) throws Exception {
        return server(ApiServiceFactory.getApiSerice().getAppointments("dashboard", ApiServiceFactory.getsessionId(d.screen), ""));
    }

    /** Fills the open name dialog (add or rename) and submits it. */
    private static void name(String value) {
        // The text is set before the positive button is clicked so that the dialog's callback
        // reads the new value; the overload taking a Device reads a row instead of filling a
        // dialog.
        material().getInputEditText().setText(value);
        material().getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void doctorsListAddAndEditProfile() throws Exception {
        Device d = settings();
        open(d, 0, EditDoctorsFragment.class);
        // Settings row 0 opens the doctors list, which starts with the one doctor Dr Ravi, so a
        // count of 2 after saving proves exactly one doctor was added.
        assertEquals("Dr Ravi", name(d, "recycler_editdoctors", 0));
        d.tap("addPatient");
        d.type("edtDocName", "Dr Meena");
        d.type("edtDocMobile", "9876500002");
        d.type("edtDocEmail", "meena@clinic.test");
        d.tap("btnUpdate");
        // Both conditions are needed: the save returns to the list first, and the new row appears
        // only once the backend has answered.
        until(d, () -> screen(d) instanceof EditDoctorsFragment && rowNamed(d, "recycler_editdoctors", "Dr Meena") != null);
        assertEquals(2, count(d, "recycler_editdoctors"));

        // The row's profile area opens the doctor profile, not the edit button used for treatments
        // and labels.
        rowNamed(d, "recycler_editdoctors", "Dr Meena").findViewById(R.id.lay_view_DocProfile).performClick();
        until(d, () -> screen(d) instanceof DoctorProfileFragment
                && "Dr Meena".equals(((TextView) d.view("edt_docprofile_name")).getText().toString()));
        d.type("edt_docprofile_name", "Dr Meena Iyer");
        d.type("edt_docprofile_speciality", "Orthodontist");
        d.tap("btn_docprofile_save");
        until(d, () -> screen(d) instanceof EditDoctorsFragment && rowNamed(d, "recycler_editdoctors", "Dr Meena Iyer") != null);
        JSONArray doctors = dashboard(d).getJSONArray("doctors");
        // The order the backend lists doctors in is not assumed: with two doctors, Dr Meena is at
        // index 1 when Dr Ravi is first, otherwise at index 0.
        JSONObject meena = doctors.getJSONObject(doctors.getJSONObject(0).getString("name").equals("Dr Ravi") ? 1 : 0);
        assertEquals("Dr Meena Iyer", meena.getString("name"));
        assertEquals("Orthodontist", meena.getString("speciality"));
    }

    @Test
    public void treatmentsAddEditAndDelete() throws Exception {
        Device d = settings();
        // Row 2 opens the same EditDoctorsFragment class, here filled with treatments, starting
        // with Scaling.
        open(d, 2, EditDoctorsFragment.class);
        assertEquals("Scaling", name(d, "recycler_editdoctors", 0));
        d.tap("addPatient");
        // Typing waits for the form to be resumed so that its views exist.
        until(d, () -> screen(d) instanceof TreatmentsAddEditFragment && screen(d).isResumed());
        d.type("edtTreatmentName", "Root Canal");
        d.type("edtTreatmentPrice", "3000");
        d.tap("btnUpdateTreatement");
        until(d, () -> screen(d) instanceof EditDoctorsFragment && rowNamed(d, "recycler_editdoctors", "Root Canal") != null);

        rowNamed(d, "recycler_editdoctors", "Root Canal").findViewById(R.id.child_list_item_setting_edtit_btn).performClick();
        until(d, () -> screen(d) instanceof TreatmentsAddEditFragment && screen(d).isResumed());
        assertEquals("Root Canal", ((TextView) d.view("edtTreatmentName")).getText().toString());
        d.type("edtTreatmentPrice", "3500");
        d.tap("btnUpdateTreatement");
        // The price shows in the row's phone view and is matched with contains, so any text around
        // the number does not matter.
        until(d, () -> screen(d) instanceof EditDoctorsFragment
                && text(rowNamed(d, "recycler_editdoctors", "Root Canal"), R.id.child_list_item_setting_phone).contains("3500"));

        rowNamed(d, "recycler_editdoctors", "Scaling").findViewById(R.id.child_list_item_setting_delete_btn).performClick();
        // Delete asks for confirmation in a dialog; its yes button sends the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_yes).performClick();
        until(d, () -> count(d, "recycler_editdoctors") == 1);
        assertEquals("Root Canal", name(d, "recycler_editdoctors", 0));
        JSONArray treatments = dashboard(d).getJSONArray("treatments");
        assertEquals(1, treatments.length());
        // The backend stores the price as cost, and the edited value 3500 replaced 3000.
        assertEquals("3500", treatments.getJSONObject(0).getString("cost"));
    }

    @Test
    public void profileIdAutoGenerationIsSavedAndShown() throws Exception {
        Device d = settings();
        // Row 1 opens the patient profile ID settings.
        open(d, 1, ProfieIdSettingsFrag.class);
        d.settle(); // the setting loaded
        d.tap("fab_sett_editProIdAutog");
        d.tap("radbtn_proid_auto");
        d.settle(); // its "Loading..." holds the screen until the stored values are in
        d.type("edt_sett_prefix", "ADC");
        d.type("edt_sett_proid", "100");
        d.tap("btn_save_sett_Proauto");
        // The read-only prefix view shows ADC only after the save has returned, so it marks the
        // end of the save.
        until(d, () -> ((TextView) d.view("txt_sett_nonedt_prefix")).getText().toString().equals("ADC"));
        JSONObject auto = server(ApiServiceFactory.getApiSerice().getAutoprofieInfo("editprofileauto", ApiServiceFactory.getsessionId(d.screen)));
        // profileauto "1" means automatic numbering was switched on by the save.
        assertEquals("1", auto.getString("profileauto"));
        assertEquals("ADC", auto.getString("prefix"));
        assertEquals("100", auto.getString("profileid"));
    }

    /** The list of a Clinical Notes tab (the tabs share their views' ids). */
    private static RecyclerView tab(Fragment tab) {
        // getView is only non-null once the tab's fragment has created its view, so callers let
        // the looper run first.
        return tab.getView().findViewById(R.id.recyclerView_Complaints);
    }

    @Test
    public void clinicalNotesMastersAddRenameAndDelete() throws Exception {
        Device d = settings();
        open(d, 4, ClinicalNotesFragment.class);
        // Running the looper lets the pager create its tab fragments, which are read through
        // NotesPagerAdapter's static fields.
        d.run(500);
        for (String complaint : new String[]{"Toothache", "Swelling"}) {
            NotesPagerAdapter.complaintFragment.getView().findViewById(R.id.addNewComplaint).performClick();
            name(complaint);
            // Waits until the last item of the complaints list shows the name just added, which is
            // where a new complaint lands.
            until(d, () -> text(tab(NotesPagerAdapter.complaintFragment).findViewHolderForAdapterPosition(
                    tab(NotesPagerAdapter.complaintFragment).getAdapter().getItemCount() - 1).itemView, R.id.child_list_item_setting_docname).equals(complaint));
        }
        // After the loop the list is Toothache, Swelling; position 1 is Swelling, which becomes
        // Gum swelling, and deleting position 0 below removes Toothache, leaving only Gum
        // swelling.
        tab(NotesPagerAdapter.complaintFragment).findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.child_list_item_setting_edtit_btn).performClick();
        name("Gum swelling");
        d.run(500);
        tab(NotesPagerAdapter.complaintFragment).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.child_list_item_setting_delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_yes).performClick();
        until(d, () -> tab(NotesPagerAdapter.complaintFragment).getAdapter().getItemCount() == 1);

        ((ViewPager) d.view("viewpager_clinical_notes")).setCurrentItem(1);
        // The findings tab is page 1; its fragment needs the looper to run before its view can be
        // used.
        d.run(300);
        NotesPagerAdapter.findingsAddEditFragment.getView().findViewById(R.id.addNewComplaint).performClick();
        name("Caries");
        until(d, () -> tab(NotesPagerAdapter.findingsAddEditFragment).getAdapter().getItemCount() == 1);
        // One backend call returns both the complaints and the findings masters.
        JSONObject masters = server(ApiServiceFactory.getApiSerice().requestGetSymptoms("getsymptoms", ApiServiceFactory.getsessionId(d.screen)));
        assertEquals(1, masters.getJSONArray("complaints").length());
        assertEquals("Gum swelling", masters.getJSONArray("complaints").getJSONObject(0).getString("complaint"));
        assertEquals("Caries", masters.getJSONArray("findings").getJSONObject(0).getString("finding"));
    }

    @Test
    public void usersAddEditAndDelete() throws Exception {
        Device d = settings();
        // Row 7 opens the users list, which starts empty.
        open(d, 7, SettingsMultiUserFragment.class);
        d.run(500);
        for (String email : new String[]{"front@clinic.test", "nurse@clinic.test"}) {
            d.tap("addNewUser");
            d.type("edt_user_Email", email);
            d.type("edt_user_psw", "secret2");
            d.type("edt_user_conf_psw", "secret2");
            if (email.startsWith("nurse")) row(d, "recycler_setting_view", 6).findViewById(R.id.chckbox_view).performClick();   // no Inventory
            d.tap("btnSubmit");
            // A new user is appended, so the last row showing this e-mail marks the save as done.
            until(d, () -> name(d, "recyclerView_users", count(d, "recyclerView_users") - 1).equals(email));
        }
        // Row 1 is the nurse, the second user added.
        row(d, "recyclerView_users", 1).findViewById(R.id.child_list_item_setting_edtit_btn).performClick();
        d.run(200);
        assertEquals("nurse@clinic.test", ((TextView) d.view("edt_user_Email")).getText().toString());
        d.type("edt_user_Email", "sister@clinic.test");
        d.tap("btnSubmit");
        // The session id is read once here, outside the lambdas, so every backend call below uses
        // the same session.
        String sid = ApiServiceFactory.getsessionId(d.screen);
        until(d, () -> server(ApiServiceFactory.getApiSerice().requestGetUserSettings("users", sid)).getJSONArray("users")
                .getJSONObject(1).getString("username").equals("sister@clinic.test"));
        JSONArray roles = server(ApiServiceFactory.getApiSerice().requestGetUserSettings("users", sid)).getJSONArray("users");
        // The front-desk user kept every permission ticked and got 1-1-1-1, while the nurse had
        // inventory unticked and got 0-0-0-0; joining both values checks them in one assertion.
        assertEquals("1-1-1-1 0-0-0-0", roles.getJSONObject(0).getString("inventoryrole") + " " + roles.getJSONObject(1).getString("inventoryrole"));

        // Going back through the drawer and waiting for all 13 settings rows makes sure the list
        // is rebuilt before row 7 is opened again, so the users list reloads from the backend.
        d.drawer(R.id.nav_settings);
        until(d, () -> list(d, "settings_recycler_view").getAdapter().getItemCount() == 13);
        open(d, 7, SettingsMultiUserFragment.class);
        until(d, () -> count(d, "recyclerView_users") == 2);
        // Row 0 is the front-desk user; after deleting it only the renamed nurse should remain.
        row(d, "recyclerView_users", 0).findViewById(R.id.child_list_item_setting_delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_yes).performClick();
        until(d, () -> count(d, "recyclerView_users") == 1);
        assertEquals("sister@clinic.test", name(d, "recyclerView_users", 0));
        JSONArray users = server(ApiServiceFactory.getApiSerice().requestGetUserSettings("users", sid)).getJSONArray("users");
        assertEquals(1, users.length());
    }

    @Test
    public void printSettingsAreSavedAndShownAgain() throws Exception {
        Device d = settings();
        // Row 8 opens the print settings.
        open(d, 8, PrintOffSetFragment.class);
        select((Spinner) d.view("spn_sett_top_off"), "1 cm");
        select((Spinner) d.view("spn_sett_left_off"), "0.5 cm");
        d.tap("radbtn_pz_A5");
        d.tap("radio_btn_inc_a5");
        // The print settings are saved from a menu item, and the toast below confirms the save.
        shadowOf(d.screen).clickMenuItem(R.id.item_add_medica_detail);
        until(d, () -> "Print settings saved".equals(ShadowToast.getTextOfLatestToast()));

        // Leaving and reopening the screen shows that the values are loaded again from the
        // backend, not just kept in the old fragment.
        d.drawer(R.id.nav_settings);
        until(d, () -> list(d, "settings_recycler_view").getAdapter().getItemCount() == 13);
        open(d, 8, PrintOffSetFragment.class);
        assertEquals("1 cm", ((Spinner) d.view("spn_sett_top_off")).getSelectedItem());
        assertEquals("0.5 cm", ((Spinner) d.view("spn_sett_left_off")).getSelectedItem());
        assertTrue(((RadioButton) d.view("radbtn_pz_A5")).isChecked());
        assertTrue(((RadioButton) d.view("radio_btn_inc_a5")).isChecked());
    }

    @Test
    public void labelsAddRenameAndDelete() throws Exception {
        Device d = settings();
        // Row 10 opens the labels list.
        open(d, 10, LabelsFragment.class);
        for (String label : new String[]{"VIP", "Diabetic"}) {
            d.tap("addNewLabel");
            name(label);
            until(d, () -> rowNamed(d, "recyclerView_Labels", label) != null);
        }
        rowNamed(d, "recyclerView_Labels", "Diabetic").findViewById(R.id.child_list_item_setting_edtit_btn).performClick();
        // The edit button opens the same name dialog as add, so name fills in the new name.
        name("Diabetes");
        until(d, () -> rowNamed(d, "recyclerView_Labels", "Diabetes") != null);
        rowNamed(d, "recyclerView_Labels", "VIP").findViewById(R.id.child_list_item_setting_delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_yes).performClick();
        until(d, () -> count(d, "recyclerView_Labels") == 1);
        assertEquals("Diabetes", name(d, "recyclerView_Labels", 0));
        // The backend answers getlables with plain text, the labels joined by commas, so with one
        // label left the body is exactly Diabetes.
        String labels = ApiServiceFactory.getApiSerice().requestGetLabels("getlables", ApiServiceFactory.getsessionId(d.screen)).execute().body().string();
        assertEquals("Diabetes", labels);
    }

    @Test
    public void aUserWithoutRolesOpensForEditing() throws Exception {
        Device d = settings();
        // The user is created directly on the backend with every argument after the password
        // empty, so it carries no role values; the edit form must still open and show its e-mail.
        ApiServiceFactory.getApiSerice().requestAddUserSett("adduser", ApiServiceFactory.getsessionId(d.screen), "clerk@clinic.test",
                "secret2", "", "", "", "", "", "", "").execute();
        open(d, 7, SettingsMultiUserFragment.class);
        until(d, () -> count(d, "recyclerView_users") == 1);
        row(d, "recyclerView_users", 0).findViewById(R.id.child_list_item_setting_edtit_btn).performClick();
        d.run(200);
        assertEquals("clerk@clinic.test", ((TextView) d.view("edt_user_Email")).getText().toString());
    }
}
