/*
 * Builds the tab pages of a patient profile pager, choosing one of four tab layouts from two role
 * strings read from ApiServiceFactory. The constructor calls getUserRole, which sets chrRules and
 * accRule once; getCount, getItem and getPageTitle then branch on the same two flags, so the
 * count, the fragment and the title at each position stay aligned. Each getItem call builds a new
 * fragment and also stores it in a static field, so other code can reach the latest instance of
 * each tab through this class. The layouts are 3 tabs (both flags), 4 tabs (chrRules only), 9 tabs
 * without Accounts (accRule only) and 10 tabs (neither).
 */
package com.app.jitya.adapters;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.fragments.AccountsFragment;
import com.app.jitya.fragments.AppointmentsProfileFragment;
import com.app.jitya.fragments.CasePhotosFragment;
import com.app.jitya.fragments.CaseSheetFragment;
import com.app.jitya.fragments.FeedBackFromUserFragment;
import com.app.jitya.fragments.NotesFragment;
import com.app.jitya.fragments.PatientDetailsFragment;
import com.app.jitya.fragments.PrescriptionFragment;
import com.app.jitya.fragments.TrackFragment;
import com.app.jitya.fragments.TreatmentPlanFragment;

public class ProfileAdapter extends FragmentPagerAdapter {

    /**
     * Set only when getItem builds certain tabs: positions 2 to 6 in the ten-tab layout and 2 to
     * 4, 8 and 9 in the layout without Accounts. The three- and four-tab layouts never write it,
     * so it keeps whatever value was last set.
     */
    public static int tabPosistion;
    /**
     * True when field 3 of role string 2 equals "0"; together with accRule it picks the tab
     * layout.
     */
    private boolean chrRules = false;
    /**
     * True when field 3 of role string 3 equals "0"; in that case the Accounts tab is left out of
     * the longer layouts.
     */
    private boolean accRule = false ;
    /**
     * Role string 2 is read again here because getItem parses its fourth field in the
     * chrRules-only branch.
     */
    private String appRole = "";
    /**
     * These static references are replaced every time getItem builds that tab, so each one points
     * to the most recently created instance, not to a fixed page.
     */
    public static PatientDetailsFragment patientDetailsFragment;
    public static TrackFragment  trackFragment;

    public static FeedBackFromUserFragment feedBackFromUserFragment;
    public static AppointmentsProfileFragment appointmentsFragment;
    public static TreatmentPlanFragment planFragment;
    public static NotesFragment notesFragment;
    public static CasePhotosFragment casePhotosFragment;
    public static AccountsFragment accountsFragment;
    public static PrescriptionFragment prescriptionFragment;
    public static CaseSheetFragment caseSheetFragment;
    /**
     * This is the tab count used only when neither flag is set, and it matches the ten cases in
     * showFragment and showViews.
     */
    public static int int_items = 10;

    public ProfileAdapter(FragmentManager fm) {
        super(fm);
        appRole = ApiServiceFactory.getRole(2);
        // If parsing fails, both flags stay false and the adapter falls back to the full ten-tab
        // layout.
        try {
            getUserRole();
        }catch (Exception w){}
    }
    @Override
    public Fragment getItem(final int position) {
        try {
            if (chrRules&& accRule){
                 if (position == 0) {
                    return patientDetailsFragment = new PatientDetailsFragment();
                }else if (position==1){
                     return feedBackFromUserFragment= new FeedBackFromUserFragment();
                 }else if (position==2){
                     return trackFragment= new TrackFragment();
                 }
            }else if (!chrRules){
                if (accRule){
                    return showFragmentWithoutAcc(position);
                }else {
                    return showFragment(position);
                }
            }else {
                // appRole holds the same role string 2 that set chrRules, split on "-". A fourth
                // field of "0" selects the four-tab list Profile, Accounts, Feedback, Track.
                String roleFlag = appRole.split("-")[3];
                if (!roleFlag.equals("0")) {
                    if (accRule) {
                        return showFragmentWithoutAcc(position);
                    } else {
                        return showFragment(position);
                    }
                }else {
                    if (position == 0) {
                        return patientDetailsFragment = new PatientDetailsFragment();
                    } else if (position == 1) {
                        return accountsFragment = new AccountsFragment();
                    } else if (position == 2) {
                        return feedBackFromUserFragment = new FeedBackFromUserFragment();
                    } else if (position == 3) {
                        return trackFragment = new TrackFragment();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Nine-tab order without Accounts, indexed to match showViewsWithoutAcc: Case Photos is at 6,
     * Feedback at 7 and Track at 8.
     */
    private Fragment showFragmentWithoutAcc(int position) {
        switch (position) {
            case 0:
                return patientDetailsFragment = new PatientDetailsFragment();
            case 1:
                return appointmentsFragment = new AppointmentsProfileFragment();

            case 2:
                tabPosistion = position;
                return notesFragment = new NotesFragment();

            case 3:
                tabPosistion = position;
                return planFragment = new TreatmentPlanFragment();

            case 4:
                tabPosistion = position;
                return caseSheetFragment = new CaseSheetFragment();

            case 5:
                return prescriptionFragment = new PrescriptionFragment();

            case 6:
                return casePhotosFragment = new CasePhotosFragment();

            case 7:
                return feedBackFromUserFragment= new FeedBackFromUserFragment();

            case 8:
                tabPosistion = position;
                return trackFragment =  new TrackFragment();
            case 9:
                tabPosistion = position;
                return trackFragment =  new TrackFragment();
            default:
                return null;
        }
    }
    /**
     * Each role string is split on "-" and only field index 3 is compared. For example, "a-b-c-0"
     * sets the flag and "a-b-c-1" leaves it false. A string with fewer than four fields throws and
     * the catch keeps the flag false. The account string is checked first, so a throw there also
     * skips the profile check and leaves chrRules false.
     */
    private void getUserRole(){
        try {
            String profile = ApiServiceFactory.getRole(2);
            String acccount = ApiServiceFactory.getRole(3);
            if (!TextUtils.isEmpty(acccount)) {
                if (acccount.split("-")[3].equals("0")) {
                    accRule = true;
                }
            }
            if (!TextUtils.isEmpty(profile)) {
                if (!TextUtils.isEmpty(profile)) {
                    if (profile.split("-")[3].equals("0")) {
                        chrRules = true;
                    }
                }
            }
        }catch (Exception w){}
    }

    /**
     * Ten-tab order including Accounts at position 6, indexed to match showViews.
     */
    private Fragment showFragment(int position){
        switch (position) {
            case 0:
                return patientDetailsFragment = new PatientDetailsFragment();
            case 1:
                return appointmentsFragment = new AppointmentsProfileFragment();

            case 2:
                tabPosistion = position;
                return notesFragment = new NotesFragment();

            case 3:
                tabPosistion = position;
                return planFragment = new TreatmentPlanFragment();

            case 4:
                tabPosistion = position;
                return caseSheetFragment = new CaseSheetFragment();

            case 5:
                tabPosistion = position;
                return prescriptionFragment = new PrescriptionFragment();
            case 6:
                tabPosistion = position;
                return accountsFragment = new AccountsFragment();
            case 7:
                return casePhotosFragment =    new CasePhotosFragment();
            case 8:
                return feedBackFromUserFragment= new FeedBackFromUserFragment();
            case 9:
                return trackFragment =  new TrackFragment();



            default:
                return null;
        }
    }


    @Override
    public int getCount() {
        if (chrRules && accRule)
            return 3;
       else  if (chrRules)
            return 4;
        else if (accRule)
            return 9;

        else                 return int_items;

    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (chrRules && accRule) {
            if (position == 0) {
                return "Profile";
            } else if (position == 1) {
                return "Feedback";
            }else if (position==2){
                return "Track";
            }
        }else if (!chrRules){
            if (accRule){
                return showViewsWithoutAcc(position);
            }else {
                return showViews(position);
            }
        }else {
            if (position == 0) {
                return "Profile";
            } else if (position == 1) {
                return "Accounts";
            } else if (position == 2) {
                return "Feedback";
            } else if (position == 3) {
                return "Track";
            }
        }
        return null;
    }

    /**
     * Titles for the ten-tab layout, in the same order as showFragment.
     */
    private String showViews(int position) {
        switch (position) {
            case 0:
                return "Profile";
            case 1:
                return "Appointments";
            case 2:
                return "Notes";
            case 3:
                return "Treatment Plan";
            case 4:
                return "Case Sheet";
            case 5:
                return "Prescription";
            case 6:
                return "Accounts";
            case 7:
                return "Case Photos";
            case 8:
                return "Feedback";
            case 9:
                return "Track";
            default:
                return null;
        }
    }

    /**
     * Titles for the nine-tab layout, in the same order as showFragmentWithoutAcc.
     */
    private String showViewsWithoutAcc(int position) {
        switch (position) {
            case 0:
                return "Profile";
            case 1:
                return "Appointments";
            case 2:
                return "Notes";
            case 3:
                return "Treatment Plan";
            case 4:
                return "Case Sheet";
            case 5:
                return "Prescription";
            case 6:
                return "Case Photos";
            case 7:
                return "Feedback";
            case 8:
                return "Track";
            default:
                return null;
        }
    }
}
