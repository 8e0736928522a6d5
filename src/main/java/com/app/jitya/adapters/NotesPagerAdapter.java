package com.app.jitya.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.app.jitya.fragments.ChiefComplaintFragment;
import com.app.jitya.fragments.DiagnosisAddEditFragment;
import com.app.jitya.fragments.FindingsAddEditFragment;

/**
 * Tabs of the clinical notes settings screen: chief complaints, findings and diagnoses. The tab
 * fragments are kept in static fields so AddEditListAdapter can refresh the matching list after a
 * delete; every getItem call for a position replaces its field.
 */
public class NotesPagerAdapter extends FragmentStatePagerAdapter {

    public static ChiefComplaintFragment complaintFragment;
    public static FindingsAddEditFragment findingsAddEditFragment;
    public static DiagnosisAddEditFragment diagnosisAddEditFragment;

    private static final String[] TITLES = {"Chief Complaint", "Findings", "Diagnosis"};

    public NotesPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                complaintFragment = ChiefComplaintFragment.newInstance("", "");
                return complaintFragment;
            case 1:
                findingsAddEditFragment = FindingsAddEditFragment.newInstance("", "");
                return findingsAddEditFragment;
            case 2:
                diagnosisAddEditFragment = DiagnosisAddEditFragment.newInstance("", "");
                return diagnosisAddEditFragment;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
