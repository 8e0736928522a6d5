/*
 * Shows one appointment that arrives in the launching intent under the key "appt" and fills the
 * layout's text views from it. The back key, the toolbar's up arrow and the dashboard button all
 * lead to goBack, which hands the same appointment back to DashboardActivity. The share button
 * builds a reminder message from the appointment, the clinic details read through
 * ClidetailsDbAdapter and a country code from preferences. It then sends that message as plain
 * text to the package set on the intent.
 */
package com.app.jitya.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.dbAdapters.ClidetailsDbAdapter;
import com.app.jitya.models.Appointments;
import com.app.jitya.models.Clidetail;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppointmentStatusActivty extends AppCompatActivity {

    private Toolbar toolbar;
    private Button btn_goDashboard,btn_appstauts_sendWhatsapp;
    private TextView txt_appom_status,txtPatientName,txt_docName,txt_treatment
            ,txtAppDate,txtAppTime;
    /**
     * Set once in initViews from the "appt" extra, then read by the share listener and passed on
     * again by goBack.
     */
    private Appointments appointmentLastFixed;
    /**
     * Reloaded from the database adapter on every share tap rather than once in onCreate.
     */
    Clidetail clidetail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_status_activty);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Appointment");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
    }

    private void initViews() {
        // All lookups and fills share one try. If the extra is missing, appointmentLastFixed is
        // null and the first getter call throws. The catch only prints the trace, so that view and
        // every view after it stay unfilled.
        try {

            appointmentLastFixed = (Appointments) getIntent().getSerializableExtra("appt");
            txt_appom_status = (TextView)findViewById(R.id.txt_appom_status);
            txtAppDate = (TextView)findViewById(R.id.txtAppDate);
            txtAppTime = (TextView)findViewById(R.id.txtAppTime);
            txtPatientName = (TextView)findViewById(R.id.txt_Patient);
            txt_docName = (TextView)findViewById(R.id.txt_docName);
            txt_treatment = (TextView)findViewById(R.id.txt_treatment);
            btn_goDashboard = (Button)findViewById(R.id.btn_goDashboard);
            btn_goDashboard.setOnClickListener(btnGoDashboardListner);
            btn_appstauts_sendWhatsapp = (Button)findViewById(R.id.btn_appstauts_sendWhatsapp);
            btn_appstauts_sendWhatsapp.setOnClickListener(sendStatWhatsapListner);
            txt_appom_status.setText(appointmentLastFixed.getStatus());
            txtPatientName.setText(appointmentLastFixed.getPname());
            // The mobile is checked against both null and the literal text "null". Only a real
            // value is added, on a second line, giving "name\nnumber"; otherwise just the name is
            // shown.
            if (appointmentLastFixed.getdocMobile()!=null && !appointmentLastFixed.getdocMobile().equals("null")){
                txt_docName.setText(appointmentLastFixed.getDocname()+"\n"+appointmentLastFixed.getdocMobile());
            }else{
                txt_docName.setText(appointmentLastFixed.getDocname());
            }
            txt_treatment.setText(appointmentLastFixed.getTreatments());
            txtAppTime.setText(appointmentLastFixed.getTime());
            // The raw date is formatted by ApiServiceFactory.changeAppointDate, not by
            // convertToDatestausProfile below, which is used only for the share text.
            String appointmentDate = ApiServiceFactory.changeAppointDate(appointmentLastFixed.getRawdate());
            txtAppDate.setText(appointmentDate);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow runs the same goBack as the back key, and the super result is still
        // returned afterwards.
        if (id == android.R.id.home) {
            goBack();
        }
        return super.onOptionsItemSelected(item);
    }

    View.OnClickListener btnGoDashboardListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goBack();
        }
    };
    /**
     * Parses a "dd-MM-yyyy" string and re-emits it as "dd MMM yyyy", with the month abbreviated in
     * the default locale. If parsing fails, the catch leaves the input string to be returned
     * unchanged.
     */
    private String convertToDatestausProfile(String currentAppdate) {
        String f_formattedDate = currentAppdate;
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        try {
            Date date = formatter.parse(currentAppdate);
            f_formattedDate = new SimpleDateFormat("dd MMM yyyy").format(date);
        }catch (Exception e){}
        return  f_formattedDate;
    }
    View.OnClickListener sendStatWhatsapListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClidetailsDbAdapter clidetailsDbAdapter = new ClidetailsDbAdapter();
            clidetail = clidetailsDbAdapter.getClidetail();

            String cname = clidetail.getCname();
            String cnumber = clidetail.getCnumber();
            // The country code comes from the "phonecode" preference. A missing or empty value
            // falls back to the fixed "91".
            String country_code = ApiServiceFactory.getPreferences(AppointmentStatusActivty.this)
                    .getString("phonecode","");
            if (TextUtils.isEmpty(country_code))
                country_code = "91";
            try {
                String text1 = "Dear " + appointmentLastFixed.getPname() + ", ";
                // Only the text before the first space of getDate is reformatted. A null date
                // throws here, and the catch below reports it as the share failure toast.
                String date[] = appointmentLastFixed.getDate().split(" ");
                String text2 = "You have an appointment on " + convertToDatestausProfile(date[0]);
                String text3 = appointmentLastFixed.getTime()+ " at ";
                String text4 = cname + ",Phone: " + cnumber;
                // The country code is joined straight onto the patient mobile, with no separator
                // or plus sign.
                String mobile = country_code+appointmentLastFixed.getPmobile();

                // The intent starts as ACTION_MAIN and is switched to ACTION_SEND below. The "jid"
                // extra names the recipient as the joined number plus a fixed suffix. The text
                // reads "Dear P, You have an appointment on D, T at C,Phone: N".
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.putExtra("jid", mobile + "@s.whatsapp.net");
                i.putExtra(Intent.EXTRA_TEXT, text1+""+text2+", "+text3+""+text4);
                i.setAction(Intent.ACTION_SEND);
                i.setPackage("com.whatsapp");
                i.setType("text/plain");
                startActivity(i);
            } catch (Exception ex) {
                // Also reached when no activity in the target package can handle the intent,
                // because startActivity then throws.
                Toast.makeText(AppointmentStatusActivty.this, "Unable to share the appointment", Toast.LENGTH_SHORT).show();
            }
        }
    };
    @Override
    public void onBackPressed() {
         goBack();
    }

    /**
     * Starts DashboardActivity with the appointment under "appt", then finishes so this screen is
     * not left underneath it.
     */
    private void goBack() {
        Intent intent = new Intent(AppointmentStatusActivty.this,DashboardActivity.class);
        intent.putExtra("appt",appointmentLastFixed);
        startActivity(intent);
        finish();
    }
}
