/*
 * Adds a doctor from the doctor edit form by checking the name and mobile, checking the network,
 * and then posting "addDoctor" with the session id, the form values, an empty fifth argument and
 * the picker's country name code. Any non-empty reply body counts as success. The doctor is then
 * written to the local doctors table, with the id from "ide" if present, and the host moves to
 * wizard page 3. An empty body, an exception or a failed call brings the submit button back for
 * another try.
 */
package com.app.jitya.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.ClinicSettingsActivity;
import com.app.jitya.dbAdapters.ClidetailsDbAdapter;
import com.app.jitya.dbAdapters.DoctorsDbAdatper;
import com.app.jitya.models.Doctors;
import com.hbb20.CountryCodePicker;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wizard page 1: adds the first doctor of the clinic. On a non-empty reply the doctor is stored
 * locally and the wizard moves to the doctor list (3). The host must be a ClinicSettingsActivity.
 */
public class ClinicAddDocFragment extends Fragment {

    private View mView;
    private EditText edtDocName, edtDocMobile, edtDocEmail;
    private CountryCodePicker country_Code_add_doc;
    /**
     * This is hidden while a request runs and shown again on every outcome except success.
     */
    private Button btnUpdate;
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private OnFragmentInteractionListener mListener;

    public ClinicAddDocFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Same form as the dashboard's doctor screen; the wizard sends no appointment colour, so
        // the colour button is hidden.
        mView = inflater.inflate(R.layout.fragment_doctors_edit_details, container, false);
        edtDocName = (EditText) mView.findViewById(R.id.edtDocName);
        edtDocMobile = (EditText) mView.findViewById(R.id.edtDocMobile);
        edtDocEmail = (EditText) mView.findViewById(R.id.edtDocEmail);
        country_Code_add_doc = (CountryCodePicker) mView.findViewById(R.id.country_Code_add_doc);
        btnUpdate = (Button) mView.findViewById(R.id.btnUpdate);
        mView.findViewById(R.id.imgbtn_colorpicker).setVisibility(View.GONE);
        btnUpdate.setText("SUBMIT");
        btnUpdate.setOnClickListener(submitListner);
        // The clinic's stored code preselects the picker; without one it keeps its default.
        try {
            // The phone code is read from the clinic details stored locally. Any exception while
            // reading is ignored.
            String phoneCode = new ClidetailsDbAdapter().getClidetail().getPhoneCode();
            if (!TextUtils.isEmpty(phoneCode)) {
                // The stored value is used as a country name code, the same kind of code
                // getSelectedCountryNameCode returns when the doctor is sent.
                country_Code_add_doc.setCountryForNameCode(phoneCode);
            }
        } catch (Exception e) {
        }
        return mView;
    }

    View.OnClickListener submitListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden after the request attempt, even when validation stopped it.
            requestAddDoctor();
            ApiServiceFactory.hideKeyboard(getActivity());
        }
    };

    private void requestAddDoctor() {
        if (!isDocFiledNotEmpty()) {
            return;
        }
        if (!ApiServiceFactory.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.msg_connect_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        // The model takes the raw texts. The checks trim, but the stored and sent values do not,
        // so surrounding spaces are kept.
        final Doctors doctors = new Doctors();
        doctors.setName(edtDocName.getText().toString());
        doctors.setNumber(edtDocMobile.getText().toString());
        doctors.setEmail(edtDocEmail.getText().toString());
        // This is a country name code, not a dialling prefix.
        String countryCode = country_Code_add_doc.getSelectedCountryNameCode();
        String sessionId = ApiServiceFactory.getsessionId(getActivity());
        // Hidden while the request runs so the same doctor is not sent twice.
        btnUpdate.setVisibility(View.GONE);
        apiService.requestAddDoctor("addDoctor", sessionId, doctors.getName(), doctors.getNumber(),
                doctors.getEmail(), "", countryCode).clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String str = response.body().string();
                    // Only the body length is checked. A non-empty body is treated as success
                    // whatever its content.
                    if (str != null && str.length() > 0) {
                        // The new id comes under "ide"; without it the doctor is stored with no id.
                        try {
                            doctors.setId(new JSONObject(str).get("ide").toString());
                        } catch (Exception e) {
                        }
                        // insertOrUpdate takes a list, so the single doctor is wrapped in one.
                        List<Doctors> doctorsList = new ArrayList<>();
                        doctorsList.add(doctors);
                        new DoctorsDbAdatper().insertOrUpdate(doctorsList);
                        // The toast comes first, then the cast to ClinicSettingsActivity switches
                        // the wizard to page 3.
                        Toast.makeText(getActivity(), "Doctor Added Successfully", Toast.LENGTH_SHORT).show();
                        ((ClinicSettingsActivity) getActivity()).updateNextFragment(3);
                    } else {
                        btnUpdate.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // This catches cases such as a null body on an error reply. The button comes
                    // back with no message.
                    btnUpdate.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                btnUpdate.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Name, then mobile, must be non-blank; only the first missing one is reported. Email is
     * optional.
     */
    private boolean isDocFiledNotEmpty() {
        // Only the first missing field is toasted.
        if (edtDocName.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), R.string.required_docName, Toast.LENGTH_SHORT).show();
        } else if (edtDocMobile.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), R.string.required_mobile, Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attaching fail.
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
