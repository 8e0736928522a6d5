/*
 * Shows a two-tab screen for an appointment with a new or an existing patient. Three shimmer
 * placeholders animate while ApiServiceFactory.getExtraAppDetails is asked for the app's extra
 * details. initViewPagerAndTabs starts the shimmers, requests the details, adds two tabs and gives
 * their count to a Pager that builds the pages with the child fragment manager.
 * stopLoaderAnimation ends the shimmer and hides its layout. It uses the views looked up by
 * showLoaderAnimation, so it must run after onCreateView.
 */
package com.app.jitya.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.adapters.Pager;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;

/**
 * Implements both child pages' listener interfaces; their shared callback below does nothing.
 */
public class ApointmentAddExistFragment extends Fragment implements TabLayout.OnTabSelectedListener,
        ExistingAddPatientFragment.OnFragmentInteractionListener, AddNewPatientFragment.OnFragmentInteractionListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View mView;
    /**
     * Set in initViews; the cast requires the host to be the dashboard, and the pager and the
     * details request both receive it.
     */
    private DashboardActivity activity;
    /**
     * Kept as a field because onTabSelected moves it.
     */
    ViewPager viewPager;
    public Pager adapter;
    LinearLayout lay_shimmer;
    ShimmerFrameLayout mShimmerViewContainer1,mShimmerViewContainer2,mShimmerViewContainer3;

    public ApointmentAddExistFragment() {
        // Required empty public constructor
    }
    public static ApointmentAddExistFragment newInstance(String param1, String param2) {
        ApointmentAddExistFragment fragment = new ApointmentAddExistFragment();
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
        mView = inflater.inflate(R.layout.fragment_apointment_add_exist, container, false);
        initViews();
        return mView;
    }
    private void initViews() {
        activity=(DashboardActivity)getActivity();
        initViewPagerAndTabs();
    }
    private void initViewPagerAndTabs() {
        lay_shimmer=(LinearLayout)mView.findViewById(R.id.lay_shimmer);
        // add shimmer
        showLoaderAnimation();
        ApiServiceFactory.getExtraAppDetails(activity);
        TabLayout tabLayout = (TabLayout) mView.findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("NEW PATIENT"));
        tabLayout.addTab(tabLayout.newTab().setText("EXISTING PATIENT"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = (ViewPager) mView.findViewById(R.id.viewPager);
        // The pager's page count comes from the two tabs added above, so they must exist first.
        adapter = new Pager(getChildFragmentManager(),tabLayout.getTabCount(), activity);
        adapter.notifyDataSetChanged();
        viewPager.setAdapter(adapter);
        // setupWithViewPager links tab and page selection both ways. It also rebuilds the tab
        // strip from the adapter, so the labels shown come from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
    }


    /**
     * Looks up the three placeholders and starts each with a 1000 ms cycle. The fields set here
     * are what stopLoaderAnimation later stops.
     */
    public void showLoaderAnimation(){
        // start the three loading shimmers
        mShimmerViewContainer1 = (ShimmerFrameLayout) mView.findViewById(R.id.shimmer_view_container1);
        mShimmerViewContainer2 = (ShimmerFrameLayout) mView.findViewById(R.id.shimmer_view_container2);
        mShimmerViewContainer3 = (ShimmerFrameLayout) mView.findViewById(R.id.shimmer_view_container3);
        mShimmerViewContainer1.setDuration(1000);
        mShimmerViewContainer1.startShimmerAnimation();
        mShimmerViewContainer2.setDuration(1000);
        mShimmerViewContainer2.startShimmerAnimation();
        mShimmerViewContainer3.setDuration(1000);
        mShimmerViewContainer3.startShimmerAnimation();
    }
    /**
     * Stops all three animations and sets the placeholder layout to GONE, so it takes no space in
     * the layout.
     */
    public void stopLoaderAnimation(){
        mShimmerViewContainer1.stopShimmerAnimation();
        mShimmerViewContainer2.stopShimmerAnimation();
        mShimmerViewContainer3.stopShimmerAnimation();
        lay_shimmer.setVisibility(View.GONE);
    }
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

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Moves the pager to the page whose index matches the chosen tab's position.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Callback from the child patient pages; it does nothing here.
     */
    @Override
    public void onFragmentInteraction(String uri) {
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
