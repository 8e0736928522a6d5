/*
 * Shows one stored invoice for the patient currently selected in DashboardActivity: the invoice
 * and patient come from the activity, payments come from the local payments table, and the screen
 * lists each payment row, the totals, the balance, a status label and one row per treatment.
 * initViews fills the payments first because that pass builds totalPaidAmount, which
 * fillInVoiceDetails then reads to work out the balance and status. The options menu routes to
 * edit, email, SMS, delete, print and add-payment actions. Deleting, printing and the reminders
 * are Retrofit calls sent with the stored session id, and local rows are removed only after the
 * server replies with the exact success text. Printing fetches HTML from the server, loads it into
 * an off-screen WebView and creates the print job only once that page has finished loading.
 */
package com.app.jitya.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.dbAdapters.ClidetailsDbAdapter;
import com.app.jitya.dbAdapters.PaymentsDbAdapter;
import com.app.jitya.models.Clidetail;
import com.app.jitya.models.InvoiceModel;
import com.app.jitya.models.PatientModel;
import com.app.jitya.models.PaymentsModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutionException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InvoiceDetailsFragment extends Fragment {
    /**
     * Keys under which newInstance stores the two strings in the arguments bundle and onCreate
     * reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int REQUEST_WRITE_STORAGE = 112;
    private InvoiceModel editInvoiceModel;
    private PatientModel patientModel;
    private AlertDialog mAlertDialog;
    private View mView;
    private DashboardActivity dashboardActivity;
    /**
     * One API client is taken when the fragment object is constructed and is shared by every
     * remote request below.
     */
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    /**
     * Read from preferences in initViews and sent with each request; it is null when no
     * "sessionid" entry is stored.
     */
    private String sessionId;
    private ProgressDialog mProgressDialog;
    /**
     * Set by FileDownloader.downloadFile to the last opened HTTP stream and returned by it when an
     * exception stops the copy.
     */
    private InputStream fileInputStream;
    private WebView myWebView;
    /**
     * Sum of the payment amounts in whole units; it starts at 0, is built by fillPaymentsItem and
     * then reassigned by fillInVoiceDetails.
     */
    private int totalPaidAmount;


    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private TextView txt_invoice_date;
    private TextView txt_invoice_number;
    private TextView txt_payment_status;
    private TextView txt_invoice_p_name;
    private TextView txt_invoice_ballance;
    private LinearLayout lay_treat_views;
    private TextView txt_invoice_deta_total;
    private TextView txt_invoice_deta_paid;
    private LinearLayout lay_payments_content;
    private LinearLayout lay_item_payment_views;
    private TextView txt_payment_no_header;
    private TextView txt_invoice_tname;
    private TextView txt_invoice_name;
    private TextView txt_invoice_overallDiscount;
    private TextView txt_invoice_overallTax;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * arguments go through newInstance instead.
     */
    public InvoiceDetailsFragment() {
    }

    /**
     * Puts both strings in the arguments bundle rather than in fields, so they are still there
     * when the framework recreates the fragment.
     */
    public static InvoiceDetailsFragment newInstance(String param1, String param2) {
        InvoiceDetailsFragment fragment = new InvoiceDetailsFragment();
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
        // The cast ties this fragment to DashboardActivity as its host; any other host activity
        // makes this line throw ClassCastException.
        dashboardActivity = (DashboardActivity) getActivity();
        // Without this call onCreateOptionsMenu and onOptionsItemSelected would never run for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_invoice_details, container, false);

        // initViews looks up every child view inside mView, so it must run after mView is
        // assigned.
        initViews();

        return mView;
    }

    /**
     * Reads the session id, sets up the toolbar with an up arrow, takes the invoice and patient
     * held by the activity, binds the views and then fills the screen.
     */
    private void initViews() {
        SharedPreferences preferences = ApiServiceFactory.getPreferences(getActivity());
        sessionId = preferences.getString("sessionid", null);

        Toolbar toolbar = (Toolbar) dashboardActivity.findViewById(R.id.toolbar);
        dashboardActivity.setSupportActionBar(toolbar);
        dashboardActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Invoice");

        // Both models are whatever the activity holds at this moment; patientModel is read again
        // later by fillInVoiceDetails and by both reminder requests.
        editInvoiceModel = dashboardActivity.getEditInvoiceDetails();
        patientModel = dashboardActivity.getSelectedPatientProfileDetails();
        txt_invoice_date = (TextView) mView.findViewById(R.id.txt_invoice_date);
        txt_invoice_number = (TextView) mView.findViewById(R.id.txt_invoice_number);
        txt_payment_status = (TextView) mView.findViewById(R.id.txt_payment_status);
        txt_invoice_p_name = (TextView) mView.findViewById(R.id.txt_invoice_p_name);
        txt_invoice_ballance = (TextView) mView.findViewById(R.id.txt_invoice_ballance);
        lay_treat_views = (LinearLayout) mView.findViewById(R.id.lay_treat_views);
        txt_invoice_deta_total = (TextView) mView.findViewById(R.id.txt_invoice_deta_total);
        txt_invoice_deta_paid = (TextView) mView.findViewById(R.id.txt_invoice_deta_paid);
        txt_invoice_ballance = (TextView) mView.findViewById(R.id.txt_invoice_ballance);
        lay_payments_content = (LinearLayout) mView.findViewById(R.id.lay_payments_headerview);
        lay_item_payment_views = (LinearLayout) mView.findViewById(R.id.lay_item_payment_views);
        txt_payment_no_header = (TextView) mView.findViewById(R.id.txt_payment_no_header);
        txt_invoice_overallDiscount = (TextView) mView.findViewById(R.id.txt_invoice_overallDiscount);
        txt_invoice_overallTax = (TextView) mView.findViewById(R.id.txt_invoice_overallTax);

        // Must come before fillInVoiceDetails: it totals the payments into totalPaidAmount, which
        // the invoice pass uses for paid amount, balance and status.
        fillPaymentsItem();

        if(editInvoiceModel !=null){
            fillInVoiceDetails(editInvoiceModel);
        }


    }

    /**
     * Loads the payments for this invoice's bill number, inflates one clickable row per payment
     * that has a pay id, adds its amount to totalPaidAmount, and shows the "no payments" header
     * when no row was added.
     */
    private void fillPaymentsItem() {
        PaymentsDbAdapter paymentsDbAdapter = new PaymentsDbAdapter();
        List<PaymentsModel> paymentList = paymentsDbAdapter.getpPaymentsList(editInvoiceModel.getBillno());

        for (PaymentsModel paymentsModel : paymentList) {
            // Entries with a null or empty pay id get no row and are not added to the paid total.
            if(!TextUtils.isEmpty(paymentsModel.getPayid())) {
                LinearLayout.LayoutParams layoutParams;
                LayoutInflater inflater = LayoutInflater.from(dashboardActivity);
                View addView = inflater.inflate(R.layout.item_invoice_payments, null);
                // These params are replaced: addView below passes the LinearLayout params, which
                // become the row's params.
                addView.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                TextView txt_item_paymentdate = (TextView) addView.findViewById(R.id.txt_item_paymentdate);
                TextView txt_item_payment = (TextView) addView.findViewById(R.id.txt_item_payment);
                TextView txt_itme_payment_status = (TextView) addView.findViewById(R.id.txt_itme_payment_status);
                final TextView txt_item_paymentDescHead = (TextView) addView.findViewById(R.id.txt_item_paymentDescHead);
                final TextView txt_item_paymentDesc = (TextView) addView.findViewById(R.id.txt_item_paymentDesc);

                String desc = paymentsModel.getDesc();
                // The description label and its header are both hidden together, so an empty
                // description leaves no blank heading.
                if (TextUtils.isEmpty(desc)) {
                    txt_item_paymentDescHead.setVisibility(View.GONE);
                    txt_item_paymentDesc.setVisibility(View.GONE);
                } else {
                    txt_item_paymentDescHead.setVisibility(View.VISIBLE);
                    txt_item_paymentDesc.setVisibility(View.VISIBLE);
                    txt_item_paymentDesc.setText(desc);
                }
                // The row carries its own PaymentsModel, so the click handler reads the payment
                // from the clicked view rather than from the loop variable.
                addView.setTag(paymentsModel);
                addView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final PaymentsModel paymentsModel1 = (PaymentsModel) view.getTag();
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                        View promptsView = inflater.inflate(R.layout.dialog_cus_payment_edit_delete, null);
                        alert.setView(promptsView);

                        Button btn_edit_payment = (Button) promptsView.findViewById(R.id.btn_edit_payment);
                        Button btn_delete_payment = (Button) promptsView.findViewById(R.id.btn_delete_payment);

                        btn_edit_payment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // mAlertDialog is assigned further down, before show(), so by the
                                // time a button can be tapped it refers to this same dialog.
                                mAlertDialog.dismiss();
                                // The payment is set on the activity before updateDisplay(28)
                                // runs, so it is already in place when the display changes.
                                dashboardActivity.setEditPayment(paymentsModel1);
                                dashboardActivity.updateDisplay(28);
                            }
                        });
                        btn_delete_payment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mAlertDialog.dismiss();
                                delePayment(paymentsModel1);
                            }
                        });

                        mAlertDialog = alert.create();
                        // A transparent window background lets the custom dialog layout draw its
                        // own background and corners.
                        mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        mAlertDialog.show();
                    }
                });
                txt_item_paymentdate.setText(paymentsModel.getDate());
                txt_item_payment.setText("Rs." + paymentsModel.getPaidPayment());
                txt_itme_payment_status.setText(paymentsModel.getModeOfPayment());

                // The first non-empty amount is assigned and every later one is added. For amounts
                // "200" then "300": the total is 0 so it becomes 200, then 200 > 0 so it becomes
                // 500. Integer.valueOf accepts only whole numbers, so an amount such as "150.50"
                // throws NumberFormatException here.
                if (totalPaidAmount > 0) {
                    totalPaidAmount += Integer.valueOf(paymentsModel.getPaidPayment());
                } else {
                    String payment_totalAmount = paymentsModel.getPaidPayment();
                    if (payment_totalAmount != null) {
                        if (payment_totalAmount.length() > 0) {
                            totalPaidAmount = Integer.valueOf(paymentsModel.getPaidPayment());
                        }
                    }
                }
                lay_item_payment_views.addView(addView, layoutParams);
            }
        }

        // The header shows either when the query returned nothing or when every returned entry has
        // an empty pay id, which matches the rows skipped above.
        if (paymentList.size() == 0) {
            txt_payment_no_header.setVisibility(View.VISIBLE);
        } else {
            boolean empty = true;
            for (PaymentsModel paymentsModel : paymentList) {
                if (paymentsModel.getPayid().equals("")) {

                } else {
                    empty = false;
                }
            }
            if (empty == true) {
                txt_payment_no_header.setVisibility(View.VISIBLE);
            } else {
                txt_payment_no_header.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks for confirmation and, on YES and with a network connection, asks the server to delete
     * the payment. Only when the reply's success_msg equals the exact expected text is the local
     * row deleted and updateDisplay(25) called. A failed call or a different reply leaves
     * everything unchanged and shows nothing.
     */
    private void delePayment(final PaymentsModel paymentsModel) {
        new MaterialDialog.Builder(getActivity())
                .title("Payments")
                .titleColor(Color.BLACK)
                .contentColor(Color.BLACK)
                .backgroundColor(Color.WHITE)
                .content("Are you sure want to delete?")
                .positiveText("YES")
                .negativeText("CANCEL")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The endpoint name goes to the API as the first argument, the same
                        // pattern as the other requests in this class.
                        String tableName = "deletepayment";
                        if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                            SharedPreferences preferences = ApiServiceFactory.getPreferences(getActivity());
                            // The session id is read again from preferences here instead of using
                            // the value cached by initViews.
                            sessionId = preferences.getString("sessionid", null);
                            // A one-element array lets the anonymous callback store a value, since
                            // captured local variables must be effectively final.
                            final String[] result = new String[1];
                            Call<ResponseBody> request = apiService.requestDeletPayment(tableName, sessionId,
                                    paymentsModel.getPatientId(), paymentsModel.getPayid());
                            // A Retrofit Call can be executed only once, so a fresh clone is
                            // enqueued; the callback runs later, on the main thread on Android.
                            request.clone().enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    try {
                                        // For a non-2xx response Retrofit returns a null body, so
                                        // the exception that follows ends up in the catch below
                                        // and no local delete happens.
                                        result[0] = response.body().string().toString();
                                        if (result[0] != null) {
                                            JSONObject jsonObject = new JSONObject(result[0]);
                                            // get throws JSONException when success_msg is
                                            // missing, which the catch also absorbs; any other
                                            // message text is treated as not deleted.
                                            if(jsonObject.get("success_msg").equals("Payment deleted succesfully")){
                                                PaymentsDbAdapter tablePaymentsAdapter = new PaymentsDbAdapter();
                                                // The local row is removed only after the server has
                                                // confirmed the delete, so local and remote data
                                                // stay in step.
                                                tablePaymentsAdapter.deletePayment(paymentsModel.getPayid());
                                                dashboardActivity.updateDisplay(25);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                }
                            });
                        } else {
                            ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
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
     * Fills the header fields, total, paid, balance and status label, the overall discount and
     * tax, and one row per treatment decoded from the invoice's '|' separated fields.
     */
    private void fillInVoiceDetails(InvoiceModel editInvoiceModel) {

        txt_invoice_number.setText("# " + editInvoiceModel.getBillno());
        String invoicedate = editInvoiceModel.getInvoicedate();

        if(!TextUtils.isEmpty(invoicedate)){
             invoicedate = ApiServiceFactory.changeDateMonthString(invoicedate);
            invoicedate = ApiServiceFactory.changeDateMonthString(invoicedate);
            txt_invoice_date.setText(invoicedate);
        }
        // The title is set even when the date is empty, in which case it receives that unconverted
        // empty or null value.
        dashboardActivity.getSupportActionBar().setTitle(invoicedate);

        txt_invoice_p_name.setText(patientModel.getName());

        // Taken from the total built by fillPaymentsItem, so that method must have run first.
        String paidPayment = String.valueOf(totalPaidAmount);
        double totalAmount = 0.0;

        // The stored grand total may carry an "Rs." prefix, which is stripped before parsing; any
        // other non-numeric text makes parseDouble throw.
        if(editInvoiceModel.getGrandTotalAmt().contains("Rs.")){
              String actualamount = editInvoiceModel.getGrandTotalAmt().replace("Rs.","");
                totalAmount = Double.parseDouble(actualamount);
        }else{
            totalAmount = Double.parseDouble(editInvoiceModel.getGrandTotalAmt());
        }

        // The total is displayed before the discount is subtracted, e.g. "1000" shows as
        // "Rs.1000.0" because the double is printed with its decimal part.
        txt_invoice_deta_total.setText("Rs." + String.valueOf(totalAmount));

        String overallDiscount = editInvoiceModel.getDiscount_Oll();
        if (!TextUtils.isEmpty(overallDiscount)) {
            // From here totalAmount is the amount due, e.g. 1000 - 100 = 900, and balance and
            // status are measured against that. The discount is parsed as a plain number.
            totalAmount = totalAmount-Double.valueOf(Double.parseDouble(overallDiscount));
        }

        int splitCount = 0;
        int paidAmount = 0;

        // Paid amounts may be stored as a '|' separated list; sum them up
        for (int i = 0; i < paidPayment.length(); i++) {
            char ch = paidPayment.charAt(i);
            if (ch == '|') {
                splitCount = splitCount + 1;
            }
        }

        if (splitCount > 0) {
            String[] arrSplit = paidPayment.split("\\|");
            // The bound is inclusive because n separators give n + 1 parts: "200|300" has
            // splitCount 1, indexes 0 and 1, sum 500.
            for (int i = 0; i <= splitCount; i++) {
                if (i == 0) {
                    paidAmount = Integer.parseInt(arrSplit[i]);
                } else {
                    paidAmount += Integer.parseInt(arrSplit[i]);
                }
            }
        }
        // A zero sum means no '|' list was found, so the whole string is parsed as one number; a
        // failed parse leaves totalPaidAmount unchanged.
        if (paidAmount == 0) {
            if (!paidPayment.equals("")) {
                try {
                    totalPaidAmount = Integer.valueOf(paidPayment);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            totalPaidAmount = paidAmount;
        }

        int balAmount = 0;
        boolean isBalance = false;
        // A balance is computed only when something is due and something has been paid. If nothing
        // has been paid, the stored grand total text is shown after an "Rs." prefix.
        if (totalAmount > 0) {
            if (totalPaidAmount > 0) {
                txt_invoice_deta_paid.setText("Rs." + totalPaidAmount);
                // The int cast truncates toward zero: due 900.5 and paid 500 gives -400.5, stored
                // as -400.
                balAmount = (int) (totalPaidAmount - totalAmount);
                isBalance = true;

                // The sign is stripped for display, so owing 400 and overpaying 400 both read
                // "Rs.400"; the status label below tells them apart.
                String amount = String.valueOf(balAmount);
                if(String.valueOf(balAmount).contains("-")){
                    amount = String.valueOf(balAmount).replace("-","");
                }else {
                    amount = String.valueOf(balAmount);
                }


                txt_invoice_ballance.setText("Rs." +amount);
            } else {

                txt_invoice_ballance.setText("Rs." + editInvoiceModel.getGrandTotalAmt());
            }
        }

        // Status order: nothing paid is "Unpaid"; a balance that truncates to 0 is "Paid";
        // otherwise paid above due is "Paid in Advance" and paid below due is "Partly Paid".
        // Because of truncation, paid 900 against 900.5 due counts as "Paid". When nothing is due
        // but something is paid, isBalance stays false and the advance branch is taken.
        if (totalPaidAmount == 0) {
            txt_payment_status.setText("Unpaid");
            txt_payment_status.setBackgroundResource(R.color.color_red);
            txt_payment_status.setTextColor(Color.WHITE);
        } else if (isBalance == true && balAmount == 0) {
            txt_payment_status.setText("Paid");
            txt_payment_status.setBackgroundResource(R.color.color_green);
            txt_payment_status.setTextColor(Color.WHITE);
            txt_invoice_ballance.setText("-");
        } else {
            if (totalPaidAmount > totalAmount) {
                txt_payment_status.setText("Paid in Advance");
                txt_payment_status.setBackgroundResource(R.color.color_green);
                txt_payment_status.setTextColor(Color.WHITE);
                txt_invoice_ballance.setText("-");
            } else if (totalPaidAmount < totalAmount) {
                txt_payment_status.setText("Partly Paid");
                txt_payment_status.setBackgroundResource(R.color.color_orange);
                txt_payment_status.setTextColor(Color.WHITE);
            }
        }

        String discountOverAll = editInvoiceModel.getDiscount_Oll();
        String taxOverAll = editInvoiceModel.getTax_Oll();

        // Raw stored strings are shown. INVISIBLE, unlike GONE, keeps the empty field's space in
        // the layout.
        if (!TextUtils.isEmpty(discountOverAll)) {
            txt_invoice_overallDiscount.setVisibility(View.VISIBLE);
            txt_invoice_overallDiscount.setText(discountOverAll);
        } else {
            txt_invoice_overallDiscount.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(taxOverAll)) {
            txt_invoice_overallTax.setVisibility(View.VISIBLE);
            txt_invoice_overallTax.setText(taxOverAll);
        } else {
            txt_invoice_overallTax.setVisibility(View.INVISIBLE);
        }

        // Separators in the treatment names give the row count: "Cleaning|Filling" has one '|', so
        // two rows are built.
        int count = 0;
        String tname = editInvoiceModel.getTname();
        for (int i = 0; i < tname.length(); i++) {
            char ch = tname.charAt(i);
            if (ch == '|') {
                count = count + 1;
            }
        }
        // Cost, discount, doctor and quantity are parallel lists read with the same index as the
        // names. String.split drops trailing empty parts, so a shorter list makes an index throw,
        // and the catch below then stops the remaining rows while keeping those already added.
        String[] arr_t_name = tname.split("\\|");
        String[] arr_t_cost = editInvoiceModel.getTcost().split("\\|");
        String[] arr_t_discount = editInvoiceModel.getTdiscount().split("\\|");
        String[] arr_t_docName = editInvoiceModel.getTdocname().split("\\|");

        String[] arr_t_quantity = editInvoiceModel.getTquantity().split("\\|");
        try {
            for (int i = 0; i <= count; i++) {
                LinearLayout.LayoutParams layoutParams;
                LayoutInflater inflater = LayoutInflater.from(dashboardActivity);
                View addView = inflater.inflate(R.layout.item_invoice_selected_treatments, null);
                addView.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                LinearLayout lay_remove_treatment = (LinearLayout) addView.findViewById(R.id.lay_remove_treatment);
                TextView txt_item_invoice_treatName = (TextView) addView.findViewById(R.id.txt_item_invoice_treatName);
                TextView txt_invoice_qty_price = (TextView) addView.findViewById(R.id.txt_invoice_qty_price);
                TextView txt_invoice_treatPrice_discount = (TextView) addView.findViewById(R.id.txt_invoice_treatPrice_discount);
                TextView txt_invoice_doc_name = (TextView) addView.findViewById(R.id.txt_invoice_doc_name);

                // Rows here are read-only, so the control for removing a treatment is hidden.
                lay_remove_treatment.setVisibility(View.GONE);
                txt_invoice_doc_name.setText(arr_t_docName[i]);
                txt_item_invoice_treatName.setText(arr_t_name[i]);
                txt_invoice_qty_price.setText("Rs." + arr_t_cost[i] + " x " + arr_t_quantity[i]);


                Double t_quantity = Double.parseDouble(arr_t_quantity[i]);
                Double t_cost = Double.parseDouble(arr_t_cost[i]);

                Double discount = 0.0;

                // A "%" sign is stripped and the number is used as a percentage either way: cost
                // 500, quantity 2 and discount "10%" or "10" give 1000 - 100 = "Rs.900.0".
                if(arr_t_discount[i].contains("%")){

                    String arr_discount_percentage = arr_t_discount[i].replace("%","");
                     discount = Double.parseDouble(arr_discount_percentage);
                }else{
                    discount = Double.parseDouble(arr_t_discount[i]);
                }

                Double payment_tAmount = t_quantity*t_cost;
                Double calculateDiscount = payment_tAmount * discount/100;
                txt_invoice_treatPrice_discount.setText("Rs."+String.valueOf(payment_tAmount-calculateDiscount));

                lay_treat_views.addView(addView, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards to the host only while it is attached; after onDetach this does nothing.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host must implement OnFragmentInteractionListener; attaching to any other context throws
     * immediately.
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_invoice_details, menu);
        String role3 = ApiServiceFactory.getRole(3);
        if (!TextUtils.isEmpty(role3)) {
            String str[] = role3.split("-");
            if (str[1].equals("0")) {
                menu.findItem(R.id.item_invoice_edit).setVisible(false);
            }
        }
        String del_role3 = ApiServiceFactory.getRole(3);
        if (!TextUtils.isEmpty(del_role3)) {
            String str[] = del_role3.split("-");
            if (str[2].equals("0")) {
                menu.findItem(R.id.item_invoice_delete).setVisible(false);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Every item handled here returns true to consume the event. Print is the only action checked
     * for a network connection here; the others check inside their own dialogs, or not at all.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.item_invoice_edit:
                editInvoice();
                return true;

            case R.id.item_invoice_email:
                sendEmailReminder();
                return true;
            case R.id.item_invoice_delete:
                deleteInvoice();
                return true;
            case R.id.item_invoice_print:
                if(ApiServiceFactory.isNetworkAvailable(getActivity())) {
                    doPrint();
                }else{
                    ApiServiceFactory.showToast(getActivity(),getString(R.string.msg_connect_internet));
                }
                return true;
            case R.id.item_invoice_reminder:
                sendSmsReminder();
                return true;
            case R.id.item_invoice_AddPayment:
                dashboardActivity.updateDisplay(27);
                return true;

            case android.R.id.home:

                dashboardActivity.updateDisplay(5);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Shows a non-cancelable progress dialog, asks the server to generate the invoice HTML, and
     * hands the "html" field of the reply to printJob. The dialog is dismissed on both response
     * and failure, before the body is read.
     */
    private void doPrint() {
        mProgressDialog = new ProgressDialog(dashboardActivity,
                R.style.customProgressDialog);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();


        String tableName = "generatepdf";
        String patientid = editInvoiceModel.getPatientId();
        Call<ResponseBody> request = apiService.requestGeneratePdf(tableName,sessionId, editInvoiceModel.getId(),patientid);
        request.clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mProgressDialog.dismiss();
                try {
                    String result = response.body().string().toString();
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        // get throws when the "html" key is missing, so a reply without it prints
                        // nothing and the exception is only logged.
                        String htmlString = jsonObject.get("html").toString();
                        if(htmlString != null && htmlString.length()>0) {
                            printJob(htmlString);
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
    /**
     * get() makes the caller wait until the background download has finished, so this method
     * returns only after the file is written or the attempt has failed.
     */
    public void download(String url) {

        try {
            String fileName = "invoice.pdf";
            new InvoiceDetailsFragment.DownloadFile().execute(url, fileName).get();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows a progress dialog, downloads into a file under a "Jithya" folder in external storage
     * on a background thread, then dismisses the dialog. The dialog is stored in the shared
     * mProgressDialog field, replacing any earlier one.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {
        String filepath;
        String url;
        String storagefilePath;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(dashboardActivity,
                    R.style.customProgressDialog);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setCancelable(false);
            if (!mProgressDialog.isShowing())
                mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(String... strings) {
            String fileUrl = strings[0];
            String fileName = strings[1];
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(extStorageDirectory + "/" + "Jithya");
            // mkdir creates only this last folder level; its result is not checked, so a failed
            // create shows up later as an exception when the file is opened.
            if (!folder.exists()) {
                folder.mkdir();
            }
            File file = new File(folder, fileName);

            try {
                // createNewFile returns false when the file already exists; the output stream
                // opened later overwrites it anyway.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileDownloader downloader = new FileDownloader();
            downloader.downloadFile(fileUrl, file);
            storagefilePath = file.getAbsolutePath();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
        }
    }

    /**
     * Copies an HTTP response body into the given file through a 1 MiB buffer (1048576 = 1024 *
     * 1024 bytes) and returns the response stream, which is also stored in the fragment's
     * fileInputStream field.
     */
    public class FileDownloader {

        private static final int MEGABYTE = 1048576;

        public FileDownloader() {
        }

        public InputStream downloadFile(String fileUrl, File directory) {
            try {
                URL url = new URL(fileUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                fileInputStream = inputStream;
                FileOutputStream fileOutputStream = new FileOutputStream(directory);


                byte[] buffer = new byte[MEGABYTE];
                int bufferLength = 0;

                // read returns -1 at the end of the stream, which ends the loop; each pass writes
                // only the bytes actually read.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, bufferLength);
                }
                fileOutputStream.close();
                return inputStream;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after a caught exception; it returns whatever stream the field holds,
            // which may be from this call, an earlier call or null.
            return fileInputStream;
        }
    }

    /**
     * Returns the PrintJob handle from PrintManager; the caller in this class does not keep it.
     */
    private PrintJob print(String jobName, PrintDocumentAdapter documentAdapter,
                           PrintAttributes attributes) {
        // Get a print manager instance
        PrintManager printManager = (PrintManager) getActivity()
                .getSystemService(Context.PRINT_SERVICE);

        // start a service for monitoring the print job tracking
        getActivity().startService(new Intent(getActivity(), PrintJobMonitorService.class));

        // Create a print job with name and adapter instance
        return printManager.print(jobName, documentAdapter,
                attributes);

    }

    /**
     * Builds a WebView that is never added to the layout, loads the server HTML into it, and once
     * loading finishes creates a print adapter from that page and starts a print job named
     * "Invoice PDF".
     */
    public void printJob(String htmlString) {
           String jobName = "Invoice PDF";
        WebView webView =  new WebView(getActivity());

        // Held until the page has loaded; the print job is made only then.
        myWebView = webView;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                PrintDocumentAdapter printAdapter = null;

                // The no-argument createPrintDocumentAdapter exists from KITKAT on; since both
                // checks test the same condition, print is called only when an adapter has been
                // created.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                     printAdapter = view.createPrintDocumentAdapter();
                }
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                    print(jobName, printAdapter,
                            new PrintAttributes.Builder().build());
                }
            }
        });
        // Loading is asynchronous, so the print job starts from onPageFinished rather than here. A
        // null base URL means relative links in the HTML have nothing to resolve against.
        webView.loadDataWithBaseURL(null, htmlString, "text/HTML", "UTF-8", null);

    }


    //############### S M S  ##############################################

    private void sendSmsReminder() {
        // Sends an SMS reminder for this invoice with the balance, clinic name and clinic number.
        // The balance comes from the text on screen: "-" (paid) is sent as an empty string and
        // "Rs.400" as "400".
        String tableName = "sendsms";
        String patientId = patientModel.getPatientid();
        String ballance = txt_invoice_ballance.getText().toString();

        if(ballance.contains("-")){
            ballance = "";
        }

        if(ballance.contains("Rs.")){
            ballance = ballance.replace("Rs.","");
        }

        // Clinic name and number come from the locally stored clinic record.
        Clidetail clidetail = new ClidetailsDbAdapter().getClidetail();
        String cname = clidetail.getCname();
        String cnumber = clidetail.getCnumber();

        Call<ResponseBody> request = apiService.requestSmsReminder(tableName, sessionId, editInvoiceModel.getId(), patientId,ballance,cname,cnumber);
        request.clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
         // Any body that can be read counts as success and shows the success toast, whatever it
         // contains.
         String result[] = new String[1];
                try {
                    result[0] = response.body().string().toString();
                    if (result[0] != null) {
                        ApiServiceFactory.showToast(getActivity(), "SMS Sent SuccessFully");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // result[0] holds whatever was read before the failure, or null; error_msg
                        // is shown only if that text parses as JSON containing that key.
                        JSONObject jsonObject = new JSONObject(result[0]);
                        ApiServiceFactory.showToast(getActivity(), jsonObject.get("error_msg").toString());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    //############### E-MAIL  ##############################################

    private void sendEmailReminder() {
        // Asks the server to email this invoice to the patient. A reply whose "error" equals "No
        // E-mail id" shows the no-email toast; any other reply, including JSON without an "error"
        // key (get throws into the inner catch) or text that is not JSON, shows the success toast.
        String tableName = "sendemail";
        String patientId = patientModel.getPatientid();
        Call<ResponseBody> request = apiService.requestEmailReminder(tableName, sessionId, editInvoiceModel.getId(), patientId);
        request.clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String result = response.body().string().toString();
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if(jsonObject.get("error").equals("No E-mail id")){
                                ApiServiceFactory.showToast(getActivity(), "This Patient Don't Have Email-Id");
                            }else {
                                ApiServiceFactory.showToast(getActivity(), "Email sent succesfully");
                            }
                        }catch (Exception e1){
                            ApiServiceFactory.showToast(getActivity(), "Email sent succesfully");

                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A transport failure shows nothing to the user.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }
    /**
     * Same confirm-then-delete flow as delePayment, but with the session id cached by initViews.
     * The local invoice is deleted by bill number and updateDisplay(26) is called only when
     * success_msg equals the exact expected text.
     */
    private void deleteInvoice() {
        new MaterialDialog.Builder(getActivity())
                .title("Invoice")
                .titleColor(Color.BLACK)
                .contentColor(Color.BLACK)
                .backgroundColor(Color.WHITE)
                .content("Are you sure want to delete?")
                .positiveText("YES")
                .negativeText("CANCEL")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (ApiServiceFactory.isNetworkAvailable(getActivity())) {

                            final String[] result = new String[1];
                            // The server gets patient id, invoice id and bill number, while the
                            // local delete below uses only the bill number.
                            Call<ResponseBody> request = apiService.deleteInvoice("deleteinvoice", sessionId,
                                    editInvoiceModel.getPatientId(), editInvoiceModel.getId(),editInvoiceModel.getBillno());
                            request.clone().enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    try {
                                        result[0] = response.body().string().toString();
                                        if (result[0] != null) {
                                            JSONObject jsonObject = new JSONObject(result[0]);
                                            if(jsonObject.get("success_msg").equals("Invoice deleted succesfully")){
                                                InvoiceDbAdapter tableInvoiceAdapter = new InvoiceDbAdapter(dashboardActivity);
                                                tableInvoiceAdapter.deleteInvoice(editInvoiceModel.getBillno());
                                                dashboardActivity.updateDisplay(26);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                }
                            });
                        } else {
                            ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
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
     * The local variable shadows the field of the same name; it gets the host from getContext and
     * calls updateDisplay(24) on it.
     */
    private void editInvoice() {
        DashboardActivity dashboardActivity = (DashboardActivity) getContext();
        dashboardActivity.updateDisplay(24);

    }

    /**
     * Callback contract the host activity must implement; onAttach enforces it and onButtonPressed
     * calls it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
