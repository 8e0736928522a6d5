/*
 * Tapping the login button drives the whole flow: isValid reads and checks the form, the network
 * is checked, a modal progress dialog is shown and the "login" request runs in the background. On
 * a reply the dialog is dismissed, and a body whose "success" is "Success" is stored by storeLogin
 * before openClinic picks the next screen. Any other reply shows the server's error, and an
 * unreadable body or network failure shows the generic login-failed message. The email and psw
 * fields carry the form values from isValid to the request, so isValid must run first.
 */
package com.app.jitya;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.jitya.activities.ClinicSettingsActivity;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.activities.SignupActivity;
import com.app.jitya.activities.VertificationActivity;
import com.app.jitya.dbAdapters.ClidetailsDbAdapter;
import com.app.jitya.dbAdapters.DoctorsDbAdatper;
import com.app.jitya.dbAdapters.TreateMentsDbAdapter;
import com.app.jitya.models.Clidetail;
import com.app.jitya.models.Dashboardapp;
import com.app.jitya.models.RolesModel;
import com.google.gson.Gson;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login with the clinic e-mail and password ("login" action). A successful reply is the clinic's
 * dashboard data plus the session: the session, clinic name, e-mail, dial code, install date and
 * trial length go to the app preferences, the whole reply to the "docNames" doctor preference, and
 * the clinic row, doctors and treatments to the local tables. Then, like SplashActivity, the
 * set-up wizard opens when the clinic has neither doctors nor treatments, else the dashboard.
 */
public class LoginActivity extends AppCompatActivity {

    EditText edt_login_email, edt_login_password;
    Button btn_login;
    TextView txt_login_signup;
    /**
     * Filled only by isValid; the request reads them right after a passing check.
     */
    String email, psw;
    private ProgressDialog progressDialog;
    ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The "gcm_reg_id" extra from SplashActivity is not read here: DashboardActivity sends the
        // stored push token for the new session (ApiServiceFactory.getFcmPreference).
        initViews();
    }

    private void initViews() {
        edt_login_email = (EditText) findViewById(R.id.edt_login_email);
        edt_login_password = (EditText) findViewById(R.id.edt_login_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        txt_login_signup = (TextView) findViewById(R.id.txt_login_signup);

        btn_login.setOnClickListener(loginListner);
        txt_login_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SignupActivity.class));
            }
        });
    }

    /**
     * The checks run in order and only the first failure is shown and focused. For example, an
     * empty email with an empty password reports only the missing email, and "a@b" passes the
     * email check because only an "@" is required.
     */
    private boolean isValid() {
        email = edt_login_email.getText().toString().trim();
        // The password is not trimmed, so spaces around it are sent as typed.
        psw = edt_login_password.getText().toString();
        String error = null;
        if (TextUtils.isEmpty(email)) {
            edt_login_email.requestFocus();
            error = getString(R.string.required_email);
        } else if (!email.contains("@")) {
            edt_login_email.requestFocus();
            error = getString(R.string.error_invalid_email);
        } else if (TextUtils.isEmpty(psw)) {
            edt_login_password.requestFocus();
            error = getString(R.string.required_psw);
        }
        if (error != null) {
            ApiServiceFactory.showToast(this, error);
            return false;
        }
        return true;
    }

    View.OnClickListener loginListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isValid()) {
                return;
            }
            if (!ApiServiceFactory.isNetworkAvailable(LoginActivity.this)) {
                ApiServiceFactory.showToast(LoginActivity.this, getString(R.string.msg_connect_internet));
                return;
            }
            ApiServiceFactory.hideKeyboard(LoginActivity.this);
            // The dialog cannot be cancelled by the user, so both callbacks dismiss it before
            // doing anything else.
            progressDialog = new ProgressDialog(LoginActivity.this, R.style.customProgressDialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.str_login_progress));
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Retrofit delivers these callbacks on the main thread, so they can touch views and
            // start activities directly.
            apiService.requestLogin("login", email, psw).clone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressDialog.dismiss();
                    String result = "";
                    try {
                        // For an unsuccessful HTTP status Retrofit returns a null body, so this
                        // line throws and the catch below shows the login-failed toast. Malformed
                        // JSON ends up there too.
                        result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        // The comparison is case-sensitive, and a missing "success" key yields an
                        // empty string, so either case goes to the error branch.
                        if (jsonObject.optString("success").equals("Success")) {
                            Dashboardapp dashboardapp = new Gson().fromJson(result, Dashboardapp.class);
                            // Storing comes first so the next screen finds the session,
                            // preferences and local rows already in place.
                            storeLogin(jsonObject, result, dashboardapp);
                            openClinic(dashboardapp);
                        } else {
                            ApiServiceFactory.showToast(LoginActivity.this, jsonObject.optString("error"));
                            // An account that was signed up but never verified goes back to the
                            // code screen for its user id.
                            String userid = jsonObject.optString("userid");
                            // optString returns an empty string when "userid" is absent, so only a
                            // reply that names a user opens the verification screen.
                            if (userid.length() > 0) {
                                startActivity(new Intent(LoginActivity.this, VertificationActivity.class).putExtra("userid", userid));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ApiServiceFactory.showToast(LoginActivity.this, getString(R.string.str_login_failed));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressDialog.dismiss();
                    ApiServiceFactory.showToast(LoginActivity.this, getString(R.string.str_login_failed));
                }
            });
        }
    };

    /**
     * Leaves behind what the rest of the app reads: session and clinic preferences, the trial
     * start and length that DashboardActivity checks, the dashboard JSON, and the local clinic,
     * doctor and treatment rows.
     */
    private void storeLogin(JSONObject jsonObject, String result, Dashboardapp dashboardapp) {
        // A missing "sessionid" is stored as an empty string, not left out.
        String sessionId = jsonObject.optString("sessionid");
        SharedPreferences.Editor editor = ApiServiceFactory.getPreferences(this).edit();
        editor.putString("sessionid", sessionId);
        editor.putString("cname", jsonObject.optString("cname"));
        editor.putString("cemail", jsonObject.optString("cemail"));
        editor.putString("phonecode", jsonObject.optString("phonecode"));
        editor.putString("installdate", jsonObject.optString("installdate"));
        editor.putString("trialdays", jsonObject.optString("trialdays"));
        // commit writes synchronously, so the values are on disk before the next activity starts.
        editor.commit();

        ApiServiceFactory.storeDoctorPreferences(result, this);

        // Only the first clinic entry is saved, and only when the list is non-empty. It is stamped
        // with this session id and, if a role entry exists, with the first role entry's five
        // permissions.
        if (dashboardapp.clidetails != null && dashboardapp.clidetails.size() > 0) {
            Clidetail clidetail = dashboardapp.clidetails.get(0);
            clidetail.setSessionid(sessionId);
            if (dashboardapp.roles != null && dashboardapp.roles.size() > 0) {
                RolesModel roles = dashboardapp.roles.get(0);
                clidetail.setAppsrole(roles.getAppsrole());
                clidetail.setSettingsrole(roles.getSettingsrole());
                clidetail.setEhrrole(roles.getEhrrole());
                clidetail.setAccountsrole(roles.getAccountsrole());
                clidetail.setProfilerole(roles.getProfilerole());
            }
            new ClidetailsDbAdapter().insert(clidetail);
        }
        // The doctor and treatment lists are handed over whole, whether or not a clinic row was
        // saved.
        new DoctorsDbAdatper().insertOrUpdate(dashboardapp.doctors);
        new TreateMentsDbAdapter().insertOrUpdate(dashboardapp.treatments);
    }

    private void openClinic(Dashboardapp dashboardapp) {
        Intent intent;
        // Only a reply with no doctors and no treatments opens the wizard. With 0 doctors and 3
        // treatments, for example, the dashboard opens.
        if (dashboardapp.doctors.size() == 0 && dashboardapp.treatments.size() == 0) {
            intent = new Intent(LoginActivity.this, ClinicSettingsActivity.class);
            intent.putExtra("updateDisplay", 16);
        } else {
            intent = new Intent(LoginActivity.this, DashboardActivity.class);
        }
        // Back from the next screen must not return to the login form.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // The transition override comes right after startActivity and before finish, so it
        // animates the switch to the new screen.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
        finish();
    }
}
