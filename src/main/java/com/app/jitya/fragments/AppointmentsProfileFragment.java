/*
 * Shows one patient's appointment history and lets the user reschedule an appointment, message the
 * patient about it, or book a new one. On load, an online device fetches the first page from the
 * server in LoadappsBackground, stores it in the local appointments table and reads that table
 * back; offline, it reads the table directly. setAdapter binds the list and fetches further pages
 * as the user scrolls. Booking runs through scheduleAppointmentLisnter, then getResultsFromApi,
 * which may create a calendar event in MakeRequestTask, then doAppointment. Along that path the
 * shared appointments, appDate and mCredential fields carry data between the steps.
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
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidbuts.multispinnerfilter.KeyPairBoolData;
import com.androidbuts.multispinnerfilter.MultiSpinnerSearch;
import com.androidbuts.multispinnerfilter.SpinnerListener;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.LoginActivity;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.adapters.OnLoadMoreListener;
import com.app.jitya.adapters.ProfilAppoAdapter;
import com.app.jitya.dbAdapters.AppoinmentDbAdapter;
import com.app.jitya.dbAdapters.ClidetailsDbAdapter;
import com.app.jitya.dbAdapters.DoctorsDbAdatper;
import com.app.jitya.models.Appointments;
import com.app.jitya.models.Clidetail;
import com.app.jitya.models.Dashboardapp;
import com.app.jitya.models.Doctors;
import com.app.jitya.models.PatientModel;
import com.app.jitya.models.ProfileApts;
import com.app.jitya.models.Treatment;
import com.app.jitya.utils.ImageTrans_CircleTransform;
import com.app.jitya.utils.MyPatientProgressDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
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
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Use the {@link AppointmentsProfileFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AppointmentsProfileFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View mView;
    /**
     * Host activity, cast in onCreateView; it supplies the selected patient and receives booked
     * appointments, so a host of any other type fails at that cast.
     */
    DashboardActivity dashboardActivity;
    private RecyclerView recyclerV_profile_appo;
    private LinearLayout lay_appointments;
    private LinearLayout lay_appProfile_reschedule;
    private LinearLayout contentAddAppointment;
    private FloatingActionButton apptAdd;
    /**
     * Patient whose history is shown; each load reloads it from the host. Booking, calendar event
     * creation and paging read whatever value the last load stored here.
     */
    private PatientModel patientModel;
    /**
     * Session token read from preferences in initViews; null means no session, and the booking and
     * add-doctor paths then finish the activity instead of calling the server.
     */
    private String sessionId;
    /**
     * Backing list handed to ProfilAppoAdapter; the same instance is mutated by paging (a null
     * entry marks the loading row) and cleared in place by showProfileAppointments.
     */
    private List<Appointments> appointmentslst;
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private ProfilAppoAdapter profilAppoAdapter;
    /**
     * Created in initViews on the thread running onCreateView, so posted runnables run on that
     * thread's looper.
     */
    private Handler handler;
    //views
    private EditText edt_apr_docName;
    private EditText edt_apr_treatName;
    private EditText edt_apr_date;
    private Button btn_apr_cancelAppo;
    private Button btn_apr_reschedule;
    private Button btn_apr_sendWhatsapp;

    //Custom Views
    private Calendar calendar;
    private MultiSpinnerSearch spn_selected_Treatments;
    private Spinner spn_selected_DoctorNames;
    private Spinner spn_selected_time_intervals;
    private Button btn_selected_Save_Appointments;
    private ImageView img_selected_patient_avathar;
    private TextView txt_selected_patient_name;
    private TextView txt_selected_patient_mobile;
    private TextView txt_selected_patient_proid;
    private EditText edt_selected_Date_Picker;
    private EditText edt_selected_Time_Picker;
    private CheckBox chckbox_selected_doctor;
    private CheckBox chckbox_selected_patient;
    private OnFragmentInteractionListener mListener;
    /**
     * Booking date string in the form "<date field> <time field>:00"; written by the save listener
     * and by doAppointment, and read by MakeRequestTask for the event times.
     */
    private String appDate;
    /**
     * Id of the doctor picked in the add form, found by name match in the doctor spinner listeners
     * and sent with the booking; stays at its previous value until a real doctor row is selected.
     */
    private String selectedDocId;
    private List<Doctors> doctorsList;
    List<String> listDoctorNames;
    List<String> listTreatmentNames;
    private List<Treatment> TreatmentList;
    private ProgressDialog progressDialog;
    private MyPatientProgressDialog mProgressDialog;

    /**
     * Appointment being booked; the save listener creates a fresh one each time, MakeRequestTask
     * sets its calendar event id, and doAppointment fills in the server's reply.
     */
    private Appointments appointments;
    private LinearLayout lay_appointmentview;
    private LinearLayout lay_appoint_Empty_View;

    private String result;
    private Context mContext;
    /**
     * "Y" or "N" copied from the doctor and patient SMS checkboxes on each save and sent with the
     * booking request.
     */
    private String sendSmsDoctor = "N";
    private String sendSmsmPatient = "N";
    private String selectDocMobile;
    Clidetail clidetail;
    /**
     * One-based position of the chosen time-interval row as a string; the default "1" matches the
     * first row before any selection event.
     */
    private String intervel = "1";
    private LinearLayout layProgressbar;
    /**
     * Sent unchanged as the last argument of each booking request.
     */
    private String phoneCode = "";

    //reschdule
    EditText edt_reschdule_date;
    EditText edt_reschdule_time;
    Spinner spn_reschdule_doctors;
    CheckBox chkb_reschedule_docsms;
    CheckBox chkb_reschedule_psms;

    /**
     * Public flags, set true while the reschedule detail panel or the add-appointment form is
     * showing and false when it is closed.
     */
    public boolean isProfileAppointResche = false;
    public boolean isContentAddAppointment = false;

    private static FragmentManager fragmentManager;
    /**
     * Shared by every instance of this fragment; built on first use in setContentAppointment and
     * reused afterwards.
     */
    private static Picasso sslPicasso;


    /**
     * Calendar credential, created anew on each save before getResultsFromApi runs; the
     * account-picker and permission paths set its account name.
     */
    GoogleAccountCredential mCredential;
    /**
     * Request codes that onActivityResult uses to tell apart the account picker, the consent
     * screen and the Play Services error dialog; the permissions code also ties chooseAccount to
     * its rerun after a grant.
     */
    final static int REQUEST_ACCOUNT_PICKER = 1000;
    final static int REQUEST_AUTHORIZATION = 1001;
    final static int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    final static int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;
    /**
     * Key in the activity's private preferences holding the chosen account name, written after the
     * picker returns and read by chooseAccount to skip the picker next time.
     */
    private static final String PREF_ACCOUNT_NAME = "accountName";

    /**
     * OAuth scope the credential asks for, covering reading and writing the user's calendars.
     */
    private static final String[] SCOPES = {"https://www.googleapis.com/auth/calendar"};

    public AppointmentsProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AppointmentsProfileFragment.
     */
    public static AppointmentsProfileFragment newInstance(String param1, String param2) {
        AppointmentsProfileFragment fragment = new AppointmentsProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // The arguments live in a bundle that the framework restores when it recreates the
        // fragment, which is why onCreate reads them from there rather than from fields.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created through the empty constructor has no arguments, so both params stay
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * initViews must run first, because it sets mContext, handler, sessionId and every view the
     * load touches; dashboardActivity must also be set before getProfileAppointment, whose offline
     * branch and background task both read it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_appointments_profile, container, false);
        initViews();
        dashboardActivity = (DashboardActivity) getActivity();
        // Closes a progress dialog the host may still be showing from the screen transition.
        if (dashboardActivity.progressDialog != null && dashboardActivity.progressDialog.isShowing()) {
            dashboardActivity.progressDialog.dismiss();
        }
        getProfileAppointment();

        return mView;
    }

    /**
     * Reads the patient's history from the local table and shows either the list or the empty
     * view; any exception is printed and leaves both views as they were.
     */
    private void setLocalDb() {
        try {
            patientModel = ((DashboardActivity) getActivity()).getSelectedPatientProfileDetails();
            appointmentslst = new AppoinmentDbAdapter().getAppointmenstHistory(patientModel.getPatientid());
            if (appointmentslst != null && appointmentslst.size() > 0) {
                lay_appointmentview.setVisibility(View.VISIBLE);
                lay_appoint_Empty_View.setVisibility(View.GONE);
                setAdapter(appointmentslst);
            } else {
                lay_appointmentview.setVisibility(View.GONE);
                lay_appoint_Empty_View.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a fixed analytics key; initViews calls it, so it fires each time the view is created.
     */
    private void sendAnalyticsEvent() {
        String key = "Appointment History";
        ApiServiceFactory.sendAnayticsEvent(getActivity(), key);
    }

    /**
     * Picks the data source: with a network it starts LoadappsBackground, which refreshes the
     * local table before drawing. Without one it shows a toast and draws straight from the local
     * table, so cached rows still appear.
     */
    private void getProfileAppointment() {
        if (ApiServiceFactory.isNetworkAvailable(mContext)) {
            insertAppointments("");
        } else {
            // The offline path reloads the patient itself, because only the background task's
            // branch would otherwise refresh it.
            patientModel = dashboardActivity.getSelectedPatientProfileDetails();
            ApiServiceFactory.showToastNotInternet(mContext, getString(R.string.msg_connect_internet));
            try {
                AppoinmentDbAdapter appoinmentDbAdapter = new AppoinmentDbAdapter();
                appointmentslst = appoinmentDbAdapter.getAppointmenstHistory(patientModel.getPatientid());
                if (appointmentslst.size() > 0) {
                    lay_appointmentview.setVisibility(View.VISIBLE);
                    lay_appoint_Empty_View.setVisibility(View.GONE);
                    setAdapter(appointmentslst);
                } else {
                    lay_appointmentview.setVisibility(View.GONE);
                    lay_appoint_Empty_View.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a new task on each call, since an AsyncTask instance can be executed only once; an
     * exception while starting it is dropped and the list keeps its current content.
     */
    private void insertAppointments(final String param) {
        try {
            final LoadappsBackground loadapps = new LoadappsBackground(mContext);
            loadapps.execute(param);
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds both the layout manager and the adapter on every call and stores the given list as
     * the shared backing list that paging appends to.
     */
    private void setAdapter(List<Appointments> appointmentslst) {
        this.appointmentslst = appointmentslst;
        // The orientation arguments are dropped by WrapContentLinearLayoutManager's constructor,
        // so the list gets LinearLayoutManager's default vertical, non-reversed layout.
        recyclerV_profile_appo.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        profilAppoAdapter = new ProfilAppoAdapter(appointmentslst, mContext, new ProfilAppoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Appointments item) {
                recyclerV_profile_appo.setVisibility(View.GONE);
                lay_appointments.setVisibility(View.GONE);
                contentAddAppointment.setVisibility(View.GONE);
                apptAdd.setVisibility(View.GONE);
                lay_appProfile_reschedule.setVisibility(View.VISIBLE);
                isProfileAppointResche = true;
                edt_apr_docName.setText(item.getDocname());
                edt_apr_treatName.setText(item.getTreatments());
                edt_apr_date.setText(convertToDate(item.getDate()));
                btn_apr_cancelAppo.setOnClickListener(cancelAppointListner);
                btn_apr_reschedule.setTag(item);
                btn_apr_reschedule.setOnClickListener(rescheduleAppListner);
                btn_apr_sendWhatsapp.setTag(item);
                btn_apr_sendWhatsapp.setOnClickListener(sendWhatsappApmsgListner);

                // The role string is split on "-". A second part of "0" hides the reschedule
                // button, while initViews uses the first part for the add button; for example
                // "1-0" keeps add visible but hides reschedule.
                String roles = ApiServiceFactory.getRole(0);
                if (!TextUtils.isEmpty(roles)) {
                    String split[] = roles.split("-");
                    if (split[1].equals("0")) {
                        btn_apr_reschedule.setVisibility(View.GONE);
                    }
                }
            }
        }, recyclerV_profile_appo);
        recyclerV_profile_appo.setAdapter(profilAppoAdapter);

        // Paging runs in steps. A null loading row is appended and announced, and two seconds
        // later it is removed. The next page is then requested with the current row count as its
        // offset, and its rows are appended in server order. The paged rows are kept only in
        // memory; nothing here writes them to the local table.
        profilAppoAdapter.setOnLoadMoreLisnter(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                final AppoinmentDbAdapter appoinmentDbAdapter = new AppoinmentDbAdapter();
                // The null entry is the loading-row marker; the insert notification is posted
                // rather than sent inline, so it runs on a later loop pass outside the scroll
                // callback that fired onLoadMore.
                AppointmentsProfileFragment.this.appointmentslst.add(null);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        profilAppoAdapter.notifyItemInserted(AppointmentsProfileFragment.this.appointmentslst.size() - 1);
                    }
                };
                handler.post(runnable);

                new Handler(Looper.getMainLooper()).postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Paging continues only when the local table holds rows for this
                                // patient; when it holds none, nothing further runs and the null
                                // loading row stays in the list.
                                if (appoinmentDbAdapter.getAppointmenstHistory(patientModel.getPatientid()).size() > 0) {
                                    AppointmentsProfileFragment.this.appointmentslst.remove(AppointmentsProfileFragment.this.appointmentslst.size() - 1);
                                    profilAppoAdapter.notifyItemRemoved(AppointmentsProfileFragment.this.appointmentslst.size());
                                    // The offset is the count after the placeholder is removed;
                                    // with 10 rows shown the placeholder sits at index 10, and
                                    // after removing it the request asks for page count "10".
                                    int pagecount = AppointmentsProfileFragment.this.appointmentslst.size();
                                    // clone gives a fresh call object, since a Retrofit call can
                                    // be enqueued only once.
                                    apiService.requestAppointmentProPgCount("patientapts", sessionId, patientModel.getPatientid(), pagecount + "").clone().enqueue(new Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                            try {
                                                // A non-success response has a null body, so reading
                                                // it throws; the catch below then calls setLoaded so
                                                // a later scroll can try again.
                                                String strigJson = response.body().string().toString();
                                                if (strigJson != null) {
                                                    ProfileApts responseJsontoObject = new Gson().fromJson(strigJson, ProfileApts.class);
                                                    if (responseJsontoObject.dashboardapps != null && responseJsontoObject.dashboardapps.size() > 0) {
                                                        for (Appointments apptitem : responseJsontoObject.dashboardapps) {
                                                            AppointmentsProfileFragment.this.appointmentslst.add(apptitem);
                                                        }
                                                        // setLoaded is reached when a non-empty page arrives
                                                        // or the request fails. An empty page leaves the
                                                        // adapter in its loading state, so paging ends.
                                                        profilAppoAdapter.notifyDataSetChanged();
                                                        // After a full data-set change, dropping the pooled
                                                        // holders makes every row bind again from a fresh
                                                        // view.
                                                        recyclerV_profile_appo.getRecycledViewPool().clear();
                                                        layProgressbar.setVisibility(View.GONE);
                                                        profilAppoAdapter.setLoaded();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                profilAppoAdapter.setLoaded();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                                            profilAppoAdapter.setLoaded();
                                        }
                                    });
                                }
                            }
                        }
                        , 2000);

            }
        });


    }

    /**
     * Closes the detail panel and shows the list again; the add button hidden by the row tap is
     * not shown again here.
     */
    View.OnClickListener cancelAppointListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            lay_appProfile_reschedule.setVisibility(View.GONE);
            isProfileAppointResche = false;
            lay_appointments.setVisibility(View.VISIBLE);
            recyclerV_profile_appo.setVisibility(View.VISIBLE);
        }
    };
    /**
     * The appointment comes from the button's tag, set when its row was tapped.
     */
    View.OnClickListener rescheduleAppListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isProfileAppointResche = true;
            Appointments rescheAppItem = (Appointments) view.getTag();
            showReschduleCustomView(rescheAppItem);
        }
    };
    /**
     * Builds a text message about the tapped appointment and hands it to one messaging app chosen
     * by package name. Clinic name and number come from the local client-details table, and the
     * number is the stored phone code, or a fixed fallback code when none is stored, followed by
     * the patient's mobile.
     */
    View.OnClickListener sendWhatsappApmsgListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phnNo = "", msg = "";
            Appointments appoinitem = (Appointments) v.getTag();
            ClidetailsDbAdapter clidetailsDbadapter = new ClidetailsDbAdapter();
            clidetail = clidetailsDbadapter.getClidetail();
            String clntnme = clidetail.getCname();
            String clntnum = clidetail.getCnumber();
            SharedPreferences preferences = ApiServiceFactory.getPreferences(getActivity());
            String clntphonecode = preferences.getString("phonecode", "");
            if (TextUtils.isEmpty(clntphonecode)) {
                clntphonecode = "91";
            }
            try {
                phnNo = clntphonecode.toString() + appoinitem.getPmobile();
                // stripSeparators drops spaces, dashes and brackets, keeping digits and dialing
                // characters, so a mobile stored with spacing still forms one continuous number.
                phnNo = PhoneNumberUtils.stripSeparators(phnNo);
                final String DearPatMsg = "Dear " + appoinitem.getPname() + ", ";
                // Only the part before the first space is formatted as the date; if it does not
                // parse as yyyy-MM-dd, convertToDateappProfile returns it unchanged and the raw
                // text goes into the message.
                String logappmnttime[] = appoinitem.getDate().split(" ");
                String convertDt = convertToDateappProfile(logappmnttime[0]);
                msg = "You have an appointment on " + convertDt + ", " + appoinitem.getTime() + " at " + clntnme + ",Phone: " + clntnum;
                // The intent starts as MAIN and its action is then replaced by SEND. setPackage
                // limits delivery to that single app, and if the app is not installed
                // startActivity throws, the exception is printed and nothing is sent.
                Intent sendApptIntent = new Intent("android.intent.action.MAIN");
                sendApptIntent.putExtra("jid", phnNo + "@s.whatsapp.net");
                sendApptIntent.putExtra(android.content.Intent.EXTRA_TEXT, DearPatMsg + msg);
                sendApptIntent.setAction(Intent.ACTION_SEND);
                sendApptIntent.setPackage("com.whatsapp");
                sendApptIntent.setType("text/plain");
                startActivity(sendApptIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Add-button handler: hides the list and the add button, shows the booking form and fills it
     * for the current patient.
     */
    View.OnClickListener apppointmentListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            isContentAddAppointment = true;
            lay_appointments.setVisibility(View.GONE);
            apptAdd.setVisibility(View.GONE);
            contentAddAppointment.setVisibility(View.VISIBLE);
            setContentAppointment(patientModel);
        }
    };

    /**
     * Appends a newly added treatment name to the end of the current names (no re-sort) and
     * rebuilds the multi-select items with one-based ids. Every name equal to msg, ignoring case,
     * is pre-selected: names [x, y] plus "Z" give ids 1, 2, 3 with only "Z" selected. Does nothing
     * before the booking form has built the name list.
     */
    public void addSelectTreatmentsAdapter(String msg) {
        if (listTreatmentNames != null) {
            listTreatmentNames.add(msg);
            final List<KeyPairBoolData> listArray1 = new ArrayList<>();
            KeyPairBoolData h;
            for (int i = 0; i < listTreatmentNames.size(); i++) {

                h = new KeyPairBoolData();
                h.setId(i + 1);
                h.setName(listTreatmentNames.get(i));
                if (listTreatmentNames.get(i).equalsIgnoreCase(msg)) {
                    h.setSelected(true);
                } else {
                    h.setSelected(false);
                }
                listArray1.add(h);

            }
            spn_selected_Treatments.setItems(listArray1, -1, new SpinnerListener() {
                @Override
                public void onItemsSelected(List<KeyPairBoolData> items, boolean isAllSelected) {
                    // When every item is selected, the add-treatment dialog opens; without a
                    // session the activity is finished instead.
                    if (isAllSelected) {
                        if (sessionId != null) {
                            ApiServiceFactory.showAddTreatmentCustomView(getActivity(), sessionId, null, "isSelectPatient");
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
     * Called with the result of an add- or refresh-doctor action: "Refresh" rebuilds the spinner
     * from doctorsList, any other method appends the new doctor, and a null doctor changes
     * nothing. The method string is always shown as a toast.
     */
    public void syncAdatper(String method, Doctors doctors) {
        if (doctors != null) {
            if (method.equals("Refresh")) {
                setDoctorNamesAdapter();
            } else {
                addDoctorAdapter(doctors);
            }
        }
        ApiServiceFactory.showToast(getActivity(), method);
    }

    /**
     * Keeps the two fixed rows last by removing "Add Doctor" and "Select Doctor", appending the
     * new name and re-adding both. The list must already hold those two rows from
     * setDoctorNamesAdapter, and the new name is not sorted in.
     */
    private void addDoctorAdapter(Doctors doctors) {

        listDoctorNames.remove(listDoctorNames.size() - 1);
        listDoctorNames.remove(listDoctorNames.size() - 1);
        listDoctorNames.add(doctors.getName());
        listDoctorNames.add("Select Doctor");
        listDoctorNames.add("Add Doctor");

        doctorsList.add(doctors);
        ArrayAdapter<String> doctorNamesAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spn_custom_dropdown, listDoctorNames) {
            // Styles the last row ("Add Doctor") white on green and centred; the else branch
            // resets colours and gravity because recycled convertViews may carry the green style
            // from that row.
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                Context mContext = getActivity();
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == listDoctorNames.size() - 1) {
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
        doctorNamesAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);

        spn_selected_DoctorNames.setAdapter(doctorNamesAdapter);
        // size - 3 is the new doctor's row: [DocA, DocB, Select Doctor, Add Doctor] becomes [DocA,
        // DocB, DocC, Select Doctor, Add Doctor], size 5, so index 2 (DocC) is selected.
        spn_selected_DoctorNames.setSelection(listDoctorNames.size() - 3);
        spn_selected_DoctorNames.setOnItemSelectedListener(new DocrnameSelectedListner());
    }

    /**
     * Same handling as SelectedDoctorListner, installed after addDoctorAdapter. The last row opens
     * the add-doctor dialog (or login without a session), the second-to-last "Select Doctor" row
     * does nothing, and any other row copies id and number from the doctor whose name matches
     * ignoring case, with the last match winning.
     */
    public class DocrnameSelectedListner implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (listDoctorNames.size() > 1) {
                if (position == parent.getAdapter().getCount() - 1) {
                    if (sessionId != null) {
                        ApiServiceFactory.showAddDoctorCustomView(getActivity(), sessionId, null, "");
                    } else {
                        getActivity().finish();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                } else if (position == parent.getAdapter().getCount() - 2) {
                } else {
                    String docName = spn_selected_DoctorNames.getSelectedItem().toString();
                    for (Doctors d : doctorsList) {
                        if (docName.equalsIgnoreCase(d.getName())) {
                            selectedDocId = d.getId();
                            selectDocMobile = d.getNumber();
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
     * Reformats a yyyy-MM-dd string into day, short month name and year using the default locale;
     * text that does not parse is returned unchanged.
     */
    private String convertToDateappProfile(String dd) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(dd);
            sdf = new SimpleDateFormat("dd MMM yyyy");
            dd = sdf.format(date);
        } catch (Exception e) {
        }
        return dd;
    }

    /**
     * Builds a new reschedule dialog on each call. The session id and the doctor names are local
     * and shadow the fields of the same name, re-read from preferences and the local doctors
     * table. autoDismiss is off, so a failed check on the positive button leaves the dialog open
     * for correction.
     */
    private void showReschduleCustomView(final Appointments appointments) {
        calendar = Calendar.getInstance();
        final String sessionId = ApiServiceFactory.getPreferences(getActivity()).getString("sessionid", null);
        final DoctorsDbAdatper doctorsDbAdatper = new DoctorsDbAdatper();
        List<Doctors> doctorsList = null;
        doctorsList = doctorsDbAdatper.getDoctors();
        List<String> listDoctorNames = new ArrayList<>();
        if (doctorsList != null) {
            for (Doctors d : doctorsList) {
                listDoctorNames.add(d.getName());
            }
        }

        ArrayAdapter<String> doctorNamesAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spn_custom_dropdown, listDoctorNames);

        doctorNamesAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        MaterialDialog md_reschdule = new MaterialDialog.Builder(mContext)
                .title("Reschedule").titleColor(Color.BLACK)
                .customView(R.layout.dialog_reschdule, true)
                .autoDismiss(false)
                .positiveText("Reschedule")
                .negativeText("Cancel").backgroundColorRes(android.R.color.white)
                .widgetColorRes(R.color.color_green)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                        boolean isFirstTrue;
                        // Date is checked before time, and only the first empty field is reported.
                        if (edt_reschdule_date.getText().toString().trim().equals("")) {
                            Toast.makeText(mContext, R.string.required_date, Toast.LENGTH_SHORT).show();
                            isFirstTrue = false;
                        } else if (edt_reschdule_time.getText().toString().trim().equals("")) {
                            Toast.makeText(mContext, R.string.required_time, Toast.LENGTH_SHORT).show();
                            isFirstTrue = false;
                        } else {
                            isFirstTrue = true;
                        }

                        if (isFirstTrue) {
                            final String docSendSms, patSendSms;
                            if (chkb_reschedule_docsms.isChecked()) {
                                docSendSms = "Y";
                            } else {
                                docSendSms = "N";
                            }
                            if (chkb_reschedule_psms.isChecked()) {
                                patSendSms = "Y";
                            } else {
                                patSendSms = "N";
                            }
                            // The new date-time is "<date field> <time field>:00" passed through
                            // changeMysqlFormate; the doctor is sent by its displayed name, and
                            // the treatments are sent unchanged from the original appointment.
                            apiService.requestReschedule("rescheduleappointment", sessionId, appointments.getAppid(), appointments.getPatientid(), appointments.getPname(),
                                    appointments.getPmobile(), ApiServiceFactory.changeMysqlFormate(edt_reschdule_date.getText().toString() + " " + edt_reschdule_time.getText().toString() + ":00"),
                                    spn_reschdule_doctors.getSelectedItem().toString(), appointments.getTreatments(), docSendSms, patSendSms).clone().enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    try {
                                        String responseJson = response.body().string().toString();

                                        boolean isEntered = response != null & responseJson.length() > 0;
                                        if (isEntered) {
                                            JSONObject object = new JSONObject(responseJson);
                                            // All five keys must be present: a missing one makes
                                            // JSONObject.get throw, and the catch then skips the
                                            // local update even when the request succeeded.
                                            String success = object.get("success").toString();
                                            String endTime = object.get("endtime").toString();
                                            String startTime = object.get("starttime").toString();
                                            String rawDate = object.get("rawdate_o").toString();
                                            String smsmsgdesc = object.get("success_msg").toString();

                                            // On "Success" the local copy takes the new date-time
                                            // and the server's start and end times, is written
                                            // with insertOrUpdate, and the list is reloaded.
                                            if (success.equals("Success")) {
                                                List<Appointments> list = new ArrayList<>();
                                                appointments.setDate(ApiServiceFactory.changeMysqlFormate(edt_reschdule_date.getText().toString() + " " + edt_reschdule_time.getText().toString() + ":00"));
                                                appointments.setTime(startTime);
                                                appointments.setEndTime(endTime);
                                                list.add(appointments);
                                                new AppoinmentDbAdapter().insertOrUpdate(list);
                                                Toast.makeText(mContext, "Reschedule Success", Toast.LENGTH_SHORT).show();
                                                showProfileAppointments();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    t.printStackTrace();
                                }
                            });
                            // The dialog closes as soon as the request is queued, before any reply
                            // arrives, so failures show up only in the log.
                            dialog.dismiss();
                        }
                    }
                })
                .build();

        // The custom view exists only after build(), so its fields are looked up here and kept in
        // fields for the listeners and the positive button.
        edt_reschdule_date = (EditText) md_reschdule.getCustomView().findViewById(R.id.edt_reschdule_date);
        edt_reschdule_time = (EditText) md_reschdule.getCustomView().findViewById(R.id.edt_reschdule_time);
        spn_reschdule_doctors = (Spinner) md_reschdule.getCustomView().findViewById(R.id.spn_reschdule_doctors);
        chkb_reschedule_docsms = (CheckBox) md_reschdule.getCustomView().findViewById(R.id.chckbox_reschdule_doctor);
        chkb_reschedule_psms = (CheckBox) md_reschdule.getCustomView().findViewById(R.id.chckbox_reschdule_patient);
        spn_reschdule_doctors.setAdapter(doctorNamesAdapter);
        // The doctor list shown here is read fresh from the local doctors table when the dialog
        // opens. It is separate from the list used by the add-appointment form and has no "Select
        // Doctor" or "Add Doctor" rows. The initial selection is the appointment doctor's position
        // in this list, when the doctor is present.
        int pos = listDoctorNames.indexOf(edt_apr_docName.getText().toString());
        // A doctor missing from the list leaves the spinner at its first row.
        if (pos >= 0) {
            spn_reschdule_doctors.setSelection(pos, false);
        }


        // The picker opens at the date held in calendar when the dialog was built (the current
        // date), not at the date shown in the field.
        edt_reschdule_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DateListener(),
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });

        edt_reschdule_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The last argument false selects 12-hour display; TimeListner still receives a 0
                // to 23 hour and writes 24-hour text.
                TimePickerDialog tpd = TimePickerDialog.newInstance(
                        new TimeListner(),
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        false
                );
                tpd.show(getActivity().getFragmentManager(), "Timepickerdialog");
            }
        });

        spn_reschdule_doctors.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Prefills from the appointment: the date part is reformatted to dd-MM-yyyy and the stored
        // time is copied as is.
        if (appointments != null) {
            String dates[] = appointments.getDate().split(" ");
            edt_reschdule_date.setText(convertToDate(dates[0]));
            edt_reschdule_time.setText(appointments.getTime());
        }
        md_reschdule.show();
    }

    /**
     * Writes the picked date as day-month-year without zero padding; the picker's month is
     * zero-based, so month index 2 and day 5 give "5-3-<year>".
     */
    public class DateListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            edt_reschdule_date.setText("");
            edt_reschdule_date.setText(String.valueOf(dayOfMonth) + "-" + String.valueOf(monthOfYear + 1)
                    + "-" + String.valueOf(year));
        }
    }

    /**
     * Pads hour and minute to two digits and drops seconds: 9 and 5 give "09:05".
     */
    public class TimeListner implements TimePickerDialog.OnTimeSetListener {

        @Override
        public void onTimeSet(RadialPickerLayout view, int hour, int minute, int second) {
            String hourStr;
            hourStr = hour < 10 ? "0" + hour : "" + hour;
            String minuteStr;
            minuteStr = minute < 10 ? "0" + minute : "" + minute;
            String time = hourStr + ":" + minuteStr;
            edt_reschdule_time.setText(time);
        }
    }

    /**
     * Public counterpart of the add-button handler: closes the booking form and shows the list and
     * add button again.
     */
    public void hideAddAppointment() {
        isContentAddAppointment = false;
        apptAdd.setVisibility(View.VISIBLE);
        contentAddAppointment.setVisibility(View.GONE);
        lay_appointments.setVisibility(View.VISIBLE);
    }

    /**
     * Reformats the leading yyyy-MM-dd of a string to dd-MM-yyyy. parse reads from the start and
     * ignores any trailing time, so a "yyyy-MM-dd HH:mm:ss" value also converts; text that fails
     * to parse is returned unchanged.
     */
    private String convertToDate(String dd) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date date = sdf.parse(dd);
            sdf = new SimpleDateFormat("dd-MM-yyyy");
            dd = sdf.format(date);
        } catch (Exception e) {
        }
        return dd;
    }

    /**
     * Returns from the detail panel to the list and reloads it. The list is cleared in place
     * because the adapter shares that instance.
     */
    public void showProfileAppointments() {
        isProfileAppointResche = false;
        lay_appointments.setVisibility(View.VISIBLE);
        recyclerV_profile_appo.setVisibility(View.VISIBLE);
        lay_appProfile_reschedule.setVisibility(View.GONE);
        if (appointmentslst != null && appointmentslst.size() > 0) {
            appointmentslst.clear();
        }
        getProfileAppointment();
        recyclerV_profile_appo.invalidate();
    }

    /**
     * Sets mContext and handler before anything reads them; handler binds to the current thread's
     * looper, which is the main thread under onCreateView.
     */
    private void initViews() {
        sendAnalyticsEvent();
        mContext = getActivity();
        handler = new Handler();
        recyclerV_profile_appo = (RecyclerView) mView.findViewById(R.id.recyclerV_profile_appo);
        layProgressbar = (LinearLayout) mView.findViewById(R.id.lay_loader_bg);
        layProgressbar.setVisibility(View.GONE);
        lay_appointments = (LinearLayout) mView.findViewById(R.id.lay_appointments);
        lay_appProfile_reschedule = (LinearLayout) mView.findViewById(R.id.lay_appProfile_reschedule);
        contentAddAppointment = (LinearLayout) mView.findViewById(R.id.contentAddAppointment);
        contentAddAppointment.setVisibility(View.GONE);
        SharedPreferences preferences = ApiServiceFactory.getPreferences(getActivity());
        // A null session id is kept as null; the booking and picker handlers test it before
        // calling the server.
        sessionId = preferences.getString("sessionid", null);

        edt_apr_docName = (EditText) mView.findViewById(R.id.edt_apr_docName);
        edt_apr_treatName = (EditText) mView.findViewById(R.id.edt_apr_treatName);
        edt_apr_date = (EditText) mView.findViewById(R.id.edt_apr_date);
        btn_apr_cancelAppo = (Button) mView.findViewById(R.id.btn_apr_cancelAppo);
        btn_apr_reschedule = (Button) mView.findViewById(R.id.btn_apr_reschedule);
        btn_apr_sendWhatsapp = (Button) mView.findViewById(R.id.btn_apr_sendWhatsapp);
        recyclerV_profile_appo.setHasFixedSize(true);
        apptAdd = (FloatingActionButton) mView.findViewById(R.id.apptAdd);
        apptAdd.setOnClickListener(apppointmentListner);
        lay_appointmentview = (LinearLayout) mView.findViewById(R.id.lay_appointmentview);
        lay_appoint_Empty_View = (LinearLayout) mView.findViewById(R.id.lay_appoint_Empty_View);
        // A first role part of "0" hides the add button, so such users cannot reach the booking
        // form.
        String roles = ApiServiceFactory.getRole(0);
        if (!TextUtils.isEmpty(roles)) {
            String split[] = roles.split("-");
            if (split[0].equals("0")) {
                apptAdd.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the booking form for the patient: header fields, the interval spinner, and doctor and
     * treatment lists taken from the cached JSON stored under "docNames". With no cached JSON,
     * Gson returns null and the lists keep their previous values, so the spinners stay as they
     * were if never built.
     */
    private void setContentAppointment(PatientModel patientModel) {
        initApptViews();
        if (patientModel != null) {
            if (patientModel.getImgUrl() != null && patientModel.getImgUrl().length() > 0) {
                // A single Picasso instance is built on first use on the SSL OkHttp client and then
                // reused, and the image is cropped to a circle.
                if (sslPicasso == null) {
                    OkHttpClient okHttpClient = ApiServiceFactory.getSslHttpClient();
                    sslPicasso = new Picasso.Builder(getActivity().getApplicationContext())
                            .downloader(new OkHttp3Downloader(okHttpClient)).build();
                }
                sslPicasso.load(patientModel.getImgUrl()).
                        transform(new ImageTrans_CircleTransform()).into(img_selected_patient_avathar);
            }
            txt_selected_patient_name.setText(patientModel.getName() == null ? "" : patientModel.getName());
            if (patientModel.getProfileid() != null && patientModel.getProfileid() != null) {
            }
            // An empty or "N/A" profile id both show "ID:N/A".
            if (!patientModel.getProfileid().equals("") && !patientModel.getProfileid().equals("N/A")) {
                txt_selected_patient_proid.setText("ID:" + patientModel.getProfileid());
            } else {
                txt_selected_patient_proid.setText("ID:N/A");
            }

            txt_selected_patient_mobile.setText(patientModel.getMobile() == null ? "" : patientModel.getMobile());

            // The popup layout is used both for the closed spinner and for its drop-down rows.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spn_custom_downpopup,
                    getResources().getStringArray(R.array.arry_time_intervals));
            arrayAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
            spn_selected_time_intervals.setAdapter(arrayAdapter);
            spn_selected_time_intervals.setOnItemSelectedListener(new IntervalSelectedListner());

            String json = ApiServiceFactory.getDoctorPreferences(getActivity()).getString("docNames", null);
            Dashboardapp dashboardJsontoObject = new Gson().fromJson(json, Dashboardapp.class);
            if (dashboardJsontoObject != null) {
                doctorsList = dashboardJsontoObject.doctors;
                TreatmentList = dashboardJsontoObject.treatments;
            }
            setDoctorNamesAdapter();
            setTreatmentsAdapter();
        }
    }

    /**
     * Rebinds every form view and its listeners on each opening, and resets calendar to now, so
     * the pickers open at the current date and time.
     */
    private void initApptViews() {
        isContentAddAppointment = true;
        calendar = Calendar.getInstance();

        img_selected_patient_avathar = (ImageView) mView.findViewById(R.id.img_selected_patient_avathar);
        edt_selected_Date_Picker = (EditText) mView.findViewById(R.id.edt_selected_Date_Picker);
        edt_selected_Time_Picker = (EditText) mView.findViewById(R.id.edt_selected_Time_Picker);
        spn_selected_time_intervals = (Spinner) mView.findViewById(R.id.spn_selected_time_intervals);
        spn_selected_DoctorNames = (Spinner) mView.findViewById(R.id.spn_selected_DoctorNames);
        spn_selected_Treatments = (MultiSpinnerSearch) mView.findViewById(R.id.spn_selected_Treatments);
        txt_selected_patient_name = (TextView) mView.findViewById(R.id.txt_selected_patient_name);
        txt_selected_patient_mobile = (TextView) mView.findViewById(R.id.txt_selected_patient_mobile);
        txt_selected_patient_proid = (TextView) mView.findViewById(R.id.txt_selected_patient_proid);
        chckbox_selected_doctor = (CheckBox) mView.findViewById(R.id.chckbox_selected_doctor);
        chckbox_selected_patient = (CheckBox) mView.findViewById(R.id.chckbox_selected_patient);
        btn_selected_Save_Appointments = (Button) mView.findViewById(R.id.btn_selected_Save_Appointments);
        btn_selected_Save_Appointments.setOnClickListener(scheduleAppointmentLisnter);

        edt_selected_Date_Picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new AppDateListener(),
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });

        edt_selected_Time_Picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerDialog tpd = TimePickerDialog.newInstance(
                        new AppTimeListner(),
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        false
                );
                tpd.show(getActivity().getFragmentManager(), "Timepickerdialog");
            }
        });
    }

    /**
     * Lists treatment names sorted ignoring case, with one-based ids and nothing pre-selected; a
     * null treatment list leaves the spinner untouched.
     */
    private void setTreatmentsAdapter() {
        if (TreatmentList != null) {
            listTreatmentNames = new ArrayList<>();
            for (Treatment t : TreatmentList) {
                listTreatmentNames.add(t.getName());
            }
            Collections.sort(listTreatmentNames, String.CASE_INSENSITIVE_ORDER);

            final List<KeyPairBoolData> listArray1 = new ArrayList<>();
            KeyPairBoolData h;
            for (int i = 0; i < listTreatmentNames.size(); i++) {
                h = new KeyPairBoolData();
                h.setId(i + 1);
                h.setName(listTreatmentNames.get(i));
                h.setSelected(false);
                listArray1.add(h);
            }
            spn_selected_Treatments.setItems(listArray1, -1, new SpinnerListener() {
                @Override
                public void onItemsSelected(List<KeyPairBoolData> items, boolean isAllSelected) {
                    if (isAllSelected) {
                        if (sessionId != null) {
                            ApiServiceFactory.showAddTreatmentCustomView(getActivity(), sessionId, null, "isSelectPatient");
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
     * Builds the doctor spinner from doctorsList sorted ignoring case, then appends the fixed
     * "Select Doctor" and "Add Doctor" rows, which keeps them as the last two positions the
     * listeners check.
     */
    private void setDoctorNamesAdapter() {
        if (doctorsList != null) {
            listDoctorNames = new ArrayList<>();
            for (Doctors doctors : doctorsList) {
                listDoctorNames.add(doctors.getName());
            }
            Collections.sort(listDoctorNames, String.CASE_INSENSITIVE_ORDER);
            listDoctorNames.add("Select Doctor");
            listDoctorNames.add("Add Doctor");
            ArrayAdapter<String> doctorNamesAdapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.spn_custom_dropdown, listDoctorNames) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    Context mContext = getActivity();
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    if (position == listDoctorNames.size() - 1) {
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
            doctorNamesAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);

            spn_selected_DoctorNames.setAdapter(doctorNamesAdapter);
            // count - 2 is the "Select Doctor" row: three doctors give five rows, so index 3
            // starts selected and isValid rejects it until a doctor is chosen.
            spn_selected_DoctorNames.setSelection(doctorNamesAdapter.getCount() - 2);
            spn_selected_DoctorNames.setOnItemSelectedListener(new SelectedDoctorListner());
        }
    }

    /**
     * Handles the add form's doctor spinner by position: the last row opens the add-doctor dialog
     * (or login without a session), the second-to-last does nothing, and any other row copies id
     * and number from the doctor whose name matches ignoring case.
     */
    public class SelectedDoctorListner implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (listDoctorNames.size() > 1) {
                if (position == parent.getAdapter().getCount() - 1) {
                    if (sessionId != null) {
                        ApiServiceFactory.showAddDoctorCustomView(getActivity(), sessionId, null, "");
                    } else {
                        getActivity().finish();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                } else if (position == parent.getAdapter().getCount() - 2) {

                } else {
                    String docName = spn_selected_DoctorNames.getSelectedItem().toString();
                    for (Doctors d : doctorsList) {
                        if (docName.equalsIgnoreCase(d.getName())) {
                            selectedDocId = d.getId();
                            selectDocMobile = d.getNumber();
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
     * Opens the add-treatment dialog with a new Treatment when the last row is chosen, or sends
     * the user to login without a session; any other row does nothing.
     */
    private class SelectedTreatmentListner implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (listTreatmentNames.size() > 1) {
                if (position == parent.getAdapter().getCount() - 1) {
                    if (sessionId != null) {
                        ApiServiceFactory.showAddTreatmentCustomView(getActivity(), sessionId, new Treatment(), "isSelectPatient");
                    } else {
                        getActivity().finish();
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Decides whether the booking gets a calendar event. A null or "ON" sync preference runs the
     * same checks in order: Play Services, then a chosen account (asking first), then
     * MakeRequestTask. Any other value books at once with an empty event id. The activity-result
     * and chooseAccount paths call back into this method, so it repeats until it reaches
     * MakeRequestTask or doAppointment.
     */
    private void getResultsFromApi() {
        String calendarSync = ApiServiceFactory.getCalendarSyncPref(getActivity());
        if (calendarSync == null) {
            if (!isGooglePlayServicesAvailable()) {
                // If Play Services is missing and not user-resolvable, acquireGooglePlayServices
                // shows nothing and no booking is sent.
                acquireGooglePlayServices();
            } else if (mCredential.getSelectedAccountName() == null) {
                new MaterialDialog.Builder(getActivity()).title("Reminder")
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
                                // Declining calendar sync books without an event; the progress
                                // dialog comes from the save listener, which created it without
                                // showing it.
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
        } else if (calendarSync != null && calendarSync.equals("ON")) {
            if (!isGooglePlayServicesAvailable()) {
                acquireGooglePlayServices();
            } else if (mCredential.getSelectedAccountName() == null) {
                new MaterialDialog.Builder(getActivity()).title("Reminder")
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
            appointments.setCalendarEveId("");
            doAppointment(appointments);
        }
    }

    /**
     * Each successful step re-enters getResultsFromApi. The account picker stores the name first,
     * and a refused consent screen books without an event. A cancelled picker or failed Play
     * Services result stops the flow silently.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode == getActivity().RESULT_OK) {
                    getResultsFromApi();
                }
                break;
            case REQUEST_ACCOUNT_PICKER:
                if (resultCode == getActivity().RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        // These are the activity's own private preferences, the same file
                        // chooseAccount reads the saved account from.
                        SharedPreferences settings =
                                getActivity().getPreferences(getActivity().MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString(PREF_ACCOUNT_NAME, accountName);
                        editor.apply();
                        mCredential.setSelectedAccountName(accountName);
                        getResultsFromApi();
                    }
                }
                break;
            case REQUEST_AUTHORIZATION:
                if (resultCode == getActivity().RESULT_OK) {
                    getResultsFromApi();
                } else {
                    appointments.setCalendarEveId("");
                    doAppointment(appointments);
                }
                break;
        }
    }

    /**
     * The annotation makes EasyPermissions run this method again once the accounts permission is
     * granted, through the forwarding in onRequestPermissionsResult. A saved account name skips
     * the picker.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
    private void chooseAccount() {
        if (EasyPermissions.hasPermissions(
                getActivity(), Manifest.permission.GET_ACCOUNTS)) {
            String accountName = getActivity().getPreferences(Context.MODE_PRIVATE)
                    .getString(PREF_ACCOUNT_NAME, null);
            if (accountName != null) {
                mCredential.setSelectedAccountName(accountName);
                ApiServiceFactory.setmCredential(mCredential);
                getResultsFromApi();
            } else {
                startActivityForResult(
                        mCredential.newChooseAccountIntent(),
                        REQUEST_ACCOUNT_PICKER);
            }
        } else {
            EasyPermissions.requestPermissions(
                    this,
                    "This app needs to access your Google account (via Contacts).",
                    REQUEST_PERMISSION_GET_ACCOUNTS,
                    Manifest.permission.GET_ACCOUNTS);
        }
    }

    /**
     * Forwarding to EasyPermissions is what lets the AfterPermissionGranted method run after a
     * grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Only a SUCCESS status counts as available; any other status, including an update being
     * required, returns false.
     */
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        final int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(getActivity());
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Shows the error dialog only for statuses the user can resolve; its result returns as
     * REQUEST_GOOGLE_PLAY_SERVICES.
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
     * Display an error dialog showing that Google Play Services is missing
     * or out of date.
     *
     * @param connectionStatusCode code describing the presence (or lack of)
     * Google Play Services on this device.
     */
    void showGooglePlayServicesAvailabilityErrorDialog(
            final int connectionStatusCode) {
        // The dialog's outcome is delivered to onActivityResult under
        // REQUEST_GOOGLE_PLAY_SERVICES.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        Dialog dialog = apiAvailability.getErrorDialog(
                getActivity(),
                connectionStatusCode,
                REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    /**
     * An asynchronous task that handles the Google Calendar API call.
     * Placing the API calls in their own task ensures the UI stays responsive.
     */
    private class MakeRequestTask extends AsyncTask<String, String, Void> {
        /**
         * Calendar client, built in onPreExecute on the main thread because it reads a string
         * resource from the fragment; the root URL comes from that resource.
         */
        private com.google.api.services.calendar.Calendar mService = null;
        /**
         * Set when the consent screen is started, so onPostExecute leaves the booking to the
         * REQUEST_AUTHORIZATION result instead.
         */
        private boolean authorizationStarted = false;

        public MakeRequestTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            mService = new com.google.api.services.calendar.Calendar.Builder(
                    transport, jsonFactory, mCredential)
                    .setApplicationName("Jithya")
                    .setRootUrl(getString(R.string.server_url))
                    .build();
        }

        @Override
        protected Void doInBackground(String... params) {

            ClidetailsDbAdapter clidetailsDbAdapter = new ClidetailsDbAdapter();
            Clidetail clidetail = clidetailsDbAdapter.getClidetail();

            // Start and end are both built from appDate through getMysqlFormat and interpreted in
            // UTC.
            DateTime startDateTime = new DateTime(ApiServiceFactory.getMysqlFormat(appDate), TimeZone.getTimeZone("UTC"));
            Event event = new Event()
                    .setSummary("Appointment at " + clidetail.getCname())
                    .setLocation(clidetail.getAddress1() + "\n ," + clidetail.getAddress2() + "\n ," + clidetail.getArea())
                    .setDescription("Treatments :" + appointments.getTreatments() + "\nCreator: " + appointments.getDocname() + "\n Status: " + appointments.getStatus());

            EventDateTime start = new EventDateTime()
                    .setDateTime(startDateTime)
                    .setTimeZone("America/Los_Angeles");
            event.setStart(start);

            DateTime endDateTime = new DateTime(ApiServiceFactory.getMysqlFormat(appDate), TimeZone.getTimeZone("UTC"));
            EventDateTime end = new EventDateTime()
                    .setDateTime(endDateTime)
                    .setTimeZone("America/Los_Angeles");
            event.setEnd(end);

            // Reminders replace the calendar defaults: an email 24 * 60 = 1440 minutes (one day)
            // before and a popup 10 minutes before.
            EventReminder[] reminderOverrides = new EventReminder[]{
                    new EventReminder().setMethod("email").setMinutes(24 * 60),
                    new EventReminder().setMethod("popup").setMinutes(10),
            };
            Event.Reminders reminders = new Event.Reminders()
                    .setUseDefault(false)
                    .setOverrides(Arrays.asList(reminderOverrides));
            event.setReminders(reminders);

            // The patient is added as an attendee only when an email is stored.
            String emailId = patientModel.getEmail();
            if (emailId != null && !TextUtils.isEmpty(emailId)) {
                event.setAttendees(Arrays.asList(new EventAttendee[]{new EventAttendee().setEmail(patientModel.getEmail())}));
            }
            try {
                // Runs synchronously on the background thread; the returned id is stored on the
                // appointment so doAppointment sends it with the booking.
                Event createdEvent = mService.events().insert("primary", event).execute();

                String calendarEventId = createdEvent.getId();
                appointments.setCalendarEveId(calendarEventId);

            } catch (UserRecoverableAuthIOException userRecoverableException) {
                authorizationStarted = true;
                // The exception carries the consent intent; its result comes back to
                // onActivityResult, where OK retries through getResultsFromApi.
                startActivityForResult(userRecoverableException.getIntent(), REQUEST_AUTHORIZATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // doAppointment runs whether or not the event was created, except when the consent
            // screen was started; its result books the appointment instead. On failure the
            // appointment keeps whatever calendar event id it already had.
            if (!authorizationStarted) {
                doAppointment(appointments);
            }
        }
    }

    /**
     * Sends the booking and, when the server returns a non-empty appid, stores the appointment
     * locally and hands it to the host. Date, time, patient, treatment and doctor are re-read from
     * the form rather than from the appointment object, and appDate is rebuilt the same way.
     */
    private void doAppointment(final Appointments appointment) {
        final ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
        List<Appointments> listAppointment = new ArrayList<>();
        // With AppDateListener and AppTimeListner output this gives "<year>-<month>-<day>
        // 09:05:00" for a 9:05 pick, month and day unpadded.
        appDate = edt_selected_Date_Picker.getText().toString() + " " + edt_selected_Time_Picker.getText().toString() + ":00";
        final String pName = txt_selected_patient_name.getText().toString();
        final String pMobile = txt_selected_patient_mobile.getText().toString();
        final String treatments = spn_selected_Treatments.getSelectedItem().toString();
        final String doctorName = spn_selected_DoctorNames.getSelectedItem().toString();

        apiService.expateintAppmt("insSch", sessionId, pName, patientModel.getPatientid(), patientModel.getProfileid(), pMobile,
                treatments, doctorName, selectedDocId, selectDocMobile, appDate, sendSmsmPatient, sendSmsDoctor, appointment.getCalendarEveId(), intervel, phoneCode).clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                try {
                    // A null body on a non-success response throws, and the catch dismisses the
                    // progress dialog and prints the error.
                    String strigJson = response.body().string().toString();
                    if (strigJson != null) {
                        JSONObject jsonObject = new JSONObject(strigJson);

                        final DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
                        try {
                            // success_msg is optional; its absence only skips the toast, while a
                            // missing appid below throws into the outer catch.
                            String resMsg = jsonObject.get("success_msg").toString();
                            ApiServiceFactory.showToast(dashboardActivity, resMsg);
                        } catch (Exception e) {
                        }
                        String appid = jsonObject.get("appid").toString();

                        // An empty appid means the server did not book, so nothing is stored and
                        // the host is not told.
                        if (appid.length() > 0) {
                            appointment.setAppid(appid);
                            appointment.setPatientid(patientModel.getPatientid());
                            appointment.setProfileid(patientModel.getProfileid());
                            appointment.setRawdate(jsonObject.get("rawdate").toString());
                            // The local row keeps only the date field's text as its date; the
                            // times come from the server's starttime and endtime.
                            appointment.setDate(edt_selected_Date_Picker.getText().toString());
                            appointment.setPatientid(patientModel.getPatientid());
                            appointment.setPname(pName);
                            appointment.setPmobile(pMobile);
                            appointment.setTreatments(treatments);
                            appointment.setDocid(selectedDocId);
                            appointment.setDocname(doctorName);
                            appointment.setStatus("Check-in");
                            appointment.setTime(jsonObject.get("starttime").toString());
                            appointment.setEndTime(jsonObject.get("endtime").toString());
                            appointment.setImgUrl(patientModel.getImgUrl());
                            appointment.setdocMobile(selectDocMobile);
                            listAppointment.add(appointment);
                            new AppoinmentDbAdapter().insertOrUpdate(listAppointment);
                            dashboardActivity.setFixAppointment(appointment);
                            dashboardActivity.updateDisplay(78);
                        }
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                Toast.makeText(mContext, R.string.msg_connect_internet, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Save handler: validates the form, sets the SMS flags, checks session and network, fills a
     * fresh appointment with empty id, time and end time, then builds the calendar credential with
     * exponential backoff and shares it through ApiServiceFactory before getResultsFromApi.
     * Without a session it finishes the activity and opens login.
     */
    View.OnClickListener scheduleAppointmentLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ApiServiceFactory.getApiSerice();
            boolean isFunctionalityFlag = isValid();
            if (isFunctionalityFlag) {
                List<Appointments> listAppointment = new ArrayList<>();
                appointments = new Appointments();
                if (chckbox_selected_doctor.isChecked()) {
                    sendSmsDoctor = "Y";
                } else {
                    sendSmsDoctor = "N";
                }
                if (chckbox_selected_patient.isChecked()) {
                    sendSmsmPatient = "Y";
                } else {
                    sendSmsmPatient = "N";
                }

                if (sessionId != null) {
                    if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage("Loading...");
                        final String pName = txt_selected_patient_name.getText().toString();
                        final String pMobile = txt_selected_patient_mobile.getText().toString();
                        final String treatments = spn_selected_Treatments.getSelectedItem().toString();
                        final String doctorName = spn_selected_DoctorNames.getSelectedItem().toString();
                        appDate = edt_selected_Date_Picker.getText().toString() + " " + edt_selected_Time_Picker.getText().toString() + ":00";
                        appointments.setAppid("");
                        appointments.setPatientid(patientModel.getPatientid());
                        appointments.setProfileid(patientModel.getProfileid());
                        appointments.setRawdate("");
                        appointments.setDate(appDate);
                        appointments.setPatientid(patientModel.getPatientid());
                        appointments.setPname(pName);
                        appointments.setPmobile(pMobile);
                        appointments.setTreatments(treatments);
                        appointments.setDocid(selectedDocId);
                        appointments.setDocname(doctorName);
                        appointments.setStatus("Check-in");
                        appointments.setTime("");
                        appointments.setEndTime("");
                        appointments.setImgUrl(patientModel.getImgUrl());
                        listAppointment.add(appointments);
                        mCredential = GoogleAccountCredential.usingOAuth2(
                                getActivity().getApplicationContext(), Arrays.asList(SCOPES))
                                .setBackOff(new ExponentialBackOff());
                        ApiServiceFactory.setmCredential(mCredential);
                        getResultsFromApi();
                    } else {
                        ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                    }
                } else {
                    ApiServiceFactory.showToast(getActivity(), "Session Timeout");
                    getActivity().finish();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        }
    };

    /**
     * Checks the form in a fixed order and stops at the first failure, focusing that field and
     * showing a toast. The placeholder labels "Select Doctor", "Add Doctor", "Add Treatment" and
     * "Select Treatment" are rejected like empty values.
     */
    private boolean isValid() {
        boolean isFunctionalityFlag;
        if (edt_selected_Date_Picker.getText().toString().trim().equals("")) {
            edt_selected_Date_Picker.requestFocus();
            Toast.makeText(getActivity(), "Date Is Required", Toast.LENGTH_SHORT).show();
            isFunctionalityFlag = false;
        } else if (edt_selected_Time_Picker.getText().toString().trim().equals("")) {
            edt_selected_Time_Picker.requestFocus();
            Toast.makeText(getActivity(), "Time Is Required", Toast.LENGTH_SHORT).show();
            isFunctionalityFlag = false;
        } else if (spn_selected_time_intervals.getSelectedItem().toString().trim().equals("")) {
            spn_selected_time_intervals.requestFocus();
            Toast.makeText(getActivity(), "Select Intervals", Toast.LENGTH_SHORT).show();
            isFunctionalityFlag = false;
        } else if (spn_selected_DoctorNames.getSelectedItem().toString().trim().equals("")) {
            spn_selected_DoctorNames.requestFocus();
            Toast.makeText(getActivity(), "Please Select Doctor", Toast.LENGTH_SHORT).show();
            isFunctionalityFlag = false;
        } else if (spn_selected_DoctorNames.getSelectedItem().toString().trim().equals("Select Doctor")) {
            spn_selected_DoctorNames.requestFocus();
            Toast.makeText(getActivity(), "Please Select Doctor", Toast.LENGTH_SHORT).show();
            isFunctionalityFlag = false;
        } else if (spn_selected_DoctorNames.getSelectedItem().toString().trim().equals("Add Doctor")) {
            spn_selected_DoctorNames.requestFocus();
            Toast.makeText(getActivity(), "Please Select Doctor", Toast.LENGTH_SHORT).show();
            isFunctionalityFlag = false;
        } else if (spn_selected_Treatments.getSelectedItem().toString().trim().equals("")) {
            spn_selected_Treatments.requestFocus();
            Toast.makeText(getActivity(), "Please Select Treatment", Toast.LENGTH_SHORT).show();
            isFunctionalityFlag = false;
        } else if (spn_selected_Treatments.getSelectedItem().toString().trim().equals("Add Treatment")) {
            spn_selected_Treatments.requestFocus();
            Toast.makeText(getActivity(), "Please Select Treatment", Toast.LENGTH_SHORT).show();
            isFunctionalityFlag = false;
        } else if (spn_selected_Treatments.getSelectedItem().toString().trim().equals("Select Treatment")) {
            spn_selected_Treatments.requestFocus();
            Toast.makeText(getActivity(), "Please Select Treatment", Toast.LENGTH_SHORT).show();
            isFunctionalityFlag = false;
        } else {
            isFunctionalityFlag = true;
        }
        return isFunctionalityFlag;
    }

    /**
     * Writes year-month-day without zero padding, adding 1 to the picker's zero-based month: month
     * index 0 and day 7 give "<year>-1-7". This order differs from DateListener's day-month-year.
     */
    public class AppDateListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            edt_selected_Date_Picker.setText(date);
        }
    }

    /**
     * Same formatting as TimeListner: two-digit hour and minute in 24-hour form, seconds dropped,
     * e.g. 14 and 0 give "14:00".
     */
    public class AppTimeListner implements TimePickerDialog.OnTimeSetListener {

        @Override
        public void onTimeSet(RadialPickerLayout view, int hour, int minute, int second) {
            String hourStr;
            hourStr = hour < 10 ? "0" + hour : "" + hour;
            String minuteStr;
            minuteStr = minute < 10 ? "0" + minute : "" + minute;
            String time = hourStr + ":" + minuteStr;
            edt_selected_Time_Picker.setText(time);
        }
    }

    /**
     * Maps the selected row to its one-based position: both branches give i + 1, so row 2 sends
     * "3".
     */
    public class IntervalSelectedListner implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            intervel = "";
            if (i == 0) {
                intervel = (i + 1) + "";
            } else {
                intervel = (i + 1) + "";
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Forwards to the host's listener when one is attached; after onDetach the call does nothing.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host must implement OnFragmentInteractionListener, or attaching throws.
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
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }


    /**
     * Loads the first page on a background thread and draws the list on the main thread
     * afterwards. onPostExecute always reads the local table, so rows cached earlier still show
     * when the request fails.
     */
    private class LoadappsBackground extends AsyncTask<String, Integer, Void> {
        final Context context;

        public LoadappsBackground(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                // The request is awaited here, so the rows the response stores are in the local
                // database when onPostExecute reads it and draws the list once.
                patientModel = dashboardActivity.getSelectedPatientProfileDetails();
                // Page count "0" asks for the first page; later pages come from onLoadMore, which
                // uses the current row count.
                String pgCnt = "0";
                // execute blocks this background thread; an exception here is printed and
                // onPostExecute still draws from the local table.
                Response<ResponseBody> response = apiService.requestAppointmentPro("patientapts", sessionId, patientModel.getPatientid(), pgCnt).clone().execute();
                String strigJson = response.body().string().toString();
                if (strigJson != null) {
                    ProfileApts responseJsontoObject = new Gson().fromJson(strigJson, ProfileApts.class);
                    if (responseJsontoObject != null) {
                        try {
                            if (responseJsontoObject.dashboardapps != null && responseJsontoObject.dashboardapps.size() > 0) {
                                // An empty first page skips the write, so rows already stored for
                                // the patient remain and are shown.
                                new AppoinmentDbAdapter().insertAppOrUpdate(responseJsontoObject.dashboardapps, context);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Hides the loader before reading the table, so it is gone whether or not rows are
            // found.
            layProgressbar.setVisibility(View.GONE);
            try {
                AppoinmentDbAdapter appoinmentDbAdapter = new AppoinmentDbAdapter();
                appointmentslst = appoinmentDbAdapter.getAppointmenstHistory(patientModel.getPatientid());
                if (appointmentslst.size() > 0) {
                    lay_appointmentview.setVisibility(View.VISIBLE);
                    lay_appoint_Empty_View.setVisibility(View.GONE);
                    setAdapter(appointmentslst);

                } else {
                    lay_appointmentview.setVisibility(View.GONE);
                    lay_appoint_Empty_View.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes only the activity to LinearLayoutManager, so the orientation and reverse arguments
     * have no effect and the layout is always vertical and not reversed.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(FragmentActivity activity, int vertical, boolean b) {
            super(activity);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // An IndexOutOfBoundsException during layout is caught, so that pass ends without a
            // crash and the next layout uses the adapter's current count.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {

            }

        }
    }
}
