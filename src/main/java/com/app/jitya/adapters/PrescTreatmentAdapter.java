/*
 * Shows each Treatment as a row with its name and a checkbox, and writes every checkbox change
 * back into the matching Treatment in the shared list, so code holding that list reads the current
 * selections. A click on the row as a whole reports the adapter position to the
 * CustomItemClickListener. A click on the inner layout is forwarded to the checkbox, so both
 * routes update the model through the same checked listener.
 */
package com.app.jitya.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.R;
import com.app.jitya.models.Treatment;

import java.util.List;

public class PrescTreatmentAdapter extends RecyclerView.Adapter<PrescTreatmentAdapter.ViewHolder> {

    Context mContext;
    CustomItemClickListener listener;
    private List<Treatment> mTreatments;

    public PrescTreatmentAdapter(FragmentActivity activity, List<Treatment> list, CustomItemClickListener itemClickListener) {
        this.mContext = activity;
        // The list is held by reference, so setChecked calls from the checkboxes change the
        // caller's own Treatment objects.
        mTreatments = list;
        this.listener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_presc_selected_treatment, parent, false);
        final ViewHolder mViewHolder = new ViewHolder(mView);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the click happens, not when the holder is created.
                listener.onItemClick(view,mViewHolder.getPosition());
            }
        });
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        Treatment mTreatment = mTreatments.get(position);
        holder.presc_treatName.setText(mTreatment.getName());
        // The position tag lets the checked listener below find which Treatment to update.
        holder.chkopt_presc_treatment.setTag(position);
        // The holder is stored as the tag so the shared click code can find this row's checkbox.
        holder.lay_chkopt_treatSelect.setTag(holder);
        holder.lay_chkopt_treatSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder vh = (ViewHolder) v.getTag();
                // performClick toggles the checkbox and fires the checked listener, so the model
                // updates exactly as on a direct tap.
                vh.chkopt_presc_treatment.performClick();
            }
        });

        holder.chkopt_presc_treatment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int getPosition = (int) buttonView.getTag();
                mTreatments.get(getPosition).setChecked(buttonView.isChecked());
            }
        });


        // The listener is already attached, so this setChecked also writes true back into the same
        // Treatment.
        if (mTreatments.get(position).isChecked()) {
            holder.chkopt_presc_treatment.setChecked(true);
        }
    }

    @Override
    public int getItemCount() {
        return mTreatments.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView presc_treatName;
        CheckBox chkopt_presc_treatment;
        LinearLayout lay_chkopt_treatSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            presc_treatName = (TextView) itemView.findViewById(R.id.txt_item_presc_treatName);
            chkopt_presc_treatment = (CheckBox) itemView.findViewById(R.id.chkopt_presc_treatment);
            lay_chkopt_treatSelect = (LinearLayout) itemView.findViewById(R.id.lay_chkopt_treatSelect);
            // With recycling off, a holder never moves to another position, so its checkbox state
            // and position tag stay with one row.
            setIsRecyclable(false);
        }
    }

}
