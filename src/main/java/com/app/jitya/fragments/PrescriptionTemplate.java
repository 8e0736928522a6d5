package com.app.jitya.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.adapters.AddEditListAdapter;
import com.app.jitya.adapters.CustomItemClickListener;
import com.app.jitya.adapters.MedicationAdapter;
import com.app.jitya.dbAdapters.PrescTempDbAdapter;
import com.app.jitya.models.MedicaModel;
import com.app.jitya.models.MedicationListModel;
import com.app.jitya.models.PrescripTempModel;
import com.app.jitya.models.Template;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The hosting activity must implement OnFragmentInteractionListener, or onAttach throws. Click
 * handlers and network callbacks share the mutable fields below, and every callback runs on the
 * main thread, so they never overlap.
 */
public class PrescriptionTemplate extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView_Templates;
    private FloatingActionButton addNewTemplate;
    private EditText edt_select_Medication, edt_medica_mornTabCount, edt_medica_noonTabCount,
            edt_medica_eveTabCount, edt_medica_Desc, edt_medica_totalTabs;
    private LinearLayout lay_AddTemplate, lay_medicationAdd, lay_Items_Medication,
            lay_medication_views, lay_btn_add_medica;
    private Spinner spn_prescNew_days, spn_medica_food;
    private String mParam1;
    private String mParam2;
    /**
     * isValidPrescTemplate fills medication, dosage, days, food, totaltablets and description, and
     * savePrescTemplate sends them. setSelectedTemplate sets tempName and tempId, and
     * deleteTemplate overwrites tempId.
     */
    private String sessionid, tempName, tempId, medication, dosage, days, food,
            totaltablets, description;
    private OnFragmentInteractionListener mListener;
    private View mView;
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private ApiServiceFactory.ApiService apiService=ApiServiceFactory.getApiSerice();
    /**
     * Each template load replaces this list with only the named templates, in server order, so
     * index i here matches index i of medications while the list shows templates.
     */
    private List<PrescripTempModel> prescripTempModels;
    /**
     * These are the entries of the template being edited. setMedicaModels draws them, the menu
     * action appends to them and isValidPrescTemplate joins them for saving. initViews creates the
     * list because showAddMedication reads its size.
     */
    private List<MedicaModel> medicaModels;
    /**
     * This is assigned in onCreateOptionsMenu. Any method that calls item.setVisible needs the
     * options menu to have been created first.
     */
    private MenuItem item;
    /**
     * isMedication is true while the add form is open, and then the menu item adds an entry
     * instead of saving. isSelectMedication is true while the list shows medication names for
     * picking. showMedicationTemplate sets isEdit.
     */
    public boolean isMedication = false,isSelectMedication =false,isEdit=false;
    /**
     * This backs the RecyclerView. It holds template names after getTemplatesFromServer and
     * medication names after getMedicationFromServer.
     */
    private List<String> medications;

    public PrescriptionTemplate() {
        // Required empty public constructor
    }


    /**
     * Stores both strings in the arguments bundle, where onCreate reads them back, so they survive
     * the fragment being recreated.
     */
    public static PrescriptionTemplate newInstance(String param1, String param2) {
        PrescriptionTemplate fragment = new PrescriptionTemplate();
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
        // Without this, onCreateOptionsMenu never runs and item stays null for the methods that
        // toggle it.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_prescription_template, container, false);
        // initViews must come first, because the load callback uses the session id, the swipe
        // layout and the RecyclerView that it sets up.
        initViews();
        getTemplatesFromServer();
        return mView;
    }

    private void sendAnalyticsEvent() {
        ApiServiceFactory.sendAnayticsEvent(getActivity(), "Prescription Template");
    }


    private void initViews() {
        sendAnalyticsEvent();
        medicaModels = new ArrayList<>();
        mContext = getActivity();
        // The session id is read once here, and every request in this class sends this value.
        sessionid = ApiServiceFactory.getsessionId(mContext);
        recyclerView_Templates = mView.findViewById(R.id.recyclerView_Templates);
        swipeRefreshLayout = mView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(refreshSwipeListner);
        addNewTemplate = mView.findViewById(R.id.addNewTemplate);
        lay_AddTemplate = mView.findViewById(R.id.lay_AddTemplate);
        lay_medicationAdd = mView.findViewById(R.id.lay_medicationAdd);
        lay_Items_Medication = mView.findViewById(R.id.lay_Items_Medication);
        lay_medication_views = mView.findViewById(R.id.lay_medication_views);
        lay_btn_add_medica = mView.findViewById(R.id.lay_btn_add_medica);
        // When the role string is not empty and the part before its first dash is "0", the
        // add-template button is hidden. An empty role leaves the button visible.
        String utype=ApiServiceFactory.getRole(1);
        if(!TextUtils.isEmpty(utype)) {
            if (utype.split("-")[0].equals("0")) {
                addNewTemplate.setVisibility(View.GONE);
            }
        }
        addNewTemplate.setOnClickListener(addTemplateLisnter);
        lay_btn_add_medica.setOnClickListener(addMedicaLisnter);
        edt_select_Medication = mView.findViewById(R.id.edt_select_Medication);
        spn_medica_food = mView.findViewById(R.id.spn_medica_food);
        spn_prescNew_days = mView.findViewById(R.id.spn_prescNew_days);
        edt_select_Medication.setOnClickListener(medicaSelectLisnter);
        edt_medica_mornTabCount = mView.findViewById(R.id.edt_medica_mornTabCount);
        edt_medica_noonTabCount = mView.findViewById(R.id.edt_medica_noonTabCount);
        edt_medica_eveTabCount = mView.findViewById(R.id.edt_medica_eveTabCount);
        edt_medica_Desc = mView.findViewById(R.id.edt_medica_Desc);
        edt_medica_totalTabs = mView.findViewById(R.id.edt_medica_totalTabs);
        // Each count field has its own watcher that moves its contribution in or out of the total
        // field. Setting text on the total field does not fire these watchers, because they are
        // attached only to the count fields.
        edt_medica_eveTabCount.addTextChangedListener(meciaEveTabListner);
        edt_medica_noonTabCount.addTextChangedListener(medicaNoonTabLisnter);
        edt_medica_mornTabCount.addTextChangedListener(medicaMornTabLisnter);
    }


    /**
     * Pull-to-refresh reloads the templates. onItemsLoadComplete stops the spinner once a load
     * ends.
     */
    SwipeRefreshLayout.OnRefreshListener refreshSwipeListner = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getTemplatesFromServer();
        }
    };

    /**
     * Needs a network connection. The custom dialog gets a different label depending on whether
     * the medication picker is active.
     */
    View.OnClickListener addTemplateLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View view ) {
            if (ApiServiceFactory.isNetworkAvailable(mContext)) {
                if(isSelectMedication) {
                    ApiServiceFactory.showAddMedicaCustomView(mContext,"addMedica",1);
                }else {
                    ApiServiceFactory.showAddMedicaCustomView(mContext, "Add Template", 1);
                }
            } else {
                ApiServiceFactory.showToast(mContext, getString(R.string.msg_connect_internet));
            }
        }
    };
    View.OnClickListener addMedicaLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View view ) {
            showAddMedication();
        }
    };

    View.OnClickListener medicaSelectLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View view ) {
            showSelectMedication();
        }
    };

    /**
     * Evening count watcher. beforeTextChanged takes the old count's share out of the total, and
     * afterTextChanged adds the new share. Example with days "5", morning 2 and total 10: typing
     * evening "1" skips the before step (old text empty) and the after step gives 1*5+10 = 15.
     * Changing it to "2" takes 5 out (|5-15| = 10), then adds 10, giving 20.
     */
    TextWatcher meciaEveTabListner = new TextWatcher() {
        String before_count;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            try {
                before_count = s.toString();
                // An empty or "0" old count has nothing to take out. The days spinner text must
                // parse as an integer unless it is "Daily" or "SOS", and any parse failure is
                // swallowed by the empty catch.
                if (!TextUtils.isEmpty(before_count) && !before_count.equals("0")) {
                    String check_totalTabAcount = edt_medica_totalTabs.getText().toString();
                    if (!TextUtils.isEmpty(check_totalTabAcount)) {
                        int countShare = Integer.valueOf(before_count);
                        int total_Tab_Count = 0;
                        if (!TextUtils.isEmpty(check_totalTabAcount))
                            total_Tab_Count = Integer.valueOf(check_totalTabAcount);
                        if (spn_prescNew_days.getSelectedItem().toString().equals("Daily") ||
                                spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            // With "Daily" or "SOS" there is no fixed number of days, so the total
                            // is cleared instead of computed.
                            edt_medica_totalTabs.setText("");
                        } else {
                            int days_count = Integer.valueOf(spn_prescNew_days.getSelectedItem().toString());

                            if (days_count != 0) {
                                countShare = countShare * days_count;
                            }
                            // The sign is dropped afterwards, so the result is the absolute gap
                            // between the total and this count's share.
                            int cal_total = countShare - total_Tab_Count;
                            String totalText = String.valueOf(cal_total);
                            if (totalText.contains("-")) {
                                totalText = String.valueOf(cal_total).replace("-", "");
                            }
                            edt_medica_totalTabs.setText("" + totalText);
                        }
                    } else {
                        if (spn_prescNew_days.getSelectedItem().toString().equals("Daily") ||
                                spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            edt_medica_totalTabs.setText("");
                        } else {
                            // If the total field is empty, the old count is written as-is, without
                            // the days multiplier.
                            edt_medica_totalTabs.setText(before_count);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Adds the new count times days to the current total. If the total is empty, it writes the
        // typed count as-is, for example "2" stays "2" whatever the days are. Clearing the field
        // skips this step, so only the before step's subtraction applies.
        @Override
        public void afterTextChanged(Editable s) {
            try {
                String after_count = s.toString();
                if (!TextUtils.isEmpty(after_count)) {
                    String check_totalTabAcount = edt_medica_totalTabs.getText().toString();
                    if (!TextUtils.isEmpty(check_totalTabAcount)) {
                        int countShare = Integer.valueOf(after_count);
                        int total_Tab_Count = 0;
                        if (!TextUtils.isEmpty(check_totalTabAcount))
                            total_Tab_Count = Integer.valueOf(check_totalTabAcount);

                        if (spn_prescNew_days.getSelectedItem().toString().equals("Daily") ||
                                spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            edt_medica_totalTabs.setText("");
                        } else {
                            int days_count = Integer.valueOf(spn_prescNew_days.getSelectedItem().toString());

                            // A days value of 0 leaves the count unmultiplied instead of zeroing
                            // it.
                            if (days_count != 0) {
                                countShare = countShare * days_count;
                            }
                            int cal_total = countShare + total_Tab_Count;
                            edt_medica_totalTabs.setText("" + cal_total);
                        }
                    } else {
                        if (spn_prescNew_days.getSelectedItem().toString().equals("Daily") ||
                                spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            edt_medica_totalTabs.setText("");
                        } else {
                            edt_medica_totalTabs.setText(after_count);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Noon count watcher. It follows the same subtract-old, add-new steps as the evening watcher,
     * scaled by the days spinner, and keeps the same Daily/SOS and empty-total cases.
     */
    TextWatcher medicaNoonTabLisnter = new TextWatcher() {
        String before_count;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            try {
                before_count = s.toString();
                if (!TextUtils.isEmpty(before_count) && !before_count.equals("0")) {
                    String check_totalTabAcount = edt_medica_totalTabs.getText().toString();
                    if (!TextUtils.isEmpty(check_totalTabAcount)) {
                        int countShare = Integer.valueOf(before_count);
                        int total_Tab_Count = 0;
                        if (!TextUtils.isEmpty(check_totalTabAcount))
                            total_Tab_Count = Integer.valueOf(check_totalTabAcount);
                        if (spn_prescNew_days.getSelectedItem().toString().equals("Daily") ||
                                spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            edt_medica_totalTabs.setText("");
                        } else {
                            int days_count = Integer.valueOf(spn_prescNew_days.getSelectedItem().toString());

                            if (days_count != 0) {
                                countShare = countShare * days_count;
                            }
                            int cal_total = countShare - total_Tab_Count;
                            String totalText = String.valueOf(cal_total);
                            if (totalText.contains("-")) {
                                totalText = String.valueOf(cal_total).replace("-", "");
                            }
                            edt_medica_totalTabs.setText("" + totalText);
                        }
                    } else {
                        if (spn_prescNew_days.getSelectedItem().toString().equals("Daily") ||
                                spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            edt_medica_totalTabs.setText("");
                        } else {
                            edt_medica_totalTabs.setText(before_count);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                String after_count = s.toString();
                if (!TextUtils.isEmpty(after_count)) {
                    String check_totalTabAcount = edt_medica_totalTabs.getText().toString();
                    if (!TextUtils.isEmpty(check_totalTabAcount)) {
                        int countShare = Integer.valueOf(after_count);
                        int total_Tab_Count = 0;
                        if (!TextUtils.isEmpty(check_totalTabAcount))
                            total_Tab_Count = Integer.valueOf(check_totalTabAcount);

                        if (spn_prescNew_days.getSelectedItem().toString().equals("Daily") ||
                                spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            edt_medica_totalTabs.setText("");
                        } else {
                            int days_count = Integer.valueOf(spn_prescNew_days.getSelectedItem().toString());

                            if (days_count != 0) {
                                countShare = countShare * days_count;
                            }
                            int cal_total = countShare + total_Tab_Count;
                            edt_medica_totalTabs.setText("" + cal_total);
                        }
                    } else {
                        if (spn_prescNew_days.getSelectedItem().toString().equals("Daily") ||
                                spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            edt_medica_totalTabs.setText("");
                        } else {
                            edt_medica_totalTabs.setText(after_count);
                        }
                    }
                }
            } catch (Exception e) {

            }

        }
    };
    /**
     * Morning count watcher. Its before step subtracts in the opposite order, total minus share,
     * but dropping the sign gives the same size of result as the other two watchers, for example
     * |10-5| = 5.
     */
    TextWatcher medicaMornTabLisnter = new TextWatcher() {
        String before_count;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            try {
                before_count = s.toString();
                if (!TextUtils.isEmpty(before_count) && !before_count.equals("0")) {
                    String check_totalTabAcount = edt_medica_totalTabs.getText().toString();
                    if (!TextUtils.isEmpty(check_totalTabAcount)) {
                        int countShare = Integer.valueOf(before_count);
                        int total_Tab_Count = 0;
                        if (!TextUtils.isEmpty(check_totalTabAcount))
                            total_Tab_Count = Integer.valueOf(check_totalTabAcount);
                        if (spn_prescNew_days.getSelectedItem().toString().equals("Daily") ||
                                spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            edt_medica_totalTabs.setText("");
                        } else {
                            int days_count = Integer.valueOf(spn_prescNew_days.getSelectedItem().toString());

                            if (days_count != 0) {
                                countShare = countShare * days_count;
                            }
                            int cal_total = total_Tab_Count - countShare;
                            String totalText = String.valueOf(cal_total);
                            if (totalText.contains("-")) {
                                totalText = String.valueOf(cal_total).replace("-", "");
                            }
                            edt_medica_totalTabs.setText("" + totalText);
                        }
                    } else {
                        if (spn_prescNew_days.getSelectedItem().toString().equals("Daily") ||
                                spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            edt_medica_totalTabs.setText("");
                        } else {
                            edt_medica_totalTabs.setText(before_count);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                String after_count = s.toString();
                if (!TextUtils.isEmpty(after_count)) {
                    String check_totalTabAcount = edt_medica_totalTabs.getText().toString();
                    if (!TextUtils.isEmpty(check_totalTabAcount)) {
                        int countShare = Integer.valueOf(after_count);
                        int total_Tab_Count = 0;
                        if (!TextUtils.isEmpty(check_totalTabAcount))
                            total_Tab_Count = Integer.valueOf(check_totalTabAcount);

                        if (spn_prescNew_days.getSelectedItem().toString().equals("Daily") ||
                                spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            edt_medica_totalTabs.setText("");
                        } else {
                            int days_count = Integer.valueOf(spn_prescNew_days.getSelectedItem().toString());

                            if (days_count != 0) {
                                countShare = countShare * days_count;
                            }
                            int cal_total = countShare + total_Tab_Count;
                            edt_medica_totalTabs.setText("" + cal_total);
                        }
                    } else {
                        if (spn_prescNew_days.getSelectedItem().toString().equals("Daily") ||
                                spn_prescNew_days.getSelectedItem().toString().equals("SOS")) {
                            edt_medica_totalTabs.setText("");
                        } else {
                            edt_medica_totalTabs.setText(after_count);
                        }
                    }
                }
            } catch (Exception e) {

            }

        }
    };

    /**
     * The position indexes prescripTempModels, which mirrors the displayed template names after a
     * template load. On a "Success" reply the local database row is deleted and hideAddMedication
     * resets the screen and reloads the list.
     */
    public void deleteTemplate(int position) {
        tempId=prescripTempModels.get(position).getId();
        mProgressDialog = new ProgressDialog(getActivity(), R.style.customProgressDialog);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.show();
        Call<ResponseBody> deleteCall = apiService.requestDeletePrescTemplate("deleteprestemplate",sessionid,tempId);
        // clone() enqueues a fresh copy of the call, so the prepared call object itself is never
        // executed.
        deleteCall.clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mProgressDialog.dismiss();
                try {
                    // A missing body, bad JSON or a missing "success" or "msg" key lands in the
                    // catch. That only logs it, and the dialog is already dismissed.
                    String responseStr = response.body().string().toString();
                    if (responseStr != null) {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        String success = jsonObject.get("success").toString();
                        if (success.equals("Success")) {
                            ApiServiceFactory.showToast(mContext,jsonObject.get("msg").toString());
                            new PrescTempDbAdapter().deletePresc(tempId);
                            hideAddMedication();
                        } else {
                            ApiServiceFactory.showToast(mContext, "Error During");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mProgressDialog.dismiss();
                ApiServiceFactory.showToast(mContext, "Unable to delete template");
            }
        });
    }

    /**
     * Clears the name list before the request so a stale list is not reused. The response replaces
     * prescripTempModels, saves every template locally and then rebuilds the list from named
     * templates only.
     */
    public void getTemplatesFromServer() {
        if(medications == null) {
            medications = new ArrayList<>();
        }else {
            medications.clear();
        }
        mProgressDialog = new ProgressDialog(getActivity(), R.style.customProgressDialog);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.show();
        Call<ResponseBody> templatesCall = apiService.requestGetTemplate("getprestemplate",sessionid);
        templatesCall.clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mProgressDialog.dismiss();
                try {
                    String responseStr = response.body().string().toString();
                    if (responseStr != null) {
                       Gson gson = new Gson();
                       Template template=gson.fromJson(responseStr,Template.class);
                       prescripTempModels=template.getPrescriptions();
                       // The local database gets the full server list, including templates with no
                       // name, before the filtering below.
                       new PrescTempDbAdapter().insertOrUpdate(prescripTempModels);
                       medications.clear();
                       List<PrescripTempModel> namedTemps = new ArrayList<>();
                       // Example: templates [A, "", B] give medications [A, B] and
                       // prescripTempModels [A, B], so a tap at position 1 opens B.
                       for (PrescripTempModel temp : prescripTempModels) {
                           if (!TextUtils.isEmpty(temp.getName())) {
                               namedTemps.add(temp);
                               medications.add(temp.getName());
                           }
                       }
                       prescripTempModels = namedTemps;
                       setMedicationNameAdapter();
                    }
                } catch (Exception ex) {
                    // On a parse error the refresh spinner is stopped here. On success,
                    // setMedicationNameAdapter stops it.
                    onItemsLoadComplete();
                    ApiServiceFactory.showToast(mContext, "Unable to load templates");
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mProgressDialog.dismiss();
                onItemsLoadComplete();
                ApiServiceFactory.showToast(mContext, "Unable to load templates");
            }
        });
    }

    /**
     * Switches to picker mode. It hides the menu item and the add form, shows the list layout and
     * loads medication names into the shared list.
     */
    public void showSelectMedication(){
        isSelectMedication = true;
        isMedication=false;
        item.setVisible(false);
        lay_medicationAdd.setVisibility(View.GONE);
        lay_AddTemplate.setVisibility(View.VISIBLE);
        getMedicationFromServer();
    }


    /**
     * Replaces the medications list with the server's medication names. prescripTempModels is left
     * unchanged, so the two lists no longer line up by index until the next template load.
     */
    private void getMedicationFromServer() {
        mProgressDialog = new ProgressDialog(getActivity(), R.style.customProgressDialog);
        mProgressDialog.setMessage("Loading...");
        if (!mProgressDialog.isShowing())
            mProgressDialog.show();
        Call<ResponseBody> medicationsCall = apiService.requestMedicationsDetail("getmedications",sessionid);
        medicationsCall.clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is dismissed before parsing so it closes even if the body cannot be
                // read.
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                try {
                    String responseStr = response.body().string().toString();
                    if (responseStr != null) {
                        Gson gson =new Gson();
                        MedicationListModel medicationListModel = gson.fromJson(responseStr,MedicationListModel.class);
                        medications = medicationListModel.getMedications();
                        setMedicationNameAdapter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                ApiServiceFactory.showToast(mContext, "Unable to load medications");
            }
        });
    }

    /**
     * Removes null or empty names one at a time. After each removal it calls itself again and
     * returns, so the loop never runs over shifted indexes. For example ["A","","B"] drops index 1
     * and the inner call sees ["A","B"]. It then picks the adapter by mode.
     */
    private void setMedicationNameAdapter() {
        int counts = medications.size();
        for (int i=0; i<counts; i++){
            String med = medications.get(i);
            if(med==null || med.equals("")){
                medications.remove(i);
                setMedicationNameAdapter();
                return;
            }
        }
        // If no names remain, the RecyclerView keeps whatever adapter it had, and only the refresh
        // spinner is stopped.
        if(medications!=null && medications.size()>0){
            if(isSelectMedication) {
                recyclerView_Templates.removeAllViews();
                // In picker mode, tapping a row clears the flag and hands the chosen name to
                // hideSelectMedication, which reopens the add form with it filled in.
                MedicationAdapter medicationAdapter = new MedicationAdapter(mContext, medications, new CustomItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if(isSelectMedication) {
                            isSelectMedication = false;
                            hideSelectMedication(medications.get(position));
                        }else{
                            PrescripTempModel model = prescripTempModels.get(position);
                            setSelectedTemplate(model.getName(), model.getId());
                            showMedicationTemplate(position);
                        }
                    }
                });

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                recyclerView_Templates.setLayoutManager(linearLayoutManager);
                recyclerView_Templates.setAdapter(medicationAdapter);
            }else {
                recyclerView_Templates.removeAllViews();
                // In template mode the list uses AddEditListAdapter over the template names.
                // setAdapterEdit is the public way to open a template or pick a medication by row
                // position.
                AddEditListAdapter adapter = new AddEditListAdapter(getActivity(), medications, 4);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                recyclerView_Templates.setLayoutManager(linearLayoutManager);
                recyclerView_Templates.setAdapter(adapter);
            }
        }
        // This runs after every successful list rebuild, so a pull-to-refresh spinner always stops
        // here.
        onItemsLoadComplete();
    }

    /**
     * Same branching as the picker row listener. In template mode it records the template's name
     * and id for a later save and then lists its entries. The position must index
     * prescripTempModels, which holds only named templates.
     */
    public void setAdapterEdit(int position) {
        if(isSelectMedication) {
            isSelectMedication = false;
            hideSelectMedication(medications.get(position));
        }else{
            PrescripTempModel model = prescripTempModels.get(position);
            setSelectedTemplate(model.getName(), model.getId());
            showMedicationTemplate(position);
        }
    }

    private void onItemsLoadComplete() {
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Returns from the picker to the add form with the chosen name and sets isMedication, so the
     * next menu press adds this entry.
     */
    public void hideSelectMedication(String medication){
        isMedication=true;
        isSelectMedication = false;
        item.setVisible(true);
        edt_select_Medication.setText(medication);
        lay_AddTemplate.setVisibility(View.GONE);
        lay_medicationAdd.setVisibility(View.VISIBLE);
    }


    /**
     * Each template field holds all its entries joined with "|", and entry j takes the j-th piece
     * of every field. Example: medication "A|B|" and days "5|Daily|" give two entries, because
     * split drops trailing empty pieces. Days, food and dosage must have at least as many pieces
     * as medication. Missing total, description or id pieces are skipped by the try blocks.
     */
    public void showMedicationTemplate(int position) {
        lay_AddTemplate.setVisibility(View.GONE);
        if(prescripTempModels !=null && prescripTempModels.size()>0) {
            isEdit = true;
            PrescripTempModel temp = prescripTempModels.get(position);
            String medication, dosage, desc, Food, id, days, totalTabs;
            medication = temp.getMedication();
            dosage = temp.getDosage();
            days = temp.getDays();
            id = temp.getId();
            desc = temp.getDescription();
            Food = temp.getFood();
            totalTabs = temp.getTotalTablets();
            // A new list replaces the previous entries, so opening another template never mixes in
            // rows from the last one.
            medicaModels = new ArrayList<>();
            if (!TextUtils.isEmpty(medication)) {
                // Templates saved by isValidPrescTemplate always end with "|", so they take the
                // split path here even when they hold a single entry.
                if (medication.contains("|")) {
                    String[] medArry = medication.split("\\|");
                    String[] dayArry = days.split("\\|");
                    String[] dosaArry = dosage.split("\\|");
                    String[] descArry = desc.split("\\|");
                    String[] foodArry = Food.split("\\|");
                    String[] totalArry = totalTabs.split("\\|");
                    String[] id_Arry = id.split("\\|");
                    for (int j = 0; j < medArry.length; j++) {
                        MedicaModel medicaModel = new MedicaModel();
                        medicaModel.setDays(dayArry[j]);
                        medicaModel.setFood(foodArry[j]);
                        medicaModel.setDosage(dosaArry[j]);
                        medicaModel.setMedication(medArry[j]);
                        try {
                            medicaModel.setTotaltablets(totalArry[j]);
                        } catch (Exception e) {

                        }
                        try {
                            medicaModel.setDescription(descArry[j]);
                        } catch (Exception e) {

                        }
                        try {
                            medicaModel.setId(id_Arry[j]);
                        } catch (Exception e) {

                        }
                        medicaModels.add(medicaModel);
                    }
                } else {
                    MedicaModel medicaModel = new MedicaModel();
                    medicaModel.setDays(days);
                    medicaModel.setTotaltablets(totalTabs);
                    medicaModel.setFood(Food);
                    medicaModel.setDosage(dosage);
                    medicaModel.setMedication(medication);
                    // A description of one character or less is stored as empty. desc must not be
                    // null here, or length() throws.
                    if (desc.length() > 1)
                        medicaModel.setDescription(desc);
                    else
                        medicaModel.setDescription("");
                    medicaModels.add(medicaModel);
                }
            }
            // If the template has no medication text, no entries are parsed and the empty add form
            // opens instead.
            if(medicaModels !=null && medicaModels.size()>0) {
                lay_Items_Medication.setVisibility(View.VISIBLE);
                setMedicaModels(medicaModels);
                lay_medicationAdd.setVisibility(View.GONE);
            }else{
                showAddMedication();
            }
        }else{
            showAddMedication();
        }
    }


    /**
     * The item stays hidden until the add form or an edited entry list needs it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_medica_details, menu);
        item = menu.findItem(R.id.item_add_medica_detail);
        item.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The single menu item either appends the form's entry to medicaModels while isMedication is
     * true, or validates, joins and saves the whole entry list otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ApiServiceFactory.hideKeyboard(mContext);
        switch (item.getItemId()) {
            case R.id.item_add_medica_detail: {
                if (isMedication) {
                    if (isValidAddMedica()) {
                        // medicaModels is normally created by initViews or showMedicationTemplate.
                        // This only guards the append.
                        if(medicaModels == null) {
                            medicaModels = new ArrayList<>();
                        }
                        MedicaModel medicationModel = new MedicaModel();
                        String medication = edt_select_Medication.getText().toString();
                        medicationModel.setMedication(medication);
                        String Dayes = spn_prescNew_days.getSelectedItem().toString();
                        medicationModel.setDays(Dayes);
                        String descri = edt_medica_Desc.getText().toString();
                        medicationModel.setDescription(descri);
                        String morn = edt_medica_mornTabCount.getText().toString();
                        String noon = edt_medica_noonTabCount.getText().toString();
                        String even = edt_medica_eveTabCount.getText().toString();
                        medicationModel.setTotaltablets(edt_medica_totalTabs.getText().toString());
                        String Foodtime = "";
                        // Food holds the morning, noon and evening counts as "m-n-e", with blanks
                        // written as "0". Example: morning "1", noon blank, evening "2" gives
                        // "1-0-2", and all blank gives "0-0-0".
                        if (morn.length() == 0 && noon.length() == 0 &&
                                even.length() == 0) {
                            Foodtime = "0" + "-" + "0" + "-" + "0";
                        } else {
                            if (morn.length() == 0)
                                morn = "0";
                            if (noon.length() == 0)
                                Foodtime = morn + "-" + "0";
                            else
                                Foodtime = morn + "-" + noon;

                            if (even.length() > 0)
                                Foodtime = Foodtime + "-" + even;
                            else
                                Foodtime = Foodtime + "-" + "0";
                        }
                        medicationModel.setFood(Foodtime);
                        // Dosage keeps the spinner's text here. isValidPrescTemplate later turns
                        // it into the server's numeric code.
                        String Dosage = spn_medica_food.getSelectedItem().toString();
                        medicationModel.setDosage(Dosage);
                        medicaModels.add(medicationModel);
                        // Clears isMedication and redraws the rows, so the next menu press saves
                        // the whole template.
                        hideMedication();
                    }
                } else {
                    // The save uses the tempId and tempName most recently set by
                    // setSelectedTemplate or deleteTemplate.
                    if (isValidPrescTemplate()) {
                        if (ApiServiceFactory.isNetworkAvailable(mContext)) {
                            savePrescTemplate();
                        } else {
                            ApiServiceFactory.showToast(mContext, getString(R.string.msg_connect_internet));
                        }
                    }
                }
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds six parallel strings with one "|"-separated piece per entry, in list order, and then
     * adds a trailing "|". Example: entries A (before food, "5", "1-0-1") and B (after food,
     * "Daily", "0-1-0") give medication "A|B|", dosage "1|2|", days "5|Daily|" and food
     * "1,0,1|0,1,0|". With no entries it shows a toast and returns false.
     */
    private boolean isValidPrescTemplate() {
        boolean isValid = false;
        medication = "";
        dosage = "";
        days = "";
        food = "";
        totaltablets = "";
        description = "";
        if (medicaModels != null) {
            if (medicaModels.size() > 0) {
                for (MedicaModel model : medicaModels) {
                    if (TextUtils.isEmpty(medication))
                        medication = model.getMedication();
                    else
                        medication = medication + "|" + model.getMedication();

                    // Dosage is encoded for the server as "1" for "before food" (or an entry loaded
                    // already as "1") and "2" for any other choice. setMedicaModels decodes it the
                    // other way, so the two mappings must stay in step.
                    if (TextUtils.isEmpty(dosage))
                        if (model.getDosage().equals("before food") || model.getDosage().equals("1"))
                            dosage = "1";
                        else
                            dosage = "2";
                    else {
                        if (model.getDosage().equals("before food") || model.getDosage().equals("1"))
                            dosage = dosage + "|" + "1";
                        else
                            dosage = dosage + "|" + "2";
                    }

                    if (TextUtils.isEmpty(days))
                        days = model.getDays();
                    else
                        days = days + "|" + model.getDays();

                    // Dashes become commas for the server. setMedicaModels turns the commas back
                    // into dashes for display.
                    if (TextUtils.isEmpty(food))
                        food = model.getFood().replace("-", ",");
                    else
                        food = food + "|" + model.getFood().replace("-", ",");

                    if (TextUtils.isEmpty(totaltablets))
                        totaltablets = model.getTotaltablets();
                    else
                        totaltablets = totaltablets + "|" + model.getTotaltablets();

                    // Joining strings turns a null description into the text "null", which
                    // setMedicaModels treats as having no description.
                    if (TextUtils.isEmpty(description))
                        description = model.getDescription();
                    else
                        description = description + "|" + model.getDescription();

                }
                // Both branches add the same trailing separator, so one-entry and many-entry
                // templates end alike with "|".
                if (dosage.contains("|")) {
                    medication = medication + "|";
                    dosage = dosage + "|";
                    days = days + "|";
                    food = food + "|";
                    totaltablets = totaltablets + "|";
                    description = description + "|";
                } else {
                    medication = medication + "|";
                    dosage = dosage + "|";
                    days = days + "|";
                    food = food + "|";
                    totaltablets = totaltablets + "|";
                    description = description + "|";
                }
                isValid = true;
            } else {
                ApiServiceFactory.showToast(mContext,"Add Medication");
            }
        } else {
            ApiServiceFactory.showToast(mContext,"Add Medication");
        }
        return isValid;
    }


    /**
     * Sends the joined fields in one edit request for the selected template. On "Success" it
     * clears the local entries and hideAddMedication reloads the template list.
     */
    private void savePrescTemplate() {
        mProgressDialog = new ProgressDialog(getActivity(), R.style.customProgressDialog);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.show();

        // The argument order puts description before totaltablets. It must match the parameter
        // order of requestEditTemplatePresc.
        Call<ResponseBody> editCall = apiService.requestEditTemplatePresc("editprestemplate",sessionid,tempId,tempName,medication,dosage,days,food,description,totaltablets);
        editCall.clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mProgressDialog.dismiss();
                try {
                    String responseStr = response.body().string().toString();
                    if (responseStr != null) {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        String success = jsonObject.getString("success");
                        if (success.equals("Success")) {
                            ApiServiceFactory.showToast(mContext,jsonObject.getString("msg").toString());
                            if (medicaModels != null) {
                                medicaModels.clear();
                            }
                            hideAddMedication();
                        } else {
                            ApiServiceFactory.showToast(mContext, "Unable to save template");
                        }
                    }
                } catch (Exception ex) {
                    ApiServiceFactory.showToast(mContext, "Unable to save template");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mProgressDialog.dismiss();
                ApiServiceFactory.showToast(mContext, "Unable to save template");
            }
        });
    }

    /**
     * Leaves the add form for the entry list and redraws every row from medicaModels, which now
     * holds the new entry.
     */
    private void hideMedication() {
        isMedication = false;
        lay_Items_Medication.setVisibility(View.VISIBLE);
        lay_medicationAdd.setVisibility(View.GONE);
        if(medicaModels!=null)
        setMedicaModels(medicaModels);
    }

    /**
     * Resets the screen to the template list. It clears both mode flags, hides the menu item and
     * the entry layouts, and reloads from the server.
     */
    public void hideAddMedication(){
        item.setVisible(false);
        isMedication=false;
        isSelectMedication =false;
        lay_Items_Medication.setVisibility(View.GONE);
        lay_medicationAdd.setVisibility(View.GONE);
        lay_AddTemplate.setVisibility(View.VISIBLE);
        getTemplatesFromServer();
    }
   /**
    * Rebuilds every row from scratch on each call. The parameter shadows the medications field,
    * and every call shown passes medicaModels, so a row removal edits the template's entries, not
    * the name list.
    */
   private void setMedicaModels(List<MedicaModel> medications) {
        lay_medication_views.removeAllViews();
        for (int k = 0; k < medications.size(); k++) {
            final MedicaModel model = medications.get(k);
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_presc_selected_medica, null);
            view.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));
            TextView txtName = view.findViewById(R.id.txt_item_selmedic_Name);
            TextView txtdosage = view.findViewById(R.id.txt_item_selmedic_dosage);
            TextView txtdays = view.findViewById(R.id.txt_item_selmedic_days);
            TextView txtFoodConsume = view.findViewById(R.id.txt_item_selmedic_foodcon);
            final TextView txtDesc = view.findViewById(R.id.txt_item_selmedic_Desc);
            LinearLayout laydescicon = view.findViewById(R.id.lay_desc_icon);
            LinearLayout lay_remShow = view.findViewById(R.id.lay_remove_treatment);
            final LinearLayout lay_desc = view.findViewById(R.id.lay_selmedica_description);
            lay_desc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (txtDesc.getVisibility() == View.VISIBLE) {
                        txtDesc.setVisibility(View.GONE);
                    } else {
                        txtDesc.setVisibility(View.VISIBLE);
                    }

                }
            });
            txtName.setText(model.getMedication());
            // "1" shows as "1 day", "Daily" and "SOS" show as they are, and any other value gets "
            // days" appended. An empty days value leaves the text unset.
            if (model.getDays().length() > 0) {
                if (model.getDays().equals("1"))
                    txtdays.setText("1 day");
                else if (model.getDays().equals("Daily"))
                    txtdays.setText(model.getDays());
                else if (model.getDays().equals("SOS"))
                    txtdays.setText(model.getDays());
                else
                    txtdays.setText(model.getDays() + " days");
            }
            // Turns the server codes back into labels: "1" shows as before food and "2" as after
            // food. Any other value, such as spinner text not yet saved, is shown unchanged.
            if (model.getDosage().equals("1"))
                txtdosage.setText("before food");
            else if (model.getDosage().equals("2"))
                txtdosage.setText("after food");
            else
                txtdosage.setText(model.getDosage());
            txtFoodConsume.setText(model.getFood().replace(",", "-"));
            // A real description makes the toggle row visible. An empty one keeps the row
            // INVISIBLE so it still takes space. A null or "null" description also hides the icon.
            if (model.getDescription() != null && !model.getDescription().equals("null")) {
                if (!model.getDescription().equals("") && model.getDescription().length() > 0) {
                    txtDesc.setText(model.getDescription());
                    lay_desc.setVisibility(View.VISIBLE);
                } else {
                    lay_desc.setVisibility(View.INVISIBLE);
                    txtDesc.setText("");
                }
            } else {
                txtDesc.setText("");
                lay_desc.setVisibility(View.INVISIBLE);
                laydescicon.setVisibility(View.GONE);
            }
            // The tag records the row's index, so a removal knows which entry to drop. The rebuild
            // after each removal renumbers the tags.
            lay_remShow.setTag(k);
            lay_remShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    new MaterialDialog.Builder(getActivity())
                            .contentColor(Color.BLACK)
                            .backgroundColor(Color.WHITE)
                            .content("Are you sure want to delete?")
                            .positiveText("YES")
                            .negativeText("CANCEL")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Removes the entry and shows the menu item, so with
                                    // isMedication false the next press saves the shortened list.
                                    int idx = (int) v.getTag();
                                    medications.remove(idx);
                                    item.setVisible(true);
                                    lay_medication_views.removeViewAt(idx);
                                    setMedicaModels(medications);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
            lay_medication_views.addView(view);
        }
    }


    /**
     * Only the medication name is required, and the placeholder text counts as no name. The tablet
     * counts and description may be left empty.
     */
    private boolean isValidAddMedica() {
        String names = edt_select_Medication.getText().toString();
        boolean isValid;
        if (TextUtils.isEmpty(names) || names.equals("Select Medication")) {
            edt_select_Medication.requestFocus();
            ApiServiceFactory.showToast(mContext,"Select Medication");
            isValid = false;
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Called before the entries are shown, so a later save or delete targets this template.
     */
    public void setSelectedTemplate(String name, String id) {
        tempName = name;
        tempId = id;
    }


    /**
     * Clears the add form and resets both spinners with new adapters each time it opens. When days
     * are chosen, the total becomes days × (morning + noon + evening). Example: days "5" with
     * counts 1, blank and 2 gives 15, and "", "Daily" or "SOS" gives "0".
     */
    private void showAddMedication() {
        int size = medicaModels.size();
        isMedication = true;
        item.setVisible(true);
        lay_Items_Medication.setVisibility(View.GONE);
        lay_medicationAdd.setVisibility(View.VISIBLE);
        edt_select_Medication.setText("");
        edt_select_Medication.setHint("Select Medication");
        edt_select_Medication.setHintTextColor(Color.BLACK);
        edt_medica_mornTabCount.setText("");
        edt_medica_noonTabCount.setText("");
        edt_medica_eveTabCount.setText("");
        edt_medica_Desc.setText("");
        edt_medica_totalTabs.setText("");
        ArrayAdapter daysAdapter = new ArrayAdapter(getActivity(), R.layout.spn_custom_dropdown, getResources().getStringArray(R.array.arry_medica_days));
        daysAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_prescNew_days.setAdapter(daysAdapter);
        spn_prescNew_days.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String morning = edt_medica_mornTabCount.getText().toString();
                String noon = edt_medica_noonTabCount.getText().toString();
                String even = edt_medica_eveTabCount.getText().toString();
                if (parent.getSelectedItem().toString().equals("") ||
                        parent.getSelectedItem().toString().equals("Daily") ||
                        parent.getSelectedItem().toString().equals("SOS")) {

                    // Counts are parsed but not used; the total is reset for non-numeric day choices
                    if (!morning.equals("")) {
                        Integer.valueOf(morning);
                    }
                    if (!noon.equals("")) {
                        Integer.valueOf(noon);
                    }
                    if (!even.equals("")) {
                        Integer.valueOf(even);
                    }
                    int total_tab = 0;
                    edt_medica_totalTabs.setText("" + total_tab);
                } else {
                    int mor = 0, noo = 0, ev = 0;
                    if (!morning.equals("")) {
                        mor = Integer.valueOf(morning);
                    }
                    if (!noon.equals("")) {
                        noo = Integer.valueOf(noon);
                    }
                    if (!even.equals("")) {
                        ev = Integer.valueOf(even);
                    }
                    // Every entry of the days array other than "", "Daily" and "SOS" must parse as
                    // an integer, because this listener has no catch.
                    int convString_daye = Integer.valueOf(parent.getSelectedItem().toString());
                    int total_tab = convString_daye * (mor + noo + ev);
                    edt_medica_totalTabs.setText(String.valueOf(total_tab));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayAdapter foodAdapter = new ArrayAdapter(getActivity(), R.layout.spn_custom_dropdown, getResources().getStringArray(R.array.arry_medica_food_consume));
        foodAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_medica_food.setAdapter(foodAdapter);
    }


    /**
     * Forwards the title to the host activity. It does nothing after onDetach has cleared the
     * listener.
     */
    public void onButtonPressed(String title) {
        if (mListener != null) {
            mListener.onFragmentInteraction(title);
        }
    }

    /**
     * Fails fast when the host activity does not implement the callback interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
     * Clears the template list, and the entry list with it, but only when the template list
     * already exists. Otherwise medicaModels is left as it is.
     */
    public void clearMedica() {
        if(prescripTempModels!=null) {
            prescripTempModels.clear();
            if(medicaModels!=null)
                medicaModels.clear();
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * The host receives a title string whenever onButtonPressed is called.
         */
        void onFragmentInteraction(String title);
    }
}
