package com.app.jitya.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.R;
import com.app.jitya.models.Treatment;

import java.util.List;

/**
 * Lists invoice treatments by name and price. Row clicks are reported with the row's position.
 */
public class InvoiceTreatListAdapter extends RecyclerView.Adapter<InvoiceTreatListAdapter.ViewHolder> {
    Context mContext;

    private List<Treatment> mTreatments;
    CustomItemClickListener listener;

    public InvoiceTreatListAdapter(FragmentActivity mContext, List<Treatment> mTreatments, CustomItemClickListener listener) {
        this.mContext = mContext;
        this.mTreatments = mTreatments;
        this.listener = listener;
    }


    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public InvoiceTreatListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_invoice_treatment, parent, false);
        final ViewHolder mViewHolder = new ViewHolder(view);
        // The listener is set once per holder. The position is read when the click happens, so it
        // matches the row the holder is bound to at that moment.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, mViewHolder.getPosition());
            }
        });

        return mViewHolder;
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Get the data model based on position
        Treatment treatment = mTreatments.get(position);
        // Set item views based on your views and data model
        viewHolder.treatmentName.setText(treatment.getName());
        // A null cost, or one containing the text "null", hides the price. Otherwise the price
        // shows as "Rs." followed by the cost, e.g. "Rs.250".
        if (treatment.getCost() != null) {
            if (treatment.getCost().contains("null")) {
                viewHolder.treatmentPrice.setVisibility(View.GONE);
            } else {
                viewHolder.treatmentPrice.setVisibility(View.VISIBLE);
                viewHolder.treatmentPrice.setText("Rs." + treatment.getCost());
            }
            viewHolder.treatmentPrice.setText("Rs." + treatment.getCost());
        } else {
            viewHolder.treatmentPrice.setVisibility(View.GONE);
        }
    }

    // Return the total count of items
    @Override
    public int getItemCount() {
        return mTreatments.size();
    }


    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView treatmentName;
        public TextView treatmentPrice;


        public ViewHolder(View itemView) {

            super(itemView);
            treatmentName = (TextView) itemView.findViewById(R.id.txt_list_item_treatName);
            treatmentPrice = (TextView) itemView.findViewById(R.id.txt_list_item_treatPrice);
        }
    }
}
