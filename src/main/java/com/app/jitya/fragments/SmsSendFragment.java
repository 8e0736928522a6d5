/*
 * Runs a screen for writing one bulk SMS to the patients and groups picked on the host
 * DashboardActivity, with live character and part counts, optional speech dictation and a confirm
 * step before the text is posted to the server. onCreateView inflates the layout, initViews wires
 * every view and counts the selections, and getCreditInfo then loads the credit balance. The send
 * button swaps the content panel for the confirm panel, and initSmsConfirmSend snapshots the text
 * and selections into a "sendbulksms" request. Dictation runs in rounds: each recognition result
 * is appended to recognizerBuilder and restarts mTimer, whose finish restarts listening until the
 * stop button is pressed.
 */
package com.app.jitya.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.models.PatientModel;
import com.app.jitya.models.Treatment;
import com.github.zagum.speechrecognitionview.RecognitionProgressView;
import com.github.zagum.speechrecognitionview.adapters.RecognitionListenerAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SmsSendFragment extends Fragment {

    /**
     * Request code passed to the permission check and to the re-request, and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_RECORD_AUDIO = 200;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View mView;

    /**
     * True while the confirm panel is shown; the send listener sets it and hideSmsConfirmSend
     * clears it.
     */
    public boolean isConfirmSend = false;

    private TextView txt_total_promocredits, txt_total_groupSelect, txt_total_patientSelect, txt_total_SmsCount, txt_total_character;
    private EditText edt_SmsContent;
    private Button btnSendSms, btn_stopMic;

    private ImageView imgV_mic_smsCommnds;

    private LinearLayout lay_patientSelectedCounts,
            lay_smsContent,
            lay_smsConfirmSend,
            lay_speechView_sms;

    private ProgressDialog progressPopUpDialog;
    private ApiServiceFactory.ApiService apiService;

    /**
     * Both lists come from the host activity in initViews; their selection flags are read there
     * for the counts and read again in initSmsConfirmSend to build the payload.
     */
    private List<PatientModel> patientModelList;
    private List<Treatment> smsGroupList;

    private RecognitionProgressView recognitionProgressView;
    private SpeechRecognizer speechRecognizer;
    /**
     * Created on the first recognition result and reused after that; it is cancelled on every new
     * result, in stopRecognition and in onDestroyView.
     */
    private CountDownTimer mTimer;
    /**
     * Holds the phrases dictated in one session; showResults appends to it, so
     * isAudioPermissionSuccess must create it before any result arrives.
     */
    private StringBuilder recognizerBuilder;

    /**
     * The API service is fetched once per fragment instance and shared by the credit and send
     * calls.
     */
    public SmsSendFragment() {
        // Required public no-arg constructor
        apiService = ApiServiceFactory.getApiSerice();
    }

    /**
     * The parameters go into the arguments bundle so that onCreate can read them back when the
     * fragment is recreated.
     */
    public static SmsSendFragment newInstance(String param1, String param2) {
        SmsSendFragment fragment = new SmsSendFragment();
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_sms_send, container, false);
        // initViews must run first, because the credit callback writes to txt_total_promocredits,
        // which initViews looks up.
        initViews();
        getCreditInfo();
        return mView;
    }

    /**
     * The progress dialog is dismissed on both success and failure. Without a network no request
     * is made and only a toast is shown.
     */
    private void getCreditInfo() {
        if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
            progressPopUpDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
            progressPopUpDialog.setMessage("credits Loading...");
            progressPopUpDialog.show();

            String sessionId = ApiServiceFactory.getsessionId(getActivity());
            // A Retrofit Call can be executed only once, so the clone is the copy that gets
            // enqueued.
            apiService.getCredits("getcredits", sessionId).clone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressPopUpDialog.dismiss();
                    try {
                        // The body is read as a JSON array whose first element is the status and
                        // second the credit total, e.g. ["success", 120] shows "Total Promotional
                        // Credits : 120". A null body or bad JSON throws, is caught and only
                        // printed, leaving the text unchanged.
                        String data = response.body().string().toString();
                        if (data != null) {
                            JSONArray jsonArray = new JSONArray(data);
                            Object status = jsonArray.get(0);

                            // equals is case-sensitive here and needs a String element, so a
                            // status of "Success" does not update the text.
                            if (status.equals("success")) {
                                String total_credits = jsonArray.get(1).toString();
                                txt_total_promocredits.setText("Total Promotional Credits : " + total_credits);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressPopUpDialog.dismiss();
                }
            });

        } else {
            ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
        }
    }

    private void initViews() {

        //init SMS Confirm View
        lay_smsConfirmSend = (LinearLayout) mView.findViewById(R.id.lay_smsConfirmSend);
        lay_smsContent = (LinearLayout) mView.findViewById(R.id.lay_smsContent);

        lay_patientSelectedCounts = (LinearLayout) mView.findViewById(R.id.lay_patientSelectedCounts);
        lay_patientSelectedCounts.setOnClickListener(hideKeyBoardLisnter);

        // The cast requires the host to be DashboardActivity; any other host throws
        // ClassCastException.
        patientModelList = ((DashboardActivity) getActivity()).getSmsPatientList();
        smsGroupList = ((DashboardActivity) getActivity()).getSmsGroupList();

        //Speecher for SMS
        lay_speechView_sms = (LinearLayout) mView.findViewById(R.id.lay_speechView_sms);
        recognitionProgressView = (RecognitionProgressView) mView.findViewById(R.id.recognition_view);
        btn_stopMic = (Button) mView.findViewById(R.id.btn_stopMic);

        // This one recognizer is shared by the progress view, startRecognition, stopRecognition
        // and the timer, and is destroyed in onDestroyView.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
        recognitionProgressView.setSpeechRecognizer(speechRecognizer);

        // Five colours pair with the five bar heights set below, one per animated bar.
        int colors[] = new int[]{
                ContextCompat.getColor(getActivity(), R.color.color1),
                ContextCompat.getColor(getActivity(), R.color.color2),
                ContextCompat.getColor(getActivity(), R.color.color3),
                ContextCompat.getColor(getActivity(), R.color.color4),
                ContextCompat.getColor(getActivity(), R.color.color5)
        };

        recognitionProgressView.setRecognitionListener(new RecognitionListenerAdapter() {
            @Override
            public void onResults(Bundle results) {
                showResults(results);
            }
        });

        recognitionProgressView.setColors(colors);
        recognitionProgressView.setBarMaxHeightsInDp(new int[]{20, 24, 18, 23, 16});
        // Starts the idle animation; stopRecognition and the timer call stop then play to return
        // it to this state.
        recognitionProgressView.play();

        // The stop button ends dictation, hides the panel and resets the animation through
        // stopRecognition.
        btn_stopMic.setOnClickListener(stopMicListner);


        txt_total_promocredits = (TextView) mView.findViewById(R.id.txt_total_promocredits);
        txt_total_groupSelect = (TextView) mView.findViewById(R.id.txt_total_groupSelect);
        txt_total_patientSelect = (TextView) mView.findViewById(R.id.txt_total_patientSelect);
        txt_total_SmsCount = (TextView) mView.findViewById(R.id.txt_total_SmsCount);
        txt_total_character = (TextView) mView.findViewById(R.id.txt_total_character);

        edt_SmsContent = (EditText) mView.findViewById(R.id.edt_SmsContent);
        edt_SmsContent.addTextChangedListener(textWatcher);

        btnSendSms = (Button) mView.findViewById(R.id.btnSendSms);
        btnSendSms.setOnClickListener(smsSendListner);


        imgV_mic_smsCommnds = (ImageView) mView.findViewById(R.id.imgV_mic_smsCommnds);
        imgV_mic_smsCommnds.setOnClickListener(imgMicListner);

        // When the list is null the count text keeps its layout default. The same applies to the
        // group count below.
        if (patientModelList != null) {
            List<PatientModel> smsPatientSelected = new ArrayList<PatientModel>();
            for (PatientModel model : patientModelList) {
                if (model.isSelectedSms()) {
                    smsPatientSelected.add(model);
                }
            }
            int total = smsPatientSelected.size();
            txt_total_patientSelect.setText(total + " Patient Selected");
        }

        if (smsGroupList != null) {
            List<Treatment> smsGroupSelected = new ArrayList<Treatment>();
            for (Treatment group : smsGroupList) {
                if (group.isChecked()) {
                    smsGroupSelected.add(group);
                }
            }
            int total = smsGroupSelected.size();
            txt_total_groupSelect.setText(total + " Group Selected");
        }
    }

    View.OnClickListener hideKeyBoardLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ApiServiceFactory.hideKeyboard(getActivity());
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs on every edit, including text set by dictation, so both counters follow the
            // dictated text too.
            String textContent = editable.toString();
            int textContentCount = textContent.length();
            txt_total_character.setText("Characters: " + textContentCount);

            // divideMessage splits by carrier segment limits; with plain GSM characters, 160 fit
            // in one part, while 200 split into 2 parts of up to 153.
            ArrayList<String> smsMessagesList = SmsManager.getDefault().divideMessage(textContent);
            int total_sms = smsMessagesList.size();
            txt_total_SmsCount.setText("SMS: " + total_sms);
        }
    };

    View.OnClickListener stopMicListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            stopRecognition();
        }
    };


    View.OnClickListener imgMicListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // When the check passes, dictation starts at once. A grant arriving later under
            // REQUEST_RECORD_AUDIO is handled in onRequestPermissionsResult.
            if (ApiServiceFactory.checkRecordAudipPerm(getActivity(), REQUEST_RECORD_AUDIO)) {
                isAudioPermissionSuccess();
            }
        }
    };

    /**
     * The builder is reset on each start, so the first result replaces whatever was typed with the
     * dictated text only.
     */
    private void isAudioPermissionSuccess() {
        recognizerBuilder = new StringBuilder();
        startRecognition();
        lay_speechView_sms.setVisibility(View.VISIBLE);
    }

    View.OnClickListener smsSendListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            String smsContent = edt_SmsContent.getText().toString();

            // Only the length is checked, so whitespace-only text still reaches the confirm panel.
            if (smsContent.length() > 0) {
                //show confimation
                isConfirmSend = true;
                lay_smsConfirmSend.setVisibility(View.VISIBLE);
                lay_smsContent.setVisibility(View.GONE);
                // The confirm panel is rebuilt on every press, so it reflects the text and
                // selections as they are now.
                showSmsConirmSend();
            } else {
                ApiServiceFactory.showToast(getActivity(), "Required Sms Content!");
            }

        }
    };

    /**
     * Results reach showResults through the listener set on recognitionProgressView, because the
     * progress view wraps this recognizer.
     */
    private void startRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                getActivity().getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
        speechRecognizer.startListening(intent);
    }

    /**
     * The timer is cancelled first; otherwise its onFinish would restart listening and reopen the
     * panel after it was hidden.
     */
    private void stopRecognition() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        speechRecognizer.cancel();
        recognitionProgressView.stop();
        recognitionProgressView.play();
        lay_speechView_sms.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant under REQUEST_RECORD_AUDIO starts dictation, and a denial under that code does
        // nothing. Only other request codes reach the rationale branch.
        switch (requestCode) {
            case REQUEST_RECORD_AUDIO: {
                // grantResults is empty when the request is interrupted, so the length is checked
                // before reading index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isAudioPermissionSuccess();
                }
                break;
            }
            default:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("This permission is important to record audio.")
                                .setTitle("Important permission required");

                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                ActivityCompat.requestPermissions(getActivity(),
                                        new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
                            }
                        });

                        // Re-requests under REQUEST_RECORD_AUDIO so that a grant lands in the first
                        // case.
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
                    }
                }
                break;
        }
        // Passes the result on to the base class after the local handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Each result cancels any pending restart, appends the top match and starts a 2000 ms
     * countdown with 500 ms ticks. If no new result arrives in that time, onFinish restarts
     * listening, so dictation keeps going in rounds.
     */
    private void showResults(Bundle results) {

        if (mTimer != null) {
            mTimer.cancel();
        }

        lay_speechView_sms.setVisibility(View.VISIBLE);
        ArrayList<String> matches = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

        // Index 0 is the top-ranked hypothesis. Each phrase gets a leading space, e.g. "hello"
        // then "world" gives " hello world", so the text always starts with a space.
        recognizerBuilder.append(" " + matches.get(0).toString());
        edt_SmsContent.setText(recognizerBuilder.toString());

        // Built only once; later results just cancel and start it again, which resets the 2 second
        // countdown.
        if (null == mTimer) {
            mTimer = new CountDownTimer(2000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Do nothing on tick
                }

                @Override
                public void onFinish() {
                    Log.d("Speech", "Timer.onFinish: Timer Finished, Restart recognizer");
                    // Hiding, cancelling, resetting the animation and then starting again mirrors
                    // stopRecognition plus startRecognition, with the panel shown again at the
                    // end.
                    lay_speechView_sms.setVisibility(View.GONE);
                    speechRecognizer.cancel();
                    recognitionProgressView.stop();
                    recognitionProgressView.play();

                    // Same intent as startRecognition: free-form model and "en" language.
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                            getActivity().getPackageName());
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
                    speechRecognizer.startListening(intent);
                    lay_speechView_sms.setVisibility(View.VISIBLE);
                }
            };
        }
        mTimer.start();
    }


    private void showSmsConirmSend() {

        initSmsConfirmSend();

    }

    /**
     * Reads the text and selections once; the confirm listener captures these final values, so
     * later edits are only sent if the send button is pressed again.
     */
    private void initSmsConfirmSend() {

        TextView txt_confirm_smsContent = (TextView) mView.findViewById(R.id.txt_confirm_smsContent);
        TextView txt_confirm_groupSelect = (TextView) mView.findViewById(R.id.txt_confirm_groupSelect);
        TextView txt_confirm_patientSelect = (TextView) mView.findViewById(R.id.txt_confirm_patientSelect);
        TextView txt_confirm_smsCount = (TextView) mView.findViewById(R.id.txt_confirm_smsCount);
        TextView txt_confirm_smsCharcount = (TextView) mView.findViewById(R.id.txt_confirm_smsCharcount);

        final Button btn_confirmSendSms = (Button) mView.findViewById(R.id.btn_confirmSendSms);

        final String smsContent = edt_SmsContent.getText().toString();
        // Same counting as the text watcher, repeated here because the confirm views are separate
        // from the editing views.
        txt_confirm_smsCharcount.setText("Characters: " + smsContent.length());
        txt_confirm_smsCount.setText("SMS: " + SmsManager.getDefault().divideMessage(smsContent).size());

        txt_confirm_smsContent.setText(smsContent);
        txt_confirm_patientSelect.setText(txt_total_patientSelect.getText().toString());
        txt_confirm_groupSelect.setText(txt_total_groupSelect.getText().toString());

        //Selected PatientList
        final StringBuilder sbPatientIds = new StringBuilder();
        if (patientModelList != null) {
            for (PatientModel model : patientModelList) {
                if (model.isSelectedSms()) {
                    if (sbPatientIds.length() == 0) {
                        sbPatientIds.append(model.getPatientid());
                    } else {
                        sbPatientIds.append("," + model.getPatientid());
                    }
                }
            }
        }

        //selectedLabels Group names
        final StringBuilder sbLabelGroudp = new StringBuilder();
        final List<Treatment> smsGroupSelected = new ArrayList<Treatment>();
        if (smsGroupList != null) {
            for (Treatment group : smsGroupList) {
                if (group.isChecked()) {
                    smsGroupSelected.add(group);

                    if (sbLabelGroudp.length() > 0) {
                        sbLabelGroudp.append("," + group.getName());
                    } else {
                        sbLabelGroudp.append(group.getName());
                    }
                }
            }
        }

        // Read once when the panel is built and reused by every confirm press.
        final String sessionId = ApiServiceFactory.getsessionId(getActivity());

        btn_confirmSendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApiServiceFactory.hideKeyboard(getActivity());

                final JSONArray patJSONArry = new JSONArray();
                final JSONArray labelJSONArry = new JSONArray();

                // Splits the joined ids back into a JSON array of strings: "11,14" gives
                // ["11","14"], "11" gives ["11"] and "" gives [""].
                String patients = sbPatientIds.toString();
                if (patients.contains(",")) {
                    String[] split = patients.split(",");
                    for (int i = 0; i < split.length; i++) {
                        try {
                            patJSONArry.put(i, split[i]);
                        } catch (Exception e) {
                        }
                    }

                } else {
                    try {
                        patJSONArry.put(0, patients);
                    } catch (Exception e) {
                    }
                }

                // Same split for group names; a name that itself contains a comma becomes two
                // entries.
                String labels = sbLabelGroudp.toString();
                if (labels.contains(",")) {
                    String[] splitLabels = labels.split(",");
                    for (int i = 0; i < splitLabels.length; i++) {
                        try {
                            labelJSONArry.put(i, splitLabels[i]);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    try {
                        labelJSONArry.put(0, labels);
                    } catch (Exception e) {
                    }
                }

                progressPopUpDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
                progressPopUpDialog.setMessage("Labels Loading...");
                progressPopUpDialog.show();

                // Arguments are the action name, session id, message text, patient ids JSON and
                // group names JSON. The call is cloned as in getCreditInfo.
                apiService.requestSendSmsContent("sendbulksms", sessionId, smsContent, patJSONArry.toString(), labelJSONArry.toString()).clone().enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        progressPopUpDialog.dismiss();
                        try {
                            String data = response.body().string().toString();
                            if (data != null) {
                                JSONArray jsonArray = new JSONArray(data);
                                // The status is compared ignoring case. "Success" shows a toast
                                // and updates the host display, "lowcredit" warns, and any other
                                // value shows nothing.
                                String str = jsonArray.get(0).toString();

                                if (str.equalsIgnoreCase("Success")) {
                                    ApiServiceFactory.showToast(getActivity(), "Message has been sent successfully");
                                    ((DashboardActivity) getActivity()).updateDisplay(65);

                                } else if (str.equalsIgnoreCase("lowcredit")) {
                                    ApiServiceFactory.showToast(getActivity(), "Your Credit Is Low");
                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        progressPopUpDialog.dismiss();
                    }
                });

            }
        });
    }


    /**
     * Cancelling the timer first stops its onFinish from calling startListening on a destroyed
     * recognizer.
     */
    @Override
    public void onDestroyView() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        super.onDestroyView();
    }

    /**
     * Reverses the swap made by the send listener and clears isConfirmSend.
     */
    public void hideSmsConfirmSend() {
        isConfirmSend = false;
        lay_smsConfirmSend.setVisibility(View.GONE);
        lay_smsContent.setVisibility(View.VISIBLE);
    }
}
