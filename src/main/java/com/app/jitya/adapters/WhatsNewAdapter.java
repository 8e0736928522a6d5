/*
 * Lists what's-new messages grouped by date. Every row shows its message, and the date header with
 * its divider appears only on the first of consecutive entries that share a date.
 */
package com.app.jitya.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.R;
import com.app.jitya.models.WhatsNewModel;

import java.util.List;

public class WhatsNewAdapter extends RecyclerView.Adapter<WhatsNewAdapter.ViewHolder> {

    Context mContext;
    List<WhatsNewModel> mWhatsNewModels;

    public WhatsNewAdapter(FragmentActivity mContext, List<WhatsNewModel> mWhatsNewModels) {
        this.mContext = mContext;
        this.mWhatsNewModels = mWhatsNewModels;
    }

    @Override
    public WhatsNewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_whatsnew, parent,
                        false);

        return new WhatsNewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WhatsNewAdapter.ViewHolder viewHolder, int position) {

        WhatsNewModel mWhatsNewModel = mWhatsNewModels.get(position);

        // Only the previous entry is compared, so grouping relies on equal dates being adjacent.
        // For example, dates A, A, B show headers at positions 0 and 2 and hide the one at 1. Both
        // branches set visibility because rows are recycled.
        if (position != 0 && mWhatsNewModels.get(position - 1).getDate().equals(mWhatsNewModel.getDate())) {
            //have same date
            viewHolder.lay_whatsnew_dateview.setVisibility(View.GONE);
            viewHolder.lay_divider.setVisibility(View.GONE);
        } else {
            viewHolder.lay_whatsnew_dateview.setVisibility(View.VISIBLE);
            viewHolder.lay_divider.setVisibility(View.VISIBLE);
        }

        // The date text is set even while its header is hidden, so a recycled row that later
        // starts a group shows the right date.
        viewHolder.whatsnew_date.setText(mWhatsNewModel.getDate());
        viewHolder.whatsnew_msg_content.setText(mWhatsNewModel.getMessage());

    }

    @Override
    public int getItemCount() {
        return mWhatsNewModels.size();
    }

    /**
     * Holds the row's date header container, the date and message texts, and the divider view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout lay_whatsnew_dateview;
        TextView whatsnew_date,whatsnew_msg_content;
        View lay_divider;

        public ViewHolder(View view) {
            super(view);
            this.whatsnew_msg_content = (TextView) view.findViewById(R.id.whatsnew_msg_content);
            this.whatsnew_date = (TextView) view.findViewById(R.id.whatsnew_date);
            this.lay_whatsnew_dateview = (LinearLayout) view.findViewById(R.id.lay_whatsnew_dateview);
            this.lay_divider = view.findViewById(R.id.lay_divider);

        }
    }
}
