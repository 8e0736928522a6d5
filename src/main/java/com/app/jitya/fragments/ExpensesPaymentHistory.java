/*
 * Shows the payments recorded against one expense, taken from the hosting DashboardActivity, and
 * lets the user delete a payment or edit one through a form dialog. onCreateView inflates the
 * layout, and initViews reads the expense, the session id and the row container before
 * getPaymentHistory posts a "payhistory" request. The JSON array that comes back is parsed with
 * Gson into expensesModelList. fillPaymentHistory rebuilds the rows from that list, and the delete
 * and edit callbacks change the list in place and call it again so the screen follows the server.
 * Each request shows the shared non-cancelable progressDialog and dismisses it in both onResponse
 * and onFailure.
 */
package com.app.jitya.fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.models.ExpensesModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ExpensesPaymentHistory#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ExpensesPaymentHistory extends Fragment {
    /**
     * Keys under which newInstance stores its two strings in the argument bundle and onCreate
     * reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private View mView;
    Spinner spn_mode_payment;
    private LinearLayout lay_paymenthistory;
    /**
     * Set each time showEditPaymentDialog builds its dialog; isValid and DateListner read them, so
     * both depend on that dialog having been built first.
     */
    private EditText input_date,input_comment,input_amount;
    /**
     * Shared by all three requests; each one replaces it with a new dialog, so only the most
     * recently shown one is held here.
     */
    private ProgressDialog progressDialog;
    private DashboardActivity dashboardActivity;
    /**
     * Set to the current time once in initViews and never moved, so the date picker always opens
     * at the day the view was created.
     */
    private  Calendar calendar ;
    /**
     * Filled by isValid from the edit form and then sent as the edit request's parameters; after a
     * successful edit, amount, date and mode are also written into the matching list item.
     */
    private String date, amount, mode,comment;
    /**
     * The expense whose payments are listed; its getIde() keys the payment history request.
     */
    private  ExpensesModel expensesModel;
    /**
     * Stays null until the history response is parsed; the delete and edit callbacks look up
     * entries in it by id and change it.
     */
    private List<ExpensesModel> expensesModelList;
    /**
     * Obtained when the fragment object is constructed and used for all three requests.
     */
    private ApiServiceFactory.ApiService apiService= ApiServiceFactory.getApiSerice();
    private String mParam1;
    private String mParam2,sessionId;

    public ExpensesPaymentHistory() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ExpensesPaymentHistory.
     */
    public static ExpensesPaymentHistory newInstance(String param1, String param2) {
        // Arguments travel in a Bundle rather than through a constructor so the framework can
        // recreate the fragment with the empty constructor and still return them from
        // getArguments.
        ExpensesPaymentHistory fragment = new ExpensesPaymentHistory();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was created with the plain constructor, which
        // leaves both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView=inflater.inflate(R.layout.fragment_expenses_payment_history, container, false);
        // Must come after mView is set, because initViews looks up the container inside it.
        initViews();

        return mView;
    }

    private void initViews() {
        // The cast assumes the host is a DashboardActivity; any other host throws
        // ClassCastException here.
        dashboardActivity = (DashboardActivity) getActivity();
        expensesModel=dashboardActivity.getExpensesModel();
        calendar = Calendar.getInstance();
        sessionId=ApiServiceFactory.getsessionId(dashboardActivity);
        lay_paymenthistory=mView.findViewById(R.id.lay_expense_payHist_views);
        // Started last so that sessionId, expensesModel and lay_paymenthistory are all set before
        // the callback uses them.
        getPaymentHistory();
    }

    private void getPaymentHistory() {
        // Without a network connection only a toast is shown, and the list stays empty.
        if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // clone gives a fresh Call each time, because a Retrofit Call can be enqueued only
            // once.
            apiService.requestPaymentHistory("payhistory",sessionId,expensesModel.getIde()).clone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Dismissed before parsing so the non-cancelable progress dialog closes even when
                // parsing throws into the catch.
                progressDialog.dismiss();
                    try {
                        // Retrofit gives a null body for a non-2xx response; the string() call
                        // then throws, and the catch shows the failure toast.
                        ResponseBody responseBody=response.body();
                        String res=responseBody.string().toString();
                        if(res!=null) {
                            // The anonymous TypeToken subclass keeps the generic type, so Gson
                            // builds ExpensesModel items instead of plain maps.
                            Type type = new TypeToken<List<ExpensesModel>>() {
                            }.getType();
                            expensesModelList = new Gson().fromJson(res, type);
                            // Gson returns null for an empty body, and in that case the screen is
                            // left as it was.
                            if (expensesModelList != null) {
                                fillPaymentHistory();
                            }
                        }
                    } catch (Exception e) {
                        ApiServiceFactory.showToast(getActivity(), "Unable to load payment history");
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressDialog.dismiss();
                }
            });
        } else {
            ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));

        }
    }

    private void fillPaymentHistory() {
        // Clears the container first so that each call renders the list from scratch; it is called
        // again after every delete and edit, and without this step the rows would appear twice.
        lay_paymenthistory.removeAllViews();
        for(ExpensesModel expensesModel:expensesModelList){
            View payHistoryView = LayoutInflater.from(getActivity()).inflate(R.layout.item_expense_payhistory, null);
            // These Toolbar params are replaced by the LinearLayout params passed to addView
            // below, which make each row fill the width.
            payHistoryView.setLayoutParams(new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT);
            TextView txt_exp_phDate= (TextView) payHistoryView.findViewById(R.id.txt_item_expPH_Date);
            TextView txt_exp_paymode= (TextView) payHistoryView.findViewById(R.id.txt_item_expPH_mode);
            TextView txt_exp_phAmt= (TextView) payHistoryView.findViewById(R.id.txt_item_expPH_amount);
            // Declared final so the edit button's listener can reach it.
            final LinearLayout lay_editpayment = payHistoryView.findViewById(R.id.lay_item_expPH_edit);
            ImageButton img_editpayment=payHistoryView.findViewById(R.id.imgbtn_item_expPH_edit);

            img_editpayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forwards the click so that tapping either the icon or the row area opens the
                    // same popup.
                    lay_editpayment.performClick();
                }
            });
            lay_editpayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // The themed wrapper gives the popup the PopupMenu style; the popup is
                    // anchored to the tapped view.
                    ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.PopupMenu);
                    PopupMenu popup = new PopupMenu(ctw, v, Gravity.CENTER);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.expense_payment_clipboard, popup.getMenu());
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            DashboardActivity dashboardActivity = (DashboardActivity) getActivity();
                            int id = menuItem.getItemId();

                            // Only the delete item is handled, and returning true marks any click
                            // as consumed. The loop variable passed here shadows the field, so
                            // each row deletes its own payment.
                            if (id == R.id.menu_expense_DeletePayment) {
                                deletePaymentDialog(expensesModel);


                            }
                            return true;
                        }
                    });
                }
            });

            String str_date=expensesModel.getDate();
            // Only the part before the first space is shown, so a date stored with a time after a
            // space displays as just the date; a value with no space is shown whole.
            String[] str_sepdate = str_date.split(" ");
            txt_exp_phDate.setText(str_sepdate[0]);
            txt_exp_paymode.setText(expensesModel.getMode());
            txt_exp_phAmt.setText(expensesModel.getAmount());

            lay_paymenthistory.addView(payHistoryView,layoutParams);

        }
    }

    /**
     * The parameter is the payment of the tapped row and shadows the expense field.
     */
    private void deletePaymentDialog(final ExpensesModel expensesModel) {
        // Connectivity is checked before asking for confirmation, so when offline no dialog
        // appears at all.
        if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
            new MaterialDialog.Builder(getActivity())
                    .contentColor(Color.BLACK)
                    .backgroundColor(Color.WHITE)
                    .content("Are you sure want to delete  this payment?")
                    .positiveText("YES")
                    .negativeText("CANCEL")
                    .onPositive(new MaterialDialog.SingleButtonCallback(){
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Runs only when YES is pressed.
                            progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setMessage("Loading...");
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            // Sends the id of the payment, not the id of the expense.
                            apiService.requestdeletExpensePayment("deletepay",sessionId,expensesModel.getIde()).clone().enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    progressDialog.dismiss();
                                    try {
                                        ResponseBody responseBody=response.body();
                                        String res=responseBody.string().toString();
                                        if(res!=null) {
                                            JSONObject jsonObject = new JSONObject(res);
                                            // The status is compared ignoring case; status_msg
                                            // from the server is shown on both the success and the
                                            // failure path.
                                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {

                                                // Scans for the matching id ignoring case and
                                                // removes the object passed in, which is the list
                                                // element the row was built from. The break right
                                                // after the removal stops the for-each before it
                                                // steps over the changed list.
                                                for(ExpensesModel expenses:expensesModelList){
                                                    if(expensesModel.getIde().equalsIgnoreCase(expenses.getIde())){
                                                        expensesModelList.remove(expensesModel);
                                                        fillPaymentHistory();
                                                        ApiServiceFactory.showToast(getActivity(),jsonObject.getString("status_msg"));
                                                        break;
                                                    }

                                                }

                                            } else {
                                                ApiServiceFactory.showToast(getActivity(), jsonObject.getString("status_msg"));
                                            }
                                        }
                                    } catch (Exception e) {
                                        ApiServiceFactory.showToast(getActivity(), "Unable to delete payment");
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    progressDialog.dismiss();
                                }
                            });
                            // Closes the confirmation right after the request is queued, without
                            // waiting for the reply; the progress dialog covers the wait.
                            dialog.dismiss();

                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {


                            dialog.dismiss();

                        }
                    })
                    .show();


        } else {
            ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));

        }

    }

    /**
     * Builds an edit form prefilled from the given payment. autoDismiss(false) keeps the form open
     * when Submit is pressed, so a failed validation leaves the values in place; the dialog is
     * closed from the response callback instead.
     */
    private void showEditPaymentDialog(final ExpensesModel expensesModel) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.dialog_edit_expense_payment, true).autoDismiss(false)
                .positiveText(R.string.str_Submit)
                .titleColorRes(android.R.color.black)
                .dividerColorRes(android.R.color.black)
                .dividerColorRes(android.R.color.black)
                .buttonRippleColorRes(android.R.color.black)
                .widgetColorRes(R.color.color_green)
                .backgroundColorRes(android.R.color.white)
                .negativeText(R.string.str_Cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {


                        // isValid must run first because it copies the form into the fields that
                        // the request reads. When it returns false, nothing is sent and the form
                        // stays open.
                        if (isValid()){
                            progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setMessage("Loading...");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            apiService.requestExpenseEditPayment("editpay",sessionId,expensesModel.getIde(),comment,date,amount,mode).clone().enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    progressDialog.dismiss();
                                    try {
                                        ResponseBody responseBody=response.body();
                                        String res=responseBody.string().toString();
                                        if(res!=null) {
                                            JSONObject jsonObject = new JSONObject(res);
                                            if (jsonObject.getString("status").equalsIgnoreCase("Success")) {
                                                ApiServiceFactory.showToast(getActivity(),jsonObject.getString("status_msg"));
                                               // i counts positions alongside the for-each so the
                                               // matched entry can be updated by index; at the
                                               // match, get(i) is the same object as expenses.
                                               int i=0;
                                                for(ExpensesModel expenses:expensesModelList){
                                                    if(expensesModel.getIde().equalsIgnoreCase(expenses.getIde())){
                                                        expensesModelList.get(i).setAmount(amount);
                                                        expensesModelList.get(i).setDate(date);
                                                        expensesModelList.get(i).setMode(mode);
                                                        fillPaymentHistory();
                                                        ApiServiceFactory.showToast(getActivity(),jsonObject.getString("status_msg"));
                                                        break;
                                                    }
                                                    i++;
                                                }

                                            } else {
                                                ApiServiceFactory.showToast(getActivity(), jsonObject.getString("status_msg"));
                                            }
                                            // Closes the form on both success and failure status,
                                            // but only once the body has been read; after an
                                            // exception or a network failure the form stays open
                                            // with its values.
                                            dialog.dismiss();
                                        }
                                    } catch (Exception e) {
                                        ApiServiceFactory.showToast(getActivity(), "Unable to update payment");
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    }
                }).build();

        // The widgets are looked up after build() because the custom view exists only from then
        // on. They are kept in fields for isValid and DateListner.
        input_date = (EditText) dialog.getCustomView().findViewById(R.id.input_date);
        input_amount = (EditText) dialog.getCustomView().findViewById(R.id.input_amount);
        input_comment = (EditText) dialog.getCustomView().findViewById(R.id.input_comment);
        spn_mode_payment=(Spinner) dialog.getCustomView().findViewById(R.id.spn_mode_payment);
        CardView card_dialog=(CardView) dialog.getCustomView().findViewById(R.id.cardEditExpensePayment);
        card_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApiServiceFactory.hideKeyboard(getActivity());
            }
        });
        input_date.setOnClickListener(dateListner);
        // The same string array feeds the spinner and the position lookup below, so the indices
        // match.
        ArrayAdapter paymentModeAdapter = new ArrayAdapter( getActivity(),R.layout.spn_custom_dropdown,getResources().getStringArray(R.array.payment_Mode_Array));
        paymentModeAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_mode_payment.setAdapter(paymentModeAdapter);

        // Null values show as empty text. The date appears in full as stored, unlike the list row,
        // which keeps only the part before the space.
        input_date.setText(expensesModel.getDate()==null ? "" : expensesModel.getDate());
        input_amount.setText(expensesModel.getAmount()==null ? "" : expensesModel.getAmount());
        input_comment.setText(expensesModel.getNotes()!= null ? expensesModel.getNotes() : "");
        // The stored mode is preselected by an exact, case-sensitive match against the array
        // entries.
        if(expensesModel.getMode()!=null && expensesModel.getMode().length()>0){
            String[] data_paymentArr=getResources().getStringArray(R.array.payment_Mode_Array);
            List<String> Payment_ModeAry=new ArrayList<>();
            for (String payment:data_paymentArr) {
                Payment_ModeAry.add(payment);
            }
            if(Payment_ModeAry.size()>0){
                int position=Payment_ModeAry.indexOf(expensesModel.getMode());
                spn_mode_payment.setSelection(position);
            }
        }

        // These watchers are added after the prefill setText calls, so prefilling does not trigger
        // them. After that, any edit that leaves text in the field hides the keyboard.
        input_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length()>0){
                    ApiServiceFactory.hideKeyboard(getActivity());
                }

            }
        });
        input_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length()>0){
                    ApiServiceFactory.hideKeyboard(getActivity());
                }

            }


        });
        dialog.show();
    }

    /**
     * Copies the form into date, amount, mode and comment even when validation fails. It then
     * checks the date, the amount and the mode in that order, and the first failing check sets the
     * message. The mode fails when it still equals the prompt string str_modeof_payment, ignoring
     * case.
     */
    private boolean isValid() {
        boolean isValid = false;
        String msg = null;
         date = input_date.getText().toString();
         amount = input_amount.getText().toString();
         mode = spn_mode_payment.getSelectedItem().toString();
         comment = input_comment.getText().toString();

        if (date.equals("")) {

            msg = getString(R.string.required_date);
        } else if(amount.equals("")){
            msg=getString(R.string.required_payment_amount);

        }else if(mode.equalsIgnoreCase(getString(R.string.str_modeof_payment))){
            msg=getString(R.string.select_paymode);
        }else {
            isValid=true;
        }

        if (!isValid) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            ApiServiceFactory.showToast(getActivity(), msg);
        }
        return isValid;


    }



    View.OnClickListener dateListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
         // Opens at the date held in calendar, which never changes. The picker is shown through
         // the activity's platform FragmentManager under a fixed tag.
         DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
            new DateListner(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }
};

    /**
     * Writes the picked date into input_date as day-month-year, without zero padding.
     */
    public class DateListner implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePickerDialog view_Disble_Deleviry_Date, int year, int month,
                              int day) {
            // The picker's month is zero-based, hence the +1. For example, day 9 with month 0
            // produces "9-1-" followed by the year.
            String str_date = day + "-" + (month + 1) + "-" + year;
            input_date.setText(str_date);


        }
    }

}
