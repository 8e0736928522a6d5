/*
 * Builds and saves a treatment plan for the patient currently selected in DashboardActivity,
 * either as a new plan or, when the second argument is "edit", by loading an existing plan and
 * updating it. The screen switches between three panels: the plan form, a form for adding one
 * treatment line, and a searchable treatment list. The flags isAddTreatment and isSelectTreatment
 * record which panel is showing, and the options-menu action uses isAddTreatment to decide what to
 * do. Per-line amounts and plan totals are recomputed by text watchers and by setAddTreatmentList,
 * with the shared grandtotalAmt field as the running total. On save, isvalid packs the lines into
 * pipe-separated strings, which are sent through ApiService and then stored with
 * TreatPlanDbAdapter.
 */
package com.app.jitya.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.adapters.CustomItemClickListener;
import com.app.jitya.adapters.InvoiceTreatListAdapter;
import com.app.jitya.dbAdapters.TreatPlanDbAdapter;
import com.app.jitya.dbAdapters.TreateMentsDbAdapter;
import com.app.jitya.models.Treatment;
import com.app.jitya.models.TreatmentPlanModel;
import com.app.jitya.utils.CustomAutoCompleteTextChangedListener;
import com.app.jitya.utils.CustomAutoCompleteView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TreatmentPlanNewFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private ProgressDialog mProgressDialog;
    private OnFragmentInteractionListener mListener;
    private LinearLayout lay_plan_add_treatment;
    private LinearLayout lay_plan_Treatment;
    private LinearLayout lay_select_Treatment;
    /**
     * Public panel flags. isAddTreatment tells onOptionsItemSelected whether the menu action adds
     * a treatment line (true) or saves the whole plan (false). Every panel-switching method sets
     * these flags.
     */
    public boolean isAddTreatment = false, isSelectTreatment = false;
    private CustomAutoCompleteView cusautocmp_treat_searchview;
    private FloatingActionButton floatAction_CaseSh_newTreatment;
    private DashboardActivity dashboardActivity;
    private ApiServiceFactory.ApiService apiService;
    public RecyclerView recyclerV_CaseSh_Treatments;
    private InvoiceTreatListAdapter treatListAdapter;
    /**
     * Holds the same list object that the select adapter displays, so positions reported by
     * itemClickLisnter index it directly.
     */
    public List<Treatment> treatmentList;
    private Calendar calendar;
    private LinearLayout lay_plan_treatment_views, lay_CaseShAdd, lay_CaseSheetNew, lay_CaseSh_select_treatment;
    private boolean isPlanEdit = false;
    /**
     * Running grand total in whole rupees. setAddTreatmentList rebuilds it from the line amounts,
     * and the overall discount and tax watchers then adjust it in place, so its value depends on
     * the order in which these ran.
     */
    private int grandtotalAmt;
    /**
     * Treatment lines added to the plan, in display order. A line's index in this list is the tag
     * on its delete icon.
     */
    private ArrayList<Treatment> addTreatmentList;
    private EditText edt_Plan_Name,edt_Plan_Date,edt_plan_discount,edt_plan_tax,edt_plan_total,edt_Plan_GrandTotal,edt_caseShselect_Treat;
    private EditText edt_CaseSh_treat_price,edt_CaseSh_quantity,edt_CaseSh_treat_amount,edt_CaseSh_treat_discount;
    private TextView txt_with_Discount,txt_withTax;
    private LinearLayout lay_casesh_status,lay_select_doctor,lay_TreatplanNew;
    /**
     * Request fields shared between isvalid, fillTreatments and the network callbacks. isvalid
     * fills planName, date, totals and the pipe-joined t* strings just before a request is built,
     * and the callbacks copy those same values into the saved TreatmentPlanModel.
     */
    private String patientId, sessionid,planId,tname,tprice,tqty,tdiscount,total,tamount,date,discount_Ovrall,tax_Ovrall,grandTotal,planName;
    /**
     * Edit mode, set in onCreate from the arguments. It selects the update request over the create
     * request and makes setAddTreatmentList apply the stored discount and tax percentages.
     */
    private boolean isTreatPlanEdit = false;
    /**
     * The API service is fetched here, so it exists before any lifecycle method runs.
     */
    public TreatmentPlanNewFragment() {
        apiService = ApiServiceFactory.getApiSerice();
        isTreatPlanEdit = false;
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TreatmentPlanNewFragment.
     */
    public static TreatmentPlanNewFragment newInstance(String param1, String param2) {
        TreatmentPlanNewFragment fragment = new TreatmentPlanNewFragment();
        Bundle args = new Bundle();
        // The factory stores both parameters under fixed keys. onCreate reads them back, and only
        // the second one affects behaviour.
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the arguments and turns on the options menu, which carries the add/save action handled
     * in onOptionsItemSelected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        setHasOptionsMenu(true);
        // Only the exact string "edit" turns on edit mode. A null or any other value leaves the
        // fragment creating a new plan.
        if(mParam2 != null  && mParam2.equals("edit")){
            isTreatPlanEdit =true;
        }
    }

    private View mView;
    /**
     * initViews must run first, because fillTreatments writes into the views it binds and reads
     * dashboardActivity, which it assigns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_treatment_plan_new, container, false);
        initViews();

        if(isTreatPlanEdit ){
            fillTreatments();
        }
        return mView;
    }

    /**
     * Loads the plan returned by dashboardActivity.getEditTreatmentPlan into the form and rebuilds
     * addTreatmentList from its pipe-separated per-line fields. Any earlier lines are cleared
     * first, so calling it again does not duplicate them.
     */
    private void fillTreatments(){
        setTitle("Edit TreatmentPlan");
        TreatmentPlanModel model = dashboardActivity.getEditTreatmentPlan();
        if(addTreatmentList == null){
            addTreatmentList = new ArrayList<>();
        }else{
            addTreatmentList.clear();
        }
        String[] prices,name,qty,dis;
        // The stored date is converted by ApiServiceFactory.changeSqlFtoDate. Dashes are shown as
        // slashes to match the format DateListner writes.
        date =  ApiServiceFactory.changeSqlFtoDate(model.getDate());
        if(date.contains("-")){
            edt_Plan_Date.setText(date.replace("-","/"));
        }else{
            edt_Plan_Date.setText(date);
        }
        edt_Plan_Name.setText(model.getPlanName());
        planId = model.getId();
        tname = "";
        tprice = "";
        tdiscount = "";
        tamount = "";
        tqty = "";

        tname  = model.getTname();
        tprice  = model.getTcost();
        tdiscount  = model.getTdiscount();
        // The overall discount and tax are filled in before setAddTreatmentList runs, because its
        // edit-mode branch reads both fields as percentages.
        edt_plan_discount.setText(model.getDiscountovall());
        edt_plan_tax.setText(model.getTaxovall());
        tqty  = model.getTquantity();

        // Plans saved by isvalid end every field with "|", so even a one-line plan such as
        // "Scaling|" takes this branch. String.split drops the trailing empty piece, which gives
        // one name. A value with no pipe at all is treated as a single line. The price, discount
        // and quantity arrays are indexed by the name count, so all four fields must hold the same
        // number of entries.
        if(tname.contains("|")){
            name = tname.split("\\|");
            prices = tprice.split("\\|");
            dis = tdiscount.split("\\|");
            qty = tqty.split("\\|");
            for(int i=0;i<name.length;i++){
                Treatment casetreat = new Treatment();
                casetreat.setName(name[i]);
                casetreat.setCost(prices[i]);
                casetreat.setDiscount(dis[i]);
                casetreat.setQty(qty[i]);
                casetreat.setAmount(getAmount(prices[i], qty[i], dis[i]));
                addTreatmentList.add(casetreat);
            }
        }else{
            Treatment treat = new Treatment();
            treat.setName(tname);
            treat.setCost(tprice);
            treat.setDiscount(tdiscount);
            treat.setQty(tqty);
            treat.setAmount(getAmount(tprice, tqty, tdiscount));
            addTreatmentList.add(treat);
        }
        // Draws the rebuilt lines and recomputes the totals from them.
        setAddTreatmentList(addTreatmentList);
    }
    /**
     * Line amount = price × quantity − discount, returned without its sign. For example, price
     * 200, quantity 3 and discount 50 give "550", while price 100, quantity 1 and discount 150
     * give -50, returned as "50". Each argument must be an integer string, otherwise
     * Integer.valueOf throws NumberFormatException.
     */
    private String getAmount(String price,String qty,String discount){
        String amt = String.valueOf((Integer.valueOf(price) * Integer.valueOf(qty)) - Integer.valueOf(discount));
        if(amt.contains("-")){
            amt = amt.replace("-","");
            return amt;
        }else{
            return amt;
        }
    }

    private void sendAnalyticsEvent() {
        ApiServiceFactory.sendAnayticsEvent(getActivity(),"new TreatmentPlan");
    }
    /**
     * Binds every view, wires the listeners and sets the toolbar as the action bar. It needs
     * getActivity() to be a DashboardActivity with a selected patient, because patientId is read
     * from it here.
     */
    private void initViews(){
        sendAnalyticsEvent();
        calendar = Calendar.getInstance();
        lay_TreatplanNew = (LinearLayout) mView.findViewById(R.id.lay_TreatplanNew);
        dashboardActivity = (DashboardActivity) getActivity();
        sessionid = ApiServiceFactory.getsessionId(dashboardActivity);
        Toolbar toolbar = (Toolbar) dashboardActivity.findViewById(R.id.toolbar);
        dashboardActivity.setSupportActionBar(toolbar);
        dashboardActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // patientId is fixed when the view is created, and both save requests send it.
        patientId = dashboardActivity.getSelectedPatientProfileDetails().getPatientid();
        lay_plan_add_treatment = (LinearLayout) mView.findViewById(R.id.lay_plan_add_treatment);
        lay_plan_Treatment = (LinearLayout) mView.findViewById(R.id.lay_plan_Treatment);
        edt_caseShselect_Treat = (EditText) mView.findViewById(R.id.edt_caseShselect_Treat);

        lay_select_Treatment = (LinearLayout) mView.findViewById(R.id.lay_select_Treatment);
        cusautocmp_treat_searchview = (CustomAutoCompleteView) mView.findViewById(R.id.cusautocmp_treat_searchview);
        floatAction_CaseSh_newTreatment = (FloatingActionButton) mView.findViewById(R.id.floatAction_CaseSh_newTreatment);
        lay_plan_treatment_views  = (LinearLayout) mView.findViewById(R.id.lay_plan_treatment_views);
        edt_Plan_Name = (EditText) mView.findViewById(R.id.edt_Plan_Name);
        edt_Plan_Date = (EditText) mView.findViewById(R.id.edt_Plan_Date);
        edt_Plan_Date.setOnClickListener(planDateLisnter);
        edt_plan_discount = (EditText) mView.findViewById(R.id.edt_plan_discount);
        edt_plan_total = (EditText) mView.findViewById(R.id.edt_plan_total);
        edt_Plan_GrandTotal = (EditText) mView.findViewById(R.id.edt_Plan_GrandTotal);
        txt_with_Discount = (TextView) mView.findViewById(R.id.txt_with_Discount);
        edt_plan_tax = (EditText) mView.findViewById(R.id.edt_plan_tax);
        txt_withTax = (TextView) mView.findViewById(R.id.txt_withTax);
        edt_plan_discount.addTextChangedListener(discountOverallListner);
        edt_plan_tax.addTextChangedListener(taxOverallListner);
        recyclerV_CaseSh_Treatments = (RecyclerView) mView.findViewById(R.id.recyclerV_Treatments);
        lay_CaseShAdd = (LinearLayout) mView.findViewById(R.id.lay_CaseShAdd);
        lay_CaseSheetNew = (LinearLayout) mView.findViewById(R.id.lay_CaseSheetNew);
        lay_plan_add_treatment.setOnClickListener(layAddTreatLisnter);
        edt_caseShselect_Treat.setOnClickListener(selectTreatListner);
        edt_CaseSh_treat_amount = (EditText) mView.findViewById(R.id.edt_CaseSh_treat_amount);
        lay_casesh_status = (LinearLayout) mView.findViewById(R.id.lay_casesh_status);
        lay_select_doctor = (LinearLayout) mView.findViewById(R.id.lay_select_doctor);
        lay_casesh_status.setVisibility(View.GONE);
        lay_select_doctor.setVisibility(View.GONE);
        edt_CaseSh_treat_price = (EditText) mView.findViewById(R.id.edt_CaseSh_treat_price);
        edt_CaseSh_treat_price.addTextChangedListener(tretPriceChangeListner);
        edt_CaseSh_quantity  = (EditText) mView.findViewById(R.id.edt_CaseSh_quantity);
        edt_CaseSh_quantity.addTextChangedListener(qtyChangedListner);
        edt_CaseSh_treat_discount = (EditText) mView.findViewById(R.id.edt_CaseSh_treat_discount);
        edt_CaseSh_treat_discount.addTextChangedListener(discountChangeLisnter);
        lay_CaseSh_select_treatment = (LinearLayout) mView.findViewById(R.id.lay_CaseSh_select_treatment);

        // A new plan starts with today's date. In edit mode, fillTreatments later overwrites it
        // with the stored date.
        String date = ApiServiceFactory.getCurrentDate();
        edt_Plan_Date.setText(date.replace("-","/"));
    }

    /**
     * Assigned to the floating button only when the select-treatment panel opens. The
     * "addTreatPlanTreat" key is passed through to ApiServiceFactory.
     */
    View.OnClickListener floatAddTreatListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ApiServiceFactory.showAddMedicaCustomView(dashboardActivity, "addTreatPlanTreat", 0);
        }
    };
    /**
     * Keeps the grand total in step with the overall tax percentage of the plan total.
     * beforeTextChanged takes off the tax for the old text, and afterTextChanged adds the tax for
     * the new text. For example, with a total of 1000, changing the tax from 5 to 10 first
     * subtracts 50 and then adds 100, a net change of +50. Parse failures, such as a non-numeric
     * entry, are silently ignored.
     */
    TextWatcher taxOverallListner = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The old percentage comes from charSequence, because the field still holds the text
            // from before the edit.
            try {
                String s = charSequence.toString();
                if (!TextUtils.isEmpty(s)) {
                    String amount = edt_plan_total.getText().toString();
                    if(amount.contains("Rs.")) {
                        // The total field is shown as "Rs.1000.0". Removing the prefix leaves a
                        // string that Double.parseDouble accepts.
                        amount = amount.replace("Rs.", "");
                    }
                    Double amt = Double.parseDouble(amount);
                    Double taxAmount = amt * Double.parseDouble(s) / 100;
                    grandtotalAmt = grandtotalAmt - (int) Math.round(taxAmount);
                    edt_Plan_GrandTotal.setText(String.valueOf(grandtotalAmt));
                }
            }catch(Exception e){}
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            try{

                // When the field is cleared, only the subtraction in beforeTextChanged takes
                // effect, which returns the grand total to its untaxed value.
                String pecent = edt_plan_tax.getText().toString();
                if(pecent.length()>0){
                    if(!TextUtils.isEmpty(pecent)) {
                        String amount = edt_plan_total.getText().toString();
                        if(amount.contains("Rs.")) {
                            amount = amount.replace("Rs.", "");
                        }
                        Double amt = Double.parseDouble(amount);
                        Double amout = amt * Double.parseDouble(pecent) / 100;
                        txt_withTax.setText(String.valueOf(amout));
                        // The tax amount is rounded to whole rupees before it is added, because
                        // grandtotalAmt is an int. A tax of 2.5 on 1000 is 25.0, but 1.5 on 333 is
                        // 4.995, which rounds to 5.
                        grandtotalAmt = grandtotalAmt + (int)Math.round(amout);
                        edt_Plan_GrandTotal.setText(String.valueOf(grandtotalAmt));
                    }

                }

            }catch (Exception e){}
        }
    };

    /**
     * Mirror of the tax watcher for the overall discount percentage. The old discount's amount is
     * added back before the edit, and the new one is subtracted after it. For example, with a
     * total of 1000, typing a 0 after a 1 adds back 10, then subtracts 100. Exceptions are printed
     * and otherwise ignored.
     */
    TextWatcher discountOverallListner = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            try{
                String discount = charSequence.toString();


                String amount = edt_plan_total.getText().toString();


                if(!TextUtils.isEmpty(discount)){

                    if(amount.contains("Rs.")) {
                        amount = amount.replace("Rs.", "");
                    }
                    Double amt = Double.parseDouble(amount);
                    Double amout = amt * Double.parseDouble(discount) / 100;
                    // Adds back the discount computed from the text before the change, so that
                    // afterTextChanged can subtract the new one from an undiscounted base.
                    grandtotalAmt = grandtotalAmt + (int)Math.round(amout);
                    edt_Plan_GrandTotal.setText(String.valueOf(grandtotalAmt));
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            try{
                String discount = edt_plan_discount.getText().toString();
                if(discount.length()>0){

                    String amount = edt_plan_total.getText().toString();


                    if(!TextUtils.isEmpty(discount)){

                        if(amount.contains("Rs.")) {
                            amount = amount.replace("Rs.", "");
                        }
                        Double amt = Double.parseDouble(amount);
                        Double amout = amt * Double.parseDouble(discount) / 100;
                        // The unrounded discount amount is shown beside the field, while the grand
                        // total uses the rounded value.
                        txt_with_Discount.setText(String.valueOf(amout));
                        grandtotalAmt = grandtotalAmt - (int)Math.round(amout);
                        edt_Plan_GrandTotal.setText(String.valueOf(grandtotalAmt));
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Recomputes the line amount from price × quantity − discount when the unit price changes.
     * beforeTextChanged works on the old price and afterTextChanged on the new one. Both write the
     * amount field, so the value from afterTextChanged is the one that remains.
     */
    TextWatcher tretPriceChangeListner = new TextWatcher() {
        String price;
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            try{
                price = charSequence.toString();
               // An empty price or exactly "0" clears the amount field instead of computing a
               // value.
               if(!TextUtils.isEmpty(price) && !price.equals("0")) {
                   int tprice = Integer.valueOf(price);
                   int quantity = 0;
                   int grandTotal = 0;
                   String qty = edt_CaseSh_quantity.getText().toString();
                   // With no quantity the product stays 0. Price 200 with an empty quantity gives
                   // 0, or minus the discount when a discount is entered.
                   if(!TextUtils.isEmpty(qty)){
                       quantity = Integer.valueOf(qty);
                       grandTotal = tprice * quantity;
                   }
                   String discount = edt_CaseSh_treat_discount.getText().toString();
                   if(!TextUtils.isEmpty(discount) && !discount.equals("0")){
                       int dis = Integer.valueOf(discount);
                       int total = grandTotal - dis;
                       edt_CaseSh_treat_amount.setText(String.valueOf(total));
                   }else{
                       edt_CaseSh_treat_amount.setText(String.valueOf(grandTotal));
                   }
               }else{
                   edt_CaseSh_treat_amount.setText("");
               }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            try{
                 price = s.toString();

                // Example: price 200, quantity 3, discount 50 gives 600 − 50 = 550. A discount of
                // "0" or an empty discount leaves 600.
                if(!TextUtils.isEmpty(price) && !price.equals("0")) {
                    int tprice = Integer.valueOf(price);
                    int quantity = 0;
                    int grandTotal = 0;
                    String qty = edt_CaseSh_quantity.getText().toString();
                    if(!TextUtils.isEmpty(qty)){
                        quantity = Integer.valueOf(qty);
                        grandTotal = tprice * quantity;
                    }
                    String discount = edt_CaseSh_treat_discount.getText().toString();
                    if(!TextUtils.isEmpty(discount) && !discount.equals("0")){
                        int dis = Integer.valueOf(discount);
                        int total = grandTotal - dis;
                        edt_CaseSh_treat_amount.setText(String.valueOf(total));
                    }else{
                        edt_CaseSh_treat_amount.setText(String.valueOf(grandTotal));
                    }
                }else{
                    edt_CaseSh_treat_amount.setText("");
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Recomputes the line amount as quantity × price − discount when the quantity changes.
     * afterTextChanged computes only when both price and quantity are present, and otherwise
     * leaves the amount field as it was.
     */
    TextWatcher qtyChangedListner = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            try{
                String qty = charSequence.toString();
                if(!TextUtils.isEmpty(qty) && !qty.equals("0")){

                    if(!TextUtils.isEmpty(qty)) {
                        // An empty price makes Integer.valueOf throw NumberFormatException, which
                        // the catch block prints. The amount is then left unchanged.
                        int rates = Integer.valueOf(edt_CaseSh_treat_price.getText().toString());
                        int total_price = Integer.valueOf(qty) * rates;
                        String discount = edt_CaseSh_treat_discount.getText().toString();
                        if(!TextUtils.isEmpty(discount) && !discount.equals("0")){
                            int discounts = Integer.valueOf(discount);
                            int finals = total_price - discounts;
                            edt_CaseSh_treat_amount.setText(String.valueOf(finals));
                        }else{
                            edt_CaseSh_treat_amount.setText(String.valueOf(total_price));
                        }
                    }else{
                        edt_CaseSh_treat_amount.setText("");
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try{
                String qty = s.toString();
                // Example: fillSelectedTreatment writes quantity "1" last, so with cost 300 and
                // discount "0" this sets the amount to 300.
                if(!TextUtils.isEmpty(qty)) {
                    String price = edt_CaseSh_treat_price.getText().toString();
                    if(!TextUtils.isEmpty(price)) {
                        int total = Integer.valueOf(price) * Integer.valueOf(qty);
                        String discount = edt_CaseSh_treat_discount.getText().toString();
                        if(!TextUtils.isEmpty(discount) && !discount.equals("0")){
                            int disc = Integer.valueOf(discount);
                            int finals = total - disc;
                            edt_CaseSh_treat_amount.setText(String.valueOf(finals));
                        }else{
                            edt_CaseSh_treat_amount.setText(String.valueOf(total));
                        }
                    }
                }
            }catch(Exception e){}
        }
    };
    /**
     * Recomputes the line amount when the per-line discount changes. The result of
     * afterTextChanged is the one left in the field.
     */
    TextWatcher discountChangeLisnter = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            try{
                String discount = charSequence.toString();
                if(!TextUtils.isEmpty(discount) && !discount.equals("0")){

                    String rate = edt_CaseSh_treat_price.getText().toString();
                    if (!TextUtils.isEmpty(rate)) {
                        int disc = Integer.valueOf(discount);
                        int rates = Integer.valueOf(rate);
                        int grandTotal = rates;
                        String qty = edt_CaseSh_quantity.getText().toString();
                        if (!TextUtils.isEmpty(qty)) {
                            int quantity = Integer.valueOf(qty);
                            grandTotal = quantity * rates;
                        }
                        int finals = grandTotal + disc;
                        String amtTxt = String.valueOf(finals);
                        if(amtTxt.contains("-")){
                            amtTxt = amtTxt.replace("-","");
                        }
                        edt_CaseSh_treat_amount.setText(String.valueOf(amtTxt));
                    }else{
                        edt_CaseSh_treat_amount.setText("");
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            try{
                // An empty discount falls through to the else branch below, which restores the
                // undiscounted amount.
                String discount = s.toString();
                if(!TextUtils.isEmpty(discount)) {

                    String rate = edt_CaseSh_treat_price.getText().toString();
                    if (!TextUtils.isEmpty(rate)) {
                        int disc = Integer.valueOf(discount);
                        int rates = Integer.valueOf(rate);
                        int grandTotal = rates;
                        String qty = edt_CaseSh_quantity.getText().toString();
                        if (!TextUtils.isEmpty(qty)) {
                            int quantity = Integer.valueOf(qty);
                            grandTotal = quantity * rates;
                        }
                        // The sign is removed below, so this yields |price × quantity − discount|.
                        // For example, price 500, quantity 2 and discount 100 give 100 − 1000 =
                        // −900, shown as 900. With no quantity the base is the price alone.
                        int finals = disc - grandTotal;
                        String amtTxt = String.valueOf(finals);
                        if(amtTxt.contains("-")){
                            amtTxt = amtTxt.replace("-","");
                        }
                        edt_CaseSh_treat_amount.setText(amtTxt);
                    }else{
                        // With no price entered, the discount text itself is shown as the amount.
                        edt_CaseSh_treat_amount.setText(discount);
                    }
                }else{
                    // Clearing the discount shows price × quantity, or the price alone when the
                    // quantity is empty. Nothing is shown when the price is also empty.
                    String qtyTxt =  edt_CaseSh_quantity.getText().toString();
                    String ratesTxt =  edt_CaseSh_treat_price.getText().toString();
                    if (!TextUtils.isEmpty(ratesTxt)) {
                        int rates = Integer.valueOf(ratesTxt);
                        int finalss = 0;
                        if(!TextUtils.isEmpty(qtyTxt)){
                           finalss = Integer.valueOf(qtyTxt) * rates;
                        }else{
                            finalss = rates;
                        }
                        edt_CaseSh_treat_amount.setText(String.valueOf(finalss));
                    }
                }
            }catch(Exception e){

            }

        }
    };
    /**
     * Opens the date picker on the date held in calendar. That field is set once in initViews and
     * is not updated when a date is picked.
     */
    View.OnClickListener planDateLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DateListner(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    };
    /**
     * Opens the treatment list panel and loads the list, the autocomplete and the floating add
     * button. Picking a row calls fillSelectedTreatment, which returns to the add-treatment panel.
     */
    View.OnClickListener selectTreatListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setTitle("Select Treatment");
            isAddTreatment = false;
            isSelectTreatment = true;
            lay_plan_Treatment.setVisibility(View.GONE);
            lay_CaseShAdd.setVisibility(View.GONE);
            lay_select_Treatment.setVisibility(View.VISIBLE);
            lay_CaseSh_select_treatment.setVisibility(View.VISIBLE);
            floatAction_CaseSh_newTreatment.setVisibility(View.VISIBLE);
            floatAction_CaseSh_newTreatment.bringToFront();
            floatAction_CaseSh_newTreatment.setOnClickListener(floatAddTreatListner);

            // Reloads the treatments from TreateMentsDbAdapter each time the panel opens, so newly
            // added treatments appear.
            setSelectTreatmentAdapter();
        }
    };
    /**
     * Opens an empty add-treatment form and hides the plan form. The watchers are left attached,
     * so clearing price, quantity and discount also clears the amount through them.
     */
    View.OnClickListener layAddTreatLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setTitle("Add Treatment");
            isAddTreatment = true;
            lay_TreatplanNew.setVisibility(View.GONE);
            lay_plan_Treatment.setVisibility(View.VISIBLE);
            lay_CaseShAdd.setVisibility(View.VISIBLE);
            lay_select_Treatment.setVisibility(View.GONE);
            lay_CaseSheetNew.setVisibility(View.GONE);
            lay_CaseSh_select_treatment.setVisibility(View.GONE);
            // This placeholder text is what isValidAddTreat rejects as "no treatment chosen".
            edt_caseShselect_Treat.setText("Select Treatment");
            edt_CaseSh_treat_price.setText("");
            edt_CaseSh_quantity.setText("");
            edt_CaseSh_treat_discount.setText("");
            edt_CaseSh_treat_amount.setText("");

        }
    };
    /**
     * Writes the picked date into the plan date field as day/month/year without zero padding.
     * isvalid later sends it with dashes.
     */
    public class DateListner implements DatePickerDialog.OnDateSetListener{

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            StringBuffer date = new StringBuffer();
            // monthOfYear is zero-based, so it gets +1. Day 5 with monthOfYear 2 gives "5/3/"
            // followed by the year.
            date = date.append(dayOfMonth).append("/").append(monthOfYear+1).append("/").append(year);
            edt_Plan_Date.setText(date);
        }
    }
    /**
     * Suggestions start after three typed characters. The text is cleared and a
     * CustomAutoCompleteTextChangedListener over the given list is added to the search view.
     */
    private void setAutoCompleteAdapter(List<Treatment> treatmentList){
        cusautocmp_treat_searchview.setThreshold(3);
        cusautocmp_treat_searchview.setText("");
        cusautocmp_treat_searchview.addTextChangedListener(new CustomAutoCompleteTextChangedListener(getActivity(),treatmentList, 2));
    }

    /**
     * Public entry that opens the list panel without the autocomplete or floating button setup
     * done by selectTreatListner. It reloads treatmentList from the database and shows it.
     */
    public void setSelectTreatment(){
        setTitle("Select Treatment");
        isAddTreatment = false;
        isSelectTreatment = true;
        lay_plan_Treatment.setVisibility(View.GONE);
        lay_CaseShAdd.setVisibility(View.GONE);
        lay_select_Treatment.setVisibility(View.VISIBLE);
        lay_CaseSh_select_treatment.setVisibility(View.VISIBLE);
        treatmentList = new TreateMentsDbAdapter().getTreatments();
        showSelectTreatment(treatmentList);
    }
    /**
     * Keeps treatmentList, the adapter and the autocomplete on one list object, so sorting in
     * showSelectTreatment also reorders what the autocomplete searches.
     */
    private void setSelectTreatmentAdapter(){
        treatmentList =  new TreateMentsDbAdapter().getTreatments();
        showSelectTreatment(treatmentList);
        setAutoCompleteAdapter(treatmentList);
    }
    /**
     * Sorts the given list in place by name, ignoring case, then puts it into a new adapter on the
     * recycler view. An empty or null list leaves the previous adapter in place.
     */
    public void showSelectTreatment(List<Treatment> treatmentList){

        if(treatmentList != null && treatmentList.size()>0){
            // Sorting in place, rather than sorting a copy, keeps the adapter positions equal to
            // treatmentList indices, which itemClickLisnter depends on. getName must not be null
            // for any item.
            Collections.sort(treatmentList, new Comparator<Treatment>() {
                @Override
                public int compare(Treatment treatment, Treatment t1) {
                    return treatment.getName().compareToIgnoreCase(t1.getName());
                }
            });

            treatListAdapter = new InvoiceTreatListAdapter(getActivity(),treatmentList,itemClickLisnter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerV_CaseSh_Treatments.setLayoutManager(layoutManager);
            recyclerV_CaseSh_Treatments.setAdapter(treatListAdapter);
            treatListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the clicked row in the field treatmentList. This matches the adapter only while
     * both hold the same list object, as setSelectTreatment and setSelectTreatmentAdapter arrange.
     */
    CustomItemClickListener itemClickLisnter = new CustomItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            fillSelectedTreatment(treatmentList.get(position));
        }
    };
    /**
     * Fills the add-treatment form from a picked treatment and returns to that panel. Each setText
     * call fires the line watchers.
     */
    public void fillSelectedTreatment(Treatment treatment) {
        setTitle("Add Treatment");
        isAddTreatment = true;
        isSelectTreatment = false;
        lay_plan_Treatment.setVisibility(View.VISIBLE);
        lay_CaseShAdd.setVisibility(View.VISIBLE);
        lay_CaseSh_select_treatment.setVisibility(View.GONE);
        lay_select_Treatment.setVisibility(View.GONE);

        edt_caseShselect_Treat.setText(treatment.getName());
        // The treatment id is stored on the field's tag. onOptionsItemSelected reads it back with
        // getTag().toString(), so a line can only be saved after a treatment has been picked here.
        edt_caseShselect_Treat.setTag(treatment.getId());
        edt_CaseSh_treat_price.setText(treatment.getCost());
        // Discount "0" is written before quantity "1". When the quantity watcher runs last, it
        // therefore treats the discount as none and sets the amount to cost × 1.
        edt_CaseSh_treat_discount.setText("0");
        edt_CaseSh_treat_amount.setText(treatment.getCost());
        edt_CaseSh_quantity.setText("1");
    }
    /**
     * Needs dashboardActivity, so it can only be called after initViews.
     */
    private void setTitle(String title){
        dashboardActivity.getSupportActionBar().setTitle(title);
    }
    /**
     * Forwards to the host activity only while attached. onDetach clears mListener.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host activity must implement OnFragmentInteractionListener, otherwise attaching throws
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    /**
     * Public way back from the add-treatment panel to the plan form. Only the flag and visibility
     * change, so the form fields keep their contents.
     */
    public void hideAddTreatment(){
        isAddTreatment = false;
        setTitle("New Treatment Plan");
        lay_TreatplanNew.setVisibility(View.VISIBLE);
        lay_plan_Treatment.setVisibility(View.GONE);
        lay_CaseShAdd.setVisibility(View.GONE);
    }
    /**
     * Public way back from the list panel to the add-treatment panel, which the flags then report
     * as showing.
     */
    public void hideSelectTreatment(){
        isAddTreatment = true; isSelectTreatment = false;
        setTitle("Add Treatment");
        lay_plan_Treatment.setVisibility(View.VISIBLE);
        lay_CaseShAdd.setVisibility(View.VISIBLE);
        lay_CaseSh_select_treatment.setVisibility(View.GONE);
        lay_select_Treatment.setVisibility(View.GONE);
    }
    /**
     * Inflates menu_add_medica_details, whose item_add_medica_detail entry is the one action
     * handled below.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_medica_details, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * One menu item does two jobs. In the add-treatment panel it validates the form and appends a
     * line. Otherwise it validates the whole plan and sends either the update request (edit mode)
     * or the create request. The keyboard is hidden first in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ApiServiceFactory.hideKeyboard(getActivity());
        int id = item.getItemId();
        if(id == R.id.item_add_medica_detail ) {
                if(isAddTreatment){
                    if(isValidAddTreat()){
                        Treatment casetreat = new Treatment();
                        casetreat.setName(edt_caseShselect_Treat.getText().toString());
                        casetreat.setCost(edt_CaseSh_treat_price.getText().toString());
                        casetreat.setQty(edt_CaseSh_quantity.getText().toString());
                        casetreat.setDiscount(edt_CaseSh_treat_discount.getText().toString());
                        // Relies on the tag set in fillSelectedTreatment. A line's id is taken
                        // from the picked treatment, not from the name text.
                        casetreat.setId(edt_caseShselect_Treat.getTag().toString());
                        casetreat.setAmount(edt_CaseSh_treat_amount.getText().toString());
                        fillAddTreatment(casetreat);
                    }
                }else{
                    if(isTreatPlanEdit){
                        // isvalid must run before the request is built, because it fills planName,
                        // date, totals and the pipe-joined line fields that the call sends.
                        if(isvalid()){
                            mProgressDialog = new ProgressDialog(getActivity(),R.style.MyAlertDialogStyle);
                            mProgressDialog.setMessage("Loading...");
                            mProgressDialog.show();
                            final String[] result = new String[1];
                            // The API gets the date with dashes, for example "5/3/…" becomes
                            // "5-3-…". The locally stored model keeps the slash form in date.
                            String date_api = date;
                            date_api = date_api.replace("/","-");

                            Call<ResponseBody> updateCall = apiService.requestTreatPlanUpdate("updatetrplan", sessionid, planId,patientId,planName, date_api,tname,tprice,tqty,tdiscount,total,discount_Ovrall,tax_Ovrall,grandTotal);
                            // The request is sent on a clone, so updateCall itself is never
                            // executed.
                            updateCall.clone().enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    mProgressDialog.dismiss();
                                    try {
                                        // The update counts as successful only if the JSON
                                        // "success" field is exactly "Success". The saved plan is
                                        // then written to the local table, passed to the activity
                                        // with setTreatmentPlanModel, and the screen closes by
                                        // going back.
                                        result[0] = response.body().string().toString();
                                        if (result != null) {
                                            JSONObject jsonObject = new JSONObject(result[0]);
                                            String success = jsonObject.getString("success");
                                            if(success.equals("Success")){
                                                TreatmentPlanModel treatmentPlanModel = new TreatmentPlanModel();
                                                treatmentPlanModel.setId(planId);
                                                treatmentPlanModel.setDate(date);
                                                treatmentPlanModel.setTname(tname);
                                                treatmentPlanModel.setTcost(tprice);
                                                treatmentPlanModel.setTquantity(tqty);
                                                treatmentPlanModel.setTdiscount(tdiscount);
                                                treatmentPlanModel.setPid(patientId);
                                                treatmentPlanModel.setDiscountovall(discount_Ovrall);
                                                treatmentPlanModel.setGrandtotal(grandTotal);
                                                treatmentPlanModel.setTotal(total);
                                                treatmentPlanModel.setTaxovall(tax_Ovrall);
                                                String msg = jsonObject.get("success_msg").toString();
                                                ApiServiceFactory.showToast(dashboardActivity, msg);
                                                new TreatPlanDbAdapter().insertOrUpdate(treatmentPlanModel);
                                                dashboardActivity.setTreatmentPlanModel(treatmentPlanModel);
                                                dashboardActivity.onBackPressed();
                                            }

                                        } else {
                                            ApiServiceFactory.showToast(dashboardActivity, "Error During");
                                        }
                                    } catch (Exception e) {
                                        // When the body cannot be read as a success response, the
                                        // raw text is parsed again for "error_msg". One specific
                                        // server message is shown as a prompt to change something,
                                        // and any other message is shown as it is.
                                        e.printStackTrace();
                                        mProgressDialog.dismiss();
                                        try {
                                            JSONObject jsonObject = new JSONObject(result[0]);
                                            if (jsonObject.getString("error_msg").toString().equalsIgnoreCase("Treatment Plan not edited.Please try again")) {
                                                ApiServiceFactory.showToast(dashboardActivity, "please do any changes!");
                                            } else {
                                                ApiServiceFactory.showToast(dashboardActivity, jsonObject.getString("error_msg").toString());
                                            }
                                        } catch (Exception ex) {
                                        }
                                    }
                                }

                                // On a network failure only the progress dialog is closed, and the
                                // form stays as it was.
                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    mProgressDialog.dismiss();
                                }
                            });
                        }
                    }else{
                        if (isvalid()) {
                            mProgressDialog = new ProgressDialog(getActivity(),R.style.MyAlertDialogStyle);
                            mProgressDialog.setMessage("Loading...");
                            mProgressDialog.show();
                            final String[] result = new String[1];
                            String date_api = date;
                            date_api = date_api.replace("/","-");
                            // The create call sends the same packed fields as the update, minus
                            // the plan id and with patientId last.
                            Call<ResponseBody> addCall = apiService.requestAddTreatmentPlan("instrplan", sessionid, planName, date_api,tname,tprice,tqty,tdiscount,total,discount_Ovrall,tax_Ovrall,grandTotal,patientId);
                            addCall.clone().enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    mProgressDialog.dismiss();
                                    try {
                                        result[0] = response.body().string().toString();
                                        if (result != null) {
                                            JSONObject jsonObject = new JSONObject(result[0]);
                                            // A created plan is identified by the "id" field of
                                            // the response. A non-empty id is stored with the
                                            // packed line data, including tamount, which the
                                            // update path does not set.
                                            String id = jsonObject.get("id").toString();

                                            if(id.length()>0){
                                                TreatmentPlanModel treatmentPlanModel = new TreatmentPlanModel();
                                                treatmentPlanModel.setId(id);
                                                treatmentPlanModel.setDate(date);
                                                treatmentPlanModel.setTname(tname);
                                                treatmentPlanModel.setTcost(tprice);
                                                treatmentPlanModel.setTquantity(tqty);
                                                treatmentPlanModel.setTdiscount(tdiscount);
                                                treatmentPlanModel.setAmount(tamount);
                                                treatmentPlanModel.setPid(patientId);
                                                treatmentPlanModel.setDiscountovall(discount_Ovrall);
                                                treatmentPlanModel.setGrandtotal(grandTotal);
                                                treatmentPlanModel.setTotal(total);
                                                treatmentPlanModel.setTaxovall(tax_Ovrall);
                                                String msg = jsonObject.get("success_msg").toString();
                                                ApiServiceFactory.showToast(dashboardActivity, msg);
                                                // The local copy is written only after the server
                                                // returns an id, so a failed create leaves the local
                                                // table unchanged.
                                                new TreatPlanDbAdapter().insertOrUpdate(treatmentPlanModel);
                                                dashboardActivity.onBackPressed();
                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    mProgressDialog.dismiss();
                                }
                            });
                        }
                    }


                }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the plan form into the shared request fields and packs addTreatmentList into
     * pipe-separated strings. It returns true only when a plan name is present and at least one
     * line exists, and shows a toast for the first missing item. The fields are reset and refilled
     * on every call, so the values sent are the ones on screen at save time.
     */
    private boolean isvalid(){
        planName = edt_Plan_Name.getText().toString();
        date =  edt_Plan_Date.getText().toString();
        tax_Ovrall = edt_plan_tax.getText().toString();
        discount_Ovrall = edt_plan_discount.getText().toString();
        total = edt_plan_total.getText().toString();
        // Totals are shown either as "Rs.1000.0" (from setAddTreatmentList) or as a bare number
        // (from the overall watchers). Removing the prefix makes both send as plain numbers.
        if(total.contains("Rs.")){
            total = total.replace("Rs.","");
        }
        grandTotal =  edt_Plan_GrandTotal.getText().toString();
        if(grandTotal.contains("Rs.")){
            grandTotal = grandTotal.replace("Rs.","");
        }
        tname = "";
        tqty = "";
        tprice = "";
        tdiscount = "";
        tamount = "";

        boolean isValid = false;

        if(planName.equals("")){
            ApiServiceFactory.showToast(dashboardActivity,"Plan Name Is Required");
        }else{
           if(addTreatmentList != null){
               if(addTreatmentList.size()>0){
                   // Each field gets one entry per line, in list order. The emptiness check
                   // decides whether to add a separator, so two lines "A" and "B" give "A|B".
                   for (Treatment treatment : addTreatmentList){
                       if(TextUtils.isEmpty(tname)){
                           tname = treatment.getName();
                       }else{
                           tname = tname+"|"+treatment.getName();
                       }
                       if(TextUtils.isEmpty(tqty)){
                           tqty = treatment.getQty();
                       }else{
                           tqty = tqty+"|"+treatment.getQty();
                       }
                       if(TextUtils.isEmpty(tprice)){
                           tprice = treatment.getCost();
                       }else{
                           tprice = tprice+"|"+treatment.getCost();
                       }
                       if(TextUtils.isEmpty(tdiscount)){
                           tdiscount = treatment.getDiscount();
                       }else{
                           tdiscount = tdiscount+"|"+treatment.getDiscount();
                       }
                       if(TextUtils.isEmpty(tamount)){
                           tamount = treatment.getAmount();
                       }else{
                           tamount = tamount+"|"+treatment.getAmount();
                       }
                   }
                   // Both branches append a trailing "|", so "A|B" becomes "A|B|" and a single "A"
                   // becomes "A|". fillTreatments reads this format back, and the trailing
                   // separator makes one-line plans take its split branch.
                   if(tname.contains("|")){
                       tname = tname+"|";tqty = tqty+"|";tprice = tprice+"|";tdiscount = tdiscount+"|";
                       tamount = tamount+"|";
                   }else{
                       tname = tname+"|";tqty = tqty+"|";tprice = tprice+"|";tdiscount = tdiscount+"|";
                       tamount = tamount+"|";
                   }
                   isValid = true;
               }else{
                   ApiServiceFactory.showToast(dashboardActivity,"Add Treatment");
               }
           }else{
               ApiServiceFactory.showToast(dashboardActivity,"Add Treatment");
           }
        }
        return isValid;
    }
    /**
     * Appends a confirmed line, returns to the plan form and redraws all lines, which also
     * recomputes the totals. The list is created on first use.
     */
    private void fillAddTreatment(Treatment addTretment) {
        if(isPlanEdit){
            dashboardActivity.getSupportActionBar().setTitle("Edit Plan");
        }else{
            dashboardActivity.getSupportActionBar().setTitle("New TreatmentPlan");
        }
        if(addTreatmentList == null){
            addTreatmentList = new ArrayList<>();
        }
        addTreatmentList.add(addTretment);
        lay_TreatplanNew.setVisibility(View.VISIBLE);
        isAddTreatment = false;
        lay_CaseShAdd.setVisibility(View.GONE);
        setAddTreatmentList(addTreatmentList);
    }
    /**
     * Redraws every line from scratch and recomputes grandtotalAmt as the sum of the line amounts,
     * showing it as both total and grand total in the form "Rs.N.0". In edit mode it then applies
     * the discount and tax percentages from the form. Deleting a line calls this again with the
     * shortened list.
     */
    private void setAddTreatmentList(final ArrayList<Treatment> addTreatmentList){
        // All line views are removed first, so repeated calls do not pile up duplicate rows.
        lay_plan_treatment_views.removeAllViews();
    for(int i=0;i<addTreatmentList.size();i++){
        final Treatment casetreat = addTreatmentList.get(i);
        // create a item view
        LayoutInflater inflater = LayoutInflater.from(dashboardActivity);
        View treatment_item_View =  inflater.inflate(R.layout.item_view_casetreatment,null);

        ImageView imgV_pres_delete = (ImageView) treatment_item_View.findViewById(R.id.imgV_item_casesh_treate_remove);
        TextView txt_treatName =  (TextView) treatment_item_View.findViewById(R.id.txt_item_casesh_treatName);
        TextView txt_qty_price = (TextView) treatment_item_View.findViewById(R.id.txt_casesh_qty_price);
        TextView txt_treatPrice_discount = (TextView) treatment_item_View.findViewById(R.id.txt_casesh_treatPrice_discount);
        TextView txt_doc_name = (TextView) treatment_item_View.findViewById(R.id.txt_casesh_doc_name);

        txt_treatName.setText(casetreat.getName());
        String dis = casetreat.getDiscount();
        String disc ="";
        if(!(TextUtils.isEmpty(dis)) && !dis.equals("0")){
            disc = " - "+casetreat.getDiscount();
        }

        txt_doc_name.setText("(Rs. "+casetreat.getCost()+" x "+casetreat.getQty()+")"+disc);
        txt_qty_price.setText("(Price x Quantity) - Discounts");

        // The first line resets the running total instead of adding to the stale value, so
        // redrawing does not double count. With an empty list the loop does not run and the total
        // fields keep their previous text.
        if(i == 0){
            grandtotalAmt = Integer.valueOf(casetreat.getAmount());
        }else {
            grandtotalAmt = grandtotalAmt + Integer.valueOf(casetreat.getAmount());
        }
        edt_Plan_GrandTotal.setText("Rs."+String.valueOf(grandtotalAmt)+".0");
        edt_plan_total.setText("Rs."+String.valueOf(grandtotalAmt)+".0");
        txt_treatPrice_discount.setText("Rs."+casetreat.getAmount());

        // The delete tag is the position in this pass. The whole list is redrawn after each
        // removal, so the tags are renumbered to match the new positions.
        imgV_pres_delete.setTag(i);
        imgV_pres_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                        .contentColor(Color.BLACK)
                        .backgroundColor(Color.WHITE)
                        .content("Are you sure want to delete?")
                        .positiveText("YES")
                        .negativeText("CANCEL")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Removes by the tagged index and redraws, which rebuilds the
                                // totals from the lines that remain.
                                int num = (int) v.getTag();
                                addTreatmentList.remove(num);
                                setAddTreatmentList(addTreatmentList);
                            }
                        })

                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        });

                MaterialDialog dialog = builder.build();
                dialog.show();

            }
        });

        lay_plan_treatment_views.addView(treatment_item_View);
    }
        // In edit mode the discount comes off the summed total first, and the tax is then worked
        // out on the discounted amount. For example, with a sum of 1000, discount 10 and tax 5:
        // the discount is 100, leaving 900, and the tax is 45, giving "Rs.945". Both fields must
        // hold numbers, otherwise Double.parseDouble throws NumberFormatException.
        if(isTreatPlanEdit){
        Double discountAmount = Double.parseDouble(edt_plan_discount.getText().toString()) * grandtotalAmt/100;
        grandtotalAmt =grandtotalAmt - (int) Math.round(discountAmount);
            txt_with_Discount.setText(String.valueOf(discountAmount));
        String tax = edt_plan_tax.getText().toString();
        // A "|" inside the stored tax value is removed before parsing.
        if(tax.contains("|")){
            tax = tax.replace("|","");
        }
        Double taxAmount = Double.parseDouble(tax) * grandtotalAmt/100;
        grandtotalAmt = grandtotalAmt + (int)Math.round(taxAmount);

            txt_withTax.setText(String.valueOf(taxAmount));
            edt_Plan_GrandTotal.setText(String.valueOf("Rs." + grandtotalAmt));
        }
    }

    /**
     * Checks the add-treatment form in this order: treatment (the "Select Treatment" placeholder
     * counts as missing), quantity, price, amount. It shows the message for the first failure and
     * returns false. The discount is not checked.
     */
    private boolean isValidAddTreat(){

        String tretName = edt_caseShselect_Treat.getText().toString();
        String qty =  edt_CaseSh_quantity.getText().toString();
        String price = edt_CaseSh_treat_price.getText().toString();
        String tretAmount = edt_CaseSh_treat_amount.getText().toString();

        boolean isValidTreat =false;

        if( TextUtils.isEmpty(tretName) || tretName.equals("Select Treatment")){
            ApiServiceFactory.showToast(dashboardActivity,getString(R.string.required_select_treatement));
        }else if(TextUtils.isEmpty(qty)) {
            ApiServiceFactory.showToast(dashboardActivity,getString(R.string.required_treat_quantity) );
        }else  if(TextUtils.isEmpty(price)) {
            ApiServiceFactory.showToast(dashboardActivity,getString(R.string.required_treatment_price) );
        }else  if(TextUtils.isEmpty(tretAmount)){
            ApiServiceFactory.showToast(dashboardActivity, getString(R.string.required_treatment_amount));
        } else{
            isValidTreat = true;
        }
        return isValidTreat;
    }

    /**
     * Callback the host activity must implement. onAttach enforces this, and onButtonPressed uses
     * it to pass a string to the host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
