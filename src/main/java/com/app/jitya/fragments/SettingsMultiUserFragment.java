/*
 * Lists the account's extra users and offers a form to add a user or edit one, using the service
 * from ApiServiceFactory. onCreateView inflates the layout, wires the list views and fetches
 * users. The floating button or fillUserSettings swaps the list for the form, which shows seven
 * permission rows held in userModelList. On submit, isValid checks the form, setParams folds each
 * row's four flags into a dash-joined role string, and isEditUserSettings decides whether the edit
 * or the add request is sent. The email, password, user id and role fields are shared state that
 * the form methods fill before a request reads them.
 */
package com.app.jitya.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.adapters.AddEditListAdapter;
import com.app.jitya.adapters.SettingMultiUserAdapter;
import com.app.jitya.models.SettingMultiUserModel;
import com.app.jitya.models.SettingUsersListModel;
import com.app.jitya.utils.MyPatientProgressDialog;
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
 * A simple {@link Fragment} subclass.
 * Use the {@link SettingsMultiUserFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsMultiUserFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Host activity, set in onAttach and cleared in onDetach; onButtonPressed forwards to it only
     * while it is set.
     */
    private OnFragmentInteractionListener mListener;
    private Context mContext;
    /**
     * Service for the list, add and edit requests, obtained once when the fragment object is
     * constructed.
     */
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private View mView;
    private RecyclerView recyclerView_users;
    private LinearLayout lay_Add_User, lay_list_users;
    private FloatingActionButton addNewUser;
    private EditText edt_user_Email, edt_user_psw, edt_user_conf_psw;
    Button btnSubmit;
    RecyclerView recycler_setting_view;
    private TextView txt_user_conf_psw_head;
    /**
     * isEditUserSettings makes submit send the edit request instead of add, and when true stops
     * initAddUserViews from resetting the form; fillUserSettings sets it, a successful edit or
     * hideEditView clears it.
     */
    public boolean isEditUserSettings = false, isAddUserView = false;
    /**
     * Seven permission rows shown in the form, in the order Appointments, Settings, EHR, Accounts,
     * Profile, Reports, Inventory; setParams maps rows to role fields by this position.
     */
    ArrayList<SettingMultiUserModel> userModelList;
    /**
     * Users shown in the list; each fetch replaces it and a successful add appends to it.
     */
    ArrayList<SettingMultiUserModel> usersList;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * email, psw and confirmPsw are copied from the form by isValid and then sent by the submit
     * requests.
     */
    private String sessionId, email, psw, confirmPsw;

    private MyPatientProgressDialog mProgressDialog;
    /**
     * userId is set by fillUserSettings and sent only with an edit; each role string holds
     * add-edit-delete-view flags as "1"/"0" joined by "-", e.g. "1-0-1-1".
     */
    private String userId, settingRole, appRole, ehrRole, accountsRole, profileRole, reportsrole, inventoryrole;

    public SettingsMultiUserFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SettingsMultiUserFragment.
     */
    public static SettingsMultiUserFragment newInstance(String param1, String param2) {
        SettingsMultiUserFragment fragment = new SettingsMultiUserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the empty constructor instead of
        // newInstance; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_settings_multi_user, container, false);
        // initViews must run before the fetch, because getUsersSettings reads mContext and
        // sessionId and later stops swipeRefreshLayout.
        initViews();
        getUsersSettings();
        return mView;
    }

    private void initViews() {
        // Toasts, the network check and the session lookup all use this host-activity context.
        mContext = getActivity();
        sessionId = ApiServiceFactory.getsessionId(mContext);
        recyclerView_users = (RecyclerView) mView.findViewById(R.id.recyclerView_users);
        lay_Add_User = (LinearLayout) mView.findViewById(R.id.lay_Add_User);
        addNewUser = (FloatingActionButton) mView.findViewById(R.id.addNewUser);
        lay_list_users = (LinearLayout) mView.findViewById(R.id.lay_list_users);
        swipeRefreshLayout = mView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(swipeListner);
        lay_list_users.setVisibility(View.VISIBLE);
        addNewUser.setOnClickListener(addUserLisnter);
    }

    // On SwipeRefresh Listner
    SwipeRefreshLayout.OnRefreshListener swipeListner = new SwipeRefreshLayout.OnRefreshListener() {
        // Pull-to-refresh reruns the same fetch; the spinner is stopped through
        // onItemsLoadComplete on every outcome.
        public void onRefresh() {
            getUsersSettings();
        }
    };

    // Add user button listener
    View.OnClickListener addUserLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switches from the list to an empty add form; the confirm-password field and its
            // heading are made visible because fillUserSettings hides them for edits.
            isAddUserView = true;
            lay_list_users.setVisibility(View.GONE);
            lay_Add_User.setVisibility(View.VISIBLE);
            initAddUserViews();
            edt_user_conf_psw.setVisibility(View.VISIBLE);
            txt_user_conf_psw_head.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Checks connectivity, shows a progress dialog, requests "users" with the session id, parses
     * the body into SettingUsersListModel and rebinds the list adapter.
     */
    private void getUsersSettings() {
        if (ApiServiceFactory.isNetworkAvailable(mContext)) {
            mProgressDialog = new MyPatientProgressDialog(mContext);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            // The dialog is closed by a fixed one-second timer, not by the response, so it can
            // vanish before or after the data arrives.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (mProgressDialog.isShowing())
                        mProgressDialog.dismiss();
                }
            }, 1000);
            // clone() enqueues a fresh copy of the call, since a Retrofit Call object can be
            // executed only once.
            apiService.requestGetUserSettings("users", sessionId).clone().enqueue(new Callback<ResponseBody>() {
                String result;

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        result = response.body().string().toString();
                        if (result != null) {
                            SettingUsersListModel model = new Gson().fromJson(result, SettingUsersListModel.class);
                            usersList = model.getUsers();
                            // A body without a users list becomes an empty list, so the adapter
                            // still gets a list and shows no rows.
                            if (usersList == null) {
                                usersList = new ArrayList<>();
                            }
                            setUsersAdapter(usersList);
                            onItemsLoadComplete();
                        }
                    } catch (Exception e) {
                        // Read or parse errors are logged and the refresh spinner is still
                        // stopped, so a pull never stays spinning.
                        e.printStackTrace();
                        onItemsLoadComplete();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Transport failure stops the spinner and shows the connect-to-internet
                    // message.
                    onItemsLoadComplete();
                    ApiServiceFactory.showToast(mContext, mContext.getString(R.string.msg_connect_internet));
                }
            });
        } else {
            // Offline: no request is made, the message is shown and the spinner is stopped.
            ApiServiceFactory.showToast(mContext, getString(R.string.msg_connect_internet));
            onItemsLoadComplete();
        }
    }

    private void onItemsLoadComplete() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Looks up the form views each time the form opens and attaches the submit listener. In add
     * mode it installs all-true permission rows and clears the three text fields; in edit mode it
     * leaves both to fillUserSettings.
     */
    private void initAddUserViews() {
        edt_user_Email = (EditText) mView.findViewById(R.id.edt_user_Email);
        edt_user_psw = (EditText) mView.findViewById(R.id.edt_user_psw);
        edt_user_conf_psw = (EditText) mView.findViewById(R.id.edt_user_conf_psw);
        txt_user_conf_psw_head = (TextView) mView.findViewById(R.id.txt_user_conf_psw_head);
        recycler_setting_view = (RecyclerView) mView.findViewById(R.id.recycler_setting_view);
        btnSubmit = (Button) mView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(submitLisnter);
        if (!isEditUserSettings) {
            setSettingsAdapter();
            edt_user_Email.setText("");
            edt_user_psw.setText("");
            edt_user_conf_psw.setText("");
        }
    }

    // Submit button Liasnter
    View.OnClickListener submitLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden first; nothing is sent unless isValid passes.
            ApiServiceFactory.hideKeyboard(mContext);
            if (isValid()) {
                if (isEditUserSettings) {
                    if (ApiServiceFactory.isNetworkAvailable(mContext)) {
                        // Role strings are rebuilt from the row flags at submit time, just before
                        // they go into the request.
                        setParams();
                        // One-element array: the anonymous callback cannot assign an enclosing
                        // local, but it can write this final array's slot, and the catch block
                        // rereads the body text from it.
                        final String[] result = new String[1];
                        apiService.requestEditUserSett("edituser", sessionId, userId, email, psw,
                                appRole, settingRole, ehrRole, accountsRole, profileRole, reportsrole, inventoryrole)
                                .clone().enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                try {
                                    result[0] = response.body().string().toString();
                                    if (result[0] != null) {
                                        JSONObject jsonObject = new JSONObject(result[0]);
                                        // Only an exact "Success" counts. Then edit mode ends, the
                                        // list is shown and refetched so it shows the server's
                                        // values; any other value leaves the form open with no
                                        // message.
                                        if (jsonObject.get("success").equals("Success")) {
                                            ApiServiceFactory.showToast(mContext, jsonObject.get("success_msg").toString());
                                            isEditUserSettings = false;
                                            lay_Add_User.setVisibility(View.GONE);
                                            lay_list_users.setVisibility(View.VISIBLE);
                                            getUsersSettings();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // If parsing failed after the body was read, the body is
                                    // parsed once more to show the server's success_msg; a second
                                    // failure is ignored.
                                    try {
                                        JSONObject json = new JSONObject(result[0]);
                                        ApiServiceFactory.showToast(mContext, json.get("success_msg").toString());
                                    } catch (Exception j) {
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                ApiServiceFactory.showToast(mContext, mContext.getString(R.string.msg_connect_internet));
                            }
                        });
                    } else {
                        ApiServiceFactory.showToast(mContext, getString(R.string.msg_connect_internet));
                    }
                } else {
                    if (ApiServiceFactory.isNetworkAvailable(mContext)) {
                        setParams();
                        final String[] result = new String[1];
                        // The add request carries no user id; the server returns the new one as
                        // "ide".
                        apiService.requestAddUserSett("adduser", sessionId, email, psw, appRole, settingRole,
                                ehrRole, accountsRole, profileRole, reportsrole, inventoryrole).clone()
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        try {
                                            result[0] = response.body().string().toString();
                                            if (result[0] != null) {
                                                JSONObject jsonObject = new JSONObject(result[0]);
                                                // On success a row is built locally from the
                                                // submitted values plus the returned "ide", appended
                                                // to usersList and the list rebound, with no
                                                // refetch.
                                                if (jsonObject.getString("success").equals("Success")) {
                                                    SettingMultiUserModel model = new SettingMultiUserModel();
                                                    model.setUserId(jsonObject.getString("ide").toString());
                                                    model.setUsername(email);
                                                    model.setPassword(psw);
                                                    model.setAppsrole(appRole);
                                                    model.setSettingsrole(settingRole);
                                                    model.setEhrrole(ehrRole);
                                                    model.setAccountsrole(accountsRole);
                                                    model.setProfilerole(profileRole);
                                                    model.setReportsrole(reportsrole);
                                                    model.setInventoryrole(inventoryrole);
                                                    // usersList is still null when no fetch has
                                                    // completed yet.
                                                    if (usersList == null) {
                                                        usersList = new ArrayList<>();
                                                    }
                                                    usersList.add(model);
                                                    lay_Add_User.setVisibility(View.GONE);
                                                    lay_list_users.setVisibility(View.VISIBLE);
                                                    ApiServiceFactory.showToast(mContext, jsonObject.get("success_msg").toString());
                                                    setUsersAdapter(usersList);
                                                }
                                            }
                                        } catch (Exception e) {
                                            // Same fallback as for edit: show the server's
                                            // success_msg if the body parses, otherwise stay
                                            // silent.
                                            try {
                                                JSONObject json = new JSONObject(result[0]);
                                                ApiServiceFactory.showToast(mContext, json.get("success_msg").toString());
                                            } catch (Exception j) {
                                            }
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        ApiServiceFactory.showToast(mContext, mContext.getString(R.string.msg_connect_internet));
                                    }
                                });
                    } else {
                        ApiServiceFactory.showToast(mContext, getString(R.string.msg_connect_internet));
                    }
                }
            }
        }
    };

    /**
     * Builds the seven default rows in fixed order with all four flags true, so a new user left
     * unchanged gets "1-1-1-1" for every module from setParams.
     */
    private void setSettingsAdapter() {
        userModelList = new ArrayList<>();
        List<String> nameList = new ArrayList<>();
        nameList.add("Appointments");
        nameList.add("Settings");
        nameList.add("EHR");
        nameList.add("Accounts");
        nameList.add("Profile");
        nameList.add("Reports");
        nameList.add("Inventory");

        for (String rec : nameList) {
            SettingMultiUserModel model = new SettingMultiUserModel();
            model.setTitle(rec);
            model.setAdd(true);
            model.setEdit(true);
            model.setDelete(true);
            model.setView(true);
            userModelList.add(model);
        }
        SettingMultiUserAdapter adapter = new SettingMultiUserAdapter(getActivity(), userModelList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_setting_view.setLayoutManager(layoutManager);
        recycler_setting_view.setAdapter(adapter);
    }

    public void setUsersAdapter(ArrayList<SettingMultiUserModel> userModel) {
        // A new adapter and layout manager are created on every call, replacing the previous
        // binding.
        AddEditListAdapter adapter = new AddEditListAdapter(mContext, userModel, 5);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_users.setLayoutManager(layoutManager);
        recyclerView_users.setAdapter(adapter);
    }

    /**
     * Encodes each row as add-edit-delete-view, "1" for true and "0" for false, joined by "-", and
     * stores it by position. Example: row 3 (Accounts) with add true, edit false, delete true,
     * view false gives accountsRole "1-0-1-0".
     */
    private void setParams() {
        for (int i = 0; i < userModelList.size(); i++) {
            SettingMultiUserModel arrObj = userModelList.get(i);
            String role = "";
            if (arrObj.isAdd())
                role = "1";
            else
                role = "0";

            if (arrObj.isEdit()) {
                role = role + "-" + "1";
            } else {
                role = role + "-" + "0";
            }

            if (arrObj.isDelete()) {
                role = role + "-" + "1";
            } else {
                role = role + "-" + "0";
            }
            // The Appointments row (index 0) always sends view as "1" whatever its flag; a row
            // with all flags false gives "0-0-0-1".
            if (i != 0) {
                if (arrObj.isView()) {
                    role = role + "-" + "1";
                } else {
                    role = role + "-" + "0";
                }
            } else {
                role = role + "-" + "1";
            }

            // This index-to-field mapping must match the nameList order in setSettingsAdapter and
            // fillUserSettings.
            if (i == 0) {
                appRole = role;
            } else if (i == 1) {
                settingRole = role;
            } else if (i == 2) {
                ehrRole = role;
            } else if (i == 3) {
                accountsRole = role;
            } else if (i == 4) {
                profileRole = role;
            } else if (i == 5) {
                reportsrole = role;
            } else if (i == 6) {
                inventoryrole = role;
            }
        }
    }

    /**
     * Copies the three fields into email, psw and confirmPsw and returns true only when every
     * check passes; otherwise the first failing check's message is toasted.
     */
    private boolean isValid() {
        boolean isValid = false;
        String errMsg = null;
        email = edt_user_Email.getText().toString();
        psw = edt_user_psw.getText().toString();
        confirmPsw = edt_user_conf_psw.getText().toString();
        // Edit mode requires only email and password, since the confirm field is hidden there; add
        // mode also requires a matching confirmation, e.g. "abc" against "abd" gives the mismatch
        // message.
        if (isEditUserSettings) {
            if (TextUtils.isEmpty(email)) {
                errMsg = getString(R.string.required_email);
            } else if (TextUtils.isEmpty(psw)) {
                errMsg = getString(R.string.required_psw);
            } else
                isValid = true;
        } else {
            if (TextUtils.isEmpty(email)) {
                errMsg = getString(R.string.required_email);
            } else if (TextUtils.isEmpty(psw)) {
                errMsg = getString(R.string.required_psw);
            } else if (TextUtils.isEmpty(confirmPsw)) {
                errMsg = getString(R.string.required_confirm_psw);
            } else if (!psw.equals(confirmPsw)) {
                errMsg = getString(R.string.required_psw_mismatch);
            } else {
                isValid = true;
            }
        }
        if (!isValid)
            ApiServiceFactory.showToast(getActivity(), errMsg);

        return isValid;
    }

    /**
     * Passes the string to the host activity if one is attached.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface; attaching to any other context throws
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

    /**
     * Opens the form in edit mode for the given user. The flag is set before initAddUserViews so
     * that call skips the default rows and field clearing; then the fields are filled, the confirm
     * field is hidden, and the stored role strings are parsed back into seven rows.
     */
    public void fillUserSettings(SettingMultiUserModel model) {
        isEditUserSettings = true;
        initAddUserViews();
        userId = model.getUserId();
        lay_list_users.setVisibility(View.GONE);
        lay_Add_User.setVisibility(View.VISIBLE);
        edt_user_Email.setText(model.getUsername());
        edt_user_psw.setText(model.getPassword());
        edt_user_conf_psw.setVisibility(View.GONE);
        txt_user_conf_psw_head.setVisibility(View.GONE);
        settingRole = model.getSettingsrole();
        accountsRole = model.getAccountsrole();
        appRole = model.getAppsrole();
        ehrRole = model.getEhrrole();
        profileRole = model.getProfilerole();
        reportsrole = model.getReportsrole();
        inventoryrole = model.getInventoryrole();
        userModelList = new ArrayList<>();
        SettingMultiUserModel settingModel;
        List<String> nameList = new ArrayList<>();
        nameList.add("Appointments");
        nameList.add("Settings");
        nameList.add("EHR");
        nameList.add("Accounts");
        nameList.add("Profile");
        nameList.add("Reports");
        nameList.add("Inventory");

        // When a role has no "-", these defaults apply: null slots make all four flags false for
        // the first five modules, while Reports and Inventory fall back to view-only, also when
        // their role is null.
        String accountArr[] = new String[4];
        String appArr[] = new String[4];
        String settingArr[] = new String[4];
        String profileArr[] = new String[4];
        String ehrArr[] = new String[4];
        String reportsArr[] = {"0", "0", "0", "1"};
        String inventoryArr[] = {"0", "0", "0", "1"};
        // Splitting on "-" reverses setParams: "1-0-1-1" becomes ["1","0","1","1"]. The loop reads
        // four slots, so a role string needs at least four parts.
        if (accountsRole.contains("-")) {
            accountArr = accountsRole.split("-");
        }
        if (appRole.contains("-")) {
            appArr = appRole.split("-");
        }
        if (settingRole.contains("-")) {
            settingArr = settingRole.split("-");
        }
        if (profileRole.contains("-")) {
            profileArr = profileRole.split("-");
        }
        if (ehrRole.contains("-")) {
            ehrArr = ehrRole.split("-");
        }
        if (reportsrole != null && reportsrole.contains("-")) {
            reportsArr = reportsrole.split("-");
        }
        if (inventoryrole != null && inventoryrole.contains("-")) {
            inventoryArr = inventoryrole.split("-");
        }
        // Rows are built in the order setParams expects, and only an exact "1" sets a flag true.
        for (int i = 0; i < 7; i++) {
            settingModel = new SettingMultiUserModel();
            settingModel.setTitle(nameList.get(i));
            String arr[] = new String[4];
            if (i == 0) {
                arr = appArr;
            } else if (i == 1) {
                arr = settingArr;
            } else if (i == 2) {
                arr = ehrArr;
            } else if (i == 3) {
                arr = accountArr;
            } else if (i == 4) {
                arr = profileArr;
            } else if (i == 5) {
                arr = reportsArr;
            } else if (i == 6) {
                arr = inventoryArr;
            }
            if ("1".equals(arr[0])) {
                settingModel.setAdd(true);
            } else {
                settingModel.setAdd(false);
            }
            if ("1".equals(arr[1])) {
                settingModel.setEdit(true);
            } else {
                settingModel.setEdit(false);
            }
            if ("1".equals(arr[2])) {
                settingModel.setDelete(true);
            } else {
                settingModel.setDelete(false);
            }
            if ("1".equals(arr[3])) {
                settingModel.setView(true);
            } else {
                settingModel.setView(false);
            }
            userModelList.add(settingModel);
        }

        // Replaces any adapter that setSettingsAdapter bound earlier with the rows parsed for this
        // user.
        SettingMultiUserAdapter adapter = new SettingMultiUserAdapter(getActivity(), userModelList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler_setting_view.setLayoutManager(layoutManager);
        recycler_setting_view.setAdapter(adapter);
    }

    /**
     * Returns to the list and clears both flags, so the next opening of the form starts in add
     * mode.
     */
    public void hideEditView() {
        isEditUserSettings = false;
        isAddUserView = false;
        lay_Add_User.setVisibility(View.GONE);
        lay_list_users.setVisibility(View.VISIBLE);
    }
}
