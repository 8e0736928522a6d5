/*
 * Lists and adds either doctors or treatments for a clinic, depending on whether the first
 * argument is "treatment". When the view is created it loads the matching records from the local
 * database adapters. It then shows the list with an add button, or an empty add form when there
 * are no records. Submitting the form checks the required fields and network access, then posts
 * the entry through the Retrofit ApiService. On a non-empty reply it stores the entry locally and
 * tells the host ClinicSettingsActivity which step to show through updateNextFragment.
 * isTreatment, the two lists, clidetail (which supplies the session id) and the activity's
 * isDoctorEditView flag are shared by the lifecycle methods and the click listeners.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.ClinicSettingsActivity;
import com.app.jitya.adapters.ClinicSetDocListAdapter;
import com.app.jitya.dbAdapters.ClidetailsDbAdapter;
import com.app.jitya.dbAdapters.DoctorsDbAdatper;
import com.app.jitya.dbAdapters.TreateMentsDbAdapter;
import com.app.jitya.models.Clidetail;
import com.app.jitya.models.Dashboardapp;
import com.app.jitya.models.Doctors;
import com.app.jitya.models.Treatment;
import com.app.jitya.utils.MyCustomProgressDialog;
import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host activity must be a ClinicSettingsActivity, because onCreateView casts getActivity() to
 * it. It must also implement OnFragmentInteractionListener, which onAttach enforces.
 */
public class ClinicSetDoctorsFragment extends Fragment {
    /**
     * Argument keys for newInstance. The param1 value "treatment" selects treatment mode, and any
     * other value selects doctor mode.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private EditText edtDocName, edtDocMobile, edtDocEmail;
    private View mView;
    private EditText edtTreatmentName, edtTreatmentPrice;
    private Button btnSubmit, btnSubmitTreatement;
    private MyCustomProgressDialog progressDialog;
    private LinearLayout layProgressbar, lay_clinicSetRecyclerview, lay_doc_addedit, lay_treatment_addedit;

    /**
     * Only one of these two lists is filled by loadJSON, based on isTreatment. The other stays
     * null. Neither list is reloaded after a successful add.
     */
    private List<Treatment> treatmentList;
    private List<Doctors> doctorsList;
    /**
     * Set in onCreateView before loadJSON runs. It decides every later branch between the doctor
     * and treatment views, requests and navigation.
     */
    private boolean isTreatment = false;
    /**
     * First read from ClidetailsDbAdapter in initViews. In doctor mode setPhoneCode may replace it
     * with the first entry parsed from doctor preferences. getSessionId reads the session id from
     * whichever value is current.
     */
    private Clidetail clidetail;

    private RecyclerView recyclerV_DocTreatLists;
    private Button addDoctorOTreatment;
    private TextView txt_addDocorTreatHeader;
    private ClinicSetDocListAdapter clinicSetDocListAdapter;
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    Button btnNextTreatment;
    private Button btnBackTreatment;
    ClinicSettingsActivity clinicSettingsActivity;
    private CountryCodePicker country_Code_add_doc;
    /**
     * Given to setCountryForNameCode on the picker, so it holds a country name code rather than a
     * dialing prefix.
     */
    private String phoneCode="";
    private OnFragmentInteractionListener mListener;

    public ClinicSetDoctorsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ClinicSetDoctorsFragment.
     */
    public static ClinicSetDoctorsFragment newInstance(String param1, String param2) {
        // Stores both strings in the arguments Bundle, so onCreate can read them back after the
        // fragment is recreated.
        ClinicSetDoctorsFragment fragment = new ClinicSetDoctorsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must run before loadJSON, which reads isTreatment to choose which table to load.
        if (mParam1.equals("treatment")) {
            isTreatment = true;
        }
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_clinicset_doctreat_lists, container, false);
        // initViews binds the shared layouts used by the branches below and by setAdapter and
        // setTreatmentAdapter.
        initViews();
        loadJSON();

        // Kept as a field because the click listeners and network callbacks call
        // updateNextFragment and set isDoctorEditView on it.
        clinicSettingsActivity = (ClinicSettingsActivity) getActivity();

        if (isTreatment) {
            txt_addDocorTreatHeader.setText("Add Treatment");
            initTreatmentViews();
            lay_doc_addedit.setVisibility(View.GONE);

            // With stored treatments, the list is shown and the form hidden. With none, the form
            // opens directly, and its button text is set here because initTreatmentViews blanks
            // it.
            if (null != treatmentList && !treatmentList.isEmpty()) {
                lay_clinicSetRecyclerview.setVisibility(View.VISIBLE);
                lay_treatment_addedit.setVisibility(View.GONE);
                setTreatmentAdapter();
            } else {
                lay_clinicSetRecyclerview.setVisibility(View.GONE);
                lay_treatment_addedit.setVisibility(View.VISIBLE);
                btnSubmitTreatement.setText("SUBMIT");
            }

        } else {
            txt_addDocorTreatHeader.setText("Add Doctor");
            initDocViews();
            lay_treatment_addedit.setVisibility(View.GONE);

            // Same choice for doctors: either the list with an add button, or the empty doctor
            // form straight away.
            if (null != doctorsList && !doctorsList.isEmpty()) {
                lay_clinicSetRecyclerview.setVisibility(View.VISIBLE);
                lay_doc_addedit.setVisibility(View.GONE);
                setAdapter();
            } else {
                lay_clinicSetRecyclerview.setVisibility(View.GONE);
                lay_doc_addedit.setVisibility(View.VISIBLE);
                btnSubmit.setText("SUBMIT");
            }

        }

        return mView;
    }

    /**
     * Clears all three doctor fields on each call, so reopening the form through the add button
     * starts empty. It also rebinds the submit listener and applies the clinic's phone code to the
     * picker.
     */
    private void initDocViews() {
        edtDocName = mView.findViewById(R.id.edtDocName);
        edtDocName.setText("");

        edtDocMobile = mView.findViewById(R.id.edtDocMobile);
        edtDocMobile.setText("");

        edtDocEmail = mView.findViewById(R.id.edtDocEmail);
        edtDocEmail.setText("");
        btnSubmit = mView.findViewById(R.id.btnUpdate);
        country_Code_add_doc = mView.findViewById(R.id.country_Code_add_doc);
        btnSubmit.setVisibility(View.VISIBLE);
        btnSubmit.setOnClickListener(btnDocSubmitListner);
        setPhoneCode();
    }

    /**
     * Two separate try blocks. The first parses the Dashboardapp JSON stored under "docNames" and
     * takes its first clidetails entry. If any step there throws, the database clidetail from
     * initViews is kept. The second block sets the picker's country only when the code is
     * non-empty, and ignores any exception.
     */
    private void setPhoneCode(){
        try {
            ApiServiceFactory.getPreferences(getActivity()).getString("sessionid", null);
            String doctorPrefJson = ApiServiceFactory.getDoctorPreferences(getActivity()).getString("docNames", null);
            Gson gson = new Gson();
            Dashboardapp dashboardapp = gson.fromJson(doctorPrefJson, Dashboardapp.class);
            clidetail = dashboardapp.clidetails.get(0);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            phoneCode =clidetail.getPhoneCode();
            if (!TextUtils.isEmpty(phoneCode)) {
                country_Code_add_doc.setCountryForNameCode(phoneCode);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Blanks both fields and the button text, and attaches the submit listener. Callers then set
     * the button text to "SUBMIT" when they show the form.
     */
    private void initTreatmentViews() {
        edtTreatmentName = mView.findViewById(R.id.edtTreatmentName);
        edtTreatmentName.setText("");

        edtTreatmentPrice = mView.findViewById(R.id.edtTreatmentPrice);
        edtTreatmentPrice.setText("");

        btnSubmitTreatement = mView.findViewById(R.id.btnUpdateTreatement);
        btnSubmitTreatement.setText("");
        btnSubmitTreatement.setOnClickListener(btnTreatSubmitLisnter);
    }

    /**
     * Builds a vertical list of doctors with 1000 ms add and remove animations, then shows the add
     * button. Nothing is set up when the list is null or empty.
     */
    private void setAdapter() {
        if (doctorsList != null && doctorsList.size() > 0) {
            clinicSetDocListAdapter = new ClinicSetDocListAdapter(getActivity(), doctorsList);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
            recyclerV_DocTreatLists.setLayoutManager(layoutManager);
            recyclerV_DocTreatLists.setAdapter(clinicSetDocListAdapter);
            clinicSetDocListAdapter.notifyDataSetChanged();

            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            itemAnimator.setAddDuration(1000);
            itemAnimator.setRemoveDuration(1000);
            recyclerV_DocTreatLists.setItemAnimator(itemAnimator);
            addDoctorOTreatment.setVisibility(View.VISIBLE);
            addDoctorOTreatment.setOnClickListener(addDocTreatListner);
        }

    }

    /**
     * Unlike setAdapter, there is no empty check here. It relies on onCreateView calling it only
     * when treatmentList is non-empty. It uses the adapter's three-argument constructor.
     */
    private void setTreatmentAdapter() {
        clinicSetDocListAdapter = new ClinicSetDocListAdapter(getActivity(), treatmentList, 1);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerV_DocTreatLists.setLayoutManager(layoutManager);
        recyclerV_DocTreatLists.setAdapter(clinicSetDocListAdapter);
        clinicSetDocListAdapter.notifyDataSetChanged();

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        recyclerV_DocTreatLists.setItemAnimator(itemAnimator);
        addDoctorOTreatment.setVisibility(View.VISIBLE);
        addDoctorOTreatment.setOnClickListener(addDocTreatListner);
    }

    /**
     * Loads synchronously from the local database, choosing the treatment or doctor table from
     * isTreatment.
     */
    private void loadJSON() {
        if (isTreatment) {
            TreateMentsDbAdapter treateMentsDbAdapter = new TreateMentsDbAdapter();
            treatmentList = treateMentsDbAdapter.getTreatments();
        } else {
            DoctorsDbAdatper doctorsDbAdatper = new DoctorsDbAdatper();
            doctorsList = doctorsDbAdatper.getDoctors();
        }
    }

    /**
     * Binds the views both modes share and hides the loader overlay until a request starts. It
     * also loads the initial clidetail that supplies the session id.
     */
    private void initViews() {
        progressDialog = new MyCustomProgressDialog(getActivity());
        layProgressbar = mView.findViewById(R.id.lay_loader_bg);
        layProgressbar.setVisibility(View.GONE);
        ClidetailsDbAdapter clidetailsDbAdapter = new ClidetailsDbAdapter();
        clidetail = clidetailsDbAdapter.getClidetail();

        lay_clinicSetRecyclerview = mView.findViewById(R.id.lay_clinicSetRecyclerview);
        recyclerV_DocTreatLists = (RecyclerView) mView.findViewById(R.id.recyclerV_DocTreatLists);
        lay_doc_addedit = mView.findViewById(R.id.lay_doc_addedit);
        lay_treatment_addedit = mView.findViewById(R.id.lay_treatment_addedit);
        addDoctorOTreatment = (Button) mView.findViewById(R.id.addDoctorOTreatment);


        // Next and Back are wired in both modes. Their listeners branch on isTreatment.
        btnNextTreatment = mView.findViewById(R.id.btnNextTreatment);
        btnNextTreatment.setOnClickListener(btnNextTreatLisnter);

        txt_addDocorTreatHeader = mView.findViewById(R.id.txt_addDocorTreatHeader);
        btnBackTreatment = mView.findViewById(R.id.btnBackTreatment);
        btnBackTreatment.setOnClickListener(btnBackDocorTreatLisnter);
    }

    /**
     * The session id is read before validation, so clidetail must already be set by initViews.
     * Validation failure shows a toast and sends nothing. A missing network shows the
     * connect-internet message instead.
     */
    private void requestAddDoctor() {

        String loginSessionId = getSessionId();

        if (isDocFiledNotEmpty()) {

            if (ApiServiceFactory.isNetworkAvailable(getActivity())) {

                // The submit button stays hidden while the request is in flight. It is shown again
                // only on failure or when the response cannot be processed.
                btnSubmit.setVisibility(View.GONE);

                final Doctors doctors = new Doctors();
                doctors.setEmail(edtDocEmail.getText().toString());
                doctors.setNumber(edtDocMobile.getText().toString());
                doctors.setName(edtDocName.getText().toString());
                // The picker's country name code is sent as the last request argument. The sixth
                // argument is always an empty string.
                String countryCode = country_Code_add_doc.getSelectedCountryNameCode();
                layProgressbar.setVisibility(View.VISIBLE);
                Call<ResponseBody> call =
                        apiService.
                                requestAddDoctor("addDoctor", loginSessionId, edtDocName.getText().toString(), edtDocMobile.getText().toString(), edtDocEmail.getText().toString(), "", countryCode);

                // A Retrofit Call can run only once, so a clone is enqueued. The callbacks run
                // asynchronously after this method returns.
                call.clone().enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        layProgressbar.setVisibility(View.GONE);
                        try {
                            // If body() is null, reading it throws. The outer catch then restores
                            // the button and shows the error toast.
                            String str = response.body().string().toString();
                            // An empty body skips both storing and navigation, and no toast is
                            // shown.
                            if (response != null & str != null && str.length() > 0) {
                                try {
                                    JSONObject object = new JSONObject(str);
                                    // If the reply is not JSON or has no "ide" field, the id stays
                                    // unset, but the doctor is still stored and success is
                                    // reported.
                                    doctors.setId(object.get("ide").toString());
                                } catch (Exception e) {
                                }

                                Toast.makeText(getActivity(), "Doctor Added Successfully", Toast.LENGTH_SHORT).show();
                                DoctorsDbAdatper doctorsDbAdatper = new DoctorsDbAdatper();
                                List<Doctors> doctorsList = new ArrayList<>();
                                doctorsList.add(doctors);
                                // The new doctor is saved locally as a one-element list through
                                // insertOrUpdate.
                                doctorsDbAdatper.insertOrUpdate(doctorsList);

                                // After a successful add, the activity is asked to show step index
                                // 3.
                                clinicSettingsActivity.updateNextFragment(3);

                            }

                        } catch (Exception ex) {
                            btnSubmit.setVisibility(View.VISIBLE);
                            Toast.makeText(getActivity(), "Doctor Add Error", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        layProgressbar.setVisibility(View.GONE);
                        btnSubmit.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), "Doctor Add Error", Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                Toast.makeText(getActivity(), getString(R.string.msg_connect_internet), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Checks name first, then mobile, and shows a toast only for the first empty one.
     * Whitespace-only input counts as empty. Email is optional.
     */
    private boolean isDocFiledNotEmpty() {

        if (edtDocName.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), R.string.required_docName, Toast.LENGTH_SHORT).show();
        } else if (edtDocMobile.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), R.string.required_mobile, Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Switches from the list to an empty add form for the current mode and hides the add button.
     * It sets isDoctorEditView to true; both submit listeners set it back to false.
     */
    View.OnClickListener addDocTreatListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            txt_addDocorTreatHeader.setVisibility(View.VISIBLE);
            recyclerV_DocTreatLists.setVisibility(View.GONE);
            lay_clinicSetRecyclerview.setVisibility(View.GONE);

            clinicSettingsActivity.isDoctorEditView = true;

            if (isTreatment) {
                txt_addDocorTreatHeader.setText("Add Treatment");
                initTreatmentViews();
                lay_treatment_addedit.setVisibility(View.VISIBLE);
                btnSubmitTreatement.setText("SUBMIT");
            } else {
                txt_addDocorTreatHeader.setText("Add Doctor");
                initDocViews();
                lay_doc_addedit.setVisibility(View.VISIBLE);
                btnSubmit.setText("SUBMIT");
            }


            addDoctorOTreatment.setVisibility(View.GONE);
        }
    };

    /**
     * Back passes index 3 from treatment mode and index 0 from doctor mode.
     */
    View.OnClickListener btnBackDocorTreatLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (isTreatment) {
                clinicSettingsActivity.updateNextFragment(3);
            }else {
                clinicSettingsActivity.updateNextFragment(0);
            }

        }
    };

    /**
     * In treatment mode, Next needs at least one loaded treatment and then passes index 7. In
     * doctor mode it needs at least one loaded doctor, then checks the treatments table directly.
     * For example, with two doctors and an empty treatments table, it calls setfrag3Lisnter and
     * then passes index 2.
     */
    View.OnClickListener btnNextTreatLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (isTreatment) {

                if (null != treatmentList && treatmentList.size() > 0) {
                    clinicSettingsActivity.updateNextFragment(7);
                } else {
                    ApiServiceFactory.showToast(getActivity(), "Atleast add one Treatment");
                }
            } else {

                if (null != doctorsList && doctorsList.size() > 0) {
                    TreateMentsDbAdapter treateMentsDbAdapter = new TreateMentsDbAdapter();
                    // getTreatments is called twice here, so the table is read twice.
                    if (treateMentsDbAdapter.getTreatments() != null && treateMentsDbAdapter.getTreatments().size() > 0) {
                        // With treatments present, navigation happens before setfrag3Lisnter. The
                        // other branch makes these two calls in the reverse order.
                        clinicSettingsActivity.updateNextFragment(4);
                        clinicSettingsActivity.setfrag3Lisnter();
                    } else {
                        clinicSettingsActivity.setfrag3Lisnter();
                        clinicSettingsActivity.updateNextFragment(2);
                    }

                } else {
                    ApiServiceFactory.showToast(getActivity(), "Atleast add one Doctor");
                }
            }


        }
    };


    /**
     * The edit flag is cleared and the keyboard hidden even when validation fails and nothing is
     * sent.
     */
    View.OnClickListener btnDocSubmitListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            clinicSettingsActivity.isDoctorEditView = false;

            requestAddDoctor();
            ApiServiceFactory.hideKeyboard(getActivity());

        }
    };

    View.OnClickListener btnTreatSubmitLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clinicSettingsActivity.isDoctorEditView = false;
            requestAddTreatment();
            ApiServiceFactory.hideKeyboard(getActivity());

        }
    };

    /**
     * In doctor mode this value may come from the preferences entry chosen by setPhoneCode. In
     * treatment mode it always comes from the database entry loaded in initViews.
     */
    private String getSessionId() {

        String sessionId = clidetail.getSessionid();

        return sessionId;
    }

    /**
     * Same flow as requestAddDoctor but for treatments. The price is sent as the raw field text,
     * with no numeric check.
     */
    private void requestAddTreatment() {

        String loginSessionId = getSessionId();

        if (isTreatmFieldnotempty()) {

            if (ApiServiceFactory.isNetworkAvailable(getActivity())) {

                btnSubmitTreatement.setVisibility(View.GONE);

                final Treatment treatment = new Treatment();
                treatment.setName(edtTreatmentName.getText().toString());
                treatment.setCost(edtTreatmentPrice.getText().toString());

                layProgressbar.setVisibility(View.VISIBLE);
                Call<ResponseBody> call =
                        apiService.
                                requestAddTreatment("addTreatment", loginSessionId, edtTreatmentName.getText().toString(), edtTreatmentPrice.getText().toString());

                call.clone().enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // Hidden inside the try, so the loader is cleared before any reading
                            // of the body can throw.
                            layProgressbar.setVisibility(View.GONE);
                            String str = response.body().string().toString();

                            if (str != null && str.length() > 0) {
                                try {
                                    JSONObject object = new JSONObject(str);
                                    treatment.setId(object.get("ide").toString());
                                } catch (Exception e) {
                                }
                                // Name and cost are read again from the fields when the response
                                // arrives, replacing the values set before sending.
                                treatment.setName(edtTreatmentName.getText().toString());
                                treatment.setCost(edtTreatmentPrice.getText().toString());
                                TreateMentsDbAdapter treatmentsDbAdapter = new TreateMentsDbAdapter();
                                List<Treatment> treatmentList = new ArrayList<>();
                                treatmentList.add(treatment);
                                treatmentsDbAdapter.insertOrUpdate(treatmentList);

                                Toast.makeText(getActivity(), "Treatment Added Successfully", Toast.LENGTH_SHORT).show();
                                // A successful add passes index 4. Treatment ids follow the same
                                // "ide" rule as doctor ids.
                                clinicSettingsActivity.updateNextFragment(4);

                            } else {
                                // An empty body also passes index 4, but shows the error toast and
                                // stores nothing.
                                clinicSettingsActivity.updateNextFragment(4);
                                Toast.makeText(getActivity(), "Treatment Add Error", Toast.LENGTH_SHORT).show();

                            }

                        } catch (Exception ex) {
                            // Any failure while reading or storing leaves this screen active with
                            // the submit button visible again.
                            btnSubmitTreatement.setVisibility(View.VISIBLE);
                            Toast.makeText(getActivity(), "Treatment Add Error", Toast.LENGTH_SHORT).show();
                        }


                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Network or conversion failure clears the loader, restores the button and
                        // reports the error.
                        layProgressbar.setVisibility(View.GONE);
                        btnSubmitTreatement.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), "Treatment Add Error", Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                Toast.makeText(getActivity(), getString(R.string.msg_connect_internet), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Checks name first, then price, and shows a toast only for the first empty one.
     * Whitespace-only input counts as empty.
     */
    private boolean isTreatmFieldnotempty() {

        if (edtTreatmentName.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), R.string.required_treatment, Toast.LENGTH_SHORT).show();
        } else if (edtTreatmentPrice.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), R.string.required_treatment_price, Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }


    /**
     * Forwards the click name to the host only while the fragment is attached, because onDetach
     * clears mListener.
     */
    public void onButtonPressed(String clickname) {
        if (mListener != null) {
            mListener.onFragmentInteraction(clickname);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener fails immediately with a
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
        // Cleared so that onButtonPressed does nothing after detachment.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the string passed to onButtonPressed.
         */
        void onFragmentInteraction(String clickname);
    }
}
