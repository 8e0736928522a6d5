/*
 * Loads the user's labels from the server as one comma-separated string, wraps each name in a
 * Treatment, sorts the list by name and shows it through AddEditListAdapter. Pull-to-refresh and
 * the initial view setup both call getLabelsFromServer, which replaces labelList on a non-empty
 * reply. The add button opens an edit view seeded with every existing name joined by commas, and
 * is hidden when the role's first dash-separated part is "0". The public setLabelAdapter(String)
 * and addLabelAdapter let other code rebuild or extend the shown list without a server call.
 */
package com.app.jitya.fragments;

import android.app.ProgressDialog;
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
import com.app.jitya.models.Treatment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link LabelsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LabelsFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private RecyclerView recyclerView_Labels;
    private FloatingActionButton addNewLabel;
    private View mView;
    private DashboardActivity dashboardActivity;
    private ProgressDialog progressPopUpDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Labels are held as Treatment items, using only the name and checked fields here. The list is
     * rebuilt on each server load and edited in place by addLabelAdapter and setLabelAdapter.
     */
    private List<Treatment> labelList;

    /**
     * Obtained once per fragment instance; every label request is issued through this service.
     */
    ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();

    public LabelsFragment() {
        // Required empty public constructor
    }

    public static LabelsFragment newInstance(String param1, String param2) {
        LabelsFragment fragment = new LabelsFragment();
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_labels, container, false);
        initViews();
        return mView;
    }

    private void initViews() {
        // dashboardActivity is cached here and later used for dialogs and toasts, so these views
        // assume the host is a DashboardActivity.
        dashboardActivity = (DashboardActivity) getActivity();
        recyclerView_Labels = (RecyclerView) mView.findViewById(R.id.recyclerView_Labels);
        addNewLabel = (FloatingActionButton) mView.findViewById(R.id.addNewLabel);

        //INITIALIZATION FOR SWIPRHFRAGEMENT
        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getLabelsFromServer();
            }
        });
        addNewLabel.setOnClickListener(addLabelLisnter);
        // Only the part before the first dash is checked, so a role such as "0-x" hides the add
        // button while any other leading value keeps it visible; an empty role leaves it shown.
        String role = ApiServiceFactory.getRole(1);
        if(!TextUtils.isEmpty(role)) {
            String roleId = role.split("-")[0];
            if(roleId.equals("0"))
                addNewLabel.setVisibility(View.GONE);
        }
        getLabelsFromServer();
    }

    View.OnClickListener addLabelLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ApiServiceFactory.isNetworkAvailable(dashboardActivity)) {
                // Existing names are joined with commas, for example "a" and "b" become "a,b", and
                // passed to the add view; a null list passes an empty string.
                StringBuilder sb = new StringBuilder();
                if (labelList != null) {
                    for (Treatment label : labelList) {
                        if (sb.length() > 0) {
                            sb.append("," + label.getName());
                        } else
                            sb.append(label.getName());
                    }
                }
                ApiServiceFactory.showAddEditLabelView(dashboardActivity, "Add Label", sb.toString(), "");
            } else
                ApiServiceFactory.showToast(dashboardActivity, getString(R.string.msg_connect_internet));
        }
    };
    //GET SERVER LABES
    public void getLabelsFromServer(){
        String sessionId = ApiServiceFactory.getsessionId(getActivity());
        progressPopUpDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        progressPopUpDialog.setMessage("Labels Loading...");
        progressPopUpDialog.show();
        // A Retrofit Call can only be run once, so clone() enqueues a fresh copy of the request.
        apiService.requestGetLabels("getlables",sessionId).clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The progress dialog and the refresh spinner are both stopped before parsing, so
                // they close even if parsing fails.
                progressPopUpDialog.dismiss();
                onItemsLoadComplete();
                try{
                    // For a non-successful HTTP reply body() is null, so this line throws and
                    // falls into the catch that shows the load error toast.
                    String result = response.body().string().toString();
                    // An empty reply leaves the previous labelList and display untouched; only a
                    // non-empty reply replaces the list.
                    if(result != null && result.length()>0) {
                        labelList = new ArrayList<Treatment>();
                        // A reply like "a,b" yields two unchecked labels, and a reply with no
                        // comma becomes a single label holding the whole string.
                        if(result.contains(",")){
                            String[] labelsList = result.split(",");
                            for (String lb : labelsList) {
                                Treatment labels = new Treatment();
                                labels.setName(lb);
                                labels.setChecked(false);
                                labelList.add(labels);
                            }
                        }else {
                            Treatment labels = new Treatment();
                            labels.setName(result);
                            labels.setChecked(false);
                            labelList.add(labels);
                        }
                        setLabelAdapter(labelList);
                        onItemsLoadComplete();
                    }
                }catch(Exception e){
                    ApiServiceFactory.showToast(dashboardActivity, "Unable to load labels");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressPopUpDialog.dismiss();
                onItemsLoadComplete();
                ApiServiceFactory.showToast(dashboardActivity, "Unable to load labels");
            }
        });
    }
    private void onItemsLoadComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Appends one label and rebuilds the display; the rebuild sorts the list, so the new label
     * ends up in name order rather than last.
     */
    public void addLabelAdapter(Treatment labels) {
        if (labelList == null) {
            labelList = new ArrayList<Treatment>();
        }
        labelList.add(labels);
        setLabelAdapter(labelList);
    }

    /**
     * Replaces the whole list from a comma-separated string, reusing the existing list object and
     * giving every label the id "1". Split drops trailing empty parts, so "a,b," gives two labels,
     * but a leading comma yields an empty-named label. An empty string clears the list and removes
     * the shown rows.
     */
    public void setLabelAdapter(String labels) {
        if (labelList == null) {
            labelList = new ArrayList<Treatment>();
        } else {
            labelList.clear();
        }
        if(labels.contains(",")){
            String[] labelsList = labels.split(",");
            for (String lb : labelsList) {
                Treatment labels_val = new Treatment();
                labels_val.setName(lb);
                labels_val.setChecked(false);
                labels_val.setId("1");
                labelList.add(labels_val);
            }
        }else{
            if(labels.length()>0) {
                Treatment labels_val = new Treatment();
                labels_val.setName(labels);
                labels_val.setChecked(false);
                labels_val.setId("1");
                labelList.add(labels_val);
            }
        }
        if(labelList.size()>0) {
            setLabelAdapter(labelList);
        }else{
            recyclerView_Labels.removeAllViews();
        }
    }

    /**
     * The joined name string is built before sorting, so it keeps the list's current order while
     * the rows themselves are shown sorted. The sort works in place on the list passed in, which
     * is the labelList field on every call path.
     */
    private void setLabelAdapter(final List<Treatment> labelList) {
        if (labelList != null) {
            StringBuilder labels = new StringBuilder();
            if (labelList != null) {
                for (Treatment label : labelList) {
                    if (labels.length() > 0) {
                        labels.append("," + label.getName());
                    } else
                        labels.append(label.getName());
                }
            }
            Collections.sort(labelList, new Comparator<Treatment>() {
                public int compare(Treatment v1, Treatment v2) {
                    return v1.getName().compareTo(v2.getName());
                }
            });
            // A new adapter and layout manager are created on every call, so each refresh rebinds
            // the RecyclerView completely instead of updating the old adapter.
            AddEditListAdapter labelListAdapter = new AddEditListAdapter(dashboardActivity, labelList, 6, "Labels", labels.toString());
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView_Labels.setLayoutManager(mLayoutManager);
            recyclerView_Labels.setAdapter(labelListAdapter);
            labelListAdapter.notifyDataSetChanged();
            recyclerView_Labels.invalidate();
        }
    }
}
