/*
 * Shows a form for adding a new treatment or editing an existing one, with a name field and a
 * price field. initViews takes the Treatment held by DashboardActivity. A non-null id puts the
 * form in edit mode, which prefills the fields and labels the button UPDATE. A button click runs
 * requestAddEditTreatement, which validates the fields, checks the network and sends an
 * editTreatment or addTreatment call with the stored session id. When the response body is
 * non-empty, the treatment is saved through TreateMentsDbAdapter; an add also appends it to the
 * cached doctors-and-treatments JSON in preferences. The host must be a DashboardActivity that
 * implements OnFragmentInteractionListener.
 */
package com.app.jitya.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.dbAdapters.TreateMentsDbAdapter;
import com.app.jitya.models.Dashboardapp;
import com.app.jitya.models.DocTreatModels;
import com.app.jitya.models.Treatment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TreatmentsAddEditFragment extends Fragment {

    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    EditText edtTreatmentName, edtTreatmentPrice;
    private Button btnUpdateTreatement;
    private Treatment treatment;
    private String mParam1, mParam2;
    private View mView;
    /**
     * The field initializer fetches the API service once for each fragment instance.
     */
    ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    /**
     * Only initViews sets this, when the treatment from the activity has an id. It picks the
     * button label and the branch that requestAddEditTreatement takes.
     */
    private boolean isEdit = false;

    private OnFragmentInteractionListener mListener;

    public TreatmentsAddEditFragment() {
    }
    /**
     * Puts both strings in the fragment's arguments Bundle rather than in fields, so onCreate can
     * read them back after the system recreates the fragment.
     */
    public static TreatmentsAddEditFragment newInstance(String param1, String param2) {
        TreatmentsAddEditFragment fragment = new TreatmentsAddEditFragment();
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
        mView = inflater.inflate(R.layout.fragment_treatments_add_edit, container, false);

        initViews();
        return mView;
    }

    private void initViews() {

        edtTreatmentName = (EditText) mView.findViewById(R.id.edtTreatmentName);
        edtTreatmentPrice = (EditText) mView.findViewById(R.id.edtTreatmentPrice);
        btnUpdateTreatement = (Button) mView.findViewById(R.id.btnUpdateTreatement);

        // The cast needs a DashboardActivity host. If the activity returns null, no title is set,
        // isEdit stays false and the form behaves as an add form.
        treatment = ((DashboardActivity) getActivity()).getEditTreatmentDetails();

        if (treatment != null) {

            // A non-null id is the only test for edit mode. A treatment without an id sets the
            // "Add Treatment" title and keeps isEdit false.
            if (treatment.getId() != null) {
                isEdit = true;
                ((DashboardActivity) getActivity()).getSupportActionBar().setTitle("Edit Treatment");

                // Empty names and costs are not copied into the fields, so the fields keep their
                // layout defaults.
                if(!treatment.getName().equals("")){
                    edtTreatmentName.setText(treatment.getName());
                }
                if(!treatment.getCost().equals("")){
                    edtTreatmentPrice.setText(treatment.getCost());
                }
            } else {
                ((DashboardActivity) getActivity()).getSupportActionBar().setTitle("Add Treatment");
            }
        }
        // The label mirrors isEdit: UPDATE for an existing treatment, SUBMIT for a new one.
        if (isEdit) {
            btnUpdateTreatement.setText("UPDATE");
        } else {
            btnUpdateTreatement.setText("SUBMIT");
        }
        btnUpdateTreatement.setOnClickListener(addEditListner);

    }

    View.OnClickListener addEditListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The request is queued asynchronously, so the keyboard hides immediately and not
            // after the server answers.
            requestAddEditTreatement();
            hideKeyboard(TreatmentsAddEditFragment.this.getActivity());

        }
    };

    /**
     * Takes a Context but casts it to Activity, so callers must pass an Activity. Without a
     * focused view there is no window token to hide the keyboard from, so it returns early.
     */
    public static void hideKeyboard(Context activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocusedView = ((Activity) activity).getCurrentFocus();
        if (currentFocusedView == null) {
            return;
        }
        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

    /**
     * Forwards the given string to the host listener, and does nothing once onDetach has cleared
     * it.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time, so every later use of mListener can rely on the host
        // contract.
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
        // Runs after the listener is cleared, hiding any keyboard left open by the form fields.
        showSoftwareKeyboard(false);
    }

    /*
    * UI helpers
    * Hides the soft keyboard; the argument is ignored.
    */
    protected void showSoftwareKeyboard(boolean visible) {
        Activity activity = this.getActivity();

        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Passes a null token when nothing has focus. HIDE_NOT_ALWAYS leaves a keyboard that the
        // user opened explicitly.
        inputManager.hideSoftInputFromWindow((null == activity.getCurrentFocus()) ? null
                : activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_doctors, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }

    /**
     * Both branches first require non-blank fields (isnotempty) and an available network, and show
     * a toast otherwise. The edit branch calls editTreatment with the existing id. The add branch
     * calls addTreatment and takes the new id from the response. Each success path saves locally
     * and then calls updateDisplay(8) on the activity.
     */
    private void requestAddEditTreatement() {
        SharedPreferences prefs = ApiServiceFactory.getPreferences(getActivity());
        // Null when no session has been stored, and it is sent as it is.
        final String sessionID = prefs.getString("sessionid", null);
        if (isEdit) {
            if (isnotempty()) {
                if (ApiServiceFactory.isNetworkAvailable(getActivity())) {

                    // The local Treatment takes the typed values before the request. The same
                    // values are written again on success.
                    treatment.setName(edtTreatmentName.getText().toString());
                    treatment.setCost(edtTreatmentPrice.getText().toString());

                    Call<ResponseBody> call = apiService.requestEditTreatment("editTreatment", sessionID, edtTreatmentName.getText().toString(), edtTreatmentPrice.getText().toString(), treatment.getId());
                    // clone() enqueues a fresh copy, so the local call object is never executed
                    // itself. Retrofit on Android delivers these callbacks on the main thread,
                    // which is why they can touch views and show toasts.
                    call.clone().enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                String responseData[] = {response.body().string().toString()};
                                // Any non-empty body counts as success, and the edit path never
                                // parses it. For example, "{}" succeeds and "" fails. A null body
                                // makes string() throw, and the catch below reports that as an
                                // error.
                                boolean isSuccessful = (responseData[0] != null & responseData[0].length() > 0);
                                if (isSuccessful) {
                                    treatment.setName(edtTreatmentName.getText().toString());
                                    treatment.setCost(edtTreatmentPrice.getText().toString());

                                    Toast.makeText(getActivity(), "Treatment Edit Success", Toast.LENGTH_SHORT).show();
                                    // Saves the edited treatment as a one-element list, relying on
                                    // insertOrUpdate to replace the row that has the same id.
                                    TreateMentsDbAdapter treateMentsDbAdapter = new TreateMentsDbAdapter();
                                    List<Treatment> treatmentsList = new ArrayList<Treatment>();
                                    treatmentsList.add(treatment);
                                    treateMentsDbAdapter.insertOrUpdate(treatmentsList);

                                    ((DashboardActivity) getActivity()).updateDisplay(8);
                                } else {
                                    ((DashboardActivity) getActivity()).updateDisplay(8);
                                    Toast.makeText(getActivity(), "Treatment Edit Error", Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // The response can arrive after the fragment is detached, when
                                // getActivity() is null, so the error path checks it before using
                                // it.
                                if (getActivity() != null) {
                                    ((DashboardActivity) getActivity()).updateDisplay(8);
                                    Toast.makeText(getActivity(), "Treatment Edit Error", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), getString(R.string.msg_connect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (isnotempty()) {
                if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                    // A fresh final Treatment that the callback captures. It shadows the field, so
                    // an add never touches the activity's treatment.
                    final Treatment treatment = new Treatment();
                    treatment.setName(edtTreatmentName.getText().toString());
                    treatment.setCost(edtTreatmentPrice.getText().toString());

                    Call<ResponseBody> call = apiService.requestAddTreatment("addTreatment", sessionID, edtTreatmentName.getText().toString(), edtTreatmentPrice.getText().toString());
                    call.clone().enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                String responseData = response.body().string().toString();
                                boolean isSuccessful = (responseData != null & responseData.length() > 0);
                                if (isSuccessful) {
                                    try {
                                        // Reads the new id from the "ide" key of the JSON reply. A
                                        // parse failure is swallowed, and the treatment is still
                                        // stored without an id.
                                        JSONObject jsonObject = new JSONObject(responseData);
                                        treatment.setId(jsonObject.get("ide").toString());
                                    } catch (Exception e) {
                                    }

                                    treatment.setName(edtTreatmentName.getText().toString());
                                    treatment.setCost(edtTreatmentPrice.getText().toString());
                                    TreateMentsDbAdapter treateMentsDbAdapter = new TreateMentsDbAdapter();
                                    List<Treatment> treatmentsList = new ArrayList<>();
                                    treatmentsList.add(treatment);
                                    treateMentsDbAdapter.insertOrUpdate(treatmentsList);

                                    Toast.makeText(getActivity(), "Treatment Added Successfully", Toast.LENGTH_SHORT).show();

                                    // Updates the cached JSON under "docNames": it parses it into
                                    // a Dashboardapp, appends the new treatment to its list and
                                    // rewraps treatments and doctors as DocTreatModels. The result
                                    // goes back through storeDocAddedPreferences. If the
                                    // preference is missing, Gson returns null, the next line
                                    // throws, and the empty outer catch ends the callback before
                                    // updateDisplay.
                                    SharedPreferences sharedPreferences = ApiServiceFactory.getDoctorPreferences(getActivity());
                                    String doctorString = sharedPreferences.getString("docNames", null);
                                    Gson gson = new Gson();
                                    Dashboardapp dashboardapp = gson.fromJson(doctorString, Dashboardapp.class);
                                    List<Treatment> treatmentList = dashboardapp.treatments;
                                    treatmentList.add(treatment);
                                    String newtreatmentsjson;
                                    DocTreatModels docTreatModels = new DocTreatModels();
                                    docTreatModels.setTreatments(treatmentList);
                                    docTreatModels.setDoctors(dashboardapp.doctors);
                                    gson = new Gson();
                                    newtreatmentsjson = gson.toJson(docTreatModels, DocTreatModels.class).toString();
                                    ApiServiceFactory.storeDocAddedPreferences(newtreatmentsjson, getActivity());
                                    ((DashboardActivity) getActivity()).updateDisplay(8);
                                } else {
                                    ((DashboardActivity) getActivity()).updateDisplay(8);
                                    Toast.makeText(getActivity(), "Treatment Add Error", Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception ee) {
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), getString(R.string.msg_connect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Checks the name first and then the price, both after trimming, and shows a toast for the
     * first blank one only. For example, a name of "   " gives the required_treatment toast and
     * returns false without checking the price. The price is not checked as a number.
     */
    private  boolean isnotempty() {
        if (edtTreatmentName.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), R.string.required_treatment, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (edtTreatmentPrice.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), R.string.required_treatment_price, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


}
