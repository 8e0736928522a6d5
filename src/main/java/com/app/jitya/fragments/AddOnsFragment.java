/*
 * Inflates the add-ons layout and wires its Google map add-on button: with a network connection it
 * asks the hosting DashboardActivity to show screen 82, otherwise it shows a toast. While this
 * fragment is shown, the host's Addons menu entry is hidden.
 */
package com.app.jitya.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;

/**
 * Screen 81 "Addons": the add-ons page whose Google map add-on opens the company search (82),
 * which returns here on back.
 */
public class AddOnsFragment extends Fragment {

    private View mView;

    public AddOnsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment takes no part in the options menu, so onPrepareOptionsMenu
        // would not run and the Addons entry would stay visible.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_fragment_addons, container, false);
        Button btn_add_googleAddon = (Button) mView.findViewById(R.id.btn_add_googleAddon);
        btn_add_googleAddon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast in this branch assumes the host is DashboardActivity; any other host
                // throws ClassCastException on tap.
                if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                    ((DashboardActivity) getActivity()).updateDisplay(82);
                } else {
                    ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                }
            }
        });
        return mView;
    }

    /**
     * Hides the Addons menu entry while the add-ons page itself is shown.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menu_addon = menu.findItem(R.id.menu_addon);
        // findItem returns null when the host menu has no Addons entry; then nothing is hidden.
        if (menu_addon != null) {
            menu_addon.setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }
}
