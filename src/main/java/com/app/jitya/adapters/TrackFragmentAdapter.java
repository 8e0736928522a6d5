/*
 * Shows message tracking entries in a list that grows by paging. A null entry is rendered as a
 * loading row, and any other entry as a date, a message and a coloured status badge. The
 * constructor hooks a scroll listener that asks the registered OnLoadMoreListener for more once
 * the last visible row comes within three of the end. It then sets a loading flag that blocks
 * further requests until the caller has appended data and called setLoaded. The same flag decides
 * whether a loading row's background is shown.
 */
package com.app.jitya.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.R;
import com.app.jitya.models.TrackListModel;

import java.util.List;

public class TrackFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    List<TrackListModel> mTrackmodelList;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading;
    /**
     * Number of rows from the end at which the next page is requested.
     */
    private int visibleThreshold = 3;
    /**
     * Both are refreshed from the layout manager on every scroll event.
     */
    private int lastVisibleItem, totalItemCount;

    public TrackFragmentAdapter(FragmentActivity mContext, List<TrackListModel> mTrackmodelList, RecyclerView recyclerView) {
        this.mContext = mContext;
        this.mTrackmodelList = mTrackmodelList;

        // Paging needs a LinearLayoutManager already set on the RecyclerView. Otherwise no scroll
        // listener is added and onLoadMore is never called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager =
                    (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView,
                                       int dx, int dy) {
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();
                    // For example, with 20 items and the last visible row at position 17, 20 <= 17
                    // + 3 holds and a load starts; at position 16 it does not. The flag is set
                    // even when no listener is registered.
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                   super.onScrolled(recyclerView, dx, dy);
                }
            });
        }

    }


    /**
     * Registers the callback the scroll listener invokes. It is read at each trigger, so it can be
     * set or replaced after construction.
     */
    public void setOnLoadMoreLisnter(OnLoadMoreListener onLoadMoreLisnter) {
        this.onLoadMoreListener = onLoadMoreLisnter;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are loading placeholders, and every other entry is a normal track row.
        return mTrackmodelList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_track, parent,
                            false);

            return new ViewTrackHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_jithya_gitloader, parent,
                            false);
            return new TrackFragmentAdapter.LoadingTrackViewHolder(view, mContext);
        }
        // getItemViewType yields only the two types above, so this return is not reached.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TrackFragmentAdapter.ViewTrackHolder) {

            TrackFragmentAdapter.ViewTrackHolder trackHolder = (TrackFragmentAdapter.ViewTrackHolder) holder;
            TrackListModel mTrackListModel = mTrackmodelList.get(position);

            // The background is reset on each bind and mutated below, so the colour set for this
            // row is not shared with other views using the same drawable resource.
            trackHolder.track_status.setBackgroundResource(R.drawable.txtview_rndc_shape);
            if (mTrackListModel != null) {
                // An empty time shows "Nil" instead of a blank date.
                if (mTrackListModel.getDtime().length() > 0) {
                    trackHolder.track_date.setText(mTrackListModel.getDtime());
                } else {
                    trackHolder.track_date.setText("Nil");
                }
                trackHolder.track_msg_content.setText(mTrackListModel.getMessage());


                GradientDrawable gradientDrawable = (GradientDrawable) trackHolder.track_status.getBackground().mutate();
                int Build_version = Build.VERSION.SDK_INT;

                // Status codes map to labels and colours. "001" is green Delivered, "034" or "035"
                // is red timeout, "033" or "002" is red Un Delivered, and any other code is yellow
                // No Response. A null status shows "Nil" and keeps the reset background colour.
                if (mTrackListModel.getStatus() != null) {
                    if (mTrackListModel.getStatus().equals("001")) {
                        trackHolder.track_status.setText("Delivered");
                        // From Android 6.0 the colour is taken as a state list through
                        // ContextCompat, while older versions use the plain colour integer from
                        // Resources.
                        if (Build_version >= Build.VERSION_CODES.M) {
                            gradientDrawable.setColor(ContextCompat.getColorStateList(mContext, R.color.color_green));
                        } else {
                            gradientDrawable.setColor(mContext.getResources().getColor(R.color.color_green));
                        }
                    } else if (mTrackListModel.getStatus().equals("034") || mTrackListModel.getStatus().equals("035")) {
                        trackHolder.track_status.setText("timeout");

                        if (Build_version >= Build.VERSION_CODES.M) {
                            gradientDrawable.setColor(ContextCompat.getColorStateList(mContext, R.color.color_red));
                        } else {
                            gradientDrawable.setColor(mContext.getResources().getColor(R.color.color_red));
                        }
                    } else if (mTrackListModel.getStatus().equals("033") || mTrackListModel.getStatus().equals("002")) {
                        trackHolder.track_status.setText("Un Delivered");

                        if (Build_version >= Build.VERSION_CODES.M) {
                            gradientDrawable.setColor(ContextCompat.getColorStateList(mContext, R.color.color_red));
                        } else {
                            gradientDrawable.setColor(mContext.getResources().getColor(R.color.color_red));
                        }
                    } else {
                        trackHolder.track_status.setText("No Response");

                        if (Build_version >= Build.VERSION_CODES.M) {
                            gradientDrawable.setColor(ContextCompat.getColorStateList(mContext, R.color.color_yellow));
                        } else {
                            gradientDrawable.setColor(mContext.getResources().getColor(R.color.color_yellow));
                        }
                    }
                } else {
                    trackHolder.track_status.setText("Nil");
                }

            }

        } else if (holder instanceof TrackFragmentAdapter.LoadingTrackViewHolder) {
            TrackFragmentAdapter.LoadingTrackViewHolder loadingTrackViewHolder = (TrackFragmentAdapter.LoadingTrackViewHolder) holder;
            // The loading row's background is visible only if a request is outstanding at the
            // moment of this bind.
            if (loading){
                loadingTrackViewHolder.lay_bg.setVisibility(View.VISIBLE);
            }else{
                loadingTrackViewHolder.lay_bg.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mTrackmodelList.size();
    }

    /**
     * Clears the loading flag so the next scroll near the end can request another page. It does
     * not rebind a loading row already on screen.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Holds the loader layout's background container, whose visibility follows the loading flag.
     */
    static class LoadingTrackViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public LinearLayout lay_bg;

        public LoadingTrackViewHolder(View itemView, Context context) {
            super(itemView);
            lay_bg=(LinearLayout) itemView.findViewById(R.id.lay_loader_bg);

        }
    }

    /**
     * Holds the date, status badge and message views of one track row.
     */
    public class ViewTrackHolder extends RecyclerView.ViewHolder {

        public TextView track_date;
        public TextView track_status;
        public TextView track_msg_content;


        public ViewTrackHolder(View view) {
            super(view);
            this.track_date = (TextView) view.findViewById(R.id.track_date);
            this.track_status = (TextView) view.findViewById(R.id.track_status);
            this.track_msg_content = (TextView) view.findViewById(R.id.track_msg_content);

        }
    }



}
