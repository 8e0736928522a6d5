/*
 * Loads the clinic's expenses from the server, shows them in ExpensesAdapter, and deletes one
 * after a confirmation. getExpenses shows a non-cancelable progress dialog, parses the reply as a
 * bare JSON array, and builds a new adapter around expensesModelList. The adapter holds that same
 * list object, so removing a row in requestDeleteExpense and calling notifyDataSetChanged updates
 * the display without building a new adapter. A failed load still builds an adapter, so the
 * empty-list text always matches whatever list is held. The floating button asks the host to
 * switch to screen 57.
 */
package com.app.jitya.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.adapters.ExpensesAdapter;
import com.app.jitya.models.ExpensesModel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen 56 "Expenses": the clinic's expenses, newest first, in ExpensesAdapter, whose row menu
 * edits (69), adds a payment (58), shows the payment history (59) or calls deleteExpense. The
 * button adds an expense (57).
 */
public class ExpensesFragment extends Fragment {

    private View mView;
    private RecyclerView recycler_expenses;
    private TextView txt_expenses_empty;
    /**
     * The progress dialog is shared by the load and the delete, and each creates a new one before
     * its request.
     */
    private ProgressDialog progressDialog;
    /**
     * The list starts empty, so a failed first load renders as an empty list rather than a null
     * one.
     */
    private List<ExpensesModel> expensesModelList = new ArrayList<>();
    private ExpensesAdapter expensesAdapter;
    private String sessionId;
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private OnFragmentInteractionListener mListener;

    public ExpensesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_expenses, container, false);
        // The session id is read once here and is sent with both the load request and the delete
        // request.
        sessionId = ApiServiceFactory.getsessionId(getActivity());
        recycler_expenses = (RecyclerView) mView.findViewById(R.id.recycler_expenses);
        // The adapter attaches its scroll listener only to a list that already has a
        // LinearLayoutManager.
        recycler_expenses.setLayoutManager(new LinearLayoutManager(getActivity()));
        txt_expenses_empty = (TextView) mView.findViewById(R.id.txt_expenses_empty);
        FloatingActionButton fab_add_expense = (FloatingActionButton) mView.findViewById(R.id.fab_add_expense);
        fab_add_expense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListener is set in onAttach, so the host activity handles the switch to screen
                // 57.
                mListener.updateDisplay(57);
            }
        });
        // When offline no adapter is set, and the empty-list text keeps its layout default
        // visibility.
        if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
            getExpenses();
        } else {
            ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
        }
        return mView;
    }

    private void getExpenses() {
        // The dialog cannot be cancelled, so the screen is blocked until the reply or the failure
        // arrives.
        progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        apiService.requestGetExpenses("getexpenses", sessionId).clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is dismissed first, so it closes on every path, including parse
                // errors.
                progressDialog.dismiss();
                try {
                    String result = response.body().string();
                    // The reply is a bare JSON array of expenses.
                    Type type = new TypeToken<List<ExpensesModel>>() {
                    }.getType();
                    List<ExpensesModel> expenses = new Gson().fromJson(result, type);
                    // A null result from Gson keeps the list already held instead of replacing it
                    // with null.
                    if (expenses != null) {
                        expensesModelList = expenses;
                    }
                    setExpensesAdapter();
                } catch (Exception e) {
                    e.printStackTrace();
                    ApiServiceFactory.showToast(getActivity(), "Unable to load expenses");
                    // After an error the adapter is still rebuilt from the current list, so the
                    // empty-list text matches it.
                    setExpensesAdapter();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
                ApiServiceFactory.showToast(getActivity(), "Unable to load expenses");
                setExpensesAdapter();
            }
        });
    }

    private void setExpensesAdapter() {
        // A new adapter is built on each load and holds expensesModelList, which
        // requestDeleteExpense later changes in place.
        expensesAdapter = new ExpensesAdapter(getActivity(), expensesModelList, recycler_expenses);
        recycler_expenses.setAdapter(expensesAdapter);
        txt_expenses_empty.setVisibility(expensesModelList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Called from the row menu of ExpensesAdapter. After a confirmation the expense is deleted on
     * the server; only a "Success" status removes the row, any other shows the server's message.
     */
    public void deleteExpense(final ExpensesModel expensesModel) {
        // The network is checked before the dialog is shown, so the user is not asked to confirm a
        // delete that cannot be sent.
        if (!ApiServiceFactory.isNetworkAvailable(getActivity())) {
            ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
            return;
        }
        new MaterialDialog.Builder(getActivity())
                .contentColor(Color.BLACK)
                .backgroundColor(Color.WHITE)
                .content("Are you sure want to delete this expense?")
                .positiveText("YES")
                .negativeText("CANCEL")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        requestDeleteExpense(expensesModel);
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

    private void requestDeleteExpense(final ExpensesModel expensesModel) {
        progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The expense is identified to the server by getIde().
        apiService.requestDeleteExpense("deleteexpense", sessionId, expensesModel.getIde()).clone()
                .enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.getString("status").equals("Success")) {
                        // The same object passed to deleteExpense is removed from the list the
                        // adapter holds, and the rest of the list is untouched.
                        expensesModelList.remove(expensesModel);
                        // Every row is redrawn, which also renumbers the positions after the
                        // removed row.
                        expensesAdapter.notifyDataSetChanged();
                        txt_expenses_empty.setVisibility(expensesModelList.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                    // The status message is shown for success and failure alike; a reply missing
                    // either key throws and is caught, so no toast appears.
                    ApiServiceFactory.showToast(getActivity(), jsonObject.getString("status_msg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only closes the dialog; the row stays and no message is shown.
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            // Attaching to a host that does not implement the interface throws at once, which
            // makes mListener non-null while attached.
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

        /**
         * Called with screen codes such as 57 (add expense).
         */
        void updateDisplay(int pos);
    }
}
