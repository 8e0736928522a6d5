/*
 * Shows the doctor selected in the clinic-settings wizard in name, mobile and email fields. On
 * update it sends the edit to the server together with the doctor's locally stored colour and the
 * picked country. After a reply it writes the new values into the local doctor row and moves the
 * wizard to the doctor list. The host must be a ClinicSettingsActivity that also implements
 * OnFragmentInteractionListener.
 */
package com.app.jitya.fragments;

import android.content.Context;
import android.os.Bundle;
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
import com.app.jitya.dbAdapters.DoctorsDbAdatper;
import com.app.jitya.models.Doctors;
import com.hbb20.CountryCodePicker;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wizard page 5: edits the doctor chosen in the wizard's doctor list
 * (ClinicSettingsActivity.getEditDocDetials) and returns to that list (3). The pager also builds
 * this page before any doctor is chosen; the fields then stay empty.
 */
public class ClinicSetEditFragment extends Fragment {

    private View mView;
    private EditText edtDocName, edtDocMobile, edtDocEmail;
    private CountryCodePicker country_Code_add_doc;
    /**
     * A snapshot taken when the view is created. A null id means no doctor has been chosen, and
     * requestEditDoctor then does nothing.
     */
    private Doctors doctors;
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private OnFragmentInteractionListener mListener;

    public ClinicSetEditFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_doctors_edit_details, container, false);
        edtDocName = (EditText) mView.findViewById(R.id.edtDocName);
        edtDocMobile = (EditText) mView.findViewById(R.id.edtDocMobile);
        edtDocEmail = (EditText) mView.findViewById(R.id.edtDocEmail);
        country_Code_add_doc = (CountryCodePicker) mView.findViewById(R.id.country_Code_add_doc);
        // The colour picker is hidden, and the colour is taken from the local database instead.
        mView.findViewById(R.id.imgbtn_colorpicker).setVisibility(View.GONE);
        Button btnUpdate = (Button) mView.findViewById(R.id.btnUpdate);
        btnUpdate.setText("UPDATE");
        btnUpdate.setOnClickListener(updateListner);

        // A copy holding name, email, number and id; never null.
        doctors = ((ClinicSettingsActivity) getActivity()).getEditDocDetials();
        edtDocName.setText(doctors.getName());
        edtDocMobile.setText(doctors.getNumber());
        edtDocEmail.setText(doctors.getEmail());
        return mView;
    }

    /**
     * The keyboard is hidden after every tap, even when validation stops the request.
     */
    View.OnClickListener updateListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestEditDoctor();
            ApiServiceFactory.hideKeyboard(getActivity());
        }
    };

    private void requestEditDoctor() {
        // A null id returns without any message. Otherwise isDocFiledNotEmpty shows a toast for
        // the first empty required field.
        if (doctors.getId() == null || !isDocFiledNotEmpty()) {
            return;
        }
        if (!ApiServiceFactory.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.msg_connect_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        final String name = edtDocName.getText().toString();
        final String mobile = edtDocMobile.getText().toString();
        final String email = edtDocEmail.getText().toString();
        // Sends the picker's country name code, not its dialling code.
        String countryCode = country_Code_add_doc.getSelectedCountryNameCode();
        final DoctorsDbAdatper doctorsDbAdatper = new DoctorsDbAdatper();
        // The wizard has no colour picker, so the doctor's stored colour is sent back unchanged.
        String color = doctorsDbAdatper.getDocAppColor(doctors.getId());
        String sessionId = ApiServiceFactory.getsessionId(getActivity());
        // A doctor with no stored colour is sent an empty string.
        apiService.requestEditDoctor("editDoctor", sessionId, name, mobile, email, doctors.getId(),
                color == null ? "" : color, countryCode).clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String str = response.body().string();
                    // Any non-empty body counts as success; its content is not parsed.
                    if (str != null && str.length() > 0) {
                        // The stored row is updated in place so its other columns are kept.
                        Doctors stored = doctors;
                        // Looks up the stored row by id. If the list is null or has no match, the
                        // wizard's copy is written instead, so the row is still saved.
                        List<Doctors> allDoctors = doctorsDbAdatper.getDoctors();
                        if (allDoctors != null) {
                            for (Doctors doc : allDoctors) {
                                if (doctors.getId().equals(doc.getId())) {
                                    stored = doc;
                                    break;
                                }
                            }
                        }
                        // Only name, number and email change; other columns of the found row keep
                        // their stored values.
                        stored.setName(name);
                        stored.setNumber(mobile);
                        stored.setEmail(email);
                        List<Doctors> doctorsList = new ArrayList<>();
                        doctorsList.add(stored);
                        doctorsDbAdatper.insertOrUpdate(doctorsList);
                        Toast.makeText(getActivity(), "Doctor Edit Success", Toast.LENGTH_SHORT).show();
                        ClinicSettingsActivity clinicSettingsActivity = (ClinicSettingsActivity) getActivity();
                        // The edit flag is cleared before switching, so the wizard treats page 3
                        // as a normal list view.
                        clinicSettingsActivity.isDoctorEditView = false;
                        clinicSettingsActivity.updateNextFragment(3);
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

    /**
     * Trims only for the emptiness test; the values sent are untrimmed. Email is optional.
     * Example: a name of "  " shows required_docName and returns false.
     */
    private boolean isDocFiledNotEmpty() {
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
        // The host must implement the listener, or attaching fails with a RuntimeException.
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
