/*
 * Builds a new invoice, or edits an existing one, for the patient selected in the hosting
 * DashboardActivity, and sends it to the server. onCreate reads two argument strings that turn on
 * edit mode and decide whether treatments are rebuilt from the stored invoice. onCreateView then
 * fills the form from the activity's edit invoice, or restores or fetches a bill number. The
 * treatment list is shared with the activity. setTreatment draws one row per treatment while
 * summing grandTotal, and the overall discount and tax watchers derive the displayed grand total
 * from that sum. Saving validates the form, joins the treatment columns into pipe-separated
 * strings and posts an add or edit request; on success it stores the invoice locally and restarts
 * the dashboard activity.
 */
package com.app.jitya.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.dbAdapters.PaymentsDbAdapter;
import com.app.jitya.models.InvoiceModel;
import com.app.jitya.models.PatientModel;
import com.app.jitya.models.PaymentsModel;
import com.app.jitya.models.Treatment;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host must be a DashboardActivity that also implements OnFragmentInteractionListener:
 * onCreate casts the activity to DashboardActivity, and onAttach rejects any host without the
 * listener.
 */
public class InvoiceNewFragment extends Fragment {
    /**
     * Argument keys written by newInstance. onCreateView turns on edit mode only when the first
     * equals "isEditInvoice", and onCreate sets modeFromInvDetails only when the second equals
     * "modeFromInvDetails"; any other value leaves the matching mode off.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private Context mContext;
    private View mView;
    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is not
     * attached.
     */
    private OnFragmentInteractionListener mListener;
    //init Views
    private Spinner spn_invoice_mode_payment;
    /**
     * Captured at the current time in initViews and never moved afterwards, so the date picker
     * always opens on that day whatever the date field holds.
     */
    private Calendar calendar;
    private EditText edt_invoice_date;
    private EditText edt_total_amt;
    private EditText edt_paid_amt;
    private EditText edt_invoiceNew_number;
    private LinearLayout lay_invoi_add_treatment;
    private EditText edt_invoiceNewGrandTotal;
    private LinearLayout lay_invoice_treatment_views;
    // Page Info
    private int treatmentListPostition;
    /**
     * Shared with the activity: filled from getInvoiceTreatmentList or rebuilt from the edited
     * invoice, drawn by setTreatment, and read by isValid to build the request columns.
     */
    public List<Treatment> treatmentList;
    private DashboardActivity dashboardActivity;
    /**
     * Running whole-number sum of the net treatment prices, built by setTreatment and adjusted by
     * the row remove handler; the discount and tax watchers read it but never write it.
     */
    private int grandTotal = 0;
    private EditText edt_invoiceNew_discount;
    private EditText edt_invoiceNew_tax;
    private EditText txt_with_Discount;
    private EditText txt_withTax;
    /**
     * Obtained once when the fragment object is built; loadInvoiceNumber and saveInvoice both
     * enqueue clones of calls made from it.
     */
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private ProgressDialog mProgressDialog;
    private boolean isEditInvoice = false;
    private InvoiceModel editInvoiceModel;
    /**
     * Request values copied from the form during saveInvoice just before the add or edit call,
     * then reused to build the InvoiceModel stored on success.
     */
    private String grandTotalAmt;
    private String invoiceNumber;
    private String paidPayment;
    private String invoiceDate;
    private String patientId;
    /**
     * Pipe-joined treatment columns built by isValid. Position i in each column describes the same
     * treatment, so all six must come from one pass over treatmentList.
     */
    private String tId;
    private String tname;
    private String tdoc;
    private String tprice;
    private String tqty;
    private String total;
    private String discount_Oll;
    private String tax_Oll;
    private String status;
    /**
     * Session token read from shared preferences in initViews; null if none is stored.
     */
    private String sessionid;
    private String tdiscount;
    private String modeOfPayment;
    private String appid;
    private EditText edt_invoice_pay_desc;
    private String payDesc;
    private LinearLayout lay_invoicenew_addpayment;
    /**
     * True when the second argument was "modeFromInvDetails"; makes fillEditTreatments rebuild the
     * treatments from the invoice's pipe-joined columns.
     */
    private boolean modeFromInvDetails;
    /**
     * Taken from the edited invoice in fillInVoiceDetails and sent back with the edit request,
     * together with payid.
     */
    private String invoiceId;
    private String payid;
    public InvoiceNewFragment() {
    }

    /**
     * Stores both strings in the argument bundle so they survive re-creation of the fragment;
     * onCreate reads them back.
     */
    public static InvoiceNewFragment newInstance(String param1, String param2) {
        InvoiceNewFragment fragment = new InvoiceNewFragment();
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

        // Only the exact text "modeFromInvDetails" turns this mode on; null or any other value
        // leaves it false.
        if (mParam2 != null) {
            if (mParam2.equals("modeFromInvDetails")) {
                modeFromInvDetails = true;
            }
        }

        // Without this call, onCreateOptionsMenu is not used, so the save item would never appear.
        setHasOptionsMenu(true);
        // Kept for the life of the fragment. Several handlers re-cast getActivity() before use, so
        // they read the current host.
        dashboardActivity = (DashboardActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        mView = inflater.inflate(R.layout.fragment_invoice_new, container, false);

        // Edit mode must be decided before initViews, which reads isEditInvoice to pick the
        // toolbar title and to decide whether the invoice number can be typed.
        if (mParam1 != null && mParam1.equals("isEditInvoice")) {
            isEditInvoice = true;
        } else {
            dashboardActivity.isEditInvoice = false;
        }
        // Must run before any form filling below. It looks up every view that fillInVoiceDetails,
        // setTreatment and loadInvoiceNumber write into, and it reads the session id that
        // loadInvoiceNumber sends.
        initViews();

        // In edit mode the activity supplies the invoice to edit; if it returns none, the form
        // keeps the defaults set by initViews.
        if (isEditInvoice) {
            dashboardActivity.isEditInvoice = true;
            editInvoiceModel = dashboardActivity.getEditInvoiceDetails();
            if (editInvoiceModel != null) {
                fillInVoiceDetails(editInvoiceModel);
            }
        } else {
            dashboardActivity.isEditInvoice = false;
            // An empty number on the activity means no earlier visit fetched one, so a fresh
            // number is requested. Otherwise the fragment is being shown again, and the stored
            // treatments and number are put back without a server call.
            if (TextUtils.isEmpty(dashboardActivity.invoiceNumber)) {
                loadInvoiceNumber();
            } else {
                treatmentList = dashboardActivity.getInvoiceTreatmentList();
                if (treatmentList != null) {
                    setTreatment(treatmentList);
                }
                edt_invoiceNew_number.setText(dashboardActivity.invoiceNumber);
            }
        }
        return mView;
    }

    /**
     * Fills the form from the stored invoice. The add-payment section is hidden because the edit
     * request carries the existing payid instead of a new payment.
     */
    private void fillInVoiceDetails(InvoiceModel invoiceModel) {
        lay_invoicenew_addpayment.setVisibility(View.GONE);
        edt_invoiceNew_number.setText(invoiceModel.getBillno());
        String invoicedate = invoiceModel.getInvoicedate();
        // The stored date is passed through ApiServiceFactory.changeSqlFtoDate before display; the
        // value assigned on the line above is overwritten.
        invoicedate = ApiServiceFactory.changeSqlFtoDate(invoiceModel.getInvoicedate());
        edt_invoice_date.setText(invoicedate);
        edt_total_amt.setText(invoiceModel.getTotal());
        edt_paid_amt.setText(invoiceModel.getPaidPayment());
        // payid and invoiceId are kept in fields because the edit request in saveInvoice sends
        // them back to identify the invoice and its payment.
        payid = invoiceModel.getPayid();
        edt_invoiceNew_tax.setText(invoiceModel.getTax_Oll());
        edt_invoiceNewGrandTotal.setText(invoiceModel.getGrandTotalAmt());
        edt_invoiceNew_discount.setText(invoiceModel.getDiscount_Oll());
        invoiceId = invoiceModel.getId();
        fillEditTreatments(invoiceModel);
    }

    private void fillEditTreatments(InvoiceModel invoiceModel) {
        // Counts the '|' separators in tname. The loop below reads pipeCount + 1 entries from each
        // split array; for example, "A|B" gives pipeCount 1 and two treatments.
        int pipeCount = 0;
        // Re-reads the host activity, so the treatment lists used below come from the current one.
        dashboardActivity = (DashboardActivity) getActivity();
            String tname = invoiceModel.getTname();
            for (int z = 0; z < tname.length(); z++) {
                char dd = tname.charAt(z);
                if (dd == '|') {
                    pipeCount++;
                }
            }

        // Each column of the invoice holds one value per treatment, separated by '|'. Entry treat
        // of every array is combined into one Treatment, so the arrays must line up by position.
        if (modeFromInvDetails) {
            String[] tname_Oll = tname.split("\\|");
            String[] tprice_Oll = invoiceModel.getTcost().split("\\|");
            String[] tdiscount_Oll = invoiceModel.getTdiscount().split("\\|");
            String[] tdocname_Oll = invoiceModel.getTdocname().split("\\|");
            String[] tqty_Oll = invoiceModel.getTquantity().split("\\|");
            String[] tid_Oll = invoiceModel.gettId().split("\\|");
            treatmentList = new ArrayList<>();
            for (int treat = 0; treat <= pipeCount; treat++) {
                Treatment treatmentModel = new Treatment();
                treatmentModel.setName(tname_Oll[treat]);
                // Only quantity and doctor name tolerate a shorter array: a missing quantity is
                // left unset and a missing doctor name becomes an empty string. A missing name,
                // cost, discount or id throws out of this method.
                try {
                    treatmentModel.setQty(tqty_Oll[treat]);
                } catch (Exception e) {
                }
                try {
                    treatmentModel.setDocname(tdocname_Oll[treat]);
                } catch (Exception e) {
                    treatmentModel.setDocname("");
                }
                treatmentModel.setCost(tprice_Oll[treat]);
                treatmentModel.setDiscount(tdiscount_Oll[treat]);
                treatmentModel.setId(tid_Oll[treat]);
                treatmentList.add(treatmentModel);
            }
            // Hands the rebuilt list to the activity, so later screens and later redraws work from
            // the same treatments.
            dashboardActivity.setTreatFromINVDetails(treatmentList);
        }

        // Treatments the activity holds for this invoice are appended after the rebuilt ones, and
        // the combined treatmentList is then drawn.
        List<Treatment> invoiceTreatmentList = dashboardActivity.getInvoiceTreatmentList();
        if (invoiceTreatmentList != null) {
            for (Treatment item : invoiceTreatmentList) {
                treatmentList.add(item);
            }
        }
        if (treatmentList != null) {
            setTreatment(treatmentList);
        }
    }

    private void loadInvoiceNumber() {
        // One-slot array, so the anonymous callback can store the body text in a variable declared
        // outside it.
        final String[] result = new String[1];
        // The dialog cannot be cancelled, so the screen stays blocked until onResponse or
        // onFailure dismisses it.
        mProgressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Loading...Treatments");
        mProgressDialog.show();
        // clone() gives a fresh Retrofit call that has not been executed, because a call object
        // can be enqueued only once.
        Call<ResponseBody> add = apiService.requestInvcoieNumber("invoicenum", sessionid).clone();
        add.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mProgressDialog.dismiss();
                try {
                    // The body is read as text and parsed as JSON. A non-empty "billno" value is
                    // passed to the activity through setInvoiceNumber and shown in the number
                    // field. Any read or parse error is only logged, leaving the field empty for
                    // the user to fill.
                    result[0] = response.body().string().toString();
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result[0]);
                        String number = jsonObject.get("billno").toString();
                        if (number.length() > 0) {
                            dashboardActivity.setInvoiceNumber(number);
                            edt_invoiceNew_number.setText(number);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On a network failure the dialog is dismissed and the error is logged; no message
                // is shown and the number field stays empty.
                mProgressDialog.dismiss();
                t.printStackTrace();
            }
        });
    }

    private void initViews() {
        // Runs from onCreateView, after isEditInvoice has been set and before any field is filled.
        mContext = getActivity();
        SharedPreferences pref = ApiServiceFactory.getPreferences(getActivity());
        // Stored session token, or null when none has been saved; every request in this fragment
        // sends it.
        sessionid = pref.getString("sessionid", null);

        // Makes the activity's toolbar the action bar with an up arrow. Clicks on the arrow arrive
        // in onOptionsItemSelected as android.R.id.home.
        Toolbar toolbar = (Toolbar) dashboardActivity.findViewById(R.id.toolbar);
        dashboardActivity.setSupportActionBar(toolbar);
        ActionBar actionBar = dashboardActivity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (isEditInvoice) {
            toolbar.setTitle("Edit Invoice");
        } else {
            toolbar.setTitle("New Invoice");
        }

        calendar = Calendar.getInstance();
        edt_invoice_date = (EditText) mView.findViewById(R.id.edt_invoice_date);
        // A new form starts on today's date from ApiServiceFactory.getCurrentDate; in edit mode
        // fillInVoiceDetails replaces it.
        String mydate = ApiServiceFactory.getCurrentDate();
        edt_invoice_date.setText(mydate);
        edt_invoice_date.setOnClickListener(invoiceDateListner);

        lay_invoi_add_treatment = (LinearLayout) mView.findViewById(R.id.lay_invoi_add_treatment);
        lay_invoi_add_treatment.setOnClickListener(invoiceAddTreatLisnter);
        spn_invoice_mode_payment = (Spinner) mView.findViewById(R.id.spn_invoice_mode_payment);
        setModeOfPaymentAdatper();

        lay_invoice_treatment_views = (LinearLayout) mView.findViewById(R.id.lay_invoice_treatment_views);
        edt_invoiceNewGrandTotal = (EditText) mView.findViewById(R.id.edt_invoiceNewGrandTotal);
        edt_invoiceNew_discount = (EditText) mView.findViewById(R.id.edt_invoiceNew_discount);
        edt_invoiceNew_tax = (EditText) mView.findViewById(R.id.edt_invoiceNew_tax);
        // These watchers keep the grand total field in step with the overall discount and tax
        // percentages the user types.
        edt_invoiceNew_discount.addTextChangedListener(dicountOverallListner);
        edt_invoiceNew_tax.addTextChangedListener(taxOverallListner);
        txt_with_Discount = (EditText) mView.findViewById(R.id.txt_with_Discount);
        txt_withTax = (EditText) mView.findViewById(R.id.txt_withTax);

        edt_invoiceNew_number = (EditText) mView.findViewById(R.id.edt_invoiceNew_number);
        // In edit mode the bill number identifies the invoice being changed, so it is locked; it
        // is editable only for a new invoice.
        if (isEditInvoice) {
            edt_invoiceNew_number.setEnabled(false);
        } else {
            edt_invoiceNew_number.setEnabled(true);
        }

        edt_total_amt = (EditText) mView.findViewById(R.id.edt_total_amt);
        edt_paid_amt = (EditText) mView.findViewById(R.id.edt_paid_amt);
        lay_invoicenew_addpayment = (LinearLayout) mView.findViewById(R.id.lay_invoicenew_addpayment);
        edt_invoice_pay_desc=(EditText) mView.findViewById(R.id.edt_invoice_pay_desc);

    }

    /**
     * Applies an overall discount percentage to the amount in edt_total_amt. Example: total
     * "Rs.1000.0", grandTotal 1000 and discount "10" put 100.0 in txt_with_Discount and 900 in the
     * grand total field.
     */
    TextWatcher dicountOverallListner = new TextWatcher() {
        // Text of the discount field just before each edit, kept between the before and after
        // callbacks.
        String before_discount;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Before each edit, the grand total field is reset to grandTotal plus the old discount
            // amount. Empty old text skips this step, and text that is not a number throws and is
            // ignored.
            try {
                before_discount = s.toString();
                String attributeValue = edt_total_amt.getText().toString();
                if (!TextUtils.isEmpty(before_discount)) {
                    // setTreatment writes edt_total_amt as "Rs." plus a number, so the prefix is
                    // removed before parsing.
                    Double Amount = Double.parseDouble(attributeValue.contains("Rs.") ? attributeValue.replace("Rs.", "") : attributeValue);
                    Double priceOfDiscount = Amount * Double.parseDouble(before_discount) / 100;
                    int restoredTotal = (int) (grandTotal + Math.round(priceOfDiscount));
                    edt_invoiceNewGrandTotal.setText(String.valueOf(restoredTotal));
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The new discount is rounded to whole units before it is taken off grandTotal.
            // grandTotal itself is not changed, so each edit recomputes the field from grandTotal
            // and the current percentage alone. An empty field leaves the value beforeTextChanged
            // set.
            try {
                String discountString = edt_invoiceNew_discount.getText().toString();
                if (discountString.length() > 0) {
                    String attributeValue = edt_total_amt.getText().toString();
                    if (!TextUtils.isEmpty(discountString)) {
                        Double Amount = Double.parseDouble(attributeValue.contains("Rs.") ? attributeValue.replace("Rs.", "") : attributeValue);
                        Double priceOfDiscount = Amount * Double.parseDouble(discountString) / 100;
                        txt_with_Discount.setText(String.valueOf(priceOfDiscount));
                        int discountedTotal = (int) (grandTotal - Math.round(priceOfDiscount));
                        edt_invoiceNewGrandTotal.setText(String.valueOf(discountedTotal));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Applies an overall tax percentage to the amount in edt_total_amt. Example: total
     * "Rs.1000.0", grandTotal 1000 and tax "5" put 50.0 in txt_withTax and 1050 in the grand total
     * field.
     */
    TextWatcher taxOverallListner = new TextWatcher() {
        String before_tax;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Before each edit, the grand total field is set to grandTotal minus the old tax
            // amount. Empty old text skips this step, and a non-number throws and is ignored.
            try {
                before_tax = s.toString();
                if (!TextUtils.isEmpty(before_tax)) {
                    String attributeValue = edt_total_amt.getText().toString();
                    Double Amount = Double.parseDouble(attributeValue.contains("Rs.") ? attributeValue.replace("Rs.", "") : attributeValue);
                    Double priceOfDiscount = Amount * Double.parseDouble(before_tax) / 100;
                    int restoredTotal = (int) (grandTotal - Math.round(priceOfDiscount));
                    edt_invoiceNewGrandTotal.setText(String.valueOf(restoredTotal));
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The new tax is rounded to whole units and added to grandTotal. Like the discount
            // watcher, it writes only the field, not grandTotal; parse errors are logged and
            // skipped.
            try {
                String taxString = edt_invoiceNew_tax.getText().toString();
                if (taxString.length() > 0) {
                    if (!TextUtils.isEmpty(taxString)) {
                        String attributeValue = edt_total_amt.getText().toString();
                        Double Amount = Double.parseDouble(attributeValue.contains("Rs.") ? attributeValue.replace("Rs.", "") : attributeValue);
                        Double priceOfTax = Amount * Double.parseDouble(taxString) / 100;
                        txt_withTax.setText(String.valueOf(priceOfTax));
                        int taxedTotal = (int) (grandTotal + Math.round(priceOfTax));
                        edt_invoiceNewGrandTotal.setText(String.valueOf(taxedTotal));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener invoiceAddTreatLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Passes code 20 to the activity's updateDisplay, re-casting getActivity() first so
            // the current host is used.
            dashboardActivity = (DashboardActivity) getActivity();
            dashboardActivity.updateDisplay(20);
        }
    };

    /**
     * The date picker reports a zero-based month, so one is added. No zero padding is applied, so
     * day 5 with month index 2 gives "5-3-" followed by the year.
     */
    public class DateListner implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
            String date = day + "-" + (month + 1) + "-" + year;
            edt_invoice_date.setText(date);
        }
    }

    View.OnClickListener invoiceDateListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The picker opens on the day held in calendar, not on the date shown in the field,
            // and is shown through the activity's framework fragment manager.
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DateListner(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    };

    /**
     * Redraws one row per treatment and rebuilds grandTotal. The row count comes from the argument
     * but rows are read from treatmentList, so callers pass treatmentList itself. Quantity, cost
     * and discount must parse as numbers, with an optional '%' on the discount; a bad value throws
     * out of this method. An empty list clears the rows but leaves grandTotal and the total fields
     * as they were.
     */
    public void setTreatment(List<Treatment> treatmentmodels) {
        lay_invoice_treatment_views.removeAllViews();
        for (int i = 0; i < treatmentmodels.size(); i++) {
            // Ends at the last index drawn, which the remove handler later reads in edit mode.
            treatmentListPostition = i;
            Treatment treat = treatmentList.get(i);
            dashboardActivity = (DashboardActivity) getActivity();
            LayoutInflater inflater = LayoutInflater.from(dashboardActivity);
            View view = inflater.inflate(R.layout.item_invoice_selected_treatments, null);
            Toolbar.LayoutParams params1 = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params1);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            ImageView imgV_invoice_treate_remove = (ImageView) view.findViewById(R.id.imgV_invoice_treate_remove);
            TextView txt_item_invoice_treatName = (TextView) view.findViewById(R.id.txt_item_invoice_treatName);
            TextView txt_invoice_qty_price = (TextView) view.findViewById(R.id.txt_invoice_qty_price);
            TextView txt_invoice_treatPrice_discount = (TextView) view.findViewById(R.id.txt_invoice_treatPrice_discount);
            TextView txt_invoice_doc_name = (TextView) view.findViewById(R.id.txt_invoice_doc_name);
            txt_invoice_doc_name.setText(treat.getDocname());
            txt_item_invoice_treatName.setText(treat.getName());
            txt_invoice_qty_price.setText("Rs." + treat.getCost() + " x " + treat.getQty());
            Double Qty = Double.parseDouble(treat.getQty());
            Double price = Double.parseDouble(treat.getCost());
            Double discount = Double.parseDouble(treat.getDiscount().contains("%") ? treat.getDiscount().replace("%", "") : treat.getDiscount());
            // The gross price is cut to a whole number before the discount is taken. Example: cost
            // "250", quantity "2" and discount "10%" give 500, a discount of 50 and a row price of
            // "Rs.450.0".
            double priceMultQty = (int) (Qty * price);
            Double priceOfDiscount = (discount * priceMultQty) / 100;
            txt_invoice_treatPrice_discount.setText("Rs." + String.valueOf(priceMultQty - priceOfDiscount));
            // The first row resets grandTotal, so each redraw sums only the rows it draws.
            if (i == 0) {
                grandTotal = (int) (priceMultQty - priceOfDiscount);
            } else {
                grandTotal += (int) (priceMultQty - priceOfDiscount);
            }
            // Both totals are rewritten after each row, so after the loop they show the sum of all
            // rows. They carry the "Rs." prefix that the watchers and saveInvoice strip.
            edt_invoiceNewGrandTotal.setText("Rs." + String.valueOf(grandTotal) + ".0");
            edt_total_amt.setText("Rs." + String.valueOf(grandTotal) + ".0");
            // The tag holds the row's index in the list at drawing time; in new-invoice mode the
            // handler reads it back to remove that entry.
            imgV_invoice_treate_remove.setTag(i);
            imgV_invoice_treate_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The overall discount and tax are cleared before removal. Setting both
                        // percentage fields to "0.0" fires their watchers, and the totals are
                        // written again further down.
                        String txt_discount = txt_with_Discount.getText().toString();
                        String txt_Tax = txt_withTax.getText().toString();
                        if (!TextUtils.isEmpty(txt_discount)) {
                            grandTotal = (int) Double.parseDouble(txt_discount) + grandTotal;
                            grandTotal = (int) Double.parseDouble(txt_Tax) - grandTotal;
                        }
                        edt_invoiceNew_tax.setText("0.0");
                        edt_invoiceNew_discount.setText("0.0");
                        txt_with_Discount.setText("");
                        txt_withTax.setText("");
                        int index = (Integer) view.getTag();
                        // In edit mode the treatment taken is the one at treatmentListPostition,
                        // and the activity removes it by id. In new-invoice mode the tagged entry
                        // is removed from treatmentList directly.
                        final Treatment treatmentAtPosition = treatmentList.get(treatmentListPostition);
                        if (!TextUtils.isEmpty(treatmentAtPosition.getCost())) {
                            Double Price = Double.parseDouble(treatmentAtPosition.getCost());
                            Double Quantity = Double.parseDouble(treatmentAtPosition.getQty());
                            Double Discount = Double.parseDouble(treat.getDiscount());
                            Double grossPrice = Price * Quantity;
                            Double discount = (grossPrice * Discount) / 100;
                            Double netPrice = (grossPrice - discount);
                            String grandTotalText = String.valueOf(grandTotal);
                            // A negative total loses its sign here. The smaller of total and net
                            // price is then taken from the larger, so the result is never
                            // negative. Example: total 900 and net price 450 leave 450.
                            if (grandTotalText.contains("-")) {
                                grandTotal = Integer.parseInt(grandTotalText.replace("-", ""));
                            }
                            if (grandTotal > netPrice) {
                                grandTotal = (int) (grandTotal - netPrice);
                            } else {
                                grandTotal = (int) (netPrice - grandTotal);
                            }
                        }
                        if (isEditInvoice) {
                            dashboardActivity.removeInvTreatitem(treatmentAtPosition.getId());
                        } else {
                            treatmentList.remove(index);
                        }
                        edt_invoiceNewGrandTotal.setText("Rs." + String.valueOf(grandTotal));
                        edt_total_amt.setText("Rs." + String.valueOf(grandTotal));
                        // After the row view is removed, setTreatment redraws from treatmentList
                        // and, when entries remain, recomputes grandTotal from them. If the list
                        // is empty, the totals written just above stay.
                        if (isEditInvoice) {
                            lay_invoice_treatment_views.removeViewAt(treatmentListPostition);
                            setTreatment(treatmentList);
                        } else {
                            lay_invoice_treatment_views.removeViewAt(index);
                            setTreatment(treatmentList);
                        }
                    } catch (Exception e) {
                        // Any failure, such as a value that does not parse, is logged and the
                        // remaining steps of the removal are skipped.
                        e.printStackTrace();
                    }
                }
            });
            // Rows are added in list order, so a row's position in the layout matches its tag.
            lay_invoice_treatment_views.addView(view, params);
        }
    }

    /**
     * Fills the payment-mode spinner from the payment_Mode_Array string resource; saveInvoice
     * sends the selected text as the mode of payment.
     */
    private void setModeOfPaymentAdatper() {
        ArrayAdapter paymentModeAdapter = new ArrayAdapter(getActivity(), R.layout.spn_custom_dropdown,
                getResources().getStringArray(R.array.payment_Mode_Array));
        paymentModeAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_invoice_mode_payment.setAdapter(paymentModeAdapter);
    }

    /**
     * Forwards a string to the host listener, and does nothing while detached.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_fragment_invoiceadd, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow passes code 5 to the activity's updateDisplay without saving, and the save
        // item runs saveInvoice. Other items go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                dashboardActivity.updateDisplay(5);
                return true;
            case R.id.item_invoice_save:
                saveInvoice();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates the form, then sends an add or edit request. isValid must run first: besides
     * checking the form, it builds the pipe-joined treatment columns and reads the invoice number
     * used below. With no network, a toast is shown and nothing is sent.
     */
    private void saveInvoice() {
        boolean isValid = isValid();
        if (isValid) {
            if (ApiServiceFactory.isNetworkAvailable(mContext)) {
                // Needs a selected patient on the activity; its id is sent with the request and
                // used for the local payment row.
                PatientModel selectedPatientProfileDetails = dashboardActivity.getSelectedPatientProfileDetails();
                patientId = selectedPatientProfileDetails.getPatientid();
                invoiceDate = edt_invoice_date.getText().toString();
                total = edt_total_amt.getText().toString();
                // Totals are shown with a "Rs." prefix, which is removed so that plain numbers are
                // sent.
                if (total.contains("Rs.")) {
                    total = total.replace("Rs.", "");
                }
                grandTotalAmt = edt_invoiceNewGrandTotal.getText().toString();
                if (grandTotalAmt.contains("Rs.")) {
                    grandTotalAmt = grandTotalAmt.replace("Rs.", "");
                }
                modeOfPayment = spn_invoice_mode_payment.getSelectedItem().toString();
                paidPayment = edt_paid_amt.getText().toString();
                discount_Oll = edt_invoiceNew_discount.getText().toString();
                tax_Oll = edt_invoiceNew_tax.getText().toString();

                final String[] result = new String[1];
                // In edit mode the request carries invoiceId and payid, taken from the invoice in
                // fillInVoiceDetails, to identify what is being changed.
                if (isEditInvoice) {
                    mProgressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setMessage("Loading...");
                    mProgressDialog.show();

                    Call<ResponseBody> add = apiService.requestEditInvoice("editinvoice", sessionid, patientId, tname, tdoc, tprice, tqty,
                            tdiscount, total, grandTotalAmt, tax_Oll, discount_Oll, tId, invoiceNumber, paidPayment, invoiceDate, invoiceId, payid).clone();
                    add.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            mProgressDialog.dismiss();
                            InvoiceModel model;
                            try {
                                result[0] = response.body().string().toString();
                                // Success is recognised only by this exact success_msg text. Any
                                // other reply returns after the dialog is dismissed, with no
                                // message and the form left open.
                                if (result[0] == null) {
                                    return;
                                }
                                JSONObject jsonObject = new JSONObject(result[0]);
                                String msg = jsonObject.get("success_msg").toString();
                                if (!msg.equals("Invoice edited succesfully")) {
                                    return;
                                }
                                // The stored model repeats the values just sent, so the local copy
                                // matches the server without another fetch.
                                model = new InvoiceModel();
                                model.setId(invoiceId);
                                model.setPatientId(patientId);
                                model.setBillno(invoiceNumber);
                                model.setTname(tname);
                                model.setTdocname(tdoc);
                                model.setTcost(tprice);
                                model.setTquantity(tqty);
                                model.setTdiscount(tdiscount);
                                model.setTotal(total);
                                model.setGrandTotalAmt(grandTotalAmt);
                                model.setModeOfPayment(modeOfPayment);
                                model.setPaidPayment(paidPayment);
                                model.setDiscount_Oll(discount_Oll);
                                model.setTax_Oll(tax_Oll);
                                model.setInvoicedate(invoiceDate);
                                model.settId(tId);
                                model.setPayid(payid);

                                //edit invoice entry in db
                                InvoiceDbAdapter dbAdapter = new InvoiceDbAdapter(dashboardActivity);
                                dbAdapter.insertOrUpdate(model);

                                ApiServiceFactory.showToast(getActivity(), jsonObject.get("success_msg").toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A failure here returns before the redirect, so the form stays
                                // open.
                                return;
                            }

                            try {
                                //set Patient Details
                                final PatientModel infoModel = dashboardActivity.getSelectedPatientProfileDetails();
                                // The selected patient is saved as JSON through
                                // storeProfileSelect. A new DashboardActivity is then started with
                                // updateDisplay 26, and the current one is finished.
                                Gson gson1 = new Gson();
                                String json1 = gson1.toJson(infoModel, PatientModel.class);
                                ApiServiceFactory.storeProfileSelect(json1.toString(), dashboardActivity);

                                //validate & redirect from activity
                                startActivity(new Intent(dashboardActivity, DashboardActivity.class).putExtra("updateDisplay", 26));
                                dashboardActivity.overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
                                // The edited model and the redirect flag are set on the activity
                                // that is about to finish; errors in this block are ignored.
                                dashboardActivity.setEditInvoiceDetails(model);
                                dashboardActivity.isProfileRedirect=true;
                                dashboardActivity.finish();
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // A network failure shows a short snackbar and keeps the form open for
                            // another try.
                            mProgressDialog.dismiss();
                            View rootView = getActivity().findViewById(android.R.id.content);
                            Snackbar.make(rootView, "error during", Snackbar.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    mProgressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setMessage("Loading...");
                    mProgressDialog.show();
                    // The payment description is read only for a new invoice. It goes into the
                    // local payment row, not into the add request.
                    payDesc=edt_invoice_pay_desc.getText().toString();
                    Call<ResponseBody> add = apiService.requestAddInvoice("addinvoice", sessionid, patientId, invoiceDate, invoiceNumber, tname, tdoc, tprice, tqty,
                            tdiscount, total, grandTotalAmt, modeOfPayment, paidPayment, discount_Oll, tax_Oll, tId).clone();
                    add.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            mProgressDialog.dismiss();
                            try {
                                result[0] = response.body().string().toString();
                                if (result == null) {
                                    return;
                                }
                                JSONObject jsonObject = new JSONObject(result[0]);
                                // The reply must carry a non-empty "ide", used as the new
                                // invoice's id. An empty one returns with the form still open.
                                final String ide = jsonObject.get("ide").toString();
                                if (ide.length() <= 0) {
                                    return;
                                }
                                InvoiceModel model = new InvoiceModel();
                                model.setId(ide);
                                model.setPatientId(patientId);
                                model.setBillno(invoiceNumber);

                                model.setTname(tname);
                                model.setTdocname(tdoc);
                                model.setTcost(tprice);
                                model.setTquantity(tqty);
                                model.setTdiscount(tdiscount);
                                model.setTotal(total);
                                model.setGrandTotalAmt(grandTotalAmt);
                                model.setModeOfPayment(modeOfPayment);
                                model.setPaidPayment(paidPayment);
                                model.setDiscount_Oll(discount_Oll);
                                model.setTax_Oll(tax_Oll);
                                model.setInvoicedate(invoiceDate);
                                model.settId(tId);
                                // payid comes from the reply; a missing key throws and lands in
                                // the error path below.
                                model.setPayid(jsonObject.get("payid").toString());

                                //added invoice entry in db
                                InvoiceDbAdapter dbAdapter = new InvoiceDbAdapter(dashboardActivity);
                                dbAdapter.insertOrUpdate(model);
                                String _payid =jsonObject.get("payid").toString();
                                // A local payment row is written only for a non-empty payid
                                // without '|'; a value containing '|' is skipped.
                                if (_payid != null) {
                                    if (_payid.length() > 0) {
                                        if (!_payid.contains("|")) {
                                            PaymentsDbAdapter paymentDbAdapter = new PaymentsDbAdapter();
                                            PaymentsModel paymodel = new PaymentsModel();
                                            paymodel.setPaidPayment(paidPayment);
                                            paymodel.setPatientId(selectedPatientProfileDetails.getPatientid());
                                            paymodel.setPayid(jsonObject.get("payid").toString());
                                            paymodel.setModeOfPayment(modeOfPayment);
                                            paymodel.setDate(invoiceDate);
                                            paymodel.setDesc(payDesc);
                                            paymodel.setBillno(invoiceNumber);
                                            paymentDbAdapter.insertOrUpdate(paymodel);
                                        }
                                    }
                                }

                                String msg = jsonObject.get("success_msg").toString();
                                ApiServiceFactory.showToast(mContext, msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // On any error the reply is parsed again to show its "error"
                                // field. If that also fails, a generic toast is shown; then a
                                // snackbar appears and the method returns without redirecting.
                                try {
                                    JSONObject object = new JSONObject(result[0]);
                                    ApiServiceFactory.showToast(getActivity(), object.get("error").toString());
                                } catch (Exception f) {
                                    ApiServiceFactory.showToast(getActivity(), "error during");
                                }
                                mProgressDialog.dismiss();
                                e.printStackTrace();
                                View rootView = getActivity().findViewById(android.R.id.content);
                                Snackbar.make(rootView, "error during", Snackbar.LENGTH_SHORT).show();
                                return;
                            }
                            try {
                                //set Patient Details
                                final PatientModel infoModel = dashboardActivity.getSelectedPatientProfileDetails();
                                // As in edit mode, the patient is stored as JSON and the activity
                                // is restarted with updateDisplay 26; failures in this block are
                                // ignored.
                                Gson gson1 = new Gson();
                                String json1 = gson1.toJson(infoModel, PatientModel.class);
                                ApiServiceFactory.storeProfileSelect(json1.toString(), dashboardActivity);

                                //validate & redirect from activity
                                startActivity(new Intent(dashboardActivity, DashboardActivity.class).putExtra("updateDisplay", 26));
                                dashboardActivity.overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
                                dashboardActivity.finish();
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // A network failure dismisses the dialog and shows a short snackbar;
                            // the form stays open.
                            mProgressDialog.dismiss();
                            View rootView = getActivity().findViewById(android.R.id.content);
                            Snackbar.make(rootView, "error during", Snackbar.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                // Without a connection nothing is sent, and the form keeps its values.
                ApiServiceFactory.showToast(mContext, getString(R.string.msg_connect_internet));
            }
        }
    }

    /**
     * Checks that at least one treatment is listed and the invoice number is not empty, showing a
     * toast for each missing part; returns true only when both hold. As a side effect it reads
     * invoiceNumber and joins each treatment's id, name, doctor name, quantity, cost and discount
     * into '|'-separated fields.
     */
    private boolean isValid() {
        boolean treatment = false;
        boolean invoiceNo = false;

        invoiceNumber = edt_invoiceNew_number.getText().toString();
        if (treatmentList != null) {
            if (treatmentList.size() > 0) {
                // The first item starts each column and later items are added after a '|', so
                // entry order matches treatmentList order.
                for (Treatment item : treatmentList) {
                    if (TextUtils.isEmpty(tId)) {
                        tId = item.getId();
                    } else {
                        tId += "|" + item.getId();
                    }

                    if (TextUtils.isEmpty(tname)) {
                        tname = item.getName();
                    } else {
                        tname += "|" + item.getName();
                    }

                    if (TextUtils.isEmpty(tdoc)) {
                        tdoc = item.getDocname();
                    } else {
                        tdoc += "|" + item.getDocname();
                    }

                    if (TextUtils.isEmpty(tqty)) {
                        tqty = item.getQty();
                    } else {
                        tqty += "|" + item.getQty();
                    }

                    if (TextUtils.isEmpty(tprice)) {
                        tprice = item.getCost();
                    } else {
                        tprice += "|" + item.getCost();
                    }

                    if (TextUtils.isEmpty(tdiscount)) {
                        tdiscount = item.getDiscount();
                    } else {
                        tdiscount += "|" + item.getDiscount();
                    }
                }
                // A trailing '|' is added to every column, but to tId only when more than one
                // treatment is listed. Example: ids 3 and 7 named A and B give tId "3|7|" and
                // tname "A|B|"; one treatment with id 3 named A gives tId "3" and tname "A|".
                if (tId.contains("|")) {
                    tId += "|";
                    tname += "|";
                    tdoc += "|";
                    tqty += "|";
                    tprice += "|";
                    tdiscount += "|";
                } else {
                    tname += "|";
                    tdoc += "|";
                    tqty += "|";
                    tprice += "|";
                    tdiscount += "|";
                }
                treatment = true;
            } else {
                ApiServiceFactory.showToast(mContext, "Add Treatment");
            }
        } else {
            ApiServiceFactory.showToast(mContext, "Add Treatment");
        }
        if (!TextUtils.isEmpty(invoiceNumber)) {
            invoiceNo = true;
        } else {
            ApiServiceFactory.showToast(mContext, "Invoice Number is Required");
        }

        // Both checks run even when the first fails, so a form missing both shows two toasts.
        if (treatment && invoiceNo) {
            return true;
        }
        return false;
    }
}
