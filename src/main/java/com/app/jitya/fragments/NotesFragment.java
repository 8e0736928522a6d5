/*
 * Shows one patient's clinical notes as a paged list backed by a local database copy, and hosts a
 * form to add or edit a note made of chief complaints, findings and diagnoses. When the view is
 * created, the fragment reads the patient from DashboardActivity. getNotesFromServer then fetches
 * the notes, deletes local rows the reply no longer lists, upserts the rest and rebinds the list;
 * when offline it shows what the database holds. Inside the form, the isSelect flags switch
 * between an entry view and a checkable selection list filled from the symptom lists that
 * loadSymtomsFromServer fetches. The shared save button either merges checked rows into the open
 * section or, with no section open, joins the three sections with '|' in isValidNotes and sends an
 * add or edit request. Deleting, emailing and printing are separate server calls; printing loads
 * the returned HTML into a WebView and hands its print adapter to PrintManager.
 */
package com.app.jitya.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import androidx.appcompat.widget.Toolbar;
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
import com.app.jitya.adapters.NotesAdapter;
import com.app.jitya.adapters.OnLoadMoreListener;
import com.app.jitya.adapters.PrescTreatmentAdapter;
import com.app.jitya.dbAdapters.NotesDbAdapter;
import com.app.jitya.models.NotesListModel;
import com.app.jitya.models.NotesModel;
import com.app.jitya.models.SymptomsModel;
import com.app.jitya.models.Treatment;
import com.app.jitya.utils.CustomAutoCompleteTextChangedListener;
import com.app.jitya.utils.CustomAutoCompleteView;
import com.app.jitya.utils.MyPatientProgressDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host must be a DashboardActivity that implements OnFragmentInteractionListener. onAttach
 * throws for any other host, and initViews casts getActivity() to DashboardActivity to read the
 * selected patient.
 */
public class NotesFragment extends Fragment {

    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Rows of the selection list. setAdapter, setFinidingsAdapter and setDiagnosisAdapter rebuild
     * it from the server lists, and setAddComplaints appends to it. The save listener reads each
     * row's checked state from these same objects to decide what joins the open section.
     */
    public List<Treatment> treatmentList;
    /**
     * At most one of these is true at a time. Each picker listener sets its own flag and clears
     * the other two, and hideNotesSelection clears all of them. The save listener tests them in
     * the order complaint, findings, diagnosis, and it saves the note only when all three are
     * false.
     */
    public boolean isSelectcomplaint, isSelectFindings, isSelectDiagnosis;
    /**
     * True while the form edits an existing note. saveAddNewNotes then sends an edit request for
     * notesId instead of an add, and the show methods leave isAddnewNotes unchanged.
     */
    public boolean isNotesEdit = false;
    private List<SymptomsModel.Complaints> complaintsList;
    private String mParam1;
    private String mParam2;
    /**
     * Items chosen for the note, one list per section. The form rows are drawn from these lists,
     * and their order becomes the joined order in isValidNotes. showEditNotes rebuilds them from
     * the note text, and a save or hideAddnewNotes clears them.
     */
    private ArrayList<Treatment> selectedComplaints;
    private OnFragmentInteractionListener mListener;
    private RecyclerView recyclerV_Notes;
    public RecyclerView recyclerView_NotesSelection;
    /**
     * The list bound to the notes RecyclerView. setNotesAdapter replaces it and load-more appends
     * to it. A successful edit overwrites the entry at updateSelectedPosi, and a successful add
     * inserts at index 0.
     */
    private List<NotesModel> notesModels;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton floatAction_AddNotes, addComplaintFloatAction;
    private LinearLayout layProgressbar, lay_notes_addnew, lay_Notes, lay_Notes_Empty_View, lay_case, lay_NotesAddNew,
            lay_NotesSelectComplaint, lay_Notes_ChieftCompl, lay_Notes_Findings, lay_Notes_ChiefComp_views, lay_Notes_Findings_views, lay_Notes_Diagnosis, lay_Notes_Diagnosis_views,
            lay_btnsaveNotes, lay_SubmitSaveNotes, lay_SubmitSaveNotes_bottom;
    private TextView txt_EmptyCase, txt_addnotes_titleview;
    /**
     * sessionid is filled by loadSymtomsFromServer each time the form opens, and the save requests
     * reuse it. notesId is the note under edit, taken from the model in showEditNotes.
     */
    private String patientId, sessionid, notesId;
    private ImageView imgV_EmptyCaseSheet;
    private EditText edt_Notes_date;
    private Spinner spn_date_orderby;
    private View mView;
    /**
     * progressDialog serves deleteNotes; progressdialog serves the symptom load and the save
     * requests, and each new request replaces the instance.
     */
    private ProgressDialog progressDialog;
    /**
     * The note's date. showEditNotes sets it from the stored note, isValidNotes overwrites it from
     * the date field in yyyy-MM-dd HH:mm:ss form, and the save callbacks store it on the new
     * model.
     */
    private String date;
    /**
     * Captured once in initViews. The date picker always opens on this day, not on the date
     * already in the field.
     */
    private Calendar now;
    /**
     * Order string passed to the database for the first page and each load-more page; the sort
     * spinner changes it between "ASC" and "DESC".
     */
    private String orderBy = "DESC";
    private DashboardActivity dashboardActivity;
    private ProgressDialog progressdialog;
    private Button btn_saveNotes, btnSubmitSaveNotes, btnSubmitSaveNotes_bottom;
    private List<SymptomsModel.Findings> findingsList;
    private List<SymptomsModel.Diagnosis> diagnosisList;
    private ArrayList<Treatment> selectedFindings, selectedDiagnosis;
    /**
     * Tag strings that mark which of the three lists a button or row belongs to. The joined values
     * isValidNotes builds for sending go to notesValues.
     */
    private String diagnosis = "Add to Diagnosis", findings = "Add to Findings", chiefComplaint = "Add to Chief Complaint";
    /**
     * Three joined strings in the order complaint, findings, diagnosis. isValidNotes writes them
     * and saveAddNewNotes reads them, so validation must run before each save.
     */
    private String[] notesValues;
    public boolean isSelectionView;
    private MyPatientProgressDialog mProgressDialog;
    private RelativeLayout search_commontab;
    /**
     * No code in this class assigns it after its default 0. The edit callback writes the edited
     * note into notesModels at this index.
     */
    public int updateSelectedPosi = 0;
    String selectedDate;

    //Role
    String notesRole;

    //Response Streams
    private InputStream fileInputStream;

    //ApiService
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    /**
     * Search box above the selection list. setAutoCompleteAdapter clears its text and swaps its
     * text listener each time the list is rebound.
     */
    public CustomAutoCompleteView autoCompleteView;
    private CustomAutoCompleteTextChangedListener autoCompleteTextListener;
    // The print page's WebView, held so it is not collected before its page has loaded.
    private WebView printWebView;
    /**
     * True while the form holds a new, unsaved note. addNotesListner and the show methods set it
     * (outside edit mode); a successful add and hideAddnewNotes clear it.
     */
    public boolean isAddnewNotes;

    public NotesFragment() {
    }

    /**
     * Stores both arguments in the argument bundle, which the framework keeps when it recreates
     * the fragment; onCreate reads them back.
     */
    public static NotesFragment newInstance(String param1, String param2) {
        NotesFragment fragment = new NotesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built with the empty constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching, because the container adds the returned view itself.
        // initViews looks up children through mView, so mView must be assigned first.
        mView = inflater.inflate(R.layout.layout_notesr_fragment, container, false);
        initViews();


        // The server load starts from the task's onPostExecute, which runs on the main thread
        // after this method has returned the view.
        new Loaddb().execute();
        return mView;
    }

    private void sendAnalyticsEvent() {
        ApiServiceFactory.sendAnayticsEvent(getActivity(), "Notes");
    }

    /**
     * Binds the list-screen views, wires the refresh, sort and add listeners, and hides the add
     * button for role code "0". Every request later uses the patientId read here, so the activity
     * must already have a selected patient.
     */
    private void initViews() {
        now = Calendar.getInstance();

        sendAnalyticsEvent();


        dashboardActivity = (DashboardActivity) getActivity();
        patientId = dashboardActivity.getSelectedPatientProfileDetails().getPatientid();

        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout_CaseSheet);
        lay_case = (LinearLayout) mView.findViewById(R.id.lay_case);
        layProgressbar = (LinearLayout) mView.findViewById(R.id.lay_loader_bg);
        // lay_Notes and lay_case look up the same id, R.id.lay_case, so showing or hiding either
        // one affects the same list container.
        lay_Notes = (LinearLayout) mView.findViewById(R.id.lay_case);
        search_commontab = (RelativeLayout) mView.findViewById(R.id.search_commontab);

        lay_Notes_Empty_View = (LinearLayout) mView.findViewById(R.id.lay_case_Empty_View);
        lay_notes_addnew = (LinearLayout) mView.findViewById(R.id.lay_notes_addnew);
        imgV_EmptyCaseSheet = (ImageView) mView.findViewById(R.id.imgV_EmptyCaseSheet);
        imgV_EmptyCaseSheet.setImageResource(R.drawable.notes);

        txt_EmptyCase = (TextView) mView.findViewById(R.id.txt_EmptyCase);
        txt_EmptyCase.setText("No Notes to Show");
        recyclerV_Notes = (RecyclerView) mView.findViewById(R.id.recyclerV_CaseSheet);
        floatAction_AddNotes = (FloatingActionButton) mView.findViewById(R.id.floatAction_AddCaseSheet);
        swipeRefreshLayout.setOnRefreshListener(swipeListner);
        spn_date_orderby = (Spinner) mView.findViewById(R.id.spn_date_orderby);


        // The spinner's entries come from a string array. dateSortbylistner compares the selected
        // text with "Ascending" and "Descending", so the array entries must match those words
        // exactly. A Spinner also reports its initial item after layout, so the listener runs once
        // when the screen appears.
        ArrayAdapter dateSortbyAdapter = new ArrayAdapter<>(dashboardActivity, R.layout.spn_custom_dropdown, dashboardActivity.getResources().getStringArray(R.array.arry_dateOrderbyhints));
        dateSortbyAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_date_orderby.setAdapter(dateSortbyAdapter);
        spn_date_orderby.setOnItemSelectedListener(dateSortbylistner);

        floatAction_AddNotes.setOnClickListener(addNotesListner);


        //CheckingStaff and Doctors
        notesRole = ApiServiceFactory.getRole(2);
        // Only the part before the first '-' is compared; for example "0-3" becomes "0" and the
        // add button is hidden. An empty or null role leaves the button visible.
        if (!TextUtils.isEmpty(notesRole)) {
            notesRole = notesRole.split("-")[0];
            if (notesRole.equals("0")) {
                floatAction_AddNotes.setVisibility(View.GONE);
            }
        }


    }


    /**
     * Reloads from the database by passing the string with patientId to getNotesModelsShortBy,
     * then rebinds through the list overload. dateSortbylistner passes "ASC" or "DESC" here.
     */
    public void setNotesAdapter(String selectedDate) {
        setNotesAdapter(new NotesDbAdapter().getNotesModelsShortBy(patientId, selectedDate));
    }

    /**
     * Appends one item to the selection list, re-sorts it by name ignoring case, and rebinds it,
     * so a newly added item lands in alphabetical place. The list is created here if no picker has
     * been opened yet.
     */
    public void setAddComplaints(Treatment treat_complaint) {
        if (treatmentList == null) {
            treatmentList = new ArrayList<>();
        }
        treatmentList.add(treat_complaint);
        Collections.sort(treatmentList, new Comparator<Treatment>() {
            @Override
            public int compare(Treatment o1, Treatment o2) {
                // Every item must have a non-null name, or compareToIgnoreCase throws during the
                // sort.
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        setNotesSelectionAdapter(treatmentList);
    }

    /**
     * Binds the form views and their click listeners each time the form opens, resets the date
     * field to today and starts fetching the symptom lists. Each view keeps one click listener, so
     * binding again replaces the earlier listener instead of adding a second one.
     */
    private void initAddNewNotes() {

        edt_Notes_date = (EditText) mView.findViewById(R.id.edt_Notes_date);
        String currentDate = ApiServiceFactory.getCurrentDate();
        // The '-' separators from getCurrentDate become '/', which is the form DateListner writes
        // and changeMysqlFormate converts back.
        currentDate = currentDate.replace("-", "/");
        edt_Notes_date.setText(currentDate);

        lay_Notes_ChiefComp_views = (LinearLayout) mView.findViewById(R.id.lay_Notes_ChiefComp_views);
        lay_Notes_ChieftCompl = (LinearLayout) mView.findViewById(R.id.lay_Notes_ChieftCompl);
        lay_Notes_Findings = (LinearLayout) mView.findViewById(R.id.lay_Notes_Findings);
        lay_Notes_Diagnosis = (LinearLayout) mView.findViewById(R.id.lay_Notes_Diagnosis);
        lay_SubmitSaveNotes = (LinearLayout) mView.findViewById(R.id.lay_SubmitSaveNotes);
        lay_SubmitSaveNotes_bottom = (LinearLayout) mView.findViewById(R.id.lay_SubmitSaveNotes_bottom);
        btnSubmitSaveNotes = (Button) mView.findViewById(R.id.btnSubmitSaveNotes);
        btnSubmitSaveNotes_bottom = (Button) mView.findViewById(R.id.btnSubmitSaveNotes_bottom);
        btnSubmitSaveNotes.setOnClickListener(btnSaveNotesListner);
        btnSubmitSaveNotes_bottom.setOnClickListener(btnSaveNotesListner);


        lay_Notes_ChieftCompl.setOnClickListener(chiefComplAddLisnter);
        lay_Notes_Findings_views = (LinearLayout) mView.findViewById(R.id.lay_Notes_Findings_views);
        lay_Notes_Findings.setOnClickListener(notesFindingAddLisnter);

        lay_Notes_Diagnosis_views = (LinearLayout) mView.findViewById(R.id.lay_Notes_Diagnosis_views);
        lay_Notes_Diagnosis.setOnClickListener(addDiagnoisiLisnter);

        edt_Notes_date.setOnClickListener(notesDateLisnter);

        lay_NotesAddNew = (LinearLayout) mView.findViewById(R.id.lay_NotesAddNew);
        lay_NotesSelectComplaint = (LinearLayout) mView.findViewById(R.id.lay_NotesSelectComplaint);
        recyclerView_NotesSelection = (RecyclerView) mView.findViewById(R.id.patient_card_recycler_view);

        addComplaintFloatAction = (FloatingActionButton) mView.findViewById(R.id.addNewPatient);
        // The add-item button belongs to the selection list only. Each picker listener shows it
        // and tags it with its section, and addComplaintLisnter reads that tag.
        addComplaintFloatAction.setVisibility(View.GONE);
        autoCompleteView = (CustomAutoCompleteView) mView.findViewById(R.id.cusauto_patient_searchview);


        txt_addnotes_titleview = (TextView) mView.findViewById(R.id.txt_addnotes_titleview);


        btn_saveNotes = (Button) mView.findViewById(R.id.btn_saveNotes);
        btn_saveNotes.setOnClickListener(btnSaveNotesListner);
        lay_btnsaveNotes = (LinearLayout) mView.findViewById(R.id.lay_btnsaveNotes);

        addComplaintFloatAction.setOnClickListener(addComplaintLisnter);
        txt_addnotes_titleview.setText("Add New Notes");


        // The symptom lists are fetched again every time the form opens. A picker opened before
        // the reply arrives finds null lists and shows an empty selection list.
        loadSymtomsFromServer();

    }

    /**
     * Opens the form for an existing note. The three selected lists are rebuilt from the note's
     * '|'-joined fields, with one removable row drawn per item. Setting isNotesEdit makes the next
     * save send an edit request for this note's id.
     */
    public void showEditNotes(NotesModel notesModel) {
        lay_notes_addnew.setVisibility(View.VISIBLE);
        lay_Notes_Empty_View.setVisibility(View.GONE);
        lay_case.setVisibility(View.GONE);
        search_commontab.setVisibility(View.GONE);
        floatAction_AddNotes.setVisibility(View.GONE);
        isAddnewNotes = false;
        isNotesEdit = true;
        initAddNewNotes();


        lay_SubmitSaveNotes.setVisibility(View.VISIBLE);
        lay_SubmitSaveNotes_bottom.setVisibility(View.VISIBLE);
        notesId = notesModel.getNotesId();
        date = notesModel.getDate();
        // The part after the first space is dropped. The remaining date goes through
        // changeDateFormate, and its '-' separators become '/' for the field.
        date = date.split(" ")[0];
        date = ApiServiceFactory.changeDateFormate(date);
        date = date.replace("-", "/");

        edt_Notes_date.setText(date);


        // One pass per section: 0 is complaints, 1 is findings, 2 is diagnoses. Each pass gives
        // its section a new empty list, so items from an earlier form do not carry over.
        for (int i = 0; i < 3; i++) {
            String strTreat = null;
            String complaint_findinding_diag_tag;
            if (i == 0) {
                strTreat = notesModel.getChiefComp();
                complaint_findinding_diag_tag = chiefComplaint;
                selectedComplaints = new ArrayList<>();
            } else if (i == 1) {
                strTreat = notesModel.getFinidings();
                complaint_findinding_diag_tag = findings;
                selectedFindings = new ArrayList<>();

            } else {
                strTreat = notesModel.getDiagnosis();
                complaint_findinding_diag_tag = diagnosis;
                selectedDiagnosis = new ArrayList<>();
            }


            // A null or empty field leaves that section's list empty and draws no rows.
            if (strTreat != null && !TextUtils.isEmpty(strTreat)) {
                if (strTreat.contains("|")) {
                    // The text is split on a literal '|', escaped because split takes a regex.
                    // Saved text ends in '|', yet split drops trailing empty strings, so
                    // "Fever|Cough|" gives [Fever, Cough] and no blank item.
                    String arr_chiefc[] = strTreat.split("\\|");
                    for (int j = 0; j < arr_chiefc.length; j++) {
                        Treatment treatment = new Treatment();
                        treatment.setName(arr_chiefc[j]);
                        treatment.setChecked(true);
                        if (complaint_findinding_diag_tag.equals(chiefComplaint)) {
                            selectedComplaints.add(treatment);
                        } else if (complaint_findinding_diag_tag.equals(findings)) {
                            selectedFindings.add(treatment);
                        } else {
                            selectedDiagnosis.add(treatment);
                        }
                    }
                } else {
                    // Text without a '|' is taken as one item, whole.
                    Treatment treatment = new Treatment();
                    treatment.setName(strTreat);
                    treatment.setChecked(true);
                    if (complaint_findinding_diag_tag.equals(chiefComplaint)) {
                        selectedComplaints.add(treatment);
                    } else if (complaint_findinding_diag_tag.equals(findings)) {
                        selectedFindings.add(treatment);
                    } else {
                        selectedDiagnosis.add(treatment);
                    }
                }


                // Only sections with text are drawn; an empty section keeps whatever rows its
                // container already holds.
                if (complaint_findinding_diag_tag.equals(chiefComplaint)) {
                    fillComplaiViews(selectedComplaints, complaint_findinding_diag_tag);

                } else if (complaint_findinding_diag_tag.equals(findings)) {
                    fillComplaiViews(selectedFindings, complaint_findinding_diag_tag);

                } else {
                    fillComplaiViews(selectedDiagnosis, complaint_findinding_diag_tag);
                }


            }
        }


    }

    /**
     * Redraws one section's rows from the given list. The type string picks the container by
     * comparing it with the three tag strings, and any value that matches neither the complaint
     * nor the findings tag falls to diagnoses. Each row's remove icon holds the row's list index
     * as its tag.
     */
    private void fillComplaiViews(final List<Treatment> arr_complaint, final String type) {
        if (type.equals(chiefComplaint)) {
            lay_Notes_ChiefComp_views.removeAllViews();
        } else if (type.equals(findings)) {
            lay_Notes_Findings_views.removeAllViews();
        } else {
            lay_Notes_Diagnosis_views.removeAllViews();
        }

        for (int i = 0; i < arr_complaint.size(); i++) {
            Treatment prescriptionTreat = arr_complaint.get(i);
            // Inflated with a null parent, so layout params are set by hand to full width and
            // wrapped height.
            View view = LayoutInflater.from(dashboardActivity).inflate(R.layout.item_presc_selected_treatment, null);
            view.setLayoutParams(new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The row layout has a checkbox area and a remove area; here the checkbox is hidden
            // and only removal is offered.
            LinearLayout lay_chk = (LinearLayout) view.findViewById(R.id.lay_chkopt_presc_treatment);
            lay_chk.setVisibility(View.GONE);
            lay_chk = (LinearLayout) view.findViewById(R.id.lay_remove_presc_treatment);
            lay_chk.setVisibility(View.VISIBLE);
            ImageView imgV_remove = (ImageView) view.findViewById(R.id.imgV_invoice_treate_remove);
            TextView txt_treatName = (TextView) view.findViewById(R.id.txt_item_presc_treatName);
            txt_treatName.setText(prescriptionTreat.getName());
            // The delete callback finds the item through this index. The index stays correct
            // because the whole section is redrawn after each removal, which renumbers every tag.
            imgV_remove.setTag(i);
            imgV_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    new MaterialDialog.Builder(getActivity()).contentColor(Color.BLACK).backgroundColor(Color.WHITE)
                            .content("Are you sure want to delete?")
                            .positiveText("YES").negativeText("CANCEL").onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The field list is changed, not arr_complaint; every caller shown
                            // here passes the field itself, so both name the same list.
                            int i = (int) v.getTag();
                            if (type.equals(chiefComplaint)) {
                                selectedComplaints.remove(i);
                                // The view is removed first, and the redraw then clears the
                                // container and rebuilds all rows from the shortened list.
                                lay_Notes_ChiefComp_views.removeViewAt(i);
                                fillComplaiViews(selectedComplaints, type);
                            } else if (type.equals(findings)) {
                                selectedFindings.remove(i);
                                lay_Notes_Findings_views.removeViewAt(i);
                                fillComplaiViews(selectedFindings, type);
                            } else {
                                selectedDiagnosis.remove(i);
                                lay_Notes_Diagnosis_views.removeViewAt(i);
                                fillComplaiViews(selectedDiagnosis, type);
                            }

                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();

                }
            });
            // The row goes into the section's container by the same tag test used for clearing
            // above.
            if (type.equals(chiefComplaint)) {
                lay_Notes_ChiefComp_views.addView(view);
            } else if (type.equals(findings)) {
                lay_Notes_Findings_views.addView(view);
            } else {
                lay_Notes_Diagnosis_views.addView(view);
            }
        }
    }

    /**
     * Writes the picked date into the field as day/month/year without zero padding.
     * changeMysqlFormate reads this with dd-MM-yyyy, which also accepts single-digit fields.
     */
    public class DateListner implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            // The picker reports months zero-based, so March arrives as 2 and is written as 3.
            monthOfYear += 1;
            String date_error_msg = dayOfMonth + "/" + monthOfYear + "/" + year;
            edt_Notes_date.setText(date_error_msg);
        }
    }

    /**
     * Stores the chosen order and reloads through setNotesAdapter(String). A selected entry other
     * than the two words leaves the order and the list unchanged.
     */
    AdapterView.OnItemSelectedListener dateSortbylistner = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String item = parent.getSelectedItem().toString();
            if (item.equals("Ascending")) {
                orderBy = "ASC";
                setNotesAdapter(orderBy);

            } else if (item.equals("Descending")) {
                orderBy = "DESC";
                setNotesAdapter(orderBy);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Opens an empty add form, but only while a network is available, because the form fetches the
     * symptom lists as it opens. When offline, a toast appears and the list screen stays.
     */
    View.OnClickListener addNotesListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                lay_notes_addnew.setVisibility(View.VISIBLE);
                lay_Notes_Empty_View.setVisibility(View.GONE);
                lay_case.setVisibility(View.GONE);
                search_commontab.setVisibility(View.GONE);
                floatAction_AddNotes.setVisibility(View.GONE);
                // Marks an add in progress and clears edit mode, so the later save sends an add
                // request and not an edit for an earlier notesId.
                isAddnewNotes = true;
                isNotesEdit = false;
                initAddNewNotes();
            } else {
                ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
            }
        }
    };


    View.OnClickListener notesDateLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker starts on `now`, captured in initViews. Calendar months are zero-based,
            // which is the form the picker takes.
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DateListner(), now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    };

    /**
     * Switches to the selection list for diagnoses. It sets only isSelectDiagnosis among the three
     * flags, tags the add button for addComplaintLisnter, then builds the list from the server
     * diagnoses.
     */
    View.OnClickListener addDiagnoisiLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            addComplaintFloatAction.setVisibility(View.VISIBLE);
            lay_NotesSelectComplaint.setVisibility(View.VISIBLE);
            isSelectDiagnosis = true;
            isSelectionView = true;
            isSelectcomplaint = isSelectFindings = false;
            txt_addnotes_titleview.setText("Select diagnosis");
            addComplaintFloatAction.setTag(diagnosis);
            setDiagnosisAdapter();
        }
    };

    View.OnClickListener addComplaintLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The tag decides the label passed on; each picker listener sets it before this button
            // becomes visible. A tag other than the complaint or findings tag is taken as
            // diagnosis.
            String tag = v.getTag().toString();
            String str_add = "Chief Complaint";
            if (tag.equals(chiefComplaint)) {
                str_add = "Chief Complaint";
            } else if (tag.equals(findings)) {
                str_add = "new Findings";
            } else {
                str_add = "new Diagnosis";
            }
            ApiServiceFactory.showAddMedicaCustomView(dashboardActivity, str_add, 0);
        }
    };


    /**
     * Shared by the three save buttons. While a picker is open, it merges the checked rows into
     * that section and closes the picker; with no picker open, it validates the form and sends the
     * note.
     */
    View.OnClickListener btnSaveNotesListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isSelectcomplaint) {
                if (selectedComplaints == null) {
                    selectedComplaints = new ArrayList<>();
                }

                // Adds checked rows whose names are not yet selected, and removes nothing. For
                // example, selected [A] with A and B checked gives [A, B]; an item unchecked in
                // the list stays selected and can be removed only from its row in the form.
                for (Treatment treatment : treatmentList) {
                    if (treatment.isChecked()) {
                        boolean isMatch = false;
                        for (Treatment treat : selectedComplaints) {
                            if (treatment.getName().equals(treat.getName())) {
                                isMatch = true;
                                break;
                            }
                        }
                        if (!isMatch) {
                            selectedComplaints.add(treatment);
                        }

                    }
                }
                // Closes the picker, redraws the complaint rows and clears isSelectcomplaint, so
                // the next press saves the note.
                showTreatSelctAdapter(selectedComplaints);
            } else if (isSelectFindings) {

                if (selectedFindings == null) {
                    selectedFindings = new ArrayList<>();
                }

                // Same merge for findings: an item already selected is matched by exact name and
                // skipped.
                for (Treatment treatment : treatmentList) {
                    if (treatment.isChecked()) {
                        boolean isMatch = false;
                        for (Treatment treat : selectedFindings) {
                            if (treatment.getName().equals(treat.getName())) {
                                isMatch = true;
                                break;
                            }
                        }
                        if (!isMatch) {
                            selectedFindings.add(treatment);
                        }

                    }
                }
                // Redraws the findings rows and returns to the form.
                showSelctFidingAdapter(selectedFindings);

            } else if (isSelectDiagnosis) {


                if (selectedDiagnosis == null) {
                    selectedDiagnosis = new ArrayList<>();
                }

                // Same merge for diagnoses.
                for (Treatment treatment : treatmentList) {
                    if (treatment.isChecked()) {
                        boolean isMatch = false;
                        for (Treatment treat : selectedDiagnosis) {
                            if (treatment.getName().equals(treat.getName())) {
                                isMatch = true;
                                break;
                            }
                        }
                        if (!isMatch) {
                            selectedDiagnosis.add(treatment);
                        }

                    }
                }
                // Redraws the diagnosis rows and returns to the form.
                showSelctDiagnoseAdapter(selectedDiagnosis);
            } else {
                // isValidNotes also fills notesValues and date, which saveAddNewNotes reads, so
                // the order of these two calls matters. Nothing is sent while all three sections
                // are empty.
                if (isValidNotes()) {
                    if (ApiServiceFactory.isNetworkAvailable(dashboardActivity)) {
                        saveAddNewNotes();
                    } else {
                        ApiServiceFactory.showToast(dashboardActivity, getString(R.string.msg_connect_internet));
                    }
                }
            }
            // The keyboard is hidden on every branch, including after a failed validation.
            ApiServiceFactory.hideKeyboard(getActivity());
        }
    };


    /**
     * Switches to the selection list for complaints. It sets only isSelectcomplaint among the
     * three flags, tags the add button, and builds the list from the server complaints.
     */
    View.OnClickListener chiefComplAddLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            txt_addnotes_titleview.setText("Select Complaint");
            addComplaintFloatAction.setTag(chiefComplaint);
            addComplaintFloatAction.setVisibility(View.VISIBLE);
            isSelectcomplaint = true;
            isSelectionView = true;
            isSelectFindings = isSelectDiagnosis = false;
            setAdapter();
        }
    };


    /**
     * Switches to the selection list for findings. Any exception while building the list is
     * printed, and the screen stays as far as it got.
     */
    View.OnClickListener notesFindingAddLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                addComplaintFloatAction.setTag(findings);
                addComplaintFloatAction.setVisibility(View.VISIBLE);
                txt_addnotes_titleview.setText("Select Findings");
                isSelectcomplaint = isSelectDiagnosis = false;
                isSelectFindings = true;
                isSelectionView = true;
                setFinidingsAdapter();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Pull-to-refresh reloads from the server; the refresh spinner stops through
     * onItemsLoadComplete when a reply, a failure or the offline branch is reached.
     */
    SwipeRefreshLayout.OnRefreshListener swipeListner = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getNotesFromServer();
        }
    };

    /**
     * The background step returns at once. onPostExecute runs on the main thread, where
     * getNotesFromServer may touch the views.
     */
    private class Loaddb extends AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void notesModels) {
            super.onPostExecute(notesModels);
            getNotesFromServer();
        }
    }

    /**
     * Builds the selection list from the server diagnoses, all unchecked, then checks the ones
     * whose names match the current selection, sorts by name ignoring case and binds the list. A
     * selected name that is missing from the server list does not appear.
     */
    private void setDiagnosisAdapter() {
        lay_NotesAddNew.setVisibility(View.GONE);
        lay_notes_addnew.setVisibility(View.VISIBLE);
        lay_Notes_Empty_View.setVisibility(View.GONE);
        lay_NotesSelectComplaint.setVisibility(View.VISIBLE);
        treatmentList = new ArrayList<>();

        if (diagnosisList != null) {
            for (SymptomsModel.Diagnosis diagnosis : diagnosisList) {
                Treatment treatment = new Treatment();
                treatment.setName(diagnosis.getDiagnosis());
                treatment.setChecked(false);
                treatmentList.add(treatment);
            }

        }

        if (selectedDiagnosis != null) {
            for (Treatment mObject : selectedDiagnosis) {
                for (int i = 0; i < treatmentList.size(); i++) {
                    Treatment complaint = treatmentList.get(i);
                    // Matching is exact and case-sensitive, unlike the case-insensitive sort.
                    if (mObject.getName().equals(complaint.getName())) {
                        treatmentList.get(i).setChecked(true);
                    }
                }
            }
        }

        Collections.sort(treatmentList, new Comparator<Treatment>() {
            @Override
            public int compare(Treatment o1, Treatment o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        setNotesSelectionAdapter(treatmentList);
    }

    /**
     * Returns to the form and redraws the diagnosis rows with removable entries, as
     * fillComplaiViews does. The parameter hides the field of the same name, but both callers pass
     * the field itself.
     */
    private void showSelctDiagnoseAdapter(ArrayList<Treatment> selectedDiagnosis) {
        hideNotesSelection();
        lay_SubmitSaveNotes.setVisibility(View.VISIBLE);
        lay_SubmitSaveNotes_bottom.setVisibility(View.VISIBLE);

        lay_Notes_Diagnosis_views.removeAllViews();

        for (int i = 0; i < selectedDiagnosis.size(); i++) {
            Treatment prescriptionTreat = selectedDiagnosis.get(i);
            View view = LayoutInflater.from(dashboardActivity).inflate(R.layout.item_presc_selected_treatment, null);
            view.setLayoutParams(new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout lay_chk = (LinearLayout) view.findViewById(R.id.lay_chkopt_presc_treatment);
            lay_chk.setVisibility(View.GONE);
            lay_chk = (LinearLayout) view.findViewById(R.id.lay_remove_presc_treatment);
            lay_chk.setVisibility(View.VISIBLE);
            ImageView imgV_remove = (ImageView) view.findViewById(R.id.imgV_invoice_treate_remove);
            TextView txt_treatName = (TextView) view.findViewById(R.id.txt_item_presc_treatName);
            txt_treatName.setText(prescriptionTreat.getName());
            imgV_remove.setTag(i);
            imgV_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    new MaterialDialog.Builder(getActivity()).contentColor(Color.BLACK).backgroundColor(Color.WHITE)
                            .content("Are you sure want to delete?").positiveText("YES").negativeText("CANCEL")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    int i = (int) v.getTag();

                                    // The removal goes through NotesFragment.this so that it
                                    // reaches the field, whose name the parameter hides.
                                    NotesFragment.this.selectedDiagnosis.remove(i);
                                    lay_Notes_Diagnosis_views.removeViewAt(i);
                                    showSelctDiagnoseAdapter(NotesFragment.this.selectedDiagnosis);

                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();

                }
            });
            lay_Notes_Diagnosis_views.addView(view);
        }

        isSelectDiagnosis = false;
        // In edit mode isAddnewNotes stays false; otherwise the form counts as an add in progress.
        if (!isNotesEdit) {
            isAddnewNotes = true;
        }
    }

    /**
     * Returns to the form and redraws the findings rows, in the same way as the diagnosis version;
     * callers pass the field selectedFindings.
     */
    private void showSelctFidingAdapter(ArrayList<Treatment> selectedFindings) {
        lay_SubmitSaveNotes.setVisibility(View.VISIBLE);
        lay_SubmitSaveNotes_bottom.setVisibility(View.VISIBLE);
        hideNotesSelection();
        lay_Notes_Findings_views.removeAllViews();

        for (int i = 0; i < selectedFindings.size(); i++) {
            Treatment prescriptionTreat = selectedFindings.get(i);
            View view = LayoutInflater.from(dashboardActivity).inflate(R.layout.item_presc_selected_treatment, null);
            view.setLayoutParams(new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout lay_chk = (LinearLayout) view.findViewById(R.id.lay_chkopt_presc_treatment);
            lay_chk.setVisibility(View.GONE);
            lay_chk = (LinearLayout) view.findViewById(R.id.lay_remove_presc_treatment);
            lay_chk.setVisibility(View.VISIBLE);
            ImageView imgV_remove = (ImageView) view.findViewById(R.id.imgV_invoice_treate_remove);
            TextView txt_treatName = (TextView) view.findViewById(R.id.txt_item_presc_treatName);
            txt_treatName.setText(prescriptionTreat.getName());
            imgV_remove.setTag(i);
            imgV_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    new MaterialDialog.Builder(getActivity()).contentColor(Color.BLACK).backgroundColor(Color.WHITE)
                            .content("Are you sure want to delete?").positiveText("YES").negativeText("CANCEL")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    int i = (int) v.getTag();

                                    // The removal goes through NotesFragment.this so that it
                                    // changes the field, not the parameter; the redraw then
                                    // renumbers the remaining tags.
                                    NotesFragment.this.selectedFindings.remove(i);
                                    lay_Notes_Findings_views.removeViewAt(i);
                                    showSelctFidingAdapter(NotesFragment.this.selectedFindings);

                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();

                }
            });
            lay_Notes_Findings_views.addView(view);
        }
        // Leaves no picker active, so the next save press sends the note.
        isSelectFindings = false;
        if (!isNotesEdit) {
            isAddnewNotes = true;
        }
    }

    /**
     * Returns to the form and redraws the complaint rows, in the same way as the other two
     * sections; callers pass the field selectedComplaints.
     */
    private void showTreatSelctAdapter(ArrayList<Treatment> selectedComplaints) {
        hideNotesSelection();
        lay_SubmitSaveNotes.setVisibility(View.VISIBLE);
        lay_SubmitSaveNotes_bottom.setVisibility(View.VISIBLE);
        lay_Notes_ChiefComp_views.removeAllViews();

        for (int i = 0; i < selectedComplaints.size(); i++) {
            Treatment prescriptionTreat = selectedComplaints.get(i);
            View view = LayoutInflater.from(dashboardActivity).inflate(R.layout.item_presc_selected_treatment, null);
            view.setLayoutParams(new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout lay_chk = (LinearLayout) view.findViewById(R.id.lay_chkopt_presc_treatment);
            lay_chk.setVisibility(View.GONE);
            lay_chk = (LinearLayout) view.findViewById(R.id.lay_remove_presc_treatment);
            lay_chk.setVisibility(View.VISIBLE);
            ImageView imgV_remove = (ImageView) view.findViewById(R.id.imgV_invoice_treate_remove);
            TextView txt_treatName = (TextView) view.findViewById(R.id.txt_item_presc_treatName);
            txt_treatName.setText(prescriptionTreat.getName());
            imgV_remove.setTag(i);
            imgV_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    new MaterialDialog.Builder(getActivity()).contentColor(Color.BLACK).backgroundColor(Color.WHITE)
                            .content("Are you sure want to delete?").positiveText("YES").negativeText("CANCEL")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    int i = (int) v.getTag();

                                    // The removal goes through NotesFragment.this to reach the
                                    // field, then the section is redrawn from it.
                                    NotesFragment.this.selectedComplaints.remove(i);
                                    lay_Notes_ChiefComp_views.removeViewAt(i);
                                    showTreatSelctAdapter(NotesFragment.this.selectedComplaints);

                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();

                }
            });
            lay_Notes_ChiefComp_views.addView(view);
        }
        isSelectcomplaint = false;
        if (!isNotesEdit) {
            isAddnewNotes = true;
        }
    }

    /**
     * Leaves the selection list for the form. It clears all four selection flags, restores the
     * title and swaps the visible panels; the section's rows are not redrawn here.
     */
    public void hideNotesSelection() {
        isSelectionView = isSelectFindings = isSelectcomplaint = isSelectDiagnosis = false;
        if (!isNotesEdit) {
            isAddnewNotes = true;
        }
        txt_addnotes_titleview.setText("Add New Notes");
        lay_NotesAddNew.setVisibility(View.VISIBLE);
        lay_NotesSelectComplaint.setVisibility(View.GONE);
    }

    /**
     * Sends the note that isValidNotes prepared: an edit request for notesId when isNotesEdit is
     * true, otherwise an add. On success, the note is written to the local database, placed in
     * notesModels, and the list screen returns. The request uses sessionid from
     * loadSymtomsFromServer and date from isValidNotes.
     */
    private void saveAddNewNotes() {
        // These locals hide the tag fields of the same names. They are final, so the callbacks
        // store exactly the strings that were sent.
        final String chiefComplaint = notesValues[0], findings = notesValues[1], diagnosis = notesValues[2];

        progressdialog = new android.app.ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        // The dialog cannot be cancelled; each callback path dismisses it.
        progressdialog.setCancelable(false);
        progressdialog.setMessage("Loading...");
        progressdialog.show();

        //addnotes,sessionid, patientid,date, chief_complaint, finding, diagnosis
        if (isNotesEdit) {
            // The two requests take their arguments in different orders: edit sends the date last,
            // add sends it right after patientId. clone() makes a fresh Call on every save, since
            // a Retrofit Call can be enqueued only once.
            apiService.requestEditNotes("editnotes", sessionid, notesId, patientId, chiefComplaint, findings, diagnosis, date).clone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressdialog.dismiss();
                    try {
                        // A non-2xx reply has a null body(). The resulting exception is caught and
                        // printed, and the form stays open.
                        String jsonData = response.body().string().toString();
                        if (jsonData != null) {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            // The edit counts as done only when the "success" field holds the
                            // exact text "Success". Any other value leaves the form open without a
                            // message.
                            if (jsonObject.getString("success").equals("Success")) {
                                NotesModel notesModel = new NotesModel();
                                notesModel.setNotesId(notesId);
                                notesModel.setPatientId(patientId);
                                notesModel.setFinidings(findings);
                                notesModel.setChiefComp(chiefComplaint);
                                notesModel.setDiagnosis(diagnosis);
                                notesModel.setDate(date);
                                notesModel.setPatientId(patientId);
                                // The local row is written through insertOrUpdate before the list
                                // is redrawn, so a later offline load also sees the edit.
                                new NotesDbAdapter().insertOrUpdate(notesModel);
                                ApiServiceFactory.showToast(dashboardActivity, "Notes edited succesfully");
                                // The entry is replaced by position, not found by id.
                                notesModels.set(updateSelectedPosi, notesModel);
                                // Edit mode ends here, so the next form opened through
                                // addNotesListner starts as an add.
                                isNotesEdit = false;
                                showAddednewNotes(notesModels);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressdialog.dismiss();
                    t.printStackTrace();
                }
            });
        } else {
            apiService.requestAddNewNotes("addnotes", sessionid, patientId, date, chiefComplaint, findings, diagnosis).clone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressdialog.dismiss();
                    try {
                        String notes = response.body().string().toString();
                        if (notes != null) {
                            JSONObject jsonObject = new JSONObject(notes);
                            // The add reply carries the new note's id under "ide". An empty id is
                            // treated as failure, and nothing is stored.
                            String id = jsonObject.getString("ide");
                            if (id.length() > 0) {
                                NotesModel notesModel = new NotesModel();
                                notesModel.setNotesId(id);
                                notesModel.setPatientId(patientId);
                                notesModel.setDate(date);
                                notesModel.setChiefComp(chiefComplaint);
                                notesModel.setFinidings(findings);
                                notesModel.setDiagnosis(diagnosis);
                                new NotesDbAdapter().insertOrUpdate(notesModel);
                                if (notesModels == null) {
                                    notesModels = new ArrayList<>();
                                }
                                // The new note is inserted at index 0 of the list that is then
                                // rebound.
                                notesModels.add(0, notesModel);
                                ApiServiceFactory.showToast(dashboardActivity, "Notes Saved SuccessFully");
                                isAddnewNotes = false;
                                showAddednewNotes(notesModels);
                            }
                        }
                    } catch (Exception e) {
                        progressdialog.dismiss();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressdialog.dismiss();
                    t.printStackTrace();
                }
            });
        }


    }

    /**
     * Closes the form without saving. It restores the list screen and the role-dependent add
     * button, then clearViews drops the rows and selections.
     */
    public void hideAddnewNotes() {
        isAddnewNotes = false;
        //check staff role
        if (!TextUtils.isEmpty(notesRole)) {
            // notesRole was already cut to its first segment in initViews, so splitting it again
            // returns it unchanged.
            notesRole = notesRole.split("-")[0];
            if (notesRole.equals("0")) {
                floatAction_AddNotes.setVisibility(View.GONE);
            } else {
                floatAction_AddNotes.setVisibility(View.VISIBLE);
                // bringToFront keeps the button above the list container that becomes visible
                // below.
                floatAction_AddNotes.bringToFront();
            }
        } else {
            floatAction_AddNotes.setVisibility(View.VISIBLE);
            floatAction_AddNotes.bringToFront();
        }

        lay_notes_addnew.setVisibility(View.GONE);
        lay_Notes.setVisibility(View.VISIBLE);
        lay_Notes_Empty_View.setVisibility(View.GONE);
        search_commontab.setVisibility(View.VISIBLE);
        clearViews();
    }

    /**
     * Clears the form rows and the selected complaints, findings and diagnoses. It also empties the complaint
     * and finding lists from the server; initAddNewNotes reloads them when the form opens again.
     */
    private void clearViews() {
        lay_Notes_ChiefComp_views.removeAllViews();
        lay_Notes_Findings_views.removeAllViews();
        lay_Notes_Diagnosis_views.removeAllViews();
        if (findingsList != null) {
            findingsList.clear();
        }
        if (complaintsList != null) {
            complaintsList.clear();
        }
        if (selectedComplaints != null) {
            selectedComplaints.clear();
        }
        if (selectedFindings != null) {
            selectedFindings.clear();
        }
        if (selectedDiagnosis != null) {
            selectedDiagnosis.clear();
        }
        ApiServiceFactory.hideKeyboard(getActivity());
    }

    /**
     * Runs after a successful save. It restores the list screen, rebinds the given list, then
     * clears the form rows and the three selections so the next form starts empty. Unlike
     * clearViews, it keeps the server symptom lists.
     */
    private void showAddednewNotes(List<NotesModel> notesModelsList) {
        lay_SubmitSaveNotes_bottom.setVisibility(View.GONE);
        lay_SubmitSaveNotes.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(notesRole)) {
            notesRole = notesRole.split("-")[0];
            if (notesRole.equals("0")) {
                floatAction_AddNotes.setVisibility(View.GONE);
            } else {
                floatAction_AddNotes.setVisibility(View.VISIBLE);
                floatAction_AddNotes.bringToFront();
            }
        } else {
            floatAction_AddNotes.setVisibility(View.VISIBLE);
            floatAction_AddNotes.bringToFront();
        }
        lay_notes_addnew.setVisibility(View.GONE);
        lay_Notes.setVisibility(View.VISIBLE);
        search_commontab.setVisibility(View.VISIBLE);
        lay_Notes_Empty_View.setVisibility(View.GONE);
        ApiServiceFactory.hideKeyboard(getActivity());
        // Rebinding replaces notesModels with the given list, which is the same list the callbacks
        // just changed.
        setNotesAdapter(notesModelsList);
        layProgressbar.setVisibility(View.GONE);
        lay_Notes_Diagnosis_views.removeAllViews();
        lay_Notes_ChiefComp_views.removeAllViews();
        lay_Notes_Findings_views.removeAllViews();
        if (selectedComplaints != null) {
            selectedComplaints.clear();
        }
        if (selectedFindings != null) {
            selectedFindings.clear();
        }
        if (selectedDiagnosis != null) {
            selectedDiagnosis.clear();
        }

    }

    /**
     * Turns a day/month/year field value into yyyy-MM-dd 00:00:00. For example, "05/03/Y" becomes
     * "05-03-Y 00:00:00", is parsed with dd-MM-yyyy, and is written back as "Y-03-05 00:00:00". If
     * parsing fails, the input is returned as given, slashes included. SimpleDateFormat is lenient
     * by default, so an out-of-range day rolls into the next month.
     */
    public String changeMysqlFormate(String dateTime) {
        SimpleDateFormat sdf = null;
        Date d1 = null;
        String changedMysqlDate = dateTime;
        try {
            dateTime = dateTime.replace("/", "-");
            dateTime += " 00:00:00";
            sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            d1 = sdf.parse(dateTime);
            sdf.applyPattern("yyyy-MM-dd HH:mm:ss");
            changedMysqlDate = sdf.format(d1);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return changedMysqlDate;
    }

    /**
     * Joins each non-empty section with '|' and adds a trailing '|', puts the three strings in
     * notesValues, and converts the date field into date. The note is valid when any section has
     * an item. Otherwise a toast asks for notes, and notesValues still gets three empty strings.
     */
    private boolean isValidNotes() {

        // Locals, so the tag fields of the same names keep their text.
        String chiefComplaint = "", findings = "", diagnosis = "";
        // date is overwritten even when validation fails.
        date = edt_Notes_date.getText().toString();
        date = changeMysqlFormate(date);
        boolean isValid = false;
        if (selectedComplaints != null && selectedComplaints.size() > 0) {
            isValid = true;
            // The first name starts the string, and each further name is added after a '|'. For
            // example, [Fever, Cough] gives "Fever|Cough".
            for (Treatment treatment : selectedComplaints) {
                if (TextUtils.isEmpty(chiefComplaint)) {
                    chiefComplaint = treatment.getName();
                } else {
                    chiefComplaint += "|" + treatment.getName();
                }
            }
            // Both branches append one '|', so a non-empty section always ends with '|':
            // "Fever|Cough" becomes "Fever|Cough|", and a single "Fever" becomes "Fever|".
            if (chiefComplaint.contains("|")) {
                chiefComplaint += "|";
            } else {
                chiefComplaint += "|";
            }
        }
        // Findings are joined the same way; an empty or null list leaves the string empty.
        if (selectedFindings != null && selectedFindings.size() > 0) {
            isValid = true;
            for (Treatment treatment : selectedFindings) {
                if (TextUtils.isEmpty(findings)) {
                    findings = treatment.getName();
                } else {
                    findings += "|" + treatment.getName();
                }
            }
            if (findings.contains("|")) {
                findings += "|";
            } else {
                findings += "|";
            }
        }

        // Diagnoses are joined the same way.
        if (selectedDiagnosis != null && selectedDiagnosis.size() > 0) {
            isValid = true;
            for (Treatment treatment : selectedDiagnosis) {
                if (TextUtils.isEmpty(diagnosis)) {
                    diagnosis = treatment.getName();
                } else {
                    diagnosis += "|" + treatment.getName();
                }
            }

            if (diagnosis.contains("|")) {
                diagnosis += "|";
            } else {
                diagnosis += "|";
            }
        }
        if (!isValid) {
            ApiServiceFactory.showToast(dashboardActivity, "Add Notes");
        } else {
            isValid = true;
        }
        // Written on both outcomes, so notesValues always reflects the latest press.
        notesValues = new String[]{chiefComplaint, findings, diagnosis};
        return isValid;
    }

    /**
     * Fetches the complaints, findings and diagnoses for the pickers and stores them in the three
     * fields. It also refreshes sessionid, which the save requests reuse. Errors are only printed,
     * and the lists keep their earlier values, or stay null.
     */
    private void loadSymtomsFromServer() {

        progressdialog = new android.app.ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        progressdialog.setCancelable(false);
        progressdialog.setMessage("Loading...Complaints");
        progressdialog.show();
        sessionid = ApiServiceFactory.getsessionId(dashboardActivity);
        apiService.requestGetSymptoms("getsymptoms", sessionid).clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressdialog.dismiss();
                try {
                    String jsonData = response.body().string().toString();
                    if (jsonData != null) {
                        // Gson maps the reply onto SymptomsModel; a list missing from the reply
                        // comes back null, and the matching picker then shows nothing from the
                        // server.
                        SymptomsModel symptomsModel = new Gson().fromJson(jsonData, SymptomsModel.class);
                        complaintsList = symptomsModel.getComplaintsList();
                        findingsList = symptomsModel.getFindingsList();
                        diagnosisList = symptomsModel.getDiagnosisList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressdialog.dismiss();
                t.printStackTrace();
            }
        });
    }

    /**
     * Builds the complaint selection list: server complaints start unchecked, those matching a
     * selected name by exact text are checked, and the list is sorted by name ignoring case before
     * binding.
     */
    private void setAdapter() {
        lay_notes_addnew.setVisibility(View.VISIBLE);
        lay_NotesAddNew.setVisibility(View.GONE);
        lay_NotesSelectComplaint.setVisibility(View.VISIBLE);
        lay_Notes_Empty_View.setVisibility(View.GONE);
        // A new list on each open, so checks from an earlier visit that were not saved into
        // selectedComplaints are lost.
        treatmentList = new ArrayList<>();

        if (complaintsList != null) {
            for (SymptomsModel.Complaints complaints : complaintsList) {
                Treatment treatment = new Treatment();
                treatment.setName(complaints.getComplaint());
                treatment.setChecked(false);
                treatmentList.add(treatment);
            }

        }

        if (selectedComplaints != null) {
            for (Treatment mObject : selectedComplaints) {
                for (int i = 0; i < treatmentList.size(); i++) {
                    Treatment complaint = treatmentList.get(i);
                    if (mObject.getName().equals(complaint.getName())) {
                        treatmentList.get(i).setChecked(true);
                    }
                }
            }
        }

        Collections.sort(treatmentList, new Comparator<Treatment>() {
            @Override
            public int compare(Treatment o1, Treatment o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        setNotesSelectionAdapter(treatmentList);
    }

    /**
     * Builds the findings selection list in the same way as the complaints, from findingsList and
     * selectedFindings.
     */
    private void setFinidingsAdapter() {
        lay_NotesAddNew.setVisibility(View.GONE);
        lay_notes_addnew.setVisibility(View.VISIBLE);
        lay_NotesSelectComplaint.setVisibility(View.VISIBLE);
        lay_Notes_Empty_View.setVisibility(View.GONE);
        treatmentList = new ArrayList<>();
        if (findingsList != null) {
            for (SymptomsModel.Findings findings : findingsList) {
                Treatment treatment = new Treatment();
                treatment.setName(findings.getFinding());
                treatment.setChecked(false);
                treatmentList.add(treatment);
            }
        }

        if (selectedFindings != null) {
            for (Treatment mObject : selectedFindings) {
                for (int i = 0; i < treatmentList.size(); i++) {
                    Treatment complaint = treatmentList.get(i);
                    if (mObject.getName().equals(complaint.getName())) {
                        treatmentList.get(i).setChecked(true);
                    }
                }
            }
        }

        Collections.sort(treatmentList, new Comparator<Treatment>() {
            @Override
            public int compare(Treatment o1, Treatment o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
        setNotesSelectionAdapter(treatmentList);
        // Nudges the list up by 20 pixels after binding.
        recyclerView_NotesSelection.scrollBy(0, -20);

    }

    /**
     * Binds a new adapter each time the list opens; item clicks do nothing here. The adapter gets
     * the same list object that the save listener later scans for checked rows, and the search box
     * is reset to that list.
     */
    private void setNotesSelectionAdapter(List<Treatment> arrPresc_treatment) {
        PrescTreatmentAdapter prescTreatmentAdapter = new PrescTreatmentAdapter(dashboardActivity, arrPresc_treatment, new CustomItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });

        try {


            recyclerView_NotesSelection.setVisibility(View.VISIBLE);
            // A new layout manager is made each time, since setLayoutManager takes over the
            // instance it is given.
            recyclerView_NotesSelection.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView_NotesSelection.setAdapter(prescTreatmentAdapter);
            setAutoCompleteAdapter(arrPresc_treatment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Catches IndexOutOfBoundsException during layout, which RecyclerView can throw when adapter
     * data changed without a matching notify; that layout pass is then skipped.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {

        /**
         * Only the context is passed on. LinearLayoutManager(Context) lays out vertically and not
         * reversed, the same as the values callers pass.
         */
        public WrapContentLinearLayoutManager(FragmentActivity activity, int vertical, boolean b) {
            super(activity);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
            }
        }
    }


    /**
     * The old watcher is removed first, so only one listener filters the box. The text is cleared
     * before the new watcher is attached, so clearing does not trigger it.
     */
    private void setAutoCompleteAdapter(List<Treatment> arr_treat) {
        if (autoCompleteTextListener != null) {
            autoCompleteView.removeTextChangedListener(autoCompleteTextListener);
        }
        autoCompleteView.setText("");
        autoCompleteTextListener = new CustomAutoCompleteTextChangedListener(getActivity(), arr_treat, 3);
        autoCompleteView.addTextChangedListener(autoCompleteTextListener);
    }


    /**
     * When online, fetches the patient's notes, deletes local notes missing from the reply,
     * upserts the reply and rebinds the first page from the database. When offline, shows every
     * local note for the patient, or the empty view.
     */
    private void getNotesFromServer() {
        if (ApiServiceFactory.isNetworkAvailable(dashboardActivity)) {
            layProgressbar.setVisibility(View.VISIBLE);
            String sessionid = ApiServiceFactory.getsessionId(dashboardActivity);
            apiService.requestGetNotes("getnotes", sessionid, patientId).clone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The loader hides as soon as any reply arrives, before the body is parsed.
                    layProgressbar.setVisibility(View.GONE);
                    try {
                        String notes = response.body().string().toString();
                        if (notes != null) {
                            NotesListModel notesModelList = new Gson().fromJson(notes, NotesListModel.class);
                            // A reply without a notes list shows the empty view and leaves the
                            // local database unchanged.
                            if (notesModelList.getNotesModelList() != null) {
                                lay_Notes.setVisibility(View.VISIBLE);
                                lay_Notes_Empty_View.setVisibility(View.GONE);
                                NotesDbAdapter notesDbAdapter = new NotesDbAdapter();
                                List<NotesModel> originalNotesModels = notesDbAdapter.getNotesModels(patientId);
                                //remove deleted notes from local db
                                for (NotesModel notesModel : originalNotesModels) {
                                    String id = notesModel.getNotesId();
                                    boolean isNotEqual = false;
                                    for (NotesModel notesModelServer : notesModelList.getNotesModelList()) {
                                        if (id.equals(notesModelServer.getNotesId())) {
                                            isNotEqual = true;
                                            break;
                                        }
                                    }

                                    //if Not Equal then remove it from db
                                    if (!isNotEqual) {
                                        notesDbAdapter.deleteNote(id);
                                    }

                                }

                                // The upsert runs after the deletions, so rows that the reply
                                // keeps are refreshed and new ones are added.
                                notesDbAdapter.insertOrUpdate(notesModelList.getNotesModelList(), patientId, getActivity());
                                // The list is rebound from the database copy in the current order,
                                // not from the reply.
                                notesModels = getNotesLocalDb();
                                setNotesAdapter(notesModels);
                                onItemsLoadComplete();
                            } else {
                                lay_Notes.setVisibility(View.GONE);
                                lay_Notes_Empty_View.setVisibility(View.VISIBLE);
                                onItemsLoadComplete();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    layProgressbar.setVisibility(View.GONE);
                    onItemsLoadComplete();
                }
            });
        } else {
            layProgressbar.setVisibility(View.GONE);
            onItemsLoadComplete();
            ApiServiceFactory.showToastNotInternet(dashboardActivity, getString(R.string.msg_connect_internet));
            NotesDbAdapter notesDbAdapter = new NotesDbAdapter();
            // Offline uses getNotesModels(patientId) without offset or order, unlike the online
            // path, which reads the first page in orderBy order.
            notesModels = notesDbAdapter.getNotesModels(patientId);
            if (notesModels != null && notesModels.size() > 0) {
                setNotesAdapter(notesModels);
            } else {
                lay_Notes.setVisibility(View.GONE);
                lay_Notes_Empty_View.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Shows the local notes, or the empty view when there are none, in the same way as the offline
     * branch of getNotesFromServer.
     */
    private void setLocalDb() {
        layProgressbar.setVisibility(View.GONE);
        NotesDbAdapter notesDbAdapter = new NotesDbAdapter();
        notesModels = notesDbAdapter.getNotesModels(patientId);
        if (notesModels != null && notesModels.size() > 0) {
            setNotesAdapter(notesModels);
        } else {
            lay_Notes.setVisibility(View.GONE);
            lay_Notes_Empty_View.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Stops the pull-to-refresh animation.
     */
    private void onItemsLoadComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }


    /**
     * Reloads the first page from the database in the chosen order, as load-more pages on, and
     * also stores the result in notesModels.
     */
    private List<NotesModel> getNotesLocalDb() {
        notesModels = new NotesDbAdapter().getNotesModels(patientId, 0, orderBy);
        return notesModels;
    }

    /**
     * Binds the notes list and sets up paging. The list is kept in the field and grown in place by
     * load-more, so it must accept add and remove; a load still pending from an earlier adapter
     * stays in that adapter's own list.
     */
    private void setNotesAdapter(final List<NotesModel> notesModels) {
        try {
            // The field and the adapter share this list object, so load-more changes show up in
            // both.
            this.notesModels = notesModels;

            // Each rebind gets a fresh layout manager of the exception-catching kind.
            recyclerV_Notes.setLayoutManager(new NotesFragment.WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            final NotesAdapter notesAdapter = new NotesAdapter(dashboardActivity, notesModels, recyclerV_Notes);
            recyclerV_Notes.setAdapter(notesAdapter);
            notesAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // A null entry is appended as the loading row. The insert is announced on the
                    // next main-loop turn, because RecyclerView rejects adapter changes made
                    // during the scroll callback that triggered load-more.
                    notesModels.add(null);
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            notesAdapter.notifyItemInserted(notesModels.size() - 1);
                        }
                    });
                    try {
                        // After 2000 ms, the loading row is removed and the next page is read at
                        // an offset equal to the current size; for example, 10 loaded rows give
                        // offset 10.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    NotesDbAdapter notesDbAdapter = new NotesDbAdapter();
                                    // The page is read only when the patient has local notes.
                                    if (notesDbAdapter.getNotesModels(patientId).size() > 0) {
                                        // The null loading row is always last, so removing the
                                        // last entry and notifying at the new size removes it.
                                        notesModels.remove(notesModels.size() - 1);
                                        notesAdapter.notifyItemRemoved(notesModels.size());

                                        int offset = notesModels.size();
                                        List<NotesModel> loadmorenotes = notesDbAdapter.getNotesModels(patientId, offset, orderBy);
                                        if (loadmorenotes.size() > 0) {
                                            for (NotesModel notesModel : loadmorenotes) {
                                                notesModels.add(notesModel);
                                            }
                                            // The recycled view pool is cleared so that no pooled
                                            // row view is reused for the appended rows; then
                                            // setLoaded is called on the adapter.
                                            recyclerV_Notes.getRecycledViewPool().clear();
                                            layProgressbar.setVisibility(View.GONE);
                                            notesAdapter.setLoaded();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 2000);
                    } catch (Exception e) {
                        notesAdapter.setLoaded();
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Forwards to the host while attached; after onDetach it does nothing.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Fails at attach with a RuntimeException when the host does not implement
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
        // Drops the host reference so onButtonPressed stops forwarding once the fragment is
        // detached.
        super.onDetach();
        mListener = null;
    }


    /**
     * Asks the server to generate the patient's notes for contentType, then prints the markup from
     * the reply's "html" field. The blocking dialog closes on reply or failure. A reply that
     * cannot be parsed is dropped without a message, while a transport failure shows a toast.
     */
    public void doPrint(String contentType) {
        mProgressDialog = new MyPatientProgressDialog(dashboardActivity);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        apiService.requestGenerateNotesPdf("generatepdf", ApiServiceFactory.getsessionId(dashboardActivity), patientId, contentType).clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mProgressDialog.dismiss();
                try {
                    String notesHttp = response.body().string().toString();
                    if (notesHttp != null) {
                        JSONObject jsonObject = new JSONObject(notesHttp);
                        // Despite its name, the value goes to printJob as page content, and
                        // printJob loads it as data instead of fetching it.
                        String printURL = jsonObject.get("html").toString();
                        if (printURL != null && printURL.length() > 0) {
                            printJob(printURL);
                        }
                    }

                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mProgressDialog.dismiss();
                ApiServiceFactory.showToast(dashboardActivity, "Unable to print notes, please try again");
            }
        });

    }

    /**
     * Downloads strings[0] into a file named strings[1] inside a "Jithya" folder on external
     * storage, then passes the file path to printJob. A progress dialog shows before the download
     * and closes after it.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new MyPatientProgressDialog(dashboardActivity);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(String... strings) {
            String fileUrl = strings[0];
            String fileName = strings[1];
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(extStorageDirectory, "Jithya");
            // mkdir returns false when the folder already exists, and that result is not checked.
            folder.mkdir();

            File pdfFile = new File(folder, fileName);
            try {
                // An IOException here is printed, and the download still writes to the same path.
                pdfFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            new FileDownloader().downloadFile(fileUrl, pdfFile);
            String path = pdfFile.getAbsolutePath();


            printJob(path);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
        }
    }

    /**
     * Runs DownloadFile with the name "notes.pdf"; get() waits for the task to finish before
     * returning.
     */
    private void download(String strUrl) {

        try {
            DownloadFile df = new DownloadFile();
            df.execute(strUrl, "notes.pdf").get();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies an HTTPS response body into a file in chunks of 1048576 bytes (1 MiB).
     */
    public class FileDownloader {
        private static final int MEGABYTE = 1048576;

        public FileDownloader() {

        }

        public InputStream downloadFile(String fileUrl, File directory) {
            try {

                URL url = new URL(fileUrl);
                // The URL must use https, since the connection is cast to HttpsURLConnection.
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                // The stream is also stored in the fragment's field, and that field is what the
                // method returns.
                fileInputStream = inputStream;
                FileOutputStream outPut = new FileOutputStream(directory);
                byte[] buffer = new byte[MEGABYTE];
                int bufferLength = 0;
                // read returns -1 at the end of the stream; the loop stops there, and it also
                // stops on a zero-byte read.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    outPut.write(buffer, 0, bufferLength);

                }

                outPut.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The returned stream has already been read to its end by the copy loop.
            return fileInputStream;
        }
    }

    /**
     * Asks the server to email the patient's notes to emailId. An "error" field of "No E-mail id"
     * means the patient has no address. Any other error value, or a reply without an error field
     * (which makes get throw), is reported as sent.
     */
    public void sendEmail(String emailId) {
        mProgressDialog = new MyPatientProgressDialog(dashboardActivity);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        apiService.requestSendNotesEmail("sendemail", ApiServiceFactory.getsessionId(dashboardActivity), patientId, emailId).clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mProgressDialog.dismiss();
                String jsonData = null;
                try {
                    jsonData = response.body().string().toString();
                    if (jsonData != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonData);
                            String error = jsonObject.get("error").toString();
                            // Only this exact text counts as a missing address.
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
                    mProgressDialog.dismiss();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mProgressDialog.dismiss();
                ApiServiceFactory.showToast(dashboardActivity, "Unable to send email, please try again");
            }
        });
    }

    /**
     * After confirmation, and only while a network is available, deletes the note on the server,
     * then from the local database, then reloads from the server. When offline, the confirmation
     * closes without any request or message.
     */
    public void deleteNotes(final String notesId) {
        new MaterialDialog.Builder(getActivity()).title("Notes")
                .titleColor(Color.BLACK).contentColor(Color.BLACK).backgroundColor(Color.WHITE)
                .content("Are you sure want to delete?").positiveText("YES").negativeText("CANCEL")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                            progressDialog = new ProgressDialog(dashboardActivity, R.style.customProgressDialog);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setMessage("Loading...");
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            // A one-element array lets the anonymous callback assign the reply; a
                            // plain local would have to be effectively final.
                            final String[] notesDelete = new String[1];
                            apiService.requestNotesDelete("deletenotes", ApiServiceFactory.getsessionId(dashboardActivity), notesId).clone().enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    progressDialog.dismiss();
                                    try {
                                        notesDelete[0] = response.body().string().toString();
                                        if (notesDelete[0] != null) {
                                            JSONObject jsonObject = new JSONObject(notesDelete[0]);
                                            String success = jsonObject.get("success").toString();
                                            // The local row is deleted only after the server
                                            // confirms with the exact text "Success". The reload
                                            // then redraws the list from the server.
                                            if (success.equals("Success")) {
                                                new NotesDbAdapter().deleteNote(notesId);
                                                ApiServiceFactory.showToast(dashboardActivity, "Clinical Notes deleted succesfully");
                                                getNotesFromServer();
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

                    }


                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).show();

    }

    //PrintJob for Notes Pdf

    private void printJob(String path) {
        // Loads the given markup into an off-screen WebView. When the page finishes loading, a
        // print job is started from the view's print adapter with default print attributes.
        WebView webView = null;
        webView = new WebView(getActivity());
        printWebView = webView;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The adapter is created only after onPageFinished, so it prints the fully loaded
                // page.
                PrintDocumentAdapter printAdapter = view.createPrintDocumentAdapter();
                String jobname = "Notes PDF";
// Create a print job with name and adapter instance
                PrintAttributes.Builder builder = new PrintAttributes.Builder();

                // An empty builder means the user picks the paper size and other options in the
                // print dialog.
                PrintAttributes attributes = builder.build();
                print(jobname, printAdapter, attributes);
            }
        });
        // The string is loaded as HTML content, not fetched as a location; with a null base URL,
        // relative links in it cannot resolve.
        webView.loadDataWithBaseURL(null, path, "text/HTML", "UTF-8", null);
    }

    /**
     * Starts PrintJobMonitorService, then hands the adapter to PrintManager; printJob does not
     * keep the returned PrintJob.
     */
    private PrintJob print(String jobname, PrintDocumentAdapter adapter, PrintAttributes attributes) {
        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);

// Start a print job, passing in a PrintDocumentAdapter implementation
// to handle the generation of a print document
        getActivity().startService(new Intent(getActivity(), PrintJobMonitorService.class));
        return printManager.print(jobname, adapter, attributes);
    }

    /**
     * Callback the host must implement; onButtonPressed passes its string through.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }


}
