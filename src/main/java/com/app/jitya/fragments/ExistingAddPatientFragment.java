/*
 * Books an appointment for an already registered patient and, when calendar sync applies, mirrors
 * it into the user's Google Calendar. When the view is created it reads the session id and a
 * cached dashboard JSON from preferences, fills the doctor, treatment and interval spinners, and
 * wires the date, time and save controls. Patients are picked from a paged RecyclerView filled by
 * Retrofit calls, and a typing pause in the search box replaces the list with server search
 * results. Saving validates the form, builds an Appointments object and calls getResultsFromApi.
 * That method either runs MakeRequestTask to insert a calendar event or goes straight to
 * doAppointment, which posts the booking and opens the status screen. The fields mPatientModel,
 * appDate, appointments, patientModels, pageNo and totalPage carry state between these callbacks,
 * so appointments and appDate must be set before getResultsFromApi runs.
 */
package com.app.jitya.fragments;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidbuts.multispinnerfilter.KeyPairBoolData;
import com.androidbuts.multispinnerfilter.MultiSpinnerSearch;
import com.androidbuts.multispinnerfilter.SpinnerListener;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.AddPatientActivity;
import com.app.jitya.activities.AppointmentStatusActivty;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.adapters.AutoCompletePatientAdapter;
import com.app.jitya.adapters.AutocompleteCustomArrayAdapter;
import com.app.jitya.adapters.OnLoadMoreListener;
import com.app.jitya.adapters.PatientRecyclerAdapter;
import com.app.jitya.dbAdapters.AppoinmentDbAdapter;
import com.app.jitya.dbAdapters.DoctorsDbAdatper;
import com.app.jitya.dbAdapters.PatientDbAdapter;
import com.app.jitya.models.Appointments;
import com.app.jitya.models.Clidetail;
import com.app.jitya.models.Dashboardapp;
import com.app.jitya.models.Doctors;
import com.app.jitya.models.PateintSearchModels;
import com.app.jitya.models.PatientModel;
import com.app.jitya.models.Treatment;
import com.app.jitya.utils.CustomAutoCompleteView;
import com.app.jitya.utils.ImageTrans_CircleTransform;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventAttendee;
import com.google.api.services.calendar.model.EventDateTime;
import com.google.api.services.calendar.model.EventReminder;
import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.app.Activity.RESULT_OK;

/**
 * One layout holds both the booking form and the patient picker, and the code switches between
 * them by toggling visibility. Date picks are delivered to DateListener rather than to this
 * class's own onDateSet. The host activity must implement OnFragmentInteractionListener, or
 * onAttach throws.
 */
public class ExistingAddPatientFragment extends Fragment
        implements DatePickerDialog.OnDateSetListener, EasyPermissions.PermissionCallbacks {
    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Key under which the chosen Google account name is kept in the activity's private
     * preferences. onActivityResult writes it after the account picker returns, and chooseAccount
     * reads it on later runs.
     */
    private static final String PREF_ACCOUNT_NAME = "accountName";
    static final int REQUEST_ACCOUNT_PICKER = 1000;
    static final int REQUEST_AUTHORIZATION = 1001;
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;
    /**
     * OAuth scope handed to GoogleAccountCredential.usingOAuth2 when ApiServiceFactory holds no
     * shared credential yet.
     */
    private static final String[] SCOPES = {"https://www.googleapis.com/auth/calendar"};
    AutocompleteCustomArrayAdapter autocompleteCustomArrayAdapter;
    Context context;
    ShimmerFrameLayout mShimmerViewContainer1, mShimmerViewContainer2, mShimmerViewContainer3;
    /**
     * Either the credential shared through ApiServiceFactory or a new one created on save. It must
     * be non-null before getResultsFromApi, chooseAccount or MakeRequestTask read its selected
     * account.
     */
    GoogleAccountCredential mCredential;
    ProgressBar searchPatieProgress;
    LinearLayout lay_shimmer, lay_exitadd_Select_patientProfile, lay_extadd_patient_content;
    RelativeLayout lay_patient;
    TextView txt_no_PatientsHint, txt_searching_for;
    RecyclerView patient_card_recycler_view;
    FloatingActionButton addNewPatient;
    PatientRecyclerAdapter patientRecyclerAdapter;
    String pName;
    AutoCompletePatientAdapter adapter;
    /**
     * pageNo is the last 1-based page requested from the server. totalPage is the page count
     * worked out from the server's match count. Paging listeners are attached only while pageNo is
     * below totalPage.
     */
    int pageNo, totalPage;
    /**
     * True while the list shows the unfiltered patients reloaded after a search was cleared. In
     * that state onLoadmoreEmptyListner does the paging and onLoadMoreListener stands aside.
     * userStoppedTyping sets it back to false.
     */
    boolean isLoadmoreEmptylistner;
    LinearLayout lay_exitadd_Edit_patientProfile;
    ImageView clearSearchPat;
    Handler handler;
    private Runnable runnable;
    private SwipeRefreshLayout swipePatientRefreshLayout;
    /**
     * Opens the patient picker and hides both the "select patient" row and the form until a
     * patient is chosen.
     */
    View.OnClickListener selectPatientListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            initSelectPatientViews();
            lay_exitadd_Select_patientProfile.setVisibility(View.GONE);
            lay_extadd_patient_content.setVisibility(View.GONE);
        }
    };
    /**
     * A pull-to-refresh goes to refreshPatients, which hands the reload to ApiServiceFactory when
     * the device is online.
     */
    SwipeRefreshLayout.OnRefreshListener refreshPatientSwipeListner = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshPatients();
        }
    };
    CountryCodePicker countryCodePicker;
    private CountryCodePicker country_Code_add_doc;
    /**
     * Retrofit service taken once from the factory when the fragment is constructed. Every
     * patient, doctor and appointment request uses it.
     */
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private ProgressDialog progressDialog;
    /**
     * Raw body of the last appointment insert response. It is kept in a field so the outer catch
     * in doAppointment can still parse error_msg from it after a failure part way through.
     */
    private String result;
    private AutoCompleteTextView auto_txt_Patient_Name;
    private EditText edt_Date_Picker, edt_Time_Picker, input_docName, input_email, input_mobile;
    ;
    private Spinner spn_time_intervals, spn_DoctorNames;
    private MultiSpinnerSearch spn_Treatments;
    private Button btn_EXP_Appointments;
    private View mView;
    private CheckBox chckbox_doctor, chckbox_patient;
    /**
     * Patient id of the current choice, updated together with mPatientModel. The later
     * setPatientid call in the save listener uses this value, so it is the one the appointment
     * keeps.
     */
    private String selectPatientId;
    private CharSequence text;
    private List<Doctors> doctorsList;
    private List<Treatment> TreatmentList;
    private List<PatientModel> patientModels;
    private ArrayAdapter<String> adapterDoctorNames;
    /**
     * Written only by DelayedTextWatcher's constructor and setListener.
     */
    private DelayedTextWatcherListener listener;
    private String sessionId, phoneCode;
    //pateint Search listner
    private TextWatcher filterTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (adapter != null) {
                adapter.getFilter().filter(s);
            } else {
                Log.d("filter", "no filter availible");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    List<String> listTreatmentNames, listDoctorNames;
    private Clidetail clidetail;
    private DatePickerDialog dpd;
    private Calendar now;
    private Appointments appointments;
    /**
     * Validation comes first, and isValid shows its own message on failure. A null sessionId
     * finishes the activity. Being offline only shows a toast, so nothing is built or sent.
     */
    View.OnClickListener save_AppointmentListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isValid()) {
                appointments = new Appointments();
                // Checked boxes switch the matching SMS flag from its starting value N to Y.
                // doAppointment sends both flags to the server.
                if (chckbox_doctor.isChecked()) {
                    sendSmsDoctor = "Y";
                }
                if (chckbox_patient.isChecked()) {
                    sendSmsmPatient = "Y";
                }
                if (sessionId != null) {
                    if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                        // Joins the visible date text with the 24-hour tag that TimeListner stores
                        // on the time field plus ":00". A 9:05 PM pick gives the date text
                        // followed by 21:05:00. MakeRequestTask and doAppointment both read this
                        // string.
                        appDate = edt_Date_Picker.getText().toString() + " "
                                + edt_Time_Picker.getTag().toString() + ":00";
                        // The dialog is only created here. getResultsFromApi or its dialogs show
                        // it later, and doAppointment or MakeRequestTask dismiss it.
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage("Loading...");
                        // patientid is set twice in this block. The later value, taken from
                        // selectPatientId, is the one the object keeps.
                        appointments.setPatientid(mPatientModel.getPatientid());
                        appointments.setProfileid(mPatientModel.getProfileid());
                        appointments.setDate(edt_Date_Picker.getText().toString());
                        appointments.setPatientid(selectPatientId);
                        appointments.setPname(mPatientModel.getName());
                        appointments.setPmobile(mPatientModel.getMobile());
                        appointments.setTreatments(spn_Treatments.getSelectedItem().toString());
                        appointments.setDocid(selectedDocId);
                        appointments.setDocname(spn_DoctorNames.getSelectedItem().toString());
                        appointments.setStatus("Check-in");
                        appointments.setImgUrl(mPatientModel.getImgUrl());
                        // The credential is reused from ApiServiceFactory so an account chosen
                        // once carries over to other screens. A new one gets exponential backoff
                        // for retries and is stored back in the factory for later use.
                        if (ApiServiceFactory.getmCredential() != null) {
                            mCredential = ApiServiceFactory.getmCredential();
                        } else {
                            mCredential = GoogleAccountCredential.usingOAuth2(
                                    getActivity().getApplicationContext(), Arrays.asList(SCOPES))
                                    .setBackOff(new ExponentialBackOff());
                            ApiServiceFactory.setmCredential(mCredential);
                        }
                        // getResultsFromApi decides whether a calendar event is inserted before
                        // the booking is posted.
                        getResultsFromApi();
                    } else {
                        ApiServiceFactory.showToast(getActivity(), "Internet Not Available");
                    }
                } else {
                    ApiServiceFactory.showToast(getActivity(), "Session Timeout");
                    getActivity().finish();
                }
            }

        }
    };
    /**
     * Filled by DocrnameSelectedListner when a real doctor is picked. They stay empty until then
     * and are sent to the server as they are.
     */
    private String selectedDocId = "", selectDocMobile = "";
    /**
     * Starts as an empty model, so isValid reports "Select Patient" until setSelectedPatientDetail
     * or fillSelectPatientDetails replaces it.
     */
    PatientModel mPatientModel = new PatientModel();
    private String appDate;
    /**
     * The picker opens on the date held in now, which initialize set once. It does not use the
     * clock at the moment of the click.
     */
    View.OnClickListener datePickerListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            DatePickerDialog.newInstance(new DateListener(), now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
                    .show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    };
    /**
     * Opens a 12-hour picker (the false argument turns off 24-hour mode), preset to the hour and
     * minute held in now.
     */
    View.OnClickListener timeListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TimePickerDialog.newInstance(new TimeListner(),
                    now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE),
                    false
            ).show(getActivity().getFragmentManager(), "Timepickerdialog");
        }
    };
    /**
     * Idle period in milliseconds before DelayedTextWatcher searches. setTimeout can change it.
     */
    private long idle_min = 2000; // 2 seconds
    /**
     * Time of the latest edit seen by DelayedTextWatcher.
     */
    private long last_text_edit = 0;
    /**
     * Handler on which DelayedTextWatcher posts and cancels its idle check.
     */
    private Handler h = new Handler();
    private Timer timer = new Timer();
    /**
     * Pause in milliseconds that syncLocalDb's watcher waits after the last edit before it posts
     * userStoppedTyping.
     */
    private final long DELAY = 1000; // in ms
    /**
     * Carries the pending userStoppedTyping post. Clearing it on each edit means only the last
     * edit in a burst starts a search.
     */
    final Handler autoCHandler = new Handler();
    /**
     * True while the patient picker is open. setSelectedPatientDetail sets it back to false.
     */
    public boolean isPatientSearch = false;
    CustomAutoCompleteView autoCompleteView;
    private Timer autocTimer;
    private String changedText;
    /**
     * Y/N strings sent to the server that decide whether the patient and the doctor get an SMS.
     */
    private String sendSmsDoctor = "N", sendSmsmPatient = "N";
    /**
     * 1-based position of the chosen interval, sent as text. It is "1" until
     * IntervalSelectedListner fires.
     */
    private String intervel = "1";
    /**
     * Pages through the unfiltered patient list after a search was cleared. Unlike
     * onLoadMoreListener it adds no placeholder row. It appends results only while the list holds
     * more than five entries and always calls setLoaded so the adapter can ask again.
     */
    OnLoadMoreListener onLoadmoreEmptyListner = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (isLoadmoreEmptylistner) {
                try {
                    // The page number moves forward before the request is sent, so the request
                    // asks for the next page.
                    pageNo++;
                    if (pageNo > 1) {
                        ApiServiceFactory.hideKeyboard(getActivity());
                    }
                    // "dashboardpats" selects the unfiltered patient listing, with the session id
                    // and the page number sent as text.
                    Call<ResponseBody> responseBodyCall = apiService.getPatients("dashboardpats", sessionId, pageNo + "");
                    responseBodyCall.clone().enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                // Results are appended only while the current list holds more than
                                // five rows. Otherwise the response is dropped.
                                if (patientModels.size() > 5) {
                                    String jsonResponse = response.body().string().toString();
                                    Dashboardapp dashboardapp = new Gson().fromJson(jsonResponse, Dashboardapp.class);
                                    List<PatientModel> patientModelList = dashboardapp.patients;
                                    for (PatientModel patientModel : patientModelList) {
                                        patientModels.add(patientModel);
                                    }
                                    patientRecyclerAdapter.notifyDataSetChanged();
                                }
                                // Called on every response path that reaches it, so the adapter's
                                // loading state is released even when nothing was appended.
                                patientRecyclerAdapter.setLoaded();
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // On failure the loading state is released and the shimmer is stopped.
                            // That uses the containers that showLoaderAnimation stored earlier.
                            patientRecyclerAdapter.setLoaded();
                            stopLoaderAnimation();
                        }
                    });
                } catch (Exception e) {
                }
            }
        }
    };
    /**
     * Pages through the unfiltered list. It acts only outside the cleared-search mode, only while
     * the search box is empty and only once more than five rows are shown. A null entry appended
     * at the end of patientModels marks a request in flight, and every response path removes it
     * again.
     */
    OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            try {
                if (!isLoadmoreEmptylistner) {
                    if (autoCompleteView.getText().toString().length() == 0) {
                        if (patientModels.size() > 5) {
                            pageNo++;
                            if (pageNo > 1) {
                                ApiServiceFactory.hideKeyboard(getActivity());
                            }
                            // The null placeholder is announced with notifyItemInserted at the new
                            // last index so the adapter can show it.
                            patientModels.add(null);
                            patientRecyclerAdapter.notifyItemInserted(patientModels.size() - 1);
                            try {
                                Call<ResponseBody> responseBodyCall = apiService.getPatients("dashboardpats", sessionId, pageNo + "");
                                responseBodyCall.clone().enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        try {
                                            if (patientModels.size() > 5) {
                                                // The placeholder is taken off before the new page
                                                // is appended, so it does not stay between the old
                                                // and the new rows.
                                                patientModels.remove(patientModels.size() - 1);
                                                String jsonResponse = response.body().string().toString();
                                                Dashboardapp dashboardapp = new Gson().fromJson(jsonResponse, Dashboardapp.class);
                                                List<PatientModel> patientModelList = dashboardapp.patients;
                                                for (PatientModel patientModel : patientModelList) {
                                                    patientModels.add(patientModel);
                                                }
                                                // The whole data set is announced because a removal
                                                // and several inserts happened together.
                                                patientRecyclerAdapter.notifyDataSetChanged();
                                            }
                                            patientRecyclerAdapter.setLoaded();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        try {
                                            stopLoaderAnimation();
                                            // On failure the placeholder is removed and the
                                            // loading state released, so a later scroll can try
                                            // again.
                                            patientModels.remove(patientModels.size() - 1);
                                            patientRecyclerAdapter.setLoaded();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                try {
                                    // If building or sending the call throws, the placeholder is
                                    // taken back out and paging is released.
                                    patientModels.remove(patientModels.size() - 1);
                                    patientRecyclerAdapter.setLoaded();
                                } catch (Exception ee) {
                                    patientModels.remove(patientModels.size());
                                    patientRecyclerAdapter.setLoaded();
                                }
                            }

                        }
                    }
                }
            } catch (Exception p) {
                // Any exception before the request, such as autoCompleteView not yet being
                // assigned, ends up here and also tries to drop the placeholder.
                p.printStackTrace();
                try {
                    patientModels.remove(patientModels.size() - 1);
                    patientRecyclerAdapter.setLoaded();
                } catch (Exception e) {
                    patientModels.remove(patientModels.size());
                    patientRecyclerAdapter.setLoaded();
                }
            }


        }
    };
    /**
     * Set by DelayedTextWatcher.bypassNextChange; the next onTextChanged clears it and skips its
     * search.
     */
    private boolean ignoreNextChange;

    public ExistingAddPatientFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ExistingAddPatientFragment.
     */
    public static ExistingAddPatientFragment newInstance(String param1, String param2) {
        ExistingAddPatientFragment fragment = new ExistingAddPatientFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public static void createInstance(int id) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored arguments are optional. Without a Bundle both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must be inflated before initialize runs, because every lookup there goes
        // through mView.
        mView = inflater.inflate(R.layout.fragment_existing_add_patient, container, false);
        initialize();
        return mView;
    }

    /**
     * The order matters: cached JSON is parsed into the doctor, patient and treatment lists first,
     * because the spinner adapters built below read those lists and skip their work when a list is
     * null.
     */
    private void initialize() {
        // GET_ACCOUNTS is requested through the host activity as soon as the view is built.
        // chooseAccount asks again through the fragment if it still has not been granted.
        EasyPermissions.requestPermissions(getActivity(),
                "This app needs to access your Google account (via Contacts).",
                REQUEST_PERMISSION_GET_ACCOUNTS,
                Manifest.permission.GET_ACCOUNTS);
        countryCodePicker = (CountryCodePicker) mView.findViewById(R.id.edt_country_Code_extpat);
        lay_exitadd_Select_patientProfile = (LinearLayout) mView.findViewById(R.id.lay_exitadd_Select_patientProfile);
        lay_extadd_patient_content = (LinearLayout) mView.findViewById(R.id.lay_extadd_patient_content);
        lay_patient = (RelativeLayout) mView.findViewById(R.id.lay_patient);
        lay_patient.setVisibility(View.GONE);
        lay_exitadd_Select_patientProfile.setOnClickListener(selectPatientListner);

        try {
            // With no cached docNames Gson returns null, and the NullPointerException is caught
            // here, leaving clidetail and phoneCode null. clidetail is the first clidetails entry,
            // which MakeRequestTask and setPhoneCode read.
            sessionId = ApiServiceFactory.getPreferences(getActivity()).getString("sessionid", null);
            String docNames = ApiServiceFactory.getDoctorPreferences(getActivity()).getString("docNames", null);
            Dashboardapp dashboardapp = new Gson().fromJson(docNames, Dashboardapp.class);
            clidetail = dashboardapp.clidetails.get(0);
            try {
                // A missing country code only skips this assignment. It does not stop clidetail
                // from being kept.
                phoneCode = dashboardapp.pat_countryCode;
            } catch (Exception e) {
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Parsed again behind a null check, so a missing cache leaves the lists null and the
        // adapters skip their work.
        String docNames = ApiServiceFactory.getDoctorPreferences(getActivity()).getString("docNames", null);
        Dashboardapp dashboardapp = new Gson().fromJson(docNames, Dashboardapp.class);
        if (dashboardapp != null) {
            doctorsList = dashboardapp.doctors;
            patientModels = dashboardapp.patients;
            TreatmentList = dashboardapp.treatments;
        }
        // Read a second time outside the try, so sessionId is set even if the JSON parse above
        // failed.
        sessionId = ApiServiceFactory.getPreferences(getActivity()).getString("sessionid", null);
        edt_Date_Picker = (EditText) mView.findViewById(R.id.edt_Date_Picker);
        edt_Time_Picker = (EditText) mView.findViewById(R.id.edt_Time_Picker);
        spn_time_intervals = (Spinner) mView.findViewById(R.id.spn_time_intervals);
        auto_txt_Patient_Name = (AutoCompleteTextView) mView.findViewById(R.id.auto_txt_Patient_Name);
        spn_DoctorNames = (Spinner) mView.findViewById(R.id.spn_DoctorNames);
        spn_Treatments = (MultiSpinnerSearch) mView.findViewById(R.id.spn_Treatments);
        chckbox_doctor = (CheckBox) mView.findViewById(R.id.chckbox_doctor);
        chckbox_patient = (CheckBox) mView.findViewById(R.id.chckbox_patient);
        btn_EXP_Appointments = (Button) mView.findViewById(R.id.btn_EXP_Appointments);
        clearSearchPat = (ImageView) mView.findViewById(R.id.clearSearchPat);
        searchPatieProgress = (ProgressBar) mView.findViewById(R.id.searchPatieProgress);
        txt_searching_for = (TextView) mView.findViewById(R.id.txt_searching_for);
        // Captured once. Both pickers open on this moment for as long as the fragment exists.
        now = Calendar.getInstance();

        setTimeIntervalsAdapter();
        setDoctorNamesAdapter();
        setTreatmentsAdapter();

        edt_Date_Picker.setOnClickListener(datePickerListner);
        edt_Time_Picker.setOnClickListener(timeListner);
        btn_EXP_Appointments.setOnClickListener(save_AppointmentListner);
        auto_txt_Patient_Name.addTextChangedListener(filterTextWatcher);
        // Suggestions appear only after three characters are typed.
        auto_txt_Patient_Name.setThreshold(3);
        // The clicked position is used as an index into patientModels. An out-of-range position or
        // a null entry is absorbed, and then nothing is selected.
        auto_txt_Patient_Name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    PatientModel patientModel = patientModels.get(position);
                    if (patientModel != null) {
                        fillSelectPatientDetails(patientModel);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Switches the screen into picker mode and fetches page 1 of the unfiltered list. The shimmer
     * runs until the reply arrives. On success the list, page count, search box wiring and adapter
     * are all replaced.
     */
    public void initSelectPatientViews() {

        isPatientSearch = true;
        context = getActivity();
        lay_patient.setVisibility(View.VISIBLE);
        addNewPatient = (FloatingActionButton) mView.findViewById(R.id.addNewPatient);
        addNewPatient.setVisibility(View.GONE);
        patient_card_recycler_view = (RecyclerView) mView.findViewById(R.id.patient_card_recycler_view);
        txt_no_PatientsHint = (TextView) mView.findViewById(R.id.txt_no_PatientsHint);
        lay_shimmer = (LinearLayout) mView.findViewById(R.id.lay_shimmer);
        lay_shimmer.setVisibility(View.VISIBLE);
        // The rows do not change the RecyclerView's own size, so it can skip relayout when items
        // change.
        patient_card_recycler_view.setHasFixedSize(true);

        // Offline, the search box and add button are still wired through syncLocalDb, but no list
        // is loaded.
        if (ApiServiceFactory.isNetworkAvailable(context)) {
            try {
                showLoaderAnimation();
                if (ApiServiceFactory.isNetworkAvailable(context)) {
                    pageNo = 1;
                    Call<ResponseBody> responseBodyCall = apiService.getPatients("dashboardpats", sessionId, "1");
                    responseBodyCall.clone().enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                stopLoaderAnimation();
                                String jsonResponse = response.body().string().toString();
                                if (jsonResponse != null) {
                                    PateintSearchModels patientModels1 = new Gson().fromJson(jsonResponse, PateintSearchModels.class);
                                    // The server page replaces whatever patientModels held,
                                    // including the list parsed from the cache in initialize.
                                    patientModels = patientModels1.getPatientModelList();
                                    List<PateintSearchModels.pCount> counts = patientModels1.getpCounts();
                                    // The total match count is the cnt text of the first count
                                    // entry. Integer.valueOf throws on non-numeric text, and the
                                    // outer catch then skips building the list.
                                    String count = counts.get(0).getCnt();
                                    totalPage = Integer.valueOf(count);
                                    // Pages of 6, rounded up: a count of 20 gives 4, and a count of
                                    // 5 gives 1. Paging is only wired while pageNo is below this
                                    // value, so fewer than 7 matches never fetch a second page.
                                    // counts needs at least one entry, or get(0) throws and the
                                    // catch skips the rest.
                                    totalPage = (totalPage + 5) / 6;
                                }
                                // This must run before the paging check below, because
                                // autoCompleteView is assigned here. Without it getText would
                                // throw and the catch would skip setAdapter.
                                syncLocalDb();
                                try {
                                    if (patientModels != null && patientModels.size() > 0) {
                                        // Clears old child views before a new layout manager and
                                        // adapter are attached.
                                        patient_card_recycler_view.removeAllViews();
                                        patient_card_recycler_view.setVisibility(View.VISIBLE);
                                        patient_card_recycler_view.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                                        // A tap on a patient card passes that patient to
                                        // setSelectedPatientDetail, which closes the picker.
                                        patientRecyclerAdapter = new PatientRecyclerAdapter(patientModels, getActivity(), new PatientRecyclerAdapter.CustomItemClickListener() {
                                            @Override
                                            public void CustomItemClickListener(PatientModel mPatientModel) {
                                                setSelectedPatientDetail(mPatientModel);
                                            }
                                        }, patient_card_recycler_view);
                                        // Infinite scroll is wired only when more than five rows
                                        // arrived, more pages remain and the search box is empty.
                                        // For example, 6 rows out of a count of 20 gives 4 pages,
                                        // so paging is enabled.
                                        if (patientModels.size() > 5 && pageNo < totalPage) {
                                            if (autoCompleteView.getText().toString().length() == 0) {
                                                patientRecyclerAdapter.setOnLoadMoreListener(onLoadMoreListener);
                                            }
                                        }
                                        patient_card_recycler_view.setAdapter(patientRecyclerAdapter);
                                    } else {
                                        // An empty result shows the hint text in place of the
                                        // list.
                                        txt_no_PatientsHint.setVisibility(View.VISIBLE);
                                        patient_card_recycler_view.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // A failed request only stops the shimmer. The hint and the list stay
                            // as they were.
                            stopLoaderAnimation();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ApiServiceFactory.showToastNotInternet(context, context.getString(R.string.msg_connect_internet));
            syncLocalDb();

        }

    }

    /**
     * Looks up the three shimmer containers on each call and starts each with a 1000 ms cycle.
     * stopLoaderAnimation uses these fields, so it needs this method to have run at least once.
     */
    private void showLoaderAnimation() {
        mShimmerViewContainer1 = (ShimmerFrameLayout)
                mView.findViewById(R.id.shimmer_view_container1);
        mShimmerViewContainer2 = (ShimmerFrameLayout)
                mView.findViewById(R.id.shimmer_view_container2);
        mShimmerViewContainer3 = (ShimmerFrameLayout)
                mView.findViewById(R.id.shimmer_view_container3);

        mShimmerViewContainer1.setDuration(1000);
        mShimmerViewContainer1.startShimmerAnimation();
        mShimmerViewContainer2.setDuration(1000);
        mShimmerViewContainer2.startShimmerAnimation();
        mShimmerViewContainer3.setDuration(1000);
        mShimmerViewContainer3.startShimmerAnimation();
    }

    /**
     * Besides stopping the shimmer this hides lay_shimmer, which initSelectPatientViews assigns.
     * Both fields must be set before this is called.
     */
    public void stopLoaderAnimation() {
        mShimmerViewContainer1.stopShimmerAnimation();
        mShimmerViewContainer2.stopShimmerAnimation();
        mShimmerViewContainer3.stopShimmerAnimation();
        lay_shimmer.setVisibility(View.GONE);
    }

    /**
     * On the refresh patient list
     */
    private void refreshPatients() {
        loadJSON();
    }

    /**
     * Online, the reload is handed to ApiServiceFactory.pullPatientDetails with the
     * "ExistAddPatient" tag. Offline, only a toast is shown.
     */
    private void loadJSON() {
        Context context = getActivity();
        if (ApiServiceFactory.isNetworkAvailable(context)) {
            ApiServiceFactory.pullPatientDetails(context, "ExistAddPatient", null);
        } else {
            ApiServiceFactory.showToast(context, context.getString(R.string.msg_connect_internet));
        }
    }

    /**
     * Leaves picker mode and fills the header card before storing the choice, then hides the list
     * and shows the form. The patient's own country code is applied, or the clinic's code when the
     * patient has none.
     */
    private void setSelectedPatientDetail(PatientModel mPatientModel) {
        isPatientSearch = false;
        initExistAddEditViews(mPatientModel);
        selectPatientId = mPatientModel.getPatientid();
        this.mPatientModel = mPatientModel;
        lay_patient.setVisibility(View.GONE);
        lay_exitadd_Select_patientProfile.setVisibility(View.GONE);
        lay_extadd_patient_content.setVisibility(View.VISIBLE);
        phoneCode = mPatientModel.getPhoneCode();
        setPhoneCode(phoneCode);

    }

    /**
     * Applies the phoneCode field if it is non-empty. Errors from the picker are absorbed.
     */
    private void setPhoneCode() {
        try {
            if (!TextUtils.isEmpty(phoneCode)) {
                countryCodePicker.setCountryForNameCode(phoneCode);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Uses the given code first and falls back to the clinic's code from clidetail. An empty code,
     * a null clidetail or an unknown name code leaves the picker unchanged, because the exception
     * is absorbed.
     */
    private void setPhoneCode(String phoneCode) {
        try {
            if (!TextUtils.isEmpty(phoneCode)) {
                countryCodePicker.setCountryForNameCode(phoneCode);
            } else {
                String phoneCode_Id = clidetail.getPhoneCode();
                if (!TextUtils.isEmpty(phoneCode_Id)) {
                    countryCodePicker.setCountryForNameCode(phoneCode_Id);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Fills the selected-patient card: name, mobile, a profile id label and an avatar. An empty or
     * "N/A" profile id shows as ID:N/A; any other value shows as ID: followed by the value.
     */
    private void initExistAddEditViews(PatientModel patientModel) {
        ImageView img_extadd_patient_avathar;
        TextView txt_extadd_patient_name, txt_extadd_patient_proid, txt_extadd_patient_mobile;
        ImageView txt_extadd_patient_arrow;
        lay_exitadd_Edit_patientProfile = (LinearLayout) mView.findViewById(R.id.lay_exitadd_Edit_patientProfile);
        lay_exitadd_Edit_patientProfile.setVisibility(View.VISIBLE);
        img_extadd_patient_avathar = (ImageView) mView.findViewById(R.id.img_extadd_patient_avathar);
        txt_extadd_patient_name = (TextView) mView.findViewById(R.id.txt_extadd_patient_name);
        txt_extadd_patient_proid = (TextView) mView.findViewById(R.id.txt_extadd_patient_proid);
        txt_extadd_patient_mobile = (TextView) mView.findViewById(R.id.txt_extadd_patient_mobile);
        txt_extadd_patient_arrow = (ImageView) mView.findViewById(R.id.txt_extadd_patient_arrow);
        lay_exitadd_Edit_patientProfile = (LinearLayout) mView.findViewById(R.id.lay_exitadd_Edit_patientProfile);
        txt_extadd_patient_name.setText(patientModel.getName());
        txt_extadd_patient_mobile.setText(patientModel.getMobile());
        if (patientModel.getProfileid().equals("") || patientModel.getProfileid().equals("N/A")) {
            txt_extadd_patient_proid.setText("ID:N/A");
        } else {
            txt_extadd_patient_proid.setText("ID:" + patientModel.getProfileid());
        }

        // Only a non-null, non-empty image URL is loaded. Both other cases fall back to the
        // bundled avatar drawable.
        if (patientModel.getImgUrl() != null) {
            if (patientModel.getImgUrl().length() > 0) {
                OkHttpClient okHttpClient = ApiServiceFactory.getSslHttpClient();
                // A Picasso instance is built for each call around ApiServiceFactory's SSL OkHttp
                // client. The image is cropped by ImageTrans_CircleTransform before display.
                Picasso picasso = new Picasso.Builder(getActivity()).downloader(new OkHttp3Downloader(okHttpClient)).build();
                picasso.load(patientModel.getImgUrl()).transform(new ImageTrans_CircleTransform()).into(img_extadd_patient_avathar);
            } else {
                img_extadd_patient_avathar.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_jithya_user_avathar));
            }
        } else {
            img_extadd_patient_avathar.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_jithya_user_avathar));
        }

        // Tapping the card reopens the picker and hides the form, so another patient can be
        // chosen.
        lay_exitadd_Edit_patientProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSelectPatientViews();
                lay_exitadd_Select_patientProfile.setVisibility(View.GONE);
                lay_extadd_patient_content.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    /**
     * A denied permission is ignored. chooseAccount only runs again when asked again.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

    }

    /**
     * Needs the host to be an AddPatientActivity, because of the cast. The host is finished before
     * DashboardActivity is started with updateDisplay set to 14. Offline, only a toast is shown.
     */
    private void showAddPatient() {
        if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
            AddPatientActivity activity = (AddPatientActivity) getActivity();
            activity.finish();
            startActivity(new Intent(activity, DashboardActivity.class).putExtra("updateDisplay", 14));
        } else {
            ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
        }
    }


    /**
     * Called from the form's autocomplete field. It stores the patient and id, then moves the
     * doctor spinner to index 0, the first doctor name in the list.
     */
    private void fillSelectPatientDetails(PatientModel patientModel) {
        try {
            mPatientModel = patientModel;
            selectPatientId = mPatientModel.getPatientid();
            spn_DoctorNames.setSelection(0);
            }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Treatment names are sorted case-insensitively and given ids starting at 1, with none
     * selected. Any change in the selection opens ApiServiceFactory's add-treatment view tagged
     * isExistApp. Without a session the activity finishes. The keyboard is hidden on every
     * callback.
     */
    public void setTreatmentsAdapter() {

        if (TreatmentList != null) {
            listTreatmentNames = new ArrayList<String>();
            for (Treatment treatment : TreatmentList) {
                listTreatmentNames.add(treatment.getName());
            }
            Collections.sort(listTreatmentNames, String.CASE_INSENSITIVE_ORDER);
            List<KeyPairBoolData> list = new ArrayList<>();
            int i = 0;
            while (i < listTreatmentNames.size()) {
                KeyPairBoolData h = new KeyPairBoolData();
                // The ids start at 1, so each entry's id is its sorted position plus one.
                h.setId(i + 1);
                h.setName(listTreatmentNames.get(i));
                h.setSelected(false);
                list.add(h);
                i = i + 1;
            }
            spn_Treatments.setItems(list, -1, new SpinnerListener() {
                @Override
                public void onItemsSelected(List<KeyPairBoolData> items, boolean someDataChanged) {
                    if (someDataChanged) {
                        if (sessionId != null) {
                            ApiServiceFactory.showAddTreatmentCustomView(getActivity(), sessionId, null, "isExistApp");
                        } else {
                            getActivity().finish();
                        }
                    }
                    ApiServiceFactory.hideKeyboard(getActivity());
                }
            });
        }
    }

    /**
     * The new name is appended without sorting, and the items are rebuilt. Every entry whose name
     * matches the new one, ignoring case, is marked selected. Adding "Scaling" when "scaling"
     * already exists therefore selects both entries. Nothing happens if setTreatmentsAdapter never
     * built the list.
     */
    public void addTreatmentsAdapter(String tretmentName) {
        if (listTreatmentNames != null) {
            listTreatmentNames.add(tretmentName);
            List<KeyPairBoolData> list = new ArrayList<>();
            int i = 0;
            while (i < listTreatmentNames.size()) {
                KeyPairBoolData h = new KeyPairBoolData();
                h.setId(i + 1);
                h.setName(listTreatmentNames.get(i));
                if (listTreatmentNames.get(i).equalsIgnoreCase(tretmentName)) {
                    h.setSelected(true);
                } else {
                    h.setSelected(false);
                }
                list.add(h);
                i = i + 1;
            }
            // Same selection callback as in setTreatmentsAdapter, attached again because the items
            // were replaced.
            spn_Treatments.setItems(list, -1, new SpinnerListener() {
                @Override
                public void onItemsSelected(List<KeyPairBoolData> items, boolean someDataChanged) {
                    if (someDataChanged) {
                        if (sessionId != null) {
                            ApiServiceFactory.showAddTreatmentCustomView(getActivity(), sessionId, null, "isExistApp");
                        } else {
                            getActivity().finish();
                        }
                    }

                    ApiServiceFactory.hideKeyboard(getActivity());
                }
            });
        }
    }

    /**
     * Closes the picker and brings back the "select patient" row and the form.
     */
    public void hidePateintSearch() {
        lay_patient.setVisibility(View.GONE);
        lay_exitadd_Select_patientProfile.setVisibility(View.VISIBLE);
        lay_extadd_patient_content.setVisibility(View.VISIBLE);
    }

    /**
     * Wires the search box and the add-patient button. addNewPatient is found in
     * initSelectPatientViews and must be set before this runs, because its listener is attached
     * outside the try.
     */
    public void syncLocalDb() {
        try {
            autoCompleteView = (CustomAutoCompleteView) mView.findViewById(R.id.cusauto_patient_searchview);
            autoCompleteView.setOnDismissListener(new AutoCompleteTextView.OnDismissListener() {
                @Override
                public void onDismiss() {

                    // While the search box is still attached, closing its drop-down only hides the
                    // keyboard. Once detached, an empty form patient-name field (not the search
                    // box) reloads the unfiltered list.
                    if (autoCompleteView.getWindowToken() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(autoCompleteView.getWindowToken(), 0);
                    } else

                    {
                        if (auto_txt_Patient_Name.getText().length() == 0)
                            showEmptyAfterPatientSearch();
                    }
                    // The list is shown again however the drop-down was closed.
                    patient_card_recycler_view.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
        }

        autoCompleteView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label shows the text as it is typed, before the pause ends and the search
                // runs.
                changedText = s.toString();
                txt_searching_for.setText("// Searching for '" + s + "'");
            }

            @Override
            public void afterTextChanged(final Editable s) {
                changedText = s.toString();
                // Each edit cancels the pending search and schedules a new one after DELAY. Typing
                // "ab" and then "abc" within one second therefore sends a single search for "abc".
                autoCHandler.removeCallbacksAndMessages(null);
                autoCHandler.postDelayed(userStoppedTyping, DELAY);
            }
        });

        addNewPatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPatient();
                ApiServiceFactory.hideKeyboard(getActivity());
            }
        });
    }

    /**
     * Runs a server search for the last typed text, starting again at page 1. It leaves the
     * cleared-search mode, fills the list and hint from the reply, and chooses a paging listener
     * based on whether the search box is empty.
     */
    Runnable userStoppedTyping = new Runnable() {
        @Override
        public void run() {
            isLoadmoreEmptylistner = false;
            // pName keeps the query so later pages ask for the same text even if the box changes.
            pName = changedText.toString();
            pageNo = 1;
            searchPatieProgress.setVisibility(View.VISIBLE);
            txt_searching_for.setText("// Searching for '" + pName + "'");
            if (patientModels != null)
                patientModels.clear();
            Call<ResponseBody> body = apiService.requestSearchPatients("patientSearchopt", sessionId, pName, "1");
            body.clone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        searchPatieProgress.setVisibility(View.GONE);
                        String jsonResponse = response.body().string().toString();
                        if (jsonResponse != null) {
                            // The autocomplete drop-down is closed so it does not cover the new
                            // results.
                            autoCompleteView.dismissDropDown();
                            PateintSearchModels patientModels1 = new Gson().fromJson(jsonResponse, PateintSearchModels.class);
                            patientModels = patientModels1.getPatientModelList();
                            txt_no_PatientsHint.setText("");
                            txt_no_PatientsHint.setVisibility(View.GONE);
                            List<PateintSearchModels.pCount> counts = patientModels1.getpCounts();
                            String count = counts.get(0).getCnt();
                            totalPage = Integer.valueOf(count);
                            // Same page rounding as the first load. For example, a count of 7
                            // gives 2 pages, so a second page is possible.
                            totalPage = (totalPage + 5) / 6;
                            if (patientModels != null) {
                                if (patientModels.size() > 0) {
                                    txt_no_PatientsHint.setVisibility(View.GONE);
                                } else {
                                    txt_no_PatientsHint.setVisibility(View.VISIBLE);
                                    txt_no_PatientsHint.setText("No Patient");
                                }
                            }
                            // The add-patient button stays hidden while search results are shown.
                            addNewPatient.setVisibility(View.GONE);
                            if (patientModels != null && patientModels.size() > 0) {
                                patient_card_recycler_view.removeAllViews();
                                patient_card_recycler_view.setVisibility(View.VISIBLE);
                                patient_card_recycler_view.setHasFixedSize(true);
                                patient_card_recycler_view.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                                patientRecyclerAdapter = new PatientRecyclerAdapter(patientModels, getActivity(), new PatientRecyclerAdapter.CustomItemClickListener() {
                                    @Override
                                    public void CustomItemClickListener(PatientModel mPatientModel) {
                                        setSelectedPatientDetail(mPatientModel);
                                    }
                                }, patient_card_recycler_view);
                                patient_card_recycler_view.setAdapter(patientRecyclerAdapter);
                                if (patientModels.size() > 5 && pageNo < totalPage) {

                                    // An empty query means the search was cleared, so the
                                    // unfiltered pager is used, which itself checks that the box
                                    // is empty.
                                    if (changedText.length() == 0) {
                                        patientRecyclerAdapter.setOnLoadMoreListener(onLoadMoreListener);
                                    }
                                    // The live search text, not the text captured in changedText,
                                    // decides whether the search pager below is attached.
                                    String search_text_pat = autoCompleteView.getText().toString();
                                    if (search_text_pat.length() > 0) {
                                        patientRecyclerAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                                            @Override
                                            public void onLoadMore() {
                                                // The text is checked again at scroll time, so
                                                // clearing the box stops search paging.
                                                String search_text = autoCompleteView.getText().toString();
                                                if (search_text.length() > 0) {
                                                    if (patientModels.size() > 5 && pageNo < totalPage) {
                                                        pageNo++;
                                                        // A null placeholder marks the request in flight,
                                                        // the same pattern onLoadMoreListener uses.
                                                        patientModels.add(null);
                                                        try {
                                                            patientRecyclerAdapter.notifyItemInserted(patientModels.size() - 1);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                        try {
                                                            // Pages use pName, the query the first page was
                                                            // fetched with, not whatever the box holds now.
                                                            Call<ResponseBody> body = apiService.requestSearchPatients("patientSearchopt", sessionId, pName, pageNo + "");
                                                            body.clone().enqueue(new Callback<ResponseBody>() {
                                                                @Override
                                                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                                                    try {
                                                                        // The placeholder is removed first. If that fails, a
                                                                        // second removal attempt is tried and any error from
                                                                        // it is absorbed.
                                                                        patientModels.remove(patientModels.size() - 1);
                                                                    } catch (Exception e) {
                                                                        try {
                                                                            patientModels.remove(patientModels.size());
                                                                        } catch (Exception e1) {
                                                                        }
                                                                    }
                                                                    try {
                                                                        String jsonResponse = response.body().string().toString();
                                                                        PateintSearchModels patientModels1 = new Gson().fromJson(jsonResponse, PateintSearchModels.class);
                                                                        List<PatientModel> patientModelList = patientModels1.getPatientModelList();
                                                                        for (PatientModel patientModel : patientModelList) {
                                                                            patientModels.add(patientModel);
                                                                        }
                                                                        // The full data set is announced and paging
                                                                        // released, so the next scroll to the end can
                                                                        // request another page.
                                                                        patientRecyclerAdapter.notifyDataSetChanged();
                                                                        patientRecyclerAdapter.setLoaded();
                                                                        patient_card_recycler_view.setVisibility(View.VISIBLE);
                                                                    } catch (Exception e) {
                                                                        try {
                                                                            // If parsing fails, the last entry is removed and
                                                                            // loading released so scrolling can trigger a retry.
                                                                            patientModels.remove(patientModels.size() - 1);
                                                                            patientRecyclerAdapter.setLoaded();
                                                                        } catch (Exception ee) {
                                                                            try {
                                                                                patientModels.remove(patientModels.size());
                                                                                patientRecyclerAdapter.setLoaded();
                                                                            } catch (Exception ee1) {
                                                                            }
                                                                        }
                                                                        e.printStackTrace();
                                                                    }
                                                                }

                                                                @Override
                                                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                                                    try {
                                                                        // A failed request removes the placeholder and
                                                                        // releases loading, and the error is otherwise
                                                                        // ignored.
                                                                        patientModels.remove(patientModels.size() - 1);
                                                                        patientRecyclerAdapter.setLoaded();
                                                                    } catch (Exception e) {
                                                                        try {
                                                                            patientModels.remove(patientModels.size());
                                                                            patientRecyclerAdapter.setLoaded();
                                                                        } catch (Exception ee1) {
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            try {
                                                                patientModels.remove(patientModels.size() - 1);
                                                                patientRecyclerAdapter.setLoaded();
                                                            } catch (Exception ee) {
                                                                try {
                                                                    patientModels.remove(patientModels.size());
                                                                    patientRecyclerAdapter.setLoaded();
                                                                } catch (Exception ee1) {
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    }
                                    // The hint stays hidden whenever the results fill more than
                                    // five rows.
                                    txt_no_PatientsHint.setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parse failure, such as a missing count entry, shows "No Patient".
                        txt_no_PatientsHint.setVisibility(View.VISIBLE);
                        txt_no_PatientsHint.setText("No Patient");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network failure hides the spinner, the hint and the keyboard, then shows the
                    // offline toast.
                    searchPatieProgress.setVisibility(View.GONE);
                    txt_no_PatientsHint.setVisibility(View.GONE);
                    ApiServiceFactory.hideKeyboard(getActivity());
                    ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));

                }
            });
        }
    };

    /**
     * Reloads page 1 of the unfiltered list after the search was cleared and switches paging to
     * onLoadmoreEmptyListner. It uses the context field, which initSelectPatientViews sets before
     * syncLocalDb wires the dismiss listener that calls this method.
     */
    private void showEmptyAfterPatientSearch() {
        if (ApiServiceFactory.isNetworkAvailable(context)) {
            // Resets the label to an empty query.
            txt_searching_for.setText("// Searching for ''");
            try {
                patient_card_recycler_view = (RecyclerView) mView.findViewById(R.id.patient_card_recycler_view);
                patient_card_recycler_view.removeAllViews();
                patient_card_recycler_view.setHasFixedSize(true);
                searchPatieProgress.setVisibility(View.VISIBLE);
                if (ApiServiceFactory.isNetworkAvailable(context)) {
                    pageNo = 1;
                    Call<ResponseBody> responseBodyCall = apiService.getPatients("dashboardpats", sessionId, "1");
                    responseBodyCall.clone().enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                searchPatieProgress.setVisibility(View.GONE);
                                String jsonResponse = response.body().string().toString();
                                if (jsonResponse != null) {
                                    // The old list is cleared before it is replaced by the parsed
                                    // page.
                                    if (patientModels != null)
                                        patientModels.clear();
                                    PateintSearchModels patientModels1 = new Gson().fromJson(jsonResponse, PateintSearchModels.class);
                                    patientModels = patientModels1.getPatientModelList();
                                }
                                if (patientModels != null && patientModels.size() > 0) {
                                    txt_no_PatientsHint.setVisibility(View.GONE);
                                    patient_card_recycler_view.removeAllViews();
                                    patient_card_recycler_view.setVisibility(View.VISIBLE);
                                    patient_card_recycler_view.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                                    patientRecyclerAdapter = new PatientRecyclerAdapter(patientModels, getActivity(), new PatientRecyclerAdapter.CustomItemClickListener() {
                                        @Override
                                        public void CustomItemClickListener(PatientModel mPatientModel) {
                                            setSelectedPatientDetail(mPatientModel);
                                        }
                                    }, patient_card_recycler_view);
                                    // The flag is set before the listener is attached, so
                                    // onLoadmoreEmptyListner acts and onLoadMoreListener stays
                                    // idle.
                                    isLoadmoreEmptylistner = true;
                                    patientRecyclerAdapter.setOnLoadMoreListener(onLoadmoreEmptyListner);
                                    patient_card_recycler_view.setAdapter(patientRecyclerAdapter);
                                } else {
                                    // An empty page shows the hint and hides the list.
                                    txt_no_PatientsHint.setVisibility(View.VISIBLE);
                                    patient_card_recycler_view.setVisibility(View.GONE);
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Offline, a toast is shown and the search box and button are wired again through
            // syncLocalDb.
            ApiServiceFactory.showToastNotInternet(context, context.getString(R.string.msg_connect_internet));
            syncLocalDb();
        }
    }

    /**
     * Runs only when patientModels is non-null. It then replaces the list with the patients stored
     * locally by PatientDbAdapter and gives them to the form's autocomplete field through the
     * custom drop-down layout.
     */
    private void setPatientFilterAdapter() {
        if (patientModels != null) {
            patientModels = new PatientDbAdapter().getPatients();
            adapter = new AutoCompletePatientAdapter(getActivity(), patientModels);
            adapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
            auto_txt_Patient_Name.setAdapter(adapter);
        }
    }

    /**
     * Callback type stored in the fragment's listener field by DelayedTextWatcher.
     */
    public interface DelayedTextWatcherListener {
        void onTimeout(CharSequence text);
    }

    /**
     * EasyPermissions calls this again after GET_ACCOUNTS is granted. With the permission, a saved
     * account name is applied to the shared credential and the booking continues. Without a saved
     * name, the account picker opens and its result arrives in onActivityResult. mCredential must
     * already be set by the save listener.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
    private void chooseAccount() {
        if (EasyPermissions.hasPermissions(
                getActivity(), Manifest.permission.GET_ACCOUNTS)) {
            String accountName = getActivity().getPreferences(Context.MODE_PRIVATE)
                    .getString(PREF_ACCOUNT_NAME, null);
            if (accountName != null) {
                mCredential.setSelectedAccountName(accountName);
                // The factory keeps the credential with its account set, so later saves skip the
                // picker.
                ApiServiceFactory.setmCredential(mCredential);
                getResultsFromApi();
            } else {
                // Start a dialog from which the user can choose an account
                startActivityForResult(
                        mCredential.newChooseAccountIntent().putExtra("overrideTheme", 1),
                        REQUEST_ACCOUNT_PICKER);
            }
        } else {
            // Request the GET_ACCOUNTS permission via a user dialog
            EasyPermissions.requestPermissions(
                    this,
                    "This app needs to access your Google account (via Contacts).",
                    REQUEST_PERMISSION_GET_ACCOUNTS,
                    Manifest.permission.GET_ACCOUNTS);
        }
    }

    /**
     * Results are passed to EasyPermissions so its callbacks and the annotated chooseAccount can
     * run.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Inserts the calendar event off the UI thread. It reads appDate, appointments, clidetail and
     * mPatientModel, which must be set before execute. status turns false on any failure, and
     * onPostExecute then only closes the dialog instead of booking.
     */
    private class MakeRequestTask extends AsyncTask<String, String, Void> {
        private com.google.api.services.calendar.Calendar mService = null;
        private boolean status = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog replaces the field's value and is shown at once, so doAppointment later
            // dismisses this one.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            // The Calendar service uses the app's server_url resource as its root URL and the
            // shared credential. It is built here, on the UI thread, before the background work
            // starts.
            mService = new com.google.api.services.calendar.Calendar.Builder(
                    transport, jsonFactory, mCredential)
                    .setApplicationName("Jithya")
                    .setRootUrl(getString(R.string.server_url))
                    .build();
        }

        @Override
        protected Void doInBackground(String... strings) {
            // appDate is converted by ApiServiceFactory.getMysqlFormat and read in UTC.
            com.google.api.client.util.DateTime dateTime = new DateTime(ApiServiceFactory.getMysqlFormat(appDate), TimeZone.getTimeZone("UTC"));
            // The clinic's name and address lines from clidetail become the event title and
            // location, and the treatments, doctor and status become the description.
            Event event = new Event()
                    .setSummary("Appointment at " + clidetail.getCname())
                    .setLocation(clidetail.getAddress1() + "\n ," + clidetail.getAddress2() + "\n ," + clidetail.getArea())
                    .setDescription("Treatments :" + appointments.getTreatments()
                            + "\nCreator: " + appointments.getDocname() + "\n Status: " + appointments.getStatus());
            EventDateTime start = new EventDateTime()
                    .setDateTime(dateTime)
                    .setTimeZone("America/Los_Angeles");
            event.setStart(start);
            // The end time is computed from appDate in the same way as the start.
            com.google.api.client.util.DateTime endDateTime = new DateTime(ApiServiceFactory.getMysqlFormat(appDate), TimeZone.getTimeZone("UTC"));
            EventDateTime end = new EventDateTime()
                    .setDateTime(endDateTime)
                    .setTimeZone("America/Los_Angeles");
            event.setEnd(end);

            // An email reminder one day before (24 × 60 = 1440 minutes) and a popup 10 minutes
            // before.
            EventReminder[] reminderOverrides = new EventReminder[]{
                    new EventReminder().setMethod("email").setMinutes(24 * 60),
                    new EventReminder().setMethod("popup").setMinutes(10),
            };
            // Turning off default reminders makes only the two overrides above apply.
            Event.Reminders reminders = new Event.Reminders()
                    .setUseDefault(false)
                    .setOverrides(Arrays.asList(reminderOverrides));
            event.setReminders(reminders);
            String emailId = mPatientModel.getEmail();
            // The patient is added as an attendee only when an email is present. TextUtils.isEmpty
            // also treats null as empty.
            if (emailId != null && !TextUtils.isEmpty(emailId)) {
                EventAttendee[] attendees = new EventAttendee[]{
                        new EventAttendee().setEmail(mPatientModel.getEmail())
                };
                event.setAttendees(Arrays.asList(attendees));
            }
            try {
                // Inserts into the account's "primary" calendar. The returned event id is stored
                // on appointments, and doAppointment sends it to the server.
                event = mService.events().insert("primary", event).execute();
                appointments.setCalendarEveId(event.getId());
            } catch (UserRecoverableAuthIOException e) {
                status = false;
                startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
            } catch (Exception e) {
                status = false;
                e.printStackTrace();
                ApiServiceFactory.showToast(getActivity(), "Error During Calendar Sync");
                List<Appointments> appointmentsList = new ArrayList<>();
                appointmentsList.add(appointments);
                new AppoinmentDbAdapter().insertOrUpdate(appointmentsList);
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The booking is posted only after a successful calendar insert.
            if (status) {
                doAppointment(appointments);
            } else {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Reached through cancel(true) in doInBackground; it only closes the dialog.
            progressDialog.dismiss();
        }
    }

    /**
     * True only when Play services reports SUCCESS for this device.
     */
    private boolean isGooglePlayServicesAvailable() {
        final int connectionStatusCode =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity());
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Shows the Play services error dialog only for errors the user can resolve. Any other status
     * shows nothing.
     */
    private void acquireGooglePlayServices() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        final int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(getActivity());
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        }
    }

    /**
     * The dialog's result returns as REQUEST_GOOGLE_PLAY_SERVICES, and on RESULT_OK
     * onActivityResult calls getResultsFromApi again.
     */
    void showGooglePlayServicesAvailabilityErrorDialog(
            final int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        Dialog dialog = apiAvailability.getErrorDialog(
                getActivity(),
                connectionStatusCode,
                REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    /**
     * Checks fields in a fixed order and stops at the first failure with one toast, focusing that
     * field where it can. The order is patient, date, time, interval, doctor, then treatment. With
     * no patient and no date, only "Select Patient" is shown.
     */
    private boolean isValid() {
        boolean isValid = true;
        // The default empty mPatientModel fails this check, so a patient has to be picked first.
        if (mPatientModel.getName() == null || mPatientModel.getName().equals("")) {
            Toast.makeText(getActivity(), "Select Patient", Toast.LENGTH_SHORT).show();
            isValid = false;
        } else if (edt_Date_Picker.getText().toString().trim().equals("")) {
            edt_Date_Picker.requestFocus();
            Toast.makeText(getActivity(), "Date Is Required", Toast.LENGTH_SHORT).show();
            isValid = false;
        } else if (edt_Time_Picker.getText().toString().trim().equals("")) {
            edt_Time_Picker.requestFocus();
            Toast.makeText(getActivity(), "Time Is Required", Toast.LENGTH_SHORT).show();
            isValid = false;
        } else if (spn_time_intervals.getSelectedItem().toString().trim().equals("")) {
            spn_time_intervals.requestFocus();
            Toast.makeText(getActivity(), "Select Intervals", Toast.LENGTH_SHORT).show();
            isValid = false;
        } else if (spn_DoctorNames.getSelectedItem().toString().trim().equals("")) {
            spn_DoctorNames.requestFocus();
            Toast.makeText(getActivity(), "Please Select Doctor", Toast.LENGTH_SHORT).show();
            isValid = false;
        } else if (spn_DoctorNames.getSelectedItem().toString().trim().equals("Select Doctor")) {
            spn_DoctorNames.requestFocus();
            Toast.makeText(getActivity(), "Please Select Doctor", Toast.LENGTH_SHORT).show();
            isValid = false;
        } else if (spn_DoctorNames.getSelectedItem().toString().trim().equals("Add Doctor")) {
            spn_DoctorNames.requestFocus();
            Toast.makeText(getActivity(), "Please Select Doctor", Toast.LENGTH_SHORT).show();
            isValid = false;
        } else if (spn_Treatments.getSelectedItem().toString().trim().equals("")) {
            spn_Treatments.requestFocus();
            Toast.makeText(getActivity(), "Please Select Treatment", Toast.LENGTH_SHORT).show();
            isValid = false;
        } else if (spn_Treatments.getSelectedItem().toString().trim().equals("Add Treatment")) {
            spn_Treatments.requestFocus();
            Toast.makeText(getActivity(), "Please Select Treatment", Toast.LENGTH_SHORT).show();
            isValid = false;
        } else if (spn_Treatments.getSelectedItem().toString().trim().equals("Select Treatment")) {
            spn_Treatments.requestFocus();
            Toast.makeText(getActivity(), "Please Select Treatment", Toast.LENGTH_SHORT).show();
            isValid = false;
        }
        return isValid;
    }

    /**
     * The list is the doctor names followed by "Select Doctor" and "Add Doctor". With three
     * doctors it has five entries, index 3 is the hint it starts on and index 4 opens the add
     * dialog. Nothing is built if doctorsList is null.
     */
    private void setDoctorNamesAdapter() {
        if (doctorsList != null) {
            listDoctorNames = new ArrayList<String>();
            for (Doctors doctors : doctorsList) {
                listDoctorNames.add(doctors.getName());
            }
            listDoctorNames.add("Select Doctor");
            listDoctorNames.add("Add Doctor");
            final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spn_custom_dropdown, listDoctorNames) {
                @Override
                public View getDropDownView(int position, View convertView,
                                            ViewGroup parent) {
                    Context ctx = getActivity();
                    View mView = super.getDropDownView(position, convertView, parent);
                    View v = mView;
                    TextView tv = (TextView) v;
                    // Only the last entry, "Add Doctor", is drawn white on green and centred.
                    // Every other row is black on white and left-aligned.
                    if (position == listDoctorNames.size() - 1) {
                        tv.setTextColor(Color.WHITE);
                        tv.setBackgroundColor(ctx.getResources().getColor(R.color.color_green));
                        tv.setGravity(Gravity.CENTER);
                    } else {
                        tv.setTextColor(Color.BLACK);
                        tv.setBackgroundColor(Color.WHITE);
                        tv.setGravity(Gravity.LEFT);
                    }
                    return mView;
                }
            };
            spinnerArrayAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
            spn_DoctorNames.setAdapter(spinnerArrayAdapter);
            // count − 2 selects "Select Doctor", the second-to-last entry.
            spn_DoctorNames.setSelection(spinnerArrayAdapter.getCount() - 2); //display hint
            // The listener is replaced together with the adapter, so every rebuild gets a new one.
            spn_DoctorNames.setOnItemSelectedListener(new DocrnameSelectedListner());
        }
    }

    /**
     * The choices come from the arry_time_intervals resource. The listener turns the chosen
     * position into the 1-based intervel value.
     */
    private void setTimeIntervalsAdapter() {
        ArrayAdapter<String> timeIntervalAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spn_custom_dropdown, getResources().getStringArray(R.array.arry_time_intervals));
        timeIntervalAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_time_intervals.setAdapter(timeIntervalAdapter);
        spn_time_intervals.setOnItemSelectedListener(new IntervalSelectedListner());
    }

    /**
     * Opens the Add Doctor dialog. Cancel rebuilds the doctor spinner, which moves the selection
     * back to the hint. Submit checks name, mobile and email in that order, shows one snackbar for
     * the first empty field, and needs a session and network before calling addDoctor.
     */
    private void showCustomView(final Doctors doctors) {

        MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                .title("Add Doctor")
                .customView(R.layout.dialog_add_doctor, true)
                .positiveText(R.string.str_Submit)
                .negativeText(R.string.str_Cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Rebuilding the adapter moves the spinner off "Add Doctor", so choosing
                        // it again fires the selection listener again.
                        setDoctorNamesAdapter();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (sessionId != null) {
                            boolean isValid = true;
                            if (input_docName.getText().toString().trim().equals("")) {

                                // The snackbar is anchored to the activity's content view because
                                // the dialog has no layout of its own to attach to.
                                Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.required_docName, Snackbar.LENGTH_LONG).show();
                                isValid = false;
                            } else if (input_mobile.getText().toString().trim().equals("")) {
                                Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.required_mobile, Snackbar.LENGTH_LONG).show();
                                isValid = false;
                            } else if (input_email.getText().toString().trim().equals("")) {
                                Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.required_email, Snackbar.LENGTH_LONG).show();
                                isValid = false;
                            }
                            if (isValid) {
                                boolean isNetwork = ApiServiceFactory.isNetworkAvailable(getActivity());
                                if (isNetwork) {
                                    //call web service for fetch data
                                    final Doctors doctors = new Doctors();
                                    doctors.setEmail(input_email.getText().toString());
                                    doctors.setNumber(input_mobile.getText().toString());
                                    doctors.setName(input_docName.getText().toString());
                                    // The country name code comes from the dialog's picker, which
                                    // was preset to phoneCode before the dialog was shown.
                                    String phondCode=country_Code_add_doc.getSelectedCountryNameCode();
                                    Call<ResponseBody> responseBodyCall = apiService.requestAddDoctor("addDoctor",
                                            sessionId, input_docName.getText().toString(),
                                            input_mobile.getText().toString(),
                                            input_email.getText().toString(), "",phondCode);
                                    responseBodyCall.clone().enqueue(new Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                            Snackbar.make(getActivity().findViewById(android.R.id.content), "Doctor Added Successfully", Snackbar.LENGTH_LONG).show();
                                            try {
                                                String jsonResponse = response.body().string().toString();
                                                // Runs only for a non-empty body. If the reply lacks
                                                // "ide", the doctor is still saved and added, just
                                                // without an id.
                                                if (response != null & jsonResponse.length() > 0) {
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(jsonResponse);
                                                        String ide = jsonObject.get("ide").toString();
                                                        doctors.setId(ide);
                                                    } catch (Exception e) {
                                                    }
                                                    // The new doctor is written to the local doctors
                                                    // table before the spinner is updated.
                                                    DoctorsDbAdatper doctorsDbAdatper = new DoctorsDbAdatper();
                                                    List<Doctors> doctorsList = new ArrayList<Doctors>();
                                                    doctorsList.add(doctors);
                                                    doctorsDbAdatper.insertOrUpdate(doctorsList);
                                                    addDoctorAdapter(doctors);
                                                }
                                            } catch (Exception e) {

                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                                        }
                                    });
                                }
                            }
                        }
                    }
                }).build();
        // The input fields are looked up after build() but before show(). The submit callback
        // reads these fields when it runs.
        input_docName = (EditText) materialDialog.getCustomView().findViewById(R.id.input_docName);
        input_email = (EditText) materialDialog.getCustomView().findViewById(R.id.input_email);
        input_mobile = (EditText) materialDialog.getCustomView().findViewById(R.id.input_mobile);
        country_Code_add_doc = (CountryCodePicker) materialDialog.getCustomView().findViewById(R.id.country_Code_add_doc);
        // The dialog's country picker starts on the clinic or patient code when one is known.
        if (!TextUtils.isEmpty(phoneCode)) {
            country_Code_add_doc.setCountryForNameCode(phoneCode);
        }
        materialDialog.show();
    }

    /**
     * The two trailing labels are taken off, the new name is appended and the labels are added
     * back, so they stay last. With three doctors: 5 entries, minus 2 gives 3, plus the new name
     * gives 4, plus the labels gives 6.
     */
    public void addDoctorAdapter(Doctors doctors) {
        listDoctorNames.remove(listDoctorNames.size() - 1);
        listDoctorNames.remove(listDoctorNames.size() - 1);
        listDoctorNames.add(doctors.getName());
        listDoctorNames.add("Select Doctor");
        listDoctorNames.add("Add Doctor");
        // The doctor is also added to doctorsList so the selection listener can find its id and
        // mobile by name.
        doctorsList.add(doctors);
        adapterDoctorNames = new ArrayAdapter<String>(getActivity(), R.layout.spn_custom_dropdown, listDoctorNames) {
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                Context ctx = getActivity();
                View mView = super.getDropDownView(position, convertView, parent);
                View v = mView;
                TextView tv = (TextView) v;
                // Same styling rule: only the final "Add Doctor" row is highlighted.
                if (position == listDoctorNames.size() - 1) {
                    tv.setTextColor(Color.WHITE);
                    tv.setBackgroundColor(ctx.getResources().getColor(R.color.color_green));
                    tv.setGravity(Gravity.CENTER);
                } else {
                    tv.setTextColor(Color.BLACK);
                    tv.setBackgroundColor(Color.WHITE);
                    tv.setGravity(Gravity.LEFT);
                }
                return mView;
            }
        };
        adapterDoctorNames.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_DoctorNames.setAdapter(adapterDoctorNames);
        // size − 3 selects the new doctor, just before the two labels. The listener then copies
        // its id and mobile into selectedDocId and selectDocMobile.
        spn_DoctorNames.setSelection(listDoctorNames.size() - 3); //display hint
        spn_DoctorNames.setOnItemSelectedListener(new DocrnameSelectedListner());
    }

    public void onItemsLoadComplete() {
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Passes the value to the host only while the fragment is attached. After onDetach it does
     * nothing.
     */
    public void onButtonPressed(String param) {
        if (mListener != null) {
            mListener.onFragmentInteraction(param);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interaction interface, or attaching fails at once
        // with a RuntimeException.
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
        // Cleared so onButtonPressed stops calling into a detached host.
        mListener = null;
    }

    /**
     * Each OK result calls getResultsFromApi again. Other result codes do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode == RESULT_OK) {
                    getResultsFromApi();
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                // A picked account name is saved in the activity's private preferences under
                // accountName and set on the credential, so chooseAccount can reuse it next time.
                if (resultCode == RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        SharedPreferences settings =
                                getActivity().getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString(PREF_ACCOUNT_NAME, accountName);
                        editor.apply();
                        mCredential.setSelectedAccountName(accountName);
                        getResultsFromApi();
                    }
                }
                break;
            case REQUEST_AUTHORIZATION:
                if (resultCode == RESULT_OK) {
                    getResultsFromApi();
                }
                break;
        }
    }

    /**
     * A missing sync preference and "ON" take the same path: check Play services, then ask for an
     * account if none is chosen, otherwise start MakeRequestTask. In the dialog, OK leads to
     * chooseAccount and Cancel books without an event. Any other preference value books at once
     * with an empty calendar id. The progress dialog created by the save listener is shown on the
     * direct-booking paths.
     */
    private void getResultsFromApi() {
        String isSynced = ApiServiceFactory.getCalendarSyncPref(getActivity());
        if (isSynced == null) {
            if (!isGooglePlayServicesAvailable()) {
                acquireGooglePlayServices();
            } else if (mCredential.getSelectedAccountName() == null) {
                new MaterialDialog.Builder(getActivity())
                        .title("Reminder")
                        .content("Use Google's Calendar Sync")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                chooseAccount();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                try {
                                    progressDialog.show();
                                    // An empty calendar id tells the server no event exists for
                                    // this booking.
                                    appointments.setCalendarEveId("");
                                    doAppointment(appointments);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .positiveText("OK")
                        .negativeText("Cancel")
                        .show();
            } else {
                // Play services and an account are both ready, so the event is inserted before the
                // booking is posted.
                new MakeRequestTask().execute();
            }
        } else if (isSynced != null && isSynced.equals("ON")) {
            if (!isGooglePlayServicesAvailable()) {
                acquireGooglePlayServices();
            } else if (mCredential.getSelectedAccountName() == null) {
                new MaterialDialog.Builder(getActivity())
                        .title("Reminder")
                        .content("Use Google's Calendar Sync")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                chooseAccount();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                progressDialog.show();
                                appointments.setCalendarEveId("");
                                doAppointment(appointments);
                            }
                        })
                        .positiveText("OK")
                        .negativeText("Cancel")
                        .show();
            } else {
                new MakeRequestTask().execute();
            }
        } else {
            // Sync is off, so the booking is posted right away without a calendar event.
            progressDialog.show();
            appointments.setCalendarEveId("");
            doAppointment(appointments);
        }
    }

    /**
     * Posts the booking with the patient, the selected treatment and doctor texts, appDate, both
     * SMS flags, the calendar id, the interval and the current country code. If the reply has a
     * non-empty appid, the appointment is filled from the reply and the form, and the status
     * screen opens.
     */
    private void doAppointment(final Appointments appointments1) {
        final List<Appointments> appointmentsList = new ArrayList<>();
        // phoneCode is overwritten with the code currently shown in the form's picker before it is
        // sent.
        phoneCode=countryCodePicker.getSelectedCountryNameCode();
        Call<ResponseBody> responseBodyCall = apiService.expateintAppmt("insSch", sessionId, mPatientModel.getName(), mPatientModel.getPatientid(),
                mPatientModel.getProfileid(), mPatientModel.getMobile(),
                spn_Treatments.getSelectedItem().toString(),
                spn_DoctorNames.getSelectedItem().toString(),
                selectedDocId, selectDocMobile, appDate, sendSmsmPatient,
                sendSmsDoctor, appointments1.getCalendarEveId(), intervel,phoneCode);
        responseBodyCall.clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Reset first so an error path never parses the body of an earlier request.
                result = null;
                try {
                    result = response.body().string().toString();
                    if (result != null) {

                        // The reply's appid, rawdate, starttime and endtime are required. A
                        // missing key throws, and the outer catch shows error_msg instead.
                        JSONObject jsonO = new JSONObject(result);
                        String appid = jsonO.get("appid").toString();
                        if (appid.length() > 0) {
                            appointments1.setAppid(appid);
                            appointments1.setPatientid(mPatientModel.getPatientid());
                            appointments1.setCalendarEveId(appointments1.getCalendarEveId());
                            appointments1.setProfileid(mPatientModel.getProfileid());
                            appointments1.setRawdate(jsonO.get("rawdate").toString());
                            appointments1.setDate(edt_Date_Picker.getText().toString());
                            appointments1.setPatientid(selectPatientId);
                            appointments1.setPname(mPatientModel.getName());
                            appointments1.setPmobile(mPatientModel.getMobile());
                            appointments1.setTreatments(spn_Treatments.getSelectedItem().toString());
                            appointments1.setDocid(selectedDocId);
                            appointments1.setDocname(spn_DoctorNames.getSelectedItem().toString());
                            appointments1.setStatus("Check-in");
                            appointments1.setTime(jsonO.get("starttime").toString());
                            appointments1.setEndTime(jsonO.get("endtime").toString());
                            appointments1.setImgUrl(mPatientModel.getImgUrl());
                            appointments1.setdocMobile(selectDocMobile);
                            appointmentsList.add(appointments1);
                        }
                    }
                    // The toast and the navigation need the host to be a DashboardActivity. A
                    // failed cast or a missing success_msg is caught here, and the screen stays
                    // open.
                    try {
                        progressDialog.dismiss();
                        DashboardActivity activity = (DashboardActivity) getActivity();
                        JSONObject jsonObject = new JSONObject(result);
                        ApiServiceFactory.showToast(activity, jsonObject.getString("success_msg"));
                        Intent intent = new Intent(activity, AppointmentStatusActivty.class);
                        intent.putExtra("appt", appointments1);
                        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing status
                        // screen. The host is then finished so the form is not left behind.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    try {
                        // The error text comes from the same stored body. If that body is null or
                        // has no error_msg, only the stack trace is printed.
                        JSONObject jsonObject = new JSONObject(result);
                        String errorMessage = jsonObject.get("error_msg").toString();
                        ApiServiceFactory.showToast(getActivity(), errorMessage);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                // A network failure closes the dialog and shows a short error toast.
                ApiServiceFactory.showToast(getActivity(), "error during");
            }
        });
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

    }

    /**
     * The UUID's text form starts with hex digits, so the first eight bytes read as a big-endian
     * long are ASCII codes below 0x80. The long is therefore never negative and prints in base 36
     * without a sign. Only those first eight characters affect the result.
     */
    public static String shortUUID() {
        UUID uuid = UUID.randomUUID();
        long l = ByteBuffer.wrap(uuid.toString().getBytes()).getLong();
        return Long.toString(l, Character.MAX_RADIX);
    }

    /**
     * Contract the host must meet (checked in onAttach); onButtonPressed calls it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String id);
    }

    /**
     * Passes only the activity to its parent, so the orientation and reverse arguments are
     * ignored, and the manager uses LinearLayoutManager's defaults, vertical and not reversed. A
     * layout pass that hits IndexOutOfBoundsException is dropped instead of crashing. The patient
     * lists here are cleared, grown and shrunk in place around adapter notifications.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {

        public WrapContentLinearLayoutManager(FragmentActivity activity, int i, boolean b) {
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
     * Acts only when the list has more than one entry. The last entry opens the add-doctor dialog,
     * or finishes the activity without a session. The hint entry changes nothing, so the previous
     * id and mobile remain. Any other entry is matched by name, ignoring case, against
     * doctorsList, and with duplicate names the last match wins.
     */
    public class DocrnameSelectedListner implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (listDoctorNames.size() > 1) {
                if (position == parent.getAdapter().getCount() - 1) {
                    if (sessionId != null) {
                        showCustomView(new Doctors());
                    } else {
                        getActivity().finish();
                    }
                } else {
                    if (position != parent.getAdapter().getCount() - 2) {
                        String dName = spn_DoctorNames.getSelectedItem().toString();
                        for (Doctors currentDoctor : doctorsList) {
                            if (dName.equalsIgnoreCase(currentDoctor.getName())) {
                                selectedDocId = currentDoctor.getId();
                                selectDocMobile = currentDoctor.getNumber();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    /**
     * Hides the keyboard on each pick. Choosing the last entry opens the add-treatment view when a
     * session exists and finishes the activity otherwise.
     */
    private class TreatmentSelectedListner implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            ApiServiceFactory.hideKeyboard(getActivity());
            if (listTreatmentNames.size() > 1) {
                if (position == parent.getAdapter().getCount() - 1) {
                    if (sessionId != null) {
                        ApiServiceFactory.showAddTreatmentCustomView(getActivity(), sessionId, null, "isExistApp");
                    } else {
                        getActivity().finish();
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Both branches store position + 1, so position 0 becomes "1" and position 2 becomes "3".
     */
    public class IntervalSelectedListner implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            intervel = "";
            if (position == 0) {
                intervel = (position + 1) + "";
            } else {
                intervel = (position + 1) + "";
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Writes day-month-year without zero padding. The picker's month is 0-based, so dayOfMonth 5
     * with monthOfYear 2 gives "5-3-" followed by the year.
     */
    public class DateListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            String date = dayOfMonth + "-" +
                    (monthOfYear + 1) + "-" +
                    year;
            edt_Date_Picker.setText(date);
        }
    }

    /**
     * Stores two forms of the time. The tag is zero-padded 24-hour HH:mm and goes into appDate;
     * the text is 12-hour with AM/PM for display. 0:07 becomes tag "00:07" and text "12:07 AM",
     * and 15:05 becomes "15:05" and "3:05 PM". Seconds are ignored.
     */
    public class TimeListner implements TimePickerDialog.OnTimeSetListener {
        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
            String hour_of_day = (hourOfDay < 10) ? "0" + hourOfDay : "" + hourOfDay;
            String minute_of_day = (minute < 10) ? "0" + minute : "" + minute;
            String tag = hour_of_day + ":" + minute_of_day;
            String AM_PM = " AM";
            if (hourOfDay >= 12) {
                AM_PM = " PM";
                // Hours 13 to 23 lose 12. Hour 12 stays 12 and gets PM. Midnight becomes 12 AM.
                if (hourOfDay >= 13 && hourOfDay < 24) {
                    hourOfDay -= 12;
                } else {
                    hourOfDay = 12;
                }
            } else if (hourOfDay == 0) {
                hourOfDay = 12;
            }
            String time = hourOfDay + ":" + ((minute < 10) ? "0" + minute : minute) + AM_PM;
            edt_Time_Picker.setText(time);
            edt_Time_Picker.setTag(tag);
        }
    }

    /**
     * class that wait for user to finish typing
     */
    public class DelayedTextWatcher implements TextWatcher {


        /**
         * Default constructor
         */
        public DelayedTextWatcher() {
        }

        /**
         * The listener is stored in the fragment's field, so every watcher instance shares it.
         */
        public DelayedTextWatcher(DelayedTextWatcherListener listener) {
            ExistingAddPatientFragment.this.listener = listener;
        }

        /**
         * Restarts the idle timer each time the input changes
         *
         * @param s      The current value fo the input
         * @param start  start of the changed range
         * @param before length of the replaced text
         * @param count  length of the new text
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The label updates even for a skipped change. A pending bypass consumes exactly one
            // change. Any other change restarts the idle timer, so a search runs idle_min
            // milliseconds (2000 by default) after the last keystroke.
            txt_searching_for.setText("// Searching for '" + s + "'");
            if (ignoreNextChange) {
                ignoreNextChange = false;
                return;
            }
                last_text_edit=System.currentTimeMillis();
                text = s;
                h.removeCallbacks(input_finish_checker);
                h.postDelayed(input_finish_checker, idle_min);
        }


        /* Searches for the typed text once the user has stopped typing */
        private Runnable input_finish_checker = new Runnable() {
            // Searches page 1 for the text captured at the last keystroke. While waiting it hides
            // the list and shows "Loading..." in the hint. The reply rebuilds the list, and more
            // than five rows with pages remaining attach a pager that keeps the same pName.
            public void run() {
                changedText = text.toString();
                pName = changedText.toString();
                pageNo = 1;
                patient_card_recycler_view.setVisibility(View.GONE);
                patient_card_recycler_view.removeAllViews();
                txt_no_PatientsHint.setVisibility(View.VISIBLE);
                txt_no_PatientsHint.setText("Loading...");
                searchPatieProgress.setVisibility(View.VISIBLE);
                txt_searching_for.setText("// Searching for '" + pName + "'");
                Call<ResponseBody> body = apiService.requestSearchPatients("patientSearchopt", sessionId, pName, "1");
                body.clone().enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            searchPatieProgress.setVisibility(View.GONE);
                            String jsonResponse = response.body().string().toString();
                            if (jsonResponse != null) {
                                autoCompleteView.dismissDropDown();
                                PateintSearchModels patientModels1 = new Gson().fromJson(jsonResponse, PateintSearchModels.class);
                                patientModels = patientModels1.getPatientModelList();
                                txt_no_PatientsHint.setText("");
                                txt_no_PatientsHint.setVisibility(View.GONE);
                                List<PateintSearchModels.pCount> counts = patientModels1.getpCounts();
                                String count = counts.get(0).getCnt();
                                totalPage = Integer.valueOf(count);
                                // Integer division with no rounding: a count of 20 gives 3 and a
                                // count of 13 gives 2.
                                totalPage = totalPage / 6;
                                if (patientModels != null) {
                                    if (patientModels.size() > 0) {
                                        txt_no_PatientsHint.setVisibility(View.GONE);
                                    } else {
                                        txt_no_PatientsHint.setVisibility(View.VISIBLE);
                                        txt_no_PatientsHint.setText("No Patient");
                                    }
                                }
                                addNewPatient.setVisibility(View.GONE);
                                if (patientModels != null && patientModels.size() > 0) {
                                    patient_card_recycler_view.removeAllViews();
                                    patient_card_recycler_view.setVisibility(View.VISIBLE);
                                    patient_card_recycler_view.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                                    patientRecyclerAdapter = new PatientRecyclerAdapter(patientModels, getActivity(), new PatientRecyclerAdapter.CustomItemClickListener() {
                                        @Override
                                        public void CustomItemClickListener(PatientModel mPatientModel) {
                                            setSelectedPatientDetail(mPatientModel);
                                        }
                                    }, patient_card_recycler_view);
                                    patient_card_recycler_view.setAdapter(patientRecyclerAdapter);
                                    if (patientModels.size() > 5 && pageNo < totalPage) {
                                        patientRecyclerAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                                            @Override
                                            public void onLoadMore() {
                                                // Pages only while more than five rows are loaded,
                                                // asking for the next page of the same query.
                                                if (patientModels.size() > 5) {
                                                    pageNo++;
                                                    if (pageNo > 1) {
                                                        ApiServiceFactory.hideKeyboard(getActivity());
                                                    }
                                                    Call<ResponseBody> body = apiService.requestSearchPatients("patientSearchopt", sessionId, pName, pageNo + "");
                                                    body.clone().enqueue(new Callback<ResponseBody>() {
                                                        @Override
                                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                                            try {
                                                                String jsonResponse = response.body().string().toString();
                                                                PateintSearchModels patientModels1 = new Gson().fromJson(jsonResponse, PateintSearchModels.class);
                                                                List<PatientModel> patientModelList = patientModels1.getPatientModelList();
                                                                for (PatientModel patientModel : patientModelList) {
                                                                    patientModels.add(patientModel);
                                                                }
                                                                patient_card_recycler_view.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                                                                patientRecyclerAdapter = new PatientRecyclerAdapter(patientModels, getActivity(), new PatientRecyclerAdapter.CustomItemClickListener() {
                                                                    @Override
                                                                    public void CustomItemClickListener(PatientModel mPatientModel) {
                                                                        setSelectedPatientDetail(mPatientModel);
                                                                    }
                                                                }, patient_card_recycler_view);
                                                                patientRecyclerAdapter.notifyDataSetChanged();
                                                                patient_card_recycler_view.setVisibility(View.VISIBLE);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                                                        }
                                                    });
                                                }
                                            }
                                        });
                                        txt_no_PatientsHint.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            txt_no_PatientsHint.setVisibility(View.VISIBLE);
                            txt_no_PatientsHint.setText("No Patient");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
            }
        };

        @Override
        public void afterTextChanged(Editable s) {
            // The label shows the final text after each change.
            txt_searching_for.setText("// Searching for '" + s + "'");
            if (s.toString().isEmpty()) {
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Use this function to determine how long the time out will be
         *
         * @param timeout the time in milli seconds
         */
        public void setTimeout(long timeout) {
            // Changes the shared idle_min, so it applies from the next keystroke and to every
            // watcher instance.
            idle_min = timeout;
        }

        /**
         * Sets the listener for typing timeouts
         *
         * @param listener the listener to store
         */
        public void setListener(DelayedTextWatcherListener listener) {
            // Replaces the shared listener field.
            ExistingAddPatientFragment.this.listener = listener;
        }

        /**
         * Makes the watcher ignore the very next text change
         */
        public void bypassNextChange() {
            // Sets the shared flag so the next onTextChanged neither restarts the timer nor
            // searches.
            ignoreNextChange = true;
        }
    }
}
