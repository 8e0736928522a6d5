/*
 * Loads the session's symptoms from the server, turns the complaints into Treatment rows and shows
 * them in a vertical list that can be refreshed by pulling down or by a call from outside.
 * onCreateView inflates the layout, initViews wires the views and reads the session id, and
 * getSymptomsFromServer enqueues the request. Its callback parses the JSON with Gson, then
 * setAdapter rebuilds the row list and setComplaintAdapter installs a new adapter. initViews must
 * run before any load, because the request needs sessionid and the callback uses
 * swipeRefreshLayout and dashboardActivity. The hosting context must implement
 * OnFragmentInteractionListener, or onAttach throws.
 */
package com.app.jitya.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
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

public class ChiefComplaintFragment extends Fragment {


    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";private static final String ARG_PARAM2 = "param2";
    private String mParam1;

    private View mView;
    private RecyclerView recyclerView_Complaints;
    private FloatingActionButton addNewComplaint;
    private ProgressDialog mProgressDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DashboardActivity dashboardActivity;

    private ApiServiceFactory.ApiService apiService;
    private String sessionid;
    private  List<Treatment> treatmentList;
    private List<SymptomsModel.Complaints> complaintsList;
    private List<SymptomsModel.Findings> findingsList;
    private List<SymptomsModel.Diagnosis> diagnosisList;
    private Parcelable recyclerViewState;
    private String mParam2;
    public boolean isFindings;
    public boolean isDiagnosis;
    public boolean isComplaints;

    private OnFragmentInteractionListener mListener;

    /**
     * The API service is fetched at construction, so it exists before onCreateView starts the
     * first load.
     */
    public ChiefComplaintFragment() {
        // Required empty public constructor
        apiService =  ApiServiceFactory.getApiSerice();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ChiefComplaintFragment.
     */
    public static ChiefComplaintFragment newInstance(String param1, String param2) {
        // Storing the values as arguments rather than fields lets them be read again in onCreate
        // when the fragment is recreated.
        ChiefComplaintFragment fragment = new ChiefComplaintFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built without newInstance has no arguments, so mParam1 and mParam2 stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView =  inflater.inflate(R.layout.fragment_chief_complaint, container, false);
         // Must come first: it sets sessionid for the request and the swipe layout and activity
         // the callback uses.
         initViews();
         getSymptomsFromServer();
         return mView;
    }

    private void getSymptomsFromServer() {
        treatmentList =  new ArrayList<>();
        // A new dialog is shown on every load, and each callback branch below dismisses it.
        mProgressDialog = new ProgressDialog(getActivity(),R.style.customProgressDialog);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.show();

        // A Retrofit Call can run only once, so clone() gives a fresh call to enqueue; the
        // response is handled asynchronously.
        apiService.requestGetSymptoms("getsymptoms",sessionid).clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    mProgressDialog.dismiss();
                    // A non-successful response has a null body, so this throws and the catch
                    // below handles it; string() also reads and closes the body.
                    String jsonResponse = response.body().string().toString();
                    if (jsonResponse != null) {
                        Gson gson = new Gson();
                        SymptomsModel symptomsModel = gson.fromJson(jsonResponse, SymptomsModel.class);
                        // Only the complaints are used from the parsed model; the findings and
                        // diagnosis lists are not filled here.
                        complaintsList = symptomsModel.getComplaintsList();
                        setAdapter();
                        // Stops the refresh spinner after a parsed response; the error paths below
                        // stop it too.
                        onItemsLoadComplete();
                    }
                }  catch (Exception e) {
                    // Covers a null body, a read error and malformed JSON: the dialog and spinner
                    // stop, and the user sees a toast.
                    mProgressDialog.dismiss();
                    e.printStackTrace();
                    onItemsLoadComplete();
                    ApiServiceFactory.showToast(dashboardActivity, "Unable to load complaints");
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Called when no HTTP response arrives, such as on a lost connection.
                mProgressDialog.dismiss();
                onItemsLoadComplete();
                ApiServiceFactory.showToast(dashboardActivity,
                        dashboardActivity.getString(R.string.msg_connect_internet));
            }
        });

    }

    private void onItemsLoadComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }


    /**
     * Rebuilds treatmentList in place from complaintsList, one Treatment per complaint with its
     * name and id copied, in the same order; two complaints give two rows.
     */
    private void setAdapter() {

        if (treatmentList == null) {
            treatmentList =  new ArrayList<>();
        } else {
            treatmentList.clear();
        }
        if (complaintsList != null) {

            for (SymptomsModel.Complaints complaints :complaintsList) {
                Treatment treatment =  new Treatment();
                treatment.setName(complaints.getComplaint());
                treatment.setId(complaints.getId());
                treatmentList.add(treatment);
              }
        }
          // The adapter is replaced on every load, even with no complaints, so rows from an
          // earlier load are not kept.
          if (treatmentList != null) {
            setComplaintAdapter(treatmentList);
        }

    }

    /**
     * Public hook that reruns the full load, for example after a complaint is added elsewhere.
     */
    public void setAddComplaints() {
        getSymptomsFromServer();
    }

    private void setComplaintAdapter(List<Treatment> treatmentList) {
        // A new adapter and layout manager are made on each call instead of updating the old
        // adapter's data.
        AddEditListAdapter complaintAdapter = new AddEditListAdapter(dashboardActivity,treatmentList,3,
                                      "Chief Complaint");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_Complaints.setLayoutManager(linearLayoutManager);
        recyclerView_Complaints.setAdapter(complaintAdapter);
        complaintAdapter.notifyDataSetChanged();
        recyclerView_Complaints.invalidate();
    }

    private void initViews() {
        dashboardActivity = (DashboardActivity) getActivity();
        sessionid = ApiServiceFactory.getsessionId(dashboardActivity);
        recyclerView_Complaints = (RecyclerView) mView.findViewById(R.id.recyclerView_Complaints);
        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(refreshSwipeListner);
        addNewComplaint = (FloatingActionButton) mView.findViewById(R.id.addNewComplaint);
        addNewComplaint.setOnClickListener(addComplaintLisnter);
        // If the first dash-separated part of the role is "0", the add button is hidden; a role of
        // "2-5" keeps it, and an empty or null role leaves it visible.
        String role = ApiServiceFactory.getRole(1);
            if(!TextUtils.isEmpty(role)) {
                if(role.split("-")[0].equals("0")) {
                    addNewComplaint.setVisibility(View.GONE);
                }
            }
    }

    /**
     * Pulling down reloads the list through the same path as the first load.
     */
    SwipeRefreshLayout.OnRefreshListener refreshSwipeListner = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getSymptomsFromServer();
        }
    };

    View.OnClickListener addComplaintLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checks connectivity before opening the add dialog, so the user gets a toast instead
            // of a form that cannot be sent.
            if(ApiServiceFactory.isNetworkAvailable(dashboardActivity)) {
                ApiServiceFactory.showAddMedicaCustomView(dashboardActivity,"Chief Complaint",1);
            }else  {
                ApiServiceFactory.showToast(dashboardActivity,getString(R.string.msg_connect_internet));
            }
        }
    };

    /**
     * Passes the value on to the host, and does nothing after onDetach has cleared the listener.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time, so a host that lacks the interface fails at once rather than
        // later.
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
        // Dropping the reference stops the fragment from keeping the detached activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
