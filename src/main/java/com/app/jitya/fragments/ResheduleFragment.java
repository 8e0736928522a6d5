/*
 * Shows one appointment held by the host DashboardActivity and lets the user change its check-in
 * status, send a feedback request, cancel it, message the patient, open the patient's profile or
 * start a reschedule. onCreateView inflates the layout, and initialize fills the fields from the
 * activity's appointmnetItem and wires every listener. Each status change goes to
 * apiService.requestAppStatusUpdate; when the reply's success field equals "Success", the same
 * Appointments object is updated and written to the local database through AppoinmentDbAdapter.
 * Rescheduling and cancelling both read a GoogleAccountCredential shared through
 * ApiServiceFactory. When that credential has no account name, chooseAccount gets the GET_ACCOUNTS
 * permission and an account before the reschedule view opens.
 */
package com.app.jitya.fragments;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.dbAdapters.AppoinmentDbAdapter;
import com.app.jitya.dbAdapters.ClidetailsDbAdapter;
import com.app.jitya.dbAdapters.PatientDbAdapter;
import com.app.jitya.models.Appointments;
import com.app.jitya.models.Clidetail;
import com.app.jitya.models.PatientModel;
import com.app.jitya.utils.SyncGogleCalendar;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResheduleFragment extends Fragment {
    /**
     * Preference key for the chosen account name, kept in the host activity's private preferences.
     * onActivityResult writes it and chooseAccount reads it back.
     */
    private static final String PREF_ACCOUNT_NAME = "accountName";
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code for the account picker, matched in onActivityResult.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1000;
    static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;
    /**
     * Built in onCreate. The reschedule listener replaces it with the credential shared by
     * ApiServiceFactory whenever one exists there.
     */
    GoogleAccountCredential mCredential;
    /**
     * The one OAuth scope the credential asks for, the Google Calendar scope.
     */
    private static final String[] SCOPES = {"https://www.googleapis.com/auth/calendar"};
    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach and cleared in onDetach; its value follows the host activity's attachment.
     */
    private OnFragmentInteractionListener mListener;
    private EditText edt_aptPatient_Name, edt_aptPatient_Time, edt_aptDoctorName, edt_aptTreatment;
    private EditText edt_aptPatient_EndTime;
    private TextView txt_reschdule_Date;
    private Spinner spn_aptCheck_in;
    private CheckBox chk_bRequestFeedback;
    private Button btn_viewProfile,btn_cancelAppoint,btn_rech_sendWhatsapp,btn_reschedule;
    private Context mContext;
    private View mView;
    /**
     * Reloaded from the database on every press of the message button.
     */
    Clidetail clidetail;
    /**
     * The appointment on screen, taken from the host activity. The status callbacks change this
     * same object through setStatus before saving it, so the spinner revert in onFailure reads the
     * last status the server accepted.
     */
    private Appointments appointments;
    private LinearLayout lay_requestFeedback;
    /**
     * Read from the "sessionid" preference in initialize; it stays null if that key is absent.
     * Every API call made here passes it.
     */
    private String sessionId;
    /**
     * Assigned only in profileListner. initialize declares a local variable with the same name, so
     * this field is null until the profile button is pressed.
     */
    DashboardActivity dashboardActivity;
    /**
     * Each status request creates a new dialog and stores it here. The callbacks dismiss whatever
     * dialog this field holds when they run.
     */
    private ProgressDialog progressDialog;
    /**
     * Created once per fragment instance, when its fields are initialised.
     */
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();

    public ResheduleFragment() {

    }

    /**
     * Packs both strings into the arguments Bundle, so the system can restore them when it
     * re-creates the fragment.
     */
    public static ResheduleFragment newInstance(String param1, String param2) {
        ResheduleFragment fragment = new ResheduleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must run while attached: the credential is built from the activity's application context,
     * and exponential back-off is used for its token requests.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        mCredential = GoogleAccountCredential.usingOAuth2(getActivity().getApplicationContext(), Arrays.asList(SCOPES)).setBackOff(new ExponentialBackOff());

    }

    /**
     * mView is assigned before initialize runs, because every findViewById in initialize goes
     * through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_reshedule, container, false);
        initialize();
        return mView;
    }

    /**
     * Binds the views, hides buttons according to the role strings, copies the appointment into
     * the fields, and sets up the status spinner and the feedback checkbox. Any exception inside
     * the try block skips the rest of that block, but the checkbox listener after the catch is
     * still attached.
     */
    private void initialize() {
        try{
            // The dialogs and chooseAccount use this context; chooseAccount casts it to Activity
            // to reach its preferences.
            mContext=getActivity();
            DashboardActivity dashboardActivity=((DashboardActivity)getActivity());
            // Sets the title, then asks the host to include this fragment in building the options
            // menu.
            dashboardActivity.getSupportActionBar().setTitle("Appointment Details");
            setHasOptionsMenu(true);
            sessionId = ApiServiceFactory.getPreferences(getActivity()).getString("sessionid", null);
            txt_reschdule_Date = (TextView) mView.findViewById(R.id.txt_reschdule_Date);
            edt_aptPatient_Name = (EditText) mView.findViewById(R.id.edt_aptPatient_Name);
            edt_aptPatient_Time = (EditText) mView.findViewById(R.id.edt_aptPatient_Time);
            edt_aptPatient_EndTime = (EditText) mView.findViewById(R.id.edt_aptPatient_EndTime);
            edt_aptDoctorName = (EditText) mView.findViewById(R.id.edt_aptDoctorName);
            edt_aptTreatment = (EditText) mView.findViewById(R.id.edt_aptTreatment);
            spn_aptCheck_in = (Spinner) mView.findViewById(R.id.spn_aptCheck_in);
            btn_viewProfile = (Button) mView.findViewById(R.id.btn_viewProfile);
            btn_reschedule = (Button) mView.findViewById(R.id.btn_reschedule);
            btn_cancelAppoint = (Button) mView.findViewById(R.id.btn_cancelAppoint);
            btn_rech_sendWhatsapp = (Button) mView.findViewById(R.id.btn_rech_sendWhatsapp);
            lay_requestFeedback = (LinearLayout) mView.findViewById(R.id.lay_requestFeedback);
            chk_bRequestFeedback = (CheckBox) mView.findViewById(R.id.chk_bRequestFeedback);
            btn_cancelAppoint.setOnClickListener(cancleAppointLisnter);
            btn_rech_sendWhatsapp.setOnClickListener(sendApsWhatsappListner);
            // The role string is split on "-" and its second part is compared with "0". For
            // "a-0-1" the parts are a, 0 and 1, so the reschedule button is hidden. A string with
            // fewer parts throws, and the catch below swallows the error.
            String role=ApiServiceFactory.getRole(0);
            if (!TextUtils.isEmpty(role)){
                role=role.split("-")[1];
            if (role.equals("0")){
                btn_reschedule.setVisibility(View.GONE);
            }
            }
            // Same scheme for a different role entry, but it reads the fourth part, and a "0"
            // there hides the profile button.
            String role1=ApiServiceFactory.getRole(4);
            if (!TextUtils.isEmpty(role1)){
                role1=role1.split("-")[3];
                if (role1.equals("0")){
                    btn_viewProfile.setVisibility(View.GONE);
                }
            }
            btn_viewProfile.setOnClickListener(profileListner);
            btn_reschedule.setOnClickListener(reschduleLisnter);
            // If the host has no appointment, the fields stay empty and the spinner gets no
            // adapter or listener.
            appointments=dashboardActivity.appointmnetItem;
            if(appointments!=null){
                edt_aptPatient_Name.setText(appointments.getPname());
                edt_aptPatient_Time.setText(appointments.getTime());
                edt_aptPatient_EndTime.setText(appointments.getEndTime());
                edt_aptDoctorName.setText(appointments.getDocname());
                edt_aptDoctorName.setTag(appointments.getDocname());
                edt_aptTreatment.setText(appointments.getTreatments());
                // The stored date holds a date and a time separated by a space. Only the first
                // token is reformatted, from year-month-day to day-month-year.
                String date[]=appointments.getDate().split(" ");
                txt_reschdule_Date.setText(convertToDate(date[0]));

                // The adapter and statusList read the same string array, so an index found in
                // statusList is the matching spinner position.
                ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.spn_custom_dropdown, getResources().getStringArray(R.array.arry_check_in_process));

                adapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
                spn_aptCheck_in.setAdapter(adapter);
                String statusList[]=getResources().getStringArray(R.array.arry_check_in_process);
                // Pre-selects the saved status without animation, before any listener is attached.
                spn_aptCheck_in.setSelection(Arrays.asList(statusList).indexOf(appointments.getStatus()),false);
                // Attaching the listener in a posted runnable, after the pending selection is
                // applied, keeps that first selection from being reported as a user change and
                // sending a status update.
                spn_aptCheck_in.post(new Runnable() {
                    @Override
                    public void run() {
                        spn_aptCheck_in.setOnItemSelectedListener(statusSelectedLisnter);
                    }
                });
            }
            // The third part of the role string controls the cancel button, which is set visible
            // explicitly in every other case.
            String role2=ApiServiceFactory.getRole(0);
            if (!TextUtils.isEmpty(role)){
                role2=role2.split("-")[2];
                if (role2.equals("0")){
                    btn_cancelAppoint.setVisibility(View.GONE);
                }else{
                    btn_cancelAppoint.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Only a change to checked does anything. The setChecked(false) calls in the dialog and
        // callbacks call this listener again, and it ignores them.
        chk_bRequestFeedback.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(buttonView.isChecked()){
                    // Both answers send the status now selected in the spinner. Yes sends the
                    // feedback flag "Y" and checks the network first; No sends "N".
                    new MaterialDialog.Builder(mContext)
							.title("Feedback Form")
							.backgroundColorRes(android.R.color.white)
							.dividerColorRes(android.R.color.black)
							.dividerColorRes(android.R.color.black)
							.buttonRippleColorRes(android.R.color.black)
							.widgetColorRes(R.color.color_green)
							.contentColorRes(android.R.color.black)
							.content("Do you want to send the feedback?")
							.positiveText(getString(R.string.str_yes))
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
                                    if (ApiServiceFactory.isNetworkAvailable(mContext)) {
                                        // A one-element array lets the anonymous callback store
                                        // the reply text while the variable stays final. The catch
                                        // block parses it again to show the server's "error"
                                        // field.
                                        final String result[] = new String[1];
                                        final String Status=spn_aptCheck_in.getSelectedItem().toString();
                                        // insertOrUpdate takes a list, so the single appointment
                                        // is wrapped in one.
                                        final List appointmentses=new ArrayList();
                                        progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
                                        progressDialog.setIndeterminate(true);
                                        progressDialog.setMessage("Loading...");
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                        // clone() gives a fresh Call each time, because a Retrofit
                                        // Call can be executed only once.
                                        apiService.requestAppStatusUpdate("appStatus",sessionId,appointments.getAppid(),Status,appointments.getPatientid(),appointments.getPname(),appointments.getPmobile(),"Y").clone().enqueue(new Callback<ResponseBody>() {
                                            @Override
                                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                                // Dismissed before parsing, so the progress dialog
                                                // closes whatever the reply holds.
                                                progressDialog.dismiss();
                                                try {
                                                    // On a non-2xx reply body() is null and this line
                                                    // throws. result[0] then stays null, parsing it in
                                                    // the catch fails too, and the generic message is
                                                    // shown.
                                                    result[0] = response.body().string().toString();
                                                    if (result[0] != null) {
                                                        JSONObject json = new JSONObject(result[0]);
                                                        // A missing "success" key throws and falls through
                                                        // to the error display. Any value other than exactly
                                                        // "Success" changes nothing and shows nothing.
                                                        String Status1 = json.get("success").toString();
                                                        if (Status1.equals("Success")) {

                                                            // Local order on success: update the in-memory
                                                            // status, save it, show the server message, uncheck
                                                            // the box and hide the feedback row.
                                                            appointments.setStatus(Status);
                                                            appointmentses.add(appointments);
                                                            AppoinmentDbAdapter appoinmentDbAdapter=new AppoinmentDbAdapter();
                                                            appoinmentDbAdapter.insertOrUpdate(appointmentses);
                                                            ApiServiceFactory.showToast(getActivity(), json.get("success_msg").toString());
                                                            chk_bRequestFeedback.setChecked(false);
                                                            lay_requestFeedback.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }catch (Exception e){
                                                    // The reply can arrive after the fragment has left
                                                    // its activity; this returns before touching a null
                                                    // activity.
                                                    if (getActivity() == null) return;
                                                    try {
                                                        JSONObject json = new JSONObject(result[0]);
                                                        ApiServiceFactory.showToast(getActivity(), json.get("error").toString());
                                                    }catch (Exception exc){
                                                        ApiServiceFactory.showToast(getActivity(), "error during");
                                                    }
                                                    // Shown in addition to one of the toasts above.
                                                    Snackbar.make(getActivity().findViewById(android.R.id.content), "error during", Snackbar.LENGTH_SHORT).show();
                                                }

                                            }

                                            @Override
                                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                                progressDialog.dismiss();
                                                t.printStackTrace();
                                                // Same detachment check as in onResponse, placed
                                                // after the dialog is dismissed.
                                                if (getActivity() == null) return;
                                                ApiServiceFactory.showToast(getActivity(), "error during");
                                            }
                                        });
                                    }else {
                                        ApiServiceFactory.showToast(getActivity(),getString(R.string.msg_connect_internet));
                                    }
                                    // Closes the question dialog right after the request is
                                    // queued, without waiting for the reply.
                                    dialog.dismiss();
								}
							}).negativeText(R.string.str_no)
							.onNegative(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // Unchecks first; the listener ignores that change. The "N"
                                    // request is then sent without a network check.
                                    chk_bRequestFeedback.setChecked(false);
									dialog.dismiss();
                                    final String Status=spn_aptCheck_in.getSelectedItem().toString();
                                    final List appointmentses=new ArrayList();
                                    progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
                                    progressDialog.setIndeterminate(true);
                                    progressDialog.setMessage("Loading...");
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                    final String result[] = new String[1];
                                    // Same request as the Yes path, except for the final "N" flag.
                                    apiService.requestAppStatusUpdate("appStatus",sessionId,appointments.getAppid(),Status,appointments.getPatientid(),appointments.getPname(),appointments.getPmobile(),"N").clone().enqueue(new Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                            progressDialog.dismiss();
                                            try {
                                                result[0] = response.body().string().toString();
                                                if (result[0] != null) {
                                                    JSONObject json = new JSONObject(result[0]);
                                                    String Status1 = json.get("success").toString();
                                                    // Success handling matches the Yes path: status
                                                    // saved, message shown, box unchecked, feedback row
                                                    // hidden.
                                                    if (Status1.equals("Success")) {

                                                        appointments.setStatus(Status);
                                                        appointmentses.add(appointments);
                                                        AppoinmentDbAdapter appoinmentDbAdapter=new AppoinmentDbAdapter();
                                                        appoinmentDbAdapter.insertOrUpdate(appointmentses);
                                                        ApiServiceFactory.showToast(getActivity(), json.get("success_msg").toString());
                                                        chk_bRequestFeedback.setChecked(false);
                                                        lay_requestFeedback.setVisibility(View.GONE);
                                                    }
                                                }
                                            }catch (Exception e){
                                                // Guards against the fragment having left its
                                                // activity before the reply arrived.
                                                if (getActivity() == null) return;
                                                try {
                                                    JSONObject json = new JSONObject(result[0]);
                                                    ApiServiceFactory.showToast(getActivity(), json.get("error").toString());
                                                }catch (Exception exc){
                                                    ApiServiceFactory.showToast(getActivity(), "error during");
                                                }
                                                Snackbar.make(getActivity().findViewById(android.R.id.content), "error during", Snackbar.LENGTH_SHORT).show();
                                            }

                                        }

                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                                            // Only shows the generic error; the spinner keeps its
                                            // current value.
                                            progressDialog.dismiss();
                                            t.printStackTrace();
                                            if (getActivity() == null) return;
                                            ApiServiceFactory.showToast(getActivity(), "error during");
                                        }
                                    });

								}
							}).build().show();

                }

            }
        });
    }
    /**
     * Asks for confirmation. On Yes with a network it hands the appointment to
     * deleteToGoogleCalender; without a network it shows only the connection message.
     */
    View.OnClickListener cancleAppointLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new MaterialDialog.Builder(mContext)
                    .backgroundColorRes(android.R.color.white)
                    .dividerColorRes(android.R.color.black)
                    .dividerColorRes(android.R.color.black)
                    .buttonRippleColorRes(android.R.color.black)
                    .widgetColorRes(R.color.color_green)
                    .contentColorRes(android.R.color.black)
                    .content(getString(R.string.remove_appoint_question))
                    .positiveText(getString(R.string.str_yes))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if(ApiServiceFactory.isNetworkAvailable(mContext)){
                                deleteToGoogleCalender();
                            }else{
                                ApiServiceFactory.showToast(getActivity(),getString(R.string.msg_connect_internet));
                            }
                            dialog.dismiss();
                        }
                    }).negativeText(R.string.str_no)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    }).build().show();
        }
    };
    /**
     * Choosing "Check-out" (in any letter case) only reveals the feedback row; the request for it
     * is sent later from the checkbox dialog. Any other status is sent at once, with an empty
     * string in place of the Y/N flag.
     */
    AdapterView.OnItemSelectedListener statusSelectedLisnter = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if(ApiServiceFactory.isNetworkAvailable(getActivity())){
                if((spn_aptCheck_in.getSelectedItem().toString()).equalsIgnoreCase("Check-out")){
                    lay_requestFeedback.setVisibility(View.VISIBLE);
                }else{
                    final String result[] = new String[1];
                    final String Status = spn_aptCheck_in.getSelectedItem().toString();
                    final List appointmentses = new ArrayList();
                    progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // clone() again gives a new single-use Call for every selection.
                    apiService.requestAppStatusUpdate("appStatus", sessionId, appointments.getAppid(), Status, appointments.getPatientid(), appointments.getPname(), appointments.getPmobile(), "").clone().enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            progressDialog.dismiss();
                            try {
                                result[0] = response.body().string().toString();
                                if (result[0] != null) {
                                    JSONObject json = new JSONObject(result[0]);
                                    String Status1 = json.get("success").toString();
                                    // On success the new status is saved locally, so a later
                                    // failed change reverts the spinner to this value.
                                    if (Status1.equals("Success")) {

                                        appointments.setStatus(Status);
                                        appointmentses.add(appointments);
                                        AppoinmentDbAdapter appoinmentDbAdapter = new AppoinmentDbAdapter();
                                        appoinmentDbAdapter.insertOrUpdate(appointmentses);
                                        ApiServiceFactory.showToast(getActivity(), json.get("success_msg").toString());
                                    }
                                }
                            } catch (Exception e) {
                                // Returns when the fragment is no longer attached, before any
                                // toast or Snackbar.
                                if (getActivity() == null) return;
                                try {
                                    JSONObject json = new JSONObject(result[0]);
                                    ApiServiceFactory.showToast(getActivity(), json.get("error").toString());
                                } catch (Exception exc) {
                                    ApiServiceFactory.showToast(getActivity(), "error during");
                                }
                                Snackbar.make(getActivity().findViewById(android.R.id.content), "error during", Snackbar.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            progressDialog.dismiss();
                            t.printStackTrace();
                            if (getActivity() == null) return;
                            ApiServiceFactory.showToast(getActivity(), "error during");
                            // On a network failure the spinner goes back to the last saved status.
                            // The listener is removed first, so the revert does not send another
                            // request, and is re-attached in a posted runnable after the selection
                            // settles.
                            spn_aptCheck_in.setOnItemSelectedListener(null);
                            spn_aptCheck_in.setSelection(Arrays.asList(getResources().getStringArray(R.array.arry_check_in_process)).indexOf(appointments.getStatus()), false);
                            spn_aptCheck_in.post(new Runnable() {
                                @Override
                                public void run() {
                                    spn_aptCheck_in.setOnItemSelectedListener(statusSelectedLisnter);
                                }
                            });
                        }
                    });
                }
            }else {
                // With no network the spinner keeps the new choice and nothing is sent.
                ApiServiceFactory.showToast(getActivity(),getString(R.string.msg_connect_internet));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Builds a reminder with the patient's name, date and time plus the clinic's name and phone,
     * and sends it as plain text to the messaging app named in setPackage.
     */
    View.OnClickListener sendApsWhatsappListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClidetailsDbAdapter clidetailsDbAdapter=new ClidetailsDbAdapter();
            clidetail= clidetailsDbAdapter.getClidetail();
            String clinicName=clidetail.getCname();
            String clinicNumber=clidetail.getCnumber();
            String countryCode = ApiServiceFactory.getPreferences(getActivity()).getString("phonecode","");
            // Falls back to the prefix "91" when no phone code is stored. The prefix is put
            // directly before the stored mobile digits, with no "+".
            String cc=TextUtils.isEmpty(countryCode)?"91":countryCode;
            try{
                String greating="Dear "+appointments.getPname()+",";
                String appointmentTime=appointments.getTime();
                String uri=cc+appointments.getPmobile();
                // Uses the same date-then-time split as initialize; the date part is shown as day,
                // abbreviated month and year.
                String date[]=appointments.getDate().split(" ");
                String msg="You have an appointment on "+convertToDateWhatsapp(date[0]);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.putExtra("jid", uri + "@s.whatsapp.net"); //phone number without "+" prefix
                // Resulting text: "Dear <name>,You have an appointment on <date>, <time> at
                // <clinic>,Phone: <clinic number>".
                intent.putExtra("android.intent.extra.TEXT", greating+msg+", "+appointmentTime+" at "+clinicName+",Phone: "+clinicNumber);
                // The action set here replaces the ACTION_MAIN given to the constructor. If the
                // target package is not installed, startActivity throws and the catch below
                // handles it.
                intent.setAction(Intent.ACTION_SEND);
                intent.setPackage("com.whatsapp");
                intent.setType("text/plain");
                startActivity(intent);

            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Shows the host activity's shared progress dialog, creating it on first use, then fetches the
     * patient from the server. The parsed PatientModel is handed to the activity, which is then
     * asked to change its display.
     */
    View.OnClickListener profileListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dashboardActivity=(DashboardActivity) getContext();
            if(dashboardActivity.progressDialog==null) {
                dashboardActivity.progressDialog = new ProgressDialog(dashboardActivity, R.style.MyAlertDialogStyle);
                dashboardActivity.progressDialog.setMessage("Loading...");
                dashboardActivity.progressDialog.show();
            }else {
                dashboardActivity.progressDialog.show();
            }
            // The dialog is already showing here, so the no-network branch must dismiss it.
            if(ApiServiceFactory.isNetworkAvailable(getActivity())) {
                apiService.requestGetPatientInfo("patientInfo", sessionId, appointments.getPatientid()).clone().enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // A null body throws here, and the catch dismisses the dialog.
                            String result = response.body().string().toString();
                            if (result != null) {
                                JSONObject jsonObj = new JSONObject(result);
                                // Only the first entry of "patients" is read. A missing key or an
                                // empty array throws, and the catch dismisses the dialog.
                                JSONArray jsonArray = jsonObj.getJSONArray("patients");
                                String patientData = jsonArray.get(0).toString();
                                Gson gson = new Gson();
                                // Gson maps the JSON object's fields onto PatientModel.
                                PatientModel patientModel = gson.fromJson(patientData, PatientModel.class);
                                dashboardActivity.setSelectedPatientProfileDetails(patientModel);
                                dashboardActivity.updateDisplay(10);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dashboardActivity.progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Uses the activity reference stored when the button was pressed, not
                        // getActivity().
                        dashboardActivity.progressDialog.dismiss();
                        ApiServiceFactory.showToast(dashboardActivity, "error during");
                    }
                });
            }else {
                dashboardActivity.progressDialog.dismiss();
                ApiServiceFactory.showToast(getActivity(),getString(R.string.msg_connect_internet));
            }
        }
    };
    /**
     * Marks the appointment's patient, read from the local database, as the selected patient. It
     * then opens the reschedule view, first offering account selection when the credential has no
     * account.
     */
    View.OnClickListener reschduleLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PatientDbAdapter patientDbAdapter=new PatientDbAdapter();
            PatientModel patientModel=patientDbAdapter.getSelectedPatient(appointments.getPatientid());
            ((DashboardActivity) getContext()).setSelectedPatientProfileDetails(patientModel);

            // A credential already shared through ApiServiceFactory takes precedence over the one
            // built in onCreate.
            if (ApiServiceFactory.getmCredential() != null) {
                mCredential = ApiServiceFactory.getmCredential();
            }
            if (mCredential.getSelectedAccountName() == null) {
                // OK starts account selection. Cancel opens the reschedule view without calendar
                // sync, and the credential is not shared.
                new MaterialDialog.Builder(mContext).title("Reminder")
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
                                // The doctor name comes from the tag set in initialize, not from
                                // the text field, so edits to the field are not used.
                                ApiServiceFactory.showReschduleCustomView(getActivity(), sessionId, edt_aptDoctorName.getTag().toString(),"");

                            }
                        })
                        .positiveText("OK")
                        .negativeText("Cancel")
                        .show();


            } else {
                // Sharing the credential makes a later cancel take the calendar path in
                // deleteToGoogleCalender.
                ApiServiceFactory.setmCredential(mCredential);
                ApiServiceFactory.showReschduleCustomView(getActivity(), sessionId, edt_aptDoctorName.getTag().toString(), "");
            }



        }
    };
    /**
     * With a shared credential the appointment is passed to SyncGogleCalendar together with the
     * session and credential; otherwise ApiServiceFactory deletes it by id alone.
     */
    private void deleteToGoogleCalender() {
        if (ApiServiceFactory.getmCredential() != null) {
            new SyncGogleCalendar(mContext, sessionId, ApiServiceFactory.getmCredential(), appointments);
        } else {
            ApiServiceFactory.deleteAppointment(mContext, sessionId,appointments.getAppid());
        }
    }
    /**
     * Turns a year-month-day string into day-month-year. If parsing fails, the input is returned
     * unchanged. Both formats use the device's default locale.
     */
    private String convertToDate(String datetime) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = df.parse(datetime);
            // The formatter is swapped only after a successful parse, so the catch path keeps the
            // original text.
            df = new SimpleDateFormat("dd-MM-yyyy");
            datetime = df.format(date);
        } catch (Exception pe) {
        }
        return datetime;
    }
    /**
     * Same parsing as convertToDate, but the output has an abbreviated month name in the default
     * locale, placed between day and year.
     */
    private String convertToDateWhatsapp(String datetime) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = df.parse(datetime);
            df = new SimpleDateFormat("dd MMM yyyy");
            datetime = df.format(date);
        } catch (Exception pe) {
        }
        return datetime;
    }

    /**
     * EasyPermissions calls this method again once GET_ACCOUNTS is granted for this request code.
     * The request is made through this fragment, which hands the result to EasyPermissions.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
    private void chooseAccount() {
        // Without the permission, the request below runs. A grant brings control back here through
        // the annotation.
        if (EasyPermissions.hasPermissions(mContext, Manifest.permission.GET_ACCOUNTS)) {
            // Reads the same activity preferences that onActivityResult writes, so an account
            // picked earlier is reused and the picker is skipped.
            String accountName = ((Activity) mContext).getPreferences(Context.MODE_PRIVATE).getString(PREF_ACCOUNT_NAME, null);
            if (accountName != null) {
                // Order matters: the name is set before the credential is shared, so the cancel
                // path sees an account-bearing credential.
                mCredential.setSelectedAccountName(accountName);
                ApiServiceFactory.setmCredential(mCredential);
                ApiServiceFactory.showReschduleCustomView(getActivity(), sessionId, edt_aptDoctorName.getTag().toString(), "");
            } else {
                // Start a dialog from which the user can choose an account
                startActivityForResult(mCredential.newChooseAccountIntent().putExtra("overrideTheme", 1), REQUEST_ACCOUNT_PICKER);
            }

        } else {
            // Request the GET_ACCOUNTS permission via a user dialog
            EasyPermissions.requestPermissions(this, "This app needs to access your Google account (via Contacts).", REQUEST_PERMISSION_GET_ACCOUNTS, Manifest.permission.GET_ACCOUNTS);
        }
    }

    /**
     * Calls super first, then hands the result to EasyPermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Stops at attach time if the host does not implement the interface.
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
     * Contract the host activity must implement to attach this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }

    /**
     * Only the account picker's result is handled. A cancelled or empty result does nothing, and
     * the reschedule view stays closed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ACCOUNT_PICKER:
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    // Saving the name lets chooseAccount reuse it later. The credential is shared
                    // and the view opened even when no name came back.
                    if (accountName != null) {
                        SharedPreferences settings = getActivity().getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString(PREF_ACCOUNT_NAME, accountName);
                        editor.apply();
                        mCredential.setSelectedAccountName(accountName);

                    }
                    ApiServiceFactory.setmCredential(mCredential);
                    ApiServiceFactory.showReschduleCustomView(getActivity(), sessionId, edt_aptDoctorName.getTag().toString(), "");
                }
                break;
        }
    }

}
