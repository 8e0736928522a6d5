/*
 * Shows a form for entering a new patient and sends it to the server under the stored session id.
 * When the view is created, the spinners are filled from string resources and three loads start.
 * The label list comes from the server into mLabelList, the auto profile id settings come from the
 * server into isautoprofile, prefix and profileid, and a country code comes from stored
 * preferences into phoneCode. On save the form is checked (title, name, mobile), every field is
 * read into a request, and a response with a non-empty "pid" is mirrored into a local PatientModel
 * through PatientDbAdapter before DashboardActivity is asked to update its display. The host must
 * implement OnFragmentInteractionListener and must also be a DashboardActivity.
 */
package com.app.jitya.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.androidbuts.multispinnerfilter.KeyPairBoolData;
import com.androidbuts.multispinnerfilter.MultiSpinnerSearch;
import com.androidbuts.multispinnerfilter.SpinnerListener;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.dbAdapters.PatientDbAdapter;
import com.app.jitya.models.Clidetail;
import com.app.jitya.models.Dashboardapp;
import com.app.jitya.models.PatientModel;
import com.app.jitya.models.Treatment;
import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddPatientNewFragment extends Fragment {
    /**
     * Bundle keys used by newInstance to store the two strings and by onCreate to read them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Copied from the arguments bundle in onCreate; they stay null when the fragment was built
     * without arguments.
     */
    private String mParam1, mParam2;
    private View mView;
    private EditText edt_pateint_Name, edt_pateint_Mobile, edt_pateint_Email, edt_pateint_ProfileId, edt_pateint_Addr1, edt_pateint_Addr2, edt_pateint_City, edt_pateint_Dob, edt_pateint_Age, edt_pateint_Medical_Alert;
    private Spinner spn_patient_title, spn_Patient_BloodGroup, spn_patient_gender, spn_periodic_reminder;
    private Button btnPatientAdd;
    /**
     * Two dialog fields let the label load and the profile-auto load run at the same time, each
     * callback dismissing only its own dialog; progressDialog is reused later by the save request.
     */
    private ProgressDialog progressDialog, progressPopUpDialog;
    /**
     * isautoprofile is "1" or "0" once the profile-auto response is parsed and null until then.
     * profileid first holds the server's next id, and on save it is replaced with the text of the
     * profile id field.
     */
    private String sessionId, isautoprofile, prefix, profileid;
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private OnFragmentInteractionListener mListener;
    /**
     * Label names with their checked state; list order decides the 1-based ids given to spinner
     * items in setLabelsAdatper.
     */
    private List<Treatment> mLabelList;
    private MultiSpinnerSearch spn_pat_assignlabel;
    /**
     * Country name code for the picker: empty at first, filled in setPhoneCode from stored data,
     * then replaced on save with whatever the picker shows.
     */
    private String phoneCode = "", result;
    private CountryCodePicker sett_country_Code;
    private Clidetail clidetail;
    private DatePickerSimpleFragment datePickerFragment;
    private Calendar now;
    private CheckBox chckbox_newPatient_sendmsg, chkbx_newPat_sendWhatsapp;

    public AddPatientNewFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments stored in the bundle survive fragment recreation, which is why onCreate reads them
     * back instead of using constructor parameters.
     */
    public static AddPatientNewFragment newInstance(String param1, String param2) {
        AddPatientNewFragment fragment = new AddPatientNewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was created through the empty constructor
        // alone, so both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_add_patient_new, container, false);
        // initView looks every widget up through mView, so it has to run after the inflate above.
        initView();
        return mView;
    }

    private void initView() {
        now = Calendar.getInstance();
        ((DashboardActivity) getActivity()).getSupportActionBar().setTitle("Add New Patient");
        // May be null when no session is stored; the save request sends it as it is.
        sessionId = ApiServiceFactory.getPreferences(getActivity()).getString("sessionid", null);
        sett_country_Code = mView.findViewById(R.id.sett_country_Code);
        spn_patient_title = (Spinner) mView.findViewById(R.id.spn_patient_title);
        spn_patient_gender = (Spinner) mView.findViewById(R.id.spn_patient_gender);
        edt_pateint_Name = (EditText) mView.findViewById(R.id.edtPateint_Name);
        edt_pateint_Mobile = (EditText) mView.findViewById(R.id.edtPateint_Mobile);
        edt_pateint_Email = (EditText) mView.findViewById(R.id.edtPatient_Email);
        edt_pateint_ProfileId = (EditText) mView.findViewById(R.id.edtPatient_ProId);
        edt_pateint_Addr1 = (EditText) mView.findViewById(R.id.edtPatient_Address1);
        edt_pateint_Addr2 = (EditText) mView.findViewById(R.id.edtPatient_Address2);
        edt_pateint_City = (EditText) mView.findViewById(R.id.edtPatient_City);
        edt_pateint_Dob = (EditText) mView.findViewById(R.id.edtPatient_Dob);
        spn_Patient_BloodGroup = (Spinner) mView.findViewById(R.id.spn_Patient_BloodGroup);
        edt_pateint_Age = (EditText) mView.findViewById(R.id.edtPatient_Age);
        spn_periodic_reminder = (Spinner) mView.findViewById(R.id.spn_patient_PeriodicReminder);
        edt_pateint_Medical_Alert = (EditText) mView.findViewById(R.id.edtPatient_MediAlert);
        btnPatientAdd = (Button) mView.findViewById(R.id.btnPatientAdd);
        chckbox_newPatient_sendmsg = (CheckBox) mView.findViewById(R.id.chckbox_newPatient_sendmsg);
        chkbx_newPat_sendWhatsapp = (CheckBox) mView.findViewById(R.id.chkbx_newPat_sendWhatsapp);

        // The validator and the save handler treat a selected item reading "Title" (any case) as
        // no title chosen.
        String strPatientTitles[] = getResources().getStringArray(R.array.array_patient_title);
        ArrayAdapter<String> titleDataAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.lay_spn_patient_title, strPatientTitles);
        titleDataAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_patient_title.setAdapter(titleDataAdapter);
        // The picker always opens at today's date rather than at the date already in the field;
        // the chosen date comes back through ondate.
        edt_pateint_Dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerFragment = new DatePickerSimpleFragment();
                final Calendar c = Calendar.getInstance();
                Bundle args = new Bundle();
                args.putInt("year", c.get(Calendar.YEAR));
                args.putInt("month", c.get(Calendar.MONTH));
                args.putInt("day", c.get(Calendar.DAY_OF_MONTH));
                datePickerFragment.setArguments(args);
                datePickerFragment.setCallBack(ondate);
                datePickerFragment.show(getFragmentManager(), "Date Picker");
            }
        });

        ArrayAdapter<String> periodicRemainderAdapter = new ArrayAdapter<String>
                (getActivity(), R.layout.spn_custom_dropdown, getResources()
                        .getStringArray(R.array.arry_periadic_remainder));
        periodicRemainderAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_periodic_reminder.setAdapter(periodicRemainderAdapter);
        // The reminder spinner starts on its first entry; the save handler turns the item "Choose
        // Periodic Reminder" into an empty string.
        spn_periodic_reminder.setSelection(0);

        ArrayAdapter<String> bloodGroupAdapter = new ArrayAdapter<String>
                (getActivity(), R.layout.spn_custom_dropdown, getResources()
                        .getStringArray(R.array.arry_blood_groups));
        bloodGroupAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_Patient_BloodGroup.setAdapter(bloodGroupAdapter);

        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>
                (getActivity(), R.layout.spn_custom_dropdown, getResources()
                        .getStringArray(R.array.array_gender));
        genderAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_patient_gender.setAdapter(genderAdapter);

        spn_Patient_BloodGroup.setSelection(0);
        // getLabels and setprofileAuto each start an asynchronous request, so both may be in
        // flight at once; setPhoneCode only reads preferences and finishes at once.
        btnPatientAdd.setOnClickListener(patientSaveLisnter);
        spn_pat_assignlabel = mView.findViewById(R.id.spn_pat_assignlabel);
        getLabels();
        setprofileAuto();
        setPhoneCode();
    }

    /**
     * Parses the JSON stored under "docNames" into Dashboardapp, keeps its first clidetails entry
     * and takes pat_countryCode as phoneCode. With no stored value Gson returns null and the
     * access below throws. An empty clidetails list throws before phoneCode is read. In both cases
     * the exception is caught, phoneCode stays "" and the picker keeps its default country.
     */
    private void setPhoneCode() {
        try {
            ApiServiceFactory.getPreferences(getActivity()).getString("sessionid", null);
            String result = ApiServiceFactory.getDoctorPreferences(getActivity()).getString("docNames", null);
            Dashboardapp dashboardapp = new Gson().fromJson(result, Dashboardapp.class);
            clidetail = dashboardapp.clidetails.get(0);
            try {
                phoneCode = dashboardapp.pat_countryCode;
            } catch (Exception e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The picker is only moved when a code was found; setCountryForNameCode takes a
            // country name code, not a dialling prefix.
            if (!TextUtils.isEmpty(phoneCode)) {
                sett_country_Code.setCountryForNameCode(phoneCode);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the automatic profile id settings and updates the profile id field
     */
    private void setprofileAuto() {
        // When offline only a toast is shown; isautoprofile then stays null and the profile id
        // field keeps its layout state, editable or not.
        if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
            String sessionId = ApiServiceFactory.getPreferences(getActivity()).getString("sessionid", null);
            progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading...");
            // Not cancelable, so the form is blocked until the request succeeds or fails.
            progressDialog.setCancelable(false);
            progressDialog.show();

            // clone() gives a fresh Retrofit call each time, so enqueue works even if the call
            // object was already executed.
            apiService.getAutoprofieInfo("editprofileauto", sessionId).clone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressDialog.dismiss();
                    try {
                        String profileinfo = null;
                        // Retrofit returns a null body for non-2xx responses; the
                        // NullPointerException that follows is caught, and the dialog is already
                        // dismissed above.
                        profileinfo = response.body().string().toString();

                        if (profileinfo != null) {
                            JSONObject job = new JSONObject(profileinfo);
                            // "1" means the server supplies the id, so prefix and profileid are
                            // read too; a missing key throws JSONException and setprofileAutoView
                            // is skipped.
                            String profileAuto = job.get("profileauto").toString();
                            if (profileAuto.equalsIgnoreCase("1")) {
                                isautoprofile = profileAuto;
                                prefix = job.get("prefix").toString();
                                profileid = job.get("profileid").toString();
                            } else if (profileAuto.equalsIgnoreCase("0")) {
                                isautoprofile = profileAuto;
                            }
                            setprofileAutoView();
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressDialog.dismiss();
                }
            });
        } else {
            ApiServiceFactory.showMsgToast(getActivity(), getString(R.string.msg_connect_internet));
        }
    }

    /**
     * Function to set automatic view profile wise
     */
    private void setprofileAutoView() {
        // In auto mode the field shows prefix followed by profileid, e.g. prefix "P" and profileid
        // "105" give "P105", and it is greyed out and disabled. Since the save handler reads
        // profileid back from this field, "P105" is what gets sent.
        if (isautoprofile.equalsIgnoreCase("1")) {
            edt_pateint_ProfileId.setText(prefix + profileid);
            edt_pateint_ProfileId.setBackground(getResources().getDrawable(R.drawable.editext_shadow_fullsilver));
            edt_pateint_ProfileId.setEnabled(false);
        } else {
            // In manual mode the id is cleared so the user types it; the save handler then sends
            // whatever was typed.
            profileid = "";
            edt_pateint_ProfileId.setText("");
            edt_pateint_ProfileId.setBackground(getResources().getDrawable(R.drawable.edittext_shadow));
            edt_pateint_ProfileId.setEnabled(true);
        }
    }

    /**
     * DatePickerDialog months are 0-based, hence month + 1; the date is written day-month-year
     * without zero padding, e.g. 5 March 1990 becomes "5-3-1990".
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            edt_pateint_Dob.setText(String.valueOf(day) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(year));
        }
    };

    /**
     * Validates first, then needs a network connection, then reads every field and sends one
     * add-patient request.
     */
    View.OnClickListener patientSaveLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ApiServiceFactory.hideKeyboard(getActivity());
            if (isvalid()) {
                if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                    // The name is sent as typed, including surrounding spaces; isvalid only checks
                    // that its trimmed form is non-empty.
                    final String pname = edt_pateint_Name.getText().toString();
                    final String mobile = edt_pateint_Mobile.getText().toString().trim();
                    final String email = edt_pateint_Email.getText().toString().trim();
                    profileid = edt_pateint_ProfileId.getText().toString().trim();
                    final String add1 = edt_pateint_Addr1.getText().toString().trim();
                    final String add2 = edt_pateint_Addr2.getText().toString().trim();
                    final String city = edt_pateint_City.getText().toString().trim();
                    final String dob = edt_pateint_Dob.getText().toString().trim();
                    String bg = "";
                    // Placeholder items become empty strings. Blood group is compared
                    // case-sensitively with "Choose Blood Group", while title and gender use
                    // equalsIgnoreCase with "Title" and "Choose Gender".
                    if (!spn_Patient_BloodGroup.getSelectedItem().toString().equals("Choose Blood Group")) {
                        bg = spn_Patient_BloodGroup.getSelectedItem().toString();
                    }
                    // Final copies let the response callback below read these values after onClick
                    // has returned.
                    final String bgroup = bg;
                    String t = "";
                    if (!spn_patient_title.getSelectedItem().toString().equalsIgnoreCase("Title")) {
                        t = spn_patient_title.getSelectedItem().toString();
                    }

                    String g = "";
                    if (!spn_patient_gender.getSelectedItem().toString().equalsIgnoreCase("Choose Gender")) {
                        g = spn_patient_gender.getSelectedItem().toString();
                    }
                    final String title = t;
                    final String gender = g;
                    final String age = edt_pateint_Age.getText().toString().trim();
                    final String medialert = edt_pateint_Medical_Alert.getText().toString().trim();
                    // The message option is sent as "y" or "n".
                    final String sendmsgbool = chckbox_newPatient_sendmsg.isChecked() ? "y" : "n";
                    chkbx_newPat_sendWhatsapp.isChecked();

                    String preminder = spn_periodic_reminder.getSelectedItem().toString();
                    if (preminder.equals("Choose Periodic Reminder")) {
                        preminder = "";
                    }
                    // The cleared reminder text is both sent to the server and stored in the local
                    // model, so the two stay the same.
                    final String finalPreminder = preminder;

                    // Any exception from reading the label spinner leaves the label as an empty
                    // string.
                    String label = "";
                    try {
                        label = spn_pat_assignlabel.getSelectedItem().toString();
                    } catch (Exception e) {
                    }
                    // Read at save time, so a country the user picks overrides the one loaded by
                    // setPhoneCode.
                    phoneCode = sett_country_Code.getSelectedCountryNameCode();
                    progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
                    progressDialog.setMessage("Add Patient...");
                    progressDialog.show();
                    // Parameters are positional and must follow the order of
                    // ApiService.requestAddPatient. isautoprofile is sent as read from the
                    // profile-auto response, which is null if that request never succeeded.
                    apiService.requestAddPatient("newPat", sessionId, pname, mobile, email, profileid, add1,
                            add2, city, dob, bgroup, age, preminder,
                            medialert, sendmsgbool, label, title, gender, isautoprofile,
                            phoneCode)
                            .clone().enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                            progressDialog.dismiss();
                            // Declared outside the try so the catch block can parse the same body
                            // again for an error message.
                            String pid = null;
                            String body = null;
                            try {
                                List<PatientModel> patlist = new ArrayList<>();
                                body = response.body().string().toString();
                                JSONObject json = new JSONObject(body);
                                // json.get throws when "pid" is absent; that case goes to the
                                // catch block, which shows the server's "error_msg" if the body
                                // carries one.
                                pid = json.get("pid").toString();
                                if (pid.length() > 0) {
                                    // The local record is built from the values just sent plus the
                                    // server's pid, so the stored patient matches what was
                                    // submitted.
                                    PatientModel pmodel = new PatientModel();
                                    pmodel.setPatientid(pid);
                                    pmodel.setName(pname);
                                    pmodel.setEmail(email);
                                    pmodel.setAddress2(add2);
                                    pmodel.setAddress1(add1);
                                    pmodel.setCity(city);
                                    pmodel.setTitle(title);
                                    // Sex is only set when a gender was chosen; otherwise the
                                    // model keeps its own default.
                                    if (!TextUtils.isEmpty(gender)) {
                                        pmodel.setSex(gender);
                                    }
                                    pmodel.setBgroup(bgroup);
                                    pmodel.setAge(age);
                                    pmodel.setDob(dob);
                                    pmodel.setProfileid(profileid);
                                    pmodel.setPremainder(finalPreminder);
                                    pmodel.setMobile(mobile);
                                    // The local record stores the label text sent to the server.
                                    // If the label spinner throws, it is stored as an empty
                                    // string.
                                    try {
                                        pmodel.setLabel(spn_pat_assignlabel.getSelectedItem().toString());
                                    } catch (Exception e) {
                                        pmodel.setLabel("");
                                    }
                                    patlist.add(pmodel);
                                    PatientDbAdapter pdb = new PatientDbAdapter();
                                    // insertOrUpdate takes a list; here it holds just the one new
                                    // patient.
                                    pdb.insertOrUpdate(patlist);
                                    ApiServiceFactory.showToast(getActivity(), "Patient Added Successfully");
                                    ((DashboardActivity) getActivity()).updateDisplay(3);
                                } else {
                                    // A "pid" present but empty counts as a failure.
                                    ApiServiceFactory.showToast(getActivity(), "Error During");
                                }
                            } catch (Exception e) {
                                try {
                                    // body is null when the response had no body; the
                                    // NullPointerException or JSONException from parsing it then
                                    // ends in the generic toast.
                                    JSONObject json = new JSONObject(body);
                                    String msg = json.get("error_msg").toString();
                                    ApiServiceFactory.showToast(getActivity(), msg);
                                } catch (JSONException | NullPointerException e2) {
                                    e2.printStackTrace();
                                    ApiServiceFactory.showToast(getActivity(), "Error During");
                                }

                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Reached for transport or conversion failures; no local record is
                            // written.
                            t.printStackTrace();
                            progressDialog.dismiss();
                            ApiServiceFactory.showToast(getActivity(), "Error During");
                        }
                    });
                } else {
                    ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                }
            }
        }
    };

    /**
     * Expects a plain comma-separated body, e.g. "VIP,Follow up" gives two unchecked labels and a
     * body without a comma gives one. split drops trailing empty parts, so "A," yields only "A".
     * Spaces are not trimmed, so "A, B" yields " B". An empty body leaves mLabelList empty and the
     * spinner gets the "Empty label" entry.
     */
    public void getLabels() {
        if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
            String sessionId = ApiServiceFactory.getsessionId(getActivity());
            // Its own dialog field, so this load can overlap setprofileAuto without either
            // callback dismissing the other's dialog.
            progressPopUpDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            progressPopUpDialog.setMessage("Labels Loading...");
            progressPopUpDialog.show();
            apiService.requestGetLabels("getlables", sessionId).clone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressPopUpDialog.dismiss();
                    try {
                        // The body is read before mLabelList is reset, so a null body throws here
                        // and both the previous list and the spinner stay unchanged.
                        String result = response.body().string().toString();
                        mLabelList = new ArrayList<>();
                        if (result != null && result.length() > 0) {
                            if (result.isEmpty()) {
                                setLabelsAdatper();
                            } else {
                                if (result.contains(",")) {
                                    String[] temp = result.split(",");
                                    Treatment treatment;
                                    for (String label : temp) {
                                        treatment = new Treatment();
                                        treatment.setName(label);
                                        treatment.setChecked(false);
                                        mLabelList.add(treatment);
                                    }

                                } else {
                                    Treatment treatment1 = new Treatment();
                                    treatment1.setName(result);
                                    treatment1.setChecked(false);
                                    mLabelList.add(treatment1);
                                }
                                setLabelsAdatper();
                            }
                        } else {
                            setLabelsAdatper();
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressPopUpDialog.dismiss();
                    // On failure any existing list is kept and the spinner is still rebuilt, so it
                    // is never left without items.
                    if (mLabelList == null) {
                        mLabelList = new ArrayList<>();
                    }
                    setLabelsAdatper();
                }
            });
        } else {
            ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
        }
    }

    /**
     * Rebuilds the label spinner from mLabelList. Ids are 1-based and follow list order.
     */
    private void setLabelsAdatper() {
        List<KeyPairBoolData> listArray = new ArrayList<>();
        KeyPairBoolData h;
        int increment = 0;
        // Selection comes from Treatment.isChecked, so labels added through addLabelAdapter show
        // as selected and labels from the server do not.
        for (Treatment treatment : mLabelList) {
            h = new KeyPairBoolData();
            h.setId(increment + 1);
            h.setName(treatment.getName());
            h.setSelected(treatment.isChecked());
            listArray.add(h);
            increment++;
        }

        // With no labels, a single "Empty label" entry is added to the spinner items only.
        // mLabelList keeps just the real labels.
        if (listArray.size() == 0) {
            mLabelList = new ArrayList<>();

            h = new KeyPairBoolData();
            // increment is still 0 here, so the placeholder always gets id 1.
            h.setId(increment + 1);
            h.setName("Empty label");
            h.setSelected(false);
            listArray.add(h);
        }

        spn_pat_assignlabel.setItems(listArray, -1, new SpinnerListener() {
            @Override
            public void onItemsSelected(List<KeyPairBoolData> items, boolean newText) {
                // For new text, the known label names are joined with commas and no spaces, e.g.
                // ["VIP", "New"] becomes "VIP,New". They are built from mLabelList rather than
                // from items, so the "Empty label" placeholder is never included, and they are
                // passed on with "Add Label" and 7.
                if (newText) {
                    if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                        StringBuilder sb = new StringBuilder();
                        if (mLabelList != null) {
                            for (Treatment treatment : mLabelList) {
                                if (sb.length() > 0) {
                                    sb.append("," + treatment.getName());
                                } else {
                                    sb.append(treatment.getName());
                                }
                            }
                        }
                        ApiServiceFactory.AddLabelFromPatientPro(getActivity(), "Add Label", 7, sb.toString());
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
        spn_pat_assignlabel.setSelected(true);
    }

    /**
     * Marks the given label as checked on the caller's own object, appends it and rebuilds the
     * whole spinner, which keeps earlier items with their checked state and adds the new one as
     * selected.
     */
    public void addLabelAdapter(Treatment treatment) {
        if (mLabelList == null) {
            mLabelList = new ArrayList<>();
        }
        treatment.setChecked(true);
        mLabelList.add(treatment);
        setLabelsAdatper();
    }

    /**
     * Checks title, name and mobile in that order and stops at the first failure with a toast and
     * focus on that widget. The other fields are optional, and the mobile only has to be non-empty
     * after trimming.
     */
    private boolean isvalid() {
        String msg = "";
        FragmentActivity ac = getActivity();
        if (spn_patient_title.getSelectedItem().toString().equalsIgnoreCase("Title")) {
            msg = getString(R.string.required_patient_title);
            ApiServiceFactory.showMsgToast(ac, msg);
            spn_patient_title.requestFocus();
            return false;
        }
        if (edt_pateint_Name.getText().toString().trim().equals("")) {
            msg = getString(R.string.required_patient_name);
            ApiServiceFactory.showMsgToast(ac, msg);
            edt_pateint_Name.requestFocus();
            return false;
        }
        if (edt_pateint_Mobile.getText().toString().trim().equals("")) {
            msg = getString(R.string.required_mobile);
            ApiServiceFactory.showMsgToast(ac, msg);
            edt_pateint_Mobile.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Does nothing when no listener is attached, including after onDetach.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Formats a date from the material date picker the same way as ondate, with monthOfYear
     * 0-based, e.g. 0 for January becomes "1".
     */
    public class DateListener implements com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            String date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
            edt_pateint_Dob.setText(date);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement this interface or attaching fails at once. It must also be a
        // DashboardActivity to pass the cast in initView.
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
        // Cleared so the fragment holds no reference to the detached host and onButtonPressed
        // becomes a no-op.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);

    }
}
