/*
 * Collects a bug report from two text fields and posts it with the stored session id. A tap on
 * send hides the keyboard, rejects a blank description, checks for a network, then passes subject
 * and description to requestReportBug. That method enqueues an asynchronous request. Only a reply
 * whose "success" value equals "Success" shows the server's message and empties both fields.
 */
package com.app.jitya.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen 64 "Report a bug": sends a subject and a description of the problem to the app's
 * makers. On "Success" the server's thanks are shown and the form is cleared.
 */
public class FeedbackFragment extends Fragment {

    private View mView;
    /**
     * Both are bound in onCreateView and read again by the click listener and the response
     * callback.
     */
    private EditText edt_feedback_subject, edt_feedback_message;
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private OnFragmentInteractionListener mListener;

    public FeedbackFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_feedback, container, false);
        edt_feedback_subject = (EditText) mView.findViewById(R.id.edt_feedback_subject);
        edt_feedback_message = (EditText) mView.findViewById(R.id.edt_feedback_message);
        Button btn_feedback_send = (Button) mView.findViewById(R.id.btn_feedback_send);
        // sendListner is a field created with the instance, so it already exists when it is
        // attached here.
        btn_feedback_send.setOnClickListener(sendListner);
        return mView;
    }

    View.OnClickListener sendListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ApiServiceFactory.hideKeyboard(getActivity());
            String subject = edt_feedback_subject.getText().toString();
            String message = edt_feedback_message.getText().toString();
            // Only the description is required. The subject may be empty and is sent untrimmed. A
            // description of spaces alone, such as "   ", trims to "" and is rejected.
            if (message.trim().equals("")) {
                ApiServiceFactory.showToast(getActivity(), getString(R.string.frag_required_bug_message));
            } else if (!ApiServiceFactory.isNetworkAvailable(getActivity())) {
                ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
            } else {
                requestReportBug(subject, message);
            }
        }
    };

    private void requestReportBug(String subject, String message) {
        String sessionId = ApiServiceFactory.getsessionId(getActivity());
        // The action name "reportbug" goes with the session, subject and message. clone() yields a
        // new, unexecuted Call of the same request that enqueue can run, and the callback arrives
        // after onClick has returned.
        apiService.requestSendVendorFeedback("reportbug", sessionId, subject, message).clone()
                .enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // Any other value keeps the typed text. A missing key or a body that is not a
                    // JSON object throws, ends in the catch, and is only logged.
                    if (jsonObject.getString("success").equals("Success")) {
                        ApiServiceFactory.showToast(getActivity(), jsonObject.getString("success_msg"));
                        edt_feedback_subject.setText("");
                        edt_feedback_message.setText("");
                    }
                } catch (Exception e) {
                    // No toast is shown on this path, so the form looks unchanged to the user.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener. Attaching to any other context fails at
        // once with a RuntimeException.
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
