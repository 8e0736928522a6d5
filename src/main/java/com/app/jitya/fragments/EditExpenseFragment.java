/*
 * Shows an edit form prefilled from the expense held by the hosting dashboard activity, lets the
 * user change its fields and pick dates, and sends the edit to the server. onCreateView calls
 * initViews before the two spinner setup methods, because initViews loads expensesModel and both
 * of those methods read it. On save, isValid copies widget values into the string fields, then the
 * click handler sends those fields with the session id and expense id through the API service. A
 * "Success" reply shows the server message and calls the activity's updateDisplay with code 56,
 * the same call the home button makes.
 */
package com.app.jitya.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.models.ExpensesModel;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditExpenseFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Built once when the fragment object is created and reused for every save request.
     */
    ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private String mParam1;
    private String mParam2;
    private View mView;
    private DashboardActivity dashboardActivity;
    private ProgressDialog progressDialog;
    private String sessionId;
    private ExpensesModel expensesModel;

    private Button btn_edit_expense_save;
    private EditText edt_edit_expense_duedate, edt_edit_expense_Notes, edt_edit_expense_totalamt,
            edt_edit_expense_paidamt, edt_edit_expense_billno, edt_edit_expense_name, edt_edit_expense_Date;
    private Spinner spn_edit_expense_paymode, spn_edit_expense_category;
    private LinearLayout lay_pay_mode;

    /**
     * Filled by isValid from the widgets and read by the save handler, so isValid must run before
     * the request is built.
     */
    String date, name, notes, category, totalAmt, paidAmt, billno, dueDate, payMode;
    /**
     * Set once in initViews, so both date pickers open on the day the view was created, not on the
     * date already shown in the field.
     */
    private Calendar now;

    /**
     * Puts the two strings into the argument bundle, so they survive recreation; onCreate reads
     * them back under the same keys.
     */
    public static EditExpenseFragment newInstance(String param1, String param2) {
        EditExpenseFragment fragment = new EditExpenseFragment();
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_edit_expense, container, false);
        initViews();
        setCategoriesAdapter();
        setPaymodeAdapter();
        return mView;
    }

    /**
     * Fills the pay mode spinner from the string array and, when the expense has a mode, selects
     * the entry equal to it. The match is exact string equality against the array entries.
     */
    private void setPaymodeAdapter() {
        ArrayAdapter adapter = new ArrayAdapter(
                getActivity(),
                R.layout.spn_custom_dropdown,
                getResources().getStringArray(R.array.payment_Mode_Array)
        );
        adapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_edit_expense_paymode.setAdapter(adapter);

        // The pay mode row is hidden in initViews, but the spinner still gets an adapter and a
        // selection because isValid reads its selected item.
        if (expensesModel.getMode() != null) {
            ArrayList<String> list = new ArrayList<String>();
            String[] paymode = getResources().getStringArray(R.array.payment_Mode_Array);
            for (String s : paymode) {
                list.add(s);
            }
            spn_edit_expense_paymode.setSelection(list.indexOf(expensesModel.getMode()));
        }
    }

    /**
     * Same steps as the pay mode setup, using the category array and the expense's category.
     */
    private void setCategoriesAdapter() {
        ArrayAdapter adapter = new ArrayAdapter(
                getActivity(),
                R.layout.spn_custom_dropdown,
                getResources().getStringArray(R.array.expense_category)
        );
        adapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_edit_expense_category.setAdapter(adapter);

        if (expensesModel.getCategory() != null) {
            ArrayList<String> list = new ArrayList<String>();
            String[] categories = getResources().getStringArray(R.array.expense_category);
            for (String s : categories) {
                list.add(s);
            }
            spn_edit_expense_category.setSelection(list.indexOf(expensesModel.getCategory()));
        }
    }

    /**
     * Must run first in onCreateView: it loads expensesModel, which both spinner setup methods
     * read. The cast means the fragment only works inside a DashboardActivity.
     */
    private void initViews() {
        now = Calendar.getInstance();
        dashboardActivity = (DashboardActivity) getActivity();
        sessionId = ApiServiceFactory.getsessionId(dashboardActivity);
        expensesModel = dashboardActivity.getExpensesModel();

        btn_edit_expense_save = (Button) mView.findViewById(R.id.btn_edit_expense_save);
        edt_edit_expense_duedate = (EditText) mView.findViewById(R.id.edt_edit_expense_duedate);
        edt_edit_expense_Notes = (EditText) mView.findViewById(R.id.edt_edit_expense_Notes);
        edt_edit_expense_totalamt = (EditText) mView.findViewById(R.id.edt_edit_expense_totalamt);
        edt_edit_expense_paidamt = (EditText) mView.findViewById(R.id.edt_edit_expense_paidamt);
        // Paid amount stays hidden. isValid still reads it, but it is neither validated nor placed
        // in the edit request.
        edt_edit_expense_paidamt.setVisibility(View.GONE);
        edt_edit_expense_billno = (EditText) mView.findViewById(R.id.edt_edit_expense_billno);
        edt_edit_expense_name = (EditText) mView.findViewById(R.id.edt_edit_expense_name);
        edt_edit_expense_Date = (EditText) mView.findViewById(R.id.edt_edit_expense_Date);
        spn_edit_expense_paymode = (Spinner) mView.findViewById(R.id.spn_edit_expense_paymode);
        lay_pay_mode = (LinearLayout) mView.findViewById(R.id.lay_pay_mode);
        lay_pay_mode.setVisibility(View.GONE);
        spn_edit_expense_category = (Spinner) mView.findViewById(R.id.spn_edit_expense_category);

        // Wires save and both date fields; the date fields open pickers on click instead of
        // relying on typing alone.
        btn_edit_expense_save.setOnClickListener(updateExpenseListner);
        edt_edit_expense_Date.setOnClickListener(dateSelectListner);
        edt_edit_expense_duedate.setOnClickListener(duedateSelectListner);

        edt_edit_expense_name.setText(expensesModel.getName());
        edt_edit_expense_Notes.setText(expensesModel.getNotes());
        edt_edit_expense_totalamt.setText(expensesModel.getAmount());
        edt_edit_expense_billno.setText(expensesModel.getBillno());
        // Server dates are shown as dd-MM-yyyy; a date chosen in a picker later replaces this text
        // in d-M-yyyy form, without zero padding.
        String expDate = changeExpenseDateFor(expensesModel.getDate());
        edt_edit_expense_Date.setText(expDate);
        edt_edit_expense_duedate.setText(changeExpenseDateFor(expensesModel.getDuedate()));
    }

    /**
     * Converts a yyyy-MM-dd value, optionally followed by a space and a time, into dd-MM-yyyy. A
     * value such as "yyyy-MM-dd hh:mm:ss" first loses everything after the space, and then the
     * date part is parsed and reformatted.
     */
    private String changeExpenseDateFor(String date) {
        String inputPattern = "yyyy-MM-dd";
        String outputPattern = "dd-MM-yyyy";
        String strCurrentDate = date;
        // Keeps only the text before the first space; a value with no space is used whole.
        strCurrentDate = strCurrentDate.split(" ")[0];
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        try {
            // Parsing the Date
            Date newDate = inputFormat.parse(strCurrentDate);

            // Creating Date format
            inputFormat = new SimpleDateFormat(outputPattern);

            // Output date in desired format
            strCurrentDate = inputFormat.format(newDate);

        } catch (Exception e) {
            // When parsing fails, the date-only text from the split is returned as it is.
            e.printStackTrace();
        }
        return strCurrentDate;
    }

    /**
     * Reads every field into the shared strings, then checks them in a fixed order and stops at
     * the first failure, so only one message appears. Notes and due date are never required.
     */
    private boolean isValid() {
        boolean isValid = true;
        String errorMsg = null;

        // get values from edittexts and spinners
        date = edt_edit_expense_Date.getText().toString();
        name = edt_edit_expense_name.getText().toString();
        billno = edt_edit_expense_billno.getText().toString();
        totalAmt = edt_edit_expense_totalamt.getText().toString();
        paidAmt = edt_edit_expense_paidamt.getText().toString();
        notes = edt_edit_expense_Notes.getText().toString();
        // Spinner values come from the selected item, so they are never typed text.
        category = spn_edit_expense_category.getSelectedItem().toString();
        dueDate = edt_edit_expense_duedate.getText().toString();
        payMode = spn_edit_expense_paymode.getSelectedItem().toString();

        if (TextUtils.isEmpty(date)) {
            isValid = false;
            errorMsg = getString(R.string.required_date);
        } else if (TextUtils.isEmpty(name)) {
            isValid = false;
            errorMsg = getString(R.string.required_name);
        } else if (TextUtils.isEmpty(billno)) {
            isValid = false;
            errorMsg = getString(R.string.required_billno);
        } else if (TextUtils.isEmpty(category)) {
            isValid = false;
            errorMsg = getString(R.string.select_category);
        } else if (category.equals("Select Category")) {
            isValid = false;
            errorMsg = getString(R.string.select_category);
        } else if (TextUtils.isEmpty(totalAmt)) {
            isValid = false;
            errorMsg = getString(R.string.required_totalamt);
        } else if (TextUtils.isEmpty(payMode)) {
            isValid = false;
            errorMsg = getString(R.string.select_paymode);
        }

        // On failure the keyboard is hidden first, so it does not cover the toast.
        if (!isValid) {
            ApiServiceFactory.hideKeyboard(getActivity());
            ApiServiceFactory.showToast(getActivity(), errorMsg);
        }

        return isValid;
    }

    /**
     * Callback for the due date picker; it writes the chosen day into the due date field.
     */
    public class DueDateListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear starts at zero, hence the plus one: day 5 with month index 2 becomes
            // "5-3-" followed by the year. Numbers are not zero padded.
            String date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
            edt_edit_expense_duedate.setText(date);
        }
    }

    /**
     * Same as DueDateListener, but it fills the expense date field.
     */
    public class DateListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            String date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
            edt_edit_expense_Date.setText(date);
        }
    }

    /**
     * Opens a picker that starts on the date stored in now, shown through the activity's fragment
     * manager.
     */
    View.OnClickListener duedateSelectListner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DueDateListener listenerDue = new DueDateListener();
            DatePickerDialog dpd = DatePickerDialog.newInstance(listenerDue,
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH)
            );
            dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    };

    /**
     * Mirrors duedateSelectListner but attaches DateListener, so the result lands in the expense
     * date field.
     */
    View.OnClickListener dateSelectListner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            DateListener listener = new DateListener();
            DatePickerDialog dpd = DatePickerDialog.newInstance(listener,
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH)
            );
            dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
    };

    /**
     * Save flow: validate, check the network, show a blocking progress dialog, then send the edit
     * asynchronously.
     */
    View.OnClickListener updateExpenseListner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isValid()) {
                if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                    // The dialog cannot be cancelled, so each callback must dismiss it.
                    progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    // Arguments are positional: the action "edit", the session id, the expense id,
                    // then the fields. Their order must match the API method. clone gives a fresh
                    // call that has not been executed, so it can be enqueued.
                    Call<ResponseBody> updateExpenseCall = apiService.
                            requestEditExpense(
                                    "edit",
                                    sessionId,
                                    expensesModel.getIde(),
                                    name,
                                    notes,
                                    date,
                                    dueDate,
                                    billno,
                                    category,
                                    totalAmt
                            ).clone();

                    // enqueue runs the request in the background. Retrofit on Android delivers
                    // these callbacks on the main thread, so they can touch views and show toasts.
                    updateExpenseCall.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            progressDialog.dismiss();
                            try {
                                // Retrofit returns a null body for non-2xx responses. The
                                // resulting exception falls into the catch below, which shows an
                                // error message.
                                String responseStr = response.body().string().toString();
                                if (responseStr != null) {
                                    JSONObject jsonResponse = new JSONObject(responseStr);
                                    String status = jsonResponse.getString("status");
                                    // Only the exact status "Success" shows the message and leaves
                                    // the screen. Any other status does nothing visible and leaves
                                    // the form open.
                                    if (status.equals("Success")) {
                                        ApiServiceFactory.showToast(getActivity(), jsonResponse.getString("status_msg"));
                                        dashboardActivity.updateDisplay(56);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ApiServiceFactory.showToast(getActivity(), "Unable to update expense");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Transport failures only close the dialog; no toast is shown here.
                            progressDialog.dismiss();
                        }
                    });
                } else {
                    ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                }
            }
        }
    };

    /**
     * The home button triggers the same updateDisplay(56) call as a successful save. The method
     * still returns the superclass result, so the event is not consumed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            dashboardActivity.updateDisplay(56);
        }

        return super.onOptionsItemSelected(item);
    }
}
