/*
 * Shows the appointment most recently fixed in the host DashboardActivity and lets the user send
 * its details over WhatsApp or go back to the dashboard. onCreateView inflates the layout, then
 * initViews reads the appointment from the host, fills the text fields and attaches both click
 * listeners. The WhatsApp listener combines that same appointment with clinic details from
 * ClidetailsDbAdapter and a country code from shared preferences. The host must be a
 * DashboardActivity that already holds an appointment when the view is created.
 */
package com.app.jitya.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.dbAdapters.ClidetailsDbAdapter;
import com.app.jitya.models.Appointments;
import com.app.jitya.models.Clidetail;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AppointmentStatusFrag#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AppointmentStatusFrag extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View mView;
    private TextView txtAppDate,txtAppTime;
    /**
     * The host activity is cast once in initViews, and goBack calls it later, so its clicks rely
     * on the view having been created first.
     */
    DashboardActivity dashboardActivity;
    private TextView txtPatientName,txt_docName,txt_treatment;
    private TextView txt_appom_status;
    Clidetail clidetail;

    /**
     * Read from the host in initViews; both the on-screen fields and the WhatsApp text are built
     * from this one object, so they always describe the same appointment.
     */
    private Appointments appointmentLastFixed;
    private Button btn_fragappstauts_sendWhatsapp;
    private Button btn_goDashboard;

    public AppointmentStatusFrag() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AppointmentStatusFrag.
     */
    public static AppointmentStatusFrag newInstance(String param1, String param2) {
        // The parameters go into the arguments bundle rather than into fields, so onCreate can
        // read them back when the system recreates the fragment through the empty constructor.
        AppointmentStatusFrag fragment = new AppointmentStatusFrag();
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
        mView = inflater.inflate(R.layout.fragment_appointment_status, container, false);
        initViews();
        return mView;
    }

    private void initViews(){
        // The cast requires the host to be a DashboardActivity, and the calls below require
        // getfixAppointment to return an appointment rather than null.
        dashboardActivity = (DashboardActivity) getActivity();
        appointmentLastFixed = dashboardActivity.getfixAppointment();
        txt_appom_status = mView.findViewById(R.id.txt_appom_status);
        txtAppDate = mView.findViewById(R.id.txtAppDate);
        txtAppTime = mView.findViewById(R.id.txtAppTime);
        txtPatientName= mView.findViewById(R.id.txt_Patient);
        txt_docName= mView.findViewById(R.id.txt_docName);
        txt_treatment=mView.findViewById(R.id.txt_treatment);
        btn_goDashboard= mView.findViewById(R.id.btn_goDashboard);

        btn_fragappstauts_sendWhatsapp=mView.findViewById(R.id.btn_fragappstauts_sendWhatsapp);
        btn_fragappstauts_sendWhatsapp.setOnClickListener(sendFragAppStatusWhastappLister);
        btn_goDashboard.setOnClickListener(btnGoDashboardListner);


        txt_appom_status.setText(appointmentLastFixed.getStatus());
        txtPatientName.setText(appointmentLastFixed.getPname());
        // This doctor name is replaced below by a version that may also carry the doctor's mobile
        // number.
        txt_docName.setText(appointmentLastFixed.getDocname());
        txt_treatment.setText(appointmentLastFixed.getTreatments());

        // check doctor mobile will be null or not
        if((appointmentLastFixed.getdocMobile()!=null) && !(appointmentLastFixed.getdocMobile().equals("null"))){
            // The check rejects both a real null and the text "null"; with a mobile of 12345 the
            // field shows the doctor name, a line break, then 12345.
            txt_docName.setText(appointmentLastFixed.getDocname()  + '\n' +
                    appointmentLastFixed.getdocMobile());
        }else {
            txt_docName.setText(appointmentLastFixed.getDocname());
        }

        txtAppTime.setText(appointmentLastFixed.getTime());
        // The WhatsApp message uses the same conversion, so the screen and the message show the
        // date in the same form.
        String appDate = ApiServiceFactory.changeAppointDate(appointmentLastFixed.getDate());
        txtAppDate.setText(appDate);
    }

    //Send whatsapp message
    View.OnClickListener sendFragAppStatusWhastappLister = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clinic details are loaded again on every click, so the message uses the clinic name
            // and number stored at that moment.
            ClidetailsDbAdapter db = new ClidetailsDbAdapter();
            clidetail = db.getClidetail();

            String clininicname = clidetail.getCname();
            String clinicmob = clidetail.getCnumber();
            SharedPreferences prefs = ApiServiceFactory.getPreferences(getActivity());
            // A missing key yields the empty default, so a code that is either missing or empty
            // falls back to 91.
            String countryCode = prefs.getString("phonecode", "");
            if(TextUtils.isEmpty(countryCode)){
                countryCode = "91";
            }
            try{
                String mesgTitle = "Dear " + appointmentLastFixed.getPname() + ", ";
                String mesgBody = "You have an appointment on " + ApiServiceFactory.changeAppointDate(appointmentLastFixed.getDate());
                String mesgTime = appointmentLastFixed.getTime() + " at ";
                String sendMobile = countryCode + appointmentLastFixed.getPmobile();
                String toNumber = sendMobile + "@s.whatsapp.net";
                Intent sendIntent = new Intent(Intent.ACTION_MAIN);

                sendIntent.putExtra("jid",toNumber);

                // The text reads: Dear <patient>, You have an appointment on <date>, <time> at
                // <clinic>,Phone: <clinic number>.
                sendIntent.putExtra(Intent.EXTRA_TEXT, mesgTitle + mesgBody + ", " + mesgTime + clininicname + ",Phone: " + clinicmob);
                // This replaces the ACTION_MAIN given to the constructor, so the intent is
                // dispatched as ACTION_SEND carrying the extras above.
                sendIntent.setAction(Intent.ACTION_SEND);
                // Restricts delivery to WhatsApp; if it is absent, startActivity throws and the
                // catch logs it and shows a short message.
                sendIntent.setPackage("com.whatsapp");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }catch (Exception ex){
                Log.e("AppointmentStatusFrag", "Unable to send the message", ex);
                Toast.makeText(getActivity(), "Unable to send the message", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Parses a dd-MM-yyyy string and reformats it as dd MMM yyyy, where MMM is the month
     * abbreviation in the default locale; if parsing throws, the empty catch keeps the input,
     * which is returned unchanged. SimpleDateFormat is lenient by default, so an out-of-range day
     * such as 32 rolls over into the next month instead of failing.
     */
    private String appstatConvertToDatestausProfile(String appdateDateCustom){
        String newApointDate = appdateDateCustom;
        DateFormat curFormater = new SimpleDateFormat("dd-MM-yyyy");
        Date dateObj = null;
        try {
            dateObj = curFormater.parse(appdateDateCustom);
            SimpleDateFormat postFormater = new SimpleDateFormat("dd MMM yyyy");
            newApointDate = postFormater.format(dateObj);
        } catch (Exception e) {
        }
        return newApointDate;
    }

    View.OnClickListener btnGoDashboardListner= new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            goBack();
        }
    };

    private void goBack(){
        // Navigation is left to the host activity, whose updateDisplay receives the value 1.
        dashboardActivity.updateDisplay(1);
    }
}
