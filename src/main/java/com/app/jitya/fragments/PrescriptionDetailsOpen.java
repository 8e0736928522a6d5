/*
 * Shows one prescription taken from the host DashboardActivity and offers print, delete, SMS,
 * email and edit actions from the toolbar menu. onCreateView runs initViews first, which sets the
 * activity, view and session fields, and then fillMedications, which splits the prescription's
 * pipe-joined fields into one MedicaModel per medicine and inflates a row for each. The
 * prescription and session id stored there are what every menu action sends to the server, so the
 * menu only works after the view has been built. Printing asks the server for HTML, renders it in
 * an off-screen WebView and passes that to the system PrintManager. Deleting removes the
 * prescription on the server, then from the local database, then leaves the screen.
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

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.dbAdapters.PrescDbAdapter;
import com.app.jitya.models.MedicaModel;
import com.app.jitya.models.PrescriptionModel;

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
 * A simple {@link Fragment} subclass.
 * Activities that create an instance of this fragment must implement
 * the {@link PrescriptionDetailsOpen.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link PrescriptionDetailsOpen#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PrescriptionDetailsOpen extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Copied from the arguments bundle in onCreate when a bundle is present; both stay null
     * otherwise.
     */
    private String mParam1;
    private String mParam2;


    /**
     * Root of the inflated layout; initViews looks up its children here, so it must be assigned
     * before initViews runs.
     */
    private View mView;
    /**
     * Host activity, cast in initViews; supplies the prescription to show, the action bar and
     * navigation through updateDisplay.
     */
    private DashboardActivity dashboardActivity;
    private TextView txt_item_presc_Open_DocName;

    /**
     * Container that setMedicaModels empties and refills with one inflated row per medicine.
     */
    private LinearLayout lay_presc_open_medications;
    /**
     * Read once in initViews and sent with every server request made from this screen.
     */
    private String sessionId;

    /**
     * Raw prescription fields copied in fillMedications; with several medicines each holds one
     * entry per medicine joined by "|".
     */
    private String food, medication, dosage, days, desc;
    /**
     * Set in fillMedications; the menu actions read the patient id and prescription id from it, so
     * they depend on onCreateView having run.
     */
    private PrescriptionModel prescriptionModel;
    /**
     * Reused across calls to fillMedications; it is cleared rather than replaced so rows never
     * accumulate.
     */
    private ArrayList<MedicaModel> medicaModels;
    /**
     * Shared by doPrint and DownloadFile; each creates a new dialog and overwrites this field, and
     * each callback dismisses whatever the field holds at that moment.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Built when the fragment is created; each request is cloned before it is enqueued.
     */
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    /**
     * Written by FileDownloader with the connection's input stream and returned from downloadFile.
     */
    private InputStream fileInputStream;
    private WebView printWebView;

    public PrescriptionDetailsOpen() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PrescriptionDetailsOpen.
     */
    public static PrescriptionDetailsOpen newInstance(String param1, String param2) {
        // The strings travel in the arguments bundle so they are still available when the system
        // re-creates the fragment.
        PrescriptionDetailsOpen fragment = new PrescriptionDetailsOpen();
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
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_prescription_details_open, container, false);

        // Order matters: fillMedications uses dashboardActivity, txt_item_presc_Open_DocName and
        // lay_presc_open_medications, which initViews assigns.
        initViews();
        fillMedications();

        return mView;
    }

    private void fillMedications() {

        if (medicaModels == null) {
            medicaModels = new ArrayList<MedicaModel>();
        } else {
            medicaModels.clear();
        }

        // The activity must hold the prescription to show before this fragment is displayed;
        // getDate is called on the result without a null check.
        prescriptionModel = dashboardActivity.getEditPrescription();
        // The reformatted date becomes the action bar title in place of a fixed screen name.
        String date = ApiServiceFactory.changeDateMonthString(prescriptionModel.getDate());

        dashboardActivity.getSupportActionBar().setTitle(date);
        txt_item_presc_Open_DocName.setText(prescriptionModel.getDocName());

        medication = "";
        food = "";
        days = "";
        desc = "";
        dosage = "";

        medication = prescriptionModel.getMedication();
        food = prescriptionModel.getFood();
        days = prescriptionModel.getDays();
        desc = prescriptionModel.getDescription();
        dosage = prescriptionModel.getDosage();

        // A "|" in the medication field means several medicines, and entry i of every field
        // belongs to medicine i. Example: medication "A|B", dosage "1|2", days "5|Daily" gives row
        // A with dosage 1 and 5 days, and row B with dosage 2 and Daily. String.split drops
        // trailing empty entries, so "x|" yields one element and an array can be shorter than
        // medicationarr.
        if (medication.contains("|")) {

            String medicationarr[] = medication.split("\\|");
            String dosagearr[] = dosage.split("\\|");
            String foodarr[] = food.split("\\|");
            String daysarr[] = days.split("\\|");
            String descarr[] = desc.split("\\|");

            for (int i = 0; i < medicationarr.length; i++) {
                MedicaModel medicaModel = new MedicaModel();
                medicaModel.setMedication(medicationarr[i]);
                medicaModel.setDosage(dosagearr[i]);
                // Food and description may have fewer entries than medicines; the catch leaves the
                // field unset for that row instead of stopping the loop. Dosage and days have no
                // such guard, so a short array there throws out of fillMedications.
                try {
                    medicaModel.setFood(foodarr[i]);
                } catch (Exception e) {

                }

                try {
                    medicaModel.setDescription(descarr[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                medicaModel.setDays(daysarr[i]);
                medicaModels.add(medicaModel);
            }
        } else {

            // One medicine: every field is used whole as a single row.
            MedicaModel medicaModel = new MedicaModel();
            medicaModel.setMedication(medication);
            medicaModel.setDosage(dosage);
            medicaModel.setFood(food);

            // Stray separators are stripped from a single description, e.g. "take after meals|"
            // becomes "take after meals"; desc is the only field checked for null here.
            if (desc != null && desc.contains("|")) {
                desc = desc.replace("|", "");
            }

            medicaModel.setDescription(desc);
            medicaModel.setDays(days);
            medicaModels.add(medicaModel);

        }


        setMedicaModels(medicaModels);

    }

    private void setMedicaModels(ArrayList<MedicaModel> medicaModelss) {
        // Emptying the container first makes a second call replace the rows instead of appending
        // duplicates.
        lay_presc_open_medications.removeAllViews();

        for (int i = 0; i < medicaModelss.size(); i++) {
            MedicaModel medicaModel = medicaModelss.get(i);
            // Inflated without a parent, so the row gets no layout params from XML; the next line
            // sets full width and wrap-content height before it is added.
            View view = LayoutInflater.from(dashboardActivity).inflate(R.layout.item_presc_selected_medica, null);
            view.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));
            LinearLayout lay_remove_treatment = (LinearLayout) view.findViewById(R.id.lay_remove_treatment);
            TextView txt_item_selmedic_Name = (TextView) view.findViewById(R.id.txt_item_selmedic_Name);

            TextView txt_item_selmedic_dosage = (TextView) view.findViewById(R.id.txt_item_selmedic_dosage);
            TextView txt_item_selmedic_days = (TextView) view.findViewById(R.id.txt_item_selmedic_days);
            TextView txt_item_selmedic_foodcon = (TextView) view.findViewById(R.id.txt_item_selmedic_foodcon);

            final TextView txt_item_selmedic_Desc = (TextView) view.findViewById(R.id.txt_item_selmedic_Desc);
            LinearLayout lay_desc_icon = (LinearLayout) view.findViewById(R.id.lay_desc_icon);

            // The remove button from the shared row layout is hidden because this screen only
            // displays the prescription.
            lay_remove_treatment.setVisibility(View.GONE);


            LinearLayout lay_selmedica_description = (LinearLayout) view.findViewById(R.id.lay_selmedica_description);
            // Tapping the description area toggles the description text between shown and hidden;
            // the area itself is hidden below when there is no description.
            lay_selmedica_description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (txt_item_selmedic_Desc.getVisibility() == View.VISIBLE) {
                        txt_item_selmedic_Desc.setVisibility(View.GONE);
                    } else {
                        txt_item_selmedic_Desc.setVisibility(View.VISIBLE);
                    }
                }
            });


            txt_item_selmedic_Name.setText(medicaModel.getMedication());
            // Days label: "1" becomes "1 day", "Daily" is shown as is, any other value such as "5"
            // becomes "5 days"; an empty value leaves the layout's default text.
            if (medicaModel.getDays().length() > 0) {
                if (medicaModel.getDays().equals("1")) {
                    txt_item_selmedic_days.setText("1 day");
                } else if (medicaModel.getDays().equals("Daily")) {
                    txt_item_selmedic_days.setText(medicaModel.getDays());
                } else {
                    txt_item_selmedic_days.setText(medicaModel.getDays() + " days");
                }
            }


            // The dosage field carries a food-timing code here: exactly "1" shows "before food"
            // and every other value shows "after food".
            if (medicaModel.getDosage().equals("1")) {
                txt_item_selmedic_dosage.setText("before food");
            } else {
                txt_item_selmedic_dosage.setText("after food");
            }
            // Commas in the food field are shown as dashes, e.g. "1,0,1" displays as "1-0-1".
            txt_item_selmedic_foodcon.setText(medicaModel.getFood().replace(",", "-"));
            // The description row is hidden when the value is null, the literal text "null" or
            // empty; otherwise it is filled and made visible.
            if (medicaModel.getDescription() != null && !medicaModel.getDescription().equals("null")) {
                if (!medicaModel.getDescription().equals("") && medicaModel.getDescription().length() > 0) {
                    txt_item_selmedic_Desc.setText(medicaModel.getDescription());
                    lay_selmedica_description.setVisibility(View.VISIBLE);
                } else {
                    txt_item_selmedic_Desc.setText("");
                    lay_selmedica_description.setVisibility(View.GONE);
                }
            } else {
                lay_selmedica_description.setVisibility(View.GONE);
                txt_item_selmedic_Desc.setText("");
            }
            lay_presc_open_medications.addView(view);

        }
    }

    private void initViews() {
        // The toolbar belongs to the activity layout, not this fragment's view; making it the
        // support action bar with Up enabled is what routes android.R.id.home to
        // onOptionsItemSelected.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        dashboardActivity = (DashboardActivity) getActivity();
        dashboardActivity.setSupportActionBar(toolbar);
        dashboardActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        txt_item_presc_Open_DocName = (TextView) mView.findViewById(R.id.txt_item_presc_Open_DocName);
        lay_presc_open_medications = (LinearLayout) mView.findViewById(R.id.lay_presc_open_medications);
        sessionId = ApiServiceFactory.getsessionId(dashboardActivity);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_presc_details, menu);

        // The role string is split on "-"; element 1 governs edit and element 2 governs delete,
        // and "0" hides the item. Example: "1-0-1" hides edit and keeps delete. A non-empty value
        // needs at least three parts, or the index lookup throws.
        String patientRole = ApiServiceFactory.getRole(2);
        if (!TextUtils.isEmpty(patientRole)) {
            String[] patientRoles = patientRole.split("-");
            String edit = patientRoles[1];
            if (edit.equals("0")) {
                menu.findItem(R.id.item_presc_edit).setVisible(false);
            }

        }
        // The same role is read again to decide the delete item.
        String patientRole1 = ApiServiceFactory.getRole(2);
        if (!TextUtils.isEmpty(patientRole1)) {
            String[] patientRoles1 = patientRole1.split("-");
            String delete = patientRoles1[2];
            if (delete.equals("0")) {
                menu.findItem(R.id.item_presc_delete).setVisible(false);
            }

        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Print, SMS and email check the network before any request; delete checks it only after
        // the user confirms. Every handled item returns true, Up and edit hand control to the
        // activity through updateDisplay, and any other item falls through to the superclass.
        switch (item.getItemId()) {

            case R.id.item_presc_print:
                if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                    doPrint();
                } else {
                    ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                }
                return true;
            case R.id.item_presc_delete:
                deletePresc();
                return true;
            case R.id.item_presc_sms:
                if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                    sendSMSReminder();
                } else {
                    ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                }
                return true;
            case R.id.item_presc_email:
                if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                    sendEmailReminder();
                } else {
                    ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                }
                return true;
            case android.R.id.home:
                dashboardActivity.updateDisplay(0);
                return true;
            case R.id.item_presc_edit:
                editPresc();
                return true;

        } // end toolbar icon options switch

        return super.onOptionsItemSelected(item);
    }

    private void sendSMSReminder() {

        // Retrofit delivers the callback on the main thread, so the toast can be shown directly
        // from it.
        apiService.requestSendSMSPresc("sendsms", sessionId, prescriptionModel.getPatientId(), prescriptionModel.getPrescId()).clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String myResponse = "";
                try {
                    // Any body that can be read counts as success. If reading fails, the catch
                    // parses whatever text was read for an error_msg field; when nothing was read
                    // that parse fails too and no message appears.
                    myResponse = response.body().string().toString();
                    if (myResponse != null) {
                        ApiServiceFactory.showToast(getActivity(), "SMS Sent SuccessFully");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        JSONObject jsonObject = new JSONObject(myResponse);
                        String errorMsg = jsonObject.get("error_msg").toString();

                        ApiServiceFactory.showToast(getActivity(), errorMsg);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            // Network failures end here with no message to the user.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }


    private void sendEmailReminder() {
        apiService.requestMedicaEmailReminder("sendemail",sessionId, prescriptionModel.getPatientId(), prescriptionModel.getPrescId()).clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String myResponse = "";
                try {
                    myResponse = response.body().string().toString();
                    if (myResponse != null) {
                        try {
                            // An "error" value of exactly "No E-mail id" shows the no-email
                            // message. Any other error value, or a response with no "error" key
                            // (get then throws JSONException), shows the success message, e.g.
                            // {"success":"ok"} reaches the catch below.
                            JSONObject jsonObject = new JSONObject(myResponse);
                            Object error = jsonObject.get("error");
                            if(error.equals("No E-mail id")){
                                ApiServiceFactory.showToast(getActivity(), "This Patient Don't Have Email-Id");
                            }else {
                                ApiServiceFactory.showToast(getActivity(), "Email sent succesfully");
                            }
                        } catch (Exception e) {
                            ApiServiceFactory.showToast(getActivity(), "Email sent succesfully");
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


    private void deletePresc() {

        // Only the YES button sends the delete request; CANCEL just closes the dialog.
        new MaterialDialog.Builder(getActivity())
                .title("Prescription")
                .titleColor(Color.BLACK)
                .contentColor(Color.BLACK)
                .backgroundColor(Color.WHITE)
                .content("Are you sure want to delete?")
                .positiveText("YES").negativeText("CANCEL")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                            // A one-element array lets the anonymous callback store the response
                            // text, since captured locals must be effectively final.
                            final String[] myResponse = new String[1];
                            apiService.requestPrescDelete("deleteprescription", sessionId, prescriptionModel.getPatientId(), prescriptionModel.getPrescId()).clone().enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    try {
                                        myResponse[0] = response.body().string().toString();
                                        if (myResponse[0] != null) {
                                            JSONObject jsonObject = new JSONObject(myResponse[0]);
                                            Object success = jsonObject.get("success");
                                            // Only the exact answer "Success" removes anything:
                                            // the local row with the same prescription id is
                                            // deleted and the screen is left. Any other answer, a
                                            // parse error or a network failure leaves both copies
                                            // in place with no message.
                                            if (success.equals("Success")) {
                                                ApiServiceFactory.showToast(dashboardActivity, "Prescription deleted succesfully");
                                                PrescDbAdapter prescDbAdapter = new PrescDbAdapter();
                                                prescDbAdapter.deletePresc(prescriptionModel.getPrescId());
                                                // Leaving through the back action only after the
                                                // local delete means the previous screen no longer
                                                // has this prescription stored locally.
                                                dashboardActivity.onBackPressed();
                                            }
                                        }
                                    } catch (Exception e) {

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
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Requests the prescription HTML from the server ("generatepdf"),
     * then hands it to printJob.
     */
    private void doPrint() {
        // The dialog cannot be cancelled by the user; both callbacks dismiss it, so it stays up
        // until the request ends either way.
        mProgressDialog = new ProgressDialog(dashboardActivity, R.style.customProgressDialog);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        apiService.requestGeneratePdfMedication("generatepdf", sessionId, prescriptionModel.getPrescId(), prescriptionModel.getPatientId()).clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Dismissed before parsing, so the dialog closes even when the response cannot be
                // used.
                mProgressDialog.dismiss();
                try {
                    String myResponse = "";
                    myResponse = response.body().string().toString();
                    if (myResponse != null) {

                        JSONObject jsonObject = null;
                        jsonObject = new JSONObject(myResponse);
                        // The server answer must be JSON with an "html" field; only non-empty HTML
                        // is printed, and any parse error is dropped silently by the catch.
                        String html = jsonObject.get("html").toString();
                        if (html != null && html.length() > 0) {
                            printJob(html);
                        }
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Runs DownloadFile with the given URL and the fixed name prescription.pdf; get() waits until
     * doInBackground has finished before this method returns.
     */
    private void download(String url) {
        DownloadFile downloadFile = new DownloadFile();
        try {
            downloadFile.execute(url, "prescription.pdf").get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Print task
     *
     * @param html HTML content to render and print
     */
    private void printJob(String html) {
        WebView mWebView = new WebView(getActivity());
        // Held until the page has loaded; the print job is made only then.
        printWebView = mWebView;
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Printing starts only once the page has finished loading, so the adapter has the
                // complete document; default print attributes are used.
                print("Prescription PDF", view.createPrintDocumentAdapter(), new PrintAttributes.Builder().build());
            }
        });
        // The HTML is loaded straight from the string with no base URL, so nothing is fetched to
        // build the page itself.
        mWebView.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null);
    }

    private PrintJob print(String jobName, PrintDocumentAdapter adapter, PrintAttributes attributes) {
        // PrintJobMonitorService is started before the job is handed to PrintManager; the returned
        // PrintJob goes back to printJob.
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
        getActivity().startService(new Intent(getActivity(), PrintJobMonitorService.class));
        return printManager.print(jobName, adapter, attributes);
    }

    /**
     * An inner, non-static class, so downloadFile can store the connection stream in the
     * fragment's fileInputStream field.
     */
    public class FileDownloader {
        private static final int MEGABYTE = 1024 * 1024;

        /**
         * The connection is cast to HttpsURLConnection, so the URL must use https. The body is
         * copied into pdfFile and the input stream, already read to its end, is returned; after an
         * I/O error it returns whatever fileInputStream held before, which may be null.
         */
        public InputStream downloadFile(String fileUrl, File pdfFile) {
            try {
                URL url = new URL(fileUrl);
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.connect(); // connect method used for initialize a connection with the providing resource
                InputStream inputStream = urlConnection.getInputStream();
                fileInputStream = inputStream;
                FileOutputStream fileOutputStream = new FileOutputStream(pdfFile);
                byte[] buffer = new byte[MEGABYTE];
                int bufferLength = 0;
                // Copies in chunks of up to one megabyte until read returns -1 at end of stream.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, bufferLength);
                }
                //close the output stream when complete //
                fileOutputStream.close();
                return fileInputStream;
            } catch (final FileNotFoundException e) {
                e.printStackTrace();
            } catch (final MalformedURLException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
            }
            return fileInputStream;
        }
    }

    /**
     * Takes two strings, the URL and the file name. onPreExecute shows the progress dialog on the
     * main thread, doInBackground does the file and network work, and onPostExecute dismisses the
     * dialog.
     */
    private class DownloadFile extends AsyncTask<String, Void, Void> {
        String filepath;
        String url;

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
            String fileUrl = strings[0];   // file URL and the name to store it under
            String fileName = strings[1];
            // The file goes into a "Jithya" folder at the root of external storage; mkdir creates
            // that single level only.
            String external = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(external + "/Jithya");
            if (!myDir.exists()) {
                myDir.mkdir();
            }

            File pdfFile = new File(myDir, fileName);
            try {
                // createNewFile does nothing when the file already exists; opening the
                // FileOutputStream later truncates it anyway.
                pdfFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }//creating empty pdf file
            FileDownloader fileDownloader = new FileDownloader();

            InputStream inputStream = fileDownloader.downloadFile(fileUrl, pdfFile);//download the file
            pdfFile.getAbsolutePath();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismisses the dialog held in the shared field, which is the one shown in
            // onPreExecute unless doPrint has replaced it since.
            mProgressDialog.dismiss();
        }
    }

    /**
     * Editing is handed to the host through updateDisplay(38), in the same way that Up uses
     * updateDisplay(0).
     */
    private void editPresc() {
        ((DashboardActivity) getContext()).updateDisplay(38);
    }


    /**
     * Forwards the string to the host while attached; once onDetach has cleared the listener, the
     * call does nothing.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener, otherwise attaching throws.
        // initViews separately casts the host to DashboardActivity.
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
        // Cleared so a detached fragment no longer calls into the activity it was removed from.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the string it was given.
         */
        void onFragmentInteraction(String uri);
    }
}
