/*
 * Lists either the clinic's doctors or its treatments, read from the local database tables, and
 * rebuilds the list after each delete. newInstance stores two string arguments, onCreate reads
 * them back, and onCreateView picks the list from the first one. Any first argument other than
 * "treatment", null included, shows the doctors. An empty or null table clears the adapter and
 * shows the empty-list text instead.
 */
package com.app.jitya.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.R;
import com.app.jitya.adapters.AddEditListAdapter;
import com.app.jitya.dbAdapters.DoctorsDbAdatper;
import com.app.jitya.dbAdapters.TreateMentsDbAdapter;
import com.app.jitya.models.Doctors;
import com.app.jitya.models.Treatment;

import java.util.List;

/**
 * Settings list of the clinic's doctors (screen 7, param1 "doctor") or treatments (screen 8,
 * param1 "treatment"), read from the local tables. AddEditListAdapter opens the edit screens and
 * deletes; after a delete it calls syncAdatper or syncTreatmentAdatper. Adding is the activity's
 * floating button.
 */
public class EditDoctorsFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View mView;
    private RecyclerView recycler_editdoctors;
    private TextView txt_editdoctors_empty;

    public EditDoctorsFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments go into a Bundle so they survive the fragment being recreated by the system.
     */
    public static EditDoctorsFragment newInstance(String param1, String param2) {
        EditDoctorsFragment fragment = new EditDoctorsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mParam1 stays null, and the screen falls back to the doctor list.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_edit_doctors, container, false);
        recycler_editdoctors = (RecyclerView) mView.findViewById(R.id.recycler_editdoctors);
        recycler_editdoctors.setLayoutManager(new LinearLayoutManager(getActivity()));
        txt_editdoctors_empty = (TextView) mView.findViewById(R.id.txt_editdoctors_empty);
        if ("treatment".equals(mParam1)) {
            setTreatmentAdapter();
        } else {
            setDoctorAdapter();
        }
        return mView;
    }

    private void setDoctorAdapter() {
        List<Doctors> doctorsList = new DoctorsDbAdatper().getDoctors();
        if (doctorsList == null || doctorsList.isEmpty()) {
            // The adapter is cleared so that rows left over from before the last delete disappear.
            recycler_editdoctors.setAdapter(null);
            txt_editdoctors_empty.setVisibility(View.VISIBLE);
        } else {
            txt_editdoctors_empty.setVisibility(View.GONE);
            // The doctor adapter is given the RecyclerView, while the treatment adapter below is
            // built with the argument 1 instead.
            recycler_editdoctors.setAdapter(new AddEditListAdapter(getActivity(), doctorsList, recycler_editdoctors));
        }
    }

    private void setTreatmentAdapter() {
        List<Treatment> treatmentList = new TreateMentsDbAdapter().getTreatments();
        if (treatmentList == null || treatmentList.isEmpty()) {
            recycler_editdoctors.setAdapter(null);
            txt_editdoctors_empty.setVisibility(View.VISIBLE);
        } else {
            txt_editdoctors_empty.setVisibility(View.GONE);
            recycler_editdoctors.setAdapter(new AddEditListAdapter(getActivity(), treatmentList, 1));
        }
    }

    /**
     * Redraws the doctor list from the local table, which the adapter has already updated.
     */
    public void syncAdatper(String msg, Doctors doctor) {
        // msg and doctor are not used; the list is always rebuilt from the whole table.
        setDoctorAdapter();
    }

    /**
     * Redraws the treatment list from the local table, which the adapter has already updated.
     */
    public void syncTreatmentAdatper(String msg, Treatment treatment) {
        setTreatmentAdapter();
    }
}
