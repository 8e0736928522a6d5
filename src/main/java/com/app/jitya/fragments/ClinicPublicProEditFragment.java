/*
 * Lets the user edit a clinic's public profile and save it to the server and the local database.
 * initViews binds the form, takes the clinic record from the hosting DashboardActivity, fills the
 * fields, builds the state spinner from a resource array, and fetches the speciality options so
 * the stored specialities can be preselected. The done item in the options menu runs
 * requestEditClinicDetails, which checks the name and mobile number with isnotempty, reads every
 * field and sends an editClinic request with the session id from shared preferences. On a
 * "Success" reply the same clinic record gets the values that were sent, is inserted through
 * ClidetailsDbAdapter, and the activity is asked to update its display. Both network calls share
 * the progressDialog field, which is shown while a call is pending and dismissed in every
 * callback.
 */
package com.app.jitya.fragments;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.app.jitya.models.SpecialityOptionsModel;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClinicPublicProEditFragment extends Fragment {
    /**
     * Bundle keys used by newInstance to store the two string arguments and by onCreate to read
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private View mView;
    /**
     * Form inputs for the clinic's text fields; they are bound in initViews and read back as
     * strings when saving.
     */
    private EditText edt_editclinic_name = null,edt_editclinic_address1 = null,edt_editclinic_address2 = null,edt_editclinic_city = null,
            edt_editclinic_email = null,edt_editclinic_area = null,edt_editclinic_cnumber = null,edt_editclinic_landnumber = null;
    private MultiSpinnerSearch spn_editclinic_country = null;
    private EditText edt_editclinic_pincode = null,edt_editclinic_landmark = null,edt_editclinic_csmsnumber,edt_Cilnic_stdcode,edt_Cilnic_websit_address;
    /**
     * Clinic record taken from DashboardActivity; it fills the form and, after a successful save,
     * receives the new values before being inserted into the database.
     */
    private Clidetail clidetail;
    private Spinner spn_editclinic_state;
    private TextView txt_Cilnic_Lat, txt_Cilnic_Lon;
    private Button btn_Showmap,btn_add_speciality;

    private MultiSpinnerSearch spn_Cilnic_Speciality;
    private LinearLayout lay_clinic_state_spn,lay_clinic_state_edt;
    private EditText edt_editclinic_state;
    /**
     * Coordinates copied from the clinic record when it has them; requestEditClinicDetails uses
     * its own locals of the same names, read from the latitude and longitude TextViews.
     */
    private String latitue, longitude;

    /**
     * Shared by the speciality load and the save request; each call creates a new dialog and
     * stores it here, and its callbacks dismiss whatever this field holds at that moment.
     */
    private ProgressDialog progressDialog;

    /**
     * Request code passed to startActivityForResult when the place picker is launched, so the
     * picker's result can be told apart from other activity results.
     */
    private static final int PLACE_PICKER_REQUEST = 1020;
    /**
     * Both Retrofit service interfaces are obtained once, when the fragment instance is
     * constructed, and reused for every call.
     */
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private ApiServiceFactory.APiSpecialities aPiSpecialities = ApiServiceFactory.getApiSpeciality();

    public ClinicPublicProEditFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ClinicPublicProEditFragment.
     */
    public static ClinicPublicProEditFragment newInstance(String param1, String param2) {
        // Arguments go into the fragment's Bundle rather than fields, so Android can restore them
        // when it recreates the fragment.
        ClinicPublicProEditFragment fragment = new ClinicPublicProEditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built with the empty constructor rather
        // than newInstance, so both params stay null in that case.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_clinic_details_edit, container, false);

        // Without this flag Android never calls onCreateOptionsMenu, and the done item that
        // triggers the save would not appear.
        setHasOptionsMenu(true);
        initViews();
        return mView;
    }

    private void initViews(){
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
        lay_clinic_state_spn = (LinearLayout) mView.findViewById(R.id.lay_clinic_state_spn);
        lay_clinic_state_edt = (LinearLayout) mView.findViewById(R.id.lay_clinic_state_edt);
        edt_Cilnic_stdcode = (EditText) mView.findViewById(R.id.edt_Cilnic_stdcode);
        edt_editclinic_csmsnumber = (EditText) mView.findViewById(R.id.edt_editclinic_csmsnumber);
        edt_Cilnic_websit_address = (EditText) mView.findViewById(R.id.edt_Cilnic_websit_address);
        txt_Cilnic_Lat = (TextView) mView.findViewById(R.id.txt_Cilnic_Lat);
        txt_Cilnic_Lon = (TextView) mView.findViewById(R.id.txt_Cilnic_Lon);
        btn_add_speciality = (Button) mView.findViewById(R.id.btn_add_speciality);
        btn_Showmap = (Button) mView.findViewById(R.id.btn_Showmap);
        btn_add_speciality.setOnClickListener(showSpecialites);
        btn_Showmap.setOnClickListener(showMapListner);
        // The cast requires the fragment to be hosted by DashboardActivity; any other host throws
        // ClassCastException here.
        clidetail = ((DashboardActivity) getActivity()).getEditClinicDetails();
        // Fields are filled and specialities fetched only for a record that exists and has a
        // clinic id; otherwise the form stays blank and the state spinner gets no adapter.
        if(clidetail != null && clidetail.getClinicid() != null) {
            // Each getter is null-checked so a missing value shows as an empty field instead of
            // reaching setText as null.
            edt_editclinic_name.setText(clidetail.getCname() == null ? "" : clidetail.getCname());
            edt_editclinic_address1.setText(clidetail.getAddress1() == null ? "" : clidetail.getAddress1());
            edt_editclinic_address2.setText(clidetail.getAddress2() == null ? "" : clidetail.getAddress2());
            edt_editclinic_city.setText(clidetail.getCity() == null ? "" : clidetail.getCity());
            edt_editclinic_email.setText(clidetail.getEmail() == null ? "" : clidetail.getEmail());
            edt_editclinic_landnumber.setText(clidetail.getLnumber() == null ? "" : clidetail.getLnumber());
            // The state spinner is built here, with the stored state preselected, instead of
            // calling setText like the other fields.
            setClinicStateApater((clidetail.getState() == null ? "" : clidetail.getState()), (clidetail.getCountry() == null ? "" : clidetail.getCountry()));
            edt_editclinic_pincode.setText(clidetail.getPincode() == null ? "" : clidetail.getPincode());
            edt_editclinic_area.setText(clidetail.getArea() == null ? "" : clidetail.getArea());
            edt_editclinic_cnumber.setText(clidetail.getCnumber() == null ? "" : clidetail.getCnumber());
            edt_editclinic_landmark.setText(clidetail.getLandmark() == null ? "" : clidetail.getLandmark());
            edt_editclinic_csmsnumber.setText(clidetail.getSmsNumber() == null ? "" : clidetail.getSmsNumber());
            edt_Cilnic_websit_address.setText(clidetail.getWebsitAddr() == null ? "" : clidetail.getWebsitAddr());
            // Coordinates are shown only when a latitude is present and the longitude is
            // non-empty; otherwise both labels are hidden.
            if (clidetail.getLatitue() != null && clidetail.getLongitude().length() > 0) {
                latitue = clidetail.getLatitue();
                longitude = clidetail.getLongitude();
                txt_Cilnic_Lat.setText(latitue);
                txt_Cilnic_Lon.setText(longitude);
                txt_Cilnic_Lat.setVisibility(View.VISIBLE);
                txt_Cilnic_Lon.setVisibility(View.VISIBLE);
            } else {
                txt_Cilnic_Lat.setVisibility(View.GONE);
                txt_Cilnic_Lon.setVisibility(View.GONE);
            }

            // The speciality list is requested only when a network is available; otherwise a toast
            // asks the user to connect and the speciality spinner stays empty.
            if(ApiServiceFactory.isNetworkAvailable(getActivity())) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading...");
                // Not cancelable, so the dialog blocks the screen until one of the callbacks below
                // dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();

                // clone() gives a fresh Call each time, because a Retrofit Call object can be
                // executed only once.
                Call<ResponseBody> call = aPiSpecialities.getClinicSpeciality().clone();
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Dismissed before parsing so the dialog closes on every path, including
                        // the exception branch.
                        progressDialog.dismiss();
                        try{
                            // A null body, for example on an error HTTP status, throws here and is
                            // reported by the catch below as an error loading specialities.
                            String str = response.body().string().toString();
                            if(str != null){
                                SpecialityOptionsModel specialityModel = new Gson().fromJson(str, SpecialityOptionsModel.class);
                                // The stored speciality string, possibly comma separated, is
                                // matched against the options returned by the server to decide
                                // which entries start checked.
                                setSpecialityAdapter((clidetail.getSpeciality() == null ? "" : clidetail.getSpeciality()), specialityModel);

                            }
                        }catch (Exception e){
                            Toast.makeText(getActivity(), "Error loading specialities", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressDialog.dismiss();
                        Toast.makeText(getActivity(), "Error loading specialities", Toast.LENGTH_SHORT).show();
                    }
                });
            }else{
                ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the edit_doctors menu, whose edit_done_doctors item starts the save.
        inflater.inflate(R.menu.edit_doctors, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int clickId = item.getItemId();

        // Only the done item triggers a save; every item is still passed on to the superclass so
        // other handlers can act on it.
        if (clickId == R.id.edit_done_doctors) {
            requestEditClinicDetails();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The add-speciality button has no list of its own; it opens the multi-select spinner by
     * simulating a click on it.
     */
    View.OnClickListener showSpecialites = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            spn_Cilnic_Speciality.performClick();

        }
    };

    private void requestEditClinicDetails(){
        // The session id defaults to null when none is stored, and is passed to the request as it
        // is.
        SharedPreferences mPrefs = ApiServiceFactory.getPreferences(getActivity());
        String sessionid = mPrefs.getString("sessionid", null);
        // The locals latitue and longitude shadow the fields of the same names, so the coordinates
        // sent are the ones currently shown in the TextViews.
        String request = "editClinic", clinicname, claddress, claddress2, clcity, clstate, clcountry, cllandline, clmobile, clemail, clwebsite, clarea, clpincode, cllandmark, clSmsnumber, clspeciality, latitue, longitude;
        // Validation runs before the network check, so an empty name or mobile number gives its
        // own toast even when offline.
        if(isnotempty()) {
            if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                // getSelectedItem needs the adapter that setClinicStateApater installs, which
                // happens only when initViews found a clinic record.
                clstate = spn_editclinic_state.getSelectedItem().toString();
                // The landline is the STD code followed directly by the number, with no separator;
                // for example "022" and "2345678" give "0222345678".
                cllandline = edt_Cilnic_stdcode.getText().toString()+edt_editclinic_landnumber.getText().toString();
                clpincode = edt_editclinic_pincode.getText().toString();
                clinicname = edt_editclinic_name.getText().toString();
                claddress = edt_editclinic_address1.getText().toString();
                claddress2 = edt_editclinic_address2.getText().toString();
                clcity = edt_editclinic_city.getText().toString();
                clemail = edt_editclinic_email.getText().toString();
                clarea = edt_editclinic_area.getText().toString();
                clmobile = edt_editclinic_cnumber.getText().toString();
                cllandmark = edt_editclinic_landmark.getText().toString();
                // The specialities are taken from the text of the multi-select spinner's selected
                // item, not from the KeyPairBoolData list built in setSpecialityAdapter.
                clspeciality = spn_Cilnic_Speciality.getSelectedItem().toString();
                latitue = txt_Cilnic_Lat.getText().toString();
                longitude = txt_Cilnic_Lon.getText().toString();
                clSmsnumber = edt_editclinic_csmsnumber.getText().toString();
                // Country is always sent empty, and the same empty value is stored on the record
                // after a successful save.
                clcountry = "";
                clwebsite = edt_Cilnic_websit_address.getText().toString();

                progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Loading...");
                progressDialog.setCancelable(false);
                progressDialog.show();

                // Arguments are positional, so their order must match the parameter order of
                // ApiService.requestEditClinicDetails exactly.
                Call<ResponseBody> call = apiService.requestEditClinicDetails(request,sessionid,clinicname,clmobile,cllandline,clemail,claddress,claddress2,clcity,clarea,clpincode,clstate,
                        cllandmark,clSmsnumber,clcountry,latitue,longitude,clspeciality,clwebsite,"","").clone();
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        progressDialog.dismiss();
                        try{
                            String str = response.body().string().toString();
                            // An empty body is ignored without any toast, leaving the form as it
                            // is.
                            if((str != null) & (str.length() > 0)) {
                                JSONObject jsonObject = new JSONObject(str);
                                // The reply must hold a "success" key whose value is exactly
                                // "Success"; a missing key makes JSONObject.get throw, which ends
                                // in the error toast.
                                if (jsonObject.get("success").equals("Success")) {
                                    // The callback writes back the values it captured when the
                                    // request was sent, so the record matches what the server
                                    // accepted even if the form is edited while the request is
                                    // pending.
                                    clidetail.setCname(clinicname);
                                    clidetail.setState(clstate);
                                    clidetail.setCnumber(clmobile);
                                    clidetail.setEmail(clemail);
                                    clidetail.setPincode(clpincode);
                                    clidetail.setCity(clcity);
                                    clidetail.setAddress1(claddress);
                                    clidetail.setAddress2(claddress2);
                                    clidetail.setArea(clarea);
                                    clidetail.setLnumber(cllandline);
                                    clidetail.setLandmark(cllandmark);
                                    clidetail.setLatitue(latitue);
                                    clidetail.setLongitude(longitude);
                                    clidetail.setSmsNumber(clSmsnumber);
                                    clidetail.setCountry("");
                                    clidetail.setSpeciality(clspeciality);
                                    clidetail.setWebsitAddr(clwebsite);
                                    Toast.makeText(getActivity(), "Clinic Updated Success", Toast.LENGTH_SHORT).show();
                                    // The updated record is saved locally only after the server
                                    // confirms it, keeping the local copy in step with the server.
                                    new ClidetailsDbAdapter().insert(clidetail);
                                    ((DashboardActivity) getActivity()).updateDisplay(70);
                                } else {
                                    Toast.makeText(getActivity(), "Error During Clinic Update" , Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        catch (Exception e){
                            // Covers a null body, malformed JSON and a missing "success" key; each
                            // shows the same update error.
                            Toast.makeText(getActivity(), "Error During Clinic Update" , Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressDialog.dismiss();
                        // Runs on transport failures such as a timeout or no connection, so no
                        // reply was parsed and the clinic record is left unchanged.
                        Toast.makeText(getActivity(), "Error During Clinic Update" , Toast.LENGTH_SHORT).show();
                    }
                });

            }else{
                Toast.makeText(getActivity(), getString(R.string.msg_connect_internet), Toast.LENGTH_SHORT).show();
            }
        }



    }
    /**
     * Checks run in order and stop at the first failure, so only one toast appears; text made only
     * of spaces counts as empty because of trim(). For example, a name of "  " shows
     * required_docName and returns false without checking the mobile number.
     */
    private boolean isnotempty(){
        boolean isvalid = false;
        if(edt_editclinic_name.getText().toString().trim().equals("")){
            Toast.makeText(getActivity(), R.string.required_docName, Toast.LENGTH_SHORT).show();
        }else if(edt_editclinic_cnumber.getText().toString().trim().equals("")){
            Toast.makeText(getActivity(), R.string.required_sms_mobile, Toast.LENGTH_SHORT).show();
        }else{
            isvalid = true;
        }
        return isvalid;
    }
    /**
     * Opens the Google Play Services place picker; its result comes back to onActivityResult under
     * PLACE_PICKER_REQUEST. When Play Services is missing or needs repair, the exception is
     * printed and no picker opens.
     */
    View.OnClickListener showMapListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            try {
                startActivityForResult(builder.build(getActivity()), PLACE_PICKER_REQUEST);
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds one unchecked KeyPairBoolData per server option, then checks those matching spt; with
     * an empty spt every option stays unchecked.
     */
    private void setSpecialityAdapter(String spt, SpecialityOptionsModel cspecialityoptions){
        List<KeyPairBoolData> optionList = new ArrayList<>();

        if(spt.length() > 0) {
            for (String spaciality : cspecialityoptions.getCspecialityoptions()) {
                KeyPairBoolData option = new KeyPairBoolData();
                option.setSelected(false);
                option.setName(spaciality);
                optionList.add(option);
            }
            // For a comma-separated value, each option is compared with every part after trimming
            // both sides and ignoring case. For example, spt "Dental, Ortho" with options Dental,
            // ENT and Ortho checks Dental and Ortho and leaves ENT unchecked.
            if (spt.contains(",")) {
                String[] spec = spt.split(",");
                for (int i = 0; i < optionList.size(); i++) {
                    String comparestr = optionList.get(i).getName();
                    for (String spe : spec) {
                        if (comparestr.trim().equalsIgnoreCase(spe.trim())) {
                            optionList.get(i).setSelected(true);
                            break;
                        }

                    }
                }
            } else {
                // single speciality: mark it in the list built above
                for (KeyPairBoolData option : optionList) {
                    // A single value is matched ignoring case but without trimming, so "dental"
                    // checks "Dental" while " Dental" checks nothing.
                    if (option.getName().equalsIgnoreCase(spt)) {
                        option.setSelected(true);
                    }
                }
            }
        }else {
            for (String spaciality : cspecialityoptions.getCspecialityoptions()) {
                KeyPairBoolData option = new KeyPairBoolData();
                option.setSelected(false);
                option.setName(spaciality);
                optionList.add(option);
            }
        }



        // The listener is empty, so selection changes are not recorded here;
        // requestEditClinicDetails reads the spinner directly when saving.
        spn_Cilnic_Speciality.setItems(optionList, -1, new SpinnerListener() {
            @Override
            public void onItemsSelected(List<KeyPairBoolData> items, boolean isSelected) {

            }
        });

        spn_Cilnic_Speciality.setSelected(true);
    }

    /**
     * Shows the state spinner layout and hides the free-text state layout, then fills the spinner
     * from the State_array resource.
     */
    private void setClinicStateApater(String stat, String country){
        lay_clinic_state_edt.setVisibility(View.GONE);
        lay_clinic_state_spn.setVisibility(View.VISIBLE);
        String[] stateNames = getActivity().getResources().getStringArray(R.array.State_array);


        ArrayAdapter stateAdapter = new ArrayAdapter(getActivity(), R.layout.spn_custom_dropdown, stateNames);
        stateAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_editclinic_state.setAdapter(stateAdapter);
        // With an empty stored state the spinner keeps its default first entry; otherwise the
        // entry is found by exact, case-sensitive match on the state name.
        if(stat.length() > 0){
            List<String> stat_array = new ArrayList<>();
            for(String s: stateNames){
                stat_array.add(s);
            }
            spn_editclinic_state.setSelection(stat_array.indexOf(stat));


        }

    }
}
