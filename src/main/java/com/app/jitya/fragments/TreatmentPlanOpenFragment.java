/*
 * Displays one treatment plan supplied by the hosting DashboardActivity, with one row per
 * treatment beneath the plan's total, discount, tax and grand total, and offers menu actions to
 * email, print, edit or delete it. onCreateView runs initViews, which loads the plan, session id
 * and views into fields, and then fillTreatPlans, which turns the plan's '|'-separated fields into
 * Treatment objects that setTreatmentsAdapter inflates into rows. The email, print and delete
 * actions send Retrofit requests keyed by the session id and the plan's ids, and the email and
 * print actions show a shared progress dialog while they wait. Printing loads the HTML the server
 * returns into an off-screen WebView and passes that page to the system PrintManager once it
 * finishes loading.
 */
package com.app.jitya.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.dbAdapters.TreatPlanDbAdapter;
import com.app.jitya.models.Treatment;
import com.app.jitya.models.TreatmentPlanModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host must be a DashboardActivity that also implements OnFragmentInteractionListener:
 * onAttach throws otherwise, and initViews casts getActivity() to DashboardActivity.
 */
public class TreatmentPlanOpenFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private View mView;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private ArrayList<Treatment> treatments;
    private DashboardActivity dashboardActivity;
    /**
     * For a plan with several treatments, treatmentName, tcost, tdiscount and tquantity each hold
     * a '|'-separated list, and the entries at the same position belong to the same treatment.
     */
    private String treatmentName,tcost,tdiscount,tamount,tquantity;
    private TextView txt_item_Open_plan_total,txt_item_Open_plan_grand,txt_item_Open_plan_disc,txt_item_Open_plan_Tax;
    private LinearLayout lay_item_open_plans;
    private TreatmentPlanModel planModel;
    private String sessionId;
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    /**
     * Shared by sendEmailReminder, doPrint and DownloadFile; each one replaces it with a new
     * dialog before showing it, so dismiss calls act on the most recent dialog.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Written by FileDownloader.downloadFile with the connection's input stream, and that method
     * returns this field.
     */
    private InputStream  fileInputStream;
    private WebView printWebView;

    public TreatmentPlanOpenFragment() {
        // Required empty public constructor
    }

    /**
     * Packs both strings into the argument bundle so that onCreate can read them back after the
     * fragment is recreated.
     */
    public static TreatmentPlanOpenFragment newInstance(String param1, String param2) {
        TreatmentPlanOpenFragment fragment = new TreatmentPlanOpenFragment();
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
        // Without this call the framework would not invoke onCreateOptionsMenu, and the email,
        // print, edit and delete items would never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_treatment_plan_open, container, false);
        // initViews must run first because fillTreatPlans reads planModel and writes into the
        // TextViews and layout that initViews assigns.
        initViews();
        fillTreatPlans();
        return mView;
    }

    /**
     * Rebuilds the treatments list from planModel, either reusing the list or creating it, so
     * calling it again replaces the rows instead of adding to them.
     */
    private void fillTreatPlans() {
        if(treatments==null){
            treatments = new ArrayList<>();
        }else{
            treatments.clear();
        }
        // Overwritten straight away with the plan's values; tamount is not assigned anywhere else
        // in this class.
        treatmentName="";tcost="";tdiscount="";tamount="";tquantity="";
        treatmentName = planModel.getTname();
        tcost = planModel.getTcost();
        tdiscount = planModel.getTdiscount();
        txt_item_Open_plan_total.setText(planModel.getTotal());
        txt_item_Open_plan_grand.setText(planModel.getGrandtotal());
        txt_item_Open_plan_disc.setText(planModel.getDiscountovall());
        txt_item_Open_plan_Tax.setText(planModel.getTaxovall());
        tquantity = planModel.getTquantity();
        // Only treatmentName is checked for '|'. For example, name "Scaling|Filling", cost
        // "500|800", discount "0|100" and quantity "1|2" yield two Treatments, (Scaling, 500, 0,
        // 1) and (Filling, 800, 100, 2).
        if(treatmentName.contains("|")){
            // '|' is a regex metacharacter, so it is escaped; an unescaped "|" would split between
            // every character.
            String[] names = treatmentName.split("\\|");
            String[] costs  =  tcost.split("\\|");
            String[] discts  =  tdiscount.split("\\|");
            String[] quantities  =  tquantity.split("\\|");
            // The loop runs over names.length and reads the other arrays at the same index, so
            // each of them needs at least as many segments as the names, or an
            // ArrayIndexOutOfBoundsException is thrown.
            for(int i=0;i<names.length;i++){
                Treatment treatment = new Treatment();
                treatment.setName(names[i]);
                treatment.setCost(costs[i]);
                treatment.setDiscount(discts[i]);
                treatment.setQty(quantities[i]);
                treatments.add(treatment);
            }
        }
        else{
            Treatment treatment = new Treatment();
            treatment.setName(treatmentName);
            treatment.setCost(tcost);
            treatment.setDiscount(tdiscount);
            treatment.setQty(tquantity);
            treatments.add(treatment);
        }
        setTreatmentsAdapter(treatments);
    }

    /**
     * Inflates one item_cassheet_open row per Treatment into lay_item_open_plans, showing the
     * computed amount and the price breakdown.
     */
    private void setTreatmentsAdapter(ArrayList<Treatment> treatments) {
        // Clears earlier rows first, so the layout always mirrors the list it is given.
        lay_item_open_plans.removeAllViews();
        for (int i=0;i<treatments.size();i++){
            Treatment treatment = treatments.get(i);
            // The row is inflated with no parent, so the layout params are set explicitly on the
            // next line.
            View view = LayoutInflater.from(dashboardActivity).inflate(R.layout.item_cassheet_open, null);
            view.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));

            TextView txt_item_casesh_tname = (TextView) view.findViewById(R.id.txt_item_casesh_tname);
            TextView txt_item_casesh_tcost = (TextView) view.findViewById(R.id.txt_item_casesh_tcost);
            TextView txt_item_casesh_tdoc = (TextView) view.findViewById(R.id.txt_item_casesh_tdoc);
            TextView txt_item_casesh_amount = (TextView) view. findViewById(R.id.txt_item_casesh_amount);
            txt_item_casesh_tname.setText(treatment.getName());
            String cost = treatment.getCost();
            String quantity = treatment.getQuantity();
            String discount = treatment.getDiscount();
            // Each of cost, quantity and discount is parsed with Integer.valueOf, so each must be
            // an integer string. For cost 500, quantity 2 and discount 100 this gives 900.
            String amount = String.valueOf(Integer.valueOf(cost)*Integer.valueOf(quantity)-Integer.valueOf(discount));
            // Removes the minus sign from a negative result, so cost 500, quantity 1 and discount
            // 700 is shown as 200.
            if(amount.contains("-")){
                amount=amount.replace("-","");
            }
            String tempdisc = "";
            // The discount suffix appears only when the discount is non-empty and not "0", giving
            // for example "(Rs. 500 x 2) - 100".
            if(!TextUtils.isEmpty(discount)&&!discount.equals("0")){
                tempdisc = " - "+treatment.getDiscount();
            }
            txt_item_casesh_tcost.setText(amount);
            txt_item_casesh_tdoc.setText("(Rs. "+treatment.getCost()+" x "+treatment.getQty()+")"+tempdisc);
            txt_item_casesh_amount.setText("(Price x Quanity - Discount)");
            lay_item_open_plans.addView(view);
        }
    }

    private void initViews() {
        // Sets up the toolbar title from the plan date and binds the views; planModel must be
        // non-null for this method and for fillTreatPlans.
        dashboardActivity = (DashboardActivity) getActivity();
        Toolbar toolbar =(Toolbar) dashboardActivity.findViewById(R.id.toolbar);
        dashboardActivity.setSupportActionBar(toolbar);
        dashboardActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LinearLayout lay_item_open_plan_amount = (LinearLayout) mView.findViewById(R.id.lay_item_open_plan_amount);
        planModel = dashboardActivity.getEditTreatmentPlan();
        String date = planModel.getDate();
        try{
            if(!TextUtils.isEmpty(date)){
                // The date is passed through ApiServiceFactory.changeDateMonthString twice. Any
                // exception, from that call or from setting the title, is printed and the default
                // title is kept.
                date = ApiServiceFactory.changeDateMonthString(ApiServiceFactory.changeDateMonthString(date));
            }
            dashboardActivity.getSupportActionBar().setTitle(date);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Stored so that the email, print and delete requests can send it with each call.
        sessionId = ApiServiceFactory.getsessionId(dashboardActivity);
        lay_item_open_plans = (LinearLayout) mView.findViewById(R.id.lay_item_open_plans);
        txt_item_Open_plan_total = (TextView) mView.findViewById(R.id.txt_item_Open_plan_total);
        txt_item_Open_plan_grand = (TextView) mView.findViewById(R.id.txt_item_Open_plan_grand);
        txt_item_Open_plan_disc = (TextView) mView.findViewById(R.id.txt_item_Open_plan_disc);
        txt_item_Open_plan_Tax = (TextView) mView.findViewById(R.id.txt_item_Open_plan_Tax);
    }

    /**
     * Visibility depends on role 2 from ApiServiceFactory; an empty role leaves both items
     * visible.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_treatplan, menu);
        String role = ApiServiceFactory.getRole(2);
        if(!TextUtils.isEmpty(role)){
            // Role 2 is dash-separated, and the code needs at least three segments. A "0" in
            // segment 1 hides the edit item and a "0" in segment 2 hides the delete item.
            boolean hideEdit = role.split("-")[1].equals("0");
            if(hideEdit){
                MenuItem editItem = menu.findItem(R.id.item_treatplan_edit);
                editItem.setVisible(false);
            }
        }
        String role1 = ApiServiceFactory.getRole(2);
        if(!TextUtils.isEmpty(role1)){
            boolean isDelete = role1.split("-")[2].equals("0");
            if(isDelete){
                MenuItem deleteItem = menu.findItem(R.id.item_treatplan_delete);
                deleteItem.setVisible(false);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Email and print check connectivity before sending a request. Edit goes straight to the
        // activity, and delete checks connectivity only after the user confirms.
        switch (item.getItemId()){
            case R.id.item_treatplan_email:
                if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                    sendEmailReminder();
                }else{
                    ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                }
                return true;
            case R.id.item_treatplan_print:
                if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                    doPrint();
                }else{
                    ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                }
                return true;
            case R.id.item_treatplan_edit:
                editTreatPlan();
                return true;
            case R.id.item_treatplan_delete:
                deleteTreatPlan();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks the server to email the plan to the patient identified by the plan's pid, and shows a
     * non-cancelable progress dialog until onResponse or onFailure dismisses it.
     */
    private void sendEmailReminder() {
        mProgressDialog = new ProgressDialog(dashboardActivity, R.style.customProgressDialog);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        // A one-element array lets the anonymous callback assign the body text, because captured
        // locals must be effectively final.
        final String[] result = new String[1];
        // Retrofit runs a Call only once, so clone() gives a fresh Call for each enqueue.
        apiService.requestSendPlanEmail("sendemail",sessionId,planModel.getPid(),planModel.getId()).
                clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mProgressDialog.dismiss();
                try {
                    result[0] = response.body().string().toString();
                    if (result[0] != null) {
                        try {
                            JSONObject json = new JSONObject(result[0]);
                            // Only an "error" value equal to "No E-mail id" produces the no-email
                            // toast. Any other value, a missing key or a body that cannot be
                            // parsed as JSON reaches the success toast, either on the else branch
                            // or in the catch.
                            String status = (String) json.get("error");
                            if (status.equals("No E-mail id")) {
                                ApiServiceFactory.showToast(getActivity(), "This Patient Don't Have Email-Id");
                            } else {
                                ApiServiceFactory.showToast(getActivity(), "Email sent succesfully");
                            }
                        }catch (Exception e) {
                            ApiServiceFactory.showToast(getActivity(), "Email sent succesfully");
                        }
                    }
                }catch (Exception e) {
                    mProgressDialog.dismiss();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Asks for confirmation first. After YES, and only if a network is available, the delete
     * request is sent with the plan id.
     */
    private void deleteTreatPlan() {
        new MaterialDialog.Builder(getActivity())
                .title("TreatmentPlan")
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
                            apiService.requestTreatPlanDelete("deletetrplan",sessionId,planModel.getId()).
                                    clone().enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    try {
                                        result[0] = response.body().string().toString();
                                        if (result[0] != null) {
                                            JSONObject json = new JSONObject(result[0]);
                                            String success = (String) json.get("success");
                                            // Only a "success" value of exactly "Success" removes
                                            // the plan; any other reply, exception or network
                                            // failure is ignored and the screen stays open.
                                            if (success.equals("Success")) {
                                                ApiServiceFactory.showToast(dashboardActivity, "TreatmentPlan deleted succesfully");
                                                // After the server confirms, the local copy is
                                                // removed through TreatPlanDbAdapter and the
                                                // activity navigates back.
                                                TreatPlanDbAdapter treatPlanDbAdapter = new TreatPlanDbAdapter();
                                                treatPlanDbAdapter.deleteTreatmentPlan(planModel.getId());
                                                dashboardActivity.onBackPressed();
                                            }
                                        }

                                    }catch (Exception e) {
                                    }
                                }
                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {

                                }
                            });
                        }
                        else{
                            ApiServiceFactory.showToast(dashboardActivity, getString(R.string.msg_connect_internet));
                        }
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

    /**
     * Requests server-rendered HTML for the plan and prints it; the progress dialog is dismissed
     * in onResponse, and onFailure leaves it on screen.
     */
    private void doPrint() {
        mProgressDialog = new ProgressDialog(dashboardActivity, R.style.customProgressDialog);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        apiService.requestGeneratePlanPdf("generatepdf",sessionId,planModel.getPid(),planModel.getId()).
                clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mProgressDialog.dismiss();
                String html = "";
                try {
                    String result = response.body().string().toString();
                    if (result != null) {
                        JSONObject json = new JSONObject(result);
                        // The "html" value is the page markup itself, and printJob loads that
                        // string as page content. An empty string means no print is started.
                        html = json.get("html").toString();
                        if (html!=null&&html.length()>0){
                            printJob(html);
                        }
                    }
                } catch (Exception e) {
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }
    /**
     * Runs DownloadFile with the URL and the fixed name "treatplan.pdf".
     */
    private void download(String fileUrl) {
        DownloadFile  file = new DownloadFile();
        // Execute the AsyncTask
        try {
            // get() blocks the calling thread until doInBackground has finished.
            file.execute(fileUrl, "treatplan.pdf").get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches the dashboard display through DashboardActivity.updateDisplay, which reads the plan
     * being edited from the activity.
     */
    private void editTreatPlan() {
        ((DashboardActivity)getContext()).updateDisplay(48);
    }

    /**
     * Forwards data to the host only while attached, because onDetach clears mListener.
     */
    public void onButtonPressed( String data) {
        if (mListener != null) {
            mListener.onFragmentInteraction(data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host does not implement the listener, so onButtonPressed never needs
        // a type check.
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
        // Cleared so that a detached fragment does not keep a reference to its former activity.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String data);
    }

    /**
     * Inner (non-static) class, so it can write the outer fragment's fileInputStream field.
     */
    public class FileDownloader {
        private static final int  MEGABYTE = 1024 * 1024;
        // Downloads urlString into the given file and returns the connection's input stream
        public InputStream downloadFile(String urlString,File response) {
            try {
                URL url = new URL(urlString);
                HttpsURLConnection urlConnection = (HttpsURLConnection)  url.openConnection();
                 urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                 fileInputStream = inputStream;
                FileOutputStream totalBuffer = new FileOutputStream(response);
                byte[] buffer = new byte[MEGABYTE];
                int bufferLength = 0;
                // Reads in 1 MiB chunks until read returns -1 at end of stream, writing only the
                // bytes actually read each time.
                while((bufferLength = inputStream.read(buffer))>0 ){
                    totalBuffer.write(buffer, 0, bufferLength);
                }
                totalBuffer.close();
            }catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns the outer field. If an exception is thrown before the assignment above, the
            // return value is whatever the field held before.
            return  fileInputStream;
        }
    }

    /**
     * Shows the shared progress dialog, downloads the file in the background and dismisses the
     * dialog in onPostExecute.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(dashboardActivity, R.style.customProgressDialog);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(String... strings) {
            String fileUrl = strings[0];
            String fileName = strings[1];
            // Files go into a "Jithya" folder at the root of external storage, and the folder is
            // created if it is missing.
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            File folder = new File(extStorageDirectory, "Jithya");
            if (!folder.exists()) {
                folder.mkdir();
            }
            File pdfFile = new File(folder, fileName);
            try {
                pdfFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileDownloader fileDownloader = new FileDownloader();
            fileDownloader.downloadFile(fileUrl,pdfFile);
            String path = pdfFile.getAbsolutePath();
            // Passes the saved file's absolute path to printJob, which loads its argument as HTML
            // content.
            printJob(path);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
        }
    }

    /**
     * Loads the given string as HTML into a new WebView. Printing starts only in onPageFinished,
     * because a print adapter made before loading completes would have no content.
     */
    private void printJob(String filePath) {
        WebView webView;
        webView = new WebView(this.getActivity());
        // Held until the page has loaded; the print job is made only then.
        printWebView = webView;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The adapter renders the loaded page for the print framework.
                PrintDocumentAdapter printAdapter = view.createPrintDocumentAdapter();
                String jobName = "TreatmentPlan PDF";
                // An empty builder leaves media size, resolution and margins to the print dialog's
                // defaults.
                PrintAttributes attributes = new PrintAttributes.Builder()
                        .build();
                print(jobName,printAdapter,attributes);
            }
        });
        // A null base URL means the markup is loaded as data, so relative links in it resolve
        // against nothing.
        webView.loadDataWithBaseURL(null, filePath, "text/HTML", "UTF-8", null);
    }

    /*************************************************************
     * 			Print the given PrintDocumentAdapter
     * @param jobName
     * @param printAdapter
     * @param constraints
     * @return The PrintJob that has been created for this print
     **************************************************************/
    private PrintJob print(String jobName,PrintDocumentAdapter printAdapter,  PrintAttributes constraints)
    {
        PrintJob printJob = null;

        PrintManager printMgr = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);

        // PrintJobMonitorService is started before the job is handed to PrintManager.
        Intent intent = new Intent(getActivity(), PrintJobMonitorService.class);
        getActivity().startService(intent);

        // PrintManager.print opens the system print dialog for the adapter and returns the new
        // PrintJob.
        printJob = printMgr.print(jobName, printAdapter, constraints);

        return printJob;
    }
}
