/*
 * Loads the findings list from the server and shows it in a RecyclerView, and offers a button for
 * adding a new finding. The load sends a "getsymptoms" request with the session id and parses the
 * body with Gson into SymptomsModel. Each finding is then copied into a Treatment so the shared
 * AddEditListAdapter can show it. A load runs when the view is created, on swipe refresh and
 * through setAddFindings. Every load path that ends in a callback stops the swipe indicator. The
 * hosting context must implement OnFragmentInteractionListener, or attaching throws.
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

public class FindingsAddEditFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View mView;

    private RecyclerView recyclerView_Findings;
    private FloatingActionButton addNewFindings;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Read once in initViews and sent with every request, so initViews must run before any load.
     */
    private String sessionid;
    private DashboardActivity dashboardActivity;
    private ProgressDialog mProgressDialog;

    /**
     * The parsed server list; it is kept apart from findingItems, which holds the adapter copies
     * built from it.
     */
    private List<SymptomsModel.Findings> findingsList;
    private ArrayList<Treatment> findingItems;

    private OnFragmentInteractionListener mListener;
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();

    public static FindingsAddEditFragment newInstance(String param1, String param2) {
        FindingsAddEditFragment fragment = new FindingsAddEditFragment();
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
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The chief-complaint layout is reused, which is why the view ids below are the complaint
        // ones.
        mView = inflater.inflate(R.layout.fragment_chief_complaint, container, false);
        initViews();
        // Comes after initViews because the request needs sessionid and the callbacks use the
        // progress dialog and swipeRefreshLayout.
        getSymptomsFromServer();
        return mView;
    }

    private void initViews() {
        dashboardActivity = (DashboardActivity) getActivity();
        sessionid = ApiServiceFactory.getsessionId(dashboardActivity);
        recyclerView_Findings = (RecyclerView) mView.findViewById(R.id.recyclerView_Complaints);
        addNewFindings = (FloatingActionButton) mView.findViewById(R.id.addNewComplaint);
        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(refreshSwipeListner);
        addNewFindings.setOnClickListener(addFindingLisnter);

        // Role id "0" may not add findings
        String staff_role = ApiServiceFactory.getRole(1);
        if (!TextUtils.isEmpty(staff_role)) {
            // Takes the text before the first "-", so "0-x" gives "0" and hides the button. A role
            // with no "-" is compared whole.
            String roleid = staff_role.split("-")[0];
            if (roleid.equals("0")) {
                addNewFindings.setVisibility(View.GONE);
            }
        }
    }

    SwipeRefreshLayout.OnRefreshListener refreshSwipeListner = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getSymptomsFromServer();
        }
    };

    View.OnClickListener addFindingLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ApiServiceFactory.isNetworkAvailable(dashboardActivity)) {
                // Opens the add dialog only when the network is available; otherwise a toast asks
                // the user to connect.
                ApiServiceFactory.showAddMedicaCustomView(dashboardActivity, "new Findings", 1);
            } else {
                ApiServiceFactory.showToast(dashboardActivity, getString(R.string.msg_connect_internet));
            }
        }
    };

    /**
     * Runs when the view is first created, on swipe refresh and from setAddFindings. Each run
     * shows a new progress dialog and replaces findingItems before the response arrives.
     */
    private void getSymptomsFromServer() {

        findingItems = new ArrayList<>();
        mProgressDialog = new ProgressDialog(getActivity(), R.style.customProgressDialog);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.show();

        Call<ResponseBody> call = apiService.requestGetSymptoms("getsymptoms", sessionid);
        // A clone of the call is enqueued, so the call built above is never run itself. Retrofit
        // on Android delivers these callbacks on the main thread, so the views can be touched
        // directly.
        call.clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // A null body or malformed JSON throws inside this block. The catch, like
                // onFailure, dismisses the dialog and stops the swipe indicator; only a parsed
                // response rebinds the list.
                try {
                    // The dialog is dismissed before the body is read, so it closes even when
                    // reading or parsing throws.
                    mProgressDialog.dismiss();
                    String responseString = response.body().string().toString();
                    if (responseString != null) {
                        SymptomsModel model = new Gson().fromJson(responseString,
                                SymptomsModel.class);
                        // This can be null when the JSON has no findings, and setAdapter handles
                        // that case.
                        findingsList = model.getFindingsList();
                        setAdapter();
                        onItemsLoadComplete();
                    }
                } catch (Exception e) {
                    mProgressDialog.dismiss();
                    onItemsLoadComplete();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mProgressDialog.dismiss();
                onItemsLoadComplete();
            }
        });
    }

    /**
     * Resets the pull-to-refresh spinner. It is harmless when no refresh was in progress, as on
     * the first load.
     */
    private void onItemsLoadComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Maps each finding to a Treatment holding only name and id, for the shared
     * AddEditListAdapter. With a null or empty findings list an empty list is bound, so the
     * RecyclerView shows no rows.
     */
    private void setAdapter() {
        // The list is cleared rather than appended to, so repeated loads don't stack duplicate
        // rows.
        if (findingItems == null) {
            findingItems = new ArrayList<>();
        } else {
            findingItems.clear();
        }

        if (findingsList != null) {
            for (SymptomsModel.Findings findings : findingsList) {
                Treatment findingItem = new Treatment();
                findingItem.setName(findings.getFinding());
                findingItem.setId(findings.getId());
                findingItems.add(findingItem);
            }
        }

        if (findingItems != null) {
            setFindingsAdapter(findingItems);
        }
    }

    private void setFindingsAdapter(ArrayList<Treatment> findings) {
        AddEditListAdapter adapter = new AddEditListAdapter(dashboardActivity, findings, 3, "new Findings");
        // Each load builds a new layout manager and adapter, replacing the ones from the previous
        // load.
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_Findings.setLayoutManager(llm);
        recyclerView_Findings.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        recyclerView_Findings.invalidate();
    }

    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here means mListener is never of the wrong type later.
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
        // After detach onButtonPressed does nothing, because of its null check.
        mListener = null;
    }

    /**
     * Public entry point that reloads the list by the same path as a swipe refresh.
     */
    public void setAddFindings() {
        getSymptomsFromServer();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
