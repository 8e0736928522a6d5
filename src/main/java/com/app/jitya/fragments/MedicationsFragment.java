/*
 * Fetches the clinic's medication names each time the view is created and lists them, or shows an
 * empty-state text when there are none. onCreateView sets up the RecyclerView and, given a
 * network, calls getMedications. That method shows a non-cancelable progress dialog and enqueues
 * the request. The callback dismisses the dialog, maps the body with Gson to MedicationListModel,
 * and installs an AddEditListAdapter in mode 2 over the names.
 */
package com.app.jitya.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.adapters.AddEditListAdapter;
import com.app.jitya.models.MedicationListModel;
import com.google.gson.Gson;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen 39: the clinic's medication master list (names only). Rows edit (screen 40) and delete
 * through AddEditListAdapter type 2; the activity's floating button adds (screen 40).
 */
public class MedicationsFragment extends Fragment {

    private View mView;
    private RecyclerView recycler_medications;
    private TextView txt_medications_empty;
    private ProgressDialog progressDialog;
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private OnFragmentInteractionListener mListener;

    public MedicationsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_medications, container, false);
        recycler_medications = (RecyclerView) mView.findViewById(R.id.recycler_medications);
        // A RecyclerView shows no rows until it has a layout manager; this one stacks them
        // vertically.
        recycler_medications.setLayoutManager(new LinearLayoutManager(getActivity()));
        txt_medications_empty = (TextView) mView.findViewById(R.id.txt_medications_empty);
        // Offline, no request is made and neither the list nor the empty text changes.
        if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
            getMedications();
        } else {
            ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
        }
        return mView;
    }

    private void getMedications() {
        progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        String sessionId = ApiServiceFactory.getsessionId(getActivity());
        // The action "getmedications" is sent with the stored session id. clone() yields a fresh
        // Call that can be enqueued.
        apiService.requestMedicationsDetail("getmedications", sessionId).clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Closed first, so the dialog goes away whatever the parsing below does.
                progressDialog.dismiss();
                try {
                    String result = response.body().string();
                    MedicationListModel medicationListModel = new Gson().fromJson(result, MedicationListModel.class);
                    List<String> medications = medicationListModel.getMedications();
                    // A null list (key absent from the reply) and an empty list both count as
                    // empty. In that case no adapter is set.
                    if (medications == null || medications.isEmpty()) {
                        txt_medications_empty.setVisibility(View.VISIBLE);
                    } else {
                        txt_medications_empty.setVisibility(View.GONE);
                        // A new adapter is built on each load and replaces any earlier one.
                        recycler_medications.setAdapter(new AddEditListAdapter(getActivity(), medications, 2));
                    }
                } catch (Exception e) {
                    // A body Gson cannot map ends here after the dialog has closed. Neither the
                    // list nor the empty text changes.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching throws a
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
