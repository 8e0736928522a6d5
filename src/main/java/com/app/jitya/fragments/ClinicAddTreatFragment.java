/*
 * Adds a treatment from the treatment form by checking the name and price, checking the network,
 * and then posting "addTreatment" with the session id, name and price. Any non-empty reply body
 * counts as success. The treatment is stored locally, with the id from "ide" if present, and the
 * host moves to wizard page 4. An empty body also toasts an error, and any outcome other than
 * success brings the submit button back.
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

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wizard page 2: adds the first treatment of the clinic. On a non-empty reply the treatment is
 * stored locally and the wizard moves to the treatment list (4). The host must be a
 * ClinicSettingsActivity.
 */
public class ClinicAddTreatFragment extends Fragment {

    private View mView;
    private EditText edtTreatmentName, edtTreatmentPrice;
    /**
     * This is hidden during a request so the same treatment is not submitted twice, and shown
     * again on every outcome except success.
     */
    private Button btnUpdateTreatement;
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private OnFragmentInteractionListener mListener;

    public ClinicAddTreatFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_treatments_add_edit, container, false);
        edtTreatmentName = (EditText) mView.findViewById(R.id.edtTreatmentName);
        edtTreatmentPrice = (EditText) mView.findViewById(R.id.edtTreatmentPrice);
        btnUpdateTreatement = (Button) mView.findViewById(R.id.btnUpdateTreatement);
        // The shared layout's button is relabelled for this submit-only use.
        btnUpdateTreatement.setText("SUBMIT");
        btnUpdateTreatement.setOnClickListener(submitListner);
        return mView;
    }

    View.OnClickListener submitListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden after the request attempt, even when validation stopped it.
            requestAddTreatment();
            ApiServiceFactory.hideKeyboard(getActivity());
        }
    };

    private void requestAddTreatment() {
        if (!isTreatmFieldnotempty()) {
            return;
        }
        if (!ApiServiceFactory.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.msg_connect_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        final Treatment treatment = new Treatment();
        treatment.setName(edtTreatmentName.getText().toString());
        // The price is kept as the typed, untrimmed text. Nothing here checks that it is a number.
        treatment.setCost(edtTreatmentPrice.getText().toString());
        String sessionId = ApiServiceFactory.getsessionId(getActivity());
        btnUpdateTreatement.setVisibility(View.GONE);
        apiService.requestAddTreatment("addTreatment", sessionId, treatment.getName(), treatment.getCost())
                .clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String str = response.body().string();
                    // Only the body length is checked. A non-empty body is treated as success
                    // whatever its content.
                    if (str != null && str.length() > 0) {
                        try {
                            // A reply without "ide" or that is not JSON leaves the treatment
                            // without an id, and it is stored anyway.
                            treatment.setId(new JSONObject(str).get("ide").toString());
                        } catch (Exception e) {
                        }
                        List<Treatment> treatmentList = new ArrayList<>();
                        treatmentList.add(treatment);
                        // insertOrUpdate takes a list, so the single treatment is wrapped in one.
                        new TreateMentsDbAdapter().insertOrUpdate(treatmentList);
                        // After the toast, the cast to ClinicSettingsActivity switches the wizard
                        // to page 4.
                        Toast.makeText(getActivity(), "Treatment Added Successfully", Toast.LENGTH_SHORT).show();
                        ((ClinicSettingsActivity) getActivity()).updateNextFragment(4);
                    } else {
                        btnUpdateTreatement.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), "Treatment Add Error", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // This catches cases such as a null body on an error reply. The button comes
                    // back with no message.
                    btnUpdateTreatement.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                btnUpdateTreatement.setVisibility(View.VISIBLE);
            }
        });
    }

    private boolean isTreatmFieldnotempty() {
        // Both checks trim. Only the first missing field is toasted.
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
