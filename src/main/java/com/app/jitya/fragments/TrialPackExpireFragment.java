package com.app.jitya.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;

/**
 * Notice shown by DashboardActivity instead of Appointments, Settings and Patients (codes 0 to 3)
 * once the trial period is over. It only informs: it offers no purchase and no extension.
 */
public class TrialPackExpireFragment extends Fragment {

    private View mView;
    private OnFragmentInteractionListener mListener;

    public TrialPackExpireFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_trial_pack_expire, container, false);
        TextView txtDetails = (TextView) mView.findViewById(R.id.txt_trial_expire_details);
        // The same stored values DashboardActivity checked before choosing this screen.
        String installedDate = ApiServiceFactory.getInstalledDate(getActivity());
        String trialDays = ApiServiceFactory.getTrialDays(getActivity());
        if (installedDate != null && trialDays != null) {
            txtDetails.setText("Trial of " + trialDays + " days started on " + installedDate);
        }
        return mView;
    }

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
