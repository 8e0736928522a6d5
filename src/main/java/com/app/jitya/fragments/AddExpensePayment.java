/*
 * Records one payment against the expense held by the hosting DashboardActivity, by posting an
 * "addpay" request with a date, an amount, a payment mode and an optional comment. onCreateView
 * reads the expense, shows its name and amount, and wires up the date picker and the add button. A
 * tap runs isValid, which copies the form into the date, amount, mode and comment fields, then
 * checks the network and enqueues the request using those fields. A progress dialog that cannot be
 * cancelled covers the form until the reply or the failure arrives. The reply's status_msg is
 * toasted, and a "Success" status in any case makes the listener switch to code 56.
 */
package com.app.jitya.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.models.ExpensesModel;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen 58 "Add Payment": records one payment against the expense the row menu handed to
 * DashboardActivity.setExpenseDetail, with the fields of the payment edit dialog. Success returns
 * to the expense list (56).
 */
public class AddExpensePayment extends Fragment {

    private View mView;
    private EditText input_date, input_amount, input_comment;
    private Spinner spn_mode_payment;
    private ExpensesModel expensesModel;
    private ProgressDialog progressDialog;
    private Calendar calendar;
    /**
     * These are filled by isValid on each tap and then read by the request, so validation must run
     * before the request is built.
     */
    private String date, amount, mode, comment;
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    /**
     * This is set in onAttach and cleared in onDetach. The success path uses it to leave this
     * screen.
     */
    private OnFragmentInteractionListener mListener;

    public AddExpensePayment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_add_expense_payment, container, false);
        calendar = Calendar.getInstance();
        // The host must be a DashboardActivity that already holds the chosen expense, since the
        // header text below reads it straight away.
        expensesModel = ((DashboardActivity) getActivity()).getExpensesModel();

        TextView txt_addpay_expense = (TextView) mView.findViewById(R.id.txt_addpay_expense);
        input_date = (EditText) mView.findViewById(R.id.input_date);
        input_amount = (EditText) mView.findViewById(R.id.input_amount);
        input_comment = (EditText) mView.findViewById(R.id.input_comment);
        spn_mode_payment = (Spinner) mView.findViewById(R.id.spn_mode_payment);
        Button btn_add_expense_payment = (Button) mView.findViewById(R.id.btn_add_expense_payment);

        // The header reads as name, a dash, then amount. For example, "Rent - 5000".
        txt_addpay_expense.setText(expensesModel.getName() + " - " + expensesModel.getAmount());
        // The entries come from payment_Mode_Array. The entry equal to str_modeof_payment acts as
        // the no-mode choice that isValid rejects.
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), R.layout.spn_custom_dropdown,
                getResources().getStringArray(R.array.payment_Mode_Array));
        adapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_mode_payment.setAdapter(adapter);
        input_date.setOnClickListener(dateListner);
        btn_add_expense_payment.setOnClickListener(addPaymentListner);
        return mView;
    }

    View.OnClickListener dateListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The picker opens on the day stored in calendar, which is set once in onCreateView
            // and never moved to the last picked day.
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int month, int day) {
                    // The month is zero-based, so month 2 with day 5 is written as "5-3-" followed
                    // by the year. The day and month are not zero-padded.
                    input_date.setText(day + "-" + (month + 1) + "-" + year);
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    };

    /**
     * The checks of the payment edit dialog, in the order date, amount, mode.
     */
    private boolean isValid() {
        // Every field is read before any check, so the request sends exactly the text that was
        // validated.
        date = input_date.getText().toString();
        amount = input_amount.getText().toString();
        mode = spn_mode_payment.getSelectedItem().toString();
        comment = input_comment.getText().toString();
        String msg = null;
        // Only the first failing check is toasted. The date and amount are not trimmed, so text of
        // only spaces passes.
        if (date.equals("")) {
            msg = getString(R.string.required_date);
        } else if (amount.equals("")) {
            msg = getString(R.string.required_payment_amount);
        } else if (mode.equalsIgnoreCase(getString(R.string.str_modeof_payment))) {
            msg = getString(R.string.select_paymode);
        }
        if (msg != null) {
            ApiServiceFactory.showToast(getActivity(), msg);
            return false;
        }
        return true;
    }

    View.OnClickListener addPaymentListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden on every tap, even when validation then fails.
            ApiServiceFactory.hideKeyboard(getActivity());
            if (!isValid()) {
                return;
            }
            // The network is checked only after validation, so a form error is reported before a
            // connection problem.
            if (!ApiServiceFactory.isNetworkAvailable(getActivity())) {
                ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                return;
            }
            progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading...");
            // The dialog cannot be cancelled, so the button cannot be tapped again until
            // onResponse or onFailure dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            String sessionId = ApiServiceFactory.getsessionId(getActivity());
            apiService.requestExpenseAddPayment("addpay", sessionId, expensesModel.getIde(), comment, date, amount, mode)
                    .clone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The dialog is dismissed before parsing, so it closes even when the body
                    // cannot be read.
                    progressDialog.dismiss();
                    try {
                        // A null body, text that is not JSON, or a missing "status_msg" or
                        // "status" key throws into the catch below, which shows the generic
                        // message.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        ApiServiceFactory.showToast(getActivity(), jsonObject.getString("status_msg"));
                        if (jsonObject.getString("status").equalsIgnoreCase("Success")) {
                            // A status other than "Success" leaves the form filled, so the user
                            // can correct it and tap again.
                            mListener.updateDisplay(56);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ApiServiceFactory.showToast(getActivity(), "Unable to add payment, please try again");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // This covers failures such as no connection or a timeout. The form keeps its
                    // values.
                    progressDialog.dismiss();
                    ApiServiceFactory.showToast(getActivity(), "Unable to add payment, please try again");
                }
            });
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attaching fail with this
        // RuntimeException.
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
     * Implemented by DashboardActivity; updateDisplay switches its screen by code.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);

        void updateDisplay(int pos);
    }
}
