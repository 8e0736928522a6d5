package com.app.jitya.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.models.Clidetail;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every request follows the same pattern: check the network, show a non-cancelable dialog, read
 * the session id from preferences, enqueue a cloned call, track it, and dismiss the dialog in both
 * callbacks.
 */
public class ProfieIdSettingsFrag extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Obtained once in the constructor and reused for all three endpoints.
     */
    private ApiServiceFactory.ApiService apiService;
    private String mParam1;
    private String mParam2;
    private View mView;
    private EditText edt_sett_prefix, edt_sett_proid;
    private RadioButton radbtn_proid_auto, radbtn_proid_manual;
    private LinearLayout lay_sett_profileid_input_box, lay_sett_profileid_text_box;
    private TextView txt_sett_nonedt_prefix, txt_sett_nonedt_proid, txt_proid_sett_title;
    // isautoprofile: "1" = auto-generated profile id, "0" = manual
    private String prefix, isautoprofile, profileId;
    private CardView card_sett_autogenoptions;
    private FloatingActionButton fab_editProfileIdAutog;
    private Button btn_save_sett_Proauto;
    private Clidetail clidetail;
    /**
     * One field is reused by every request. Each new request replaces it, so a callback dismisses
     * whatever dialog the field holds when the response arrives.
     */
    private ProgressDialog progressDialog;
    private RadioGroup radioGroupauto;
    /**
     * Each enqueued clone is added here and is never removed when it completes. onDestroyView
     * cancels them all and then empties the list.
     */
    private final List<Call<ResponseBody>> activeCalls = new ArrayList<>();
    public ProfieIdSettingsFrag() {
        // The fragment keeps a no-argument constructor so the framework can re-create it. The
        // service is fetched here so it exists before onCreateView runs.
        apiService = ApiServiceFactory.getApiSerice();
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ProfieIdSettingsFrag.
     */
    public static ProfieIdSettingsFrag newInstance(String param1, String param2) {
        // The arguments go into a Bundle rather than fields, so they survive re-creation. onCreate
        // reads them back.
        ProfieIdSettingsFrag fragment = new ProfieIdSettingsFrag();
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
        mView = inflater.inflate(R.layout.fragment_profie_id_settings, container, false);
        // initViews looks every widget up through mView, so mView must be assigned before this
        // call.
        initViews();
        return mView;
    }

    @Override
    public void onDestroyView() {
        // Cancelling makes each pending call finish through onFailure with isCanceled() true. The
        // save-auto callback checks this flag to skip its toast once the view is gone.
        for (Call<ResponseBody> pendingCall : activeCalls) {
            pendingCall.cancel();
        }
        activeCalls.clear();
        // A dialog still showing when its window goes away would be left attached, so it is
        // dismissed here first.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    private void initViews() {
        edt_sett_prefix = (EditText) mView.findViewById(R.id.edt_sett_prefix);
        edt_sett_proid = (EditText) mView.findViewById(R.id.edt_sett_proid);

        radbtn_proid_auto = (RadioButton) mView.findViewById(R.id.radbtn_proid_auto);
        radbtn_proid_manual = (RadioButton) mView.findViewById(R.id.radbtn_proid_manual);

        lay_sett_profileid_input_box = (LinearLayout) mView.findViewById(R.id.lay_sett_profileid_input_box);
        lay_sett_profileid_text_box = (LinearLayout) mView.findViewById(R.id.lay_sett_profileid_text_box);

        txt_sett_nonedt_prefix = (TextView) mView.findViewById(R.id.txt_sett_nonedt_prefix);
        txt_sett_nonedt_proid = (TextView) mView.findViewById(R.id.txt_sett_nonedt_proid);
        card_sett_autogenoptions = (CardView) mView.findViewById(R.id.card_sett_autogenoptions);
        fab_editProfileIdAutog = (FloatingActionButton) mView.findViewById(R.id.fab_sett_editProIdAutog);
        txt_proid_sett_title = (TextView) mView.findViewById(R.id.txt_proid_sett_title);
        btn_save_sett_Proauto = (Button) mView.findViewById(R.id.btn_save_sett_Proauto);
        radioGroupauto = (RadioGroup) mView.findViewById(R.id.radioGroupauto);

        // Listeners are attached before the load request. When setprofileAuto later calls
        // setChecked and the checked button actually changes, radiogrouplistner fires during that
        // call.
        fab_editProfileIdAutog.setOnClickListener(editProfileIdListner);
        btn_save_sett_Proauto.setOnClickListener(saveProfileAutog);
        radioGroupauto.setOnCheckedChangeListener(radiogrouplistner);

        // This starts the only automatic request. Everything else runs from user actions or from
        // the radio listener.
        getproilfIdSettings();

    }

    /**
     * The radio listener also fires when code calls setChecked, so it runs during load and edit,
     * not only on user taps.
     */
    RadioGroup.OnCheckedChangeListener radiogrouplistner = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Choosing auto shows the input box and refetches the prefix and id into the edit
            // fields. Choosing manual hides both boxes and makes no request.
            if (checkedId == R.id.radbtn_proid_auto) {
                isautoprofile = "1";
                txt_proid_sett_title.setText(getString(R.string.str_proid_autog));
                lay_sett_profileid_input_box.setVisibility(View.VISIBLE);
                lay_sett_profileid_text_box.setVisibility(View.GONE);
                fillSettingsdetails();
            } else {
                isautoprofile = "0";
                lay_sett_profileid_input_box.setVisibility(View.GONE);
                lay_sett_profileid_text_box.setVisibility(View.GONE);
                txt_proid_sett_title.setText(getString(R.string.str_proid_title));
            }

        }
    };


    View.OnClickListener editProfileIdListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Edit mode is filled from the cached prefix and profileId rather than from a new
            // request. Checking auto here can still trigger fillSettingsdetails through the radio
            // listener if the selection changes.
            if (isautoprofile.equalsIgnoreCase("1")) {
                radbtn_proid_auto.setChecked(true);
                lay_sett_profileid_input_box.setVisibility(View.VISIBLE);
                edt_sett_prefix.setText(prefix);
                edt_sett_proid.setText(profileId);
            } else {
                radbtn_proid_manual.setChecked(true);
                lay_sett_profileid_input_box.setVisibility(View.GONE);

            }
            // This switches to edit mode: the edit button is hidden, and the save button and
            // options card are shown.
            fab_editProfileIdAutog.setVisibility(View.GONE);
            btn_save_sett_Proauto.setVisibility(View.VISIBLE);
            card_sett_autogenoptions.setVisibility(View.VISIBLE);

            lay_sett_profileid_text_box.setVisibility(View.GONE);
        }
    };
    View.OnClickListener saveProfileAutog = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isValidProid also sets isautoprofile from the radio state and copies the trimmed
            // edit fields into prefix and profileId. It must run before the request reads those
            // fields.
            if (isValidProid()) {
                if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                    progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    // If no "sessionid" preference exists, null is passed to the request
                    // unchanged.
                    String sessionId = ApiServiceFactory.getPreferences(getActivity()).getString("sessionid", null);

                    // A one-element array lets the inner callback assign the body while staying
                    // effectively final. It also lets the catch block reparse the same text.
                    final String[] responseResult = {""};

                    if (isautoprofile.equalsIgnoreCase("1")) {

                        // A Retrofit Call can be executed only once, so the clone is the instance
                        // that is enqueued, tracked and later cancelled.
                        Call<ResponseBody> call = apiService.requestSaveAutoprofile("saveprofile", sessionId, isautoprofile, prefix, profileId);
                        Call<ResponseBody> responseBodyCall = call.clone();
                        activeCalls.add(responseBodyCall);
                        responseBodyCall.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                progressDialog.dismiss();

                                // JSONObject.get throws when the key is missing, so a body without
                                // "success" jumps to the catch. For example, a body of
                                // {"error":"x"} toasts "x". A null body (response.body() is null
                                // for error statuses) or a body with neither key ends in the
                                // generic toast.
                                try {
                                    responseResult[0] = response.body().string().toString();
                                    String msg = "";
                                    if (responseResult[0] != null) {
                                        JSONObject jsonresult = new JSONObject(responseResult[0]);
                                        msg = jsonresult.get("success").toString();
                                        ApiServiceFactory.showMsgToast(getActivity(), msg);
                                        btn_save_sett_Proauto.setVisibility(View.GONE);
                                        fab_editProfileIdAutog.setVisibility(View.VISIBLE);
                                        card_sett_autogenoptions.setVisibility(View.GONE);
                                        lay_sett_profileid_input_box.setVisibility(View.GONE);
                                        // Back in view mode, the read-only summary is shown only
                                        // if the auto radio is still checked, filled with the
                                        // values that were just sent.
                                        if (radbtn_proid_auto.isChecked()) {
                                            lay_sett_profileid_text_box.setVisibility(View.VISIBLE);
                                            txt_sett_nonedt_proid.setText(profileId);
                                            txt_sett_nonedt_prefix.setText(prefix);

                                        } else {
                                            lay_sett_profileid_text_box.setVisibility(View.GONE);
                                        }

                                    }

                                } catch (Exception e) {
                                    // No "success" key: show the server's error message instead
                                    try {
                                        JSONObject jsonresult = new JSONObject(responseResult[0]);
                                        String msg = jsonresult.get("error").toString();
                                        ApiServiceFactory.showMsgToast(getActivity(), msg);

                                    } catch (Exception e1) {
                                        ApiServiceFactory.showMsgToast(getActivity(), "Unable to save settings");
                                    }
                                }

                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                progressDialog.dismiss();
                                // Calls cancelled by onDestroyView also arrive here, so the
                                // connection toast is shown only for real failures.
                                if (!call.isCanceled()) {
                                    ApiServiceFactory.showMsgToast(getActivity(), getString(R.string.msg_connect_internet));
                                }
                            }
                        });


                    } else {
                        // Manual mode sends only the mode flag and the session. isValidProid has
                        // already cleared prefix and profileId.
                        Call<ResponseBody> call = apiService.requestChangeManual("changemanual", isautoprofile, sessionId);
                        Call<ResponseBody> responseBodyCall = call.clone();
                        activeCalls.add(responseBodyCall);
                        responseBodyCall.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                progressDialog.dismiss();
                                try {
                                    String result = response.body().string().toString();
                                    String msg = "";
                                    if (result != null) {
                                        JSONObject jsonresult = new JSONObject(result);
                                        msg = jsonresult.get("success").toString();

                                        ApiServiceFactory.showMsgToast(getActivity(), msg);
                                        btn_save_sett_Proauto.setVisibility(View.GONE);
                                        fab_editProfileIdAutog.setVisibility(View.VISIBLE);
                                        card_sett_autogenoptions.setVisibility(View.GONE);
                                        lay_sett_profileid_input_box.setVisibility(View.GONE);
                                        // isautoprofile was set to "0" before this request, so the
                                        // else branch runs unless the radio group changed the mode
                                        // while the call was pending.
                                        if (isautoprofile.equalsIgnoreCase("1")) {
                                            lay_sett_profileid_text_box.setVisibility(View.VISIBLE);
                                            txt_sett_nonedt_proid.setText(profileId);
                                            txt_sett_nonedt_prefix.setText(prefix);

                                        } else {
                                            lay_sett_profileid_text_box.setVisibility(View.GONE);
                                        }

                                    }

                                } catch (Exception e) {
                                    // There is no "error" key fallback here. Any parse failure or
                                    // null body shows the generic message.
                                    ApiServiceFactory.showMsgToast(getActivity(), "Unable to save settings");
                                }


                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // No toast is shown here, so a failed or cancelled manual save
                                // only closes the dialog.
                                progressDialog.dismiss();
                            }
                        });

                    }
                } else {
                    ApiServiceFactory.showMsgToast(getActivity(), getString(R.string.msg_connect_internet));
                }
            }
        }
    };

    /**
     * Loads the stored mode and, for auto mode, the prefix and id, then hands rendering to
     * setprofileAuto.
     */
    private void getproilfIdSettings() {

        if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            String sessionId = ApiServiceFactory.getPreferences(getActivity()).getString("sessionid", null);
            ApiServiceFactory.getSyncDatePreference(getActivity());
            ApiServiceFactory.getCurrentDate();

            Call<ResponseBody> call = apiService.getAutoprofieInfo("editprofileauto", sessionId);
            Call<ResponseBody> responseBodyCall = call.clone();
            activeCalls.add(responseBodyCall);
            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressDialog.dismiss();
                    String result = "";
                    // If reading the body fails, including the NullPointerException from a null
                    // body, the trace is logged and the method returns without touching the UI.
                    try {
                        result = response.body().string().toString();
                        if (result == null) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        JSONObject jsonresult = new JSONObject(result);
                        String profileauto = jsonresult.get("profileauto").toString();

                        // "1" stores the prefix and id, and "0" stores only the mode. Any other
                        // value leaves isautoprofile as it was. On the first load that value is
                        // null, so setprofileAuto throws and the catch shows "Unable to load
                        // settings".
                        if (profileauto.equalsIgnoreCase("1")) {

                            isautoprofile = profileauto;
                            prefix = jsonresult.get("prefix").toString();
                            profileId = jsonresult.get("profileid").toString();

                        } else if (profileauto.equalsIgnoreCase("0")) {
                            isautoprofile = profileauto;
                        }
                        setprofileAuto();
                    } catch (Exception e) {
                        ApiServiceFactory.showMsgToast(getActivity(), "Unable to load settings");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressDialog.dismiss();
                }
            });

        } else {
            ApiServiceFactory.showMsgToast(getActivity(), getString(R.string.msg_connect_internet));
        }

    }

    /**
     * Renders view mode from the shared fields. Checking a radio here can fire radiogrouplistner.
     * In the auto case that listener makes the input box visible and starts fillSettingsdetails,
     * and the next lines then set the input box back to GONE.
     */
    private void setprofileAuto() {
        fab_editProfileIdAutog.setVisibility(View.VISIBLE);
        if (isautoprofile.equalsIgnoreCase("1")) {
            radbtn_proid_auto.setChecked(true);
            btn_save_sett_Proauto.setVisibility(View.GONE);
            card_sett_autogenoptions.setVisibility(View.GONE);
            lay_sett_profileid_input_box.setVisibility(View.GONE);
            lay_sett_profileid_text_box.setVisibility(View.VISIBLE);
            txt_proid_sett_title.setText(getString(R.string.str_proid_autog));

            // Empty values leave whatever text the read-only views already hold instead of
            // blanking them.
            if (!TextUtils.isEmpty(prefix)) {
                txt_sett_nonedt_prefix.setText(prefix);
            }

            if (!TextUtils.isEmpty(profileId)) {
                txt_sett_nonedt_proid.setText(profileId);
            }
        } else {
            radbtn_proid_manual.setChecked(true);
            lay_sett_profileid_text_box.setVisibility(View.GONE);
            txt_proid_sett_title.setText(getString(R.string.str_proid_title));
        }
    }


    /**
     * Calls the same endpoint as the load but only refreshes prefix, profileId and the edit
     * fields. It never changes isautoprofile or visibility.
     */
    private void fillSettingsdetails() {

        if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            String sessionId = ApiServiceFactory.getPreferences(getActivity()).getString("sessionid", null);

            Call<ResponseBody> call = apiService.getAutoprofieInfo("editprofileauto", sessionId);
            Call<ResponseBody> responseBodyCall = call.clone();
            activeCalls.add(responseBodyCall);
            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressDialog.dismiss();
                    String result = "";
                    try {
                        result = response.body().string().toString();
                        if (result == null) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Dismissing an already dismissed dialog has no effect, so this repeat
                        // call is harmless.
                        progressDialog.dismiss();
                        return;
                    }
                    try {
                        JSONObject jsonresult = new JSONObject(result);
                        String profileauto = jsonresult.get("profileauto").toString();
                        // Both keys are read whatever profileauto says. If either is missing, get
                        // throws and the empty catch leaves the fields and the edit text as they
                        // were, with no message.
                        prefix = jsonresult.get("prefix").toString();
                        profileId = jsonresult.get("profileid").toString();
                        if (!TextUtils.isEmpty(prefix)) {
                            edt_sett_prefix.setText(prefix);
                        }
                        if (!TextUtils.isEmpty(profileId)) {
                            edt_sett_proid.setText(profileId);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressDialog.dismiss();

                }
            });

        } else {
            ApiServiceFactory.showMsgToast(getActivity(), getString(R.string.msg_connect_internet));
        }

    }


    /**
     * Auto mode is valid only when the trimmed id is non-empty, and an empty prefix is allowed.
     * For example, an id of "  " trims to "", shows the required-id toast and returns false.
     * Manual mode always passes and clears prefix and profileId.
     */
    private boolean isValidProid() {
        boolean valid = true;
        String msg = null;

        if (radbtn_proid_auto.isChecked()) {

            isautoprofile = "1";
            profileId = edt_sett_proid.getText().toString().trim();
            prefix = edt_sett_prefix.getText().toString().trim();
            if (TextUtils.isEmpty(profileId)) {
                msg = getString(R.string.required_profile_id);
                valid = false;
            }
            if (!valid)
                ApiServiceFactory.showMsgToast(getContext(), msg);
        } else {
            isautoprofile = "0";
            profileId = "";
            prefix = "";
        }


        return valid;
    }
}
