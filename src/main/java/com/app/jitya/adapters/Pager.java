/*
 * Supplies the two patient-adding tabs to a ViewPager. Position 0 creates a fresh
 * AddNewPatientFragment and position 1 a fresh ExistingAddPatientFragment, and each is saved in a
 * field so other code can reach the latest instance. The tab count comes from the caller and the
 * titles come from the arry_tabs string array, so that array needs an entry for every position
 * below tabCount.
 */
package com.app.jitya.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.app.jitya.R;
import com.app.jitya.fragments.AddNewPatientFragment;
import com.app.jitya.fragments.ExistingAddPatientFragment;

public class Pager extends FragmentStatePagerAdapter {
    /**
     * Static, so it can be reached without a Pager reference; it is overwritten each time position
     * 1 is created.
     */
    public static ExistingAddPatientFragment existingAddPatientFragment;
    public AddNewPatientFragment addNewPatientFragment;

    int tabCount;
    Context context;


    public Pager(FragmentManager fm, int tabCount, Context context) {

        super(fm);
        this.tabCount = tabCount;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                addNewPatientFragment = new AddNewPatientFragment();
                return addNewPatientFragment;

            case 1:
                existingAddPatientFragment = new ExistingAddPatientFragment();
                return existingAddPatientFragment;

            // Positions past 1 yield no fragment, so tabCount is meant to be at most two.
            default:
                return null;
        }

    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getStringArray(R.array.arry_tabs)[position];
    }

}
