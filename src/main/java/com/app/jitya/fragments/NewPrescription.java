/*
 * Builds or edits one patient's prescription, which holds a chosen doctor and date, a list of
 * treatments and a list of medication rows. The prescription is sent to the server and then stored
 * through PrescDbAdapter. One layout holds several panels: the main form, the add-medication form,
 * the medication picker, and the treatment or template list. The listeners swap these panels by
 * visibility and set the mode flags that onOptionsItemSelected reads to decide what its single
 * menu item does. Selections live in selectedTreatList and medicaModels and are redrawn as rows.
 * isValidPrescription joins them into pipe-separated strings, and fillMedications splits such
 * strings back when editing.
 */
package com.app.jitya.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.adapters.CustomItemClickListener;
import com.app.jitya.adapters.InvoiceTreatListAdapter;
import com.app.jitya.adapters.MedicationAdapter;
import com.app.jitya.adapters.PrescTreatmentAdapter;
import com.app.jitya.dbAdapters.DoctorsDbAdatper;
import com.app.jitya.dbAdapters.PrescDbAdapter;
import com.app.jitya.dbAdapters.PrescTempDbAdapter;
import com.app.jitya.dbAdapters.TreateMentsDbAdapter;
import com.app.jitya.models.Doctors;
import com.app.jitya.models.MedicaModel;
import com.app.jitya.models.MedicationListModel;
import com.app.jitya.models.PrescripTempModel;
import com.app.jitya.models.PrescriptionModel;
import com.app.jitya.models.Template;
import com.app.jitya.models.Treatment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host must be a DashboardActivity that also implements OnFragmentInteractionListener.
 * onCreate casts getActivity() to DashboardActivity, and onAttach throws a RuntimeException for
 * any other context.
 */
public class NewPrescription extends Fragment {
    /**
     * Mode flags that onOptionsItemSelected checks in a fixed order. isSelectTreatment is set
     * while the treatment list is open, isMedication while the add-medication form is shown, and
     * isMedicaSelect while the medication picker covers that form. medicaSelectLisnter and
     * hideMedicationSelect flip the last two together.
     */
    public boolean isMedication = false;
    public boolean isMedicaSelect = false;
    public boolean isSelectTreatment = false;
    /**
     * Fields of the outgoing prescription, each a pipe-joined string with one entry per row.
     * isValidPrescription rebuilds them from the lists, and the save callbacks copy them into a
     * PrescriptionModel. In edit mode fillMedications first loads them, with prescId, from the
     * stored prescription.
     */
    String treatments, medication, dosage, date, food, description, doctor, days, totaltablets, prescId;
    private Spinner spn_prescNew_days;
    private EditText edt_prescNew_date, edt_select_Medication, edt_medica_mornTabCount,
            edt_medica_eveTabCount, edt_medica_noonTabCount,
            edt_medica_totalTabs, edt_medica_Desc;
    private LinearLayout lay_Presc_AddTreatment, lay_presc_add_templates, lay_PrescriptionNew, lay_presc_add_medica;
    private LinearLayout lay_presc_select_treatment, lay_medicationAdd, lay_medicationSelect;
    private Spinner spn_prescNew_doc, spn_medica_food;
    private LinearLayout lay_presc_treat_views, lay_presc_medication_views;
    /**
     * Captured once in initViews, so the date picker always opens at the date of that moment.
     */
    private Calendar calendar;
    private DashboardActivity dashboardActivity;
    private View mView;
    /**
     * Medication names from the server, shown by the medication picker. getTemplatesFromServer
     * clears this same list and refills it with template names, and setMedicationNames appends to
     * it.
     */
    private List<String> medications;
    /**
     * treatmentList backs the picker recycler and holds either stored treatments or template
     * names. selectedTreatList holds the treatments drawn on the main form and sent on save.
     */
    private List<Treatment> treatmentList, selectedTreatList;
    /**
     * Shared by the save request and the template download; each of them creates a new dialog
     * before sending.
     */
    private ProgressDialog mProgressDialog;
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private FloatingActionButton floatAction_newMedication, floatAction_Presc_newTreat;
    private RecyclerView recyclerV_Medications, recyclerV_Presc_Treatments;
    private List<Doctors> doctorsList;
    /**
     * Templates from the local table or the server, matched by exact name in fillSelectedTemplate.
     */
    private List<PrescripTempModel> prescripTempModels;
    private ArrayList<String> listDoctorNames;
    /**
     * Medication rows of the prescription, rendered by setMedicaModels and joined by
     * isValidPrescription. New rows are appended by the menu item or by applying a template, and
     * removed through each row's remove button.
     */
    private List<MedicaModel> medicaModels;
    /**
     * patientId is read from the activity's selected patient in initViews, and sessionid is read
     * from preferences in onCreate. Each add or edit request carries both.
     */
    private String patientId, sessionid;
    private OnFragmentInteractionListener mListener;
    /**
     * Argument keys read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Set in onCreate when the second argument is "edit". It selects the edit title and fills the
     * form from the activity's stored prescription. It also sends the edit request, carrying
     * prescId, in place of the add request.
     */
    public boolean isPrescriptionEdit = false;
    private boolean isSelectTemplate = false;

    public NewPrescription() {

    }

    /**
     * A second argument of "edit" opens the fragment in edit mode. A first argument of "fromPresc"
     * only makes onCreate load the medication names. Any other values give a new prescription
     * without that load.
     */
    public static NewPrescription newInstance(String param1, String param2) {
        NewPrescription fragment = new NewPrescription();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The activity and the session id are captured here, before any view exists, because later
     * requests and title changes use them. The medication load is asynchronous, so its result can
     * arrive after onCreateView. Until then medications stays null and the medication picker lists
     * nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Without this call onCreateOptionsMenu is not invoked, and the form would have no menu
        // item to add rows or save.
        setHasOptionsMenu(true);
        dashboardActivity = (DashboardActivity) getActivity();
        sessionid = ApiServiceFactory.getPreferences(getActivity()).getString("sessionid", null);
        // Edit mode is tested first, so "edit" in the second argument takes effect whatever the
        // first argument holds.
        if (mParam2 != null && mParam2.equals("edit")) {
            isPrescriptionEdit = true;
            LoadMedicationsFromServer();
        } else if (mParam1 != null && mParam1.equals("fromPresc")) {
            LoadMedicationsFromServer();
        }
    }

    /**
     * Fetches the medication names and parses the body with Gson into a MedicationListModel. The
     * medications list is then replaced with that model's contents, and clone() enqueues a fresh
     * copy of the call. A failure or an unparsable body leaves the list as it was: onFailure does
     * nothing and the parse error is only printed.
     */
    private void LoadMedicationsFromServer() {
        apiService.requestMedicationsDetail("getmedications", sessionid).clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit gives a null body for an unsuccessful response, so this line then
                    // throws and the catch below ends the callback.
                    String responseText = response.body().string().toString();
                    if (responseText != null) {
                        MedicationListModel medicationListModel = new Gson().fromJson(responseText, MedicationListModel.class);
                        medications = medicationListModel.getMedications();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    private void sendAnalyticsEvent() {
        ApiServiceFactory.sendAnayticsEvent(getActivity(), "New Prescription");
    }

    /**
     * initViews must run before fillMedications, because fillMedications needs doctorsList, the
     * doctor spinner and the row containers that initViews sets up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_new_prescription, container, false);
        initViews();
        if (isPrescriptionEdit) {
            fillMedications();
        }
        return mView;
    }

    /**
     * Loads the activity's stored prescription into the form. Each multi-row field is one string
     * with entries at matching positions. So index i of every split array belongs to the same
     * medication row, and the doctor, date, treatments and medication rows are filled from those
     * strings.
     */
    private void fillMedications() {
        if (isPrescriptionEdit) {
            dashboardActivity.getSupportActionBar().setTitle("Edit Prescription");
        }
        PrescriptionModel mPresctiption = dashboardActivity.getEditPrescription();
        String doctorName = mPresctiption.getDocName();

        // Counts doctors in doctorsList order until a case-insensitive name match. With no match
        // the count reaches doctorsList.size(), which in the spinner list is the position of the
        // trailing Add Doctor entry.
        int doctNamePos = 0;
        for (Doctors doctors : doctorsList) {
            if (doctors.getName().equalsIgnoreCase(doctorName)) {
                break;
            }
            doctNamePos++;
        }
        spn_prescNew_doc.setSelection(doctNamePos);

        date = mPresctiption.getDate();
        date = ApiServiceFactory.changeSqlFtoDate(date);
        // Shows a dash-separated date in the slash form that initViews and DateListner also write
        // into this field.
        if (date.contains("-")) {
            edt_prescNew_date.setText(date.replace("-", "/"));
        } else {
            edt_prescNew_date.setText(date);
        }

        medication = mPresctiption.getMedication();
        treatments = mPresctiption.getTreatmentName();
        dosage = mPresctiption.getDosage();
        food = mPresctiption.getFood();
        doctor = mPresctiption.getDocName();
        days = mPresctiption.getDays();
        food = mPresctiption.getFood();
        description = mPresctiption.getDescription();
        totaltablets = mPresctiption.getTotalTablets();
        prescId = mPresctiption.getPrescId();

        if (selectedTreatList == null) {
            selectedTreatList = new ArrayList<>();
        }
        // Saved treatment strings end in a pipe when they hold more than one name, and Java split
        // drops trailing empty entries. So "A|B|" yields exactly the two treatments A and B, while
        // a single name without a pipe becomes one Treatment.
        if (treatments != null && treatments.length() > 0) {
            if (treatments.contains("|")) {
                String[] treatNames = treatments.split("\\|");
                for (int i = 0; i < treatNames.length; i++) {
                    Treatment treatment = new Treatment();
                    treatment.setName(treatNames[i]);
                    selectedTreatList.add(treatment);
                }
            } else {
                Treatment treatment = new Treatment();
                treatment.setName(treatments);
                selectedTreatList.add(treatment);
            }
        }
        // Treatment rows are drawn only when some name was loaded. showTreatSelctAdapter also
        // switches to the main panel and sets the title.
        if (treatments != null && treatments.length() > 0) {
            showTreatSelctAdapter(selectedTreatList);
        }
        if (medicaModels == null) {
            medicaModels = new ArrayList<>();
        }
        // A medication string built by isValidPrescription always ends in a pipe, so even a single
        // "X|" takes this split branch. For example, medication "X|Y|" with dosage "1|2|" gives
        // two rows whose dosages are 1 and 2. Food and description are read inside try blocks, and
        // total tablets is checked against its array length, so a shorter array leaves that field
        // unset on the later rows.
        if (medication.contains("|")) {
            String[] medications = medication.split("\\|");
            String[] dosages = dosage.split("\\|");
            String[] foods = food.split("\\|");
            String[] days = this.days.split("\\|");
            String[] descriptions = description.split("\\|");
            // Starts empty so that, when the stored total is null, the length check below skips
            // every row.
            String[] totaltabs = new String[0];
            if (totaltablets != null) {
                totaltabs = totaltablets.split("\\|");
            }
            for (int i = 0; i < medications.length; i++) {
                MedicaModel medicaModel = new MedicaModel();
                medicaModel.setMedication(medications[i]);
                medicaModel.setDosage(dosages[i]);
                try {
                    medicaModel.setFood(foods[i]);
                } catch (Exception ex) {

                }
                try {
                    medicaModel.setDescription(descriptions[i]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                medicaModel.setDays(days[i]);
                if (totaltablets != null && i < totaltabs.length) {
                    medicaModel.setTotaltablets(totaltabs[i]);
                }
                medicaModels.add(medicaModel);
            }
        } else {
            // Without a pipe the strings describe one row. Any pipe characters are removed from
            // the description so they do not show in the row text.
            MedicaModel medicaModel = new MedicaModel();
            medicaModel.setMedication(medication);
            medicaModel.setDosage(dosage);
            medicaModel.setFood(food);
            if (description != null && description.contains("|")) {
                description = description.replace("|", "");
            }
            medicaModel.setDescription(description);
            medicaModel.setTotaltablets(totaltablets);
            medicaModel.setDays(days);
            medicaModels.add(medicaModel);
        }
        setMedicaModels(medicaModels);
    }

    /**
     * The inflated menu supplies item_add_medica_detail, whose meaning depends on the panel
     * currently shown.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_medica_details, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The single menu item is read by mode, in order. When the treatment list is open it merges
     * the checked treatments; otherwise, when the add form is shown, it adds a medication row;
     * otherwise it saves. Saving runs in edit mode, or in new mode only while the medication
     * picker is closed. The keyboard is hidden first in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        ApiServiceFactory.hideKeyboard(dashboardActivity);
        switch (menu.getItemId()) {
            case R.id.item_add_medica_detail:
                if (isSelectTreatment) {
                    if (selectedTreatList == null) {
                        selectedTreatList = new ArrayList<>();
                    }
                    // Adds each checked treatment whose name is not yet selected, so pressing the
                    // item again or reopening the list adds no duplicate row. Unchecking an entry
                    // here leaves an already selected treatment in place.
                    for (Treatment treatment : treatmentList) {
                        boolean isContains = false;
                        if (treatment.isChecked()) {
                            for (Treatment selectedTreat : selectedTreatList) {
                                if (treatment.getName().equals(selectedTreat.getName())) {
                                    isContains = true;
                                    break;
                                }
                            }
                            if (!isContains) {
                                selectedTreatList.add(treatment);
                            }
                        }
                    }
                    // The rows are redrawn from the merged list, which also closes the treatment
                    // list and restores the form title.
                    showTreatSelctAdapter(selectedTreatList);
                } else if (isMedication) {
                    // When validation fails the add form stays open with the typed values, and
                    // nothing is appended.
                    if (isValidAddMedica()) {
                        if (medicaModels == null) {
                            medicaModels = new ArrayList<>();
                        }
                        // Builds a row from the add form. The three per-time counts become a dash
                        // pattern stored in the food field, and the food-timing spinner text goes
                        // into the dosage field. isValidPrescription later maps that text to a
                        // numeric code.
                        MedicaModel medicaModel = new MedicaModel();
                        medicaModel.setMedication(edt_select_Medication.getText().toString());
                        medicaModel.setDays(spn_prescNew_days.getSelectedItem().toString());
                        medicaModel.setDescription(edt_medica_Desc.getText().toString());
                        String mornTabs = edt_medica_mornTabCount.getText().toString();
                        String noonTabs = edt_medica_noonTabCount.getText().toString();
                        String eveTabs = edt_medica_eveTabCount.getText().toString();
                        String totalTabs = edt_medica_totalTabs.getText().toString();
                        medicaModel.setTotaltablets(totalTabs);
                        // Empty counts become 0 in the pattern. Morning 1, noon empty and evening
                        // 2 give "1-0-2", and all three empty give "0-0-0".
                        String foodCons = "0-0-0";
                        if (mornTabs.length() == 0 && noonTabs.length() == 0 && eveTabs.length() == 0) {
                            foodCons = "0-0-0";
                        } else {
                            if (mornTabs.length() == 0) {
                                mornTabs = "0";
                            }
                            if (noonTabs.length() == 0) {
                                foodCons = mornTabs + "-0";
                            } else {
                                foodCons = mornTabs + "-" + noonTabs;
                            }
                            if (eveTabs.length() > 0) {
                                foodCons = foodCons + "-" + eveTabs;
                            } else {
                                foodCons = foodCons + "-0";
                            }
                        }
                        medicaModel.setFood(foodCons);
                        medicaModel.setDosage(spn_medica_food.getSelectedItem().toString());
                        medicaModels.add(medicaModel);
                        hideMedication();
                    }
                } else if (isPrescriptionEdit) {
                    // isValidPrescription appends to these fields whenever they are non-empty, so
                    // they are cleared first. Without this, a second save attempt would join the
                    // new rows onto the strings of the first attempt. In edit mode it would also
                    // join them onto the values fillMedications loaded.
                    medication = dosage = totaltablets = "";
                    treatments = description = days = food = "";
                    if (isValidPrescription()) {
                        if (ApiServiceFactory.isNetworkAvailable(dashboardActivity)) {
                            saveAddPrescription();
                        } else {
                            ApiServiceFactory.showToast(dashboardActivity, getString(R.string.msg_connect_internet));
                        }
                    }
                } else if (!isMedicaSelect) {
                    medication = dosage = totaltablets = "";
                    treatments = description = days = food = "";
                    if (isValidPrescription()) {
                        if (ApiServiceFactory.isNetworkAvailable(dashboardActivity)) {
                            saveAddPrescription();
                        } else {
                            ApiServiceFactory.showToast(dashboardActivity, getString(R.string.msg_connect_internet));
                        }
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(menu);
    }

    /**
     * Returns from the template list to the main form and resets the title for new or edit mode.
     * It redraws the medication rows so that those taken from the template appear.
     */
    private void hideTempSelection() {
        String actionTitle = "New";
        if (isPrescriptionEdit) {
            actionTitle = "Edit";
        }
        dashboardActivity.getSupportActionBar().setTitle(actionTitle + " Prescription");
        isSelectTreatment = false;
        lay_PrescriptionNew.setVisibility(View.VISIBLE);
        lay_medicationAdd.setVisibility(View.GONE);
        lay_presc_select_treatment.setVisibility(View.GONE);
        if (medicaModels != null) {
            setMedicaModels(medicaModels);
        }
    }

    /**
     * Sends the joined fields behind a progress dialog, as an edit request carrying prescId or as
     * an add request. On a successful response the same values are stored locally through
     * PrescDbAdapter.insertOrUpdate, and the fragment pops back. The fields must already be built
     * by isValidPrescription, which both callers run first.
     */
    private void saveAddPrescription() {
        mProgressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.show();
        if (isPrescriptionEdit) {
            apiService.requestEditPrescription("editprescription", sessionid, prescId, patientId, medication, dosage, days, food, date, description, doctor, treatments, totaltablets).clone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    mProgressDialog.dismiss();
                    try {
                        String responseText = response.body().string().toString();
                        if (responseText != null) {
                            JSONObject jsonObject = new JSONObject(responseText);
                            // Edit success is recognised only when the "success" value equals
                            // "Success". A missing key throws a JSONException, which the catch
                            // prints after the dialog has already been dismissed.
                            if (jsonObject.getString("success").equals("Success")) {
                                PrescriptionModel prescriptionModel = new PrescriptionModel();
                                prescriptionModel.setPrescId(prescId);
                                prescriptionModel.setPatientId(patientId);
                                prescriptionModel.setMedication(medication);
                                prescriptionModel.setDosage(dosage);
                                prescriptionModel.setDays(days);
                                prescriptionModel.setFood(food);
                                prescriptionModel.setDescription(description);
                                prescriptionModel.setDocName(doctor);
                                prescriptionModel.setTreatmentName(treatments);
                                prescriptionModel.setTotalTablets(totaltablets);
                                prescriptionModel.setDate(date);
                                PrescDbAdapter prescDbAdapter = new PrescDbAdapter();
                                prescDbAdapter.insertOrUpdate(prescriptionModel, getActivity());
                                ApiServiceFactory.showToast(dashboardActivity, "Prescription edited succesfully");
                                dashboardActivity.setNavimenuForProfile();
                                // The edited model is handed to the activity through
                                // setEditPrescriptions before onBackPressed leaves this fragment.
                                dashboardActivity.setEditPrescriptions(prescriptionModel);
                                dashboardActivity.onBackPressed();
                            }
                        } else {
                            ApiServiceFactory.showToast(dashboardActivity, "Error During");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        } else {
            apiService.requestAddPrescription("addprescription", sessionid, patientId, medication, dosage, days, food, date, description, doctor, treatments, totaltablets).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    mProgressDialog.dismiss();
                    try {
                        String responseText = response.body().string().toString();
                        if (responseText != null) {
                            JSONObject jsonObject = new JSONObject(responseText);
                            // An add succeeds when the response carries a non-empty "ide", which
                            // becomes the prescription id of the local record. An empty value
                            // shows the error toast instead.
                            String newPrescId = jsonObject.getString("ide");
                            if (newPrescId.length() > 0) {
                                PrescriptionModel prescriptionModel = new PrescriptionModel();
                                prescriptionModel.setPrescId(newPrescId);
                                prescriptionModel.setPatientId(patientId);
                                prescriptionModel.setMedication(medication);
                                prescriptionModel.setDosage(dosage);
                                prescriptionModel.setDays(days);
                                prescriptionModel.setFood(food);
                                prescriptionModel.setDescription(description);
                                prescriptionModel.setDocName(doctor);
                                prescriptionModel.setTreatmentName(treatments);
                                prescriptionModel.setTotalTablets(totaltablets);
                                prescriptionModel.setDate(date);
                                PrescDbAdapter prescDbAdapter = new PrescDbAdapter();
                                prescDbAdapter.insertOrUpdate(prescriptionModel, getActivity());
                                ApiServiceFactory.showToast(dashboardActivity, "Prescription Saved SuccessFully");
                                dashboardActivity.onBackPressed();
                            } else {
                                ApiServiceFactory.showToast(dashboardActivity, "Error During");
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    mProgressDialog.dismiss();
                }
            });
        }
    }


    /**
     * Click handler for the template list. setTemplateAdapter fills treatmentList with template
     * names, so the position picks a template name, which fillSelectedTemplate then matches
     * against prescripTempModels.
     */
    CustomItemClickListener itemClickLisnter = new CustomItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            fillSelectedTemplate(treatmentList.get(position));
        }
    };

    /**
     * Switches to the main panel and redraws one row per selected treatment. Each remove icon is
     * tagged with its row index. On confirmation that index is removed from the list passed in,
     * which every caller passes as selectedTreatList, and the rows are rebuilt so the tags match
     * the shortened list again.
     */
    private void showTreatSelctAdapter(final List<Treatment> selectedTreatlist) {
        hideSelectTreat();
        lay_presc_treat_views.removeAllViews();
        for (int i = 0; i < selectedTreatlist.size(); i++) {
            Treatment treatment = selectedTreatlist.get(i);
            // The row is inflated without a parent, so full width and wrapped height are set on it
            // explicitly here.
            View view = LayoutInflater.from(dashboardActivity).inflate(R.layout.item_presc_selected_treatment, null);
            view.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                    Toolbar.LayoutParams.WRAP_CONTENT));
            LinearLayout layChkBox = (LinearLayout) view.findViewById(R.id.lay_chkopt_presc_treatment);
            layChkBox.setVisibility(View.GONE);
            LinearLayout layRemove = (LinearLayout) view.findViewById(R.id.lay_remove_presc_treatment);
            layRemove.setVisibility(View.VISIBLE);
            ImageView imgRemove = (ImageView) view.findViewById(R.id.imgV_invoice_treate_remove);
            TextView txt_treatname = (TextView) view.findViewById(R.id.txt_item_presc_treatName);
            txt_treatname.setText(treatment.getName());
            imgRemove.setTag(i);
            imgRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity())
                            .contentColor(Color.BLACK)
                            .backgroundColor(Color.WHITE)
                            .content("Are you sure want to delete?")
                            .positiveText("YES")
                            .negativeText("CANCEL")
                            .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull com.afollestad.materialdialogs.MaterialDialog dialog, @NonNull DialogAction which) {
                                    int treatPos = (int) v.getTag();
                                    selectedTreatlist.remove(treatPos);
                                    lay_presc_treat_views.removeViewAt(treatPos);
                                    showTreatSelctAdapter(selectedTreatlist);
                                }
                            })
                            .onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull com.afollestad.materialdialogs.MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();

                }
            });
            lay_presc_treat_views.addView(view);
        }
    }

    /**
     * Leaves the treatment list for the main form and clears isSelectTreatment, so the next menu
     * press no longer merges treatments.
     */
    public void hideSelectTreat() {
        String actionTitle = "New";
        if (isPrescriptionEdit) {
            actionTitle = "Edit";
        }
        dashboardActivity.getSupportActionBar().setTitle(actionTitle + " Prescription");
        isSelectTreatment = false;
        lay_presc_select_treatment.setVisibility(View.GONE);
        lay_PrescriptionNew.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the date and doctor, then joins the two lists into the pipe fields. It returns true
     * only when both lists are non-empty. Each empty or missing list shows its own toast, so both
     * toasts can appear. The method appends to the fields, so callers clear them first.
     */
    private boolean isValidPrescription() {
        boolean isValid = false;
        boolean isTreatVlid = false;
        boolean isMedicaVlid = false;
        date = edt_prescNew_date.getText().toString();
        doctor = spn_prescNew_doc.getSelectedItem().toString();
        if (selectedTreatList != null) {
            if (selectedTreatList.size() > 0) {
                isTreatVlid = true;
                for (Treatment treatment : selectedTreatList) {
                    // Treatments are joined with pipes and get a trailing pipe only when there are
                    // two or more. A and B give "A|B|", while a single A stays "A".
                    if (TextUtils.isEmpty(treatments)) {
                        treatments = treatment.getName();
                    } else {
                        treatments = treatments + "|" + treatment.getName();
                    }
                }
                if (treatments.contains("|")) {
                    treatments = treatments + "|";
                }
            } else {
                ApiServiceFactory.showToast(dashboardActivity, "Select Treatment");
            }
        } else {
            ApiServiceFactory.showToast(dashboardActivity, "Select Treatment");
        }
        if (medicaModels != null) {
            if (medicaModels.size() > 0) {
                isMedicaVlid = true;
                // Each row adds one entry to every field. The dosage text "before food" becomes
                // code 1 and any other text becomes code 2, and the dashes of the food pattern
                // become commas, so "1-0-2" becomes "1,0,2". Two rows X before food and Y after
                // food give medication "X|Y|" and dosage "1|2|" once the trailing pipe is added.
                for (MedicaModel model : medicaModels) {
                    if (TextUtils.isEmpty(medication)) {
                        medication = model.getMedication();
                    } else {
                        medication = medication + "|" + model.getMedication();
                    }
                    if (TextUtils.isEmpty(dosage)) {
                        if (model.getDosage().equals("before food")) {
                            dosage = "1";
                        } else {
                            dosage = "2";
                        }
                    } else {
                        if (model.getDosage().equals("before food")) {
                            dosage = dosage + "|" + "1";
                        } else {
                            dosage = dosage + "|" + "2";
                        }
                    }
                    if (TextUtils.isEmpty(days)) {
                        days = model.getDays();
                    } else {
                        days = days + "|" + model.getDays();
                    }
                    if (TextUtils.isEmpty(food)) {
                        food = model.getFood().replace("-", ",");
                    } else {
                        food = food + "|" + model.getFood().replace("-", ",");
                    }
                    if (TextUtils.isEmpty(totaltablets)) {
                        totaltablets = model.getTotaltablets();
                    } else {
                        totaltablets = totaltablets + "|" + model.getTotaltablets();
                    }
                    if (TextUtils.isEmpty(description)) {
                        description = model.getDescription();
                    } else {
                        description = description + "|" + model.getDescription();
                    }
                }
                // Both branches add the same trailing pipe, so every joined medication field ends
                // in a pipe even for one row, such as "X|". That pipe sends fillMedications down
                // its split path when the prescription is edited later.
                if (dosage.contains("|")) {
                    medication = medication + "|";
                    dosage = dosage + "|";
                    days = days + "|";
                    food = food + "|";
                    totaltablets = totaltablets + "|";
                    description = description + "|";
                } else {
                    medication = medication + "|";
                    dosage = dosage + "|";
                    days = days + "|";
                    food = food + "|";
                    totaltablets = totaltablets + "|";
                    description = description + "|";
                }
            } else {
                ApiServiceFactory.showToast(dashboardActivity, "Add Medication");
            }
        } else {
            ApiServiceFactory.showToast(dashboardActivity, "Add Medication");
        }
        if (isTreatVlid && isMedicaVlid) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Rejects an empty name or the literal text Select Medication, focusing the field and showing
     * a toast. Any other text passes.
     */
    private boolean isValidAddMedica() {
        boolean isValid = false;
        String mediName = edt_select_Medication.getText().toString();
        if (TextUtils.isEmpty(mediName) || mediName.equals("Select Medication")) {
            edt_select_Medication.requestFocus();
            ApiServiceFactory.showToast(dashboardActivity, "Select Medication");
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Opens the add-medication form with isMedication set, so the menu item adds a row.
     * showmedicaSpinners clears the previous entry first.
     */
    View.OnClickListener addMedicationListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isMedication = true;
            String actionTitle = "Add Medication";
            dashboardActivity.getSupportActionBar().setTitle(actionTitle);
            lay_PrescriptionNew.setVisibility(View.GONE);
            lay_medicationAdd.setVisibility(View.VISIBLE);
            showmedicaSpinners();
        }
    };
    /**
     * Opens the treatment list over the main form. The title and the list contents come from
     * setAddTreatAdapter.
     */
    View.OnClickListener addTreatLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isSelectTreatment = true;
            lay_medicationAdd.setVisibility(View.GONE);
            lay_PrescriptionNew.setVisibility(View.GONE);
            lay_presc_select_treatment.setVisibility(View.VISIBLE);
            setAddTreatAdapter();
        }
    };
    /**
     * Tapping the medication field opens the picker, clearing isMedication and setting
     * isMedicaSelect. So in new mode the menu item does nothing while the picker is shown.
     */
    View.OnClickListener medicaSelectLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isMedication = false;
            isMedicaSelect = true;
            lay_medicationAdd.setVisibility(View.GONE);
            lay_medicationSelect.setVisibility(View.VISIBLE);
            showMedicationListAdapter();
        }
    };
    /**
     * The picker starts at the date captured in initViews, not at the date shown in the field.
     * DateListner writes the chosen date back.
     */
    View.OnClickListener prescDateListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DatePickerDialog dpd = DatePickerDialog.newInstance(new DateListner(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    };
    /**
     * Reuses the treatment list panel for templates. isSelectTemplate makes setTemplateAdapter
     * build the list from template names.
     */
    View.OnClickListener addTemplateLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isSelectTemplate = true;
            lay_medicationAdd.setVisibility(View.GONE);
            lay_PrescriptionNew.setVisibility(View.GONE);
            lay_presc_select_treatment.setVisibility(View.VISIBLE);
            getTemplatesFromServer();
        }
    };
    View.OnClickListener addMedicaFloatListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ApiServiceFactory.showAddMedicaCustomView(dashboardActivity, "addMedica", 0);
        }
    };
    View.OnClickListener addTreatFloatLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ApiServiceFactory.showAddMedicaCustomView(dashboardActivity, "addTreat", 0);
        }
    };

    /**
     * Binds the views of the layout inflated into mView, so it can run only after inflation. It
     * installs the activity toolbar as the action bar with an up arrow and fills the doctor
     * spinner. It attaches the tablet-count watchers and sets patientId from the activity's
     * selected patient, which the save requests use.
     */
    private void initViews() {
        sendAnalyticsEvent();
        calendar = Calendar.getInstance();
        Toolbar toolbar = (Toolbar) dashboardActivity.findViewById(R.id.toolbar);
        dashboardActivity.setSupportActionBar(toolbar);
        dashboardActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        edt_prescNew_date = (EditText) mView.findViewById(R.id.edt_prescNew_date);
        lay_presc_add_medica = (LinearLayout) mView.findViewById(R.id.lay_presc_add_medica);
        edt_prescNew_date.setOnClickListener(prescDateListner);
        lay_presc_add_medica.setOnClickListener(addMedicationListner);

        lay_PrescriptionNew = (LinearLayout) mView.findViewById(R.id.lay_AddNew_Prescription);
        lay_presc_medication_views = (LinearLayout) mView.findViewById(R.id.lay_presc_medication_views);
        spn_prescNew_doc = (Spinner) mView.findViewById(R.id.spn_prescNew_doc);
        lay_presc_treat_views = (LinearLayout) mView.findViewById(R.id.lay_presc_treat_views);
        lay_Presc_AddTreatment = (LinearLayout) mView.findViewById(R.id.lay_Presc_AddTreatment);
        lay_presc_add_templates = (LinearLayout) mView.findViewById(R.id.lay_presc_add_templates);
        lay_Presc_AddTreatment.setOnClickListener(addTreatLisnter);
        lay_presc_add_templates.setOnClickListener(addTemplateLisnter);
        setDoctorAdapter();

        lay_medicationAdd = (LinearLayout) mView.findViewById(R.id.lay_medicationAdd);
        edt_select_Medication = (EditText) mView.findViewById(R.id.edt_select_Medication);
        spn_medica_food = (Spinner) mView.findViewById(R.id.spn_medica_food);
        spn_prescNew_days = (Spinner) mView.findViewById(R.id.spn_prescNew_days);

        edt_select_Medication.setOnClickListener(medicaSelectLisnter);
        edt_medica_mornTabCount = (EditText) mView.findViewById(R.id.edt_medica_mornTabCount);
        edt_medica_noonTabCount = (EditText) mView.findViewById(R.id.edt_medica_noonTabCount);
        edt_medica_eveTabCount = (EditText) mView.findViewById(R.id.edt_medica_eveTabCount);
        edt_medica_Desc = (EditText) mView.findViewById(R.id.edt_medica_Desc);
        edt_medica_totalTabs = (EditText) mView.findViewById(R.id.edt_medica_totalTabs);

        edt_medica_eveTabCount.addTextChangedListener(meciaEveTabListner);
        edt_medica_noonTabCount.addTextChangedListener(medicaNoonTabLisnter);
        edt_medica_mornTabCount.addTextChangedListener(medicaMornTabLisnter);

        lay_medicationSelect = (LinearLayout) mView.findViewById(R.id.lay_medicationSelect);
        recyclerV_Medications = (RecyclerView) mView.findViewById(R.id.recyclerV_Medications);
        floatAction_newMedication = (FloatingActionButton) mView.findViewById(R.id.floatAction_newMedication);
        floatAction_newMedication.setOnClickListener(addMedicaFloatListner);

        lay_presc_select_treatment = (LinearLayout) mView.findViewById(R.id.lay_presc_select_treatment);
        floatAction_Presc_newTreat = (FloatingActionButton) mView.findViewById(R.id.floatAction_Presc_newTreat);
        floatAction_Presc_newTreat.setOnClickListener(addTreatFloatLisnter);
        recyclerV_Presc_Treatments = (RecyclerView) mView.findViewById(R.id.recyclerV_Presc_Treatments);

        patientId = dashboardActivity.getSelectedPatientProfileDetails().getPatientid();
        String currentDate = ApiServiceFactory.getCurrentDate();
        // The current date is shown with dashes replaced by slashes, matching the form DateListner
        // writes.
        edt_prescNew_date.setText(currentDate.replace("-", "/"));
    }

    /**
     * Loads stored treatments, drops entries with no name, and pre-checks those already selected
     * by name, so the list opens showing the current selection. Checked state lives on the
     * Treatment objects and is read back by onOptionsItemSelected through isChecked; the row click
     * itself does nothing.
     */
    private void setAddTreatAdapter() {
        String actionTitle = "Select Treatment";
        dashboardActivity.getSupportActionBar().setTitle(actionTitle);
        TreateMentsDbAdapter treateMentsDbAdapter = new TreateMentsDbAdapter();
        treatmentList = treateMentsDbAdapter.getTreatments();
        int tretSize = treatmentList.size();
        // Removing in place shifts the next item into slot i, so both i and the bound step back.
        // For [A, "", "", B] the index returns to slot 1, so the second blank and then B are still
        // examined.
        for (int i = 0; i < tretSize; i++) {
            Treatment treatment = treatmentList.get(i);
            if (treatment.getName() == null || treatment.getName().equals("")) {
                treatmentList.remove(i);
                tretSize--;
                i--;
            }
        }
        if (selectedTreatList != null) {
            for (Treatment treatment : selectedTreatList) {
                String selectTreat = treatment.getName();
                int presSize = treatmentList.size();
                for (int i = 0; i < presSize; i++) {
                    if (selectTreat.equals(treatmentList.get(i).getName())) {
                        treatmentList.get(i).setChecked(true);
                    }
                }
            }
        }
        if (treatmentList != null && treatmentList.size() > 0) {
            PrescTreatmentAdapter treatmentAdapter = new PrescTreatmentAdapter(dashboardActivity, treatmentList, new CustomItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    Treatment selectedTreatment = treatmentList.get(position);
                }
            });
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerV_Presc_Treatments.setLayoutManager(linearLayoutManager);
            recyclerV_Presc_Treatments.setAdapter(treatmentAdapter);
            floatAction_Presc_newTreat.setVisibility(View.VISIBLE);
        }
    }

    /**
     * For templates the list is rebuilt from the names in medications, which
     * getTemplatesFromServer filled. The list uses the click handler that applies a template, and
     * the add-treatment button is hidden.
     */
    private void setTemplateAdapter() {
        recyclerV_Presc_Treatments.setVisibility(View.VISIBLE);
        if (isSelectTemplate) {
            if (medications.size() > 0) {
                treatmentList = new ArrayList<>();
                for (String name : medications) {
                    Treatment treatment = new Treatment();
                    treatment.setName(name);
                    treatmentList.add(treatment);
                }
            }
        }
        if (treatmentList != null && treatmentList.size() > 0) {
            InvoiceTreatListAdapter listAdapter = new InvoiceTreatListAdapter(getActivity(), treatmentList, itemClickLisnter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerV_Presc_Treatments.setLayoutManager(linearLayoutManager);
            recyclerV_Presc_Treatments.setAdapter(listAdapter);
            floatAction_Presc_newTreat.setVisibility(View.GONE);
        }
    }


    /**
     * Applying a template replaces the selected treatments with the template's name alone. It
     * appends the template's medication rows to those already present, matching templates by exact
     * name, and hideTempSelection then redraws the medication rows.
     */
    private void fillSelectedTemplate(Treatment treatment) {
        if (selectedTreatList == null) {
            selectedTreatList = new ArrayList<>();
        } else {
            selectedTreatList.clear();
        }
        selectedTreatList.add(treatment);
        if (medicaModels == null) {
            medicaModels = new ArrayList<>();
        }
        for (Treatment selTreat : selectedTreatList) {
            for (PrescripTempModel prescripTempModel : prescripTempModels) {
                if (selTreat.getName().equals(prescripTempModel.getName())) {
                    if (prescripTempModel.getMedication().contains("|")) {
                        String[] medications = prescripTempModel.getMedication().split("\\|");
                        String[] days = prescripTempModel.getMedication().split("\\|");
                        String[] foods = prescripTempModel.getMedication().split("\\|");
                        String[] totalTabs = prescripTempModel.getMedication().split("\\|");
                        String[] descriptions = prescripTempModel.getMedication().split("\\|");
                        String[] dosages = prescripTempModel.getMedication().split("\\|");
                        for (int i = 0; i < medications.length; i++) {
                            MedicaModel medicaModel = new MedicaModel();
                            medicaModel.setMedication(medications[i]);
                            medicaModel.setDays(days[i]);
                            medicaModel.setDescription(descriptions[i]);
                            medicaModel.setFood(foods[i]);
                            medicaModel.setTotaltablets(totalTabs[i]);
                            medicaModel.setDosage(dosages[i]);
                            medicaModels.add(medicaModel);
                        }
                    } else {
                        // A single-row template copies each field as stored. Pipe characters in
                        // its description are removed, as in fillMedications.
                        MedicaModel medicaModel = new MedicaModel();
                        medicaModel.setDays(prescripTempModel.getDays());
                        medicaModel.setMedication(prescripTempModel.getMedication());
                        String description = prescripTempModel.getDescription();
                        if (description != null && description.contains("|")) {
                            description = description.replace("|", "");
                        }
                        medicaModel.setDescription(description);
                        medicaModel.setFood(prescripTempModel.getFood());
                        medicaModel.setTotaltablets(prescripTempModel.getTotalTablets());
                        medicaModel.setDosage(prescripTempModel.getDosage());
                        medicaModels.add(medicaModel);
                    }
                }
            }
        }

        hideTempSelection();
    }

    /**
     * Uses the local template table when it has entries, and asks the server only when that table
     * is empty or null. In both cases the list is shown only once medications holds at least one
     * name.
     */
    private void getTemplatesFromServer() {
        if (medications == null) {
            medications = new ArrayList<>();
        } else {
            medications.clear();
        }
        PrescTempDbAdapter prescTempDbAdapter = new PrescTempDbAdapter();
        prescripTempModels = prescTempDbAdapter.getPrescTempList();
        if (prescripTempModels != null && prescripTempModels.size() > 0) {
            for (PrescripTempModel prescripTempModel : prescripTempModels) {
                medications.add(prescripTempModel.getName());
            }
            if (medications.size() > 0) {
                setTemplateAdapter();
            }
        } else {
            getPrescTemplateFromServer();
        }

    }


    /**
     * Fetches templates and stores them through PrescTempDbAdapter.insertOrUpdate, so the next
     * open reads them from the local table. Their names are added to medications before the list
     * is shown.
     */
    private void getPrescTemplateFromServer() {
        mProgressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.show();
        apiService.requestGetTemplate("getprestemplate", sessionid).clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mProgressDialog.dismiss();
                try {
                    String responseText = response.body().string().toString();
                    if (responseText != null) {
                        Template template = new Gson().fromJson(responseText, Template.class);
                        prescripTempModels = template.getPrescriptions();
                        PrescTempDbAdapter prescTempDbAdapter = new PrescTempDbAdapter();
                        prescTempDbAdapter.insertOrUpdate(prescripTempModels);
                        for (PrescripTempModel prescripTempModel : prescripTempModels) {
                            medications.add(prescripTempModel.getName());
                        }
                        if (medications.size() > 0) {
                            setTemplateAdapter();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Public reload of the treatment list from the stored treatments. Unlike setAddTreatAdapter,
     * it keeps unnamed entries and sets no checked marks, and the list cleared first is then
     * replaced by the one the adapter returns.
     */
    public void setPrescTreatAdapter() {
        if (treatmentList == null) {
            treatmentList = new ArrayList<>();
        } else {
            treatmentList.clear();
        }
        TreateMentsDbAdapter treateMentsDbAdapter = new TreateMentsDbAdapter();
        treatmentList = treateMentsDbAdapter.getTreatments();
        PrescTreatmentAdapter treatmentAdapter = new PrescTreatmentAdapter(dashboardActivity, treatmentList, new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Treatment treatment = treatmentList.get(position);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerV_Presc_Treatments.setLayoutManager(linearLayoutManager);
        recyclerV_Presc_Treatments.setAdapter(treatmentAdapter);
    }

    /**
     * Fills the doctor spinner with the stored names sorted case-insensitively, plus a final Add
     * Doctor entry added after sorting. With a null doctor list no adapter is set.
     */
    private void setDoctorAdapter() {
        DoctorsDbAdatper doctorsDbAdatper = new DoctorsDbAdatper();
        doctorsList = doctorsDbAdatper.getDoctors();
        if (doctorsList != null) {
            listDoctorNames = new ArrayList<>();
            for (Doctors doctors : doctorsList) {
                listDoctorNames.add(doctors.getName());
            }
            Collections.sort(listDoctorNames, String.CASE_INSENSITIVE_ORDER);
            listDoctorNames.add("Add Doctor");

            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spn_custom_dropdown, listDoctorNames) {
                @Override
                public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {
                    final Context mCntxt = getActivity();
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    if (position == listDoctorNames.size() - 1) {
                        // The trailing "Add Doctor" entry is highlighted
                        tv.setTextColor(Color.WHITE);
                        tv.setBackgroundColor(mCntxt.getResources().getColor(R.color.color_green));
                        tv.setGravity(Gravity.CENTER);
                    } else {
                        tv.setTextColor(Color.BLACK);
                        tv.setBackgroundColor(Color.WHITE);
                        tv.setGravity(Gravity.LEFT);
                    }
                    return view;
                }
            };
            adapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
            spn_prescNew_doc.setAdapter(adapter);
        }
    }

    /**
     * Resets the add form and fills the days and food-timing spinners from string arrays. Changing
     * the days recomputes the total from the three counts. An empty entry, Daily or SOS sets it to
     * 0; any other entry is parsed as a number and multiplied, so counts 1, 0 and 1 over 5 days
     * give 10.
     */
    private void showmedicaSpinners() {
        edt_select_Medication.setText("");
        edt_select_Medication.setHint("Select Medication");
        edt_select_Medication.setHintTextColor(Color.BLACK);
        edt_medica_mornTabCount.setText("");
        edt_medica_noonTabCount.setText("");
        edt_medica_eveTabCount.setText("");
        edt_medica_Desc.setText("");
        edt_medica_totalTabs.setText("");
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getActivity(), R.layout.spn_custom_dropdown, getResources().getStringArray(R.array.arry_medica_days));
        adapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_prescNew_days.setAdapter(adapter);
        spn_prescNew_days.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (parent.getSelectedItem().toString().equals("") || parent.getSelectedItem().toString().equals("Daily") || parent.getSelectedItem().toString().equals("SOS")) {
                    int morningTabs = 0;
                    int afternoonTabs = 0;
                    int eveventTabs = 0;
                    if (!edt_medica_mornTabCount.getText().toString().equals("")) {
                        morningTabs = Integer.valueOf(edt_medica_mornTabCount.getText().toString());
                    }
                    if (!edt_medica_noonTabCount.getText().toString().equals("")) {
                        afternoonTabs = Integer.valueOf(edt_medica_noonTabCount.getText().toString());
                    }
                    if (!edt_medica_eveTabCount.getText().toString().equals("")) {
                        eveventTabs = Integer.valueOf(edt_medica_eveTabCount.getText().toString());
                    }
                    edt_medica_totalTabs.setText("0");
                } else {
                    int morningTabs = 0;
                    int afternoonTabs = 0;
                    int eveventTabs = 0;
                    int totalTabs;
                    if (!edt_medica_mornTabCount.getText().toString().equals("")) {
                        morningTabs = Integer.valueOf(edt_medica_mornTabCount.getText().toString());
                    }
                    if (!edt_medica_noonTabCount.getText().toString().equals("")) {
                        afternoonTabs = Integer.valueOf(edt_medica_noonTabCount.getText().toString());
                    }
                    if (!edt_medica_eveTabCount.getText().toString().equals("")) {
                        eveventTabs = Integer.valueOf(edt_medica_eveTabCount.getText().toString());
                    }
                    totalTabs = morningTabs + afternoonTabs + eveventTabs;
                    // Day entries other than empty, Daily and SOS must be integers.
                    // Integer.valueOf throws a NumberFormatException otherwise, as it does for a
                    // non-numeric count.
                    int days = Integer.valueOf(parent.getSelectedItem().toString());
                    totalTabs = totalTabs * days;
                    edt_medica_totalTabs.setText(String.valueOf(totalTabs));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ArrayAdapter<CharSequence> foodApadter = new ArrayAdapter<CharSequence>(getActivity(), R.layout.spn_custom_dropdown, getResources().getStringArray(R.array.arry_medica_food_consume));
        foodApadter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_medica_food.setAdapter(foodApadter);

    }

    /**
     * Drops null or empty names in place, stepping the index back as setAddTreatAdapter does, then
     * lists the rest. A tap returns to the add form and puts the chosen name into the medication
     * field.
     */
    private void showMedicationListAdapter() {
        if (medications != null) {
            String actionTitle = "Select Medication";
            dashboardActivity.getSupportActionBar().setTitle(actionTitle);
            int mediSize = medications.size();
            for (int i = 0; i < mediSize; i++) {
                String medication = medications.get(i);
                if (medication == null || medication.equals("")) {
                    medications.remove(i);
                    mediSize--;
                    i--;
                }
            }
        }
        if (medications != null && medications.size() > 0) {
            MedicationAdapter medicationAdapter = new MedicationAdapter(dashboardActivity, medications, new CustomItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    hideMedicationSelect();
                    edt_select_Medication.setText(medications.get(position));
                }
            });
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerV_Medications.setLayoutManager(linearLayoutManager);
            recyclerV_Medications.setAdapter(medicationAdapter);
        }
    }

    /**
     * Public hook that appends one name and re-sorts the list in case-sensitive natural order. It
     * creates the list first if the server load has not filled it, then rebuilds the picker
     * adapter.
     */
    public void setMedicationNames(String name) {
        if (medications == null) {
            medications = new ArrayList<>();
        }
        medications.add(name);
        Collections.sort(medications);
        MedicationAdapter medicationAdapter = new MedicationAdapter(dashboardActivity, medications, new CustomItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                hideMedicationSelect();
                edt_select_Medication.setText(medications.get(position));
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerV_Medications.setLayoutManager(linearLayoutManager);
        recyclerV_Medications.setAdapter(medicationAdapter);
    }

    /**
     * Closes the add form after a row is added, clears isMedication and redraws the rows so the
     * new one shows.
     */
    public void hideMedication() {
        String actionTitle = "New";
        if (isPrescriptionEdit) {
            actionTitle = "Edit";
        }
        dashboardActivity.getSupportActionBar().setTitle(actionTitle + " Prescription");
        isMedication = false;
        lay_PrescriptionNew.setVisibility(View.VISIBLE);
        lay_medicationAdd.setVisibility(View.GONE);
        if (medicaModels != null) {
            setMedicaModels(medicaModels);
        }
    }

    /**
     * Rebuilds all medication rows from the list, so it runs after every add, removal or load. The
     * list passed in is always the field medicaModels, so a confirmed removal shortens the shared
     * list. The rebuild then renumbers the index tags.
     */
    private void setMedicaModels(final List<MedicaModel> medicaModels) {
        lay_presc_medication_views.removeAllViews();
        for (int i = 0; i < medicaModels.size(); i++) {
            MedicaModel model = medicaModels.get(i);
            View view = LayoutInflater.from(dashboardActivity).inflate(R.layout.item_presc_selected_medica, null);
            view.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                    Toolbar.LayoutParams.WRAP_CONTENT));
            TextView txtName = (TextView) view.findViewById(R.id.txt_item_selmedic_Name);
            TextView txtDosage = (TextView) view.findViewById(R.id.txt_item_selmedic_dosage);
            TextView txtDays = (TextView) view.findViewById(R.id.txt_item_selmedic_days);
            TextView txtfoodCon = (TextView) view.findViewById(R.id.txt_item_selmedic_foodcon);
            final TextView txtDesc = (TextView) view.findViewById(R.id.txt_item_selmedic_Desc);
            LinearLayout layDesc = (LinearLayout) view.findViewById(R.id.lay_desc_icon);
            LinearLayout layRemove = (LinearLayout) view.findViewById(R.id.lay_remove_treatment);
            LinearLayout lay_desc = (LinearLayout) view.findViewById(R.id.lay_selmedica_description);
            lay_desc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (txtDesc.getVisibility() == View.VISIBLE) {
                        txtDesc.setVisibility(View.GONE);
                    } else {
                        txtDesc.setVisibility(View.VISIBLE);
                    }
                }
            });
            txtName.setText(model.getMedication());
            // "1" shows as "1 day", Daily and SOS show as they are, and any other value gets "
            // days" added. An empty value leaves the days text unset.
            if (model.getDays().length() > 0) {
                if (model.getDays().equals("1")) {
                    txtDays.setText("1 day");
                } else if (model.getDays().equals("Daily")) {
                    txtDays.setText(model.getDays());
                } else if (model.getDays().equals("SOS")) {
                    txtDays.setText(model.getDays());
                } else {
                    txtDays.setText(model.getDays() + " days");
                }
            }
            // Stored rows carry dosage codes 1 and 2, shown as before food and after food. Rows
            // added in this session still hold the spinner text, which is shown unchanged.
            if (model.getDosage().equals("1")) {
                txtDosage.setText("before food");
            } else if (model.getDosage().equals("2")) {
                txtDosage.setText("after food");
            } else {
                txtDosage.setText(model.getDosage());
            }
            // Stored food patterns use commas and new ones use dashes; both are shown with dashes,
            // so "1,0,2" reads "1-0-2".
            txtfoodCon.setText(model.getFood().replace(",", "-"));
            // A null description or the literal text "null" hides both the toggle and its icon. An
            // empty description keeps the icon but makes the toggle invisible. Any other text can
            // be shown or hidden by tapping the toggle.
            if (model.getDescription() == null || model.getDescription().equals("null")) {
                txtDesc.setText("");
                lay_desc.setVisibility(View.INVISIBLE);
                layDesc.setVisibility(View.GONE);
            } else if (model.getDescription().equals("") || model.getDescription().length() <= 0) {
                lay_desc.setVisibility(View.INVISIBLE);
                txtDesc.setText("");
            } else {
                txtDesc.setText(model.getDescription());
                lay_desc.setVisibility(View.VISIBLE);
            }
            layRemove.setTag(i);
            layRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity())
                            .contentColor(Color.BLACK)
                            .backgroundColor(Color.WHITE)
                            .content("Are you sure want to delete?")
                            .positiveText("YES")
                            .negativeText("CANCEL")
                            .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull com.afollestad.materialdialogs.MaterialDialog dialog, @NonNull DialogAction which) {
                                    int medicaPos = (int) v.getTag();
                                    medicaModels.remove(medicaPos);
                                    lay_presc_medication_views.removeViewAt(medicaPos);
                                    setMedicaModels(medicaModels);
                                }
                            })
                            .onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull com.afollestad.materialdialogs.MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            });
            lay_presc_medication_views.addView(view);
        }
    }

    /**
     * Returns from the picker to the add form and sets isMedication again, so the menu item adds
     * the row.
     */
    public void hideMedicationSelect() {
        String actionTitle = "Add Medication";
        dashboardActivity.getSupportActionBar().setTitle(actionTitle);
        isMedication = true;
        isMedicaSelect = false;
        lay_medicationAdd.setVisibility(View.VISIBLE);
        lay_medicationSelect.setVisibility(View.GONE);
    }

    /**
     * Forwards data to the host only while it is attached, since onDetach clears the listener.
     */
    public void onButtonPressed(String data) {
        if (mListener != null) {
            mListener.onFragmentInteraction(data);
        }
    }

    // Each watcher takes the old count's share out of the total before a change and adds the new share after it
    TextWatcher meciaEveTabListner = new TextWatcher() {
        String meds_tabs;

        // Runs only when the old count is non-empty and not 0. With a non-empty total and a
        // numeric day count, it sets the total to the difference between days times the old count
        // and the total, with the sign dropped; a day count of 0 uses the old count alone. Daily
        // or SOS clears the total, and an empty total takes the old count text.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            try {
                meds_tabs = s.toString();
                if (!TextUtils.isEmpty(meds_tabs) && !meds_tabs.equals("0")) {
                    int total_tabs = 0;
                    String total_text = edt_medica_totalTabs.getText().toString();
                    if (!TextUtils.isEmpty(total_text)) {
                        int eveTabs = Integer.valueOf(meds_tabs);
                        if (!TextUtils.isEmpty(total_text)) {
                            total_tabs = Integer.valueOf(total_text);
                        }
                        if (spn_prescNew_days.getSelectedItem().toString().equals("Daily") || spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            edt_medica_totalTabs.setText("");
                        } else {
                            int days = Integer.valueOf(spn_prescNew_days.getSelectedItem().toString());
                            int dayTabs;
                            if (days != 0) {
                                dayTabs = days * eveTabs;
                            } else {
                                dayTabs = eveTabs;
                            }
                            int res = dayTabs - total_tabs;
                            String result = String.valueOf(res);
                            if (result.contains("-")) {
                                result = String.valueOf(res).replace("-", "");
                            }
                            edt_medica_totalTabs.setText("" + result);
                        }
                    } else {
                        if (spn_prescNew_days.getSelectedItem().toString().equals("Daily") || spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            edt_medica_totalTabs.setText("");
                        } else {
                            edt_medica_totalTabs.setText(meds_tabs);
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Adds days times the new count to the total. For a total of 10 over 5 days, changing the
        // count from 1 to 2 first leaves 5 and then gives 5 + 10 = 15. An empty total takes the
        // new count as typed, not multiplied. Writing the total does not re-enter these watchers,
        // which are attached only to the count fields.
        @Override
        public void afterTextChanged(Editable s) {
            String meds_tabs = null;
            try {
                meds_tabs = s.toString();
                if (!TextUtils.isEmpty(meds_tabs)) {
                    int total_tabs = 0;
                    String total_text = edt_medica_totalTabs.getText().toString();
                    if (!TextUtils.isEmpty(total_text)) {
                        int eveTabs = Integer.valueOf(meds_tabs);
                        if (!TextUtils.isEmpty(total_text)) {
                            total_tabs = Integer.valueOf(total_text);
                        }
                        if (spn_prescNew_days.getSelectedItem().toString().equals("Daily") || spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            edt_medica_totalTabs.setText("");
                        } else {
                            int days = Integer.valueOf(spn_prescNew_days.getSelectedItem().toString());
                            int dayTabs;
                            if (days != 0) {
                                dayTabs = days * eveTabs;
                            } else {
                                dayTabs = eveTabs;
                            }
                            int res = dayTabs + total_tabs;
                            edt_medica_totalTabs.setText("" + res);
                        }
                    } else {
                        if (spn_prescNew_days.getSelectedItem().toString().equals("Daily") || spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            edt_medica_totalTabs.setText("");
                        } else {
                            edt_medica_totalTabs.setText(meds_tabs);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Noon counterpart of the evening watcher with the same arithmetic. Its parse errors are
     * ignored silently, while the evening afterTextChanged prints them.
     */
    TextWatcher medicaNoonTabLisnter = new TextWatcher() {
        String meds_tabs;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            try {
                meds_tabs = s.toString();
                if (!TextUtils.isEmpty(meds_tabs) && !meds_tabs.equals("0")) {
                    int total_tabs = 0;
                    String total_text = edt_medica_totalTabs.getText().toString();
                    if (!TextUtils.isEmpty(total_text)) {
                        int noonTabs = Integer.valueOf(meds_tabs);
                        if (!TextUtils.isEmpty(total_text)) {
                            total_tabs = Integer.valueOf(total_text);
                        }
                        if (spn_prescNew_days.getSelectedItem().toString().equals("Daily") || spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            edt_medica_totalTabs.setText("");
                        } else {
                            int days = Integer.valueOf(spn_prescNew_days.getSelectedItem().toString());
                            int dayTabs;
                            if (days != 0) {
                                dayTabs = days * noonTabs;
                            } else {
                                dayTabs = noonTabs;
                            }
                            int res = dayTabs - total_tabs;
                            String result = String.valueOf(res);
                            if (result.contains("-")) {
                                result = String.valueOf(res).replace("-", "");
                            }
                            edt_medica_totalTabs.setText("" + result);
                        }
                    } else {
                        if (spn_prescNew_days.getSelectedItem().toString().equals("Daily") || spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            edt_medica_totalTabs.setText("");
                        } else {
                            edt_medica_totalTabs.setText(meds_tabs);
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String meds_tabs = null;
            try {
                meds_tabs = s.toString();
                if (!TextUtils.isEmpty(meds_tabs)) {
                    int total_tabs = 0;
                    String total_text = edt_medica_totalTabs.getText().toString();
                    if (!TextUtils.isEmpty(total_text)) {
                        int noonTabs = Integer.valueOf(meds_tabs);
                        if (!TextUtils.isEmpty(total_text)) {
                            total_tabs = Integer.valueOf(total_text);
                        }
                        if (spn_prescNew_days.getSelectedItem().toString().equals("Daily") || spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            edt_medica_totalTabs.setText("");
                        } else {
                            int days = Integer.valueOf(spn_prescNew_days.getSelectedItem().toString());
                            int dayTabs;
                            if (days != 0) {
                                dayTabs = days * noonTabs;
                            } else {
                                dayTabs = noonTabs;
                            }
                            int res = dayTabs + total_tabs;
                            edt_medica_totalTabs.setText("" + res);
                        }
                    } else {
                        if (spn_prescNew_days.getSelectedItem().toString().equals("Daily") || spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            edt_medica_totalTabs.setText("");
                        } else {
                            edt_medica_totalTabs.setText(meds_tabs);
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }
    };
    /**
     * Morning counterpart. Its beforeTextChanged subtracts days times the old count from the total
     * rather than the reverse; once the sign is dropped the value is the same, since 10 − 5 and 5
     * − 10 both leave 5.
     */
    TextWatcher medicaMornTabLisnter = new TextWatcher() {
        String meds_tabs;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            try {
                meds_tabs = s.toString();
                if (!TextUtils.isEmpty(meds_tabs) && !meds_tabs.equals("0")) {
                    int total_tabs = 0;
                    String total_text = edt_medica_totalTabs.getText().toString();
                    if (!TextUtils.isEmpty(total_text)) {
                        int mornTabs = Integer.valueOf(meds_tabs);
                        if (!TextUtils.isEmpty(total_text)) {
                            total_tabs = Integer.valueOf(total_text);
                        }
                        if (spn_prescNew_days.getSelectedItem().toString().equals("Daily") || spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            edt_medica_totalTabs.setText("");
                        } else {
                            int days = Integer.valueOf(spn_prescNew_days.getSelectedItem().toString());
                            int dayTabs;
                            if (days != 0) {
                                dayTabs = days * mornTabs;
                            } else {
                                dayTabs = mornTabs;
                            }
                            int res = total_tabs - dayTabs;
                            String result = String.valueOf(res);
                            if (result.contains("-")) {
                                result = String.valueOf(res).replace("-", "");
                            }
                            edt_medica_totalTabs.setText("" + result);
                        }
                    } else {
                        if (spn_prescNew_days.getSelectedItem().toString().equals("Daily") || spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            edt_medica_totalTabs.setText("");
                        } else {
                            edt_medica_totalTabs.setText(meds_tabs);
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String meds_tabs = null;
            try {
                meds_tabs = s.toString();
                if (!TextUtils.isEmpty(meds_tabs)) {
                    int total_tabs = 0;
                    String total_text = edt_medica_totalTabs.getText().toString();
                    if (!TextUtils.isEmpty(total_text)) {
                        int mornTabs = Integer.valueOf(meds_tabs);
                        if (!TextUtils.isEmpty(total_text)) {
                            total_tabs = Integer.valueOf(total_text);
                        }
                        if (spn_prescNew_days.getSelectedItem().toString().equals("Daily") || spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            edt_medica_totalTabs.setText("");
                        } else {
                            int days = Integer.valueOf(spn_prescNew_days.getSelectedItem().toString());
                            int dayTabs;
                            if (days != 0) {
                                dayTabs = days * mornTabs;
                            } else {
                                dayTabs = mornTabs;
                            }
                            int res = dayTabs + total_tabs;
                            edt_medica_totalTabs.setText("" + res);
                        }
                    } else {
                        if (spn_prescNew_days.getSelectedItem().toString().equals("Daily") || spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            edt_medica_totalTabs.setText("");
                        } else {
                            edt_medica_totalTabs.setText(meds_tabs);
                        }
                    }
                }

            } catch (Exception ex) {

            }
        }

    };

    /**
     * Fails fast with a RuntimeException when the host does not implement
     * OnFragmentInteractionListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Host callback that onButtonPressed calls with a string.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String data);
    }

    /**
     * Writes the picked date as day/month/year without zero padding. It adds one to the zero-based
     * month the picker reports, as Calendar.MONTH passed in prescDateListner is also zero-based.
     * Day 5 with month index 2 becomes "5/3/" followed by the year.
     */
    public class DateListner implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            monthOfYear = monthOfYear + 1;
            String date = dayOfMonth + "/" + monthOfYear + "/" + year;
            edt_prescNew_date.setText(date);
        }
    }

}
