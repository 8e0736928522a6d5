/*
 * Supplies the seven pages of the clinic settings pager and builds a new fragment for each
 * position. Positions 3 and 4 both use ClinicSetDoctorsFragment, created through newInstance with
 * "doctor" or "treatment" to choose what it shows.
 */
package com.app.jitya.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.app.jitya.fragments.ClinicAddDocFragment;
import com.app.jitya.fragments.ClinicAddTreatFragment;
import com.app.jitya.fragments.ClinicSetDoctorsFragment;
import com.app.jitya.fragments.ClinicSetEditFragment;
import com.app.jitya.fragments.ClinicSetEditTreatment;
import com.app.jitya.fragments.ClinicStartedFragment;

public class ClinicSettingsAdapter extends FragmentStatePagerAdapter {
    /**
     * Changed only through setPagingEnabled.
     */
    private boolean isPagingEnabled = true;

    public ClinicSettingsAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new ClinicStartedFragment();
                break;
            case 1:
                fragment = new ClinicAddDocFragment();
                break;
            case 2:
                fragment = new ClinicAddTreatFragment();
                break;
            case 3:
                fragment = new ClinicSetDoctorsFragment();
                fragment = ClinicSetDoctorsFragment.newInstance("doctor", "doctor");
                break;
            case 4:
                fragment = new ClinicSetDoctorsFragment();
                fragment = ClinicSetDoctorsFragment.newInstance("treatment", "treatment");
                break;
            case 5:
                fragment = new ClinicSetEditFragment();
                break;
            case 6:
                fragment = new ClinicSetEditTreatment();
                break;
        }
        // Any position outside 0 to 6 returns null. getCount keeps the pager inside that range.
        return fragment;
    }

    public void setPagingEnabled(boolean enabled) {
        isPagingEnabled = enabled;
    }

    @Override
    public int getCount() {
        return 7;
    }
}
