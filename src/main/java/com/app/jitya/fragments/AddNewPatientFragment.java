/*
 * Collects a new patient's appointment details and submits them to the server as an "insNewSch"
 * request. On view creation it binds the form widgets and reads the session id plus a cached JSON
 * dashboard (doctors, treatments, clinic details, country code) from preferences. It then fills
 * the spinners, fetches labels, and asks the server whether profile ids are assigned
 * automatically. On save, isvalid copies every input into fields shared by the rest of the class,
 * and getResultsFromApi decides whether a Google Calendar event is created first. That decision
 * can pass through Play Services, permission, account-picker and authorization screens, whose
 * results re-enter the flow through onActivityResult. doAppointment finally posts the appointment,
 * stores the server's answer locally and opens the status screen.
 */
package com.app.jitya.fragments;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.androidbuts.multispinnerfilter.KeyPairBoolData;
import com.androidbuts.multispinnerfilter.MultiSpinnerSearch;
import com.androidbuts.multispinnerfilter.SpinnerListener;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.LoginActivity;
import com.app.jitya.R;
import com.app.jitya.activities.AppointmentStatusActivty;
import com.app.jitya.dbAdapters.AppoinmentDbAdapter;
import com.app.jitya.dbAdapters.ClidetailsDbAdapter;
import com.app.jitya.models.Appointments;
import com.app.jitya.models.Clidetail;
import com.app.jitya.models.Dashboardapp;
import com.app.jitya.models.Doctors;
import com.app.jitya.models.Treatment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.calendar.CalendarScopes;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventAttendee;
import com.google.api.services.calendar.model.EventDateTime;
import com.google.api.services.calendar.model.EventReminder;
import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AddNewPatientFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AddNewPatientFragment extends Fragment {
    /**
     * Root view inflated in onCreateView; initialize looks every widget up from it, so initialize
     * can only run after inflation.
     */
    private View mView;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled from the arguments bundle in onCreate; no other method in this class reads them.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach, so onButtonPressed forwards events only while the
     * fragment is attached.
     */
    private OnFragmentInteractionListener mListener;
    private Spinner spn_newPatient_Doctors, spn_newPatientTimeIntervals;
    private MultiSpinnerSearch spn_newPatient_treatments, spn_appopat_assignlabel;
    /**
     * Comes from the cached dashboard JSON. DoctornameSelectedListner matches the selected name
     * against it, ignoring case, to find the doctor's id and mobile. addDoctorAdapter appends to
     * it so a newly added doctor can be found the same way.
     */
    private List<Doctors> doctorsList;
    /**
     * treatments comes from the cached dashboard. labels is replaced whenever the "getlables"
     * request answers and grows when addLabelAdapter adds a label.
     */
    List<Treatment> treatments, labels;
    /**
     * edt_newPatient_Time holds the 12-hour text shown to the user, while its tag holds the
     * zero-padded 24-hour "HH:mm" form that the save listener puts into appDate.
     */
    private EditText edt_newPatient_Date, edt_newPatient_Time,
            edt_newPatient_name, edt_newPatient_mobile,
            edt_newPatient_Email,edt_newPatient_MedicalAlert,edt_newPatient_ProfileId;
    private CheckBox chckbox_newPatient_apptmsg, chckbox_newPatient_doctor,
            chckbox_x_newPatient_patient,chbx_newPat_apptWhatsapp;
    private Button btn_newPatient_Appointments;
    private Calendar now;
    /**
     * Overwritten by isvalid on every save attempt, even one that fails validation, and then read
     * by doAppointment and the calendar task.
     */
    private String date, time, timeIntervals, patientName, mobile, email,medicalAlert,profileId;

    /**
     * Sorted doctor names followed by the two entries "Select Doctor" and "Add Doctor". The
     * selection listener and the drop-down styling both locate these by position (size - 2 and
     * size - 1), so they must stay last.
     */
    List<String> listDoctorNames;
    List<String> lstTreatmentNames;
    /**
     * "Y" or "N"; isvalid resets both to "N" and sets "Y" from the doctor and patient SMS
     * checkboxes before they are sent with the appointment.
     */
    private String smsDoctor = "N", smsPatient = "N";
    private ApiServiceFactory.ApiService apiService;
    private String selectedDocId = "", sendSmsDoctor = "N", sendSmsmPatient = "N";

    /**
     * treatmentName and doctorName are the selected spinner texts taken in isvalid.
     * selectDocMobile is set only when a real doctor row is selected in the doctor spinner.
     */
    private String treatmentName, doctorName, selectDocMobile;
    private SharedPreferences doctorPreferences;
    /**
     * prefix comes from the "editprofileauto" answer. sessionId is read in initialize. result
     * holds the latest "insNewSch" response body. appDate is "<date text> <HH:mm>:00". proid is
     * the profile id text as it stood at validation.
     */
    private String prefix,sessionId,result,appDate,proid;
    /**
     * Built by the save listener and carried through the whole calendar flow. onActivityResult and
     * the dialog callbacks save this same object, so a new save click replaces it.
     */
    private Appointments appointments;
    private Clidetail clidetail;
    /**
     * isautoprofile is "1" or "0" as answered by the server, or null if that request has not
     * answered; doAppointment sends it with the appointment.
     */
    private String isautoprofile,profileid;
    /**
     * sendWelMsg is reset to "n" on each save click and becomes "y" when the appointment-message
     * checkbox is ticked; doAppointment sends it to the server.
     */
    String sendWelMsg = "n", sendwelwhatsappmsg="n";
    private CountryCodePicker countryCodePicker;
    /**
     * Country name code, first taken from the cached dashboard's pat_countryCode and applied to
     * the picker by setPhoneCode. doAppointment then overwrites it with whatever the picker
     * currently shows.
     */
    String phoneCode="";
    /**
     * One-based position of the selected duration as a string, for example "3" for the third
     * entry; it stays "1" until IntervalSelectedListner fires.
     */
    private String intervel = "1";
    /**
     * Shared dialog: created in setprofileAuto and again on each save click. It is then shown and
     * dismissed by whichever path of the calendar and save flow runs.
     */
    private ProgressDialog progressDialog;
    private ArrayAdapter<String> adapterDoctorNames;

    public AddNewPatientFragment() {
        // Fetched in the constructor, so every instance has it before onCreateView, including
        // instances the framework recreates through this empty constructor.
        apiService = ApiServiceFactory.getApiSerice();
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AddNewPatientFragment.
     */
    public static AddNewPatientFragment newInstance(String param1, String param2) {
        // The values go into the arguments bundle rather than fields, so the framework can hand
        // them back in onCreate after the fragment is recreated.
        AddNewPatientFragment fragment = new AddNewPatientFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when the fragment was made with the plain constructor instead
        // of newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_add_new_patient, container, false);
        // initialize must run first: it binds the widgets and loads doctorsList, treatments and
        // phoneCode, which the following calls read. If the cached dashboard could not be read,
        // those lists stay null and setDoctors and setTreatments do nothing.
        initialize();
        addTimeIntervals();
        setDoctors();
        setTreatments();
        setprofileAuto();
        setPhoneCode();
        return mView;
    }

    private void setPhoneCode() {
        // Any exception from the picker, for example for a code it does not know, is swallowed and
        // the picker keeps its default country.
        try {
            if (!TextUtils.isEmpty(phoneCode))
                countryCodePicker.setCountryForNameCode(phoneCode);
        }catch (Exception e){}
    }

    private void setprofileAuto() {
        // Without a network connection only a toast is shown, and the profile id field keeps its
        // layout state.
        if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
            String sessionid = ApiServiceFactory.getPreferences(getActivity()).getString("sessionid", null);
            progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // clone gives a fresh Retrofit Call, since a Call object can be enqueued only once.
            apiService.getAutoprofieInfo("editprofileauto", sessionid).clone()
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            progressDialog.dismiss();
                            // A "profileauto" of "1" also reads "prefix" and "profileid", and "0"
                            // leaves the field editable. With any other value isautoprofile keeps
                            // its previous value; if that is still null, setprofileAutoView throws
                            // and the empty catch leaves the field unchanged. A null body or
                            // malformed JSON also ends in that catch.
                            String profileidorString = "";
                            try {
                                String result = response.body().string().toString();
                                if (result != null) {
                                    JSONObject jObj = new JSONObject(result);
                                    profileidorString = jObj.get("profileauto").toString();
                                    //Profile id
                                    if (profileidorString.equalsIgnoreCase("1")) {
                                        isautoprofile = profileidorString;
                                        //prefix
                                        prefix = jObj.get("prefix").toString();
                                        //profile
                                        profileId = jObj.get("profileid").toString();

                                    } else if (profileidorString.equalsIgnoreCase("0")) {
                                        isautoprofile = profileidorString;
                                    }
                                    // Retrofit delivers enqueue callbacks on the Android main
                                    // thread, so the view can be changed here directly.
                                    setprofileAutoView();
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // On a failed request the dialog closes and isautoprofile stays unset.
                            progressDialog.dismiss();
                        }
                    });

        } else {
            ApiServiceFactory.showMsgToast(getActivity(), getString(R.string.msg_connect_internet));
        }
    }
    private void setprofileAutoView() {
        // In auto mode the field shows prefix and id joined, for example prefix "AB" and profileid
        // "12" give "AB12". It is disabled so the user cannot change it, and isvalid later reads
        // this combined text into proid.
        if (isautoprofile.equalsIgnoreCase("1")) {
            //profile
            edt_newPatient_ProfileId.setText(prefix + profileId);
            //disbale
            edt_newPatient_ProfileId.setBackground(getResources().getDrawable(R.drawable.editext_shadow_fullsilver));
            edt_newPatient_ProfileId.setEnabled(false);

        } else {
            //profile
            edt_newPatient_ProfileId.setText("");
            //enable
            edt_newPatient_ProfileId.setBackground(getResources().getDrawable(R.drawable.edittext_shadow));
            edt_newPatient_ProfileId.setEnabled(true);
        }
    }
    private void addTimeIntervals() {
        // Durations come from the arry_time_intervals resource. IntervalSelectedListner turns the
        // chosen position into intervel.
        ArrayAdapter<String> timeIntervalsAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.spn_custom_dropdown, getResources().getStringArray(R.array.arry_time_intervals));
        timeIntervalsAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_newPatientTimeIntervals.setAdapter(timeIntervalsAdapter);
        spn_newPatientTimeIntervals.setOnItemSelectedListener(new IntervalSelectedListner());
    }


    /**
     * Handles the doctor spinner by position. The last row opens the add-doctor dialog, or sends
     * the user to login when there is no session. The row before it, "Select Doctor", does
     * nothing. Any other row is looked up by name.
     */
    private class DoctornameSelectedListner implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == listDoctorNames.size() - 1) {
                if (sessionId != null) {
                    ApiServiceFactory.showAddDoctorCustomView(getActivity(), sessionId, null, "isNewAddPatient");
                } else {
                    // Without a session id the host activity is finished and LoginActivity is
                    // started.
                    getActivity().finish();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }

            } else if (position == listDoctorNames.size() - 2) {

            } else {
                String docName = spn_newPatient_Doctors.getSelectedItem().toString();
                // The loop does not stop at the first match, so when two doctors share a name
                // ignoring case, the last one in doctorsList supplies the id and mobile.
                for (Doctors doctorlist : doctorsList) {
                    if (docName.equalsIgnoreCase(doctorlist.getName())) {
                        selectedDocId = doctorlist.getId();
                        selectDocMobile = doctorlist.getNumber();
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Opens the add-treatment dialog when the selected position is the last index of
     * lstTreatmentNames. Without a session it finishes the activity and starts LoginActivity.
     */
    public class TreatmentSelectdListner implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            ApiServiceFactory.hideKeyboard(getActivity());
            if (position == lstTreatmentNames.size() - 1) {
                if (sessionId != null)
                    ApiServiceFactory.showAddTreatmentCustomView(getActivity(), sessionId, null, "AddNewApp");
                else {
                    getActivity().finish();
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Both branches compute position + 1, so position 0 gives "1" and position 2 gives "3"; the
     * value is kept as a string for the request.
     */
    public class IntervalSelectedListner implements Spinner.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            intervel = "";
            if (position == 0) {
                int val = position + 1;
                intervel = "" + val;
            } else {
                int val = position + 1;
                intervel = "" + val;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }


    /**
     * The picker opens on the date held in now, which is captured once in initialize and never
     * moved to the picked date.
     */
    View.OnClickListener dateSelectListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                    new DateListener(),
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH)
            );
            datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    };

    View.OnClickListener timeSelectListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The last argument asks the picker for 12-hour mode. The initial hour and minute come
            // from now, not from a previously picked time.
            TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                    new TimeListner(),
                    now.get(Calendar.HOUR_OF_DAY),
                    now.get(Calendar.MINUTE),
                    false
            );
            timePickerDialog.show(getActivity().getFragmentManager(), "Timepickerdialog");
        }
    };

    /**
     * monthOfYear is zero-based, so 1 is added, and nothing is zero-padded. Day 5 with monthOfYear
     * 2 shows "5-3-" followed by the year, and this exact text later becomes the date part of
     * appDate.
     */
    public class DateListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            String dateToshow = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
            edt_newPatient_Date.setText(dateToshow);
        }
    }

    /**
     * Builds two forms of the picked time; seconds are ignored. Hour 14, minute 5 gives the tag
     * "14:05" and the text "2:05 PM". Hour 0 gives "12:.. AM" and hour 12 gives "12:.. PM".
     */
    public class TimeListner implements TimePickerDialog.OnTimeSetListener {

        @Override
        public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourSt, int minuteSt, int second) {

            String tagTimeTwentyFourHours = "";
            // Both hour and minute are padded to two digits, so 9:07 becomes "09:07".
            tagTimeTwentyFourHours = ((hourSt < 10) ? ("" + 0) : "") + hourSt + ":" + ((minuteSt < 10) ? ("" + 0) : "") + minuteSt;
            String showTime;
            String tempoMin = "";
            String sign = "";
            int hourSetm = 0;
            // Hours 13 to 23 have 12 subtracted for display, and hour 12 stays 12 with PM.
            if (hourSt >= 12) {
                sign = " PM";
                if (hourSt >= 13 && hourSt < 24) {
                    hourSetm = hourSt - 12;
                } else {
                    hourSetm = 12;
                }

            } else {
                sign = " AM";
                // Midnight (hour 0) is shown as 12 AM, and hours 1 to 11 are shown unchanged.
                if (hourSt == 0) {
                    hourSetm = 12;
                } else {
                    hourSetm = hourSt;
                }
            }
            if (minuteSt < 10) {
                tempoMin = "0";
            } else {
                tempoMin = "";
            }

            showTime = hourSetm + ":" + tempoMin + minuteSt + sign;
            edt_newPatient_Time.setText(showTime);
            // isvalid rejects an empty time text, and this class sets that text only here together
            // with the tag. So when validation passes after a pick, the save listener's getTag()
            // finds the 24-hour value set here.
            edt_newPatient_Time.setTag(tagTimeTwentyFourHours);
        }
    }

    /**
     * Runs only when the cached dashboard supplied doctors. Three doctors, for example, fill
     * positions 0 to 2, with "Select Doctor" at 3 and "Add Doctor" at 4.
     */
    public void setDoctors() {
        if (doctorsList != null) {
            listDoctorNames = new ArrayList<>();
            for (Doctors doctorName : doctorsList) {
                listDoctorNames.add(doctorName.getName());
            }
            // Names are sorted ignoring case before the two fixed entries are appended, so those
            // entries stay at the end.
            Collections.sort(listDoctorNames, String.CASE_INSENSITIVE_ORDER);
            listDoctorNames.add("Select Doctor");
            listDoctorNames.add("Add Doctor");
            // Draws the last row as a centred white-on-green action. Both branches set every style
            // because drop-down rows are recycled through convertView, and a reused "Add Doctor"
            // row would otherwise keep its green styling.
            adapterDoctorNames = new ArrayAdapter<String>(getActivity(), R.layout.spn_custom_dropdown, listDoctorNames) {

                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    Context activity = getActivity();
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    if (position == listDoctorNames.size() - 1) {
                        tv.setTextColor(Color.WHITE);
                        tv.setBackgroundColor(activity.getResources().getColor(R.color.color_green));
                        tv.setGravity(Gravity.CENTER);
                    } else {
                        tv.setTextColor(Color.BLACK);
                        tv.setBackgroundColor(Color.WHITE);
                        tv.setGravity(Gravity.LEFT);
                    }
                    return view;
                }
            };
            adapterDoctorNames.setDropDownViewResource(R.layout.spn_custom_downpopup);
            spn_newPatient_Doctors.setAdapter(adapterDoctorNames);
            spn_newPatient_Doctors.setOnItemSelectedListener(new DoctornameSelectedListner());
            // Starts on "Select Doctor" (size - 2). Because the listener is already attached, the
            // resulting selection callback lands in the empty branch and changes nothing.
            spn_newPatient_Doctors.setSelection(listDoctorNames.size() - 2);

        }
    }

    /**
     * Expects listDoctorNames as built by setDoctors. The two fixed entries are removed, the new
     * name is appended unsorted, and the entries are added back. With three doctors the list grows
     * from 5 to 6 items, and the new name sits at index 3, which is size - 3, the position
     * selected below.
     */
    public void addDoctorAdapter(Doctors doctor) {
        if (listDoctorNames != null)
            listDoctorNames.remove(listDoctorNames.size() - 1);
        listDoctorNames.remove(listDoctorNames.size() - 1);
        listDoctorNames.add(doctor.getName());
        listDoctorNames.add("Select Doctor");
        listDoctorNames.add("Add Doctor");
        // Adding the doctor to doctorsList lets DoctornameSelectedListner resolve the new name to
        // its id and mobile.
        doctorsList.add(doctor);
        adapterDoctorNames = new ArrayAdapter<String>(getActivity(), R.layout.spn_custom_dropdown, listDoctorNames) {

            // Same styling as the adapter in setDoctors. It is repeated because a new adapter is
            // built here.
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                Context activity = getActivity();
                View view = super.getDropDownView(position, convertView, parent);

                TextView tv = (TextView) view;
                if (position == listDoctorNames.size() - 1) {
                    tv.setTextColor(Color.WHITE);
                    tv.setBackgroundColor(activity.getResources().getColor(R.color.color_green));
                    tv.setGravity(Gravity.CENTER);

                } else {
                    tv.setTextColor(Color.BLACK);
                    tv.setBackgroundColor(Color.WHITE);
                    tv.setGravity(Gravity.LEFT);
                }
                return view;
            }

        };
        adapterDoctorNames.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_newPatient_Doctors.setAdapter(adapterDoctorNames);
        spn_newPatient_Doctors.setSelection(listDoctorNames.size() - 3);
        spn_newPatient_Doctors.setOnItemSelectedListener(new DoctornameSelectedListner());
    }

    /**
     * Runs only when the cached dashboard supplied treatments. Items get one-based ids in sorted
     * order and start unselected.
     */
    public void setTreatments() {
        if (treatments != null) {
            lstTreatmentNames = new ArrayList<>();
            for (Treatment treatment : treatments) {
                lstTreatmentNames.add(treatment.getName());
            }
            Collections.sort(lstTreatmentNames, String.CASE_INSENSITIVE_ORDER);
            List<KeyPairBoolData> listArray1 = new ArrayList<KeyPairBoolData>();
            for (int i = 0; i < lstTreatmentNames.size(); i++) {
                KeyPairBoolData h = new KeyPairBoolData();
                h.setId(i + 1);
                h.setName(lstTreatmentNames.get(i));
                h.setSelected(false);
                listArray1.add(h);
            }
            spn_newPatient_treatments.setItems(listArray1, -1, new SpinnerListener() {

                @Override
                public void onItemsSelected(List<KeyPairBoolData> items, boolean isAllSelected) {
                    // Selecting all items is used as the signal to open the add-treatment dialog.
                    // Without a session the activity is only finished.
                    if (isAllSelected) {
                        if (sessionId != null)
                            ApiServiceFactory.showAddTreatmentCustomView(getActivity(), sessionId, null, "AddNewApp");
                        else {
                            getActivity().finish();
                        }
                    }
                    ApiServiceFactory.hideKeyboard(getActivity());
                }
            });
        }
    }

    /**
     * Does nothing before setTreatments has built lstTreatmentNames. The new name is appended
     * unsorted, and the ids are reassigned by position.
     */
    public void addTreatmentsAdapter(String treatmentName) {
        if (lstTreatmentNames != null) {

            lstTreatmentNames.add(treatmentName);
            List<KeyPairBoolData> listArray1 = new ArrayList<KeyPairBoolData>();
            for (int i = 0; i < lstTreatmentNames.size(); i++) {
                KeyPairBoolData h = new KeyPairBoolData();
                h.setId(i + 1);
                h.setName(lstTreatmentNames.get(i));

                // The comparison ignores case, so an existing treatment with the same name as the
                // new one is preselected as well.
                if (lstTreatmentNames.get(i).equalsIgnoreCase(treatmentName)) {
                    h.setSelected(true);
                } else {
                    h.setSelected(false);
                }
                listArray1.add(h);
            }
            spn_newPatient_treatments.setItems(listArray1, -1, new SpinnerListener() {

                @Override
                public void onItemsSelected(List<KeyPairBoolData> items, boolean isAllSelected) {
                    if (isAllSelected) {
                        if (sessionId != null)
                            ApiServiceFactory.showAddTreatmentCustomView(getActivity(), sessionId, null, "AddNewApp");
                        else {
                            getActivity().finish();
                        }
                    }
                    ApiServiceFactory.hideKeyboard(getActivity());
                }
            });
        }
    }
    /**
     * Label options are built from the clinic's labels, with 1-based ids in list order. Each
     * label's checked flag sets its initial selection.
     */
    private void setLabelsAdatper() {

        // a counts the labels added, giving one-based ids in list order; when labels is null or
        // empty it stays 0, so the placeholder gets id 1.
        List<KeyPairBoolData> listArray1 = new ArrayList<KeyPairBoolData>();
        int a = 0;
        if (labels != null) {
            for (Treatment treatment : labels) {
                KeyPairBoolData h = new KeyPairBoolData();
                a++;
                h.setId(a);
                h.setName(treatment.getName());
                h.setSelected(treatment.isChecked());
                listArray1.add(h);
            }
        }
        // With no labels, a single "Empty label" entry is added to the spinner items only.
        // labels keeps just the real labels.
        if (listArray1.size() == 0) {
            labels = new ArrayList<Treatment>();
            KeyPairBoolData h = new KeyPairBoolData();
            h.setId(a + 1);
            h.setName("Empty label");
            h.setSelected(false);
            listArray1.add(h);
        }
        spn_appopat_assignlabel.setItems(listArray1, -1, new SpinnerListener() {
            @Override
            public void onItemsSelected(List<KeyPairBoolData> items, boolean isAllSelected) {
                // Selecting all opens the add-label dialog with every label name joined by
                // commas, for example "A,B" for labels A and B.
                if (isAllSelected) {
                    // Offline, only a toast is shown and the add-label dialog does not open.
                    if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                        StringBuilder selectedItems = new StringBuilder();
                        if (labels != null) {
                            for (Treatment treatmentlist : labels) {
                                if (selectedItems.length() > 0)
                                    selectedItems.append("," + treatmentlist.getName());
                                else
                                    selectedItems.append(treatmentlist.getName());
                            }
                        }
                        ApiServiceFactory.AddLabelFromPatientPro(getActivity(), "Add Label",
                                7, selectedItems.toString());
                    } else {
                        ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                    }
                } else {
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).isSelected();
                    }
                }
            }
        });
        // Sets the spinner view's selected state.
        spn_appopat_assignlabel.setSelected(true);
    }

    /**
     * Loads the clinic's labels ("getlables" answers them comma-separated) into the label list.
     */
    private void getLabels() {
        apiService.requestGetLabels("getlables", ApiServiceFactory.getsessionId(getActivity())).clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // labels is replaced before parsing, so an unreadable or null body leaves it empty
                // and the spinner shows "Empty label". Empty pieces are skipped, so the body
                // "A,,B," yields the labels A and B.
                labels = new ArrayList<Treatment>();
                try {
                    for (String name : response.body().string().split(",")) {
                        if (name.length() > 0) {
                            Treatment label = new Treatment();
                            label.setName(name);
                            labels.add(label);
                        }
                    }
                } catch (Exception e) {
                }
                // Runs even if parsing failed, so the spinner is always rebuilt from whatever was
                // parsed.
                setLabelsAdatper();
            }

            // A failed request leaves labels and the spinner as they were.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Adds a label made with the add-label dialog as checked and rebuilds the label list.
     */
    public void addLabelAdapter(Treatment label) {
        if (labels == null) {
            labels = new ArrayList<Treatment>();
        }
        label.setChecked(true);
        labels.add(label);
        setLabelsAdatper();
    }

    /**
     * Binds the widgets, registers the click listeners and loads the cached dashboard. Label setup
     * runs on both the success and the failure path.
     */
    private void initialize() {
        // Captured once; both pickers open on this moment.
        now = Calendar.getInstance();
        spn_appopat_assignlabel = (MultiSpinnerSearch) mView.findViewById(R.id.spn_appopat_assignlabel);
        chckbox_newPatient_apptmsg = (CheckBox) mView.findViewById(R.id.chckbox_newPatient_apptmsg);
        countryCodePicker = (CountryCodePicker) mView.findViewById(R.id.country_Code_patnew);
        chbx_newPat_apptWhatsapp = (CheckBox) mView.findViewById(R.id.chbx_newPat_apptWhatsapp);
        edt_newPatient_name = (EditText) mView.findViewById(R.id.edt_newPatient_name);
        spn_newPatientTimeIntervals = (Spinner) mView.findViewById(R.id.spn_newPatientTimeIntervals);
        spn_newPatient_Doctors = (Spinner) mView.findViewById(R.id.spn_newPatient_Doctors);
        spn_newPatient_treatments = (MultiSpinnerSearch) mView.findViewById(R.id.spn_newPatient_treatments);
        edt_newPatient_Date = (EditText) mView.findViewById(R.id.edt_newPatient_Date);
        edt_newPatient_Time = (EditText) mView.findViewById(R.id.edt_newPatient_Time);
        edt_newPatient_mobile = (EditText) mView.findViewById(R.id.edt_newPatient_mobile);
        edt_newPatient_Email = (EditText) mView.findViewById(R.id.edt_newPatient_Email);
        edt_newPatient_MedicalAlert=(EditText) mView.findViewById(R.id.edt_newPatient_MedicalAlert);
        edt_newPatient_ProfileId=(EditText) mView.findViewById(R.id.edt_newPatient_ProfileId);
        chckbox_newPatient_doctor = (CheckBox) mView.findViewById(R.id.chckbox_newPatient_doctor);
        chckbox_x_newPatient_patient = (CheckBox) mView.findViewById(R.id.chckbox_x_newPatient_patient);
        btn_newPatient_Appointments = (Button) mView.findViewById(R.id.btn_newPatient_Appointments);
        // saveAppointmentListner and the picker listeners are field initialisers, which run before
        // the constructor body, so they are already set here.
        btn_newPatient_Appointments.setOnClickListener(saveAppointmentListner);
        edt_newPatient_Date.setOnClickListener(dateSelectListner);
        edt_newPatient_Time.setOnClickListener(timeSelectListner);
        Dashboardapp profile;
        try {
            sessionId = ApiServiceFactory.getPreferences(getActivity()).getString("sessionid", null);
            String docJson = ApiServiceFactory.getDoctorPreferences(getActivity()).getString("docNames", null);
            Gson gson = new Gson();
            // When the "docNames" preference is missing, Gson returns null for the null string,
            // and the next line throws into the catch below.
            profile = gson.fromJson(docJson, Dashboardapp.class);
            doctorsList = profile.doctors;
            treatments = profile.treatments;
            // If clidetails is empty, get(0) throws after doctorsList and treatments have already
            // been assigned. The spinners then still fill, but phoneCode is not read.
            clidetail = profile.clidetails.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            // On the failure path the labels are still shown and fetched, and the early return
            // skips only the phone code.
            setLabelsAdatper();
            getLabels();
            return;
        }
        try {
            // Read separately so that a missing country code cannot undo the doctor and treatment
            // data loaded above.
            phoneCode = profile.pat_countryCode;
        }catch (Exception e){}
        // Shows the current labels at once (the "Empty label" placeholder while labels is null),
        // then getLabels replaces them when the server answers.
        setLabelsAdatper();
        getLabels();
    }

    View.OnClickListener saveAppointmentListner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // isvalid also copies all inputs into the shared fields that the rest of the save flow
            // reads, so it must run before anything below.
            if (isvalid()) {
                if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                    List<Appointments> listAppointments = new ArrayList<>();
                    appointments = new Appointments();
                    // A new dialog replaces the styled one from setprofileAuto. It is only shown
                    // later by the path that actually saves.
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage("Loading...");
                    //send welcome msg
                    sendWelMsg = "n";
                    // sendWelMsg is reset on every click, so unticking the box before a second
                    // attempt sends "n".
                    if (chckbox_newPatient_apptmsg.isChecked()) {//checked
                        sendWelMsg = "y";


                    }
                    if (chbx_newPat_apptWhatsapp.isChecked()) {//checked
                        sendwelwhatsappmsg = "y";

                    }
                    // The date text and the 24-hour tag are joined with seconds added, so a tag of
                    // "14:05" ends appDate with " 14:05:00".
                    appDate = edt_newPatient_Date.getText().toString() + " " + edt_newPatient_Time.getTag().toString()+":00";
                    // Server-assigned values start empty. doAppointment fills them from the
                    // "insNewSch" answer.
                    appointments.setAppid("");
                    appointments.setRawdate("");
                    appointments.setDate(appDate);
                    appointments.setPatientid("");
                    appointments.setPname(patientName);
                    appointments.setPmobile(mobile);
                    appointments.setTreatments(treatmentName);
                    appointments.setDocid(selectedDocId);
                    appointments.setDocname(doctorName);
                    appointments.setEmail(email);
                    appointments.setStatus("Check-in");
                    appointments.setTime("");
                    appointments.setEndTime("");

                    listAppointments.add(appointments);
                    // A new credential with the calendar scope is created on every save. It has no
                    // account selected yet, so when calendar sync applies, getResultsFromApi first
                    // shows the Reminder dialog.
                    mCredential = GoogleAccountCredential.usingOAuth2(
                            getActivity().getApplicationContext(), Arrays.asList(SCOPES))
                            .setBackOff(new ExponentialBackOff());
                    // The credential is also shared through ApiServiceFactory.
                    ApiServiceFactory.setmCredential(mCredential);
                    getResultsFromApi();
                } else {
                    ShowToast(getString(R.string.msg_connect_internet));
                }
            }
        }
    };

    /**
     * Adds the appointment to Google Calendar when calendar sync applies, asking
     * the user to pick an account first if none is selected; otherwise saves the
     * appointment without a calendar event.
     */
    private void getResultsFromApi() {
        // A missing preference is handled the same as "ON". Any other value saves the appointment
        // at once with an empty calendar event id.
        String calenderSyncPref = ApiServiceFactory.getCalendarSyncPref(getActivity());
        if (calenderSyncPref == null) {
            if (!isGooglePlayServicesAvailable()) {
                acquireGooglePlayServices();
            } else if (mCredential.getSelectedAccountName() == null) {
                // OK goes through chooseAccount, which re-enters this method once an account is
                // set. Cancel saves without a calendar event.
                new MaterialDialog.Builder(getActivity()).title("Reminder")
                        .content("Use Google's Calendar Sync")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                chooseAccount();
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        progressDialog.show();
                        appointments.setCalendarEveId("");
                        doAppointment(appointments);
                    }
                }).positiveText("OK").negativeText("Cancel").show();
            } else {
                // With Play Services present and an account selected, the event is inserted in the
                // background before saving.
                new MakeRequestTask().execute();
            }
        } else {
            if (calenderSyncPref != null && calenderSyncPref.equals("ON")) {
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
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            progressDialog.show();
                            appointments.setCalendarEveId("");
                            doAppointment(appointments);
                        }
                    }).positiveText("OK").negativeText("Cancel").show();
                } else {
                    new MakeRequestTask().execute();
                }
            } else {
                progressDialog.show();
                appointments.setCalendarEveId("");
                doAppointment(appointments);
            }
        }
    }


    /**
     * Inserts the appointment into the selected account's primary Google Calendar, then saves it
     * to the server in onPostExecute, whether or not the insert succeeded, unless authorization
     * was requested.
     */
    private class MakeRequestTask extends AsyncTask<String, String, Void> {
        /**
         * Built in onPreExecute on the main thread, where getString can read the fragment's
         * resources. The root URL comes from the server_url resource, so requests go to that host
         * instead of the library default.
         */
        private com.google.api.services.calendar.Calendar mService = null;
        /**
         * Set when the insert needs the user's consent. onPostExecute then stops, and
         * onActivityResult for REQUEST_AUTHORIZATION resumes the flow.
         */
        private boolean authRequested = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            mService = new com.google.api.services.calendar.Calendar.Builder(
                    transport, jsonFactory, mCredential)
                    .setApplicationName("Jithya")
                    .setRootUrl(getString(R.string.server_url))
                    .build();
        }

        @Override
        protected Void doInBackground(String... strings) {
            // Clinic name and address come from the local database here, not from the clidetail
            // field read in initialize.
            Clidetail clidetail = new ClidetailsDbAdapter().getClidetail();
            Event event = new Event()
                    .setSummary("Appointment at " + clidetail.getCname())
                    .setLocation(clidetail.getAddress1() + "\n ," + clidetail.getAddress2() + "\n ," + clidetail.getArea())
                    .setDescription("Treatments :" + appointments.getTreatments() + "\nCreator: " + appointments.getDocname() + "\n Status: " + appointments.getStatus());


            // Start and end are both derived from the same appDate through
            // ApiServiceFactory.getMysqlFormat, so the event starts and ends at the same instant.
            DateTime startDateTime = new DateTime(ApiServiceFactory.getMysqlFormat(appDate),
                    TimeZone.getTimeZone("UTC"));
            EventDateTime start = new EventDateTime()
                    .setDateTime(startDateTime)
                    .setTimeZone("America/Los_Angeles");
            event.setStart(start);
            DateTime endDateTime = new DateTime(ApiServiceFactory.getMysqlFormat(appDate),
                    TimeZone.getTimeZone("UTC"));

            EventDateTime end = new EventDateTime()
                    .setDateTime(endDateTime)
                    .setTimeZone("America/Los_Angeles");
            event.setEnd(end);


            // Replaces the calendar's default reminders: an email 24 * 60 = 1440 minutes (one day)
            // before, and a popup 10 minutes before.
            EventReminder[] reminderOverrides = new EventReminder[]{
                    new EventReminder().setMethod("email").setMinutes(24 * 60),
                    new EventReminder().setMethod("popup").setMinutes(10),
            };
            Event.Reminders reminders = new Event.Reminders()
                    .setUseDefault(false)
                    .setOverrides(Arrays.asList(reminderOverrides));
            event.setReminders(reminders);

            String email = edt_newPatient_Email.getText().toString();
            // The patient becomes an attendee only when an email was entered.
            if (email != null && !TextUtils.isEmpty(email)) {
                EventAttendee[] attendees = new EventAttendee[]{
                        new EventAttendee().setEmail(edt_newPatient_Email.getText().toString()),

                };
                event.setAttendees(Arrays.asList(attendees));
            }

            try {
                // The event is inserted into the selected account's "primary" calendar, and its id
                // is kept so the server can store it with the appointment.
                event = mService.events().insert("primary", event).execute();
                appointments.setCalendarEveId(event.getId());
            } catch (UserRecoverableAuthIOException e) {
                authRequested = true;
                startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (authRequested) {
                progressDialog.dismiss();
                return;
            }
            doAppointment(appointments);
        }
    }

    /**
     * Sends every shared field gathered by isvalid and the save listener, so it relies on that
     * order of calls. The argument order is the order requestNewAppointment declares.
     */
    private void doAppointment(final Appointments appointments) {
        phoneCode=countryCodePicker.getSelectedCountryNameCode();
        final List<Appointments> listAppointments = new ArrayList<>();
        String selectedLabel="";
        try {
            // Any exception while reading the label selection is swallowed and an empty label is
            // sent.
            selectedLabel = spn_appopat_assignlabel.getSelectedItem().toString();
        }catch (Exception e){}
        apiService.requestNewAppointment("insNewSch", sessionId, appDate, patientName,
                mobile, doctorName, selectDocMobile, treatmentName,
                smsPatient, smsDoctor, selectedDocId, email, sendWelMsg,
                appointments.getCalendarEveId(), intervel,proid,isautoprofile,phoneCode,selectedLabel
        ).clone()
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        progressDialog.dismiss();
                        try {
                            // When "appid" is non-empty, the appointment is refilled from the
                            // answer and stored locally. setDate(date) replaces the combined
                            // appDate with the date text alone.
                            result = response.body().string().toString();
                            if (result != null) {
                                JSONObject j = new JSONObject(result);
                                String appId = j.get("appid").toString();
                                if (appId.length() > 0) {
                                    appointments.setAppid(appId);
                                    String timestamp = j.get("rawdate").toString();
                                    appointments.setRawdate(timestamp);
                                    appointments.setDate(date);
                                    String patientid = j.get("pid").toString();
                                    appointments.setPatientid(patientid);
                                    appointments.setPname(patientName);
                                    appointments.setProfileid(proid);
                                    appointments.setPmobile(mobile);
                                    appointments.setTreatments(treatmentName);
                                    appointments.setDocid(selectedDocId);
                                    appointments.setDocname(doctorName);
                                    appointments.setdocMobile(selectDocMobile);
                                    appointments.setEmail(email);
                                    appointments.setStatus("Check-in");
                                    String startTime = j.get("starttime").toString();
                                    appointments.setTime(startTime);
                                    String endTime = j.get("endtime").toString();
                                    appointments.setEndTime(endTime);
                                    listAppointments.add(appointments);
                                    // insertOrUpdate takes a list, so the single appointment is
                                    // wrapped in one.
                                    new AppoinmentDbAdapter().insertOrUpdate(listAppointments);
                                }
                            }
                            // The success toast and the navigation depend only on "success_msg"
                            // being present, not on the appid. A missing "success_msg" throws into
                            // the catch, which shows "error_msg" instead.
                            JSONObject jObj = new JSONObject(result);
                            String success = jObj.getString("success_msg");
                            ApiServiceFactory.showToast(getActivity(), success);
                            // The saved appointment travels to AppointmentStatusActivty as the
                            // "appt" extra, and the host activity is finished, so the form is not
                            // returned to.
                            startActivity(new Intent(getActivity(), AppointmentStatusActivty.class).putExtra("appt", appointments));
                            getActivity().finish();
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            // If the body holds no "error_msg" or is not JSON, the exception is
                            // only printed and the user sees no message.
                            try {
                                JSONObject jObj = new JSONObject(result);
                                String error = jObj.get("error_msg").toString();
                                Snackbar.make(getActivity().findViewById(android.R.id.content), error, Snackbar.LENGTH_SHORT).show();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressDialog.dismiss();
                        // Network or conversion failures show a generic message; nothing is saved
                        // locally.
                        Snackbar.make(getActivity().findViewById(android.R.id.content), "error during", Snackbar.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Recreated on every save click and read by getResultsFromApi, chooseAccount, MakeRequestTask
     * and onActivityResult.
     */
    GoogleAccountCredential mCredential;
    /**
     * Key in the host activity's private preferences (getActivity().getPreferences) that remembers
     * the chosen Google account.
     */
    private static final String PREF_ACCOUNT_NAME = "accountName";
    /**
     * Request codes route results in onActivityResult. REQUEST_PERMISSION_GET_ACCOUNTS also ties
     * the permission result to chooseAccount through its annotation.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1000;
    static final int REQUEST_AUTHORIZATION = 1001;
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;

    /**
     * CalendarScopes.CALENDAR grants read and write access to the user's calendars.
     */
    private static final String[] SCOPES = {CalendarScopes.CALENDAR};

    /**
     * EasyPermissions calls this method again once GET_ACCOUNTS is granted. A saved account name
     * is reused and the flow re-enters getResultsFromApi; without one the account picker opens and
     * its result arrives under REQUEST_ACCOUNT_PICKER.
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
                // Start a dialog from which the user can choose an account
                startActivityForResult(mCredential.newChooseAccountIntent().putExtra("overrideTheme", 1),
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result to EasyPermissions is what lets the AfterPermissionGranted annotation
        // re-run chooseAccount.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Called when an activity launched here (specifically, AccountPicker
     * and authorization) exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.
     *
     * @param requestCode code indicating which activity result is incoming.
     * @param resultCode  code indicating the result of the incoming
     *                    activity result.
     * @param data        Intent (containing result data) returned by incoming
     *                    activity result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each successful result re-enters getResultsFromApi, which continues from where the flow
        // stopped. A cancelled result ends the flow without saving, except a refused authorization,
        // which saves without a calendar event.
        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                if (resultCode == Activity.RESULT_OK) {
                    getResultsFromApi();
                }
                break;
            // The chosen name is saved under PREF_ACCOUNT_NAME, so the next chooseAccount skips
            // the picker.
            case REQUEST_ACCOUNT_PICKER:
                if (resultCode == Activity.RESULT_OK && data != null &&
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
            // After consent, getResultsFromApi retries the whole calendar step.
            case REQUEST_AUTHORIZATION:
                if (resultCode == Activity.RESULT_OK) {
                    getResultsFromApi();
                } else {
                    progressDialog.show();
                    appointments.setCalendarEveId("");
                    doAppointment(appointments);
                }
                break;
        }
    }

    /**
     * Checks whether Google Play Services is installed and up to date.
     */
    private boolean isGooglePlayServicesAvailable() {
        final int connectionStatusCode =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity());
        // Only ConnectionResult.SUCCESS counts as available; every other status sends the flow to
        // acquireGooglePlayServices.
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
        // When the problem cannot be resolved by the user, no dialog is shown and the save flow
        // ends without saving.
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
        }
    }


    /**
     * Display an error dialog showing that Google Play Services is missing
     * or out of date.
     *
     * @param connectionStatusCode code describing the presence (or lack of)
     *                             Google Play Services on this device.
     */
    void showGooglePlayServicesAvailabilityErrorDialog(
            final int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // The dialog's outcome returns to onActivityResult as REQUEST_GOOGLE_PLAY_SERVICES, which
        // retries on RESULT_OK.
        Dialog dialog = apiAvailability.getErrorDialog(
                getActivity(),
                connectionStatusCode,
                REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    /**
     * Checks run in order and only the first failure is shown, so fields are corrected one at a
     * time. The mobile number is only required to be non-empty, and the email is not checked.
     */
    private boolean isvalid() {
        date = edt_newPatient_Date.getText().toString().trim();
        time = edt_newPatient_Time.getText().toString().trim();
        timeIntervals = spn_newPatientTimeIntervals.getSelectedItem().toString().trim();
        patientName = edt_newPatient_name.getText().toString().trim();
        mobile = edt_newPatient_mobile.getText().toString().trim();
        email = edt_newPatient_Email.getText().toString().trim();
        medicalAlert = edt_newPatient_MedicalAlert.getText().toString().trim();
        // In auto-profile mode this is the prefix and id shown in the disabled field.
        proid=edt_newPatient_ProfileId.getText().toString().trim();
        smsDoctor = "N";
        smsPatient = "N";
        doctorName = spn_newPatient_Doctors.getSelectedItem().toString().trim();
        treatmentName = spn_newPatient_treatments.getSelectedItem().toString().trim();

        if (chckbox_newPatient_doctor.isChecked()) {
            smsDoctor = "Y";
        }

        if (chckbox_x_newPatient_patient.isChecked()) {
            smsPatient = "Y";
        }
        if (date.equals("")) {
            ShowToast(getString(R.string.required_date));
        } else if (time.equals("")) {
            ShowToast(getString(R.string.required_time));
        } else if (patientName.equals("")) {
            ShowToast(getString(R.string.required_patient_name));
        }  else if (!patientName.matches("^[ A-Za-z]+$")) {
            ShowToast(getString(R.string.required_patient_name_letters));
            edt_newPatient_name.requestFocus();
        } else if (mobile.equals("")) {
            ShowToast(getString(R.string.required_mobile));
        } else if (spn_newPatient_Doctors.getSelectedItem().toString().equals("")
                || spn_newPatient_Doctors.getSelectedItem().toString().equals("Add Doctor")
                || spn_newPatient_Doctors.getSelectedItem().toString().equals("Select Doctor")) {
            ShowToast(getString(R.string.required_docName));
        } else if (spn_newPatient_treatments.getSelectedItem().toString().equals("")
                || spn_newPatient_treatments.getSelectedItem().toString().equals("Add Treatment")
                || spn_newPatient_treatments.getSelectedItem().toString().equals("Select Treatment")) {
            ShowToast(getString(R.string.required_treatment));
        } else {
            return true;
        }
        return false;
    }

    private void ShowToast(String msg) {
        // Shows the message as a long Snackbar on the activity's content view.
        Snackbar.make(getActivity().findViewById(android.R.id.content), msg, Snackbar.LENGTH_LONG).show();
    }

    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener; otherwise attaching fails with a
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
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uris);
    }

    public static void createInstance(int yellow_black) {
    }
}
