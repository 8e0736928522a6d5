/*
 * Fetches one patient's track entries from the server and shows them in a paged RecyclerView, with
 * shimmer placeholders while requests are pending. onCreateView inflates the layout and runs
 * initViews, then an AsyncTask starts the first request, for page "0", from its background thread.
 * A non-empty first page becomes mTrackmodelList and goes to the adapter, whose load-more callback
 * requests later pages and appends them to that same list. Empty or unparseable results switch to
 * the empty view. stopLoaderAnimation reads the shimmer fields that only showLoaderAnimation
 * assigns, so a request must show the loader before its response stops it.
 */
package com.app.jitya.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.adapters.OnLoadMoreListener;
import com.app.jitya.adapters.TrackFragmentAdapter;
import com.app.jitya.models.Clidetail;
import com.app.jitya.models.PatientModel;
import com.app.jitya.models.TrackListModel;
import com.app.jitya.models.Trackmodel;
import com.app.jitya.utils.MyPatientProgressDialog;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrackFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Built when the fragment is constructed and shared by the first-page request and every
     * load-more request.
     */
    private ApiServiceFactory.ApiService apiService = ApiServiceFactory.getApiSerice();
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private Clidetail clinicDetailsModel;
    private List<TrackListModel> mTrackmodelList;
    private RecyclerView recyclerV_Track;
    private LinearLayout lay_track_Empty_View;
    private LinearLayout lay_track;

    private PatientModel patientModel;
    private String sessionId;
    private MyPatientProgressDialog mProgressDialog;
    private DashboardActivity dashboardActivity;
    String clinicId = "";
    /**
     * Load-more page counter, raised before each load-more request. The first page is requested as
     * "0", so successive load-mores ask for "2", "3" and so on.
     */
    int start = 1;
    private TrackFragmentAdapter trackFragmentAdapter;
    /**
     * Created in setTrackAdapter on the thread that calls it. It is used only to post the
     * placeholder-row insert notification.
     */
    private Handler handler;
    private View mView;
    //shimmer
    LinearLayout lay_shimmer;
    private ShimmerFrameLayout mShimmerViewContainer1;
    private ShimmerFrameLayout mShimmerViewContainer2;

    /**
     * The two strings go into the arguments Bundle so that onCreate can read them back after the
     * fragment is recreated.
     */
    public static TrackFragment newInstance(String param1, String param2) {
        TrackFragment fragment = new TrackFragment();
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
        mView = inflater.inflate(R.layout.fragment_track, container, false);
        initViews();
        // initViews must run first, because the background request reads sessionId, patientModel
        // and the view fields that it sets.
        new Loaddb().execute();
        return mView;
    }

    /**
     * The parameter is the same list object as the field, so pages appended by load-more reach the
     * adapter without being passed to it again.
     */
    private void setTrackAdapter(final List<TrackListModel> mTrackmodelList) {
        hideEmptyView();
        handler = new Handler();
        recyclerV_Track.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        trackFragmentAdapter = new TrackFragmentAdapter(dashboardActivity, mTrackmodelList, recyclerV_Track);
        recyclerV_Track.setAdapter(trackFragmentAdapter);
        trackFragmentAdapter.setOnLoadMoreLisnter(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null entry at the end stands for the loading row. Its insert notification is
                // posted rather than sent at once.
                mTrackmodelList.add(null);
                final Runnable r = new Runnable() {
                    public void run() {
                        trackFragmentAdapter.notifyItemInserted(mTrackmodelList.size() - 1);
                    }
                };
                handler.post(r);
                // After 2000 ms the placeholder is swapped for the real request. If the fragment
                // is no longer attached to an activity, the runnable does nothing.
                new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        if (getActivity() == null) return;
                        // The placeholder is always the last element, so after its removal the old
                        // index equals size(). For example, 10 items plus the placeholder give
                        // remove(10) and then notifyItemRemoved(10).
                        mTrackmodelList.remove(mTrackmodelList.size() - 1);
                        trackFragmentAdapter.notifyItemRemoved(mTrackmodelList.size());
                        start = start + 1;
                        showLoaderAnimation();
                        // clone() gives each enqueue a fresh Call, since a Retrofit Call can be
                        // executed only once.
                        apiService.requestTrackDetails("track", sessionId, patientModel.getPatientid(), start + "").clone().enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                                try {
                                    stopLoaderAnimation();
                                    lay_shimmer.setVisibility(View.GONE);
                                    // A null body throws here, and the surrounding catch swallows
                                    // it.
                                    String jsonData = response.body().string().toString();

                                    if (jsonData != null) {
                                        Trackmodel trackmodel1 = new Gson().fromJson(jsonData, Trackmodel.class);
                                        if (trackmodel1.trackListModels != null) {
                                            if (trackmodel1.trackListModels.size() > 0) {
                                                for (TrackListModel trackListModel : trackmodel1.trackListModels) {
                                                    mTrackmodelList.add(trackListModel);
                                                }
                                                // The view pool is cleared so the rows are rebound
                                                // from scratch. setLoaded is reached only when the
                                                // page held at least one item.
                                                trackFragmentAdapter.notifyDataSetChanged();
                                                recyclerV_Track.getRecycledViewPool().clear();
                                                trackFragmentAdapter.setLoaded();
                                            }
                                        } else {
                                            // The empty view appears only when the whole list has
                                            // no entries, so a null page after earlier pages
                                            // leaves the shown rows in place.
                                            if (mTrackmodelList.size() == 0) {
                                                lay_track.setVisibility(View.GONE);
                                                lay_track_Empty_View.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

                            }
                        });
                    }
                }, 2000);
            }
        });

    }

    private void hideEmptyView() {
        lay_track_Empty_View.setVisibility(View.GONE);
        lay_track.setVisibility(View.VISIBLE);
    }

    private void sendAnalyticsEvent() {
        ApiServiceFactory.sendAnayticsEvent(getActivity(), "Track");
    }

    /**
     * Only the request setup runs off the main thread. The response itself comes back through
     * Retrofit's callback.
     */
    private class Loaddb extends AsyncTask<String, Integer, Void> {

        @Override
        protected Void doInBackground(String... params) {
            getTrackDetailFromServer();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // This runs as soon as enqueue returns, before the response arrives, so the dialog
            // closes while the shimmer may still be running.
            if (dashboardActivity.progressDialog != null && dashboardActivity.progressDialog.isShowing()) {
                dashboardActivity.progressDialog.dismiss();
            }
        }
    }

    /**
     * The cast needs the host to be a DashboardActivity. sessionId is null when no "sessionid"
     * preference is stored.
     */
    private void initViews() {
        sendAnalyticsEvent();
        dashboardActivity = (DashboardActivity) getActivity();
        sessionId = ApiServiceFactory.getPreferences(getActivity()).getString("sessionid", null);
        patientModel = dashboardActivity.getSelectedPatientProfileDetails();
        recyclerV_Track = (RecyclerView) mView.findViewById(R.id.recyclerV_Track);
        lay_track_Empty_View = (LinearLayout) mView.findViewById(R.id.lay_track_Empty_View);
        lay_track = (LinearLayout) mView.findViewById(R.id.lay_track);
        lay_shimmer = (LinearLayout) mView.findViewById(R.id.lay_shimmer);
    }

    private void getTrackDetailFromServer() {
        // The caller may be on a background thread, so the UI work in the offline branch is posted
        // to the UI thread.
        if (!ApiServiceFactory.isNetworkAvailable(dashboardActivity)) {
            final String msg = getString(R.string.msg_connect_internet);
            dashboardActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lay_shimmer.setVisibility(View.GONE);
                    ApiServiceFactory.showToastNotInternet(dashboardActivity, msg);
                }
            });
            return;
        }
        try {
            showLoaderAnimation();
            // "0" asks for the first page. Later pages come from the start counter in the
            // load-more callback.
            apiService.requestTrackDetails("track", sessionId, patientModel.getPatientid(), "0").clone().enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                    try {
                        stopLoaderAnimation();
                        lay_shimmer.setVisibility(View.GONE);
                        String jsonData = response.body().string().toString();

                        if (jsonData != null) {

                            Trackmodel trackmodel = new Gson().fromJson(jsonData, Trackmodel.class);
                            if (trackmodel.trackListModels != null) {
                                if (trackmodel.trackListModels.size() > 0) {
                                    lay_track.setVisibility(View.VISIBLE);
                                    lay_track_Empty_View.setVisibility(View.GONE);
                                    // The server's list becomes the list the adapter holds, and
                                    // load-more appends to it in place.
                                    mTrackmodelList = trackmodel.trackListModels;
                                    setTrackAdapter(mTrackmodelList);
                                } else {
                                    lay_track.setVisibility(View.GONE);
                                    lay_track_Empty_View.setVisibility(View.VISIBLE);
                                    showEmptyView();
                                }
                            } else {
                                // A null list and an empty list both end on the empty view.
                                showEmptyView();
                            }
                        }
                    } catch (Exception e) {
                        // Parse errors and a null body both land here and show the empty view.
                        e.printStackTrace();
                        showEmptyView();
                    }

                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    // On failure only the shimmer layout is hidden. The track and empty views keep
                    // their visibility.
                    lay_shimmer.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            lay_shimmer.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up and assigns both shimmer fields on the UI thread before starting them with a 1000
     * ms cycle. It throws if the fragment has no activity.
     */
    private void showLoaderAnimation() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mShimmerViewContainer1 = mView.findViewById(R.id.shimmer_view_container1);
                mShimmerViewContainer2 = mView.findViewById(R.id.shimmer_view_container2);
                mShimmerViewContainer1.setDuration(1000);
                mShimmerViewContainer1.startShimmerAnimation();
                mShimmerViewContainer2.setDuration(1000);
                mShimmerViewContainer2.startShimmerAnimation();
            }
        });

    }

    /**
     * Runs on the calling thread and depends on showLoaderAnimation having already assigned both
     * shimmer fields.
     */
    private void stopLoaderAnimation() {
        mShimmerViewContainer1.stopShimmerAnimation();
        mShimmerViewContainer2.stopShimmerAnimation();
        lay_shimmer.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        lay_track_Empty_View.setVisibility(View.VISIBLE);
        lay_track.setVisibility(View.GONE);
    }

    /**
     * Forwards only while a listener is attached, that is between onAttach and onDetach.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface, otherwise attaching fails with a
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

    /**
     * Re-runs the first-page request for a swipe refresh. The load-more counter start is left as
     * it is.
     */
    SwipeRefreshLayout.OnRefreshListener refreshSwipeListner = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {

            getTrackDetailFromServer();
        }
    };

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String uri);
    }

    /**
     * Layout manager whose layout pass tolerates list changes that occur between data updates and
     * their notifications, like the placeholder row posted through the handler.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {
        /**
         * Only the context is passed to the superclass, so the layout uses LinearLayoutManager's
         * defaults of vertical and not reversed.
         */
        public WrapContentLinearLayoutManager(FragmentActivity context, int orientation, boolean reverseLayout) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                // swallow RecyclerView inconsistency errors while items are added or removed
            }
        }
    }

}
