/*
 * Builds the screen for adding or editing a patient's clinical note, made of three lists (chief
 * complaints, findings, diagnoses) plus a date. On creation it fetches the symptom catalogue from
 * the server. In edit mode it also splits the stored pipe-separated strings of the note held by
 * DashboardActivity into the three selected lists. Tapping a category swaps the form for a sorted,
 * checkable picker built from the catalogue, and the menu action merges the checked entries back
 * into that category and redraws its rows. With no picker open, the same menu action joins each
 * list with "|", converts the date, sends an add or edit request, and on success stores the note
 * through NotesDbAdapter and goes back.
 */
package com.app.jitya.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.adapters.CustomItemClickListener;
import com.app.jitya.adapters.PrescTreatmentAdapter;
import com.app.jitya.dbAdapters.NotesDbAdapter;
import com.app.jitya.models.NotesModel;
import com.app.jitya.models.PatientModel;
import com.app.jitya.models.SymptomsModel;
import com.app.jitya.models.Treatment;
import com.app.jitya.utils.CustomAutoCompleteTextChangedListener;
import com.app.jitya.utils.CustomAutoCompleteView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * State lives in fields shared by click listeners and network callbacks: the three catalogue
 * lists, the three selected lists, the picker's working list, and flags that say which picker is
 * open. The host must be a DashboardActivity that also implements OnFragmentInteractionListener,
 * because onAttach and initViews cast to both.
 */
public class NotesAddNewFragment extends Fragment {
	
	    /**
	     * Bundle keys that newInstance uses to store its two arguments and that onCreate uses to
	     * read them back.
	     */
	    private static final String ARG_PARAM1 = "param1";
	    private static final String ARG_PARAM2 = "param2";
	    /**
	     * Set in onCreate when the second argument is "edit". It makes onCreateView prefill from
	     * the activity's note, and makes saveAddNewNotes send an edit request carrying notesId
	     * instead of an add request.
	     */
	    public boolean isNotesEdit=false;
	   private String mParam1,mParam2;
	    /**
	     * Root view inflated in onCreateView; initViews looks up every widget from it, so it must
	     * be set before initViews runs.
	     */
	    private View mView;

	    /**
	     * Profile of the patient currently selected in DashboardActivity, read once in initViews.
	     */
	    private PatientModel patientModel;

	    /**
	     * Form and picker containers are shown in turn: opening a picker hides lay_NotesAddNew and
	     * shows lay_NotesSelectComplaint, and hideNotesSelection reverses this. Each category has
	     * a clickable header and a row container that fillComplaiViews or the show* methods fill.
	     */
	    private LinearLayout lay_NotesAddNew,lay_Notes_ChiefComp_views,lay_Notes_ChieftCompl,lay_Notes_Findings;
	    private LinearLayout lay_Notes_Findings_views,lay_Notes_Diagnosis,lay_Notes_Diagnosis_views,lay_NotesSelectComplaint;
	    /**
	     * Holds the date as day/month/year with slashes; isValidNotes reads it back and converts
	     * it before each save.
	     */
	    private EditText edt_Notes_date;

	    /**
	     * Captured in initViews and used only to seed the date picker's starting year, month and
	     * day; choosing a date does not update it.
	     */
	    private Calendar calendar;

	    /**
	     * Id of the selected patient, sent with both the add and the edit request.
	     */
	    private String patientId;

	    /**
	     * Category labels that serve as toolbar titles, as the floating button's tag, and as the
	     * keys that fillNotes and fillComplaiViews compare against to choose a list. isValidNotes
	     * later overwrites all three with the pipe-joined text that saveAddNewNotes sends and
	     * stores.
	     */
	    private String diagnosis="Add to Diagnosis",findings="Add to Findings",chiefComplaint="Add to Chief Complaint";

	    /**
	     * Each isSelect* flag is set when its picker opens. The menu action checks
	     * isSelectcomplaint, then isSelectFindings, then isSelectDiagnosis, and the matching show*
	     * method clears the flag. isSelectionView is true while any picker is shown and is cleared
	     * by hideNotesSelection.
	     */
	    public boolean isSelectionView,isSelectcomplaint,isSelectFindings,isSelectDiagnosis;
	    private DashboardActivity dashboardActivity;
	    /**
	     * Session id from ApiServiceFactory, read in initViews and sent with every request.
	     */
	    private String sessionid;

	    /**
	     * Shows the open picker's entries; setNotesSelectionAdapter gives it a new adapter each
	     * time the list changes.
	     */
	    public RecyclerView recyclerView_NotesSelection;
	    /**
	     * Floating button in the picker; its tag records which category is open so the add dialog
	     * gets the right label.
	     */
	    private FloatingActionButton addComplaintFloatAction;

	    /**
	     * Search box above the picker, cleared and wired to the current picker list by
	     * setAutoCompleteAdapter.
	     */
	    public CustomAutoCompleteView autoCompleteView;

	    /**
	     * Host callback set in onAttach and cleared in onDetach.
	     */
	    private OnFragmentInteractionListener mListener;

	    /**
	     * Progress dialog for the request in flight; each request creates a new non-cancelable one
	     * and dismisses it in both callbacks.
	     */
	    private ProgressDialog mProgressDialog;

	    /**
	     * Obtained in the constructor, so it is ready before any lifecycle method issues a
	     * request.
	     */
	    private ApiServiceFactory.ApiService apiService;

	    /**
	     * In edit mode fillNotes sets notesId from the note being edited. isValidNotes overwrites
	     * date with the server format before every save.
	     */
	    private String date,notesId;

	    /**
	     * Working list for the open picker, rebuilt from a catalogue each time a picker opens. The
	     * menu action reads isChecked from these same objects, and setAddComplaints appends to it.
	     */
	    public  List<Treatment> treatmentList;

	    /**
	     * Catalogue lists filled from the getsymptoms response. They stay null until that response
	     * parses, and a picker opened before then starts with no catalogue entries.
	     */
	    private List<SymptomsModel.Complaints> complaintsList;

	    private List<SymptomsModel.Findings> findingsList;

	    private List<SymptomsModel.Diagnosis> diagnosisList;

	    /**
	     * Entries chosen per category, in the order they were added; row views, remove indexes and
	     * the saved strings all derive from these. Each stays null until fillNotes or the first
	     * merge in onOptionsItemSelected creates it.
	     */
	    private ArrayList<Treatment> selectedComplaints,selectedFindings,selectedDiagnosis;

	    public NotesAddNewFragment() {
	        apiService = ApiServiceFactory.getApiSerice();
	    }
	    
	    /**
	     * Passing "edit" as param2 makes onCreate switch the screen to edit mode.
	     */
	    public static NotesAddNewFragment newInstance(String param1, String param2) {
	        NotesAddNewFragment fragment = new NotesAddNewFragment();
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

	        // Without this, the framework does not call onCreateOptionsMenu and
	        // onOptionsItemSelected for this fragment, and the save action would not appear.
	        setHasOptionsMenu(true);
	        
	        // The null check comes before equals; any value other than "edit" leaves the screen in
	        // add mode.
	        if (mParam2!=null){
	            if (mParam2.equals("edit")){
	                isNotesEdit=true;
	            }
	        }

	    }

	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                             Bundle savedInstanceState) {

	        mView = inflater.inflate(R.layout.fragment_notes_add_new, container, false);

	        // initViews must run first: loadSymtomsFromServer needs sessionid and the activity,
	        // and fillNotes writes into the views it looks up.
	        initViews();

	        // The catalogue request is asynchronous. fillNotes does not wait for it, since it
	        // builds rows only from the note's stored strings.
	        loadSymtomsFromServer();

	        if (isNotesEdit){
	            // Edit mode requires DashboardActivity to hold the note being edited, because
	            // fillNotes reads it without a null check.
	            fillNotes();
	        }

	        return mView;
	    }

	    private void initViews() {

	        // A host activity that is not a DashboardActivity fails here with a
	        // ClassCastException.
	        dashboardActivity = (DashboardActivity) getActivity();

	        calendar = Calendar.getInstance();

	        sessionid = ApiServiceFactory.getsessionId(dashboardActivity);

	        // Installs the activity's toolbar with an up arrow; a tap on that arrow arrives as
	        // android.R.id.home in onOptionsItemSelected.
	        Toolbar toolbar = (Toolbar) dashboardActivity.findViewById(R.id.toolbar);
	        dashboardActivity.setSupportActionBar(toolbar);
	        dashboardActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	        patientModel = dashboardActivity.getSelectedPatientProfileDetails();

	        edt_Notes_date=(EditText)mView.findViewById(R.id.edt_Notes_date);

	        // Shows today's date with dashes turned into slashes; fillNotes replaces it in edit
	        // mode.
	        String dates = ApiServiceFactory.getCurrentDate();

	        edt_Notes_date.setText(dates.replace("-","/"));

	        lay_Notes_ChiefComp_views=(LinearLayout)mView.findViewById(R.id.lay_Notes_ChiefComp_views);
	        lay_Notes_ChieftCompl=(LinearLayout)mView.findViewById(R.id.lay_Notes_ChieftCompl);
	        lay_Notes_Findings=(LinearLayout)mView.findViewById(R.id.lay_Notes_Findings);
	        lay_Notes_Diagnosis=(LinearLayout)mView.findViewById(R.id.lay_Notes_Diagnosis);
	        // Each header opens its category's picker; the date field opens a date picker instead
	        // of the keyboard flow.
	        lay_Notes_ChieftCompl.setOnClickListener(chiefComplAddLisnter);

	        lay_Notes_Findings_views=(LinearLayout)mView.findViewById(R.id.lay_Notes_Findings_views);
	        lay_Notes_Findings.setOnClickListener(notesFindingAddLisnter);

	        lay_Notes_Diagnosis_views=(LinearLayout)mView.findViewById(R.id.lay_Notes_Diagnosis_views);
	        lay_Notes_Diagnosis.setOnClickListener(addDiagnoisiLisnter);

	        edt_Notes_date.setOnClickListener(notesDateLisnter);

	        lay_NotesAddNew = (LinearLayout) mView.findViewById(R.id.lay_NotesAddNew);
	        lay_NotesSelectComplaint = (LinearLayout) mView.findViewById(R.id.lay_NotesSelectComplaint);

	        recyclerView_NotesSelection=(RecyclerView)mView.findViewById(R.id.patient_card_recycler_view);
	        addComplaintFloatAction=(FloatingActionButton)mView.findViewById(R.id.addNewPatient);

	        autoCompleteView = (CustomAutoCompleteView) mView.findViewById(R.id.cusauto_patient_searchview);

	        // The button's tag is set only when a picker opens, and addComplaintLisnter reads it.
	        addComplaintFloatAction.setOnClickListener(addComplaintLisnter);
	        addComplaintFloatAction.setVisibility(View.VISIBLE);

	        patientId= dashboardActivity.getSelectedPatientProfileDetails().getPatientid();
	    }

	    private void loadSymtomsFromServer() {
	        // Non-cancelable, so the screen stays blocked until the response or failure callback
	        // dismisses it.
	        mProgressDialog = new ProgressDialog(getActivity(),R.style.MyAlertDialogStyle);
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.setMessage("Loading...Complaints");
	        mProgressDialog.show();
	        // clone() returns a fresh call, so enqueue works even if the returned call had already
	        // been executed.
	        apiService.requestGetSymptoms("getsymptoms",sessionid).
	                clone().enqueue(new Callback<ResponseBody>() {
	            @Override
	            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
	                // Dismissed before parsing, so the dialog closes even when parsing throws.
	                mProgressDialog.dismiss();
	                
	                try {
	                    // On a non-success HTTP status Retrofit's body() is null. The resulting
	                    // exception lands in the catch, and the three lists keep their previous
	                    // values.
	                    String responseData=response.body().string().toString();
	                    if (responseData!=null){
	                        Gson gson=new Gson();
	                        // Gson maps the JSON into SymptomsModel. A list missing from the JSON
	                        // comes back null and leaves that picker without catalogue entries.
	                        SymptomsModel symptomsModel= gson.fromJson(responseData,SymptomsModel.class);
	                        complaintsList=symptomsModel.getComplaintsList();
	                        findingsList=symptomsModel.getFindingsList();
	                        diagnosisList=symptomsModel.getDiagnosisList();
	                    }

	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            }

	            @Override
	            public void onFailure(Call<ResponseBody> call, Throwable t) {
	                // On a network failure the catalogue lists stay null.
	                mProgressDialog.dismiss();
	                t.printStackTrace();
	            }
	        });
	    }

	    /**
	     * Rebuilds the three selected lists from the note held by DashboardActivity and draws each
	     * non-empty category's rows. The date is shown only; isValidNotes recomputes it from the
	     * field before saving.
	     */
	    private void fillNotes() {

	        setTitle("Edit Notes");
	        NotesModel editNotesModel =dashboardActivity.getEditNotesModel();

	        notesId=editNotesModel.getNotesId();
	        date=editNotesModel.getDate();
	        // Keeps the part before the first space, dropping any time of day, then reformats it
	        // through ApiServiceFactory.changeDateFormate.
	        date=date.split(" ")[0];
	        date=ApiServiceFactory.changeDateFormate(date);

	        String chiefComp=null;
	        String type=null;

	        // The field shows the date with slashes, the same separator DateListner writes and
	        // changeMysqlFormate expects.
	        String editDate=date.replace("-","/");
	        edt_Notes_date.setText(editDate);

	        // One pass per category: i = 0, 1 and 2 pick chief complaints, findings and diagnoses.
	        // Each pass sets type to the label that later comparisons use and starts a fresh
	        // selected list, even when the stored text is empty.
	        for (int i=0; i<3;i++){
	            if (i==0){
	                type=chiefComplaint;
	                chiefComp=editNotesModel.getChiefComp();
	                selectedComplaints=new ArrayList<>();
	            }else if (i==1){
	                type=findings;
	                chiefComp=editNotesModel.getFinidings();
	                selectedFindings=new ArrayList<>();
	            }else {
	                type=diagnosis;
	                chiefComp=editNotesModel.getDiagnosis();
	                selectedDiagnosis=new ArrayList<>();
	            }

	            // Empty or null text leaves that category's list empty and draws no rows.
	            if (chiefComp!=null && !TextUtils.isEmpty(chiefComp)){
	                if (chiefComp.contains("|")){
	                    // Stored text is joined with "|" and ends with one, as isValidNotes builds
	                    // it. String.split drops the trailing empty piece, so "Fever|Cough|"
	                    // yields the two entries Fever and Cough.
	                    String drugIds[]=chiefComp.split("\\|");
	                    for (int ii=0; ii<drugIds.length;ii++){
	                        Treatment treatment=new Treatment();
	                        treatment.setName(drugIds[ii]);
	                        // Marked checked so that reopening the picker shows these names
	                        // ticked.
	                        treatment.setChecked(true);
	                        if (type.equals(chiefComplaint)){
	                            selectedComplaints.add(treatment);
	                        }else if (type.equals(findings)){
	                            selectedFindings.add(treatment);
	                        }else {
	                            selectedDiagnosis.add(treatment);
	                        }
	                    }
	                }else {
	                    // Text without "|" becomes a single entry.
	                    Treatment treatment=new Treatment();
	                    treatment.setName(chiefComp);
	                    treatment.setChecked(true);
	                    if (type.equals(chiefComplaint)){
	                        selectedComplaints.add(treatment);
	                    }else if (type.equals(findings)){
	                        selectedFindings.add(treatment);
	                    }else {
	                        selectedDiagnosis.add(treatment);
	                    }
	                }

	                // Draws the rows for the category just parsed.
	                if (type.equals(chiefComplaint)){
	                    fillComplaiViews(selectedComplaints,type);
	                }else if (type.equals(findings)){
	                    fillComplaiViews(selectedFindings,type);
	                }else {
	                    fillComplaiViews(selectedDiagnosis,type);
	                }
	            }
	        }
	    }

	    /**
	     * Redraws one category's row container from list, clearing it first so repeated calls
	     * never duplicate rows. type must equal one of the three label fields; any other value
	     * falls through to the diagnosis container.
	     */
	    private void fillComplaiViews(List<Treatment> list, final String type) {

	        if (type.equals(chiefComplaint)){
	            lay_Notes_ChiefComp_views.removeAllViews();
	        }else if (type.equals(findings)){
	            lay_Notes_Findings_views.removeAllViews();
	        }else {
	            lay_Notes_Diagnosis_views.removeAllViews();
	        }

	        for (int i = 0; i<list.size();i++){

	            Treatment treatment=list.get(i);

	            // Each row reuses the treatment item layout with its checkbox area hidden and its
	            // remove icon shown.
	            View rowView = LayoutInflater.from(dashboardActivity).inflate(R.layout.item_presc_selected_treatment, null);
	            rowView.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));
	            LinearLayout lay_Cheked = (LinearLayout) rowView.findViewById(R.id.lay_chkopt_presc_treatment);
	            lay_Cheked.setVisibility(View.GONE);
	            LinearLayout lay_ImageRemove = (LinearLayout) rowView.findViewById(R.id.lay_remove_presc_treatment);
	            lay_ImageRemove.setVisibility(View.VISIBLE);

	            ImageView removeComplaint = (ImageView) rowView.findViewById(R.id.imgV_invoice_treate_remove);

	            TextView txt_item_presc_treatName=(TextView)rowView.findViewById(R.id.txt_item_presc_treatName);
	            txt_item_presc_treatName.setText(treatment.getName());

	            // The row's index in list is stored as the tag so the confirm dialog knows which
	            // entry to remove.
	            removeComplaint.setTag(i);
	            removeComplaint.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(final View v) {
	                    new MaterialDialog.Builder(NotesAddNewFragment.this.getActivity())
	                            .contentColor(Color.BLACK)
	                            .backgroundColor(Color.WHITE)
	                            .content("Are you sure want to delete?")
	                            .positiveText("YES")
	                            .negativeText("CANCEL")
	                            .onPositive(new MaterialDialog.SingleButtonCallback() {
	                                @Override
	                                public void onClick(MaterialDialog dialog, DialogAction which) {
	                                    // Removes the entry and its view, then redraws the whole
	                                    // category so every remaining tag matches its new index.
	                                    // For example, removing index 0 of three rows turns the
	                                    // former index 2 into tag 1.
	                                    int position = (int) v.getTag();

	                                    if (type.equals(chiefComplaint)){
	                                        selectedComplaints.remove(position);
	                                        lay_Notes_ChiefComp_views.removeViewAt(position);
	                                        fillComplaiViews(selectedComplaints,type);
	                                    }else if (type.equals(findings)){
	                                        selectedFindings.remove(position);
	                                        lay_Notes_Findings_views.removeViewAt(position);
	                                        fillComplaiViews(selectedFindings,type);
	                                    }else {
	                                        selectedDiagnosis.remove(position);
	                                        lay_Notes_Diagnosis_views.removeViewAt(position);
	                                        fillComplaiViews(selectedDiagnosis,type);
	                                    }

	                                }
	                            })
	                            .onNegative(new MaterialDialog.SingleButtonCallback() {
	                                @Override
	                                public void onClick(MaterialDialog dialog, DialogAction which) {
	                                    dialog.dismiss();

	                                }
	                            })
	                            .show();
	                }
	            });
	            // Appends the row in list order, so view index and list index stay equal.
	            if (type.equals(chiefComplaint)){
	                lay_Notes_ChiefComp_views.addView(rowView);
	            }else if (type.equals(findings)){
	                lay_Notes_Findings_views.addView(rowView);
	            }else {
	                lay_Notes_Diagnosis_views.addView(rowView);
	            }
	        }

	    }

	    /**
	     * Returns from a picker to the form and resets the title. Each show* method calls this
	     * before redrawing its rows.
	     */
	    public void hideNotesSelection() {
	            setTitle("Add New Notes");
	            isSelectionView=false;
	            lay_NotesAddNew.setVisibility(View.VISIBLE);
	            lay_NotesSelectComplaint.setVisibility(View.GONE);
	            return;
	    }

	    /**
	     * Uses the support action bar installed in initViews, so it must not run before initViews.
	     */
	    private void setTitle(String title) {
	        dashboardActivity.getSupportActionBar().setTitle(title);
	    }
	    /**
	     * Opens the chief complaint picker: sets the title, tags the floating button with the same
	     * label, and raises the flags the menu action checks.
	     */
	    View.OnClickListener chiefComplAddLisnter=new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            setTitle(chiefComplaint);
	            addComplaintFloatAction.setTag(chiefComplaint);
	            isSelectcomplaint=true;
	            isSelectionView=true;
	            setAdapter();
	        }
	    };

	    /**
	     * Shows the picker and rebuilds treatmentList from the complaint catalogue with every
	     * entry unchecked, then checks those whose name equals an already selected entry, so
	     * reopening shows earlier choices. Name matching here is case-sensitive, while the sort
	     * below ignores case.
	     */
	    private void setAdapter() {

	        lay_NotesAddNew.setVisibility(View.GONE);
	        lay_NotesSelectComplaint.setVisibility(View.VISIBLE);

	        treatmentList=new ArrayList<>();

	        if (complaintsList!=null){
	            for (SymptomsModel.Complaints complaints:complaintsList){
	                Treatment treatment=new Treatment();
	                treatment.setName(complaints.getComplaint());
	                treatment.setChecked(false);
	                treatmentList.add(treatment);
	            }
	        }

	        if (selectedComplaints!=null){
	            for (Treatment recordedTreate:selectedComplaints){
	                for (int i = 0;i<treatmentList.size();i++){
	                    Treatment treatment=treatmentList.get(i);
	                    if (recordedTreate.getName().equals(treatment.getName())){
	                        treatmentList.get(i).setChecked(true);
	                    }
	                }
	            }
	        }

	        // Alphabetical and case-insensitive, so "apple", "Banana" and "cherry" sort in that
	        // order regardless of capitals.
	        Collections.sort(treatmentList, new Comparator<Treatment>() {
	            @Override
	            public int compare(Treatment lhs, Treatment rhs) {
	                return lhs.getName().compareToIgnoreCase(rhs.getName());
	            }
	        });

	        setNotesSelectionAdapter(treatmentList);
	    }
	    /**
	     * Opens the findings picker with the same steps as the chief complaint listener.
	     */
	    View.OnClickListener notesFindingAddLisnter=new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            addComplaintFloatAction.setTag(findings);
	            setTitle(findings);
	            isSelectFindings=true;
	            isSelectionView=true;
	            setFinidingsAdapter();
	        }
	    };

	    /**
	     * Same steps as setAdapter, applied to findingsList and selectedFindings.
	     */
	    private void setFinidingsAdapter() {

	        lay_NotesAddNew.setVisibility(View.GONE);
	        lay_NotesSelectComplaint.setVisibility(View.VISIBLE);

	        treatmentList=new ArrayList<>();

	        if (findingsList!=null){
	            for (SymptomsModel.Findings complaints:findingsList){
	                Treatment treatment=new Treatment();
	                treatment.setName(complaints.getFinding());
	                treatment.setChecked(false);
	                treatmentList.add(treatment);
	            }
	        }

	        if (selectedFindings!=null){
	            for (Treatment recordedTreate:selectedFindings){
	                for (int i = 0;i<treatmentList.size();i++){
	                    Treatment treatment=treatmentList.get(i);
	                    if (recordedTreate.getName().equals(treatment.getName())){
	                        treatmentList.get(i).setChecked(true);
	                    }
	                }
	            }
	        }

	        Collections.sort(treatmentList, new Comparator<Treatment>() {
	            @Override
	            public int compare(Treatment lhs, Treatment rhs) {
	                return lhs.getName().compareToIgnoreCase(rhs.getName());
	            }
	        });

	        setNotesSelectionAdapter(treatmentList);
	    }

	    /**
	     * Opens the diagnosis picker with the same steps as the chief complaint listener.
	     */
	    View.OnClickListener addDiagnoisiLisnter=new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            setTitle(diagnosis);
	            addComplaintFloatAction.setTag(diagnosis);
	            isSelectDiagnosis=true;
	            isSelectionView=true;
	            setDiagnosisAdapter();
	        }
	    };

	    /**
	     * Same steps as setAdapter, applied to diagnosisList and selectedDiagnosis.
	     */
	    private void setDiagnosisAdapter() {

	        lay_NotesAddNew.setVisibility(View.GONE);
	        lay_NotesSelectComplaint.setVisibility(View.VISIBLE);

	        treatmentList=new ArrayList<>();

	        if (diagnosisList!=null){
	            for (SymptomsModel.Diagnosis complaints:diagnosisList){
	                Treatment treatment=new Treatment();
	                treatment.setName(complaints.getDiagnosis());
	                treatment.setChecked(false);
	                treatmentList.add(treatment);
	            }
	        }

	        if (selectedDiagnosis!=null){
	            for (Treatment recordedTreate:selectedDiagnosis){
	                for (int i = 0;i<treatmentList.size();i++){
	                    Treatment treatment=treatmentList.get(i);
	                    if (recordedTreate.getName().equals(treatment.getName())){
	                        treatmentList.get(i).setChecked(true);
	                    }
	                }
	            }
	        }

	        Collections.sort(treatmentList, new Comparator<Treatment>() {
	            @Override
	            public int compare(Treatment lhs, Treatment rhs) {
	                return lhs.getName().compareToIgnoreCase(rhs.getName());
	            }
	        });

	        setNotesSelectionAdapter(treatmentList);
	    }

	    View.OnClickListener notesDateLisnter=new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {

	            // Seeded from calendar, so the picker always starts at the date captured in
	            // initViews rather than the one in the field. It is shown through the activity's
	            // framework fragment manager.
	            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DateListner(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	            datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");

	        }
	    };

	    /**
	     * Writes the chosen date as day/month/year without zero padding. monthOfYear is
	     * zero-based, so dayOfMonth 5 and monthOfYear 2 give "5/3/" followed by the year, a form
	     * that changeMysqlFormate parses.
	     */
	    public class DateListner implements DatePickerDialog.OnDateSetListener {
	        @Override
	        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
	            String date=dayOfMonth+"/"+(monthOfYear+1)+"/"+year;
	            edt_Notes_date.setText(date);

	        }
	    }

	    /**
	     * Clears the search box and attaches a text-change listener built over the given list,
	     * with the mode argument 1.
	     */
	    private void setAutoCompleteAdapter(List<Treatment> treatmentList) {
	        autoCompleteView.setText("");
	        autoCompleteView.addTextChangedListener(new CustomAutoCompleteTextChangedListener(NotesAddNewFragment.this.getActivity(),treatmentList,1));
	    }

	    /**
	     * Creates a fresh adapter and vertical layout manager on every call, so the recycler shows
	     * exactly the list passed in, then points the search box at the same list.
	     */
	    private void setNotesSelectionAdapter(List<Treatment> treatmentList) {
	        PrescTreatmentAdapter prescTreatmentAdapter=new PrescTreatmentAdapter(dashboardActivity, treatmentList, new CustomItemClickListener() {
	            @Override
	            public void onItemClick(View v, int position) {
	                Treatment modelNotes=NotesAddNewFragment.this.treatmentList.get(position);
	            }
	        });

	        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
	        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

	        recyclerView_NotesSelection.setLayoutManager(layoutManager);
	        recyclerView_NotesSelection.setAdapter(prescTreatmentAdapter);

	        setAutoCompleteAdapter(treatmentList);
	    }
	    View.OnClickListener addComplaintLisnter=new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {

	            // The tag was set by whichever picker opened; a tag matching neither the chief
	            // complaint nor the findings label is treated as diagnosis.
	            String complaintName=v.getTag().toString();
	            String addingComplaint="";

	            if (complaintName.equals(chiefComplaint))
	                addingComplaint="Chief Complaint";
	            else if (complaintName.equals(findings))
	                addingComplaint="new Findings";
	            else
	                addingComplaint="new Diagnosis";

	            // Hands the label to ApiServiceFactory.showAddMedicaCustomView, which shows the
	            // dialog for adding a new entry.
	            ApiServiceFactory.showAddMedicaCustomView(dashboardActivity,addingComplaint,0);

	        }
	    };

	    /**
	     * Adds one entry to the open picker's list, creating the list if no picker has been built
	     * yet, then re-sorts it and rebuilds the recycler and search box around it. It touches no
	     * selected list; the entry is merged only if it is checked when the menu action runs.
	     */
	    public void setAddComplaints(Treatment treatment) {

	        if (treatmentList==null)
	            treatmentList=new ArrayList<>();

	        treatmentList.add(treatment);

	        Collections.sort(treatmentList, new Comparator<Treatment>() {
	            @Override
	            public int compare(Treatment lhs, Treatment rhs) {
	                return lhs.getName().compareToIgnoreCase(rhs.getName());
	            }
	        });

	        setNotesSelectionAdapter(treatmentList);
	    }

	    public void hideComplaintShowAddComp() {
	    }

	    @Override
	    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	        inflater.inflate(R.menu.menu_add_medica_details, menu);
	        super.onCreateOptionsMenu(menu, inflater);
	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Hides the keyboard first for every menu item.
	        ApiServiceFactory.hideKeyboard(dashboardActivity);
	        int id = item.getItemId();
	        switch (id) {
	            case android.R.id.home:
	                // The up arrow leaves the screen through the activity's back handling.
	                dashboardActivity.onBackPressed();
	                break;
	            case R.id.item_add_medica_detail:

	                // While a picker is open, the action merges instead of saving. Each checked
	                // entry whose name is not already selected is appended, so exact-name
	                // duplicates are skipped and entries unchecked in the picker remain selected.
	                // The matching show* method then redraws the rows, returns to the form and
	                // clears the flag, and break skips the save below.
	                if (isSelectcomplaint){
	                    if (selectedComplaints==null){
	                        selectedComplaints=new ArrayList<>();
	                    }

	                    // treatmentList was built when the picker opened, and these are the same
	                    // objects whose isChecked the picker shows.
	                    for (Treatment treatmentRecent:treatmentList){
	                        if (treatmentRecent.isChecked()){
	                            boolean isExist=false;
	                            for (Treatment recordedTreate:selectedComplaints){
	                                if (treatmentRecent.getName().equals(recordedTreate.getName())){
	                                    isExist=true;
	                                    break;
	                                }
	                            }
	                            if (!isExist)
	                                selectedComplaints.add(treatmentRecent);

	                        }

	                    }
	                    showTreatSelctAdapter(selectedComplaints);
	                    break;
	                }else if (isSelectFindings){
	                    if (selectedFindings==null){
	                        selectedFindings=new ArrayList<>();
	                    }

	                    for (Treatment treatmentRecent:treatmentList){
	                        if (treatmentRecent.isChecked()){
	                            boolean isExist=false;
	                            for (Treatment recordedTreate:selectedFindings){
	                                if (treatmentRecent.getName().equals(recordedTreate.getName())){
	                                    isExist=true;
	                                    break;
	                                }
	                            }
	                            if (!isExist)
	                                selectedFindings.add(treatmentRecent);

	                        }

	                    }
	                    showSelctFidingAdapter(selectedFindings);

	                    break;
	                }else if (isSelectDiagnosis){
	                    if (selectedDiagnosis==null){
	                        selectedDiagnosis=new ArrayList<>();
	                    }

	                    for (Treatment treatmentRecent:treatmentList){
	                        if (treatmentRecent.isChecked()){
	                            boolean isExist=false;
	                            for (Treatment recordedTreate:selectedDiagnosis){
	                                if (treatmentRecent.getName().equals(recordedTreate.getName())){
	                                    isExist=true;
	                                    break;
	                                }
	                            }
	                            if (!isExist)
	                                selectedDiagnosis.add(treatmentRecent);

	                        }

	                    }
	                    showSelctDiagnoseAdapter(selectedDiagnosis);
	                    break;
	                }


	                 // No picker is open: validate, then save if the network is available,
	                 // otherwise show the connection message. Both branches take the same steps,
	                 // because saveAddNewNotes itself chooses add or edit from isNotesEdit.
	                 if (isNotesEdit){
	                    if (isValidNotes()){
	                        if (ApiServiceFactory.isNetworkAvailable(dashboardActivity))
	                            saveAddNewNotes();
	                        else
	                            ApiServiceFactory.showToast(dashboardActivity,getString(R.string.msg_connect_internet));
	                    }
	                    break;
	                }else {
	                    if (isValidNotes()){
	                        if (ApiServiceFactory.isNetworkAvailable(dashboardActivity))
	                            saveAddNewNotes();
	                        else
	                            ApiServiceFactory.showToast(dashboardActivity,getString(R.string.msg_connect_internet));
	                    }
	                    break;
	                }
	        }

	        // Handled items also fall through to the superclass result.
	        return super.onOptionsItemSelected(item);
	    }

	    /**
	     * Sends the fields that isValidNotes prepared, so it must run only after that method
	     * returns true.
	     */
	    private void saveAddNewNotes() {

	        mProgressDialog = new ProgressDialog(getActivity(),R.style.MyAlertDialogStyle);
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.setMessage("Loading...");
	        mProgressDialog.show();
	        if (isNotesEdit){
	            // editnotes takes notesId and patientId before the three joined strings and puts
	            // the date last, while addnotes takes the date right after patientId.
	            apiService.requestEditNotes("editnotes",sessionid,notesId,patientId,chiefComplaint,findings,diagnosis,date).clone().enqueue(new Callback<ResponseBody>() {
	                @Override
	                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
	                    mProgressDialog.dismiss();
	                    try {
	                        String responseData=response.body().string().toString();
	                        if (responseData!=null){
	                            JSONObject jsonObject=new JSONObject(responseData);
	                            // The edit counts as successful only when the "success" key is
	                            // exactly "Success". Any other value leaves the screen open with
	                            // no message, and a missing key throws a JSONException that the
	                            // catch below handles.
	                            String status=jsonObject.getString("success");
	                            if (status.equals("Success")){
	                                NotesModel notesModel=new NotesModel();
	                                notesModel.setNotesId(notesId);
	                                notesModel.setFinidings(findings);
	                                notesModel.setChiefComp(chiefComplaint);
	                                notesModel.setDiagnosis(diagnosis);
	                                notesModel.setDate(date);
	                                notesModel.setPatientId(patientId);

	                                // Updates the local copy under the same notesId so the stored
	                                // note matches what was sent.
	                                NotesDbAdapter notesDbAdapter=new NotesDbAdapter();
	                                notesDbAdapter.insertOrUpdate(notesModel);

	                                ApiServiceFactory.showToast(dashboardActivity,"Notes edited succesfully");

	                                // Leaves the screen only after the toast, and only on success.
	                                dashboardActivity.onBackPressed();
	                            }
	                        }

	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
	                }

	                @Override
	                public void onFailure(Call<ResponseBody> call, Throwable t) {
	                    // On a network failure the dialog closes and the screen stays open for
	                    // another try.
	                    mProgressDialog.dismiss();
	                }
	            });
	        }else {
	            apiService.requestAddNewNotes("addnotes",sessionid,patientId,date,chiefComplaint,findings,diagnosis).clone().enqueue(new Callback<ResponseBody>() {
	                @Override
	                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
	                    mProgressDialog.dismiss();
	                    try {
	                        String notesData=response.body().string();
	                        if (notesData!=null){
	                            JSONObject jsonObject=new JSONObject(notesData);
	                            // The add succeeds when the response's "ide" key is non-empty;
	                            // that value becomes the new note's id in the local copy.
	                            String notesIds=jsonObject.getString("ide");
	                            if (notesIds.length()>0){
	                                NotesModel modelNotes=new NotesModel();
	                                modelNotes.setNotesId(notesIds);
	                                modelNotes.setDate(date);
	                                modelNotes.setChiefComp(chiefComplaint);
	                                modelNotes.setFinidings(findings);
	                                modelNotes.setDiagnosis(diagnosis);

	                                NotesDbAdapter notesDbAdapter=new NotesDbAdapter();
	                                notesDbAdapter.insertOrUpdate(modelNotes);

	                                ApiServiceFactory.showToast(dashboardActivity,"Notes Saved SuccessFully");

	                                dashboardActivity.onBackPressed();
	                            }

	                        }
	                    } catch (Exception e) {
	                        mProgressDialog.dismiss();
	                        e.printStackTrace();
	                    }
	                }

	                @Override
	                public void onFailure(Call<ResponseBody> call, Throwable t) {
	                    mProgressDialog.dismiss();
	                    t.printStackTrace();
	                }
	            });
	        }
	    }

	    /**
	     * Prepares the save payload as a side effect: it resets the three label fields, converts
	     * the field's date, and joins each non-empty selected list with "|" plus a trailing "|".
	     * It returns true when at least one list has an entry, and otherwise shows a toast and
	     * returns false; the date is converted either way.
	     */
	    private boolean isValidNotes() {

	        boolean isValid=false;

	        // Cleared so each join starts from nothing; this also replaces the category labels
	        // these fields held.
	        chiefComplaint=findings=diagnosis="";

	        date=edt_Notes_date.getText().toString();
	        // The field's slash form is turned into the server's year-first form by
	        // changeMysqlFormate.
	        date=changeMysqlFormate(date);

	        if (selectedComplaints!=null && selectedComplaints.size()>0){
	            for (Treatment treatment:selectedComplaints){
	                // The first name starts the string and later names follow a "|", so ["Fever",
	                // "Cough"] becomes "Fever|Cough".
	                if (TextUtils.isEmpty(chiefComplaint))
	                    chiefComplaint=treatment.getName();
	                else
	                    chiefComplaint=chiefComplaint+"|"+treatment.getName();
	            }

	            // Both branches append one "|", so "Fever|Cough" becomes "Fever|Cough|" and a lone
	            // "Fever" becomes "Fever|". fillNotes depends on split discarding that trailing
	            // empty piece.
	            if (chiefComplaint.contains("|"))
	                chiefComplaint=chiefComplaint+"|";
	            else
	                chiefComplaint=chiefComplaint+"|";

	            isValid=true;
	        }
	        // Findings are joined the same way.
	        if (selectedFindings!=null && selectedFindings.size()>0){
	            for (Treatment treatment:selectedFindings){
	                if (TextUtils.isEmpty(findings))
	                    findings=treatment.getName();
	                else
	                    findings=findings+"|"+treatment.getName();
	            }

	            if (findings.contains("|"))
	                findings=findings+"|";
	            else
	                findings=findings+"|";

	            isValid=true;
	        }
	        // Diagnoses are joined the same way.
	        if (selectedDiagnosis!=null && selectedDiagnosis.size()>0){
	            for (Treatment treatment:selectedDiagnosis){
	                if (TextUtils.isEmpty(diagnosis))
	                    diagnosis=treatment.getName();
	                else
	                    diagnosis=diagnosis+"|"+treatment.getName();
	            }

	            if (diagnosis.contains("|"))
	                diagnosis=diagnosis+"|";
	            else
	                diagnosis=diagnosis+"|";

	            isValid=true;
	        }

	        if (!isValid){
	            ApiServiceFactory.showToast(dashboardActivity,"Add Notes");
	        }

	        return isValid;
	    }

	    /**
	     * Turns the field's day/month/year into year-month-day with a midnight time. "5/3/Y"
	     * becomes "5-3-Y 00:00:00", parses, and formats as "Y-03-05 00:00:00". Single-digit day
	     * and month parse because SimpleDateFormat reads numeric fields by value.
	     */
	    public String changeMysqlFormate(String myString){
	        try{
	            String dateString=myString.replace("/","-");
	            dateString=dateString+" 00:00:00";
	            SimpleDateFormat inFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	            Date date = inFormat.parse(dateString);
	            SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	            myString=outFormat.format(date);
	        }catch (ParseException e){
	            // On a parse failure the input is returned unchanged and still sent as the date.
	            e.printStackTrace();
	        }
	        return myString;
	    }

	    /**
	     * Returns to the form and redraws the chief complaint rows from the given list, each with
	     * a remove button that confirms and deletes by index, then clears isSelectcomplaint. The
	     * parameter shares the field's name, but the remove callback acts on the field, which the
	     * menu action passes in anyway.
	     */
	    private void showTreatSelctAdapter(ArrayList<Treatment> selectedComplaints) {

	        hideNotesSelection();

	        lay_Notes_ChiefComp_views.removeAllViews();

	        for (int i = 0; i<selectedComplaints.size();i++){

	            Treatment treatment=selectedComplaints.get(i);

	            View rowView = LayoutInflater.from(dashboardActivity).inflate(R.layout.item_presc_selected_treatment, null);
	            rowView.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));
	            LinearLayout lay_Cheked = (LinearLayout) rowView.findViewById(R.id.lay_chkopt_presc_treatment);
	            lay_Cheked.setVisibility(View.GONE);
	            LinearLayout lay_ImageRemove = (LinearLayout) rowView.findViewById(R.id.lay_remove_presc_treatment);
	            lay_ImageRemove.setVisibility(View.VISIBLE);

	            ImageView removeComplaint = (ImageView) rowView.findViewById(R.id.imgV_invoice_treate_remove);

	            TextView txt_item_presc_treatName=(TextView)rowView.findViewById(R.id.txt_item_presc_treatName);
	            txt_item_presc_treatName.setText(treatment.getName());

	            removeComplaint.setTag(i);
	            removeComplaint.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(final View v) {
	                    new MaterialDialog.Builder(NotesAddNewFragment.this.getActivity())
	                            .contentColor(Color.BLACK)
	                            .backgroundColor(Color.WHITE)
	                            .content("Are you sure want to delete?")
	                            .positiveText("YES")
	                            .negativeText("CANCEL")
	                            .onPositive(new MaterialDialog.SingleButtonCallback() {
	                                @Override
	                                public void onClick(MaterialDialog dialog, DialogAction which) {
	                                    // Removes the entry and its view, then redraws everything
	                                    // so each remaining row's tag matches its new index.
	                                    int position = (int) v.getTag();

	                                    NotesAddNewFragment.this.selectedComplaints.remove(position);
	                                    lay_Notes_ChiefComp_views.removeViewAt(position);
	                                    showTreatSelctAdapter(NotesAddNewFragment.this.selectedComplaints);
	                                }
	                            })
	                            .onNegative(new MaterialDialog.SingleButtonCallback() {
	                                @Override
	                                public void onClick(MaterialDialog dialog, DialogAction which) {
	                                    dialog.dismiss();

	                                }
	                            })
	                            .show();
	                }
	            });

	          lay_Notes_ChiefComp_views.addView(rowView);
	        }
	        // Cleared so the next menu action either saves or merges for a different picker.
	        isSelectcomplaint=false;
	    }

	    /**
	     * Same steps as showTreatSelctAdapter for the findings rows, ending by clearing
	     * isSelectFindings.
	     */
	    private void showSelctFidingAdapter(ArrayList<Treatment> selectedComplaints) {

	        hideNotesSelection();

	        lay_Notes_Findings_views.removeAllViews();

	        for (int i = 0; i<selectedComplaints.size();i++){

	            Treatment treatment=selectedComplaints.get(i);

	            View rowView = LayoutInflater.from(dashboardActivity).inflate(R.layout.item_presc_selected_treatment, null);
	            rowView.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));
	            LinearLayout lay_Cheked = (LinearLayout) rowView.findViewById(R.id.lay_chkopt_presc_treatment);
	            lay_Cheked.setVisibility(View.GONE);
	            LinearLayout lay_ImageRemove = (LinearLayout) rowView.findViewById(R.id.lay_remove_presc_treatment);
	            lay_ImageRemove.setVisibility(View.VISIBLE);

	            ImageView removeComplaint = (ImageView) rowView.findViewById(R.id.imgV_invoice_treate_remove);

	            TextView txt_item_presc_treatName=(TextView)rowView.findViewById(R.id.txt_item_presc_treatName);
	            txt_item_presc_treatName.setText(treatment.getName());

	            removeComplaint.setTag(i);
	            removeComplaint.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(final View v) {
	                    new MaterialDialog.Builder(NotesAddNewFragment.this.getActivity())
	                            .contentColor(Color.BLACK)
	                            .backgroundColor(Color.WHITE)
	                            .content("Are you sure want to delete?")
	                            .positiveText("YES")
	                            .negativeText("CANCEL")
	                            .onPositive(new MaterialDialog.SingleButtonCallback() {
	                                @Override
	                                public void onClick(MaterialDialog dialog, DialogAction which) {
	                                    int position = (int) v.getTag();

	                                    // Removes the finding and its view, then redraws so the
	                                    // remaining tags are renumbered.
	                                    selectedFindings.remove(position);
	                                    lay_Notes_Findings_views.removeViewAt(position);
	                                    showSelctFidingAdapter(selectedFindings);
	                                }
	                            })
	                            .onNegative(new MaterialDialog.SingleButtonCallback() {
	                                @Override
	                                public void onClick(MaterialDialog dialog, DialogAction which) {
	                                    dialog.dismiss();

	                                }
	                            })
	                            .show();
	                }
	            });

	            lay_Notes_Findings_views.addView(rowView);
	        }
	        isSelectFindings=false;
	    }

	    /**
	     * Same steps as showTreatSelctAdapter for the diagnosis rows, ending by clearing
	     * isSelectDiagnosis.
	     */
	    private void showSelctDiagnoseAdapter(ArrayList<Treatment> selectedComplaints) {

	        hideNotesSelection();

	        lay_Notes_Diagnosis_views.removeAllViews();

	        for (int i = 0; i<selectedComplaints.size();i++){

	            Treatment treatment=selectedComplaints.get(i);

	            View rowView = LayoutInflater.from(dashboardActivity).inflate(R.layout.item_presc_selected_treatment, null);
	            rowView.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));
	            LinearLayout lay_Cheked = (LinearLayout) rowView.findViewById(R.id.lay_chkopt_presc_treatment);
	            lay_Cheked.setVisibility(View.GONE);
	            LinearLayout lay_ImageRemove = (LinearLayout) rowView.findViewById(R.id.lay_remove_presc_treatment);
	            lay_ImageRemove.setVisibility(View.VISIBLE);

	            ImageView removeComplaint = (ImageView) rowView.findViewById(R.id.imgV_invoice_treate_remove);

	            TextView txt_item_presc_treatName=(TextView)rowView.findViewById(R.id.txt_item_presc_treatName);
	            txt_item_presc_treatName.setText(treatment.getName());

	            removeComplaint.setTag(i);
	            removeComplaint.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(final View v) {
	                    new MaterialDialog.Builder(NotesAddNewFragment.this.getActivity())
	                            .contentColor(Color.BLACK)
	                            .backgroundColor(Color.WHITE)
	                            .content("Are you sure want to delete?")
	                            .positiveText("YES")
	                            .negativeText("CANCEL")
	                            .onPositive(new MaterialDialog.SingleButtonCallback() {
	                                @Override
	                                public void onClick(MaterialDialog dialog, DialogAction which) {
	                                    int position = (int) v.getTag();

	                                    // Removes the diagnosis and its view, then redraws so the
	                                    // remaining tags are renumbered.
	                                    selectedDiagnosis.remove(position);
	                                    lay_Notes_Diagnosis_views.removeViewAt(position);
	                                    showSelctDiagnoseAdapter(selectedDiagnosis);
	                                }
	                            })
	                            .onNegative(new MaterialDialog.SingleButtonCallback() {
	                                @Override
	                                public void onClick(MaterialDialog dialog, DialogAction which) {
	                                    dialog.dismiss();

	                                }
	                            })
	                            .show();
	                }
	            });

	            lay_Notes_Diagnosis_views.addView(rowView);
	        }
	        isSelectDiagnosis=false;
	    }


	    /**
	     * Forwards data to the host only while attached; after onDetach the call does nothing.
	     */
	    public void onButtonPressed(String data) {
	        if (mListener != null) {
	            mListener.onFragmentInteraction(data);
	        }
	    }

	    @Override
	    public void onAttach(Context context) {
	        super.onAttach(context);
	        // A host that does not implement the listener fails at attach time with a
	        // RuntimeException naming the context.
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
	        // Cleared so the fragment holds no reference to a detached activity.
	        mListener = null;
	    }
	    /**
	     * Callback the host activity implements to receive a string from this fragment.
	     */
	    public interface OnFragmentInteractionListener {
	        void onFragmentInteraction(String uri);
	    }
	}
