/*
 * Shows the clinic's patients from the server in a RecyclerView, with page-by-page loading, a
 * label filter in a right-hand drawer and shimmer placeholders while the first page loads.
 * onCreateView calls initialize, which requests the label list (syncLables) and page one
 * (loadJSON). Both answers come back asynchronously and hand their lists to setAdapter or to the
 * drawer's FilterAdapter. setAdapter builds a new PatientRecyclerAdapter and attaches
 * onLoadMoreListener when more pages remain, and that listener appends later pages to the same
 * list. patientModelList, pageNo, totalPage and labelIsSelected are shared by loading, paging and
 * filter, which swaps the shown list for a label-matched subset while keeping the loaded list in
 * allPatients.
 */
package com.app.jitya.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidbuts.multispinnerfilter.KeyPairBoolData;
import com.androidbuts.multispinnerfilter.MultiSpinnerSearch;
import com.androidbuts.multispinnerfilter.SpinnerListener;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.adapters.OnLoadMoreListener;
import com.app.jitya.adapters.PatientRecyclerAdapter;
import com.app.jitya.dbAdapters.PatientDbAdapter;
import com.app.jitya.models.Dashboardapp;
import com.app.jitya.models.PateintSearchModels;
import com.app.jitya.models.PatientModel;
import com.app.jitya.models.Treatment;
import com.app.jitya.utils.CustomAutoCompleteTextChangedListener;
import com.app.jitya.utils.CustomAutoCompleteView;
import com.app.jitya.utils.MyCustomProgressDialog;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PatientFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link PatientFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PatientFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Search field; while it holds any text, onLoadMore requests no further pages.
     */
    public CustomAutoCompleteView autoCompleteView;
    public ArrayAdapter<PatientModel> patientModelArrayAdapter;
    FloatingActionButton addNewPatient;
    public RecyclerView patient_card_recycler_view;
    public TextView txt_no_PatientsHint;
    public ProgressBar searchPatieProgress;

    /**
     * True while at least one label is chosen in the drawer. filter sets it, and both onLoadMore
     * and filter read it, the latter to decide whether to take a fresh allPatients snapshot.
     */
    boolean labelIsSelected = false;
    public boolean isLoadmoreEmptylistner;

    /**
     * Size of the last non-null list given to setAdapter; a null list leaves the previous value.
     */
    int resultSize = 0;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View mView;
    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;
    /**
     * Labels parsed by syncLables and read by FilterAdapter.getView; it stays null until the
     * labels response arrives.
     */
    private ArrayList<Treatment> mLabletList;
    /**
     * Last item list the label spinner passed to filter, with each item's selected state.
     */
    List<KeyPairBoolData> mItems;
    MyCustomProgressDialog myCustomProgressDialog;
    public TextView txt_searching_for;
    private ProgressDialog progressPopUpDialog;
    String sessionId;
    private EditText edt_pateint_Name, edt_pateint_Addr1, edt_pateint_Addr2, edt_pateint_Email, edt_pateint_Mobile;
    private EditText edt_pateint_Age, edt_pateint_Dob, edt_pateint_BloodGroup, edt_pateint_City, edt_pateint_Medical_Alert;
    private EditText edt_pateint_ProfileId;
    private MaterialSpinner spn_patient_PeriadicRema;
    private SwipeRefreshLayout swipePatientRefreshLayout;
    ShimmerFrameLayout mShimmerViewContainer1;
    ShimmerFrameLayout mShimmerViewContainer2;
    ShimmerFrameLayout mShimmerViewContainer3;
    LinearLayout lay_shimmer;
    private int totalPageNo;
    ProgressDialog progressDialog;
    /**
     * Index of the next patient whose image the LoadPatientImage chain downloads; it is
     * incremented before each download.
     */
    private int syncPatientProfileCount;

    public PatientRecyclerAdapter patientRecyclerAdapter;

    private ApiServiceFactory.ApiService serviceFactory = ApiServiceFactory.getApiSerice();
    ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();

    /**
     * The list the recycler adapter is built on. loadJSON, setAdapter and filter replace it, and
     * during a load-more request its last entry is a null loading row.
     */
    public List<PatientModel> patientModelList;
    /**
     * Copy of the list reference taken when the first label gets selected, so that every later
     * label choice filters the full loaded list rather than the previous result.
     */
    private List<PatientModel> allPatients;
    /**
     * Filter menu entry, assigned in onCreateOptionsMenu; filter rewrites its title.
     */
    MenuItem menuItemFilter;

    /**
     * Number of server pages, computed in loadJSON from the patient count; setAdapter compares it
     * with pageNo.
     */
    public int totalPage;
    /**
     * One-based number of the last page requested; loadJSON resets it to 1 and onLoadMore
     * increments it.
     */
    private int pageNo = 1;

    private Handler handler;

    /**
     * Pull-to-refresh handler; it reloads from page one through refreshPatients.
     */
    SwipeRefreshLayout.OnRefreshListener refreshPatientSwipeListner = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshPatients();
        }
    };

    /**
     * Registered by setAdapter only when the first list has more than 5 rows and pageNo is below
     * totalPage; each call fetches the next page and appends it.
     */
    public OnLoadMoreListener onLoadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            try {
                // Only page through the full list, not while a search text or a label filter is active
                if (!labelIsSelected && autoCompleteView.getText().toString().length() == 0 && patientModelList.size() > 5) {
                    // Incremented before the request, so after page one the call asks for page 2,
                    // then 3, and so on.
                    pageNo++;
                    // null entry acts as the loading row at the end of the list
                    patientModelList.add(null);
                    // The insert notification is posted so it runs after the current scroll or
                    // layout pass, when RecyclerView accepts adapter changes.
                    patient_card_recycler_view.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                patientRecyclerAdapter.notifyItemInserted(patientModelList.size() - 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    try {
                        // clone() gives a fresh Call, since a Retrofit Call can be enqueued only
                        // once.
                        apiService.getPatients("dashboardpats", sessionId, "" + pageNo).clone().enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                try {
                                    // Only when the list still has more than 5 entries; the first
                                    // removal drops the null loading row added before the request.
                                    if (patientModelList.size() > 5) {
                                        patientModelList.remove(patientModelList.size() - 1);
                                        // A non-success response has a null body, so this line
                                        // throws into the catch below.
                                        String bodyResult = response.body().string().toString();
                                        Dashboardapp dashboardapp = new Gson().fromJson(bodyResult, Dashboardapp.class);
                                        for (PatientModel patientModel : dashboardapp.patients) {
                                            try {
                                                // fall back to the clinic's country code when none is set
                                                if (!TextUtils.isEmpty(patientModel.getPhoneCode())) {
                                                    if (patientModel.getPhoneCode().equals("0")) {
                                                        patientModel.setPhoneCode(dashboardapp.pat_countryCode);
                                                    }
                                                } else {
                                                    patientModel.setPhoneCode(dashboardapp.pat_countryCode);
                                                }
                                            } catch (Exception ex) {
                                            }
                                            patientModelList.add(patientModel);
                                        }
                                        patient_card_recycler_view.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                patientRecyclerAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                    // Clears the adapter's loading state so that scrolling to the
                                    // end can trigger onLoadMore again.
                                    patientRecyclerAdapter.setLoaded();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // On a network failure the shimmer stops and the loading row is
                                // removed. The removal is reported at the index it held, which
                                // equals the size after removal.
                                stopLoaderAnimation();
                                patientModelList.remove(patientModelList.size() - 1);
                                patientRecyclerAdapter.notifyItemRemoved(patientModelList.size());
                                patientRecyclerAdapter.setLoaded();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                patientModelList.remove(patientModelList.size() - 1);
                // Clears the adapter's loading state after an exception thrown while preparing the
                // request.
                patientRecyclerAdapter.setLoaded();
            }
        }
    };

    public PatientFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments bundle, which onCreate reads back; arguments survive
     * the fragment being recreated.
     */
    public static PatientFragment newInstance(String param1, String param2) {
        PatientFragment fragment = new PatientFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_patient, container, false);
        // Must run after mView is inflated, because initialize looks up every view through it.
        initialize();
        return mView;
    }

    private void sendAnalyticsEvent() {
        ApiServiceFactory.sendAnayticsEvent(getActivity(), "Pateints");
    }

    private void initialize() {
        handler = new Handler();
        sendAnalyticsEvent();
        // Session id sent with each patient page request; it is null when nothing is stored under
        // "sessionid".
        sessionId = ApiServiceFactory.getPreferences(getActivity()).getString("sessionid", null);

        addNewPatient = (FloatingActionButton) mView.findViewById(R.id.addNewPatient);
        // When the role string's first dash-separated part is "0", the add-patient button is
        // hidden; an empty or null role leaves it visible.
        String role = ApiServiceFactory.getRole(4);
        if (!TextUtils.isEmpty(role)) {
            String[] roleParts = role.split("-");
            if (roleParts[0].equals("0")) {
                addNewPatient.setVisibility(View.GONE);
            }
        }
        // The host must be a DashboardActivity, or this cast throws a ClassCastException.
        DashboardActivity activity = (DashboardActivity) getActivity();
        activity.getSupportActionBar().setTitle("Patients");
        // Needed for onCreateOptionsMenu to be called, which is where menuItemFilter gets
        // assigned.
        setHasOptionsMenu(true);
        getActivity();

        patient_card_recycler_view = (RecyclerView) mView.findViewById(R.id.patient_card_recycler_view);
        txt_no_PatientsHint = (TextView) mView.findViewById(R.id.txt_no_PatientsHint);
        patient_card_recycler_view.setHasFixedSize(true);
        autoCompleteView = (CustomAutoCompleteView) mView.findViewById(R.id.cusauto_patient_searchview);

        mDrawerLayout = (DrawerLayout) mView.findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) mView.findViewById(R.id.risht_drawer);
        txt_searching_for = (TextView) mView.findViewById(R.id.txt_searching_for);
        searchPatieProgress = (ProgressBar) mView.findViewById(R.id.searchPatieProgress);

        autoCompleteView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        try {
            // Closing the suggestion drop-down also hides the soft keyboard, but only while the
            // field is still attached to a window.
            autoCompleteView.setOnDismissListener(new AutoCompleteTextView.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (autoCompleteView.getWindowToken() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(autoCompleteView.getWindowToken(), 0);
                    }
                }
            });
            autoCompleteView.addTextChangedListener(new CustomAutoCompleteTextChangedListener(getActivity()));
        } catch (Exception e) {
        }



        lay_shimmer = (LinearLayout) mView.findViewById(R.id.lay_shimmer);
        // Both requests are asynchronous, and their callbacks arrive on the main thread after
        // initialize returns, so the shimmer started below is already running when they stop it.
        syncLables();
        loadJSON("");
        setPCount();

        addNewPatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPatient();
                ApiServiceFactory.hideKeyboard(getActivity());
            }
        });

        // Must precede any stopLoaderAnimation call, because the shimmer fields it uses are
        // assigned in showLoaderAnimation.
        showLoaderAnimation();

    }

    /**
     * Starts the three placeholder shimmers with a 1000 ms cycle each.
     */
    private void showLoaderAnimation() {
        mShimmerViewContainer1 = (ShimmerFrameLayout) mView.findViewById(R.id.shimmer_view_container1);
        mShimmerViewContainer2 = (ShimmerFrameLayout) mView.findViewById(R.id.shimmer_view_container2);
        mShimmerViewContainer3 = (ShimmerFrameLayout) mView.findViewById(R.id.shimmer_view_container3);

        mShimmerViewContainer1.setDuration(1000);
        mShimmerViewContainer1.startShimmerAnimation();

        mShimmerViewContainer2.setDuration(1000);
        mShimmerViewContainer2.startShimmerAnimation();

        mShimmerViewContainer3.setDuration(1000);
        mShimmerViewContainer3.startShimmerAnimation();
    }

    /**
     * Stops all three shimmers and hides their container for good; the fields must already be set
     * by showLoaderAnimation.
     */
    public void stopLoaderAnimation() {
        mShimmerViewContainer1.stopShimmerAnimation();
        mShimmerViewContainer2.stopShimmerAnimation();
        mShimmerViewContainer3.stopShimmerAnimation();
        lay_shimmer.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the shown list from the labels chosen in the drawer spinner. It is called with
     * every item, selected or not, whenever the selection changes.
     */
    public void filter(List<KeyPairBoolData> mItems) {
        this.mItems = mItems;

        List<PatientModel> sortedList = new ArrayList<>();
        // The list as loaded is kept while labels are chosen, so each choice filters all of it.
        if (!labelIsSelected) allPatients = patientModelList;
        // Reset first, then set again below if any item is still selected, so clearing every label
        // returns to the full list.
        labelIsSelected = false;
        boolean isResultsAvailable = false;
        // Builds the union over the selected labels, using a case-insensitive substring match on
        // the patient's label text. For example, with "Diabetic" and "BP" selected, a patient
        // labelled "diabetic,bp" matches both but is added once, because entries are deduplicated
        // by jityaid.
        for (KeyPairBoolData data : this.mItems) {
            if (data.isSelected()) {
                labelIsSelected = true;
                for (PatientModel patientModel : allPatients) {
                    if (patientModel != null && patientModel.getLabel() != null && patientModel.getLabel().toLowerCase().contains(data.getName().toLowerCase())) {
                        isResultsAvailable = true;
                        boolean itemAdded = false;
                        for (PatientModel model : sortedList) {
                            if (model.getJityaid().equalsIgnoreCase(patientModel.getJityaid())) {
                                itemAdded = true;
                            }
                        }
                        if (!itemAdded)
                            sortedList.add(patientModel);
                    }
                }
            }
        }

        // The title reads "Filter (1) " whenever any label is selected, whatever the number
        // selected.
        String label = "Filter ";
        // menuItemFilter is assigned when the options menu is created.
        if (labelIsSelected)
            menuItemFilter.setTitle(label += '(' + String.valueOf(1) + ") ");
        else
            menuItemFilter.setTitle("Filter");

        // With matches, patientModelList is replaced by the filtered list; with no label selected,
        // by the whole list again. With no match, the list is hidden and the hint is shown.
        if (!labelIsSelected) sortedList = allPatients;
        if (isResultsAvailable || !labelIsSelected) {
            // Drops the old row views before the adapter is replaced.
            patient_card_recycler_view.removeAllViews();
            patient_card_recycler_view.setVisibility(View.VISIBLE);
            this.patientModelList = sortedList;
            txt_no_PatientsHint.setVisibility(View.GONE);
            setAdapter(sortedList);
        } else {
            patient_card_recycler_view.setVisibility(View.GONE);
            txt_no_PatientsHint.setVisibility(View.VISIBLE);
        }

        // Toggles the drawer after each selection change, closing it if it is open.
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
        }

    }

    /**
     * Fetches the label names as one comma-separated string and turns each into an unchecked
     * Treatment. For example, "A,B" gives two labels and "A" gives one. String.split drops
     * trailing empty parts, so "A,B," also gives two, and an empty body leaves the drawer
     * unchanged.
     */
    private void syncLables() {
        // Takes the session id from getsessionId rather than from the sessionId field.
        String sessionId = ApiServiceFactory.getsessionId(getActivity());
        apiService.requestGetLabels("getlables", sessionId).clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String result = response.body().string().toString();
                    if (result != null && result.length() > 0) {
                        mLabletList = new ArrayList<>();
                        if (result.contains(",")) {
                            String[] strings = result.split(",");
                            for (String lablee : strings) {
                                Treatment label = new Treatment();
                                label.setName(lablee);
                                label.setChecked(false);
                                mLabletList.add(label);
                            }
                        } else {
                            Treatment label = new Treatment();
                            label.setName(result);
                            label.setChecked(false);
                            mLabletList.add(label);
                        }

                        // A fresh adapter is set after mLabletList is filled, because
                        // FilterAdapter reads that list when it builds its row.
                        FilterAdapter mDrawerAdapter = new FilterAdapter(getActivity());
                        mDrawerList.setAdapter(mDrawerAdapter);
                    }
                } catch (Exception ex) {
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    private void refreshPatients() {
        loadJSON("swipeRefresh");
    }

    /**
     * Without a network connection it only shows a toast; otherwise it calls updateDisplay(14) on
     * the host activity.
     */
    private void showAddPatient() {
        boolean isNetworkconnected = ApiServiceFactory.isNetworkAvailable(getActivity());
        if (isNetworkconnected) {
            ((DashboardActivity) getActivity()).updateDisplay(14);
        } else {
            ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
        }
    }


    /**
     * Checks the name, then the mobile number, then the reminder spinner's selection. The first
     * failing field gets a toast and focus, and the method returns false; it returns true only
     * when all three pass.
     */
    private boolean isvalid() {

        boolean isValid = false;
        Context context = getActivity();
        if (edt_pateint_Name.getText().toString().trim().equals("")) {
            ApiServiceFactory.showMsgToast(context, getString(R.string.required_patient_name));
            edt_pateint_Name.requestFocus();
        } else if (edt_pateint_Mobile.getText().toString().trim().equals("")) {
            ApiServiceFactory.showMsgToast(context, getString(R.string.required_mobile));
            edt_pateint_Mobile.requestFocus();
        } else if (spn_patient_PeriadicRema.getSelectedItem().toString().equals("Choose Periadic Remainder")) {
            ApiServiceFactory.showMsgToast(context, "Choose Periadic Remainder");
            spn_patient_PeriadicRema.requestFocus();
        } else {
            isValid = true;
        }
        return isValid;
    }


    /**
     * this method used to load results from server to show in the list
     */
    private void loadJSON(final String type) {
        // Loads page one. On success it stops the shimmer, replaces patientModelList with the
        // parsed list, computes totalPage and hands the list to setAdapter. Without a network
        // connection it shows a toast and calls setAdapter(null), which only dismisses the
        // progress dialog.
        Context context = getActivity();
        boolean isNetworkconnected = ApiServiceFactory.isNetworkAvailable(context);

        if (isNetworkconnected) {
            try {
                // Resetting to page 1 restarts paging, so a later onLoadMore asks for page 2.
                pageNo = 1;
                if (patientModelList != null)
                    patientModelList.clear();
                apiService.getPatients("dashboardpats", sessionId, "" + pageNo).clone().enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            stopLoaderAnimation();
                            String bodyResult = response.body().string().toString();

                            PateintSearchModels pateintSearchModels = new Gson().fromJson(bodyResult, PateintSearchModels.class);
                            patientModelList = pateintSearchModels.getPatientModelList();
                            String count = pateintSearchModels.getpCounts().get(0).getCnt();
                            // The count is turned into a page total by pages of 6 rounded up. For
                            // example, a cnt of 20 gives 4 and a cnt of 5 gives 1. A missing or
                            // empty count list throws, and the catch below only stops the shimmer.
                            totalPage = Integer.valueOf(count);
                            totalPage = (totalPage + 5) / 6;
                            setAdapter(patientModelList);

                        } catch (Exception e) {
                            stopLoaderAnimation();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        stopLoaderAnimation();
                    }
                });
            } catch (Exception e) {
                stopLoaderAnimation();
                e.printStackTrace();
            }


        } else {
            ApiServiceFactory.showToastNotInternet(context, context.getString(R.string.msg_connect_internet));
            setAdapter(null);
        }
    }

    /**
     * Starts the image chain at the first patient. Each LoadPatientImage then calls
     * LoadNextPatientImage, so images are fetched one at a time, in list order.
     */
    private void syncPatientImages() {
        if (patientModelList.size() > 0) {
            new LoadPatientImage().execute(patientModelList.get(0).getImgUrl());
        }
    }

    /**
     * Closes the suggestion drop-down, posted to the field's message queue.
     */
    public void setOnBackpress() {
        autoCompleteView.post(new Runnable() {
            @Override
            public void run() {
                autoCompleteView.dismissDropDown();
            }
        });
    }

    /**
     * The chain stops at the end of the list, and also at the first patient with a null image URL,
     * because no task is started for it.
     */
    private void LoadNextPatientImage() {
        if (syncPatientProfileCount >= patientModelList.size())
            return;
        String imgUrl = patientModelList.get(syncPatientProfileCount).getImgUrl();
        if (imgUrl != null)
            new LoadPatientImage().execute(imgUrl);
    }

    /**
     * Downloads one image URL into a Bitmap off the main thread and, back on the main thread,
     * passes it with its patient to PatientDbAdapter.updateProfileImage.
     */
    private class LoadPatientImage extends AsyncTask<String, String, Bitmap> {

        Bitmap bitmap;

        @Override
        protected Bitmap doInBackground(String... args) {
            try {
                // Incremented before the download, so onPostExecute finds this image's patient at
                // count - 1. For example, the first task moves the count from 0 to 1 and saves the
                // image for index 0.
                syncPatientProfileCount++;
                // On any error the bitmap stays null; nothing is saved, but the chain still moves
                // on to the next patient.
                bitmap = BitmapFactory.decodeStream((InputStream) new URL(args[0]).getContent());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            super.onPostExecute(bitmap);
            try {
                if (bitmap != null) {
                    PatientModel patientModel = patientModelList.get(syncPatientProfileCount - 1);
                    new PatientDbAdapter().updateProfileImage(bitmap, patientModel);
                }
                LoadNextPatientImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setPCount() {
    }

    /**
     * A null or empty list changes nothing except dismissing the progress dialog. Any other list
     * becomes patientModelList and gets a newly built adapter each time. Paging is attached only
     * when there are more than 5 rows and pageNo < totalPage; for example, totalPage 4 with pageNo
     * 1 attaches it.
     */
    public void setAdapter(List<PatientModel> items) {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            if (items != null)
                resultSize = items.size();
            if (items != null && resultSize > 0) {
                this.patientModelList = new ArrayList<>();
                this.patientModelList = items;
                txt_no_PatientsHint.setVisibility(View.GONE);
                patient_card_recycler_view.setVisibility(View.VISIBLE);

                patient_card_recycler_view.removeAllViews();
                patient_card_recycler_view.setHasFixedSize(true);
                // Uses the layout manager below, which swallows IndexOutOfBoundsException during
                // layout.
                patient_card_recycler_view.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                patientRecyclerAdapter = new PatientRecyclerAdapter(this.patientModelList, getActivity(), new PatientRecyclerAdapter.CustomItemClickListener() {
                    @Override
                    public void CustomItemClickListener(PatientModel pm) {
                        // Clicking a patient shows the host's shared "Loading..." dialog, creating
                        // it only once, then stores the patient on the host and calls
                        // updateDisplay(6).
                        DashboardActivity dashboardActivity = (DashboardActivity) getContext();
                        if (dashboardActivity.progressDialog == null) {
                            dashboardActivity.progressDialog = new ProgressDialog(dashboardActivity, R.style.MyAlertDialogStyle);
                            dashboardActivity.progressDialog.setMessage("Loading...");
                            dashboardActivity.progressDialog.show();
                        } else {
                            dashboardActivity.progressDialog.show();
                        }

                        dashboardActivity.setSelectedPatientProfileDetails(pm);
                        dashboardActivity.updateDisplay(6);
                    }
                }, patient_card_recycler_view);
                // Posted so that the refresh runs after the adapter has been attached below.
                patient_card_recycler_view.post(new Runnable() {
                    @Override
                    public void run() {
                        patientRecyclerAdapter.notifyDataSetChanged();
                    }
                });
                patient_card_recycler_view.setAdapter(patientRecyclerAdapter);

                // The same more-than-5 threshold guards onLoadMore.
                if (this.patientModelList.size() > 5) {
                    if (pageNo < totalPage) {
                        patientRecyclerAdapter.setOnLoadMoreListener(onLoadMoreListener);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The uri argument is ignored; the listener always receives an empty title.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction("");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, or attaching fails with
        // a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A click anywhere on the fragment's root view forwards an empty title to the host.
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onFragmentInteraction("");
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity it has left.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String title);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_patient, menu);
        // filter writes to this item, so a label selection made before this point would hit a null
        // field.
        menuItemFilter = menu.findItem(R.id.filter_bylable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.filter_bylable:
                // The filter menu entry toggles the label drawer.
                menuItemFilter = item;
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
                break;
        }
        // The superclass result is returned even after this class has handled the item.
        return super.onOptionsItemSelected(item);

    }

    public void onItemsLoadComplete() {
    }

    /**
     * Drawer adapter with a single row holding a multi-select label spinner. Each selection change
     * in the spinner runs filter on the fragment.
     */
    public class FilterAdapter extends BaseAdapter {

        Context context;

        public FilterAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Always exactly one row, whatever the number of labels.
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_serachbyfilter, null);
                holder = new ViewHolder();
                holder.spn_lable = (MultiSpinnerSearch) convertView.findViewById(R.id.spn_lable);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            List<KeyPairBoolData> listArray;
            listArray = new ArrayList<KeyPairBoolData>();

            // Ids are 1-based in the labels' order, so three labels get ids 1, 2 and 3. The
            // selected state comes from each Treatment, and syncLables sets every one to false.
            int id = 0;
            for (Treatment treatment : mLabletList) {
                id++;
                KeyPairBoolData h = new KeyPairBoolData();
                h.setId(id);
                h.setName(treatment.getName());
                h.setSelected(treatment.isChecked());
                listArray.add(h);
            }

            if (holder != null) {
                // Every change in the selection hands the full item list, with each item's
                // selected flag, to filter.
                holder.spn_lable.setItems(listArray, -1, new SpinnerListener() {
                    @Override
                    public void onItemsSelected(List<KeyPairBoolData> items, boolean allSelected) {
                        filter(items);
                    }
                });
            }

            return convertView;
        }

        public class ViewHolder {
            MultiSpinnerSearch spn_lable;
            TextView txtLables;
        }

    }

    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        /**
         * The orientation and reverse arguments are ignored; super(activity) gives
         * LinearLayoutManager's default of a vertical, non-reversed layout.
         */
        public WrapContentLinearLayoutManager(FragmentActivity activity, int vertical, boolean b) {
            super(activity);
        }


        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // The RecyclerView can throw an IndexOutOfBoundsException ("Inconsistency detected")
            // when its contents change during layout; it is ignored to prevent a crash
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
            }
        }
    }
}
