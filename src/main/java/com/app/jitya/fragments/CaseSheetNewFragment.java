/*
 * Builds the screen for adding or editing one patient's case sheet inside the dashboard. The user
 * picks treatments from the local treatment table, enters price, quantity, discount, doctor and
 * status, and collects them as removable rows. Three panels share one layout and are switched by
 * visibility together with the isAddTreatment and isSelectTreatment flags, so the single
 * options-menu item either appends the current treatment or submits the whole sheet. On submit the
 * treatments are flattened into parallel pipe-separated strings, sent through the API service and,
 * on success, saved with CaseSheetDbAdapter before navigating back; in edit mode the same strings
 * are split back into treatments when the view is built. Text watchers keep the amount field at
 * price times quantity minus discount.
 */
package com.app.jitya.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.app.jitya.dbAdapters.CaseSheetDbAdapter;
import com.app.jitya.dbAdapters.DoctorsDbAdatper;
import com.app.jitya.dbAdapters.TreateMentsDbAdapter;
import com.app.jitya.models.CaseSheetModel;
import com.app.jitya.models.Doctors;
import com.app.jitya.models.PatientModel;
import com.app.jitya.models.Treatment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Must be hosted by a DashboardActivity that also implements OnFragmentInteractionListener:
 * onCreate casts the activity and onAttach throws otherwise. The action bar, session id, selected
 * patient and the case sheet being edited all come from that activity.
 */
public class CaseSheetNewFragment extends Fragment {

    /**
     * Argument keys for newInstance; only a param2 value of exactly "edit" changes behaviour, by
     * turning on edit mode in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private DashboardActivity dashboardActivity;
    private LinearLayout lay_CaseSheetNew;
    private View mView;
    private EditText edt_CaseShNew_date, edt_CaseShNew_description, edt_CaseSh_treat_price;
    private Calendar calendar;
    private String sessionid;
    private PatientModel patientModel;
    private LinearLayout lay_CaseSh_add_Treatment, lay_CaseShAdd, lay_CaseSh_treat_views, lay_CaseSh_select_treatment;
    /**
     * Panel state flags. isAddTreatment true means the menu item appends the treatment form's
     * values; false means it submits the case sheet. isSelectTreatment is set while the treatment
     * picker list is showing.
     */
    public boolean isAddTreatment, isSelectTreatment;
    private EditText edt_caseShselect_Treat;
    private Spinner spn_CaseSh_Select_Doc, spn_CaseSh_Select_status;
    private ArrayList<String> listDoctorNames;
    /**
     * Doctors read from the local table in setDoctorAdapter; stays null until the add-treatment
     * panel is first opened.
     */
    private List<Doctors> doctorsList;
    private EditText edt_CaseSh_quantity, edt_CaseSh_treat_discount, edt_CaseSh_treat_amount;
    private FloatingActionButton floatAction_CaseSh_newTreat;
    private RecyclerView recyclerV_CaseSh_Treatments;
    /**
     * Treatments from the local table, handed to the list adapter as is, so a clicked position
     * indexes straight into this list.
     */
    private List<Treatment> treatmentList;
    private InvoiceTreatListAdapter treatListAdapter;
    /**
     * Treatments currently on the sheet, in display order; each row's remove icon is tagged with
     * its index here.
     */
    private List<Treatment> addTreatmentList;
    private boolean isEditCase=false;
    /**
     * Server id of the case sheet being edited, copied in fillTreatments and sent with the update
     * request.
     */
    private String caseshId;
    private String date, description;
    /**
     * Parallel pipe-separated strings built by isvalid or read back in fillTreatments; the k-th
     * part of every string belongs to the k-th treatment.
     */
    private String tname, tprice, tdiscount, tamount, tqty, tdoc, tId, tdocid, tstatus;
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private ProgressDialog mProgressDialog;
    /**
     * Set in onCreate from the "edit" argument; decides both whether onCreateView preloads
     * treatments and which request the submit path sends.
     */
    private boolean isCaseEdit=false;

    public CaseSheetNewFragment() {
        // Required empty public constructor
    }


    /**
     * Packs both strings into the argument bundle so they survive fragment re-creation; onCreate
     * reads them back.
     */
    public static CaseSheetNewFragment newInstance(String param1, String param2) {
        CaseSheetNewFragment fragment = new CaseSheetNewFragment();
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

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called, and there would be no way to add a treatment or submit.
        setHasOptionsMenu(true);
        // Cached once here and used by every later method, so any other host activity fails with a
        // ClassCastException at this line.
        dashboardActivity = (DashboardActivity) getActivity();
        if (mParam2 != null) {
            if (mParam2.equals("edit"))
                isCaseEdit = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_case_sheet_new, container, false);
        // initViews must run first: it resolves every view and writes today's date, which
        // fillTreatments then overwrites with the stored date in edit mode.
        initViews();

        if (isCaseEdit)
            fillTreatments();
        return mView;
    }

    /**
     * Loads the case sheet held by the activity into the form and rebuilds addTreatmentList by
     * splitting its pipe-joined treatment fields, then renders the rows.
     */
    private void fillTreatments() {
        dashboardActivity.getSupportActionBar().setTitle("Edit CaseSheet");
        CaseSheetModel editCaseSheet = dashboardActivity.getEditCaseSheet();
        if (addTreatmentList == null)
            addTreatmentList = new ArrayList<>();
        else addTreatmentList.clear();
        // The stored date is converted by ApiServiceFactory and its dashes turned into slashes,
        // matching the picker's format; isvalid reads the field back and the submit path turns
        // slashes into dashes again.
        date = ApiServiceFactory.changeSqlFtoDate(editCaseSheet.getDate());
        if (date.contains("-"))
            edt_CaseShNew_date.setText(date.replace("-", "/"));
        else edt_CaseShNew_date.setText(date);
        edt_CaseShNew_description.setText(editCaseSheet.getDescription());
        caseshId = editCaseSheet.getId();
        tname = "";
        tprice = "";
        tdiscount = "";
        tamount = "";
        tqty = "";
        tdoc = "";
        tstatus = "";
        tname = editCaseSheet.getTname();
        tprice = editCaseSheet.getTcost();
        tdiscount = editCaseSheet.getTdiscount();
        tamount = editCaseSheet.getAmount();
        tqty = editCaseSheet.getTquantity();
        tdoc = editCaseSheet.getTdocname();
        tstatus = editCaseSheet.getTstatus();
        // A pipe means several treatments. Java's split drops trailing empty strings, so "A|B|"
        // gives two names. Every other field is indexed by the same i, so each must split into at
        // least as many parts as the name field; only the status lookup is guarded.
        if (tname.contains("|")) {
            String[] name = tname.split("\\|");
            String[] price = tprice.split("\\|");
            String[] discount = tdiscount.split("\\|");
            String[] amounts = tamount.split("\\|");
            String[] qty = tqty.split("\\|");
            String[] status = tstatus.split("\\|");
            String[] doctors = tdoc.split("\\|");
            for (int i = 0; i < name.length; i++) {
                Treatment treatment = new Treatment();
                treatment.setName(name[i]);
                treatment.setCost(price[i]);
                treatment.setDiscount(discount[i]);
                treatment.setAmount(amounts[i]);
                treatment.setDocname(doctors[i]);
                treatment.setQty(qty[i]);
                // A status string with fewer parts than names leaves that treatment's status unset
                // instead of ending the loop with an exception.
                try {
                    treatment.setStatus(status[i]);
                } catch (Exception e) {

                }
                addTreatmentList.add(treatment);
            }
        } else {
            Treatment treatment = new Treatment();
            treatment.setName(tname);
            treatment.setCost(tprice);
            treatment.setDiscount(tdiscount);
            treatment.setAmount(tamount);
            treatment.setDocname(tdoc);
            treatment.setQty(tqty);
            treatment.setStatus(tstatus);
            addTreatmentList.add(treatment);
        }
        // Draws the rows for the rebuilt list; the list object is shared, so later additions and
        // removals act on these same treatments.
        setAddTreatmentList(addTreatmentList);
    }

    private void initViews() {
        calendar = Calendar.getInstance();
        // Read once here and reused by both the insert and the update request.
        sessionid = ApiServiceFactory.getsessionId(dashboardActivity);

        // Installs the activity's toolbar as its action bar, which updateTitle and every setTitle
        // call in this class rely on.
        Toolbar toolbar = (Toolbar) dashboardActivity.findViewById(R.id.toolbar);
        dashboardActivity.setSupportActionBar(toolbar);
        dashboardActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        patientModel = dashboardActivity.getSelectedPatientProfileDetails();
        lay_CaseSheetNew = (LinearLayout) mView.findViewById(R.id.lay_CaseSheetNew);
        edt_CaseShNew_date = (EditText) mView.findViewById(R.id.edt_CaseShNew_date);
        edt_CaseShNew_description = (EditText) mView.findViewById(R.id.edt_CaseShNew_description);
        lay_CaseSh_add_Treatment = (LinearLayout) mView.findViewById(R.id.lay_CaseSh_add_Treatment);
        lay_CaseSh_treat_views = (LinearLayout) mView.findViewById(R.id.lay_CaseSh_treat_views);
        // The add-treatment button opens the form panel; tapping the treatment field opens the
        // picker list instead of typing.
        lay_CaseSh_add_Treatment.setOnClickListener(btnAddTreatListner);
        lay_CaseShAdd = (LinearLayout) mView.findViewById(R.id.lay_CaseShAdd);
        edt_caseShselect_Treat = (EditText) mView.findViewById(R.id.edt_caseShselect_Treat);
        edt_caseShselect_Treat.setOnClickListener(btnSelectTreatListner);
        edt_CaseSh_treat_price = (EditText) mView.findViewById(R.id.edt_CaseSh_treat_price);
        // These three watchers recompute the amount field, and they also fire on the programmatic
        // setText calls in fillSelectedTreatment and btnAddTreatListner.
        edt_CaseSh_treat_price.addTextChangedListener(tretPriceChangeListner);
        edt_CaseSh_quantity = (EditText) mView.findViewById(R.id.edt_CaseSh_quantity);
        edt_CaseSh_quantity.addTextChangedListener(qtyChangedListner);
        edt_CaseSh_treat_discount = (EditText) mView.findViewById(R.id.edt_CaseSh_treat_discount);
        edt_CaseSh_treat_discount.addTextChangedListener(discountChangeLisnter);
        edt_CaseSh_treat_amount = (EditText) mView.findViewById(R.id.edt_CaseSh_treat_amount);
        spn_CaseSh_Select_Doc = (Spinner) mView.findViewById(R.id.spn_CaseSh_Select_Doc);
        spn_CaseSh_Select_status = (Spinner) mView.findViewById(R.id.spn_CaseSh_Select_status);

        lay_CaseSh_select_treatment = (LinearLayout) mView.findViewById(R.id.lay_CaseSh_select_treatment);
        recyclerV_CaseSh_Treatments = (RecyclerView) mView.findViewById(R.id.recyclerV_CaseSh_Treatments);
        edt_CaseShNew_date.setOnClickListener(caseShDateListner);
        // New sheets default to today's date in slash form; edit mode overwrites it afterwards in
        // fillTreatments.
        String currentDate = ApiServiceFactory.getCurrentDate();
        edt_CaseShNew_date.setText(currentDate.replace("-", "/"));

        // Found here but wired up and shown only when the treatment picker opens.
        floatAction_CaseSh_newTreat = (FloatingActionButton) mView.findViewById(R.id.floatAction_CaseSh_newTreat);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // One menu item serves both to add a treatment and to save the sheet;
        // onOptionsItemSelected picks the action from isAddTreatment.
        inflater.inflate(R.menu.menu_add_medica_details, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hidden before any branch so the keyboard does not cover toasts or the progress dialog.
        ApiServiceFactory.hideKeyboard(dashboardActivity);
        if (item.getItemId() == R.id.item_add_medica_detail) {
            // Form panel open: build one Treatment from the form fields and append it, provided
            // isValidAddTreat passes.
            if (isAddTreatment) {
                //add Treatment
                if (isValidAddTreat()) {
                    Treatment treatment = new Treatment();
                    treatment.setName(edt_caseShselect_Treat.getText().toString());
                    treatment.setCost(edt_CaseSh_treat_price.getText().toString());
                    treatment.setDocname(spn_CaseSh_Select_Doc.getSelectedItem().toString());
                    treatment.setQty(edt_CaseSh_quantity.getText().toString());
                    treatment.setDiscount(edt_CaseSh_treat_discount.getText().toString());
                    // The tag holds the treatment id that fillSelectedTreatment put on the field
                    // when the user picked from the list.
                    treatment.setId(edt_caseShselect_Treat.getTag().toString());
                    treatment.setAmount(edt_CaseSh_treat_amount.getText().toString());
                    treatment.setStatus(spn_CaseSh_Select_status.getSelectedItem().toString());
                    // The doctor id is found by name because setDoctorAdapter sorts the names
                    // alphabetically, so spinner positions do not line up with doctorsList
                    // indices.
                    String docName = spn_CaseSh_Select_Doc.getSelectedItem().toString();
                    int doc = 0;
                    for (doc = 0; doc < doctorsList.size(); doc++) {
                        if (doctorsList.get(doc).getName().equalsIgnoreCase(docName))
                            break;
                    }
                    treatment.setDoctorid(doctorsList.get(doc).getId());
                    // Appends the treatment, closes the form panel and redraws the rows; the sheet
                    // itself is not sent yet.
                    fillAddTreatment(treatment);
                }

            } else {
                // Edit mode sends an update keyed by caseshId; the else branch inserts a new sheet
                // and takes the server's new id.
                if (isCaseEdit) {//for caseSheet Edit
                    // isvalid fills date, description and every pipe-joined field read by the
                    // request and by the callback below.
                    if (isvalid()) {
                        mProgressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
                        mProgressDialog.setMessage("Loading...");
                        mProgressDialog.show();
                        // A one-slot array so the anonymous callback can store the body while the
                        // local variable stays effectively final.
                        final String[] result = new String[1];
                        // Turns the slash form shown in the field into the dash form the server
                        // request takes.
                        String sqlDate = date.replace("/", "-");
                        // Retrofit calls can run only once, so the cloned call is enqueued; the
                        // callback runs on the main thread, where the views and toasts below are
                        // touched.
                        apiService.requestCaseSheetEdit("updatecasesheet", caseshId, sessionid, patientModel.getPatientid(), patientModel.getName(), patientModel.getMobile(), patientModel.getProfileid(),
                                description, tprice, sqlDate, tdiscount, tname, tqty, tamount, tdoc, tdocid, tstatus).clone().enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                // Dismissed before parsing so the dialog closes whatever the body
                                // contains; the catch block dismisses it again on a parse error.
                                mProgressDialog.dismiss();
                                try {
                                    result[0] = response.body().string().toString();
                                    if (result != null) {
                                        JSONObject jsonObject = new JSONObject(result[0]);
                                        String res = jsonObject.getString("success");
                                        // Only an exact "Success" in the success field updates
                                        // local state; any other value leaves the screen open
                                        // without a message.
                                        if (res.equals("Success")) {
                                            //update casesheet
                                            CaseSheetModel caseSheetModel = new CaseSheetModel();
                                            caseSheetModel.setId(caseshId);
                                            caseSheetModel.setDate(date);
                                            caseSheetModel.setTname(tname);
                                            caseSheetModel.setTcost(tprice);
                                            caseSheetModel.setTquantity(tqty);
                                            caseSheetModel.setTdiscount(tdiscount);
                                            caseSheetModel.setAmount(tamount);
                                            caseSheetModel.setTdocid(tdocid);
                                            caseSheetModel.setTdocname(tdoc);
                                            caseSheetModel.setDescription(description);
                                            caseSheetModel.setTstatus(tstatus);
                                            caseSheetModel.setPid(patientModel.getPatientid());
                                            String response_msg = jsonObject.get("success_msg").toString();
                                            ApiServiceFactory.showToast(dashboardActivity, response_msg);
                                            // Writes the sheet to the local store, hands the new
                                            // model back to the activity and pops this screen.
                                            new CaseSheetDbAdapter().insertOrUpdate(caseSheetModel);
                                            dashboardActivity.setNavimenuForProfile();
                                            dashboardActivity.setEditCaseSheet(caseSheetModel);
                                            dashboardActivity.onBackPressed();
                                        }
                                    } else {
                                        ApiServiceFactory.showToast(dashboardActivity, "Error During");
                                    }
                                } catch (Exception e) {
                                    mProgressDialog.dismiss();

                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // On network failure only the dialog is closed; the form keeps its
                                // contents so the user can retry.
                                mProgressDialog.dismiss();
                            }
                        });
                    }
                }else {
                    //casesheet insertion
                    if (isvalid()) {
                        mProgressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
                        mProgressDialog.setMessage("Loading...");
                        mProgressDialog.show();
                        final String[] result = new String[1];
                        String sqlDate = date.replace("/", "-");
                        // The insert request takes the doctor name and id before the description,
                        // a different parameter order from the update call.
                        apiService.requestAddCaseSheet("inscasesheet", sessionid, patientModel.getPatientid(), patientModel.getName(), patientModel.getMobile(), patientModel.getProfileid(),
                                tdoc, tdocid, description, tprice, sqlDate, tdiscount, tname, tqty, tamount, tstatus).clone().enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                mProgressDialog.dismiss();
                                try {
                                    result[0] = response.body().string().toString();
                                    if (result != null) {
                                        JSONObject jsonObject = new JSONObject(result[0]);
                                        // A non-empty id from the server marks success; it becomes
                                        // the local row's id, so later edits can send it as
                                        // caseshId.
                                        String id = jsonObject.get("id").toString();
                                        if (id.length() > 0) {
                                            CaseSheetModel caseSheetModel = new CaseSheetModel();
                                            caseSheetModel.setId(id);
                                            caseSheetModel.setDate(date);
                                            caseSheetModel.setTname(tname);
                                            caseSheetModel.setTcost(tprice);
                                            caseSheetModel.setTquantity(tqty);
                                            caseSheetModel.setTdiscount(tdiscount);
                                            caseSheetModel.setAmount(tamount);
                                            caseSheetModel.setTdocid(tdocid);
                                            caseSheetModel.setTdocname(tdoc);
                                            caseSheetModel.setDescription(description);
                                            caseSheetModel.setPid(patientModel.getPatientid());
                                            String response_msg = jsonObject.get("success_msg").toString();
                                            ApiServiceFactory.showToast(dashboardActivity, response_msg);
                                            new CaseSheetDbAdapter().insertOrUpdate(caseSheetModel);
                                            // Leaves the screen only after the local insert, so
                                            // the previous screen can already read the new row.
                                            dashboardActivity.onBackPressed();
                                        }
                                    }
                                } catch (Exception e) {
                                    mProgressDialog.dismiss();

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
        // Every item falls through to the default handling, which also leaves the home arrow to
        // the activity.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Joins each field of every treatment in addTreatmentList into one pipe-separated string and
     * reports whether there was anything to send. For treatments A with quantity 1 and B with
     * quantity 2 the result is tname "A|B|" and tqty "1|2|"; a single treatment gives "A" and "1".
     * A null or empty list shows a toast and returns false.
     */
    private boolean isvalid() {
        description = edt_CaseShNew_description.getText().toString();
        date = edt_CaseShNew_date.getText().toString();
        // Cleared first so that repeated submits do not append onto strings left by the previous
        // attempt or by fillTreatments.
        tdocid = "";
        tname = "";
        tdoc = "";
        tqty = "";
        tprice = "";
        tdiscount = "";
        tamount = "";
        tstatus = "";
        boolean isValidate = false;
        if (addTreatmentList != null) {
            if (addTreatmentList.size() > 0) {
                // join each treatment field with "|"
                for (Treatment treat : addTreatmentList) {
                    // The first treatment starts each string and later ones are appended after a
                    // pipe, keeping all fields in the same order as the list.
                    if (TextUtils.isEmpty(tId))
                        tId = treat.getId();
                    else tId = tId + "|" + treat.getId();
                    if (TextUtils.isEmpty(tdocid))
                        tdocid = treat.getDoctorid();
                    else tdocid = tdocid + "|" + treat.getDoctorid();
                    if (TextUtils.isEmpty(tname))
                        tname = treat.getName();
                    else tname = tname + "|" + treat.getName();
                    if (TextUtils.isEmpty(tdoc))
                        tdoc = treat.getDocname();
                    else tdoc = tdoc + "|" + treat.getDocname();
                    if (TextUtils.isEmpty(tqty))
                        tqty = treat.getQty();
                    else tqty = tqty + "|" + treat.getQty();
                    if (TextUtils.isEmpty(tprice))
                        tprice = treat.getCost();
                    else tprice = tprice + "|" + treat.getCost();
                    if (TextUtils.isEmpty(tdiscount))
                        tdiscount = treat.getDiscount();
                    else tdiscount = tdiscount + "|" + treat.getDiscount();
                    if (TextUtils.isEmpty(tamount))
                        tamount = treat.getAmount();
                    else tamount = tamount + "|" + treat.getAmount();
                    if (TextUtils.isEmpty(tstatus))
                        tstatus = treat.getStatus();
                    else tstatus = tstatus + "|" + treat.getStatus();
                }
                // Two or more treatments get a trailing pipe on every field; fillTreatments tests
                // for a pipe to choose its split path, and split ignores the trailing empty part.
                if (tname.contains("|")) {
                    tId = tId + "|";
                    tname = tname + "|";
                    tdoc = tdoc + "|";
                    tqty = tqty + "|";
                    tprice = tprice + "|";
                    tdiscount = tdiscount + "|";
                    tamount = tamount + "|";
                    tdocid = tdocid + "|";
                    tstatus = tstatus + "|";
                }
                isValidate = true;
            } else
                ApiServiceFactory.showToast(dashboardActivity, "Add Treatment");
        } else ApiServiceFactory.showToast(dashboardActivity, "Add Treatment");

        return isValidate;
    }

    /**
     * Appends one finished treatment, switches from the form panel back to the sheet panel and
     * redraws all rows.
     */
    private void fillAddTreatment(Treatment treatment) {
        if (isCaseEdit) {
            // Restores the title that the form panel replaced, depending on whether an existing
            // sheet is being edited.
            dashboardActivity.getSupportActionBar().setTitle("Edit CaseSheet");
        } else {
            dashboardActivity.getSupportActionBar().setTitle("Add CaseSheet");
        }
        if (addTreatmentList == null)
            addTreatmentList = new ArrayList<>();
        addTreatmentList.add(treatment);
        lay_CaseSheetNew.setVisibility(View.VISIBLE);
        isAddTreatment = false;
        lay_CaseShAdd.setVisibility(View.GONE);
        setAddTreatmentList(addTreatmentList);
    }

    /**
     * Rebuilds the rows from scratch on every call, so row order and remove-icon tags always match
     * the list's current indices.
     */
    private void setAddTreatmentList(final List<Treatment> addTreatmentList) {
        // Old rows are dropped first; without this each redraw would duplicate every treatment.
        lay_CaseSh_treat_views.removeAllViews();
        for (int i = 0; i < addTreatmentList.size(); i++) {
            Treatment treatment = addTreatmentList.get(i);
            View view = LayoutInflater.from(dashboardActivity).inflate(R.layout.item_casesheet_treatment, null);
            ImageView imgV_item_casesh_treate_remove = (ImageView) view.findViewById(R.id.imgV_item_casesh_treate_remove);
            TextView txt_item_casesh_treatName = (TextView) view.findViewById(R.id.txt_item_casesh_treatName);
            TextView txt_casesh_doc_name = (TextView) view.findViewById(R.id.txt_casesh_doc_name);
            TextView txt_casesh_qty_price = (TextView) view.findViewById(R.id.txt_casesh_qty_price);
            TextView txt_casesh_treat_status = (TextView) view.findViewById(R.id.txt_casesh_treat_status);
            TextView txt_casesh_treat_dis_Price = (TextView) view.findViewById(R.id.txt_casesh_treatPrice_discount);
            String treatName = treatment.getName();
            String docName = treatment.getDocname();
            String treatPrice = treatment.getCost();
            String discount = treatment.getDiscount();
            String status = treatment.getStatus();
            txt_item_casesh_treatName.setText(treatName);
            txt_casesh_doc_name.setText(docName);
            String disc = "";
            // A discount is shown only when it is non-empty and not "0"; price 100, quantity 2 and
            // discount 30 display as "(Rs. 100 x 2) - 30".
            if (!TextUtils.isEmpty(discount) && (!discount.equals("0")))
                disc = " - " + treatment.getDiscount();
            txt_casesh_qty_price.setText("(Rs. " + treatPrice + " x " + treatment.getQty() + ")" + disc);
            // The amount shown is the stored one and is not recomputed from price, quantity and
            // discount here.
            txt_casesh_treat_dis_Price.setText(treatment.getAmount());
            txt_casesh_treat_status.setText(status);
            // The row index is stored on the icon so the delete callback knows which list entry to
            // remove.
            imgV_item_casesh_treate_remove.setTag(i);
            imgV_item_casesh_treate_remove.setOnClickListener(new View.OnClickListener() {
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
                                    // The index is read when YES is tapped; after the removal the
                                    // list is redrawn, so the remaining rows get fresh consecutive
                                    // tags.
                                    int pos = (int) v.getTag();
                                    addTreatmentList.remove(pos);
                                    setAddTreatmentList(addTreatmentList);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();

                }
            });
            lay_CaseSh_treat_views.addView(view);
        }
    }

    /**
     * Checks the form in order treatment, quantity, price, amount and stops at the first failure
     * with its own toast. Doctor, status and discount are not checked.
     */
    private boolean isValidAddTreat() {
        boolean isValidate = false;
        String treatName = edt_caseShselect_Treat.getText().toString();
        String quantity = edt_CaseSh_quantity.getText().toString();
        String priceString = edt_CaseSh_treat_price.getText().toString();
        String disPrice = edt_CaseSh_treat_amount.getText().toString();
        // The "Select Treatment" placeholder written by btnAddTreatListner counts the same as an
        // empty field.
        if (TextUtils.isEmpty(treatName) || treatName.equals("Select Treatment")) {
            ApiServiceFactory.showToast(dashboardActivity, getString(R.string.required_select_treatement));
        } else if (TextUtils.isEmpty(quantity)) {
            ApiServiceFactory.showToast(dashboardActivity, getString(R.string.required_treat_quantity));
        } else if (TextUtils.isEmpty(priceString)) {
            ApiServiceFactory.showToast(dashboardActivity, getString(R.string.required_treatment_price));
        } else if (TextUtils.isEmpty(disPrice)) {
            ApiServiceFactory.showToast(dashboardActivity, getString(R.string.required_treatment_amount));
        }
        else isValidate = true;
        return isValidate;
    }

    /**
     * Fills the status spinner from a fixed string-array resource; called each time the form panel
     * opens.
     */
    private void setStatusAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spn_custom_dropdown, getResources().getStringArray(R.array.arry_status));
        adapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_CaseSh_Select_status.setAdapter(adapter);
    }

    /**
     * Loads doctors from the local table and shows their names sorted case-insensitively with "Add
     * Doctor" appended last. A null result leaves the spinner with whatever adapter it had.
     */
    private void setDoctorAdapter() {
        doctorsList = new DoctorsDbAdatper().getDoctors();
        if (doctorsList != null) {
            listDoctorNames = new ArrayList<String>();
            for (Doctors doc : doctorsList) {
                listDoctorNames.add(doc.getName());
            }
            Collections.sort(listDoctorNames, String.CASE_INSENSITIVE_ORDER);
            // Added after sorting so it always sits at the last position, which getDropDownView
            // relies on.
            listDoctorNames.add("Add Doctor");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spn_custom_dropdown, listDoctorNames) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    Context mContext = getActivity();
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    // Only the last position is styled green and centred; every other row is reset
                    // to black on white, because dropdown rows are recycled and could keep the
                    // highlight.
                    if (position == listDoctorNames.size() - 1) {
                        // highlight the "Add Doctor" entry
                        tv.setTextColor(Color.WHITE);
                        tv.setBackgroundColor(mContext.getResources().getColor(R.color.color_green));
                        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    } else {
                        tv.setTextColor(Color.BLACK);
                        tv.setBackgroundColor(Color.WHITE);
                        tv.setGravity(Gravity.LEFT);
                    }
                    return view;
                }
            };
            adapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
            spn_CaseSh_Select_Doc.setAdapter(adapter);
        }
    }

    /**
     * Opens the treatment picker exactly as tapping the treatment field does, for callers outside
     * this fragment.
     */
    public void setSeletTreat() {
        updateTitle("Select Treatment");
        isAddTreatment = false;
        isSelectTreatment = true;
        lay_CaseShAdd.setVisibility(View.GONE);
        floatAction_CaseSh_newTreat.setVisibility(View.VISIBLE);
        floatAction_CaseSh_newTreat.bringToFront();
        floatAction_CaseSh_newTreat.setOnClickListener(floatAddTreatListner);
        lay_CaseSh_select_treatment.setVisibility(View.VISIBLE);
        setTreatmentAdapter();
    }

    /**
     * Reloads treatments from the local table on each open; a null or empty result leaves the list
     * with its previous adapter.
     */
    private void setTreatmentAdapter() {
        treatmentList = new TreateMentsDbAdapter().getTreatments();
        if (treatmentList != null) {
            if (treatmentList.size() > 0) {
                treatListAdapter = new InvoiceTreatListAdapter(getActivity(), treatmentList, itemClickLisnter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerV_CaseSh_Treatments.setLayoutManager(layoutManager);
                recyclerV_CaseSh_Treatments.setAdapter(treatListAdapter);
            }
        }
    }

    /**
     * Copies the picked treatment into the form and opens it. Each setText fires the watchers:
     * price is set while quantity and discount still hold their old values, then discount "0",
     * amount equals cost and quantity "1", so the quantity watcher ends on cost times 1 with no
     * discount.
     */
    public void fillSelectedTreatment(Treatment treatment) {
        updateTitle("Add Treatment");
        isAddTreatment = true;
        isSelectTreatment = false;
        lay_CaseShAdd.setVisibility(View.VISIBLE);
        lay_CaseSh_select_treatment.setVisibility(View.GONE);
        edt_caseShselect_Treat.setText(treatment.getName());
        // The id travels on the field's tag, which onOptionsItemSelected reads when the treatment
        // is added.
        edt_caseShselect_Treat.setTag(treatment.getId());
        edt_CaseSh_treat_price.setText(treatment.getCost());
        edt_CaseSh_treat_discount.setText("0");
        edt_CaseSh_treat_amount.setText(treatment.getCost());
        edt_CaseSh_quantity.setText("1");
    }

    private void updateTitle(String msg) {
        dashboardActivity.getSupportActionBar().setTitle(msg);
    }

    /**
     * Forwards a message to the host through the listener captured in onAttach; nothing happens
     * after onDetach clears it.
     */
    public void onButtonPressed(String msg) {
        if (mListener != null) {
            mListener.onFragmentInteraction(msg);
        }
    }

    /**
     * Fails fast with a RuntimeException if the host does not implement the listener interface.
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
     * Closes the form panel and returns to the sheet panel without adding anything; isAddTreatment
     * false makes the menu item submit again.
     */
    public void hideAddTreatment() {
        updateTitle("New CaseSheet");
        isAddTreatment = false;
        lay_CaseShAdd.setVisibility(View.GONE);
        lay_CaseSheetNew.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the picker and goes back to the form panel, restoring add mode so the menu item
     * appends the treatment.
     */
    public void hideSelectTreatment() {
        updateTitle("Add Treatment");
        isAddTreatment = true;
        isSelectTreatment = false;
        lay_CaseShAdd.setVisibility(View.VISIBLE);
        lay_CaseSh_select_treatment.setVisibility(View.GONE);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String msg);
    }

    /**
     * The picker opens at the fields of the calendar captured in initViews, not at the date
     * currently in the text field, and is shown with the activity's framework fragment manager.
     */
    View.OnClickListener caseShDateListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DatePickerDialog.newInstance(new DateListner(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    };
    /**
     * Resets the form and opens it for a new treatment. Order matters: price and discount are
     * cleared and quantity set to "1" before amount is blanked, so the watchers' recomputations
     * are overwritten with an empty amount.
     */
    View.OnClickListener btnAddTreatListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            edt_caseShselect_Treat.setText("Select Treatment");
            edt_CaseSh_treat_price.setText("");
            edt_CaseSh_treat_discount.setText("");
            edt_CaseSh_quantity.setText("1");
            edt_CaseSh_treat_amount.setText("");
            updateTitle("Add Treatment");
            isAddTreatment = true;
            lay_CaseShAdd.setVisibility(View.VISIBLE);
            lay_CaseSheetNew.setVisibility(View.GONE);
            // Spinners are filled here, so the doctor and status lists are only ready after this
            // button has been pressed at least once.
            setDoctorAdapter();
            setStatusAdapter();
        }
    };
    View.OnClickListener btnSelectTreatListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            updateTitle("Select Treatment");
            isAddTreatment = false;
            isSelectTreatment = true;
            lay_CaseShAdd.setVisibility(View.GONE);
            floatAction_CaseSh_newTreat.setVisibility(View.VISIBLE);
            floatAction_CaseSh_newTreat.bringToFront();
            floatAction_CaseSh_newTreat.setOnClickListener(floatAddTreatListner);
            lay_CaseSh_select_treatment.setVisibility(View.VISIBLE);
            setTreatmentAdapter();
        }
    };
    /**
     * Writes the chosen date into the date field in the same day/month/year slash form that
     * isvalid later converts.
     */
    public class DateListner implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int day) {
            // monthOfYear is zero-based, hence the plus one; nothing is zero-padded, so day 5 in
            // picker month 0 becomes "5/1/" followed by the year.
            String date = day + "/" + (monthOfYear + 1) + "/" + year;
            edt_CaseShNew_date.setText(date);
        }
    }

    /**
     * Recomputes the amount when the price changes. With price 100, quantity 2 and discount 30 the
     * amount becomes 170; an empty or "0" price blanks the amount.
     */
    TextWatcher tretPriceChangeListner = new TextWatcher() {

        String before_count;

        // Works on the text before the edit; afterTextChanged runs later and overwrites the
        // amount, so the value left in the field comes from the new price.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            try {
                before_count = s.toString();
                if (!TextUtils.isEmpty(before_count) && !before_count.equals("0")) {
                    int treat_price = Integer.valueOf(before_count);
                    int final_price = 0;
                    String qtyValue = edt_CaseSh_quantity.getText().toString();
                    if (!TextUtils.isEmpty(qtyValue)) {
                        int qty = Integer.valueOf(qtyValue);
                        // An empty quantity leaves final_price at 0, so the amount becomes 0 or
                        // minus the discount.
                        final_price = treat_price * qty;
                    }
                    String discount = edt_CaseSh_treat_discount.getText().toString();
                    if (!TextUtils.isEmpty(discount) && (!discount.equals("0"))) {
                        int disc = Integer.valueOf(discount);
                        int disc_after_price = final_price - disc;
                        edt_CaseSh_treat_amount.setText(String.valueOf(disc_after_price));
                    }
                    else edt_CaseSh_treat_amount.setText(String.valueOf(final_price));
                } else {
                    edt_CaseSh_treat_amount.setText("");
                }
            } catch (Exception es) {
                es.printStackTrace();
            }

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                before_count = s.toString();
                if (!TextUtils.isEmpty(before_count) && !before_count.equals("0")) {
                    int treat_price = Integer.valueOf(before_count);
                    int final_price = 0;
                    String qtyValue = edt_CaseSh_quantity.getText().toString();
                    if (!TextUtils.isEmpty(qtyValue)) {
                        int qty = Integer.valueOf(qtyValue);
                        final_price = treat_price * qty;
                    }
                    String discount = edt_CaseSh_treat_discount.getText().toString();
                    if (!TextUtils.isEmpty(discount) && (!discount.equals("0"))) {
                        int disc = Integer.valueOf(discount);
                        int disc_after_price = final_price - disc;
                        edt_CaseSh_treat_amount.setText(String.valueOf(disc_after_price));
                    }
                    else edt_CaseSh_treat_amount.setText(String.valueOf(final_price));
                } else {
                    edt_CaseSh_treat_amount.setText("");
                }
            } catch (Exception es) {
                es.printStackTrace();
            }
        }
    };

    /**
     * Recomputes the amount when the quantity changes, using the price and discount fields as they
     * stand.
     */
    TextWatcher qtyChangedListner = new TextWatcher() {
        String before_count;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Runs on the old quantity; afterTextChanged recomputes from the new one and
            // overwrites this result.
            try {
                before_count = s.toString();
                if (!TextUtils.isEmpty(before_count)) {
                    if (!before_count.equals("0")) {
                        if (!TextUtils.isEmpty(before_count)) {
                            String priceValue = edt_CaseSh_treat_price.getText().toString();
                            // An empty price field makes Integer.valueOf throw, so the catch block
                            // leaves the amount unchanged.
                            int price = Integer.valueOf(priceValue);
                            int qty = Integer.valueOf(before_count);
                            int total = price * qty;
                            String discountValue = edt_CaseSh_treat_discount.getText().toString();
                            if (!TextUtils.isEmpty(discountValue) && (!discountValue.equals("0"))) {
                                int disc = Integer.valueOf(discountValue);
                                total = total - disc;
                                edt_CaseSh_treat_amount.setText(String.valueOf(total));
                            } else
                                edt_CaseSh_treat_amount.setText(String.valueOf(total));
                        } else
                            edt_CaseSh_treat_amount.setText("");
                    }
                }
            } catch (Exception es) {
                es.printStackTrace();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // With price 50, quantity 3 and discount 20 the amount becomes 130; an empty quantity or
        // empty price leaves the amount as it was.
        @Override
        public void afterTextChanged(Editable s) {
            try {
                String value = s.toString();
                if (!TextUtils.isEmpty(value)) {
                    String pricevalue = edt_CaseSh_treat_price.getText().toString();
                    if (!TextUtils.isEmpty(pricevalue)) {
                        int price = Integer.valueOf(pricevalue);
                        int qty = Integer.valueOf(value);
                        int total = price * qty;
                        String discountValue = edt_CaseSh_treat_discount.getText().toString();
                        if (!TextUtils.isEmpty(discountValue) && (!discountValue.equals("0"))) {
                            int disc = Integer.valueOf(discountValue);
                            total = total - disc;
                            edt_CaseSh_treat_amount.setText(String.valueOf(total));
                        } else
                            edt_CaseSh_treat_amount.setText(String.valueOf(total));
                    }
                }
            } catch (Exception es) {

            }
        }
    };
    /**
     * Recomputes the amount when the discount changes; afterTextChanged holds the result that
     * stays in the field.
     */
    TextWatcher discountChangeLisnter = new TextWatcher() {

        String before_string;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Runs on the old discount text; its value is always replaced by afterTextChanged for
            // the same edit.
            try {
                before_string = s.toString();
                if (!TextUtils.isEmpty(before_string)) {
                    if (!before_string.equals("0")) {
                        String price_s = edt_CaseSh_treat_price.getText().toString();
                        if (!TextUtils.isEmpty(price_s)) {
                            int disc = Integer.valueOf(before_string);
                            int price = Integer.valueOf(price_s);
                            String qtyValue = edt_CaseSh_quantity.getText().toString();
                            if (!TextUtils.isEmpty(qtyValue)) {
                                int qty = Integer.valueOf(qtyValue);
                                price = price * qty;
                            }
                            int total = disc + price;
                            String after_disc_price = String.valueOf(total);
                            if (after_disc_price.contains("-"))
                                after_disc_price = after_disc_price.replace("-", "");
                            edt_CaseSh_treat_amount.setText(String.valueOf(after_disc_price));
                        } else
                            edt_CaseSh_treat_amount.setText("");
                    }
                }
            } catch (Exception es) {
                es.printStackTrace();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Three cases: discount and price present, discount without price, or an empty discount.
        @Override
        public void afterTextChanged(Editable s) {
            try {
                String value = s.toString();
                if (!TextUtils.isEmpty(value)) {
                    String price_s = edt_CaseSh_treat_price.getText().toString();
                    if (!TextUtils.isEmpty(price_s)) {
                        int disc = Integer.valueOf(value);
                        int price = Integer.valueOf(price_s);
                        String qtyValue = edt_CaseSh_quantity.getText().toString();
                        if (!TextUtils.isEmpty(qtyValue)) {
                            int qty = Integer.valueOf(qtyValue);
                            price = price * qty;
                        }
                        // The difference is discount minus the quantity-scaled price and the minus
                        // sign is then stripped; with price 50, quantity 3 and discount 20, 20 -
                        // 150 = -130 becomes 130.
                        int total = disc - price;
                        String after_disc_price = String.valueOf(total);
                        if (after_disc_price.contains("-"))
                            after_disc_price = after_disc_price.replace("-", "");
                        edt_CaseSh_treat_amount.setText(after_disc_price);
                    } else {
                        // With no price the discount text is copied into the amount as is.
                        edt_CaseSh_treat_amount.setText(value);
                    }
                } else {
                    //set treat price to edt amount
                    String qtyValue = edt_CaseSh_quantity.getText().toString();
                    String price_s = edt_CaseSh_treat_price.getText().toString();
                    if (!TextUtils.isEmpty(price_s)) {
                        int price = Integer.valueOf(price_s);
                        if (!TextUtils.isEmpty(qtyValue)) {
                            int qty = Integer.valueOf(qtyValue);
                            price = price * qty;
                        }
                        edt_CaseSh_treat_amount.setText(String.valueOf(price));
                    }
                }
            } catch (Exception es) {

            }
        }
    };
    /**
     * Opens the shared custom view from ApiServiceFactory under the "addCaseSheetTreat" key, with
     * 0 as its last argument.
     */
    View.OnClickListener floatAddTreatListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ApiServiceFactory.showAddMedicaCustomView(dashboardActivity, "addCaseSheetTreat", 0);
        }
    };
    /**
     * Positions come from the adapter built on treatmentList, so the same list gives the picked
     * treatment, which then fills the form.
     */
    CustomItemClickListener itemClickLisnter = new CustomItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Treatment treatment = treatmentList.get(position);
            fillSelectedTreatment(treatment);
        }
    };
}
