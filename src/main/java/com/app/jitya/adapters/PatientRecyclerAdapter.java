/*
 * Lists patients in a RecyclerView with endless scrolling: a null entry is drawn as a loading row,
 * and every other entry becomes a card with name, mobile, profile id and avatar. A scroll listener
 * added in the constructor calls OnLoadMoreListener when the last visible row is within five of
 * the end, then waits for setLoaded before asking again. Taps on a card go to the
 * CustomItemClickListener given at construction, and swapItems replaces the whole list. Avatars
 * come from Picasso when the network is up and from PatientDbAdapter when it is not.
 */
package com.app.jitya.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.dbAdapters.PatientDbAdapter;
import com.app.jitya.models.PatientModel;
import com.app.jitya.utils.ImageTrans_CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PatientRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the tapped patient; ViewHolder.bind attaches it to each card.
     */
    CustomItemClickListener listener;

    private final int VIEW_ITEM = 1;
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Goes true when a load is requested and back to false only through setLoaded; it also decides
     * whether the loading row shows.
     */
    private boolean loading = false;

    private final int VIEW_TYPE_ITEM  = 0;
    private final int VIEW_TYPE_LOADING = 1;

    private List<PatientModel> mPatientModels;
    private Context mContext;
    private int mPreviousTotalItemCount;
    private OnLoadMoreListener onLoadMoreListener;


    public PatientRecyclerAdapter(List<PatientModel> patientModels, Context context, CustomItemClickListener listener, RecyclerView rv) {
        mPatientModels = patientModels;
        mContext = context;
        this.listener = listener;
        // Paging is only set up for a LinearLayoutManager or a subclass of it.
        if (rv.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv
                    .getLayoutManager();
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    super.onScrolled(rv, dx, dy);
                    try {
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager
                                .findLastVisibleItemPosition();
                        // With 30 rows and a threshold of 5, this fires once the last visible
                        // position reaches 25; the flag then blocks repeats while scrolling
                        // continues.
                        if (!loading
                                && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            // End has been reached


                            // load more
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            loading = true;
                        }
                    }catch (Exception e){
                        // Any error while measuring is printed and ignored, so the scroll callback
                        // does not throw.
                        e.printStackTrace();
                    }
                }
            });
        }

    }
    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries become loading rows.
        return mPatientModels.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if(viewType == VIEW_TYPE_ITEM){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_patients, parent, false);
            vh = new ViewHolder(v);
        }else if(viewType == VIEW_TYPE_LOADING)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_jithya_gitloader, parent, false);

            vh = new LoadingViewHolder(v,mContext);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {


        if(holder instanceof ViewHolder){
            PatientModel patientModel = mPatientModels.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            // Binding on every call ties each tap to the patient now at this position, even on a
            // recycled holder.
            viewHolder.bind(patientModel, listener);
            String sName;
            // A non-empty title is joined to the name with a space: title T and name N show "T N".
            if(!TextUtils.isEmpty(patientModel.getTitle())){
                sName=patientModel.getTitle()+" "+patientModel.getName();
            }else{
                sName=patientModel.getName();
            }

            viewHolder.txt_item_patient_name.setText(sName);
            viewHolder.txt_item_patient_mobile.setText(patientModel.getMobile());
            // An empty id and "N/A" both display as "ID:N/A"; any other value is shown after the
            // "ID:" prefix.
            if(!patientModel.getProfileid().equals("")&& !patientModel.getProfileid().equals("N/A")) {

                viewHolder.txt_item_patient_proid.setText("ID:" + patientModel.getProfileid());
            }else{
                viewHolder.txt_item_patient_proid.setText("ID:N/A");

            }
            try {
                boolean isNetAvail = ApiServiceFactory.isNetworkAvailable(mContext);
                // Online, the image URL decides the avatar: a non-empty URL loads a circle-cropped
                // image with the default avatar as placeholder, an empty one sets the default, and
                // null also sets the default.
                if (isNetAvail) {
                    if (patientModel.getImgUrl()!=null) {
                        try {
                            if(patientModel.getImgUrl().length()>0) {
                                Picasso.with(mContext).load(patientModel.getImgUrl()).transform(new ImageTrans_CircleTransform()).placeholder(R.drawable.ic_avathar_user).into(viewHolder.img_item_patient_avathar);

                            } else {
                                // Cancelling stops an earlier Picasso request for this reused view
                                // from later replacing the default avatar.
                                Picasso.with(mContext).cancelRequest(viewHolder.img_item_patient_avathar);
                                viewHolder.img_item_patient_avathar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_avathar_user));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        viewHolder.img_item_patient_avathar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_avathar_user));
                    }
                } else {
                    // Offline, the avatar is read from the local database by patient id, and the
                    // returned bitmap is set directly.
                    PatientDbAdapter dbAdapter = new PatientDbAdapter();
                    Bitmap bitmapProfile = dbAdapter.getProfileImage(patientModel.getPatientid());
                    viewHolder.img_item_patient_avathar.setImageBitmap(bitmapProfile);
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            try {
                if (loading) {
                    loadingViewHolder.lay_bg.setVisibility(View.VISIBLE);

                }else{
                    loadingViewHolder.lay_bg.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the loader is hidden.
                loadingViewHolder.lay_bg.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Replaces the list reference and redraws every row; the loading flag is left as it is.
     */
    public void swapItems(List<PatientModel> patientModels) {
        mPatientModels = patientModels;
        notifyDataSetChanged();
    }

    /**
     * Call after a page has been added, so the next end-of-list scroll can request another.
     */
    public void setLoaded() {
        // setting progress bar gone.
        loading = false;
    }

    /**
     * Caches the card's views; only the name, mobile, profile id and avatar views are looked up.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txt_item_patient_name,txt_item_patient_mobile,txt_item_patient_proid;
        private ImageView img_item_patient_appt,img_item_patient_avathar;
        private LinearLayout lay_item_patient_headers;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_item_patient_name=itemView.findViewById(R.id.txt_item_patient_name);
            txt_item_patient_mobile=itemView.findViewById(R.id.txt_item_patient_mobile);
            img_item_patient_avathar=itemView.findViewById(R.id.img_item_patient_avathar);
            txt_item_patient_proid=itemView.findViewById(R.id.txt_item_patient_proid);
        }

        public void bind(final PatientModel patientModels, final CustomItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.CustomItemClickListener(patientModels);
                }
            });

        }
    }

    /**
     * Callback for card taps, given the PatientModel bound to that card.
     */
    public interface CustomItemClickListener {
        public void CustomItemClickListener(PatientModel selData);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return null!=mPatientModels?mPatientModels.size():0;
    }


    /**
     * Holds the loader layout's background, which is shown or hidden by the loading flag.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public LinearLayout lay_bg;

        public LoadingViewHolder(View v1,Context activity) {
            super(v1);
            lay_bg=v1.findViewById(R.id.lay_loader_bg);
        }
    }
}
