/*
 * Shows a scrollable list of patients, each row with a name, mobile number, avatar and selection
 * checkbox, and asks for another page when the user scrolls near the end. The constructor installs
 * a scroll listener that calls the OnLoadMoreListener once and then blocks further calls through
 * the shared loading flag until setLoaded clears it. Tapping a row flips its checkbox and stores
 * the new state in the patient's selectedSms flag. It then passes the patient to
 * ConnectFragment.AddOrRemovePatient through DashboardActivity and finally calls the
 * CustomItemClickListener. Avatars come from the network when it is available and from
 * PatientDbAdapter otherwise.
 */
package com.app.jitya.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.dbAdapters.PatientDbAdapter;
import com.app.jitya.fragments.ConnectFragment;
import com.app.jitya.models.PatientModel;
import com.app.jitya.utils.ImageTrans_CircleTransform;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ConnectPatientAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PatientModel> mPatientModels;
    private Context mContext;
    /**
     * True from the moment a load-more request is fired until setLoaded is called; while it is
     * true the scroll listener requests nothing more.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * How many rows from the end the last visible row may be before another page is requested.
     */
    private int visibleThreshold = 5;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    CustomItemClickListener customItemClickListener;

    public ConnectPatientAdapter(Context mContext, List<PatientModel> patientModels, CustomItemClickListener customItemClickListener, RecyclerView recycleview) {
        this.mPatientModels = patientModels;
        this.mContext = mContext;
        this.customItemClickListener = customItemClickListener;

        // Paging works only with a LinearLayoutManager; with any other layout manager no scroll
        // listener is added and onLoadMore never fires.
        if (recycleview.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recycleview.getLayoutManager();
            recycleview.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: with 20 items and last visible position 15, 20 <= 15 + 5, so a load
                    // is requested; at position 14 it is not. This check runs on every scroll
                    // event, including upward scrolls.
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // Near the end of the list: ask for more items
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when no listener is registered, so a listener added later gets
                        // no call until setLoaded resets the flag.
                        loading = true;
                    }
                }
            });
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Must be called after the next page has been appended; otherwise loading stays true and
     * scrolling never asks for more.
     */
    public void setLoaded() {
        loading = false;
    }

    private final int VIEW_ITEM = 1;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType is not overridden here, so RecyclerView's default type of 0 sends rows
        // through the VIEW_TYPE_ITEM branch.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_connect_patient, parent, false);
            return new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_jithya_gitloader, parent, false);
            return new LoadingViewHolder(v, mContext);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only item rows are bound; a LoadingViewHolder keeps whatever its layout shows.
        if (holder instanceof ViewHolder) {
            // bind runs on every rebind, so the click listener always refers to the patient now at
            // this position.
            PatientModel patientModel = mPatientModels.get(position);
            ((ViewHolder) holder).bind(patientModel, customItemClickListener, mContext);

            try {
                ((ViewHolder) holder).txt_item_connp_name.setText(patientModel.getName());

                // The checkbox is restored from the model on every bind, so a recycled row does
                // not carry the previous patient's tick.
                if(((ViewHolder) holder).chkb_connp_select != null){
                    ((ViewHolder) holder).chkb_connp_select.setChecked(patientModel.isSelectedSms());
                }

                // When the mobile is null, the text view keeps whatever text it already holds.
                if (patientModel.getMobile() != null) {
                    ((ViewHolder) holder).txt_item_connp_mobile.setText(patientModel.getMobile());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Online, the avatar is fetched from its URL; offline, the stored bitmap for the
                // patient id is read from the local database instead.
                if (ApiServiceFactory.isNetworkAvailable(mContext)) {
                    if (patientModel.getImgUrl() != null && patientModel.getImgUrl().length() > 0) {
                        Picasso.with(mContext).invalidate("");
                        // The network and memory policies make Picasso download the image on every
                        // bind and keep no copy, so a changed picture shows at once. The
                        // placeholder shows until the download ends, and fit() sizes the image to
                        // the ImageView.
                        Picasso.with(mContext).load(patientModel.getImgUrl())
                                .transform(new ImageTrans_CircleTransform())
                                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                .placeholder(R.drawable.docprofile_placeholder)
                                .fit()
                                .into(((ViewHolder) holder).img_item_connp_avathar);
                    } else {
                        // Cancelling first stops an earlier download for this recycled ImageView
                        // from overwriting the default avatar when it completes.
                        Picasso.with(mContext).cancelRequest(((ViewHolder) holder).img_item_connp_avathar);
                        ((ViewHolder) holder).img_item_connp_avathar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_jithya_user_avathar));
                    }
                } else {
                    // Any exception from this database lookup is caught below and ignored.
                    PatientDbAdapter patientDbAdapter = new PatientDbAdapter();
                    ((ViewHolder) holder).img_item_connp_avathar.setImageBitmap(patientDbAdapter.getProfileImage(patientModel.getPatientid()));
                }

            } catch (Exception e) {

            }

        }
    }

    @Override
    public int getItemCount() {
        // Counts only patients; no extra slot is added for a loading row.
        return mPatientModels.size();
    }

    /**
     * Implemented by the screen that owns the list; called after the row's selection has been
     * changed and reported to ConnectFragment.
     */
    public interface CustomItemClickListener {
        void CustomItemClickListener(PatientModel model);
    }

    /**
     * Holds the background view of the loader layout inflated for VIEW_TYPE_LOADING.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public LinearLayout lay_bg;

        public LoadingViewHolder(View view, Context context) {
            super(view);
            lay_bg = (LinearLayout) view.findViewById(R.id.lay_loader_bg);
        }
    }

    /**
     * Caches the row's views. chkb_connp_select is null if the layout lacks that id, and
     * onBindViewHolder checks for this.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txt_item_connp_mobile;
        private TextView txt_item_connp_name;
        private ImageView img_item_connp_avathar;
        private CheckBox chkb_connp_select;

        public ViewHolder(View itemView) {
            super(itemView);
            txt_item_connp_name = itemView.findViewById(R.id.txt_item_connp_name);
            chkb_connp_select = itemView.findViewById(R.id.chkb_connp_select);
            img_item_connp_avathar = itemView.findViewById(R.id.img_item_connp_avathar);
            txt_item_connp_mobile = itemView.findViewById(R.id.txt_item_connp_mobile);
        }

        /**
         * The listener is replaced on each bind. mContext must be a DashboardActivity whose
         * current fragment is a ConnectFragment, or the casts throw ClassCastException when the
         * row is tapped.
         */
        public void bind(final PatientModel patientModels, final CustomItemClickListener listener, Context mContext) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = itemView.findViewById(R.id.chkb_connp_select);
                    // Net effect of both blocks: the checkbox is toggled and selectedSms ends up
                    // equal to its new state. For example, a ticked row becomes unticked, with
                    // selectedSms false, and the patient is removed.
                    if (checkBox.isChecked()) {
                        patientModels.setSelectedSms(true);
                        checkBox.setChecked(false);
                    } else {
                        patientModels.setSelectedSms(false);
                        checkBox.setChecked(true);
                    }

                    // The fragment gets true to add the patient to its selection and false to
                    // remove it, based on the checkbox state just set.
                    if (checkBox.isChecked()) {
                        patientModels.setSelectedSms(true);
                        DashboardActivity dashboardActivity = (DashboardActivity) mContext;
                        ConnectFragment connectFragment = (ConnectFragment) dashboardActivity.fragment;
                        connectFragment.AddOrRemovePatient(patientModels, true);
                    } else {
                        patientModels.setSelectedSms(false);
                        DashboardActivity dashboardActivity = (DashboardActivity) mContext;
                        ConnectFragment connectFragment = (ConnectFragment) dashboardActivity.fragment;
                        connectFragment.AddOrRemovePatient(patientModels, false);
                    }
                    // Called last, so the listener sees the patient's updated selectedSms value.
                    listener.CustomItemClickListener(patientModels);
                }
            });
        }
    }

}
