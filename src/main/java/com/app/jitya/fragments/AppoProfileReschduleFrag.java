/*
 * Shows one appointment's doctor, treatment and date, read from the dashboard, with two actions.
 * Cancel only navigates back through the dashboard and sends nothing to the server. Reschedule
 * puts the appointment on the dashboard and then opens the reschedule view from ApiServiceFactory.
 * That view gets the session id, the doctor field's text and the "profileApp" tag.
 */
package com.app.jitya.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.models.Appointments;

public class AppoProfileReschduleFrag extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View mView;
    /**
     * Set in initViews; the cast requires the host to be the dashboard, and both button listeners
     * use it.
     */
    private DashboardActivity dashboardActivity;
    private EditText edt_apr_docName, edt_apr_treatName, edt_apr_date;
    private Button btn_apr_cancelAppo, btn_apr_reschedule;
    /**
     * Read once in initViews and may be null; reschedule hands this same value to the dashboard.
     */
    private Appointments appointments;

    public AppoProfileReschduleFrag() {
        // Required empty public constructor
    }
    public static AppoProfileReschduleFrag newInstance(String param1, String param2) {
        AppoProfileReschduleFrag fragment = new AppoProfileReschduleFrag();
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
        mView = inflater.inflate(R.layout.fragment_appo_profile_reschdule, container, false);
        initViews();
        return mView;
    }
    private void initViews() {
        dashboardActivity = (DashboardActivity) getActivity();
        Toolbar toolbar = dashboardActivity.findViewById(R.id.toolbar);
        // The activity's toolbar becomes the action bar with an up arrow, and its title is then
        // set for this screen.
        dashboardActivity.setSupportActionBar(toolbar);
        dashboardActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Appointment Details");
        edt_apr_docName = mView.findViewById(R.id.edt_apr_docName);
        edt_apr_treatName = mView.findViewById(R.id.edt_apr_treatName);
        edt_apr_date = mView.findViewById(R.id.edt_apr_date);
        btn_apr_cancelAppo = mView.findViewById(R.id.btn_apr_cancelAppo);
        btn_apr_reschedule = mView.findViewById(R.id.btn_apr_reschedule);
        appointments = ((DashboardActivity) getActivity()).getAppointProDetails();
        // Without an appointment on the dashboard the fields stay empty, but both buttons are
        // still wired.
        if (appointments != null) {
            edt_apr_docName.setText(appointments.getDocname());
            edt_apr_treatName.setText(appointments.getTreatments());
            edt_apr_date.setText(appointments.getDate());

        }
        btn_apr_cancelAppo.setOnClickListener(cancelAppointListner);
        btn_apr_reschedule.setOnClickListener(rescheduleAppListner);
    }
    View.OnClickListener cancelAppointListner=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel makes no server call; it leaves the screen the same way the back key does.
            dashboardActivity.onBackPressed();
        }
    };
    View.OnClickListener rescheduleAppListner=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The session id is read at click time, so it reflects the preference as it is then;
            // it is null if none is stored.
            String sessionId=ApiServiceFactory.getPreferences(getActivity()).getString("sessionid",null);
            // Set before the view opens, replacing whatever appointment the dashboard held; it is
            // null when none was loaded.
            dashboardActivity.appointmnetItem=appointments;
            // Passes the doctor field's current text rather than the appointment's stored doctor
            // name.
            ApiServiceFactory.showReschduleCustomView(getActivity(),sessionId, edt_apr_docName.getText().toString(),
                    "profileApp");
        }
    };
    /**
     * Forwards a string to the host through the listener set in onAttach; it does nothing once the
     * fragment is detached.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface, otherwise attaching throws at once.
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
        // Cleared so the fragment keeps no reference to the host after detaching.
        mListener = null;
    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
