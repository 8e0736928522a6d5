package com.app.jitya.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.app.jitya.R;
import com.app.jitya.adapters.NotesPagerAdapter;
import com.google.android.material.tabs.TabLayout;

/**
 * Screen 52 "Clinical Notes": tabs for the chief complaint, findings and diagnosis master lists,
 * each an existing list fragment supplied by NotesPagerAdapter.
 */
public class ClinicalNotesFragment extends Fragment {

    private View mView;
    private OnFragmentInteractionListener mListener;

    public ClinicalNotesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_clinical_notes, container, false);
        ViewPager viewPager = (ViewPager) mView.findViewById(R.id.viewpager_clinical_notes);
        TabLayout tabLayout = (TabLayout) mView.findViewById(R.id.tabs_clinical_notes);
        // The tabs are children of this fragment, so they go with it when the screen changes.
        viewPager.setAdapter(new NotesPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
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
