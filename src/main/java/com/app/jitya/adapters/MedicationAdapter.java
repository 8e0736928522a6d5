package com.app.jitya.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.R;

import java.util.List;

/**
 * Plain list of medicine names. Binding also drives the prescription fragment's progress bar, and
 * row clicks are reported with their position.
 */
public class MedicationAdapter extends RecyclerView.Adapter<MedicationAdapter.ViewHolder> {
    Context mContext;

    private List<String> mMedica;
    private boolean[] mDataUpdatingFlags = new boolean[0];


    CustomItemClickListener listener;
    public MedicationAdapter(Context mContext, List<String> mMedica, CustomItemClickListener listener) {
        this.mContext = mContext;
        this.mMedica=mMedica;
        this.listener = listener;


    }
    /**
     * This overload has the same body as the Context constructor.
     */
    public MedicationAdapter(FragmentActivity mContext, List<String> mMedica, CustomItemClickListener listener) {
        this.mContext = mContext;
        this.mMedica=mMedica;
        this.listener = listener;


    }
    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public MedicationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_medication_lst, parent, false);
        final ViewHolder mViewHolder = new ViewHolder(view);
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


        if (position == 0) {
            if(ProfileAdapter.prescriptionFragment!= null){
                ProfileAdapter.prescriptionFragment.showProgressbar();
            }

        }
        if (position == getItemCount() - 1) {
            if(ProfileAdapter.prescriptionFragment!= null){
                ProfileAdapter.prescriptionFragment.hideProgressbar();
            }

        }

        String medicine = mMedica.get(position);
        viewHolder.txt_item_medica_name.setText(medicine);


    }


    private boolean isItemUpdating(int position) {
        return mDataUpdatingFlags[position];
    }

    private void setItemUpdating(int position, boolean value) {
        mDataUpdatingFlags[position] = value;
    }

    // Return the total count of items
    @Override
    public int getItemCount() {
        return mMedica.size();
    }


    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txt_item_medica_name;

        public  ViewHolder(View itemView)
        {

            super(itemView);
            txt_item_medica_name=(TextView) itemView.findViewById(R.id.txt_item_medica_name);



        }
    }
}
