/*
 * Shows a selected patient's profile as a grid of options and hosts an inline form for booking
 * that patient's appointment. Each grid option either opens an inline details panel or steers the
 * host dashboard. Role strings from ApiServiceFactory decide which grid entries exist and what
 * each position does, and they also hide the add button and some menu items. Saving runs
 * validation, may create a Google Calendar event on a background task, then sends the booking
 * through Retrofit and stores the returned appointment in the local database. Doctor and treatment
 * spinner lists are fields shared by their selection listeners and by public sync methods that
 * append or rebuild entries.
 */
package com.app.jitya.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.androidbuts.multispinnerfilter.MultiSpinnerSearch;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.LoginActivity;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.dbAdapters.AppoinmentDbAdapter;
import com.app.jitya.dbAdapters.ClidetailsDbAdapter;
import com.app.jitya.dbAdapters.DoctorsDbAdatper;
import com.app.jitya.dbAdapters.PatientDbAdapter;
import com.app.jitya.dbAdapters.TreateMentsDbAdapter;
import com.app.jitya.models.Appointments;
import com.app.jitya.models.Clidetail;
import com.app.jitya.models.Doctors;
import com.app.jitya.models.PatientModel;
import com.app.jitya.models.Treatment;
import com.app.jitya.utils.ImageTrans_CircleTransform;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.calendar.CalendarScopes;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;
import com.google.api.services.calendar.model.EventReminder;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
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

public class PatientDetailsFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int PERMISSIONS_REQUEST_PHONE_CALL = 100;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    private static String[] PERMISSIONS_PHONECALL = {Manifest.permission.CALL_PHONE};

    private String mParam1;
    private String mParam2;
    private View mView;
    private Context mContext;
    /**
     * Retrofit service used by the delete request; the booking path fetches its own instance in
     * doAppointment.
     */
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    ProfileFragment profileFragment;
    ViewProfileFragment viewProfileFragment;
    /**
     * Set on every grid click. It is true when the dashboard's current fragment is a
     * ProfileFragment and false when that fragment is taken as a ViewProfileFragment, and it
     * chooses whose viewpager is moved.
     */
    boolean isProfilefragment;
    Menu menu;
    MenuItem menuDoneItem;


    // ***********************GridView
    private GridView profile_TabOptions_GridV;
    /**
     * True while the booking form is shown in place of the patient content. The add button and
     * initApptViews set it, and hideSelectAppt clears it.
     */
    public boolean isContentAddAppointment = false;
    /**
     * Grid labels, parallel to imageId by index. In the default role branch a label's index is
     * also the viewpager page the click opens, so both arrays and the pager pages must keep the
     * same order.
     */
    String itemsName[] = {
            "Profile", "Appointments", "Notes", "Treatment Plan", "Case Sheet",
            "Prescription", "Accounts", "Case Photos", "Feedback", "Track"
    };
    /**
     * Icons for itemsName, in the same order and of the same length; the last two entries use the
     * same icon.
     */
    int imageId[] = {
            R.mipmap.ic_profile_p, R.mipmap.ic_appoint_p, R.mipmap.ic_notes_p, R.mipmap.ict_treatplan_p,
            R.mipmap.ic_casesheet_p, R.mipmap.ic_prescrip_p, R.mipmap.ic_accounts_p,
            R.mipmap.ic_casephotos_p, R.mipmap.ic_track_p, R.mipmap.ic_track_p,};

    private LinearLayout contentPatient, contentAddAppointment;
    private FloatingActionButton apptAdd;
    /**
     * Read from shared preferences under "sessionid". Null means there is no session, and the
     * booking, add-doctor and add-treatment paths then finish the activity and open LoginActivity.
     */
    private String sessionId;
    private TextView txt_selected_patient_name, txt_selected_patient_mobile, txt_selected_patient_proid;
    private EditText edt_selected_Date_Picker, edt_selected_Time_Picker;
    private ImageView img_selected_patient_avathar;
    private ImageView img_make_phone_call;
    private LinearLayout lay_make_phone_call;
    private Spinner spn_selected_time_intervals;
    private Spinner spn_selected_DoctorNames;
    private Spinner spn_selected_Treatments;
    private MultiSpinnerSearch spn_profile_assignlabel;
    private Calendar calendar;
    /**
     * Spinner contents: names sorted case-insensitively, followed by the two fixed entries "Select
     * ..." and "Add ...". Selection listeners, the green styling and validation all rely on those
     * two trailing positions.
     */
    List<String> listTreatmentNames, listDoctorNames;
    List<String> ItemsList;
    private List<Treatment> TreatmentList;
    /**
     * Doctors read from the local database and sorted by name in the same order as
     * listDoctorNames, so a spinner position indexes straight into this list.
     */
    private List<Doctors> doctorsList;
    private CheckBox chckbox_selected_doctor, chckbox_selected_patient;
    private Button btn_selected_Save_Appointments;
    /**
     * The appointment being booked. It is built on save, receives the calendar event id from
     * MakeRequestTask, and is completed from the server reply in doAppointment.
     */
    private Appointments appointments;
    /**
     * True while the profile details panel replaces the grid; hideProfileAddrDetails clears it.
     */
    public boolean isProfileAddressDetails = false;
    private LinearLayout lay_profileViewDeatils;
    private TextView tvEmail, tvPatientLabels, tvProfileName, tvMobile, tvProfileId, tvProfileAge, tvProfileDob, tvProfileAddress;
    private TextView tvProfile_Labels, tvProfilePhone1, tvProfileAditionalMobile, tvProfileDental_History, tvProfileMedical_History, tvProfileAllergies;
    TextView tvProfileLabel, tvProfileBloodGrp, tvProfileMedicaAlert, tvProfilePeriodic_Reminder, tvProfileGender;
    /**
     * Patient chosen on the dashboard, read once in initViews. It may be null; the details panel
     * and the booking header are filled only when it is not.
     */
    private PatientModel patientModel;
    /**
     * Built anew on each save with the calendar scope and exponential backoff, then handed to
     * ApiServiceFactory. Whether it has a selected account decides if the account picker is
     * needed.
     */
    GoogleAccountCredential mCredential;
    /**
     * Date text, a space, time text and ":00", e.g. "<date> 09:05:00". It is rebuilt in
     * doAppointment and read by MakeRequestTask for the event time.
     */
    private String appDate;
    static final int REQUEST_ACCOUNT_PICKER = 1000;
    static final int REQUEST_AUTHORIZATION = 1001;
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;
    private static final String[] SCOPES = {CalendarScopes.CALENDAR};
    /**
     * Key in the activity's private preferences where the picked account name is kept between
     * saves.
     */
    private static final String PREF_ACCOUNT_NAME = "accountName";
    /**
     * Id and phone number of the chosen doctor, sent with the booking. Only the doctor spinner
     * listeners set them, and they keep their last value while a placeholder row is selected.
     */
    private String selectedDocId, selectDocMobile;
    /**
     * Set from the fourth dash-separated part of roles 2 and 3. Together the two flags choose
     * which click handler and which item list the grid uses.
     */
    private boolean ischrRule = false;
    private boolean isAccRule = false;
    /**
     * The doctor and patient SMS flags of the booking call, "Y" or "N" from the form's checkboxes.
     */
    private String sendSmsDoctor = "N", sendSmsmPatient = "N";
    /**
     * Sent as the interval argument of the booking call: the 1-based position of the chosen
     * interval, as the other booking forms send it.
     */
    private String intervel = "1";
    /**
     * Sent as the last booking argument; nothing in this fragment changes it from the empty
     * string.
     */
    private String phoneCode = "";
    private String result;
    /**
     * Created lazily on the first avatar load with the SSL OkHttp client from ApiServiceFactory,
     * and shut down in onDestroy.
     */
    private Picasso picasso;

    /**
     * Puts both strings into the argument bundle so they survive recreation of the fragment;
     * onCreate reads them back.
     */
    public static PatientDetailsFragment newInstance(String param1, String param2) {
        PatientDetailsFragment fragment = new PatientDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The platform recreates fragments through this public no-argument constructor, so setup data
     * must travel in the arguments, not in constructor parameters.
     */
    public PatientDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on options-menu callbacks, so onCreateOptionsMenu and onOptionsItemSelected are
        // called for this fragment.
        menuInvisible();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_patient_details, container, false);
        // initViews looks up views through mView, so it must run after inflation and before the
        // view is returned.
        initViews();

        return mView;
    }


    private void sendAnalyticsEvent() {
        ApiServiceFactory.sendAnayticsEvent(getActivity(), "Patient Details");
    }


    /**
     * Reads the role flags, wires the option grid and the add button, and loads the session id and
     * the patient. It then picks the grid items for the role mix and sets the adapter a second
     * time so the final list is shown. Example: a role string "1-1-1-0" splits into four parts,
     * and its fourth part "0" sets the flag.
     */
    private void initViews() {
        mContext = getActivity();
        String chaRoles = ApiServiceFactory.getRole(2);
        String accRole = ApiServiceFactory.getRole(3);
        if (!TextUtils.isEmpty(chaRoles)) {
            String roles[] = chaRoles.split("-");
            if (roles[3].equals("0")) {
                ischrRule = true;
            }
        }
        if (!TextUtils.isEmpty(accRole)) {
            String roles[] = accRole.split("-");
            if (roles[3].equals("0")) {
                isAccRule = true;
            }
        }
        lay_profileViewDeatils = (LinearLayout) mView.findViewById(R.id.lay_profileViewDeatils);

        // ***********************GridView Initializations
        profile_TabOptions_GridV = (GridView) mView.findViewById(R.id.profile_TabOptions_GridV);
        try {
            // First adapter, built with the default ten items. A failure here is only printed, and
            // the second assignment below still runs.
            TextAdapter textadapter = new TextAdapter(mContext, itemsName, imageId);
            profile_TabOptions_GridV.setAdapter(textadapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiServiceFactory.hideKeyboard(getActivity());
        profile_TabOptions_GridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The host and its current fragment are read on each click, because the dashboard
                // may have switched fragments since the grid was built. Any fragment that is not a
                // ProfileFragment is cast to ViewProfileFragment.
                DashboardActivity activity = (DashboardActivity) mContext;
                isProfilefragment = false;
                if (activity.fragment.getClass().equals(ProfileFragment.class)) {
                    profileFragment = (ProfileFragment) activity.fragment;
                    isProfilefragment = true;
                } else {
                    viewProfileFragment = (ViewProfileFragment) activity.fragment;
                    isProfilefragment = false;
                }

                // The role mix picks the handler. Both flags use showProfileTabs, the first flag
                // alone uses showProfileWithAcc, and the second alone uses showProfileWithEhr.
                // With neither flag, the switch below opens the details panel for position 0 and
                // moves the pager to the same index for positions 1 to 9.
                if (ischrRule && isAccRule) {
                    showProfileTabs(position);
                } else if (ischrRule) {
                    showProfileWithAcc(position);

                } else if (isAccRule) {
                    showProfileWithEhr(position);
                } else {
                    switch (position) {
                        case 0:
                            showProfileAddrDetails();
                            break;
                        case 1:
                            if (isProfilefragment) {
                                profileFragment.viewpager.setCurrentItem(1);
                            } else {
                                viewProfileFragment.viewpager.setCurrentItem(1);
                            }
                            break;
                        case 2:
                            if (isProfilefragment) {
                                profileFragment.viewpager.setCurrentItem(2);
                            } else {
                                viewProfileFragment.viewpager.setCurrentItem(2);
                            }
                            break;
                        case 3:
                            if (isProfilefragment) {
                                profileFragment.viewpager.setCurrentItem(3);
                            } else {
                                viewProfileFragment.viewpager.setCurrentItem(3);
                            }
                            break;
                        case 4:
                            if (isProfilefragment) {
                                profileFragment.viewpager.setCurrentItem(4);
                            } else {
                                viewProfileFragment.viewpager.setCurrentItem(4);
                            }
                            break;
                        case 5:
                            if (isProfilefragment) {
                                profileFragment.viewpager.setCurrentItem(5);
                            } else {
                                viewProfileFragment.viewpager.setCurrentItem(5);
                            }
                            break;
                        case 6:
                            if (isProfilefragment) {
                                profileFragment.viewpager.setCurrentItem(6);
                            } else {
                                viewProfileFragment.viewpager.setCurrentItem(6);
                            }
                            break;
                        case 7:
                            if (isProfilefragment) {
                                profileFragment.viewpager.setCurrentItem(7);
                            } else {
                                viewProfileFragment.viewpager.setCurrentItem(7);
                            }
                            break;
                        case 8:
                            if (isProfilefragment) {
                                profileFragment.viewpager.setCurrentItem(8);
                            } else {
                                viewProfileFragment.viewpager.setCurrentItem(8);
                            }
                            break;
                        case 9:
                            if (isProfilefragment) {
                                profileFragment.viewpager.setCurrentItem(9);
                            } else {
                                viewProfileFragment.viewpager.setCurrentItem(9);
                            }
                            break;

                    }
                }
            }
        });
        // The two containers swap visibility: the patient content shows first, and the booking
        // form stays hidden until the add button is pressed.
        contentPatient = (LinearLayout) mView.findViewById(R.id.contentPatient);
        contentAddAppointment = (LinearLayout) mView.findViewById(R.id.contentAddAppointment);
        contentAddAppointment.setVisibility(View.GONE);
        apptAdd = (FloatingActionButton) mView.findViewById(R.id.apptAdd);

        SharedPreferences preferences = ApiServiceFactory.getPreferences(getActivity());
        sessionId = preferences.getString("sessionid", null);
        // This cast requires the host to be a DashboardActivity.
        patientModel = ((DashboardActivity) getActivity()).getSelectedPatientProfileDetails();
        apptAdd.setOnClickListener(apppointmentListner);

        // When the first dash-separated part of role 0 is "0", the add-appointment button is
        // hidden, so the booking form cannot be opened here.
        String appRole = ApiServiceFactory.getRole(0);
        if (!TextUtils.isEmpty(appRole)) {
            String roles[] = appRole.split("-");
            if (roles[0].equals("0")) {
                apptAdd.setVisibility(View.GONE);
            }
        }

        // The item list is replaced only when the first flag is set. With only the second flag the
        // default ten items stay, and showProfileWithEhr maps their positions.
        if (ischrRule && isAccRule) {
            itemsName = new String[]{
                    "Profile", "Track", "Track"
            };
            imageId = new int[]{
                    R.mipmap.ic_profile_p, R.mipmap.ic_track_p, R.mipmap.ic_track_p
            };

        } else if (ischrRule) {
            itemsName = new String[]{
                    "Profile", "Accounts", "Track"
            };
            imageId = new int[]{
                    R.mipmap.ic_profile_p, R.mipmap.ic_accounts_p, R.mipmap.ic_track_p
            };
        } else if (ischrRule) {
            itemsName = new String[]{
                    "Profile", "Accounts", "Track"
            };
            imageId = new int[]{
                    R.mipmap.ic_profile_p, R.mipmap.ic_accounts_p, R.mipmap.ic_track_p
            };
        }

        // This second adapter shows the possibly shortened list; the click listener set earlier
        // stays on the grid.
        try {
            TextAdapter textadapter = new TextAdapter(mContext, itemsName, imageId);
            profile_TabOptions_GridV.setAdapter(textadapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when only the second flag is set. Position 1 opens the details panel, and the other
     * handled positions each pass a dashboard display code to updateDisplay. Position 6 has no
     * case, so a click on it does nothing.
     */
    private void showProfileWithEhr(int position) {
        DashboardActivity activity = (DashboardActivity) mContext;
        switch (position) {
            case 0:
                activity.updateDisplay(30);
                break;
            case 1:
                showProfileAddrDetails();
                break;
            case 2:
                activity.updateDisplay(49);
                break;
            case 3:
                activity.updateDisplay(45);
                break;
            case 4:
                activity.updateDisplay(41);
                break;
            case 5:
                activity.updateDisplay(34);
                break;
            case 7:
                activity.updateDisplay(32);
                break;
            case 8:
                activity.updateDisplay(63);
                break;
            case 9:
                activity.updateDisplay(33);
                break;

        }

    }

    /**
     * Used when only the first flag is set, with the three-item list "Profile", "Accounts",
     * "Track". Position 0 opens the details panel and position 1 calls updateDisplay(26).
     */
    private void showProfileWithAcc(int position) {
        DashboardActivity activity = (DashboardActivity) mContext;
        switch (position) {
            case 0:
                showProfileAddrDetails();
                break;
            case 1:
                activity.updateDisplay(26);
                break;
            case 4:
                activity.updateDisplay(33);
                break;
            case 6:
                activity.updateDisplay(26);
                break;

        }

    }

    /**
     * Used when both flags are set, with the three-item list. Position 0 opens the details panel
     * and position 1 calls updateDisplay(33).
     */
    private void showProfileTabs(int position) {
        DashboardActivity activity = (DashboardActivity) mContext;
        switch (position) {
            case 0:
                showProfileAddrDetails();
                break;
            case 1:
                activity.updateDisplay(33);
                break;
            case 4:
                activity.updateDisplay(33);
                break;
        }
    }


    /**
     * Swaps the grid for the details panel, looks up its text views and fills them from
     * patientModel. Missing values show "-" or leave the view as laid out. A null patient leaves
     * every view as the layout defines it.
     */
    private void showProfileAddrDetails() {

        isProfileAddressDetails = true;
        lay_profileViewDeatils.setVisibility(View.VISIBLE);
        profile_TabOptions_GridV.setVisibility(View.GONE);

        tvEmail = (TextView) mView.findViewById(R.id.tvEmail);
        tvPatientLabels = (TextView) mView.findViewById(R.id.tvPatientLabels);
        tvProfileDob = (TextView) mView.findViewById(R.id.tvProfileDob);
        tvProfileAge = (TextView) mView.findViewById(R.id.tvProfileAge);
        tvProfileAddress = (TextView) mView.findViewById(R.id.tvProfileAddress);
        tvProfile_Labels = (TextView) mView.findViewById(R.id.tvProfile_Labels);
        tvProfileLabel = (TextView) mView.findViewById(R.id.tvProfileLabel);
        tvProfileBloodGrp = (TextView) mView.findViewById(R.id.tvProfileBloodGrp);
        tvProfileMedicaAlert = (TextView) mView.findViewById(R.id.tvProfileMedicaAlert);
        tvProfilePeriodic_Reminder = (TextView) mView.findViewById(R.id.tvProfilePeriodic_Reminder);
        tvProfileAditionalMobile = (TextView) mView.findViewById(R.id.tvProfileAditionalMobile);
        tvProfileMedical_History = (TextView) mView.findViewById(R.id.tvProfileMedical_History);
        tvProfileAllergies = (TextView) mView.findViewById(R.id.tvProfileAllergies);
        tvProfileDental_History = (TextView) mView.findViewById(R.id.tvProfileDental_History);
        tvProfilePhone1 = (TextView) mView.findViewById(R.id.tvProfilePhone1);
        tvProfileGender = (TextView) mView.findViewById(R.id.tvProfileGender);

        if (patientModel != null) {
            tvEmail.setText(patientModel.getEmail() == null ? "" : patientModel.getEmail());
            tvProfileDob.setText(patientModel.getDob() == null ? "" : patientModel.getDob());
            String age = patientModel.getAge();
            // Age is written only when present and not "0"; an age of "0" leaves the view
            // unchanged.
            if (age != null && !age.equals("0")) {
                tvProfileAge.setText(patientModel.getAge() == null ? "" : patientModel.getAge());
            }
            String address1 = patientModel.getAddress1() == null ? "" : patientModel.getAddress1();
            String address2 = patientModel.getAddress2() == null ? "" : patientModel.getAddress2();
            String city = patientModel.getCity() == null ? "" : patientModel.getCity();
            // Null parts count as empty. If all three are empty the view shows "-"; otherwise the
            // parts are joined by newlines, empty ones included, e.g. "A1", "" and "C" give
            // "A1\n\nC".
            if (TextUtils.isEmpty(address1) && TextUtils.isEmpty(address2) && TextUtils.isEmpty(city)) {
                tvProfileAddress.setText("-");
            } else {
                tvProfileAddress.setText(address1 + "\n" + address2 + "\n" + city);
            }
            if (patientModel.getLabel() != null) {
                tvProfileLabel.setText(patientModel.getLabel());
            }

            if (patientModel.getBgroup() != null) {
                tvProfileBloodGrp.setText(patientModel.getBgroup());

            } else {
                tvProfileBloodGrp.setText("-");
            }

            if (patientModel.getPremainder() != null) {
                tvProfilePeriodic_Reminder.setText(patientModel.getPremainder());
            } else {
                tvProfilePeriodic_Reminder.setText("-");

            }

            if (patientModel.getMalert() != null) {
                tvProfileMedicaAlert.setText(patientModel.getMalert());
            } else {
                tvProfileMedicaAlert.setText("-");

            }

            if (patientModel.getSex() != null) {
                tvProfileGender.setText(patientModel.getSex());
            }
            // A pipe-separated mobile1 is shown one number per line, e.g. "a|b|c" becomes
            // "a\nb\nc". Without a pipe the value is shown as is, and a null or empty value leaves
            // the view untouched.
            if (patientModel.getMobile1() != null && patientModel.getMobile1().length() > 0 ) {

                if(patientModel.getMobile1().contains("|")){
                    String amobiles[] = patientModel.getMobile1().split("\\|");
                    String mobile = "";
                    int count = 0;
                    for (String s : amobiles) {

                        if (count == 0) {
                            // The first part is set at once, and the full joined string overwrites
                            // it after the loop.
                            tvProfileAditionalMobile.setText(s);
                            mobile = s;
                        } else {
                            mobile = mobile + "\n" + s;
                        }
                        count++;
                    }
                    if(mobile.length()>0){
                        tvProfileAditionalMobile.setText(mobile);
                    }
                }else{
                    tvProfileAditionalMobile.setText(patientModel.getMobile1());
                }



            }
            if (patientModel.getMhistory() != null) {
                tvProfileMedical_History.setText(patientModel.getMhistory());
            }
            if (patientModel.getDhistory() != null) {
                tvProfileDental_History.setText(patientModel.getDhistory());
            }
            if (patientModel.getAllergies() != null) {
                tvProfileAllergies.setText(patientModel.getAllergies());
            }
            // The main phone comes first, and the extra numbers follow on a second line with pipes
            // turned into commas. For example, phone "p" and phone1 "x|y" give "p\nx,y". Without a
            // main phone the view shows "-", even if phone1 holds numbers.
            if(patientModel.getPhone()!=null && patientModel.getPhone().length()>0) {
                String mobile = patientModel.getPhone();
                if(patientModel.getPhone1()!=null && patientModel.getPhone1().length()>0){
                    if(patientModel.getPhone1().contains("|")){
                        mobile = mobile + "\n" +patientModel.getPhone1().replaceAll("\\|", ",");
                    }else{
                        mobile = mobile + "\n" +patientModel.getPhone1();
                    }
                }
                tvProfilePhone1.setText(mobile);
            }else{
                tvProfilePhone1.setText("-");
            }

        }
    }

    /**
     * Opens the booking form in place of the patient content and hides the add button while the
     * form is open. hideSelectAppt reverses each of these steps.
     */
    View.OnClickListener apppointmentListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isContentAddAppointment = true;
            contentPatient.setVisibility(View.GONE);
            contentAddAppointment.setVisibility(View.VISIBLE);
            apptAdd.setVisibility(View.GONE);
            setContentAppointment(patientModel);
        }
    };

    /**
     * Binds the form's views first, so the spinners exist before adapters are set. The patient
     * header, interval choices and doctor and treatment lists are filled only for a non-null
     * patient.
     */
    private void setContentAppointment(PatientModel patientModel) {

        initApptViews();
        if (patientModel != null) {
            if (patientModel.getImgUrl() != null && patientModel.getImgUrl().length() > 0) {
                if (picasso == null) {
                    OkHttpClient okClient = ApiServiceFactory.getSslHttpClient();
                    picasso = new Picasso.Builder(getActivity()).downloader(new OkHttp3Downloader(okClient)).build();
                }
                picasso.load(patientModel.getImgUrl()).transform(new ImageTrans_CircleTransform()).into(img_selected_patient_avathar);
            }
            txt_selected_patient_name.setText(patientModel.getName() == null ? "" : patientModel.getName());
            String profileid = patientModel.getProfileid() == null ? "" : patientModel.getProfileid();
            // An empty profile id and "N/A" both display as "ID:N/A".
            if (!profileid.equals("") && !profileid.equals("N/A")) {
                txt_selected_patient_proid.setText("ID:" + profileid);
            } else {
                txt_selected_patient_proid.setText("ID:N/A");
            }
            txt_selected_patient_mobile.setText(patientModel.getMobile() == null ? "" : patientModel.getMobile());
            // Interval choices come from a string array resource; doAppointment sends the selected
            // position plus one.
            String[] Doctor_Time_Intervals = getResources().getStringArray(R.array.arry_time_intervals);
            ArrayAdapter<String> spinnerTime = new ArrayAdapter<>(getActivity(),
                    R.layout.spn_custom_dropdown, Doctor_Time_Intervals);
            spinnerTime.setDropDownViewResource(R.layout.spn_custom_downpopup);
            spn_selected_time_intervals.setAdapter(spinnerTime);


            ApiServiceFactory.getDoctorPreferences(getActivity()).getString("docNames", null);
            TreateMentsDbAdapter treateMentsDbAdapter = new TreateMentsDbAdapter();
            DoctorsDbAdatper doctorsAdapter = new DoctorsDbAdatper();

            doctorsList = new ArrayList<>();
            // Both lists are replaced by local database reads. A null result makes the matching
            // adapter method do nothing, which leaves that spinner empty.
            doctorsList = doctorsAdapter.getDoctors();


            TreatmentList = new ArrayList<>();
            TreatmentList = treateMentsDbAdapter.getTreatments();

            setDoctorNamesAdapter();
            setTreatmentsAdapter();

        }
    }

    /**
     * Grid adapter over parallel label and icon arrays. getCount follows the label array, and
     * icons are read by the same index, so the arrays must have equal length.
     */
    private class TextAdapter extends BaseAdapter {
        private final String[] itemName;
        private final int[] imgId;
        private Context context;

        private boolean chrRule = false;
        private boolean accRule = false;

        private String appRole, accRole;


        public TextAdapter(Context mContext, String[] itemsName, int[] imageId) {
            this.itemName = itemsName;
            this.imgId = imageId;
            this.context = mContext;
            // Role flags are computed here the same way as in initViews, from the fourth
            // dash-separated part.
            if (!TextUtils.isEmpty(appRole = ApiServiceFactory.getRole(2))) {
                appRole = appRole.split("-")[3];
                if (appRole.equals("0")) {
                    chrRule = true;
                }
            }

            if (!TextUtils.isEmpty(accRole = ApiServiceFactory.getRole(3))) {
                accRole = accRole.split("-")[3];
                if (accRole.equals("0")) {
                    accRule = true;
                }
            }

        }

        @Override
        public int getCount() {
            return itemName.length;
        }

        @Override
        public Object getItem(int position) {
            return itemName[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A view is inflated and filled only when none is passed in for reuse. Each new cell gets
         * a minimum height of a fifth of the screen height, e.g. 1920 pixels gives 384. Exceptions
         * are printed and null is returned.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater ltInflater = null;
            try {
                ltInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (view == null) {
                    view = ltInflater.inflate(R.layout.gridview_layout, null);
                    TextView textView = (TextView) view.findViewById(R.id.profile_gridview_text);
                    ImageView imageView = (ImageView) view.findViewById(R.id.profile_gridview_image);
                    textView.setText(itemName[position]);
                    textView.setTextColor(Color.BLACK);
                    imageView.setImageResource(imageId[position]);
                    DisplayMetrics metrics = new DisplayMetrics();
                    ((DashboardActivity) (mContext)).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int height = metrics.heightPixels;
                    view.setMinimumHeight(height / 5);


                }
                return view;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }


    /**
     * Builds the treatment spinner from the names sorted case-insensitively, with "Select
     * Treatment" and "Add Treatment" appended. With names "b" and "A" the list is "A", "b",
     * "Select Treatment", "Add Treatment", a count of 4.
     */
    private void setTreatmentsAdapter() {

        if (TreatmentList != null) {
            listTreatmentNames = new ArrayList<>();
            for (Treatment m : TreatmentList) {
                listTreatmentNames.add(m.getName());
            }
            Collections.sort(listTreatmentNames, String.CASE_INSENSITIVE_ORDER);
            listTreatmentNames.add("Select Treatment");
            listTreatmentNames.add("Add Treatment");
            ArrayAdapter<String> spinnerTreatmentArrayAdapter = new ArrayAdapter<String>(
                    getActivity(), R.layout.spn_custom_dropdown, listTreatmentNames) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    Context mContext = getActivity();
                    TextView tv = (TextView) view;
                    if (position == listTreatmentNames.size() - 1) {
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

            spinnerTreatmentArrayAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
            spn_selected_Treatments.setAdapter(spinnerTreatmentArrayAdapter);
            // Starts on the "Select Treatment" placeholder at count minus 2 (index 2 in the
            // example above). isValid rejects it, so a real treatment must be picked.
            spn_selected_Treatments.setSelection(spinnerTreatmentArrayAdapter.getCount() - 2);
            // The listener is set after the initial selection. Its only action is opening the
            // add-treatment dialog when the last row is picked.
            spn_selected_Treatments.setOnItemSelectedListener(new SelectedTreatmentListner());
        }
    }


    /**
     * Closes the booking form and restores the patient content and the add button; the form's
     * fields keep what was entered.
     */
    public void hideSelectAppt() {

        isContentAddAppointment = false;
        contentAddAppointment.setVisibility(View.GONE);
        contentPatient.setVisibility(View.VISIBLE);
        apptAdd.setVisibility(View.VISIBLE);
    }


    /**
     * Reverses showProfileAddrDetails: hides the panel, shows the grid again and clears the flag.
     */
    public void hideProfileAddrDetails() {
        isProfileAddressDetails = false;
        lay_profileViewDeatils.setVisibility(View.GONE);
        profile_TabOptions_GridV.setVisibility(View.VISIBLE);
    }

    /**
     * Sorts doctorsList by name before building the names, so spinner position i and doctorsList
     * index i are the same doctor; the selection listeners depend on this. The two placeholders
     * follow, and the spinner starts on "Select Doctor".
     */
    private void setDoctorNamesAdapter() {
        if (doctorsList != null) {
            Collections.sort(doctorsList, new Comparator<Doctors>() {
                @Override
                public int compare(Doctors a, Doctors b) {
                    return String.CASE_INSENSITIVE_ORDER.compare(a.getName(), b.getName());
                }
            });
            listDoctorNames = new ArrayList<>();
            for (Doctors m : doctorsList) {
                listDoctorNames.add(m.getName());
            }
            // Sorting again with the same ordering keeps the order already produced, so the
            // alignment with doctorsList holds.
            Collections.sort(listDoctorNames, String.CASE_INSENSITIVE_ORDER);
            listDoctorNames.add("Select Doctor");
            listDoctorNames.add("Add Doctor");

            ArrayAdapter<String> spinnerDoctorArrayAdapter = new ArrayAdapter<String>(
                    getActivity(), R.layout.spn_custom_dropdown, listDoctorNames) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    Context mContext = getActivity();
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

            spinnerDoctorArrayAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
            spn_selected_DoctorNames.setAdapter(spinnerDoctorArrayAdapter);
            // Count minus 2 is the "Select Doctor" row. SelectedDoctorListner skips that position,
            // so selectedDocId stays unchanged until a real doctor is picked.
            spn_selected_DoctorNames.setSelection(spinnerDoctorArrayAdapter.getCount() - 2);
            spn_selected_DoctorNames.setOnItemSelectedListener(new SelectedDoctorListner());
        }
    }


    /**
     * With "Refresh" the spinner is rebuilt from the doctorsList already held, not reread from the
     * database. Any other message appends the given doctor. A null doctor only shows the message
     * as a toast.
     */
    public void syncAdatper(String message, Doctors doctor) {
        if (doctor != null) {
            if (message.equals("Refresh")) {
                setDoctorNamesAdapter();
            } else {
                addDoctorAdapter(doctor);
            }
        }
        ApiServiceFactory.showToast(getActivity(), message);
    }


    /**
     * Any non-null treatment rebuilds the spinner from the TreatmentList currently held; the
     * message is shown either way.
     */
    public void syncSelectTreatmentAdatper(String message, Treatment treatment) {
        if (treatment != null) {

            setTreatmentsAdapter();
        }
        ApiServiceFactory.showToast(getActivity(), message);
    }

    /**
     * Drops the two placeholders, appends the new name unsorted, puts the placeholders back and
     * selects the new name at size minus 3. Example: "A", "b", "Select Treatment", "Add Treatment"
     * becomes "A", "b", "N", "Select Treatment", "Add Treatment", with index 2, "N", selected.
     * Nothing happens before the list exists.
     */
    public void addSelectTreatmentsAdapter(String Name) {
        if (listTreatmentNames != null) {
            listTreatmentNames.remove(listTreatmentNames.size() - 1);
            listTreatmentNames.remove(listTreatmentNames.size() - 1);
            listTreatmentNames.add(Name);
            listTreatmentNames.add("Select Treatment");
            listTreatmentNames.add("Add Treatment");
            ArrayAdapter<String> spinnerTreatmentArrayAdapter = new ArrayAdapter<String>(
                    getActivity(), R.layout.spn_custom_dropdown, listTreatmentNames) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    Context mContext = getActivity();
                    TextView tv = (TextView) view;
                    if (position == listTreatmentNames.size() - 1) {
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
            spinnerTreatmentArrayAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
            spn_selected_Treatments.setAdapter(spinnerTreatmentArrayAdapter);
            // The spinner keeps its item-selected listener across the adapter change, so no
            // listener is set again here.
            spn_selected_Treatments.setSelection(listTreatmentNames.size() - 3);
        }
    }

    /**
     * Works like addSelectTreatmentsAdapter for doctors, but also appends the doctor to
     * doctorsList. That keeps the new row, placed just before the placeholders, aligned with the
     * new last element of doctorsList. listDoctorNames must already exist from
     * setDoctorNamesAdapter.
     */
    private void addDoctorAdapter(Doctors doctor) {

        listDoctorNames.remove(listDoctorNames.size() - 1);

        listDoctorNames.remove(listDoctorNames.size() - 1);
        listDoctorNames.add(doctor.getName());
        listDoctorNames.add("Select Doctor");
        listDoctorNames.add("Add Doctor");
        doctorsList.add(doctor);
        ArrayAdapter<String> spinnerDoctorArrayAdapter = new ArrayAdapter<String>(
                getActivity(), R.layout.spn_custom_dropdown, listDoctorNames) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                Context mContext = getActivity();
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

        spinnerDoctorArrayAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_selected_DoctorNames.setAdapter(spinnerDoctorArrayAdapter);
        spn_selected_DoctorNames.setSelection(listDoctorNames.size() - 3);
        // Switches to DocrnameSelectedListner, which finds the doctor's number by name rather than
        // by position.
        spn_selected_DoctorNames.setOnItemSelectedListener(new DocrnameSelectedListner());

    }


    /**
     * Binds the form's views and pickers. The calendar is taken at the current moment, so both
     * pickers open on the present date and time.
     */
    private void initApptViews() {
        isContentAddAppointment = true;
        calendar = Calendar.getInstance();
        img_selected_patient_avathar = (ImageView) mView.findViewById(R.id.img_selected_patient_avathar);
        edt_selected_Date_Picker = (EditText) mView.findViewById(R.id.edt_selected_Date_Picker);
        edt_selected_Time_Picker = (EditText) mView.findViewById(R.id.edt_selected_Time_Picker);
        spn_selected_time_intervals = (Spinner) mView.findViewById(R.id.spn_selected_time_intervals);
        spn_selected_DoctorNames = (Spinner) mView.findViewById(R.id.spn_selected_DoctorNames);
        spn_selected_Treatments = (Spinner) mView.findViewById(R.id.spn_selected_Treatments);
        txt_selected_patient_name = (TextView) mView.findViewById(R.id.txt_selected_patient_name);
        txt_selected_patient_mobile = (TextView) mView.findViewById(R.id.txt_selected_patient_mobile);
        txt_selected_patient_proid = (TextView) mView.findViewById(R.id.txt_selected_patient_proid);
        chckbox_selected_doctor = (CheckBox) mView.findViewById(R.id.chckbox_selected_doctor);
        chckbox_selected_patient = (CheckBox) mView.findViewById(R.id.chckbox_selected_patient);
        btn_selected_Save_Appointments = (Button) mView.findViewById(R.id.btn_selected_Save_Appointments);
        btn_selected_Save_Appointments.setOnClickListener(scheduleAppointmentLisnter);
        edt_selected_Date_Picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date picker opens on the calendar's year, month and day and reports the
                // choice to DateListener.
                final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DateListener(), calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // The dialog is shown through the activity's framework fragment manager, as this
                // picker expects.
                datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        });

        edt_selected_Time_Picker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimeListner(), calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE), false);
                timePickerDialog.show(getActivity().getFragmentManager(), "Timepickerdialog");
            }
        });
    }


    /**
     * Writes the picked date as year-month-day with no zero padding. The picker's month is
     * zero-based, so a month index of 2 and a day of 7 end in "-3-7".
     */
    public class DateListener implements com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            String date = year + "-" + (monthOfYear + 1) + "-" + (dayOfMonth);
            edt_selected_Date_Picker.setText(date);
        }
    }


    /**
     * Zero-pads hour and minute into 24-hour HH:mm, e.g. 9 and 5 give "09:05". Seconds are
     * dropped, and ":00" is added when the date-time string is built.
     */
    public class TimeListner implements com.wdullaer.materialdatetimepicker.time.TimePickerDialog.OnTimeSetListener {

        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
            String hour = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
            String min = minute < 10 ? "0" + minute : "" + minute;
            String time = hour + ":" + min;
            edt_selected_Time_Picker.setText(time);
        }
    }

    /**
     * Save handler. It validates the form, reads the SMS checkboxes, checks the session and
     * network, and fills the appointment from the form. It then builds the calendar credential and
     * calls getResultsFromApi, which leads on to doAppointment.
     */
    View.OnClickListener scheduleAppointmentLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isValid()) {
                List<Appointments> appointmentList = new ArrayList<Appointments>();
                appointments = new Appointments();

                boolean docCheck = chckbox_selected_doctor.isChecked();
                boolean patChekcBox = chckbox_selected_patient.isChecked();
                sendSmsDoctor = docCheck ? "Y" : "N";
                sendSmsmPatient = patChekcBox ? "Y" : "N";

                // A null session finishes the activity and opens LoginActivity instead of booking.
                if(sessionId != null){
                    if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                        appDate = edt_selected_Date_Picker.getText().toString() + " " + edt_selected_Time_Picker.getText().toString() + ":" + "00";
                        String selPatName = txt_selected_patient_name.getText().toString();
                        String selPatMob = txt_selected_patient_mobile.getText().toString();
                        String selectedTreatment = spn_selected_Treatments.getSelectedItem().toString();
                        String selectDocname = spn_selected_DoctorNames.getSelectedItem().toString();

                        // Ids, raw date and times are left empty here and filled from the server
                        // reply in doAppointment; the status starts as "Check-in".
                        appointments.setAppid("");
                        appointments.setPatientid(patientModel.getPatientid());
                        appointments.setProfileid(patientModel.getProfileid());
                        appointments.setRawdate("");
                        appointments.setDate(appDate);
                        appointments.setPatientid(patientModel.getPatientid());
                        appointments.setPname(selPatName);
                        appointments.setPmobile(selPatMob);
                        appointments.setTreatments(selectedTreatment);
                        appointments.setDocid(selectedDocId);
                        appointments.setDocname(selectDocname);
                        appointments.setStatus("Check-in");
                        appointments.setTime("");
                        appointments.setEndTime("");
                        appointments.setImgUrl(patientModel.getImgUrl());
                        appointmentList.add(appointments);

                        mCredential = GoogleAccountCredential.usingOAuth2(
                                getActivity().getApplicationContext(), Arrays.asList(SCOPES))
                                .setBackOff(new ExponentialBackOff());
                        ApiServiceFactory.setmCredential(mCredential);
                        getResultsFromApi();
                    } else {
                        ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                    }
                }else{
                    ApiServiceFactory.showToast(getActivity(),"Session Timeout");
                    getActivity().finish();
                    startActivity(new Intent(getActivity(),LoginActivity.class));
                }
            }
        }
    };


    /**
     * A missing calendar-sync preference and "ON" both take the calendar path. Any other value
     * skips the event, sets an empty event id and books at once. On the calendar path, Play
     * Services and then an account must be available before MakeRequestTask runs; each missing
     * piece starts a step that can come back here.
     */
    private void getResultsFromApi() {
            String calendarsyncPref = ApiServiceFactory.getCalendarSyncPref(getActivity());
        if (calendarsyncPref == null) {
            if (!isGooglePlayServicesAvailable()) {
                acquireGooglePlayServices();
            } else if (mCredential.getSelectedAccountName() == null) {
                chooseAccount();
            } else {
                // Runs the event insert off the UI thread. Its onPostExecute books the appointment
                // whether or not the insert worked.
                new MakeRequestTask().execute();
            }
        } else if (calendarsyncPref != null && calendarsyncPref.equals("ON")) {
            if (!isGooglePlayServicesAvailable()) {
                acquireGooglePlayServices();
            } else if (mCredential.getSelectedAccountName() == null) {
                chooseAccount();
            } else {
                new MakeRequestTask().execute();
            }
        } else {
            appointments.setCalendarEveId("");
            doAppointment(appointments);
        }
    }


    /** The account picked in the picker is kept where chooseAccount reads it, and the booking goes on. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ACCOUNT_PICKER && resultCode == android.app.Activity.RESULT_OK && data != null
                && data.getStringExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME) != null) {
            getActivity().getPreferences(Context.MODE_PRIVATE).edit()
                    .putString(PREF_ACCOUNT_NAME, data.getStringExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME)).apply();
            chooseAccount();
        }
    }

    /**
     * EasyPermissions calls this method again once GET_ACCOUNTS is granted, because the request
     * code matches the annotation. With a stored account name, it sets the name on the credential
     * and re-enters getResultsFromApi, which now finds an account. Without one, it opens the
     * account picker, whose result onActivityResult stores before coming back here.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
    private void chooseAccount() {
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.GET_ACCOUNTS)) {
            String accountName = getActivity().getPreferences(Context.MODE_PRIVATE)
                    .getString(PREF_ACCOUNT_NAME, null);
            if (accountName != null) {
                mCredential.setSelectedAccountName(accountName);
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
            EasyPermissions.requestPermissions(this,
                    "This app needs to access your Google account (via Contacts).",
                    REQUEST_PERMISSION_GET_ACCOUNTS,
                    Manifest.permission.GET_ACCOUNTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results to EasyPermissions, so the @AfterPermissionGranted method runs after a
        // grant.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * True only for ConnectionResult.SUCCESS; any other status, even one the user could resolve,
     * counts as unavailable.
     */
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        final int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(getActivity());
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Attempt to resolve a missing, out-of-date, invalid or disabled Google
     * Play Services installation via a user dialog, if possible.
     */
    private void acquireGooglePlayServices() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        final int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(getActivity());
        // When the user cannot resolve the status, no dialog is shown and the booking does not
        // continue.
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        }
    }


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
     * Inserts the appointment into the account's primary calendar. The service is built on the UI
     * thread in onPreExecute, the insert runs in doInBackground, and onPostExecute hands the
     * appointment to doAppointment.
     */
    private class MakeRequestTask extends AsyncTask<String, String, Void> {
        private com.google.api.services.calendar.Calendar mService = null;

        public MakeRequestTask() {
            mService = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            // The client authorizes with mCredential and uses the server_url string resource as
            // its root URL.
            mService = new com.google.api.services.calendar.Calendar.Builder(
                    transport, jsonFactory, mCredential)
                    .setApplicationName("Jithya")
                    .setRootUrl(getString(R.string.server_url))
                    .build();
        }

        @Override
        protected Void doInBackground(String... strings) {


            // The clinic name and address for the event come from the local clinic record.
            ClidetailsDbAdapter clidetailsDbAdapter = new ClidetailsDbAdapter();
            Clidetail clidetail = clidetailsDbAdapter.getClidetail();
            // The form's date-time string is converted by ApiServiceFactory.getMysqlFormat and
            // read as a UTC instant; start and end are built from that same instant.
            java.util.Date gmtFormatDate = ApiServiceFactory.getMysqlFormat(appDate);
            DateTime startDateTime = new DateTime(gmtFormatDate, TimeZone.getTimeZone("UTC"));
            Event event = new Event().setSummary("Appointment at " + clidetail.getCname()).
                    setLocation(clidetail.getAddress1() + "\n ," + clidetail.getAddress2() + "\n ," + clidetail.getArea()).
                    setDescription("Treatments :" + appointments.getTreatments() + "\nCreator: " + appointments.getDocname() + "\n Status: " + appointments.getStatus());
            EventDateTime start = new EventDateTime().setDateTime(startDateTime).setTimeZone("America/Los_Angeles");
            event.setStart(start);
            DateTime endDateTime = new DateTime(gmtFormatDate, TimeZone.getTimeZone("UTC"));
            EventDateTime end = new EventDateTime().setDateTime(endDateTime).setTimeZone("America/Los_Angeles");
            event.setEnd(end);

            // Two reminders replace the calendar's defaults: an email 24 * 60 = 1440 minutes
            // before, and a popup 10 minutes before.
            EventReminder[] reminderOverrides = new EventReminder[]{
                    new EventReminder().setMethod("email").setMinutes(24 * 60),
                    new EventReminder().setMethod("popup").setMinutes(10),
            };
            Event.Reminders reminders = new Event.Reminders()
                    .setUseDefault(false)
                    .setOverrides(Arrays.asList(reminderOverrides));
            event.setReminders(reminders);
            Event insertedEvent = null;
            // Any failure is printed and leaves the event id as it was, so the booking is still
            // sent afterwards.
            try {
                insertedEvent = mService.events().insert("primary", event).execute();
                final String eId = insertedEvent.getId();
                appointments.setCalendarEveId(eId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            doAppointment(appointments);
        }
    }


    /**
     * Rereads the form and sends the booking with action "insSch". When the reply carries a
     * non-empty "appid", it completes the appointment from the reply, saves it locally and asks
     * the dashboard to update. A failed request shows a toast; a reply without "appid" or an
     * unparsable body is only printed.
     */
    private void doAppointment(final Appointments appointments) {

        ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
        final List<Appointments> appointmentList = new ArrayList<Appointments>();
        appDate = edt_selected_Date_Picker.getText().toString() + " " + edt_selected_Time_Picker.getText().toString() + ":" + "00";
        final String selPatName = txt_selected_patient_name.getText().toString();
        final String selPatMob = txt_selected_patient_mobile.getText().toString();
        final String selectedTreatment = spn_selected_Treatments.getSelectedItem().toString();
        final String selectDocname = spn_selected_DoctorNames.getSelectedItem().toString();
        // Example: the third interval, at position 2, is sent as "3".
        intervel = (spn_selected_time_intervals.getSelectedItemPosition() + 1) + "";

        Call<ResponseBody> bookappmtCall = apiService.expateintAppmt("insSch", sessionId, selPatName, patientModel.getPatientid(), patientModel.getProfileid(),
                selPatMob, selectedTreatment, selectDocname,
                selectedDocId, selectDocMobile, appDate,
                sendSmsmPatient,sendSmsDoctor,
                appointments.getCalendarEveId(),intervel,phoneCode);
        // A Retrofit call can run only once, so it is cloned before enqueue; the callback runs on
        // the main thread.
        bookappmtCall.clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject object = null;
                    ResponseBody rb = response.body();
                    String bodyResponse = rb.string().toString();
                    if (bodyResponse != null) {
                         object = new JSONObject(bodyResponse);
                        DashboardActivity activity = (DashboardActivity) getActivity();
                        // "success_msg" is optional; if it is absent, the error is ignored and the
                        // reply still goes on to "appid".
                        try {
                            String successMsg = object.get("success_msg").toString();
                            ApiServiceFactory.showToast(activity, successMsg);
                        } catch (Exception e) {

                        }
                        // A missing "appid" throws and is caught below, so nothing is stored; an
                        // empty one just skips storage.
                        String appid = object.get("appid").toString();
                        if (appid.length() > 0) {
                            appointments.setAppid(appid);
                            appointments.setPatientid(patientModel.getPatientid());
                            appointments.setProfileid(patientModel.getProfileid());
                            appointments.setRawdate(object.get("rawdate").toString());
                            // The date now holds only the date text, without the time; start and
                            // end times come from the reply's "starttime" and "endtime".
                            appointments.setDate(edt_selected_Date_Picker.getText().toString());
                            appointments.setPatientid(patientModel.getPatientid());
                            appointments.setPmobile(selPatName);
                            appointments.setPmobile(selPatMob);
                            appointments.setTreatments(selectedTreatment);
                            appointments.setDocid(selectedDocId);
                            appointments.setDocname(selectDocname);
                            appointments.setStatus("Check-in");
                            appointments.setTime(object.get("starttime").toString());
                            appointments.setEndTime(object.get("endtime").toString());
                            appointments.setImgUrl(patientModel.getImgUrl());
                            appointmentList.add(appointments);

                            AppoinmentDbAdapter appoinmentDbAdapter = new AppoinmentDbAdapter();
                            // The local copy is written only after the server has assigned an id.
                            appoinmentDbAdapter.insertOrUpdate(appointmentList);
                            activity.updateDisplay(1);

                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ApiServiceFactory.showToast(getActivity(), "Unable to book the appointment. Please try again.");
            }
        });
    }

    /**
     * Picking the last row opens the add-doctor dialog, and the "Select Doctor" row is ignored.
     * Any other position reads id and number from doctorsList at the same index, relying on the
     * shared order set in setDoctorNamesAdapter.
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
                } else if (position != parent.getAdapter().getCount() - 2) {
                    selectedDocId = doctorsList.get(position).getId();
                    selectDocMobile = doctorsList.get(position).getNumber();

                }

            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }


    /**
     * Used after addDoctorAdapter. The id comes from doctorsList by position, while the number
     * comes from a case-insensitive name match over the whole list, where the last matching doctor
     * wins.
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
                } else if (position != parent.getAdapter().getCount() - 2) {
                    selectedDocId = doctorsList.get(position).getId();

                    String doctorName = spn_selected_DoctorNames.getSelectedItem().toString();
                    for (Doctors doc : doctorsList) {
                        if (doctorName.equalsIgnoreCase(doc.getName())) {
                            selectDocMobile = doc.getNumber();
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
     * Only the last row reacts, opening the add-treatment dialog tagged "isSelectPatient"; the
     * chosen treatment is read from the spinner at save time.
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
     * Checks the fields in order and stops at the first problem, focusing that field and showing a
     * toast. "Select Doctor", "Add Doctor", "Select Treatment" and "Add Treatment" count as no
     * choice. Returns true only when every check passes.
     */
    private boolean isValid() {
        boolean isValid = false;

        if (edt_selected_Date_Picker.getText().toString().trim().equals("")) {
            edt_selected_Date_Picker.requestFocus();
            Toast.makeText(getActivity(), "Date Is Required", Toast.LENGTH_SHORT).show();
        } else if (edt_selected_Time_Picker.getText().toString().trim().equals("")) {
            edt_selected_Time_Picker.requestFocus();
            Toast.makeText(getActivity(), "Time Is Required", Toast.LENGTH_SHORT).show();
        } else if (spn_selected_time_intervals.getSelectedItem().toString().trim().equals("")) {
            spn_selected_time_intervals.requestFocus();
            Toast.makeText(getActivity(), "Select Intervals", Toast.LENGTH_SHORT).show();
        } else if (spn_selected_DoctorNames.getSelectedItem().toString().trim().equals("")) {
            spn_selected_DoctorNames.requestFocus();
            Toast.makeText(getActivity(), "Please Select Doctor", Toast.LENGTH_SHORT).show();
        } else if (spn_selected_DoctorNames.getSelectedItem().toString().trim().equals("Select Doctor")) {
            spn_selected_DoctorNames.requestFocus();
            Toast.makeText(getActivity(), "Please Select Doctor", Toast.LENGTH_SHORT).show();
        } else if (spn_selected_DoctorNames.getSelectedItem().toString().trim().equals("Add Doctor")) {
            spn_selected_DoctorNames.requestFocus();
            Toast.makeText(getActivity(), "Please Select Doctor", Toast.LENGTH_SHORT).show();
        } else if (spn_selected_Treatments.getSelectedItem().toString().trim().equals("")) {
            spn_selected_Treatments.requestFocus();
            Toast.makeText(getActivity(), "Please Select Treatment", Toast.LENGTH_SHORT).show();
        } else if (spn_selected_Treatments.getSelectedItem().toString().trim().equals("Add Treatment")) {
            spn_selected_Treatments.requestFocus();
            Toast.makeText(getActivity(), "Please Select Treatment", Toast.LENGTH_SHORT).show();
        } else if (spn_selected_Treatments.getSelectedItem().toString().trim().equals("Select Treatment")) {
            spn_selected_Treatments.requestFocus();
            Toast.makeText(getActivity(), "Please Select Treatment", Toast.LENGTH_SHORT).show();
        } else {
            isValid = true;
        }
        return isValid;
    }


    /**
     * Role 4 controls the menu: a "0" in its second dash-separated part hides Edit, and a "0" in
     * its third hides Delete.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        this.menu = menu;
        inflater.inflate(R.menu.menu_fragment_profile, menu);

        String rEditProPat = ApiServiceFactory.getRole(4);
        if (!TextUtils.isEmpty(rEditProPat)) {
            String roles[] = rEditProPat.split("-");
            if (roles[1].equals("0")) {
                MenuItem editItem = menu.findItem(R.id.action_editProfile);
                editItem.setVisible(false);
            }
        }

        String rDelPatient = ApiServiceFactory.getRole(4);
        if (!TextUtils.isEmpty(rDelPatient)) {
            String roles[] = rDelPatient.split("-");
            if (roles[2].equals("0")) {
                MenuItem deleteItem = menu.findItem(R.id.action_delteProfile);
                deleteItem.setVisible(false);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void menuInvisible() {
        setHasOptionsMenu(true);
    }


    /**
     * Delete asks for confirmation, then sends "delPats". A "status" of "Success" removes the
     * patient locally, calls updateDisplay(3) and shows a toast. Edit calls updateDisplay(9), and
     * the superclass still receives every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_delteProfile:
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setCancelable(false);
                dialogBuilder.setMessage("Are you sure to delete this patient profile");
                dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final FragmentActivity activity = getActivity();
                        if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                            Call<ResponseBody> outPutResponseCall = apiService.requestDeletPatient("delPats", sessionId, patientModel.getPatientid());
                            outPutResponseCall.clone().enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    String msg = null;
                                    try {
                                        ResponseBody rb = response.body();
                                        String bodyResponse = rb.string().toString();
                                        msg = bodyResponse;
                                        JSONObject object = new JSONObject(bodyResponse);
                                        String sts = object.get("status").toString();
                                        if (sts.equals("Success")) {
                                            PatientDbAdapter patientDbAdapter = new PatientDbAdapter();
                                            patientDbAdapter.deletePatient(patientModel.getPatientid());
                                            DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
                                            dashboardActivity.updateDisplay(3);
                                            ApiServiceFactory.showToast(getActivity(), "Patient Deleted Successfully");
                                        }
                                    } catch (Exception e) {
                                        try {
                                            JSONObject object = new JSONObject(msg);
                                            ApiServiceFactory.showToast(getActivity(), object.get("error").toString());
                                        } catch (Exception ex) {

                                        }
                                    }

                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {

                                }
                            });
                        } else {
                            ApiServiceFactory.showToast(activity, getString(R.string.msg_connect_internet));
                        }
                    }
                });
                dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog = dialogBuilder.create();

                alertDialog.show();
                break;
            case R.id.action_editProfile:
                DashboardActivity activity = (DashboardActivity) getActivity();
                activity.updateDisplay(9);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    private OnFragmentInteractionListener mListener;

    /**
     * The host must implement OnFragmentInteractionListener, or attaching throws a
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

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Releases the Picasso instance built for the avatar; after recreation the next avatar load
     * builds a new one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (picasso != null) {
            picasso.shutdown();
            picasso = null;
        }
    }

    /**
     * getView is non-null here, since onCreateView has returned the inflated layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consume clicks on the background and notify the host
                mListener.onFragmentInteraction("");
            }
		});

    }

    /**
     * Callback to the host, invoked when the fragment's background is clicked.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String uri);
    }


}
