/*
 * Lets the user choose patients and labels, then hands the choice to DashboardActivity when the
 * Next menu item is tapped. Creating the view binds the widgets, requests the label list from the
 * server and starts a patient pull. Labels land in mLabelList, which feeds both a RecyclerView and
 * a multi-select filter spinner. The patient RecyclerView shows patientModelList, which
 * setPatientAdapter fills from PatientDbAdapter and which a three-character search, a label filter
 * or select-all can replace. Checked state lives in the selectedSms flags of those PatientModel
 * objects and, separately, in selectedPatientModelList, which AddOrRemovePatient maintains and the
 * Next check reads.
 */
package com.app.jitya.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidbuts.multispinnerfilter.KeyPairBoolData;
import com.androidbuts.multispinnerfilter.MultiSpinnerSearch;
import com.androidbuts.multispinnerfilter.SpinnerListener;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.adapters.ConnectLabelsAdapter;
import com.app.jitya.adapters.ConnectPatientAdapter;
import com.app.jitya.adapters.OnLoadMoreListener;
import com.app.jitya.dbAdapters.PatientDbAdapter;
import com.app.jitya.models.PatientModel;
import com.app.jitya.models.Treatment;
import com.app.jitya.utils.CustomAutoCompleteView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ConnectFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Built once per fragment instance when its fields are initialized; getLabels makes its
     * request through it.
     */
    ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private View mView;
    /**
     * Shown while getLabels waits for the server; the response callback and the failure callback
     * both dismiss it.
     */
    private ProgressDialog progressPopUpDialog;
    private Button btn_labels;
    private Button btn_patients;
    private LinearLayout lay_patients;
    private LinearLayout lay_labels;
    private CheckBox chkb_SelectAllPatient;
    private CustomAutoCompleteView patient_searchview;
    private RecyclerView patient_recycler_view;
    TextView txt_no_PatientsHint;
    /**
     * The list bound to the patient RecyclerView. setPatientAdapter stores a list here only when
     * it is non-empty; search, label filter and select-all replace it, and load-more appends to it
     * in place. Clicks in the list update the selectedSms flags of its objects.
     */
    private List<PatientModel> patientModelList;
    /**
     * Created lazily by AddOrRemovePatient and null until that first runs. The search listener
     * reads it to re-check matching patients, and the Next action hands it to the activity.
     */
    private List<PatientModel> selectedPatientModelList;
    /**
     * Labels with their checked flags. Each non-empty getLabels response replaces the whole list,
     * and addLabelAdapter appends to it.
     */
    private List<Treatment> mLabelList;
    private RecyclerView labels_recycler_view;
    private MultiSpinnerSearch spn_connect_filterbylabel;
    // A search or a label filter shows all its matches at once; load-more pages only the table's list.
    private boolean showsSearchOrFilter;
    /**
     * Replaced on every setPatientAdapter call that gets a non-empty list; the load-more callbacks
     * read this field, so they act on the newest adapter.
     */
    private ConnectPatientAdapter connectPatientAdapter;

    public ConnectFragment() {
        // Required empty public constructor
    }

    public static ConnectFragment newInstance(String param1, String param2) {
        ConnectFragment fragment = new ConnectFragment();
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
        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not called,
        // so the Next item would never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_connect, container, false);
        initViews();
        fillPatients();
        return mView;
    }

    /**
     * Only starts a pull of patient details when online, and shows no message when offline; the
     * patient list itself is bound by setPatientAdapter, not here.
     */
    private void fillPatients() {
        FragmentActivity activity = getActivity();
        if (ApiServiceFactory.isNetworkAvailable(activity)) {
            ApiServiceFactory.pullPatientDetails(activity, "ConnectPatient", null);

        }
    }

    private void initViews() {
        btn_labels = (Button) mView.findViewById(R.id.btn_labels);
        btn_patients = (Button) mView.findViewById(R.id.btn_patients);
        lay_patients = (LinearLayout) mView.findViewById(R.id.lay_patients);
        lay_labels = (LinearLayout) mView.findViewById(R.id.lay_labels);
        chkb_SelectAllPatient = (CheckBox) mView.findViewById(R.id.chkb_SelectAllPatient);
        patient_recycler_view = (RecyclerView) mView.findViewById(R.id.patient_recycler_view);
        txt_no_PatientsHint = (TextView) mView.findViewById(R.id.txt_no_PatientsHint);
        patient_searchview = (CustomAutoCompleteView) mView.findViewById(R.id.patient_searchview);
        btn_labels.setOnClickListener(labelListner);
        btn_patients.setOnClickListener(patientListner);
        chkb_SelectAllPatient.setOnCheckedChangeListener(selectAllPatientListner);
        labels_recycler_view = (RecyclerView) mView.findViewById(R.id.labels_recycler_view);
        spn_connect_filterbylabel = (MultiSpinnerSearch) mView.findViewById(R.id.spn_connect_filterbylabel);
        // Runs after labels_recycler_view and the spinner are looked up, because its response
        // callback rebuilds both through setLabelsAdatper.
        getLabels();
        // Matches the watcher's own length check, so the dropdown and the list search both begin
        // at three characters.
        patient_searchview.setThreshold(3);
        patient_searchview.addTextChangedListener(new AutoCompleteTextChangedListner(getActivity()));
        patient_searchview.setOnDismissListener(new AutoCompleteTextView.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The window token is null once the view is detached, and hiding the keyboard is
                // then skipped.
                if (patient_searchview.getWindowToken() != null) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(patient_searchview.getWindowToken(), 0);
                }
                // Brings back the list that a search with no matches hides behind the hint.
                patient_recycler_view.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Appends the label already checked and rebuilds both label views. Names are not compared, so
     * adding an existing name gives a second entry. When labels were never loaded a new list is
     * started, which the next non-empty getLabels response replaces.
     */
    public void addLabelAdapter(Treatment treatment) {
        if (mLabelList == null) {
            mLabelList = new ArrayList<>();
        }
        treatment.setChecked(true);
        mLabelList.add(treatment);
        setLabelsAdatper();
    }

    /**
     * Keeps selectedPatientModelList in step with one patient's check box. Unchecking removes only
     * the first entry whose id matches ignoring case; checking appends with no duplicate test, so
     * checking one patient twice stores it twice, and a single uncheck then leaves one copy
     * behind.
     */
    public void AddOrRemovePatient(PatientModel patientModel, boolean isChecked) {
        if (selectedPatientModelList == null) {
            selectedPatientModelList = new ArrayList<>();
        }
        if (!isChecked) {
            int index = 0;
            for (PatientModel myPatientModel : selectedPatientModelList) {
                if (myPatientModel.getPatientid().equalsIgnoreCase(patientModel.getPatientid())) {
                    // Removing inside the for-each works only because the break follows at once;
                    // advancing the iterator after the removal would throw
                    // ConcurrentModificationException.
                    selectedPatientModelList.remove(index);
                    break;
                }
                index++;
            }
        } else {
            selectedPatientModelList.add(patientModel);
        }
    }

    /**
     * Sets selectedSms on every patient shown, or on all stored patients when none are shown yet,
     * and rebinds the list. Only those flags change; selectedPatientModelList stays as it is.
     */
    CompoundButton.OnCheckedChangeListener selectAllPatientListner = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (patientModelList == null) {
                PatientDbAdapter adapter = new PatientDbAdapter(getActivity());
                patientModelList = adapter.getPatients();
            }
            List<PatientModel> newPatientModelList = new ArrayList<>();
            for (PatientModel patientModel : patientModelList) {
                if (compoundButton.isChecked()) {
                    patientModel.setSelectedSms(true);
                } else {
                    patientModel.setSelectedSms(false);
                }
                newPatientModelList.add(patientModel);
            }
            // The new list holds the same PatientModel objects, so clearing the old container
            // loses no patient. Passing a non-null list below keeps showsSearchOrFilter as it was.
            patientModelList.clear();
            patientModelList = newPatientModelList;
            setPatientAdapter(patientModelList);
        }
    };


    /**
     * Rebuilds both the label list and the filter spinner from mLabelList, so the two always
     * show the same names and checked states.
     */
    private void setLabelsAdatper() {
        // A click copies the clicked label's checked state onto every entry in mLabelList with the
        // same name, ignoring case, so "Diabetes" and "diabetes" change together. The spinner
        // items are not rebuilt here.
        ConnectLabelsAdapter adapter = new ConnectLabelsAdapter(getActivity(), mLabelList, new ConnectLabelsAdapter.CustomItemClickListener() {
            @Override
            public void CustomItemClickListener(Treatment treatment) {
                int i = 0;
                for (Treatment tre : mLabelList) {
                    if (tre.getName().equalsIgnoreCase(treatment.getName())) {
                        if (treatment.isChecked()) {
                            mLabelList.get(i).setChecked(true);
                        } else {
                            mLabelList.get(i).setChecked(false);
                        }
                    }
                    i++;
                }
            }
        });

        // Clears the old rows before the new adapter is attached, since this method runs again on
        // each label load or addition.
        labels_recycler_view.removeAllViews();
        labels_recycler_view.setVisibility(View.VISIBLE);
        labels_recycler_view.setHasFixedSize(true);
        labels_recycler_view.setNestedScrollingEnabled(false);
        labels_recycler_view.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        labels_recycler_view.setAdapter(adapter);


        // Spinner items mirror mLabelList in order, with ids counting from 1: three labels get ids
        // 1, 2 and 3, and each starts selected exactly when its label is checked.
        List<KeyPairBoolData> listArray0 = new ArrayList<>();
        long id = 0;
        for (Treatment treatment : mLabelList) {
            KeyPairBoolData h = new KeyPairBoolData();
            h.setId(id + 1);
            h.setName(treatment.getName());
            h.setSelected(treatment.isChecked());
            listArray0.add(h);
            id++;
        }
        spn_connect_filterbylabel.setItems(listArray0, -1, new SpinnerListener() {
            @Override
            public void onItemsSelected(List<KeyPairBoolData> items, boolean selectFirst) {
                // With selectFirst set, every item name is joined whether it is selected or not,
                // so items A and B give "A,B". The add-label dialog then opens with that text, but
                // only when online.
                if (selectFirst) {
                    StringBuilder tags = new StringBuilder();
                    for (KeyPairBoolData item : items) {
                        if (tags.length() > 0) {
                            tags.append("," + item.getName());
                        } else {
                            tags.append(item.getName());
                        }
                    }

                    //To Show ADD LABEL DIALOG BOX
                    if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                        ApiServiceFactory.showAddEditLabelView(getActivity(), "Connect Add Label", tags.toString(), "");
                    } else {
                        ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                    }
                } else {
                    // Otherwise only selected names are joined: with A and C selected out of A, B
                    // and C the text is "A,C", which is handed to readFilterbyLabels.
                    StringBuilder tags = new StringBuilder();
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).isSelected()) {
                            if (tags.length() > 0) {
                                tags.append("," + items.get(i).getName());
                            } else {
                                tags.append(items.get(i).getName());

                            }
                        }
                    }
                    if (tags.length() > 0) {
                        PatientDbAdapter adapter = new PatientDbAdapter();
                        patientModelList = adapter.readFilterbyLabels(tags.toString());
                        // A null result leaves the list and hint as they were; an empty result
                        // hides the list behind the hint.
                        if (patientModelList != null) {
                            if (patientModelList.size() > 0) {
                                txt_no_PatientsHint.setVisibility(View.GONE);
                                patient_recycler_view.setVisibility(View.VISIBLE);
                                showsSearchOrFilter = true;
                                setPatientAdapter(patientModelList);
                            } else {
                                txt_no_PatientsHint.setVisibility(View.VISIBLE);
                                patient_recycler_view.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // With nothing selected, the full list comes back only when the spinner's
                        // selected item reads "Filter by labels". setPatientAdapter(null) also
                        // clears showsSearchOrFilter, so load-more pages again.
                        if (spn_connect_filterbylabel.getSelectedItem().toString().trim().equals("Filter by labels")) {
                            setPatientAdapter(null);
                            patient_recycler_view.setVisibility(View.VISIBLE);
                            txt_no_PatientsHint.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        spn_connect_filterbylabel.setSelected(true);
    }

    /**
     * The response body is read as comma-separated label names, for example "A,B" gives two
     * labels. Names are not trimmed, so "A, B" gives " B". An empty body leaves mLabelList
     * unchanged.
     */
    public void getLabels() {

        // Offline, only a toast is shown and mLabelList keeps whatever it held.
        if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
            String sessionID = ApiServiceFactory.getsessionId(getActivity());
            progressPopUpDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            progressPopUpDialog.setMessage("Labels Loading...");
            progressPopUpDialog.show();
            final Call<ResponseBody> labelsCall = apiService.requestGetLabels("getlables", sessionID);
            // A copy of the call is enqueued, so labelsCall itself is never executed.
            labelsCall.clone().enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    // Dismissed before parsing, so the dialog closes even when reading the body
                    // throws.
                    progressPopUpDialog.dismiss();
                    try {
                        // For a response outside 2xx, Retrofit's body() is null, so this line
                        // throws and the catch shows the same toast as a failure.
                        String jsonRes = response.body().string().toString();
                        if (jsonRes != null && jsonRes.length() > 0) {
                            String[] labelNames;
                            // Replaces the whole list, which drops labels added by addLabelAdapter
                            // and every checked state.
                            mLabelList = new ArrayList<>();
                            if (jsonRes.contains(",")) {
                                // String.split drops trailing empty pieces, so "A,B," gives two
                                // labels, while ",A" gives an empty first name.
                                labelNames = jsonRes.split(",");

                                for (String labelName : labelNames) {
                                    Treatment label = new Treatment();
                                    label.setName(labelName);
                                    label.setChecked(false);
                                    mLabelList.add(label);
                                }
                            } else {
                                Treatment label = new Treatment();
                                label.setName(jsonRes);
                                label.setChecked(false);
                                mLabelList.add(label);
                            }
                            setLabelsAdatper();
                        }
                    } catch (Exception e) {
                        ApiServiceFactory.showToast(getActivity(), "Labels could not be loaded");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressPopUpDialog.dismiss();
                    ApiServiceFactory.showToast(getActivity(), "Labels could not be loaded");
                }
            });
        } else {
            ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
        }
    }

    /**
     * Highlights the Labels button, dims Patients and swaps the label panel in; patientListner
     * below does the reverse. Neither listener touches the lists' data.
     */
    View.OnClickListener labelListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            btn_patients.setBackgroundResource(R.color.color_border_flb);
            btn_labels.setBackgroundResource(R.color.color_blue);

            btn_labels.setTextColor(getResources().getColor(android.R.color.white));
            btn_patients.setTextColor(getResources().getColor(android.R.color.black));
            lay_patients.setVisibility(View.GONE);
            lay_labels.setVisibility(View.VISIBLE);
        }
    };

    View.OnClickListener patientListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            btn_labels.setBackgroundResource(R.color.color_border_flb);
            btn_labels.setTextColor(getResources().getColor(android.R.color.black));
            btn_patients.setTextColor(getResources().getColor(android.R.color.white));
            btn_patients.setBackgroundResource(R.color.color_blue);
            lay_patients.setVisibility(View.VISIBLE);
            lay_labels.setVisibility(View.GONE);

        }
    };

    /**
     * Binds a patient list to the RecyclerView. Null means the default table list:
     * showsSearchOrFilter is cleared, patients are read from the database, and when that read
     * returns null a server pull starts if online. Only a non-empty list is stored and bound; an
     * empty one leaves the field, the adapter and the views unchanged. The parameter shadows the
     * field of the same name.
     */
    public void setPatientAdapter(List<PatientModel> patientModelList) {
        if (patientModelList == null) {
            showsSearchOrFilter = false;
            PatientDbAdapter adapter = new PatientDbAdapter(getActivity());
            patientModelList = adapter.getPatients();
            if (patientModelList == null) {
                FragmentActivity activity = getActivity();
                if (ApiServiceFactory.isNetworkAvailable(activity)) {
                    ApiServiceFactory.pullPatientDetails(activity, "ConnectPatient", null);

                }
            }
        }
        if (patientModelList != null && patientModelList.size() > 0) {
            this.patientModelList = patientModelList;
            patient_recycler_view.removeAllViews();
            patient_recycler_view.setVisibility(View.VISIBLE);
            patient_recycler_view.setHasFixedSize(true);
            patient_recycler_view.setNestedScrollingEnabled(false);
            patient_recycler_view.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            connectPatientAdapter = new ConnectPatientAdapter(getActivity(), patientModelList, new ConnectPatientAdapter.CustomItemClickListener() {
                @Override
                public void CustomItemClickListener(PatientModel patientModel) {
                    // Copies the clicked patient's selectedSms onto each entry with the same id in
                    // the fragment's current list. Unlike AddOrRemovePatient, this compares ids
                    // case-sensitively.
                    int index = 0;
                    for (PatientModel patModel : ConnectFragment.this.patientModelList) {
                        if (patModel.getPatientid().equals(patientModel.getPatientid())) {
                            if (patientModel.isSelectedSms()) {
                                ConnectFragment.this.patientModelList.get(index).setSelectedSms(true);
                            } else {
                                ConnectFragment.this.patientModelList.get(index).setSelectedSms(false);
                            }
                        }
                        index++;
                    }
                }
            }, patient_recycler_view);
            patient_recycler_view.setAdapter(connectPatientAdapter);
            connectPatientAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Posted, so the insertion at the current last position is reported on a later
                    // pass of the main loop, after onLoadMore returns.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            connectPatientAdapter.notifyItemInserted(ConnectFragment.this.patientModelList.size() - 1);
                        }
                    });

                    try {
                        // After 2000 ms, and only while the table holds patients and no search or
                        // filter is shown, the row at position size is reported removed and
                        // adapter.getPatients(size) is asked for more; with 20 rows shown that
                        // call is getPatients(20). New rows are appended in place, and setLoaded
                        // runs only when at least one row arrived. Any exception is swallowed.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    PatientDbAdapter adapter = new PatientDbAdapter(getActivity());
                                    List<PatientModel> globalPatientModelList = adapter.getPatients();
                                    if (globalPatientModelList.size() > 0 && !showsSearchOrFilter) {
                                        connectPatientAdapter.notifyItemRemoved(ConnectFragment.this.patientModelList.size());
                                        List<PatientModel> patientLoadMoeList = adapter.getPatients(ConnectFragment.this.patientModelList.size());
                                        if (patientLoadMoeList.size() > 0) {
                                            for (PatientModel patLoadMore : patientLoadMoeList) {
                                                ConnectFragment.this.patientModelList.add(patLoadMore);
                                            }
                                            patient_recycler_view.getRecycledViewPool().clear();
                                            connectPatientAdapter.setLoaded();
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }, 2000);
                    } catch (Exception e) {

                    }

                }
            });
        }
    }

    public class WrapContentLinearLayoutManager extends LinearLayoutManager {

        /**
         * Only the activity reaches the superclass, so vertical and b are ignored.
         * LinearLayoutManager's defaults, vertical and not reversed, are the same values the
         * callers in this class pass.
         */
        public WrapContentLinearLayoutManager(FragmentActivity activity, int vertical, boolean b) {
            super(activity);
        }

        // Swallows RecyclerView's inconsistency crash when the data set changes during layout
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {

            }
        }

    }

    /**
     * Runs a database search once the text has at least three characters. Shorter text changes
     * nothing, so deleting back below three keeps the last results on screen. Matches whose id is
     * in selectedPatientModelList, ignoring case, are marked selected before they are bound, and
     * showsSearchOrFilter is set so load-more stops paging. No matches hide the list behind the
     * hint; a null result changes nothing.
     */
    private class AutoCompleteTextChangedListner implements TextWatcher {
        Context context;
        /**
         * Shadows the fragment's patientModelList: inside this class the name means this field,
         * and the fragment's own field changes only through setPatientAdapter.
         */
        public List<PatientModel> patientModelList;


        public AutoCompleteTextChangedListner(Context context) {
            this.context = context;
            patientModelList = new ArrayList<>();
        }

        @Override
        public void onTextChanged(CharSequence userInput, int start, int before, int count) {


            if (userInput.length() >= 3) {
                PatientDbAdapter adapterPat = new PatientDbAdapter();
                patientModelList = adapterPat.searchPatientConn(userInput.toString());
                if (patientModelList != null) {
                    if (patientModelList.size() > 0) {
                        txt_no_PatientsHint.setVisibility(View.GONE);
                        patient_recycler_view.setVisibility(View.VISIBLE);
                        int index = 0;
                        if (selectedPatientModelList != null) {
                            for (PatientModel patModel : patientModelList) {
                                for (PatientModel selectPat : selectedPatientModelList) {
                                    if (patModel.getPatientid().equalsIgnoreCase(selectPat.getPatientid())) {
                                        patientModelList.get(index).setSelectedSms(true);
                                        break;
                                    }
                                }
                                index++;
                            }
                        }
                        showsSearchOrFilter = true;
                        setPatientAdapter(patientModelList);
                    } else {
                        txt_no_PatientsHint.setVisibility(View.VISIBLE);
                        patient_recycler_view.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Each title is wrapped in a span that colors its whole length white; the titles are
        // rebuilt every time the menu is created.
        inflater.inflate(R.menu.menu_conn_next, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);

            SpannableString title = new SpannableString(menu.getItem(i).getTitle().toString());
            title.setSpan(new ForegroundColorSpan(Color.WHITE), 0, title.length(), 0);
            mi.setTitle(title);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.item_conn_next);
        // Shown on every menu preparation whatever the selection; the selection is checked only
        // when the item is tapped.
        item.setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Proceeds when at least one patient or one label is chosen; a checked label alone is
        // enough. The patient selection is always handed over, null when none was picked, so an
        // earlier send's patients are not sent again; the label list only when it was loaded.
        if (id == R.id.item_conn_next) {

            //To Check If Any Patient Is Selected
            if (isValidPatientSelection()) {
                // The cast requires the host to be a DashboardActivity; any other host throws
                // ClassCastException here.
                DashboardActivity activity = (DashboardActivity) getActivity();
                activity.setSmsPatientList(selectedPatientModelList);
                if (mLabelList != null) {
                    activity.setSmsGroup(mLabelList);
                }
                activity.updateDisplay(66);
            } else {
                ApiServiceFactory.showToast(getActivity(), "Select Any Patient");
            }
        }
        // Returns false even after handling Next, so the event is reported as not consumed.
        return false;

    }

    /**
     * True when any entry in selectedPatientModelList still has selectedSms set, or when any label
     * is checked. With no patients and label A checked the result is true; with both lists null it
     * is false.
     */
    private boolean isValidPatientSelection() {
        boolean isPatientSelected = false;
        if (selectedPatientModelList != null) {
            for (PatientModel model : selectedPatientModelList) {
                if (model.isSelectedSms()) {
                    isPatientSelected = true;
                    break;
                }
            }
        }
        if (mLabelList != null) {
            for (Treatment label : mLabelList) {
                if (label.isChecked()) {
                    isPatientSelected = true;
                    break;
                }
            }
        }
        return isPatientSelected;
    }
}
