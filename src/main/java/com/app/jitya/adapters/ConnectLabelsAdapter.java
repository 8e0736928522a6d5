/*
 * Shows treatments as rows with checkboxes. Each bind sets a row's checkbox from the Treatment's
 * checked flag. Tapping a row flips the checkbox, writes the new state back into the same
 * Treatment object, and only then notifies the listener, so the listener sees the updated model.
 */
package com.app.jitya.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.R;
import com.app.jitya.models.Treatment;

import java.util.List;

public class ConnectLabelsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    CustomItemClickListener itemClickListener;
    private List<Treatment> treatments;
    private Context mContext;

    public ConnectLabelsAdapter(Context mContext, List<Treatment> treatments, CustomItemClickListener listener) {
        this.treatments = treatments;
        this.mContext = mContext;
        this.itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_connect_labels, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // This holder is the only type onCreateViewHolder creates, so the check passes for every
        // row.
        if (holder instanceof ViewHolder) {
            Treatment treatment = treatments.get(position);
            ((ViewHolder) holder).bind(treatment, itemClickListener);
            ((ViewHolder) holder).txt_item_connlbl_name.setText(treatment.getName());
            ((ViewHolder) holder).chkb_connlabel_select.setChecked(treatment.isChecked());
        }
    }

    @Override
    public int getItemCount() {
        return treatments.size();
    }

    public interface CustomItemClickListener {
        void CustomItemClickListener(Treatment treatment);

    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_item_connlbl_name;
        private CheckBox chkb_connlabel_select;

        public ViewHolder(View itemView) {
            super(itemView);
            txt_item_connlbl_name = itemView.findViewById(R.id.txt_item_connlbl_name);
            chkb_connlabel_select = itemView.findViewById(R.id.chkb_connlabel_select);
            chkb_connlabel_select.setTag(itemView);
        }

        public void bind(final Treatment treatment, final CustomItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = itemView.findViewById(R.id.chkb_connlabel_select);
                    // Flips the checkbox. The model writes in this block are replaced right after
                    // by the check below.
                    if (checkBox.isChecked()) {
                        treatment.setChecked(true);
                        checkBox.setChecked(false);
                    } else {
                        treatment.setChecked(false);
                        checkBox.setChecked(true);
                    }

                    // The model takes the new checkbox state. For example, a box that was checked
                    // becomes unchecked, so the Treatment ends up with checked false.
                    if (checkBox.isChecked()) {
                        treatment.setChecked(true);
                    } else {
                        treatment.setChecked(false);
                    }


                    // Called after the model is updated, so the listener receives the Treatment
                    // with its new state.
                    listener.CustomItemClickListener(treatment);

                }
            });
        }

    }
}
