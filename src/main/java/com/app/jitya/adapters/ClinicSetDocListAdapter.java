/*
 * Lists either doctors or treatments for the clinic settings screen, depending on mType. With
 * mType 0 it lists doctors, showing name, email and phone. With mType 1 it lists treatments,
 * showing name and cost. The Edit button passes the row's item to ClinicSettingsActivity, calls
 * updateNextFragment with 5 for a doctor or 6 for a treatment, and raises isDoctorEditView. Both
 * constructors cast the context to ClinicSettingsActivity, so any other activity throws
 * ClassCastException.
 */
package com.app.jitya.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.jitya.R;
import com.app.jitya.activities.ClinicSettingsActivity;
import com.app.jitya.models.Doctors;
import com.app.jitya.models.Treatment;

import java.util.List;

public class ClinicSetDocListAdapter extends RecyclerView.Adapter<ClinicSetDocListAdapter.ViewHolder> {
    private ClinicSettingsActivity settingsActivity;
    Context mContext;
    private AlertDialog mAlertDialog;
    /**
     * Left at the default 0 by the doctor constructor, which selects the doctor branch.
     */
    private int mType;
    List<Doctors> mDoctorsList;
    private List<Treatment> mTreatments;


    public ClinicSetDocListAdapter(FragmentActivity context, List<Doctors> doctorsList) {
        this.mContext = context;
        this.mDoctorsList = doctorsList;
        settingsActivity = (ClinicSettingsActivity) context;

    }

    /**
     * A type of 0 here reads from mDoctorsList, which this constructor never sets.
     */
    public ClinicSetDocListAdapter(FragmentActivity context, List<Treatment> list, int type) {
        this.mContext = context;
        this.mTreatments = list;
        this.mType = type;
        settingsActivity = (ClinicSettingsActivity) context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View v = layoutInflater.inflate(R.layout.list_item_settings_child, viewGroup, false);
        ViewHolder mh = new ViewHolder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A copy of the bind-time index for the listeners, which look the item up again when
        // tapped.
        int position_ = position;
        if (mType == 0) {
            Doctors doctor = mDoctorsList.get(position);
            holder.msettingDoctorName.setText(doctor.getName());

            // Both null and empty email hide the field. Clearing the text as well keeps a recycled
            // row from showing the previous doctor's email.
            if (doctor.getEmail() != null && doctor.getEmail().length() > 0) {
                holder.msettingemail.setVisibility(View.VISIBLE);
                holder.msettingemail.setText(doctor.getEmail());
            } else {
                holder.msettingemail.setText("");
                holder.msettingemail.setVisibility(View.GONE);
            }
            holder.msettingphone.setText(doctor.getNumber());
            holder.msettingSEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View editView) {

                    settingsActivity.setEditDocDetails(mDoctorsList.get(position_));
                    settingsActivity.updateNextFragment(5);
                    settingsActivity.isDoctorEditView = true;
                }
            });


        } else if (mType == 1) {
            Treatment treatment = mTreatments.get(position);
            holder.msettingDoctorName.setText(treatment.getName());
            // The cost is shown after a fixed "Rs." prefix.
            holder.msettingphone.setText("Rs." + treatment.getCost());
            holder.msettingSEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View editView) {
                    settingsActivity.setEditTreatments(mTreatments.get(position_));
                    settingsActivity.updateNextFragment(6);
                    settingsActivity.isDoctorEditView = true;
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        if (mType == 0)
            return mDoctorsList.size();
        else
            return mTreatments.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView msettingDoctorName;
        public TextView msettingemail;
        public TextView msettingphone;
        public ImageButton msettingSEdit;
        public ImageButton msettingSDelete;
        public LinearLayout lay_setting_addedit_btns;

        public ViewHolder(View view) {
            super(view);
            msettingDoctorName = (TextView) view.findViewById(R.id.child_list_item_setting_docname);
            msettingemail = (TextView) view.findViewById(R.id.child_list_item_setting_email);
            msettingphone = (TextView) view.findViewById(R.id.child_list_item_setting_phone);
            msettingSEdit = (ImageButton) view.findViewById(R.id.child_list_item_setting_edtit_btn);
            msettingSDelete = (ImageButton) view.findViewById(R.id.child_list_item_setting_delete_btn);
            lay_setting_addedit_btns = (LinearLayout) view.findViewById(R.id.lay_setting_addedit_btns);
            // The delete button is hidden in every row, so editing is the only action offered.
            msettingSDelete.setVisibility(View.GONE);


        }


    }

}
