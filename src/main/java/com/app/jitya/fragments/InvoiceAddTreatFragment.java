/*
 * A form for adding one treatment line to an invoice. The doctor spinner is filled from the local
 * doctors table, and tapping the treatment field asks the dashboard to show display 21. When the
 * first argument is "selectedTreat", the fields are prefilled from the dashboard's selected
 * invoice treatment. The add menu action validates the fields, builds a Treatment and passes it to
 * the dashboard. In edit mode the dashboard's list is replaced and display 24 is shown; otherwise
 * the treatment is appended and display 19 is shown. The home button returns to display 19.
 */
package com.app.jitya.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.dbAdapters.DoctorsDbAdatper;
import com.app.jitya.models.Doctors;
import com.app.jitya.models.Treatment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InvoiceAddTreatFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View mView;

    private Spinner spn_AddTreat_Select_Doc;
    private EditText edt_select_Treat, edt_treate_quantity, edt_invoice_treat_price, edt_invoice_treat_discount;

    private DashboardActivity dashboardActivity;
    private List<Doctors> doctorsList;

    /**
     * Filled only by isValid, which copies the current field text into them.
     */
    private String treatmentName, doctorName, quantity, rate, discount;
    private String doctorId, treatid, description;
    List<String> listDoctorNames, listTreatmentNames;
    /**
     * Set only in onCreate, from the first argument; it decides whether initViews prefills the
     * form.
     */
    private boolean modeSeletedTreat = false;

    private OnFragmentInteractionListener mListener;

    public static InvoiceAddTreatFragment newInstance(String param1, String param2) {
        InvoiceAddTreatFragment fragment = new InvoiceAddTreatFragment();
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

        // The first argument may be absent, hence the null check before comparing.
        if (mParam1 != null && mParam1.equals("selectedTreat")) {
            modeSeletedTreat = true;
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_invoice_add_treat, container, false);
        initViews();
        return mView;
    }

    private void initViews() {
        spn_AddTreat_Select_Doc = (Spinner) mView.findViewById(R.id.spn_AddTreat_Select_Doc);
        edt_select_Treat = (EditText) mView.findViewById(R.id.edt_select_Treat);
        edt_treate_quantity = (EditText) mView.findViewById(R.id.edt_treate_quantity);
        edt_invoice_treat_price = (EditText) mView.findViewById(R.id.edt_invoice_treat_price);
        edt_invoice_treat_discount = (EditText) mView.findViewById(R.id.edt_invoice_treat_discount);

        edt_select_Treat.setOnClickListener(selectTreatmentLisnter);
        dashboardActivity = (DashboardActivity) getActivity();
        // Enables the up arrow, which reaches onOptionsItemSelected as android.R.id.home.
        dashboardActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (modeSeletedTreat) {
            Treatment treatment = dashboardActivity.getInvoiceSelectedTreatment();
            if (treatment != null) {
                edt_select_Treat.setText(treatment.getName());
                // Prefill puts quantity "1.00" and discount "0.0" as text, and copies the price
                // from the treatment's cost.
                edt_treate_quantity.setText("1.00");
                edt_invoice_treat_price.setText(treatment.getCost());
                edt_invoice_treat_discount.setText("0.0");
                // treatid is assigned only here, so outside prefill mode the Treatment built on
                // add gets whatever treatid holds, null unless set.
                treatid = treatment.getId();
            }
        }
        setDoctorAdapter();
    }

    View.OnClickListener selectTreatmentLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dashboardActivity = (DashboardActivity) getActivity();
            dashboardActivity.updateDisplay(21);
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_add_treate, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.item_add_treat:
                // isValid also fills treatmentName, rate and the other fields read just below, so
                // it must run before the Treatment is built.
                if (isValid()) {

                    Treatment treatment = new Treatment();
                    treatment.setName(treatmentName);
                    treatment.setCost(rate);
                    treatment.setDocname(doctorName);
                    treatment.setQty(quantity);
                    treatment.setDiscount(discount);
                    treatment.setId(treatid);

                    dashboardActivity = (DashboardActivity) getActivity();
                    if (dashboardActivity.isEditInvoice) {
                        // Clearing first leaves the dashboard list holding only this treatment in
                        // edit mode.
                        dashboardActivity.clearInvoiceTreatmentList();
                        dashboardActivity.setInvoiceTreatmentList(treatment);
                        dashboardActivity.updateDisplay(24);
                    } else {
                        dashboardActivity.setInvoiceTreatmentList(treatment);
                        dashboardActivity.updateDisplay(19);
                    }
                }
                break;

            case android.R.id.home: //back button click
                dashboardActivity = (DashboardActivity) getActivity();
                dashboardActivity.updateDisplay(19);
                break;
        }
        // Returns true for every item, including ids that neither case handles.
        return true;
    }

    private boolean isValid() {

        FragmentActivity activity = getActivity();
        treatmentName = edt_select_Treat.getText().toString();
        // Takes the selected entry's display text, which comes from the names list built in
        // setDoctorAdapter.
        doctorName = spn_AddTreat_Select_Doc.getSelectedItem().toString();
        quantity = edt_treate_quantity.getText().toString();
        rate = edt_invoice_treat_price.getText().toString();
        discount = edt_invoice_treat_discount.getText().toString();

        boolean isValid = true;
        // The checks stop at the first failure, so only one toast shows. For example, with no
        // treatment chosen and an empty quantity, only the treatment message appears. Discount is
        // not checked and may be empty.
        if (treatmentName.equals("Select Treatment")) {
            ApiServiceFactory.showToast(activity, getString(R.string.required_select_treatement));
            isValid = false;
        } else if (TextUtils.isEmpty(quantity)) {
            ApiServiceFactory.showToast(activity, getString(R.string.required_treat_quantity));
            isValid = false;
        } else if (TextUtils.isEmpty(rate)) {
            ApiServiceFactory.showToast(activity, getString(R.string.required_treat_price));
            isValid = false;
        }
        return isValid;
    }

    private void setDoctorAdapter() {
        DoctorsDbAdatper doctorsDbAdatper = new DoctorsDbAdatper();
        // The spinner gets an adapter only when this returns non-null.
        doctorsList = doctorsDbAdatper.getDoctors();

        if (doctorsList != null) {
            listDoctorNames = new ArrayList<>();
            for (Doctors doctors : doctorsList) {
                listDoctorNames.add(doctors.getName());
            }
            // Names are sorted without regard to case before "Add Doctor" is appended, so that
            // entry stays last. For example, ["bob","Alice"] becomes ["Alice","bob","Add Doctor"].
            Collections.sort(listDoctorNames, String.CASE_INSENSITIVE_ORDER);
            listDoctorNames.add("Add Doctor");

            ArrayAdapter<String> doctorAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spn_custom_dropdown, listDoctorNames) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    Context contextColor = getActivity();
                    // Dropdown rows may be recycled views, so both branches set color, background
                    // and gravity. Otherwise a reused row could keep the action styling.
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    // The last entry ("Add Doctor") is styled as an action
                    if (position == listDoctorNames.size() - 1) {
                        tv.setTextColor(Color.WHITE);
                        tv.setBackgroundColor(contextColor.getResources().getColor(R.color.color_green));
                        tv.setGravity(Gravity.CENTER);
                    } else {
                        tv.setTextColor(Color.BLACK);
                        tv.setBackgroundColor(Color.WHITE);
                        tv.setGravity(Gravity.LEFT);
                    }
                    return view;
                }
            };
            // The open dropdown uses its own row layout, separate from the closed spinner's layout
            // given above.
            doctorAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
            spn_AddTreat_Select_Doc.setAdapter(doctorAdapter);
        }
    }

    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that lack the listener make attachment fail at once.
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
        // Dropping the reference stops onButtonPressed from calling a detached host.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
