/*
 * Lets the user edit the patient currently selected in DashboardActivity. On view creation it
 * reads that patient from the dashboard, fetches the full record from the server, fills the form
 * fields and spinners, and loads the label list into a multi-select. Saving validates the form,
 * sends every field to the edit endpoint, writes the updated model to the local patient database
 * and hands it back to the dashboard. A photo can come from the camera or the gallery; either path
 * compresses it to JPEG, writes a copy under the public Pictures folder and uploads it
 * Base64-encoded. patientModel is shared state: the server fetch replaces it, and the save, label
 * and photo code all read it, so they rely on initViews having run first.
 */
package com.app.jitya.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.androidbuts.multispinnerfilter.KeyPairBoolData;
import com.androidbuts.multispinnerfilter.MultiSpinnerSearch;
import com.androidbuts.multispinnerfilter.SpinnerListener;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.dbAdapters.PatientDbAdapter;
import com.app.jitya.models.PatientModel;
import com.app.jitya.models.Treatment;
import com.app.jitya.utils.ImageTrans_CircleTransform;
import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

public class EditPateintProfileFragment extends Fragment {
    /**
     * Argument keys written by newInstance and read back in onCreate into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Form fields are bound in initViews, filled from the server record in setEditprofileDetails
     * and read again when the profile is saved.
     */
    private EditText edtProfileName, edtProfileMobile, edtProfileEmail, edtProfileId, edtProfileAddress2,edtProfileAllergies,
            edtProfileAddress1, edtProfileCity, edtProfileDob, edtProfileAge, edtProfileMedicalAlert, edtProfileDentalHistory,edtProfileMedicalHistory;
    /**
     * The adapters for these spinners are set in setEditprofileDetails. On save, each placeholder
     * entry such as "Choose Blood Group" is sent as an empty string.
     */
    private Spinner spn_Profile_PeriadicRema, spn_Profile_BloodGroup, spn_patient_edit_title, spn_profile_edit_gender;
    /**
     * Shared by getPatientDetails and setprofileAuto. Each builds a new dialog and stores it here,
     * so a callback dismisses whichever dialog was created last.
     */
    private ProgressDialog progressDialog;
    private ImageView imgV_EditProfile;
    private Button btnImgVProfileUpload, btnProfileSave;
    private View mView;
    private Calendar now;
    private DatePickerSimpleFragment datePickerFragment;
    /**
     * Starts as the dashboard's selected patient and is replaced by the model parsed from the
     * server response. Save and photo upload read ids and names from whatever instance is current.
     */
    private PatientModel patientModel;
    /**
     * Read once from preferences in initViews and used by save and the photo uploads. The other
     * requests read the session id again from preferences at call time.
     */
    private String sessionId;
    private ProgressDialog progressPopUpDialog;
    private MultiSpinnerSearch spn_pat_assignlabel;
    /**
     * Backs the label multi-select. It stays null until the getLabels response arrives or
     * addLabelAdapter creates it.
     */
    private List<Treatment> mLabelList;
    /**
     * Built when the fragment is constructed. Every request below clones its Call before
     * enqueueing, so each enqueue works on a fresh copy.
     */
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    /**
     * profileid and prefix come from the auto-profile response, and profileid is overwritten with
     * the typed id on save. isautoprofile is set from the patient record or the auto-profile
     * response and stays null if neither provides a flag.
     */
    private String profileid, prefix, isautoprofile;
    private CountryCodePicker edtprofile__country_Code;
    /**
     * Static, so one Picasso instance built with the SSL client is reused by every instance of
     * this fragment once the first avatar loads.
     */
    private static Picasso avatarPicasso;
    /**
     * Holds an ISO country name code such as "IN", not a dialling prefix. It is passed to
     * setCountryForNameCode.
     */
    String phoneCode;


    public EditPateintProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EditPateintProfileFragment.
     */
    public static EditPateintProfileFragment newInstance(String param1, String param2) {
        // Standard fragment factory: values travel in the arguments Bundle, so they survive the
        // fragment being recreated by the framework.
        EditPateintProfileFragment fragment = new EditPateintProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the empty constructor, so the
        // params stay null in that case.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_edit_pateint_profile, container, false);
        // initViews must run after inflation because it looks up every view through mView.
        initViews();

        return mView;
    }

    private void initViews() {
        if (getActivity() != null) {
            // The upload progress dialog is only created when an activity is attached. The photo
            // upload paths call pDialog.isShowing and so depend on this having happened.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Upload Profile ....");
        }

        String[] permissions = { Manifest.permission.CAMERA};
        // Runtime permission checks exist only from API 23. The request result arrives in
        // onRequestPermissionsResult with code 123.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, MY_CAMERA_REQUEST_CODE);
            }
        }
        now = Calendar.getInstance();

        // Yields null when no session has been stored; the null is then sent as-is with the save
        // and upload requests.
        sessionId = ApiServiceFactory.getPreferences(getActivity())
                .getString("sessionid", null);
        btnImgVProfileUpload = (Button) mView.findViewById(R.id.btnImgVProfileUpload);
        edtProfileName = (EditText) mView.findViewById(R.id.edtProfileName);
        spn_patient_edit_title = (Spinner) mView.findViewById(R.id.spn_patient_edit_title);
        edtProfileMobile = (EditText) mView.findViewById(R.id.edtProfileMobile);
        edtProfileEmail = (EditText) mView.findViewById(R.id.edtProfileEmail);
        edtProfileId = (EditText) mView.findViewById(R.id.edtProfileId);
        edtprofile__country_Code = (CountryCodePicker) mView.findViewById(R.id.edtprofile__country_Code);
        edtProfileAddress2 = (EditText) mView.findViewById(R.id.edtProfileAddress2);
        edtProfileAddress1 = (EditText) mView.findViewById(R.id.edtProfileAddress1);
        edtProfileCity = (EditText) mView.findViewById(R.id.edtProfileCity);
        edtProfileDob = (EditText) mView.findViewById(R.id.edtProfileDob);
        spn_Profile_BloodGroup = (Spinner) mView.findViewById(R.id.spn_Profile_BloodGroup);
        spn_profile_edit_gender = (Spinner) mView.findViewById(R.id.spn_profile_edit_gender);
        edtProfileAge = (EditText) mView.findViewById(R.id.edtProfileAge);
        spn_Profile_PeriadicRema = (Spinner) mView.findViewById(R.id.spn_Profile_PeriadicRema);
        edtProfileMedicalAlert = (EditText) mView.findViewById(R.id.edtProfileMedicalAlert);
        edtProfileDentalHistory = (EditText)mView.findViewById(R.id.edtProfileDentalHistory);
        edtProfileMedicalHistory = (EditText)mView.findViewById(R.id.edtProfileMedicalHistory);
        edtProfileAllergies = (EditText)mView.findViewById(R.id.edtProfileAllergies);
        imgV_EditProfile = (ImageView) mView.findViewById(R.id.imgV_EditProfile);
        spn_pat_assignlabel = (MultiSpinnerSearch) mView
                .findViewById(R.id.spn_pat_assignlabel);

        btnProfileSave = (Button) mView.findViewById(R.id.btnProfileSave);
        // The listener fields are initialised when the fragment object is constructed, so they are
        // already non-null here even though they are declared further down.
        btnProfileSave.setOnClickListener(saveProfileListner);
        btnImgVProfileUpload.setOnClickListener(EditProfileImageLisnter);
        edtProfileDob.setOnClickListener(selectDateListner);
        // The host must be a DashboardActivity or this cast throws. The selected patient it
        // returns seeds patientModel before the server copy replaces it.
        patientModel = ((DashboardActivity) getActivity()).getSelectedPatientProfileDetails();

        // Sets the country picker from the locally known ISO code straight away.
        // setEditprofileDetails sets it again from the server's countrycode once the details load.
        phoneCode = patientModel.getIso();
        if(!TextUtils.isEmpty(phoneCode)){
             edtprofile__country_Code.setCountryForNameCode(phoneCode);              //Set Country by nameCode("IN")

        }
        // Both requests run at the same time. getLabels marks labels using whichever patientModel
        // is current when its reply arrives: the dashboard copy or the server copy.
        getPatientDetails(patientModel.getProfileid());
        getLabels();
    }

    private void getPatientDetails(String profieId) {
        // Modal and not cancelable, so the form cannot be edited until the details request
        // succeeds or fails.
        progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        String sessionId = ApiServiceFactory.getPreferences(getActivity())
                .getString("sessionid", null);
        // The request is keyed by the patient id taken from patientModel; the profieId argument
        // does not take part.
        String profileid = patientModel.getPatientid();

        // Retrofit delivers these callbacks on the main thread, which is why they can touch views
        // and dialogs directly.
        apiService.requestGetPatientInfo("patientInfo", sessionId, profileid).clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                try {
                    // For a non-2xx reply body() is null, so the call throws, lands in the catch
                    // and shows the load-failure toast.
                    String response_string = response.body().string().toString();
                    if (response_string != null) {
                        JSONObject jObj = new JSONObject(response_string);
                        // Expects a body like {"patients":[{...}],"countrycode":"IN"} and uses
                        // only the first patient. An empty array throws and shows the same failure
                        // toast.
                        JSONArray patient = jObj.getJSONArray("patients");
                        Object object = patient.get(0);
                        String jsonString = object.toString();
                        String phoneCode = "";
                        // countrycode is optional: a missing key leaves phoneCode as "", and
                        // setEditprofileDetails then keeps the picker's current country.
                        try {
                             phoneCode = jObj.getString("countrycode").toString();
                        }catch (Exception e){

                        }


                        Gson gson = new Gson();
                        PatientModel profile = gson.fromJson(jsonString, PatientModel.class);
                        // The whole model is replaced by the Gson result, so any field absent from
                        // the JSON takes Gson's default rather than the dashboard copy's value.
                        patientModel = profile;
                        try {
                            patientModel.setPhoneCode(phoneCode);
                        }catch (Exception e){

                        }

                        // Fills the form from the server copy. It runs only after a successful
                        // parse, so a failed load leaves the fields empty.
                        setEditprofileDetails(patientModel);
                    }

                } catch (Exception e) {
                    ApiServiceFactory.showToast(getActivity(), "Unable to load patient details");
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                ApiServiceFactory.showToast(getActivity(), "Unable to load patient details");
            }
        });
    }

    private void setEditprofileDetails(PatientModel profile) {
        // Title
        Resources res = getResources();
        // Despite its name, this array holds the title entries used by the title spinner.
        String[] arry_blood_groups = res.getStringArray(R.array.array_patient_title);
        // The title adapter is installed even when profile is null, so the title spinner always
        // has entries. The other spinners get adapters only inside the null check below.
        ArrayAdapter titleAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.lay_spn_patient_title,arry_blood_groups);
        titleAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_patient_edit_title.setAdapter(titleAdapter);

        if (profile != null) {
            edtProfileName.setText(profile.getName());
            edtProfileMobile.setText(profile.getMobile());
            edtProfileEmail.setText(profile.getEmail());
            edtProfileId.setText(profile.getProfileid());
            edtProfileAddress2.setText(profile.getAddress2());
            edtProfileAddress1.setText(profile.getAddress1());
            edtProfileCity.setText(profile.getCity());
            edtProfileDob.setText(profile.getDob());


            String title = profile.getTitle();
            if(!TextUtils.isEmpty(title)){
                List<String> patienttitleList = Arrays.asList(getResources().getStringArray(R.array.array_patient_title));
                int s = patienttitleList.indexOf(title);
                // s > 0 skips both "not found" (-1) and index 0, the placeholder. For example, a
                // title at index 2 of the array selects row 2; an unknown title leaves the
                // placeholder.
                if (s > 0) {
                    spn_patient_edit_title.setSelection(s);
                }
            }
            String age = profile.getAge();
            // An age of "0" is treated as unknown and leaves the field blank instead of showing 0.
            if (!TextUtils.isEmpty(age) && !age.equals("0"))
                edtProfileAge.setText(profile.getAge());

            String[] arry_periadic_groups = getResources().getStringArray(
                    R.array.arry_periadic_remainder);

            ArrayAdapter<String> periadicAdapter = new ArrayAdapter<String>(
                    getActivity(), R.layout.spn_custom_dropdown,
                    arry_periadic_groups);
            periadicAdapter
                    .setDropDownViewResource(R.layout.spn_custom_downpopup);
            spn_Profile_PeriadicRema.setAdapter(periadicAdapter);
              /*Spinner Blood Group*/
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.spn_custom_dropdown, getResources().getStringArray(R.array.arry_blood_groups));
            dataAdapter
                    .setDropDownViewResource(R.layout.spn_custom_downpopup);
            spn_Profile_BloodGroup.setAdapter(dataAdapter);
            ArrayAdapter<String> genderadapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.spn_custom_dropdown, getResources().getStringArray(R.array.array_gender));
            genderadapter
                    .setDropDownViewResource(R.layout.spn_custom_downpopup);
            spn_profile_edit_gender.setAdapter(genderadapter);
            // The stored sex must equal an array entry exactly (case-sensitive) for indexOf to
            // find it.
            if(profile.getSex() != null && profile.getSex().length()>0){
                List<String> list = Arrays.asList(getResources().getStringArray(R.array.array_gender));
                int i = list.indexOf(profile.getSex());
                spn_profile_edit_gender.setSelection(i);
            }
            // As with gender, the blood group must match an array entry exactly.
            if(profile.getBgroup() != null && profile.getBgroup().length()>0){
                List<String> list = Arrays.asList(getResources()
                        .getStringArray(R.array.arry_blood_groups));
                int i = list.indexOf(profile.getBgroup());
                spn_Profile_BloodGroup.setSelection(i);
            }
            // A null reminder resets to row 0; a non-null value is looked up by exact text in the
            // reminder array.
            if (profile.getPremainder() != null) {
                List<String> list = Arrays.asList(getResources()
                        .getStringArray(R.array.arry_periadic_remainder));
                int i = list.indexOf(profile.getPremainder());
                spn_Profile_PeriadicRema.setSelection(i);
            } else {
                spn_Profile_PeriadicRema.setSelection(0);
            }

            // Only a non-empty flag changes the id field. "1" locks it with the silver background
            // because the server assigns the id; any other value leaves it editable. An empty flag
            // leaves isautoprofile as it was.
            String isProfileAuto = profile.getIsProfileAuto();
            if(!TextUtils.isEmpty(isProfileAuto)){
                if(isProfileAuto.equalsIgnoreCase("1")){
                    isautoprofile = "1";
                    edtProfileId.setText(profile.getProfileid());
                    edtProfileId.setBackground(getResources().getDrawable(R.drawable.editext_shadow_fullsilver));
                    edtProfileId.setEnabled(false);
                }else {
                    isautoprofile = "0";
                    edtProfileId.setText(profile.getProfileid());
                    edtProfileId.setBackground(getResources().getDrawable(R.drawable.edittext_shadow));
                    edtProfileId.setEnabled(true);
                }
            }
            edtProfileMedicalAlert.setText(profile.getMalert());
            // The avatar is loaded only when a URL exists. The shared Picasso client is built
            // lazily on first use from the application context, so it does not hold the activity.
            if (profile.getImgUrl() != null) {
                OkHttpClient okHttpClient = ApiServiceFactory.getSslHttpClient();
                if (avatarPicasso == null) {
                    avatarPicasso = new Picasso.Builder(getActivity().getApplicationContext())
                            .downloader(new OkHttp3Downloader(okHttpClient))
                            .build();
                }
                avatarPicasso.load(profile.getImgUrl())
                        .transform(new ImageTrans_CircleTransform()).into(imgV_EditProfile);
            }

            // Null history and allergy values are shown as empty text.
            edtProfileDentalHistory.setText(profile.getDhistory() == null ? "" : profile.getDhistory());
            edtProfileMedicalHistory.setText(profile.getMhistory() == null ? "" : profile.getMhistory());
            edtProfileAllergies.setText((profile.getAllergies() != null) ? profile.getAllergies() : "");
            // The server's countrycode, stored on the model in getPatientDetails, overrides the
            // country set from the dashboard copy in initViews.
            phoneCode = profile.getPhoneCode();
            if(!TextUtils.isEmpty(phoneCode)){
                edtprofile__country_Code.setCountryForNameCode(phoneCode);              //Set Country by nameCode("IN")

            }


        }
    }

    /**
     * Asks the server whether profile ids are generated automatically. With "1" it stores the
     * prefix and next id; with "0" it only records manual mode. Then it updates the id field.
     */
    private void setprofileAuto() {
        if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
            String sessionId = ApiServiceFactory.getPreferences(getActivity())
                    .getString("sessionid", null);
            progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            apiService.getAutoprofieInfo("editprofileauto", sessionId)
                    .clone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressDialog.dismiss();
                    try {
                        String response_string = response.body().string().toString();
                        if (response_string != null) {
                            JSONObject jObj = new JSONObject(response_string);
                            // Expects a body like
                            // {"profileauto":"1","prefix":...,"profileid":...}. A value other than
                            // "0" or "1" leaves isautoprofile unchanged but still refreshes the
                            // view.
                            String profileAuto = jObj.get("profileauto").toString();
                            if (profileAuto.equalsIgnoreCase("1")) {
                                isautoprofile = profileAuto;
                                prefix = jObj.get("prefix").toString();
                                profileid = jObj.get("profileid").toString();

                            } else if (profileAuto.equalsIgnoreCase("0")) {
                                isautoprofile = profileAuto;
                            }
                            // setprofileAutoView needs isautoprofile to be non-null. Any exception
                            // here, including a missing key, is caught and dropped silently, as
                            // are network failures.
                            setprofileAutoView();

                        }
                    } catch (Exception e) {

                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        } else {
            ApiServiceFactory.showMsgToast(getActivity(), getString(R.string.msg_connect_internet));
        }

    }

    /**
     * In auto mode the id shown is prefix followed by profileid, so prefix "P" and id "102" give
     * "P102", and the field is locked. Manual mode clears the field and unlocks it.
     */
    private void setprofileAutoView() {
        if (isautoprofile.equalsIgnoreCase("1")) {
            edtProfileId.setText(prefix + profileid);
            edtProfileId.setBackground(getResources().getDrawable(R.drawable.editext_shadow_fullsilver));
            edtProfileId.setEnabled(false);
        } else {
            edtProfileId.setText("");
            edtProfileId.setBackground(getResources().getDrawable(R.drawable.edittext_shadow));
            edtProfileId.setEnabled(true);
        }
    }

    /**
     * The labels response is plain comma-separated text, not JSON. Each name becomes an unchecked
     * Treatment; the patient's own labels are then checked before the multi-select is built.
     */
    public void getLabels() {

        if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
            String sessionId = ApiServiceFactory.getsessionId(getActivity());
            progressPopUpDialog = new ProgressDialog(
                    getActivity(), R.style.MyAlertDialogStyle);
            progressPopUpDialog.setMessage("Labels Loading...");
            progressPopUpDialog.show();
            apiService.requestGetLabels("getlables", sessionId).clone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressPopUpDialog.dismiss();
                    try {
                        String labels = response.body().string().toString();
                        if (labels != null && labels.length() > 0) {
                            mLabelList = new ArrayList<>();
                            // "A,B,C" yields three entries and a body without a comma yields one.
                            // split does not trim, so "A, B" keeps the leading space on " B".
                            if (labels.contains(",")) {
                                String[] labelArray = labels.split(",");
                                for (String label : labelArray) {

                                    Treatment labelSingle = new Treatment();
                                    labelSingle.setName(label);
                                    labelSingle.setChecked(false);
                                    mLabelList.add(labelSingle);
                                }
                            } else {
                                Treatment labelSingle = new Treatment();
                                labelSingle.setName(labels);
                                labelSingle.setChecked(false);
                                mLabelList.add(labelSingle);
                            }
                            // A single stored label is matched exactly and case-sensitively, and
                            // only the first match is checked. Several labels are matched after
                            // trimming and ignoring case, so every list entry equal to any stored
                            // label is checked.
                            if(patientModel != null){
                                String selectedlabels = patientModel.getLabel();
                                // getLabel must be non-null here; otherwise the exception is
                                // swallowed by the outer catch and the multi-select is never
                                // filled.
                                if(!selectedlabels.contains(",")){
                                    int i = 0;
                                    for (Treatment treatment : mLabelList) {
                                        if (treatment.getName().equals(selectedlabels)) {
                                            mLabelList.get(i).setChecked(true);
                                            break;
                                        }
                                        i++;
                                    }
                                }else{
                                    // Example: the patient's labels "a, B" against the list
                                    // "A","B","C" check A and B and leave C unchecked.
                                    String[] label = selectedlabels.split(",");
                                    int j = 0;
                                    for (Treatment treatment : mLabelList) {
                                        int i = 0;
                                        for (; i < label.length ; i++) {
                                            if (treatment.getName().trim().equalsIgnoreCase(label[i].trim())) {
                                                mLabelList.get(j).setChecked(true);
                                                break;
                                            }

                                        }
                                        j++;

                                    }

                                }

                            }
                            setLabelsAdatper();
                        }else{
                            // An empty body still gives the multi-select one unchecked placeholder
                            // entry, "Assign Label".
                            mLabelList = new ArrayList<>();

                            Treatment labelSingle = new Treatment();
                            labelSingle.setName("Assign Label");
                            labelSingle.setChecked(false);
                            mLabelList.add(labelSingle);
                            setLabelsAdatper();
                        }

                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        } else {
            ApiServiceFactory.showToast(getActivity(),
                    getString(R.string.msg_connect_internet));
        }
    }

    /**
     * Rebuilds the whole multi-select from mLabelList on every call. Ids are 1-based list
     * positions, and each label's checked flag becomes its selected state.
     */
    private void setLabelsAdatper() {
        List<KeyPairBoolData> listArray1 = new ArrayList<KeyPairBoolData>();
        int i = 0;
        for (Treatment treatment : mLabelList) {
            KeyPairBoolData labelData = new KeyPairBoolData();
            labelData.setId(i + 1);
            labelData.setName(treatment.getName());
            labelData.setSelected(treatment.isChecked());
            listArray1.add(labelData);
            i++;
        }


        spn_pat_assignlabel.setItems(listArray1, -1, new SpinnerListener() {
            @Override
            public void onItemsSelected(List<KeyPairBoolData> items, boolean allSelected) {
                // When everything is selected, all label names in mLabelList are joined with
                // commas and handed to AddLabelFromPatientPro. "A", "B" becomes "A,B".
                if (allSelected) {

                    if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                        StringBuilder labelNames = new StringBuilder();
                        if (mLabelList != null) {
                            for (Treatment selectedlabel : mLabelList) {
                                if (labelNames.length() > 0) {
                                    labelNames.append("," + selectedlabel.getName());
                                } else {
                                    labelNames.append(selectedlabel.getName());
                                }
                            }
                        }
                        ApiServiceFactory.AddLabelFromPatientPro(getActivity(), "Add Label", 5, labelNames.toString());
                    } else {
                        ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                    }
                }else{
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).isSelected();
                    }
                }
            }

        });
        spn_pat_assignlabel.setSelected(true);



    }

    /**
     * Adds a new label that is already checked and rebuilds the multi-select from scratch. It
     * creates the list if the labels have not loaded yet, so it can be called before getLabels
     * answers.
     */
    public void addLabelAdapter(Treatment labelSingle) {
        if (mLabelList == null) {
            mLabelList = new ArrayList<Treatment>();

        }


        labelSingle.setChecked(true);
        mLabelList.add(labelSingle);
        setLabelsAdatper();


    }

    /**
     * Validation runs first, then the network check. Only when both pass are the form values
     * collected and the edit request sent.
     */
    View.OnClickListener saveProfileListner = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (isvalid()) {
                if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                    final String profileName = edtProfileName.getText()
                            .toString().trim();
                    final String profileMobile = edtProfileMobile.getText()
                            .toString().trim();
                    final String profileEmail = edtProfileEmail.getText()
                            .toString().trim();
                    // The typed id is kept in the profileid field so the success callback can
                    // store it on the model.
                    profileid = edtProfileId.getText()
                            .toString().trim();
                    final String profileAddress2 = edtProfileAddress2.getText()
                            .toString().trim();
                    final String profileAdress1 = edtProfileAddress1.getText()
                            .toString().trim();
                    final String profileCity = edtProfileCity.getText()
                            .toString().trim();
                    final String profileDob = edtProfileDob.getText()
                            .toString().trim();
                    final String profileBloodGroup;
                    final String patienttitle;
                    // The placeholders become empty strings before sending. "title" and "Choose
                    // Gender" are compared ignoring case, while "Choose Blood Group" must match
                    // exactly.
                    if (!spn_patient_edit_title.getSelectedItem().toString().equalsIgnoreCase("title")) {
                        patienttitle = spn_patient_edit_title.getSelectedItem().toString();
                    } else {
                        patienttitle = "";
                    }
                    if (!spn_Profile_BloodGroup.getSelectedItem().toString()
                            .equals("Choose Blood Group")) {
                        profileBloodGroup = spn_Profile_BloodGroup.getSelectedItem().toString();
                    } else {
                        profileBloodGroup = "";
                    }
                    final String sex;
                    if (!spn_profile_edit_gender.getSelectedItem().toString().equalsIgnoreCase("Choose Gender")) {
                        sex = spn_profile_edit_gender.getSelectedItem().toString();
                    } else {
                        sex = "";
                    }
                    final String profileAge = edtProfileAge.getText()
                            .toString().trim();
                    // Kept in fields rather than locals, as are the histories and allergies below,
                    // and the success callback reads them back from there.
                    profilePeriadicRemaider = spn_Profile_PeriadicRema
                            .getSelectedItem().toString();
                    if (profilePeriadicRemaider.equalsIgnoreCase("Choose Periodic Reminder")) {
                        profilePeriadicRemaider = "";
                    }
                    final String profileMedicalAlert = edtProfileMedicalAlert
                            .getText().toString().trim();

                    // If reading the multi-select's selected item throws, the label is sent as an
                    // empty string.
                    String label = "";
                    try {
                        label = spn_pat_assignlabel
                                .getSelectedItem().toString();
                    }catch (Exception e){

                    }
                    mhistory = edtProfileMedicalHistory.getText().toString();
                    dHistory = edtProfileDentalHistory.getText().toString();
                    allergies = edtProfileAllergies.getText().toString();

                    // These numbers are not on the form, so they are resent from the current model
                    // unchanged.
                    final String mobile1 = patientModel.getMobile1();
                    final String phone = patientModel.getPhone();
                    final String phone1 =  patientModel.getPhone1();
                    // Sends the picker's ISO name code such as "IN"; the same code is stored as
                    // the model's iso on success.
                    final String countryCode = edtprofile__country_Code.getSelectedCountryNameCode();


                    // The arguments are positional and must stay in the order the ApiService
                    // method declares. The id goes out twice: as raw text and as the trimmed
                    // profileid.
                    apiService.requestEditPatientProfile("editPat", sessionId,
                            patientModel.getPatientid(), profileName, profileMobile, edtProfileId.getText().toString(),
                            profileEmail, profileAdress1, profileAddress2, profileCity, profileMedicalAlert,
                            profileDob, profileAge, profileBloodGroup, profilePeriadicRemaider, label,mhistory,dHistory,allergies,
                            mobile1,phone,phone1,patienttitle,sex,profileid,isautoprofile, countryCode).clone().enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            String responseString = null;
                            try {
                                responseString = response.body().string().toString();
                                // A success body is JSON with "pid" and "success_msg". The
                                // returned pid replaces the model's patient id before the local
                                // save.
                                if (responseString != null && responseString.length() > 0) {
                                    List<PatientModel> patients = new ArrayList<>();
                                    JSONObject jObj = new JSONObject(responseString);
                                    patientModel.setPatientid(jObj.get("pid").toString());
                                    patientModel.setName(profileName);
                                    patientModel.setEmail(profileEmail);
                                    patientModel.setAddress2(profileAddress2);
                                    patientModel.setAddress1(profileAdress1);
                                    patientModel.setCity(profileCity);
                                    patientModel.setBgroup(profileBloodGroup);
                                    patientModel.setAge(profileAge);
                                    patientModel.setDob(profileDob);
                                    patientModel.setIso(countryCode);
                                    // An empty title or sex keeps the model's previous value
                                    // instead of clearing it.
                                    if(!TextUtils.isEmpty(patienttitle)){
                                        patientModel.setTitle(patienttitle);
                                    }
                                    if(!TextUtils.isEmpty(sex)){
                                        patientModel.setSex(sex);
                                    }
                                    patientModel.setProfileid(profileid);
                                    patientModel.setPremainder(profilePeriadicRemaider);
                                    patientModel.setMobile(profileMobile);
                                    patientModel.setMalert(profileMedicalAlert);
                                    try {
                                        // The label is read again from the multi-select; it falls
                                        // back to "" if reading it throws.
                                        patientModel.setLabel(spn_pat_assignlabel
                                                .getSelectedItem().toString());
                                    }catch (Exception E){
                                        patientModel.setLabel("");
                                    }
                                    patientModel.setMhistory(mhistory);
                                    patientModel.setDhistory(dHistory);
                                    patients.add(patientModel);
                                    // Upserts the edited patient into the local database, then
                                    // gives the same model back to the dashboard and asks it to
                                    // change its display.
                                    new PatientDbAdapter().insertOrUpdate(patients);

                                    DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
                                    dashboardActivity.setSelectedPatientProfileDetails(patientModel);
                                    dashboardActivity.updateDisplay(6);
                                    ApiServiceFactory.showToast(getActivity(), jObj.get("success_msg").toString());
                                } else {
                                    ApiServiceFactory.showToast(getActivity(), responseString);
                                }
                            } catch (Exception e) {
                                // Any failure, including a success body without "pid", falls back
                                // to reading "error_msg" from the same body. A null or non-JSON
                                // body shows nothing.
                                e.printStackTrace();
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    ApiServiceFactory.showToast(getActivity(), jsonObject.get("error_msg").toString());
                                }catch (Exception e1){

                                }
                            }

                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // A transport failure shows a generic message; the form keeps what the
                            // user typed.
                            ApiServiceFactory.showToast(getActivity(), "Unable to save patient details");
                        }
                    });
                } else {
                    Toast.makeText(getActivity(),
                            getString(R.string.msg_connect_internet),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    String profilePeriadicRemaider, allergies, dHistory, mhistory;

    /**
     * The checks run in order, and the first one that fails shows a toast, focuses its field and
     * returns false. The name may hold only ASCII letters and spaces, so "Anna Maria" passes while
     * "Anna2" or "O'Neil" fail.
     */
    private boolean isvalid() {
        FragmentActivity activity = getActivity();
        String profileName = edtProfileName.getText()
                .toString().trim();
        String profileMobile = edtProfileMobile.getText()
                .toString().trim();
       if (spn_patient_edit_title.getSelectedItem().toString().equalsIgnoreCase("title")) {
            ApiServiceFactory.showMsgToast(activity, getString(R.string.required_patient_title));
            spn_patient_edit_title.requestFocus();
            return false;
        } else if (profileName.equals("")) {
            ApiServiceFactory.showMsgToast(activity, getString(R.string.required_patient_name));
            edtProfileName.requestFocus();
            return false;
        } else if (! edtProfileName.getText().toString().trim().matches("^[ A-Za-z]+$")) {
            ApiServiceFactory.showMsgToast(activity, getString(R.string.required_patient_name_letters));
            edtProfileName.requestFocus();
            return false;
        } else if (profileMobile.equals("")) {
            ApiServiceFactory.showMsgToast(activity, getString(R.string.required_mobile));
            edtProfileMobile.requestFocus();
            return false;
        } else if (spn_Profile_PeriadicRema.getSelectedItem()
                .toString().equals("Choose Periadic Remainder")) {
            ApiServiceFactory.showMsgToast(activity, "Choose Periadic Remainder");
            spn_Profile_PeriadicRema.requestFocus();
            return false;
        }

        return true;
    }


    View.OnClickListener EditProfileImageLisnter = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            selectImage();
        }
    };
    /**
     * monthOfYear is zero-based, hence the +1. There is no zero padding: day 5 with monthOfYear 2
     * gives "5-3-" followed by the year.
     */
    DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            edtProfileDob.setText(String.valueOf(dayOfMonth) + "-"
                    + String.valueOf(monthOfYear + 1) + "-"
                    + String.valueOf(year));

        }
    };
    View.OnClickListener selectDateListner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The picker always opens on today's date, not on the date of birth already in the
            // field.
            datePickerFragment = new DatePickerSimpleFragment();
            Calendar cal = Calendar.getInstance();
            Bundle bundle = new Bundle();
            bundle.putInt("year", cal.get(Calendar.YEAR));
            bundle.putInt("month", cal.get(Calendar.MONTH));
            bundle.putInt("day", cal.get(Calendar.DAY_OF_MONTH));
            datePickerFragment.setArguments(bundle);
            datePickerFragment.setCallBack(ondate);
            datePickerFragment.show(getFragmentManager(), "Date Picker");
        }
    };

    /**
     * Both photo choices are gated by the storage-read permission check. If it is missing, the
     * check starts a request and the user has to pick the option again after granting.
     */
    private void selectImage() {

        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
        final Context context = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The check runs for every choice, Cancel included, so it can trigger a permission
                // request even when the dialog is just dismissed.
                boolean result = Utility.checkPermission(context);

                if (items[item].equals("Take Photo")) {

                    if (result) {
                        cameraIntent();
                    } else {
                        Toast.makeText(getActivity(),
                                "camera permission denied", Toast.LENGTH_LONG)
                                .show();
                        Utility.checkPermission(context);
                    }


                } else if (items[item].equals("Choose from Library")) {

                    if (result) {
                        galleryIntent();
                    } else {
                        Toast.makeText(getActivity(),
                                "camera permission denied", Toast.LENGTH_LONG)
                                .show();
                        Utility.checkPermission(context);
                    }

                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    public static class Utility {
        /**
         * 123 is also the value of MY_CAMERA_REQUEST_CODE, so the two requests share one request
         * code.
         */
        public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;

        /**
         * Returns true below API 23 or when READ_EXTERNAL_STORAGE is already granted. Otherwise it
         * starts a request, showing a rationale dialog first when the platform asks for one, and
         * returns false straight away. The context must be an Activity because of the casts.
         */
        public static boolean checkPermission(Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(context, READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, READ_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                        alertBuilder.setCancelable(true);
                        alertBuilder.setTitle("Permission necessary");
                        alertBuilder.setMessage("External storage permission is necessary");
                        alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                ActivityCompat.requestPermissions((Activity) context, new String[]{READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                            }
                        });
                        AlertDialog alert = alertBuilder.create();
                        alert.show();
                    } else {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    }
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Opens a chooser for any image type; the pick returns to onActivityResult with SELECT_FILE
     * (2).
     */
    private void galleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == 0 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            int secondResult = grantResults[1];
        }
    }

    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {
        Bitmap bm = null;
        // A null intent or a failed decode leaves bm null, which the next check turns into a toast
        // and an early return.
        if (data != null) {
            try {
                bm = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bm == null) {
            ApiServiceFactory.showToast(getActivity(), "Unable to read the selected image");
            return;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The whole image is re-encoded as JPEG at quality 90, and these same bytes go both to the
        // file and into the upload.
        bm.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
        File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The file name is the patient's name followed by the patient id, so name "X" and id "17"
        // give "X17.jpg". The same name is sent with the upload.
        File destination = new File(sdCard, patientModel.getName() + patientModel.getPatientid() + ".jpg");

        try {

            // Encoded before any file work, so the upload payload does not depend on the file
            // write. Base64.DEFAULT inserts line breaks into the output.
            final String encodedImage = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            if (!destination.exists()) {
                destination.mkdir();

            }
            if (!destination.exists()) {

                destination.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(destination);
                fileOutputStream.write(byteArrayOutputStream.toByteArray());
                fileOutputStream.close();

            } else {
                // An existing file of that name is deleted and written again with the new bytes.
                destination.delete();
                destination.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(destination);

                fileOutputStream.write(byteArrayOutputStream.toByteArray());
                fileOutputStream.close();
            }
            // pDialog must already exist, which initViews guarantees only when an activity was
            // attached.
            if (!pDialog.isShowing()) {
                pDialog.show();
            }
            apiService.requestUpdateProfilePicture("uploadProfileFotosForAndroid", sessionId, patientModel.getPatientid(),
                    encodedImage, patientModel.getName() + patientModel.getPatientid() + ".jpg").clone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    pDialog.dismiss();
                    try {
                        String jsonResponse = response.body().string().toString();
                        // Any non-empty reply counts as success: the current model is saved to the
                        // local database again and a toast confirms the upload.
                        if (jsonResponse != null && jsonResponse.length() > 0) {
                            List<PatientModel> patients = new ArrayList<>();
                            patients.add(patientModel);
                            new PatientDbAdapter().insertOrUpdate(patients);
                            ApiServiceFactory.showToast(getActivity(), "Uploaded SucessFully");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    pDialog.dismiss();
                    t.printStackTrace();
                }
            });

        } catch (FileNotFoundException e) {
            pDialog.dismiss();
            ApiServiceFactory.showToast(getActivity(), "Uploaded Error");
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // The preview is updated after the try block, so it shows the new image even when saving
        // or uploading failed.
        imgV_EditProfile.setImageBitmap(bm);
    }

    /**
     * Prefers the full-size file the camera wrote to photoFile and rotates it according to its
     * EXIF orientation. If anything in that path throws, it falls back to the small bitmap in the
     * intent's "data" extra.
     */
    private void onCaptureImageResult(Intent data) {

        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(photoFile.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A missing tag reads as 0 and leaves the bitmap as decoded. ROTATE_90 turns it 90
            // degrees clockwise, so a 400x300 bitmap becomes 300x400.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateImage(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateImage(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateImage(bitmap, 270);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                bitmap = (Bitmap) data.getExtras().getParcelable("data");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (bitmap == null) {
            ApiServiceFactory.showToast(getActivity(), "Unable to read the captured image");
            return;
        }
        // From here the flow matches the gallery path: JPEG at quality 90, the file under Pictures
        // named after the patient, and the Base64 upload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
        File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File destination = new File(sdCard, patientModel.getName() + patientModel.getPatientid() + ".jpg");

        try {

            final String encodedImage = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            if (!destination.exists()) {
                destination.mkdir();

            }
            if (!destination.exists()) {

                destination.createNewFile();
                FileOutputStream fileOutputStream = new FileOutputStream(destination);
                fileOutputStream.write(byteArrayOutputStream.toByteArray());
                fileOutputStream.close();

            } else {

                destination.delete();
                destination.createNewFile();

                FileOutputStream fileOutputStream = new FileOutputStream(destination);

                fileOutputStream.write(byteArrayOutputStream.toByteArray());
                fileOutputStream.close();
            }
            if (!pDialog.isShowing()) {
                pDialog.show();
            }
            apiService.requestUpdateProfilePicture("uploadProfileFotosForAndroid", sessionId, patientModel.getPatientid(),
                    encodedImage, patientModel.getName() + patientModel.getPatientid() + ".jpg").clone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    pDialog.dismiss();
                    try {
                        String jsonResponse = response.body().string().toString();
                        // Unlike the gallery path, a reply here only shows the success toast and
                        // does not save the patient to the local database again.
                        ApiServiceFactory.showToast(getActivity(), "Uploaded SucessFully");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    pDialog.dismiss();
                    ApiServiceFactory.showToast(getActivity(), "Uploaded Error");
                    t.printStackTrace();
                }
            });

        } catch (FileNotFoundException e) {
            pDialog.dismiss();
            ApiServiceFactory.showToast(getActivity(), "Uploaded Error");
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // The preview shows the possibly rotated bitmap whatever the upload outcome.
        imgV_EditProfile.setImageBitmap(bitmap);
    }

    ProgressDialog pDialog;
    /**
     * Request codes that onActivityResult uses to tell results apart: 1 for camera capture
     * (REQUEST_CAMERA and REQUEST_IMAGE_CAPTURE share it), 2 for the gallery, and the literal 3
     * for the crop step.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int SELECT_FILE = 2;
    private final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};
    static final int REQUEST_IMAGE_CAPTURE = 1;

    private static final int MY_CAMERA_REQUEST_CODE = 123;
    private Uri picUri;

    /**
     * Returns a new filtered bitmap rotated about the origin; createBitmap re-bounds the result,
     * so a 90-degree turn swaps width and height.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap bmp = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        return bmp;
    }

    Uri contentUri;
    File photoFile;

    /**
     * Every capture targets the same img.jpg in the external storage root, overwriting the
     * previous one. photoFile remembers it for onCaptureImageResult, and all three API branches
     * pass the same FileProvider URI as the output.
     */
    private void cameraIntent() {
        String fileName = "img.jpg";
        Intent intent;
        // Both branches build the same image-capture action: one writes the action string
        // literally and the other uses the MediaStore constant.
        if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            intent = new Intent("android.media.action.IMAGE_CAPTURE");
        } else {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        File imageFile = new File(Environment.getExternalStorageDirectory() + File.separator + fileName);
        photoFile = imageFile;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            picUri = FileProvider.getUriForFile(getActivity(), "com.app.jitya.fileprovider",imageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);

        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            picUri = FileProvider.getUriForFile(getActivity(), "com.app.jitya.fileprovider", imageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
        } else {
            picUri = FileProvider.getUriForFile(getActivity(), "com.app.jitya.fileprovider", imageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,picUri);
        }
        // Without a camera app the exception is only logged, and the user sees nothing.
        try {
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only RESULT_OK results are handled, routed by request code. From API 23 a capture is
     * processed directly; below that it goes through the crop intent first, whose result comes
     * back under code 3 and is then processed like a capture.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_FILE) {
                onSelectFromGalleryResult(data);
            } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    onCaptureImageResult(data);
                }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    onCaptureImageResult(data);
                }else {
                    try {
                        File file = new File(Environment.getExternalStorageDirectory()
                                + File.separator + "img.jpg");
                        Uri fileUri = Uri.fromFile(file);
                        cropCapturedImage(fileUri);
                    } catch (ActivityNotFoundException anfe) {
                        //display an error message
                        String errorMessage = "Sorry \u2013 your device doesn\u2019t support the crop action!";
                        Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }

            } else if (requestCode == 3) {
                onCaptureImageResult(data);
            }

        }
        // The super call runs for every result, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the device crop activity for a 60x60 scaled result with return-data set, so the cropped
     * bitmap comes back in the "data" extra that onCaptureImageResult falls back to.
     */
    private void cropCapturedImage(Uri picUri) {
        //call the standard crop action intent (the user device may not support it)
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        //indicate image type and Uri
        cropIntent.setDataAndType(picUri, "image/*");
        //set crop properties
        cropIntent.putExtra("crop", "true");
        //indicate aspect of desired crop
        cropIntent.putExtra("aspectX", 0);
        cropIntent.putExtra("aspectY", 0);
        //indicate output X and Y
        cropIntent.putExtra("outputX", 60);
        cropIntent.putExtra("outputY", 60);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("scaleUpIfNeeded", true);
        cropIntent.putExtra("return-data", true);
        //start the activity - we handle returning in onActivityResult
        startActivityForResult(cropIntent, 3);
    }


    /**
     * A listener for the material date picker that writes the same unpadded day-month-year text as
     * ondate, with the same +1 for the zero-based month.
     */
    public class DateListener implements
            com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

            String date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;

            edtProfileDob.setText(date);

        }
    }
}
