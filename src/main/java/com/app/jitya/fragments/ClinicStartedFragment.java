package com.app.jitya.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.app.jitya.R;
import com.app.jitya.activities.ClinicSettingsActivity;

/**
 * Start page (position 0) of the clinic set-up wizard. Its button enables the doctor tab and then
 * acts exactly like a tap on it, so it opens the doctor list (3) when doctors are stored and the
 * add-doctor form (1) otherwise. The host must be a ClinicSettingsActivity.
 */
public class ClinicStartedFragment extends Fragment {

    private View mView;
    private OnFragmentInteractionListener mListener;

    public ClinicStartedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_clinic_started, container, false);
        Button btnGetStarted = (Button) mView.findViewById(R.id.btn_clinic_get_started);
        btnGetStarted.setOnClickListener(getStartedListner);
        return mView;
    }

    View.OnClickListener getStartedListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClinicSettingsActivity clinicSettingsActivity = (ClinicSettingsActivity) getActivity();
            // The doctor tab ignores taps until setfrag2Lisnter has run.
            clinicSettingsActivity.setfrag2Lisnter();
            clinicSettingsActivity.txt_headerFrag2.performClick();
        }
    };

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
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
