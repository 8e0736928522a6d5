package com.app.jitya.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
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
import com.app.jitya.adapters.AccountsInvoiceAdapter;
import com.app.jitya.adapters.CustomItemClickListener;
import com.app.jitya.adapters.InvoiceTreatListAdapter;
import com.app.jitya.adapters.OnLoadMoreListener;
import com.app.jitya.dbAdapters.ClidetailsDbAdapter;
import com.app.jitya.dbAdapters.DoctorsDbAdatper;
import com.app.jitya.dbAdapters.PaymentsDbAdapter;
import com.app.jitya.dbAdapters.TreateMentsDbAdapter;
import com.app.jitya.models.Clidetail;
import com.app.jitya.models.Doctors;
import com.app.jitya.models.InvoiceModel;
import com.app.jitya.models.PatientModel;
import com.app.jitya.models.PaymentsModel;
import com.app.jitya.models.Treatment;
import com.app.jitya.utils.MyPatientProgressDialog;
import com.github.zagum.speechrecognitionview.RecognitionProgressView;
import com.github.zagum.speechrecognitionview.adapters.RecognitionListenerAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorkerHelper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Expects its host to be a DashboardActivity, which onCreateView casts to and asks for the
 * selected patient and the cached invoice number, and to implement OnFragmentInteractionListener,
 * which onAttach enforces. Nearly all state lives in fields shared by the listeners and the
 * network callbacks.
 */
public class AccountsFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int REQUEST_RECORD_AUDIO = 200;
    /**
     * Set when the add-payment panel opens. hideInvoiceView clears it and, only while it is set,
     * rebinds the list views and refetches invoices from the server so the list reflects new
     * payments.
     */
    private boolean isPaymentChanged;
    /**
     * Payments of the open invoice, rebuilt from each billpayments reply in fillPaymentsItem. The
     * payment edit and delete callbacks change it in place before fetching again, and it is null
     * until the first reply arrives.
     */
    List<PaymentsModel> paymentsModels;
    /**
     * Panel flags; besides the hide methods, setTreatment reads isInvoiceView to choose which
     * container it draws treatment rows into.
     */
    public boolean isSelectTreatment;

    public boolean isAddTreatment;
    public boolean isAddInvoice;
    public boolean isInvoiceView;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View mView;
    private RecyclerView recyclerV_Accounts,recyclerV_Treatments;
    /**
     * Sort direction handed to the paging query in onLoadMore. It starts as DESC and
     * dateSortbylistner changes it to ASC or DESC, so later pages follow the order chosen in the
     * spinner.
     */
    private String orderBy="DESC";
    private LinearLayout lay_accounts_addnew,layProgressbar,lay_Accounts,lay_payments_content,lay_Accounts_Empty_View;
    private AccountsInvoiceAdapter mInvoiceAdapter;
    private FloatingActionButton floatAction_newInvoice,floatAction_newTreatment;
    /**
     * The invoices currently shown, in display order. initVies resets it to an empty list,
     * getInvoices and setinVoiceList replace it from the local store, onLoadMore appends pages, a
     * new invoice is inserted at the top, and an edit or delete replaces or removes the entry at
     * updatePosition.
     */
    private List<InvoiceModel> invoiceModelList;
    /**
     * The invoice opened from the list, read by the popup actions, fillPaymentsItem and the
     * payment callbacks. createInvoiceListner sets it to null so a new invoice form does not pick
     * up the previous invoice's discount in setTreatment.
     */
    private InvoiceModel invoiceModel;
    private RelativeLayout search_commontab;
    /**
     * Treatment lines of the invoice form, which isValid joins for the request. The treatment
     * picker reuses this same field for the catalog list loaded by setTreatmentAdapter.
     */
    private List<Treatment> treatmentList;
    private Spinner spn_date_orderby;
    private InvoiceTreatListAdapter treatListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout_accounts;
    private PatientModel patientModel;
    private DashboardActivity dashboardActivity;
    private MyPatientProgressDialog mProgressDialog;
    /**
     * One API service instance shared by every request here; each call is cloned before it is
     * enqueued, so a Call object is never executed twice.
     */
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    /**
     * Treatment lines of the open invoice as parsed by fillInVoiceopen; setInvoiceTreatmentList
     * appends picked treatments to it and passes it to setTreatment, which then makes
     * treatmentList refer to this same list.
     */
    private ArrayList<Treatment> invoiceTreatmentList;
    private List<Doctors> doctorsList;
    /**
     * Two-second countdown restarted after each speech result. It is created once in showResults
     * and reused, and stopRecognition and onDestroy cancel it so onFinish cannot restart listening
     * afterwards.
     */
    private CountDownTimer mTimer;
    SpeechRecognizer speechRecognizer;
    private EditText edt_invoice_date,edt_select_Treat,edt_invoiceNew_discount,edt_paid_amt,edt_treate_quantity,edt_invoice_treat_price,edt_invoice_treat_discount,edt_total_amt,edt_invoiceNewGrandTotal,edt_invoiceNew_number,edt_invoice_pay_desc,txt_with_Discount,txt_withTax,edt_invoiceNew_tax;
    private TextView txt_invoice_date,txt_invoice_number,txt_payment_status,txt_invoice_ballance,txt_invoice_p_name,txt_invoice_deta_paid,txt_invoice_deta_total,txt_invoice_tname,txt_invoice_name,txt_invoice_overallTax,txt_invoice_overallDiscount,txt_payment_noheader;
    private Spinner spn_invoice_mode_payment,spn_AddTreat_Select_Doc;
    private Button btnSubmitInvoice,btnSaveSelectedTreatment,btnSubmitInvoice_bottom;
    private LinearLayout lay_invoi_add_treatment,lay_item_payment_views,lay_treat_views,lay_invoice_treatment_views,lay_invoice_add_treat,lay_invoice_select_treat,lay_invoice_new,lay_SaveSelectdTreatment,lay_invoice_open,lay_SubmitInvoice,lay_SubmitInvoice_bottom,lay_invoicenew_addpayment;
    /**
     * True while the form edits an existing invoice rather than creating one. It locks the invoice
     * number field, skips fetching a new number, switches submit to the edit request and changes
     * how the discount watcher and setTreatment compute the grand total.
     */
    public boolean isEditInvoice =false;
    /**
     * Written by each pass of setTreatment's loop, so after a redraw it holds the last row's
     * index, not the index of any clicked row.
     */
    private int treatmentListPostition;
    public boolean isPaymentAddView;
    private Button btn_submit_payment;
    LinearLayout lay_speechView_accounts;
    RecognitionProgressView recognition_view_accounts;
    Button btn_stopMicaccounts;
    private Spinner spn_addpayment_mode;
    private LinearLayout lay_addpayment;
    private EditText edt_addpayment_date, edt_addpayment_desc,edt_addpayment_amount;
    private ProgressDialog progressDialog;
    private String invoiceNumber;
    private String paidPayment;
    private Calendar calendar;
    private String modeOfPayment;
    private String total;
    private String invoiceId;
    private String invoiceDate;
    /**
     * Running integer total of the form's treatment lines, summed in setTreatment, replaced in
     * fillInVoiceopen by the open invoice's total plus tax, and read by the discount watcher as
     * the base the discount is taken from.
     */
    private int grandTotal = 0;
    private String discountAmountOverall;
    private String tax_Oll;
    private String discount_Oll;
    private String grandTotalAmt;
    private String tId;
    private String payid;
    private int paymentEditPosi;
    private AlertDialog mAlertDialog;
    private String sessionId;
    /**
     * Index in invoiceModelList of the invoice opened from the list; editInvoice, the edit
     * callback and deleteInvoice use it to read, replace or remove that entry, so the list must
     * keep its order while an invoice is open.
     */
    private int updatePosition;
    private String payDesc;

    /**
     * Runs the invoice fetch started from onCreateView. The fetch touches views, so it starts in
     * onPostExecute on the main thread, and the request itself is enqueued.
     */
    private class Loaddb extends AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... params) {
             return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            getInvoicesFromServer();
        }
        }
    public AccountsFragment() {      // Required empty public constructor
    }
    /**
     * Stores both strings in the arguments bundle, which onCreate reads back, so the values
     * survive the fragment being recreated by the system.
     */
    public static AccountsFragment newInstance(String param1, String param2) {
        AccountsFragment fragment = new AccountsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the plain constructor, leaving
        // mParam1 and mParam2 null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
         }
    }

    /**
     * The order matters: mView must be inflated before initVies binds views from it, and
     * patientModel must be set before Loaddb posts getInvoicesFromServer, which reads the patient
     * id. The cast throws ClassCastException under any host that is not a DashboardActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView =  inflater.inflate(R.layout.fragment_accounts, container, false);
        dashboardActivity = (DashboardActivity)getActivity();
        initVies();
        dashboardActivity = (DashboardActivity)getActivity();
        patientModel = dashboardActivity.getSelectedPatientProfileDetails();
        new Loaddb().execute();
        return mView;
    }
    /**
     * Shows the locally stored invoices without touching the network, then hides the loader.
     */
    private void setLocalDb() {
        getInvoices();
        setinVoiceListADapter();
        layProgressbar.setVisibility(View.GONE);
    }
    private void sendAnalyticsEvent() {
        //get analytics event
        ApiServiceFactory.sendAnayticsEvent(getActivity(), "Accounts");
    }
    /**
     * Online, the reply is a JSON array of invoices: a non-empty array is upserted into the local
     * store and the list is then reread from that store, while an empty one shows the empty view.
     * Offline, the cached invoices are shown with a no-connection toast. Every path, failures
     * included, stops the swipe-refresh animation.
     */
    private void getInvoicesFromServer() {
        // The session id read here is kept in sessionId for the popup actions and payment requests
        // that follow.
        sessionId = ApiServiceFactory.getPreferences(getActivity()).getString("sessionid",null);
        if (ApiServiceFactory.isNetworkAvailable(dashboardActivity)) {
            // The loader stays visible until the reply or the failure arrives.
            layProgressbar.setVisibility(View.VISIBLE);
            try {
                        Call<ResponseBody> responseBodyCall = apiService.requestGetInvoices("getinvoice", sessionId, patientModel.getPatientid());
                        // Retrofit delivers these callbacks on the main thread, so views are
                        // changed directly inside them.
                        responseBodyCall.clone().enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                layProgressbar.setVisibility(View.GONE);
                                try {
                                    // A reply without a body, such as an error status, makes
                                    // body() null; the resulting exception lands in the catch,
                                    // which only stops the refresh animation.
                                    String json = response.body().string().toString();
                                    if (json != null) {
                                        Type listType = new TypeToken<ArrayList<InvoiceModel>>() {
                                        }.getType();
                                        // Gson maps each array element onto InvoiceModel; a reply
                                        // that is not a JSON array throws and is handled the same
                                        // way as a missing body.
                                        List<InvoiceModel> invoiceModels = new Gson().fromJson(json, listType);
                                        // Gson returns null for an empty body, which takes the
                                        // empty-view branch just like an empty array.
                                        if (invoiceModels != null && invoiceModels.size() > 0) {
                                            lay_Accounts.setVisibility(View.VISIBLE);
                                            lay_Accounts_Empty_View.setVisibility(View.GONE);
                                            // Saving first and rereading through getInvoices keeps
                                            // the display in the store's order and includes
                                            // invoices stored earlier for this patient.
                                            InvoiceDbAdapter invoiceDbAdapter = new InvoiceDbAdapter(dashboardActivity);
                                            invoiceDbAdapter.insertOrUpdate(invoiceModels, patientModel.getPatientid());
                                            getInvoices();
                                            setinVoiceListADapter();
                                            onItemsLoadComplete();
                                        } else {
                                            lay_Accounts.setVisibility(View.GONE);
                                            lay_Accounts_Empty_View.setVisibility(View.VISIBLE);
                                            onItemsLoadComplete();
                                      }
                                    }
                                } catch (Exception e) {
                                    onItemsLoadComplete();
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                layProgressbar.setVisibility(View.GONE);
                                onItemsLoadComplete();
                            }
                        });
                    } catch (Exception e) {
                        onItemsLoadComplete();
                        e.printStackTrace();
                    }
                } else {
                // Without a connection the cached rows are the only source, so the list is still
                // drawn before the toast.
                layProgressbar.setVisibility(View.GONE);
                getInvoices();
                setinVoiceListADapter();
                ApiServiceFactory.showToastNotInternet(dashboardActivity, getString(R.string.msg_connect_internet));
                onItemsLoadComplete();
            }
        }
    private void onItemsLoadComplete() {
        // Stop refresh animation
        swipeRefreshLayout_accounts.setRefreshing(false);
    }
    /**
     * Popup for the open invoice. Its menu is trimmed by the accounts role string split on "-": a
     * "0" at index 1 hides the edit item and a "0" at index 2 hides the delete item, so a
     * non-empty role must carry at least three parts or the index read throws. Every action works
     * on invoiceModel, the invoice opened last.
     */
    View.OnClickListener editOptionsListner = new View.OnClickListener() {
        @Override
        public void onClick( View v) {
            final Activity activity = getActivity();
            switch(v.getId()){
                case R.id.imgV_ellipsis :
                    ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), R.style.PopupMenu);
                    PopupMenu popup = new PopupMenu( ctw, v, Gravity.CENTER);
                    popup.getMenuInflater().inflate(R.menu.menu_invoice_details, popup.getMenu());
                    popup.show();
                    String roleDetele= ApiServiceFactory.getRole(3);
                    if (!TextUtils.isEmpty(roleDetele)){
                        String[] split = roleDetele.split("-");
                        if (split[1].equals("0")) {
                            popup.getMenu().findItem(R.id.item_invoice_edit).setVisible(false);
                         }
                    }
                    String roleEdit= ApiServiceFactory.getRole(3);
                    if (!TextUtils.isEmpty(roleEdit)){
                        String[] split = roleEdit.split("-");
                        if (split[2].equals("0")) {
                            popup.getMenu().findItem(R.id.item_invoice_delete).setVisible(false);
                         }
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            DashboardActivity dashboardActivity = (DashboardActivity) activity;
                             switch (item.getItemId()) {
                                case android.R.id.home:
                                    dashboardActivity.updateDisplay(5);
                                     break;
                                case R.id.item_invoice_edit:
                                    editInvoice();
                                    break;
                                case R.id.item_invoice_delete:
                                    deleteInvoice();
                                    break;
                                case R.id.item_invoice_print:
                                    // Printing needs the server to render the invoice as HTML, so
                                    // it is refused offline.
                                    if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                                        doPrint();
                                    }else {
                                        ApiServiceFactory.showToast(getActivity(),getString(R.string.msg_connect_internet));
                                    }
                                    break;
                                // Email and SMS go out without a connectivity check; only their
                                // replies report the outcome.
                                case R.id.item_invoice_email:
                                    sendEmailReminder();
                                    break;
                                case R.id.item_invoice_reminder:
                                    sendSmsReminder();
                                    break;
                                case R.id.item_invoice_AddPayment:
                                    Addpayment();
                                    break;
                                }
                            return true;
                        }
                    });
                    break;
            }
        }
    };
    /**
     * Rebuilds the adapter over invoiceModelList on every call. An empty or null list clears the
     * recycler's adapter and shows the empty view instead.
     */
    private void setinVoiceListADapter() {
        if (invoiceModelList != null && invoiceModelList.size()>0){
            // The layout manager and adapter are recreated on each call, so nothing from the
            // previous adapter carries over to the new list.
            recyclerV_Accounts.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            mInvoiceAdapter = new AccountsInvoiceAdapter(getActivity(),invoiceModelList, itemClickLisnter,recyclerV_Accounts);
            recyclerV_Accounts.setAdapter(mInvoiceAdapter);
            mInvoiceAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // load the next page of invoices from the local db after a short delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try{
                            InvoiceDbAdapter invoiceDbAdapter = new InvoiceDbAdapter(getActivity());
                            List<InvoiceModel> invoices = invoiceDbAdapter.getInvoiceList(patientModel.getPatientid());
                            // Pages are only fetched when the patient has any stored invoice; an
                            // empty store leaves the list and the loader as they are.
                            if(invoices.size() > 0){
                                // The offset is the number of rows already shown, so with 10
                                // invoices listed the query asks for the rows after the first 10
                                // in orderBy order.
                                int offset = invoiceModelList.size();
                                if(orderBy.equalsIgnoreCase("Sort By (Date)")){
                                    orderBy = spn_date_orderby.getSelectedItem().toString();
                                    orderBy="DESC";
                                }
                                List<InvoiceModel> invoiceModellist1 = invoiceDbAdapter.getInvoiceList(patientModel.getPatientid(),offset,orderBy);
                                if(invoiceModellist1.size()>0){
                                    for(InvoiceModel model : invoiceModellist1){
                                        invoiceModelList.add(model);
                                    }
                                    // Cached row views are dropped before the adapter is told
                                    // loading finished; setLoaded is reached only when the page
                                    // added rows.
                                    recyclerV_Accounts.getRecycledViewPool().clear();
                                    mInvoiceAdapter.setLoaded();
                                    layProgressbar.setVisibility(View.GONE);
                                }
                            }
                            }catch (Exception e){

                            }
                        }
                    }, 2000);

                }
            });
            }else {
            // Detaching the adapter removes stale rows, since the empty view is shown instead of
            // the list.
            recyclerV_Accounts.setAdapter(null);
            lay_Accounts.setVisibility(View.GONE);
            lay_Accounts_Empty_View.setVisibility(View.VISIBLE);
         }
    }
    /**
     * Opens the tapped invoice: its index goes into updatePosition, the list panels and create
     * button are hidden, and the invoice view's widgets are bound on first use only, with a null
     * txt_payment_noheader as the marker.
     */
    CustomItemClickListener itemClickLisnter = new CustomItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            updatePosition = position;
            // Opening from the list is a view, not an edit, so these flags make hideAddInvoice and
            // setTreatment treat the screen as the invoice view.
            isEditInvoice=false;
            isInvoiceView=true;
            isAddInvoice=false;
            lay_Accounts.setVisibility(View.GONE);
            lay_accounts_addnew.setVisibility(View.GONE);
            floatAction_newInvoice.setVisibility(View.GONE);
            search_commontab.setVisibility(View.GONE);
            invoiceModel = invoiceModelList.get(updatePosition);
            if (txt_payment_noheader == null) {
                initInvoiceOpen();
            }
            // fillPaymentsItem draws the header only from its reply, so until then the view shows
            // its reset "-" values.
            fillPaymentsItem();
            lay_invoice_open.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Syncs local payment rows with each invoice's pipe-joined payment columns, which share
     * positions, so index k of the id, amount, mode, date and description strings describe one
     * payment. Local rows whose id is missing from the id column are deleted, then one row per id
     * is upserted; ids "7|9" write two rows. A missing description becomes empty, but a shorter
     * amount, mode or date column throws, and the outer catch then skips the remaining invoices
     * too.
     */
    private void saveInvoicePaymnets(List<InvoiceModel> invoiceModels) {
       try {
           for (InvoiceModel model : invoiceModels) {
               String[] split_id = model.getPayid().split("\\|");
               String[] split_amt = model.getPaidPayment().split("\\|");
               String[] split_mode = model.getModeOfPayment().split("\\|");
               String[] split_date = model.getPaydate().split("\\|");
               String[] split_desc = model.getPaydesc().split("\\|");
               PaymentsDbAdapter paymentsDbAdapter = new PaymentsDbAdapter();
               List<PaymentsModel> listPayments = paymentsDbAdapter.getpPaymentsList(model.getBillno());
               for (PaymentsModel paymentsModel : listPayments) {
                   String payId = paymentsModel.getPayid();
                   boolean isExist = false;
                   for (int i = 0; i < split_id.length; i++) {
                       if (payId.equals(split_id[i])) {
                           isExist = true;
                           break;
                       }
                   }
                   if (!isExist) {
                       paymentsDbAdapter.deletePayment(payId);
                   }
               }

               // save in to db...
               PaymentsDbAdapter paymentsDbAdapter1 = new PaymentsDbAdapter();
               List<PaymentsModel> paymentsModels = null;
               // String.split drops trailing empty strings, so "7|9|" yields two ids, while an
               // empty id string yields one empty id and so one row with an empty id.
               for (int k = 0; k < split_id.length; k++) {
                   if (paymentsModels == null) {
                       paymentsModels = new ArrayList<>();
                   }
                   PaymentsModel paymentsModel = new PaymentsModel();
                   paymentsModel.setBillno(model.getBillno());
                   try {
                       paymentsModel.setDesc(split_desc[k]);
                   } catch (Exception e) {
                       paymentsModel.setDesc("");
                   }
                   paymentsModel.setModeOfPayment(split_mode[k]);
                   paymentsModel.setDate(split_date[k]);
                   paymentsModel.setPatientId(model.getPatientId());
                   paymentsModel.setPaidPayment(split_amt[k]);
                   paymentsModel.setPayid(split_id[k]);
                   paymentsModels.add(paymentsModel);
               }
               if (paymentsModels != null) {
                   paymentsDbAdapter1.insertOrUpdate(paymentsModels,getActivity());
               }
           }
       }catch (Exception e){
           e.printStackTrace();
       }
    }
    /**
     * Binds the open-invoice widgets through getView(), which is only non-null after onCreateView
     * has returned, so this runs lazily from the item click.
     */
    private void initInvoiceOpen() {
         txt_payment_noheader = (TextView)getView().findViewById(R.id.txt_payment_no_header);
        lay_item_payment_views  = (LinearLayout)getView().findViewById(R.id.lay_item_payment_views);
        lay_invoice_open = (LinearLayout)getView().findViewById(R.id.lay_invoice_open);
         txt_invoice_date  = (TextView)getView().findViewById(R.id.txt_invoice_date);
         txt_invoice_number  = (TextView)getView().findViewById(R.id.txt_invoice_number);
        txt_payment_status  = (TextView)getView().findViewById(R.id.txt_payment_status);
        txt_invoice_p_name  = (TextView)getView().findViewById(R.id.txt_invoice_p_name);
        txt_invoice_ballance  = (TextView)getView().findViewById(R.id.txt_invoice_ballance);
        lay_treat_views  = (LinearLayout)getView().findViewById(R.id.lay_treat_views);
        txt_invoice_deta_total  = (TextView)getView().findViewById(R.id.txt_invoice_deta_total);
        txt_invoice_deta_paid  = (TextView)getView().findViewById(R.id.txt_invoice_deta_paid);
        txt_invoice_ballance  = (TextView)getView().findViewById(R.id.txt_invoice_ballance);
        // lay_payments_content is bound to the payments header view.
        lay_payments_content = (LinearLayout)getView().findViewById(R.id.lay_payments_headerview);
        txt_invoice_overallDiscount = (TextView)getView().findViewById(R.id.txt_invoice_overallDiscount);
        txt_invoice_overallTax = (TextView)getView().findViewById(R.id.txt_invoice_overallTax);
        ImageView imgV_ellipsis = (ImageView) getView().findViewById(R.id.imgV_ellipsis);
        imgV_ellipsis.setOnClickListener(editOptionsListner);
    }
    private int totalPaidAmount;
    /**
     * Fills the open invoice's header, totals, status and treatment rows. It expects
     * totalPaidAmount to hold the sum fillPaymentsItem has just computed and every money column to
     * parse as a number; a non-numeric total or overall discount throws out of the method and
     * leaves the later fields undrawn.
     */
    private void fillInVoiceopen(InvoiceModel invoiceModel) {
         txt_invoice_number.setText("# "+invoiceModel.getBillno());
        txt_invoice_p_name.setText(patientModel.getName());
        String invoicedate = invoiceModel.getInvoicedate();
        invoicedate = ApiServiceFactory.changeSqlFtoDate(invoicedate);
        // The converted date is shown with slashes in place of dashes.
        if (invoicedate.contains("-")) {
            txt_invoice_date.setText(invoicedate.replace("-", "/"));
        }else {
            txt_invoice_date.setText(invoicedate);
        }
        invoiceNumber = invoiceModel.getBillno();
        // paidAmount is the decimal text of an int, so it never contains a pipe: the count below
        // ends at 1 for this always non-empty text, and total becomes that same number.
        String paidAmount = String.valueOf(totalPaidAmount);
        Double grandTOtalAmount;
        if (invoiceModel.getGrandTotalAmt().contains("-")) {
             invoiceModel.getGrandTotalAmt().replace("-", "");
         }
        // Although the check looks at the grand total column, both branches parse getTotal,
        // dropping a "Rs." prefix only in the first; grandTotal starts as that total truncated to
        // an int.
        if(invoiceModel.getGrandTotalAmt().contains("Rs.")){
            grandTOtalAmount = Double.parseDouble(invoiceModel.getTotal().replace("Rs.",""));
        }else {
            grandTOtalAmount =  Double.parseDouble(invoiceModel.getTotal());
        }
        grandTotal = grandTOtalAmount.intValue();
        String strTx_olL = invoiceModel.getTax_Oll();
        // An empty tax column counts as 0.
        Double tax_oll = TextUtils.isEmpty(strTx_olL) ? 0.0 : Double.parseDouble(strTx_olL);
        // A tax of 0 (or none) leaves grandTotal as the bare total. A positive tax adds total × tax / 100,
        // truncated: 1000 with 18 gives 1180.
        if(tax_oll >0.0){
             Double taxAmt = grandTOtalAmount*tax_oll/100;
             grandTotal = (int)(grandTOtalAmount+taxAmt);
         }
        txt_invoice_deta_total.setText("Rs."+String.valueOf(grandTotal));
        // ftotal is the amount due, grandTotal less the overall discount amount: 1180 with a
        // discount of 100 gives 1080.0.
        Double dicount_oll = Double.parseDouble(invoiceModel.getDiscount_Oll());
        double ftotal = grandTotal - dicount_oll;
        int count = 0;
        for ( int i=0; i<paidAmount.length(); i++ ) {
            if ( paidAmount.charAt( i ) == '|' ) {
                count++;
            }
        }
        if (count == 0) {
            if (paidAmount.length() > 0) {
                count = count+1;
            }
        }
        int total=0;
        if (count>0) {
            if (paidAmount.contains("\\|")) {
                String[] split = paidAmount.split("\\|");
                for (int i = 0; i <= count; i++) {
                    if (i == 0) {
                        total = Integer.parseInt(split[i]);
                    } else {
                        total += Integer.parseInt(split[i]);
                    }
                }
            }else {
                total = Integer.valueOf(paidAmount);
            }
        }
        if (total == 0) {
            if (!paidAmount.equals("")) {
                try {
                    totalPaidAmount = Integer.valueOf(paidAmount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else {
            totalPaidAmount = total;
        }
        // With nothing paid and a positive discount, ba starts as total minus discount, so 1000
        // and 100 give 900; the status checks below read it.
        int ba = 0;
        if(totalPaidAmount == 0){
            Double balncepayent = 0.00;
             Double discount = Double.parseDouble(invoiceModel.getDiscount_Oll());
            if (discount >0.0){
                if (invoiceModel.getTotal().contains("Rs.")) {
                    balncepayent = Double.parseDouble(invoiceModel.getTotal().replace("Rs.",""));
                }else {
                   balncepayent = Double.parseDouble(invoiceModel.getTotal());
                 }
                if (discount >0.0){
                    ba = (int)(balncepayent-discount);
                }
            }
        }
        // The total shown from here on is the amount due after discount, replacing the grandTotal
        // text set above.
        txt_invoice_deta_total.setText("Rs."+ftotal);
        // With a positive amount due and some payment, the balance is due minus paid with its sign
        // dropped: due 1080 and paid 500 show Rs.580, while paid 1200 shows Rs.120 and keeps ba at
        // -120.
        if (ftotal >0) {
            if (totalPaidAmount > 0) {
                txt_invoice_deta_paid.setText("Rs." + totalPaidAmount);
                ba = (int) (ftotal-totalPaidAmount);
                String str_balFinal;
                if(String.valueOf(ba).contains("-")){
                    str_balFinal = String.valueOf(ba).replace("-","");
                }else {
                    str_balFinal = String.valueOf(ba);
                 }
                txt_invoice_ballance.setText("Rs."+str_balFinal);
            }else {
                // With nothing paid the whole amount due is the balance.
                txt_invoice_ballance.setText("Rs."+ftotal);
            }
        }else if( dicount_oll == grandTotal){
            if (totalPaidAmount > 0) {
                ba = totalPaidAmount;
             }
         }
        // The branches are tried in order. Nothing paid with an amount due gives Unpaid; a
        // non-zero ba with paid below due gives Partly Paid, and with paid above due gives Paid in
        // Advance. When none apply, for instance paid 1080 against due 1080 so ba is 0, the status
        // is Paid with balance 0.
        if (totalPaidAmount == 0 && dicount_oll != ftotal && ftotal >0) {
             txt_payment_status.setText("Unpaid");
            txt_payment_status.setBackgroundResource(R.color.color_red);
            txt_payment_status.setTextColor(Color.WHITE);
         }else if (ba == 0 && totalPaidAmount<ftotal){
            txt_payment_status.setText("Partly Paid");
            txt_payment_status.setBackgroundResource(R.color.color_orange);
            txt_payment_status.setTextColor(Color.WHITE);
            txt_invoice_ballance.setText(""+ba);
        }else if (ba == 0 && totalPaidAmount>ftotal){
            txt_payment_status.setText("Paid in Advance");
            txt_payment_status.setBackgroundResource(R.color.color_green);
            txt_payment_status.setTextColor(Color.WHITE);
            if (ba >0){
                txt_invoice_deta_paid.setText(""+ba);
                txt_invoice_ballance.setText("0");
             }
         } else if (ba != 0 && dicount_oll != ftotal){
            if (totalPaidAmount>ftotal){
                txt_payment_status.setText("Paid in Advance");
                txt_payment_status.setBackgroundResource(R.color.color_green);
                txt_payment_status.setTextColor(Color.WHITE);
                if (ba >0){
                    txt_invoice_deta_paid.setText(""+ba);
                    txt_invoice_ballance.setText("0");
                 }
             }else if (totalPaidAmount<ftotal){
                txt_payment_status.setText("Partly Paid");
                txt_payment_status.setBackgroundResource(R.color.color_orange);
                txt_payment_status.setTextColor(Color.WHITE);
                txt_invoice_ballance.setText(""+ba);
            }
         }else {
            txt_payment_status.setText("Paid");
            txt_payment_status.setBackgroundResource(R.color.color_green);
            txt_payment_status.setTextColor(Color.WHITE);
            txt_invoice_ballance.setText("0");
        }
        // The overall discount is stored as an amount and shown as a percentage of the total, so
        // 100 off 1000 displays 10.0.
        String discount_oll = invoiceModel.getDiscount_Oll();
         String total_aml = (invoiceModel.getTotal());
         Double discountPercent = Double.parseDouble(discount_oll)/Double.parseDouble(total_aml)*100;
        String disoutnFinal = String.valueOf(discountPercent);
         String  taxOll = (invoiceModel.getTax_Oll());
         if (!TextUtils.isEmpty(disoutnFinal)){
             txt_invoice_overallDiscount.setVisibility(View.VISIBLE);
             txt_invoice_overallDiscount.setText(disoutnFinal);
         }else {
             txt_invoice_overallDiscount.setVisibility(View.INVISIBLE);
         }
        // The tax field shows the stored percent text and is hidden when the column is empty.
        if (!TextUtils.isEmpty(taxOll)){
            txt_invoice_overallTax.setVisibility(View.VISIBLE);
            txt_invoice_overallTax.setText(taxOll);
         }else {
             txt_invoice_overallTax.setVisibility(View.INVISIBLE);
         }
        // Treatment columns are pipe-joined and share positions. The loop runs once more than the
        // number of pipes, and split drops trailing empty strings, so for a pipe-terminated "A|B|"
        // the third pass reads past the arrays at the unguarded discount index and the outer catch
        // ends the loop after both rows are added.
        String tname = (invoiceModel.getTname());
        int len = 0;
        for ( int i=0; i<tname.length(); i++ ) {
            if ( tname.charAt( i ) == '|' ) {
                len++;
            }
        }
        String[] tnameSplit = tname.split("\\|");
        String[] tpriceSplit = (invoiceModel.getTcost()).split("\\|");
        String[] tdiscountSplit = (invoiceModel.getTdiscount()).split("\\|");
        String[] tdocnameSplit = (invoiceModel.getTdocname()).split("\\|");
        String[] tquantitySplit = (invoiceModel.getTquantity()).split("\\|");
        try {
            // Rows and invoiceTreatmentList are rebuilt from scratch, so each call replaces what
            // an earlier call drew.
            lay_treat_views.removeAllViews();
            invoiceTreatmentList = new ArrayList<>();
            for (int i = 0; i <= len; i++) {
                String treatmentName = "";
                String treatmentPrice = "";
                String docName = "";
                String quantity = "";
                String discount;
                LayoutInflater inflaterInVoiceTreat = LayoutInflater.from(dashboardActivity);
                View item = inflaterInVoiceTreat.inflate(R.layout.item_invoice_selected_treatments, null);
                item.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));
                LinearLayout.LayoutParams optionRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                ImageView imgRemove = (ImageView) item.findViewById(R.id.imgV_invoice_treate_remove);
                LinearLayout lay_remove_treatment = (LinearLayout) item.findViewById(R.id.lay_remove_treatment);
                TextView txt_treat_name = (TextView) item.findViewById(R.id.txt_item_invoice_treatName);
                TextView txt_treatPrice_qty = (TextView) item.findViewById(R.id.txt_invoice_qty_price);
                TextView txt_price_discount = (TextView) item.findViewById(R.id.txt_invoice_treatPrice_discount);
                TextView txt_docName = (TextView) item.findViewById(R.id.txt_invoice_doc_name);
                // Rows in the invoice view have their remove control hidden, since the invoice is
                // not being edited here.
                lay_remove_treatment.setVisibility(View.GONE);
                try {
                    docName = tdocnameSplit[i];
                    txt_docName.setText(docName);
                } catch (Exception e) {
                }
                try {
                    treatmentName = tnameSplit[i];
                    txt_treat_name.setText(treatmentName);
                } catch (Exception e) {
                }
                try {
                    treatmentPrice = tpriceSplit[i];
                    txt_treatPrice_qty.setText("Rs." + tpriceSplit[i] + " x " + tquantitySplit[i]);
                } catch (Exception e) {
                }
                discount = tdiscountSplit[i];
                // A discount may carry a percent sign, which is stripped, but the number is then
                // subtracted as an amount.
                if (discount.contains("%")) {
                    discount = discount.replace("%", "");
                }
                Double quantity_dbl = 0.0;
                try {
                    quantity_dbl = Double.parseDouble(tquantitySplit[i]);
                } catch (Exception e) {
                }
                Double price_dbl = 0.0;
                try {
                    price_dbl = Double.parseDouble(tpriceSplit[i]);
                } catch (Exception e) {
                }
                Double discountDbl = Double.parseDouble(discount);
                // Row net price is quantity × price − discount, so 2 × 500 with discount 50 shows
                // Rs.950.0; a missing quantity or price parses as 0.
                Double netPrice = quantity_dbl * price_dbl - discountDbl;
                txt_price_discount.setText("Rs." + netPrice);
                Treatment invoiceTreatment = new Treatment();
                try {
                    quantity = tquantitySplit[i];
                } catch (Exception e) {
                }
                invoiceTreatment.setName(treatmentName);
                invoiceTreatment.setCost(treatmentPrice);
                invoiceTreatment.setDocname(docName);
                invoiceTreatment.setQty(quantity);
                invoiceTreatment.setDiscount(tdiscountSplit[i]);
                invoiceTreatmentList.add(invoiceTreatment);
                lay_treat_views.addView(item, optionRowParams);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
      }
    /**
     * Asks the server to render the open invoice as HTML, then hands it to sendFileWhatsapp to be
     * written as a PDF and shared. The progress dialog is dismissed on both reply and failure, and
     * a reply without an html value is ignored.
     */
    private void sendInvoiceReceiptViaWhatsapp() {
        if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
            progressDialog = new ProgressDialog(dashboardActivity, R.style.customProgressDialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            Call<ResponseBody> responseBodyCall = apiService.requestGeneratePdf("generatepdf", sessionId, invoiceModel.getId(), invoiceModel.getPatientId());
            responseBodyCall.clone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressDialog.dismiss();
                    try {
                        String json = response.body().string().toString();
                        if (json != null) {
                            JSONObject jsonObject = new JSONObject(json);
                            String html = jsonObject.get("html").toString();
                            if (html != null && html.length() > 0) {
                                   sendFileWhatsapp(html);
                             }
                          }
                    } catch (Exception e) {
                        e.printStackTrace();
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
    private Clidetail clidetail;
    /**
     * Writes the PDF, wraps it in a URI and starts a chooser for a send intent aimed at the
     * package named in the intent, with the read-grant flag so the receiver can open the file.
     */
    private void sendFileWhatsapp(String html) {
         String filepath = writeInvoiceToFile(html);
         try {
            String whatsapp = "com.whatsapp";
            File file = new File(filepath);
            Uri uri = null;
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(getActivity(), "com.app.jitya.fileprovider", file);
            }  else {
                uri = Uri.fromFile(file);
            }
            ClidetailsDbAdapter dbAdapter = new ClidetailsDbAdapter();
            clidetail = dbAdapter.getClidetail();
            String ccode = "91";
             if(TextUtils.isEmpty(ccode)){
                ApiServiceFactory.showToast(getActivity(),"Somthing Went Wrong , Contact Admin!");
            }else {
                try {
                    String sendingnumber = dashboardActivity.getSelectedPatientProfileDetails().getMobile();

                    Intent intent = new Intent();
                    intent.setPackage(whatsapp);
                    intent.setAction(Intent.ACTION_SEND);
                    // The jid extra is built from ccode, the patient's mobile number and a fixed
                    // suffix.
                    intent.putExtra("jid", ccode + sendingnumber + "@s.whatsapp.net");
                    intent.setType("application/pdf");
                    intent.putExtra(Intent.EXTRA_TITLE, "Jithya_Invoice.pdf");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(Intent.createChooser(intent, "Share"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
         }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Writes to Downloads/fileprovider/JInvoice.pdf in public storage, deleting any earlier file
     * first, so each export overwrites the last. The document is opened here, but the HTML is
     * parsed and the document closed on a new thread, so the path is returned as soon as that
     * thread starts and the file is complete only once it finishes.
     */
    private String writeInvoiceToFile(String invoiceHtml) {
        File fileDownLoc = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath(), "/fileprovider/");
        if (!fileDownLoc.exists()) {
            fileDownLoc.mkdirs();
        }
        File pdfFile = new File(fileDownLoc, "JInvoice.pdf");
        try {
            if(pdfFile.exists()){
                pdfFile.delete();
            }
            pdfFile.createNewFile();
            final Document document = new Document();
            // The writer is attached before the document opens, so everything added to the
            // document goes to the file stream.
            final PdfWriter docWriter = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            document.open();
            document.newPage();
            final String data = invoiceHtml;
            final XMLWorkerHelper worker = XMLWorkerHelper.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The HTML is fed as UTF-8 bytes and parsed with the same charset, so
                        // non-ASCII text keeps its characters.
                        ByteArrayInputStream inputStream = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8));
                        worker.parseXHtml(docWriter, document, inputStream, Charset.forName("UTF-8"));
                        document.close();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }).start();
        }catch (Exception e){
            e.printStackTrace();
        }
        return pdfFile.getAbsolutePath();
    }
    /**
     * Opens the add-payment panel over the open invoice; isPaymentChanged makes the next
     * hideInvoiceView refetch the invoice list.
     */
    private void Addpayment(){
        initAddPaymentViews();
        isPaymentChanged=true;
        isPaymentAddView=true;
        isInvoiceView=false;
        lay_invoice_open.setVisibility(View.GONE);
    }
    /**
     * Binds the payment form each time it opens, fills the mode spinner from payment_Mode_Array
     * and defaults the date to today. Any earlier SpeechRecognizer is destroyed before a new one
     * is made, so only one is alive, and the recognition view gets five bar colors and heights.
     */
    private void initAddPaymentViews() {
        lay_addpayment = (LinearLayout) mView.findViewById(R.id.lay_addpayment);
        lay_addpayment.setVisibility(View.VISIBLE);
        spn_addpayment_mode = (Spinner) mView.findViewById(R.id.spn_addpayment_mode);
        edt_addpayment_amount = (EditText) mView.findViewById(R.id.edt_addpayment_amount);
        btn_submit_payment = (Button) mView.findViewById(R.id.btn_submit_payment);
        edt_addpayment_date = (EditText) mView.findViewById(R.id.edt_addpayment_date);
        edt_addpayment_desc = (EditText) mView.findViewById(R.id.edt_addpayment_desc);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spn_custom_dropdown, getResources().getStringArray(R.array.payment_Mode_Array));
        arrayAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_addpayment_mode.setAdapter(arrayAdapter);
        btn_submit_payment.setOnClickListener(paymentListner);
        edt_addpayment_date.setOnClickListener(dateListner);
        // The current-date text is used as is here, unlike the invoice form, which turns slashes
        // into dashes.
        String datecurrent = ApiServiceFactory.getCurrentDate();
        edt_addpayment_date.setText(datecurrent);
        int[] colors = {
                ContextCompat.getColor(getActivity(), R.color.color1),
                ContextCompat.getColor(getActivity(), R.color.color2),
                ContextCompat.getColor(getActivity(), R.color.color3),
                ContextCompat.getColor(getActivity(), R.color.color4),
                ContextCompat.getColor(getActivity(), R.color.color5)
        };
        recognition_view_accounts =(RecognitionProgressView) mView.findViewById(R.id.recognition_view_accounts);
        lay_speechView_accounts = (LinearLayout) mView.findViewById(R.id.lay_speechView_accounts);
        btn_stopMicaccounts = (Button) mView.findViewById(R.id.btn_stopMicaccounts);
        imgV_mic_accounts_desc = (ImageView)mView.findViewById(R.id.imgV_mic_accounts_desc);
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
        recognition_view_accounts.setSpeechRecognizer(speechRecognizer);
        recognition_view_accounts.setRecognitionListener(new RecognitionListenerAdapter() {
            @Override
            public void onResults(Bundle results) {
                showResults(results);
            }
        });
        recognition_view_accounts.setColors(colors);
        recognition_view_accounts.setBarMaxHeightsInDp(new int[]{20, 24, 18, 23, 16});
        recognition_view_accounts.play();
        imgV_mic_accounts_desc.setOnClickListener(btnMicListner);
        btn_stopMicaccounts.setOnClickListener(btnStopMicListner);
      }
    /**
     * Text gathered from dictation; isAudioPermissionSuccess replaces it with an empty builder and
     * showResults appends each result to it.
     */
    StringBuilder recognizerBuilder;
    /**
     * Starts dictation only when the audio permission check returns true; otherwise dictation can
     * start only from onRequestPermissionsResult with the same request code.
     */
    View.OnClickListener btnMicListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean permission = ApiServiceFactory.checkRecordAudipPerm(getActivity(),REQUEST_RECORD_AUDIO);
            if(permission){
                isAudioPermissionSuccess();
            }
        }
    };
    View.OnClickListener btnStopMicListner= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopRecognition();
        }
    };
    /**
     * A pull to refresh runs the full server fetch again, which replaces the list from the local
     * store.
     */
    SwipeRefreshLayout.OnRefreshListener refreshSwipeListner = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getInvoicesFromServer();
        }
    };
    /**
     * Rereads the patient's invoices from the local store sorted by order and rebuilds the
     * adapter, so later pages continue from the size of this list.
     */
    private void setinVoiceList(String order) {
        invoiceModelList = new InvoiceDbAdapter(getActivity()).getInvoiceListSortBy(patientModel.getPatientid(),order);
        setinVoiceListADapter();
      }
    /**
     * Copies an invoice into the create/edit form. Setting the discount and tax fields fires the
     * watchers initAddNewInvoice attached, so they can recompute the grand total after this method
     * sets it. The id goes into invoiceId and the payment ids into payid for the edit request.
     */
    private void fillInVoiceDetails(InvoiceModel invoiceModel){
        if (isEditInvoice){
            lay_invoicenew_addpayment.setVisibility(View.GONE);
        }
        // initAddNewInvoice locks the number field for edits, so this number is the one sent back.
        edt_invoiceNew_number.setText(invoiceModel.getBillno());
        String invoicedate = invoiceModel.getInvoicedate();
        invoicedate = ApiServiceFactory.changeSqlFtoDate(invoicedate);
        edt_invoice_date.setText(invoicedate);
        edt_total_amt.setText(invoiceModel.getTotal());
        // The paid amount and payid are the invoice's own payment columns, returned with the edit.
        edt_paid_amt.setText(invoiceModel.getPaidPayment());
        payid = invoiceModel.getPayid();
        edt_invoiceNew_tax.setText(invoiceModel.getTax_Oll());
        Double total = null;
        // The grand total is prefilled only when the overall discount amount is positive: total
        // 1000 with discount 100 shows Rs.900.0.
        Double discount = Double.parseDouble(this.invoiceModel.getDiscount_Oll());
        if(discount>0.0){
            if (this.invoiceModel.getTotal().contains("Rs.")){
                total = Double.parseDouble(invoiceModel.getTotal().replace("Rs.",""));
            }else {
                total = Double.parseDouble(invoiceModel.getTotal());
            }
            Double discount_olL = Double.parseDouble(this.invoiceModel.getDiscount_Oll());
            Double finalGrandTotal = total;
            if (discount_olL >0.0){
                 finalGrandTotal = total-discount_olL;
            }
            edt_invoiceNewGrandTotal.setText("Rs."+finalGrandTotal);
        }
        Double discount_oll = 0.0;
        if (!TextUtils.isEmpty(invoiceModel.getDiscount_Oll())) {
            discount_oll = Double.parseDouble(invoiceModel.getDiscount_Oll());
        }
        // The discount amount becomes a percent of the total, 100 of 1000 giving 10.0. With no
        // discount, total is still null, the division throws on unboxing and the catch leaves 0.0.
        Double f_discount = 0.0;
        try{
            f_discount = discount_oll / total *100;
        }catch (Exception e){}
        edt_invoiceNew_discount.setText(String.valueOf(f_discount));
        invoiceId = invoiceModel.getId();
        fillEditTreatments(invoiceModel);
    }
    /**
     * Rebuilds treatmentList from the invoice's pipe-joined columns, which share positions, and
     * draws it with setTreatment. The loop bound is the pipe count, or 1 for a single name with no
     * pipe, and the loop runs one pass beyond it; a pass past the end of the name array throws and
     * is caught for that row, so "A" gives one line and "A|B|" two.
     */
    private void fillEditTreatments(InvoiceModel invoiceModel) {
        dashboardActivity = (DashboardActivity)getActivity();
        String tname = (invoiceModel.getTname());
        int len = 0;
        for ( int i=0; i<tname.length(); i++ ) {
            if ( tname.charAt( i ) == '|' ) {
                len++;
            }
        }
        if (len==0){
            if (tname.length()>0){
                len=1;
            }
        }
        String[] tnameSplit = tname.split("\\|");
        String[] tpriceSplit = (invoiceModel.getTcost()).split("\\|");
        String[] tdiscountSplit = (invoiceModel.getTdiscount()).split("\\|");
        String[] tdocnameSplit = new String[0];
        String[] tquantitySplit = new String[0];
        String[] tidSplit = new String[0];
        try {
            tdocnameSplit = (invoiceModel.getTdocname()).split("\\|");
        }catch (Exception e){}
        try {
            tquantitySplit = (invoiceModel.getTquantity()).split("\\|");
        }catch (Exception e){}
        try {
            tidSplit = (invoiceModel.gettId()).split("\\|");
        }catch (Exception e){}
        treatmentList = new ArrayList<>();
        for (int i = 0; i <= len; i++) {
            try {
                // Entries whose name is the text "null" are skipped.
                if (!tnameSplit[i].equals("null")) {
                    Treatment treatment = new Treatment();
                    try {
                        treatment.setName(tnameSplit[i]);
                    } catch (Exception e) {
                    }
                    try {
                        treatment.setQty(tquantitySplit[i]);
                    } catch (Exception e) {
                    }
                    try {
                        treatment.setDocname(tdocnameSplit[i]);
                    } catch (Exception e) {
                        treatment.setDocname("");
                    }
                    try {
                        treatment.setCost(tpriceSplit[i]);
                    } catch (Exception e) {
                    }
                    try {
                        treatment.setDiscount(tdiscountSplit[i]);
                    } catch (Exception e) {
                    }
                    try {
                        treatment.setId(tidSplit[i]);
                    } catch (Exception e) {
                    }
                    treatmentList.add(treatment);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (treatmentList!=null) {
            setTreatment(treatmentList);
        }
    }
    /**
     * Prepares the create/edit form. Views are bound once, with a null edt_invoice_date as the
     * marker, but the speech recognizer is recreated on each call. For a new invoice the number
     * comes from the activity's cached value or, when that is empty, from loadInvoiceNumber;
     * callers set isEditInvoice first, as it decides whether the field is editable and a number is
     * fetched.
     */
    private void initAddNewInvoice() {
        if (edt_invoice_date == null) {
            edt_invoice_date = (EditText) mView.findViewById(R.id.edt_invoice_date);
            lay_invoi_add_treatment = (LinearLayout) mView.findViewById(R.id.lay_invoi_add_treatment);
            spn_invoice_mode_payment = (Spinner) mView.findViewById(R.id.spn_invoice_mode_payment);
            lay_invoice_treatment_views = (LinearLayout) mView.findViewById(R.id.lay_invoice_treatment_views);
            edt_invoiceNewGrandTotal = (EditText) mView.findViewById(R.id.edt_invoiceNewGrandTotal);
            edt_invoiceNew_discount = (EditText) mView.findViewById(R.id.edt_invoiceNew_discount);
            edt_invoiceNew_tax = (EditText) mView.findViewById(R.id.edt_invoiceNew_tax);
            txt_with_Discount = (EditText) mView.findViewById(R.id.txt_with_Discount);
            txt_withTax = (EditText) mView.findViewById(R.id.txt_withTax);
            edt_invoiceNew_number = (EditText) mView.findViewById(R.id.edt_invoiceNew_number);
            edt_total_amt = (EditText) mView.findViewById(R.id.edt_total_amt);
            edt_paid_amt = (EditText) mView.findViewById(R.id.edt_paid_amt);
            lay_invoicenew_addpayment = (LinearLayout) mView.findViewById(R.id.lay_invoicenew_addpayment);
            edt_invoice_pay_desc = (EditText) mView.findViewById(R.id.edt_invoice_pay_desc);
            if (lay_invoice_add_treat == null) {
                lay_invoice_add_treat = (LinearLayout) mView.findViewById(R.id.lay_invoice_add_treat);
             }
            lay_invoice_new = (LinearLayout) mView.findViewById(R.id.lay_invoice_new);
            lay_SubmitInvoice = (LinearLayout) mView.findViewById(R.id.lay_SubmitInvoice);
            btnSubmitInvoice = (Button) mView.findViewById(R.id.btnSubmitInvoice);
            lay_SubmitInvoice_bottom = (LinearLayout) mView.findViewById(R.id.lay_SubmitInvoice_bottom);
            btnSubmitInvoice_bottom = (Button) mView.findViewById(R.id.btnSubmitInvoice_bottom);
            recognition_view_accounts = (RecognitionProgressView) mView.findViewById(R.id.recognition_view_accounts);
            lay_speechView_accounts = (LinearLayout) mView.findViewById(R.id.lay_speechView_accounts);
            btn_stopMicaccounts = (Button) mView.findViewById(R.id.btn_stopMicaccounts);
            imgV_mic_accountsNew_desc = (ImageView) mView.findViewById(R.id.imgV_mic_accountsNew_desc);
        }
        int[] colors = {
                ContextCompat.getColor(getActivity(), R.color.color1),
                ContextCompat.getColor(getActivity(), R.color.color2),
                ContextCompat.getColor(getActivity(), R.color.color3),
                ContextCompat.getColor(getActivity(), R.color.color4),
                ContextCompat.getColor(getActivity(), R.color.color5)
        };
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        // Destroying the previous recognizer before creating another, here and in
        // initAddPaymentViews, keeps one instance bound to the shared recognition view.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
        recognition_view_accounts.setSpeechRecognizer(speechRecognizer);
        recognition_view_accounts.setRecognitionListener(new RecognitionListenerAdapter() {
            @Override
            public void onResults(Bundle results) {
                showResults(results);
            }
        });
        recognition_view_accounts.setColors(colors);
        recognition_view_accounts.setBarMaxHeightsInDp(new int[]{20, 24, 18, 23, 16});
        recognition_view_accounts.play();
        imgV_mic_accountsNew_desc.setOnClickListener(btnMicListner);
        btn_stopMicaccounts.setOnClickListener(btnStopMicListner);
        // sessionid, not sessionId, is what the invoice number and submit requests send; both are
        // read from the same preference key.
        sessionid = ApiServiceFactory.getPreferences(getActivity()).getString("sessionid",null);
        // calendar is assigned here, or by dateListner if still unset. Both date pickers take
        // their starting date from it.
        calendar = Calendar.getInstance();
        String currentDate = ApiServiceFactory.getCurrentDate();
        // Slashes become dashes to match the day-month-year text DateListner writes.
        if (currentDate.contains("/")){
            currentDate = currentDate.replaceAll("/","-");
        }
        edt_invoice_date.setText(currentDate);
        edt_invoice_date.setOnClickListener(invoiceDateListner);
        lay_invoi_add_treatment.setOnClickListener(invoiceAddTreatLisnter);
        setModeOfPaymentAdatper();
        edt_invoiceNew_discount.addTextChangedListener(dicountOverallListner);
        edt_invoiceNew_tax.addTextChangedListener(taxOverallListner);
         if (isEditInvoice){
            edt_invoiceNew_number.setEnabled(false);
        }else {
            edt_invoiceNew_number.setEnabled(true);
        }
        // The payment section is shown here and hidden again by fillInVoiceDetails for an edit.
        lay_invoicenew_addpayment.setVisibility(View.VISIBLE);
        btnSubmitInvoice.setOnClickListener(submitInvoiceListner);
        btnSubmitInvoice_bottom.setOnClickListener(submitInvoiceListner);
        if (!isEditInvoice) {
            if (TextUtils.isEmpty(dashboardActivity.invoiceNumber)) {
                loadInvoiceNumber();
            } else {
                edt_invoiceNew_number.setText(dashboardActivity.invoiceNumber);
            }
        }
    }
    /**
     * Returns from the form to the invoice list and clears the form's treatment lines.
     */
    private void showListOfInvoices(){
        lay_Accounts.setVisibility(View.VISIBLE);
        lay_accounts_addnew.setVisibility(View.GONE);
        // The invoice view is bound lazily, so it may not exist yet.
        if(lay_invoice_open!=null) {
            lay_invoice_open.setVisibility(View.GONE);
        }
        isAddInvoice = false;
        search_commontab.setVisibility(View.VISIBLE);
        // A role whose index 0 is "0" hides the create button; an empty role shows it.
        String rolesAccounts = ApiServiceFactory.getRole(3);
        if (!TextUtils.isEmpty(rolesAccounts)) {
            String[] splitAccountsRole = rolesAccounts.split("-");
            if (splitAccountsRole[0].equals("0")) {
                floatAction_newInvoice.setVisibility(View.GONE);
            } else {
                floatAction_newInvoice.setVisibility(View.VISIBLE);
                floatAction_newInvoice.bringToFront();
                floatAction_newInvoice.setOnClickListener(createInvoiceListner);
            }
        }else {
            floatAction_newInvoice.setVisibility(View.VISIBLE);
            floatAction_newInvoice.bringToFront();
            floatAction_newInvoice.setOnClickListener(createInvoiceListner);
        }
        setTreatment(new ArrayList<Treatment>());
        if (treatmentList!=null) {
            treatmentList.clear();
        }
        ApiServiceFactory.hideKeyboard(getActivity());
    }
    /**
     * Joins each treatment field into pipe-separated strings for the request, with a trailing pipe
     * on every column but tId, which gets one only when it already holds a pipe: ids 4 and 7 with
     * names A and B give "4|7|" and "A|B|", a single line gives "4" and "A|". A value that is
     * empty while its column is still empty is replaced by the next line's value, so leading
     * values must be non-empty to keep columns aligned. The invoice number is also required.
     */
    private boolean isValid() {
         boolean isValidInvoice = false;
         tId =  "";
        tname = "";
        tdoc = "";
         tqty = "";
        tprice = "";
        tdiscount = "";

      invoiceNumber = edt_invoiceNew_number.getText().toString();
        if (treatmentList!= null){
            if (treatmentList.size()>0){
                for (Treatment treatment:treatmentList ) {
                    if(TextUtils.isEmpty(tId)){
                        tId = treatment.getId();
                    }else {
                        tId = tId+"|"+treatment.getId();
                    }
                    if(TextUtils.isEmpty(tname)){
                        tname = treatment.getName();
                    }else {
                        tname = tname+"|"+treatment.getName();
                    }
                          if (TextUtils.isEmpty(tdoc)){
                        tdoc = treatment.getDocname();
                    }else {
                        tdoc = tdoc+"|"+treatment.getDocname();
                    }
                    if (TextUtils.isEmpty(tqty)){
                        tqty = treatment.getQty();
                    }else {
                        tqty = tqty+"|"+treatment.getQty();
                    }
                    if (TextUtils.isEmpty(tprice)){
                        tprice = treatment.getCost();
                    }else {
                        tprice = tprice+"|"+treatment.getCost();
                    }
                    if (TextUtils.isEmpty(tdiscount)){
                        tdiscount = treatment.getDiscount();
                    }else {
                        tdiscount = tdiscount+"|"+treatment.getDiscount();
                    }
                 }

                if (tId!=null) {
                    if (tId.contains("|")) {
                        tId = tId + "|";
                        tname = tname + "|";
                        tdoc = tdoc + "|";
                        tqty = tqty + "|";
                        tprice = tprice + "|";
                        tdiscount = tdiscount + "|";
                    } else {
                                tname = tname + "|";
                                tdoc = tdoc + "|";
                                tqty = tqty + "|";
                                tprice = tprice + "|";
                                tdiscount = tdiscount + "|";
                     }
                }else {

                    tname = tname + "|";
                    tdoc = tdoc + "|";
                    tqty = tqty + "|";
                    tprice = tprice + "|";
                    tdiscount = tdiscount + "|";
                }
                isValidInvoice = true;
            }else {
                ApiServiceFactory.showToast(getActivity(),"Add Treatment");
            }

        }else {
            ApiServiceFactory.showToast(getActivity(),"Add Treatment");
        }
        if (TextUtils.isEmpty(invoiceNumber)){
            ApiServiceFactory.showToast(getActivity(),"Invoice Number is Required");
            isValidInvoice = false;
        }
        return isValidInvoice;
    }
    /**
     * Resets the form after submit, delete or leaving an edit. Clearing the activity's cached
     * number makes the next new invoice fetch a fresh one. The discount and tax fields are bound
     * together with the grand total field, so one null check covers them all, and setting them to
     * "0" fires their watchers.
     */
    private void clearViews() {
        if (treatmentList!=null) {
            treatmentList.clear();
          }
        if (lay_invoice_treatment_views != null) {
            lay_invoice_treatment_views.removeAllViews();
        }
        if(dashboardActivity.invoiceNumber!=null) {
            dashboardActivity.invoiceNumber = "";
        }
        if (lay_treat_views!=null){
            lay_treat_views.removeAllViews();
         }
        if (edt_total_amt!=null) {
            edt_total_amt.setText("0");
        }
        if (edt_invoiceNewGrandTotal!=null) {
            edt_invoiceNewGrandTotal.setText("0");
            txt_with_Discount.setText("0");
            txt_withTax.setText("0");
            edt_invoiceNew_tax.setText("0");
            edt_invoiceNew_discount.setText("0");
            edt_invoiceNewGrandTotal.setText("0");
            edt_paid_amt.setText("0");
        }
        ApiServiceFactory.hideKeyboard(getActivity());
    }
    /**
     * Fetches the next bill number, caches it on the activity and fills the number field. If the
     * reply cannot be parsed, its raw text is shown as a toast and the screen returns to the list,
     * with the create button gated by role index 0. The one-element array lets the anonymous
     * callback keep the body it read.
     */
    private void loadInvoiceNumber() {
        final String[] json = new String[1];
        progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...InvoiceNumber");
        progressDialog.show();
            Call<ResponseBody> responseBodyCall = apiService.requestInvcoieNumber("invoicenum",sessionid);
            responseBodyCall.clone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressDialog.dismiss();
                    try {
                        // A missing body throws here and takes the catch path that returns to the
                        // list.
                        json[0] = response.body().string().toString();
                        if (json != null) {
                            JSONObject jsonObject = new JSONObject(json[0]);
                            String invoicenum = jsonObject.get("billno").toString();
                            if (invoicenum.length()>0){
                                dashboardActivity.setInvoiceNumber(invoicenum);
                                edt_invoiceNew_number.setText(invoicenum);
                            }
                        }
                    } catch (Exception e) {
                        if (json[0] != null) {
                            ApiServiceFactory.showToast(getActivity(),json[0].toString());
                        }
                        lay_Accounts.setVisibility(View.VISIBLE);
                        String rolesAccounts = ApiServiceFactory.getRole(3);
                        if (!TextUtils.isEmpty(rolesAccounts)) {
                            String[] splitAccountsRole = rolesAccounts.split("-");
                            if (splitAccountsRole[0].equals("0")) {
                                floatAction_newInvoice.setVisibility(View.GONE);
                            } else {
                                floatAction_newInvoice.setVisibility(View.VISIBLE);
                                floatAction_newInvoice.bringToFront();
                                floatAction_newInvoice.setOnClickListener(createInvoiceListner);
                            }
                        }else {
                            floatAction_newInvoice.setVisibility(View.VISIBLE);
                            floatAction_newInvoice.bringToFront();
                            floatAction_newInvoice.setOnClickListener(createInvoiceListner);
                        }
                        if (lay_accounts_addnew!=null) {
                            lay_accounts_addnew.setVisibility(View.GONE);
                        }
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressDialog.dismiss();
                    t.printStackTrace();

                }
            });
    }
     /**
      * Fills the invoice form's payment mode spinner from the same array the payment form uses.
      */
     private void setModeOfPaymentAdatper() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spn_custom_dropdown, getResources().getStringArray(R.array.payment_Mode_Array));
        arrayAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_invoice_mode_payment.setAdapter(arrayAdapter);
    }
    /**
     * Closes the create/edit form. From a new invoice it returns to the list, restoring the create
     * button unless role index 0 is "0"; from an edit it reopens the invoice view. Leaving an edit
     * also clears the form.
     */
    public void hideAddInvoice(){
        if(isAddInvoice){
            lay_Accounts.setVisibility(View.VISIBLE);
            search_commontab.setVisibility(View.VISIBLE);
            String rolesAccounts = ApiServiceFactory.getRole(3);
            if (!TextUtils.isEmpty(rolesAccounts)) {
                String[] splitAccountsRole = rolesAccounts.split("-");
                if (splitAccountsRole[0].equals("0")) {
                    floatAction_newInvoice.setVisibility(View.GONE);
                } else {
                    floatAction_newInvoice.setVisibility(View.VISIBLE);
                    floatAction_newInvoice.bringToFront();
                    floatAction_newInvoice.setOnClickListener(createInvoiceListner);
                }
            }else {
                floatAction_newInvoice.setVisibility(View.VISIBLE);
                floatAction_newInvoice.bringToFront();
                floatAction_newInvoice.setOnClickListener(createInvoiceListner);
            }
        }else {
            isInvoiceView=true;
            lay_invoice_open.setVisibility(View.VISIBLE);
         }
        lay_accounts_addnew.setVisibility(View.GONE);
        isAddInvoice=false;
        if (isEditInvoice) {
            clearViews();
            isEditInvoice = false;
            isEditInvoice = false;
        }
     }
    /**
     * Returns from the treatment picker to the add-treatment form.
     */
    public void hideSelectTreatment(){
        isAddTreatment=true;
        isSelectTreatment=false;
        lay_invoice_select_treat.setVisibility(View.GONE);
        lay_invoice_add_treat.setVisibility(View.VISIBLE);
     }
    /**
     * Returns from the add-treatment form to the invoice form.
     */
    public void hideAddTreatment(){
        isAddInvoice=true;
        lay_invoice_add_treat.setVisibility(View.GONE);
        lay_invoice_new.setVisibility(View.VISIBLE);
    }
    /**
     * Closes the invoice view back to the list. Only after a payment panel was opened does it
     * rebind the list views and refetch from the server, so the list picks up new payments.
     */
    public void hideInvoiceView(){
      if(isPaymentChanged){
          isPaymentChanged=false;
          // initVies also replaces invoiceModelList with an empty list before the fetch refills it
          // from the local store.
          initVies();
          getInvoicesFromServer();
        }
        isInvoiceView=false;
        lay_Accounts.setVisibility(View.VISIBLE);
        lay_invoice_open.setVisibility(View.GONE);
        search_commontab.setVisibility(View.VISIBLE);
        String rolesAccounts = ApiServiceFactory.getRole(3);
        if (!TextUtils.isEmpty(rolesAccounts)) {
            String[] splitAccountsRole = rolesAccounts.split("-");
            if (splitAccountsRole[0].equals("0")) {
                floatAction_newInvoice.setVisibility(View.GONE);
            } else {
                floatAction_newInvoice.setVisibility(View.VISIBLE);
                floatAction_newInvoice.bringToFront();
                floatAction_newInvoice.setOnClickListener(createInvoiceListner);
            }
        }else {
            floatAction_newInvoice.setVisibility(View.VISIBLE);
            floatAction_newInvoice.bringToFront();
            floatAction_newInvoice.setOnClickListener(createInvoiceListner);
        }
    }
    /**
     * Handles one recognition result: the first, most likely match is appended after a space, and
     * the whole text goes into the payment description when the payment panel is open, else into
     * the invoice form's description. Each result cancels and restarts the two-second timer, so
     * listening restarts two seconds after the last result; "paid" then "in cash" gives " paid in
     * cash".
     */
    private void showResults(Bundle results) {
        if(mTimer!=null) {
            mTimer.cancel();
        }
        // The speech panel stays shown while results keep arriving.
        lay_speechView_accounts.setVisibility(View.VISIBLE);
        ArrayList<String> matches = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // A result bundle is expected to hold at least one match.
        recognizerBuilder.append(" "+matches.get(0).toString());
        if(isPaymentAddView) {
            edt_addpayment_desc.setText(recognizerBuilder.toString());
        }else {
            edt_invoice_pay_desc.setText(recognizerBuilder.toString());
        }
        if(mTimer==null) {
            // Ticks every 500 ms do nothing; only onFinish acts.
            mTimer = new CountDownTimer(2000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    Log.d("Speech", "Timer.onFinish: Timer Finished, Restart recognizer");
                    lay_speechView_accounts.setVisibility(View.GONE);
                    // Cancelling before startListening ends the finished session so a new one can
                    // begin on the same recognizer.
                    speechRecognizer.cancel();
                    recognition_view_accounts.stop();
                    recognition_view_accounts.play();
                    // The restart asks for the same English free-form recognition as
                    // startRecognition.
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getActivity().getPackageName());
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
                    speechRecognizer.startListening(intent);
                    lay_speechView_accounts.setVisibility(View.VISIBLE);
                }
            };
        }
        mTimer.start();
     }
    ImageView imgV_mic_accountsNew_desc;
    ImageView imgV_mic_accounts_desc;
    /**
     * Starts dictation with an empty builder, so the first result replaces whatever the
     * description field held.
     */
    private void isAudioPermissionSuccess() {
        recognizerBuilder =  new StringBuilder();
        startRecognition();
        lay_speechView_accounts.setVisibility(View.VISIBLE);
    }
    /**
     * free_form is the standard free-text language model value, and recognition is asked for in
     * English.
     */
    private void startRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getActivity().getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "free_form");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
         speechRecognizer.startListening(intent);
    }
    /**
     * The timer is cancelled first so its onFinish cannot restart listening after the stop.
     */
    private void stopRecognition() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        speechRecognizer.cancel();
        recognition_view_accounts.stop();
        recognition_view_accounts.play();
        lay_speechView_accounts.setVisibility(View.GONE);
     }
    /**
     * Payment-date picker. It starts from calendar, which it assigns itself if initAddNewInvoice
     * has not run.
     */
    View.OnClickListener dateListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
            com.wdullaer.materialdatetimepicker.date.DatePickerDialog datePickerDialog = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(new PaymentDateListner(),
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
            datePickerDialog.show(getActivity().getFragmentManager(),"Datepickerdialog");
        }
    };
    /**
     * Writes the picked date as day-month-year without padding; the picker's month is zero-based,
     * so day 5 at month index 2 gives "5-3-" followed by the year.
     */
    public class PaymentDateListner implements com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener{
        @Override
        public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            String date = dayOfMonth+"-"+(monthOfYear+1)+"-"+year;
            edt_addpayment_date.setText(date);
        }
    }

    /**
     * REQUEST_RECORD_AUDIO is the request code passed with the record-audio check in btnMicListner. A
     * grant starts dictation at once. grantResults is
     * read at index 0, so at least one result is expected.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode==REQUEST_RECORD_AUDIO){
            if(grantResults[0]==PackageManager.PERMISSION_GRANTED){
                isAudioPermissionSuccess();
            }
        }else {
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("This permission is important to record audio.")
                            .setTitle("Important permission required");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
                        }
                    });
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    private boolean isPaymentEdit=false;
    /**
     * Closes the payment form back to the open invoice.
     */
    public void hideAddpayment(){
        isPaymentAddView=false;
        isInvoiceView=true;
        lay_addpayment.setVisibility(View.GONE);
        lay_invoice_open.setVisibility(View.VISIBLE);
     }
    /**
     * Redraws paid, balance and status from totalPaidAmount and the invoice's grand total, parsed
     * only when the shown total has a Rs. prefix. Balance is paid − total with its sign dropped:
     * total 1000 and paid 400 show Rs.600 and Partly Paid, paid 1000 shows Paid with balance "-".
     * In the add-payment callback it runs right after fillPaymentsItem has reset totalPaidAmount
     * to 0, and the fetch reply later redraws these fields through fillInVoiceopen.
     */
    private void paymentStatusRefresh(){
        txt_invoice_deta_paid.setText(String.valueOf(totalPaidAmount));
        Double total_dbl = 0.00;
        if(txt_invoice_deta_total.getText().toString().contains("Rs.")) {
            total_dbl = Double.parseDouble(invoiceModel.getGrandTotalAmt().replace("Rs.",""));
        }
        boolean paitamt = false;
        int bal = 0;
        if (total_dbl >0.0){
            if (totalPaidAmount >0) {
                txt_invoice_deta_paid.setText("Rs." + String.valueOf(totalPaidAmount));
                int total_bal = (int) (totalPaidAmount - total_dbl);
                String str_bal;
                if(String.valueOf(total_bal).contains("-")){
                    str_bal = String.valueOf(total_bal).replace("-","");
                }else {
                    str_bal = String.valueOf(total_bal);
                }
                paitamt = true;
                bal = total_bal;
                txt_invoice_ballance.setText("Rs." + str_bal);
            }else {
                txt_invoice_ballance.setText("Rs." + invoiceModel.getGrandTotalAmt());
            }
         }
        if(totalPaidAmount == 0){
            txt_payment_status.setText("Unpaid");
            txt_payment_status.setBackgroundResource(R.color.color_red);
            txt_payment_status.setTextColor(Color.WHITE);
         }else if (paitamt == true && bal == 0){
            txt_payment_status.setText("Paid");
            txt_payment_status.setBackgroundResource(R.color.color_green);
            txt_payment_status.setTextColor(Color.WHITE);
            txt_invoice_ballance.setText("-");
        }else if(totalPaidAmount>total_dbl){
            txt_payment_status.setText("Paid in Advance");
            txt_payment_status.setBackgroundResource(R.color.color_green);
            txt_payment_status.setTextColor(Color.WHITE);
            txt_invoice_ballance.setText("-");
            txt_invoice_deta_paid.setText(""+totalPaidAmount);
        }else if(totalPaidAmount<total_dbl){
            txt_payment_status.setText("Partly Paid");
            txt_payment_status.setBackgroundResource(R.color.color_orange);
            txt_payment_status.setTextColor(Color.WHITE);
        }
    }
    /**
     * Empties the payment form for the next entry; the date is left as it was.
     */
    private void clearAddPaymentviews() {
        if(edt_addpayment_amount!=null) {
            edt_addpayment_amount.setText("");
            edt_addpayment_amount.setHint("0");
        }
        if(edt_addpayment_desc!=null) {
            edt_addpayment_desc.setText("");
        }
        if(spn_addpayment_mode!=null) {
            spn_addpayment_mode.setSelection(0);
        }
    }
    /**
     * Form values copied by isValidPayment and read by paymentListner's callbacks; billNo,
     * patientId and payId come from paymentEdit for an edit, or from invoiceModel for a new
     * payment.
     */
    private String paymentMode,date, description,amount,billNo,patientId,payId;
    /**
     * Reads the payment form into the fields above and checks date, mode and amount in that order,
     * stopping at the first failure with a toast. The entry "Mode Of Payment" is rejected as no
     * mode chosen, and the amount is only checked for being non-empty.
     */
    private boolean isValidPayment() {
        boolean isValid=true;
        paymentMode = spn_addpayment_mode.getSelectedItem().toString();
        date = edt_addpayment_date.getText().toString();
        description = edt_addpayment_desc.getText().toString();
        amount = edt_addpayment_amount.getText().toString();
        if (TextUtils.isEmpty(date)){
            isValid=false;
            ApiServiceFactory.showToast(getActivity(),getString(R.string.required_date));
        }else if (paymentMode.equals("Mode Of Payment")){
            isValid=false;
            Toast.makeText(getActivity() ,"select payment mode",Toast.LENGTH_SHORT).show();
         }else if(TextUtils.isEmpty(amount)) {
            isValid = false;
            ApiServiceFactory.showToast(getActivity(), "amount is required");
        }
        return isValid;
    }
    /**
     * Submits the payment form, as an edit when isPaymentEdit is set and as a new payment
     * otherwise. On success the payment is upserted locally, the panel returns to the invoice view
     * and fillPaymentsItem refetches; on a parse failure the reply's error_msg is shown when
     * present.
     */
    View.OnClickListener paymentListner= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(isPaymentEdit) {
                if(isValidPayment()) {
                    if (ApiServiceFactory.isNetworkAvailable(dashboardActivity)) {
                        final String[] jsonRes = new String[1];
                        Call<ResponseBody> responseBodyCall = apiService.requestEditPayment("editpayment", sessionId, patientId, billNo, description, paymentMode, amount, date,payId);
                        responseBodyCall.clone().enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                try {
                                    jsonRes[0] = response.body().string().toString();
                                    if (jsonRes[0] != null) {
                                        JSONObject jsonObject = new JSONObject(jsonRes[0]);
                                        String successMsg = jsonObject.get("success_msg").toString();
                                        // An edit counts as done only on this exact message text,
                                        // so any other wording leaves the panel open.
                                        if (successMsg.equals("Payment edited succesfully")) {
                                            PaymentsDbAdapter paymentsDbAdapter = new PaymentsDbAdapter();
                                            PaymentsModel paymentsModel = new PaymentsModel();
                                            paymentsModel.setPaidPayment(amount);
                                            paymentsModel.setPatientId(patientId);
                                            paymentsModel.setPayid(payId);
                                            paymentsModel.setBillno(billNo);
                                            paymentsModel.setModeOfPayment(paymentMode);
                                            paymentsModel.setDate(date);
                                            paymentsModel.setDesc(description);
                                            // The second setBillno overwrites the first, so the
                                            // stored bill number is invoiceNumber, which
                                            // fillInVoiceopen set from the open invoice.
                                            paymentsModel.setBillno(invoiceNumber);
                                            paymentsDbAdapter.insertOrUpdate(paymentsModel);
                                            ApiServiceFactory.showToast(getActivity(), successMsg);
                                            hideAddpayment();
                                             // The edited entry replaces the one at
                                             // paymentEditPosi before the list is refetched.
                                             paymentsModels.set(paymentEditPosi,paymentsModel);
                                            fillPaymentsItem();
                                            isInvoiceView=true;
                                            isPaymentAddView=false;
                                            isPaymentEdit=false;
                                            lay_addpayment.setVisibility(View.GONE);
                                            lay_invoice_open.setVisibility(View.VISIBLE);
                                              ApiServiceFactory.hideKeyboard(getActivity());
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    try {
                                        // The reply text kept in jsonRes lets the catch show the
                                        // server's error_msg when the success fields were missing.
                                        JSONObject jsonObject = new JSONObject(jsonRes[0]);
                                        ApiServiceFactory.showToast(getActivity(),jsonObject.get("error_msg").toString());
                                    }catch (Exception e2){
                                        ApiServiceFactory.showToast(getActivity(),"error during");
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                            }
                        });
                    }else {
                        ApiServiceFactory.showToast(dashboardActivity, getString(R.string.msg_connect_internet));
                     }
                }
            }else {
                if(isValidPayment()) {
                    // For a new payment the bill and patient come from the open invoice.
                    billNo = invoiceModel.getBillno();
                    patientId = invoiceModel.getPatientId();
                    if (ApiServiceFactory.isNetworkAvailable(dashboardActivity)) {
                        final String[] jsonRes = new String[1];

                        Call<ResponseBody> responseBodyCall = apiService.requestAddPayment("addpayment", sessionId, invoiceModel.getPatientId(), invoiceModel.getBillno(), description, paymentMode, date, amount);
                        responseBodyCall.clone().enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                try {
                                    jsonRes[0] = response.body().string().toString();
                                    if (jsonRes[0] != null) {
                                        JSONObject jsonObject = new JSONObject(jsonRes[0]);
                                        // A reply without payid throws here and goes to the catch,
                                        // which shows error_msg when present; a non-empty payid
                                        // marks success.
                                        String payid = jsonObject.get("payid").toString();
                                        if (payid.length()>0) {
                                            PaymentsDbAdapter paymentsDbAdapter = new PaymentsDbAdapter();
                                            PaymentsModel paymentsModel = new PaymentsModel();
                                            paymentsModel.setPaidPayment(amount);
                                            paymentsModel.setPatientId(patientId);
                                            paymentsModel.setPayid(payid);
                                            paymentsModel.setBillno(billNo);
                                            paymentsModel.setModeOfPayment(paymentMode);
                                            paymentsModel.setDate(date);
                                            paymentsModel.setDesc(description);
                                            paymentsModel.setBillno(invoiceNumber);
                                            paymentsDbAdapter.insertOrUpdate(paymentsModel);
                                            String successmsg = jsonObject.get("success_msg").toString();
                                            ApiServiceFactory.showToast(getActivity(), successmsg);
                                            fillPaymentsItem();
                                            paymentStatusRefresh();
                                            clearAddPaymentviews();
                                            isInvoiceView=true;
                                            isPaymentAddView=false;
                                            isPaymentEdit=false;
                                            lay_addpayment.setVisibility(View.GONE);
                                            lay_invoice_open.setVisibility(View.VISIBLE);
                                             ApiServiceFactory.hideKeyboard(getActivity());
                                         }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    try {
                                        JSONObject jsonObject = new JSONObject(jsonRes[0]);
                                        ApiServiceFactory.showToast(getActivity(), jsonObject.get("error_msg").toString());
                                    }catch (Exception e2){
                                        ApiServiceFactory.showToast(getActivity(),"error during");
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                            }
                        });
                    }else {
                        ApiServiceFactory.showToast(dashboardActivity, getString(R.string.msg_connect_internet));
                    }
                }
            }
         }
    };
    /**
     * Asks the server to email the open invoice. The reply's error value "No E-mail id" shows a
     * no-email toast; any other error value, or a reply without an error key, shows the sent
     * toast.
     */
    private void sendEmailReminder() {
        Call<ResponseBody> responseBodyCall = apiService.requestEmailReminder("sendemail", sessionId, invoiceModel.getId(), patientModel.getPatientid());
        responseBodyCall.clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String[]json_email = new String[1];
                try {
                    json_email[0] = response.body().string().toString();
                    if (json_email[0] != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(json_email[0]);
                            Object error = jsonObject.get("error");
                            if(error.equals("No E-mail id")){
                                ApiServiceFactory.showToast(getActivity(),"This Patient Don't Have Email-Id");
                            }else {
                                ApiServiceFactory.showToast(getActivity(),"Email sent succesfully");
                            }
                        }catch (Exception e2){
                            ApiServiceFactory.showToast(getActivity(),"Email sent succesfully");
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
    }
    /**
     * Sends an SMS reminder with the balance as shown: any text containing "-", such as the "-"
     * placeholder, sends an empty balance, and "Rs.580" sends 580.
     */
    private void sendSmsReminder() {
        String balnce = txt_invoice_ballance.getText().toString();
        if (balnce.contains("-")){
            balnce = "";
        }
        if (balnce.contains("Rs.")){
            balnce = balnce.replace("Rs.","");
        }
        // The clinic name and number come from the locally stored Clidetail and go out with the
        // reminder.
        ClidetailsDbAdapter clidetailsDbAdapter = new ClidetailsDbAdapter();
        Clidetail clidetail = clidetailsDbAdapter.getClidetail();
        String cname = clidetail.getCname();
        String cnumber = clidetail.getCnumber();
        Call<ResponseBody> responseBodyCall = apiService.requestSmsReminder("sendsms", sessionId, invoiceModel.getId(), patientModel.getPatientid(), balnce, cname, cnumber);
        responseBodyCall.clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String[]json_email = new String[1];
                try {
                    json_email[0] = response.body().string().toString();
                    // A readable reply counts as sent unless it carries error_msg, which is shown
                    // instead. The fallback below runs only when reading fails.
                    if (json_email[0] != null) {
                        String errorMsg = null;
                        try {
                            errorMsg = new JSONObject(json_email[0]).optString("error_msg", null);
                        } catch (Exception e2) {
                        }
                        if (!TextUtils.isEmpty(errorMsg)) {
                            ApiServiceFactory.showToast(getActivity(), errorMsg);
                        } else {
                            ApiServiceFactory.showToast(getActivity(),"SMS Sent SuccessFully");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        JSONObject jsonObject = new JSONObject(json_email[0]);
                        ApiServiceFactory.showToast(getActivity(),jsonObject.get("error_msg").toString());
                    }catch (Exception e2){
                        e2.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();

            }
        });
    }
    /**
     * Deletes the open invoice after confirmation. Only the exact success message removes it from
     * the local store by bill number and from invoiceModelList at updatePosition; the rebuilt list
     * then shows the empty view if that was the last invoice, and the screen returns to the list
     * with the form cleared.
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
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (ApiServiceFactory.isNetworkAvailable(getActivity())){
                            progressDialog = new ProgressDialog(dashboardActivity, R.style.customProgressDialog);
                            progressDialog.setIndeterminate(true);
                            progressDialog.setMessage("Loading...");
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                            final String[] jsonRes = new String[1];
                            // The request names the invoice by patient id, invoice id and bill
                            // number.
                            Call<ResponseBody> responseBodyCall = apiService.deleteInvoice("deleteinvoice", sessionId, invoiceModel.getPatientId(), invoiceModel.getId(), invoiceModel.getBillno());
                            responseBodyCall.clone().enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    progressDialog.dismiss();
                                    try {
                                        jsonRes[0] = response.body().string().toString();
                                        if (jsonRes[0] != null) {
                                            JSONObject jsonObject = new JSONObject(jsonRes[0]);
                                            Object successmsg = jsonObject.get("success_msg");
                                            if(successmsg.equals("Invoice deleted succesfully")){
                                                InvoiceDbAdapter invoiceDbAdapter = new InvoiceDbAdapter(dashboardActivity);
                                                invoiceDbAdapter.deleteInvoice(invoiceModel.getBillno());
                                                invoiceModelList.remove(updatePosition);
                                                 lay_Accounts.setVisibility(View.VISIBLE);
                                                 lay_Accounts_Empty_View.setVisibility(View.GONE);
                                                setinVoiceListADapter();
                                                floatAction_newInvoice.setVisibility(View.VISIBLE);
                                                floatAction_newInvoice.bringToFront();
                                                floatAction_newInvoice.setOnClickListener(createInvoiceListner);
                                                search_commontab.setVisibility(View.VISIBLE);
                                                lay_accounts_addnew.setVisibility(View.GONE);
                                                isEditInvoice=false;
                                                lay_invoice_open.setVisibility(View.GONE);
                                                clearViews();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    progressDialog.dismiss();
                                }
                            });
                        }else {
                            ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                         dialog.dismiss();
                    }
                })
                .show();

    }
    /**
     * Asks the server to render the open invoice as HTML and prints it; a reply without html does
     * nothing.
     */
    private void doPrint() {
        progressDialog = new ProgressDialog(dashboardActivity, R.style.customProgressDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        Call<ResponseBody> responseBodyCall = apiService.requestGeneratePdf("generatepdf", sessionId, invoiceModel.getId(), invoiceModel.getPatientId());
        responseBodyCall.clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                try {
                    String json = response.body().string().toString();
                    if (json != null) {
                        JSONObject jsonObject = new JSONObject(json);
                        String html = jsonObject.get("html").toString();
                        if (html!=null && html.length()>0){
                            printJob(html);
                        }
                     }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressDialog.dismiss();
            }
        });
     }
    /**
     * Loads the HTML into an offscreen WebView and prints once the page has finished loading, so
     * the print adapter is made from the rendered page. printWebView holds the WebView until then
     * so it is not garbage-collected mid-load.
     */
    public void printJob(String html) {
        WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // createPrintDocumentAdapter exists only from KitKat, so older versions get null
                // and print nothing.
                PrintDocumentAdapter printAdapter = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? view.createPrintDocumentAdapter() : null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    print("Invoice PDF", printAdapter, new PrintAttributes.Builder().build());
                }
                // Clearing the field after printing starts releases the WebView.
                printWebView = null;
            }
        });
        webView.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null);
        printWebView = webView;
    }
    private WebView printWebView;
    /**
     * Starts PrintJobMonitorService and hands the document to the system print manager; it is
     * reached only from onPageFinished after the KitKat check, so the manager is non-null there.
     */
    private PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attrs) {
        PrintManager printManager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE) : null;
        getActivity().startService(new Intent(getActivity(), PrintJobMonitorService.class));
        return printManager.print(name, adapter, attrs);
    }
    /**
     * isEditInvoice is set before initAddNewInvoice so the number field is locked and no new
     * number is fetched, and the form is filled after init because init binds its views. The
     * invoice comes from invoiceModelList at updatePosition.
     */
    private void editInvoice() {
        isEditInvoice = true;
        isInvoiceView=false;
        initAddNewInvoice();
        fillInVoiceDetails(invoiceModelList.get(updatePosition));
        lay_SubmitInvoice_bottom.setVisibility(View.VISIBLE);
        lay_SubmitInvoice.setVisibility(View.VISIBLE);
        lay_accounts_addnew.setVisibility(View.VISIBLE);
        lay_invoice_open.setVisibility(View.GONE);
    }
    /**
     * Session id for the form's requests, filled in initAddNewInvoice; the other requests use
     * sessionId.
     */
    private String sessionid;
    /**
     * Resets paid and balance to "-", zeroes totalPaidAmount and fetches the open invoice's
     * payments. One row is drawn per non-empty payid and its amount added to totalPaidAmount, so
     * amounts "500|300" total 800; amounts must be whole numbers or parsing throws and the rest of
     * the reply is skipped. The header is then redrawn through fillInVoiceopen. Offline, only a
     * toast is shown.
     */
    private void fillPaymentsItem() {
        txt_invoice_ballance.setText("-");
        txt_invoice_deta_paid.setText("-");
        totalPaidAmount=0;
        if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
            progressDialog = new ProgressDialog(dashboardActivity, R.style.customProgressDialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Payments are looked up by patient and bill number.
            Call<ResponseBody> responseBodyCall = apiService.requestGetBillPayments("billpayments", sessionId, patientModel.getPatientid(), invoiceModel.getBillno());
            responseBodyCall.clone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        progressDialog.dismiss();
                        String json = response.body().string().toString();
                        if (json != null) {
                            JSONObject jsonObject = new JSONObject(json);
                            String payid = jsonObject.get("payid").toString();
                            String mode = jsonObject.get("mode").toString();
                            String amount = jsonObject.get("amount").toString();
                            String paydate = jsonObject.get("paydate").toString();
                            String paydetails = jsonObject.get("paydetails").toString();
                            // The five columns share positions, so index i of each describes one
                            // payment. A missing description becomes empty, but a shorter mode,
                            // date or amount column throws and nothing is drawn.
                            String[] splityPayId = payid.split("\\|");
                            String[] splitamount = amount.split("\\|");
                            String[] splitMode = mode.split("\\|");
                            String[] splitPaydate = paydate.split("\\|");
                            String[] splitDesc = paydetails.split("\\|");
                            paymentsModels = null;
                            for (int i = 0; i < splityPayId.length; i++) {
                                if(paymentsModels==null){
                                    paymentsModels = new ArrayList<>();
                                }
                                PaymentsModel paymentsModel = new PaymentsModel();
                                paymentsModel.setBillno(invoiceModel.getBillno());
                                try {
                                    paymentsModel.setDesc(splitDesc[i]);
                                }catch (Exception e){
                                    paymentsModel.setDesc("");
                                }
                                paymentsModel.setModeOfPayment(splitMode[i]);
                                paymentsModel.setDate(splitPaydate[i]);
                                paymentsModel.setPatientId(invoiceModel.getPatientId());
                                paymentsModel.setPaidPayment(splitamount[i]);
                                paymentsModel.setPayid(splityPayId[i]);
                                paymentsModels.add(paymentsModel);
                            }
                            // Old rows are removed before drawing so each reply fully replaces the
                            // list.
                            lay_item_payment_views.removeAllViews();
                            for (PaymentsModel paymentsModel :paymentsModels ) {
                                if (!TextUtils.isEmpty(paymentsModel.getPayid())) {
                                    LayoutInflater inflater = LayoutInflater.from(dashboardActivity);
                                    View item = inflater.inflate(R.layout.item_invoice_payments, null);
                                    item.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));
                                    LinearLayout.LayoutParams optionRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                    TextView payDate = (TextView) item.findViewById(R.id.txt_item_paymentdate);
                                    TextView paymentamount = (TextView) item.findViewById(R.id.txt_item_payment);
                                    TextView pay_mode = (TextView) item.findViewById(R.id.txt_itme_payment_status);
                                    TextView pay_descHead = (TextView) item.findViewById(R.id.txt_item_paymentDescHead);
                                    TextView pay_desc = (TextView) item.findViewById(R.id.txt_item_paymentDesc);
                                    String desc = paymentsModel.getDesc();
                                    // The description caption and text are hidden for payments
                                    // without a description.
                                    if (TextUtils.isEmpty(desc)){
                                        pay_descHead.setVisibility(View.GONE);
                                        pay_desc.setVisibility(View.GONE);
                                    }else {
                                        pay_descHead.setVisibility(View.VISIBLE);
                                        pay_desc.setVisibility(View.VISIBLE);
                                        pay_desc.setText(desc);
                                    }
                                    // The model rides on the row as its tag so the click handler
                                    // edits or deletes the right payment.
                                    item.setTag(paymentsModel);
                                    item.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            final PaymentsModel paymentsModel = (PaymentsModel)v.getTag();
                                            LayoutInflater inflater = getActivity().getLayoutInflater();
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                            View dialogView = inflater.inflate(R.layout.dialog_cus_payment_edit_delete, null);
                                            builder.setView(dialogView);
                                            Button btn_editPayment = (Button) dialogView.findViewById(R.id.btn_edit_payment);

                                            Button btn_deletepayment = (Button) dialogView.findViewById(R.id.btn_delete_payment);

                                            btn_editPayment.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    paymentEdit(paymentsModel);
                                                    mAlertDialog.dismiss();
                                                }
                                            });
                                            btn_deletepayment.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // The dialog is closed before the delete
                                                    // confirmation opens.
                                                    mAlertDialog.dismiss();
                                                    delePayment(paymentsModel);
                                                }
                                            });
                                            // The dialog is kept in mAlertDialog so the edit and
                                            // delete buttons can dismiss it.
                                            mAlertDialog = builder.create();
                                            mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            mAlertDialog.show();
                                        }
                                    });
                                    payDate.setText(paymentsModel.getDate());
                                    paymentamount.setText("Rs." + paymentsModel.getPaidPayment());
                                    pay_mode.setText(paymentsModel.getModeOfPayment());
                                      // The first positive amount starts the sum and later ones
                                      // add to it, which, since totalPaidAmount was zeroed above,
                                      // makes a plain running total.
                                      if (totalPaidAmount>0){
                                        totalPaidAmount = totalPaidAmount+Integer.valueOf(paymentsModel.getPaidPayment());
                                    }else {
                                        String paidPayment = paymentsModel.getPaidPayment();
                                        if (paidPayment!=null && paidPayment.length()>0) {
                                            totalPaidAmount = Integer.valueOf(paymentsModel.getPaidPayment());
                                          }
                                      }
                                    lay_item_payment_views.addView(item, optionRowParams);
                                 }
                            }
                                if(paymentsModels.size()==0){
                                    txt_payment_noheader.setVisibility(View.VISIBLE);
                                }else {
                                    // An empty id, which is what an empty payid column yields
                                    // after splitting, means no payments: the no-payments header
                                    // is shown and the rows hidden.
                                    boolean isDelteAlll = false;
                                    for (PaymentsModel paymentsModel :paymentsModels ) {
                                        String payid_validate = paymentsModel.getPayid();
                                        if (payid_validate.equals("")) {
                                            isDelteAlll = true;
                                        }
                                    }
                                    // The header is bound here on demand when initInvoiceOpen has
                                    // not yet set it.
                                    if(txt_payment_noheader==null){
                                        txt_payment_noheader = (TextView)mView.findViewById(R.id.txt_payment_no_header);
                                    }
                                    if(isDelteAlll){
                                        txt_payment_noheader.setVisibility(View.VISIBLE);
                                        lay_item_payment_views.setVisibility(View.GONE);
                                    }else {
                                        txt_payment_noheader.setVisibility(View.GONE);
                                        lay_item_payment_views.setVisibility(View.VISIBLE);
                                     }
                                }
                            // The header is drawn last so it sees the totalPaidAmount summed
                            // above.
                            if (invoiceModel!=null) {
                                fillInVoiceopen(invoiceModel);
                            }
                          }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressDialog.dismiss();
                }
            });
        }else {
            ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
        }
     }
    /**
     * Opens the payment form on an existing payment: isPaymentEdit routes paymentListner to the
     * edit request, and the payment's bill, patient and id are kept for it. The mode spinner is
     * set, without animation, to the mode's index in payment_Mode_Array.
     */
    private void paymentEdit(PaymentsModel paymentsModel) {
        isPaymentEdit=true;
        isPaymentAddView=true;
        initAddPaymentViews();
        lay_invoice_open.setVisibility(View.GONE);
        lay_addpayment.setVisibility(View.VISIBLE);
        billNo = paymentsModel.getBillno();
        patientId = paymentsModel.getPatientId();
        payId  = paymentsModel.getPayid();
        edt_addpayment_amount.setText(paymentsModel.getPaidPayment());
        edt_addpayment_date.setText(paymentsModel.getDate());
        edt_addpayment_desc.setText(paymentsModel.getDesc());
        int index = Arrays.asList(this.getResources().getStringArray(R.array.payment_Mode_Array)).indexOf(paymentsModel.getModeOfPayment());
        spn_addpayment_mode.setSelection(index,false);
     }
    /**
     * Deletes a payment after confirmation, rereading the session id first. Only the exact success
     * message removes it locally and from paymentsModels, after which fillPaymentsItem refetches
     * and redraws the totals.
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
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        String payid = paymentsModel.getPayid();
                        if (ApiServiceFactory.isNetworkAvailable(getActivity())){

                            SharedPreferences preferences = ApiServiceFactory.getPreferences(getActivity());
                            sessionId = preferences.getString("sessionid",null);
                            final String[] jsonRes = new String[1];

                            Call<ResponseBody> responseBodyCall = apiService.requestDeletPayment("deletepayment", sessionId, paymentsModel.getPatientId(), paymentsModel.getPayid());
                            responseBodyCall.clone().enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    try {
                                        jsonRes[0] = response.body().string().toString();
                                        if (jsonRes[0] != null) {
                                            JSONObject jsonObject = new JSONObject(jsonRes[0]);
                                            Object successmsg = jsonObject.get("success_msg");
                                            if(successmsg.equals("Payment deleted succesfully")){
                                                PaymentsDbAdapter paymentsDbAdapter = new PaymentsDbAdapter();
                                                paymentsDbAdapter.deletePayment(paymentsModel.getPayid());
                                                paymentsModels.remove(paymentsModel);
                                                fillPaymentsItem();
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
                        }else {
                            ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                            }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
    /**
     * Reads the patient from the activity at call time rather than the patientModel field, then
     * loads all of its stored invoices.
     */
    private void getInvoices() {
        PatientModel patientModel = dashboardActivity.getSelectedPatientProfileDetails();
        invoiceModelList = new InvoiceDbAdapter(dashboardActivity).getInvoiceList(patientModel.getPatientid());

    }
    /**
     * Binds the list views and starts invoiceModelList empty; a role whose index 0 is "0" hides
     * the create button. It runs again from hideInvoiceView, rebinding views that are already
     * bound.
     */
    private void initVies() {
         sendAnalyticsEvent();
            floatAction_newInvoice = (FloatingActionButton) mView.findViewById(R.id.floatAction_newInvoice);
            search_commontab = (RelativeLayout) mView.findViewById(R.id.search_commontab);
            lay_accounts_addnew = (LinearLayout) mView.findViewById(R.id.lay_accounts_addnew);
            recyclerV_Accounts = (RecyclerView) mView.findViewById(R.id.recyclerV_Accounts);
            layProgressbar = (LinearLayout) mView.findViewById(R.id.lay_loader_bg);
            spn_date_orderby = (Spinner) mView.findViewById(R.id.spn_date_orderby);
            invoiceModelList = new ArrayList<>();
            floatAction_newInvoice.setOnClickListener(createInvoiceListner);
            lay_Accounts = (LinearLayout) mView.findViewById(R.id.lay_Accounts);
            lay_Accounts_Empty_View = (LinearLayout) mView.findViewById(R.id.lay_Accounts_Empty_View);
            swipeRefreshLayout_accounts = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout_accounts);
            swipeRefreshLayout_accounts.setOnRefreshListener(refreshSwipeListner);
            String roleAccoutns = ApiServiceFactory.getRole(3);
            if (!TextUtils.isEmpty(roleAccoutns)) {
                String[] split = roleAccoutns.split("-");
                if (split[0].equals("0")) {
                    floatAction_newInvoice.setVisibility(View.GONE);
                 }

            }
        ArrayAdapter<String> dateOrderBy = new ArrayAdapter<String>(dashboardActivity, R.layout.spn_custom_dropdown, dashboardActivity.getResources().getStringArray(R.array.arry_dateOrderbyhints));
        dateOrderBy.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spn_date_orderby.setAdapter(dateOrderBy);

        spn_date_orderby.setOnItemSelectedListener(dateSortbylistner);
    }
    /**
     * Only "Ascending" and "Descending" change the order and reload the list sorted; any other
     * entry leaves it as it is.
     */
    AdapterView.OnItemSelectedListener dateSortbylistner = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String selectecValue = parent.getSelectedItem().toString();
            if(selectecValue.equals("Ascending")) {
                orderBy="ASC";
                setinVoiceList("ASC");
            }else if (selectecValue.equals("Descending")){
                orderBy="DESC";
                setinVoiceList("DESC");
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Opens a blank invoice form, online only, since the form may need a new number from the
     * server.
     */
    View.OnClickListener createInvoiceListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                isAddInvoice=true;
                isEditInvoice = false;
                invoiceModel = null;
                lay_Accounts.setVisibility(View.GONE);
                search_commontab.setVisibility(View.GONE);
                floatAction_newInvoice.setVisibility(View.GONE);
                initAddNewInvoice();
                lay_accounts_addnew.setVisibility(View.VISIBLE);
                lay_invoice_new.setVisibility(View.VISIBLE);

            }else {
                ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
            }
         }
    };
    /**
     * Validates, then copies the form into fields that the callbacks read. grandTotalAmt falls
     * back to the total when the grand total field has no Rs. prefix or reads exactly "Rs.0". The
     * overall discount is sent as a rounded amount (99.6 becomes "100"), while tax is sent as the
     * percent text, its amount added to the grand total.
     */
    View.OnClickListener submitInvoiceListner = new View.OnClickListener() {
        @Override
        public void onClick( View v) {
            if (isValid()) {
                if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                    // The values are copied into fields because the asynchronous callbacks below
                    // read them when building the local InvoiceModel.
                    patientId  = patientModel.getPatientid();
                    invoiceDate = edt_invoice_date.getText().toString();
                    total = edt_total_amt.getText().toString();
                    if (total.contains("Rs.")){
                        total = total.replace("Rs.","");
                     }
                     grandTotalAmt = edt_invoiceNewGrandTotal.getText().toString();
                    if (grandTotalAmt.contains("Rs.")){
                        grandTotalAmt = grandTotalAmt.replace("Rs.","");
                        if (grandTotalAmt.equalsIgnoreCase("0")){
                            grandTotalAmt = total;
                        }
                    }else {
                        grandTotalAmt = total;
                    }
                     modeOfPayment = spn_invoice_mode_payment.getSelectedItem().toString();
                    paidPayment  = edt_paid_amt.getText().toString().trim();
                     discount_Oll = edt_invoiceNew_discount.getText().toString().trim();
                     discountAmountOverall = txt_with_Discount.getText().toString();
                    Double discountAmt = 0.0;
                    discountAmt = TextUtils.isEmpty(discountAmountOverall) ? 0.0 :Double.parseDouble(discountAmountOverall);
                    int value = (int) Math.round(discountAmt);
                    discountAmountOverall = String.valueOf(value);
                     tax_Oll =edt_invoiceNew_tax.getText().toString().trim();
                    if (!TextUtils.isEmpty(tax_Oll)) {
                        // Tax is taken on the pre-discount total: total 1000, grand total 900 and
                        // tax 18 send "1080.0".
                        grandTotalAmt = String.valueOf(Double.parseDouble(grandTotalAmt) + Double.parseDouble(total) * Double.parseDouble(tax_Oll) / 100);
                    }
                     final String[] json = new String[1];
                    // An edit sends the invoiceId and payid kept by fillInVoiceDetails; only the
                    // exact success message replaces the list entry at updatePosition and returns
                    // to the list.
                    if (isEditInvoice){
                        progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("Loading...");
                        progressDialog.show();
                        Call<ResponseBody> responseBodyCall = apiService.requestEditInvoice("editinvoice", sessionid, patientId, tname, tdoc, tprice, tqty, tdiscount, total, grandTotalAmt, tax_Oll, discountAmountOverall,tId,invoiceNumber,paidPayment,invoiceDate, invoiceId,payid);
                        responseBodyCall.clone().enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                progressDialog.dismiss();
                                try {
                                    // The edit flag is cleared as soon as any reply arrives,
                                    // before it is parsed.
                                    isEditInvoice=false;
                                    json[0] = response.body().string().toString();
                                    if (json[0] != null) {
                                        JSONObject jsonObject = new JSONObject(json[0]);
                                        String successmsg = jsonObject.get("success_msg").toString();
                                        if(successmsg.equals("Invoice edited succesfully")){
                                            InvoiceModel invoiceModel = new InvoiceModel();
                                            invoiceModel.setId(invoiceId);
                                            invoiceModel.setPatientId(patientId);
                                            invoiceModel.setBillno(invoiceNumber);
                                            invoiceModel.setTname(tname);
                                            invoiceModel.setTdocname(tdoc);
                                            invoiceModel.setTcost(tprice);
                                            invoiceModel.setTquantity(tqty);
                                            invoiceModel.setTdiscount(tdiscount);
                                            invoiceModel.setTotal(total);
                                            invoiceModel.setGrandTotalAmt(grandTotalAmt);
                                            invoiceModel.setModeOfPayment(modeOfPayment);
                                            invoiceModel.setPaidPayment(paidPayment);
                                            invoiceModel.setDiscount_Oll(discountAmountOverall);
                                            invoiceModel.setTax_Oll(tax_Oll);
                                            invoiceModel.setInvoicedate(invoiceDate);
                                            invoiceModel.settId(tId);
                                            invoiceModel.setPayid(payid);
                                            InvoiceDbAdapter invoiceDbAdapter = new InvoiceDbAdapter(dashboardActivity);
                                            invoiceDbAdapter.insertOrUpdate(invoiceModel);
                                             ApiServiceFactory.showToast(getActivity(),successmsg);
                                            invoiceModelList.set(updatePosition, invoiceModel);
                                            setinVoiceListADapter();
                                            showListOfInvoices();
                                            isEditInvoice=false;
                                            clearViews();

                                        }
                                     }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                  }
                            }
                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                progressDialog.dismiss();
                                Snackbar.make(getActivity().findViewById(android.R.id.content), "error during", Snackbar.LENGTH_SHORT).show();

                            }
                        });
                    }else {
                        progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("Loading...");
                        progressDialog.show();
                         // The description is kept for the local payment row saved on success.
                         payDesc = edt_invoice_pay_desc.getText().toString();
                        // The new-invoice request carries no invoice id; the server's ide becomes
                        // the local id.
                        Call<ResponseBody> responseBodyCall = apiService.requestAddInvoice("addinvoice", sessionid, patientId, invoiceDate, invoiceNumber, tname, tdoc, tprice, tqty, tdiscount, total, grandTotalAmt, modeOfPayment, paidPayment, discountAmountOverall, tax_Oll,tId);
                        responseBodyCall.clone().enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                progressDialog.dismiss();
                                try {
                                    json[0] = response.body().string().toString();
                                    if (json != null) {

                                        JSONObject jsonObject = new JSONObject(json[0]);
                                        // A non-empty ide means the invoice was created. A single
                                        // payid, with no pipe, is also saved as a local payment,
                                        // and the new invoice goes to the top of the list.
                                        String ide = jsonObject.get("ide").toString();
                                        if (ide.length()>0){
                                            InvoiceModel invoiceModel = new InvoiceModel();
                                            invoiceModel.setId(ide);
                                            invoiceModel.setPatientId(patientId);
                                            invoiceModel.setBillno(invoiceNumber);
                                            invoiceModel.setTname(tname);
                                            invoiceModel.setTdocname(tdoc);
                                            invoiceModel.setTcost(tprice);
                                            invoiceModel.setTquantity(tqty);
                                            invoiceModel.setTdiscount(tdiscount);
                                            invoiceModel.setTotal(total);
                                            invoiceModel.setGrandTotalAmt(grandTotalAmt);
                                            invoiceModel.setModeOfPayment(modeOfPayment);
                                            invoiceModel.setPaidPayment(paidPayment);
                                            invoiceModel.setDiscount_Oll(discountAmountOverall);
                                            invoiceModel.setTax_Oll(tax_Oll);
                                            invoiceModel.setInvoicedate(invoiceDate);
                                            invoiceModel.settId(tId);
                                            invoiceModel.setPayid(jsonObject.get("payid").toString());
                                            InvoiceDbAdapter invoiceDbAdapter = new InvoiceDbAdapter(dashboardActivity);
                                            invoiceDbAdapter.insertOrUpdate(invoiceModel);
                                            String payid_validate = jsonObject.get("payid").toString();
                                            if (payid_validate != null && payid_validate.length() > 0) {
                                                if (!payid_validate.contains("|")) {
                                                    PaymentsDbAdapter paymentsDbAdapter = new PaymentsDbAdapter();
                                                    PaymentsModel paymentsModel = new PaymentsModel();
                                                    paymentsModel.setPaidPayment(paidPayment);
                                                    paymentsModel.setPatientId(patientModel.getPatientid());
                                                    paymentsModel.setPayid(jsonObject.get("payid").toString());
                                                    paymentsModel.setModeOfPayment(modeOfPayment);
                                                    paymentsModel.setDate(invoiceDate);
                                                    paymentsModel.setDesc(payDesc);
                                                    paymentsModel.setBillno(invoiceNumber);
                                                    paymentsDbAdapter.insertOrUpdate(paymentsModel);
                                                }
                                             }
                                             String successmsg = jsonObject.get("success_msg").toString();
                                            ApiServiceFactory.showToast(getActivity(),successmsg);
                                            if (invoiceModelList==null){
                                                invoiceModelList = new ArrayList<>();
                                            }
                                            invoiceModelList.add(0,invoiceModel);
                                        setinVoiceListADapter();
                                        showListOfInvoices();
                                        clearViews();

                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    try {
                                        // On a parse failure the reply's error value is shown when
                                        // present, then a generic snackbar.
                                        JSONObject jsonObject = new JSONObject(json[0]);
                                        Object errorMsg = jsonObject.get("error");
                                        ApiServiceFactory.showToast(getActivity(),errorMsg.toString());
                                    }catch (Exception e2){
                                        ApiServiceFactory.showToast(getActivity(),"error during");
                                    }
                                    progressDialog.dismiss();
                                     e.printStackTrace();
                                    Snackbar.make(getActivity().findViewById(android.R.id.content), "error during", Snackbar.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                progressDialog.dismiss();
                                Snackbar.make(getActivity().findViewById(android.R.id.content), "error during", Snackbar.LENGTH_SHORT).show();

                            }
                        });
                    }
                }else {
                    ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                }
            }
        }
    };
    /**
     * Starts the picker at calendar, which initAddNewInvoice sets before this listener is
     * attached.
     */
    View.OnClickListener invoiceDateListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DateListner(),
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
            datePickerDialog.show(getActivity().getFragmentManager(),"Datepickerdialog");
        }
    };
    /**
     * Keeps the grand total in step with the overall discount percent. Before a change the old
     * percent's amount is added back onto grandTotal for display, so 10 on a total of 1000 shows
     * grandTotal + 100. After it, txt_with_Discount gets the new amount, total × percent / 100,
     * which submit sends as the discount. An edit shows total minus that amount as a decimal; a
     * new invoice shows grandTotal minus the rounded amount as an int, so 10 on 1000 shows Rs.900.
     * An empty field shows grandTotal.
     */
    TextWatcher dicountOverallListner = new TextWatcher() {
        String before_discount;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            try {
                before_discount = s.toString();
                String amountTotal = edt_total_amt.getText().toString();
                if(!TextUtils.isEmpty(before_discount)) {
                    if (amountTotal.contains("Rs.")) {
                        amountTotal = amountTotal.replace("Rs.", "");
                    }
                    Double total_clc = Double.parseDouble(amountTotal);
                    Double discountCAlcu = Double.parseDouble(before_discount) * total_clc / 100;
                    if (discountCAlcu > 0) {
                        int finalTotal = (int) (grandTotal + Math.round(discountCAlcu));
                        edt_invoiceNewGrandTotal.setText("Rs." + String.valueOf(finalTotal));
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            try {
                String discount = edt_invoiceNew_discount.getText().toString().trim();
                int finaltotal = 0;
                if (discount.length() > 0) {
                    String amountTotal = edt_total_amt.getText().toString();
                    if (!TextUtils.isEmpty(discount)) {
                        if (amountTotal.contains("Rs.")){
                            amountTotal = amountTotal.replace("Rs.","");
                        }
                        if(isEditInvoice){
                            Double discountFinal = Double.parseDouble(amountTotal)* Double.valueOf(discount)/100;
                            txt_with_Discount.setText(String.valueOf(discountFinal));
                             Double finalValue = Double.parseDouble(amountTotal) -discountFinal;
                            edt_invoiceNewGrandTotal.setText("Rs."+finalValue);
                        }else {
                             Double discountFinal = Double.parseDouble(amountTotal) * Double.valueOf(discount) / 100;
                            txt_with_Discount.setText(String.valueOf(discountFinal));
                              finaltotal = (int)(grandTotal-Math.round(discountFinal));
                            edt_invoiceNewGrandTotal.setText("Rs." + String.valueOf(finaltotal));
                        }
                    }
                } else {
                    edt_invoiceNewGrandTotal.setText("Rs." + grandTotal);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    } ;
    /**
     * A non-empty tax percent only sets txt_withTax to total × tax / 100, 18 on 1000 giving 180.0;
     * the tax is added to the grand total at submit. Clearing the tax recomputes the grand total
     * from the total and the discount: 10 on 1000 shows Rs.900, and with no discount the bare
     * total without a Rs. prefix, which submit then takes as the grand total.
     */
    TextWatcher taxOverallListner = new TextWatcher() {
        String before_tax;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            try {
                before_tax = s.toString();
            }catch(Exception e){
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            try {
                String  tax = edt_invoiceNew_tax.getText().toString();
                int finaltotal = 0;
                if (tax.length() > 0) {
                    if (!TextUtils.isEmpty(tax)) {
                        String amountTotal = edt_total_amt.getText().toString();
                        if (amountTotal.contains("Rs.")){
                            amountTotal = amountTotal.replace("Rs.","");
                        }
                        Double taxFinal = Double.parseDouble(amountTotal) * Double.valueOf(tax) / 100;
                        txt_withTax.setText(String.valueOf(taxFinal));
                    }
                } else {
                    String  discount = edt_invoiceNew_discount.getText().toString();
                    String amountTotal = edt_total_amt.getText().toString();
                    if (amountTotal.contains("Rs.")){
                        amountTotal = amountTotal.replace("Rs.","");
                    }
                    if (!TextUtils.isEmpty(discount)) {
                        Double discountFinal = Double.parseDouble(amountTotal) * Double.valueOf(discount) / 100;
                        finaltotal = (int)(Double.parseDouble(amountTotal)- Math.round(discountFinal));
                        edt_invoiceNewGrandTotal.setText("Rs." + String.valueOf(finaltotal));
                    } else {
                        edt_invoiceNewGrandTotal.setText(amountTotal);
                     }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    } ;
    /**
     * Writes the same unpadded day-month-year text as the payment date, into the invoice date
     * field.
     */
    public class DateListner implements com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener{
        @Override
        public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            String date = dayOfMonth+"-"+(monthOfYear+1)+"-"+year;
            edt_invoice_date.setText(date);
        }
    }
    /**
     * Opens the add-treatment form. Its views are bound on first use; on later opens its fields go
     * back to quantity 1.00, price and discount 0.0 and the doctor list is reloaded. The name then
     * shows "Select Treatment", which isValidAddTreatment rejects, and the save button stays
     * hidden until a treatment is picked.
     */
    View.OnClickListener invoiceAddTreatLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                isAddInvoice = false;
                isAddTreatment = true;
                isSelectTreatment = false;
                if (edt_select_Treat == null) {
                    initInvoiceAddTreatment();
                } else {
                    edt_select_Treat.setText("");
                    edt_treate_quantity.setText("1.00");
                    edt_invoice_treat_price.setText("0.0");
                    edt_invoice_treat_discount.setText("0.0");
                    setDoctorAdapter();
                }
                edt_select_Treat.setText("Select Treatment");
                lay_accounts_addnew.setVisibility(View.VISIBLE);
                if (lay_invoice_new != null) {
                    lay_invoice_new.setVisibility(View.GONE);
                }
                lay_invoice_add_treat.setVisibility(View.VISIBLE);
                lay_invoice_select_treat.setVisibility(View.GONE);
                lay_SaveSelectdTreatment.setVisibility(View.GONE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Appends a saved treatment line to invoiceTreatmentList and redraws through setTreatment,
     * which then makes treatmentList this same list; the submit buttons are shown because the form
     * now has a line.
     */
    public void setInvoiceTreatmentList(Treatment invoiceTreatment) {
        if(invoiceTreatmentList==null){
            invoiceTreatmentList = new ArrayList<>();
        }
        invoiceTreatmentList.add(invoiceTreatment);
        setTreatment(invoiceTreatmentList);
        lay_SubmitInvoice_bottom.setVisibility(View.VISIBLE);
        lay_SubmitInvoice.setVisibility(View.VISIBLE);
    }
    private String tname,tdoc,tqty,tprice,tdiscount;
    /**
     * Draws treatment rows and totals. A non-empty argument replaces treatmentList, while null or
     * empty keeps the current list. Each line's quantity × price is truncated to an int before its
     * discount is subtracted, and grandTotal sums the truncated nets: 2 × 250.5 with no discount
     * and 1 × 300 with 50 off give 501 + 250 = 751, shown as Rs.751.0.
     */
    public void setTreatment(List<Treatment> treatment){

        if (treatment!=null && treatment.size()>0) {
            treatmentList = treatment;
        }
        if (isInvoiceView){
            lay_treat_views.removeAllViews();
        }else {
            lay_invoice_treatment_views.removeAllViews();
        }
        for (int i = 0; i < treatmentList.size(); i++) {
            treatmentListPostition = i;
            final Treatment treatModel = treatmentList.get(i);
            dashboardActivity = (DashboardActivity) getActivity();
            LayoutInflater inflater = LayoutInflater.from(dashboardActivity);
            View item = inflater.inflate(R.layout.item_invoice_selected_treatments, null);
            item.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ImageView removeIcon = (ImageView) item.findViewById(R.id.imgV_invoice_treate_remove);
            TextView txt_item_invoice_treatName = (TextView) item.findViewById(R.id.txt_item_invoice_treatName);
            TextView txt_invoice_qty_price = (TextView) item.findViewById(R.id.txt_invoice_qty_price);
            TextView txt_invoice_treatPrice = (TextView) item.findViewById(R.id.txt_invoice_treatPrice_discount);
            TextView txt_invoice_doc_name = (TextView) item.findViewById(R.id.txt_invoice_doc_name);
            txt_invoice_doc_name.setText(treatModel.getDocname());
            txt_item_invoice_treatName.setText(treatModel.getName());
            txt_invoice_qty_price.setText("Rs." + treatModel.getCost() + " x " + treatModel.getQty());
            Double quantity_dbl = 0.0;
            // Empty or missing quantity, price and discount count as 0, and a percent sign on the
            // discount is dropped before it is subtracted as an amount.
            if(treatModel.getQty() != null  && !treatModel.getQty().equals("")) {
                quantity_dbl = Double.parseDouble(treatModel.getQty());
            }
            Double price_dbl = 0.0;
            if(treatModel.getCost() != null  && !treatModel.getCost().equals("")) {
                price_dbl = Double.parseDouble(treatModel.getCost());
            }
            String discountText="";
            if (treatModel.getDiscount() != null  && treatModel.getDiscount().contains("%")) {
                    discountText = treatModel.getDiscount().replace("%", "");
            }else {
                discountText = treatModel.getDiscount();
            }
            Double discountDbl = 0.0;
            if(discountText != null  && !discountText.equals("")) {
                discountDbl = Double.parseDouble(discountText);
            }
            double total_price = (int)(quantity_dbl*price_dbl);
            double netPrice = total_price-discountDbl;
            txt_invoice_treatPrice.setText("Rs."+String.valueOf(netPrice));
            if (i==0){
                grandTotal = (int)(total_price-discountDbl);
            }else {
                grandTotal = grandTotal + (int)(total_price-discountDbl);
            }
            // With an opened invoice that has an overall discount, an edit subtracts it as an
            // amount, 751 less 100 giving Rs.651.0, while otherwise it is treated as a percent of
            // grandTotal. Both totals are rewritten on every pass, so the last pass leaves the
            // full sum.
            if (invoiceModel!=null) {
                 Double discoutOverall = Double.parseDouble(invoiceModel.getDiscount_Oll());
                if(discoutOverall >0.0){
                      Double grandTotalPrice;
                    if(invoiceModel.getTotal().contains("Rs.")){
                        grandTotalPrice = Double.valueOf(Double.parseDouble(invoiceModel.getTotal().replace("Rs.","")));
                    }else {
                        grandTotalPrice = Double.valueOf(Double.parseDouble(invoiceModel.getTotal()));
                    }
                    if (isEditInvoice){
                        Double finalPrice = null;
                        if(discoutOverall >0.0){
                            finalPrice = grandTotal-discoutOverall;
                            edt_invoiceNewGrandTotal.setText("Rs."+finalPrice);
                        }else {
                            edt_invoiceNewGrandTotal.setText("Rs."+grandTotal);
                        }
                    }else {
                        Double percentageOverallDiscount = grandTotal * discoutOverall /100;
                        Double finalPrice = null;
                        if(percentageOverallDiscount >0.0){
                            finalPrice = grandTotal-percentageOverallDiscount;
                            edt_invoiceNewGrandTotal.setText("Rs."+finalPrice);
                        }else {
                            edt_invoiceNewGrandTotal.setText("Rs."+grandTotal);
                        }
                    }
                }else {
                    // Without an overall discount the grand total equals the line sum, with ".0"
                    // appended to match the decimal text used elsewhere.
                    edt_invoiceNewGrandTotal.setText("Rs." + String.valueOf(grandTotal)+".0");
                }
            }else {
                edt_invoiceNewGrandTotal.setText("Rs." + String.valueOf(grandTotal)+".0");
            }
             edt_total_amt.setText("Rs."+String.valueOf(grandTotal)+".0");
            if (isInvoiceView){
                removeIcon.setVisibility(View.GONE);
                lay_treat_views.addView(item, params);
            }else {
                // The row's index rides on the remove icon as its tag.
                removeIcon.setTag(i);
                removeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing a line resets tax and discount to 0 and drops the line at the
                        // tag's index from treatmentList and the container; when lines remain,
                        // setTreatment's redraw recomputes grandTotal and both totals from them,
                        // since its first pass restarts the sum.
                        try {
                            String discount_Oll,total;
                            int finalTotal = 0;
                            discount_Oll = txt_with_Discount.getText().toString();
                            total = txt_withTax.getText().toString();
                            if (!TextUtils.isEmpty(discount_Oll)) {
                                grandTotal = (int) Double.parseDouble(discount_Oll) + grandTotal;
                                grandTotal = (int) Double.parseDouble(total) - grandTotal;
                            }
                            edt_invoiceNew_tax.setText("0");
                            edt_invoiceNew_discount.setText("0");
                            txt_with_Discount.setText("");
                            txt_withTax.setText("");
                            // The tag set when the row was drawn gives the index of the line to
                            // remove.
                            int position = (int) v.getTag();
                            Treatment treatment = treatmentList.get(treatmentListPostition);
                            if (!TextUtils.isEmpty(treatment.getCost())) {
                                Double dbPrice = Double.parseDouble(treatment.getCost());
                                Double dbQty = Double.parseDouble(treatment.getQty());
                                Double discount = Double.parseDouble(treatModel.getDiscount());
                                Double totalAmt = dbPrice * dbQty;
                                Double discountCalc = totalAmt - discount;
                                String ftotal = String.valueOf(grandTotal);
                                if (ftotal.contains("-")) {
                                    grandTotal = Integer.parseInt(ftotal.replace("-", ""));
                                }
                                if (grandTotal > discountCalc) {
                                    finalTotal = (int) (grandTotal - discountCalc);
                                } else {
                                    finalTotal = (int) (discountCalc - grandTotal);
                                }
                                grandTotal = finalTotal;
                            }
                            treatmentList.remove(position);
                            edt_invoiceNewGrandTotal.setText( "Rs." + String.valueOf(grandTotal));
                            edt_total_amt.setText("Rs." + String.valueOf(grandTotal));
                            lay_invoice_treatment_views.removeViewAt(position);
                            setTreatment(treatmentList);
                         }catch (Exception e){
                             e.printStackTrace();
                        }
                    }
                });
                lay_invoice_treatment_views.addView(item, params);
             }
        }
        }
    /**
     * Binds the add-treatment form, wires the picker and save buttons and sets the default
     * quantity, price and discount.
     */
    private void initInvoiceAddTreatment() {
        spn_AddTreat_Select_Doc = (Spinner)mView.findViewById(R.id.spn_AddTreat_Select_Doc);
        edt_select_Treat = (EditText)mView.findViewById(R.id.edt_select_Treat);
        edt_treate_quantity = (EditText)mView.findViewById(R.id.edt_treate_quantity);
        edt_invoice_treat_price = (EditText)mView.findViewById(R.id.edt_invoice_treat_price);
        edt_invoice_treat_discount = (EditText)mView.findViewById(R.id.edt_invoice_treat_discount);
        lay_invoice_select_treat = (LinearLayout)mView.findViewById(R.id.lay_invoice_select_treat);
        lay_SaveSelectdTreatment = (LinearLayout)mView.findViewById(R.id.lay_SaveSelectdTreatment);
        btnSaveSelectedTreatment = (Button)mView.findViewById(R.id.btnSaveSelectedTreatment);
        edt_select_Treat.setOnClickListener(selectTreatmentLisnter);
        btnSaveSelectedTreatment.setOnClickListener(SaveSelectedTreatLisnter);
        edt_select_Treat.setText("");
        edt_treate_quantity.setText("1.00");
        edt_invoice_treat_price.setText("0.0");
        edt_invoice_treat_discount.setText("0.0");
        setDoctorAdapter();
    }
    /**
     * Builds a Treatment from the values isValidAddTreatment read, adds it to the invoice and
     * returns to the invoice form.
     */
    View.OnClickListener SaveSelectedTreatLisnter =  new View.OnClickListener() {
        @Override
        public void onClick( View v) {
            if(isValidAddTreatment()){
                Treatment treatment = new Treatment();
                treatment.setName(treatmentName);
                rate = rate.trim();
                rate = rate.replace(" ","");
                treatment.setCost(rate);
                treatment.setDocname(doctorName);
                treatment.setQty(quantity);
                // A cleared discount is kept as 0, so that it holds its place when the lines'
                // discounts are joined.
                treatment.setDiscount(TextUtils.isEmpty(discount) ? "0" : discount);
                treatment.setId(treatid);
                setInvoiceTreatmentList(treatment);
                isAddTreatment=false;
                isAddInvoice=true;
                lay_invoice_add_treat.setVisibility(View.GONE);
                lay_invoice_new.setVisibility(View.VISIBLE);
                lay_accounts_addnew.setVisibility(View.VISIBLE);
                 ApiServiceFactory.hideKeyboard(getActivity());
            }
          }
    };
    /**
     * Reads the add-treatment form into the fields that SaveSelectedTreatLisnter uses. "Select
     * Treatment" is the text invoiceAddTreatLisnter puts in the field, and it means nothing was
     * picked; the last doctor entry, "Add Doctor", is no doctor. Spaces are removed from the
     * price. The discount is not validated.
     */
    private boolean isValidAddTreatment() {
        boolean isValid =false;
        Context context = getActivity();
        treatmentName = edt_select_Treat.getText().toString();
        doctorName = spn_AddTreat_Select_Doc.getSelectedItem().toString();
        quantity = edt_treate_quantity.getText().toString().trim();
        rate = edt_invoice_treat_price.getText().toString().trim();
        rate = rate.replace(" ","");
         discount = edt_invoice_treat_discount.getText().toString().trim();
        if (treatmentName.equals("Select Treatment")){
                isValid = false;
                ApiServiceFactory.showToast(context, getString(R.string.required_select_treatement));
            }
        else if (TextUtils.isEmpty(quantity)){
                isValid = false;
                ApiServiceFactory.showToast(context, getString(R.string.required_treat_quantity));
             }else if (TextUtils.isEmpty(rate)){
                isValid = false;
                ApiServiceFactory.showToast(context, getString(R.string.required_treat_price));
            }else if (spn_AddTreat_Select_Doc.getSelectedItemPosition() == listDoctorNames.size() - 1) {
                isValid = false;
                ApiServiceFactory.showToast(context, getString(R.string.required_select_doctor));
            }else {
                isValid = true;
            }
            return isValid;
    }
    /**
     * Shows the catalog of saved treatments in place of the add form.
     */
    View.OnClickListener selectTreatmentLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isSelectTreatment=true;
            isAddTreatment=false;
            lay_invoice_add_treat.setVisibility(View.GONE);
            lay_invoice_select_treat.setVisibility(View.VISIBLE);
            initSelectTreatmentView();
        }
    };
    /**
     * Opens the shared add-treatment view from ApiServiceFactory with the current session id.
     */
    View.OnClickListener addTreatmentLisnter = new View.OnClickListener() {
        @Override
        public void onClick( View v) {
           SharedPreferences preferences = ApiServiceFactory.getPreferences(getActivity());
            sessionId = preferences.getString("sessionid",null);
            ApiServiceFactory.showAddTreatmentCustomView(getActivity(),sessionId,null,"invoiceAddTreat");
        }
    };
    /**
     * Binds the picker's list and button, then loads the catalog.
     */
    private void initSelectTreatmentView() {
        floatAction_newTreatment = (FloatingActionButton) mView.findViewById(R.id.floatAction_newTreatment);
        recyclerV_Treatments = (RecyclerView)mView.findViewById(R.id.recyclerV_Treatments);
        floatAction_newTreatment.setOnClickListener(addTreatmentLisnter);
        setTreatmentAdapter();
     }
    /**
     * Loads every stored treatment into treatmentList, the same field that holds the form's lines,
     * and shows it in the picker; an empty catalog leaves the list's previous adapter in place. A
     * picked treatment reaches the form through setInvoiceTreatmentList, which points
     * treatmentList back at invoiceTreatmentList.
     */
    public void setTreatmentAdapter() {
        TreateMentsDbAdapter treateMentsDbAdapter = new TreateMentsDbAdapter();
        treatmentList = treateMentsDbAdapter.getTreatments();
        if(treatmentList!=null && treatmentList.size()>0) {
            treatListAdapter = new InvoiceTreatListAdapter(getActivity(), treatmentList, itemSelectTreatClickLisnter);
            recyclerV_Treatments.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerV_Treatments.setAdapter(treatListAdapter);
         }
    }
    /**
     * position indexes treatmentList as setTreatmentAdapter last loaded it; picking returns to the
     * add form and shows its save button.
     */
    CustomItemClickListener itemSelectTreatClickLisnter = new CustomItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            isAddTreatment=true;
            isSelectTreatment=false;
            lay_invoice_add_treat.setVisibility(View.VISIBLE);
            lay_SaveSelectdTreatment.setVisibility(View.VISIBLE);
            lay_invoice_select_treat.setVisibility(View.GONE);
            Treatment treatment = treatmentList.get(position);
            fillSelectedTreatment(treatment);

         }
    };
    /**
     * Prefills the form from the picked treatment with quantity 1.00 and discount 0.0, and keeps
     * its id for the saved line.
     */
    private void fillSelectedTreatment(Treatment treatment) {
        if (treatment != null) {
            edt_select_Treat.setText(treatment.getName());
            edt_treate_quantity.setText("1.00");
            edt_invoice_treat_price.setText(treatment.getCost());
            edt_invoice_treat_discount.setText("0.0");
            treatid = treatment.getId();
          }
    }
    /**
     * Values of the add-treatment form, written by isValidAddTreatment and fillSelectedTreatment
     * and read when the line is saved.
     */
    private String treatmentName,doctorName;private String quantity,rate,discount,treatid;
    List<String> listTreatmentNames;List<String> listDoctorNames;
    /**
     * Lists doctor names sorted case-insensitively and appends "Add Doctor", drawn green and
     * centred in the drop-down. A null doctor list leaves the spinner and listDoctorNames as they
     * were.
     */
    private void setDoctorAdapter() {
        DoctorsDbAdatper doctorsDbAdatper = new DoctorsDbAdatper();
        doctorsList = doctorsDbAdatper.getDoctors();
        if (doctorsList != null) {
            listDoctorNames = new ArrayList<>();
            for (Doctors doctor : doctorsList) {
                listDoctorNames.add(doctor.getName());
            }
            // Sorting before appending keeps "Add Doctor" last whatever the names are.
            Collections.sort(listDoctorNames, String.CASE_INSENSITIVE_ORDER);
            listDoctorNames.add("Add Doctor");
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spn_custom_dropdown, listDoctorNames){
                @Override
                public View getDropDownView(int position, View convertView,ViewGroup parent) {
                    Context mContext = getActivity();
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    if(position == listDoctorNames.size()-1) {
                        tv.setTextColor(Color.WHITE);
                        tv.setBackgroundColor(mContext.getResources().getColor( R.color.color_green));
                        tv.setGravity(Gravity.CENTER);
                    }else {
                        tv.setTextColor(Color.BLACK);
                        tv.setBackgroundColor(Color.WHITE);
                        tv.setGravity(Gravity.LEFT);
                     }
                    return view;
                }
            };
            arrayAdapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
            spn_AddTreat_Select_Doc.setAdapter(arrayAdapter);
         }
    }
    /**
     * Forwards to the host's listener, which is null after onDetach.
     */
    public void onButtonPressed(String param1) {
        if (mListener != null) {
            mListener.onFragmentInteraction(param1);
        }
    }

    /**
     * A host that does not implement OnFragmentInteractionListener makes attach fail with a
     * RuntimeException.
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

    /**
     * Cancelling the timer stops it from restarting the recognizer once that is destroyed, and
     * destroying the recognizer releases its resources.
     */
    @Override
    public void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String param1);
    }
    /**
     * Passes only the activity to super, so the orientation and reverse arguments are ignored and
     * the default vertical, non-reversed layout is used. An IndexOutOfBoundsException from a
     * layout pass, which RecyclerView raises when its data no longer matches the counts it last
     * saw, is swallowed and that pass is skipped.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        public WrapContentLinearLayoutManager(FragmentActivity activity, int i, boolean b) {
            super(activity);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {

            }
        }
    }

    private void showGooglePayButton(Boolean showGooglePayButton) {
    }
}
