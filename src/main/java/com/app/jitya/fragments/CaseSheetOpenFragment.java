/*
 * Shows one case sheet taken from the hosting DashboardActivity and lets the user delete, email,
 * edit or print it. initViews reads the model and sets up the toolbar and views; then
 * fillCaseSheets splits the model's "|"-joined treatment fields into Treatment objects, and
 * setTreatmentsAdapter inflates one row per treatment. The options menu, filtered by role flags,
 * starts Retrofit requests queued with enqueue, and their callbacks report results with toasts.
 * Printing loads server-returned HTML into a WebView and hands it to the Android print framework.
 * The loading actions share the single mProgressDialog field.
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
import com.app.jitya.dbAdapters.CaseSheetDbAdapter;
import com.app.jitya.models.CaseSheetModel;
import com.app.jitya.models.Treatment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Must be hosted by a DashboardActivity that also implements OnFragmentInteractionListener:
 * initViews casts getActivity() to DashboardActivity, and onAttach throws otherwise.
 */
public class CaseSheetOpenFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Each loading action creates a new dialog and overwrites this field, so a callback dismisses
     * whatever instance the field holds when it runs.
     */
    private ProgressDialog mProgressDialog;

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    /**
     * Set by FileDownloader.downloadFile to the connection's stream and returned from that method.
     */
    private InputStream fileInputStream;
    private View mView;

    private LinearLayout lay_casesheet, lay_description;
    private List<Treatment> treatments;

    private TextView description;
    private String sessionId;
    private CaseSheetModel caseSheetModel;
    /**
     * These hold the raw, possibly "|"-joined, treatment values copied from caseSheetModel on each
     * fillCaseSheets call.
     */
    private String treatmentName = "";
    private String tcost = "";
    private String tdiscount = "";
    private String tamount = "";
    private String tquantity = "";
    private String tdoc = "";
    private String tstatus = "";
    private DashboardActivity dashboardActivity;
    /**
     * Obtained once when the fragment is constructed and shared by the delete, email and print
     * requests.
     */
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();

    /**
     * Packs both strings into the argument Bundle so onCreate can read them back, including after
     * the fragment is recreated.
     */
    public static CaseSheetOpenFragment newInstance(String param1, String param2) {
        CaseSheetOpenFragment fragment = new CaseSheetOpenFragment();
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
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_case_sheet_open, container, false);
        // initViews must run first because it sets caseSheetModel and the layouts that
        // fillCaseSheets reads.
        initViews();
        fillCaseSheets();
        return mView;
    }

    private void fillCaseSheets() {

        // Reuses the list across calls and clears it so rows from an earlier call are not
        // repeated.
        if (treatments == null)
            treatments = new ArrayList<>();
        else
            treatments.clear();
        // An empty or null description hides its section; otherwise every "|" is removed, so
        // "Pain|Swelling" is shown as "PainSwelling".
        if (TextUtils.isEmpty(caseSheetModel.getDescription())) {
            lay_description.setVisibility(View.GONE);
        } else {
            lay_description.setVisibility(View.VISIBLE);
            String des = caseSheetModel.getDescription();
            if (des != null) {
                if (des.contains("|")) des = des.replace("|", "");
            }
            description.setText(des);
        }

        //------------------------- set case sheets---------------------------

        //reset the values for every function call
        treatmentName = "";
        tcost = "";
        tdiscount = "";
        tamount = "";
        tquantity = "";
        tdoc = "";
        tstatus = "";

        // getTname must not be null, since contains is called on it right below.
        treatmentName = caseSheetModel.getTname();
        tcost = caseSheetModel.getTcost();
        tdiscount = caseSheetModel.getTdiscount();
        tamount = caseSheetModel.getAmount();
        tquantity = caseSheetModel.getTquantity();
        tdoc = caseSheetModel.getTdocname();
        tstatus = caseSheetModel.getTstatus();

        //separation of the "|"-joined data
        Treatment treatment;
        // Only the name decides the mode: if it has no "|", every field is used whole even if
        // another field contains one. "Scaling|Filling" with costs "500|800" gives two treatments,
        // Scaling at 500 and Filling at 800.
        if (treatmentName.contains("|")) {
            // The pipe is escaped because split takes a regular expression, in which a bare "|"
            // means alternation.
            String[] tNames = treatmentName.split("\\|");
            String[] tCosts = tcost.split("\\|");
            String[] tDiscounts = tdiscount.split("\\|");
            String[] tAmounts = tamount.split("\\|");
            String[] tQuantities = tquantity.split("\\|");
            String[] tstatussArray = tstatus.split("\\|");
            String[] tDoctors = tdoc.split("\\|");

            // Each parallel array is read at the name index, so the others need at least as many
            // entries; split drops trailing empty entries, so "Done|" yields only one element.
            for (int i = 0; i < tNames.length; i++
                    ) {
                treatment = new Treatment();
                treatment.setName(tNames[i]);
                treatment.setCost(tCosts[i]);
                treatment.setDiscount(tDiscounts[i]);
                treatment.setAmount(tAmounts[i]);
                treatment.setDocname(tDoctors[i]);
                treatment.setQty(tQuantities[i]);

                // Only the status lookup is guarded, so a missing status entry leaves that
                // treatment's status unset instead of ending the loop.
                try {
                    treatment.setStatus(tstatussArray[i]);
                } catch (Exception ex) {

                }
                treatments.add(treatment);
            }

        } else {
            treatment = new Treatment();
            treatment.setName(treatmentName);
            treatment.setCost(tcost);
            treatment.setDiscount(tdiscount);
            treatment.setAmount(tamount);
            treatment.setDocname(tdoc);

            treatment.setQty(tquantity);
            treatment.setStatus(tstatus);
            treatments.add(treatment);

        }
        setTreatmentsAdapter(treatments);
    }

    private void setTreatmentsAdapter(List<Treatment> treatments) {
        try {
            // Clears earlier rows so a repeated call does not duplicate them.
            lay_casesheet.removeAllViews();

            for (int j = 0; j < treatments.size(); j++) {
                Treatment m = treatments.get(j);
                // Inflated without a parent, so the row gets no layout params from a container;
                // they are set explicitly just below.
                View view = LayoutInflater.from(dashboardActivity).inflate(R.layout.item_cassheet_open, null);


                Toolbar.LayoutParams p = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(p);

                TextView tname = (TextView) view.findViewById(R.id.txt_item_casesh_tname);
                TextView tcost = (TextView) view.findViewById(R.id.txt_item_casesh_tcost);
                TextView tdoc = (TextView) view.findViewById(R.id.txt_item_casesh_tdoc);
                TextView  amount= (TextView) view.findViewById(R.id.txt_item_casesh_amount);
                TextView  status= (TextView) view.findViewById(R.id.txt_item_casesh_tstatus);

                tname.setText(m.getName());

                // Cost times quantity minus discount, all parsed as int. Cost 500, quantity 2,
                // discount 100 gives "900"; with discount 1200 it gives -200, and the minus sign
                // is stripped to show "200".
                String am =String.valueOf((Integer.valueOf(m.getCost()) * Integer.valueOf(m.getQuantity())- Integer.valueOf(m.getDiscount())));
                if (am.contains("-")){
                    am = am.replace("-","");
                }
                tcost.setText(am);

                tdoc.setText("by " + m.getDocname());
                // The discount suffix appears only when the discount is non-empty and not "0".
                // Cost 500, quantity 2, discount 100 shows "(Rs. 500 x 2) - 100"; with discount
                // "0" it shows "(Rs. 500 x 2)".
                String disc = "";
                String disco=m.getDiscount();
                if (!TextUtils.isEmpty(disco)) {
                    if (!disco.equals("0")) {
                        disc = " - " + m.getDiscount();
                    }
                }
                amount.setText("(Rs. " + m.getCost() + " x "+ m.getQty() +")"+disc);

                status.setText(m.getStatus());
                // "Scheduled" is green, "In progress" is blue, and any other value is red. A null
                // status throws here, and the outer catch then stops the remaining rows, as does a
                // non-numeric cost, quantity or discount above.
                String stat=m.getStatus();
                if (stat.equals("Scheduled")){
                    status.setBackgroundResource(R.color.color_green);
                }else if (stat.equals("In progress")){
                    status.setBackgroundResource(R.color.color_blue);
                }else {
                    status.setBackgroundResource(R.color.color_red);
                }

                lay_casesheet.addView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {


        // The toolbar lives in the activity layout, so it is looked up there and installed as the
        // support action bar with an up arrow.
        dashboardActivity = (DashboardActivity) getActivity();
        Toolbar toolbar = (Toolbar) dashboardActivity.findViewById(R.id.toolbar);
        dashboardActivity.setSupportActionBar(toolbar);
        dashboardActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        caseSheetModel = dashboardActivity.getEditCaseSheet();
        String date = caseSheetModel.getDate();
        // The title falls back to the raw date; a non-empty date is passed through
        // changeDateMonthString twice, the second call taking the first call's output.
        String title = date;
        if(!TextUtils.isEmpty(date))
        {
             title=ApiServiceFactory.changeDateMonthString(date);
            title=ApiServiceFactory.changeDateMonthString(title);
        }
        dashboardActivity.getSupportActionBar().setTitle(title);


        description = (TextView) mView.findViewById(R.id.txt_item_casesh_Open_Des);
        lay_description = (LinearLayout) mView.findViewById(R.id.lay_casesheet_description);
        lay_casesheet = (LinearLayout) mView.findViewById(R.id.lay_item_open_casesheet);
        // Read once here and sent with all three requests.
        sessionId = ApiServiceFactory.getsessionId(dashboardActivity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_casesheet, menu);

        // The role string is split on "-": element 1 is the edit flag and element 2 is the delete
        // flag, and "0" hides that item. For "1-0-1", edit is hidden and delete stays visible.
        String editRole = ApiServiceFactory.getRole(2);
        if (!TextUtils.isEmpty(editRole)) {
            String editFlag = editRole.split("-")[1];
            if (editFlag.equals("0")) {
                menu.findItem(R.id.item_casesheet_edit).setVisible(false);
            }
        }

        String deleteRole = ApiServiceFactory.getRole(2);
        if (!TextUtils.isEmpty(deleteRole)) {
            String deleteFlag = deleteRole.split("-")[2];
            if (deleteFlag.equals("0")) {
                menu.findItem(R.id.item_casesheet_delete).setVisible(false);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Email and print check the network before starting; delete checks it only after the user
        // confirms; edit needs no check.
        switch (item.getItemId()) {
            case R.id.item_casesheet_delete:
                deleteCaseSheet();
                return true;
            case R.id.item_casesheet_email:
                if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                    sendEmailReminder();
                } else {
                    ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                }
                return true;
            case R.id.item_casesheet_edit:
                editCaseSheet();
                return true;
            case R.id.item_casesheet_print:
                if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                    doPrint();
                } else {
                    ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void sendEmailReminder() {
        mProgressDialog = new ProgressDialog(dashboardActivity, R.style.customProgressDialog);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        // A one-element array lets the anonymous callback store the body text, because captured
        // locals must be effectively final.
        final String[] resultMsg = new String[1];
        // clone returns a fresh Call, since a Retrofit Call can be executed only once.
        Call<ResponseBody> call = apiService.requestSendCashShEmail("sendemail", sessionId, caseSheetModel.getPid(), caseSheetModel.getId()).clone();

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mProgressDialog.dismiss();
                try {
                    resultMsg[0] = response.body().string().toString();
                    if (resultMsg[0] != null) {

                        try {
                            JSONObject obj = new JSONObject(resultMsg[0]);
                            // A body without an "error" key throws JSONException, which the inner
                            // catch turns into the success toast; only the exact text "No E-mail
                            // id" produces the no-email toast.
                            String error = (String) obj.get("error");
                            if (error.equals("No E-mail id")) {
                                ApiServiceFactory.showToast(getActivity(), "This Patient Don't Have Email-Id");
                            } else {

                                ApiServiceFactory.showToast(getActivity(), "Email sent succesfully");
                            }
                        } catch (Exception e) {

                            ApiServiceFactory.showToast(getActivity(), "Email sent succesfully");
                        }

                    }
                } catch (Exception ex) {
                    // Covers a null body, for example on a non-2xx response, and read errors: the
                    // dialog is dismissed and no toast is shown.
                    mProgressDialog.dismiss();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure only closes the dialog, with no message.
                mProgressDialog.dismiss();
            }
        });
    }

    private void deleteCaseSheet() {
        // Nothing is sent until the user presses YES; CANCEL only closes the dialog.
        new MaterialDialog.Builder(getActivity())
                .title("CaseSheet")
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
                            final String[] resultMsg = new String[1];
                            Call<ResponseBody> call = apiService.requestDeleteCasesh("deletecasesheet", sessionId, caseSheetModel.getId()).clone();
                            call.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    try {
                                        resultMsg[0] = response.body().string().toString();
                                        if (resultMsg[0] != null) {

                                            JSONObject jsonObject = new JSONObject(resultMsg[0]);
                                            // getString throws when "success" is absent, and the
                                            // empty catch swallows it; only the exact value
                                            // "Success" leads to the local delete and navigation.
                                            String result =jsonObject.getString("success");
                                            if (result.equals("Success")) {

                                                ApiServiceFactory.showToast(dashboardActivity, "CaseSheet deleted succesfully");
                                                CaseSheetDbAdapter caseSheetDbAdapter = new CaseSheetDbAdapter();
                                                // Removes the same id from the local database after
                                                // the server confirms, so the local list matches the
                                                // server.
                                                caseSheetDbAdapter.deleteCaseSheet(caseSheetModel.getId());
                                                // Leaves this screen, since the sheet it shows no
                                                // longer exists.
                                                dashboardActivity.onBackPressed();
                                            }
                                        }
                                    } catch (Exception ex) {
                                    }

                                }

                                // Network failures are ignored with no message.
                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                }
                            });

                        } else {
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

    private void doPrint() {

        mProgressDialog = new ProgressDialog(dashboardActivity, R.style.customProgressDialog);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        final String[] resultMsg = new String[1];

        Call<ResponseBody> call = apiService.requestGenerateCaseShPdf("generatepdf", sessionId, caseSheetModel.getPid(), caseSheetModel.getId()).clone();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is closed before parsing, so it closes whatever the parse outcome.
                mProgressDialog.dismiss();
                try {
                    resultMsg[0] = response.body().string().toString();
                    if (resultMsg[0] != null) {
                        JSONObject obj = new JSONObject(resultMsg[0]);
                        // The PDF request's response is read for its "html" field, which is
                        // printed through printJob; a missing key throws and is swallowed, and an
                        // empty string skips printing.
                        String html= obj.get("html").toString();
                        if (html!=null)
                        {
                            if (html.length() > 0) {

                                printJob(html);
                            }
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

    private void download(String url) {
        try {
            // get() makes the calling thread wait until the task finishes; interruption or a
            // failure inside the task is only logged.
            new DownloadFile().execute(url, "casesheet.pdf").get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

    }

    /**
     * Casts the context to DashboardActivity and calls updateDisplay with the value 44, so the
     * host must be that activity.
     */
    private void editCaseSheet() {
        ((DashboardActivity) getContext()).updateDisplay(44);

    }

    /**
     * Forwards to the host listener only while attached, since onDetach clears it.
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

    /**
     * Runs the download off the main thread, with the shared progress dialog shown before it
     * starts and dismissed once it completes.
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
            // Expects the URL first and the file name second, as download passes them.
            String fileUrl = strings[0];
            String fileName = strings[1];
            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
            // Targets a "casesheet" folder under "Jithya" on external storage; mkdir creates only
            // that last folder.
            File folder = new File(extStorageDirectory + "/Jithya/", "casesheet");
            folder.mkdir();
            File pdfFile = new File(folder, fileName);
            try {
                // createNewFile does nothing if the file exists; FileOutputStream later overwrites
                // its contents anyway.
                pdfFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            new FileDownloader().downloadFile(fileUrl, pdfFile);
            String filepath = pdfFile.getAbsolutePath();
            // Hands the downloaded file's absolute path to printJob.
            printJob(filepath);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
        }
    }

    public class FileDownloader {
        /**
         * A copy buffer of 1024 × 1024 = 1,048,576 bytes.
         */
        private static final int MEGABYTE = 1024 * 1024;

        public InputStream downloadFile(String fileUrl, File pdfFile) {
            try {

                URL url = new URL(fileUrl);
                // The cast requires an https URL; another scheme yields a different connection
                // class.
                HttpsURLConnection urlConnection = (HttpsURLConnection) url
                        .openConnection();
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                fileInputStream =inputStream;
                FileOutputStream fileOutputStream = new FileOutputStream(pdfFile);
                urlConnection.getContentLength();

                byte[] buffer = new byte[MEGABYTE];
                int bufferLength = 0;
                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // bytes actually read.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, bufferLength);
                }
                // The output stream is closed only when the copy completes without an exception.
                fileOutputStream.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns the field, so after a caught exception it holds whatever an earlier call
            // stored, or null if none did.
            return fileInputStream;
        }
    }

    private void printJob(final String htmlDocument) {
        WebView myWebView = new WebView(getActivity());
        // A null base URL leaves relative references in the HTML with no base to resolve against.
        myWebView.loadDataWithBaseURL(null, htmlDocument, "text/HTML", "UTF-8", null);
        // The adapter renders the WebView's loaded content into pages when the print framework
        // asks for them.
        PrintDocumentAdapter printAdapter = myWebView.createPrintDocumentAdapter();
        String jobName = "CaseSheet PDF";
        // Empty attributes leave paper size and other options to the system print dialog.
        PrintAttributes attributes = new PrintAttributes.Builder().build();
        print(jobName, printAdapter, attributes);
    }

    private PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
        // Starts PrintJobMonitorService just before the job is submitted.
        getActivity().startService(new Intent(getActivity(), PrintJobMonitorService.class));
        // Submits the job; printJob does not use the returned PrintJob.
        return printManager.print(name, adapter, attributes);
    }
}
