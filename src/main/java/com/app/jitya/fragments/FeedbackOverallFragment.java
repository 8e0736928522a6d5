/*
 * Loads the clinic's consolidated feedback each time the view is created and fills three counters
 * and four rating bars from it. onCreateView binds the views and, when a network is available,
 * calls getFeedbackOverall. That method shows a non-cancelable progress dialog and enqueues the
 * request. The callback dismisses the dialog, parses the first array element into a
 * FeedbackOvrModel and passes it to setFeedback, which runs each average through toRating.
 */
package com.app.jitya.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.models.FeedbackOvrModel;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen 22 "Feedback / Suggestions": the clinic's overall patient feedback, from the same
 * getconsolidate reply the public profile uses (element 0, a FeedbackOvrModel): recommend counts,
 * the total and the average of each of the four rating questions.
 */
public class FeedbackOverallFragment extends Fragment {

    private View mView;
    /**
     * Filled only by setFeedback. Until a parsed reply arrives they keep the layout's initial
     * text.
     */
    private TextView txt_feedovr_recommended, txt_feedovr_not_recommended, txt_feedovr_total;
    private RatingBar rb_feedovr_avaliablity, rb_feedovr_convenience, rb_feedovr_friendliness,
            rb_feedovr_waitingtime;
    /**
     * A new dialog is created on each load and is closed by whichever callback runs, since the
     * user cannot cancel it.
     */
    private ProgressDialog progressDialog;
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private OnFragmentInteractionListener mListener;

    public FeedbackOverallFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_feedback_overall, container, false);
        txt_feedovr_recommended = (TextView) mView.findViewById(R.id.txt_feedovr_recommended);
        txt_feedovr_not_recommended = (TextView) mView.findViewById(R.id.txt_feedovr_not_recommended);
        txt_feedovr_total = (TextView) mView.findViewById(R.id.txt_feedovr_total);
        rb_feedovr_avaliablity = (RatingBar) mView.findViewById(R.id.rb_feedovr_avaliablity);
        rb_feedovr_convenience = (RatingBar) mView.findViewById(R.id.rb_feedovr_convenience);
        rb_feedovr_friendliness = (RatingBar) mView.findViewById(R.id.rb_feedovr_friendliness);
        rb_feedovr_waitingtime = (RatingBar) mView.findViewById(R.id.rb_feedovr_waitingtime);
        // Without a network no request is made and the counters and bars stay as inflated.
        if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
            getFeedbackOverall();
        } else {
            ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
        }
        return mView;
    }

    private void getFeedbackOverall() {
        progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        String sessionId = ApiServiceFactory.getsessionId(getActivity());
        // The action "getconsolidate" is sent with the stored session id. clone() gives a fresh
        // Call that can be enqueued.
        apiService.requestGetFeedbackOverallFromServer("getconsolidate", sessionId).clone()
                .enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Dismissed before any parsing, so an exception below cannot leave the dialog on
                // screen.
                progressDialog.dismiss();
                try {
                    String result = response.body().string();
                    // Only element 0 of the array holds the totals.
                    JSONArray jsonArray = new JSONArray(result);
                    // get(0) throws on an empty array. That case, a body that is not a JSON array,
                    // and a Gson mapping error all reach the catch and are only logged, leaving
                    // the screen unfilled.
                    FeedbackOvrModel feedbackOvrModel = new Gson().fromJson(jsonArray.get(0).toString(),
                            FeedbackOvrModel.class);
                    setFeedback(feedbackOvrModel);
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

    private void setFeedback(FeedbackOvrModel feedbackOvrModel) {
        // Each text is label, colon, space, value. For example, a label "Recommended" and a count
        // of 12 give "Recommended: 12".
        txt_feedovr_recommended.setText(getString(R.string.frag_str_recommended) + ": " + feedbackOvrModel.getRecommended_count());
        txt_feedovr_not_recommended.setText(getString(R.string.frag_str_not_recommended) + ": " + feedbackOvrModel.getNot_recommended_count());
        txt_feedovr_total.setText(getString(R.string.frag_str_total_feedback) + ": " + feedbackOvrModel.getTotal());
        // Each question's average arrives as text and goes through toRating separately, so one
        // unreadable value zeroes only its own bar.
        rb_feedovr_avaliablity.setRating(toRating(feedbackOvrModel.getQus_avilability()));
        rb_feedovr_convenience.setRating(toRating(feedbackOvrModel.getQus_convenience()));
        rb_feedovr_friendliness.setRating(toRating(feedbackOvrModel.getQus_friendliness()));
        rb_feedovr_waitingtime.setRating(toRating(feedbackOvrModel.getQus_waiting_time()));
    }

    /**
     * An average such as "4.5"; an empty, missing or non-numeric value shows no stars.
     */
    private float toRating(String average) {
        // Float.parseFloat accepts text such as "4.5" and ignores surrounding blanks. A null
        // argument throws NullPointerException and text such as "NA" throws NumberFormatException.
        // Both are caught below and give 0.
        try {
            return Float.parseFloat(average);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching throws a
        // RuntimeException.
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
}
