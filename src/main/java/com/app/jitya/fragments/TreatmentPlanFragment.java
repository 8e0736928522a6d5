/*
 * Shows one patient's treatment plans and lets the user open, add, edit, delete, email and print
 * them. A load asks the server for the plans, copies them into the local plan table, then reads
 * that table back into planModels, which backs the list and is paged from the database as the user
 * scrolls. Opening a plan fills a detail panel whose menu items are hidden or shown by
 * dash-separated role digits. The add and edit form keeps its rows in addTreatmentList, keeps a
 * running integer total in grandtotalAmt that several text watchers adjust, and joins the rows
 * into "|"-separated strings before submitting. initAddNewTreatplan must run before any form field
 * or form listener is touched, and the public boolean flags record which panel is showing for code
 * outside this class.
 */
package com.app.jitya.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.adapters.CustomItemClickListener;
import com.app.jitya.adapters.InvoiceTreatListAdapter;
import com.app.jitya.adapters.OnLoadMoreListener;
import com.app.jitya.adapters.PrescriptionAdapter;
import com.app.jitya.dbAdapters.TreatPlanDbAdapter;
import com.app.jitya.dbAdapters.TreateMentsDbAdapter;
import com.app.jitya.models.Treatment;
import com.app.jitya.models.TreatmentPlanModel;
import com.app.jitya.utils.CustomAutoCompleteTextChangedListener;
import com.app.jitya.utils.CustomAutoCompleteView;
import com.app.jitya.utils.MyPatientProgressDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Activities that create an instance of this fragment must
 * implement the {@link TreatmentPlanFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link TreatmentPlanFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TreatmentPlanFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys under which newInstance stores its two strings; onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * The host activity as the callback interface, set in onAttach and cleared in onDetach;
     * onButtonPressed forwards to it only while it is set.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Holds the WebView built in printJob so it stays referenced until its page finishes loading
     * and the print job is made.
     */
    private WebView printWebView;
    /**
     * The host cast to DashboardActivity in initViews; the patient id, the session id, toasts and
     * the keyboard helpers all go through it, so the host must be that activity.
     */
    private DashboardActivity dashboardActivity;
    private RelativeLayout search_commontab;
    private View mView;
    private CustomAutoCompleteView cusautocmp_treat_searchview;
    private CustomAutoCompleteTextChangedListener treatSearchListner;
    private LinearLayout lay_Plan,lay_Plan_Empty_View, layProgressbar;
    private RecyclerView recyclerV_Presc;
    /**
     * The list of catalogue treatments shown in the selection panel; showSelectTreatment gives it
     * its adapter and layout manager.
     */
    public RecyclerView recyclerV_CaseSh_Treatments;
    private SwipeRefreshLayout swipeRefreshLayout_Presc;
    private FloatingActionButton floatAction_AddPrescription;
    /**
     * The plan currently opened in the detail panel, set from planModels by itemEditClickLisnter;
     * email, print, delete and edit all read its ids, and onCreateView fetches plans only while it
     * is null.
     */
    private TreatmentPlanModel planModel;
    /**
     * Backs the plan RecyclerView; setTreatPlanAdapter hands this same list to the adapter, so
     * paging, insertion at index 0 and removal by updateModelPosi all change what the list shows.
     */
    private List<TreatmentPlanModel> planModels;
    private ImageView imgV_EmptyPlan;
    private TextView txt_EmptyPlan;
    private TextView txt_item_Open_plan_total, txt_item_Open_plan_grand,
            txt_item_Open_plan_disc,txt_item_Open_plan_Tax;
    private LinearLayout lay_item_open_plans;
    private Spinner spn_date_orderby;
    /**
     * Sort order handed to the database paging query; it is overwritten from the spinner label
     * each time another page is loaded.
     */
    private String orderBy="DESC";
    private String patientId;
    /**
     * True while the detail panel of one plan is showing; set when a plan is opened and cleared by
     * editTreatPlan and hideisTreatPlanView.
     */
    public boolean isTreatPlanView;
    /**
     * Role string from getRole(2); it is cut down to its first dash-separated part, and "0" there
     * hides the add-plan button.
     */
    String treatRole;
    /**
     * True while the add form is showing; set by the add, select and save paths and cleared when a
     * plan is opened, edited or a treatment is being picked.
     */
    public boolean isAddTreatment = false;
    public boolean isSelectTreatment = false;
    /**
     * Session id sent with the add and update requests; filled in initAddNewTreatplan. sessionId
     * below is a separate field used for fetching, email, delete and print.
     */
    private String sessionid;
    private Button btnSubmitPlan,btnSubmitPlan_bottom;
    private LinearLayout lay_SubmitPlan,lay_SubmitPlan_bottom;
    private LinearLayout lay_CaseShAdd,lay_plan_Treatment;
    private LinearLayout  lay_TreatplanNew,lay_plan_add_treatment,
            lay_treatplan_open,lay_treatplan_addnew,lay_SaveSelectdPlan;
    private LinearLayout lay_select_Treatment,lay_CaseSh_select_treatment,lay_plan_treatment_views;
    private EditText edt_caseShselect_Treat,edt_Plan_Name,edt_Plan_Date,edt_plan_tax;
    private EditText edt_plan_discount,edt_plan_total,edt_CaseSh_treat_amount,edt_Plan_GrandTotal;
    private EditText edt_CaseSh_treat_price,edt_CaseSh_quantity,edt_CaseSh_treat_discount;
    private FloatingActionButton floatAction_CaseSh_newTreatment;
    public boolean isTreatmentList;
    public boolean isEditTreatment;
    /**
     * Scratch strings for the opened plan's "|"-joined treatment fields, filled by fillTreatPlans.
     */
    private String treatmentName,tcost,tdiscount,tamount,tquantity,tname;
    private ArrayList<Treatment> treatments;
    /**
     * Joined unit prices and quantities; isvalid fills them, with tname, tdiscount and tamount,
     * and both submit requests send them.
     */
    private String tprice,tqty;
    /**
     * Plan-level values captured from the form by isvalid and sent by submitPlanLisnter; date
     * holds the converted "yyyy-MM-dd HH:mm:ss" text.
     */
    private String planName,date,discount_Ovrall,tax_Ovrall,total,grandTotal;
    /**
     * Id of the plan being edited, set by fillTreatmentPlan and sent with the update request.
     */
    private String planId;
    /**
     * Chooses the request in submitPlanLisnter: true creates a plan, false updates planId. The
     * add, select and save paths set it only when isEditTreatment is false.
     */
    public boolean isAddTreatPlan;
    private String sessionId;
    /**
     * One shared dialog field reused by submit, email, delete and print; each request creates a
     * new dialog here and its callbacks dismiss whatever the field holds then.
     */
    private ProgressDialog progressDialog;
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    public List<Treatment> treatmentList;
    private LinearLayout lay_casesh_status,lay_select_doctor;
    private Calendar calendar;
    Handler handler = new Handler();
    private TextView txt_with_Discount,txt_withTax;
    private Button btnSaveSelectedPlan;
    /**
     * Position in planModels of the opened plan; the update path replaces that entry and the
     * delete path removes it.
     */
    int updateModelPosi;
    private InvoiceTreatListAdapter treatListAdapter;
    private MyPatientProgressDialog mProgressDialog;
    private LinearLayout lay_CaseSheetNew;
    /**
     * Rows of the add or edit form; setAddTreatmentList draws them and isvalid joins them for
     * submission.
     */
    private ArrayList<Treatment> addTreatmentList;
    /**
     * Running integer grand total shared by setAddTreatmentList and the overall discount and tax
     * watchers; each writer changes it from its current value instead of recomputing it from the
     * rows.
     */
    private int grandtotalAmt;
    private TextView txt_submitplan_titleview;
    TextView txt_addtreatplan_titleview;


    public TreatmentPlanFragment() {
        // Required empty public constructor
    }


    /**
     * Shown in the treatment selection panel; passes the key "addTreatPlanTreat" with 0 to the
     * factory's custom add view so a treatment can be created there.
     */
    View.OnClickListener floatAddTreatListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ApiServiceFactory.showAddMedicaCustomView(dashboardActivity,
                    "addTreatPlanTreat",0);
        }
    };

    /**
     * Reloads the list from the local database in the chosen order. Only the exact labels
     * "Ascending" and "Descending" act; any other label, such as the spinner's hint entry, does
     * nothing.
     */
    AdapterView.OnItemSelectedListener dateSortbylistner  = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            String selText = adapterView.getSelectedItem().toString();

            if(selText.equals("Ascending")){
                setTreatPlan("ASC");
                spn_date_orderby.setSelection(position);
            }else if(selText.equals("Descending")) {
                setTreatPlan("DESC");
                spn_date_orderby.setSelection(position);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Reads the patient's plans in the given order from the plan table and rebuilds the list. An
     * empty result still replaces planModels, but setTreatPlanAdapter draws nothing for an empty
     * list, so the old rows stay on screen.
     */
    private void setTreatPlan(String orderby) {
        TreatPlanDbAdapter adapter = new TreatPlanDbAdapter();
        planModels = adapter.getTreatPlanList(patientId,orderby);
        setTreatPlanAdapter(planModels);
    }

    /**
     * Pull-to-refresh runs the same server load as first display; the network paths that get a
     * response or a failure stop the spinner through onItemsLoadComplete.
     */
    SwipeRefreshLayout.OnRefreshListener swipeListner =  new SwipeRefreshLayout.OnRefreshListener(){
        @Override
        public void onRefresh() {
            getTretPlamsFromServer();
        }
    };

    /**
     * The position indexes treatmentList, which showSelectTreatment sorted in place before handing
     * it to the adapter, so the adapter rows and the list share one order.
     */
    CustomItemClickListener itemClickLisnter = new CustomItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
                fillSelectedTreatment(treatmentList.get(position));
                ApiServiceFactory.hideKeyboard(getActivity());
        }
    };

    /**
     * Opens the detail panel for a tapped plan. The flags are set to the viewing state first, and
     * the position is kept in updateModelPosi for a later update or delete.
     */
    CustomItemClickListener itemEditClickLisnter = new CustomItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            isEditTreatment = false;
            isAddTreatment = false;
            isAddTreatPlan = false;
            updateModelPosi = position;
            isTreatPlanView = true;
            planModel = planModels.get(position);
            // Must run before the panel is shown, because it looks up lay_treatplan_open, which
            // the next lines make visible.
            initTreatplanOpen();
            lay_Plan.setVisibility(View.GONE);
            search_commontab.setVisibility(View.GONE);
            floatAction_AddPrescription.setVisibility(View.GONE);
            lay_treatplan_open.setVisibility(View.VISIBLE);
            ApiServiceFactory.hideKeyboard(getActivity());
        }
    };


    /**
     * Builds the popup menu for the opened plan. Role part 1 equal to "0" hides Edit and part 2
     * equal to "0" hides Delete; each check splits the role again and expects at least three
     * dash-separated parts when the role is not empty.
     */
    View.OnClickListener editOptionsListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Activity activity = getActivity();
            if(v.getId() == R.id.imgV_ellipsis){
                Context wrapper = new ContextThemeWrapper(getActivity(), R.style
                        .PopupMenu);
                final PopupMenu menu = new PopupMenu(wrapper,v, Gravity.CENTER);
                menu.getMenuInflater().inflate(R.menu.menu_treatplan, menu.getMenu());
                menu.show();
                String role = ApiServiceFactory.getRole(2);
                if(!TextUtils.isEmpty(role)){
                    if(role.split("-")[1].equals("0")){
                        menu.getMenu().findItem(R.id.item_treatplan_edit).setVisible(false);
                    }
                }

                role = ApiServiceFactory.getRole(2);
                if(!TextUtils.isEmpty(role)){
                    if(role.split("-")[2].equals("0")){
                        menu.getMenu().findItem(R.id.item_treatplan_delete).setVisible(false);
                    }
                }
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        DashboardActivity dashboardActivity = (DashboardActivity) activity;
                        // Edit and Print return at once; Delete, Email and the default case break
                        // to the shared return true. Email and Print need a network and otherwise
                        // only toast.
                        switch (item.getItemId()) {
                            case R.id.item_treatplan_edit:
                                editTreatPlan();
                                return true;
                            case R.id.item_treatplan_delete:
                                deleteTreatPlan();

                                break;
                            case R.id.item_treatplan_email:
                                if(ApiServiceFactory.isNetworkAvailable(getActivity())) {
                                    sendEmailReminder();
                                }else{
                                    ApiServiceFactory.showToast(getActivity(),getString(R.string.msg_connect_internet));
                                }
                            break;
                            case R.id.item_treatplan_print:
                                if(ApiServiceFactory.isNetworkAvailable(getActivity())) {
                                    doPrint();
                                }else{
                                    ApiServiceFactory.showToast(getActivity(),getString(R.string.msg_connect_internet));
                                }
                                return true;
                            default:

                                break;
                        }
                        return true;
                    }
                });
            }
        }
    };

    /**
     * Opens an empty add form in place of the list. isAddTreatPlan is set only when no edit is in
     * progress, so an edit keeps sending an update.
     */
    View.OnClickListener addTreatPlanListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(ApiServiceFactory.isNetworkAvailable(getActivity())){
                lay_Plan.setVisibility(View.GONE);
                floatAction_AddPrescription.setVisibility(View.GONE);
                lay_Plan_Empty_View.setVisibility(View.GONE);
                search_commontab.setVisibility(View.GONE);
                lay_SubmitPlan_bottom.setVisibility(View.GONE);
                isAddTreatment = true;
                if(!isEditTreatment)
                    isAddTreatPlan = true;
                initAddNewTreatplan();
                // Set after initAddNewTreatplan because that method resets the title to "Treatment
                // Plan".
                txt_addtreatplan_titleview.setText("New Plan");
                lay_plan_add_treatment.setVisibility(View.VISIBLE);
            }else {
                ApiServiceFactory.showToast(getActivity(),getString(R.string.msg_connect_internet));
            }
        }
    };

    /**
     * isvalid runs first because it reads every form field into the plan fields and the joined
     * strings that both requests send; nothing is sent when it fails.
     */
    View.OnClickListener submitPlanLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ApiServiceFactory.hideKeyboard(dashboardActivity);
            if(isvalid()){
                if(ApiServiceFactory.isNetworkAvailable(dashboardActivity)) {
                    progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();

                    if (isAddTreatPlan) {

                        // One-element array so the anonymous callback can store the body text in a
                        // local that must stay final.
                        final String[] result = new String[1];
                        // After changeMysqlFormate the date already uses "-"; this replace only
                        // changes text left unparsed, which changeMysqlFormate returns unchanged
                        // with its "/" separators.
                        String nDate = date.replace("/", "-");
                                    apiService.requestAddTreatmentPlan("instrplan", sessionid, planName, nDate, tname,
                                    tprice, tqty, tdiscount, total, discount_Ovrall, tax_Ovrall, grandTotal,
                                    patientId).clone().enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            progressDialog.dismiss();
                            try {
                                // Retrofit gives a null body for an error status, so that case
                                // ends in the catch below with the failure toast.
                                result[0] = response.body().string().toString();
                                if (result != null) {
                                    JSONObject jObject = new JSONObject(result[0]);
                                    // A response without "id" (the server's refusal) throws
                                    // JSONException, and the catch tells the user. The progress
                                    // dialog has already been dismissed above.
                                    String pid = jObject.get("id").toString();
                                    // A non-empty id means the plan was created: a model is built
                                    // from the submitted values, put first in planModels, stored
                                    // in the plan table and the list is redrawn.
                                    if (pid.length() > 0) {
                                        TreatmentPlanModel model = new TreatmentPlanModel();
                                        model.setId(pid);
                                        model.setDate(date);
                                        model.setPlanName(planName);
                                        model.setTname(tname);
                                        model.setTcost(tprice);
                                        model.setTquantity(tqty);
                                        model.setTdiscount(tdiscount);
                                        model.setAmount(tamount);
                                        model.setPid(patientId);
                                        model.setDiscountovall(discount_Ovrall);
                                        model.setGrandtotal(grandTotal);
                                        model.setTotal(total);
                                        model.setTaxovall(tax_Ovrall);

                                        // planModels is still null if no load has produced a list
                                        // yet, for example when the patient had no plans.
                                        if (planModels == null)
                                            planModels = new ArrayList<>();
                                        planModels.add(0, model);
                                        String suc_msg = jObject.get("success_msg") .toString();
                                        ApiServiceFactory.showToast(dashboardActivity, suc_msg);
                                        TreatPlanDbAdapter dbAdapter = new TreatPlanDbAdapter();
                                        dbAdapter.insertOrUpdate(model);
                                        showAddednewPlan(planModels);
                                        // Runs after showAddednewPlan, so the form is emptied only
                                        // once the list is back on screen.
                                        clearViews();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ApiServiceFactory.showToast(dashboardActivity, "Unable to add Treatment Plan");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            progressDialog.dismiss();
                            ApiServiceFactory.showToast(dashboardActivity, "Unable to add Treatment Plan");
                        }
                    });
                }else {

                    final String[] result = new String[1];
                    String nDate = date.replace("/", "-");
                                // Sends planId with the same joined fields; the list entry is
                                // replaced only when "success" equals "Success".
                                apiService.requestTreatPlanUpdate("updatetrplan", sessionid, planId, patientId, planName, nDate,
                                        tname, tprice, tqty, tdiscount,total, discount_Ovrall, tax_Ovrall,
                                        grandTotal).clone().enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            progressDialog.dismiss();
                            try {
                                result[0] = response.body().string().toString();
                                if (result != null) {
                                    JSONObject jObject = new JSONObject(result[0]);

                                    if (jObject.getString("success").equals("Success"))
                                    {
                                        TreatmentPlanModel model = new TreatmentPlanModel();
                                        model.setId(planId);
                                        model.setDate(date);
                                        model.setPlanName(planName);
                                        model.setTname(tname);
                                        model.setTcost(tprice);
                                        model.setTquantity(tqty);
                                        model.setTdiscount(tdiscount);
                                        model.setAmount(tamount);
                                        model.setPid(patientId);
                                        model.setDiscountovall(discount_Ovrall);
                                        model.setGrandtotal(grandTotal);
                                        model.setTotal(total);
                                        model.setTaxovall(tax_Ovrall);

                                        String suc_msg = jObject.get("success_msg") .toString();
                                        ApiServiceFactory.showToast(dashboardActivity, suc_msg);
                                        TreatPlanDbAdapter dbAdapter = new TreatPlanDbAdapter();
                                        dbAdapter.insertOrUpdate(model);
                                        // Gives the updated model to the host activity as well as
                                        // the local table and the list.
                                        dashboardActivity.setTreatmentPlanModel(model);
                                        // Replaces the entry at the position saved when the plan
                                        // was opened; the list must not have been reordered since.
                                        planModels.set(updateModelPosi,model);
                                        showAddednewPlan(planModels);
                                        isEditTreatment = false;
                                        clearViews();
                                    }
                                }else{
                                    ApiServiceFactory.showToast(dashboardActivity,"Error During");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                progressDialog.dismiss();
                                // Reparses the body to read "error_msg". One exact server message
                                // is turned into a request to change something; any other message
                                // is shown as received, and a body that cannot be read gives
                                // "Error During".
                                try {
                                    JSONObject jObject = new JSONObject(result[0]);
                                   String errorMsg =  jObject.getString("error_msg").toString();
                                   if(errorMsg.equalsIgnoreCase("Treatment Plan not edited.Please try again"))
                                       ApiServiceFactory.showToast(dashboardActivity,"please do any changes!");
                                   else
                                       ApiServiceFactory.showToast(dashboardActivity,jObject.getString("error_msg").toString());
                                }catch (Exception ex){
                                    ApiServiceFactory.showToast(dashboardActivity,"Error During");
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // A failed update request only closes the dialog, and the form stays
                            // as it was.
                            progressDialog.dismiss();
                        }
                    });
                }
                }else {
                    ApiServiceFactory.showToast(dashboardActivity, getString(R.string.msg_connect_internet));
                }
            }
        }
    };

    /**
     * Turns the single-treatment fields into a row and returns to the plan form. The titles change
     * before validation, so a failed check still leaves the plan title showing.
     */
    View.OnClickListener saveSelectedPlanLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            lay_SaveSelectdPlan.setVisibility(View.GONE);
            txt_addtreatplan_titleview.setVisibility(View.GONE);
            txt_submitplan_titleview.setVisibility(View.VISIBLE);
            txt_submitplan_titleview.setText(isEditTreatment ? "Edit Plan" : "Add New Plan");

            if(isValidAddTreat()){
                Treatment treatment = new Treatment();
                treatment.setName(edt_caseShselect_Treat.getText().toString());
                treatment.setCost(edt_CaseSh_treat_price.getText().toString());
                treatment.setQty(edt_CaseSh_quantity.getText().toString());
                // A cleared discount is kept as 0, so that it holds its place when the lines'
                // discounts are joined.
                String discount = edt_CaseSh_treat_discount.getText().toString();
                treatment.setDiscount(TextUtils.isEmpty(discount) ? "0" : discount);
                // The id comes from the tag set in fillSelectedTreatment; the name field must
                // carry a tag here, and layAddTreatLisnter resets the name text but not the tag.
                treatment.setId(edt_caseShselect_Treat.getTag().toString());
                treatment.setAmount(edt_CaseSh_treat_amount.getText().toString());
                isSelectTreatment = false;
                isAddTreatment = true;
                if(!isEditTreatment)
                    isAddTreatPlan = true;
                fillAddTreatment(treatment);
                lay_SubmitPlan.setVisibility(View.VISIBLE);
                lay_SubmitPlan_bottom.setVisibility(View.VISIBLE);
                lay_SaveSelectdPlan.setVisibility(View.GONE);
                ApiServiceFactory.hideKeyboard(getActivity());

            }
        }
    };

    /**
     * Recomputes the line amount from price, quantity and discount on each edit of the discount
     * field. Integer.valueOf needs whole numbers; any other text throws and is caught, leaving the
     * amount as it was.
     */
    TextWatcher discountChangeLisnter = new TextWatcher() {
        String before_count;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Runs with the old text before each edit. For an old discount that is not empty and
            // not "0" it writes old discount plus price × quantity, which afterTextChanged then
            // replaces wherever it computes a value.
            try {
                before_count = s.toString();
                if(TextUtils.isEmpty(before_count))
                    return;
                else if(before_count.equals("0"))
                    return;

                String price = edt_CaseSh_treat_price.getText().toString();
                if(TextUtils.isEmpty(price)) {
                    edt_CaseSh_treat_amount.setText("");
                    return;
                }
                int discount = Integer.valueOf(before_count);
                int mPrice = Integer.valueOf(price);
                String qty = edt_CaseSh_quantity.getText().toString();
                String amountStr = "";
                if (TextUtils.isEmpty(qty)) {
                    amountStr = String.valueOf(discount + mPrice);
                } else {
                    int qtyNew = Integer.valueOf(qty);
                    amountStr = String.valueOf(discount + (mPrice * qtyNew));
                }

                if (amountStr.contains("-"))
                    amountStr = amountStr.replace("-", "");

                edt_CaseSh_treat_amount.setText(String.valueOf(amountStr));

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Uses the new discount: with price 100, quantity 2 and discount 30 it gets 30 - 200 =
        // -170 and drops the sign, showing 170. With an empty quantity the price counts once. With
        // no price the discount text itself is copied into the amount.
        @Override
        public void afterTextChanged(Editable s) {
            try {
                String before_count = s.toString();
                if(!TextUtils.isEmpty(before_count)){
                String price = edt_CaseSh_treat_price.getText().toString();
                if(!TextUtils.isEmpty(price)){
                    int discount = Integer.valueOf(before_count);
                    int mPrice = Integer.valueOf(price);
                    String qty = edt_CaseSh_quantity.getText().toString();
                    String amountStr = "";
                    if (TextUtils.isEmpty(qty)) {
                        amountStr = String.valueOf(discount - mPrice);
                    } else {
                        int qtyNew = Integer.valueOf(qty);
                        amountStr = String.valueOf(discount - (mPrice * qtyNew));
                    }
                    if (amountStr.contains("-"))
                        amountStr = amountStr.replace("-", "");
                    edt_CaseSh_treat_amount.setText(amountStr);
                    }else{
                    edt_CaseSh_treat_amount.setText(before_count);
                }
                }else{
                String qty = edt_CaseSh_quantity.getText().toString();
                String price = edt_CaseSh_treat_price.getText().toString();
                if(!TextUtils.isEmpty(price)){
                    int mPrice = Integer.valueOf(price);
                    String amountStr = "";
                    if (TextUtils.isEmpty(qty)) {
                        amountStr = String.valueOf(mPrice);
                    } else {
                        int qtyNew = Integer.valueOf(qty);
                        amountStr = String.valueOf(mPrice * qtyNew);
                    }
                    edt_CaseSh_treat_amount.setText(String.valueOf(amountStr));
                } }
            }catch (Exception e){}
        }
    };


    /**
     * Recomputes the line amount when the quantity changes: price × quantity, less the discount
     * unless it is empty or "0". Unlike the discount watcher it keeps a negative result, e.g. 100
     * × 1 - 150 = -50.
     */
    TextWatcher qtyChangedListner = new TextWatcher() {
        String before_count;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Works from the old quantity. When the field is emptied, afterTextChanged does
            // nothing, so the amount stays as this method set it from the old quantity.
            try {
                before_count = s.toString();
                if(TextUtils.isEmpty(before_count))
                    return;
                else if(before_count.equals("0"))
                    return;

                if(!TextUtils.isEmpty(before_count)){
                    int mPrice = Integer.valueOf(edt_CaseSh_treat_price.getText().toString());
                    int qnty = Integer.valueOf(before_count);
                    int rate = mPrice*qnty;
                    String discount = edt_CaseSh_treat_discount.getText().toString();
                    if(TextUtils.isEmpty(discount) || discount.equals("0")){
                        edt_CaseSh_treat_amount.setText(String.valueOf(rate));
                    }else{
                        int mDiscount = Integer.valueOf(discount);
                        int amountNew = rate - mDiscount;
                        edt_CaseSh_treat_amount.setText(String.valueOf(amountNew));

                    }}else{
                    edt_CaseSh_treat_amount.setText("");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // With price 150, quantity 3 and discount 50 the amount becomes 450 - 50 = 400. An empty
        // price leaves the amount unchanged.
        @Override
        public void afterTextChanged(Editable s) {
            try {
                String qty = s.toString();
                if(!TextUtils.isEmpty(qty)){
                    String price = edt_CaseSh_treat_price.getText().toString();
                    if(!TextUtils.isEmpty(price)) {
                        int mPrice = Integer.valueOf(price);
                        int qnty = Integer.valueOf(qty);
                        int rate = mPrice * qnty;
                        String discount = edt_CaseSh_treat_discount.getText().toString();
                        if (TextUtils.isEmpty(discount) || discount.equals("0")) {
                            edt_CaseSh_treat_amount.setText(String.valueOf(rate));
                        } else {
                            int mDiscount = Integer.valueOf(discount);
                            int amountNew = rate - mDiscount;
                            edt_CaseSh_treat_amount.setText(String.valueOf(amountNew));
                        } }
                }
            }catch (Exception e){}
        }
    };

    /**
     * Recomputes the line amount when the unit price changes. An empty quantity makes the rate 0,
     * so price 100 with no quantity and no discount shows 0; an empty price or "0" clears the
     * amount.
     */
    TextWatcher tretPriceChangeListner = new TextWatcher() {
        String price;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            try {
                price = s.toString();
                if(!TextUtils.isEmpty(price) && !price.equals("0")){
                    int unitPrice = Integer.valueOf(price);
                    int rate = 0;
                    String qty = edt_CaseSh_quantity.getText().toString();
                    if(!TextUtils.isEmpty(qty)){
                        rate = unitPrice*Integer.valueOf(qty);
                    }
                    String discountText = edt_CaseSh_treat_discount.getText().toString();
                    if(TextUtils.isEmpty(discountText) || discountText.equals("0") ){
                        edt_CaseSh_treat_amount.setText(String.valueOf(rate));
                    }else{
                        int mDiscount = Integer.valueOf(discountText);
                        int amountNew = rate - mDiscount;
                        edt_CaseSh_treat_amount.setText(String.valueOf(amountNew));

                    }

                }else{
                    edt_CaseSh_treat_amount.setText("");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Same calculation on the new price; beforeTextChanged ran with the old price, and this
        // result replaces it.
        @Override
        public void afterTextChanged(Editable s) {
            try {
                price = s.toString();
                if(!TextUtils.isEmpty(price) && !price.equals("0")){
                    int unitPrice = Integer.valueOf(price);
                    int rate = 0;
                    String qty = edt_CaseSh_quantity.getText().toString();
                    if(!TextUtils.isEmpty(qty)){
                            rate = unitPrice*Integer.valueOf(qty);
                    }
                    String discountText = edt_CaseSh_treat_discount.getText().toString();
                    if(TextUtils.isEmpty(discountText) || discountText.equals("0")){
                        edt_CaseSh_treat_amount.setText(String.valueOf(rate));
                    }else{
                        int mDiscount = Integer.valueOf(discountText);
                        int amountNew = rate - mDiscount;
                        edt_CaseSh_treat_amount.setText(String.valueOf(amountNew));

                    } }else{ edt_CaseSh_treat_amount.setText("");
                }
            }catch (Exception e){ e.printStackTrace(); }
        }
    };

    /**
     * Switches the form to the treatment catalogue: the line and plan panels are hidden, the
     * add-treatment button is raised above the list and the catalogue is loaded from the local
     * treatments table.
     */
    View.OnClickListener selectTreatListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isAddTreatment = false;
            isAddTreatPlan = false;
            isSelectTreatment = false;
            isTreatmentList = true;
            lay_SubmitPlan_bottom.setVisibility(View.GONE);
            lay_Plan_Empty_View.setVisibility(View.GONE);
            lay_plan_Treatment.setVisibility(View.GONE);
            lay_CaseShAdd.setVisibility(View.GONE);
            lay_select_Treatment.setVisibility(View.VISIBLE);
            lay_CaseSh_select_treatment.setVisibility(View.VISIBLE);
            floatAction_CaseSh_newTreatment.setVisibility(View.VISIBLE);
            floatAction_CaseSh_newTreatment.bringToFront();
            floatAction_CaseSh_newTreatment.setOnClickListener(floatAddTreatListner);
            setSelectTreatmentAdapter();
        }
    };

    /**
     * Builds the fragment with both strings stored in its arguments Bundle, so they are restored
     * with the fragment.
     */
    public static TreatmentPlanFragment newInstance(String param1, String param2) {
        TreatmentPlanFragment fragment = new TreatmentPlanFragment();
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

    /**
     * initViews needs mView, so inflation comes first. When a plan is already open the server load
     * is skipped and the list is not refreshed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView= inflater.inflate(R.layout.fragment_treatment_plan, container, false);
        initViews();
        if(planModel == null)
            new Loaddb().execute();
        return mView;
    }

    /**
     * doInBackground does nothing; the server load starts in onPostExecute on the main thread once
     * the empty task has finished.
     */
    private class Loaddb extends AsyncTask<String,Integer,Void> {
        @Override
        protected Void doInBackground(String... strings) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            getTretPlamsFromServer();
        }
    }


    /**
     * Shows plans straight from the plan table without a request: a non-empty list is drawn,
     * otherwise the empty view replaces the list.
     */
    private void setLocalDb(){
        layProgressbar.setVisibility(View.GONE);
        TreatPlanDbAdapter dbAdapter = new TreatPlanDbAdapter();
        planModels = dbAdapter.getTreatPlanList(patientId);
        if(planModels !=null && planModels.size() > 0){
            setTreatPlanAdapter(planModels);
        }else{
            lay_Plan.setVisibility(View.GONE);
            lay_Plan_Empty_View.setVisibility(View.VISIBLE);

        }
    }

    private void sendAnalyticsEvent(){
        ApiServiceFactory.sendAnayticsEvent(getActivity(),"Treatment Plan");
    }

    /**
     * Binds the list-side views, reads the patient id from the host's selected patient and sets up
     * the add button, refresh and sort spinner. The form views are bound later in
     * initAddNewTreatplan.
     */
    private void initViews(){
        sendAnalyticsEvent();
        dashboardActivity = (DashboardActivity) getActivity();
        calendar = Calendar.getInstance();
        patientId = dashboardActivity.getSelectedPatientProfileDetails().getPatientid();
        search_commontab = (RelativeLayout) mView.findViewById(R.id.search_commontab);
        swipeRefreshLayout_Presc = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout_prescription);
        layProgressbar = (LinearLayout) mView.findViewById(R.id.lay_loader_bg);
        lay_Plan = (LinearLayout) mView.findViewById(R.id.lay_Presc);
        lay_Plan_Empty_View = (LinearLayout) mView.findViewById(R.id.lay_Presc_Empty_View);
        imgV_EmptyPlan = (ImageView) mView.findViewById(R.id.img_V_presc);
            imgV_EmptyPlan.setImageResource(R.drawable.treatplan);
        txt_EmptyPlan = (TextView) mView.findViewById(R.id.txt_presc);
            txt_EmptyPlan.setText("No Treatment Plan to Show");
        recyclerV_Presc = (RecyclerView) mView.findViewById(R.id.recyclerV_Prescription);
        floatAction_AddPrescription = (FloatingActionButton) mView.findViewById(R.id.floatAction_AddPrescription);
        floatAction_AddPrescription.setOnClickListener(addTreatPlanListner);
        lay_SubmitPlan = (LinearLayout) mView.findViewById(R.id.lay_SubmitPlan);
        lay_SubmitPlan_bottom = (LinearLayout) mView.findViewById(R.id.lay_SubmitPlan_bottom);
        lay_SaveSelectdPlan = (LinearLayout) mView.findViewById(R.id.lay_SaveSelectdPlan);
        txt_submitplan_titleview = (TextView) mView.findViewById(R.id.txt_submitplan_titleview);

        swipeRefreshLayout_Presc.setOnRefreshListener(swipeListner);

        // Role part 0 equal to "0" hides the add button; an empty role leaves it as the layout
        // defines it.
        treatRole = ApiServiceFactory.getRole(2);
        if(!TextUtils.isEmpty(treatRole)){
            treatRole = treatRole.split("-")[0];
            if(treatRole.equals("0")){
                floatAction_AddPrescription.setVisibility(View.GONE);
            }
        }

        spn_date_orderby = (Spinner) mView.findViewById(R.id.spn_date_orderby);
        // The spinner labels come from the array resource; dateSortbylistner acts only on the
        // "Ascending" and "Descending" entries.
        ArrayAdapter<String> spn_adapter = new ArrayAdapter<String>(dashboardActivity,
                R.layout.spn_custom_dropdown, dashboardActivity.getResources()
                .getStringArray(R.array.arry_dateOrderbyhints));
        spn_adapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_date_orderby.setAdapter(spn_adapter);
        spn_date_orderby.setOnItemSelectedListener(dateSortbylistner);


    }
    private void onItemsLoadComplete() {
        swipeRefreshLayout_Presc.setRefreshing(false);
    }

    /**
     * Loads the patient's plans from the server when online, otherwise from the local table. The
     * server reply is parsed with Gson into TreatPlanModelList, whose getPlanModelList gives the
     * plans.
     */
    private void getTretPlamsFromServer() {
        if(ApiServiceFactory.isNetworkAvailable(dashboardActivity)) {
            layProgressbar.setVisibility(View.VISIBLE);
            sessionId = ApiServiceFactory.getsessionId(dashboardActivity);
            apiService.requestGetTreatPlans("gettrplan",sessionId,patientId).
                    clone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    layProgressbar.setVisibility(View.GONE);
                    try {
                        String result = response.body().string().toString();
                        if (result != null) {
                            Gson gson = new Gson();
                            TreatPlanModelList treatPlans =  gson.fromJson(result,TreatPlanModelList.class);
                            List<TreatmentPlanModel> serverPlans = treatPlans.getPlanModelList();

                            if(serverPlans !=null && serverPlans.size() > 0) {
                                lay_Plan.setVisibility(View.VISIBLE);
                                lay_Plan_Empty_View.setVisibility(View.GONE);

                                TreatPlanDbAdapter dbAdapter = new TreatPlanDbAdapter();
                                List<TreatmentPlanModel> localPlans = dbAdapter.getTreatPlanList(patientId);
                                // drop local plans the server no longer returns
                                for(TreatmentPlanModel model : localPlans){
                                    String localId = model.getId();
                                    boolean isContains = false;
                                    // A nested scan over both lists; each local id must be
                                    // non-null for equals.
                                    for(TreatmentPlanModel treatModel : serverPlans){
                                        String newId = treatModel.getId();
                                        if(localId.equals(newId)){
                                            isContains = true;
                                            break;
                                        }
                                    }
                                    if(!isContains){
                                        dbAdapter.deleteTreatmentPlan(localId);
                                    }
                                }

                                // Upserts the server plans and then reads the table back, so
                                // planModels and the list follow the table's own order rather than
                                // the reply's.
                                dbAdapter.insertOrUpdate(serverPlans,patientId, getActivity());
                                getTreatPlanLocaldb();
                                setTreatPlanAdapter(planModels);
                                onItemsLoadComplete();
                            } else {
                                lay_Plan.setVisibility(View.GONE);
                                lay_Plan_Empty_View.setVisibility(View.VISIBLE);
                                onItemsLoadComplete();
                            }

                        } }catch (Exception e){ e.printStackTrace(); onItemsLoadComplete(); }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    layProgressbar.setVisibility(View.GONE);
                    onItemsLoadComplete();
                }
            });
        }else {
            // Offline: a toast is shown and plans are read from the local table.
            layProgressbar.setVisibility(View.GONE);
            ApiServiceFactory.showToastNotInternet(dashboardActivity,getString(R.string.msg_connect_internet));
            TreatPlanDbAdapter dbAdapter = new TreatPlanDbAdapter();
            planModels = dbAdapter.getTreatPlanList(patientId);
            if(planModels !=null && planModels.size() > 0){
                setTreatPlanAdapter(planModels);
            }else{
                lay_Plan.setVisibility(View.GONE);
                lay_Plan_Empty_View.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Creates a fresh adapter over the given list, which must be the same list as planModels for
     * position lookups to match. Empty or null input leaves the current adapter in place.
     */
    private void setTreatPlanAdapter(final List<TreatmentPlanModel> plans) {
        try {
            if (plans != null && plans.size() > 0) {
                LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
                mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerV_Presc.setLayoutManager(mLinearLayoutManager);
                final PrescriptionAdapter prescriptionAdapter = new PrescriptionAdapter(
                        getActivity(), plans, itemEditClickLisnter, 3,recyclerV_Presc);
                recyclerV_Presc.setAdapter(prescriptionAdapter);

                prescriptionAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        // A null entry is appended and announced as inserted; it is removed again
                        // before the next page is added.
                        plans.add(null);
                        handler = new Handler();
                        Runnable r = new Runnable() {
                            public void run() {
                                prescriptionAdapter.notifyItemInserted(plans.size() - 1);
                            }
                        };
                        handler.removeCallbacks(r);
                        handler.post(r);

                        // After 2000 ms the next page is read from the table starting at the
                        // current count: with 10 plans shown, the null makes 11, it is removed,
                        // and getTreatPlanList(patientId, 10, order) fills from offset 10.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    TreatPlanDbAdapter dbAdapter = new TreatPlanDbAdapter();
                                    if (dbAdapter.getTreatPlanList(patientId).size() > 0) {
                            /*
                            * Remove Null Value And
                            * Fetch The More Data From the DB
                            * Update The Adapter
                            * */
                                        plans.remove(plans.size() - 1);
                                        prescriptionAdapter.notifyItemRemoved(plans.size());
                                        int itemCount = plans.size();

                                        // The hint label "Sort By (Date)" maps to DESC; any other
                                        // label is passed on as it stands.
                                        orderBy = spn_date_orderby.getSelectedItem().toString();
                                        if (orderBy.equalsIgnoreCase("Sort By (Date)")) {
                                            orderBy = "DESC";
                                        }
                                        List<TreatmentPlanModel> treatPans = dbAdapter.getTreatPlanList(patientId,itemCount,orderBy);
                                        if (treatPans.size() > 0) {
                                            for (TreatmentPlanModel model : treatPans) {
                                                plans.add(model);
                                            }
                                            recyclerV_Presc.getRecycledViewPool().clear();
                                            // Called only when a page returned rows; after the
                                            // recycled views are cleared, setLoaded tells the
                                            // adapter the load has finished.
                                            prescriptionAdapter.setLoaded();
                                        }
                                    }
                                }catch (Exception e){ e.printStackTrace(); }
                            }
                        }, 2000);

                    }
                });


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the detail panel's views each time a plan is opened, refreshes sessionId for the menu
     * actions and draws the plan's rows.
     */
    private void initTreatplanOpen() {
        lay_treatplan_open = (LinearLayout) mView.findViewById(R.id.lay_treatplan_open);

        ImageView img_V_ellipsis = (ImageView) mView.findViewById(R.id.imgV_ellipsis);
        img_V_ellipsis.setOnClickListener(editOptionsListner);

        String date = planModel.getDate();
        sessionId = ApiServiceFactory.getsessionId(dashboardActivity);

        lay_item_open_plans = (LinearLayout) mView.findViewById(R.id.lay_item_open_plans);
        txt_item_Open_plan_total = (TextView) mView.findViewById(R.id.txt_item_Open_plan_total);
        txt_item_Open_plan_grand = (TextView) mView.findViewById(R.id.txt_item_Open_plan_grand);
        txt_item_Open_plan_disc = (TextView) mView.findViewById(R.id.txt_item_Open_plan_disc);
        txt_item_Open_plan_Tax = (TextView) mView.findViewById(R.id.txt_item_Open_plan_Tax);

        fillTreatPlans();
    }

    /**
     * Asks the server to email the opened plan to its patient. Only a reply whose "error" equals
     * "No E-mail id" is reported as missing; a reply without that key throws inside the inner try
     * and is reported as sent.
     */
    private void sendEmailReminder(){
        progressDialog = new ProgressDialog(dashboardActivity,R.style.customProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        apiService.requestSendPlanEmail("sendemail", sessionId, planModel.getPid(), planModel.getId())
                .clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                final String[] result = new String[1];
                try {
                    result[0] = response.body().string().toString();
                    if (result[0] != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result[0]);
                            if (jsonObject.get("error").equals("No E-mail id")) {
                                ApiServiceFactory.showToast(getActivity(), "This Patient Don't Have Email-Id");
                            } else {
                                ApiServiceFactory.showToast(getActivity(), "Email sent succesfully");
                            }
                        } catch (Exception e) {
                            ApiServiceFactory.showToast(getActivity(), "Email sent succesfully");
                        }
                    }
                }catch (Exception e){
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Deletes the opened plan after confirmation. On a "Success" reply it is removed from the
     * table and from planModels at updateModelPosi, and showAddednewPlan rebuilds the list and
     * returns to it.
     */
    private void deleteTreatPlan() {
        new MaterialDialog.Builder(getActivity())
                .title("TreatmentPlan")
                .titleColor(Color.BLACK)
                .contentColor(Color.BLACK)
                .backgroundColor(Color.WHITE)
                .content("Are you sure want to delete?")
                .positiveText("YES")
                .negativeText("CANCEL")

                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if(ApiServiceFactory.isNetworkAvailable(getActivity())){
                            progressDialog = new ProgressDialog(dashboardActivity, R.style.customProgressDialog);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setMessage("Loading...");
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            final String[] result = new String[1];
                            apiService.requestTreatPlanDelete("deletetrplan", sessionId, planModel.getId())
                                    .clone().enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    progressDialog.dismiss();
                                    try {
                                        result[0] = response.body().string().toString();
                                        if (result[0] != null) {
                                            JSONObject jsonObject = new JSONObject(result[0]);
                                            if (jsonObject.get("success").equals("Success")) {
                                                ApiServiceFactory.showToast(dashboardActivity, "TreatmentPlan deleted succesfully");
                                                TreatPlanDbAdapter dbAdapter = new TreatPlanDbAdapter();
                                                dbAdapter.deleteTreatmentPlan(planModel.getId());
                                                planModels.remove(updateModelPosi);
                                                recyclerV_Presc.getAdapter().notifyDataSetChanged();
                                                showAddednewPlan(planModels);
                                                isEditTreatment = false;
                                                clearViews();
                                            }
                                        }
                                    }catch (JSONException e){
                                        e.printStackTrace();
                                        ApiServiceFactory.showToast(dashboardActivity, "Unable to delete TreatmentPlan");
                                    }catch (Exception e){}
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    progressDialog.dismiss();
                                }
                            });

                        }else{
                            ApiServiceFactory.showToast(dashboardActivity,getString(R.string.msg_connect_internet));
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Asks the server to render the opened plan as HTML. A non-empty "html" value is printed; a
     * reply without that key throws and shows the print-failure toast.
     */
    private void doPrint(){
        progressDialog = new ProgressDialog(dashboardActivity,R.style.customProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        apiService.requestGeneratePlanPdf("generatepdf", sessionId,planModel.getPid(),planModel.getId()).clone()
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        progressDialog.dismiss();
                        try {
                            String result = response.body().string().toString();
                            if (result != null) {
                                JSONObject jsonObject = new JSONObject(result);
                                String html = jsonObject.get("html").toString();
                                if (html != null) {
                                    if (html.length() > 0)
                                        printJob(html);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            ApiServiceFactory.showToast(dashboardActivity, "Unable to print TreatmentPlan");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressDialog.dismiss();
                    }
                });
    }

    private void printJob(String html) {
        final String name = "TreatmentPlan PDF";
        WebView printWeb  = new WebView(getActivity());
        String mimeType="text/HTML";
        String encoding = "UTF-8";
        // Held until the page has loaded; the print job is made only then.
        printWebView = printWeb;
        printWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                PrintDocumentAdapter printAdapter = view.createPrintDocumentAdapter();
                PrintAttributes.Builder builder = new PrintAttributes.Builder();
                print(name, printAdapter, builder.build());
            }
        });
        // A null base URL loads the markup as an about:blank page; onPageFinished then builds the
        // print adapter from the loaded view.
        printWeb.loadDataWithBaseURL(null, html, mimeType, encoding, null);
    }

    /**
     * Starts PrintJobMonitorService and then hands the adapter to the system PrintManager under
     * the given job name.
     */
    private PrintJob print(String name, PrintDocumentAdapter adapter,PrintAttributes attributes) {
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
        getActivity().startService(new Intent(getActivity(), PrintJobMonitorService.class));
        return printManager.print(name, adapter, attributes);
    }

    /**
     * Switches from the detail panel to the form in edit mode. isAddTreatPlan is cleared so the
     * submit path sends an update for planId.
     */
    private void editTreatPlan() {
            isEditTreatment = true;
            isAddTreatment = false;
            isAddTreatPlan = false;
            isTreatPlanView = false;
            lay_treatplan_open.setVisibility(View.GONE);
            initAddNewTreatplan();
            fillTreatmentPlan(planModel);
            lay_treatplan_addnew.setVisibility(View.VISIBLE);
        }

    /**
     * Splits the opened plan's "|"-joined fields into rows. Java's split drops trailing empty
     * strings, so "A|B|" gives A and B and a saved single treatment "A|" gives A alone; each field
     * must have at least as many parts as there are names.
     */
    private void fillTreatPlans() {

        if(treatments==null) treatments = new ArrayList<>(); else treatments.clear();
        treatmentName="";tcost="";tdiscount="";tamount="";tquantity="";
        treatmentName = planModel.getTname();
        tcost = planModel.getTcost();
        tdiscount = planModel.getTdiscount();
        txt_item_Open_plan_total.setText(planModel.getTotal());
        txt_item_Open_plan_grand.setText(planModel.getGrandtotal());
        txt_item_Open_plan_disc.setText(planModel.getDiscountovall());
        txt_item_Open_plan_Tax.setText(planModel.getTaxovall());
        tquantity = planModel.getTquantity();

        if(treatmentName.contains("|")){
            String names[] = treatmentName.split("\\|");
            String costs[] = tcost.split("\\|");
            String dis[] = tdiscount.split("\\|");
            String quantities[] = tquantity.split("\\|");
            for(int i = 0; i < names.length; i++){
                Treatment treatment = new Treatment();
                treatment.setName(names[i]);
                treatment.setCost(costs[i]);
                treatment.setDiscount(dis[i]);
                treatment.setQty(quantities[i]);
                treatments.add(treatment);
            }
        }else{
            Treatment treatment = new Treatment();
            treatment.setName(treatmentName);
            treatment.setCost(tcost);
            treatment.setDiscount(tdiscount);
            treatment.setQty(tquantity);
            treatments.add(treatment);
        }
        setTreatmentsAdapter(treatments);
    }

    /**
     * Draws one read-only row per treatment in the detail panel. Each value is parsed as a double
     * and cut to an int: cost "250.00", quantity "2" and discount "50" give 500 - 50 = 450, and
     * the sign of a negative result is dropped.
     */
    private void setTreatmentsAdapter(ArrayList<Treatment> planTreatments) {
       lay_item_open_plans.removeAllViews();
       for(int i=0;i<planTreatments.size();i++){

        Treatment treatment = planTreatments.get(i);
        String discount;

           LayoutInflater inflater = LayoutInflater.from(dashboardActivity);
           View item_view = inflater.inflate(R.layout.item_cassheet_open, null);
           Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.FILL_PARENT,
                   Toolbar.LayoutParams.WRAP_CONTENT);
           item_view.setLayoutParams(params);

           TextView txt_item_casesh_treatName = (TextView) item_view.findViewById(R.id.txt_item_casesh_tname);
           TextView txt_item_casesh_tcost = (TextView) item_view.findViewById(R.id.txt_item_casesh_tcost);
           TextView txt_item_casesh_tdoctor = (TextView) item_view.findViewById(R.id.txt_item_casesh_tdoc);
           TextView txt_item_casesh_amount = (TextView) item_view.findViewById(R.id.txt_item_casesh_amount);

           txt_item_casesh_treatName.setText(treatment.getName());

           String discountStr = treatment.getDiscount();
           String amountStr = String.valueOf(((Double.valueOf(Double.parseDouble(treatment.getCost())).intValue() *
                   Double.valueOf(Double.parseDouble(treatment.getQuantity())).intValue()) -
                   Double.valueOf(Double.parseDouble(treatment.getDiscount())).intValue()));
           if(amountStr.contains("-"))
               amountStr=amountStr.replace("-","");

           // Shows " - discount" next to the price only when the discount is present and not "0".
           if (!TextUtils.isEmpty(discountStr)) {
               if (!discountStr.equals("0"))
                   discount = " - " + treatment.getDiscount();
               else
                   discount = "";
           } else {
               discount = "";
           }
           txt_item_casesh_tcost.setText(amountStr);
           txt_item_casesh_tdoctor.setText("(Rs. " + treatment.getCost() + " x " + treatment.getQty() + ")" + discount);
           txt_item_casesh_amount.setText("(Price x Quanity - Discount)");

           lay_item_open_plans.addView(item_view);

    }
    }

    /**
     * Loads a saved plan into the form for editing. It calls initAddNewTreatplan again, which sets
     * today's date, and then overwrites the date, name and rows with the plan's values.
     */
    private void fillTreatmentPlan(TreatmentPlanModel model) {

      initAddNewTreatplan();
        if(isEditTreatment){
            txt_addtreatplan_titleview.setVisibility(View.GONE);
            txt_submitplan_titleview.setVisibility(View.VISIBLE);
            txt_submitplan_titleview.setText("Edit Plan");
        }

      lay_SubmitPlan.setVisibility(View.VISIBLE);
      lay_SubmitPlan_bottom.setVisibility(View.VISIBLE);
      isSelectTreatment = false;
      lay_CaseShAdd.setVisibility(View.VISIBLE);
      lay_CaseSh_select_treatment.setVisibility(View.GONE);
      lay_select_Treatment.setVisibility(View.GONE);
      floatAction_AddPrescription.setVisibility(View.GONE);
      search_commontab.setVisibility(View.GONE);
      lay_plan_add_treatment.setVisibility(View.VISIBLE);

      if(addTreatmentList == null) addTreatmentList = new ArrayList<>();else addTreatmentList.clear();
        // The stored date is converted by changeSqlFtoDate and shown with "/" separators, the form
        // that changeMysqlFormate reads back.
        date = ApiServiceFactory.changeSqlFtoDate(model.getDate());

        if (date.contains("-"))
            edt_Plan_Date.setText(date.replace("-", "/"));
        else
            edt_Plan_Date.setText(date);

      edt_Plan_Name.setText(model.getPlanName());
      planId = model.getId();
          tname="";tprice="";tdiscount="";tamount="";tqty="";
        tname = model.getTname();
          tprice = model.getTcost();
          tdiscount = model.getTdiscount();
          tqty = model.getTquantity();


          if(tname.contains("|")){
              String names[] = tname.split("\\|");
              String costs[] = tprice.split("\\|");
              String dis[] = tdiscount.split("\\|");
              String quantities[] = tqty.split("\\|");
              for(int i = 0; i < names.length; i++){
                  Treatment treatment = new Treatment();
                  treatment.setName(names[i]);
                  treatment.setCost(costs[i]);
                  treatment.setDiscount(dis[i]);
                  treatment.setQty(quantities[i]);
                  // Each row's amount is recomputed with getAmount because the stored plan keeps
                  // price, quantity and discount but the row needs an amount for the totals.
                  treatment.setAmount(getAmount(costs[i],quantities[i],dis[i]));
                  addTreatmentList.add(treatment);
              }
          }else{
              Treatment treatment = new Treatment();
              treatment.setName(tname);
              treatment.setCost(tprice);
              treatment.setDiscount(tdiscount);
              treatment.setQty(tqty);
              treatment.setAmount(getAmount(tprice,tqty,tdiscount));
              addTreatmentList.add(treatment);
          }
          // The rows and totals are drawn before the overall fields are filled; setting those
          // fields afterwards fires the overall watchers, which move grandtotalAmt from the old
          // percentages to the new ones.
          setAddTreatmentList(addTreatmentList);
        edt_plan_discount.setText(model.getDiscountovall());
        edt_plan_tax.setText(model.getTaxovall());
    }

    /**
     * Price × quantity less discount, each cut to an int after parsing as a double: "300.0", "2",
     * "100" give 500, and "99.9" counts as 99. The sign of a negative result is dropped, so "50",
     * "1", "80" give 30. Unparsable text throws NumberFormatException to the caller.
     */
    private String getAmount(String mprice, String mquantity, String mDiscount) {
        String amountStr = String.valueOf(((Double.valueOf(Double.parseDouble(mprice)).intValue() * Double.valueOf(Double.parseDouble(mquantity)).intValue())
                - Double.valueOf(Double.parseDouble(mDiscount)).intValue()));
        if(amountStr.contains("-")){
            amountStr = amountStr.replace("-","");
        }
        return amountStr;
    }

    /**
     * Called when a catalogue treatment is tapped: its name, id tag and cost go into the line
     * fields with discount "0" and quantity "1". Each setText fires a watcher; quantity "1" comes
     * last, so for a cost of "500" the amount ends as 500. A cost such as "500.0" fails
     * Integer.valueOf, and the amount keeps the cost text set just before.
     */
    public void fillSelectedTreatment(Treatment treat){
        isAddTreatment = true;
        isSelectTreatment = false;
           if(!isEditTreatment)
                    isAddTreatPlan = true;
         btnSaveSelectedPlan.setVisibility(View.VISIBLE);
        txt_addtreatplan_titleview.setText("Add Treatment");
        txt_submitplan_titleview.setVisibility(View.GONE);
        lay_SaveSelectdPlan.setVisibility(View.VISIBLE);
        lay_plan_Treatment.setVisibility(View.VISIBLE);
        lay_CaseShAdd.setVisibility(View.VISIBLE);
        lay_CaseSh_select_treatment.setVisibility(View.GONE);
        lay_select_Treatment.setVisibility(View.GONE);
        edt_caseShselect_Treat.setText(treat.getName());
        edt_caseShselect_Treat.setTag(treat.getId());
        edt_CaseSh_treat_price.setText(treat.getCost());
        edt_CaseSh_treat_discount.setText("0");
        edt_CaseSh_treat_amount.setText(treat.getCost());
        edt_CaseSh_quantity.setText("1");
    }

    /**
     * Reloads planModels from the table in its default order; callers then hand the new list to
     * setTreatPlanAdapter.
     */
    private void getTreatPlanLocaldb() {
        TreatPlanDbAdapter dbAdapter = new TreatPlanDbAdapter();
        planModels = dbAdapter.getTreatPlanList(patientId);
    }

    /**
     * Binds every form view and listener; it must run before any form field is read. The overall
     * discount and tax watchers are removed before being added, so one copy of each stays
     * attached, while the price, quantity and discount watchers are added again on every call.
     */
    private void initAddNewTreatplan() {
        lay_treatplan_addnew  = (LinearLayout) mView.findViewById(R.id.lay_treatplan_addnew);
            lay_treatplan_addnew.setVisibility(View.VISIBLE);
            sessionid = ApiServiceFactory.getsessionId(dashboardActivity);
            btnSaveSelectedPlan = (Button) mView.findViewById(R.id.btnSaveSelectedPlan);
            txt_addtreatplan_titleview = (TextView) mView.findViewById(R.id.txt_addtreatplan_titleview);
            txt_addtreatplan_titleview.setText("Treatment Plan");


        btnSaveSelectedPlan.setOnClickListener(saveSelectedPlanLisnter);
        lay_plan_add_treatment = (LinearLayout) mView.findViewById(R.id.lay_plan_add_treatment);
        lay_TreatplanNew = (LinearLayout) mView.findViewById(R.id.lay_TreatplanNew);

        lay_plan_Treatment = (LinearLayout) mView.findViewById(R.id.lay_plan_Treatment);
        edt_caseShselect_Treat = (EditText) mView.findViewById(R.id.edt_caseShselect_Treat);
        lay_select_Treatment = (LinearLayout) mView.findViewById(R.id.lay_select_Treatment);
        lay_plan_treatment_views = (LinearLayout) mView.findViewById(R.id.lay_plan_treatment_views);
        edt_Plan_Name = (EditText) mView.findViewById(R.id.edt_Plan_Name);
        edt_Plan_Date = (EditText) mView.findViewById(R.id.edt_Plan_Date);
            edt_Plan_Date.setOnClickListener(planDateLisnter);
        edt_plan_discount = (EditText) mView.findViewById(R.id.edt_plan_discount);
        edt_plan_total = (EditText) mView.findViewById(R.id.edt_plan_total);
        edt_Plan_GrandTotal = (EditText) mView.findViewById(R.id.edt_Plan_GrandTotal);

        txt_with_Discount = (TextView) mView.findViewById(R.id.txt_with_Discount);
            edt_plan_tax     = (EditText) mView.findViewById(R.id.edt_plan_tax);
                txt_withTax  = (TextView) mView.findViewById(R.id.txt_withTax);

        edt_plan_discount.removeTextChangedListener(discountOverallListner);
        edt_plan_tax.removeTextChangedListener(taxOverallListner);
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
        edt_CaseSh_quantity = (EditText) mView.findViewById(R.id.edt_CaseSh_quantity);
        edt_CaseSh_quantity.addTextChangedListener(qtyChangedListner);
        edt_CaseSh_treat_discount = (EditText) mView.findViewById(R.id.edt_CaseSh_treat_discount);
        edt_CaseSh_treat_discount.addTextChangedListener(discountChangeLisnter);

        cusautocmp_treat_searchview = (CustomAutoCompleteView) mView.findViewById(R.id.cusautocmp_treat_searchview);
        lay_CaseSh_select_treatment = (LinearLayout) mView.findViewById(R.id.lay_CaseSh_select_treatment);

            // Today's date from the factory, with "-" turned into "/" to match what
            // changeMysqlFormate reads.
            String date = ApiServiceFactory.getCurrentDate();
            date = date.replace("-", "/");
        edt_Plan_Date.setText(date);
        edt_Plan_Date.setOnClickListener(planDateLisnter);

        floatAction_CaseSh_newTreatment = (FloatingActionButton)mView.findViewById(R.id.floatAction_CaseSh_newTreatment);
        lay_SubmitPlan = (LinearLayout) mView.findViewById(R.id.lay_SubmitPlan);
        btnSubmitPlan_bottom  = (Button) mView.findViewById(R.id.btnSubmitPlan_bottom);
        btnSubmitPlan  = (Button) mView.findViewById(R.id.btnSubmitPlan);
            btnSubmitPlan.setOnClickListener(submitPlanLisnter);
        btnSubmitPlan_bottom.setOnClickListener(submitPlanLisnter);

    }


    /**
     * Reads the whole catalogue from the local treatments table and feeds both the tap list and
     * the autocomplete search.
     */
    public void setSelectTreatmentAdapter() {

        treatmentList = (new TreateMentsDbAdapter()).getTreatments();
        showSelectTreatment(treatmentList);
        setAutoCompleteAdapter(treatmentList);
    }

    /**
     * The search starts suggesting after 3 typed characters. The previous listener is removed
     * before a new one is built over the current catalogue, so only one copy stays attached.
     */
    private void setAutoCompleteAdapter(List<Treatment> treatmentCatalogue) {
        cusautocmp_treat_searchview.setThreshold(3);
        cusautocmp_treat_searchview.setText("");
        cusautocmp_treat_searchview.removeTextChangedListener(treatSearchListner);
        treatSearchListner = new CustomAutoCompleteTextChangedListener(getActivity(),
                treatmentCatalogue,2);
        cusautocmp_treat_searchview.addTextChangedListener(treatSearchListner);
    }

    /**
     * Sorts the given list in place by name, ignoring case, and binds it. A null or empty list
     * keeps the previous adapter.
     */
    public void showSelectTreatment(List<Treatment> datas) {
        if(datas!=null && datas.size() > 0) {
            Collections.sort(datas, new Comparator<Treatment>() {
                @Override
                public int compare(Treatment lhs, Treatment rhs) {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });
            treatListAdapter = new InvoiceTreatListAdapter(
                    getActivity(), datas, itemClickLisnter);
            recyclerV_CaseSh_Treatments.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(),
                    LinearLayoutManager.VERTICAL,false));
            recyclerV_CaseSh_Treatments.setAdapter(treatListAdapter);
            treatListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Leaves the form. A new plan goes back to the list, with the add button shown unless role
     * part 0 is "0"; an edit goes back to the opened plan's detail panel. An edit also clears the
     * form before the flag is reset.
     */
    public void hideAddNewPlan() {
     if(isAddTreatPlan) {
         isAddTreatPlan = false;
         lay_Plan.setVisibility(View.VISIBLE);
         search_commontab.setVisibility(View.VISIBLE);
         if(!TextUtils.isEmpty(treatRole)){
             treatRole = treatRole.split("-")[0];
             if(treatRole.equals("0")){
                 floatAction_AddPrescription.setVisibility(View.GONE);
             }else{
                 floatAction_AddPrescription.setVisibility(View.VISIBLE);
                 floatAction_AddPrescription.setOnClickListener(addTreatPlanListner);
             }
         }else {
             floatAction_AddPrescription.setVisibility(View.VISIBLE);
             floatAction_AddPrescription.setOnClickListener(addTreatPlanListner);
         }
     }
     else{
         isTreatPlanView = true;
         lay_treatplan_open.setVisibility(View.VISIBLE);
     }
        isAddTreatment = false;
        lay_plan_add_treatment.setVisibility(View.GONE);
        lay_Plan_Empty_View.setVisibility(View.GONE);
        lay_treatplan_addnew.setVisibility(View.GONE);
        btnSaveSelectedPlan.setVisibility(View.GONE);
        btnSubmitPlan.setVisibility(View.GONE);

        if(isEditTreatment){
            clearViews();
            isEditTreatment = false;
        }

    }


    /**
     * Hides the catalogue and shows the single-treatment fields, marking the picking state for
     * code outside this class.
     */
    public void hideTreatListOption() {
        isAddTreatPlan = false;
        isSelectTreatment = true;
        isTreatmentList = false;
        lay_TreatplanNew.setVisibility(View.GONE);
        lay_plan_Treatment.setVisibility(View.VISIBLE);
        lay_SubmitPlan_bottom.setVisibility(View.GONE);
        lay_CaseShAdd.setVisibility(View.VISIBLE);
        lay_select_Treatment.setVisibility(View.GONE);
        lay_CaseSheetNew.setVisibility(View.GONE);
        lay_CaseSh_select_treatment.setVisibility(View.GONE);
    }


    /**
     * Leaves the detail panel for the list, restoring the add button by the same role rule as
     * hideAddNewPlan.
     */
    public void hideisTreatPlanView() {
        isTreatPlanView = false;
        search_commontab.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(treatRole)){
            treatRole = treatRole.split("-")[0];
            if(treatRole.equals("0")){
                floatAction_AddPrescription.setVisibility(View.GONE);
            }else{
                floatAction_AddPrescription.setVisibility(View.VISIBLE);
                floatAction_AddPrescription.setOnClickListener(addTreatPlanListner);
            }
        }else {
            floatAction_AddPrescription.setVisibility(View.VISIBLE);
            floatAction_AddPrescription.setOnClickListener(addTreatPlanListner);
        }
        lay_Plan.setVisibility(View.VISIBLE);
        lay_treatplan_open.setVisibility(View.GONE);
    }

    /**
     * Returns from the single-treatment fields to the plan form, rebinding the form views first.
     * The create flag is set only outside an edit, as elsewhere.
     */
    public void hideSelectTreatment() {
        initAddNewTreatplan();
        search_commontab.setVisibility(View.GONE);
        isAddTreatment = true;
        if(!isEditTreatment)
            isAddTreatPlan = true;
        isSelectTreatment = false;
        isTreatmentList = false;
        lay_SaveSelectdPlan.setVisibility(View.GONE);
        lay_plan_Treatment.setVisibility(View.GONE);
        lay_TreatplanNew.setVisibility(View.VISIBLE);
        lay_plan_add_treatment.setVisibility(View.VISIBLE);

    }
    /**
     * The picker opens on the day stored in calendar, which initViews reads once, not on the date
     * already in the field.
     */
    View.OnClickListener planDateLisnter  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DatePickerDialog datePickerDialog  =
                    DatePickerDialog.newInstance(new DateListner(),calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show(getActivity().getFragmentManager(),"Datepickerdialog");
        }
    };

    public class DateListner implements com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener{

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear counts from 0, hence the +1; no zero padding is added, so day 5 of
            // monthOfYear 2 gives "5/3/" and the year, which the dd-MM-yyyy parse in
            // changeMysqlFormate still reads.
            String selDate = dayOfMonth+"/"+(monthOfYear+1)+"/"+year;
            edt_Plan_Date.setText(selDate);
        }
    }

    /**
     * Resets the single-treatment fields for a new line. "Select Treatment" is the text
     * isValidAddTreat rejects, so a treatment must be picked before saving; each cleared field
     * also fires its watcher.
     */
    View.OnClickListener layAddTreatLisnter  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isAddTreatPlan=false;isAddTreatment=false;
            isSelectTreatment = true;
            lay_TreatplanNew.setVisibility(View.GONE);
            lay_plan_Treatment.setVisibility(View.VISIBLE); lay_SubmitPlan_bottom.setVisibility(View.GONE);
            lay_CaseShAdd.setVisibility(View.VISIBLE); lay_select_Treatment.setVisibility(View.GONE);
            lay_CaseSheetNew.setVisibility(View.GONE); lay_CaseSh_select_treatment.setVisibility(View.GONE);
            edt_caseShselect_Treat.setText("Select Treatment");
            edt_CaseSh_treat_price.setText("");
            edt_CaseSh_quantity.setText("");
            edt_CaseSh_treat_discount.setText("");
            edt_CaseSh_treat_amount.setText("");

        }
    };

    /**
     * Moves grandtotalAmt from the old tax to the new one: beforeTextChanged subtracts the old
     * percentage of the plan total and afterTextChanged adds the new one. With a total of
     * "Rs.1000.0" and tax going from 5 to 10, 50 is taken off and 100 added, a net 50.
     */
    TextWatcher taxOverallListner = new TextWatcher() {
        String before_tax;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            try {
            before_tax = s.toString();
            if(TextUtils.isEmpty(before_tax))
                return;

            String amount = edt_plan_total.getText().toString();
            // "Rs." is stripped because setAddTreatmentList writes both totals as "Rs.<n>.0"; the
            // text that remains must parse as a double, or the catch leaves the total as it was.
            amount = amount.contains("Rs.") ? amount.replace("Rs.",""):amount;
                Double planTotal = Double.parseDouble(amount);
            Double taxPercent = Double.parseDouble(before_tax);
                Double percentage = planTotal*taxPercent/100;
                grandtotalAmt = (int) ( grandtotalAmt - Math.round(percentage));
                edt_Plan_GrandTotal.setText(String.valueOf(grandtotalAmt));
            }catch (Exception e){

            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // An emptied tax field only has the old tax taken off; nothing is added back. The
                // total is then written as a bare number, without the "Rs." prefix.
                String taxStr = edt_plan_tax.getText().toString();
                if(taxStr.length() > 0 && !TextUtils.isEmpty(taxStr)) {

                    String amount = edt_plan_total.getText().toString();
                    amount = amount.contains("Rs.") ? amount.replace("Rs.",""):amount;
                    Double planTotal = Double.parseDouble(amount);
                    Double taxPercent = Double.parseDouble(taxStr);
                    Double percentage = planTotal*taxPercent/100;
                    txt_withTax.setText(String.valueOf(percentage));

                    grandtotalAmt = (int) ( grandtotalAmt + Math.round(percentage));
                    edt_Plan_GrandTotal.setText(String.valueOf(grandtotalAmt));
                }
            }catch (Exception e){ }
        }
    };
    /**
     * The reverse of the tax watcher: beforeTextChanged adds the old discount back and
     * afterTextChanged takes the new one off. On a total of 1000, changing the discount from 10 to
     * 20 adds 100 and subtracts 200, giving 900 from 1000.
     */
    TextWatcher  discountOverallListner = new TextWatcher() {
        String before_discount;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            try {
                before_discount = s.toString();

                String amount = edt_plan_total.getText().toString();
                if(!TextUtils.isEmpty(before_discount)){

                    amount = amount.contains("Rs.") ? amount.replace("Rs.",""):amount;
                    Double planTotal = Double.parseDouble(amount);
                    Double discount = Double.parseDouble(before_discount);
                    Double percentage = planTotal*discount/100;
                    grandtotalAmt = (int) ( grandtotalAmt + Math.round(percentage));
                    edt_Plan_GrandTotal.setText(String.valueOf(grandtotalAmt));

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                String discStr = edt_plan_discount.getText().toString();
                // An emptied discount field only has the old discount added back, so grandtotalAmt
                // rises by that amount.
                if (discStr.length() > 0) {
                    String amount = edt_plan_total.getText().toString();

                    if(!TextUtils.isEmpty(discStr)){
                        amount = amount.contains("Rs.") ? amount.replace("Rs.",""):amount;
                        Double planTotal = Double.parseDouble(amount);
                        Double discount = Double.parseDouble(discStr);
                        Double percentage = planTotal*discount/100;
                        txt_with_Discount.setText(String.valueOf(percentage));

                        grandtotalAmt = (int) ( grandtotalAmt - Math.round(percentage));
                        edt_Plan_GrandTotal.setText(String.valueOf(grandtotalAmt));
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * Empties the form. Discount and tax become "0.0" before the total is reset, so their watchers
     * work on the old total; the totals are then written as "0.0", while grandtotalAmt keeps its
     * number until setAddTreatmentList next draws a first row.
     */
    private void clearViews() {
        if(addTreatmentList!=null) addTreatmentList.clear();
        edt_plan_discount.setText("0.0");
        edt_plan_tax.setText("0.0");
        txt_with_Discount.setText("");
        txt_withTax.setText("");
        edt_plan_total.setText("0.0");
        edt_Plan_GrandTotal.setText("0.0");

        edt_Plan_Name.setText("");
        if(addTreatmentList!=null) addTreatmentList.clear();
        setAddTreatmentList(new ArrayList<Treatment>());
        ApiServiceFactory.hideKeyboard(getActivity());
    }

    /**
     * Returns from any plan panel to the list after an add, update or delete, restoring the add
     * button by role part 0 and rebuilding the adapter over the given list.
     */
    private void showAddednewPlan(List<TreatmentPlanModel> palnModels) {
        if(txt_addtreatplan_titleview !=null)
            txt_addtreatplan_titleview.setVisibility(View.GONE);
        if(lay_treatplan_open !=null)
            lay_treatplan_open.setVisibility(View.GONE);
        lay_Plan_Empty_View.setVisibility(View.GONE);
        layProgressbar.setVisibility(View.GONE);
        lay_Plan.setVisibility(View.VISIBLE);

        if(!TextUtils.isEmpty(treatRole)){
            treatRole = treatRole.split("-")[0];
            if(treatRole.equals("0")){
                floatAction_AddPrescription.setVisibility(View.GONE);
            }else{
                floatAction_AddPrescription.setVisibility(View.VISIBLE);
                floatAction_AddPrescription.setOnClickListener(addTreatPlanListner);
            }
        }else {
            floatAction_AddPrescription.setVisibility(View.VISIBLE);
            floatAction_AddPrescription.setOnClickListener(addTreatPlanListner);
        }

        search_commontab.setVisibility(View.VISIBLE);
        lay_SubmitPlan_bottom.setVisibility(View.GONE);
        lay_SubmitPlan.setVisibility(View.GONE);
        lay_treatplan_addnew.setVisibility(View.GONE);
        // Clears the form's drawn rows; addTreatmentList is emptied at the end, after the adapter
        // is rebuilt.
        lay_plan_treatment_views.removeAllViews();

        setTreatPlanAdapter(palnModels);
        if(addTreatmentList!=null) addTreatmentList.clear();
        ApiServiceFactory.hideKeyboard(getActivity());
    }



    /**
     * Validates the form and, as a side effect, fills every field the submit requests send. Only
     * an empty plan name or an empty row list fails. Rows A (100, 2, 0, 200) and B (50, 1, 10, 40)
     * give tname "A|B|", tprice "100|50|", tqty "2|1|", tdiscount "0|10|" and tamount "200|40|".
     */
    private boolean isvalid() {
        planName = edt_Plan_Name.getText().toString();
        date  = changeMysqlFormate(edt_Plan_Date.getText().toString());
        tax_Ovrall = edt_plan_tax.getText().toString();
        discount_Ovrall = edt_plan_discount.getText().toString();
        total = edt_plan_total.getText().toString();total = total.contains("Rs." )? total.replace("Rs.",""):total;
        grandTotal = edt_Plan_GrandTotal.getText().toString();grandTotal = grandTotal.contains("Rs.")?grandTotal.replace("Rs.",""):grandTotal;

        tname="";tqty="";tprice="";tdiscount="";tamount="";
        boolean isvalid=false;
        if(planName.equals("")){
            ApiServiceFactory.showToast(dashboardActivity,"Plan Name Is Required");
        }
        else
            if(addTreatmentList!=null) {
                if(addTreatmentList.size() > 0) {
                    // join the treatment fields with "|" separators
                    for (Treatment treatment:addTreatmentList){
                        // An empty accumulator restarts the string, so each row needs non-empty
                        // values in every field for the parts to stay aligned across fields.
                        if (TextUtils.isEmpty(tname)) tname = treatment.getName();
                        else tname = tname+"|"+treatment.getName();
                        if (TextUtils.isEmpty(tqty)) tqty = treatment.getQty();
                        else tqty = tqty+"|"+treatment.getQty();
                        if (TextUtils.isEmpty(tprice)) tprice = treatment.getCost();
                        else tprice = tprice+"|"+treatment.getCost();
                        if (TextUtils.isEmpty(tdiscount)) tdiscount = treatment.getDiscount();
                        else tdiscount = tdiscount+"|"+treatment.getDiscount();
                        if (TextUtils.isEmpty(tamount)) tamount = treatment.getAmount();
                        else tamount = tamount+"|"+treatment.getAmount();
                    }

                    // Both branches append the same trailing "|", so a single row is sent as "A|";
                    // fillTreatPlans and fillTreatmentPlan read that back as one row.
                    if(tname.contains("|")){
                        tname=tname+"|";tqty=tqty+"|";tprice=tprice+"|";tdiscount=tdiscount+"|";tamount=tamount+"|";
                    }else {
                        tname=tname+"|";tqty=tqty+"|";tprice=tprice+"|";tdiscount=tdiscount+"|";tamount=tamount+"|";
                    }
                    isvalid = true;
                } else{
                    ApiServiceFactory.showToast(dashboardActivity,"Add Treatment");
                }
            }else{
                ApiServiceFactory.showToast(dashboardActivity,"Add Treatment");
            }
        return isvalid;
    }

    /**
     * Converts the picker's d/M/yyyy text to MySQL's datetime form: "5/3/" plus the year becomes
     * "5-3-<year> 00:00:00" and is reformatted as "<year>-03-05 00:00:00". Text that does not
     * parse is returned unchanged.
     */
    public String changeMysqlFormate(String date) {
        try {
            String mysqlDate = date.replace("/","-");
            mysqlDate += " 00:00:00";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            Date d = simpleDateFormat.parse(mysqlDate);
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return simpleDateFormat.format(d);

        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }
    /**
     * Adds the saved line to the form's rows and redraws them with new totals, swapping the
     * single-treatment fields for the plan panel.
     */
    private void fillAddTreatment(Treatment treatment) {
          if(addTreatmentList == null) addTreatmentList = new ArrayList<>();
            addTreatmentList.add(treatment);
        lay_TreatplanNew.setVisibility(View.VISIBLE);
        lay_SubmitPlan.setVisibility(View.VISIBLE);
        lay_SubmitPlan_bottom.setVisibility(View.VISIBLE);
        lay_CaseShAdd.setVisibility(View.GONE);
        setAddTreatmentList(addTreatmentList);


    }
    /**
     * Redraws every row of the form and recomputes both totals. Each delete icon is tagged with
     * its index; confirming removes that index and calls this method again, so the remaining rows
     * are retagged from 0.
     */
    private void setAddTreatmentList(final ArrayList<Treatment> treatments) {
        lay_plan_treatment_views.removeAllViews();
        for(int i=0;i<treatments.size();i++) {
            final Treatment treatment = treatments.get(i);
            String discount;

            LayoutInflater inflater = LayoutInflater.from(dashboardActivity);
            View item_view = inflater.inflate(R.layout.item_view_casetreatment, null);



           final ImageView img_itemremove = (ImageView) item_view.findViewById(R.id.imgV_item_casesh_treate_remove);

            TextView txt_item_casesh_treatName = (TextView) item_view.findViewById(R.id.txt_item_casesh_treatName);
            TextView txt_item_casesh_treat_price = (TextView) item_view.findViewById(R.id.txt_casesh_qty_price);
            TextView txt_item_casesh_treat_price_discount = (TextView) item_view.findViewById(R.id.txt_casesh_treatPrice_discount);
            TextView txt_item_casesh_doc_name = (TextView) item_view.findViewById(R.id.txt_casesh_doc_name);

            txt_item_casesh_treatName.setText(treatment.getName());
            String discountStr = treatment.getDiscount();
            if (!TextUtils.isEmpty(discountStr)) {
                if (!discountStr.equals("0"))
                    discount = " - " + treatment.getDiscount();
                else
                    discount = "";
            } else {
                discount = "";
            }
            txt_item_casesh_doc_name.setText("(Rs. " + treatment.getCost() + " x " + treatment.getQty() + ")" + discount);
            txt_item_casesh_treat_price.setText("(Price x Quantity) - Discounts");

            // grandtotalAmt restarts from the first row and sums every row's amount; after the
            // last row the overall discount and tax on the form are applied to that sum, as their
            // watchers do. Both total fields are written as "Rs.<amount>.0", which the watchers
            // strip before parsing. With no rows the loop does nothing, and the previous totals
            // stay on screen. Each amount must be a whole-number string for Integer.valueOf.
            if (i == 0) {
                grandtotalAmt = Integer.valueOf(treatment.getAmount());
            } else {
                grandtotalAmt = grandtotalAmt +Integer.valueOf(treatment.getAmount());
            }
            edt_plan_total.setText("Rs."+ String.valueOf(grandtotalAmt)+".0");
            if (i == treatments.size() - 1) {
                // Runs on the last row only: a sum of 1000 with discount 10 and tax 5 becomes 1000
                // - 100 + 50 = 950.
                grandtotalAmt = (int) (grandtotalAmt - percentOf(edt_plan_discount, grandtotalAmt) + percentOf(edt_plan_tax, grandtotalAmt));
            }
            edt_Plan_GrandTotal.setText("Rs."+String.valueOf(grandtotalAmt)+".0");
            txt_item_casesh_treat_price_discount.setText("Rs." + treatment.getAmount());
            img_itemremove.setTag(i);
            img_itemremove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new MaterialDialog.Builder(getActivity())
                            .contentColor(Color.BLACK)
                            .backgroundColor(Color.WHITE)
                            .content("Are you sure want to delete?")
                            .positiveText("YES")
                            .negativeText("CANCEL")

                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // The tag is read when the deletion is confirmed; by then a
                                    // redraw has replaced this view, so the index refers to the
                                    // list as it was when this row was drawn.
                                    int posi = (Integer) v.getTag();
                                    treatments.remove(posi);
                                    setAddTreatmentList(treatments);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            });



            lay_plan_treatment_views.addView(item_view);
        }
    }

    /**
     * The percentage typed in the field, taken of the total and rounded as the overall watchers
     * round it. An empty or unreadable field counts as 0.
     */
    private long percentOf(EditText percentField, int total) {
        try {
            // The percentage is applied to the integer total and rounded: a total of 950 with
            // "7.5" gives 71.25, rounded to 71. Empty text makes parseDouble throw
            // NumberFormatException, which counts as 0.
            return Math.round(total * Double.parseDouble(percentField.getText().toString()) / 100);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Checks the line fields in a fixed order and toasts only the first missing one; the discount
     * is optional because the save path turns an empty discount into "0".
     */
    private boolean isValidAddTreat() {
        String treatName = edt_caseShselect_Treat.getText().toString();
        String quantity = edt_CaseSh_quantity.getText().toString();
        String price = edt_CaseSh_treat_price.getText().toString();
        String amount = edt_CaseSh_treat_amount.getText().toString();

        boolean isValid = false;
        if (TextUtils.isEmpty(treatName) || treatName.equals("Select Treatment")) {
            ApiServiceFactory.showToast(dashboardActivity, getString(R.string.required_select_treatement));
        } else if (TextUtils.isEmpty(quantity)) {
            ApiServiceFactory.showToast(dashboardActivity, getString(R.string.required_treat_quantity));
        } else if (TextUtils.isEmpty(price)) {
            ApiServiceFactory.showToast(dashboardActivity, getString(R.string.required_treatment_price));
        } else if (TextUtils.isEmpty(amount)) {
            ApiServiceFactory.showToast(dashboardActivity, getString(R.string.required_treatment_amount));
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Used for the catalogue list. Its constructor passes only the activity to
     * LinearLayoutManager, so the orientation and reverse arguments are not applied, and the
     * (Context) constructor's vertical, unreversed default is used.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {


        public WrapContentLinearLayoutManager(FragmentActivity activity, int vertical, boolean b) {
            super(activity);
        }

        /**
         * An IndexOutOfBoundsException thrown during layout is caught and dropped, so that layout
         * pass ends without the exception propagating.
         */
        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
            }
        }
    }

    /**
     * Forwards the string to the host through the interaction interface; nothing happens once the
     * fragment is detached.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host must implement OnFragmentInteractionListener; any other context makes attaching
     * throw a RuntimeException naming it.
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
     * Callback the host implements to receive the string passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
