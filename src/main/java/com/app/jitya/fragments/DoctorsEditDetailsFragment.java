/*
 * Form for adding a new doctor or editing an existing one, with name, mobile, email, country code
 * and appointment colour. initViews takes the Doctors object from
 * DashboardActivity.getEditDocDetials; if that object has an id, the form enters edit mode, fills
 * in the fields and labels the button UPDATE, and otherwise it adds a new doctor. Tapping the
 * button validates name and mobile, checks the network, then sends an editDoctor or addDoctor
 * request with the stored session id. On success the doctor is written through
 * DoctorsDbAdatper.insertOrUpdate and the dashboard is told which screen to show next. The add
 * path also appends the new doctor to the list kept as JSON in the doctor preferences, and the
 * chosen colour reaches the requests through setSelectedcolor.
 */
package com.app.jitya.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.dbAdapters.DoctorsDbAdatper;
import com.app.jitya.models.Dashboardapp;
import com.app.jitya.models.DocTreatModels;
import com.app.jitya.models.Doctors;
import com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment;
import com.github.danielnilsson9.colorpickerview.preference.ColorPreference;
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
 * Colour picks that reach onColorSelected are forwarded to the nested preference fragment; the
 * button colour and the request colour change only through setSelectedcolor.
 */
public class DoctorsEditDetailsFragment extends Fragment implements ColorPickerDialogFragment.ColorPickerDialogListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View mView;
    private ImageButton imgbtn_colorpicker;

    EditText edtDocName;
    EditText edtDocMobile;
    CountryCodePicker country_Code_add_doc;
    EditText edtDocEmail;
    Button btnUpdate;

    /**
     * Picker ids: the button picker uses DIALOG_ID, and ExamplePreferenceFragment saves only
     * results carrying PREFERENCE_DIALOG_ID.
     */
    private static final int DIALOG_ID = 0;
    private static final int PREFERENCE_DIALOG_ID = 1;
    int color;
    /**
     * Sent when the user never picks a colour, and the same literal is the button's first
     * background. It has eight hex digits, while setSelectedcolor writes six.
     */
    private String selectedColor = "#FF9E6767";

    ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    /**
     * Created in onCreate; onColorSelected forwards picker results to it.
     */
    private ExamplePreferenceFragment mPreferenceFragment;
    private Doctors doctors;
    /**
     * Set only in initViews, when the passed doctor has an id; it chooses the branch in
     * requestAddEditDoctor and the button label.
     */
    private boolean isEdit = false;

    public DoctorsEditDetailsFragment() {
        // Required empty public constructor
    }

    public static DoctorsEditDetailsFragment newInstance(String param1, String param2) {
        DoctorsEditDetailsFragment fragment = new DoctorsEditDetailsFragment();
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
        mPreferenceFragment = new ExamplePreferenceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_doctors_edit_details, container, false);
        initViews();
        return mView;
    }

    private void initViews() {
        edtDocName = (EditText) mView.findViewById(R.id.edtDocName);
        edtDocMobile = (EditText) mView.findViewById(R.id.edtDocMobile);
        country_Code_add_doc = (CountryCodePicker) mView.findViewById(R.id.country_Code_add_doc);
        edtDocEmail = (EditText) mView.findViewById(R.id.edtDocEmail);
        btnUpdate = (Button) mView.findViewById(R.id.btnUpdate);
        imgbtn_colorpicker = (ImageButton) mView.findViewById(R.id.imgbtn_colorpicker);
        imgbtn_colorpicker.setBackgroundColor(Color.parseColor("#FF9E6767"));

        DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
        // If the dashboard passes no doctor, neither title is set and the form stays in add mode.
        doctors = dashboardActivity.getEditDocDetials();
        if (doctors != null) {
            if (doctors.getId() != null) {
                isEdit = true;
                dashboardActivity.getSupportActionBar().setTitle("Edit Doctor");
                // Only non-empty stored values are copied into the fields.
                if (!doctors.getName().equals(""))
                    edtDocName.setText(doctors.getName());
                if (!doctors.getNumber().equals(""))
                    edtDocMobile.setText(doctors.getNumber());
                if (!doctors.getEmail().equals(""))
                    edtDocEmail.setText(doctors.getEmail());
            } else {
                dashboardActivity.getSupportActionBar().setTitle("Add Doctor");
            }
        }

        if (isEdit) {

            btnUpdate.setText("UPDATE");
        } else {

            btnUpdate.setText("SUBMIT");
        }
        btnUpdate.setOnClickListener(updateListner);
        imgbtn_colorpicker.setOnClickListener(colorPickerListner);
    }

    View.OnClickListener colorPickerListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ColorPickerDialogFragment colorPickerDialogFragment = ColorPickerDialogFragment.newInstance(DIALOG_ID,
                    null, null, Color.BLACK, true);
            colorPickerDialogFragment.setStyle(ColorPickerDialogFragment.STYLE_NORMAL, R.style.LightPickerDialogTheme);
            colorPickerDialogFragment.show(getActivity().getFragmentManager(), "d");
        }
    };

    View.OnClickListener updateListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The request is asynchronous, so the keyboard is hidden at once without waiting for
            // the server.
            requestAddEditDoctor();
            ApiServiceFactory.hideKeyboard(getActivity());
        }
    };


    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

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
        try {
            // getCurrentFocus can return null when no view has focus, making the hide call throw;
            // the try lets detach finish anyway.
            showSoftwareKeyboard(false);
        } catch (Exception e) {
        }

    }

    /**
     * Hides the soft keyboard from the window of the view that currently has focus.
     */
    protected void showSoftwareKeyboard(boolean mustShow) {

        Activity activity = getActivity();

        View view = activity.getCurrentFocus();

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        mPreferenceFragment.onColorSelected(dialogId, color);

    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Public so the host can apply a picked colour: it repaints the picker button and stores the
     * colour string sent with the next request.
     */
    public void setSelectedcolor(int color) {
        imgbtn_colorpicker.setBackgroundColor(color);
        selectedColor = colorToHexString(color);
    }

    private static String colorToHexString(int color) {
        // The mask drops the alpha byte, so 0xFF336699 becomes 0x336699 and formats as "#336699",
        // always six uppercase hex digits.
        return String.format("#%06X", 0xFFFFFF & color);
    }

    /**
     * Preference screen loaded from R.xml.main. Its "color" preference opens its own picker with
     * PREFERENCE_DIALOG_ID and saves the colour chosen there.
     */
    public static class ExamplePreferenceFragment extends PreferenceFragment implements ColorPickerDialogFragment.ColorPickerDialogListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.main);
            ColorPreference colorPreference = (ColorPreference) findPreference("color");

            colorPreference.setOnShowDialogListener(new ColorPreference.OnShowDialogListener() {

                @Override
                public void onShowColorPickerDialog(String key, int initialColor) {
                    ColorPickerDialogFragment colorPickerDialogFragment = ColorPickerDialogFragment.newInstance(PREFERENCE_DIALOG_ID,
                            "Color Picker", null, initialColor, false);
                    colorPickerDialogFragment.setStyle(ColorPickerDialogFragment.STYLE_NORMAL, R.style.LightPickerDialogTheme);
                    colorPickerDialogFragment.show(getFragmentManager(), "pre_dialog");
                }
            });
        }

        @Override
        public void onColorSelected(int dialogId, int color) {
            // Results from other dialog ids, such as the button picker's DIALOG_ID, are ignored
            // here.
            if (dialogId == PREFERENCE_DIALOG_ID) {
                ColorPreference colorPreference = (ColorPreference) findPreference("color");
                colorPreference.saveValue(color);
            }
        }

        @Override
        public void onDialogDismissed(int dialogId) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the edit_doctors menu items before the superclass handles the menu.
        inflater.inflate(R.menu.edit_doctors, menu);

        super.onCreateOptionsMenu(menu, inflater);

    }

    private void requestAddEditDoctor() {
        // The session id is read from preferences under "sessionid", and the request sends it even
        // when it is null.
        String sessionId = ApiServiceFactory.getPreferences(getActivity()).getString("sessionid", null);

        if (isEdit) {
            if (isnotempty()) {
                if (ApiServiceFactory.isNetworkAvailable(getActivity()))

                {

                    // A one-element array lets the anonymous callback assign the body, since
                    // captured locals must be effectively final.
                    final String[] mResponse = new String[1];
                    String cc = country_Code_add_doc.getSelectedCountryNameCode();
                    String name = edtDocName.getText().toString();
                    String mobile = edtDocMobile.getText().toString();
                    String mail = edtDocEmail.getText().toString();
                    // isEdit is true only when this id was non-null in initViews.
                    String docId = doctors.getId();
                    apiService.requestEditDoctor("editDoctor", sessionId, name, mobile, mail, docId, selectedColor, cc).clone().enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                            try {
                                mResponse[0] = response.body().string().toString();
                                // Any non-empty body counts as success; its contents are not
                                // parsed.
                                if ((mResponse[0] != null) & (mResponse[0].length() > 0)) {


                                    // The fields are read again at response time, so edits typed
                                    // while the request was running are the ones saved locally.
                                    doctors.setName(edtDocName.getText().toString());
                                    doctors.setEmail(edtDocEmail.getText().toString());
                                    doctors.setNumber(edtDocMobile.getText().toString());
                                    doctors.setAppmnttColor(selectedColor);

                                    Toast.makeText(getActivity(), "Doctor Edit Success", Toast.LENGTH_SHORT).show();
                                    DoctorsDbAdatper doctorsDbAdatper = new DoctorsDbAdatper();
                                    List<Doctors> doctorses = new ArrayList<Doctors>();
                                    doctorses.add(doctors);
                                    // insertOrUpdate takes a list, so the single doctor is wrapped
                                    // in a one-item list.
                                    doctorsDbAdatper.insertOrUpdate(doctorses);

                                    DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
                                    // Screen 7 is the same target that the add path uses when it
                                    // was not opened from position 75.
                                    dashboardActivity.updateDisplay(7);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // The response can arrive after the fragment is detached, when
                                // getActivity is null, so the toast is shown only while it is
                                // attached.
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), "Doctor Edit Failed", Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                            t.printStackTrace();
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "Doctor Edit Failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), getString(R.string.msg_connect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (isnotempty()) {
                if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                    // Built from the fields before the request; its id is known only from the
                    // response.
                    final Doctors doctors1 = new Doctors();
                    doctors1.setEmail(edtDocEmail.getText().toString());
                    doctors1.setNumber(edtDocMobile.getText().toString());
                    doctors1.setName(edtDocName.getText().toString());
                    doctors1.setAppmnttColor(selectedColor);
                    String cc = country_Code_add_doc.getSelectedCountryNameCode();
                    String name = edtDocName.getText().toString();
                    String mobile = edtDocMobile.getText().toString();
                    String mail = edtDocEmail.getText().toString();
                    apiService.requestAddDoctor("addDoctor", sessionId, name, mobile, mail, selectedColor, cc).clone().enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                            try {
                                String mResponse = response.body().string().toString();
                                if ((response != null) & (mResponse.length() > 0)) {
                                    try {
                                        JSONObject localjsonobj = new JSONObject(mResponse);
                                        // The new id is read from the "ide" key. A missing key or
                                        // a body that is not JSON is ignored, and the doctor is
                                        // then saved with no id.
                                        doctors1.setId(localjsonobj.get("ide").toString());
                                    } catch (Exception e) {

                                    }

                                    Toast.makeText(getActivity(), "Doctor Added Successfully", Toast.LENGTH_SHORT).show();
                                    DoctorsDbAdatper doctorsDbAdatper = new DoctorsDbAdatper();
                                    List<Doctors> doctorses = new ArrayList<Doctors>();
                                    doctorses.add(doctors1);
                                    doctorsDbAdatper.insertOrUpdate(doctorses);

                                    //SAVE DOCTORS ADDED FOR ROLE BASED
                                    SharedPreferences preferences = ApiServiceFactory.getDoctorPreferences(getActivity());
                                    // The stored JSON is parsed into Dashboardapp, the new doctor
                                    // is appended to its doctors, and the result is written back
                                    // as DocTreatModels with the treatments kept. If "docNames" is
                                    // absent, Gson returns null and the next line throws into the
                                    // empty catch below, so navigation is skipped.
                                    String mDoctorTreatments = preferences.getString("docNames", null);

                                    Gson gsonObj = new Gson();
                                    Dashboardapp dashboardapp = gsonObj.fromJson(mDoctorTreatments, Dashboardapp.class);
                                    List<Doctors> doctorsList = dashboardapp.doctors;
                                    doctorsList.add(doctors1);

                                    DocTreatModels docTreatModels = new DocTreatModels();
                                    docTreatModels.setDoctors(doctorsList);
                                    docTreatModels.setTreatments(dashboardapp.treatments);
                                    String jsonObj = gsonObj.toJson(docTreatModels, DocTreatModels.class);

                                    ApiServiceFactory.storeDocAddedPreferences(jsonObj.toString(), getActivity());

                                    //STORE COMPLETE

                                    DashboardActivity edtDashboardActivity = (DashboardActivity) getActivity();

                                    // When the form was opened from position 75, the new doctor
                                    // becomes the edit target and screen 76 is shown; otherwise
                                    // screen 7 is shown.
                                    if (edtDashboardActivity.currentFragmentPosition == 75) {
                                        edtDashboardActivity.setEditDocDetails(doctors1);
                                        edtDashboardActivity.updateDisplay(76);
                                    } else {
                                        edtDashboardActivity.updateDisplay(7);
                                    }
                                }

                            } catch (Exception e) {
                            }


                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                            // On the add path a network failure is only logged; no toast is shown.
                            t.printStackTrace();
                        }
                    });
                } else {
                    Toast.makeText(getActivity(), getString(R.string.msg_connect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Name is checked before mobile, so if both are empty only the name toast appears. Values are
     * trimmed, so "  " counts as empty, and email is optional.
     */
    private boolean isnotempty() {
        boolean flag = false;
        if (edtDocName.getText().toString().trim().equals("")) {

            Toast.makeText(getActivity(), R.string.required_docName, Toast.LENGTH_SHORT).show();
        } else if (edtDocMobile.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), R.string.required_mobile, Toast.LENGTH_SHORT).show();
        } else
            flag = true;
        return flag;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(String uri);
    }
}
