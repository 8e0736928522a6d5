/*
 * Collects a clinic sign-up form, checks it, and posts it through the Retrofit service from
 * ApiServiceFactory. onCreate sets up the toolbar and calls initViews, which binds the fields,
 * fills the state and country spinners and wires the sign-up button. A click runs isValid, which
 * copies every field into the member strings and returns false with a toast at the first problem.
 * Only when it returns true is the request sent with those strings. A JSON reply whose "success"
 * is "Success" with a non-empty "userid" closes this screen and opens VertificationActivity; other
 * replies can show the server's "error" text as a toast.
 */
package com.app.jitya.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.LoginActivity;
import com.app.jitya.R;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupActivity extends AppCompatActivity {

    /**
     * Form inputs, bound in initViews; onCreate must run initViews before any click or isValid
     * call reads them.
     */
    EditText edt_sign_name, edt_sign_email, edt_sign_password, edt_sign_confirm_password, edt_sign_clinic_name, edt_sign_mobile, edt_sign_addr1,
            edt_sign_addr2, edt_sign_city, edt_sign_pincode;
    /**
     * Snapshot of the form taken by isValid; the sign-up request reads these, so they hold
     * whatever the last validation copied.
     */
    String uName, email, psw, confirmpsw, clinicName, mobile, addr1, addr2, city, pincode, state, country;
    Button btn_signup;
    private Spinner spn_select_state, spn_select_country;
    /**
     * Created with the instance, so one service object serves every sign-up attempt from this
     * screen.
     */
    ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();

    /**
     * Request code passed to SMSPermissionManager.check and matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_FOR_SMS= 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar here because setSupportActionBar ran on the line
        // before; the up arrow it enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Create an Account");
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the RECEIVE_SMS check repeats each time the screen becomes
        // visible again.
        SMSPermissionManager.check(this, Manifest.permission.RECEIVE_SMS, REQUEST_CODE_FOR_SMS);
    }

    private void initViews() {
        edt_sign_name = (EditText) findViewById(R.id.edt_sign_name);
        edt_sign_email = (EditText) findViewById(R.id.edt_sign_email);
        edt_sign_password = (EditText) findViewById(R.id.edt_sign_password);
        edt_sign_confirm_password = (EditText) findViewById(R.id.edt_sign_confirm_password);
        edt_sign_clinic_name = (EditText) findViewById(R.id.edt_sign_clinic_name);
        edt_sign_mobile = (EditText) findViewById(R.id.edt_sign_mobile);
        edt_sign_addr1 = (EditText) findViewById(R.id.edt_sign_addr1);
        edt_sign_addr2 = (EditText) findViewById(R.id.edt_sign_addr2);
        edt_sign_city = (EditText) findViewById(R.id.edt_sign_city);
        edt_sign_pincode = (EditText) findViewById(R.id.edt_sign_pincode);
        btn_signup = (Button) findViewById(R.id.btn_signup);
        spn_select_state = (Spinner) findViewById(R.id.spn_select_state);
        spn_select_country = (Spinner) findViewById(R.id.spn_select_country);

        // Both adapters must be set before isValid calls getSelectedItem, since a spinner without
        // an adapter returns null there.
        setStateAdapter();
        setCountryAdapter();
        btn_signup.setOnClickListener(signupListner);
    }

    private void setCountryAdapter() {
        // Items come from R.array.countries_array and use the custom layouts for the closed
        // spinner and its dropdown rows.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,R.layout.spn_custom_dropdown, getResources().getStringArray(R.array.countries_array));
        adapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_select_country.setAdapter(adapter);
        int default_country_position=98;

        // Preselects index 98 of the country list; isValid does not check the country, so this
        // entry is sent unless the user changes it.
        spn_select_country.setSelection(default_country_position);
    }

    private void setStateAdapter() {
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,R.layout.spn_custom_dropdown, getResources().getStringArray(R.array.State_array));
        adapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        //Applying the adapter on our Spinner
        spn_select_state.setAdapter(adapter);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_FOR_SMS:
                if (grantResults.length > 0) {
                }
                break;
        }
    }

    View.OnClickListener signupListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing is sent unless every check in isValid passes; isValid has already shown the
            // error toast otherwise.
            if (isValid()) {

                //call retrofit method
                if(ApiServiceFactory.isNetworkAvailable(SignupActivity.this)) {
                    // "chkSignUp" goes first, followed by eleven form values; the confirm password
                    // is not sent.
                    Call call = apiService.requestSignup("chkSignUp", uName, email, psw, clinicName, mobile, addr1, addr2, city, pincode, state, country);
                    // A Retrofit Call can be executed only once, so the clone is the one enqueued
                    // and the original is never executed.
                    Call signupcall = call.clone();


                    //processing response of api
                    signupcall.enqueue(new Callback() {
                        // Kept on the callback so the catch block can reparse the same body text
                        // after the success path fails.
                        String responseString = "";

                        @Override
                        public void onResponse(Call call, Response response) {

                            try {
                                responseString = "";
                                // Throws if the body is null or unreadable, which leaves
                                // responseString empty and sends control to the catch block.
                                responseString = ((ResponseBody) response.body()).string().toString();
                                JSONObject jsonObject = new JSONObject(responseString);
                                // A missing "success" key makes get throw, so such replies reach
                                // the catch block; a present key with another value just does
                                // nothing.
                                if (jsonObject.get("success").equals("Success")) {
                                    String responseText = jsonObject.get("userid").toString();
                                    // Example: {"success":"Success","userid":"42"} gives "42" and
                                    // moves on to verification; an empty userid keeps the user
                                    // here with no message.
                                    if (responseText != null && responseText.length() > 0) {
                                        Intent intent = new Intent(SignupActivity.this, VertificationActivity.class);
                                        // finish only marks this activity to close; the intent
                                        // below is still started, and back from verification will
                                        // not return to the form.
                                        finish();
                                        System.out.print(responseString);
                                        intent.putExtra("userid",responseText);
                                        startActivity(intent);
                                    }
                                }

                            } catch (Exception e) {
                                // Fallback that treats the reply as an error object and toasts its
                                // "error" text; if the body is not JSON or lacks that key, only
                                // stack traces are printed and no toast appears.
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    String responseText = jsonObject.get("error").toString();
                                    ApiServiceFactory.showToast(SignupActivity.this,responseText);
                                } catch (Exception er) {
                                    er.printStackTrace();
                                }

                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call call, Throwable t) {
                            t.printStackTrace();
                            // Transport failures show the same connect-to-internet message as the
                            // offline branch below.
                            ApiServiceFactory.showToast(SignupActivity.this,getString(R.string.msg_connect_internet));
                        }
                    });
                }else {
                    ApiServiceFactory.showToast(SignupActivity.this,getString(R.string.msg_connect_internet));
                }
            }
        }
    };


    /**
     * Reads all fields first, then checks them in screen order and stops at the first failure:
     * that field takes focus and its message is toasted. Example: with the name filled and email
     * "abc", the "@" check fails, so the email field is focused and error_invalid_email is shown
     * even if later fields are empty. Only when every check passes does valid become true.
     */
    private boolean isValid() {

        boolean valid = false;
        String error = null;

        uName = edt_sign_name.getText().toString();
        email = edt_sign_email.getText().toString();
        psw = edt_sign_password.getText().toString();
        confirmpsw = edt_sign_confirm_password.getText().toString();
        clinicName = edt_sign_clinic_name.getText().toString();
        mobile = edt_sign_mobile.getText().toString();
        addr1 = edt_sign_addr1.getText().toString();
        addr2 = edt_sign_addr2.getText().toString();
        city = edt_sign_city.getText().toString();
        pincode = edt_sign_pincode.getText().toString();
        // getSelectedItem returns an item here because both spinners were given adapters in
        // initViews.
        state = spn_select_state.getSelectedItem().toString();
        country = spn_select_country.getSelectedItem().toString();

        if(TextUtils.isEmpty(uName)){
            edt_sign_name.requestFocus();
            error = getString(R.string.required_name);
        } else if(TextUtils.isEmpty(email)){
            edt_sign_email.requestFocus();
            error = getString(R.string.required_email);
        } else if(!isEmailValid(email)) {
            edt_sign_email.requestFocus();
            error = getString(R.string.error_invalid_email);
        } else if(TextUtils.isEmpty(psw)) {
            edt_sign_password.requestFocus();
            error = getString(R.string.required_psw);
        } else if(TextUtils.isEmpty(confirmpsw)) {
            edt_sign_confirm_password.requestFocus();
            error = getString(R.string.required_confirm_psw);
        } else if(!psw.equals(confirmpsw)){
            edt_sign_confirm_password.requestFocus();
            error = getString(R.string.required_psw_mismatch);
        } else if(TextUtils.isEmpty(clinicName)){
            edt_sign_clinic_name.requestFocus();
            error = getString(R.string.required_clinic_name);
        } else if(TextUtils.isEmpty(mobile)){
            edt_sign_mobile.requestFocus();
            error = getString(R.string.required_mobile);
        } else if(TextUtils.isEmpty(addr1)){
            edt_sign_addr1.requestFocus();
            error = getString(R.string.required_addr1);
        } else if(TextUtils.isEmpty(addr2)){
            edt_sign_addr2.requestFocus();
            error = getString(R.string.required_addr2);
        } else if(state.equals("Select State")){
            spn_select_state.requestFocus();
            error = getString(R.string.required_state);
        } else if(TextUtils.isEmpty(city)){
            edt_sign_city.requestFocus();
            error = getString(R.string.required_city);
        } else if(TextUtils.isEmpty(pincode)){
            edt_sign_pincode.requestFocus();
            error = getString(R.string.required_pincode);
        } else {
            error = null;
            valid = true;

        }

        // Every failing branch sets error, so the toast has a message whenever valid is false.
        if(!valid) {
            ApiServiceFactory.showToast(this, error);
        }
        return valid;
    }

    private boolean isEmailValid(String email) {
        // Only requires an "@" somewhere: "a@" and "@b" pass, "ab" fails.
        return email.contains("@");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen and opens LoginActivity explicitly instead
            // of relying on the back stack.
            case android.R.id.home:
                finish();
                startActivity(new Intent(this, LoginActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
