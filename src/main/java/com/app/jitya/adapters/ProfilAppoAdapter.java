/*
 * Lists appointments grouped by month. Each row shows the weekday, the day of the month, the
 * doctor and the treatments. A month-and-year header is shown only on the first row of each run
 * with the same month text. A null entry in the list becomes a loader row. The constructor
 * installs a scroll listener that calls OnLoadMoreListener when the end is near and then sets
 * loading; setLoaded reopens paging. Row clicks pass the Appointments object itself to
 * OnItemClickListener.
 */
package com.app.jitya.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.R;
import com.app.jitya.models.Appointments;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ProfilAppoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<Appointments> listArrayList;
    private Context mContext;
    private final OnItemClickListener listener;
    private OnLoadMoreListener onLoadMoreListener;

    private boolean loading;
    private int lastVisibleItem, totalItemCount;
    /**
     * Example: with 20 items and last visible position 13, 20 <= 13 + 7 triggers a load; at
     * position 12 it does not.
     */
    private int visibleThreshold = 7;

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    public ProfilAppoAdapter(List<Appointments> listArrayList, Context mContext, OnItemClickListener listener,RecyclerView view) {
        this.listener = listener;
        this.listArrayList = listArrayList;
        this.mContext = mContext;
        // Paging is set up only for a LinearLayoutManager.
        if (view.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) view.getLayoutManager();
            // A redraw makes a new adapter for the same list: only the newest one pages.
            view.clearOnScrollListeners();
            view.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // loading is set even when no listener is registered yet, so nothing more
                        // is requested until setLoaded is called.
                        loading = true;
                    }
                }
            });
        }


    }

    /**
     * Must be set before the end of the list is reached; otherwise the first trigger is used up
     * without a call.
     */
    public void setOnLoadMoreLisnter(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns the loader type for null entries.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_profile_appo, parent, false);
            return new ProfilAppoAdapter.MyViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_jithya_gitloader, parent, false);
            return new ProfilAppoAdapter.LoadingViewHolder(view, mContext);
        }
        return null;
    }

    /**
     * Call after new rows are added so the next scroll near the end can request more.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ProfilAppoAdapter.MyViewHolder) {
            ProfilAppoAdapter.MyViewHolder mHolder = (ProfilAppoAdapter.MyViewHolder) holder;
            // The click listener is set again on every bind and captures this position; on a click
            // it reads whatever item is at that index.
            mHolder.bind(listArrayList, listener, position);
            Appointments mSummary = listArrayList.get(position);
            try {
                mHolder.txt_pro_appo_month.setVisibility(View.VISIBLE);
                // For a date whose first space-separated part is yyyy-MM-dd, this gives the full
                // month name, a space and the year digits.
                String month = getMonth(mSummary.getDate());
                mHolder.txt_pro_appo_month.setText(month);
                mHolder.txt_pro_appo_month.setVisibility(View.VISIBLE);
                // The header shows only when the previous row's header text (month and year)
                // differs.
                if (position > 0) {
                    Appointments mSummaryTemp = listArrayList.get(position - 1);
                    if (mSummaryTemp != null) {
                        String date = getMonth(mSummaryTemp.getDate());
                        if (date.equals(month)) {
                            mHolder.txt_pro_appo_month.setVisibility(View.GONE);
                            mHolder.lay_header.setVisibility(View.GONE);
                        } else {
                            mHolder.txt_pro_appo_month.setVisibility(View.VISIBLE);
                            mHolder.lay_header.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    mHolder.lay_header.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHolder.lay_header.setVisibility(View.VISIBLE);
            }

            try {
                // If parsing fails here, the day texts are not set, but the doctor and treatments
                // below are still filled in.
                String day = getDayString(mSummary.getDate());
                mHolder.txt_pro_appo_day.setText(day);
                String date = getday(mSummary.getDate());
                mHolder.txt_pro_appo_date.setText(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            mHolder.txt_pro_appo_docName.setText(mSummary.getDocname());
            mHolder.txt_pro_appo_treatment.setText(mSummary.getTreatments());
            // The duration is always shown empty.
            mHolder.txt_pro_appo_duration.setText("");
        } else if (holder instanceof ProfilAppoAdapter.LoadingViewHolder) {
            ProfilAppoAdapter.LoadingViewHolder mLoadingViewHolder = (ProfilAppoAdapter.LoadingViewHolder) holder;
            // The loader shows only while loading is true.
            if (loading)
                mLoadingViewHolder.lay_bg.setVisibility(View.VISIBLE);
            else
                mLoadingViewHolder.lay_bg.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the first space-separated part as yyyy-MM-dd and returns a two-digit day, so day 7
     * gives "07".
     */
    private String getday(String date) throws ParseException {
        String appoDate[] = date.split(" ");

        Date dateDay = new SimpleDateFormat("yyyy-MM-dd").parse(appoDate[0]);
        DateFormat dayFormat = new SimpleDateFormat("dd");
        date = dayFormat.format(dateDay);
        return date;
    }

    /**
     * Same parsing as getday, but returns the short weekday name in the default locale.
     */
    private String getDayString(String date) throws ParseException {
        String appoDate[] = date.split(" ");

        Date dateDay = new SimpleDateFormat("yyyy-MM-dd").parse(appoDate[0]);
        DateFormat dayFormat = new SimpleDateFormat("EEE");
        date = dayFormat.format(dateDay);
        return date;
    }

    /**
     * The month name comes from the "MMMM" pattern in the default locale. The year is the raw text
     * before the first dash, not reformatted, so equal strings mean the same month and year.
     */
    private static String getMonth(String date) throws ParseException {
        String appoDate[] = date.split(" ");

        Date dateMonth = new SimpleDateFormat("yyyy-MM-dd").parse(appoDate[0]);
        DateFormat dateFormat = new SimpleDateFormat("MMMM");
        date = dateFormat.format(dateMonth);

        String month = date + " ";

        String year = appoDate[0].split("-")[0];
        month = month + year;
        return month;
    }
    /**
     * Receives the appointment object, not its position.
     */
    public interface OnItemClickListener {
        void onItemClick(Appointments bookedItem);
    }

    @Override
    public int getItemCount() {
        // The count includes null loader entries.
        return listArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return listArrayList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView txt_pro_appo_month, txt_pro_appo_date, txt_pro_appo_day, txt_pro_appo_docName, txt_pro_appo_treatment, txt_pro_appo_duration;
        public LinearLayout lay_header;

        public MyViewHolder(View itemView) {
            super(itemView);
            txt_pro_appo_month = (TextView) itemView.findViewById(R.id.txt_pro_appo_month);
            txt_pro_appo_date = (TextView) itemView.findViewById(R.id.txt_pro_appo_date);
            txt_pro_appo_day = (TextView) itemView.findViewById(R.id.txt_pro_appo_day);
            txt_pro_appo_docName = (TextView) itemView.findViewById(R.id.txt_pro_appo_docName);
            txt_pro_appo_treatment = (TextView) itemView.findViewById(R.id.txt_pro_appo_treatment);
            txt_pro_appo_duration = (TextView) itemView.findViewById(R.id.txt_pro_appo_duration);
            lay_header = (LinearLayout) itemView.findViewById(R.id.lay_header);
        }

        public void bind(final List<Appointments> listArrayList, final OnItemClickListener listener, final int pos) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(listArrayList.get(pos));
                }
            });
        }
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public LinearLayout lay_bg;

        public LoadingViewHolder(View view, Context con) {
            super(view);
            lay_bg = (LinearLayout) view.findViewById(R.id.lay_loader_bg);

        }
    }
}
