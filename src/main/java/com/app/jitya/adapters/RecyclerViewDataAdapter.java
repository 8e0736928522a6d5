/*
 * Shows a vertical list of sections, where each row has a header title, a horizontal nested list
 * of that section's items and a row of dot indicators. onBindViewHolder gives each row its own
 * ReportsChildViewAdapter and a horizontal LinearLayoutManager. It also rebuilds one dot TextView
 * per item and colours the first dot differently. A scroll listener on the nested list rebuilds
 * the dots whenever the scroll state changes and highlights the dot at the first visible item
 * position.
 */
package com.app.jitya.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.R;
import com.app.jitya.models.SectionDataModel;

import java.util.ArrayList;

public class RecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerViewDataAdapter.ItemRowHolder> {

    private ArrayList<SectionDataModel> dataList;
    private Context mContext;

    public RecyclerViewDataAdapter(Context context, ArrayList<SectionDataModel> dataList) {
        this.dataList = dataList;
        this.mContext = context;
    }


    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, null);
        ItemRowHolder mh = new ItemRowHolder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder itemRowHolder, final int i) {

        final String sectionName = dataList.get(i).getHeaderTitle();

        // The raw list of this section's items feeds both the child adapter and the dot count, so
        // there is one dot per item.
        final ArrayList singleSectionItems = dataList.get(i).getAllItemsInSection();

        itemRowHolder.itemTitle.setText(sectionName);

        // A new child adapter and layout manager are made on every bind, because recycled holders
        // may have last shown a different section.
        ReportsChildViewAdapter itemListDataAdapter = new ReportsChildViewAdapter(mContext, singleSectionItems);

        itemRowHolder.recycler_view_list.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        itemRowHolder.recycler_view_list.setLayoutManager(layoutManager);


        itemRowHolder.recycler_view_list.setAdapter(itemListDataAdapter);

        // Dots are rebuilt from scratch, and removeAllViews drops the previous section's dots from
        // a recycled row before the new ones are added.
        itemRowHolder.dots = new TextView[singleSectionItems.size()];
        itemRowHolder.dotsLayout.removeAllViews();

        for (int n = 0; n < itemRowHolder.dots.length; n++) {

            itemRowHolder.dots[n] = new TextView(mContext);
            itemRowHolder.dots[n].setText(Html.fromHtml("&#8226;"));
            itemRowHolder.dots[n].setTextSize(35);
            itemRowHolder.dots[n].setTextColor(Color.parseColor("#727272"));
            itemRowHolder.dotsLayout.addView(itemRowHolder.dots[n]);

        }

        // This guard skips the highlight when a section has no items, since dots[0] would not
        // exist.
        if (itemRowHolder.dots.length > 0) {
            itemRowHolder.dots[0].setTextColor(Color.parseColor("#2e71b6"));
        }

        // On each scroll-state change, the listener rebuilds the dot row and gives the dot at the
        // first visible position the highlight colour. It uses the section list captured when the
        // row was bound.
        itemRowHolder.recycler_view_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                LinearLayoutManager linearLayoutManager= (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();

                    itemRowHolder.dots = new TextView[singleSectionItems.size()];
                    itemRowHolder.dotsLayout.removeAllViews();

                    for (int j = 0; j < itemRowHolder.dots.length; j++) {

                        itemRowHolder.dots[j] = new TextView(mContext);
                        itemRowHolder.dots[j].setText(Html.fromHtml("&#8226;"));
                        itemRowHolder.dots[j].setTextSize(35);
                        itemRowHolder.dots[j].setTextColor(Color.parseColor("#727272"));
                        itemRowHolder.dotsLayout.addView(itemRowHolder.dots[j]);

                    }
                    if (itemRowHolder.dots.length > 0) {
                        itemRowHolder.dots[firstVisiblePosition].setTextColor(Color.parseColor("#f98da5"));
                    }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null data list is treated as an empty list.
        return (null != dataList ? dataList.size() : 0);
    }

    /**
     * Holds the views of one section row. dots is replaced on each bind and on each scroll-state
     * change.
     */
    public class ItemRowHolder extends RecyclerView.ViewHolder {

        private int len;
        protected TextView itemTitle;
        protected RecyclerView recycler_view_list;
        protected Button btnMore;
        private LinearLayout dotsLayout;
        private TextView[] dots;


        public ItemRowHolder(View view) {

            super(view);
            this.itemTitle = (TextView) view.findViewById(R.id.itemTitle);
            this.recycler_view_list = (RecyclerView) view.findViewById(R.id.recycler_view_list);
            this.btnMore = (Button) view.findViewById(R.id.btnMore);
            this.dotsLayout = (LinearLayout) view.findViewById(R.id.layoutDots);


        }

    }

}
