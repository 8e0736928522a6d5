/*
 * Shows a one-card list that combines a fixed header row with a pie chart. Every bind clears the
 * card's table and adds one new header row, then rebuilds the chart's label and value lists from
 * scratch. The lists passed to the constructor are stored, but the count is fixed at one
 * regardless of their size.
 */
package com.app.jitya.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.R;
import com.app.jitya.models.SingleItemModel;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

/**
 * Adapter that always shows a single card: a pie chart built from constant values, with a header
 * row in the card's table below it.
 */
public class ChildAdapter extends RecyclerView.Adapter<ChildAdapter.SingleItemRowHolder> {

    private ArrayList<SingleItemModel> itemsList;
    private Context mContext;

    public ChildAdapter(Context context, ArrayList<SingleItemModel> itemsList) {
        this.itemsList = itemsList;
        this.mContext = context;
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View v = layoutInflater.inflate(R.layout.child_signle_card, viewGroup, false);
        SingleItemRowHolder mh = new SingleItemRowHolder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder customViewHolder, int i) {
        // Clearing first keeps a rebound holder from stacking a second header row above the first.
        if (customViewHolder.t1 != null) {
            customViewHolder.t1.removeAllViews();
        }
        TableRow row = new TableRow(mContext);
        row.setId(10);
        row.setBackgroundColor(Color.BLUE);
        row.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        TextView tv0 = new TextView(mContext);
        tv0.setId(20);
        tv0.setText("DATE | ");
        tv0.setTextColor(Color.WHITE);
        tv0.setPadding(5, 5, 5, 5);
        row.addView(tv0);
        TextView tv1 = new TextView(mContext);
        tv1.setId(21);
        tv1.setText("Patinet Name | ");
        tv1.setTextColor(Color.WHITE);
        tv1.setPadding(5, 5, 5, 5);
        row.addView(tv1);
        TextView tv2 = new TextView(mContext);
        tv2.setId(20);
        tv2.setText("Invoice Number | ");
        tv2.setTextColor(Color.WHITE);
        tv2.setPadding(5, 5, 5, 5);
        row.addView(tv2);
        TextView tv3 = new TextView(mContext);
        tv3.setId(21);
        tv3.setText("Treatment/Drug | ");
        tv3.setTextColor(Color.WHITE);
        tv3.setPadding(5, 5, 5, 5);
        row.addView(tv3);
        TextView tv4 = new TextView(mContext);
        tv4.setId(21);
        tv4.setText("Total Amount | ");
        tv4.setTextColor(Color.WHITE);
        tv4.setPadding(5, 5, 5, 5);
        row.addView(tv4);
        if (customViewHolder.t1 != null) {
            // The row is added only when the layout has a table. The table container is made
            // visible in that same case only.
            customViewHolder.t1.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
            customViewHolder.lay_table_view.setVisibility(View.VISIBLE);
        }

        // Both lists are created fresh on every bind so that values from an earlier bind do not
        // accumulate.
        customViewHolder.PieEntryLabels = new ArrayList<String>();
        customViewHolder.entries = new ArrayList<>();

        customViewHolder.PieEntryLabels.add("Braces");
        customViewHolder.PieEntryLabels.add("Consultation");
        customViewHolder.PieEntryLabels.add("Crown Fixing");
        customViewHolder.PieEntryLabels.add("Bridge");
        customViewHolder.PieEntryLabels.add("Crown preparation");

        // The second argument is the x index that pairs each value with the label at the same
        // position in PieEntryLabels. For example, 6.0F at index 2 goes with "Crown Fixing". The
        // five values total 27, so the "Braces" slice is 2/27, about 7.4% of the pie.
        customViewHolder.entries.add(new BarEntry(2.0F, 0));
        customViewHolder.entries.add(new BarEntry(4.0F, 1));
        customViewHolder.entries.add(new BarEntry(6.0F, 2));
        customViewHolder.entries.add(new BarEntry(8.0F, 3));
        customViewHolder.entries.add(new BarEntry(7.0F, 4));

        customViewHolder.pieDataSet = new PieDataSet(customViewHolder.entries, "");

        // PieData pairs the labels with the data set entries by index, so both lists must hold the
        // same number of items, five each here.
        customViewHolder.pieData = new PieData(customViewHolder.PieEntryLabels, customViewHolder.pieDataSet);

        customViewHolder.pieDataSet.setColors(ColorTemplate.COLORFUL_COLORS);

        customViewHolder.chart1.setData(customViewHolder.pieData);

        // Animates the slices along Y over 3000 ms, and this runs again on every rebind.
        customViewHolder.chart1.animateY(3000);
    }




    @Override
    public int getItemCount() {
        // The count is always one, whatever the size of itemsList.
        return 1;
    }

    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        public LinearLayout lay_full_view, lay_table_view, lay_graph;
        public RecyclerView recycler_full_list;
        public PieChart chart1;
        public TableLayout t1;
        /**
         * These chart objects are rebuilt on every bind and kept on the holder.
         */
        PieData pieData;
        PieDataSet pieDataSet;
        ArrayList<String> PieEntryLabels;
        ArrayList<Entry> entries;


        public SingleItemRowHolder(View view) {
            super(view);
            chart1 = (PieChart) itemView.findViewById(R.id.chart1);
            t1 = (TableLayout) itemView.findViewById(R.id.table);
            lay_table_view = (LinearLayout) itemView.findViewById(R.id.lay_table_view);
            // Registering the listener makes the card clickable, but a tap does nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });


        }
    }

}
