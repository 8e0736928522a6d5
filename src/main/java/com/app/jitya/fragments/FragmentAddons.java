/*
 * Shows an add-ons screen with a button that turns on a map panel. Tapping the button while the
 * network is available hides the add-on prompt layout and shows the map layout. Offline, the tap
 * only shows a toast. The fragment joins the options menu only to hide the add-on menu item while
 * it is on screen. Its two arguments are stored in onCreate.
 */
package com.app.jitya.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;

public class FragmentAddons extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View mView;
    private Button btn_add_googleAddon;
    private LinearLayout lay_addGoogleAddon, lay_googleMap;

    public static FragmentAddons newInstance(String param1, String param2) {
        FragmentAddons fragment = new FragmentAddons();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment gets no onPrepareOptionsMenu calls, and the add-on item
        // would stay visible.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_fragment_addons, container, false);
        // initViews looks views up in mView, so mView must be assigned first.
        initViews();
        return mView;
    }

    private void initViews() {

        btn_add_googleAddon = (Button) mView.findViewById(R.id.btn_add_googleAddon);
        lay_addGoogleAddon = (LinearLayout) mView.findViewById(R.id.lay_addGoogleAddon);
        lay_googleMap = (LinearLayout) mView.findViewById(R.id.lay_googleMap);

        btn_add_googleAddon.setOnClickListener(googleAddonListner);
    }

    View.OnClickListener googleAddonListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                // The swap goes one way only; nothing here shows the prompt layout again or hides
                // the map.
                lay_addGoogleAddon.setVisibility(View.GONE);
                lay_googleMap.setVisibility(View.VISIBLE);
            } else {
                ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
            }
        }
    };

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        MenuItem menu_addon = menu.findItem(R.id.menu_addon);
        // The item may not be in the host's menu, hence the null check before hiding it.
        if (menu_addon != null) {
            menu_addon.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }
}
