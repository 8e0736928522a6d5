/*
 * Shows ReportUnpaidModel entries as table rows, one entry per row, with the first row also
 * carrying the column headers. Each row's cells are filled from the entry's name, date, bill
 * number, total and amount-received values.
 */
package com.app.jitya.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.R;
import com.app.jitya.models.ReportUnpaidModel;

import java.util.List;

public class TableViewAdapter extends RecyclerView.Adapter<TableViewAdapter.SingleItemRowHolder> {

    /**
     * The caller's list is read directly for both the count and each bind, so changes to it show
     * once the adapter is notified.
     */
    private List<ReportUnpaidModel> reportUnpaidModels;
    private Context mContext;

    /**
     * Each row view contains both the data cells and the header cells, and the headers are
     * switched on or off per position.
     */
    public class SingleItemRowHolder extends RecyclerView.ViewHolder {
        public TextView txt_name,txt_date,txt_invoic_num,txt_total_amt,txt_amt_received;

        public TextView name_header,date_header,invoic_header,total_header
                ,amt_received_header;
        public SingleItemRowHolder(View view) {
            super(view);
            this.txt_name = (TextView) view.findViewById(R.id.txt_name);
            this.txt_date = (TextView) view.findViewById(R.id.txt_date);
            this.txt_invoic_num = (TextView) view.findViewById(R.id.txt_invoic_num);
            this.txt_total_amt = (TextView) view.findViewById(R.id.txt_total_amt);
            this.txt_amt_received = (TextView) view.findViewById(R.id.txt_amt_received);


            this.name_header = (TextView) view.findViewById(R.id.txt_name_header);
            this.date_header = (TextView) view.findViewById(R.id.txt_date_header);
            this.invoic_header = (TextView) view.findViewById(R.id.txt_invoic_header);
            this.total_header = (TextView) view.findViewById(R.id.txt_total_header);
            this.amt_received_header = (TextView) view.findViewById(R.id.txt_amt_received_header);

        }
    }

    public TableViewAdapter(Context context, List<ReportUnpaidModel> reportModel) {
        this.reportUnpaidModels = reportModel;
        this.mContext = context;
    }

    @Override
    public TableViewAdapter.SingleItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tableview, null);
        TableViewAdapter.SingleItemRowHolder mh = new TableViewAdapter.SingleItemRowHolder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(TableViewAdapter.SingleItemRowHolder holder, int position) {

        final ReportUnpaidModel singleItem = reportUnpaidModels.get(position);

        // The headers belong to the first row's layout: position 0 shows them and every other
        // position hides them. This also clears headers left on a recycled view that was once row
        // 0.
        if (position == 0) {
            holder.amt_received_header.setVisibility(View.VISIBLE);
            holder.name_header.setVisibility(View.VISIBLE);
            holder.date_header.setVisibility(View.VISIBLE);
            holder.invoic_header.setVisibility(View.VISIBLE);
            holder.total_header.setVisibility(View.VISIBLE);
        } else {
            holder.amt_received_header.setVisibility(View.GONE);
            holder.name_header.setVisibility(View.GONE);
            holder.date_header.setVisibility(View.GONE);
            holder.invoic_header.setVisibility(View.GONE);
            holder.total_header.setVisibility(View.GONE);

        }

        // All five cells are set on every bind, so a recycled row never keeps the previous entry's
        // values.
        holder.txt_name.setText(singleItem.getPname());
        holder.txt_date.setText(singleItem.getDate());
        holder.txt_invoic_num.setText(singleItem.getBillno());
        holder.txt_total_amt.setText(singleItem.getTotalcount());
        holder.txt_amt_received.setText(singleItem.getAmtrcvd());
      }

    @Override
    public int getItemCount() {
        return reportUnpaidModels.size();
    }
}
