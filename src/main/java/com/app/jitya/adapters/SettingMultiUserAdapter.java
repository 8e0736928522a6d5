/*
 * Shows one row per permission group, each with add, edit, delete and view checkboxes, and writes
 * every checkbox change straight back into the matching SettingMultiUserModel. Each checkbox
 * carries its row position as a tag, and the listeners use that tag to find the model to update.
 * Rows are bound in a fixed order: clear the listeners, set the checked states, set the tags,
 * adjust visibility, then attach the new listeners. Unticking View also unticks Add, Edit and
 * Delete, and those checkboxes' own listeners then clear the model flags.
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
import com.app.jitya.models.SettingMultiUserModel;

import java.util.List;

public class SettingMultiUserAdapter extends RecyclerView.Adapter<SettingMultiUserAdapter.ViewHolder> {

    Context mContext;
    List<SettingMultiUserModel> multiUserModels;

    public SettingMultiUserAdapter(FragmentActivity activity, List<SettingMultiUserModel> multiUserModels) {
        this.mContext = activity;
        this.multiUserModels = multiUserModels;
    }

    @Override
    public SettingMultiUserAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_multi_user_settings, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {


        SettingMultiUserModel m = multiUserModels.get(position);
        holder.txt_header.setText(m.getTitle());

        // Listeners are cleared first because a recycled holder still carries the previous row's
        // tag. Without this, the setChecked calls below would write this row's values into the
        // previous row's model.
        holder.chckbox_add.setOnCheckedChangeListener(null);
        holder.chckbox_edit.setOnCheckedChangeListener(null);
        holder.chckbox_delete.setOnCheckedChangeListener(null);
        holder.chckbox_view.setOnCheckedChangeListener(null);

        // View is not set here, because row 0 hides it and only the other rows bind it below.
        holder.chckbox_add.setChecked(m.isAdd());
        holder.chckbox_edit.setChecked(m.isEdit());
        holder.chckbox_delete.setChecked(m.isDelete());

        // The tag stores the adapter position so each listener can look up its model without
        // capturing the position variable.
        holder.chckbox_add.setTag(position);
        holder.chckbox_edit.setTag(position);
        holder.chckbox_delete.setTag(position);
        holder.chckbox_view.setTag(position);

        // Row 0 has no View checkbox, so it offers only Add, Edit and Delete.
        if (position == 0) {
            holder.lay_view.setVisibility(View.GONE);
        } else {
            holder.lay_view.setVisibility(View.VISIBLE);
            holder.chckbox_view.setChecked(m.isView());
        }

        // Row 5 hides Add, Edit and Delete and keeps only View.
        if (position == 5){
            holder.lay_add.setVisibility(View.GONE);
            holder.lay_edit.setVisibility(View.GONE);
            holder.lay_delete.setVisibility(View.GONE);
        } else {
            holder.lay_add.setVisibility(View.VISIBLE);
            holder.lay_edit.setVisibility(View.VISIBLE);
            holder.lay_delete.setVisibility(View.VISIBLE);
        }


        holder.chckbox_add.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // The tag is read on each change, so the listener always updates the row the
                // holder was last bound to.
                int getPosition = (int) compoundButton.getTag();

                multiUserModels.get(getPosition).setAdd(compoundButton.isChecked());

            }
        });


        holder.chckbox_edit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                int getPosition = (int) compoundButton.getTag();

                multiUserModels.get(getPosition).setEdit(compoundButton.isChecked());

            }
        });

        holder.chckbox_delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                int getPosition = (int) compoundButton.getTag();

                multiUserModels.get(getPosition).setDelete(compoundButton.isChecked());

            }
        });

        holder.chckbox_view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                int getPosition = (int) compoundButton.getTag();

                multiUserModels.get(getPosition).setView(compoundButton.isChecked());

                // Unticking View forces Add, Edit and Delete off. Their listeners are already
                // attached, so each setChecked(false) also clears the matching model flag.
                if (!compoundButton.isChecked()) {
                    holder.chckbox_add.setChecked(false);
                    holder.chckbox_edit.setChecked(false);
                    holder.chckbox_delete.setChecked(false);

                }

            }
        });
    }


    @Override
    public int getItemCount() {
        // The model list must be non-null; it is read directly with no null check.
        return multiUserModels.size();
    }


    /**
     * Holds one row's title, its four permission checkboxes and the layouts that wrap them, so
     * bind can hide a whole checkbox group.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {


        public TextView txt_header;

        public CheckBox chckbox_add;
        public CheckBox chckbox_edit;
        public CheckBox chckbox_delete;
        public CheckBox chckbox_view;

        public LinearLayout lay_add;
        public LinearLayout lay_edit;
        public LinearLayout lay_delete;
        public LinearLayout lay_view;

        public ViewHolder(View view) {
            super(view);

            txt_header = (TextView) view.findViewById(R.id.txt_header);

            chckbox_add = (CheckBox) view.findViewById(R.id.chckbox_add);
            chckbox_edit = (CheckBox) view.findViewById(R.id.chckbox_edit);
            chckbox_delete = (CheckBox) view.findViewById(R.id.chckbox_delete);
            chckbox_view = (CheckBox) view.findViewById(R.id.chckbox_view);

            lay_add = (LinearLayout) view.findViewById(R.id.lay_add);
            lay_edit = (LinearLayout) view.findViewById(R.id.lay_edit);
            lay_delete = (LinearLayout) view.findViewById(R.id.lay_delete);
            lay_view = (LinearLayout) view.findViewById(R.id.lay_view);


        }
    }

}
