/*
 * Reads the locally stored doctors and treatments when the view is created and shows how many of
 * each there are. A button opens the set-up wizard through the host DashboardActivity. The counts
 * are read only in onCreateView, so changes made in the wizard show only after the view is
 * rebuilt. The host must also implement OnFragmentInteractionListener or attaching fails.
 */
package com.app.jitya.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.dbAdapters.DoctorsDbAdatper;
import com.app.jitya.dbAdapters.TreateMentsDbAdapter;
import com.app.jitya.models.Doctors;
import com.app.jitya.models.Treatment;

import java.util.List;

/**
 * Dashboard screen 16: shows how many doctors and treatments are stored and opens the clinic
 * set-up wizard (ClinicSettingsActivity) through DashboardActivity.goAppintroFragent. The host must
 * be a DashboardActivity.
 */
public class ClinicSettingsFragment extends Fragment {

    private View mView;
    private OnFragmentInteractionListener mListener;

    public ClinicSettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_clinic_settings, container, false);
        TextView txtDoctors = (TextView) mView.findViewById(R.id.txt_clinicsett_doctors);
        TextView txtTreatments = (TextView) mView.findViewById(R.id.txt_clinicsett_treatments);
        Button btnSetup = (Button) mView.findViewById(R.id.btn_clinic_setup);

        // Both adapters return null on a read failure, which counts as none stored.
        List<Doctors> doctors = new DoctorsDbAdatper().getDoctors();
        List<Treatment> treatments = new TreateMentsDbAdapter().getTreatments();
        // Example: two stored doctors show "Doctors: 2", and a null list shows "Doctors: 0".
        txtDoctors.setText("Doctors: " + (doctors == null ? 0 : doctors.size()));
        txtTreatments.setText("Treatments: " + (treatments == null ? 0 : treatments.size()));

        // The click casts the host to DashboardActivity, so any other host throws
        // ClassCastException on the tap.
        btnSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DashboardActivity) getActivity()).goAppintroFragent();
            }
        });
        return mView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the listener throws a RuntimeException.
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
        // The host reference is dropped on detach so the fragment no longer holds the activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
