/*
 * Shows the treatment selected in the clinic-settings wizard in name and price fields. On update
 * it sends the new name and cost to the server, stores them in the local treatments table, and
 * moves the wizard to the treatment list. Nothing is sent while no treatment is selected. The host
 * must be a ClinicSettingsActivity that implements OnFragmentInteractionListener.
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
import com.app.jitya.dbAdapters.TreateMentsDbAdapter;
import com.app.jitya.models.Treatment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wizard page 6: edits the treatment chosen in the wizard's treatment list
 * (ClinicSettingsActivity.getEditTreatments) and returns to that list (4). The pager also builds
 * this page before any treatment is chosen; the treatment is then null and the fields stay empty.
 */
public class ClinicSetEditTreatment extends Fragment {

    private View mView;
    private EditText edtTreatmentName, edtTreatmentPrice;
    private Treatment treatment;
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private OnFragmentInteractionListener mListener;

    public ClinicSetEditTreatment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_treatments_add_edit, container, false);
        edtTreatmentName = (EditText) mView.findViewById(R.id.edtTreatmentName);
        edtTreatmentPrice = (EditText) mView.findViewById(R.id.edtTreatmentPrice);
        Button btnUpdateTreatement = (Button) mView.findViewById(R.id.btnUpdateTreatement);
        btnUpdateTreatement.setText("UPDATE");
        btnUpdateTreatement.setOnClickListener(updateListner);

        // Read once when the view is created; a later selection shows only after the view is
        // rebuilt.
        treatment = ((ClinicSettingsActivity) getActivity()).getEditTreatments();
        if (treatment != null) {
            edtTreatmentName.setText(treatment.getName());
            // The cost is held as text and shown as it is.
            edtTreatmentPrice.setText(treatment.getCost());
        }
        return mView;
    }

    View.OnClickListener updateListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestEditTreatment();
            ApiServiceFactory.hideKeyboard(getActivity());
        }
    };

    private void requestEditTreatment() {
        // With no treatment selected, the tap does nothing and shows no message.
        if (treatment == null || !isTreatmFieldnotempty()) {
            return;
        }
        if (!ApiServiceFactory.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.msg_connect_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        // Sent exactly as typed. Trimming in isTreatmFieldnotempty affects only the emptiness
        // check.
        final String name = edtTreatmentName.getText().toString();
        final String cost = edtTreatmentPrice.getText().toString();
        String sessionId = ApiServiceFactory.getsessionId(getActivity());
        apiService.requestEditTreatment("editTreatment", sessionId, name, cost, treatment.getId())
                .clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String str = response.body().string();
                    // Any non-empty reply is treated as success without being parsed.
                    if (str != null && str.length() > 0) {
                        // Updates the fragment's treatment object in place, then writes it back as
                        // a one-item list so the row with its id is updated.
                        treatment.setName(name);
                        treatment.setCost(cost);
                        List<Treatment> treatmentList = new ArrayList<>();
                        treatmentList.add(treatment);
                        new TreateMentsDbAdapter().insertOrUpdate(treatmentList);
                        Toast.makeText(getActivity(), "Treatment Edit Success", Toast.LENGTH_SHORT).show();
                        ClinicSettingsActivity clinicSettingsActivity = (ClinicSettingsActivity) getActivity();
                        // The same edit flag is cleared here as on the doctor page before moving
                        // to page 4.
                        clinicSettingsActivity.isDoctorEditView = false;
                        clinicSettingsActivity.updateNextFragment(4);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Shown only when reading the body or storing the row throws, and only while
                    // the fragment is still attached.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Treatment Edit Failed", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Both fields are required. Example: a name with an empty price shows required_treatment_price
     * and returns false.
     */
    private boolean isTreatmFieldnotempty() {
        if (edtTreatmentName.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), R.string.required_treatment, Toast.LENGTH_SHORT).show();
        } else if (edtTreatmentPrice.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), R.string.required_treatment_price, Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the listener throws, so this page fails at attach time.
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
