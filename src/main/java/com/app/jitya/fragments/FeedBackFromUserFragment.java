/*
 * Shows a patient's submitted feedback as a list and lets the user add new feedback with four star
 * ratings, a recommend choice and a comment that can be dictated. When the view is created, the
 * selected patient is read from the hosting dashboard activity and the list is fetched from the
 * server; each item's pipe-separated rating string is split back onto four rating bars. Pressing
 * the add button swaps the list for the form and builds a fresh speech recognizer. Validation
 * packs the ratings into the same pipe format before the insert request, and a successful submit
 * hides the form and fetches the list again. After each recognized phrase, dictation restarts on a
 * two-second timer until stopped.
 */
package com.app.jitya.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSeekBar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.models.FeedbackModel;
import com.app.jitya.models.PatientModel;
import com.github.zagum.speechrecognitionview.RecognitionProgressView;
import com.github.zagum.speechrecognitionview.adapters.RecognitionListenerAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host must implement OnFragmentInteractionListener, which onAttach checks, and must be a
 * DashboardActivity with a selected patient, which initViews casts to. The view lifecycle owns the
 * speech recognizer and the timer, and onDestroyView releases them.
 */
public class FeedBackFromUserFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int REQUEST_RECORD_AUDIO = 200;
    /**
     * Serves both the list fetch and the insert; each Call it returns is cloned before being
     * enqueued.
     */
    ApiServiceFactory.ApiService
            apiService = ApiServiceFactory.getApiSerice();
    /**
     * True while the add form is showing; the add button sets it and hideAddNewFeedback clears it.
     */
    public boolean isAddNewFeedback;
    /**
     * Dictated text collected across recognizer restarts; each mic press resets it, so a new press
     * replaces the comment text on its first result.
     */
    StringBuilder recognizerBuilder;
    private String mParam1;
    SpeechRecognizer speechRecognizer;
    private String mParam2;
    private View mView;
    private FloatingActionButton fab_AddFeedback_USer;
    private LinearLayout lay_getFeedback_view, lay_listFeedbackForm, lay_feedback_Empty_View;
    private LinearLayout lay_FeedbackList_user;
    private LinearLayout lay_speechView_feedbfromuser;

    /**
     * Bars of the add form; setReviewsAdapter declares locals with the same names for each list
     * row, and those shadow these fields.
     */
    private RatingBar rb_avaliablity,rb_convenience,rb_friendliness,rb_waitingtime;

    private RelativeLayout lay_recommend_yes,lay_recommend_no;


    private EditText edt_feedback_comments;
    private Button btn_feedback_submit, btn_stopMicfeed;
    private ImageView imgV_mic_feedb_FUser_desc;
    private RecognitionProgressView recognition_view_feed;
    private CountDownTimer mTimer;
    private List<FeedbackModel> feedbackModels;
    private PatientModel patientModel;
    /**
     * patientId comes from the dashboard's selected patient and is sent with both the fetch and
     * the insert.
     */
    private String patientId, rat_availablity, rat_conveni, rat_friendlin, rat_waitingtim;
    /**
     * clearViews does not reset this, so after a submit the previous choice carries over to the
     * next feedback.
     */
    private String recommend = "Yes";
    /**
     * Assigned only in getFeedbackFromServer, then reused by the insert request.
     */
    private String sessionId;
    private ProgressDialog progressDialog;
    /**
     * Set only when isValidFeedbackForm passes, and sent as the questions field of the insert.
     */
    private String questions;
    private OnFragmentInteractionListener mListener;
    public FeedBackFromUserFragment() {
    }


    /**
     * Packs the two strings into the arguments bundle so they survive fragment re-creation;
     * onCreate reads them back.
     */
    public static FeedBackFromUserFragment newInstance(String param1, String param2) {
        FeedBackFromUserFragment fragment = new FeedBackFromUserFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_feed_back_from_user, container, false);
        initViews();
        return mView;
    }

    private void initViews() {
        // The cast fails for any other host activity, and the selected patient must be set because
        // its id is read next.
        patientModel = ((DashboardActivity) getActivity()).getSelectedPatientProfileDetails();
        patientId = patientModel.getPatientid();
        lay_getFeedback_view = (LinearLayout) mView.findViewById(R.id.lay_getFeedback_view);
        lay_listFeedbackForm = (LinearLayout) mView.findViewById(R.id.lay_listFeedbackForm);

        lay_FeedbackList_user = (LinearLayout) mView.findViewById(R.id.lay_FeedbackList_user);

        fab_AddFeedback_USer = (FloatingActionButton) mView.findViewById(R.id.fab_AddFeedback_USer);
        lay_feedback_Empty_View = (LinearLayout) mView.findViewById(R.id.lay_feedback_Empty_View);
        lay_recommend_yes = (RelativeLayout)mView.findViewById(R.id.lay_recommend_yes);
        ImageView img_VRecommNo, img_VRecommYes;
        img_VRecommYes = (ImageView) mView.findViewById(R.id.img_VRecommYes);
        img_VRecommNo = (ImageView) mView.findViewById(R.id.img_VRecommNo);

        lay_recommend_no = (RelativeLayout) mView.findViewById(R.id.lay_recommend_no);

        // Recommend toggles: each side sets the string sent on submit and swaps both icons, so
        // only one of them looks filled.
        lay_recommend_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recommend = "Yes";
                img_VRecommYes.setImageResource(R.drawable.ic_like);
                img_VRecommNo.setImageResource(R.drawable.ic_dislike_empty);
            }
        });

        lay_recommend_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recommend = "No";
                img_VRecommNo.setImageResource(R.drawable.ic_dislike);
                img_VRecommYes.setImageResource(R.drawable.ic_like_empty);
            }
        });


        // The list container starts visible and the empty view hidden until the fetch result
        // decides otherwise.
        lay_FeedbackList_user.setVisibility(View.VISIBLE);
        lay_feedback_Empty_View.setVisibility(View.GONE);
        fab_AddFeedback_USer.setOnClickListener(addNewFeedbackLisnter);

        // Loaddb's background step does nothing; its onPostExecute then starts the server fetch on
        // the main thread.
        new Loaddb().execute();
    }

    /**
     * Switches to the add form; initAddnewFeedback runs on every press, so the form is re-bound
     * and the recognizer replaced each time.
     */
    View.OnClickListener addNewFeedbackLisnter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isAddNewFeedback = true;
            initAddnewFeedback();
            lay_getFeedback_view.setVisibility(View.VISIBLE);
            lay_listFeedbackForm.setVisibility(View.GONE);
            fab_AddFeedback_USer.setVisibility(View.GONE);

        }
    };

    private void getFeedbackFromServer() {
        // With no network, nothing is fetched and only a toast is shown; sessionId keeps its
        // previous value.
        if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
            sessionId = ApiServiceFactory.getsessionId(getActivity());
            String action = "getfeedback";
            // clone() gives a fresh copy of the Retrofit call, because a single Call can be
            // enqueued only once.
            apiService.getFeedback(action, sessionId, patientId).clone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String res = response.body().string().toString();
                        // Bodies of three characters or fewer count as empty, so a bare "[]"
                        // (length 2) shows the empty view without parsing.
                        if (res != null && res.length() > 3) {
                            Type listType = new TypeToken<List<FeedbackModel>>() {
                            }.getType();
                            // Gson maps the JSON array into FeedbackModel objects; the list is
                            // kept so that a successful submit can clear it.
                            feedbackModels = new Gson().fromJson(res, listType);
                            // A parsed but empty list is treated like a short body: the empty view
                            // is shown and the add form hidden.
                            if (feedbackModels.size() > 0) {
                                setReviewsAdapter(feedbackModels);
                                lay_feedback_Empty_View.setVisibility(View.GONE);
                            } else {
                                lay_feedback_Empty_View.setVisibility(View.VISIBLE);
                                lay_getFeedback_view.setVisibility(View.GONE);
                            }
                        } else {
                            lay_feedback_Empty_View.setVisibility(View.VISIBLE);
                            lay_getFeedback_view.setVisibility(View.GONE);
                        }
                        res.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // the dialog only exists once a feedback was submitted
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
        } else {
            ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
        }
    }

    /**
     * The background step returns immediately; the fetch runs in onPostExecute on the main thread
     * once the task completes.
     */
    private class Loaddb extends AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            getFeedbackFromServer();
        }
    }

    /**
     * Lollipop is API 21; newer versions tint through DrawableCompat, while older ones use an
     * SRC_IN colour filter, which keeps the drawable's shape and replaces its colour.
     */
    private void setRatingStarColor(Drawable drawable, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(drawable, color);
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Rebuilds the list from scratch by removing existing rows and inflating one item_reviews row
     * per model. Any exception stops the loop, and the rows added so far stay shown.
     */
    private void setReviewsAdapter(List<FeedbackModel> feedbackModels) {
        try {
            lay_FeedbackList_user.removeAllViews();
            for (int i = 0; i < feedbackModels.size(); i++) {
                final FeedbackModel modelFeedback = feedbackModels.get(i);
                View layReview = LayoutInflater.from(getActivity()).inflate(R.layout.item_reviews, null);
                ImageView img_reivew_profile = (ImageView) layReview.findViewById(R.id.img_reivew_profile);
                TextView txt_rating_comment = (TextView) layReview.findViewById(R.id.txt_rating_comment);
                TextView txt_rating_date = (TextView) layReview.findViewById(R.id.txt_rating_date);
                TextView txt_rating_username = (TextView) layReview.findViewById(R.id.txt_rating_username);
                RatingBar rb_avaliablity = (RatingBar) layReview.findViewById(R.id.rb_avaliablity);
                // Assumes the bar's progress drawable is a LayerDrawable; only layer index 2 (the
                // third layer) is tinted, and only on the availability bar.
                LayerDrawable stars = (LayerDrawable) rb_avaliablity.getProgressDrawable();
                setRatingStarColor(stars.getDrawable(2), ContextCompat.getColor(getContext(), R.color.color_yellow));
                RatingBar rb_convenience = (RatingBar) layReview.findViewById(R.id.rb_convenience);
                RatingBar rb_friendliness = (RatingBar) layReview.findViewById(R.id.rb_friendliness);
                RatingBar rb_waitingtime = (RatingBar) layReview.findViewById(R.id.rb_waitingtime);
                final LinearLayout lay_viewMore = (LinearLayout) layReview.findViewById(R.id.lay_viewMore);
                final Button btn_viewMore = (Button) layReview.findViewById(R.id.btn_viewMore);
                // Shows "Yes" only when the stored value is exactly "Y"; any other value shows
                // "No".
                txt_rating_username.setText("Recommend : " + (modelFeedback.getRecommend().equals("Y") ? "Yes" : "No"));
                // Per-row toggle: the button text switches between the two strings as the detail
                // area opens and closes.
                btn_viewMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (lay_viewMore.getVisibility() == View.VISIBLE) {
                            btn_viewMore.setText("More...");
                            lay_viewMore.setVisibility(View.GONE);
                        } else {
                            btn_viewMore.setText("Sort.");
                            lay_viewMore.setVisibility(View.VISIBLE);
                        }
                    }
                });
                txt_rating_date.setText(modelFeedback.getDate());
                txt_rating_comment.setText(modelFeedback.getComments());
                // Parses the format written by isValidFeedbackForm: "4||5|3|" splits into
                // ["4","","5","3"] because Java drops trailing empty strings, so the empty
                // convenience slot is skipped and that bar keeps its default. A non-numeric part
                // throws NumberFormatException, which ends the whole row loop.
                String[] strAreas = modelFeedback.getQuestions().split("\\|");
                // Positions 0 to 3 map to availability, convenience, friendliness and waiting
                // time; any further parts are ignored.
                for (int j = 0; j < strAreas.length; j++) {
                    if (j == 0) {
                        if (!TextUtils.isEmpty(strAreas[j])) {
                            rb_avaliablity.setRating(Integer.valueOf(strAreas[0]));
                        }
                    } else if (j == 1) {
                        if (!TextUtils.isEmpty(strAreas[j])) {
                            rb_convenience.setRating(Integer.valueOf(strAreas[j]));
                        }
                    } else if (j == 2) {
                        if (!TextUtils.isEmpty(strAreas[j])) {
                            rb_friendliness.setRating(Integer.valueOf(strAreas[j]));
                        }
                    } else if (j == 3) {
                        if (!TextUtils.isEmpty(strAreas[j])) {
                            rb_waitingtime.setRating(Integer.valueOf(strAreas[j]));
                        }
                    }
                }
                // Runs only on API level 24 exactly. It uses reflection to set AbsSeekBar's
                // private mTouchProgressOffset on the availability bar; a missing field or denied
                // access is printed and the row is still added.
                if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.N) {
                    try {
                        Field mTouchProgressOffset = AbsSeekBar.class.getDeclaredField("mTouchProgressOffset");
                        mTouchProgressOffset.setAccessible(true);
                        mTouchProgressOffset.set(rb_avaliablity, Float.valueOf(0.6f));
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                // Rows are appended in list order, so the server's order becomes the display
                // order.
                lay_FeedbackList_user.addView(layReview);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* method to initialise Submit New feedback form */
    private void initAddnewFeedback() {
        // Binds the form bars, whose ids differ from the ones used inside item_reviews rows.
        rb_avaliablity = (RatingBar) mView.findViewById(R.id.ratb_avaliablity);
        rb_convenience = (RatingBar) mView.findViewById(R.id.ratb_convenience);
        rb_friendliness = (RatingBar) mView.findViewById(R.id.ratb_friendliness);
        rb_waitingtime = (RatingBar) mView.findViewById(R.id.ratb_waitingtime);
        // Each click stores the bar's whole-star value in a rat_* field; the truncating cast turns
        // 3.5 into "3".
        rb_avaliablity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rat_availablity = String.valueOf((int) rb_avaliablity.getRating());
            }
        });
        rb_convenience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rat_conveni = String.valueOf((int) rb_convenience.getRating());
            }
        });
        rb_friendliness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rat_friendlin = String.valueOf((int) rb_friendliness.getRating());
            }
        });
        rb_waitingtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rat_waitingtim = String.valueOf((int) rb_waitingtime.getRating());
            }
        });
        edt_feedback_comments = (EditText) mView.findViewById(R.id.edt_feedback_comments);
        btn_feedback_submit = (Button) mView.findViewById(R.id.btn_feedback_submit);
        // The submit handler validates the form first and sends nothing if validation fails.
        btn_feedback_submit.setOnClickListener(saveAddnewFeedback);
        imgV_mic_feedb_FUser_desc = (ImageView) mView.findViewById(R.id.imgV_mic_feedb_FUser_desc);
        lay_speechView_feedbfromuser = (LinearLayout) mView.findViewById(R.id.lay_speechView_feedbfromuser);
        recognition_view_feed = (RecognitionProgressView) mView.findViewById(R.id.recognition_view_feed);
        btn_stopMicfeed = (Button) mView.findViewById(R.id.btn_stopMicfeed);
        // Five colours, paired by position with the five bar heights set below.
        int[] colors = {
                ContextCompat.getColor(getActivity(), R.color.color1),
                ContextCompat.getColor(getActivity(), R.color.color2),
                ContextCompat.getColor(getActivity(), R.color.color3),
                ContextCompat.getColor(getActivity(), R.color.color4),
                ContextCompat.getColor(getActivity(), R.color.color5)
        };
        // A new recognizer is created each time the add form is opened, because this method runs
        // on every press of the add button. The previous one is released first.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
        // The view drives the recognizer and receives its callbacks; only onResults is handled,
        // and it passes each result to showResults.
        recognition_view_feed.setSpeechRecognizer(speechRecognizer);
        recognition_view_feed.setRecognitionListener(new RecognitionListenerAdapter() {
            @Override
            public void onResults(Bundle results) {
                showResults(results);
            }
        });

        recognition_view_feed.setColors(colors);
        // One maximum height in dp for each of the five colours.
        recognition_view_feed.setBarMaxHeightsInDp(new int[]{20, 24, 18, 23, 16});
        // Starts the idle animation; stopRecognition and the restart timer call stop then play to
        // reset it.
        recognition_view_feed.play();

        imgV_mic_feedb_FUser_desc.setOnClickListener(btnMicListner);
        btn_stopMicfeed.setOnClickListener(btnStopMicListner);
    }

    View.OnClickListener btnMicListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // REQUEST_RECORD_AUDIO is passed as the request code. Listening starts only when this
            // check returns true.
            if (ApiServiceFactory.checkRecordAudipPerm(getActivity(), REQUEST_RECORD_AUDIO)) {
                isAudioPermissionSuccess();
            }
        }
    };
    View.OnClickListener btnStopMicListner = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            stopRecognition();
        }
    };

    /**
     * Runs once audio permission is confirmed: it resets the collected text, starts listening,
     * then shows the speech panel.
     */
    private void isAudioPermissionSuccess() {
        recognizerBuilder = new StringBuilder();
        startRecognition();
        lay_speechView_feedbfromuser.setVisibility(View.VISIBLE);
    }

    /**
     * Free-form recognition in "en"; the timer restart in showResults builds an intent with the
     * same extras.
     */
    private void startRecognition() {
        Intent intentSr = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intentSr.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getActivity().getPackageName());
        intentSr.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intentSr.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
        speechRecognizer.startListening(intentSr);
    }

    /**
     * Cancels any pending restart before cancelling the recognizer, so the timer cannot start
     * listening again after the user stops. Calling stop then play resets the animation.
     */
    private void stopRecognition() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        speechRecognizer.cancel();
        recognition_view_feed.stop();
        recognition_view_feed.play();
        lay_speechView_feedbfromuser.setVisibility(View.GONE);
    }

    /**
     * Each final result appends the top-ranked match with a leading space and rewrites the comment
     * field; for example, "hello" then "world" give " hello world". The timer is then restarted,
     * and two seconds later the recognizer is cancelled and started again, so dictation continues
     * phrase by phrase.
     */
    private void showResults(Bundle results) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        lay_speechView_feedbfromuser.setVisibility(View.VISIBLE);
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        recognizerBuilder.append(" " + matches.get(0).toString());
        edt_feedback_comments.setText(recognizerBuilder.toString());
        if (mTimer == null) {
            // Created once and reused: 2000 ms in total with 500 ms ticks, and because onTick does
            // nothing, only onFinish has an effect.
            mTimer = new CountDownTimer(2000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    Log.d("Speech", "Timer.onFinish: Timer Finished, Restart recognizer");
                    // The panel is hidden while the recognizer restarts and shown again once
                    // listening has started.
                    lay_speechView_feedbfromuser.setVisibility(View.GONE);
                    speechRecognizer.cancel();
                    recognition_view_feed.stop();
                    recognition_view_feed.play();
                    Intent intentSr = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intentSr.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getActivity().getPackageName());
                    intentSr.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intentSr.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en");
                    speechRecognizer.startListening(intentSr);
                    lay_speechView_feedbfromuser.setVisibility(View.VISIBLE);
                }
            };
        }
        mTimer.start();
    }

    /**
     * Submits only when validation passes and the network is available. The dialog is stored in a
     * field so that the list fetch's onFailure can dismiss it as well.
     */
    View.OnClickListener saveAddnewFeedback = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isValidFeedbackForm()) {
                if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
                    progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
                    progressDialog.setMessage("Loading Feedbacks...");
                    progressDialog.show();
                    String comments = edt_feedback_comments.getText().toString();
                    // sessionId is the value from the last list fetch; questions was just built by
                    // isValidFeedbackForm.
                    Call<ResponseBody>
                            call = apiService.requestAddNewFeedback("insertfeedback", sessionId,
                            patientId, patientModel.getName()
                            , patientModel.getMobile(),
                            comments, recommend, questions);
                    call.clone().enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // The dialog is dismissed before parsing, so it closes whatever the
                            // body contains.
                            progressDialog.dismiss();
                            try {
                                String res = response.body().string().toString();
                                JSONObject jsonObject = new JSONObject(res);
                                // Only this exact success message counts as success; any other
                                // value shows the generic error toast. On success the cached list
                                // is cleared, the form hidden, the list fetched again and the form
                                // reset.
                                if (jsonObject.get("success").equals("Feedback created successfully")) {
                                    if (feedbackModels != null) {
                                        feedbackModels.clear();
                                    }
                                    hideAddNewFeedback();
                                    getFeedbackFromServer();
                                    clearViews();
                                    ApiServiceFactory.showToast(getActivity(), jsonObject.get("success").toString());
                                } else {
                                    ApiServiceFactory.showToast(getActivity(), "Error_During...");
                                }
                                res.toString();
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            progressDialog.dismiss();
                            ApiServiceFactory.showToast(getActivity(), "Error_During...");
                        }
                    });
                } else {
                    ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
                }
            }
        }
    };

    /**
     * Resets the four bars and the comment; the recommend choice and the questions string keep
     * their values.
     */
    private void clearViews() {
        rb_avaliablity.setRating(0);
        rb_waitingtime.setRating(0);
        rb_friendliness.setRating(0);
        rb_convenience.setRating(0);
        edt_feedback_comments.setText("");
    }

    /**
     * Builds each rating as "" for zero and as its whole-star value otherwise, so 4, 0, 5, 3 give
     * "4", "", "5", "3". The concatenation is empty only when all four bars are zero, so at least
     * one rating and a non-empty comment are required. On success, questions becomes "4||5|3|",
     * with a trailing pipe.
     */
    private boolean isValidFeedbackForm() {
        boolean isValid = false;
        String errMsg = "";
        // Mixing "" and an int in the ternary boxes the int, so String.valueOf yields "" or its
        // digits; a 0.5 rating truncates to 0 and counts as unrated.
        String ratAvaliability = String.valueOf((int) rb_avaliablity.getRating() == 0 ? "" : (int) rb_avaliablity.getRating());
        String ratConvenen = String.valueOf((int) rb_convenience.getRating() == 0 ? "" : (int) rb_convenience.getRating());
        String ratFriendliness = String.valueOf((int) rb_friendliness.getRating() == 0 ? "" : (int) rb_friendliness.getRating());
        String ratWaitingTime = String.valueOf((int) rb_waitingtime.getRating() == 0 ? "" : (int) rb_waitingtime.getRating());
        String combinedRatings = ratAvaliability + ratConvenen + ratFriendliness + ratWaitingTime;
        if (TextUtils.isEmpty(combinedRatings)) {
            errMsg = getString(R.string.required_feedback_ratings);
        } else if (TextUtils.isEmpty(edt_feedback_comments.getText().toString()))
            errMsg = getString(R.string.required_feedback_comments);
        else
            isValid = true;
        // Only the first failing rule's message is shown, and ratings are checked before the
        // comment.
        if (!isValid)
            ApiServiceFactory.showToast(getActivity(), errMsg);
        else
            questions = ratAvaliability + "|" + ratConvenen + "|" + ratFriendliness + "|" + ratWaitingTime + "|";
        return isValid;
    }

    /**
     * Forwards the item to the host while attached; after onDetach clears the listener, it does
     * nothing.
     */
    public void onButtonPressed(String item) {
        if (mListener != null) {
            mListener.onFragmentInteraction(item);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface makes attaching throw a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        // The timer is cancelled first so a pending onFinish cannot restart a destroyed
        // recognizer. Both fields are null if the add form was never opened or no result arrived.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Returns to the list by clearing the flag, hiding the form and showing the list and the add
     * button again.
     */
    public void hideAddNewFeedback() {
        isAddNewFeedback = false;
        lay_getFeedback_view.setVisibility(View.GONE);
        lay_listFeedbackForm.setVisibility(View.VISIBLE);
        fab_AddFeedback_USer.setVisibility(View.VISIBLE);
    }

    /**
     * Implemented by the host activity, which receives the strings passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String item);
    }
}
