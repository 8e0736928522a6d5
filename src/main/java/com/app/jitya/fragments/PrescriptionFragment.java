package com.app.jitya.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.print.PdfConverter;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.adapters.CustomItemClickListener;
import com.app.jitya.adapters.InvoiceTreatListAdapter;
import com.app.jitya.adapters.MedicationAdapter;
import com.app.jitya.adapters.PrescTreatmentAdapter;
import com.app.jitya.adapters.PrescriptionAdapter;
import com.app.jitya.dbAdapters.ClidetailsDbAdapter;
import com.app.jitya.dbAdapters.DoctorsDbAdatper;
import com.app.jitya.dbAdapters.PrescDbAdapter;
import com.app.jitya.dbAdapters.PrescTempDbAdapter;
import com.app.jitya.dbAdapters.TreateMentsDbAdapter;
import com.app.jitya.models.Clidetail;
import com.app.jitya.models.Doctors;
import com.app.jitya.models.MedicaModel;
import com.app.jitya.models.MedicationListModel;
import com.app.jitya.models.PrescListModel;
import com.app.jitya.models.PrescripTempModel;
import com.app.jitya.models.PrescriptionModel;
import com.app.jitya.models.Template;
import com.app.jitya.models.Treatment;
import com.app.jitya.utils.MyPatientProgressDialog;
import com.github.zagum.speechrecognitionview.RecognitionProgressView;
import com.github.zagum.speechrecognitionview.adapters.RecognitionListenerAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Expects to be attached to a context that implements OnFragmentInteractionListener, because
 * onAttach throws otherwise. Through getActivity() it also expects a DashboardActivity with a
 * selected patient, because initViews casts the activity and reads the patient id from it before
 * anything else runs.
 */
public class PrescriptionFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * True while the add form is the active screen, or while a sub-screen opened from it outside
     * edit mode will return to it. hideAddPrescription reads it to choose between going back to
     * the list and going back to the opened prescription.
     */
    public boolean isAddPrescription;
    /**
     * True while one saved prescription is open read-only. setMedicaModels then draws rows into
     * lay_presc_open_medications, without edit or remove controls, instead of into the form's
     * lay_presc_medication_views.
     */
    public boolean isPrescriptionView;
    //Add Treatment,MEdication And Templates
    FloatingActionButton floatAction_Presc_newTreat;
    /**
     * Passed to LoadMedicationsFromServer by the add, edit and template flows. Only
     * showMedicationListAdapter sets it to true, just before its own fetch, and the fetch callback
     * resets it. The other flows therefore normally fetch names without opening the picker.
     */
    private boolean isShowMeidication = false;
    /**
     * Role string from ApiServiceFactory.getRole(2). initViews trims it to its first
     * dash-separated segment, and a value of "0" there hides the add-prescription button. Later
     * re-splits of the trimmed value return the same segment, so repeating the role check
     * elsewhere gives the same answer.
     */
    String acRole = "";
    private String mParam1;
    private String mParam2;
    /**
     * Request code passed to checkRecordAudipPerm and to the permission requests.
     * onRequestPermissionsResult compares against it to decide whether a grant should start
     * dictation straight away.
     */
    private static final int REQUEST_RECORD_AUDIO = 200;
    /**
     * Host callback, set in onAttach and cleared in onDetach. onButtonPressed checks it for null,
     * so calls made while detached do nothing.
     */
    private OnFragmentInteractionListener mListener;
    private EditText edt_prescNew_date;
    /**
     * spn_prescNew_days supplies the day count both for the total-tablet arithmetic in the count
     * watchers and for each medication row's days value when the row is saved.
     */
    private Spinner spn_prescNew_doc, spn_prescNew_days;
    /**
     * Rows for the recycler inside lay_presc_select_treatment. In treatment mode it holds
     * treatments from TreateMentsDbAdapter; in template mode it holds Treatment objects wrapping
     * template names. The checked flags here drive the merge in saveSelectedPlanLisnter.
     */
    private List<Treatment> treatmentList;
    /**
     * Medication rows of the form or of the open prescription. setMedicaModels draws them and
     * isValidPrescription flattens them. A row's index doubles as the tag on its edit and remove
     * controls, so the list order must match the drawn order.
     */
    private List<MedicaModel> medicaModels;
    private EditText edt_medica_Desc, edt_medica_mornTabCount, edt_medica_noonTabCount, edt_medica_eveTabCount;
    private EditText edt_medica_totalTabs;
    private Spinner spn_medica_food;
    private EditText edt_select_Medication;
    /**
     * lay_Progressbar is toggled only by the public showProgressbar and hideProgressbar. The list
     * loads use the separate layProgressbar.
     */
    private LinearLayout lay_presc_select_treatment, lay_Progressbar, lay_presc_treat_views;
    ImageView imgV_mic_presc_desc;
    LinearLayout lay_speechView_Presc;
    Button btn_stopMicPresc;
    /**
     * Templates from PrescTempDbAdapter or the server. Their positions match the template list
     * built from their names in the same order, and itemTemplateClickLisnter relies on that when
     * it picks a template by the clicked position.
     */
    private List<PrescripTempModel> prescripTempModels;
    /**
     * Recreated on each initAddnewPresc and destroyed in onDestroyView. The progress view, the
     * stop button and the restart timer all drive this same instance.
     */
    SpeechRecognizer speechRecognizer;
    /**
     * Collects the dictated phrases, each prefixed with a space. isAudioPermissionSuccess replaces
     * it with an empty builder when dictation starts, and showResults appends to it and copies it
     * into the description.
     */
    StringBuilder recognizerBuilder;
    private LinearLayout lay_presc_add_medica,
            lay_prescription_addnew,
            lay_medicationAdd,
            lay_AddNew_Prescription,
            lay_Presc_AddTreatment,
            lay_prescOpen_Fragment,
            lay_presc_add_templates,
            lay_SubmitPlan_bottom,
            lay_SubmitPlan;
    private LinearLayout lay_medicationSelect, lay_presc_medication_views;
    private RecyclerView recyclerV_Medications;
    private FloatingActionButton floatAction_newMedication;
    private Button btnSaveSelectedTreatment;
    private RecyclerView recyclerV_Presc_Treatments;
    /**
     * Host activity, cast in initViews. Several dialogs and toasts, the selected patient and the
     * action bar title all come from it.
     */
    private DashboardActivity dashboardActivity;
    private Context mContext;
    private String patientId;
    /**
     * One-shot 2-second timer. It is created on the first dictation result and then reused: each
     * new result cancels and restarts it, and its onFinish restarts listening.
     */
    private CountDownTimer mTimer;
    private WebView printWebView;
    private Calendar calendar;
    /**
     * Clinic details read in sendFile. Their phone code is put in front of the patient's number
     * when a prescription is shared.
     */
    private Clidetail clidetail;
    /**
     * Shared by every blocking request in this class. Each request assigns a new dialog here
     * before showing it, and each callback dismisses whatever dialog the field holds when the
     * callback runs.
     */
    private ProgressDialog progressDialog;
    /**
     * doctorsList keeps the local database's order, while listDoctorNames holds the sorted names
     * with "Select Doctor" first and "Add Doctor" last.
     */
    private List<Doctors> doctorsList;
    private ArrayList<String> listDoctorNames;
    RecognitionProgressView recognition_view_presc;
    /**
     * Shared name list. It holds medication names when LoadMedicationsFromServer or
     * setMedicationNames fills it, and template names when the template flows fill it.
     * itemTemplateClickLisnter and hideMedicaTemplate reset it to an empty list so that the
     * medication picker fetches names again.
     */
    private List<String> medications;
    /**
     * Treatments chosen for the prescription, merged by name from treatmentList.
     * isValidPrescription joins their names, and each drawn treatment row's remove tag is its
     * index in this list.
     */
    private List<Treatment> selectedTreatList;
    private MyPatientProgressDialog mProgressDialog;
    /**
     * The prescription currently opened or being edited. Its ids feed the delete, email, SMS,
     * print and share requests, so those actions need a row to have been opened first.
     */
    private PrescriptionModel prescModel;
    /**
     * Container for the rows of the read-only view; initPrescOpen binds it.
     */
    private LinearLayout lay_presc_open_medications;
    private LinearLayout lay_SaveSelectdPlan, lay_SaveSelectdTreatment;
    private View mView;
    private RecyclerView recyclerV_Presc;
    /**
     * lay_Presc wraps the list, lay_Presc_Empty_View is its empty state, and layProgressbar is the
     * loader shown while the server list is fetched.
     */
    private LinearLayout lay_Presc,
            lay_Presc_Empty_View,
            layProgressbar;
    private RelativeLayout search_commontab;
    private FloatingActionButton floatAction_AddPrescription;
    private ImageView imgV_EmptyPresc;
    private TextView txt_EmptyPresc, txt_item_presc_Open_DocName;

    /**
     * Rows shown in the list. updatePosition indexes into it for view, edit, delete and the edit
     * save, so a reorder between opening a row and saving changes which entry those operations
     * touch.
     */
    private List<PrescriptionModel> prescriptionModels;
    private Button btnSaveSelectedPlan;
    private Spinner spn_date_orderby;
    private SwipeRefreshLayout swipeRefreshLayout_Presc;
    /**
     * Last sort direction picked, "ASC" or "DESC"; it is recorded after setPresc runs.
     */
    private String orderBy = "DESC";
    /**
     * True while the medication form (lay_medicationAdd) is showing. saveSelectedPlanLisnter reads
     * it to treat the shared save button as a medication save.
     */
    public boolean isMedication = false;
    /**
     * True while the medication name picker is showing; hideMedicationSelect and
     * hideMedicaListOption clear it.
     */
    public boolean isMedicaSelect = false;
    /**
     * True while the template list is showing. setTemplateAdapter rebuilds treatmentList from
     * names only in this mode.
     */
    public boolean isSelectTemplate = false;
    /**
     * True while the treatment picker is showing. saveSelectedPlanLisnter checks it first, so it
     * takes precedence over isMedication when both are set.
     */
    public boolean isSelectTreatment = false;
    /**
     * True from editPresc until the edit save succeeds or hideAddPrescription runs. It selects the
     * edit request in saveAddPrescription and stops sub-screens from setting isAddPrescription.
     */
    public boolean isPrescriptionEdit = false;

    /**
     * Session id sent with the requests from the open view and the form. initPrescOpen and
     * initAddnewPresc refresh it, so actions taken from the view need initPrescOpen to have run.
     */
    private String sessionid;
    /**
     * Index of the row last clicked, either in prescriptionModels or in the template list.
     */
    private int updatePosition;
    private Button btnSubmitPlan, btnSubmitPlan_bottom;

    /**
     * Pipe-joined request values shared by several steps. The fill methods load them,
     * isValidPrescription rebuilds them from the form, and saveAddPrescription's callbacks copy
     * them into the stored model. prescId is used only by the edit request.
     */
    String medication, food, days, dosage, totaltablets, treatments, doctor, date, description, prescId, docArray;
    /**
     * Description copy used only by the read-only fillMedications.
     */
    private String desc;

    /**
     * Retrofit service shared by every request. Several requests execute through clone(), so the
     * Call built first is never run itself.
     */
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private List<Treatment> medicationList;
    /**
     * Opens a list row read-only. initPrescOpen runs first to bind the view's containers, then
     * fillMedications draws the rows into lay_presc_open_medications.
     */
    CustomItemClickListener itemClickLisnter = new CustomItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            try {
                updatePosition = position;
                isPrescriptionEdit = false;
                isPrescriptionView = true;
                initPrescOpen();
                isAddPrescription = false;
                // prescModel must be set before fillMedications runs, because fillMedications
                // reads the doctor and the pipe-separated fields from it.
                prescModel = prescriptionModels.get(updatePosition);
                fillMedications();
                // Runs after drawing, so the open view keeps its rows while medicaModels and
                // selectedTreatList start empty for any later form. clearViews empties only the
                // form containers, not lay_presc_open_medications.
                clearViews();
                ApiServiceFactory.hideKeyboard(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Handles the three-dot icon of the open prescription. It shows a themed popup and hides Edit
     * or Delete according to the role string.
     */
    View.OnClickListener editOptionsListner = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final Activity activity = getActivity();
            if (view.getId() == R.id.imgV_ellipsis) {

                Context wrapper = new ContextThemeWrapper(getActivity(), R.style.PopupMenu);
                PopupMenu popupMenu = new PopupMenu(wrapper, view, Gravity.CENTER);
                popupMenu.getMenuInflater().inflate(R.menu.menu_presc_details, popupMenu.getMenu());
                popupMenu.show();

                //Hiding the menu options
                String s = "";
                // Segment 1 of the dash-separated role decides Edit: "0" hides it. A null or empty
                // role leaves the item shown.
                String role = ApiServiceFactory.getRole(2);
                if (role != null) {
                    if (!TextUtils.isEmpty(role)) {
                        s = role.split("-")[1];
                        if (s.equals("0")) {
                            popupMenu.getMenu().findItem(R.id.item_presc_edit).setVisible(false);
                        }
                    }
                }
                String s1 = "";
                // Segment 2 decides Delete in the same way; again a null or empty role leaves the
                // item visible.
                String role1 = ApiServiceFactory.getRole(2);
                if (role1 != null) {
                    if (!TextUtils.isEmpty(role1)) {
                        s1 = role1.split("-")[2];
                        if (s1.equals("0")) {
                            popupMenu.getMenu().findItem(R.id.item_presc_delete).setVisible(false);
                        }
                    }
                }
                // Menu clicks arrive only after the popup is on screen, so setting the listener
                // after show() still receives them.
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        DashboardActivity activty1 = (DashboardActivity) activity;
                        switch (menuItem.getItemId()) {
                            case R.id.item_presc_edit:
                                editPresc();
                                return true;
                            case R.id.item_presc_delete:
                                deletePresc();
                                return true;
                            // Email, SMS and print each need the network; without it only a toast
                            // appears and no request is made.
                            case R.id.item_presc_email:
                                if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                                    sendEmailReminder();
                                } else {
                                    ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                                }
                                // break leaves the switch, and the final statement returns true,
                                // as the other cases do.
                                break;
                            case R.id.item_presc_sms:
                                if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                                    sendSMSReminder();
                                } else {
                                    ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                                }
                                return true;
                            case R.id.item_presc_print:
                                if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                                    doPrint();
                                } else {
                                    ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                                }
                                return true;

                            // Asks DashboardActivity to switch to display 0 through updateDisplay.
                            case android.R.id.home:
                                activty1.updateDisplay(0);
                                return true;
                        }
                        return true;
                    }
                });
            }
        }
    };
    AdapterView.OnItemSelectedListener dateSortbylistner = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String item = parent.getSelectedItem().toString();
            // Entries other than "Ascending" and "Descending" are ignored. Sorting reads from the
            // local database, and a non-empty sorted list replaces prescriptionModels.
            if (item.equals("Ascending")) {
                setPresc("ASC");
                orderBy = "ASC";
            } else if (item.equals("Descending")) {
                setPresc("DESC");
                orderBy = "DESC";
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Pull-to-refresh fetches from the server again. The refresh indicator stops through
     * onItemsLoadComplete when a non-null list arrives or when the device is offline.
     */
    SwipeRefreshLayout.OnRefreshListener swipeListner = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getPrescriptionFromServer();
        }
    };
    /**
     * Opens an empty add form, online only. Medication names are fetched now without opening the
     * picker, so the picker can later open from memory.
     */
    View.OnClickListener addPrescriptionListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                isAddPrescription = true;
                isPrescriptionEdit = false;
                search_commontab.setVisibility(View.GONE);
                floatAction_AddPrescription.setVisibility(View.GONE);
                initAddnewPresc();
                LoadMedicationsFromServer(isShowMeidication);
                lay_AddNew_Prescription.setVisibility(View.VISIBLE);
                lay_prescription_addnew.setVisibility(View.VISIBLE);
            } else {
                ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
            }

        }
    };
    /**
     * Starts dictation into the medication description when checkRecordAudipPerm returns true. A
     * later grant for REQUEST_RECORD_AUDIO, arriving in onRequestPermissionsResult, also starts
     * it.
     */
    View.OnClickListener btnMicListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ApiServiceFactory.checkRecordAudipPerm(getActivity(), REQUEST_RECORD_AUDIO)) {
                isAudioPermissionSuccess();
            }
        }
    };
    /**
     * Stops dictation and hides the speech panel. Text already written into the description stays.
     */
    View.OnClickListener btnStopMicListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            stopRecognition();
            lay_speechView_Presc.setVisibility(View.GONE);
        }
    };
    /**
     * Shared save handler for the treatment and medication sub-screens, bound to both
     * btnSaveSelectedPlan and btnSaveSelectedTreatment. The mode flags, not the button, decide
     * which branch runs.
     */
    View.OnClickListener saveSelectedPlanLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isSelectTreatment) {
                if (selectedTreatList == null) {
                    selectedTreatList = new ArrayList<>();
                }
                // Only checked entries are merged, and a name already present is kept once, so
                // saving twice with the same ticks adds nothing. Unticking here does not remove an
                // entry from selectedTreatList; removal goes through each row's remove icon.
                for (Treatment treat : treatmentList) {
                    if (treat.isChecked()) {
                        // Skip treatments that are already in the selected list
                        boolean isAvailable = false;
                        for (Treatment t : selectedTreatList) {
                            if (treat.getName().equals(t.getName())) {
                                isAvailable = true;
                                break;
                            }
                        }
                        if (!isAvailable)
                            selectedTreatList.add(treat);
                    }
                }
                showTreatSelctAdapter(selectedTreatList);
                ApiServiceFactory.hideKeyboard(getActivity());
            } else if (isMedication) {
                // When no medication is picked only a toast appears and the form stays open, with
                // medicaModels unchanged.
                if (isValidAddMedica()) {
                    if (medicaModels == null)
                        medicaModels = new ArrayList<>();
                    // The tag "EditMedication" is set by a row's edit icon in setMedicaModels,
                    // which also puts the row index on btnSaveSelectedPlan. addMedicationListner
                    // clears the tag to null, so a null tag means a new row.
                    Object tag = lay_SaveSelectdPlan.getTag();
                    if (tag != null) {
                        if (lay_SaveSelectdPlan.getTag().equals("EditMedication")) {
                            // Replaces the edited row in place, keeping its index and so its view
                            // tag; the row is redrawn by hideMedication below.
                            int position = (int) btnSaveSelectedPlan.getTag();
                            MedicaModel model = new MedicaModel();
                            model.setMedication(edt_select_Medication.getText().toString());
                            model.setDescription(edt_medica_Desc.getText().toString());
                            model.setDays(spn_prescNew_days.getSelectedItem().toString());
                            String s1 = edt_medica_mornTabCount.getText().toString();
                            String s2 = edt_medica_noonTabCount.getText().toString();
                            String s3 = edt_medica_eveTabCount.getText().toString();

                            // food holds the tablet counts as morning-noon-evening
                            String morn = "";
                            String noon = "";
                            String eve = "";
                            String food = "0-0-0";
                            // Worked example: morning "2", noon blank and evening "1" give
                            // "2-0-1". If all three are blank the default "0-0-0" is kept.
                            // isValidPrescription later turns the dashes into commas for storage.
                            if (s1.length() != 0 || s2.length() != 0 || s3.length() != 0) {
                                if (s1.length() != 0) {
                                    morn = s1;
                                } else {
                                    morn = "0";
                                }
                                if (s2.length() == 0) {
                                    noon = "0";
                                    food = morn + "-" + noon;
                                } else {
                                    noon = s2;
                                    food = morn + "-" + noon;
                                }
                                if (s3.length() > 0) {
                                    eve = s3;
                                    food = food + "-" + eve;
                                } else {
                                    eve = "0";
                                    food = food + "-" + eve;
                                }
                            }
                            model.setFood(food);
                            // Dosage takes the food spinner's text, while food above holds the
                            // tablet pattern. isValidPrescription codes the text as "1" or "2".
                            String food1 = spn_medica_food.getSelectedItem().toString();
                            model.setDosage(food1);
                            String totaltabsVal = edt_medica_totalTabs.getText().toString();
                            model.setTotaltablets(totaltabsVal);
                            medicaModels.set(position, model);
                        } else {
                            MedicaModel model = new MedicaModel();
                            model.setMedication(edt_select_Medication.getText().toString());
                            model.setDays(spn_prescNew_days.getSelectedItem().toString());
                            model.setDescription(edt_medica_Desc.getText().toString());
                            String s1 = edt_medica_mornTabCount.getText().toString();
                            String s2 = edt_medica_noonTabCount.getText().toString();
                            String s3 = edt_medica_eveTabCount.getText().toString();

                            String totaltabsVal = edt_medica_totalTabs.getText().toString();
                            model.setTotaltablets(totaltabsVal);

                            String morn = "";
                            String noon = "";
                            String eve = "";
                            String food = "0-0-0";
                            if (s1.length() != 0 || s2.length() != 0 || s3.length() != 0) {
                                if (s1.length() != 0) {
                                    morn = s1;
                                } else {
                                    morn = "0";
                                }
                                if (s2.length() == 0) {
                                    noon = "0";
                                    food = morn + "-" + noon;
                                } else {
                                    noon = s2;
                                    food = morn + "-" + noon;
                                }
                                if (s3.length() > 0) {
                                    eve = s3;
                                    food = food + "-" + eve;
                                } else {
                                    eve = "0";
                                    food = food + "-" + eve;
                                }
                            }
                            model.setFood(food);
                            String food1 = spn_medica_food.getSelectedItem().toString();
                            model.setDosage(food1);
                            medicaModels.add(model);
                        }
                    } else {
                        MedicaModel model = new MedicaModel();
                        model.setMedication(edt_select_Medication.getText().toString());
                        model.setDays(spn_prescNew_days.getSelectedItem().toString());
                        model.setDescription(edt_medica_Desc.getText().toString());
                        String s1 = edt_medica_mornTabCount.getText().toString();
                        String s2 = edt_medica_noonTabCount.getText().toString();
                        String s3 = edt_medica_eveTabCount.getText().toString();

                        String totaltabsVal = edt_medica_totalTabs.getText().toString();
                        model.setTotaltablets(totaltabsVal);

                        String morn = "";
                        String noon = "";
                        String eve = "";
                        String food = "0-0-0";
                        if (s1.length() != 0 || s2.length() != 0 || s3.length() != 0) {
                            if (s1.length() != 0) {
                                morn = s1;
                            } else {
                                morn = "0";
                            }
                            if (s2.length() == 0) {
                                noon = "0";
                                food = morn + "-" + noon;
                            } else {
                                noon = s2;
                                food = morn + "-" + noon;
                            }
                            if (s3.length() > 0) {
                                eve = s3;
                                food = food + "-" + eve;
                            } else {
                                eve = "0";
                                food = food + "-" + eve;
                            }
                        }
                        model.setFood(food);
                        String food1 = spn_medica_food.getSelectedItem().toString();
                        model.setDosage(food1);
                        medicaModels.add(model);
                    }
                    // hideMedication returns to the form and redraws medicaModels. The submit bars
                    // are then shown, since the form now has at least one medication row.
                    hideMedication();
                    lay_SubmitPlan.setVisibility(View.VISIBLE);
                    lay_SubmitPlan_bottom.setVisibility(View.VISIBLE);
                    ApiServiceFactory.hideKeyboard(getActivity());
                }
            }
        }
    };
    /**
     * Handles both submit buttons. isValidPrescription fills the shared request fields first and
     * the network is checked only afterwards, so an offline attempt still rebuilds those fields.
     */
    View.OnClickListener submitPlanLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isValidPrescription()) {
                if (ApiServiceFactory.isNetworkAvailable(dashboardActivity)) {
                    saveAddPrescription();
                } else {
                    ApiServiceFactory.showToast(dashboardActivity, getString(R.string.msg_connect_internet));
                }
            }
        }
    };
    /**
     * Opens ApiServiceFactory's custom add view in "addTreat" mode, with 0 as the last argument.
     */
    View.OnClickListener addTreatFloatLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ApiServiceFactory.showAddMedicaCustomView(dashboardActivity, "addTreat", 0);
        }
    };
    /**
     * Opens the same custom add view in "addMedica" mode.
     */
    View.OnClickListener addMedicaFloatListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ApiServiceFactory.showAddMedicaCustomView(dashboardActivity, "addMedica", 0);
        }
    };
    /**
     * Keeps edt_medica_totalTabs equal to (morning + noon + evening) times the day count while the
     * evening count is typed. For "Daily" or "SOS" the total is blanked. Parse failures, including
     * a days item that is not a number, are caught and ignored.
     */
    TextWatcher meciaEveTabListner = new TextWatcher() {
        String before_count;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The field still holds its old text here, so s3 equals before_count and s3 -
            // count_before is 0. The total briefly becomes (morning + noon) × days, and
            // afterTextChanged then puts the new value back in. Example: morning 1, noon 1,
            // evening going from 1 to 2, days "5": before gives 2 × 5 = 10, after gives 4 × 5 =
            // 20.
            try {
                before_count = s.toString();
                if (!TextUtils.isEmpty(before_count)) {
                    // An old value of "0" skips the interim update, since it adds nothing to the
                    // sum.
                    if (!before_count.equals("0")) {
                        int count_before = Integer.valueOf(before_count);
                        String s1 = edt_medica_mornTabCount.getText().toString();
                        String s2 = edt_medica_noonTabCount.getText().toString();
                        String s3 = edt_medica_eveTabCount.getText().toString();

                        int s1_count = 0, s2_count = 0, s3_count = 0;
                        if (!s1.equals("")) {
                            s1_count = Integer.valueOf(s1);
                        }
                        if (!s2.equals("")) {
                            s2_count = Integer.valueOf(s2);
                        }
                        if (!s3.equals("")) {
                            s3_count = Integer.valueOf(s3);
                            s3_count = s3_count - count_before;
                        }
                        int add_totalTabs = s1_count + s2_count + s3_count;
                        int daysCount = 0, totalSum = add_totalTabs;
                        if (!spn_prescNew_days.getSelectedItem().toString().equals("Daily") &&
                                !spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            daysCount = Integer.valueOf(spn_prescNew_days.getSelectedItem().toString());
                            // A day count of 0 leaves the sum unmultiplied rather than zeroing it.
                            if (daysCount != 0) {
                                totalSum = add_totalTabs * daysCount;
                            }
                            String totalsum_String = String.valueOf(totalSum);
                            // Any minus sign is dropped, so a negative product shows as its digits
                            // only.
                            boolean contains = totalsum_String.contains("-");
                            if (contains) {
                                totalsum_String = String.valueOf(totalSum).replace("-", "");
                            }
                            edt_medica_totalTabs.setText("" + totalsum_String);
                        } else {
                            edt_medica_totalTabs.setText("");
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                // Reads the new evening value from the editable and the morning and noon values
                // from their views; an empty field counts as 0.
                String e_Tabcount = editable.toString();
                if (!TextUtils.isEmpty(e_Tabcount)) {
                    if (!e_Tabcount.equals("")) {
                        int count_eveneing = Integer.valueOf(e_Tabcount);
                        String s1 = edt_medica_mornTabCount.getText().toString();
                        String s2 = edt_medica_noonTabCount.getText().toString();

                        int s1_count = 0, s2_count = 0, s3_count = 0;
                        if (!s1.equals("")) {
                            s1_count = Integer.valueOf(s1);
                        }
                        if (!s2.equals("")) {
                            s2_count = Integer.valueOf(s2);
                        }
                        if (!e_Tabcount.equals("")) {
                            s3_count = Integer.valueOf(e_Tabcount);
                        }
                        int add_totalTabs = s1_count + s2_count + s3_count;
                        int daysCount = 0, totalSum = add_totalTabs;
                        if (!spn_prescNew_days.getSelectedItem().toString().equals("Daily") &&
                                !spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            daysCount = Integer.valueOf(spn_prescNew_days.getSelectedItem().toString());
                            if (daysCount != 0) {
                                totalSum = add_totalTabs * daysCount;
                            }
                            String totalsum_String = String.valueOf(totalSum);
                            boolean contains = totalsum_String.contains("-");
                            if (contains) {
                                totalsum_String = String.valueOf(totalSum).replace("-", "");
                            }
                            edt_medica_totalTabs.setText("" + totalsum_String);
                        } else {
                            edt_medica_totalTabs.setText("");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Same total rule as the evening watcher, driven by the noon field. Its beforeTextChanged
     * likewise subtracts the old noon value from itself, so the interim total is (morning +
     * evening) × days.
     */
    TextWatcher medicaNoonTabLisnter = new TextWatcher() {
        String before_count;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            try {
                before_count = s.toString();
                if (!TextUtils.isEmpty(before_count)) {
                    if (!before_count.equals("0")) {
                        int count_before = Integer.valueOf(before_count);
                        String s1 = edt_medica_mornTabCount.getText().toString();
                        String s2 = edt_medica_noonTabCount.getText().toString();
                        String s3 = edt_medica_eveTabCount.getText().toString();

                        int s1_count = 0, s2_count = 0, s3_count = 0;
                        if (!s1.equals("")) {
                            s1_count = Integer.valueOf(s1);
                        }
                        if (!s2.equals("")) {
                            s2_count = Integer.valueOf(s2);
                            s2_count = s2_count - count_before;
                        }
                        if (!s3.equals("")) {
                            s3_count = Integer.valueOf(s3);
                        }
                        int add_totalTabs = s1_count + s2_count + s3_count;
                        int daysCount = 0, totalSum = add_totalTabs;
                        if (!spn_prescNew_days.getSelectedItem().toString().equals("Daily") &&
                                !spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            daysCount = Integer.valueOf(spn_prescNew_days.getSelectedItem().toString());
                            if (daysCount != 0) {
                                totalSum = add_totalTabs * daysCount;
                            }
                            String totalsum_String = String.valueOf(totalSum);
                            boolean contains = totalsum_String.contains("-");
                            if (contains) {
                                totalsum_String = String.valueOf(totalSum).replace("-", "");
                            }
                            edt_medica_totalTabs.setText("" + totalsum_String);
                        } else {
                            edt_medica_totalTabs.setText("");
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                // Sums the new noon text with the current morning and evening texts, each empty
                // one counting as 0, then multiplies by the day count.
                String n_Tabcount = editable.toString();
                if (!TextUtils.isEmpty(n_Tabcount)) {
                    int count_Noon = Integer.valueOf(n_Tabcount);
                    String s1 = edt_medica_mornTabCount.getText().toString();
                    String s3 = edt_medica_eveTabCount.getText().toString();

                    int s1_count = 0, s2_count = 0, s3_count = 0;
                    if (!TextUtils.isEmpty(s1)) {
                        s1_count = Integer.valueOf(s1);
                    }
                    if (!TextUtils.isEmpty(n_Tabcount)) {
                        s2_count = Integer.valueOf(n_Tabcount);
                    }
                    if (!TextUtils.isEmpty(s3)) {
                        s3_count = Integer.valueOf(s3);
                    }

                    int add_totalTabs = s1_count + s2_count + s3_count;
                    int daysCount = 0, totalSum = add_totalTabs;
                    if (!spn_prescNew_days.getSelectedItem().toString().equals("Daily") &&
                            !spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                        daysCount = Integer.valueOf(spn_prescNew_days.getSelectedItem().toString());
                        if (daysCount != 0) {
                            totalSum = add_totalTabs * daysCount;
                        }
                        String totalsum_String = String.valueOf(totalSum);
                        boolean contains = totalsum_String.contains("-");
                        if (contains) {
                            totalsum_String = String.valueOf(totalSum).replace("-", "");
                        }
                        edt_medica_totalTabs.setText("" + totalsum_String);
                    } else {
                        edt_medica_totalTabs.setText("");
                    }

                }
            } catch (Exception e) {

            }
        }
    };
    /**
     * Same total rule, driven by the morning field; its beforeTextChanged shows (noon + evening) ×
     * days in the interim.
     */
    TextWatcher medicaMornTabLisnter = new TextWatcher() {
        String before_count;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            try {
                before_count = s.toString();
                if (!TextUtils.isEmpty(before_count)) {
                    if (!before_count.equals("0")) {
                        int count_before = Integer.valueOf(before_count);
                        String s1 = edt_medica_mornTabCount.getText().toString();
                        String s2 = edt_medica_noonTabCount.getText().toString();
                        String s3 = edt_medica_eveTabCount.getText().toString();

                        int s1_count = 0, s2_count = 0, s3_count = 0;
                        if (!TextUtils.isEmpty(s1)) {
                            s1_count = Integer.valueOf(s1);
                            s1_count = s1_count - count_before;
                        }
                        if (!TextUtils.isEmpty(s2)) {
                            s2_count = Integer.valueOf(s2);
                        }
                        if (!TextUtils.isEmpty(s3)) {
                            s3_count = Integer.valueOf(s3);
                        }
                        int add_totalTabs = s1_count + s2_count + s3_count;
                        int daysCount = 0, totalSum = add_totalTabs;
                        if (!spn_prescNew_days.getSelectedItem().toString().equals("Daily") &&
                                !spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            daysCount = Integer.valueOf(spn_prescNew_days.getSelectedItem().toString());
                            if (daysCount != 0) {
                                totalSum = add_totalTabs * daysCount;
                            }
                            String totalsum_String = String.valueOf(totalSum);
                            boolean contains = totalsum_String.contains("-");
                            if (contains) {
                                totalsum_String = String.valueOf(totalSum).replace("-", "");
                            }
                            edt_medica_totalTabs.setText("" + totalsum_String);
                        } else {
                            edt_medica_totalTabs.setText("");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                String mTabCount = editable.toString();
                // Unlike the other two watchers, this one has no else branch, so with "Daily" or
                // "SOS" selected the total keeps whatever it held.
                if (!TextUtils.isEmpty(mTabCount)) {

                    String s2 = "", s3 = "";
                    s2 = edt_medica_noonTabCount.getText().toString();
                    s3 = edt_medica_eveTabCount.getText().toString();
                    int s1_count = 0, s2_count = 0, s3_count = 0;
                    if (!TextUtils.isEmpty(mTabCount)) {
                        s1_count = Integer.valueOf(mTabCount);
                    }
                    if (!TextUtils.isEmpty(s2)) {
                        s2_count = Integer.valueOf(s2);
                    }
                    if (!TextUtils.isEmpty(s3)) {
                        s3_count = Integer.valueOf(s3);
                    }
                    int add_totalTabs = s1_count + s2_count + s3_count;
                    int daysCount = 0, totalSum = add_totalTabs;
                    if (!spn_prescNew_days.getSelectedItem().toString().equals("Daily") &&
                            !spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                        daysCount = Integer.valueOf(spn_prescNew_days.getSelectedItem().toString());
                        if (daysCount != 0) {
                            totalSum = add_totalTabs * daysCount;
                        }
                        String totalsum_String = String.valueOf(totalSum);
                        boolean contains = totalsum_String.contains("-");
                        if (contains) {
                            totalsum_String = String.valueOf(totalSum).replace("-", "");
                        }
                        edt_medica_totalTabs.setText("" + totalsum_String);
                    }
                }
            } catch (Exception e) {

            }
        }
    };
    /**
     * Opens the medication name picker from the name field. The form and the list are hidden, and
     * the shared save button stays hidden until a name is picked; hideMedicationSelect shows it
     * again.
     */
    View.OnClickListener medicaSelectLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            isMedication = false;
            isMedicaSelect = true;
            // Edit mode keeps isAddPrescription false; outside it, the picker counts as part of
            // the add flow.
            if (!isPrescriptionEdit) {
                isAddPrescription = true;
            }
            lay_medicationAdd.setVisibility(View.GONE);
            lay_presc_select_treatment.setVisibility(View.GONE);
            lay_Presc_Empty_View.setVisibility(View.GONE);
            lay_medicationSelect.setVisibility(View.VISIBLE);
            lay_Presc.setVisibility(View.GONE);
            lay_AddNew_Prescription.setVisibility(View.GONE);
            btnSaveSelectedPlan.setVisibility(View.GONE);
            showMedicationListAdapter();
        }
    };
    /**
     * Applies a clicked template to the form. The form is rebound and cleared first, so template
     * rows replace whatever was entered. The position indexes prescripTempModels, because the
     * template list was built from those names in the same order.
     */
    CustomItemClickListener itemTemplateClickLisnter = new CustomItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            try {
                updatePosition = position;
                if (!isPrescriptionEdit) {
                    isAddPrescription = true;
                }
                initAddnewPresc();
                clearViews();
                // Dropping the template names makes showMedicationListAdapter fetch medication
                // names again the next time the picker opens.
                medications = new ArrayList<>();

                // The fetch is asynchronous and fills medications, not prescripTempModels, so the
                // lookup below uses whatever templates are already loaded.
                if (prescripTempModels == null || prescripTempModels.size() == 0)
                    LoadMedicationsFromServer(isShowMeidication);
                PrescripTempModel model = prescripTempModels.get(position);
                fillTemplateMedications(model);
                ApiServiceFactory.hideKeyboard(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Shows the template list. Names come from prescripTempModels when they are loaded; otherwise
     * getTemplatesFromServer tries the local template table and then the server.
     */
    View.OnClickListener addTemplateLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            isSelectTemplate = true;
            isSelectTreatment = false;
            isMedicaSelect = false;
            isMedication = false;

            // INVISIBLE hides the save bar but keeps its space in the layout. A template is
            // applied by clicking it, not by saving.
            lay_SaveSelectdPlan.setVisibility(View.INVISIBLE);
            lay_Presc_Empty_View.setVisibility(View.GONE);
            lay_medicationAdd.setVisibility(View.GONE);
            lay_AddNew_Prescription.setVisibility(View.GONE);
            lay_presc_select_treatment.setVisibility(View.VISIBLE);

            if (prescripTempModels == null || prescripTempModels.size() == 0) {
                getTemplatesFromServer();

            } else {
                medications = new ArrayList<>();
                for (PrescripTempModel model : prescripTempModels) {
                    medications.add(model.getName());
                }
                if (medications.size() > 0) {
                    setTemplateAdapter();
                }
            }
        }
    };
    /**
     * Shows the treatment picker with its own save bar. setAddTreatAdapter reloads treatments from
     * the local database and ticks those already selected.
     */
    View.OnClickListener addTreatLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            isSelectTreatment = true;
            isSelectTemplate = false;
            // Outside edit mode isAddPrescription becomes false while the picker is open;
            // hideSelectTreat sets it back.
            if (!isPrescriptionEdit) {
                isAddPrescription = false;
            }
            lay_medicationAdd.setVisibility(View.GONE);
            lay_AddNew_Prescription.setVisibility(View.GONE);
            lay_Presc_Empty_View.setVisibility(View.GONE);
            lay_Presc.setVisibility(View.GONE);
            lay_presc_select_treatment.setVisibility(View.VISIBLE);
            btnSaveSelectedTreatment.setVisibility(View.VISIBLE);
            btnSaveSelectedPlan.setVisibility(View.GONE);
            lay_SaveSelectdTreatment.setVisibility(View.VISIBLE);
            setAddTreatAdapter();
        }
    };
    /**
     * Opens an empty medication form for a new row. Clearing the save bar's tag makes
     * saveSelectedPlanLisnter append instead of replace. The bar itself stays hidden until a name
     * is chosen in the picker.
     */
    View.OnClickListener addMedicationListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isPrescriptionView = false;
            lay_SaveSelectdPlan.setVisibility(View.GONE);
            lay_SaveSelectdPlan.setTag(null);
            isMedication = true;
            if (!isPrescriptionEdit) {
                isAddPrescription = false;
            }
            isSelectTreatment = false;
            lay_medicationAdd.setVisibility(View.VISIBLE);
            lay_AddNew_Prescription.setVisibility(View.GONE);
            lay_medicationSelect.setVisibility(View.GONE);
            lay_Presc_Empty_View.setVisibility(View.GONE);
            lay_Presc.setVisibility(View.GONE);
            // showmedicaSpinners resets the inputs and rebinds both spinners, including the
            // day-count listener that recomputes the total.
            showmedicaSpinners();
        }
    };
    /**
     * Opens the date picker at calendar's date. calendar is set to now in initAddnewPresc and is
     * not moved by picks, so the picker opens on the day initAddnewPresc last ran.
     */
    View.OnClickListener prescDateListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            com.wdullaer.materialdatetimepicker.date.DatePickerDialog datePickerDialog =
                    com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(new DateListner(),
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
            // This date picker's show overload takes the platform FragmentManager, hence
            // getFragmentManager() on the activity.
            datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    };

    public PrescriptionFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the two strings in the arguments bundle so they survive the fragment being
     * re-created; onCreate reads them back into mParam1 and mParam2.
     */
    public static PrescriptionFragment newInstance(String param1, String param2) {
        PrescriptionFragment fragment = new PrescriptionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * initViews must run before the load, because it binds the list views and reads the patient id
     * that getPrescriptionFromServer uses.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_prescription, container, false);
        initViews();
        // Loaddb's onPostExecute runs on the main thread after this method has already returned
        // the view, so the first fetch begins once the fragment's view exists.
        new Loaddb().execute();
        return mView;
    }

    /**
     * Shows the current patient's prescriptions from the local PrescDbAdapter store, or the empty
     * view when there are none, and hides the loader.
     */
    private void setLocalDb() {
        layProgressbar.setVisibility(View.GONE);
        PrescDbAdapter prescDbAdapter = new PrescDbAdapter();
        prescriptionModels = prescDbAdapter.getPrescriptionList(patientId);
        if (prescriptionModels != null && prescriptionModels.size() > 0) {
            setPrescAdapter(prescriptionModels);
            onItemsLoadComplete();
        } else {
            lay_Presc.setVisibility(View.GONE);
            lay_Presc_Empty_View.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the list from the server when online and from PrescDbAdapter otherwise. Online, a null
     * list in the reply shows the empty view. Offline, a toast explains the missing connection and
     * the refresh indicator is stopped.
     */
    private void getPrescriptionFromServer() {
        if (ApiServiceFactory.isNetworkAvailable(dashboardActivity)) {
            layProgressbar.setVisibility(View.VISIBLE);
            // The session id is read fresh here, not from the sessionid field, which is set only
            // once a row or the form has been opened.
            String sessionId = ApiServiceFactory.getsessionId(dashboardActivity);
            Call<ResponseBody> call = apiService.requestGetPrescription("getprescription", sessionId, patientId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    layProgressbar.setVisibility(View.GONE);
                    try {
                        // When the body is missing, response.body() is null and the catch below
                        // takes over, leaving the current list as it was.
                        String result = response.body().string().toString();
                        if (result != null) {
                            PrescListModel model = new Gson().fromJson(result, PrescListModel.class);
                            // An empty but non-null list still switches to the list view rather
                            // than the empty view.
                            if (model.getPrescriptionModelList() != null) {
                                lay_Presc.setVisibility(View.VISIBLE);
                                lay_Presc_Empty_View.setVisibility(View.GONE);
                                prescriptionModels = model.getPrescriptionModelList();
                                // The server's order is reversed before display; the local store's
                                // order is used as it comes.
                                Collections.reverse(prescriptionModels);
                                setPrescAdapter(prescriptionModels);
                                onItemsLoadComplete();
                            } else {
                                lay_Presc.setVisibility(View.GONE);
                                lay_Presc_Empty_View.setVisibility(View.VISIBLE);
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
        } else {
            layProgressbar.setVisibility(View.GONE);
            PrescDbAdapter prescDbAdapter = new PrescDbAdapter();
            prescriptionModels = prescDbAdapter.getPrescriptionList(patientId);
            if (prescriptionModels != null && prescriptionModels.size() > 0) {
                setPrescAdapter(prescriptionModels);
                onItemsLoadComplete();
            } else {
                lay_Presc.setVisibility(View.GONE);
                lay_Presc_Empty_View.setVisibility(View.VISIBLE);
            }
            ApiServiceFactory.showToastNotInternet(dashboardActivity, getString(R.string.msg_connect_internet));
            // Called a second time on this path; stopping the refresh indicator again has no
            // further effect.
            onItemsLoadComplete();
        }
    }

    /**
     * Reloads prescriptionModels from the local store without redrawing the list.
     */
    private void getPrescLocaldb() {
        PrescDbAdapter dbAdapter = new PrescDbAdapter();
        prescriptionModels = dbAdapter.getPrescriptionList(patientId);
    }

    private void onItemsLoadComplete() {
        swipeRefreshLayout_Presc.setRefreshing(false);
    }

    /**
     * Shows lay_Progressbar, a different view from the layProgressbar used by the list loads.
     */
    public void showProgressbar() {
        lay_Progressbar.setVisibility(View.VISIBLE);
    }

    public void hideProgressbar() {
        lay_Progressbar.setVisibility(View.GONE);
    }

    /**
     * Adds one name to the picker list, re-sorts it by String's natural order (capitals before
     * lower case) and rebinds the picker. Picking a name returns to the medication form with that
     * name filled in.
     */
    public void setMedicationNames(String medication) {
        if (medications == null) {
            medications = new ArrayList<>();
        }
        medications.add(medication);
        Collections.sort(medications);
        MedicationAdapter adapter = new MedicationAdapter(dashboardActivity, medications, new CustomItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                hideMedicationSelect();
                edt_select_Medication.setText(medications.get(position));
            }
        });
        recyclerV_Medications.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerV_Medications.setAdapter(adapter);

    }

    /**
     * A null or empty list leaves the recycler's current adapter untouched. Otherwise a new
     * PrescriptionAdapter is bound, with itemClickLisnter opening rows.
     */
    private void setPrescAdapter(List<PrescriptionModel> list) {
        if (list != null && list.size() > 0) {
            recyclerV_Presc.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            PrescriptionAdapter prescriptionAdapter = new PrescriptionAdapter(dashboardActivity, list, itemClickLisnter, recyclerV_Presc);
            recyclerV_Presc.setAdapter(prescriptionAdapter);
        }
    }

    /**
     * Rebuilds medicaModels from prescModel's pipe-separated fields for the read-only view, then
     * draws them. Example: medication "A|B|", dosage "1|2|" and days "5|Daily|" give row A (dosage
     * 1, days 5) and row B (dosage 2, days Daily).
     */
    private void fillMedications() {
        if (medicaModels == null) {
            medicaModels = new ArrayList<>();
        } else {
            medicaModels.clear();
        }
        // Shows the prescribing doctor's name in the open view's header.
        txt_item_presc_Open_DocName.setText(prescModel.getDocName());
        medication = "";
        food = "";
        days = "";
        desc = "";
        dosage = "";
        medication = prescModel.getMedication();
        food = prescModel.getFood();
        days = prescModel.getDays();
        desc = prescModel.getDescription();
        dosage = prescModel.getDosage();
        // Total tablets is used only in the single-entry branch; rows built in the pipe branch get
        // no total-tablets value from here.
        totaltablets = prescModel.getTotalTablets();

        if (medication.contains("|")) {
            // String.split drops trailing empty strings, so the pipe-terminated "A|B|" yields
            // ["A","B"] and "A|" yields ["A"]; days keeps them, for the blank days item. A value
            // with no pipe at all takes the single-entry branch below.
            String[] medicaArray = medication.split("\\|");
            String[] mDosageArra = dosage.split("\\|");
            String[] mFoodArray = food.split("\\|");
            String[] mDays = days.split("\\|", -1);
            String[] mDescription = desc.split("\\|");
            for (int i = 0; i < medicaArray.length; i++) {
                MedicaModel model = new MedicaModel();
                // Each field is set in its own try, so a shorter array, such as a description with
                // fewer entries, only leaves that field unset on the later rows.
                try {
                    model.setMedication(medicaArray[i]);
                } catch (Exception e) {
                }
                try {
                    model.setDosage(mDosageArra[i]);
                } catch (Exception e) {
                }
                try {
                    model.setFood(mFoodArray[i]);
                } catch (Exception e) {
                }
                try {
                    model.setDescription(mDescription[i]);
                } catch (Exception e) {
                }
                try {
                    model.setDays(mDays[i]);
                } catch (Exception e) {
                }
                medicaModels.add(model);
            }
        } else {
            MedicaModel model = new MedicaModel();
            model.setMedication(medication);
            model.setDosage(dosage);
            model.setFood(food);
            // In the single-entry branch a stray pipe is removed from the description.
            if (desc != null) {
                if (desc.contains("|")) {
                    desc = desc.replace("|", "");
                }
            }
            model.setTotaltablets(totaltablets);
            model.setDescription(desc);
            model.setDays(days);
            medicaModels.add(model);
        }
        setMedicaModels(medicaModels);
    }

    /**
     * Switches to the read-only view. It binds the header and row containers, refreshes the
     * session id and hooks up the three-dot menu, then hides the list, the search bar and the add
     * button.
     */
    private void initPrescOpen() {
        txt_item_presc_Open_DocName = (TextView) mView.findViewById(R.id.txt_item_presc_Open_DocName);
        lay_presc_open_medications = (LinearLayout) mView.findViewById(R.id.lay_presc_open_medications);
        lay_presc_medication_views = (LinearLayout) mView.findViewById(R.id.lay_presc_medication_views);
        sessionid = ApiServiceFactory.getsessionId(dashboardActivity);
        ImageView imgV_prescDots = (ImageView) mView.findViewById(R.id.imgV_ellipsis);
        imgV_prescDots.setOnClickListener(editOptionsListner);
        lay_Presc.setVisibility(View.GONE);
        floatAction_AddPrescription.setVisibility(View.GONE);
        lay_prescOpen_Fragment.setVisibility(View.VISIBLE);
        search_commontab.setVisibility(View.GONE);
    }

    /**
     * Asks the server to render this prescription as HTML through the generatepdf action, and
     * passes a non-empty html field on to sendFile. The dialog is dismissed on both success and
     * failure.
     */
    private void sendViaWhatsapp() {
        progressDialog = new ProgressDialog(dashboardActivity, R.style.customProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Call<ResponseBody> call = apiService.requestGeneratePdfMedication("generatepdf", sessionid, prescModel.getPrescId(), patientId);
        call.clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                try {
                    String result = response.body().string().toString();
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        String html = jsonObject.get("html").toString();
                        if (html != null) {
                            if (html.length() > 0) {
                                sendFile(html);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Writes the HTML to the fixed file and shares it as application/pdf with the single app
     * package set on the intent. The "jid" extra carries the clinic's phone code in front of the
     * patient's number. Without a phone code only a toast appears.
     */
    private void sendFile(String html) {
        writeToFile(html);
        try {
            // Same directory and file name that writeToFile used, so the shared file is the one
            // just written.
            File file = new File(getPrescriptionDir(), "Jithya_Prescription.pdf");
            Uri path = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // For 24 and above use FileProvide class
                path = FileProvider.getUriForFile(getActivity(), "com.app.jitya.fileprovider",
                        file);
            } else {
                // For below 24
                path = Uri.fromFile(file);
            }
            String msgHead = "Prescription (ID : " + prescModel.getPrescId() + ") of";
            String msgDocName = prescModel.getDocName() + " on ";
            String msgDate = prescModel.getDate() + " ";
            String msgmedica = prescModel.getMedication() + " ";
            String msgDosage = prescModel.getDosage();
            String msgfoodConsume = prescModel.getFood();
            String msgFor = "for " + prescModel.getDays() + " ";
            String msgTotalTabs = prescModel.getTotalTablets();
            // The phone number belongs to the patient selected in DashboardActivity, and the phone
            // code comes from the clinic details in ClidetailsDbAdapter.
            String phn = dashboardActivity.getSelectedPatientProfileDetails().getMobile();
            ClidetailsDbAdapter clidetailsDbAdapter = new ClidetailsDbAdapter();
            clidetail = clidetailsDbAdapter.getClidetail();

            String countryCode = clidetail.getPhoneCode();
            if (!TextUtils.isEmpty(countryCode)) {
                Intent smsIntent = new Intent();
                smsIntent.setAction(Intent.ACTION_SEND);

                smsIntent.putExtra("jid", countryCode + phn + "@s.whatsapp.net");//phone number without "+" prefix
                smsIntent.putExtra(Intent.EXTRA_STREAM, path);


                smsIntent.setType("application/pdf");
                smsIntent.setPackage("com.whatsapp");
                // createChooser wraps the intent; because the package is fixed, only that app can
                // receive it.
                startActivity(Intent.createChooser(smsIntent, "Share"));
            } else {
                ApiServiceFactory.showToast(getActivity(), "Somthing Went Wrong , Contact Admin!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the app-specific Downloads directory on external storage, which needs no storage
     * permission. getExternalFilesDir returns null when that storage is unavailable, and internal
     * files are used then.
     */
    private File getPrescriptionDir() {
        File dir = getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = getContext().getFilesDir();
        }
        return dir;
    }

    /**
     * Converts the HTML with PdfConverter into Jithya_Prescription.pdf inside getPrescriptionDir
     * and returns that file's absolute path. An IOException is logged and the path is still
     * returned.
     */
    public String writeToFile(String result) {
        File root = getPrescriptionDir();

        File dirs = new File(root.getAbsolutePath());
        if (!dirs.exists())
            dirs.mkdirs();
        PdfDocument pdfDocument = new PdfDocument();
        File file = new File(dirs, "Jithya_Prescription.pdf");
        try {
            file.createNewFile();
            PdfConverter.getInstance().convert(getContext(), result, file);
            FileOutputStream out = new FileOutputStream(file);
            byte[] data = result.getBytes();
            out.write(data);
            out.flush();
            out.close();

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(out);
            pdfDocument.writeTo(new FileOutputStream(result));
            outputStreamWriter.append(result);
            outputStreamWriter.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
        return file.getAbsolutePath();
    }

    /**
     * Asks for confirmation, then deletes prescModel on the server. Only a reply whose success
     * field equals "Success" removes it from the local store and from prescriptionModels at
     * updatePosition, returns to the list and clears the form data.
     */
    private void deletePresc() {
        new MaterialDialog.Builder(getActivity())
                .title("Prescription")
                .titleColor(Color.BLACK)
                .contentColor(Color.BLACK)
                .backgroundColor(Color.WHITE)
                .content("Are you sure want to delete?")
                .positiveText("YES")
                .negativeText("CANCEL")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (ApiServiceFactory.isNetworkAvailable(getActivity())) {

                            // A one-element array lets the anonymous callback assign the result,
                            // since captured locals must be effectively final.
                            final String result[] = new String[1];
                            progressDialog = new ProgressDialog(dashboardActivity, R.style.customProgressDialog);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setMessage("Loading...");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            // The request uses prescModel's own patient id and prescription id.
                            Call<ResponseBody> call = apiService.requestPrescDelete("deleteprescription", sessionid, prescModel.getPatientId(), prescModel.getPrescId());
                            call.clone().enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    progressDialog.dismiss();
                                    try {
                                        result[0] = response.body().string().toString();
                                        if (result[0] != null) {
                                            JSONObject jsonObject = new JSONObject(result[0]);
                                            String success = jsonObject.get("success").toString();
                                            if (success.equals("Success")) {
                                                ApiServiceFactory.showToast(dashboardActivity, "Prescription deleted succesfully");
                                                PrescDbAdapter prescDbAdapter = new PrescDbAdapter();
                                                prescDbAdapter.deletePresc(prescModel.getPrescId());
                                                prescriptionModels.remove(updatePosition);
                                                lay_Presc.setVisibility(View.VISIBLE);
                                                lay_Presc_Empty_View.setVisibility(View.GONE);
                                                setPrescAdapter(prescriptionModels);
                                                // Same role rule as in initViews: a first segment of
                                                // "0" keeps the add button hidden, and any other
                                                // role, or an empty one, shows it and rebinds its
                                                // click.
                                                if (!TextUtils.isEmpty(acRole)) {
                                                    acRole = acRole.split("-")[0];
                                                    if (acRole.equals("0")) {
                                                        floatAction_AddPrescription.setVisibility(View.GONE);
                                                    } else {
                                                        floatAction_AddPrescription.setVisibility(View.VISIBLE);
                                                        floatAction_AddPrescription.setOnClickListener(addPrescriptionListner);
                                                        floatAction_AddPrescription.bringToFront();
                                                    }
                                                } else {
                                                    floatAction_AddPrescription.setVisibility(View.VISIBLE);
                                                    floatAction_AddPrescription.setOnClickListener(addPrescriptionListner);
                                                    floatAction_AddPrescription.bringToFront();
                                                }
                                                search_commontab.setVisibility(View.VISIBLE);
                                                lay_prescription_addnew.setVisibility(View.GONE);
                                                isPrescriptionEdit = false;
                                                lay_prescOpen_Fragment.setVisibility(View.GONE);
                                                clearViews();
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {

                                }
                            });
                        } else {
                            ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();

    }

    /**
     * Asks the server to email this prescription. A reply whose error field is "No E-mail id"
     * reports the missing address. Any other error value, or a body with no error field (get
     * throws and the inner catch runs), is reported as sent.
     */
    private void sendEmailReminder() {
        Call<ResponseBody> call = apiService.requestMedicaEmailReminder("sendemail", sessionid, prescModel.getPatientId(), prescModel.getPrescId());
        call.clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                final String result[] = new String[1];
                try {
                    result[0] = response.body().string().toString();
                    if (result[0] != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result[0]);
                            String error = jsonObject.get("error").toString();
                            if (error.equals("No E-mail id")) {
                                ApiServiceFactory.showToast(getActivity(), "This Patient Don't Have Email-Id");
                            } else {
                                ApiServiceFactory.showToast(getActivity(), "Email sent succesfully");
                            }
                        } catch (Exception e) {
                            ApiServiceFactory.showToast(getActivity(), "Email sent succesfully");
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
     * Asks the server to send an SMS for this prescription. Nothing is shown when the request
     * fails at the network level.
     */
    private void sendSMSReminder() {
        Call<ResponseBody> call = apiService.requestSendSMSPresc("sendsms", sessionid, prescModel.getPatientId(), prescModel.getPrescId());
        call.clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                final String result[] = new String[1];
                try {
                    result[0] = response.body().string().toString();
                    // A reply with a non-empty error_msg shows that message; any other readable
                    // body counts as sent.
                    if (result[0] != null) {
                        String error_msg = "";
                        try {
                            error_msg = new JSONObject(result[0]).optString("error_msg");
                        } catch (Exception e1) {
                        }
                        if (TextUtils.isEmpty(error_msg)) {
                            ApiServiceFactory.showToast(getActivity(), "SMS Sent SuccessFully");
                        } else {
                            ApiServiceFactory.showToast(getActivity(), error_msg);
                        }
                    }
                } catch (Exception e) {
                    // Reached when reading or handling the body throws. The fallback tries once
                    // more to read error_msg from whatever was read, and any failure there is only
                    // logged.
                    e.printStackTrace();
                    try {
                        JSONObject jsonObject = new JSONObject(result[0]);
                        String error_msg = jsonObject.get("error_msg").toString();
                        ApiServiceFactory.showToast(getActivity(), error_msg);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Same generatepdf request as the share path, but the html goes to printJob. A reply that
     * cannot be parsed is ignored without a message.
     */
    private void doPrint() {
        progressDialog = new ProgressDialog(dashboardActivity, R.style.customProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Call<ResponseBody> call = apiService.requestGeneratePdfMedication("generatepdf", sessionid, prescModel.getPrescId(), patientId);
        call.clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                try {
                    String result = response.body().string().toString();
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        String html = jsonObject.get("html").toString();
                        if (html != null) {
                            if (html.length() > 0) {
                                printJob(html);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Loads the HTML into an off-screen WebView and prints it once loading completes.
     */
    private void printJob(String html) {
        WebView webView = new WebView(getActivity());
        // Held until the page has loaded; the print job is made only then.
        printWebView = webView;
        // createPrintDocumentAdapter renders only what the WebView already holds, so the print job
        // has to wait for onPageFinished.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                createWebPrintJob(view);
            }
        });
        // With a null base URL, relative links in the HTML have nothing to resolve against. The
        // text is decoded as UTF-8.
        webView.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null);
    }

    /**
     * Starts PrintJobMonitorService, then hands the WebView's print adapter to the system
     * PrintManager under the job name "Prescription PDF" with default attributes. printJob does
     * not keep the returned PrintJob.
     */
    private PrintJob createWebPrintJob(WebView webView) {
        PrintManager printManager = (PrintManager) getActivity()
                .getSystemService(Context.PRINT_SERVICE);
        getActivity().startService(new Intent(getActivity(), PrintJobMonitorService.class));
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
        String jobName = "Prescription PDF";
        PrintJob printJob = printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
        return printJob;
    }

    /**
     * Switches the open prescription to the edit form. The flags are set before initAddnewPresc so
     * that sub-screens opened from the form keep edit mode. The model at updatePosition becomes
     * prescModel and is loaded into the form.
     */
    private void editPresc() {
        isPrescriptionEdit = true;
        isPrescriptionView = false;
        isAddPrescription = false;
        initAddnewPresc();
        lay_prescOpen_Fragment.setVisibility(View.GONE);
        lay_AddNew_Prescription.setVisibility(View.VISIBLE);
        if (prescriptionModels == null || prescriptionModels.size() == 0) {
            LoadMedicationsFromServer(isShowMeidication);
        }
        PrescriptionModel model = prescriptionModels.get(updatePosition);
        prescModel = model;
        fillMedications(model);
    }

    /**
     * Loads a saved prescription into the edit form: doctor, date, treatments and medication rows.
     * It then draws the rows and returns from any picker to the form.
     */
    private void fillMedications(PrescriptionModel model) {
        lay_SubmitPlan_bottom.setVisibility(View.VISIBLE);
        lay_SubmitPlan.setVisibility(View.VISIBLE);
        search_commontab.setVisibility(View.GONE);
        lay_prescription_addnew.setVisibility(View.VISIBLE);
        lay_Presc.setVisibility(View.GONE);
        floatAction_AddPrescription.setVisibility(View.GONE);
        String docName = model.getDocName();
        int selectedDocPos = 0;
        // selectedDocPos counts the doctorsList entries before the first case-insensitive name
        // match; with no match it ends at doctorsList.size().
        for (Doctors doc : doctorsList) {
            if (doc.getName().equalsIgnoreCase(docName)) {
                break;
            }
            selectedDocPos++;
        }
        // the spinner's first entry is "Select Doctor"
        spn_prescNew_doc.setSelection(selectedDocPos + 1);
        date = model.getDate();
        // changeSqlFtoDate converts the stored date for display. Any dashes in its result become
        // slashes, the form's separator, which changeMysqlFormate turns back on submit.
        date = ApiServiceFactory.changeSqlFtoDate(date);
        if (date.contains("-")) {
            edt_prescNew_date.setText(date.replace("-", "/"));
        } else
            edt_prescNew_date.setText(date);

        medication = "";
        medication = model.getMedication();
        if (model.getTreatmentName() != null)
            treatments = "";
        treatments = model.getTreatmentName();
        dosage = model.getDosage();
        food = model.getFood();
        doctor = model.getDocName();
        days = model.getDays();
        food = model.getFood();
        description = model.getDescription();
        totaltablets = model.getTotalTablets();
        prescId = model.getPrescId();

        // Treatments are appended to selectedTreatList, and entries already in it stay.
        if (selectedTreatList == null) {
            selectedTreatList = new ArrayList<>();
        }
        if (treatments != null && treatments.length() > 0) {
            if (treatments.contains("|")) {
                // split drops the trailing empty entry, so "X|Y|" gives two treatments, X and Y.
                String[] treatArray = treatments.split("\\|");
                for (int i = 0; i < treatArray.length; i++) {
                    Treatment treatment = new Treatment();
                    treatment.setName(treatArray[i]);
                    selectedTreatList.add(treatment);
                }
            } else {
                Treatment treatment = new Treatment();
                treatment.setName(treatments);
                selectedTreatList.add(treatment);
            }
        }
        if (treatments != null && treatments.length() > 0) {
            showTreatSelctAdapter(selectedTreatList);
        }
        if (medicaModels == null)
            medicaModels = new ArrayList<>();
        // Here dosage and days must hold at least as many pipe entries as medication, because
        // those two are indexed without a guard; days keeps its trailing blank entries (the
        // blank days item). Food, description and total tablets may be shorter.
        if (medication.contains("|")) {
            String[] medicaArray = medication.split("\\|");
            String[] mDosageArra = dosage.split("\\|");
            String[] mFoodArray = food.split("\\|");
            String[] mDays = days.split("\\|", -1);
            String[] mDescription = description.split("\\|");
            // When total tablets is null the array stays empty and every row's total is left
            // unset; the bounds check also covers a shorter list.
            String[] mTotalTabsArray = new String[0];
            if (totaltablets != null)
                mTotalTabsArray = totaltablets.split("\\|");
            for (int i = 0; i < medicaArray.length; i++) {
                MedicaModel medicaModel = new MedicaModel();
                medicaModel.setMedication(medicaArray[i]);
                medicaModel.setDosage(mDosageArra[i]);
                try {
                    medicaModel.setFood(mFoodArray[i]);
                } catch (Exception e) {
                }
                try {
                    medicaModel.setDescription(mDescription[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                medicaModel.setDays(mDays[i]);
                if (totaltablets != null) {
                    if (i < mTotalTabsArray.length)
                        medicaModel.setTotaltablets(mTotalTabsArray[i]);
                }
                medicaModels.add(medicaModel);
            }
        } else {
            MedicaModel medicaModel = new MedicaModel();
            medicaModel.setMedication(medication);
            medicaModel.setDosage(dosage);
            medicaModel.setFood(food);
            if (description != null) {
                if (description.contains("|")) {
                    description = description.replace("|", "");
                }
            }
            medicaModel.setDescription(description);
            medicaModel.setTotaltablets(totaltablets);
            medicaModel.setDays(days);
            medicaModels.add(medicaModel);
        }
        // Returns to the form from any picker. The rows are drawn into lay_presc_medication_views
        // because editPresc cleared isPrescriptionView.
        hideSelectTreat();
        setMedicaModels(medicaModels);
        lay_presc_select_treatment.setVisibility(View.GONE);
    }

    /**
     * Reports a "Prescription" analytics event through ApiServiceFactory each time initViews runs.
     */
    private void sendAnalyticsEvent() {
        ApiServiceFactory.sendAnayticsEvent(getActivity(), "Prescription");
    }

    /**
     * Binds the list screen once per view creation: patient id, list views, empty-state text, add
     * button, pull-to-refresh and the sort spinner. A role whose first segment is "0" hides the
     * add button.
     */
    private void initViews() {

        // The cast ties this fragment to DashboardActivity; the patient id, many dialogs and the
        // action bar come from it.
        dashboardActivity = (DashboardActivity) getActivity();

        sendAnalyticsEvent();

        patientId = dashboardActivity.getSelectedPatientProfileDetails().getPatientid();
        swipeRefreshLayout_Presc = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout_prescription);
        search_commontab = (RelativeLayout) mView.findViewById(R.id.search_commontab);
        lay_prescOpen_Fragment = (LinearLayout) mView.findViewById(R.id.lay_prescOpen_Fragment);
        layProgressbar = (LinearLayout) mView.findViewById(R.id.lay_loader_bg);
        lay_Presc = (LinearLayout) mView.findViewById(R.id.lay_Presc);
        lay_Presc_Empty_View = (LinearLayout) mView.findViewById(R.id.lay_Presc_Empty_View);
        imgV_EmptyPresc = (ImageView) mView.findViewById(R.id.img_V_presc);
        imgV_EmptyPresc.setImageResource(R.drawable.presc);
        txt_EmptyPresc = (TextView) mView.findViewById(R.id.txt_presc);
        txt_EmptyPresc.setText("No Prescriptoin to Show");
        recyclerV_Presc = (RecyclerView) mView.findViewById(R.id.recyclerV_Prescription);
        floatAction_AddPrescription = (FloatingActionButton) mView.findViewById(R.id.floatAction_AddPrescription);
        floatAction_AddPrescription.setOnClickListener(addPrescriptionListner);
        swipeRefreshLayout_Presc.setOnRefreshListener(swipeListner);

        // If getRole throws, the failure is logged and acRole stays empty, which leaves the add
        // button visible.
        try {
            acRole = ApiServiceFactory.getRole(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(acRole)) {
            acRole = acRole.split("-")[0];
            if (acRole.equals("0")) {
                floatAction_AddPrescription.setVisibility(View.GONE);
            }
        }
        spn_date_orderby = (Spinner) mView.findViewById(R.id.spn_date_orderby);
        ArrayAdapter arrayAdapter = new ArrayAdapter(dashboardActivity, R.layout.spn_custom_dropdown,
                dashboardActivity.getResources().getStringArray(R.array.arry_dateOrderbyhints));
        arrayAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_date_orderby.setAdapter(arrayAdapter);
        // Spinners report their initial selection once laid out, so dateSortbylistner can also run
        // when the screen first loads.
        spn_date_orderby.setOnItemSelectedListener(dateSortbylistner);
        lay_Progressbar = (LinearLayout) mView.findViewById(R.id.lay_Progressbar);

    }

    /**
     * Passes des ("ASC" or "DESC") to getPrescriptionListShorby for the current patient. With an
     * empty result the recycler keeps its adapter, since setPrescAdapter ignores empty lists.
     */
    private void setPresc(String des) {
        PrescDbAdapter prescDbAdapter = new PrescDbAdapter();
        List<PrescriptionModel> list = prescDbAdapter.getPrescriptionListShorby(patientId, des);
        if (list != null && list.size() > 0)
            prescriptionModels = list;
        setPrescAdapter(list);
    }

    /**
     * Rebinds the whole add/edit form each time it opens: the date field set to today, the doctor
     * spinner refilled from DoctorsDbAdatper, the medication inputs with their total watchers, the
     * pickers, the submit buttons and a fresh speech recognizer. Drawn medication rows are
     * removed, but medicaModels itself is left to the caller.
     */
    private void initAddnewPresc() {
        calendar = Calendar.getInstance();
        // The session id comes from the "sessionid" preference and is null if it was never stored.
        sessionid = ApiServiceFactory.getPreferences(getActivity()).getString("sessionid", null);
        edt_prescNew_date = (EditText) mView.findViewById(R.id.edt_prescNew_date);
        lay_presc_add_medica = (LinearLayout) mView.findViewById(R.id.lay_presc_add_medica);
        lay_prescription_addnew = (LinearLayout) mView.findViewById(R.id.lay_prescription_addnew);
        lay_SaveSelectdTreatment = (LinearLayout) mView.findViewById(R.id.lay_SaveSelectdTreatment);
        btnSaveSelectedTreatment = (Button) mView.findViewById(R.id.btnSaveSelectedTreatment);
        lay_SaveSelectdTreatment = (LinearLayout) mView.findViewById(R.id.lay_SaveSelectdTreatment);
        lay_AddNew_Prescription = (LinearLayout) mView.findViewById(R.id.lay_AddNew_Prescription);
        edt_prescNew_date.setOnClickListener(prescDateListner);
        lay_presc_add_medica.setOnClickListener(addMedicationListner);
        lay_presc_medication_views = (LinearLayout) mView.findViewById(R.id.lay_presc_medication_views);
        lay_presc_medication_views.removeAllViews();
        spn_prescNew_doc = (Spinner) mView.findViewById(R.id.spn_prescNew_doc);
        lay_presc_treat_views = (LinearLayout) mView.findViewById(R.id.lay_presc_treat_views);
        lay_Presc_AddTreatment = (LinearLayout) mView.findViewById(R.id.lay_Presc_AddTreatment);
        lay_presc_add_templates = (LinearLayout) mView.findViewById(R.id.lay_presc_add_templates);
        lay_Presc_AddTreatment.setOnClickListener(addTreatLisnter);
        lay_presc_add_templates.setOnClickListener(addTemplateLisnter);
        setDoctorAdapter();
// For medications Add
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
        // These watchers keep edt_medica_totalTabs in step with the three count fields.
        edt_medica_eveTabCount.addTextChangedListener(meciaEveTabListner);
        edt_medica_noonTabCount.addTextChangedListener(medicaNoonTabLisnter);
        edt_medica_mornTabCount.addTextChangedListener(medicaMornTabLisnter);


        lay_medicationSelect = (LinearLayout) mView.findViewById(R.id.lay_medicationSelect);
        recyclerV_Medications = (RecyclerView) mView.findViewById(R.id.recyclerV_Medications);
        floatAction_newMedication = (FloatingActionButton) mView.findViewById(R.id.floatAction_newMedication);
        floatAction_newMedication.setOnClickListener(addMedicaFloatListner);
// treat Selection View
        lay_presc_select_treatment = (LinearLayout) mView.findViewById(R.id.lay_presc_select_treatment);
        floatAction_Presc_newTreat = (FloatingActionButton) mView.findViewById(R.id.floatAction_Presc_newTreat);
        floatAction_Presc_newTreat.setOnClickListener(addTreatFloatLisnter);
        recyclerV_Presc_Treatments = (RecyclerView) mView.findViewById(R.id.recyclerV_Presc_Treatments);
        //getting patient id
        patientId = dashboardActivity.getSelectedPatientProfileDetails().getPatientid();
        // set today date
        String currentDate = ApiServiceFactory.getCurrentDate();
        // getCurrentDate's dashes become slashes, the form that changeMysqlFormate expects on
        // submit.
        edt_prescNew_date.setText(currentDate.replace("-", "/"));

        lay_SubmitPlan_bottom = (LinearLayout) mView.findViewById(R.id.lay_SubmitPlan_bottom);
        lay_SubmitPlan = (LinearLayout) mView.findViewById(R.id.lay_SubmitPlan);
        lay_SaveSelectdPlan = (LinearLayout) mView.findViewById(R.id.lay_SaveSelectdPlan);
        btnSubmitPlan_bottom = (Button) mView.findViewById(R.id.btnSubmitPlan_bottom);
        btnSubmitPlan = (Button) mView.findViewById(R.id.btnSubmitPlan);
        btnSaveSelectedPlan = (Button) mView.findViewById(R.id.btnSaveSelectedPlan);
        btnSaveSelectedPlan.setOnClickListener(saveSelectedPlanLisnter);
        // Both save buttons share saveSelectedPlanLisnter; the mode flags decide what is saved.
        btnSaveSelectedTreatment.setOnClickListener(saveSelectedPlanLisnter);
        btnSubmitPlan.setOnClickListener(submitPlanLisnter);
        btnSubmitPlan_bottom.setOnClickListener(submitPlanLisnter);
        recognition_view_presc = (RecognitionProgressView) mView.findViewById(R.id.recognition_view_presc);
        lay_speechView_Presc = (LinearLayout) mView.findViewById(R.id.lay_speechView_Presc);
        btn_stopMicPresc = (Button) mView.findViewById(R.id.btn_stopMicPresc);
        imgV_mic_presc_desc = (ImageView) mView.findViewById(R.id.imgV_mic_presc_desc);
        // A recognizer left from an earlier opening is destroyed before a new one is made, so only
        // one instance is bound to the speech service.
        if (speechRecognizer != null)
            speechRecognizer.destroy();
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
        recognition_view_presc.setSpeechRecognizer(speechRecognizer);
        // Five bar colours and five bar heights for the speech progress view, paired by index.
        int[] colors = {
                ContextCompat.getColor(getActivity(), R.color.color1),
                ContextCompat.getColor(getActivity(), R.color.color2),
                ContextCompat.getColor(getActivity(), R.color.color3),
                ContextCompat.getColor(getActivity(), R.color.color4),
                ContextCompat.getColor(getActivity(), R.color.color5)
        };
        // Only final results are handled; partial results and errors fall to
        // RecognitionListenerAdapter's empty defaults.
        recognition_view_presc.setRecognitionListener(new RecognitionListenerAdapter() {
            @Override
            public void onResults(Bundle bundle) {
                showResults(bundle);
            }
        });
        recognition_view_presc.setColors(colors);
        recognition_view_presc.setBarMaxHeightsInDp(new int[]{20, 24, 18, 23, 16});
        // play() starts the idle animation only; listening waits for the mic button.
        recognition_view_presc.play();
        imgV_mic_presc_desc.setOnClickListener(btnMicListner);
        btn_stopMicPresc.setOnClickListener(btnStopMicListner);
    }

    /**
     * Appends the best match to the dictated text, writes the whole text into the description, and
     * schedules a restart of listening.
     */
    private void showResults(Bundle bundle) {
        if (mTimer != null)
            mTimer.cancel();
        lay_speechView_Presc.setVisibility(View.VISIBLE);
        ArrayList matches = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        // matches is taken as non-empty; recognizer results are ranked best first, so index 0 is
        // the top guess.
        String centerResult = matches.get(0).toString();
        recognizerBuilder.append(" " + centerResult.toString());
        edt_medica_Desc.setText(recognizerBuilder.toString());
        if (mTimer == null) {
            // restart listening shortly after each result
            mTimer = new CountDownTimer(2000, 500) {
                @Override
                public void onFinish() {
                    Log.d("Speech", "Timer.onFinish: Timer Finished, Restart recognizer");
                    lay_speechView_Presc.setVisibility(View.GONE);
                    // Cancelling first ends the finished session, so startListening can begin a
                    // new one on the same recognizer.
                    speechRecognizer.cancel();
                    recognition_view_presc.stop();
                    recognition_view_presc.play();
                    final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getActivity().getPackageName());
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
                    speechRecognizer.startListening(intent);
                    lay_speechView_Presc.setVisibility(View.VISIBLE);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            };
        }
        // Together with cancel() at the top, start() restarts the full 2-second countdown on every
        // result.
        mTimer.start();
    }

    /**
     * Starts a fresh dictation. Because recognizerBuilder is replaced, the first new result
     * overwrites the description with only the newly spoken text.
     */
    private void isAudioPermissionSuccess() {
        recognizerBuilder = new StringBuilder();
        startRecognition();
        lay_speechView_Presc.setVisibility(View.VISIBLE);
    }

    /**
     * Requests free-form English recognition. Results arrive through the listener that
     * initAddnewPresc set on recognition_view_presc.
     */
    private void startRecognition() {
        final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getActivity().getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
        speechRecognizer.startListening(intent);
    }

    private void stopRecognition() {
        // Cancels any pending restart and the current listening, then resets the progress view.
        if (mTimer != null)
            mTimer.cancel();
        speechRecognizer.cancel();
        recognition_view_presc.stop();
        recognition_view_presc.play();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // REQUEST_RECORD_AUDIO is the request code handed to checkRecordAudipPerm for the microphone.
        // A grant starts dictation straight away.
        if (requestCode == REQUEST_RECORD_AUDIO) {
            final int audioResponse = grantResults[0];
            if (audioResponse == PackageManager.PERMISSION_GRANTED) {
                isAudioPermissionSuccess();
            }
        } else {
            // For any other request code, a denial for which the platform recommends a rationale
            // requests RECORD_AUDIO again under REQUEST_RECORD_AUDIO.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("This permission is important to record audio.")
                            .setTitle("Important permission required");

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
                        }
                    });
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
                }

            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Leaves the medication form for the prescription form and redraws medicaModels. Outside edit
     * mode the screen counts as the add flow again.
     */
    public void hideMedication() {
        isMedication = false;
        if (!isPrescriptionEdit)
            isAddPrescription = true;
        lay_AddNew_Prescription.setVisibility(View.VISIBLE);
        lay_medicationAdd.setVisibility(View.GONE);
        if (medicaModels != null)
            setMedicaModels(medicaModels);
    }

    /**
     * Draws one inflated row per MedicaModel after clearing the target container, so calling it
     * again after any change redraws everything. In the read-only view, rows go into
     * lay_presc_open_medications without edit or remove. Otherwise they go into
     * lay_presc_medication_views with both controls, each tagged with its index.
     */
    private void setMedicaModels(List<MedicaModel> medicaModels) {
        if (isPrescriptionView) {
            lay_presc_open_medications.removeAllViews();
        } else {
            lay_presc_medication_views.removeAllViews();

        }
        for (int i = 0; i < medicaModels.size(); i++) {
            final MedicaModel medicaModel = medicaModels.get(i);
            final View viewItem = LayoutInflater.from(dashboardActivity).inflate(R.layout.item_presc_selected_medica, null);
            Toolbar.LayoutParams toolbarLp =
                    new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                            Toolbar.LayoutParams.WRAP_CONTENT);
            viewItem.setLayoutParams(toolbarLp);
            TextView txt_item_selmedic_Name = (TextView) viewItem.findViewById(R.id.txt_item_selmedic_Name);
            TextView txt_item_selmedic_dosage = (TextView) viewItem.findViewById(R.id.txt_item_selmedic_dosage);
            TextView txt_item_selmedic_days = (TextView) viewItem.findViewById(R.id.txt_item_selmedic_days);
            TextView txt_item_selmedic_foodcon = (TextView) viewItem.findViewById(R.id.txt_item_selmedic_foodcon);
            TextView txt_item_selmedic_Desc = (TextView) viewItem.findViewById(R.id.txt_item_selmedic_Desc);
            LinearLayout lay_desc_icon = (LinearLayout) viewItem.findViewById(R.id.lay_desc_icon);
            LinearLayout lay_remove_treatment = (LinearLayout) viewItem.findViewById(R.id.lay_remove_treatment);
            LinearLayout lay_edit_medica_item = (LinearLayout) viewItem.findViewById(R.id.lay_edit_medica_item);
            LinearLayout lay_tablets_totoalCount = (LinearLayout) viewItem.findViewById(R.id.lay_tablets_totoalCount);
            TextView txt_item_selmedic_tablets = (TextView) viewItem.findViewById(R.id.txt_item_selmedic_tablets);
            if (isPrescriptionView) {
                lay_edit_medica_item.setVisibility(View.GONE);
            }
            final LinearLayout lay_selmedica_description = (LinearLayout) viewItem.findViewById(R.id.lay_selmedica_description);
            lay_selmedica_description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the description area toggles the description text between shown and
                    // hidden.
                    if (txt_item_selmedic_Desc.getVisibility() == View.VISIBLE) {
                        txt_item_selmedic_Desc.setVisibility(View.GONE);
                    } else {
                        txt_item_selmedic_Desc.setVisibility(View.VISIBLE);
                    }
                }
            });
            txt_item_selmedic_Name.setText(medicaModel.getMedication());
            // Day labels: "1" shows "1 day", "Daily" and "SOS" show as they are, and any other
            // non-empty value such as "5" shows "5 days". An empty value leaves the label as
            // inflated.
            if (medicaModel.getDays().length() > 0) {
                if (medicaModel.getDays().equals("1")) {
                    txt_item_selmedic_days.setText("1 day");
                } else if (medicaModel.getDays().equals("Daily")) {
                    txt_item_selmedic_days.setText(medicaModel.getDays());
                } else if (medicaModel.getDays().equals("SOS")) {
                    txt_item_selmedic_days.setText(medicaModel.getDays());
                } else {
                    txt_item_selmedic_days.setText(medicaModel.getDays() + " days");
                }
            }
            // "1" and "2" are the codes isValidPrescription stores. Any other value, such as the
            // spinner text of a row not yet submitted, is shown as it is.
            if (medicaModel.getDosage().equals("1")) {
                txt_item_selmedic_foodcon.setText("before food");
            } else if (medicaModel.getDosage().equals("2")) {
                txt_item_selmedic_foodcon.setText("after food");
            } else {
                txt_item_selmedic_foodcon.setText(medicaModel.getDosage());
            }
            String medice_Food = medicaModel.getFood();
            // Stored food separates the three counts with commas, while form rows use dashes; both
            // display with dashes, so "1,0,1" becomes "1-0-1".
            String foodConsume = medice_Food.replace(",", "-");
            txt_item_selmedic_dosage.setText(foodConsume);
            String description = medicaModel.getDescription();
            if (description != null) {
                // A description holding the text "null" hides the description area and its icon,
                // as a real null does.
                if (!description.equals("null")) {
                    if (!description.equals("") && description.length() > 0) {
                        txt_item_selmedic_Desc.setText(medicaModel.getDescription());
                        lay_selmedica_description.setVisibility(View.VISIBLE);
                    } else {
                        lay_selmedica_description.setVisibility(View.GONE);
                        txt_item_selmedic_Desc.setText("");
                    }
                } else {
                    txt_item_selmedic_Desc.setText("");
                    lay_selmedica_description.setVisibility(View.GONE);
                    lay_desc_icon.setVisibility(View.GONE);
                }
            } else {
                txt_item_selmedic_Desc.setText("");
                lay_selmedica_description.setVisibility(View.GONE);
                lay_desc_icon.setVisibility(View.GONE);
            }
            // A null total hides the count area, while an empty string still shows the area with
            // no text.
            String totalTabs = medicaModel.getTotaltablets();
            if (totalTabs != null) {
                lay_tablets_totoalCount.setVisibility(View.VISIBLE);
                txt_item_selmedic_tablets.setText(totalTabs);
            } else {
                lay_tablets_totoalCount.setVisibility(View.GONE);
            }
            if (isPrescriptionView) {
                lay_remove_treatment.setVisibility(View.GONE);
                lay_presc_open_medications.addView(viewItem);
            } else {
                lay_edit_medica_item.setVisibility(View.VISIBLE);
                // The index tag is read back on click, and each redraw resets the tags to match
                // medicaModels.
                lay_edit_medica_item.setTag(i);
                lay_edit_medica_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Fills the medication form from the row at position and marks the save
                        // bar with "EditMedication" plus the position, so saving replaces this
                        // row.
                        int position = (int) view.getTag();

                        lay_medicationAdd.setVisibility(View.VISIBLE);
                        lay_AddNew_Prescription.setVisibility(View.GONE);
                        lay_medicationSelect.setVisibility(View.GONE);
                        lay_Presc_Empty_View.setVisibility(View.GONE);
                        lay_Presc.setVisibility(View.GONE);

                        isMedication = true;
                        if (!isPrescriptionEdit)
                            isAddPrescription = false;
                        isSelectTreatment = false;
                        MedicaModel model = medicaModels.get(position);
                        edt_select_Medication.setText(model.getMedication());
                        edt_select_Medication.setHint("Select Medication");
                        edt_select_Medication.setHintTextColor(Color.BLACK);
                        edt_medica_Desc.setText(model.getDescription());

                        lay_SaveSelectdPlan.setTag("EditMedication");
                        btnSaveSelectedPlan.setTag(position);
                        lay_SaveSelectdPlan.setVisibility(View.VISIBLE);
                        // s1 here is the row's days value, used below to select the matching
                        // spinner item.
                        String s1 = model.getDays();
                        ArrayAdapter daysAdapter = new ArrayAdapter(getActivity(), R.layout.spn_custom_dropdown,
                                getResources().getStringArray(R.array.arry_medica_days));
                        daysAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
                        spn_prescNew_days.setAdapter(daysAdapter);

                        // This day-count listener blanks the total for "Daily", "SOS" or an empty
                        // item, whereas showmedicaSpinners' version writes the plain sum instead.
                        spn_prescNew_days.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                if (!adapterView.getSelectedItem().toString().equals("") &&
                                        !adapterView.getSelectedItem().toString().equals("Daily") &&
                                        !adapterView.getSelectedItem().toString().equals("SOS")) {
                                    String s1 = edt_medica_mornTabCount.getText().toString();
                                    String s2 = edt_medica_noonTabCount.getText().toString();
                                    String s3 = edt_medica_eveTabCount.getText().toString();

                                    int s1_count = 0, s2_count = 0, s3_count = 0;
                                    if (!s1.equals("")) {
                                        s1_count = Integer.valueOf(s1);
                                    }
                                    if (!s2.equals("")) {
                                        s2_count = Integer.valueOf(s2);
                                    }
                                    if (!s3.equals("")) {
                                        s3_count = Integer.valueOf(s3);
                                    }
                                    int add_totalTabs = s1_count + s2_count + s3_count;
                                    // Worked example: counts 1, 0 and 1 with item "5" give 2 × 5 =
                                    // 10.
                                    int daysCount = Integer.valueOf(adapterView.getSelectedItem().toString());
                                    int totalSum = add_totalTabs * daysCount;
                                    String strCount = String.valueOf(totalSum);
                                    edt_medica_totalTabs.setText("" + strCount);
                                } else {
                                    String s1 = edt_medica_mornTabCount.getText().toString();
                                    String s2 = edt_medica_noonTabCount.getText().toString();
                                    String s3 = edt_medica_eveTabCount.getText().toString();

                                    int s1_count = 0, s2_count = 0, s3_count = 0;
                                    if (!s1.equals("")) {
                                        s1_count = Integer.valueOf(s1);
                                    }
                                    if (!s2.equals("")) {
                                        s2_count = Integer.valueOf(s2);
                                    }
                                    if (!s3.equals("")) {
                                        s3_count = Integer.valueOf(s3);
                                    }
                                    edt_medica_totalTabs.setText("");
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                        if (s1 != null) {
                            // getPosition finds the item equal to the stored days text, such as
                            // "5" or "Daily".
                            int spinnerPosition = daysAdapter.getPosition(s1);
                            spn_prescNew_days.setSelection(spinnerPosition);
                        }
                        String medice_Food = model.getDosage();
                        ArrayAdapter foodAdapter = new ArrayAdapter(getActivity(), R.layout.spn_custom_dropdown,
                                getResources().getStringArray(R.array.arry_medica_food_consume));
                        foodAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
                        spn_medica_food.setAdapter(foodAdapter);
                        // A dosage of "1" selects the first food item, and any other non-null
                        // dosage selects the second.
                        if (medice_Food != null) {
                            if (medice_Food.equals("1"))
                                spn_medica_food.setSelection(0);
                            else
                                spn_medica_food.setSelection(1);
                        }
                        // The count fields are looked up again from mView; they are the same views
                        // initAddnewPresc bound.
                        edt_medica_mornTabCount = (EditText) mView.findViewById(R.id.edt_medica_mornTabCount);
                        edt_medica_noonTabCount = (EditText) mView.findViewById(R.id.edt_medica_noonTabCount);
                        edt_medica_eveTabCount = (EditText) mView.findViewById(R.id.edt_medica_eveTabCount);

                        try {
                            // Splits the stored counts: "1-0-1" or "1,0,1" fill morning 1, noon 0
                            // and evening 1, and a value with neither separator sets all three to
                            // "0". Fewer than three parts throw, and the fields are left partly
                            // filled with only a log entry.
                            if (model.getFood().contains("-")) {
                                String[] splitArr = model.getFood().split("\\-");
                                String morn_TabCount_str = splitArr[0];
                                String noon_TabCount_str = splitArr[1];
                                String ev_TabCount_str = splitArr[2];
                                edt_medica_mornTabCount.setText(morn_TabCount_str);
                                edt_medica_noonTabCount.setText(noon_TabCount_str);
                                edt_medica_eveTabCount.setText(ev_TabCount_str);
                            } else if (model.getFood().contains(",")) {
                                String foodCon = model.getFood().replaceAll(",", "-");
                                String[] splitArr = foodCon.split("\\-");
                                String morn_TabCount_str = splitArr[0];
                                String noon_TabCount_str = splitArr[1];
                                String ev_TabCount_str = splitArr[2];
                                edt_medica_mornTabCount.setText(morn_TabCount_str);
                                edt_medica_noonTabCount.setText(noon_TabCount_str);
                                edt_medica_eveTabCount.setText(ev_TabCount_str);
                            } else {
                                edt_medica_mornTabCount.setText("0");
                                edt_medica_noonTabCount.setText("0");
                                edt_medica_eveTabCount.setText("0");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Set last, so the saved total replaces whatever the count watchers
                        // computed while the fields above were filled.
                        edt_medica_totalTabs.setText(model.getTotaltablets());
                    }
                });
                lay_remove_treatment.setVisibility(View.VISIBLE);
                lay_remove_treatment.setTag(i);


                // After confirmation, removes the row at its tag index from both the list and the
                // container, then redraws so the remaining rows get fresh index tags.
                lay_remove_treatment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        {
                            new MaterialDialog.Builder(getActivity())
                                    .contentColor(Color.BLACK)
                                    .backgroundColor(Color.WHITE)
                                    .content("Are you sure want to delete?")
                                    .positiveText("YES")
                                    .negativeText("CANCEL")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            int position = (int) v.getTag();
                                            medicaModels.remove(position);
                                            lay_presc_medication_views.removeViewAt(position);
                                            setMedicaModels(medicaModels);
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }

                    }
                });
                lay_presc_medication_views.addView(viewItem);
                lay_presc_medication_views.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Valid only when a name is present and is not the hint text "Select Medication"; otherwise
     * the field gets focus and a toast appears.
     */
    private boolean isValidAddMedica() {
        boolean isValid = false;
        String medicine = edt_select_Medication.getText().toString();
        if (!TextUtils.isEmpty(medicine) && !medicine.equals("Select Medication")) {
            isValid = true;
        } else {
            isValid = false;
            edt_select_Medication.requestFocus();
            ApiServiceFactory.showToast(dashboardActivity, "Select Medication");
        }
        return isValid;
    }

    /**
     * Returns to the form and draws one row per selected treatment, each with a remove icon tagged
     * with its index. Removing redraws the whole list, so the tags stay aligned with
     * selectedTreatList.
     */
    private void showTreatSelctAdapter(List<Treatment> selectedTreatList) {
        hideSelectTreat();
        lay_presc_treat_views.removeAllViews();
        for (int i = 0; i < selectedTreatList.size(); i++) {
            final Treatment treatment = selectedTreatList.get(i);
            final View viewItem = LayoutInflater.from(dashboardActivity).inflate(R.layout.item_presc_selected_treatment, null);
            Toolbar.LayoutParams toolbarLp =
                    new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT,
                            Toolbar.LayoutParams.WRAP_CONTENT);
            viewItem.setLayoutParams(toolbarLp);
            LinearLayout layCheckNormal = (LinearLayout) viewItem.findViewById(R.id.lay_chkopt_presc_treatment);
            layCheckNormal.setVisibility(View.GONE);
            LinearLayout remove = (LinearLayout) viewItem.findViewById(R.id.lay_remove_presc_treatment);
            remove.setVisibility(View.VISIBLE);
            ImageView removeImg = (ImageView) viewItem.findViewById(R.id.imgV_invoice_treate_remove);
            TextView txt_item_presc_treatName = (TextView) viewItem.findViewById(R.id.txt_item_presc_treatName);
            txt_item_presc_treatName.setText(treatment.getName());
            removeImg.setTag(i);
            removeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    new MaterialDialog.Builder(getActivity())
                            .contentColor(Color.BLACK)
                            .backgroundColor(Color.WHITE)
                            .content("Are you sure want to delete?")
                            .positiveText("YES")
                            .negativeText("CANCEL")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    int position = (int) v.getTag();
                                    selectedTreatList.remove(position);
                                    lay_presc_treat_views.removeViewAt(position);
                                    showTreatSelctAdapter(selectedTreatList);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            });
            lay_presc_treat_views.addView(viewItem);
        }
    }

    /**
     * Closes the treatment or template picker and shows the form. Outside edit mode the screen
     * counts as the add flow again.
     */
    public void hideSelectTreat() {
        isSelectTreatment = false;
        if (!isPrescriptionEdit)
            isAddPrescription = true;
        lay_presc_select_treatment.setVisibility(View.GONE);
        lay_AddNew_Prescription.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the values isValidPrescription has just built. Outside edit mode the add request runs,
     * and a non-empty "ide" in the reply becomes the new prescription's id. In edit mode the edit
     * request carries prescId and needs success to equal "Success". Either way the values are
     * saved to PrescDbAdapter and shown in the list, and the form is closed and cleared.
     */
    private void saveAddPrescription() {
        progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        if (!isPrescriptionEdit) {
            Call<ResponseBody> call = apiService.requestAddPrescription("addprescription", sessionid,
                    patientId, medication, dosage, days, food, date, description, doctor, treatments, totaltablets);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressDialog.dismiss();
                    layProgressbar.setVisibility(View.GONE);
                    try {
                        String result = response.body().string().toString();
                        if (result != null) {
                            JSONObject jsonObject = new JSONObject(result);
                            // getString throws when "ide" is missing; the catch then leaves the
                            // form open, with the dialog already dismissed.
                            String ide = jsonObject.getString("ide");
                            if (ide.length() > 0) {
                                PrescriptionModel prescriptionModel = new PrescriptionModel();
                                prescriptionModel.setPrescId(ide);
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
                                PrescDbAdapter dbAdapter = new PrescDbAdapter();
                                dbAdapter.insertOrUpdate(prescriptionModel, getActivity());
                                ApiServiceFactory.showToast(dashboardActivity, "Prescription Saved SuccessFully");
                                if (prescriptionModels == null) {
                                    prescriptionModels = new ArrayList<>();
                                }
                                // New prescriptions are inserted at the top of the list.
                                prescriptionModels.add(0, prescriptionModel);
                                setPrescAdapter(prescriptionModels);
                                lay_prescription_addnew.setVisibility(View.GONE);
                                lay_Presc.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(acRole)) {
                                    acRole = acRole.split("-")[0];
                                    if (acRole.equals("0")) {
                                        floatAction_AddPrescription.setVisibility(View.GONE);
                                    } else {
                                        floatAction_AddPrescription.setVisibility(View.VISIBLE);
                                        floatAction_AddPrescription.setOnClickListener(addPrescriptionListner);
                                        floatAction_AddPrescription.bringToFront();
                                    }
                                } else {
                                    floatAction_AddPrescription.setVisibility(View.VISIBLE);
                                    floatAction_AddPrescription.setOnClickListener(addPrescriptionListner);
                                    floatAction_AddPrescription.bringToFront();
                                }
                                search_commontab.setVisibility(View.VISIBLE);
                                lay_SubmitPlan.setVisibility(View.GONE);
                                lay_SubmitPlan_bottom.setVisibility(View.GONE);
                                clearViews();
                                ApiServiceFactory.hideKeyboard(getActivity());
                            } else {
                                ApiServiceFactory.showToast(dashboardActivity, "Error During");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressDialog.dismiss();
                }
            });
        } else {
            Call<ResponseBody> call = apiService.requestEditPrescription("editprescription", sessionid, prescId,
                    patientId, medication, dosage, days, food, date, description, doctor, treatments, totaltablets);
            call.clone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressDialog.dismiss();
                    try {
                        String result = response.body().string().toString();
                        if (result != null) {
                            JSONObject jsonObject = new JSONObject(result);
                            String responceCount = jsonObject.getString("success");
                            if (responceCount.equals("Success")) {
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
                                PrescDbAdapter dbAdapter = new PrescDbAdapter();
                                dbAdapter.insertOrUpdate(prescriptionModel, getActivity());
                                ApiServiceFactory.showToast(dashboardActivity, "Prescription edited succesfully");

                                // The edited row replaces the entry at updatePosition, the row
                                // that was open when Edit was picked.
                                prescriptionModels.set(updatePosition, prescriptionModel);
                                setPrescAdapter(prescriptionModels);
                                onItemsLoadComplete();

                                lay_prescription_addnew.setVisibility(View.GONE);
                                lay_Presc.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(acRole)) {
                                    acRole = acRole.split("-")[0];
                                    if (acRole.equals("0")) {
                                        floatAction_AddPrescription.setVisibility(View.GONE);
                                    } else {
                                        floatAction_AddPrescription.setVisibility(View.VISIBLE);
                                        floatAction_AddPrescription.setOnClickListener(addPrescriptionListner);
                                        floatAction_AddPrescription.bringToFront();
                                    }
                                } else {
                                    floatAction_AddPrescription.setVisibility(View.VISIBLE);
                                    floatAction_AddPrescription.setOnClickListener(addPrescriptionListner);
                                    floatAction_AddPrescription.bringToFront();
                                }
                                search_commontab.setVisibility(View.VISIBLE);
                                lay_SubmitPlan.setVisibility(View.GONE);
                                lay_SubmitPlan_bottom.setVisibility(View.GONE);
                                isPrescriptionEdit = false;
                                clearViews();
                                ApiServiceFactory.hideKeyboard(getActivity());

                            }
                        } else {
                            ApiServiceFactory.showToast(dashboardActivity, "Error During");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressDialog.dismiss();
                    ApiServiceFactory.showToast(dashboardActivity, getString(R.string.msg_connect_internet));
                }
            });

        }
    }

    /**
     * Empties the treatment list, the medication rows and the selected treatments, and removes
     * drawn rows from the form containers. The lists are cleared in place, so any adapter holding
     * the same list object sees it empty too.
     */
    private void clearViews() {
        if (treatmentList != null) {
            treatmentList.clear();
        }
        if (medicaModels != null) {
            medicaModels.clear();
        }
        if (selectedTreatList != null) {
            selectedTreatList.clear();
        }
        if (lay_presc_medication_views != null) {
            try {
                lay_presc_medication_views.removeAllViews();
            } catch (Exception e) {
            }
        }
        if (lay_presc_treat_views != null) {
            try {
                lay_presc_treat_views.removeAllViews();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Checks the form and, as a side effect, rebuilds the request fields: the date in database
     * format, the doctor name, and pipe-joined treatments and medication fields. Validity needs a
     * chosen doctor, at least one treatment and at least one medication row, and each missing part
     * shows its own toast.
     */
    private boolean isValidPrescription() {
        boolean isValid = false;
        boolean isTreatValid = false;
        treatments = "";
        medication = "";
        dosage = "";
        days = "";
        totaltablets = "";
        food = "";
        date = edt_prescNew_date.getText().toString();
        date = changeMysqlFormate(date);
        doctor = spn_prescNew_doc.getSelectedItem().toString();
        if (doctor.equals("Select Doctor")) {
            ApiServiceFactory.showToast(dashboardActivity, "Select Doctor");
        } else if (selectedTreatList != null) {
            if (selectedTreatList.size() > 0) {
                for (Treatment treatment : selectedTreatList) {
                    if (TextUtils.isEmpty(treatments)) {
                        treatments = treatment.getName();
                    } else {
                        treatments = treatments + "|" + treatment.getName();
                    }
                }
                // A single treatment stays bare, such as "X", while two or more get a trailing
                // pipe, such as "X|Y|".
                if (treatments.contains("|"))
                    treatments = treatments + "|";
                isTreatValid = true;
            } else {
                ApiServiceFactory.showToast(dashboardActivity, "Select Treatment");
            }
        } else {
            ApiServiceFactory.showToast(dashboardActivity, "Select Treatment");
        }
        if (medicaModels != null) {
            description = "";
            if (medicaModels.size() > 0) {
                for (MedicaModel model : medicaModels) {
                    String med1 = model.getMedication();
                    if (TextUtils.isEmpty(medication)) {
                        medication = med1;
                    } else {
                        medication = medication + "|" + med1;
                    }
                    String opt1 = model.getDosage();
                    if (TextUtils.isEmpty(dosage)) {
                        // Dosage is coded: the spinner text "before food" (or its code "1", as
                        // entries from a template or an edit hold) becomes "1" and any other value
                        // becomes "2". setMedicaModels turns "1" and "2" back into text for display.
                        if (opt1.equals("before food") || opt1.equals("1")) {
                            dosage = "1";
                        } else {
                            dosage = "2";
                        }
                    } else {
                        if (opt1.equals("before food") || opt1.equals("1")) {
                            dosage = dosage + "|" + "1";
                        } else {
                            dosage = dosage + "|" + "2";
                        }
                    }
                    String days1 = model.getDays();
                    if (TextUtils.isEmpty(days)) {
                        days = days1;
                    } else {
                        days = days + "|" + days1;
                    }
                    String food1 = model.getFood();
                    // A tablet pattern such as "2-0-1" is stored as "2,0,1".
                    String foodConsume = food1.replace("-", ",");
                    if (TextUtils.isEmpty(food)) {
                        food = foodConsume;
                    } else {
                        food = food + "|" + foodConsume;
                    }
                    String totaltabs = model.getTotaltablets();
                    if (TextUtils.isEmpty(totaltablets)) {
                        totaltablets = totaltabs;
                    } else {
                        totaltablets = totaltablets + "|" + totaltabs;
                    }
                    String desc1 = model.getDescription();
                    if (TextUtils.isEmpty(description)) {
                        description = desc1;
                    } else {
                        description = description + "|" + desc1;
                    }
                }
                // Either branch appends one trailing pipe to each of the six fields, so one row
                // gives "A|" and two give "A|B|". The fill methods' split turns these back into
                // one and two rows.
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
                isValid = isTreatValid;
            } else {
                isValid = false;
                ApiServiceFactory.showToast(dashboardActivity, "Add Medication");
            }
        } else {
            isValid = false;
            ApiServiceFactory.showToast(dashboardActivity, "Add Medication");
        }
        return isValid;
    }

    /**
     * Turns the form's day/month/year text into the "yyyy-MM-dd HH:mm:ss" database form at
     * midnight. Slashes become dashes before parsing, and on a ParseException the input is
     * returned unchanged. SimpleDateFormat also accepts the single-digit days and months that
     * DateListner writes.
     */
    public String changeMysqlFormate(String date) {
        String dateTime = date.replace("/", "-") + " 00:00:00";
        Date date1 = null;
        try {
            date1 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(dateTime);
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Shows the cached names when there are any. Otherwise it fetches them with the show flag set,
     * so the fetch callback opens the list.
     */
    private void showMedicationListAdapter() {
        if (medications != null) {
            if (medications.size() != 0) {
                loadMedicationAdapter();
                return;
            }
        }
        isShowMeidication = true;
        LoadMedicationsFromServer(true);
    }

    /**
     * Drops null or empty names in place, then binds the picker. A tapped name returns to the
     * medication form with that name filled in.
     */
    private void loadMedicationAdapter() {
        if (medications != null) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            int size = medications.size();
            // Removing at i shifts the rest left, so i and size both step back to recheck the same
            // index. For example, ["a", "", "b"] removes index 1 and then checks "b" at index 1.
            for (int i = 0; i < size; i++)
                if (medications.get(i) == null || medications.get(i).equals("")) {
                    medications.remove(i);
                    size = size - 1;
                    i--;
                }

        }
        if (medications != null) {
            if (medications.size() > 0) {
                MedicationAdapter adapter = new MedicationAdapter(dashboardActivity, medications, new CustomItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        hideMedicationSelect();
                        edt_select_Medication.setText(medications.get(position));
                    }
                });
                recyclerV_Medications.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                recyclerV_Medications.setAdapter(adapter);
            }
        }
        progressDialog.dismiss();
    }

    /**
     * Returns from the name picker to the medication form, sets the action bar title to "Add
     * Medication" and shows the shared save bar.
     */
    public void hideMedicationSelect() {
        dashboardActivity.getSupportActionBar().setTitle("Add Medication");
        isMedication = true;
        isMedicaSelect = false;
        lay_medicationAdd.setVisibility(View.VISIBLE);
        btnSaveSelectedTreatment.setVisibility(View.GONE);
        btnSaveSelectedPlan.setVisibility(View.VISIBLE);
        lay_SaveSelectdPlan.setVisibility(View.VISIBLE);
        lay_medicationSelect.setVisibility(View.GONE);
    }

    /**
     * Fills medications with template names from the local template table, and falls back to the
     * server when the table is null or empty.
     */
    private void getTemplatesFromServer() {
        if (medications == null) {
            medications = new ArrayList<>();
        } else {
            medications.clear();
        }

        PrescTempDbAdapter dbAdapter = new PrescTempDbAdapter();
        prescripTempModels = dbAdapter.getPrescTempList();
        if (prescripTempModels != null) {
            if (prescripTempModels.size() > 0) {
                for (PrescripTempModel model : prescripTempModels) {
                    medications.add(model.getName());
                }
                if (medications.size() > 0) {
                    setTemplateAdapter();
                }
            } else {
                getPrescTemplateFromServer();
            }
        } else {
            getPrescTemplateFromServer();
        }


    }

    /**
     * Fetches the templates and stores them through PrescTempDbAdapter, so later openings read
     * them locally, then appends their names to medications.
     */
    private void getPrescTemplateFromServer() {
        progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        Call<ResponseBody> call = apiService.requestGetTemplate("getprestemplate", sessionid);
        call.clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                try {
                    String result = response.body().string().toString();
                    if (result != null) {
                        Gson gson = new Gson();
                        Template template = gson.fromJson(result, Template.class);
                        prescripTempModels = template.getPrescriptions();
                        PrescTempDbAdapter dbAdapter = new PrescTempDbAdapter();
                        dbAdapter.insertOrUpdate(prescripTempModels);
                        // Appends to medications, which getTemplatesFromServer has just cleared.
                        for (PrescripTempModel model : prescripTempModels) {
                            medications.add(model.getName());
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
                progressDialog.dismiss();
                ApiServiceFactory.showToast(dashboardActivity, getString(R.string.msg_connect_internet));
            }
        });
    }

    /**
     * Replaces medications with the server's names. The picker is bound only when isShowMedication
     * is true, and isShowMeidication is then reset.
     */
    private void LoadMedicationsFromServer(final boolean isShowMedication) {
        progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        Call<ResponseBody> call = apiService.requestMedicationsDetail("getmedications", sessionid);
        call.clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                try {
                    String result = response.body().string().toString();
                    if (result != null) {
                        Gson gson = new Gson();
                        MedicationListModel medicationListModel = gson.fromJson(result, MedicationListModel.class);
                        // Replaces the list object, so any adapter built on the old list keeps
                        // showing the old names.
                        medications = medicationListModel.getMedications();
                        if (isShowMedication) {
                            isShowMeidication = false;
                            loadMedicationAdapter();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * In template mode, wraps each name from medications in a Treatment so that the template list
     * can reuse InvoiceTreatListAdapter with itemTemplateClickLisnter. The new-treatment button is
     * hidden here.
     */
    private void setTemplateAdapter() {
        recyclerV_Presc_Treatments.setVisibility(View.VISIBLE);
        if (isSelectTemplate && medications.size() > 0) {
            treatmentList = new ArrayList<>();
            for (String treatName : medications) {
                Treatment model = new Treatment();
                model.setName(treatName);
                treatmentList.add(model);
            }
        }
        // Outside template mode the current treatmentList is bound as it is.
        if (treatmentList != null) {
            if (treatmentList.size() > 0) {
                InvoiceTreatListAdapter adapter = new InvoiceTreatListAdapter(getActivity(), treatmentList, itemTemplateClickLisnter);
                recyclerV_Presc_Treatments.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                recyclerV_Presc_Treatments.setAdapter(adapter);
                floatAction_Presc_newTreat.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads a template into the form the way fillMedications(PrescriptionModel) loads a
     * prescription. The treatment comes from the template name, and the doctor spinner and date
     * field on screen are left untouched.
     */
    private void fillTemplateMedications(PrescripTempModel model) {
        lay_SubmitPlan_bottom.setVisibility(View.VISIBLE);
        lay_SubmitPlan.setVisibility(View.VISIBLE);
        search_commontab.setVisibility(View.GONE);
        lay_prescription_addnew.setVisibility(View.VISIBLE);
        lay_Presc.setVisibility(View.GONE);
        floatAction_AddPrescription.setVisibility(View.GONE);
        medication = "";
        medication = model.getMedication();
        if (model.getName() != null)
            treatments = "";
        treatments = model.getName();
        dosage = model.getDosage();
        food = model.getFood();
        doctor = model.getDocName();
        days = model.getDays();
        food = model.getFood();
        description = model.getDescription();
        totaltablets = model.getTotalTablets();
        prescId = model.getId();

        if (medicaModels == null)
            medicaModels = new ArrayList<>();
        // The pipe branch indexes dosage and days without a guard, as the edit path does.
        if (medication.contains("|")) {
            String[] medicaArray = medication.split("\\|");
            String[] mDosageArra = dosage.split("\\|");
            String[] mFoodArray = food.split("\\|");
            String[] mDays = days.split("\\|", -1);
            String[] mDescription = description.split("\\|");
            String[] mTotalTabsArray = new String[0];
            if (totaltablets != null)
                mTotalTabsArray = totaltablets.split("\\|");
            for (int i = 0; i < medicaArray.length; i++) {
                MedicaModel medicaModel = new MedicaModel();
                medicaModel.setMedication(medicaArray[i]);
                medicaModel.setDosage(mDosageArra[i]);
                try {
                    medicaModel.setFood(mFoodArray[i]);
                } catch (Exception e) {
                }
                try {
                    medicaModel.setDescription(mDescription[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                medicaModel.setDays(mDays[i]);
                if (totaltablets != null) {
                    if (i < mTotalTabsArray.length)
                        medicaModel.setTotaltablets(mTotalTabsArray[i]);
                }
                medicaModels.add(medicaModel);
            }
        } else {
            MedicaModel medicaModel = new MedicaModel();
            medicaModel.setMedication(medication);
            medicaModel.setDosage(dosage);
            medicaModel.setFood(food);
            medicaModel.setTotaltablets(totaltablets);
            medicaModel.setDays(days);
            medicaModel.setDescription(description);
            // Only the single-entry branch records the template id on the row.
            medicaModel.setId(prescId);
            medicaModels.add(medicaModel);
        }
        // The form is shown and rows are drawn only when at least one row was built, but the
        // template list is hidden either way.
        if (medicaModels != null) {
            if (medicaModels.size() > 0) {
                hideSelectTreat();
                setMedicaModels(medicaModels);
            }
        }
        lay_presc_select_treatment.setVisibility(View.GONE);
    }

    /**
     * Loads treatments from TreateMentsDbAdapter and removes nameless ones with the same index
     * rewind as loadMedicationAdapter. It ticks those whose names are already in
     * selectedTreatList, then binds them with the new-treatment button visible. Row clicks only
     * read the item.
     */
    public void setAddTreatAdapter() {
        TreateMentsDbAdapter dbAdapter = new TreateMentsDbAdapter();
        treatmentList = dbAdapter.getTreatments();
        int size = treatmentList.size();
        for (int i = 0; i < size; i++) {
            Treatment treatment = treatmentList.get(i);
            if (treatment.getName() == null || treatment.getName().equals("")) {
                treatmentList.remove(i);
                size = size - 1;
                i--;
            }
        }
        // mark treatments that are already selected
        if (selectedTreatList != null) {
            for (Treatment treatment : selectedTreatList) {
                String treatName = treatment.getName();
                int listSize = treatmentList.size();
                for (int t = 0; t < listSize; t++) {
                    String name = treatmentList.get(t).getName();
                    // Names must match exactly, including case.
                    if (treatName.equals(name)) {
                        treatmentList.get(t).setChecked(true);
                    }
                }
            }
        }
        if (treatmentList != null) {
            if (treatmentList.size() > 0) {
                PrescTreatmentAdapter adapter = new PrescTreatmentAdapter(dashboardActivity, treatmentList, new CustomItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Treatment treatment = treatmentList.get(position);
                    }
                });
                recyclerV_Presc_Treatments.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                recyclerV_Presc_Treatments.setAdapter(adapter);
                floatAction_Presc_newTreat.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resets the medication form to a blank new row: empty name with its hint, counts "0", empty
     * description and total, and the days and food spinners rebound from their arrays.
     */
    private void showmedicaSpinners() {
        edt_select_Medication.setText("");
        edt_select_Medication.setHint("Select Medication");
        edt_select_Medication.setHintTextColor(Color.BLACK);
        edt_medica_mornTabCount.setText("0");
        edt_medica_noonTabCount.setText("0");
        edt_medica_eveTabCount.setText("0");
        edt_medica_Desc.setText("");
        // The total is cleared after the counts are set, so whatever the count watchers wrote
        // meanwhile does not remain.
        edt_medica_totalTabs.setText("");
        ArrayAdapter daysAdapter = new ArrayAdapter(getActivity(), R.layout.spn_custom_dropdown,
                getResources().getStringArray(R.array.arry_medica_days));
        daysAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_prescNew_days.setAdapter(daysAdapter);
        spn_prescNew_days.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Worked example: counts 2, 0 and 1 with item "7" give 3 × 7 = 21; with "Daily",
                // "SOS" or an empty item the plain sum 3 is shown.
                if (!adapterView.getSelectedItem().toString().equals("") &&
                        !adapterView.getSelectedItem().toString().equals("Daily") &&
                        !adapterView.getSelectedItem().toString().equals("SOS")) {
                    String s1 = edt_medica_mornTabCount.getText().toString();
                    String s2 = edt_medica_noonTabCount.getText().toString();
                    String s3 = edt_medica_eveTabCount.getText().toString();

                    int s1_count = 0, s2_count = 0, s3_count = 0;
                    if (!s1.equals("")) {
                        s1_count = Integer.valueOf(s1);
                    }
                    if (!s2.equals("")) {
                        s2_count = Integer.valueOf(s2);
                    }
                    if (!s3.equals("")) {
                        s3_count = Integer.valueOf(s3);
                    }
                    int add_totalTabs = s1_count + s2_count + s3_count;
                    int daysCount = Integer.valueOf(adapterView.getSelectedItem().toString());
                    int totalSum = add_totalTabs * daysCount;
                    String strCount = String.valueOf(totalSum);
                    edt_medica_totalTabs.setText("" + strCount);
                } else {
                    String s1 = edt_medica_mornTabCount.getText().toString();
                    String s2 = edt_medica_noonTabCount.getText().toString();
                    String s3 = edt_medica_eveTabCount.getText().toString();

                    int s1_count = 0, s2_count = 0, s3_count = 0;
                    if (!s1.equals("")) {
                        s1_count = Integer.valueOf(s1);
                    }
                    if (!s2.equals("")) {
                        s2_count = Integer.valueOf(s2);
                    }
                    if (!s3.equals("")) {
                        s3_count = Integer.valueOf(s3);
                    }
                    int add_totalTabs = s1_count + s2_count + s3_count;
                    edt_medica_totalTabs.setText("" + add_totalTabs);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ArrayAdapter foodAdapter = new ArrayAdapter(getActivity(), R.layout.spn_custom_dropdown,
                getResources().getStringArray(R.array.arry_medica_food_consume));
        foodAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_medica_food.setAdapter(foodAdapter);
    }

    /**
     * Leaves the form. From the add flow it returns to the list and applies the add-button role
     * rule again; otherwise it returns to the read-only view of the open prescription. In edit
     * mode it also clears the form data and ends edit mode.
     */
    public void hideAddPrescription() {
        if (isAddPrescription) {
            isAddPrescription = false;
            lay_Presc.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(acRole)) {
                acRole = acRole.split("-")[0];
                if (acRole.equals("0")) {
                    floatAction_AddPrescription.setVisibility(View.GONE);
                } else {
                    floatAction_AddPrescription.setVisibility(View.VISIBLE);
                    floatAction_AddPrescription.setOnClickListener(addPrescriptionListner);
                    floatAction_AddPrescription.bringToFront();
                }
            } else {
                floatAction_AddPrescription.setVisibility(View.VISIBLE);
                floatAction_AddPrescription.setOnClickListener(addPrescriptionListner);
                floatAction_AddPrescription.bringToFront();
            }
        } else {
            isPrescriptionView = true;
            lay_prescOpen_Fragment.setVisibility(View.VISIBLE);
        }
        isAddPrescription = false;
        lay_prescription_addnew.setVisibility(View.GONE);
        if (isPrescriptionEdit) {
            clearViews();
            isPrescriptionEdit = false;
        }
    }

    /**
     * Closes the treatment picker and sets isAddPrescription to true in every mode, whereas
     * hideSelectTreat leaves it unchanged in edit mode.
     */
    public void hideSelectTreatment() {
        isSelectTreatment = false;
        isAddPrescription = true;
        lay_AddNew_Prescription.setVisibility(View.VISIBLE);
        lay_presc_select_treatment.setVisibility(View.GONE);
    }

    /**
     * Goes back from the name picker to the medication form without choosing a name.
     */
    public void hideMedicaListOption() {
        lay_medicationSelect.setVisibility(View.GONE);
        lay_medicationAdd.setVisibility(View.VISIBLE);
        isMedicaSelect = false;
        isMedication = true;
    }

    /**
     * Closes the template list back to the form and clears all rows and selected treatments.
     */
    public void hideMedicaTemplate() {
        isSelectTemplate = false;
        isAddPrescription = true;
        lay_AddNew_Prescription.setVisibility(View.VISIBLE);
        lay_presc_select_treatment.setVisibility(View.GONE);
        clearViews();
        // The template names are dropped, so the medication picker reloads medication names.
        medications = new ArrayList<>();
    }

    /**
     * Closes the read-only view back to the list and applies the add-button role rule again; the
     * search bar stays hidden.
     */
    public void hideIsPrescView() {
        lay_Presc.setVisibility(View.VISIBLE);
        search_commontab.setVisibility(View.GONE);
        lay_prescOpen_Fragment.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(acRole)) {
            acRole = acRole.split("-")[0];
            if (acRole.equals("0")) {
                floatAction_AddPrescription.setVisibility(View.GONE);
            } else {
                floatAction_AddPrescription.setVisibility(View.VISIBLE);
                floatAction_AddPrescription.setOnClickListener(addPrescriptionListner);
                floatAction_AddPrescription.bringToFront();
            }
        } else {
            floatAction_AddPrescription.setVisibility(View.VISIBLE);
            floatAction_AddPrescription.setOnClickListener(addPrescriptionListner);
            floatAction_AddPrescription.bringToFront();
        }
    }

    /**
     * Fills the doctor spinner with "Select Doctor" first, the doctors' names sorted ignoring
     * case, and "Add Doctor" last. With a null doctor list the spinner keeps its previous adapter.
     */
    private void setDoctorAdapter() {
        DoctorsDbAdatper dbAdatper = new DoctorsDbAdatper();
        doctorsList = dbAdatper.getDoctors();
        if (doctorsList != null) {

            listDoctorNames = new ArrayList<>();
            listDoctorNames.add("Select Doctor");
            for (Doctors docName : doctorsList) {
                listDoctorNames.add(docName.getName());
            }
            // sort the names, keeping "Select Doctor" first
            Collections.sort(listDoctorNames.subList(1, listDoctorNames.size()), String.CASE_INSENSITIVE_ORDER);
            listDoctorNames.add("Add Doctor");
            final ArrayAdapter arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spn_custom_dropdown, listDoctorNames) {

                @Override
                public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {

                    final Context context = getActivity();
                    View itemView = super.getDropDownView(position, convertView, parent);
                    TextView itemText = (TextView) itemView;
                    // The last drop-down entry, "Add Doctor", is drawn white on green and centred.
                    // Other entries are reset to black on white, because convertView may be a
                    // recycled view styled for the last entry.
                    if (position == listDoctorNames.size() - 1) {
                        itemText.setTextColor(Color.WHITE);
                        itemText.setBackgroundColor(context.getResources().getColor(R.color.color_green));
                        itemText.setGravity(Gravity.CENTER);
                    } else {
                        itemText.setTextColor(Color.BLACK);
                        itemText.setBackgroundColor(Color.WHITE);
                        itemText.setGravity(Gravity.LEFT);
                    }
                    return itemView;
                }
            };
            arrayAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
            spn_prescNew_doc.setAdapter(arrayAdapter);
        }
    }

    /**
     * Forwards a string to the host through OnFragmentInteractionListener, and only while
     * attached.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * A host that does not implement OnFragmentInteractionListener fails at attach time with a
     * RuntimeException.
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

    /**
     * Cancels the restart timer before destroying the recognizer, so onFinish cannot call
     * startListening on a destroyed recognizer.
     */
    @Override
    public void onDestroyView() {
        if (mTimer != null)
            mTimer.cancel();
        if (speechRecognizer != null)
            speechRecognizer.destroy();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }

    /**
     * DatePickerDialog months are 0-based, hence month + 1. The text is day/month/year without
     * zero padding, the order changeMysqlFormate parses.
     */
    public class DateListner implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
            String writeDate = day + "/" + (month + 1) + "/" + year;
            edt_prescNew_date.setText(writeDate);
        }
    }

    /**
     * doInBackground does nothing; the task only defers getPrescriptionFromServer to onPostExecute
     * on the main thread.
     */
    private class Loaddb extends AsyncTask<String, Integer, Void> {
        @Override
        protected Void doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            getPrescriptionFromServer();
        }
    }

    /**
     * The orientation and reverse arguments are ignored, and super(Context) gives a vertical,
     * non-reversed layout, which is what every caller here passes. An IndexOutOfBoundsException
     * during layout is swallowed, so that layout pass is skipped instead of crashing.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {


        public WrapContentLinearLayoutManager(FragmentActivity activty, int vertical, boolean b) {
            super(activty);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
            }
        }


    }


}
