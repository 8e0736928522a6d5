/*
 * Adds a new expense, and when an amount was paid, records that amount as the expense's first
 * payment. initViews fills both spinners, seeds the expense date with today, and ties both date
 * fields to showDatePicker. On save, isValid copies every input into the string fields, and the
 * listener then posts "addexpense". A "Success" reply either goes straight to code 56 or, if a
 * paid amount was entered, passes the returned "ide" to addFirstPayment, which posts "addpay" and
 * then goes to 56. The session id is read once in initViews and reused by both requests.
 */
package com.app.jitya.fragments;

import android.app.ProgressDialog;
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

import androidx.fragment.app.Fragment;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen 57 "Add New Expense". Uses the expense edit form with its paid amount and payment mode
 * shown: the expense is added first and, when an amount was paid, that amount is then recorded as
 * the expense's first payment. Success returns to the expense list (56).
 */
public class AddNexExpenseFragment extends Fragment {

    private View mView;
    private EditText edt_edit_expense_duedate, edt_edit_expense_Notes, edt_edit_expense_totalamt,
            edt_edit_expense_paidamt, edt_edit_expense_billno, edt_edit_expense_name, edt_edit_expense_Date;
    private Spinner spn_edit_expense_paymode, spn_edit_expense_category;
    private ProgressDialog progressDialog;
    /**
     * This is captured when the view is built, and both date pickers open on that day.
     */
    private Calendar now;
    private String sessionId;
    /**
     * This is the snapshot isValid takes on each tap. Both the expense request and addFirstPayment
     * read it, so the payment uses values from the same tap as the expense.
     */
    private String date, name, notes, category, totalAmt, paidAmt, billno, dueDate, payMode;
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private OnFragmentInteractionListener mListener;

    public AddNexExpenseFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_edit_expense, container, false);
        initViews();
        return mView;
    }

    private void initViews() {
        now = Calendar.getInstance();
        // The session id is read once here, not per tap.
        sessionId = ApiServiceFactory.getsessionId(getActivity());
        Button btn_edit_expense_save = (Button) mView.findViewById(R.id.btn_edit_expense_save);
        edt_edit_expense_duedate = (EditText) mView.findViewById(R.id.edt_edit_expense_duedate);
        edt_edit_expense_Notes = (EditText) mView.findViewById(R.id.edt_edit_expense_Notes);
        edt_edit_expense_totalamt = (EditText) mView.findViewById(R.id.edt_edit_expense_totalamt);
        edt_edit_expense_paidamt = (EditText) mView.findViewById(R.id.edt_edit_expense_paidamt);
        edt_edit_expense_billno = (EditText) mView.findViewById(R.id.edt_edit_expense_billno);
        edt_edit_expense_name = (EditText) mView.findViewById(R.id.edt_edit_expense_name);
        edt_edit_expense_Date = (EditText) mView.findViewById(R.id.edt_edit_expense_Date);
        spn_edit_expense_paymode = (Spinner) mView.findViewById(R.id.spn_edit_expense_paymode);
        spn_edit_expense_category = (Spinner) mView.findViewById(R.id.spn_edit_expense_category);
        // These two inputs exist in the shared layout but are shown only on this screen. Only
        // addFirstPayment sends their values.
        edt_edit_expense_paidamt.setVisibility(View.VISIBLE);
        mView.findViewById(R.id.lay_pay_mode).setVisibility(View.VISIBLE);

        // isValid rejects the category entry spelled exactly "Select Category", as well as an
        // empty one.
        ArrayAdapter categoryAdapter = new ArrayAdapter(getActivity(), R.layout.spn_custom_dropdown,
                getResources().getStringArray(R.array.expense_category));
        categoryAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_edit_expense_category.setAdapter(categoryAdapter);
        // The entry equal to str_modeof_payment counts as no mode chosen.
        ArrayAdapter paymodeAdapter = new ArrayAdapter(getActivity(), R.layout.spn_custom_dropdown,
                getResources().getStringArray(R.array.payment_Mode_Array));
        paymodeAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_edit_expense_paymode.setAdapter(paymodeAdapter);

        // The expense date starts as today, in the form the edit screen shows.
        edt_edit_expense_Date.setText(new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
        // The seeded text is zero-padded, like "05-03-", while a picked date is not, like "5-3-".
        // Either form is sent as shown.
        edt_edit_expense_Date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(edt_edit_expense_Date);
            }
        });
        // The due date has no seed and may stay empty, because isValid does not require it.
        edt_edit_expense_duedate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(edt_edit_expense_duedate);
            }
        });
        btn_edit_expense_save.setOnClickListener(addExpenseListner);
    }

    /**
     * Writes the picked day into the field as d-M-yyyy, like the expense edit screen.
     */
    private void showDatePicker(final EditText dateField) {
        DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so it is shifted by one. The target field is captured
                // per call, which lets one method serve both date inputs.
                dateField.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    /**
     * The checks of the expense edit screen; a paid amount also needs a payment mode. Only the
     * first failing field is reported.
     */
    private boolean isValid() {
        // All nine values are copied before any check, so the requests send what was validated.
        date = edt_edit_expense_Date.getText().toString();
        name = edt_edit_expense_name.getText().toString();
        billno = edt_edit_expense_billno.getText().toString();
        totalAmt = edt_edit_expense_totalamt.getText().toString();
        paidAmt = edt_edit_expense_paidamt.getText().toString();
        notes = edt_edit_expense_Notes.getText().toString();
        category = spn_edit_expense_category.getSelectedItem().toString();
        dueDate = edt_edit_expense_duedate.getText().toString();
        payMode = spn_edit_expense_paymode.getSelectedItem().toString();

        String errorMsg = null;
        // TextUtils.isEmpty is true for an empty or null string. No text is trimmed, so text of
        // only spaces passes.
        if (TextUtils.isEmpty(date)) {
            errorMsg = getString(R.string.required_date);
        } else if (TextUtils.isEmpty(name)) {
            errorMsg = getString(R.string.required_name);
        } else if (TextUtils.isEmpty(billno)) {
            errorMsg = getString(R.string.required_billno);
        } else if (TextUtils.isEmpty(category) || category.equals("Select Category")) {
            errorMsg = getString(R.string.select_category);
        } else if (TextUtils.isEmpty(totalAmt)) {
            errorMsg = getString(R.string.required_totalamt);
        } else if (!TextUtils.isEmpty(paidAmt) && payMode.equalsIgnoreCase(getString(R.string.str_modeof_payment))) {
            errorMsg = getString(R.string.select_paymode);
        }
        if (errorMsg != null) {
            // The keyboard is hidden only when an error is about to be toasted.
            ApiServiceFactory.hideKeyboard(getActivity());
            ApiServiceFactory.showToast(getActivity(), errorMsg);
            return false;
        }
        return true;
    }

    View.OnClickListener addExpenseListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isValid()) {
                return;
            }
            if (!ApiServiceFactory.isNetworkAvailable(getActivity())) {
                ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                return;
            }
            progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading...");
            // The dialog cannot be cancelled, which blocks a second save until the expense reply
            // or failure dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The paid amount and mode are not part of this request; only addFirstPayment sends
            // them.
            apiService.requestAddExpense("addexpense", sessionId, name, notes, date, dueDate, billno,
                    category, totalAmt).clone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The dialog closes before any follow-up payment, so the "addpay" request runs
                    // with no dialog showing.
                    progressDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        ApiServiceFactory.showToast(getActivity(), jsonObject.getString("status_msg"));
                        // The status is compared exactly, with case, unlike the case-ignoring
                        // check in AddExpensePayment.
                        if (jsonObject.getString("status").equals("Success")) {
                            // paidAmt is the value captured on this tap. An empty value means the
                            // expense alone was wanted.
                            if (TextUtils.isEmpty(paidAmt)) {
                                mListener.updateDisplay(56);
                            } else {
                                // The new expense's id comes from "ide". A reply without it throws
                                // into the catch, so no payment is sent and this screen stays
                                // open.
                                addFirstPayment(jsonObject.getString("ide"));
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors are only printed. No toast is shown here beyond any
                        // status_msg already displayed.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On failure only the dialog is dismissed, and the form keeps its values for
                    // another try.
                    progressDialog.dismiss();
                }
            });
        }
    };

    /**
     * Records the amount paid on the new expense, dated with the expense. The list opens whatever
     * the reply, since the expense itself is already saved.
     */
    private void addFirstPayment(String expenseId) {
        // The payment reuses the expense's notes as its comment and the expense's date, together
        // with the paid amount and mode from the same snapshot.
        apiService.requestExpenseAddPayment("addpay", sessionId, expenseId, notes, date, paidAmt, payMode)
                .clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The listener is checked because the fragment may be detached by the time this
                // second reply arrives. The reply body is not inspected.
                if (mListener != null) mListener.updateDisplay(56);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed payment still opens the list, since the expense was already added.
                if (mListener != null) mListener.updateDisplay(56);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attaching fail.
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
