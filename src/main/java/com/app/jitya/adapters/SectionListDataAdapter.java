/*
 * Shows section items as cards whose content depends on the card's position. Position 0 holds a
 * vertical nested list built by ChildAdapter over the whole item list, position 1 shows only the
 * title of item 1, and the remaining positions only make the graph layout visible. lay_full_view
 * is hidden at positions 0 and 1.
 */
package com.app.jitya.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.R;
import com.app.jitya.models.SingleItemModel;

import java.util.ArrayList;

public class SectionListDataAdapter extends RecyclerView.Adapter<SectionListDataAdapter.SingleItemRowHolder> {

    private ArrayList<SingleItemModel> itemsList;
    private Context mContext;

    public SectionListDataAdapter(Context context, ArrayList<SingleItemModel> itemsList) {
        this.itemsList = itemsList;
        this.mContext = context;
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_single_card, null);
        SingleItemRowHolder mh = new SingleItemRowHolder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, int i) {

        // The second card shows the title of item 1 and hides the full-view layout.
        if (i == 1) {
            // t1 is never assigned in the holder constructor, so this branch runs only if other
            // code sets it.
            if (holder.t1 != null) {
                holder.t1.removeAllViews();
            }

            SingleItemModel singleItem = itemsList.get(i);

            holder.tvTitle.setText(singleItem.getName());

            holder.lay_full_view.setVisibility(View.GONE);
            holder.lay_graph.setVisibility(View.VISIBLE);


        } else if (i == 0) {
            holder.lay_graph.setVisibility(View.VISIBLE);
            holder.lay_full_view.setVisibility(View.GONE);
            holder.recycler_full_list.setHasFixedSize(true);
            // The first card nests the entire item list, not just item 0, in a vertical list
            // driven by ChildAdapter.
            ChildAdapter itemListDataAdapter = new ChildAdapter(mContext, itemsList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            holder.recycler_full_list.setLayoutManager(layoutManager);
            holder.recycler_full_list.setAdapter(itemListDataAdapter);

        } else {
            holder.lay_graph.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // A null item list is treated as empty.
        return (null != itemsList ? itemsList.size() : 0);
    }


    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView tvTitle;

        protected ImageView itemImage;

        public TableLayout t1;

        public LinearLayout lay_graph;
        public LinearLayout lay_full_view;
        public RecyclerView recycler_full_list;


        public SingleItemRowHolder(View view) {
            super(view);

            this.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            this.itemImage = (ImageView) view.findViewById(R.id.itemImage);
            this.lay_graph = (LinearLayout) view.findViewById(R.id.lay_graph);
            this.lay_full_view = (LinearLayout) view.findViewById(R.id.lay_full_view);
            this.recycler_full_list = (RecyclerView) view.findViewById(R.id.recycler_full_list);


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });


        }

    }

}
