/*
 * Shows one patient's case sheets and lets the user view, add, edit, delete, email and print them.
 * Sheets are fetched from the server and reconciled with a local database, then listed in a
 * RecyclerView that pages further rows from that database as the user scrolls. Each sheet keeps
 * its treatments as parallel pipe-separated strings (name, cost, quantity, discount, doctor,
 * doctor id, status): fillCaseSheetsopen and fillTreatments split them into Treatment objects, and
 * isvalid joins the edited list back before the add or update request. The add/edit screen
 * combines date and time pickers, speech dictation for the description, a treatment catalog,
 * doctor and status spinners, and text watchers that keep an amount field in step with price,
 * quantity and discount. Which panel is visible is tracked by the public flags isAddTreatment,
 * isCaseEdit, isCaseSheetView, isSelectTreatment and isTreatmentList, which the public hide
 * methods reset.
 */
package com.app.jitya.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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
import android.view.Menu;
import android.view.MenuInflater;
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
import com.app.jitya.adapters.OnLoadMoreListener;
import com.app.jitya.adapters.PrescriptionAdapter;
import com.app.jitya.dbAdapters.CaseSheetDbAdapter;
import com.app.jitya.dbAdapters.DoctorsDbAdatper;
import com.app.jitya.dbAdapters.TreateMentsDbAdapter;
import com.app.jitya.models.CaseSheetModel;
import com.app.jitya.models.CaseSheetModelList;
import com.app.jitya.models.Doctors;
import com.app.jitya.models.PatientModel;
import com.app.jitya.models.Treatment;
import com.app.jitya.utils.MyPatientProgressDialog;
import com.github.zagum.speechrecognitionview.RecognitionProgressView;
import com.github.zagum.speechrecognitionview.adapters.RecognitionListenerAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
 * The host must implement OnFragmentInteractionListener (onAttach throws otherwise) and must be a
 * DashboardActivity, since initViews casts to it. Views of the open-sheet and add/edit screens are
 * bound only when initCasesheetOpen or initAddnewCaseSheet runs, so those fields stay null until
 * that screen has been opened once.
 */
public class CaseSheetFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Dictation starts here at once only when checkRecordAudipPerm reports the microphone
     * permission as already granted; otherwise that call requests it, and
     * onRequestPermissionsResult starts dictation after a grant.
     */
    View.OnClickListener micDescOptListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkRecordAudipPerm()) {
                isAudioPermissionSuccess();
            }
        }
    };
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    /**
     * The sheet currently opened in the detail view, set by itemEditClickLisnter; delete, email
     * and print read its ids, so they assume a sheet has been opened.
     */
    private CaseSheetModel caseSheetModel;
    private View mView;
    /*------------------------ Bindview ------------------*/
    private LinearLayout layProgressbar;
    private RelativeLayout search_commontab;
    /**
     * Top-level panels: lay_case holds the list, lay_casesheet_open the detail view and
     * lay_casesheet_addnew the add/edit form, with lay_CaseSheetNew, lay_CaseShAdd and
     * lay_CaseSh_select_treatment as the form's sub-panels; the flags below record which one is
     * showing.
     */
    private LinearLayout lay_case, lay_case_Empty_View, lay_casesheet_open, lay_casesheet_addnew,
        lay_CaseShAdd, lay_CaseSheetNew, lay_CaseSh_add_Treatment,
        lay_CaseSh_treat_views, lay_CaseSh_select_treatment, lay_description;
    private LinearLayout lay_SubmitCaseSheet, lay_SubmitCaseSheet_bottom, lay_SaveSelectdCaseSheet;
    private RecyclerView recyclerV_CaseSheet, recyclerV_CaseSh_Treatments;
    private FloatingActionButton floatAction_AddCaseSheet, floatAction_CaseSh_newTreat;
    private Spinner spn_date_orderby, spn_CaseSh_Select_Doc, spn_CaseSh_Select_status;
    /**
     * Treatment catalog loaded by setTreatmentAdapter; positions reported by itemClickLisnter
     * index into this list.
     */
    private List<Treatment> treatmentList;
    private PatientModel patientModel;
    /**
     * The list backing the case-sheet RecyclerView adapter; it is shared with the adapter, so
     * add(0, ...), set and remove on it are followed by a rebuild through showAddednewCaseSheet or
     * a notify call.
     */
    private List<CaseSheetModel> caseSheetListModels;
    /*-----------------Local value--------------------------*/
    private SwipeRefreshLayout swipeRefreshLayout_CaseSheet;
    /**
     * patientId comes from the dashboard's selected patient in initViews; acRole holds the first
     * dash-separated part of the role string once initViews has split it.
     */
    private String patientId, acRole;
    private ProgressDialog progressDialog;
    private MyPatientProgressDialog mProgressDialog;
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    /**
     * Sort order for paged loads; load-more overwrites it from the sort spinner each time.
     */
    private String orderBy = "DESC";
    private String sessionid;
    /**
     * Screen-state flags are public so code outside this class can read them; the hide methods set
     * them back when a panel closes.
     */
    public boolean isAddTreatment = false;
    public boolean isSelectTreatment = false;
    public boolean isCaseEdit = false, isCaseSheetView, isTreatmentList;
    private List<Treatment> treatments;
    /**
     * Pipe-joined treatment fields of the opened or edited sheet; fillCaseSheetsopen,
     * fillTreatments and isvalid all reuse these same fields, so the last of them to run
     * determines their values.
     */
    private String treatmentName, tcost, tdiscount, tamount, tquantity, tdoc, tstatus;
    /**
     * Index of the opened sheet in caseSheetListModels; editCaseSheet, a successful delete and a
     * successful update all use it, so it must still match caseSheetModel when they run.
     */
    private int updatePosistion;
    TextView txtdescription;
    /*----------------Case&Treatement-----------------------*/
    private DashboardActivity dashboardActivity;
    private ImageView imgV_mic_CaseDesc;
    Button btn_stopMic;
    LinearLayout lay_speechView;
    SpeechRecognizer speechRecognizer;
    private CountDownTimer mTimer;
    /**
     * Accumulates recognised phrases for the description; isAudioPermissionSuccess replaces it
     * with an empty builder on each new dictation.
     */
    StringBuilder recognizerBuilder;
    RecognitionProgressView recognitionProgressView;
    /**
     * Request code that onActivityResult checks for a speech-recognition activity result.
     */
    private static final int REQ_CODE_SPEECH_INPUT = 171;
    /**
     * Picking a catalog treatment copies it into the add-treatment form and reveals the bar with
     * the save button; any exception, such as a stale position, is only logged.
     */
    CustomItemClickListener itemClickLisnter = new CustomItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            try {
                Treatment treatmentModel = treatmentList.get(position);
                fillSelectedTreatment(treatmentModel);
                lay_SaveSelectdCaseSheet.setVisibility(View.VISIBLE);
                ApiServiceFactory.hideKeyboard(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Stop button of the dictation overlay: cancels recognition and the restart timer, then hides
     * the overlay.
     */
    View.OnClickListener mic2Listner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopRecognition();
            lay_speechView.setVisibility(View.GONE);
        }
    };
    private EditText edt_caseShselect_Treat, edt_CaseSh_treat_price,
        edt_CaseSh_quantity, edt_CaseSh_treat_discount, edt_CaseSh_treat_amount;
    /**
     * Both are set to the current moment by initAddnewCaseSheet; calendar seeds the date picker
     * and caps its maximum date, calendarNow seeds the time picker.
     */
    private Calendar calendar, calendarNow;
    private EditText edt_CaseShNew_date, edt_CaseShNew_Time, edt_CaseShNew_description;
    private Button btnSubmitCaseSheet, btnSubmitCaseSheet_bottom, btnSaveSelectedCaseSheet;
    private InvoiceTreatListAdapter treatListAdapter;
    private List<Doctors> doctorsList;
    /**
     * Captured from the form by isvalid and sent by the add or update request; fillTreatments also
     * sets date from the stored sheet.
     */
    private String date, description;
    private String tname, tprice, tdocid, tId, tqty;
    /**
     * Id of the sheet being edited, set by fillTreatments and sent as the target of the update
     * request.
     */
    private String caseshId;
    private ArrayList<String> listDoctorNames;
    /**
     * Opens a tapped sheet in the detail view; initCasesheetOpen must run before
     * fillCaseSheetsopen because it binds the description and treatment containers that
     * fillCaseSheetsopen writes into.
     */
    CustomItemClickListener itemEditClickLisnter = new CustomItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            try {
                isAddTreatment = false;
                isCaseEdit = false;
                isCaseSheetView = true;
                updatePosistion = position;
                initCasesheetOpen();
                caseSheetModel = caseSheetListModels.get(position);
                fillCaseSheetsopen(caseSheetModel);
                lay_case.setVisibility(View.GONE);
                lay_casesheet_open.setVisibility(View.VISIBLE);
                floatAction_AddCaseSheet.setVisibility(View.GONE);
                search_commontab.setVisibility(View.GONE);
                ApiServiceFactory.hideKeyboard(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /*------------------------- Opencasesheet ------------------------*/
    private LinearLayout lay_casesheet;
    /**
     * Treatments of the sheet being added or edited; rows drawn by setAddTreatmentList keep their
     * index in this list as a view tag.
     */
    private List<Treatment> addTreatmentList;
    /**
     * Builds the popup for the detail view's menu icon each time it is tapped and hides entries
     * according to the role string.
     */
    View.OnClickListener editOptionsListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Activity activity = getActivity();
            String role;
            if (v.getId() == R.id.imgV_ellipsis) {
                ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.PopupMenu);
                PopupMenu popup = new PopupMenu(ctw, v, Gravity.CENTER);
                MenuInflater menuInflater = popup.getMenuInflater();
                menuInflater.inflate(R.menu.menu_casesheet, popup.getMenu());
                popup.show();
                Menu menu = popup.getMenu();
                MenuItem editMenu = menu.findItem(R.id.item_casesheet_edit);

                // The role string is split on "-": part 1 equal to "0" hides Edit, part 2 equal to
                // "0" hides Delete, and initViews uses part 0 for the add button; for example
                // "1-0-1" hides only Edit.
                role = ApiServiceFactory.getRole(2);
                if (!TextUtils.isEmpty(role)) {
                    role = role.split("-")[1];
                    if (role.equals("0")) {
                        editMenu.setVisible(false);
                    }
                }

                role = ApiServiceFactory.getRole(2);
                if (!TextUtils.isEmpty(role)) {
                    role = role.split("-")[2];
                    if (role.equals("0")) {
                        MenuItem deleteMenu = menu.findItem(R.id.item_casesheet_delete);
                        deleteMenu.setVisible(false);
                    }
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Every branch returns true, so the popup always reports the click as
                        // handled.
                        DashboardActivity dashboardActivity = ((DashboardActivity) activity);
                        switch (item.getItemId()) {
                            case R.id.item_casesheet_delete:
                                // Deletion asks for confirmation first; only the dialog's positive
                                // button sends the request.
                                deleteCaseSheet();
                                break;

                            case R.id.item_casesheet_edit:
                                editCaseSheet();
                                return true;

                            case R.id.item_casesheet_email:
                                // Email and print both need the server, so each checks
                                // connectivity first and shows a toast instead when offline.
                                boolean isInternet = ApiServiceFactory.isNetworkAvailable(getActivity());
                                if (isInternet) {
                                    sendEmailReminder();
                                } else {
                                    ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                                }
                                break;

                            case R.id.item_casesheet_print:
                                boolean isInternet2 = ApiServiceFactory.isNetworkAvailable(getActivity());
                                if (isInternet2) {
                                    doPrint();
                                } else {
                                    ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                                }
                                return true;
                        }
                        return true;
                    }
                });
            }
        }
    };

    /**
     * Only the "Ascending" and "Descending" entries reload the list; any other entry, such as a
     * hint, leaves it unchanged. A spinner also reports its initial selection, so this can run
     * once when the adapter is attached.
     */
    AdapterView.OnItemSelectedListener dateSortbylistner = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            String event = "";
            event = parent.getSelectedItem().toString();
            if (event.equals("Ascending")) {
                // Reads the local database in the chosen order and rebuilds the adapter; the
                // server is not contacted.
                setCaseSheet("ASC");
                spn_date_orderby.setSelection(position);
            } else if (event.equals("Descending")) {
                setCaseSheet("DESC");
                spn_date_orderby.setSelection(position);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Request code for the microphone permission; onRequestPermissionsResult matches it to start
     * dictation.
     */
    private static final int REQUEST_RECORD_AUDIO = 200;
    /**
     * Opening the add form needs a connection, since saving it goes straight to the server.
     */
    View.OnClickListener addCaseSheetListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isInternet = ApiServiceFactory.isNetworkAvailable(getActivity());
            if (isInternet) {
                isAddTreatment = true;
                isCaseEdit = false;
                lay_case.setVisibility(View.GONE);
                lay_casesheet_addnew.setVisibility(View.VISIBLE);
                floatAction_AddCaseSheet.setVisibility(View.GONE);
                search_commontab.setVisibility(View.GONE);
                // initAddnewCaseSheet binds the form's views, so it must run before clearViews,
                // which writes to them.
                initAddnewCaseSheet();
                // Both submit bars stay hidden until at least one treatment has been added through
                // SaveSelectedCaseListner.
                lay_SubmitCaseSheet.setVisibility(View.GONE);
                lay_SubmitCaseSheet_bottom.setVisibility(View.GONE);
                clearViews();
            } else {
                ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
            }

        }
    };


    public CaseSheetFragment() {
        // Required empty public constructor
    }

    /**
     * Factory that packs two strings into the fragment's arguments so they survive recreation.
     */
    public static CaseSheetFragment newInstance(String param1, String param2) {
        CaseSheetFragment fragment = new CaseSheetFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mView must be set before initViews, which finds every child view through it.
        mView = inflater.inflate(R.layout.fragment_case_sheet, container, false);

        initViews();

        // LoadCaseSheet does no background work; its onPostExecute simply runs
        // getCaseSheetFromServer on the main thread.
        new LoadCaseSheet().execute();
        return mView;
    }

    /*-----------------------------Get-Casesheet-FromServer------------------------------*/
    private void setLocalDb() {

        // Shows only rows already stored locally, with the empty view when there are none, without
        // contacting the server.
        layProgressbar.setVisibility(View.GONE);
        CaseSheetDbAdapter caseSheetDbAdapter = new CaseSheetDbAdapter();
        caseSheetListModels = caseSheetDbAdapter.getCaseSheetList(patientId);
        if (caseSheetListModels != null && caseSheetListModels.size() > 0) {
            setCaseSheetAdapter(caseSheetListModels);
        } else {
            lay_case.setVisibility(View.GONE);
            lay_case_Empty_View.setVisibility(View.VISIBLE);
        }
    }

    private void getCaseSheetFromServer() {

        // With a connection the list is synced from the server; without one the local rows are
        // shown as they are.
        boolean isInternet = ApiServiceFactory.isNetworkAvailable(dashboardActivity);
        if (isInternet) {
            layProgressbar.setVisibility(View.VISIBLE);
            String sessionId = ApiServiceFactory.getsessionId(dashboardActivity);
            // The call names the server action "getcasesheet" and passes the session id and the
            // selected patient id.
            Call<ResponseBody> responseBodyCall = apiService.requestGetCaseSheet("getcasesheet", sessionId, patientId);
            // Callbacks are delivered on the main thread, so the views can be updated directly
            // inside them.
            responseBodyCall.clone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    layProgressbar.setVisibility(View.GONE);
                    try {
                        // A non-success response has no body here, and the resulting exception is
                        // caught at the bottom of this method.
                        String json = response.body().string().toString();
                        if (json != null) {
                            List<CaseSheetModel> caseSheetList = null;
                            // Gson maps the whole response onto CaseSheetModelList; an empty or
                            // missing list shows the empty view.
                            CaseSheetModelList list = new Gson().fromJson(json, CaseSheetModelList.class);
                            List<CaseSheetModel> caseSheetsFromServer = list.getCaseSheetModels();
                            if (caseSheetsFromServer != null && caseSheetsFromServer.size() > 0) {
                                lay_case.setVisibility(View.VISIBLE);
                                lay_case_Empty_View.setVisibility(View.GONE);
                                CaseSheetDbAdapter caseSheetDbAdapter = new CaseSheetDbAdapter();
                                // Snapshot of the local rows taken before merging, used below to
                                // find rows the server no longer has.
                                caseSheetList = caseSheetDbAdapter.getCaseSheetList(patientId);

                                TreateMentsDbAdapter dbAdapter = new TreateMentsDbAdapter();
                                // Check Id Cost & Name === if Cost is empty Get Cost value from name by Id
                                int index = 0;
                                // Sheets whose tcost is the empty string get a cost for each
                                // treatment looked up by name in the local treatment table, plus
                                // quantity 1, discount 0 and status Scheduled per entry. For
                                // example tname "A|B" gives tcost "costA|costB", tquantity "1|1",
                                // tdiscount "0|0", tstatus "Scheduled|Scheduled", and the original
                                // tdocname repeated once per entry.
                                for (CaseSheetModel model : caseSheetsFromServer) {

                                    if (model.getTcost().equals("")) {
                                        if (model.getTname().contains("|")) {

                                            String[] temp_name = model.getTname().split("\\|");
                                            StringBuilder builder = new StringBuilder();
                                            StringBuilder builder1 = new StringBuilder();
                                            StringBuilder builder2 = new StringBuilder();
                                            StringBuilder builder3 = new StringBuilder();
                                            StringBuilder builder4 = new StringBuilder();

                                            for (int i = 0; i < temp_name.length; i++) {
                                                String cost = "";
                                                cost = dbAdapter.getTreatmentCost(temp_name[i]);
                                                if (i == 0) {
                                                    builder.append(cost);

                                                    builder1.append("1");
                                                    builder2.append("0");
                                                    builder3.append(model.getTdocname());
                                                    builder4.append("Scheduled");
                                                } else {
                                                    builder.append("|" + cost);
                                                    builder1.append("|1");
                                                    builder2.append("|0");
                                                    builder3.append("|" + model.getTdocname());
                                                    builder4.append("|Scheduled");
                                                }
                                            }
                                            model.setTcost(builder.toString());
                                            model.setTquantity(builder1.toString());
                                            model.setTdiscount(builder2.toString());
                                            model.setTdocname(builder3.toString());
                                            model.setTstatus(builder4.toString());
                                            caseSheetsFromServer.set(index, model);
                                        } else {
                                            String cost = "";
                                            cost = dbAdapter.getTreatmentCost(model.getTname());
                                            model.setTcost(cost);
                                            model.setTquantity("1");
                                            model.setTdiscount("0");
                                            model.setTstatus("Scheduled");
                                            caseSheetsFromServer.set(index, model);
                                        }
                                    }
                                    index++;
                                }
                    /*-------------------Check List database contain Id matches server id-------------------*/
                                for (CaseSheetModel caseSheetDb_Model : caseSheetList) {

                                    String dbId = caseSheetDb_Model.getId();
                                    boolean isReallay_dbSheet = false;
                                    for (CaseSheetModel model : caseSheetsFromServer) {
                                        if (dbId.equals(model.getId())) {
                                            isReallay_dbSheet = true;
                                            break;
                                        }
                                    }
                                    if (!isReallay_dbSheet) {
                                        caseSheetDbAdapter.deleteCaseSheet(dbId);
                                    }
                                }

                        /*--------------Database insert data & Get CaseLisr From Database-----------------*/
                                caseSheetDbAdapter.insertOrUpdate(caseSheetsFromServer, patientId, getActivity());
                                // Replaces caseSheetListModels with a fresh database list, which
                                // becomes the adapter's backing list on the next line.
                                getCaseSheetLocaldb();
                                setCaseSheetAdapter(caseSheetListModels);
                                // Stops the pull-to-refresh indicator in both the filled and the
                                // empty case.
                                onItemsLoadComplete();
                            } else {
                                lay_case.setVisibility(View.GONE);
                                lay_case_Empty_View.setVisibility(View.VISIBLE);
                                onItemsLoadComplete();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    layProgressbar.setVisibility(View.GONE);
                    onItemsLoadComplete();
                }
            });
        } else {
            layProgressbar.setVisibility(View.GONE);
            ApiServiceFactory.showToastNotInternet(dashboardActivity, getString(R.string.msg_connect_internet));
            CaseSheetDbAdapter caseSheetDbAdapter = new CaseSheetDbAdapter();
            caseSheetListModels = caseSheetDbAdapter.getCaseSheetList(patientId);
            if (caseSheetListModels != null && caseSheetListModels.size() > 0) {
                setCaseSheetAdapter(caseSheetListModels);
            } else {
                lay_case.setVisibility(View.GONE);
                lay_case_Empty_View.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a new PrescriptionAdapter each time over the given list; that list object is shared
     * with the adapter, and load-more appends pages to it.
     */
    private void setCaseSheetAdapter(final List<CaseSheetModel> caseSheetListModels) {
        try {
            if (caseSheetListModels != null && caseSheetListModels.size() > 0) {

                // WrapContentLinearLayoutManager is used so layout-time IndexOutOfBoundsExceptions
                // from inconsistent updates do not crash the list.
                recyclerV_CaseSheet.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                final PrescriptionAdapter prescriptionAdapter = new PrescriptionAdapter((Context) dashboardActivity,
                    caseSheetListModels, itemEditClickLisnter, 1, recyclerV_CaseSheet);
                recyclerV_CaseSheet.setAdapter(prescriptionAdapter);

                prescriptionAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // A null entry is appended as a loading row and announced on the next
                        // message-loop pass, since notifying from inside a scroll callback is not
                        // allowed.
                        caseSheetListModels.add(null);
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                prescriptionAdapter.notifyItemInserted(caseSheetListModels.size() - 1);
                            }
                        });

                        // After 2000 ms the placeholder is removed before the next page is read,
                        // so the offset equals the number of real rows; for example 10 rows plus
                        // the null give offset 10.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    CaseSheetDbAdapter caseSheetDbAdapter = new CaseSheetDbAdapter();
                                    List<CaseSheetModel> all_caseList = caseSheetDbAdapter.getCaseSheetList(patientId);
                                    // Full list read only to check that the patient has any stored
                                    // rows at all.
                                    if (all_caseList.size() > 0) {
                                        caseSheetListModels.remove(caseSheetListModels.size() - 1);
                                        prescriptionAdapter.notifyItemRemoved(caseSheetListModels.size());
                                        int indez = caseSheetListModels.size();
                                        orderBy = spn_date_orderby.getSelectedItem().toString();
                                        // When the sort spinner still shows its hint entry, the
                                        // page query falls back to DESC.
                                        if (orderBy.equalsIgnoreCase("Sort By (Date)")) {
                                            orderBy = "DESC";
                                        }
                                        // Fetches the rows that follow offset indez in the chosen
                                        // order and appends them to the shared list, then tells
                                        // the adapter how many were inserted.
                                        List<CaseSheetModel> db_caseList = caseSheetDbAdapter.getCaseSheetList(patientId, indez, orderBy);
                                        if (db_caseList.size() > 0) {
                                            for (CaseSheetModel caseShmodel : db_caseList) {
                                                caseSheetListModels.add(caseShmodel);
                                            }
                                            prescriptionAdapter.notifyItemRangeInserted(indez, db_caseList.size());
                                            // Clears recycled views so no row bound to the removed
                                            // placeholder is reused.
                                            recyclerV_CaseSheet.getRecycledViewPool().clear();
                                            // Lets the adapter report load-more again; when no
                                            // further rows come back this is skipped and the
                                            // loading state remains.
                                            prescriptionAdapter.setLoaded();
                                            layProgressbar.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }, 2000);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /*----------------------Swipe refresh get Casesheet--------------------*/
    SwipeRefreshLayout.OnRefreshListener swipeListner = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh repeats the full server sync; the callbacks stop the indicator.
            getCaseSheetFromServer();
        }
    };

    /**
     * Defers the first server load until after onCreateView returns.
     */
    private class LoadCaseSheet extends AsyncTask<String, Integer, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            getCaseSheetFromServer();
        }
    }

    /*-----------------------Openned casesheet page bind----------------------------*/

    private void fillCaseSheetsopen(CaseSheetModel model) {
        // The treatments list is reused between openings, so it is cleared before the new sheet is
        // split into it.
        if (treatments == null) {
            treatments = new ArrayList<>();
        } else {
            treatments.clear();
        }

        // Pipe characters are removed from the description before display, so "Fever|" shows as
        // "Fever".
        if (!TextUtils.isEmpty(model.getDescription())) {
            lay_description.setVisibility(View.VISIBLE);
            String descrip = model.getDescription();
            if (descrip != null && descrip.contains("|")) {
                descrip = descrip.replace("|", "");
            }
            txtdescription.setText(descrip);
        } else {
            lay_description.setVisibility(View.GONE);
        }
        treatmentName = "";
        tcost = "";
        tdiscount = "";
        tamount = "";
        tquantity = "";
        tdoc = "";
        tstatus = "";
        treatmentName = model.getTname();
        tcost = model.getTcost();
        tdiscount = model.getTdiscount();
        tamount = model.getAmount();
        tquantity = model.getTquantity();
        tdoc = model.getTdocname();
        tstatus = model.getTstatus();

        // Every field string is split on the pipe and entry i is taken from each array. Java's
        // split drops trailing empty strings, so the trailing pipe written by isvalid adds no
        // extra entry: "A|B|" yields two names.
        if (treatmentName.contains("|")) {
            String[] resTreatName = treatmentName.split("\\|");
            String[] resTcost = tcost.split("\\|");
            String[] resTdiscount = tdiscount.split("\\|");
            String[] resTquantity = tquantity.split("\\|");
            String[] resTstatus = tstatus.split("\\|");
            String[] resTdoc = tdoc.split("\\|");

            for (int i = 0; i < resTreatName.length; i++) {

                Treatment model1 = new Treatment();
                String cost = "";
                // A field array shorter than the names array only leaves that field unset for the
                // entry, because each index access is wrapped on its own.
                try {
                    cost = resTcost[i];
                } catch (Exception e) {
                }
                String quantity = "";
                try {
                    quantity = resTquantity[i];
                } catch (Exception e) {
                }
                try {
                    model1.setName(resTreatName[i]);
                } catch (Exception e) {
                }

                try {
                    // Empty cost or quantity counts as 0; with cost "100" and quantity "2" the
                    // amount becomes "200". Non-numeric text throws and leaves the amount unset.
                    int cost1 = TextUtils.isEmpty(cost) ? 0 : Integer.parseInt(cost);
                    int quantity1 = TextUtils.isEmpty(quantity) ? 0 : Integer.parseInt(quantity);
                    int amount = (cost1) * (quantity1);
                    model1.setAmount(String.valueOf(amount));
                } catch (Exception e) {
                }

                try {
                    model1.setCost(resTcost[i]);
                } catch (Exception e) {
                }
                try {
                    model1.setDiscount(resTdiscount[i]);
                } catch (Exception e) {
                }
                try {
                    model1.setDocname(resTdoc[i]);
                } catch (Exception e) {
                }
                try {
                    model1.setQty(resTquantity[i]);
                } catch (Exception e) {
                }

                try {
                    model1.setStatus(resTstatus[i]);
                } catch (Exception e) {

                }
                treatments.add(model1);
            }
        } else {

            // A single treatment keeps its stored amount as is instead of recomputing it, and its
            // status is copied only when not null.
            Treatment  model1 = new Treatment();
            model1.setName(treatmentName);
            model1.setCost(tcost);
            model1.setDiscount(tdiscount);
            model1.setAmount(tamount);
            model1.setDocname(tdoc);
            model1.setQty(tquantity);

            if (tstatus != null) {
                model1.setStatus(tstatus);
            }
            treatments.add(model1);
        }
        setTreatmentsAdapter(treatments);
    }


    /**
     * Rebuilds the detail rows from scratch on each call, one inflated view per treatment.
     */
    private void setTreatmentsAdapter(List<Treatment> treatments) {
        try {
            lay_casesheet.removeAllViews();
            for (int i = 0; i < treatments.size(); i++) {
                Treatment model = treatments.get(i);
                View view = LayoutInflater.from(dashboardActivity).inflate(R.layout.item_cassheet_open, null);
                view.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));
                TextView txtName = (TextView) view.findViewById(R.id.txt_item_casesh_tname);
                TextView txtPrice = (TextView) view.findViewById(R.id.txt_item_casesh_tcost);
                TextView txtDoc = (TextView) view.findViewById(R.id.txt_item_casesh_tdoc);
                TextView txtAmount = (TextView) view.findViewById(R.id.txt_item_casesh_amount);
                TextView txtStatus = (TextView) view.findViewById(R.id.txt_item_casesh_tstatus);

                txtName.setText(model.getName());
                // Price, quantity and discount that fail to parse count as 0; for cost 100,
                // quantity 2 and discount 30 the row shows 170.
                int price = 0;
                try {
                    price = Integer.valueOf(model.getCost());
                } catch (Exception e) {
                }

                int quantity = 0;
                try {
                    quantity = Integer.valueOf(model.getQuantity());
                } catch (Exception e) {
                }
                int amount = (price) * (quantity);
                int discount = 0;
                try {
                    discount = Integer.valueOf(model.getDiscount());
                } catch (Exception e) {
                }
                String netAmount = String.valueOf(amount - discount);
                if (netAmount.contains("-")) {
                    netAmount = netAmount.replace("-", "");
                }

                txtPrice.setText(netAmount);
                txtDoc.setText("by " + model.getDocname());
                String tempDiscount = model.getDiscount();
                // The discount suffix appears only for a non-empty value other than "0", giving
                // e.g. "(Rs. 100 x 2) - 30".
                if ((!TextUtils.isEmpty(tempDiscount)) && !(tempDiscount.equals("0"))) {
                    tempDiscount = " - " + model.getDiscount();
                } else {
                    tempDiscount = "";
                }
                txtAmount.setText("(Rs. " + model.getCost() + " x " + model.getQty() + ")" + tempDiscount);
                txtStatus.setText(model.getStatus());

                // Status colours: "Scheduled" green, "In progress" blue, any other non-null status
                // red; a null status keeps the layout's background.
                String temp = model.getStatus();
                if (temp != null) {
                    if (temp.equals("Scheduled")) {
                        txtStatus.setBackgroundResource(R.color.color_green);
                    } else if (temp.equals("In progress")) {
                        txtStatus.setBackgroundResource(R.color.color_blue);
                    } else {
                        txtStatus.setBackgroundResource(R.color.color_red);
                    }
                }
                lay_casesheet.addView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the detail view's containers and menu icon; it also reloads the session id used by
     * delete and email.
     */
    private void initCasesheetOpen() {
        sessionid = ApiServiceFactory.getsessionId(dashboardActivity);
        txtdescription = (TextView) mView.findViewById(R.id.txt_item_casesh_Open_Des);
        lay_description = (LinearLayout) mView.findViewById(R.id.lay_casesheet_description);
        lay_casesheet = (LinearLayout) mView.findViewById(R.id.lay_item_open_casesheet);
        ImageView imgV_ellipsis = (ImageView) mView.findViewById(R.id.imgV_ellipsis);
        imgV_ellipsis.setOnClickListener(editOptionsListner);
    }


    /**
     * Sends the opened sheet by email through the server. A reply without an "error" key makes
     * JSONObject.get throw, and that catch is what shows the sent message; a reply with the key
     * shows its text instead, with a custom message for "No E-mail id".
     */
    private void sendEmailReminder() {
        progressDialog = new ProgressDialog(dashboardActivity, R.style.customProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Call<ResponseBody> responseBodyCall = apiService.requestSendCashShEmail("sendemail", sessionid, caseSheetModel.getPid(), caseSheetModel.getId());
        responseBodyCall.clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                String Stringresponse = "";
                try {
                    Stringresponse = response.body().string().toString();
                    if (Stringresponse != null) {
                        try {
                            JSONObject jObject = new JSONObject(Stringresponse);
                            String error = jObject.get("error").toString();
                            if (error.equals("No E-mail id")) {
                                ApiServiceFactory.showToast(getActivity(), "This Patient Don't Have Email-Id");
                            } else {
                                ApiServiceFactory.showToast(getActivity(), error);
                            }
                        } catch (Exception e) {
                            ApiServiceFactory.showToast(getActivity(), "Email sent succesfully");
                        }
                    }
                } catch (Exception e) {
                    // Only a failure to read the body reaches here; the dialog is dismissed and no
                    // toast is shown.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Asks the server to render the opened sheet; the reply's "html" field holds page markup that
     * printJob loads and prints.
     */
    private void doPrint() {
        progressDialog = new ProgressDialog(dashboardActivity, R.style.customProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Call<ResponseBody> responseBodyCall = apiService.requestGenerateCaseShPdf("generatepdf", this.sessionid, patientId, caseSheetModel.getId());
        responseBodyCall.clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                try {
                    String json = response.body().string().toString();
                    if (json != null) {
                        JSONObject jsonObject = new JSONObject(json);
                        String url = jsonObject.get("html").toString();
                        // An empty "html" value does nothing; a missing key throws and shows the
                        // print-failure toast.
                        if (url != null && url.length() > 0) {
                            printJob(url);
                        }
                    }
                } catch (Exception e) {
                    ApiServiceFactory.showToast(getActivity(), "Unable to print CaseSheet");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                ApiServiceFactory.showToast(getActivity(), "Unable to print CaseSheet");
            }
        });
    }

    /**
     * Confirms, then deletes the opened sheet on the server and, on a "Success" reply, also
     * locally.
     */
    private void deleteCaseSheet() {
        new MaterialDialog.Builder(getActivity()).title("CaseSheet")
            .titleColor(Color.BLACK).contentColor(Color.BLACK)
            .backgroundColor(Color.WHITE).content("Are you sure want to delete?")
            .positiveText("YES").negativeText("CANCEL")
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    boolean isInternet = ApiServiceFactory.isNetworkAvailable(getActivity());
                    if (isInternet) {
                        progressDialog = new ProgressDialog(dashboardActivity, R.style.customProgressDialog);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setMessage("Loading...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // A one-element array lets the anonymous callback assign the response
                        // text.
                        final String[] result = new String[1];
                        Call<ResponseBody> call = apiService.requestDeleteCasesh("deletecasesheet",
                            sessionid, caseSheetModel.getId());
                        call.clone().enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                progressDialog.dismiss();
                                try {
                                    result[0] = response.body().string().toString();
                                    if (result[0] != null) {
                                        JSONObject obj = new JSONObject(result[0]);
                                        String status = obj.get("success").toString();
                                        if (status.equals("Success")) {
                                            ApiServiceFactory.showToast(dashboardActivity, "CaseSheet deleted succesfully");
                                            CaseSheetDbAdapter caseSheetDbAdapter = new CaseSheetDbAdapter();
                                            // On success the local row, the in-memory entry at
                                            // updatePosistion and the shown list are updated
                                            // together, then the form is reset and the list screen
                                            // shown.
                                            caseSheetDbAdapter.deleteCaseSheet(caseSheetModel.getId());
                                            caseSheetListModels.remove(updatePosistion);
                                            recyclerV_CaseSheet.getAdapter().notifyDataSetChanged();
                                            showAddednewCaseSheet(caseSheetListModels);
                                            isCaseEdit = false;
                                            clearViews();
                                        } else {
                                            ApiServiceFactory.showToast(dashboardActivity, "CaseSheet not deleted");
                                        }
                                    }
                                } catch (Exception e) {
                                    ApiServiceFactory.showToast(dashboardActivity, "CaseSheet not deleted");
                                }
                            }
                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                progressDialog.dismiss();
                                ApiServiceFactory.showToast(dashboardActivity, "CaseSheet not deleted");
                            }
                        });
                    } else {
                        ApiServiceFactory.showToast(dashboardActivity, getString(R.string.msg_connect_internet));
                    }
                }
            }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).show();
    }

    private WebView printWebView;

    /**
     * Renders the server's HTML in an off-screen WebView; printing can only start once the page
     * has loaded, hence the WebViewClient.
     */
    private void printJob(String htmlContent) {
        // Create a WebView object specifically for printing
        WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                //Create a print job with name and adapter instance
                String jobName = "CaseSheet" + " PDF";

                // The document adapter comes from the loaded WebView, and the print job uses
                // default attributes.
                PrintJob printJob = print(jobName, view.createPrintDocumentAdapter(), new PrintAttributes.Builder().build());
                printWebView = null;
            }
        });
        // A null base URL means relative links in the HTML have no origin to resolve against.
        webView.loadDataWithBaseURL(null, htmlContent, "text/HTML", "UTF-8", null);
        // Kept until the page has loaded, so the WebView is not collected before it prints.
        printWebView = webView;

    }

    // Starts the print monitor service and hands the document to the print manager
    private PrintJob print(String jobName, PrintDocumentAdapter adapter, PrintAttributes attrs) {
        // Get a print manager instance
        PrintManager printManager = (PrintManager) getActivity()
                .getSystemService(getActivity().PRINT_SERVICE);
        // PrintJobMonitorService is started from the activity before PrintManager takes the job.
        getActivity().startService(new Intent(getActivity(), PrintJobMonitorService.class));
        PrintJob printJob = printManager.print(jobName, adapter, attrs);
        return printJob;


    }


    /**
     * initAddnewCaseSheet resets the form (today's date, current time) first, and fillTreatments
     * then overwrites it with the stored sheet, so the order matters.
     */
    private void editCaseSheet() {
        isCaseSheetView = false;
        isAddTreatment = false;
        isCaseEdit = true;

        initAddnewCaseSheet();

        lay_casesheet_open.setVisibility(View.GONE);
        lay_casesheet_addnew.setVisibility(View.VISIBLE);
        lay_SubmitCaseSheet.setVisibility(View.VISIBLE);
        lay_SubmitCaseSheet_bottom.setVisibility(View.VISIBLE);
        // Reads the sheet from the list by updatePosistion, which itemEditClickLisnter set when
        // the sheet was opened.
        CaseSheetModel CsModel = caseSheetListModels.get(updatePosistion);
        fillTreatments(CsModel);
    }


    /**
     * Splits the stored sheet into editable Treatment objects in addTreatmentList and draws them
     * with setAddTreatmentList.
     */
    private void fillTreatments(CaseSheetModel model) {
        try {
            if (addTreatmentList == null) {
                addTreatmentList = new ArrayList<>();
            } else {
                addTreatmentList.clear();
            }
            String desDate = model.getDate();
            // The converted date is shown with its dashes replaced by slashes; isvalid later reads
            // the shown text back.
            date = ApiServiceFactory.changeSqlFtoDate(desDate);
            if (date.contains("-")) {
                edt_CaseShNew_date.setText(date.replace("-", "/"));
            } else {
                edt_CaseShNew_date.setText(date);
            }

            edt_CaseShNew_description.setText(model.getDescription());
            caseshId = model.getId();
            tname = "";
            tprice = "";
            tdiscount = "";
            tamount = "";
            tqty = "";
            tdoc = "";
            tstatus = "";

            tname = model.getTname();
            tprice = model.getTcost();
            tdiscount = model.getTdiscount();
            tamount = model.getAmount();
            tqty = model.getTquantity();
            tdoc = model.getTdocname();
            tstatus = model.getTstatus();
            // A pipe in tname marks a multi-treatment sheet; a single treatment is stored without
            // one (see isvalid).
            if (tname.contains("|")) {
                String[] resTreatName = tname.split("\\|");
                String[] resTcost = tprice.split("\\|");
                // Discounts are split with limit -1 so empty entries keep their slots: "10||"
                // gives three elements, and index i exists for each name even when the discount is
                // blank.
                String[] resTdiscount = tdiscount.split("\\|", -1);
                String[] resTquantity = tqty.split("\\|");
                String[] resTstatus = tstatus.split("\\|");
                String[] resTdoc = tdoc.split("\\|");
                String[] resTdocid = model.getTdocid().split("\\|");

                for (int i = 0; i < resTreatName.length; i++) {
                    Treatment treatment = new Treatment();
                    treatment.setName(resTreatName[i]);
                    // Cost, doctor, doctor id and quantity are indexed without guards; an array
                    // shorter than the names makes the outer catch stop the loop, and the entries
                    // added so far are still drawn.
                    treatment.setCost(resTcost[i]);
                    treatment.setDiscount(resTdiscount[i]);
                    String cost = "";
                    try {
                        cost = resTcost[i];
                    } catch (Exception e) {
                    }
                    String quantity = "";
                    try {
                        quantity = resTquantity[i];
                    } catch (Exception e) {
                    }

                    try {
                        int cost1 = TextUtils.isEmpty(cost) ? 0 : Integer.parseInt(cost);
                        int quantity1 = TextUtils.isEmpty(quantity) ? 0 : Integer.parseInt(quantity);
                        // Amount is cost times quantity minus discount, with empty parts counting
                        // as 0; cost 100, quantity 2 and discount 10 give 190.
                        int amount = cost1 * quantity1 - (TextUtils.isEmpty(resTdiscount[i]) ? 0 : Integer.parseInt(resTdiscount[i]));
                        treatment.setAmount(String.valueOf(amount));
                    } catch (Exception e) {
                    }
                    treatment.setDocname(resTdoc[i]);
                    treatment.setDoctorid(resTdocid[i]);
                    treatment.setQty(resTquantity[i]);
                    try {
                        treatment.setStatus(resTstatus[i]);
                    } catch (Exception e) {

                    }
                    addTreatmentList.add(treatment);
                }
            } else {
                Treatment treatment = new Treatment();
                treatment.setName(tname);
                treatment.setCost(tprice);
                treatment.setQty(tqty);
                treatment.setDiscount(tdiscount);
                try {
                    String cost = treatment.getCost();
                    String qty = treatment.getQty();

                    // The single-treatment case applies the same cost times quantity minus
                    // discount rule to the unsplit strings.
                    int cost1 = TextUtils.isEmpty(cost) ? 0 : Integer.parseInt(cost);
                    int quantity1 = TextUtils.isEmpty(qty) ? 0 : Integer.parseInt(qty);
                    int amount = cost1 * quantity1 - (TextUtils.isEmpty(tdiscount) ? 0 : Integer.parseInt(tdiscount));
                    treatment.setAmount(String.valueOf(amount));
                } catch (Exception e) {

                }

                treatment.setDocname(tdoc);
                treatment.setDoctorid(model.getTdocid());
                treatment.setStatus(tstatus);
                addTreatmentList.add(treatment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a caught exception, so whatever was parsed is shown.
        setAddTreatmentList(addTreatmentList);
    }

    /**
     * Copies a catalog treatment into the add form; the id goes into the name field's tag, where
     * SaveSelectedCaseListner reads it back.
     */
    private void fillSelectedTreatment(Treatment Smodel) {

        edt_caseShselect_Treat.setTag(Smodel.getId());
        edt_caseShselect_Treat.setText(Smodel.getName());
        // Setting price, discount and quantity fires their text watchers, which refill the amount;
        // price 100 with quantity 1 and discount 0 gives 100.
        edt_CaseSh_treat_price.setText(Smodel.getCost());
        if (TextUtils.isEmpty(Smodel.getDiscount())) {
            edt_CaseSh_treat_discount.setText("0");
        } else {
            edt_CaseSh_treat_discount.setText(Smodel.getDiscount());
        }
        edt_CaseSh_quantity.setText("1");

        // Marks the add form as the active sub-panel and closes the catalog list.
        isAddTreatment = false;
        isSelectTreatment = true;
        isTreatmentList = false;
        lay_CaseShAdd.setVisibility(View.VISIBLE);
        lay_CaseSheetNew.setVisibility(View.GONE);
        lay_CaseSh_select_treatment.setVisibility(View.GONE);
    }

    /**
     * Reloads the whole stored list for the patient into the shared list field.
     */
    private void getCaseSheetLocaldb() {
        CaseSheetDbAdapter caseSheetDbAdapter = new CaseSheetDbAdapter();
        caseSheetListModels = caseSheetDbAdapter.getCaseSheetList(patientId);
    }

    private void initViews() {
        // The cast assumes the host is a DashboardActivity; patientId is fixed at this point for
        // the life of the view.
        dashboardActivity = (DashboardActivity) getActivity();
        sessionid = ApiServiceFactory.getsessionId(getActivity());
        spn_date_orderby = (Spinner) mView.findViewById(R.id.spn_date_orderby);
        search_commontab = (RelativeLayout) mView.findViewById(R.id.search_commontab);
        patientId = dashboardActivity.getSelectedPatientProfileDetails().getPatientid();
        swipeRefreshLayout_CaseSheet = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout_CaseSheet);
        layProgressbar = (LinearLayout) mView.findViewById(R.id.lay_loader_bg);
        // Sort spinner entries come from the arry_dateOrderbyhints resource; dateSortbylistner
        // acts only on the Ascending and Descending entries.
        ArrayAdapter dateAdapter = new ArrayAdapter(dashboardActivity, R.layout.spn_custom_dropdown,
            dashboardActivity.getResources().getStringArray(R.array.arry_dateOrderbyhints));
        dateAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_date_orderby.setAdapter(dateAdapter);
        spn_date_orderby.setOnItemSelectedListener(dateSortbylistner);
        lay_case = (LinearLayout) mView.findViewById(R.id.lay_case);
        lay_casesheet_addnew = (LinearLayout) mView.findViewById(R.id.lay_casesheet_addnew);
        lay_case_Empty_View = (LinearLayout) mView.findViewById(R.id.lay_case_Empty_View);
        lay_casesheet_open = (LinearLayout) mView.findViewById(R.id.lay_casesheetopen_fragment);
        recyclerV_CaseSheet = (RecyclerView) mView.findViewById(R.id.recyclerV_CaseSheet);
        floatAction_AddCaseSheet = (FloatingActionButton) mView.findViewById(R.id.floatAction_AddCaseSheet);
        swipeRefreshLayout_CaseSheet.setOnRefreshListener(swipeListner);
        floatAction_AddCaseSheet.setOnClickListener(addCaseSheetListner);
        // After this split acRole holds only the first part of the role string; "0" there hides
        // the add button.
        acRole = ApiServiceFactory.getRole(2);
        if (!TextUtils.isEmpty(acRole)) {
            acRole = acRole.split("-")[0];
            if (acRole.equals("0")) {
                floatAction_AddCaseSheet.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the shared list with a fully sorted read of the local table and rebuilds the
     * adapter over it.
     */
    private void setCaseSheet(String orderBy) {
        CaseSheetDbAdapter caseSheetDbAdapter = new CaseSheetDbAdapter();
        List<CaseSheetModel> caseSheetLists = caseSheetDbAdapter.getCaseSheetListDateSel(patientId, orderBy);
        caseSheetListModels = caseSheetLists;
        setCaseSheetAdapter(caseSheetLists);
    }

    /**
     * Back-navigation helper: from the add form it returns to the list, otherwise (editing from
     * the detail view) it shows the opened sheet again.
     */
    public void hideAddNewCaseSheet() {
        if (isAddTreatment) {
            isAddTreatment = false;
            lay_case.setVisibility(View.VISIBLE);
            search_commontab.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(acRole)) {
                // Splitting again leaves acRole unchanged, since it holds no dash after initViews.
                acRole = acRole.split("-")[0];
                if (acRole.equals("0")) {
                    floatAction_AddCaseSheet.setVisibility(View.GONE);
                } else {
                    floatAction_AddCaseSheet.setVisibility(View.VISIBLE);
                    floatAction_AddCaseSheet.bringToFront();
                    floatAction_AddCaseSheet.setOnClickListener(addCaseSheetListner);
                }
            } else {
                floatAction_AddCaseSheet.setVisibility(View.VISIBLE);
                floatAction_AddCaseSheet.bringToFront();
                floatAction_AddCaseSheet.setOnClickListener(addCaseSheetListner);
            }
        } else {
            isCaseSheetView = true;
            lay_casesheet_open.setVisibility(View.VISIBLE);
        }

        isAddTreatment = false;
        lay_case_Empty_View.setVisibility(View.GONE);
        lay_casesheet_addnew.setVisibility(View.GONE);
        // Assumes the add form has been bound, since btnSubmitCaseSheet is only set by
        // initAddnewCaseSheet.
        btnSubmitCaseSheet.setVisibility(View.GONE);
        // An abandoned edit clears the form so its treatments do not carry into the next add.
        if (isCaseEdit) {
            clearViews();
            isCaseEdit = false;
        }
    }

    /**
     * Rebinds every add/edit view each time the form opens and resets the date to today and the
     * time to now.
     */
    private void initAddnewCaseSheet() {
        calendar = Calendar.getInstance();
        calendarNow = Calendar.getInstance();
        patientModel = dashboardActivity.getSelectedPatientProfileDetails();

        lay_CaseSheetNew = (LinearLayout) mView.findViewById(R.id.lay_CaseSheetNew);
        edt_CaseShNew_date = (EditText) mView.findViewById(R.id.edt_CaseShNew_date);
        edt_CaseShNew_Time = (EditText) mView.findViewById(R.id.edt_CaseShNew_Time);
        edt_CaseShNew_description = (EditText) mView.findViewById(R.id.edt_CaseShNew_description);
        /*------------------Speech option ------------------------------------*/
        lay_speechView = (LinearLayout) mView.findViewById(R.id.lay_speechView);
        // Any previous recognizer is destroyed before a new one is created, so only one is bound
        // to the progress view.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());

        recognitionProgressView = (RecognitionProgressView) mView.findViewById(R.id.recognition_view);
        recognitionProgressView.setSpeechRecognizer(speechRecognizer);
        // The time field shows a 12-hour clock such as "03:05 PM"; the picker sets its own format
        // later.
        String time = new SimpleDateFormat("hh:mm a").format(new Date());
        edt_CaseShNew_Time.setText(time);


        edt_CaseShNew_Time.setOnClickListener(timeListner);

        int[] colorArray = new int[]{
            ContextCompat.getColor(getActivity(), R.color.color1),
            ContextCompat.getColor(getActivity(), R.color.color2),
            ContextCompat.getColor(getActivity(), R.color.color3),
            ContextCompat.getColor(getActivity(), R.color.color4),
            ContextCompat.getColor(getActivity(), R.color.color5),
        };
        // Recognition results reach showResults through the progress view's listener.
        recognitionProgressView.setRecognitionListener(new RecognitionListenerAdapter() {
            @Override
            public void onResults(Bundle results) {
                showResults(results);
            }
        });
        recognitionProgressView.setColors(colorArray);
        // Maximum heights, in dp, of the five animated bars, one per colour above.
        recognitionProgressView.setBarMaxHeightsInDp(new int[]{20, 24, 18, 23, 16});
        recognitionProgressView.play();

        imgV_mic_CaseDesc = (ImageView) mView.findViewById(R.id.imgV_mic_CaseDesc);
        imgV_mic_CaseDesc.setOnClickListener(micDescOptListner);

        btn_stopMic = (Button) mView.findViewById(R.id.btn_stopMic);
        btn_stopMic.setOnClickListener(mic2Listner);

        /*-----------------Treatment options------------------*/
        lay_CaseSh_add_Treatment = (LinearLayout) mView.findViewById(R.id.lay_CaseSh_add_Treatment);
        lay_CaseSh_treat_views = (LinearLayout) mView.findViewById(R.id.lay_CaseSh_treat_views);
        lay_CaseSh_add_Treatment.setOnClickListener(btnAddTreatListner);

        /*---------------Add treatment-------------------------*/
        lay_CaseShAdd = (LinearLayout) mView.findViewById(R.id.lay_CaseShAdd);
        edt_caseShselect_Treat = (EditText) mView.findViewById(R.id.edt_caseShselect_Treat);
        edt_caseShselect_Treat.setOnClickListener(btnSelectTreatListner);
        edt_CaseSh_treat_price = (EditText) mView.findViewById(R.id.edt_CaseSh_treat_price);
        edt_CaseSh_treat_price.addTextChangedListener(tretPriceChangeListner);
        edt_CaseSh_quantity = (EditText) mView.findViewById(R.id.edt_CaseSh_quantity);
        edt_CaseSh_quantity.addTextChangedListener(qtyChangedListner);
        edt_CaseSh_treat_discount = (EditText) mView.findViewById(R.id.edt_CaseSh_treat_discount);
        edt_CaseSh_treat_discount.addTextChangedListener(discountChangeLisnter);
        edt_CaseSh_treat_amount = (EditText) mView.findViewById(R.id.edt_CaseSh_treat_amount);
        spn_CaseSh_Select_Doc = (Spinner) mView.findViewById(R.id.spn_CaseSh_Select_Doc);
        spn_CaseSh_Select_status = (Spinner) mView.findViewById(R.id.spn_CaseSh_Select_status);

        /*-----------------Select treatment--------------------*/
        lay_CaseSh_select_treatment = (LinearLayout) mView.findViewById(R.id.lay_CaseSh_select_treatment);
        recyclerV_CaseSh_Treatments = (RecyclerView) mView.findViewById(R.id.recyclerV_CaseSh_Treatments);
        edt_CaseShNew_date.setOnClickListener(caseShDateListner);
        // ApiServiceFactory's current date is shown with slashes, matching the format the date
        // picker writes.
        String current_date = ApiServiceFactory.getCurrentDate();
        edt_CaseShNew_date.setText(current_date.replace("-", "/"));
        floatAction_CaseSh_newTreat = (FloatingActionButton) mView.findViewById(R.id.floatAction_CaseSh_newTreat);

        lay_SubmitCaseSheet = (LinearLayout) mView.findViewById(R.id.lay_SubmitCaseSheet);
        btnSubmitCaseSheet = (Button) mView.findViewById(R.id.btnSubmitCaseSheet);
        btnSubmitCaseSheet_bottom = (Button) mView.findViewById(R.id.btnSubmitCaseSheet_bottom);
        btnSaveSelectedCaseSheet = (Button) mView.findViewById(R.id.btnSaveSelectedCaseSheet);

        lay_SubmitCaseSheet_bottom = (LinearLayout) mView.findViewById(R.id.lay_SubmitCaseSheet_bottom);
        lay_SaveSelectdCaseSheet = (LinearLayout) mView.findViewById(R.id.lay_SaveSelectdCaseSheet);

        // Both submit buttons share one listener, which chooses between add and update from
        // isCaseEdit.
        btnSaveSelectedCaseSheet.setOnClickListener(SaveSelectedCaseListner);
        btnSubmitCaseSheet_bottom.setOnClickListener(SaveOrUpdateCaseSheetLisnter);
        btnSubmitCaseSheet.setOnClickListener(SaveOrUpdateCaseSheetLisnter);

    }

    /**
     * Starts a fresh dictation; the first recognised phrase replaces the description text, since
     * the builder starts empty.
     */
    private void isAudioPermissionSuccess() {
        recognizerBuilder = new StringBuilder();
        startRecognition();
        lay_speechView.setVisibility(View.VISIBLE);
    }

    /**
     * Below API 23 permissions are granted at install, so the method returns true without a check.
     */
    private boolean checkRecordAudipPerm() {
        boolean granPerm = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED)) {
            } else {

                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
                granPerm = false;
            }
        }
        return granPerm;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The audio permission is requested under REQUEST_RECORD_AUDIO, so this is the branch that
        // starts dictation after a grant.
        if (requestCode == REQUEST_RECORD_AUDIO) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                isAudioPermissionSuccess();
            }
        } else {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setMessage("This permission is important to record audio.").setTitle("Important permission required");
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
                        }
                    });
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Free-form English recognition; results arrive through the listener registered in
     * initAddnewCaseSheet.
     */
    private void startRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getActivity().getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
        speechRecognizer.startListening(intent);
    }

    /**
     * The timer is cancelled first so it cannot restart listening after the stop; stop then play
     * resets the bar animation.
     */
    private void stopRecognition() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        speechRecognizer.cancel();
        recognitionProgressView.stop();
        recognitionProgressView.play();
    }

    /**
     * Appends the top result, index 0, with a leading space and shows the whole text, so "hello"
     * then "world" gives " hello world".
     */
    private void showResults(Bundle results) {

        if (mTimer != null)
            mTimer.cancel();
        lay_speechView.setVisibility(View.VISIBLE);
        ArrayList<String> resultsS = results
            .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        String nearResult = resultsS.get(0);
        recognizerBuilder.append(" " + nearResult.toString());
        edt_CaseShNew_description.setText(recognizerBuilder.toString());
        // One timer is created and reused; each new result cancels and restarts it, so listening
        // restarts 2000 ms after the last result.
        if (mTimer == null) {
            // 5000 - 3000 gives a 2000 ms countdown; the 500 ms ticks do nothing.
            mTimer = new CountDownTimer(5000 - 3000, 500) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    Log.d("Speech", "Timer.onFinish: Timer Finished, Restart recognizer");
                    // Restarting listening here keeps dictation going until the stop button
                    // cancels recognition and the timer.
                    lay_speechView.setVisibility(View.GONE);
                    speechRecognizer.cancel();
                    recognitionProgressView.stop();
                    recognitionProgressView.play();
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getActivity().getPackageName());
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
                    speechRecognizer.startListening(intent);
                    lay_speechView.setVisibility(View.VISIBLE);
                }
            };
        }
        mTimer.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for REQ_CODE_SPEECH_INPUT are handled; the first result replaces the
        // description text.
        if (requestCode == REQ_CODE_SPEECH_INPUT) {
            if (null != data) {
                // get speech text
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String text = result.get(0);
                edt_CaseShNew_description.setText(text);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    View.OnClickListener timeListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the time picker at calendarNow's hour and minute in 12-hour mode, since the
            // last argument is false.
            TimePickerDialog tpd = TimePickerDialog.newInstance(new timeListner(),
                calendarNow.get(Calendar.HOUR_OF_DAY), calendarNow.get(Calendar.MINUTE), false);
            tpd.show(getActivity().getFragmentManager(), "Timepickerdialog");
        }
    };

    /**
     * Writes the picked time twice: 12-hour text for display and a zero-padded 24-hour tag.
     */
    public class timeListner implements TimePickerDialog.OnTimeSetListener {

        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {

            // Tag example: 9:05 gives "09:05" and 15:07 gives "15:07".
            String tag = (hourOfDay < 10 ? "0" + hourOfDay : hourOfDay + "") +
                    ":" + (minute < 10 ? "0" + minute : minute + "");
            String hour_s = "", mint_s = "";
            String APP = "";
            // 0:05 shows "12:05 AM", 15:07 shows "3:07 PM" and 12:30 falls to the last branch as
            // "12:30 PM"; the hour is not zero-padded.
            if (hourOfDay < 12) {
                APP = " AM";
                hour_s = hourOfDay == 0 ? "12" : hourOfDay + "";
                mint_s = minute < 10 ? "0" + minute : minute + "";
            } else if (hourOfDay >= 13 && hourOfDay < 24) {
                APP = " PM";
                hour_s = hourOfDay - 12 + "";
                mint_s = minute < 10 ? "0" + minute : minute + "";
            } else {
                APP = " PM";
                hour_s = "12";
                mint_s = minute < 10 ? "0" + minute : minute + "";
            }
            edt_CaseShNew_Time.setText(hour_s + ":" + mint_s + APP);
            edt_CaseShNew_Time.setTag(tag);
        }
    }

    public class DateListner implements com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year,
                              int monthOfYear, int dayOfMonth) {
            // monthOfYear is 0-based, hence the +1, and nothing is zero-padded: day 5 with
            // monthOfYear 2 gives "5/3/" followed by the year.
            String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
            edt_CaseShNew_date.setText(date);
        }
    }

    View.OnClickListener caseShDateListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The picker opens on calendar's date, and setMaxDate with the same calendar blocks
            // days after it.
            com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.
                DatePickerDialog.newInstance(new DateListner(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            dpd.setMaxDate(calendar);
            dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    };

    /**
     * Keeps the amount equal to price times quantity minus discount; a discount that is empty or
     * "0" is not subtracted.
     */
    TextWatcher qtyChangedListner = new TextWatcher() {
        String before_count;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            try {
                // Recomputes from the text before the edit, and afterTextChanged then overwrites
                // the amount with the value for the new text.
                before_count = s.toString();
                if (!TextUtils.isEmpty(before_count)) {
                    if (!before_count.equals("0")) {
                        if (!TextUtils.isEmpty(before_count)) {
                            String price = edt_CaseSh_treat_price.getText().toString();
                            int price1 = Integer.valueOf(price);
                            int qty = Integer.valueOf(before_count);
                            int total = price1 * qty;
                            String disOld = edt_CaseSh_treat_discount.getText().toString();
                            if (!TextUtils.isEmpty(disOld)) {
                                if (!disOld.equals("0")) {
                                    int disc = Integer.valueOf(disOld);
                                    int amount = total - disc;
                                    edt_CaseSh_treat_amount.setText(String.valueOf(amount));
                                } else {
                                    edt_CaseSh_treat_amount.setText(String.valueOf(total));
                                }
                            } else {
                                edt_CaseSh_treat_amount.setText(String.valueOf(total));
                            }
                        } else {
                            edt_CaseSh_treat_amount.setText("");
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
        public void afterTextChanged(Editable s) {
            try {
                // With price 100, quantity 3 and discount 20 the amount becomes 280; an empty
                // quantity or price leaves the amount unchanged.
                String qtyOld = s.toString();
                if (!TextUtils.isEmpty(qtyOld)) {
                    String price = edt_CaseSh_treat_price.getText().toString();
                    if (!TextUtils.isEmpty(price)) {
                        int price1 = Integer.valueOf(price);
                        int qty = Integer.valueOf(qtyOld);
                        int total = price1 * qty;
                        String disOld = edt_CaseSh_treat_discount.getText().toString();
                        if (!TextUtils.isEmpty(disOld)) {
                            if (!disOld.equals("0")) {
                                int disc = Integer.valueOf(disOld);
                                int amount = total - disc;
                                edt_CaseSh_treat_amount.setText(String.valueOf(amount));
                            } else {
                                edt_CaseSh_treat_amount.setText(String.valueOf(total));
                            }
                        } else {
                            edt_CaseSh_treat_amount.setText(String.valueOf(total));
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    };


    /**
     * Price edits refill the amount: an empty or "0" price clears it, and an empty quantity counts
     * the total as 0.
     */
    TextWatcher tretPriceChangeListner = new TextWatcher() {
        String before_count;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            try {
                before_count = s.toString();
                if (!TextUtils.isEmpty(before_count)) {
                    if (!before_count.equals("0")) {
                        int price = Integer.valueOf(before_count);
                        int total = 0;
                        String qtOld = edt_CaseSh_quantity.getText().toString();
                        if (!TextUtils.isEmpty(qtOld)) {
                            int qty = Integer.valueOf(qtOld);
                            total = price * qty;
                        }
                        String disOld = edt_CaseSh_treat_discount.getText().toString();
                        if (!TextUtils.isEmpty(disOld)) {
                            if (!disOld.equals("0")) {
                                int disc = Integer.valueOf(disOld);
                                int amount = total - disc;
                                edt_CaseSh_treat_amount.setText(String.valueOf(amount));
                            } else {
                                edt_CaseSh_treat_amount.setText(String.valueOf(total));
                            }
                        } else {
                            edt_CaseSh_treat_amount.setText(String.valueOf(total));
                        }
                    } else {
                        edt_CaseSh_treat_amount.setText("");
                    }
                } else {
                    edt_CaseSh_treat_amount.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                String tempPrice = s.toString();
                // With price 250, quantity 2 and discount 0 the amount becomes 500.
                if (!TextUtils.isEmpty(tempPrice)) {
                    if (!tempPrice.equals("0")) {
                        int price = Integer.valueOf(tempPrice);
                        int total = 0;
                        String qtOld = edt_CaseSh_quantity.getText().toString();
                        if (!TextUtils.isEmpty(qtOld)) {
                            int qty = Integer.valueOf(qtOld);
                            total = price * qty;
                        }
                        String disOld = edt_CaseSh_treat_discount.getText().toString();
                        if (!TextUtils.isEmpty(disOld)) {
                            if (!disOld.equals("0")) {
                                int disc = Integer.valueOf(disOld);
                                int amount = total - disc;
                                edt_CaseSh_treat_amount.setText(String.valueOf(amount));
                            } else {
                                edt_CaseSh_treat_amount.setText(String.valueOf(total));
                            }
                        } else {
                            edt_CaseSh_treat_amount.setText(String.valueOf(total));
                        }
                    } else {
                        edt_CaseSh_treat_amount.setText("");
                    }
                } else {
                    edt_CaseSh_treat_amount.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Discount edits refill the amount from price, quantity and discount.
     */
    TextWatcher discountChangeLisnter = new TextWatcher() {
        String before_count;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            try {
                before_count = s.toString();
                if (!TextUtils.isEmpty(before_count)) {
                    if (!before_count.equals("0")) {
                        String priceText = edt_CaseSh_treat_price.getText().toString();
                        if (!TextUtils.isEmpty(priceText)) {
                            int discount = Integer.valueOf(before_count);
                            int priceTotal = Integer.valueOf(priceText);
                            int result = priceTotal;
                            String qtOld = edt_CaseSh_quantity.getText().toString();
                            if (!TextUtils.isEmpty(qtOld)) {
                                result = priceTotal * Integer.valueOf(qtOld);
                            }

                            int amount = discount + result;
                            String tot = String.valueOf(amount);
                            if (tot.contains("-")) {
                                tot = tot.replace("-", "");
                            }
                            edt_CaseSh_treat_amount.setText(String.valueOf(tot));
                        } else {
                            edt_CaseSh_treat_amount.setText("");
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
        public void afterTextChanged(Editable s) {
            try {
                String discountText = s.toString();
                if (!TextUtils.isEmpty(discountText)) {
                    String priceText = edt_CaseSh_treat_price.getText().toString();
                    if (!TextUtils.isEmpty(priceText)) {
                        int discount = Integer.valueOf(discountText);
                        int priceTotal = Integer.valueOf(priceText);
                        int result = priceTotal;
                        String qtOld = edt_CaseSh_quantity.getText().toString();
                        if (!TextUtils.isEmpty(qtOld)) {
                            result = priceTotal * Integer.valueOf(qtOld);
                        }

                        int amount = discount - result;
                        String tot = String.valueOf(amount);
                        if (tot.contains("-")) {
                            tot = tot.replace("-", "");
                        }
                        edt_CaseSh_treat_amount.setText(String.valueOf(tot));
                    } else {
                        edt_CaseSh_treat_amount.setText(discountText);
                    }
                } else {
                    // A cleared discount falls back to price times quantity, e.g. 100 x 2 gives
                    // 200; an empty quantity leaves the price alone.
                    String qtOld = edt_CaseSh_quantity.getText().toString();
                    String priceOld = edt_CaseSh_treat_price.getText().toString();
                    if (!TextUtils.isEmpty(priceOld)) {
                        int total = Integer.valueOf(priceOld);
                        if (!TextUtils.isEmpty(qtOld)) {
                            int qty = Integer.valueOf(qtOld);
                            total = total * qty;
                        }
                        edt_CaseSh_treat_amount.setText(String.valueOf(total));
                    }
                }

            } catch (Exception e) {

            }
        }
    };

    /**
     * Switches from the add form to the treatment catalog and shows the button for creating a new
     * catalog entry.
     */
    View.OnClickListener btnSelectTreatListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isAddTreatment = false;
            isSelectTreatment = false;
            isTreatmentList = true;
            lay_CaseShAdd.setVisibility(View.GONE);
            floatAction_CaseSh_newTreat.setVisibility(View.VISIBLE);
            lay_case_Empty_View.setVisibility(View.GONE);
            floatAction_CaseSh_newTreat.bringToFront();

            floatAction_CaseSh_newTreat.setOnClickListener(floatAddTreatListner);
            lay_CaseSh_select_treatment.setVisibility(View.VISIBLE);
            lay_SaveSelectdCaseSheet.setVisibility(View.GONE);
            setTreatmentAdapter();
        }
    };

    View.OnClickListener floatAddTreatListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hands off to ApiServiceFactory with the "addCaseSheetTreat" key so it can show its
            // add dialog.
            ApiServiceFactory.showAddMedicaCustomView(dashboardActivity, "addCaseSheetTreat", 0);
        }
    };

    /**
     * Closes the catalog list and returns to the add form, leaving that form as the active
     * sub-panel.
     */
    public void hideTreatListOption() {
        isSelectTreatment = true;
        isTreatmentList = false;
        lay_CaseSh_select_treatment.setVisibility(View.GONE);
        lay_CaseShAdd.setVisibility(View.VISIBLE);
    }


    /**
     * Resets the add form with quantity "1" and reloads the doctor and status spinners from the
     * local database each time.
     */
    View.OnClickListener btnAddTreatListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            edt_caseShselect_Treat.setText("Select Treatment");
            edt_CaseSh_treat_price.setText("");
            edt_CaseSh_treat_discount.setText("");
            edt_CaseSh_quantity.setText("1");
            edt_CaseSh_treat_amount.setText("");

            isAddTreatment = false;
            isSelectTreatment = true;
            lay_case_Empty_View.setVisibility(View.GONE);
            lay_SubmitCaseSheet.setVisibility(View.GONE);
            lay_SubmitCaseSheet_bottom.setVisibility(View.GONE);
            lay_CaseShAdd.setVisibility(View.VISIBLE);
            lay_CaseSheetNew.setVisibility(View.GONE);
            setDoctorAdapter();
            setStatusAdapter();
        }
    };

    /**
     * Turns the filled form into a Treatment and appends it to the sheet being edited.
     */
    View.OnClickListener SaveSelectedCaseListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isValidAddTreat()) {
                Treatment treatment = new Treatment();
                treatment.setName(edt_caseShselect_Treat.getText().toString());
                treatment.setCost(edt_CaseSh_treat_price.getText().toString());
                treatment.setDocname(spn_CaseSh_Select_Doc.getSelectedItem().toString());
                treatment.setQty(edt_CaseSh_quantity.getText().toString());
                treatment.setDiscount(edt_CaseSh_treat_discount.getText().toString());
                // The tag is the catalog id set by fillSelectedTreatment.
                treatment.setId(edt_caseShselect_Treat.getTag().toString());
                treatment.setAmount(edt_CaseSh_treat_amount.getText().toString());

                treatment.setStatus(spn_CaseSh_Select_status.getSelectedItem().toString());
                String doctorName = spn_CaseSh_Select_Doc.getSelectedItem().toString();
                int itemPositon;
                // The doctor is matched by name without regard to case, and the first match wins;
                // "Add Doctor" is in the spinner but not in doctorsList, so choosing it ends the
                // loop at size and shows the toast.
                for (itemPositon = 0; itemPositon < doctorsList.size(); itemPositon++) {
                    if (doctorsList.get(itemPositon).getName().equalsIgnoreCase(doctorName)) {
                        break;
                    }
                }
                if (itemPositon == doctorsList.size()) {
                    ApiServiceFactory.showToast(dashboardActivity, getString(R.string.required_select_doctor));
                    return;
                }
                Doctors doctors = doctorsList.get(itemPositon);
                treatment.setDoctorid(doctors.getId());
                lay_SubmitCaseSheet.setVisibility(View.VISIBLE);
                lay_SubmitCaseSheet_bottom.setVisibility(View.VISIBLE);
                lay_SaveSelectdCaseSheet.setVisibility(View.GONE);
                fillAddTreatment(treatment);
                ApiServiceFactory.hideKeyboard(getActivity());
            }
        }

    };

    /**
     * Leaves the add form for the sheet form, where the added treatments are listed.
     */
    public void hideSelectTreatment() {
        lay_CaseShAdd.setVisibility(View.GONE);
        lay_CaseSheetNew.setVisibility(View.VISIBLE);
        isAddTreatment = true;
        isSelectTreatment = false;
    }

    /**
     * One handler for both submit buttons: isCaseEdit chooses the update request, otherwise a new
     * sheet is inserted; both start with isvalid, which joins the treatment fields.
     */
    View.OnClickListener SaveOrUpdateCaseSheetLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isCaseEdit) {
                boolean valid = isvalid();
                if (valid) {
                    progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                    final String[] result = new String[1];
                    String date = CaseSheetFragment.this.date;
                    // The form date uses slashes and the request uses dashes: "5/3/yyyy" becomes
                    // "5-3-yyyy", which the dd-MM-yyyy parser in changeDateFormate still reads,
                    // since parsing accepts fewer digits.
                    date = date.replace("/", "-");
                    final String tempDate = date;
                    // The joined amount from isvalid is emptied before sending, so the request and
                    // the stored model carry no amount; the detail view recomputes amounts from
                    // cost and quantity.
                    tamount = "";
                    Call<ResponseBody> call = apiService.requestCaseSheetEdit("updatecasesheet",
                        caseshId, sessionid, patientModel.getPatientid(), patientModel.getName(),
                        patientModel.getMobile(), patientModel.getProfileid(),
                        description, tprice, date, tdiscount, tname, tqty, tamount, tdoc, tdocid, tstatus);
                    call.clone().enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            progressDialog.dismiss();


                            try {
                                result[0] = response.body().string().toString();
                                if (result != null) {
                                    JSONObject jsonObject = new JSONObject(result[0]);
                                    String success = jsonObject.getString("success");
                                    // Only a "success" value of "Success" updates the local row
                                    // and the list entry at updatePosistion; any other value
                                    // leaves both unchanged with no message.
                                    if (success.equals("Success")) {
                                        CaseSheetModel model = new CaseSheetModel();
                                        model.setId(caseshId);
                                        model.setDate(changeDateFormate(tempDate));
                                        model.setTname(tname);
                                        model.setTcost(tprice);
                                        model.setTquantity(tqty);
                                        model.setTdiscount(tdiscount);
                                        model.setAmount(tamount);
                                        model.setTdocid(tdocid);
                                        model.setTdocname(tdoc);
                                        model.setDescription(description);
                                        model.setTstatus(tstatus);
                                        model.setPid(patientModel.getPatientid());

                                        String success_msg = jsonObject.get("success_msg").toString();
                                        ApiServiceFactory.showToast(dashboardActivity, success_msg);
                                        CaseSheetDbAdapter caseSheetDbAdapter = new CaseSheetDbAdapter();
                                        caseSheetDbAdapter.insertOrUpdate(model);
                                        caseSheetListModels.set(updatePosistion, model);
                                        isCaseEdit = false;
                                        showAddednewCaseSheet(caseSheetListModels);
                                        clearViews();
                                        ApiServiceFactory.hideKeyboard(getActivity());
                                    }
                                } else {
                                    ApiServiceFactory.showToast(dashboardActivity, "Error During");
                                }
                            } catch (Exception e) {
                                // Also reached when the reply lacks "success" or "success_msg";
                                // the form stays filled so it can be submitted again.
                                progressDialog.dismiss();
                            }

                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            progressDialog.dismiss();
                        }
                    });
                }
            } else {
                boolean valid = isvalid();
                if (valid) {
                    progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                    final String[] result = new String[1];
                    String dateValue = date.replace("/", "-");
                    final String date = dateValue;
                    tamount = "";
                    Call<ResponseBody> call = apiService.requestAddCaseSheet("inscasesheet",
                        sessionid, patientModel.getPatientid(), patientModel.getName(), patientModel.getMobile(),
                        patientModel.getProfileid(), tdoc, tdocid, description, tprice, dateValue, tdiscount,
                        tname, tqty, tamount, tstatus);
                    call.clone().enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            progressDialog.dismiss();
                            try {
                                result[0] = response.body().string().toString();
                                if (result != null) {
                                    JSONObject jsonObject = new JSONObject(result[0]);
                                    String id = jsonObject.get("id").toString();
                                    // A non-empty "id" counts as success; a missing key throws and
                                    // is handled by the catch below.
                                    if (id.length() > 0) {
                                        CaseSheetModel model = new CaseSheetModel();
                                        model.setId(id);
                                        model.setDate(changeDateFormate(date));
                                        model.setTname(tname);
                                        model.setTcost(tprice);
                                        model.setTquantity(tqty);
                                        model.setTdiscount(tdiscount);
                                        model.setAmount(tamount);
                                        model.setTdocid(tdocid);
                                        model.setTdocname(tdoc);
                                        model.setDescription(description);
                                        model.setPid(patientModel.getPatientid());
                                        model.setTstatus(tstatus);

                                        String success_msg = jsonObject.get("success_msg").toString();
                                        ApiServiceFactory.showToast(dashboardActivity, success_msg);
                                        CaseSheetDbAdapter caseSheetDbAdapter = new CaseSheetDbAdapter();
                                        caseSheetDbAdapter.insertOrUpdate(model);
                  /*--------------------Update caseSheets_models List---------------*/
                                        if (caseSheetListModels == null) {
                                            caseSheetListModels = new ArrayList<>();
                                        }
                                        // The new sheet goes to index 0 so it appears first,
                                        // matching the default DESC order.
                                        caseSheetListModels.add(0, model);
                                        showAddednewCaseSheet(caseSheetListModels);
                                        isAddTreatment = false;
                                        clearViews();
                                        isCaseEdit = false;
                                        ApiServiceFactory.hideKeyboard(getActivity());
                                    }
                                }
                            } catch (Exception e) {
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        }
    };

    /**
     * Converts "dd-MM-yyyy" into "yyyy-MM-dd HH:mm:ss" with midnight as the time, so day 07, month
     * 03 comes back as year-03-07 00:00:00; text that does not parse is returned unchanged.
     */
    private String changeDateFormate(String date) {
        String dateInString = date;
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        try {
            Date date1 = formatter.parse(dateInString);
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateInString = format.format(date1);
        } catch (Exception e) {
        }
        return dateInString;
    }

    /**
     * Resets the add form and redraws an empty treatment list; it writes to the add-form views, so
     * initAddnewCaseSheet must already have run.
     */
    private void clearViews() {
        edt_caseShselect_Treat.setText("Select Treatment");
        edt_CaseSh_treat_price.setText("");
        edt_CaseSh_treat_discount.setText("");
        if (addTreatmentList != null) {
            addTreatmentList.clear();
        }
        // Setting quantity to "0" fires the quantity watcher, which skips its recalculation for a
        // "0" before-text.
        edt_CaseSh_quantity.setText("0");
        edt_CaseSh_treat_amount.setText("");
        setAddTreatmentList(new ArrayList<Treatment>());
        ApiServiceFactory.hideKeyboard(getActivity());
    }

    /**
     * Returns to the list screen and rebuilds the adapter over the given list.
     */
    private void showAddednewCaseSheet(List<CaseSheetModel> caseSheets) {
        lay_case.setVisibility(View.VISIBLE);
        lay_casesheet_addnew.setVisibility(View.GONE);
        if (lay_casesheet_open != null) {
            lay_casesheet_open.setVisibility(View.GONE);
        }

        // Same role check as initViews: a first part of "0" keeps the add button hidden.
        if (!TextUtils.isEmpty(acRole)) {
            acRole = acRole.split("-")[0];
            if (acRole.equals("0")) {
                floatAction_AddCaseSheet.setVisibility(View.GONE);
            } else {
                floatAction_AddCaseSheet.setVisibility(View.VISIBLE);
                floatAction_AddCaseSheet.bringToFront();
                floatAction_AddCaseSheet.setOnClickListener(addCaseSheetListner);
            }
        } else {
            floatAction_AddCaseSheet.setVisibility(View.VISIBLE);
            floatAction_AddCaseSheet.bringToFront();
            floatAction_AddCaseSheet.setOnClickListener(addCaseSheetListner);
        }
        search_commontab.setVisibility(View.VISIBLE);
        setCaseSheetAdapter(caseSheets);
        if (addTreatmentList != null) {
            addTreatmentList.clear();
        }
        ApiServiceFactory.hideKeyboard(getActivity());
    }

    /**
     * Copies the form into the request fields and joins each treatment field with pipes. Two
     * treatments A (100, qty 2, discount 10) and B (50, qty 1, discount "") give tname "A|B|",
     * tprice "100|50|", tqty "2|1|" and tdiscount "10||". One treatment gets no pipe at all, which
     * is how readers tell the two cases apart.
     */
    private boolean isvalid() {

        boolean retVal = false;
        description = edt_CaseShNew_description.getText().toString();
        date = edt_CaseShNew_date.getText().toString();
        tdocid = "";
        tname = "";
        tdoc = "";
        tqty = "";
        tprice = "";
        tdiscount = "";
        tamount = "";
        tstatus = "";

        if(addTreatmentList != null)
        {
            if(addTreatmentList.size() > 0)
            {
                for (Treatment treatment : addTreatmentList) {

                    if (TextUtils.isEmpty(tId)) {
                        tId = treatment.getId();
                    } else {
                        tId = tId + "|" + treatment.getId();
                    }

                    if (TextUtils.isEmpty(tdocid)) {
                        tdocid = treatment.getDoctorid();
                    } else {
                        tdocid = tdocid + "|" + treatment.getDoctorid();
                    }

                    if (TextUtils.isEmpty(tname)) {
                        tname = treatment.getName();
                    } else {
                        tname = tname + "|" + treatment.getName();
                    }

                    if (TextUtils.isEmpty(tdoc)) {
                        tdoc = treatment.getDocname();
                    } else {
                        tdoc = tdoc + "|" + treatment.getDocname();
                    }

                    if (TextUtils.isEmpty(tqty)) {
                        tqty = treatment.getQty();
                    } else {
                        tqty = tqty + "|" + treatment.getQty();
                    }

                    if (TextUtils.isEmpty(tprice)) {
                        tprice = treatment.getCost();
                    } else {
                        tprice = tprice + "|" + treatment.getCost();
                    }

                    // Discounts are joined by position against the first element rather than by
                    // emptiness, so a blank discount still keeps its slot between pipes.
                    if (treatment == addTreatmentList.get(0)) {
                        tdiscount = treatment.getDiscount();
                    } else {
                        tdiscount = tdiscount + "|" + treatment.getDiscount();
                    }

                    if (TextUtils.isEmpty(tamount)) {
                        tamount = treatment.getAmount();
                    } else {
                        tamount = tamount + "|" + treatment.getAmount();
                    }


                    if (TextUtils.isEmpty(tstatus)) {
                        tstatus = treatment.getStatus();
                    } else {
                        tstatus = tstatus + "|" + treatment.getStatus();
                    }
                }
                // The trailing pipe is added only when there are two or more entries.
                if (tname.contains("|")) {
                    tId = tId + "|";
                    tname = tname + "|";
                    tdoc = tdoc + "|";
                    tqty = tqty + "|";
                    tprice = tprice + "|";
                    tdiscount = tdiscount + "|";
                    tamount = tamount + "|";
                    tdocid = tdocid + "|";
                    tstatus = tstatus + "|";
                }
                retVal = true;
            }else{
                ApiServiceFactory.showToast(dashboardActivity, "Add Treatment");
                return false;
            }
        }
        else
        {
            ApiServiceFactory.showToast(dashboardActivity, "Add Treatment");
            return false;
        }

        return retVal;
    }


    /**
     * Sets the action-bar title for add or edit, appends the treatment and returns from the add
     * sub-panel to the sheet form.
     */
    private void fillAddTreatment(Treatment treatment) {

        if (isCaseEdit) {
            dashboardActivity.getSupportActionBar().setTitle("Edit CaseSheet");
        } else {
            dashboardActivity.getSupportActionBar().setTitle("Add CaseSheet");
        }

        if (addTreatmentList == null) {
            addTreatmentList = new ArrayList<>();
        }
        addTreatmentList.add(treatment);
        lay_CaseSheetNew.setVisibility(View.VISIBLE);
        isAddTreatment = false;
        lay_CaseShAdd.setVisibility(View.GONE);
        setAddTreatmentList(addTreatmentList);
    }


    /**
     * Redraws every treatment row; the status spinner and remove icon of row i carry i as their
     * tag, and each removal redraws all rows so the tags match the list again.
     */
    private void setAddTreatmentList(final List<Treatment> addTreatmentList) {
        lay_CaseSh_treat_views.removeAllViews();
        for (int i = 0; i < addTreatmentList.size(); i++) {
            Treatment treatment = addTreatmentList.get(i);
            View view = LayoutInflater.from(dashboardActivity).inflate(R.layout.item_casesheet_treatment, null);
            ImageView imgV_remove = (ImageView) view.findViewById(R.id.imgV_item_casesh_treate_remove);
            TextView txtName = (TextView) view.findViewById(R.id.txt_item_casesh_treatName);
            Spinner spn_status = (Spinner) view.findViewById(R.id.spn_casesh_treat_status);
            ArrayAdapter statusAdapter = new ArrayAdapter(getActivity(), R.layout.spn_custom_dropdown,
                getResources().getStringArray(R.array.arry_status));
            statusAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
            spn_status.setAdapter(statusAdapter);
            TextView txt_doctorName = (TextView) view.findViewById(R.id.txt_casesh_doc_name);
            TextView txt_qty_price = (TextView) view.findViewById(R.id.txt_casesh_qty_price);
            TextView txt_treatPrice_discount = (TextView) view.findViewById(R.id.txt_casesh_treatPrice_discount);
            txtName.setText(treatment.getName());
            txt_doctorName.setText(treatment.getDocname());
            String tempDiscount = treatment.getDiscount();
            if ((!TextUtils.isEmpty(tempDiscount)) && !(tempDiscount.equals("0"))) {
                tempDiscount = " - " + treatment.getDiscount();
            } else {
                tempDiscount = "";
            }
            txt_qty_price.setText("(Rs. " + treatment.getCost() + " x " + treatment.getQty() + ")" + tempDiscount);
            txt_treatPrice_discount.setText(treatment.getAmount());
            String[] resStstus = getResources().getStringArray(R.array.arry_status);
            String temp = treatment.getStatus();
            if (temp != null && temp.length() > 0) {
                // The stored status selects its position in the arry_status resource.
                int indezOfAc = Arrays.asList(resStstus).indexOf(treatment.getStatus());
                spn_status.setSelection(indezOfAc);
            }

            spn_status.setTag(i);
            // Status changes are written straight into the Treatment at the row's index. Spinners
            // usually report their first selection too, so a row with no status takes the first
            // entry from the array.
            spn_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int statusPosition, long id) {
                    int tagPosition = (int) parent.getTag();
                    Treatment treate = addTreatmentList.get(tagPosition);
                    treate.setStatus(parent.getSelectedItem().toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            imgV_remove.setTag(i);
            imgV_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    new MaterialDialog.Builder(getActivity())
                        .contentColor(Color.BLACK)
                        .backgroundColor(Color.WHITE).content("Are you sure want to delete?")
                        .positiveText("YES").negativeText("CANCEL")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The removed index comes from the icon's tag, which the redraw
                                // after removal refreshes.
                                int index = (int) v.getTag();
                                addTreatmentList.remove(index);
                                setAddTreatmentList(addTreatmentList);
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();

                }
            });

            lay_CaseSh_treat_views.addView(view);
        }
    }

    /**
     * Checks the fields in order and shows the toast for the first one that fails; the
     * placeholders "Select Treatment" and "Select Doctor" count as unset, and the amount must be
     * filled, as the watchers do from a valid price.
     */
    private boolean isValidAddTreat() {

        boolean retVal = false;
        String tname = edt_caseShselect_Treat.getText().toString();
        String quantity = edt_CaseSh_quantity.getText().toString();
        String tprice = edt_CaseSh_treat_price.getText().toString();
        String tAmount = edt_CaseSh_treat_amount.getText().toString();
        String docName = spn_CaseSh_Select_Doc.getSelectedItem().toString();

        if (!TextUtils.isEmpty(tname) && !(tname.equals("Select Treatment"))) {
            if (!(docName.equals("Select Doctor"))) {
                if (!TextUtils.isEmpty(quantity)) {
                    if (!TextUtils.isEmpty(tprice)) {
                        if (!TextUtils.isEmpty(tAmount)) {
                            retVal = true;
                        } else {
                            ApiServiceFactory.showToast(dashboardActivity, getString(R.string.required_treatment_amount));
                        }
                    } else {
                        ApiServiceFactory.showToast(dashboardActivity, getString(R.string.required_treatment_price));
                    }
                } else {
                    ApiServiceFactory.showToast(dashboardActivity, getString(R.string.required_treat_quantity));
                }
            } else {
                ApiServiceFactory.showToast(dashboardActivity, getString(R.string.required_select_doctor));
            }
        } else {
            ApiServiceFactory.showToast(dashboardActivity, getString(R.string.required_select_treatement));
        }
        return retVal;
    }


    /**
     * Closes the detail view and returns to the list, restoring the add button according to the
     * role.
     */
    public void hideisCaseSheetView() {
        isCaseSheetView = false;
        lay_casesheet_open.setVisibility(View.GONE);
        search_commontab.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(acRole)) {
            acRole = acRole.split("-")[0];
            if (acRole.equals("0")) {
                floatAction_AddCaseSheet.setVisibility(View.GONE);
            } else {
                floatAction_AddCaseSheet.setVisibility(View.VISIBLE);
                floatAction_AddCaseSheet.bringToFront();
                floatAction_AddCaseSheet.setOnClickListener(addCaseSheetListner);
            }
        } else {
            floatAction_AddCaseSheet.setVisibility(View.VISIBLE);
            floatAction_AddCaseSheet.bringToFront();
            floatAction_AddCaseSheet.setOnClickListener(addCaseSheetListner);
        }
        lay_case.setVisibility(View.VISIBLE);
    }


    /**
     * Loads the treatment catalog into the list shown by btnSelectTreatListner; an empty catalog
     * attaches no new adapter.
     */
    public void setTreatmentAdapter() {
        TreateMentsDbAdapter treateMentsDbAdapter = new TreateMentsDbAdapter();
        treatmentList = treateMentsDbAdapter.getTreatments();
        recyclerV_CaseSh_Treatments.removeAllViews();
        if (treatmentList != null && treatmentList.size() > 0) {
            treatListAdapter = new InvoiceTreatListAdapter(getActivity(), treatmentList, itemClickLisnter);
            recyclerV_CaseSh_Treatments.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerV_CaseSh_Treatments.setAdapter(treatListAdapter);
        }
    }

    /**
     * Builds the doctor spinner as "Select Doctor", then the names sorted without regard to case,
     * then "Add Doctor"; sorting the subList sorts the backing list in place, so ["Select Doctor",
     * "bob", "Alice"] becomes ["Select Doctor", "Alice", "bob", "Add Doctor"].
     */
    private void setDoctorAdapter() {
        DoctorsDbAdatper doctorsDbAdatper = new DoctorsDbAdatper();
        doctorsList = doctorsDbAdatper.getDoctors();
        if (doctorsList != null) {
            listDoctorNames = new ArrayList<>();
            listDoctorNames.add("Select Doctor");
            for (Doctors docModel : doctorsList) {
                listDoctorNames.add(docModel.getName());
            }

            Collections.sort(listDoctorNames.subList(1, listDoctorNames.size()), String.CASE_INSENSITIVE_ORDER);
            listDoctorNames.add("Add Doctor");
            ArrayAdapter doctorAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spn_custom_dropdown, listDoctorNames) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    Context mContext = getActivity();
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    if (position == listDoctorNames.size() - 1) {
                        // Highlight the trailing "Add Doctor" entry
                        tv.setTextColor(Color.WHITE);
                        tv.setBackgroundColor(mContext.getResources().getColor(R.color.color_green));
                        tv.setGravity(Gravity.CENTER);
                    } else {
                        tv.setTextColor(Color.BLACK);
                        tv.setBackgroundColor(Color.WHITE);
                        tv.setGravity(Gravity.LEFT);
                    }
                    return view;
                }
            };
            doctorAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
            spn_CaseSh_Select_Doc.setAdapter(doctorAdapter);
        }
    }

    /**
     * Fills the status spinner from the same arry_status resource that the treatment rows use.
     */
    private void setStatusAdapter() {
        ArrayAdapter statusAdapter = new ArrayAdapter(getActivity(), R.layout.spn_custom_dropdown,
            getResources().getStringArray(R.array.arry_status));
        statusAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_CaseSh_Select_status.setAdapter(statusAdapter);
    }

    /**
     * Called from the sync callbacks to end the pull-to-refresh animation.
     */
    private void onItemsLoadComplete() {

        // Stop refresh animation

        swipeRefreshLayout_CaseSheet.setRefreshing(false);
    }

    /**
     * Forwards an event string to the attached host; does nothing after onDetach.
     */
    public void onButtonPressed(String ConstantEventValue) {
        if (mListener != null) {
            mListener.onFragmentInteraction(ConstantEventValue);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException.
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
        // Dropping the reference stops onButtonPressed from reaching a detached host.
        mListener = null;
    }

    /**
     * Callback the host implements to receive the event strings passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(String event);
    }


    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(FragmentActivity activity, int orientation, boolean b) {
            // The orientation and reverse arguments are not passed on, so the manager uses
            // LinearLayoutManager's defaults: vertical and not reversed.
            super(activity);
        }

        // Swallows the index errors RecyclerView throws on inconsistent data changes
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
            }
        }
    }
}
