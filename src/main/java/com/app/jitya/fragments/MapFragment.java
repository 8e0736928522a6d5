/*
 * Shows one clinic's name, address and stored coordinates as text when the view is created. It
 * first asks the hosting DashboardActivity for the clinic being edited and falls back to the row
 * read through ClidetailsDbAdapter. If both give null, the text views keep their layout content.
 */
package com.app.jitya.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.dbAdapters.ClidetailsDbAdapter;
import com.app.jitya.models.Clidetail;

/**
 * Screen 68 "Edit Clinic Location": the clinic's address and stored latitude/longitude as plain
 * text (no map). The clinic is the one handed to DashboardActivity.setEditClinicDetails, else the
 * stored clinic row.
 */
public class MapFragment extends Fragment {

    private View mView;

    public MapFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_map, container, false);
        // The cast means this fragment works only inside DashboardActivity; any other host throws
        // ClassCastException here.
        Clidetail clidetail = ((DashboardActivity) getActivity()).getEditClinicDetails();
        if (clidetail == null) {
            clidetail = new ClidetailsDbAdapter().getClidetail();
        }
        // The address is address1, a space, address2, then area and city after commas. For
        // example, "12 Main St", "Floor 2", "Central" and "Pune" give "12 Main St Floor 2,
        // Central, Pune".
        if (clidetail != null) {
            ((TextView) mView.findViewById(R.id.txt_map_clinic_name)).setText(clidetail.getCname());
            ((TextView) mView.findViewById(R.id.txt_map_clinic_address)).setText(
                    clidetail.getAddress1() + " " + clidetail.getAddress2() + ", " + clidetail.getArea()
                            + ", " + clidetail.getCity());
            ((TextView) mView.findViewById(R.id.txt_map_lat)).setText("Latitude: " + clidetail.getLatitue());
            ((TextView) mView.findViewById(R.id.txt_map_lng)).setText("Longitude: " + clidetail.getLongitude());
        }
        return mView;
    }
}
