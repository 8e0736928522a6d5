/*
 * Shows a payment form for one invoice and sends it to the server, either as a new payment or as
 * an edit of an existing one. On success it copies the saved payment into the local payments
 * table. onCreate picks the mode from the arguments. initViews builds the toolbar, mode spinner
 * and date field, and in edit mode fills them from the payment the dashboard holds. The submit
 * listener first runs isValid, which copies the form into the shared string fields that both the
 * request and the local row are built from, so it must run before either. A successful reply hands
 * control back to the dashboard.
 */
package com.app.jitya.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.dbAdapters.PaymentsDbAdapter;
import com.app.jitya.models.InvoiceModel;
import com.app.jitya.models.PaymentsModel;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddPaymentFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View mView;
    private DashboardActivity dashboardActivity;
    /**
     * True only when the second argument is a non-empty payment id. It picks the toolbar title,
     * the prefill in initViews and which request the submit button sends.
     */
    private boolean isPaymentEdit = false;
    private Spinner spn_addpayment_mode;
    private EditText edt_addpayment_amount, edt_addpayment_date, edt_addpayment_desc;
    private Button btn_submit_payment;
    private Calendar calendar;
    /**
     * These are filled from two places. billNo, patientId and payId come from the dashboard's
     * payment or invoice. description, amount, date and paymentMode are set by isValid on each
     * submit. The request callbacks read all of them later.
     */
    private String invoiceNumber, billNo, patientId, payId, description, amount, date, paymentMode;
    /**
     * Read from the app preferences in initViews and sent with every request; it is null when no
     * session id is stored.
     */
    private String sessionId;
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();

    public AddPaymentFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the invoice number as the first argument and an optional payment id as the second; a
     * null or empty id opens the form for a new payment.
     */
    public static AddPaymentFragment newInstance(String param1, String param2) {
        AddPaymentFragment fragment = new AddPaymentFragment();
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
            // The first argument becomes the invoice number, which later ends up as the bill
            // number of the stored local row.
            invoiceNumber=mParam1;
            // A null second argument leaves payId null and the form in add mode. An empty one sets
            // payId to the empty string but still stays in add mode, because only a length above
            // zero turns editing on.
            if(mParam2!=null) {
                payId = mParam2;
                if (mParam2.length() > 0) {
                    isPaymentEdit = true;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_add_payment, container, false);
        initViews();
        return mView;
    }

    private void initViews() {
        sessionId = ApiServiceFactory.getPreferences(getActivity()).getString("sessionid", null);
        // The date picker opens on this calendar, which is fixed when the view is built. The
        // picker therefore starts on that day even after a date was picked, or when an older
        // payment is being edited.
        calendar = Calendar.getInstance();
        // The cast requires the host to be the dashboard. The edit data, the invoice details and
        // the screen switch after a save all come from it.
        dashboardActivity = (DashboardActivity) getActivity();
        Toolbar toolbar = dashboardActivity.findViewById(R.id.toolbar);
        dashboardActivity.setSupportActionBar(toolbar);
        dashboardActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if(isPaymentEdit){
            toolbar.setTitle("Edit Payment");

        }else{
            toolbar.setTitle("Add Payment");
        }

        spn_addpayment_mode = mView.findViewById(R.id.spn_addpayment_mode);
        edt_addpayment_amount = mView.findViewById(R.id.edt_addpayment_amount);
        btn_submit_payment = mView.findViewById(R.id.btn_submit_payment);
        edt_addpayment_date = mView.findViewById(R.id.edt_addpayment_date);
        edt_addpayment_desc = mView.findViewById(R.id.edt_addpayment_desc);

        // Spinner entries come from the payment mode string array; isValid rejects the entry whose
        // text is "Mode Of Payment".
        ArrayAdapter<CharSequence> modeAdapter = new ArrayAdapter<CharSequence>(getActivity(), R.layout.spn_custom_dropdown, getResources()
                .getStringArray(R.array.payment_Mode_Array));
        modeAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_addpayment_mode.setAdapter(modeAdapter);

        btn_submit_payment.setOnClickListener(paymentListner);
        edt_addpayment_date.setOnClickListener(dateListner);
        // Today's date is the default; in edit mode it is replaced just below by the stored
        // payment's date.
        String currentDate = ApiServiceFactory.getCurrentDate();
        edt_addpayment_date.setText(currentDate);
        if(isPaymentEdit){
            // The dashboard must already hold the payment being edited. The payId read from it
            // replaces the one taken from the arguments.
            PaymentsModel paymentData = dashboardActivity.getEditPayment();
            billNo=paymentData.getBillno();
            patientId=paymentData.getPatientId();
            payId=paymentData.getPayid();
            edt_addpayment_amount.setText(paymentData.getPaidPayment());
            edt_addpayment_date.setText(paymentData.getDate());
            edt_addpayment_desc.setText(paymentData.getDesc());
            // The stored mode is looked up in the same string array the adapter uses, so its text
            // must match an entry exactly. Passing false selects it without animating.
            List<String> mod = Arrays.asList(getResources().getStringArray(R.array.payment_Mode_Array));
            spn_addpayment_mode.setSelection(mod.indexOf(paymentData.getModeOfPayment()), false);

        }
    }


    View.OnClickListener dateListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker's initial day comes from calendar, not from the text currently in the
            // date field.
            DatePickerDialog datePickerDialog = DatePickerDialog.
                    newInstance(new DateListner(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    };

    public class DateListner implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, so day 5 with monthOfYear 2 gives the text 5-3- followed
            // by the year. Day and month are not zero-padded.
            String date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
            edt_addpayment_date.setText(date);
        }
    }


    View.OnClickListener paymentListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Edit mode validates inside this branch, and add mode validates in the else-if
            // condition, so an invalid form sends nothing in either mode.
            if(isPaymentEdit){
                if(isValid()){
                    // The network check runs only after validation, so a missing field is reported
                    // even when offline.
                    boolean isNetConnection = ApiServiceFactory.isNetworkAvailable(dashboardActivity);
                    if(isNetConnection){ // if network is connected
                        // A one-element array, so the callback, an inner class, can store the body
                        // text and its catch block can parse the same text again for the error
                        // message.
                        final String[] serverResponce = new String[1];
                        // clone() gives a fresh call that has not been executed yet, which enqueue
                        // needs.
                        Call<ResponseBody> clientEditPayment = apiService.
                                requestEditPayment("editpayment", sessionId, patientId, billNo, description,
                                        paymentMode,amount,date,payId).clone();
                        // enqueue runs the request in the background, and Retrofit on Android
                        // delivers onResponse or onFailure on the main thread, where the toasts
                        // and screen changes below happen.
                        clientEditPayment.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                try {
                                    // body() is null for a non-2xx response. That throws here and
                                    // lands in the catch, where parsing the still-null text fails
                                    // too, so the generic message is shown.
                                    serverResponce[0] = response.body().string().toString();
                                    if (serverResponce[0] != null) {
                                        JSONObject jsnResponce = new JSONObject(serverResponce[0]);
                                        // A reply without success_msg throws a JSONException and
                                        // is then treated by the catch as an error reply.
                                        String success_msg = jsnResponce.get("success_msg").toString();
                                            // Only this exact text counts as success; any other
                                            // success_msg leaves the screen unchanged with no
                                            // message.
                                            if(success_msg.equals("Payment edited succesfully")){
                                                PaymentsDbAdapter adapter = new PaymentsDbAdapter();
                                                PaymentsModel prow = new PaymentsModel();
                                                prow.setPaidPayment(amount);
                                                prow.setPatientId(patientId);
                                                prow.setPayid(payId);
                                                prow.setBillno(billNo);
                                                prow.setModeOfPayment(paymentMode);
                                                prow.setDate(date);
                                                prow.setDesc(description);
                                                // This later call replaces the billNo set above, so
                                                // the stored row carries the invoice number from the
                                                // first argument.
                                                prow.setBillno(invoiceNumber);

                                                // The local table is written only after the server
                                                // confirms, so an edit the server rejected is not
                                                // stored locally.
                                                adapter.insertOrUpdate(prow);
                                                ApiServiceFactory.showToast(getActivity(), success_msg + "");
                                                dashboardActivity.setInvoiceNumber("");
                                                dashboardActivity.updateDisplay(25);
                                                ApiServiceFactory.hideKeyboard(getActivity());
                                            }
                                        }

                                }
                                catch (Exception e){
                                    // On any failure while reading the reply, the body is parsed
                                    // again for error_msg. If that also fails, the generic text is
                                    // shown.
                                    e.printStackTrace();
                                    try {
                                        JSONObject jSONRes = new JSONObject(serverResponce[0]);
                                        String error_msg = jSONRes.get("error_msg").toString();
                                        ApiServiceFactory.showToast(getActivity(), error_msg);
                                    }catch (Exception ex){
                                        ApiServiceFactory.showToast(getActivity(), "error during");
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // Transport failures such as no connection or a timeout get the
                                // generic text, and the form stays filled so it can be sent again.
                                ApiServiceFactory.showToast(getActivity(), "error during");
                            }
                        });
                    }else {
                        ApiServiceFactory.showToast(dashboardActivity, getString(R.string.msg_connect_internet));
                    }

                }

            }else if(isValid()){
                // In add mode the bill number and patient id come from the invoice the dashboard
                // holds, so the dashboard must hold one.
                InvoiceModel invmodel = dashboardActivity.getEditInvoiceDetails();
                billNo=invmodel.getBillno();
                patientId=invmodel.getPatientId();
                boolean isNetConnection = ApiServiceFactory.isNetworkAvailable(dashboardActivity);
                if(isNetConnection){ // if network is connected
                    final String[] serverResponce = new String[1];
                    // The argument order differs from the edit request: date comes before amount
                    // here.
                    Call<ResponseBody> clientAddPayment = apiService.requestAddPayment("addpayment", sessionId, invmodel.getPatientId(), invmodel.getBillno(),
                            description, paymentMode, date, amount).clone();
                    clientAddPayment.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                serverResponce[0] = response.body().string().toString();
                                if (serverResponce != null) {
                                    JSONObject jsnResponce = new JSONObject(serverResponce[0]);
                                    // The new payment id from the server is the success signal. A
                                    // missing payid throws and is handled as an error reply; an
                                    // empty one leaves the screen unchanged.
                                    String success_Id = jsnResponce.get("payid").toString();
                                    if(success_Id.length()>0){

                                        PaymentsDbAdapter adapter = new PaymentsDbAdapter();
                                        PaymentsModel prow = new PaymentsModel();
                                        prow.setPaidPayment(amount);
                                        prow.setPatientId(patientId);
                                        // The row uses the id the server assigned, because the
                                        // form had none in add mode.
                                        prow.setPayid(success_Id);
                                        prow.setBillno(billNo);
                                        prow.setModeOfPayment(paymentMode);
                                        prow.setDate(date);
                                        prow.setDesc(description);
                                        prow.setBillno(invoiceNumber);

                                        adapter.insertOrUpdate(prow);
                                        // success_msg is read only after the row is stored. If it
                                        // is missing, the payment is already saved locally and the
                                        // catch then shows error_msg or the generic text.
                                        ApiServiceFactory.showToast(getActivity(), jsnResponce.get("success_msg").toString());
                                        dashboardActivity.setInvoiceNumber("");
                                        dashboardActivity.updateDisplay(25);
                                    }

                                }
                            }
                            catch (Exception e){
                                e.printStackTrace();
                                try {
                                    JSONObject jSONRes = new JSONObject(serverResponce[0]);
                                    String error_msg = jSONRes.get("error_msg").toString();
                                    ApiServiceFactory.showToast(getActivity(), error_msg);
                                }catch (Exception ex){
                                    ApiServiceFactory.showToast(getActivity(), "error during");
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            ApiServiceFactory.showToast(getActivity(), "error during");
                        }
                    });
                }else {
                    ApiServiceFactory.showToast(dashboardActivity, getString(R.string.msg_connect_internet));
                }
            }
        }
    };
    /**
     * Copies all four inputs into the shared fields before checking, so they hold the latest
     * values even when it returns false. Checks stop at the first failure, in the order date,
     * mode, amount, each with its own toast. The description may be empty.
     */
    private boolean isValid() {
        boolean isValid = false;
        paymentMode=spn_addpayment_mode.getSelectedItem().toString();
        date = edt_addpayment_date.getText().toString();
        description = edt_addpayment_desc.getText().toString();
        amount = edt_addpayment_amount.getText().toString();
        if(TextUtils.isEmpty(date)){
            ApiServiceFactory.showToast(getActivity(), getString(R.string.required_date));
        }else if(paymentMode.equals("Mode Of Payment")){
            Toast.makeText(getActivity(), "select payment mode", Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(amount)){
            // Only emptiness is checked; the amount text is sent exactly as typed, without being
            // parsed as a number.
            ApiServiceFactory.showToast(getActivity(), "amount is required");
        }
        else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Forwards a string to the host through the listener set in onAttach; it does nothing once the
     * fragment is detached.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface, otherwise attaching throws at once.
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
        // Cleared so the fragment keeps no reference to the host after detaching.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }
}
