/*
 * Shows the diagnoses fetched from the server as a vertical list, with pull-to-refresh and a
 * floating button for adding a diagnosis. onCreateView inflates the layout and calls initViews,
 * which wires the widgets and reads the session id, and then starts getSymptomsFromServer. That
 * request sends the session id, parses the JSON body with Gson into a SymptomsModel and keeps only
 * its diagnosis list. setAdapter then turns that list into Treatment rows and binds them through a
 * new AddEditListAdapter. A swipe-to-refresh and setAddDiagnosis both reuse the same fetch, and
 * the hosting activity must be a DashboardActivity that implements OnFragmentInteractionListener.
 */
package com.app.jitya.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.adapters.AddEditListAdapter;
import com.app.jitya.models.SymptomsModel;
import com.app.jitya.models.Treatment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiagnosisAddEditFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View mView;
    private ProgressDialog mProgressDialog;
    private RecyclerView recyclerView_Diagnosis;
    /**
     * Last diagnosis list parsed from the server; stays null until the first successful response.
     */
    private List<SymptomsModel.Diagnosis> diagnosisList;
    /**
     * Rows handed to the adapter; getSymptomsFromServer replaces this with a new list before each
     * fetch, and setAdapter refills it.
     */
    private ArrayList<Treatment> diagnosisRows;
    private String sessionid;
    private FloatingActionButton addNewDiagnos;
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private DashboardActivity dashboardActivity;
    private SwipeRefreshLayout swipeRefreshLayout;

    public DiagnosisAddEditFragment() {

        // Required empty public constructor
    }

    public static DiagnosisAddEditFragment newInstance(String param1, String param2) {
        DiagnosisAddEditFragment fragment = new DiagnosisAddEditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The fragment adds no items to the options menu.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_chief_complaint, container, false);
        initViews();
        // The list is fetched on every view creation, so coming back to this screen reloads it.
        getSymptomsFromServer();
        return mView;
    }

    private void initViews() {
        // The cast throws ClassCastException if the host is not a DashboardActivity, and later
        // steps rely on this reference.
        dashboardActivity = (DashboardActivity) getActivity();
        sessionid = ApiServiceFactory.getsessionId(dashboardActivity);
        recyclerView_Diagnosis = (RecyclerView) mView.findViewById(R.id.recyclerView_Complaints);
        addNewDiagnos = (FloatingActionButton) mView.findViewById(R.id.addNewComplaint);
        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(refreshSwipeListner);
        addNewDiagnos.setOnClickListener(addDiagnosLisnter);

        //Role Based
        String dgnsRole = ApiServiceFactory.getRole(1);
        // A null or empty role leaves the add button visible.
        if (!TextUtils.isEmpty(dgnsRole)) {
            String[] role = dgnsRole.split("-");
            // The role is split on "-", and only its first segment is checked: "0-1" hides the
            // button, while "1-0" keeps it.
            if (role[0].equals("0")) {
                addNewDiagnos.setVisibility(View.GONE);
            }
        }
    }

    SwipeRefreshLayout.OnRefreshListener refreshSwipeListner = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Runs the same fetch as the first load; onItemsLoadComplete stops the refresh spinner
            // once the call returns.
            getSymptomsFromServer();
        }
    };

    View.OnClickListener addDiagnosLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The add dialog opens only with a network connection; otherwise a toast asks the user
            // to connect.
            if (ApiServiceFactory.isNetworkAvailable(dashboardActivity)) {
                ApiServiceFactory.showAddMedicaCustomView(dashboardActivity, "new Diagnosis", 1);
            } else {
                ApiServiceFactory.showToast(dashboardActivity, getString(R.string.msg_connect_internet));
            }

        }
    };

    private void getSymptomsFromServer() {

        diagnosisRows = new ArrayList<Treatment>();
        // A new progress dialog is built for each fetch, and both callback paths dismiss it.
        mProgressDialog = new ProgressDialog(getActivity(), R.style.customProgressDialog);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.show();
        // Retrofit allows a Call to be executed only once, so clone() gives a fresh Call that can
        // be enqueued.
        apiService.requestGetSymptoms("getsymptoms", sessionid).clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    mProgressDialog.dismiss();
                    // A response that is not a success has a null body, so this line throws and
                    // the catch below dismisses the dialog.
                    String mResponse = response.body().string().toString();
                    if (mResponse != null) {
                        Gson gson = new Gson();
                        SymptomsModel symptomsModel = gson.fromJson(mResponse, SymptomsModel.class);
                        // Only the diagnosis part of SymptomsModel is used here.
                        diagnosisList = symptomsModel.getDiagnosisList();

                        setAdapter();
                        onItemsLoadComplete();
                    }
                } catch (Exception e) {
                    mProgressDialog.dismiss();
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the list on screen is left as it was; only the dialog and
                // the refresh spinner are stopped.
                mProgressDialog.dismiss();
                onItemsLoadComplete();
            }
        });
    }

    private void onItemsLoadComplete() {
        // Stop refresh animation
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Copies each Diagnosis into a Treatment (name and id) because the adapter takes Treatment
     * rows, so three diagnoses give three rows in server order. A null or empty list binds an
     * empty list, so a deleted last diagnosis does not stay on screen.
     */
    private void setAdapter() {

        if (diagnosisRows == null) {
            diagnosisRows = new ArrayList<Treatment>();
        } else {
            diagnosisRows.clear();
        }
        if (diagnosisList != null) {
            for (SymptomsModel.Diagnosis diagnosis : diagnosisList) {
                Treatment row = new Treatment();
                row.setName(diagnosis.getDiagnosis());
                row.setId(diagnosis.getId());
                diagnosisRows.add(row);
            }
        }
        if (diagnosisRows != null)
            setDiagnoseAdapter(diagnosisRows);
    }

    private void setDiagnoseAdapter(ArrayList<Treatment> diagnosisRows) {


        // A new adapter and layout manager are built on every load. Because getSymptomsFromServer
        // swaps in a new rows list, the previous adapter keeps its old list until this call
        // replaces it.
        AddEditListAdapter mAddEditListAdapter = new AddEditListAdapter(dashboardActivity, diagnosisRows, 3, "new Diagnosis");
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getActivity());
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_Diagnosis.setLayoutManager(linearLayoutManager1);
        recyclerView_Diagnosis.setAdapter(mAddEditListAdapter);
        mAddEditListAdapter.notifyDataSetChanged();
        recyclerView_Diagnosis.invalidate();

    }

    /**
     * Public entry point for reloading the list, for example after the host has added a diagnosis.
     */
    public void setAddDiagnosis() {

        getSymptomsFromServer();
    }


    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that lacks the listener interface throws at once instead of
        // failing later in onButtonPressed.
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
        // Cleared so that onButtonPressed does nothing after the fragment is detached.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
