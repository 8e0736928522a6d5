/*
 * Edits one clinic's profile. It fills a form from the clinic the dashboard activity hands over,
 * loads speciality options from a web service to preselect the clinic's specialities, and lets the
 * user pick map coordinates and country codes for two phone numbers. The menu's done action posts
 * every field to the edit endpoint. On a "Success" reply it copies the posted values into the
 * shared clinic object, saves it through the database adapter, rewrites the first country-code
 * entry in the stored doctor preferences and asks the activity to show screen 2. Both network
 * calls run through Retrofit behind a non-cancelable progress dialog.
 */
package com.app.jitya.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.androidbuts.multispinnerfilter.KeyPairBoolData;
import com.androidbuts.multispinnerfilter.MultiSpinnerSearch;
import com.androidbuts.multispinnerfilter.SpinnerListener;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.dbAdapters.ClidetailsDbAdapter;
import com.app.jitya.models.Clidetail;
import com.app.jitya.models.CountryCodes;
import com.app.jitya.models.Dashboardapp;
import com.app.jitya.models.SpecialityOptionsModel;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClinicDetailsEditFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1, mParam2;
    /**
     * Request code passed to startActivityForResult for the place picker; onActivityResult acts
     * only on results carrying this same value.
     */
    private static final int PLACE_PICKER_REQUEST = 1020;
    private View mView;
    private  EditText    edt_editclinic_name=null,edt_editclinic_address1=null,edt_editclinic_address2=null,edt_editclinic_city=null,
            edt_editclinic_email=null, edt_editclinic_area=null, edt_editclinic_cnumber=null,
            edt_editclinic_landnumber=null,edt_editclinic_pincode=null,edt_editclinic_landmark=null;
    /**
     * Service clients are taken from the factory when the fragment object is built, before any
     * view exists. This one carries the edit request, and aPiSpecialities below loads the
     * speciality options.
     */
    private ApiServiceFactory.ApiService apiService= ApiServiceFactory.getApiSerice();
    private ProgressDialog  progressDialog;
    private Spinner spn_editclinic_state;
    /**
     * Country name codes read from the stored doctor data by setphoneCode. An empty value leaves
     * the matching picker unchanged.
     */
    private String phoneCode="",mCode="",aCode="";
    CountryCodePicker sett_country_Code_edit,sett_country_Code_sms;
    private LinearLayout lay_clinic_state_spn,lay_clinic_state_edt;

    private ApiServiceFactory.APiSpecialities aPiSpecialities=ApiServiceFactory.getApiSpeciality();
    private MultiSpinnerSearch spn_editclinic_country=null,spn_Cilnic_Speciality;
    private TextView txt_Cilnic_Lat,txt_Cilnic_Lon;
    private EditText edt_editclinic_state,edt_Cilnic_websit_address,edt_Cilnic_stdcode,edt_editclinic_csmsnumber;
    /**
     * Coordinates as text, set either from the stored clinic or from the place picker. The save
     * step reads the two text views instead of these fields.
     */
    private String latitue,longitude;
    /**
     * Starts as the activity's clinic being edited. setphoneCode then replaces it with the first
     * clinic in the doctor preferences, and the save callback updates whichever object it holds at
     * that time.
     */
    private Clidetail clidetail;
    private CountryCodes countryCodes;
    private Button btn_add_speciality,btn_Showmap;
    private OnFragmentInteractionListener mListener;

    /**
     * The framework recreates fragments through this no-argument constructor, so inputs travel in
     * the argument bundle built by newInstance.
     */
    public ClinicDetailsEditFragment() {
        // Required empty public constructor
    }
    public static ClinicDetailsEditFragment newInstance(String param1, String param2) {
        ClinicDetailsEditFragment fragment = new ClinicDetailsEditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was created with the plain constructor, so both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView= inflater.inflate(R.layout.fragment_clinic_details_edit, container, false);
        // Without this flag the framework would not call onCreateOptionsMenu or
        // onOptionsItemSelected, and the done action would never appear.
        this.setHasOptionsMenu(true);
        // Must run after inflation, because every lookup in initViews goes through mView.
        initViews();

        return mView;
    }

    /**
     * Binds all widgets and wires the two buttons. When the activity supplies a clinic with an id,
     * it fills the form and starts loading speciality options. Country codes are applied in every
     * case, as the last step.
     */
    private void initViews() {
        edt_editclinic_name = (EditText) mView.findViewById(R.id.edt_editclinic_name);
        edt_editclinic_address1 = (EditText) mView.findViewById(R.id.edt_editclinic_address1);
        edt_editclinic_address2 = (EditText) mView.findViewById(R.id.edt_editclinic_address2);
        edt_editclinic_city = (EditText) mView.findViewById(R.id.edt_editclinic_city);
        edt_editclinic_email = (EditText) mView.findViewById(R.id.edt_editclinic_email);
        edt_editclinic_landnumber = (EditText) mView.findViewById(R.id.edt_editclinic_landnumber);
        spn_editclinic_state = (Spinner) mView.findViewById(R.id.spn_editclinic_state);
        edt_editclinic_state = (EditText) mView.findViewById(R.id.edt_editclinic_state);
        spn_Cilnic_Speciality = (MultiSpinnerSearch) mView.findViewById(R.id.spn_Cilnic_Speciality);
        edt_editclinic_pincode = (EditText) mView.findViewById(R.id.edt_editclinic_pincode);
        edt_editclinic_area = (EditText) mView.findViewById(R.id.edt_editclinic_area);
       edt_editclinic_cnumber = (EditText) mView.findViewById(R.id.edt_editclinic_cnumber);
        edt_editclinic_landmark = (EditText) mView.findViewById(R.id.edt_editclinic_landmark);
        lay_clinic_state_spn=(LinearLayout)mView.findViewById(R.id.lay_clinic_state_spn);
        lay_clinic_state_edt=(LinearLayout)mView.findViewById(R.id.lay_clinic_state_edt);
        edt_Cilnic_stdcode= (EditText) mView.findViewById(R.id.edt_Cilnic_stdcode);
        edt_editclinic_csmsnumber= (EditText) mView.findViewById(R.id.edt_editclinic_csmsnumber);
        sett_country_Code_edit= (CountryCodePicker) mView.findViewById(R.id.sett_country_Code_edit);
        sett_country_Code_sms= (CountryCodePicker) mView.findViewById(R.id.sett_country_Code_sms);
        edt_Cilnic_websit_address= (EditText) mView.findViewById(R.id.edt_Cilnic_websit_address);
        txt_Cilnic_Lat= (TextView) mView.findViewById(R.id.txt_Cilnic_Lat);
        txt_Cilnic_Lon= (TextView) mView.findViewById(R.id.txt_Cilnic_Lon);
        btn_add_speciality= (Button) mView.findViewById(R.id.btn_add_speciality);
        btn_Showmap= (Button) mView.findViewById(R.id.btn_Showmap);
        btn_add_speciality.setOnClickListener(showSpecialites);
        btn_Showmap.setOnClickListener(showMapListner);

        // The cast assumes the host is a DashboardActivity. A missing clinic or one without an id
        // leaves every field empty and skips the speciality request.
        clidetail=((DashboardActivity)getActivity()).getEditClinicDetails();
        if(clidetail!=null&&clidetail.getClinicid()!=null){
            // Each null getter is turned into an empty string, so setText never receives null and
            // the helper methods can test length safely.
            edt_editclinic_name.setText(clidetail.getCname()==null?"":clidetail.getCname());
            edt_editclinic_address1.setText(clidetail.getAddress1()==null?"":clidetail.getAddress1());
            edt_editclinic_address2.setText(clidetail.getAddress2()==null?"":clidetail.getAddress2());
            edt_editclinic_city.setText(clidetail.getCity()==null?"":clidetail.getCity());
            edt_editclinic_email.setText(clidetail.getEmail()==null?"":clidetail.getEmail());
            edt_editclinic_landnumber.setText(clidetail.getLnumber()==null?"":clidetail.getLnumber());
            // Builds the state spinner and selects the stored state. The country argument is
            // passed along, but the helper does not read it.
            setClinicStateApater(clidetail.getState()==null?"":clidetail.getState(),
                    clidetail.getCountry()==null?"":clidetail.getCountry());
            edt_editclinic_pincode.setText(clidetail.getPincode()==null?"":clidetail.getPincode());
            edt_editclinic_area.setText(clidetail.getArea()==null?"":clidetail.getArea());
            edt_editclinic_cnumber.setText(clidetail.getCnumber()==null?"":clidetail.getCnumber());
            edt_editclinic_landmark.setText(clidetail.getLandmark()==null?"":clidetail.getLandmark());
            edt_editclinic_csmsnumber.setText(clidetail.getSmsNumber()==null?"":clidetail.getSmsNumber());
            edt_Cilnic_websit_address.setText(clidetail.getWebsitAddr()!=null?clidetail.getWebsitAddr():"");
            // Coordinates are shown only when stored values exist; otherwise both labels are
            // hidden until a place is picked.
            if(clidetail.getLatitue()!=null&&clidetail.getLongitude().length()>0){
                latitue=clidetail.getLatitue();
                longitude=clidetail.getLongitude();
                txt_Cilnic_Lat.setText(latitue);
                txt_Cilnic_Lon.setText(longitude);
                txt_Cilnic_Lat.setVisibility(View.VISIBLE);
                txt_Cilnic_Lon.setVisibility(View.VISIBLE);

            }else{
                txt_Cilnic_Lat.setVisibility(View.GONE);
                txt_Cilnic_Lon.setVisibility(View.GONE);
            }
            // The dialog is non-cancelable, so each of onResponse and onFailure must dismiss it or
            // the screen stays blocked.
            if(ApiServiceFactory.isNetworkAvailable(getActivity())){
                progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Retrofit calls run only once, so the call is cloned before enqueue. The callback
                // runs later on the main thread.
                aPiSpecialities.getClinicSpeciality().clone().enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        progressDialog.dismiss();
                        try {
                            // A null body throws here and ends in the catch, which shows the error
                            // toast.
                            String responseData=response.body().string().toString();
                            if(responseData!=null){
                                // The reply is parsed with Gson into the options model. The
                                // callback reads clidetail's speciality when it runs, which is
                                // after setphoneCode has already run.
                                SpecialityOptionsModel specialityOptionsModel=(new Gson()).fromJson(responseData,SpecialityOptionsModel.class);
                                // Selection is applied only when the options request succeeds. A
                                // failure leaves the speciality spinner empty.
                                setSpecialityAdapter(clidetail.getSpeciality()==null?"":clidetail.getSpeciality(),specialityOptionsModel);

                            }

                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(getActivity(),"Error loading specialities",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Failures only close the dialog; the user gets no message and the
                        // speciality spinner stays unfilled.
                        progressDialog.dismiss();
                    }
                });
            }else{
                ApiServiceFactory.showToast(getActivity(),getString(R.string.msg_connect_internet));
            }

        }
        // Runs whether or not a clinic was supplied, so the phone-code pickers are set even on an
        // empty form.
        setphoneCode();
    }
    /**
     * Parses the "docNames" JSON from the doctor preferences into Dashboardapp and takes entry 0
     * of both its clinic list and its country-code list. mCode drives the phone picker and aCode
     * the SMS picker.
     */
    private void setphoneCode(){
        // Any failure here is only logged. The clinic and country codes then keep their earlier
        // values, and countryCodes may still be null.
        try{
            SharedPreferences sharedPreferences=ApiServiceFactory.getDoctorPreferences(getActivity());
            String   DoctorInfo=sharedPreferences.getString("docNames",null);
            Dashboardapp  dashboardapp=(new Gson()).fromJson( DoctorInfo,Dashboardapp.class);
            clidetail=dashboardapp.clidetails.get(0);
            countryCodes =dashboardapp.countryCodes.get(0);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Exceptions in this block, such as a null countryCodes, are swallowed, so the pickers
        // keep whatever country they already show.
        try {
            phoneCode=countryCodes.getmCode();
            if (!TextUtils.isEmpty(phoneCode)){
                sett_country_Code_edit.setCountryForNameCode(phoneCode);
            }
            aCode=countryCodes.getaCode();
            if (!TextUtils.isEmpty(aCode)){
                sett_country_Code_sms.setCountryForNameCode(aCode);
            }


        }catch (Exception e){

        }
    }

    /**
     * Builds one checkbox item per option in the model's list and marks the ones named in
     * specialityName. The result is a new list each call, in option order.
     */
    private void setSpecialityAdapter(String specialityName, SpecialityOptionsModel specialityOptionsModel) {
        List<KeyPairBoolData>selectedlist = new ArrayList<>();
        if(specialityName.length()>0){
            // A comma means several names. They are split, trimmed and matched without regard to
            // case. For "Cardiology, ENT", the parts "Cardiology" and " ENT" are trimmed, so
            // options "cardiology" and "ENT" both become selected.
            if(specialityName.contains(",")){
                String[] arrSpecialites=specialityName.split(",");
                for(String att:specialityOptionsModel.getCspecialityoptions()){
                    KeyPairBoolData keypairData = new KeyPairBoolData();
                    keypairData.setSelected(false);
                    keypairData.setName(att);
                    selectedlist.add(keypairData);
                }
                // A second pass over the built list, so every option is first added unselected and
                // then turned on if any split part matches it.
                for(int index=0;index<selectedlist.size();index++){
                    boolean isSelected=false;
                    String str1=selectedlist.get(index).getName();
                    for(String spsName:arrSpecialites){
                        if(str1.trim().equalsIgnoreCase(spsName.trim())){
                            isSelected=true;
                            break;
                        }
                    }
                    selectedlist.get(index).setSelected(isSelected);
                }

            }else{
                // The single-name branch compares without trimming, so " ENT" with a leading space
                // would select nothing, while "ent" does select "ENT".
                for(String att: specialityOptionsModel.getCspecialityoptions()){
                    KeyPairBoolData keypairData = new KeyPairBoolData();
                    if(att.equalsIgnoreCase(specialityName)){
                        keypairData.setSelected(true);
                    }else{
                        keypairData.setSelected(false);
                    }
                    keypairData.setName(att);
                    selectedlist.add(keypairData);
                }
            }
        }else{
            // An empty name, which is what a null stored speciality becomes, yields every option
            // unselected.
            for(String att: specialityOptionsModel.getCspecialityoptions()){
                KeyPairBoolData keypairData = new KeyPairBoolData();
                keypairData.setSelected(false);
                keypairData.setName(att);
                selectedlist.add(keypairData);
            }
        }

        // The listener body is empty; the chosen items are read back from the spinner only when
        // the form is saved.
        spn_Cilnic_Speciality.setItems(selectedlist,-1, new SpinnerListener() {
            @Override
            public void onItemsSelected(List<KeyPairBoolData> items,final boolean isSlected) {

            }
        });
        spn_Cilnic_Speciality.setSelected(true);
    }
    /**
     * The button opens the multi-select spinner's own dialog by simulating a click on it.
     */
    View.OnClickListener showSpecialites=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            spn_Cilnic_Speciality.performClick();
        }
    };
    /**
     * Launches the Play Services place picker. If Play Services is missing or needs repair, the
     * exception is only logged and nothing opens.
     */
    View.OnClickListener showMapListner=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PlacePicker.IntentBuilder intentBuilder =
                    new PlacePicker.IntentBuilder();
            try {
                startActivityForResult(intentBuilder.build(getActivity()), PLACE_PICKER_REQUEST);
            } catch (GooglePlayServicesRepairableException
                    | GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code leaves the previous coordinates and label
        // visibility as they were.
        if (requestCode == PLACE_PICKER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlacePicker.getPlace(data, getActivity());
                // The picked point's doubles become text through String.valueOf, so latitude 12.5
                // is shown and later posted as "12.5".
                latitue=String.valueOf(place.getLatLng().latitude);
                longitude=String.valueOf(place.getLatLng().longitude);
                txt_Cilnic_Lat.setText(latitue);
                txt_Cilnic_Lon.setText(longitude);
                txt_Cilnic_Lat.setVisibility(View.VISIBLE);
                txt_Cilnic_Lon.setVisibility(View.VISIBLE);

            }
        }


    }
    /**
     * Always shows the spinner layout and hides the free-text state layout. It then fills the
     * spinner from the State_array resource and selects the given state when one is present.
     */
    private void setClinicStateApater(String clinicstate,String country){
        lay_clinic_state_edt.setVisibility(View.GONE);
        lay_clinic_state_spn.setVisibility(View.VISIBLE);
        String[] stateList=getActivity().getResources().getStringArray(R.array.State_array);
        ArrayAdapter arrayAdapter=new ArrayAdapter<>(getActivity(),R.layout.spn_custom_dropdown,stateList);
        arrayAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_editclinic_state.setAdapter(arrayAdapter);
        if(clinicstate.length()>0){
            List<String>mList=new ArrayList<>();
            for(String str:stateList){
                mList.add(str);
            }

            // indexOf needs an exact, case-sensitive match against the array entry. A stored
            // "kerala" would not match "Kerala" and gives -1.
            spn_editclinic_state.setSelection(mList.indexOf(clinicstate));

        }
    }
    /**
     * Forwards to the host only while attached; after onDetach clears the listener, the call does
     * nothing.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener interface fails at once with a
        // RuntimeException naming that host.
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


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_doctors, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if(item.getItemId()==R.id.edit_done_doctors){
            requestEditClinicDetails();
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Does nothing beyond a toast when validation fails or there is no network. The session id may
     * be null and is sent as it is.
     */
    private void requestEditClinicDetails(){
        SharedPreferences mPrefs = ApiServiceFactory.getPreferences(getActivity());
        String sessionId=mPrefs.getString("sessionid", null);
        if(isnotempty()){
            if(ApiServiceFactory.isNetworkAvailable(getActivity())){
                final String landnumber=edt_editclinic_landnumber.getText().toString();
                // With no item selected this would be null and throw. A spinner filled by
                // setClinicStateApater has an item selected once it holds entries.
                final String state=spn_editclinic_state.getSelectedItem().toString();
                final String pincode=edt_editclinic_pincode.getText().toString();

                final  String clinicname=edt_editclinic_name.getText().toString();
                final  String address1=edt_editclinic_address1.getText().toString();
                final  String address2=edt_editclinic_address2.getText().toString();
                final  String city=edt_editclinic_city.getText().toString();
                final  String email=edt_editclinic_email.getText().toString();
                final  String area=edt_editclinic_area.getText().toString();
                final  String cnumber=edt_editclinic_cnumber.getText().toString();
                final  String landmark=edt_editclinic_landmark.getText().toString();
                // Coordinates are taken from the label text, so whatever they show, picked, stored
                // or unchanged, is what gets posted.
                final String  latitue=txt_Cilnic_Lat.getText().toString();
                final String longitude=txt_Cilnic_Lon.getText().toString();
                final String smsNumber=edt_editclinic_csmsnumber.getText().toString();
                // Uses the selected item's text as the single speciality value sent to the server.
                final String speciality=spn_Cilnic_Speciality.getSelectedItem().toString();

                final String webaddress=edt_Cilnic_websit_address.getText().toString();
                // The phone picker's code is later stored as both mCode and cCode; the SMS
                // picker's code becomes aCode.
                final String countryCode=sett_country_Code_edit.getSelectedCountryNameCode();
                final String countrycodesms=sett_country_Code_sms.getSelectedCountryNameCode();
                progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // "editClinic" names the action. The fixed empty string fills one positional slot
                // between the SMS number and the latitude, so argument order must match the
                // service method.
                apiService.requestEditClinicDetails("editClinic",sessionId,clinicname,cnumber,landnumber,email,address1,address2,city,area,pincode,state,landmark,smsNumber,"",latitue,longitude,speciality,webaddress,countryCode,countrycodesms).clone().enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        progressDialog.dismiss();
                        try {
                            String responseData=response.body().string().toString();
                            if((responseData!=null)&&(responseData.length()>0)){
                                JSONObject jsonObject=new JSONObject(responseData);
                                // get throws a JSONException when the "success" key is absent.
                                // That lands in the catch below and shows the error toast.
                                if(jsonObject.get("success").equals("Success")){
                                    clidetail.setCname(clinicname);
                                    clidetail.setState(state);
                                    clidetail.setCnumber(cnumber);
                                    clidetail.setEmail(email);
                                    clidetail.setPincode(pincode);
                                    clidetail.setmCode(countryCode);
                                    clidetail.setaCode(countrycodesms);
                                    // cCode deliberately takes the same value as mCode, mirroring
                                    // the CountryCodes object built below.
                                    clidetail.setcCode(countryCode);

                                    clidetail.setCity(city);
                                    clidetail.setAddress1(address1);
                                    clidetail.setAddress2(address2);
                                    clidetail.setArea(area);

                                    clidetail.setLnumber(landnumber);
                                    clidetail.setLandmark(landmark);
                                    clidetail.setLatitue(latitue);
                                    clidetail.setLongitude(longitude);
                                    clidetail.setSmsNumber(smsNumber);
                                    // The country is cleared on every successful save, whatever it
                                    // held before.
                                    clidetail.setCountry("");
                                    clidetail.setWebsitAddr(webaddress);
                                    clidetail.setSpeciality(speciality);
                                    // Persists the updated clinic object locally after the server
                                    // accepted the change.
                                    new ClidetailsDbAdapter().insert(clidetail);

                                    Toast.makeText(getActivity(),"Clinic Updated Success",Toast.LENGTH_SHORT).show();
                                    DashboardActivity dashboardActivity=(DashboardActivity)getActivity();
                                    String   DoctorInfo=ApiServiceFactory.getDoctorPreferences(getActivity()).getString("docNames",null);
                                    // Re-reads and re-parses the stored doctor JSON, so only
                                    // country-code entry 0 changes and the rest of the saved
                                    // structure is written back as it was.
                                    Dashboardapp dashboardapp=(new Gson ()).fromJson(DoctorInfo,Dashboardapp.class);

                                        CountryCodes countryCodes=new CountryCodes();
                                        countryCodes.setmCode(countryCode);
                                        countryCodes.setaCode(countrycodesms);
                                        countryCodes.setcCode(countryCode);
                                        // Replaces entry 0 rather than adding one, so the next
                                        // setphoneCode call reads these same codes back.
                                        dashboardapp.countryCodes.set(0,countryCodes);


                                    String edtCodeDetails=(new Gson ()).toJson(dashboardapp);
                                    try{
                                        ApiServiceFactory.storeDocAddedPreferences(edtCodeDetails,getActivity());
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                    // A new Settings screen: the kept one would restore its fields' old text.
                                    dashboardActivity.settingsFragment = null;
                                    // Switches the activity to screen index 2 after the stored
                                    // data has been refreshed.
                                    dashboardActivity.updateDisplay(2);
                                }
                                else
                                    Toast.makeText(getActivity(),"Error During Clinic Update",Toast.LENGTH_SHORT).show();


                            }

                        }catch (Exception e){
                            // Parse errors and a null body both end here with the same toast as a
                            // rejected update; the form stays open for another attempt.
                            Toast.makeText(getActivity(),"Error During Clinic Update",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressDialog.dismiss();
                    }
                });
            }else
               {
                Toast.makeText(getActivity(), getString(R.string.msg_connect_internet), Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * Checks the clinic name first and then the contact number. Only the first missing field gets
     * a toast, and text made only of spaces counts as empty.
     */
    private boolean isnotempty()
    {
        boolean flag=true;
        if(edt_editclinic_name.getText().toString().trim().equals(""))
        {
            flag=false;
            Toast.makeText(getActivity(),R.string.required_docName,Toast.LENGTH_SHORT).show();

        }
        else if(edt_editclinic_cnumber.getText().toString().trim().equals("")){
            flag=false;
            Toast.makeText(getActivity(),R.string.required_sms_mobile,Toast.LENGTH_SHORT).show();

        }
        return flag;
    }

    /**
     * Hosts must implement this interface, as onAttach enforces; onButtonPressed is the only
     * caller shown.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }

}
