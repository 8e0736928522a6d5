/*
 * Shows a form for a doctor's name, mobile and email, prefilled from a Doctors object passed in
 * the launching intent, and saves edits through the remote API. The menu's done item runs
 * validation, then a network check, then an asynchronous edit request. A non-empty reply updates
 * that same Doctors object, writes it to the local database and returns to the dashboard. The
 * isEdit flag, set once in initViews, decides whether saving talks to the server at all.
 */
package com.app.jitya.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.dbAdapters.DoctorsDbAdatper;
import com.app.jitya.models.Doctors;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditDoctorsActivity extends AppCompatActivity {

    /**
     * Doctor passed in under the "doctors" extra; null when the activity is opened without one,
     * and changed in place after a successful edit.
     */
    private Doctors doctors;
    EditText edtDocName, edtDocEmail, edtDocMobile;
    ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    /**
     * True only when the passed doctor has a non-empty id; the save path branches on it.
     */
    private boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_doctors);
        getSupportActionBar().setTitle("Edit Doctors");
        initViews();
    }

    private void initViews() {
        // Must run before the checks below, which read every field of this object.
        doctors = (Doctors) getIntent().getSerializableExtra("doctors");
        edtDocName = (EditText) findViewById(R.id.edtDocName);
        edtDocMobile = (EditText) findViewById(R.id.edtDocMobile);
        edtDocEmail = (EditText) findViewById(R.id.edtDocEmail);

        if (doctors != null) {
            // An empty id leaves isEdit false, so saving will only close the screen.
            if (!doctors.getId().equals("")) {
                isEdit = true;
            }
            // Only non-empty values are copied, so a blank field keeps whatever text the layout
            // gives it.
            if (!doctors.getName().equals("")) {
                edtDocName.setText(doctors.getName());
            }
            if (!doctors.getNumber().equals("")) {
                edtDocMobile.setText(doctors.getNumber());
            }
            if (!doctors.getEmail().equals("")) {
                edtDocEmail.setText(doctors.getEmail());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_doctors, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit_done_doctors:
                requestAddEditDoctor();
                break;
            case android.R.id.home:
                // Up navigation starts the dashboard with updateDisplay 7 rather than just
                // finishing, paired with a right-sliding transition.
                startActivity(new Intent(this, DashboardActivity.class).putExtra("updateDisplay", 7));
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void requestAddEditDoctor() {
        // Session id kept in preferences; it is null when no "sessionid" entry exists and is sent
        // as is.
        String sessionId = ApiServiceFactory.getPreferences(this).getString("sessionid",null);
        if (isEdit) {
            if (isnotempty()) {
                if (ApiServiceFactory.isNetworkAvailable(this)) {
                    // A one-element array lets the anonymous callback store the body text in a
                    // variable captured from this method.
                    final String[] result = new String[1];
                    // Sends the action name twice, the untrimmed field text, the doctor's id and
                    // an empty final argument.
                    Call<ResponseBody> call = apiService.requestEditDoctor("editDoctor", "editDoctor",sessionId,edtDocName.getText().toString(), edtDocMobile.getText().toString()
                            , edtDocEmail.getText().toString(),  doctors.getId(),""
                    );

                    // Enqueues a copy, so the call object built above is never executed itself;
                    // the callback runs once the request returns.
                    call.clone().enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                // Reading the body can throw, for example when there is no body,
                                // and then lands in the catch below.
                                result[0] = response.body().string().toString();
                                // Any non-empty reply counts as success; its content is not
                                // inspected.
                                if (result[0] != null & result[0].length() > 0) {
                                    doctors.setName(edtDocName.getText().toString());
                                    doctors.setEmail(edtDocEmail.getText().toString());
                                    doctors.setNumber(edtDocMobile.getText().toString());
                                    Toast.makeText(EditDoctorsActivity.this, "Doctor Edit Success", Toast.LENGTH_SHORT).show();
                                    // Saves a one-element list, so only this doctor is inserted or
                                    // updated locally.
                                    DoctorsDbAdatper doctorsDbAdatper = new DoctorsDbAdatper();
                                    List<Doctors> doctorsList = new ArrayList<>();
                                    doctorsList.add(doctors);
                                    doctorsDbAdatper.insertOrUpdate(doctorsList);

                                    // finish runs before the dashboard starts, so this screen is
                                    // not left on the back stack.
                                    finish();
                                    startActivity(new Intent(EditDoctorsActivity.this, DashboardActivity.class).putExtra("updateDisplay", 7));
                                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                                }
                            } catch (Exception e) {
                                // Covers every exception in the block above, including ones thrown
                                // after the model was already updated.
                                Toast.makeText(EditDoctorsActivity.this, "Doctor Edit Failed", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                        }
                    });

                } else {
                    Toast.makeText(EditDoctorsActivity.this, getString(R.string.msg_connect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Without an id the form is validated and the network checked, but nothing is sent or
            // saved before the screen closes.
            if (isnotempty()) {
                if (ApiServiceFactory.isNetworkAvailable(this)) {
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                } else {
                    Toast.makeText(EditDoctorsActivity.this, getString(R.string.msg_connect_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Checks name, then mobile, toasting only the first missing one and returning false; email may
     * stay blank. Whitespace-only input counts as empty because of the trim, so "  " fails.
     */
    private boolean isnotempty() {
        if (edtDocName.getText().toString().trim().equals("")) {
            Toast.makeText(EditDoctorsActivity.this, R.string.required_docName, Toast.LENGTH_SHORT).show();
        } else if (edtDocMobile.getText().toString().trim().equals("")) {
            Toast.makeText(EditDoctorsActivity.this, R.string.required_mobile, Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

}
