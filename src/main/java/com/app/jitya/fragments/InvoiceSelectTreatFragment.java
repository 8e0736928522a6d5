/*
 * Shows the locally stored treatments in a vertical list so the user can pick one for an invoice.
 * Tapping a row hands that Treatment to the hosting DashboardActivity and calls its updateDisplay
 * with 20, while the floating button opens the shared add-treatment view using the session id
 * saved in preferences. The host must implement OnFragmentInteractionListener, otherwise onAttach
 * throws.
 */
package com.app.jitya.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.adapters.CustomItemClickListener;
import com.app.jitya.adapters.InvoiceTreatListAdapter;
import com.app.jitya.dbAdapters.TreateMentsDbAdapter;
import com.app.jitya.models.Treatment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

public class InvoiceSelectTreatFragment extends Fragment {

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;
	
	private OnFragmentInteractionListener mListener;
	private RecyclerView recyclerV_Treatments;
	private FloatingActionButton floatAction_newTreatment;
	private View mView;
	private InvoiceTreatListAdapter treatListAdapter;
	private List<Treatment> treatmentList;
	private String sessionId;

	public static InvoiceSelectTreatFragment newInstance(String param1, String param2) {
		InvoiceSelectTreatFragment fragment = new InvoiceSelectTreatFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public InvoiceSelectTreatFragment() {
		// Required empty public constructor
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
        // The layout must be inflated into mView before initViews runs, because initViews looks up
        // its widgets through mView.
        mView = inflater.inflate(R.layout.fragment_invoice_select_treat, container, false);
        initViews();
        return mView;
    }
	private void initViews() {
		floatAction_newTreatment = (FloatingActionButton) mView.findViewById(R.id.floatAction_newTreatment);
		recyclerV_Treatments = (RecyclerView) mView.findViewById(R.id.recyclerV_Treatments);
		floatAction_newTreatment.setOnClickListener(addTreatmentLisnter);
		setTreatmentAdapter();
	}

	/**
	 * Loads treatments from TreateMentsDbAdapter and attaches an adapter only when the list is
	 * non-empty; a null or empty result leaves the RecyclerView with no adapter or layout manager.
	 */
	public void setTreatmentAdapter(){
		TreateMentsDbAdapter db = new TreateMentsDbAdapter();
		treatmentList = db.getTreatments();
		if(treatmentList != null && treatmentList.size()>0){
			treatListAdapter = new InvoiceTreatListAdapter(getActivity(), treatmentList, itemClickLisnter);
			LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
			mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			recyclerV_Treatments.setLayoutManager(mLayoutManager);
			recyclerV_Treatments.setAdapter(treatListAdapter);
		}
	}
	/**
	 * The clicked position indexes treatmentList, the same list given to the adapter, so the two
	 * stay in step. getContext is cast to DashboardActivity, so any other host would throw a
	 * ClassCastException here.
	 */
	CustomItemClickListener itemClickLisnter = new CustomItemClickListener() {
		@Override
		public void onItemClick(View v, int position) {
			DashboardActivity dashboardActivity = (DashboardActivity) getContext();
			dashboardActivity.setInvoiceSelectTreatment(treatmentList.get(position));
			dashboardActivity.updateDisplay(20);
		}
	};
	
	View.OnClickListener addTreatmentLisnter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The session id is read from preferences on each click, so a session change is picked
			// up the next time the button is pressed; a missing key gives null.
			SharedPreferences preferences = ApiServiceFactory.getPreferences(getActivity());
			sessionId = preferences.getString("sessionid",null);
			ApiServiceFactory.showAddTreatmentCustomView(getActivity(), sessionId,null,"invoiceAddTreat");
		}
	};
	public void onButtonPressed(String uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Failing early on attach guarantees that mListener is set while the fragment is attached;
		// onDetach clears it so onButtonPressed does nothing afterward.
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
		mListener = null;
	}
	
	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(String uri);
	}
}
