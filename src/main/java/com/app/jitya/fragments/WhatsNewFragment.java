/*
 * Fetches the clinic's notification messages each time the view is created and shows them through
 * WhatsNewAdapter, with an empty-state text when there are none. onCreateView sets up the
 * RecyclerView and, given a network, calls getNotifications. That method shows a non-cancelable
 * progress dialog and enqueues the request. The callback closes the dialog, maps the body with
 * Gson to WhatNewModelList and hands its whatsNewModels list to a new adapter.
 */
package com.app.jitya.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.adapters.WhatsNewAdapter;
import com.app.jitya.models.WhatNewModelList;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen 35 "Notifications": the messages the server keeps for the clinic (key "messages"),
 * newest first, grouped by date through WhatsNewAdapter.
 */
public class WhatsNewFragment extends Fragment {

    private View mView;
    private RecyclerView recycler_whatsnew;
    private TextView txt_whatsnew_empty;
    private ProgressDialog progressDialog;
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private OnFragmentInteractionListener mListener;

    public WhatsNewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_whats_new, container, false);
        recycler_whatsnew = (RecyclerView) mView.findViewById(R.id.recycler_whatsnew);
        // A RecyclerView shows no rows until it has a layout manager; this one stacks them
        // vertically.
        recycler_whatsnew.setLayoutManager(new LinearLayoutManager(getActivity()));
        txt_whatsnew_empty = (TextView) mView.findViewById(R.id.txt_whatsnew_empty);
        // Offline, no request is made and the empty text keeps its layout visibility.
        if (ApiServiceFactory.isNetworkAvailable(getActivity())) {
            getNotifications();
        } else {
            ApiServiceFactory.showToast(getActivity(), getString(R.string.msg_connect_internet));
        }
        return mView;
    }

    private void getNotifications() {
        progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        String sessionId = ApiServiceFactory.getsessionId(getActivity());
        // The action "getmessages" is sent with the stored session id. clone() yields a fresh Call
        // that can be enqueued.
        apiService.requestGetNotifications("getmessages", sessionId).clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Closed before parsing, so the dialog disappears whatever happens below.
                progressDialog.dismiss();
                try {
                    String result = response.body().string();
                    WhatNewModelList whatNewModelList = new Gson().fromJson(result, WhatNewModelList.class);
                    // A null whatsNewModels throws here, and the catch then shows the empty text.
                    if (whatNewModelList.whatsNewModels.isEmpty()) {
                        txt_whatsnew_empty.setVisibility(View.VISIBLE);
                    } else {
                        txt_whatsnew_empty.setVisibility(View.GONE);
                    }
                    // The adapter is set even for an empty list and replaces any previous one.
                    recycler_whatsnew.setAdapter(new WhatsNewAdapter(getActivity(), whatNewModelList.whatsNewModels));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure to read or map the reply is shown to the user as an empty list.
                    txt_whatsnew_empty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only closes the dialog; the list and the empty text stay as
                // they were.
                progressDialog.dismiss();
            }
        });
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
