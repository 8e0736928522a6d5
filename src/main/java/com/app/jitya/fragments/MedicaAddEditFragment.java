/*
 * Lets the user type a medication name and saves it either as a new entry or as a rename.
 * onCreateView takes the name being edited from DashboardActivity into editMedication and
 * pre-fills the field. The save listener trims the name and checks it and the network.
 * requestSaveMedication then picks the add or the edit request by whether editMedication is empty,
 * enqueues it, and on a "Success" reply tells the host to switch to code 39.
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

import androidx.fragment.app.Fragment;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen 40: adds a medication, or renames the one DashboardActivity.getEditMedicaDetails names.
 * Medications are kept by name, so an empty or null name there means add. Success returns to the
 * list (39).
 */
public class MedicaAddEditFragment extends Fragment {

    private View mView;
    private EditText edt_medication_name;
    /**
     * Fixed when the view is created and decides both the pre-fill and which request is sent. It
     * is the old name the edit request identifies, while the field holds the new one.
     */
    private String editMedication;
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private OnFragmentInteractionListener mListener;

    public MedicaAddEditFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_medica_add_edit, container, false);
        edt_medication_name = (EditText) mView.findViewById(R.id.edt_medication_name);
        Button btn_medication_save = (Button) mView.findViewById(R.id.btn_medication_save);
        btn_medication_save.setOnClickListener(saveListner);
        // Requires DashboardActivity as host. The value is read on every view creation, so the
        // screen uses whatever the activity holds at that moment.
        editMedication = ((DashboardActivity) getActivity()).getEditMedicaDetails();
        if (!TextUtils.isEmpty(editMedication)) {
            edt_medication_name.setText(editMedication);
        }
        return mView;
    }

    View.OnClickListener saveListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ApiServiceFactory.hideKeyboard(getActivity());
            // Trimmed before both the empty check and sending, so "  Paracetamol " is saved as
            // "Paracetamol".
            String name = edt_medication_name.getText().toString().trim();
            if (name.equals("")) {
                ApiServiceFactory.showToast(getActivity(), getString(R.string.frag_required_medication));
            } else if (!ApiServiceFactory.isNetworkAvailable(getActivity())) {
                ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
            } else {
                requestSaveMedication(name);
            }
        }
    };

    private void requestSaveMedication(String name) {
        String sessionId = ApiServiceFactory.getsessionId(getActivity());
        Call<ResponseBody> call;
        if (TextUtils.isEmpty(editMedication)) {
            call = apiService.requestAddMedication("addmedication", sessionId, name);
        } else {
            // The old name comes first and the new name second. Saving the unchanged text still
            // sends an edit request.
            call = apiService.requestEditMedication("editmedication", sessionId, editMedication, name);
        }
        call.clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.getString("success").equals("Success")) {
                        ApiServiceFactory.showToast(getActivity(), "Medication Saved Successfully");
                        // Relies on mListener, set in onAttach and cleared in onDetach, to move
                        // the host to the medication list.
                        mListener.updateDisplay(39);
                    } else {
                        // optString gives an empty string when the reply has no "error" key, so
                        // the toast can be blank.
                        ApiServiceFactory.showToast(getActivity(), jsonObject.optString("error"));
                    }
                } catch (Exception e) {
                    // A body that is not a JSON object, or one without a "success" key, ends here
                    // and is only logged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement this fragment's own interface, including updateDisplay,
        // otherwise attaching throws.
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
     * Implemented by DashboardActivity; updateDisplay switches its screen by code.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);

        void updateDisplay(int pos);
    }
}
