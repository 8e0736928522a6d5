/*
 * Backs three kinds of list with one adapter: case sheets, treatment plans or prescriptions,
 * chosen by the constructor and the type value. Each row shows a date and, except for case sheets,
 * a second line. A null entry in the active list becomes a loader row whose visibility follows the
 * loading flag. For paging, Loadmore installs a scroll listener that calls OnLoadMoreListener once
 * when the end is near and sets loading. The caller must call setLoaded after appending rows
 * before another call can happen.
 */
package com.app.jitya.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.ApiServiceFactory;
import com.app.jitya.R;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.models.CaseSheetModel;
import com.app.jitya.models.PrescriptionModel;
import com.app.jitya.models.TreatmentPlanModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PrescriptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    List<CaseSheetModel> mCaseSheetModels;
    List<PrescriptionModel> mPrescModels;
    private FragmentActivity activity;
    CustomItemClickListener itemClickLisnter;
    /**
     * Selects the list: 1 means case sheets, 3 means plans, and any other value means
     * prescriptions. getItemCount, getItemViewType and onBindViewHolder all branch on it in the
     * same way.
     */
    private int type = 0;
    private List<TreatmentPlanModel> mPlanModels;

    private OnLoadMoreListener onLoadMoreListener;
    /**
     * True from the scroll trigger until setLoaded is called; while it is true no further load is
     * requested and loader rows are shown.
     */
    private boolean loading;
    private boolean isMoreDataAvailable = true;
    private int lastVisibleItem, totalItemCount;
    private final int VIEW_ITEM = 1;
    /**
     * Example: with 30 items and last visible position 20, 30 <= 20 + 10 triggers a load; at
     * position 19, 30 > 29 and nothing happens.
     */
    private int visibleThreshold = 10;

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    public PrescriptionAdapter(Context mContext, List<CaseSheetModel> caseSheetList, CustomItemClickListener listener, int type,RecyclerView view) {
        this.mContext = mContext;
        this.mCaseSheetModels = caseSheetList;
        this.itemClickLisnter = listener;
        this.type = type;
        Loadmore(view);
    }

    /**
     * The type passed here must be 3 for the plan list to be the one read.
     */
    public PrescriptionAdapter(FragmentActivity activity, List<TreatmentPlanModel> planModels, CustomItemClickListener listener, int type,RecyclerView view) {
        this.activity = activity;
        mPlanModels = planModels;
        this.itemClickLisnter = listener;
        this.type = type;
        Loadmore(view);

    }

    /**
     * type stays 0 here, so every method reads the prescription list.
     */
    public PrescriptionAdapter(DashboardActivity activity, List<PrescriptionModel> mPrescModels, CustomItemClickListener liItemClickLisner,RecyclerView view) {
        this.activity = activity;
        this.mPrescModels = mPrescModels;
        this.itemClickLisnter = liItemClickLisner;
        Loadmore(view);

    }

    /**
     * Paging is installed only for a LinearLayoutManager; any other layout manager gets no scroll
     * listener. clearOnScrollListeners removes every listener already on the RecyclerView, so only
     * the one added here requests more data.
     */
    public void Loadmore(RecyclerView view) {

        try {
            if (view.getLayoutManager() instanceof LinearLayoutManager) {

                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) view.getLayoutManager();
                view.clearOnScrollListeners();
                view.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        // loading is set even when no listener is registered yet, so a listener
                        // added later is not called until setLoaded runs.
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            // End has been reached
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            loading = true;
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is a normal row and 1 is the loader; getItemViewType picks 1 for null
        // entries.
        if (viewType == VIEW_TYPE_ITEM) {
            View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prescriptions, parent, false);
            final ViewHolder mViewHolder = new ViewHolder(mView);

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickLisnter.onItemClick(view, mViewHolder.getPosition());
                }
            });
            return mViewHolder;
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_jithya_gitloader, parent, false);

            // Only the case-sheet constructor sets mContext; the other two store the activity
            // instead.
            if (mContext != null)
                return new LoadingViewHolder(view, mContext);
            else
                return new LoadingViewHolder(view, activity);
        }
        return null;
    }

    /**
     * Reopens paging, so the next scroll near the end can request more data again.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding, such as a null date, is printed and the row is left partly
        // filled.
        try {
            if (holder instanceof ViewHolder) {
                ViewHolder mViewHolder = (ViewHolder) holder;
                if (type == 1) {
                    CaseSheetModel mCaseSheetModel = mCaseSheetModels.get(position);
                    mViewHolder.txt_item_presc_date.setText(ApiServiceFactory.changeDateMonthStringPresc(mCaseSheetModel.getDate()));
                    // Case-sheet rows show only the date, so the doctor line is hidden.
                    mViewHolder.txt_item_presc_Doctor.setVisibility(View.GONE);
                    mViewHolder.txt_item_presc_date.setHeight(60);
                }
                else if (type==3){
                    TreatmentPlanModel planModel = mPlanModels.get(position);
                    String tempDate = planModel.getDate();
                    // Dashes become slashes before formatting, turning yyyy-MM-dd into yyyy/MM/dd.
                    if (tempDate.contains("-"))
                        tempDate = tempDate.replace("-", "/");
                    // Plan rows put the plan name on the top line and the formatted date on the
                    // second line.
                    mViewHolder.txt_item_presc_date.setText(planModel.getPlanName());
                    mViewHolder.txt_item_presc_Doctor.setVisibility(View.VISIBLE);
                    mViewHolder.txt_item_presc_Doctor.setText(ApiServiceFactory.changeDateMonthStringPresc(tempDate));
                }
                else {
                    PrescriptionModel mPrescModel = mPrescModels.get(position);
                    mViewHolder.txt_item_presc_Doctor.setVisibility(View.VISIBLE);
                    String tempDate = mPrescModel.getDate();
                    if (tempDate.contains("-"))
                        tempDate = tempDate.replace("-", "/");
                    mViewHolder.txt_item_presc_Doctor.setText(mPrescModel.getDocName());
                    mViewHolder.txt_item_presc_date.setText(ApiServiceFactory.changeDateMonthStringPresc(tempDate));
                }
            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder mLoadingViewHolder = (LoadingViewHolder) holder;
                // A loader row is visible only while loading is true; after setLoaded a null entry
                // binds as an empty, collapsed row.
                if (loading)
                    mLoadingViewHolder.lay_bg.setVisibility(View.VISIBLE);
                else
                    mLoadingViewHolder.lay_bg.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses yyyy-MM-dd and returns day, short month name and four-digit year; if parsing fails,
     * the input is returned unchanged.
     */
    private String changeDateMonthString(String presc_Date) {
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy");
        try {
            Date mPres_date = inputFormat.parse(presc_Date);
            presc_Date = outputFormat.format(mPres_date);
        } catch (Exception e) {

        }
        return presc_Date;
    }

    @Override
    public int getItemViewType(int position) {
        if (type == 1) {
            // A null entry marks where the loader row goes.
            return mCaseSheetModels.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        } else if (type == 3) {
            return mPlanModels.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        } else {
            return mPrescModels.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

    }

    @Override
    public int getItemCount() {
        // The count includes any null loader entries.
        if (type == 1) {
            return mCaseSheetModels.size();
        } else if (type == 3) {
            return mPlanModels.size();
        } else {
            return mPrescModels.size();
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txt_item_presc_Treatment, txt_item_presc_Doctor, txt_item_presc_date;

        public ViewHolder(View itemView) {
            super(itemView);
            txt_item_presc_Doctor = (TextView) itemView.findViewById(R.id.txt_item_presc_Doctor);
            txt_item_presc_date = (TextView) itemView.findViewById(R.id.txt_item_presc_date);
        }
    }

    /**
     * The loader row; onBindViewHolder shows or hides lay_bg according to loading.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public LinearLayout lay_bg;

        public LoadingViewHolder(View view, Context con) {
            super(view);
            lay_bg = (LinearLayout) view.findViewById(R.id.lay_loader_bg);

        }
    }
}
