/*
 * Builds a list holding at most one entry, the stored clinic's description, and filters it as the
 * user types. onCreateView formats the clinic read through ClidetailsDbAdapter into locations and
 * gives an ArrayAdapter a copy of that list. After each edit, the TextWatcher rebuilds the
 * adapter's contents from locations.
 */
package com.app.jitya.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.app.jitya.R;
import com.app.jitya.dbAdapters.ClidetailsDbAdapter;
import com.app.jitya.models.Clidetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen 82 "Search Company", reached from the add-ons page: a plain list (no map) of the known
 * locations - the stored clinic with its latitude/longitude - filtered by the search text.
 */
public class SearchCompanyMapFrag extends Fragment {

    private View mView;
    /**
     * The unfiltered source. The adapter holds its own copy, so clearing the adapter leaves these
     * entries intact for the next query.
     */
    private final List<String> locations = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public SearchCompanyMapFrag() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_search_company_map, container, false);
        Clidetail clidetail = new ClidetailsDbAdapter().getClidetail();
        if (clidetail != null) {
            // The entry reads name, area, city, then the coordinates in brackets, for example
            // "Care Clinic, Central, Pune (18.5, 73.8)". With no stored clinic nothing is added.
            locations.add(clidetail.getCname() + ", " + clidetail.getArea() + ", " + clidetail.getCity()
                    + " (" + clidetail.getLatitue() + ", " + clidetail.getLongitude() + ")");
        }
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>(locations));
        ((ListView) mView.findViewById(R.id.list_search_company)).setAdapter(adapter);
        ((EditText) mView.findViewById(R.id.edt_search_company)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Case-insensitive match anywhere in the entry; an empty text lists everything.
                String query = s.toString().toLowerCase();
                // By default clear and add each notify the ListView, so the visible rows follow
                // every keystroke.
                adapter.clear();
                for (String location : locations) {
                    // Both sides are lowercased, so typing "PUNE" becomes "pune" and matches the
                    // example entry.
                    if (location.toLowerCase().contains(query)) {
                        adapter.add(location);
                    }
                }
            }
        });
        return mView;
    }
}
